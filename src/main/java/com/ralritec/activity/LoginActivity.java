/*
 * Logs a customer in by phone and password, then runs a fixed chain of requests before closing.
 * function_goLogin posts the account, the password passed through Utils.md5AndRSA and the JPush
 * registration ID. On success it keeps the response and the __WCFCONTEXT header as the token.
 * GetFavoriteShopList, GetFavoriteProductList and synchroCart then run in turn, each started from
 * the previous callback. onEnd caches the token, customer and address list and finishes. A
 * TextWatcher enables the login button only while both fields are filled.
 */
package com.ralritec.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.jpush.android.api.JPushInterface;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ralritec.entity.BaseResponse;
import com.ralritec.entity.CustomerLoginResponse;
import com.ralritec.entity.GetCustomerAddressListResponse;
import com.ralritec.entity.GetFavoriteProductListResponse;
import com.ralritec.entity.GetFavoriteShopListResponse;
import com.ralritec.entity.InsertCartsRequest;
import com.ralritec.log.CLog;
import com.ralritec.util.GsonTransformer;
import com.ralritec.util.Utils;
import com.cailongwang.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录页面
 */
public class LoginActivity extends BaseActivity {
	/**
	 * Request code for RegisterActivity; when registration returns result code 0, onActivityResult
	 * closes this screen as well.
	 */
	public static final int REGISTER_REQUEST_CODE = 7;
	/**
	 * Sent back through setResult in onEnd.
	 */
	public static final int LOGIN_SUCCESS_RESULT_CODE = 0;

