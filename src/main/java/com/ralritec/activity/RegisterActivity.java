/*
 * Creates an account from a mobile number, an SMS code and a password. A TextWatcher enables the
 * register button only while the fields are valid. function_getIdentifyingCode requests a code and
 * starts a 60-second countdown whose start time is cached, so reopening the screen resumes it. On
 * successful registration, the response and the header token are kept. synchroCart then uploads
 * any cached cart under the new customer ID. onEnd finally stores the token, the login response
 * and the address list in mCache and closes the activity.
 */
package com.ralritec.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ralritec.entity.BaseResponse;
import com.ralritec.entity.CustomerLoginResponse;
import com.ralritec.entity.GetCustomerAddressListResponse;
import com.ralritec.entity.InsertCartsRequest;
import com.ralritec.util.GsonTransformer;
import com.ralritec.util.Utils;
import com.ralritec.view.TipBoxDialog;
import com.cailongwang.R;

import java.util.HashMap;
import java.util.Map;

public class RegisterActivity extends BaseActivity {
	/**
	 * The Handler is static, so one instance is shared by every RegisterActivity that posts the
	 * countdown runnable.
	 */
	static Handler handler = new Handler();

	private Button btn_register, register_identifying_code_btn;
	private EditText register_phone, inviter_mobile, register_identifying_code,
			register_password, register_confirm_password;
	/**
	 * Cache key for the time, in milliseconds, at which a code was last sent successfully.
	 */
	private static final String IdentifyingCode = "IdentifyingCode_register_time";
	/**
	 * Seconds left before another code may be requested, where 0 or less allows sending.
	 */
	private long sendTntervalTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initData();
		initView();
	}

	public void initData() {
		Object object1 = mCache.getAsObject(IdentifyingCode);
		if (object1 != null) {
			// Example: a code sent at T and the screen reopened at T+15.4s gives (60000 −
			// 15400)/1000 = 44 after integer division. After more than 60 seconds the result is
			// negative, and nothing is posted.
			sendTntervalTime = ((Long) mCache.getAsObject(IdentifyingCode) + 60 * 1000 - System
					.currentTimeMillis()) / 1000;
		}

		if (sendTntervalTime > 0) {
			// The runnable decrements before drawing, so a remaining 44 first shows as "43s后重发".
			handler.post(runnable);
		}
	}

	private void initView() {
		btn_register = (Button) findViewById(R.id.btn_register);
		register_phone = (EditText) findViewById(R.id.register_phone);
		inviter_mobile=(EditText) findViewById(R.id.inviter_mobile);
		register_identifying_code = (EditText) findViewById(R.id.register_identifying_code);
		register_password = (EditText) findViewById(R.id.register_password);
		// The tag holds the show-password state, which function_showPassword casts to Boolean, so
		// it must be set here first.
		register_password.setTag(false);
		register_confirm_password = (EditText) findViewById(R.id.register_confirm_password);
		register_confirm_password.setTag(false);
		register_identifying_code_btn = (Button) findViewById(R.id.register_identifying_code_btn);

		// The button starts disabled. inviter_mobile has no watcher, so it never affects enabling.
		btn_register.setEnabled(false);
		register_phone.addTextChangedListener(tw);
		register_identifying_code.addTextChangedListener(tw);
		register_password.addTextChangedListener(tw);
		register_confirm_password.addTextChangedListener(tw);
	}

	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// Each tick reschedules itself one second later while time remains. At zero it
			// restores the label and stops posting.
			sendTntervalTime--;
			if (sendTntervalTime <= 0) {
				register_identifying_code_btn.setText("获取验证码");
			} else {
				register_identifying_code_btn.setText("" + sendTntervalTime
						+ "s后重发");
				handler.postDelayed(this, 1000);
			}
		}
	};

	TextWatcher tw = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			boolean IsEnable;
			String phone = register_phone.getText().toString();
			String code = register_identifying_code.getText().toString();
			String psw1 = register_password.getText().toString();
			String psw2 = register_confirm_password.getText().toString();
			// Both passwords must be 6–30 letters or digits and equal, the code must be non-empty,
			// and the phone must be 1 followed by ten digits. For example, "12345678901" passes
			// and "1234567890" fails.
			if (psw1.matches("[0-9a-zA-Z]{6,30}")
					&& psw2.matches("[0-9a-zA-Z]{6,30}") && psw2.equals(psw1)
					&& !code.equals("") && phone.matches("^(1)[0-9]{10}$")) {
				IsEnable = true;
			} else {
				IsEnable = false;
			}
			btn_register.setEnabled(IsEnable);

		}
	};

	public void function_goRegister(View v) {
		String phone = register_phone.getText().toString();
		String code = register_identifying_code.getText().toString();
		String psw1 = register_password.getText().toString();
		String psw2 = register_confirm_password.getText().toString();
		String sr_inviter_mobile=inviter_mobile.getText().toString();
		// The checks are repeated so each failure gets its own toast, with the password format
		// checked first. The inviter number is optional but must match the phone pattern if given.
		if (psw1.matches("[0-9a-zA-Z]{6,30}")
				&& psw2.matches("[0-9a-zA-Z]{6,30}")) {
			if(!psw2.equals(psw1)){
				toast("密码不一致");
			}else if(code.equals("")){
				toast("请输入验证码");
			}else if(!phone.matches("^(1)[0-9]{10}$")){
				toast("请输入有效手机号码");
			}else if(!TextUtils.isEmpty(sr_inviter_mobile)&&!sr_inviter_mobile.matches("^(1)[0-9]{10}$")){
				toast("请输入有效邀请人电话号码");
			}
			else{
			// Only the output of Utils.md5AndRSA is sent, never the typed password.
			String psw = Utils.md5AndRSA(psw2);

			Map<String, Object> request = new HashMap<String, Object>();
			request.put("CustomerTypeID", 1);
			request.put("Mobile", phone);
			request.put("Password", psw);
			request.put("RegistSoure", 4);
			request.put("ValidateCode", code);
			// An empty string is sent when no inviter is entered.
			request.put("InviterMobile", sr_inviter_mobile);

			AjaxCallback<CustomerLoginResponse> mAjaxCallback = new AjaxCallback<CustomerLoginResponse>() {
				@Override
				public void callback(String url, CustomerLoginResponse response,
						AjaxStatus status) {
					if (response == null) {
						toast("网络异常，请稍候重试");
					} else if (response != null && response.IsError != 0) {
						toast("" + response.ErrorMessage);
					} else {
						mCustomerLoginResponse = response;
						// The token is read from a response header rather than the body, and
						// synchroCart and onEnd both rely on it.
						token = status.getHeader("__WCFCONTEXT");
						synchroCart();
					}
				}
			}.header("Content-Type", "application/json;charset=UTF-8")
					.method(AQuery.METHOD_POST);
			aq.transformer(transformer).progress(dialog).ajax("http://203.0.113.10:8088/Customer/InsertCustomerMobile",
					getRequestEntry(request), CustomerLoginResponse.class,	mAjaxCallback);
			}
		} else {
			toast("亲,密码是6-30位字母数字组合");
		}
	}

	/**
	 * Set only by the registration callback, and both must be set before synchroCart or onEnd
	 * runs, since they dereference them.
	 */
	private CustomerLoginResponse mCustomerLoginResponse;
	private String token;

	public void synchroCart() {
		InsertCartsRequest mCartsRequest = (InsertCartsRequest) mCache
				.getAsObject("InsertCartsRequest");
		// With no cached cart there is nothing to sync, so registration finishes at once.
		if (mCartsRequest == null) {
			onEnd();
			return;
		}

		// The cart is reassigned to the newly created customer before it is uploaded.
		mCartsRequest.CustomerID = mCustomerLoginResponse.Customer.CustomerID;

		AjaxCallback<BaseResponse> mAjaxCallback = new AjaxCallback<BaseResponse>() {
			@Override
			public void callback(String url, BaseResponse response,
					AjaxStatus status) {
				// Failure and success both end in onEnd, so sync problems never block
				// registration. The cached cart is removed only after a successful upload.
				if (response == null || response.IsError != 0) {
					toast("同步失败，请稍后重试");
					onEnd();
				} else {
					toast("登录成功");
					mCache.remove("InsertCartsRequest");
					onEnd();

				}
			}
		}.header("Content-Type", "application/json;charset=UTF-8").method(
				AQuery.METHOD_POST);
		aq.transformer(new GsonTransformer()).ajax("http://203.0.113.10:8088/Order/InsertCarts" + //
				"?token=" + token, getRequestEntry(mCartsRequest),
				BaseResponse.class, mAjaxCallback);
	}

	public void onEnd() {
		toast("登录成功");
		mCache.put("token", token);
		mCache.put("token2", token, 777600);
		mCache.put("CustomerLoginResponse", mCustomerLoginResponse);

		GetCustomerAddressListResponse addr = new GetCustomerAddressListResponse();
		// The address list from the login response is stored under the key
		// PointProductOrderActvity.initAddress reads.
		addr.CustomerAddressList = mCustomerLoginResponse.Customer.CustomerAddressList;
		mCache.put("GetCustomerAddressList", addr);

		RegisterActivity.this.finish();
		setResult(RESULT_CANCELED);
	}

	public void function_getIdentifyingCode(View v) {

		String phone = register_phone.getText().toString();
		if (!phone.matches("^(1)[0-9]{10}$")) {
			toast("请输入有效手机号码");
		} else if (sendTntervalTime > 0) {
			toast("请稍候再发送");
		} else {
			HashMap<String, Object> request = new HashMap<String, Object>();
			request.put("Type", 1);
			request.put("Mobile", phone);

			AjaxCallback<BaseResponse> mAjaxCallback = new AjaxCallback<BaseResponse>() {
				@Override
				public void callback(String url, BaseResponse response,
						AjaxStatus status) {
					if (response == null) {
						toast("网络异常，请稍候重试");
					} else if (response.IsError == 0) {
						// The countdown restarts at 60, and the send time is cached so initData
						// can resume it if the screen is reopened.
						sendTntervalTime = 60l;
						mCache.put(IdentifyingCode,
								Long.valueOf(System.currentTimeMillis()));
						handler.post(runnable);
					} else {
						// A server rejection is shown in a dialog whose confirm action does
						// nothing.
						TipBoxDialog tip=new TipBoxDialog(RegisterActivity.this, new TipBoxDialog.ITipBox() {
							
							@Override
							public void sure() {
							}
						});
						tip.show(null, (response.ErrorMessage)+"");
					}
				}
			}.header("Content-Type", "application/json;charset=UTF-8")
					.method(AQuery.METHOD_POST);
			aq.transformer(new GsonTransformer()).progress(dialog).ajax("http://203.0.113.10:8088/Customer/SendValidateCode",//
					getRequestEntry(request), BaseResponse.class, mAjaxCallback);
		}
	}

	/**
	 * 显示密码
	 * 
	 * @param v
	 */
	public void function_showPassword(View v) {
		EditText et;
		// One handler serves both eye buttons. The button with id btn_login_show_psw toggles the
		// first password, and any other view toggles the confirmation field.
		if (v.getId() == R.id.btn_login_show_psw) {
			et = register_password;
		} else {
			et = register_confirm_password;
		}
		// A false tag switches to visible text with the eye1 icon, and a true tag masks the text
		// again with eye2.
		boolean b = (Boolean) et.getTag();
		if (!b) {
			v.setBackgroundResource(R.drawable.eye1);
			et.setTag(true);
			et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		} else {
			v.setBackgroundResource(R.drawable.eye2);
			et.setTag(false);
			et.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
					| InputType.TYPE_CLASS_TEXT);
		}
	}
}
