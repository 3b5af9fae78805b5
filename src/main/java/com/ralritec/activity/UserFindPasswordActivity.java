/*
 * Lets a user reset a password with an SMS verification code: the user requests a code for a
 * mobile number, then enters the code and the new password twice and submits. A shared TextWatcher
 * keeps the submit button disabled until all four fields pass the same checks that
 * function_goRegister repeats, with one toast per failure. After a code request succeeds, the send
 * time is stored in mCache and a Runnable on a static Handler counts sendTntervalTime down once
 * per second. Because the time is cached, reopening the screen resumes the 60-second wait instead
 * of allowing an immediate resend.
 */
package com.ralritec.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ralritec.entity.BaseResponse;
import com.ralritec.entity.UpdateSmsCustomerPasswd;
import com.ralritec.util.GsonTransformer;
import com.ralritec.util.Utils;
import com.ralritec.view.TipBoxDialog;
import com.cailongwang.R;

import java.util.HashMap;
import java.util.Map;

public class UserFindPasswordActivity extends BaseActivity {

	/**
	 * Cache key under which the millisecond timestamp of the last successful code request is
	 * stored.
	 */
	private static final String IdentifyingCode = "IdentifyingCode_find_password_time";
	private EditText register_phone,register_identifying_code,register_password,register_confirm_password;
	private Button register_identifying_code_btn,submit;
	
	
	static Handler handler = new Handler();
	/**
	 * Seconds left before another code may be requested; zero or less means a request is allowed.
	 * It is shared by runnable, initData and function_getIdentifyingCode.
	 */
	private long sendTntervalTime = 0;
	// Counts down the resend interval once per second and updates the button label
	Runnable runnable= new Runnable()
    {
        public void run()
        {
        	// Decrements before it checks, so a countdown started at 60 first shows 59s; at zero
        	// it stops reposting and restores the original label.
        	sendTntervalTime --;
        	if(sendTntervalTime<=0){
        		register_identifying_code_btn.setText("获取验证码");
        	}else{
        		register_identifying_code_btn.setText(sendTntervalTime + "s后重发");
        		handler.postDelayed(this, 1000);
        	}
        }
    };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_password);
		initData();
		initView();
	}
	
	public void initData(){
		// Remaining seconds are (stored + 60000 - now) / 1000. If the code was sent 45000 ms ago
		// this gives 15; an older timestamp gives zero or less, and the countdown is not started.
		if(mCache.getAsObject(IdentifyingCode)!=null){
			sendTntervalTime =( ((Long)mCache.getAsObject(IdentifyingCode))+60*1000-System.currentTimeMillis())/1000;
		}
		if(sendTntervalTime>0){
			handler.post(runnable);
		}
	}
	private void initView(){
		register_phone = (EditText)findViewById(R.id.register_phone);
		register_identifying_code = (EditText)findViewById(R.id.register_identifying_code);
		register_password = (EditText)findViewById(R.id.register_password);
		// The tag records whether the password is shown in plain text. function_showPassword casts
		// it to Boolean, so it must be set before any toggle.
		register_password.setTag(false);
		register_confirm_password = (EditText)findViewById(R.id.register_confirm_password);
		register_confirm_password.setTag(false);
		register_identifying_code_btn = (Button)findViewById(R.id.register_identifying_code_btn);
		submit = (Button)findViewById(R.id.submit);
		
		// Starts disabled; only tw enables it.
		submit.setEnabled(false);
		register_phone.addTextChangedListener(tw);
		register_identifying_code.addTextChangedListener(tw);
		register_password.addTextChangedListener(tw);
		register_confirm_password.addTextChangedListener(tw);
	}
	
	public void cleanInput(){
		register_phone.setText("");
		register_identifying_code.setText("");
		register_password.setText("");
		register_confirm_password.setText("");
	}
	
	TextWatcher tw = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// Runs after every edit of any of the four fields. The phone must be 1 followed by ten
			// digits, both passwords must be 6 to 30 ASCII letters or digits and equal, and the
			// code must be non-empty.
			boolean IsEnable = true;
			String phone = register_phone.getText().toString();
			String identifyingCode = register_identifying_code.getText().toString();
			String password = register_password.getText().toString();
			String confirmPassword = register_confirm_password.getText().toString();
			if( !password.matches("[0-9a-zA-Z]{6,30}") || !confirmPassword.matches("[0-9a-zA-Z]{6,30}") 
					|| !confirmPassword.equals(password) || identifyingCode.equals("")
					|| !phone.matches("^(1)[0-9]{10}$")){
				IsEnable = false;
			}
			submit.setEnabled(IsEnable);
		}
	};
	
	/**
	 * Checks run in a fixed order (password format, match, code, phone), and only the first
	 * failure is reported. Only when all pass is the request posted as JSON.
	 */
	public void function_goRegister(View v){
		String phone = register_phone.getText().toString();
		String identifyingCode = register_identifying_code.getText().toString();
		String password = register_password.getText().toString();
		String confirmPassword = register_confirm_password.getText().toString();
		if( !password.matches("[0-9a-zA-Z]{6,30}") || !confirmPassword.matches("[0-9a-zA-Z]{6,30}")){
			toast("亲,密码是6-30位字母数字组合");
		}else if( !confirmPassword.equals(password)){
			toast("密码不一致");
		}else if(identifyingCode.equals("")){
			toast("请输入验证码");
		}else if(!phone.matches("^(1)[0-9]{10}$")){
			toast("请输入有效手机号码");
		}else{
			// Only the confirmation value is passed through Utils.md5AndRSA; at this point it
			// equals the password.
			String psw = Utils.md5AndRSA(confirmPassword);
			Map<String, Object> request = new HashMap<String, Object>();
			request.put("CustomerTypeID", 1);
			request.put("Mobile", phone);
			request.put("Password", psw);
			request.put("RegistSoure", 4);
			request.put("ValidateCode", identifyingCode);
			aq.transformer(transformer).progress(dialog).ajax("http://203.0.113.10:8088/Customer/UpdateSmsCustomerPasswd", getRequestEntry(request), UpdateSmsCustomerPasswd.class, new AjaxCallback<UpdateSmsCustomerPasswd>(){
				  @Override
				  public void callback(String url, UpdateSmsCustomerPasswd mUpdateSmsCustomerPasswd, AjaxStatus status) {
					
					  // A null result means the call or its transformation produced no object.
					  // IsError 0 is success, and confirming the dialog closes the activity.
					  if (mUpdateSmsCustomerPasswd != null) {
						  if( mUpdateSmsCustomerPasswd.IsError==0){
							  new TipBoxDialog(UserFindPasswordActivity.this, new TipBoxDialog.ITipBox(){
								@Override
								public void sure() {
									finish();
								}
							  }).show(null, "密码修改成功，请登录");
						  }else{
							  toast(""+mUpdateSmsCustomerPasswd.ErrorMessage);
						  }
				    }else{
				    	toast("网络异常，请稍后重试");
				    }
				  }
			  }.header("Content-Type", "application/json;charset=UTF-8").method(AQuery.METHOD_POST));
		}
	}
	
	/**
	 * Rejects an invalid phone, or a countdown still running, before any request is sent.
	 */
	public void function_getIdentifyingCode(View v){
		
		String phone = register_phone.getText().toString();
		if(!phone.matches("^(1)[0-9]{10}$")){
			toast("请输入有效手机号码");
			return;
		}
		if(sendTntervalTime>0){
			toast("请稍候再发送");
			return;
		}
		HashMap<String, Object> request = new HashMap<String, Object>();
		request.put("Type", 1);
		request.put("Mobile", phone);
		aq.progress(dialog).transformer(new GsonTransformer()).ajax("http://203.0.113.10:8088/Customer/RetrieveCustomerPasswdSms", getRequestEntry(request), BaseResponse.class, new AjaxCallback<BaseResponse>(){
			  @Override
			  public void callback(String url, BaseResponse response, AjaxStatus status) {
				if(response==null){
		    		toast("网络异常，请稍候重试");
		    	}else if(response.IsError==0){
		    		// Starts the countdown at 60 and stores the current time, which matches the
		    		// 60*1000 that initData uses to restore the remainder.
		    		sendTntervalTime = 60;
		    		mCache.put(IdentifyingCode, System.currentTimeMillis());
		    		handler.post(runnable);
		        }else{
		        	new TipBoxDialog(UserFindPasswordActivity.this,new TipBoxDialog.ITipBox() {
						@Override
						public void sure() {
						}
					}).show(null, response.ErrorMessage+"");
		        }
			  }
		}.header("Content-Type", "application/json;charset=UTF-8").method(AQuery.METHOD_POST));
	}
	/**
	 * Shared click handler for both eye buttons. The id btn_login_show_psw selects the password
	 * field and any other view selects the confirmation field. It flips the tag and input type and
	 * swaps the icon.
	 */
	public void function_showPassword(View v){
		EditText et;
		if(v.getId()==R.id.btn_login_show_psw){
			et = register_password;
		}else{
			et = register_confirm_password;
		}
		if(!(Boolean)et.getTag()){
			v.setBackgroundResource(R.drawable.eye1);
			et.setTag(true);
			et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		}else{
			v.setBackgroundResource(R.drawable.eye2);
			et.setTag(false);
			et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
	}
}
