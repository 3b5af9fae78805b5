/*
 * Lets a logged-in customer top up an account balance, either through AliPay or by redeeming a
 * cash card password. A radio group switches between the two input panels and sets chargeType,
 * which function_goCharge reads to choose RechargeAlipay or RechargeCashCard. The shared
 * TextWatcher and setBtnEnable keep the submit button enabled only while the field of the checked
 * option holds a non-zero number. initData takes the customer and token from mCache, so the cache
 * must already hold a CustomerLoginResponse. A successful cash-card top-up refetches the customer
 * through GetCustomer and writes it back to the cache.
 */
package com.ralritec.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ralritec.entity.Customer;
import com.ralritec.entity.CustomerBalanceRechargeResponse;
import com.ralritec.entity.CustomerLoginResponse;
import com.ralritec.entity.RechargeCashCardResponse;
import com.ralritec.util.AliPay;
import com.ralritec.util.GsonTransformer;
import com.ralritec.view.SelectBoxDialog;
import com.ralritec.view.TipBoxDialog;
import com.cailongwang.R;

import java.util.HashMap;
import java.util.Map;

public class UserAccountChargeActivity extends BaseActivity {

	private RadioGroup charge_group;
	private LinearLayout div_alipay;
	private LinearLayout div_money_pay;
	private EditText alipay_money;
	private EditText charge_password;
	private Customer mCustomer;
	private CustomerLoginResponse mCustomerLoginResponse;
	/**
	 * 1 selects the AliPay path and 2 the cash-card path; it starts at 1, and function_goCharge
	 * does nothing for any other value.
	 */
	private int  chargeType  = 1;
	/**
	 * String form of mCustomer.CustomerID, used by the cash-card and customer-refetch requests;
	 * the AliPay request sends the numeric ID instead.
	 */
	private String CustomerId;
	private Button mButton;
	private String token = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_account_charge);

		initView();
		initData();

	}

	public void initView() {
		div_money_pay = (LinearLayout) findViewById(R.id.div_money_pay);
		div_alipay = (LinearLayout) findViewById(R.id.div_alipay);
		alipay_money = (EditText) findViewById(R.id.alipay_money);
		charge_password = (EditText) findViewById(R.id.charge_password);
		mButton = (Button)findViewById(R.id.btn_user_account);

		charge_group = (RadioGroup) findViewById(R.id.charge_group);
		charge_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.charge_alipay:
					div_alipay.setVisibility(View.VISIBLE);
					div_money_pay.setVisibility(View.GONE);
					chargeType  = 1 ;
					// Re-checks the button against the field that has just become visible, so text
					// left in the hidden field cannot keep the button enabled.
					setBtnEnable(alipay_money.getText().toString().trim());
					break;
				case R.id.charge_money:
					div_alipay.setVisibility(View.GONE);
					div_money_pay.setVisibility(View.VISIBLE);
					chargeType =  2 ;
					setBtnEnable(charge_password.getText().toString().trim());
					break;
				}
			}
		});


		alipay_money.addTextChangedListener(mTextWatcher);
		charge_password.addTextChangedListener(mTextWatcher);
		// Starts disabled because both fields are empty until the TextWatcher first fires.
		mButton.setEnabled(false);
	}
	public void initData(){
		// initData also runs again after GetCustomer caches a fresh response, so mCustomer and
		// CustomerId follow the latest cached customer.
		token  = mCache.getAsString("token");
		mCustomerLoginResponse = (CustomerLoginResponse) mCache.getAsObject("CustomerLoginResponse");
		mCustomer = mCustomerLoginResponse.Customer;
		CustomerId = mCustomer.CustomerID+"";
	}

	/**
	 * Click handler for the submit button; the empty checks give a toast as a second guard behind
	 * setBtnEnable.
	 */
	public void function_goCharge(View v) {
		if (chargeType  == 1) {
			String money = alipay_money.getText().toString();
			if (money.equals("")) {
				toast("亲，请输入充值金额!");
			} else {
				RechargeAlipay(Double.parseDouble (money));
			}
		}else if(chargeType == 2){
			String password = charge_password.getText().toString() ;
			if(password.equals("")){
				toast("亲，请输入现金卡密码!");
			}else{
				RechargeCashCard(password);
			}
		}
	}

	/**
	 * Shared by both EditTexts; it ignores which field changed and always checks the field of the
	 * checked radio button, so edits to the hidden field re-run the same check.
	 */
	private TextWatcher mTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			switch (charge_group.getCheckedRadioButtonId()) {
				case R.id.charge_alipay:
					setBtnEnable(alipay_money.getText().toString().trim());
					break;
				case R.id.charge_money:
					setBtnEnable(charge_password.getText().toString().trim());
					break;
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};
	private void setBtnEnable(String str){
        // Text that is not a number (e.g. a lone ".") keeps the button disabled
        try {
            if(TextUtils.isEmpty(str) || Double.parseDouble(str)==0) mButton.setEnabled(false);
            else mButton.setEnabled(true);
        } catch (NumberFormatException e) {
            mButton.setEnabled(false);
        }
    }
	/**
	 * Asks the server to create a balance recharge order and hands the returned SignatureString to
	 * AliPay for payment. A null response means the request or its parsing failed, and a non-zero
	 * IsError shows the server's ErrorMessage. AQuery shows the progress dialog only for the
	 * duration of this request.
	 */
	public void RechargeAlipay(double money){
		HashMap<String, Object> request = new HashMap<String, Object>();
		request.put("CustomerID", mCustomer.CustomerID);
		request.put("RechargeMoney", money);
		request.put("Source", 4);
		request.put("PaymentType", 2);

		aq.transformer(new GsonTransformer()).progress(dialog)
		.ajax("http://203.0.113.10:8088/Customer/CustomerBalanceRecharge?token=" + token, getRequestEntry(request),
				CustomerBalanceRechargeResponse.class,
				new AjaxCallback<CustomerBalanceRechargeResponse>() {
					@Override
					public void callback(String url,
							CustomerBalanceRechargeResponse response,
							AjaxStatus status) {
						if (response == null) {
							toast("网络异常，请稍候重试");
						}else if(response.IsError != 0){
							toast(response.ErrorMessage + "");
						}else{
							// On payment success, a tip box appears whose confirm button closes
							// the screen. On failure, a choice box appears: sure leaves the user
							// here to retry, and cancel opens the phone dialer for customer
							// service and closes the screen.
							new AliPay(new AliPay.IAlipay() {
								@Override
								public void onAlipaySuccess() {
									new TipBoxDialog(UserAccountChargeActivity.this , new TipBoxDialog.ITipBox() {
										@Override
										public void sure() {
											finish();
										}
									}).show(null, "充值成功");
								}

								@Override
								public void onAlipayFailed() {
									new SelectBoxDialog(UserAccountChargeActivity.this , new SelectBoxDialog.ISelectBox() {
										@Override
										public void sure() {
										}


										@Override
										public void cancel() {
											Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4000000000"));
											intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											startActivity(intent);
											finish();
										}
									}).show(null, "支付失败").setSelectButton("联系客服", "继续充值");
								}
							}).pay(UserAccountChargeActivity.this  , response.SignatureString);
						}
					}
				}.header("Content-Type", "application/json;charset=UTF-8").method(AQuery.METHOD_POST));
	}
	public void RechargeCashCard(String password) {
		// The dialog is shown by hand rather than through progress(dialog) because it has to stay
		// up across the follow-up GetCustomer call; it is dismissed on failure here or in
		// GetCustomer's callback.
		dialog.show();
		Map<String, Object> request = new HashMap<String, Object>();
		request.put("CustomerID", CustomerId);
		request.put("ActiveCode", password);
		// Reads the token from the cache again rather than using the field set in initData.
		String token = mCache.getAsString("token") ;
		aq.transformer(new GsonTransformer()).ajax(
				"http://203.0.113.10:8088/Sale/RechargeCashCard?token=" + token,
				getRequestEntry(request),
				RechargeCashCardResponse.class,
				new AjaxCallback<RechargeCashCardResponse>() {

					@Override
					public void callback(String url,
							RechargeCashCardResponse response, AjaxStatus status) {
						// A null response and a server error get the same generic tip, and
						// confirming it clears the password field.
						if (response == null || response.IsError != 0) {
							dialog.dismiss();
							new TipBoxDialog(UserAccountChargeActivity.this, new TipBoxDialog.ITipBox() {
								@Override
								public void sure() {
									charge_password.setText("");
								}
							}).show(null, "充值失败请稍候重试");
						} else {
							GetCustomer();
						}

					}
				}.header("Content-Type", "application/json;charset=UTF-8").method(AQuery.METHOD_POST));
	}

	/**
	 * Refetches the customer by ID with a GET so the cached CustomerLoginResponse reflects the new
	 * balance; on failure it only dismisses the dialog and shows no message.
	 */
	public void GetCustomer() {
		String token = mCache.getAsString("token")  ;
		aq.transformer(new GsonTransformer()).ajax(
				"http://203.0.113.10:8088/Customer/GetCustomer/" + CustomerId+ "?token=" + token,
				CustomerLoginResponse.class,
				new AjaxCallback<CustomerLoginResponse>() {

					@Override
					public void callback(String url,
							CustomerLoginResponse response, AjaxStatus status) {
						dialog.dismiss();
						if (response != null && response.IsError == 0) {
							new TipBoxDialog(UserAccountChargeActivity.this, new TipBoxDialog.ITipBox() {
								@Override
								public void sure() {
									charge_password.setText("");
								}
							}).show(null, "充值成功，请注意查收");
							// The response is cached before initData runs, because initData reads
							// the customer back from the cache.
							mCache.put("CustomerLoginResponse", response);
							initData();
						}
					}
				});
	}

}
