/*
 * Shows the account summary of the logged-in customer (account, level, balance, coupons, coin and
 * points) from the cached login response. initView binds the text views once in onCreate, and
 * initData fills them. initData runs in onResume, so the values are read from the cache again each
 * time the screen returns to the front, for example after returning from the charge screen.
 */
package com.ralritec.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralritec.entity.Customer;
import com.ralritec.entity.CustomerLoginResponse;
import com.ralritec.util.Utils;
import com.cailongwang.R;

public class UserAccountActivity extends BaseActivity {

	private CustomerLoginResponse mCustomerLoginResponse;
	private Customer mCustomer;

	private TextView user_account;
	private TextView user_level;
	private TextView user_amount;
	private TextView user_coupons;
	private TextView user_coin;
	private TextView user_point;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_account);
		initView();
	}

	public void initView() {
		user_account = (TextView) findViewById(R.id.user_account);
		user_level = (TextView) findViewById(R.id.user_level);
		user_amount = (TextView) findViewById(R.id.user_amount);
		user_coupons = (TextView) findViewById(R.id.user_coupons);
		user_coin = (TextView) findViewById(R.id.user_coin);
		user_point = (TextView) findViewById(R.id.user_point);
	}

	public void initData() {
		mCustomerLoginResponse = (CustomerLoginResponse) mCache
				.getAsObject("CustomerLoginResponse");
		mCustomer = mCustomerLoginResponse.Customer;

		user_account.setText(mCustomer.Account);
		user_level.setText(mCustomer.CustomerType.Name);
		// The balance shown is Amount plus Vouchers before formatting; for example, an Amount of
		// 10 and Vouchers of 5.5 pass 15.5 to getTwoDecimal.
		user_amount.setText("￥"
				+ Utils.getTwoDecimal(mCustomer.Amount + mCustomer.Vouchers));
		user_coupons.setText("￥" + Utils.getTwoDecimal(mCustomer.Coupons));
		user_coin.setText("￥" + Utils.getTwoDecimal(mCustomer.Coin));
		// Points are formatted the same way but carry no currency sign.
		user_point.setText("" + Utils.getTwoDecimal(mCustomer.Point));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Filling the views here rather than in onCreate keeps them in step with the cache after
		// returning from the screens this one opens.
		initData();
	}

	public void function_charge(View v) {
		Intent intent = new Intent(this, UserAccountChargeActivity.class);
		startActivity(intent);
	}

	public void function_goTransactionHistory(View v) {
		Intent intent = new Intent(this, UserTransactionHistoryActivity.class);
		startActivity(intent);
	}

	public void function_goPointDetail(View v) {
		Intent intent = new Intent(this, UserPointDetailActivity.class);
		startActivity(intent);
	}
}
