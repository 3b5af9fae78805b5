/*
 * Shows the customer's invitation code, built from their cached CustomerID, and opens an SMS app
 * with an invitation text for a phone number the user enters.
 */
package com.ralritec.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralritec.entity.CustomerLoginResponse;
import com.cailongwang.R;

@SuppressLint("DefaultLocale")
public class UserInvitationCodeActivity extends BaseActivity {
	private TextView invitation_code_desc1;
	private TextView invitation_code_desc2;
	private EditText invitation_code_phonenum;
	private CustomerLoginResponse mCustomer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_invitation_code);
		initView();
		initData();
	}

	private void initView() {
		invitation_code_desc1 = (TextView) findViewById(R.id.invitation_code_desc1);
		invitation_code_desc2 = (TextView) findViewById(R.id.invitation_code_desc2);
		invitation_code_phonenum = (EditText) findViewById(R.id.invitation_code_phonenum);
	}

	@SuppressLint("DefaultLocale")
	private void initData() {
		mCustomer = (CustomerLoginResponse) mCache
				.getAsObject("CustomerLoginResponse");
		// The ID is zero-padded to six digits, so 42 becomes "000042"; longer IDs print in full.
		String id = String.format("%06d", mCustomer.Customer.CustomerID);
		invitation_code_desc1.setText("xxxxxxafa");
		
		invitation_code_desc1.setText(Html.fromHtml("邀请小伙伴注册【你的邀请码：<font color=\"#ff6800\">" + id+ "</font>】"));
		
		invitation_code_desc2.setText(Html.fromHtml("亲爱的会员，输入小伙伴手机号码，即可邀请好友注册哦；小伙伴注册成功立得现金券<font color=\"#ff6800\">20</font>元，小伙伴首次消费后，邀请人同样获得现金券<font color=\"#ff6800\">20</font>元，赶紧邀请你的好友成为示例商城的会员吧!"));
	}

	public void function_goSend(View v) {
		String phone = invitation_code_phonenum.getText().toString();
		// Accepts exactly 11 digits starting with 1; anything else shows a toast and sends
		// nothing.
		if (!phone.matches("^(1)[0-9]{10}$")) {
			toast("请输入有效手机号码");
			return;
		}
		// ACTION_SENDTO with an smsto: URI opens an SMS app addressed to the number. The sms_body
		// extra prefills the message with the same padded code.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone));
		intent.putExtra("sms_body", "我在示例商城注册了会员，注册时输入我的邀请码"
				+ String.format("%06d", mCustomer.Customer.CustomerID) + "，即得现金券20元!");
		startActivity(intent);
	}

}
