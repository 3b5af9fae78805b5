/*
 * Changes the customer's password. A shared TextWatcher re-checks all three fields after every
 * edit and enables submit only when they match the 6–30 alphanumeric pattern and the new and
 * confirm entries agree. function_goModify repeats these checks with toasts and passes both
 * passwords through Utils.md5AndRSA. It then posts them with the cached token and reports the
 * result in a tip box whose success button closes the screen. Eye buttons toggle plain-text
 * display on the new and confirm fields, using each field's tag as the visibility flag.
 */
package com.ralritec.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ralritec.entity.CustomerLoginResponse;
import com.ralritec.util.GsonTransformer;
import com.ralritec.util.Utils;
import com.ralritec.view.TipBoxDialog;
import com.cailongwang.R;

import java.util.HashMap;
import java.util.Map;

public class UserModifyPasswordActivity extends BaseActivity {

	private CustomerLoginResponse mCustomer;
	private EditText modify_old_password;
	private EditText modify_new_password;
	private EditText modify_confirm_password;
	private Button submit;
	/**
	 * Taken from the cached login response in initData and sent as the request's CustomerID.
	 */
	private int CustomerID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_modify_password);
		initView();
		initData();
	}

	private TipBoxDialog tipBox;
	private TipBoxDialog tipBox_fail;

	private void initView() {
		submit = (Button) findViewById(R.id.submit);
		modify_old_password = (EditText) findViewById(R.id.modify_old_password);
		modify_new_password = (EditText) findViewById(R.id.modify_new_password);
		// The tag holds the Boolean visibility flag read by function_showPassword. It must be set
		// before the first toggle, because unboxing a null tag there would throw.
		modify_new_password.setTag(false);
		modify_confirm_password = (EditText) findViewById(R.id.modify_confirm_password);
		modify_confirm_password.setTag(false);

		// The success box: its sure button dismisses it and finishes the activity.
		tipBox = new TipBoxDialog(this, new TipBoxDialog.ITipBox() {
			@Override
			public void sure() {
				tipBox.dismiss();
				finish();
			}
		});

		tipBox_fail = new TipBoxDialog(this, null);
		// Starts disabled until tw finds all three fields valid.
		submit.setEnabled(false);
		
		// tw is a field initializer, so it already exists when onCreate calls initView.
		modify_old_password.addTextChangedListener(tw);
		modify_new_password.addTextChangedListener(tw);
		modify_confirm_password.addTextChangedListener(tw);
	}

	private void initData() {
		mCustomer = (CustomerLoginResponse) mCache
				.getAsObject("CustomerLoginResponse");
		CustomerID = mCustomer.Customer.CustomerID;
	}

	public void function_goModify(View v) {
		String oldPassword = modify_old_password.getText().toString();
		String newPassword = modify_new_password.getText().toString();
		String confirmPassword = modify_confirm_password.getText().toString();
		if (oldPassword.equals("") || newPassword.equals("")) {
			toast("亲,请先输入信息");
		} else if (oldPassword.matches("[0-9a-zA-Z]{6,30}") == false
				|| newPassword.matches("[0-9a-zA-Z]{6,30}") == false||confirmPassword.matches("[0-9a-zA-Z]{6,30}") == false) {
			toast("亲,密码是6-30位字母数字组合");
		} else {
			if (newPassword.equals(confirmPassword)==false) {
				toast("亲,两次密码不一致");
			} else {
				Map<String, Object> request = new HashMap<String, Object>();
				request.put("CustomerID", CustomerID);
				request.put("OldPassword", Utils.md5AndRSA(oldPassword));
				// confirmPassword equals newPassword at this point, so sending either gives the
				// same value.
				request.put("Password", Utils.md5AndRSA(confirmPassword));
				dialog.show();
				aq.transformer(new GsonTransformer())
						.ajax("http://203.0.113.1:8088/Customer/UpdateCustomerPwd" + "?token="
								+ mCache.getAsString("token"),
								getRequestEntry(request),
								CustomerLoginResponse.class,
								new AjaxCallback<CustomerLoginResponse>() {
									@Override
									public void callback(String url,
											CustomerLoginResponse mCustomerLoginResponse,
											AjaxStatus status) {
										dialog.dismiss();
										// The fields are cleared for every outcome. This fires tw,
										// which disables submit again.
										cleanView();
										// A null response means no usable reply, so a generic
										// retry message is shown. A nonzero IsError is reported as
										// a wrong old password or bad format.
										if (mCustomerLoginResponse == null) {
											tipBox_fail.show(null, "修改失败，请稍后重试");
										} else if (mCustomerLoginResponse.IsError != 0) {
											tipBox_fail.show(null, "旧密码不正确，或密码格式不对");
										} else {
											tipBox.show(null, "修改成功");
										}
									}
								}
										.header("Content-Type",
												"application/json;charset=UTF-8")
										.method(AQuery.METHOD_POST));
			}
		}
	}

	public void cleanView() {
		modify_old_password.setText("");
		modify_new_password.setText("");
		modify_confirm_password.setText("");
	}

	/** 显示和关闭密码输入 */
	public void function_showPassword(View v) {
		EditText et;
		// The button with id btn_login_show_psw toggles the new-password field; any other caller
		// toggles the confirm field.
		if (v.getId() == R.id.btn_login_show_psw) {
			et = modify_new_password;
		} else {
			et = modify_confirm_password;
		}

		// A false flag switches the field to visible text with the eye1 background; true hides it
		// again with eye2.
		if ((Boolean) et.getTag() == false) {
			v.setBackgroundResource(R.drawable.eye1);
			et.setTag(true);
			et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		} else {
			v.setBackgroundResource(R.drawable.eye2);
			et.setTag(false);
			et.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
	}

	TextWatcher tw = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			String oldPassword = modify_old_password.getText().toString();
			String newPassword = modify_new_password.getText().toString();
			String confirmPassword = modify_confirm_password.getText().toString();
			// Any edit in any of the three fields recomputes this from all three, so the button
			// always reflects their combined state.
			boolean IsEnable = oldPassword.equals("") == false // 不为空
					&& newPassword.equals("") == false
					&& oldPassword.matches("[0-9a-zA-Z]{6,30}") // 格式6-30的数字字母
					&& newPassword.matches("[0-9a-zA-Z]{6,30}")
					&&confirmPassword.matches("[0-9a-zA-Z]{6,30}") 
					&& newPassword.equals(confirmPassword); // 两次一样
			submit.setEnabled(IsEnable);
		}
	};

}