	private boolean isVisiblePassword = false;
	private ImageView logo;
	private EditText login_phone;
	private EditText login_password;
	private Button btn_login;
	/**
	 * Read from the login response header and appended as a query parameter to every later request
	 * in the chain.
	 */
	private String token;
	private CustomerLoginResponse mCustomerLoginResponse;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initView();
	}

	// init widget data
	private void initView() {
		logo = (ImageView) findViewById(R.id.logo);
		int screenHeight = Utils.getScreenHeight(this);
		// The logo is sized from 30% of the screen height minus a dip conversion. On a 1920-pixel
		// screen where px2dip(42) returned 14, unit is 571.8 and the logo is 214 pixels high and
		// 2.3214 times that, 496, wide, with top and bottom margins of 142 and 71.
		double unit = (screenHeight - Utils.px2dip(this, (int) (70 * 0.6))) * 0.3;
		int logoHeight = (int) (5 * unit / 8 * 0.6);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (logoHeight * 2.3214), logoHeight);
		params.setMargins(0, (int) (2 * unit / 8), 0, (int) (unit / 8));
		logo.setLayoutParams(params);
		login_phone = (EditText) findViewById(R.id.login_phone);
		login_phone.addTextChangedListener(tw);
		login_password = (EditText) findViewById(R.id.login_password);
		login_password.addTextChangedListener(tw);
		btn_login = (Button) findViewById(R.id.btn_login);

	}

	public void function_goRegister(View v) {
		Intent intent = new Intent(this, RegisterActivity.class);
		startActivityForResult(intent, REGISTER_REQUEST_CODE);
	}

	public void function_showPassword(View v) {
		// Switches between a visible-password and a masked input type and swaps the eye icon to
		// match.
		if (!isVisiblePassword) {
			v.setBackgroundResource(R.drawable.eye1);
			login_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			isVisiblePassword = true;
		} else {
			v.setBackgroundResource(R.drawable.eye2);
			login_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			isVisiblePassword = false;
		}
	}

	public void function_goFindPsw(View v) {
		Intent intent = new Intent(this, UserFindPasswordActivity.class);
		startActivity(intent);
	}

	public void function_goLogin(View v) {
		String phone = login_phone.getText().toString();
		String password = login_password.getText().toString();
		// Both fields must be non-empty; otherwise only a toast is shown and no request goes out.
		if (!phone.equals("") && !password.equals("")) {
			String psw = Utils.md5AndRSA(password);
			Map<String, Object> request = new HashMap<String, Object>();
			request.put("Account", phone);
			request.put("Password", psw);
			// MachineCode carries this device's JPush registration ID.
			request.put("MachineCode", JPushInterface.getRegistrationID(this));
			aq.transformer(transformer).progress(dialog).ajax("http://203.0.113.10:8088/" + "Customer/GetCustomerLogin", getRequestEntry(request),
					CustomerLoginResponse.class, new AjaxCallback<CustomerLoginResponse>() {
						@Override
						public void callback(String url, CustomerLoginResponse response, AjaxStatus status) {
							if (response != null && response.IsError == 0) {
								mCustomerLoginResponse = response;
								// The token arrives in a response header, not the body, and is
								// held until onEnd caches it.
								token = status.getHeader("__WCFCONTEXT");
								// Starts the post-login chain; the screen stays open until
								// synchroCart reaches onEnd.
								GetFavoriteShopList();
							} else if (response != null && response.ErrorCode.equals("C10002")) {
								LoginActivity.this.toast("用户名或密码不正确");
							} else {
								LoginActivity.this.toast("登录失败，请稍后重试");
							}
						}
					}.header("Content-Type", "application/json;charset=UTF-8").method(AQuery.METHOD_POST));
		} else {
			toast("请输入输入账号密码");
		}
	}

	// 监听输入框文字改变
	TextWatcher tw = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			String phone = login_phone.getText().toString();
			String psw = login_password.getText().toString();
			// An empty field greys out the button and makes it unclickable; filling both restores
			// the red selector and clickability.
			if (phone.length() == 0 || psw.length() == 0) {
				btn_login.setBackgroundResource(R.drawable.round_shape_gray_5);
				btn_login.setClickable(false);
			} else {
				btn_login.setBackgroundResource(R.drawable.selector_round_btn_red_gray);
				btn_login.setClickable(true);
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REGISTER_REQUEST_CODE) {
			CLog.e(requestCode + ":" + resultCode);
			if (resultCode == 0) {
				finish();
			}
		}
	}

	// 同步本地购物车，然后完成登录
	public void synchroCart() {
		// A locally cached cart, if any, is stamped with the new CustomerID and posted to the
		// server before login completes.
		InsertCartsRequest mCartsRequest = (InsertCartsRequest) mCache.getAsObject("InsertCartsRequest");
		// 本地没有购物车数据
		if (mCartsRequest == null) {
			onEnd();
		} else {
			mCartsRequest.CustomerID = mCustomerLoginResponse.Customer.CustomerID;
			aq.transformer(new GsonTransformer()).ajax("http://203.0.113.10:8088/" + "Order/InsertCarts" + "?token=" + token, getRequestEntry(mCartsRequest),
					BaseResponse.class, new AjaxCallback<BaseResponse>() {
						@Override
						public void callback(String url, BaseResponse response, AjaxStatus status) {
							// Success removes the local cart so it is not uploaded again. On
							// failure the cart stays cached and login still completes through
							// onEnd.
							if (response != null && response.IsError == 0) {
								mCache.remove("InsertCartsRequest");
								LoginActivity.this.onEnd();
							} else {
								LoginActivity.this.toast("同步失败，请稍后重试");
								LoginActivity.this.onEnd();
							}
						}

					}.header("Content-Type", "application/json;charset=UTF-8").method(AQuery.METHOD_POST));
		}
	}

	public void onEnd() {
		toast("登录成功");
		mCache.put("token", token);// 永久Token
		mCache.put("token2", token, 777600);// 有时效的token
		mCache.put("CustomerLoginResponse", mCustomerLoginResponse);
		// 添加地址库信息,更新地址库缓存
		GetCustomerAddressListResponse addr = new GetCustomerAddressListResponse();
		// The address list comes straight from the login response's customer, so the cached
		// address list is replaced, not merged.
		addr.CustomerAddressList = mCustomerLoginResponse.Customer.CustomerAddressList;
		mCache.put("GetCustomerAddressList", addr);
		finish();
		setResult(LOGIN_SUCCESS_RESULT_CODE);// 登录成功 回传数据
	}

	// 更新收藏列表缓存
	public void GetFavoriteShopList() {
		HashMap<String, Object> request = new HashMap<String, Object>();
		request.put("CustomerID", mCustomerLoginResponse.Customer.CustomerID);
		aq.transformer(new GsonTransformer()).progress(dialog).ajax("http://203.0.113.10:8088/" + "Customer/GetFavoriteShopList?token=" + token,
				getRequestEntry(request), GetFavoriteShopListResponse.class, new AjaxCallback<GetFavoriteShopListResponse>() {
					@Override
					public void callback(String url, GetFavoriteShopListResponse response, AjaxStatus status) {
						// A failed request leaves the old favourites cache untouched, and the
						// chain still continues, so login never stops at this step.
						if (response != null && response.IsError == 0) {
							// updateShopIdList is called on the response before it is cached.
							response.updateShopIdList();
							mCache.put(UserFavoriteActivity.Cache_GetFavoriteShopList, response);
						}
						GetFavoriteProductList();
					}
				}.header("Content-Type", "application/json;charset=UTF-8").method(AQuery.METHOD_POST));
	}

	public void GetFavoriteProductList() {
		HashMap<String, Object> request = new HashMap<String, Object>();
		request.put("CustomerID", mCustomerLoginResponse.Customer.CustomerID);
		aq.transformer(new GsonTransformer()).progress(dialog).ajax("http://203.0.113.10:8088/" + "Customer/GetFavoriteProductList?token=" + token,
				getRequestEntry(request), GetFavoriteProductListResponse.class, new AjaxCallback<GetFavoriteProductListResponse>() {
					@Override
					public void callback(String url, GetFavoriteProductListResponse response, AjaxStatus status) {
						// Same pattern as the shop list: cache only on success, then move on to
						// synchroCart regardless.
						if (response != null && response.IsError == 0) {
							response.updateProductIdList();
							mCache.put(UserFavoriteActivity.Cache_GetFavoriteProductList, response);
						}
						synchroCart();
					}
				}.header("Content-Type", "application/json;charset=UTF-8").method(AQuery.METHOD_POST));
	}
}
