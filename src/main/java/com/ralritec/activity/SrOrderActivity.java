/*
 * Confirms a nearby-shop order built from the cached cart. initData loads the token, cart,
 * selected address and login response from mCache, then posts the cart to the pre-create endpoint.
 * The asynchronous reply overwrites the cart's freight and amount and supplies the delivery times
 * before initViewData fills the screen. The user then picks an address (request code 2), a
 * delivery mode (home delivery or a nearby smart box), a delivery time and the balance and Alipay
 * switches. Submitting posts InsertNearbyOrder, clears and re-caches the cart, and then either
 * starts Alipay with the returned sign string or reports success.
 */
package com.ralritec.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ralritec.entity.BaseResponse;
import com.ralritec.entity.BoxItem;
import com.ralritec.entity.Customer;
import com.ralritec.entity.CustomerLoginResponse;
import com.ralritec.entity.GetNearbySmartBoxListResponse;
import com.ralritec.entity.sr.CacheAddr;
import com.ralritec.entity.sr.CacheCart;
import com.ralritec.entity.sr.GetPreCreateNearbyOrderResponse;
import com.ralritec.entity.sr.InsertNearbyOrderResponse;
import com.ralritec.util.ACache;
import com.ralritec.util.AliPay;
import com.ralritec.util.GsonTransformer;
import com.ralritec.view.CListView;
import com.ralritec.view.SelectBoxDialog;
import com.ralritec.view.SrOrderDispModeSelectDialog;
import com.ralritec.view.SrReportTypeSelectView;
import com.ralritec.view.SrTipBoxDialog;
import com.ralritec.view.TipBoxDialog;
import com.ralritec.view.adapter.SrOrderProductAdapter;
import com.cailongwang.R;

import java.util.HashMap;
import java.util.Map;

public class SrOrderActivity extends BaseActivity {

	private RelativeLayout customer_address;
	private RelativeLayout add_customer_address;
	private TextView user_name;
	private TextView user_phone;
	private TextView user_addr;

	private RelativeLayout ly_AliPay;
	private RelativeLayout ly_AmountPay;

	private CListView order_product_list;
	private SrOrderProductAdapter adapter;
	private TextView product_num;
	private TextView disp_fee;
	private TextView all_money;
	private TextView have_Money;
	private TextView all_money2;
	private TextView disp_way;
	private TextView disp_date;
	private TextView leave_word;
	private Button submit;

	/**
	 * Shared cart state. Freight and OrderAmount are replaced by the pre-create response, and list
	 * is emptied after a successful order and written back under "cache_sr_cart".
	 */
	private CacheCart Carts;
	/**
	 * Re-read from the cache before each use, because SrSwitchAddrActivity can change the cached
	 * selection while this screen is open.
	 */
	private CacheAddr CAddr;
	private Customer mCustomer;
	private String token;

	/**
	 * Stays null until the pre-create callback succeeds; initViewData and function_dispTime both
	 * read its delivery times.
	 */
	private GetPreCreateNearbyOrderResponse mPreRes;

	// 送货时间
	private String mDispDate = "";

	/**
	 * Both the cached login response and the token must be present. Otherwise the login screen is
	 * started with request code 8 and this activity finishes.
	 */
	public void initData() {

		token = mCache.getAsString("token");
		Carts = (CacheCart) mCache.getAsObject("cache_sr_cart");
		CAddr = (CacheAddr) mCache.getAsObject("cache_sr_addr");

		CustomerLoginResponse res = (CustomerLoginResponse) mCache
				.getAsObject("CustomerLoginResponse");
		if (res != null && token != null) {
			mCustomer = res.Customer;
			// Asynchronous, so initViewData runs later from the response callback rather than
			// here.
			GetPreCreateNearbyOrder();
		} else {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivityForResult(intent, 8);
			finish();
		}

	}

	public void initView() {
		customer_address = (RelativeLayout) findViewById(R.id.customer_address);
		user_name = (TextView) findViewById(R.id.user_name);
		user_phone = (TextView) findViewById(R.id.user_phone);
		user_addr = (TextView) findViewById(R.id.user_addr);
		add_customer_address = (RelativeLayout) findViewById(R.id.add_customer_address);

		order_product_list = (CListView) findViewById(R.id.order_product_list);
		adapter = new SrOrderProductAdapter(this, Carts.list);
		order_product_list.setAdapter(adapter);
		product_num = (TextView) findViewById(R.id.product_num);
		all_money2 = (TextView) findViewById(R.id.all_money2);
		disp_fee = (TextView) findViewById(R.id.disp_fee);
		all_money = (TextView) findViewById(R.id.all_money);
		submit = (Button) findViewById(R.id.submit);
		have_Money = (TextView) findViewById(R.id.have_Money);
		disp_way = (TextView) findViewById(R.id.disp_way);
		disp_date = (TextView) findViewById(R.id.disp_date);
		leave_word = (TextView) findViewById(R.id.leave_word);
		ly_AliPay = (RelativeLayout) findViewById(R.id.ly_AliPay);
		ly_AmountPay = (RelativeLayout) findViewById(R.id.ly_AmountPay);
	}

	/**
	 * Runs only after a successful pre-create, so the amounts shown are the server's values. The
	 * balance is Amount + Vouchers; for example, 10.5 + 2 is shown as ￥12.50.
	 */
	public void initViewData() {

		product_num.setText(Html.fromHtml("共<font color=\"#c30d23\">"
				+ Carts.getCartNum() + "</font>件商品"));
		disp_fee.setText("￥" + String.format("%.2f", Carts.Freight));
		all_money2.setText("￥" + String.format("%.2f", Carts.OrderAmount));
		all_money.setText("￥" + String.format("%.2f", Carts.OrderAmount));
		have_Money.setText(Html.fromHtml("余额:&nbsp;&nbsp;<font color=\"#ff6800\">￥"
				+ String.format("%.2f", mCustomer.Amount + mCustomer.Vouchers)
				+ "</font>"));
		// Defaults the delivery time to the first server option; this assumes the list has at
		// least one entry.
		disp_date.setText(mPreRes.getDeliveryTime().get(0));
		setDefaultPayWay();

	}

	public void updateAddrViewData() {
		// 读取当前地址数据
		CAddr = (CacheAddr) mCache.getAsObject("cache_sr_addr");

		// A CustomerAddressID of 0 is treated the same as having no address, so the "add address"
		// row is shown instead.
		if (CAddr == null || CAddr.SelectedAddr == null
				|| CAddr.SelectedAddr.CustomerAddressID == 0) {
			customer_address.setVisibility(View.GONE);
			add_customer_address.setVisibility(View.VISIBLE);
		} else {
			customer_address.setVisibility(View.VISIBLE);
			add_customer_address.setVisibility(View.GONE);
			user_name.setText(CAddr.SelectedAddr.Name);
			user_phone.setText(CAddr.SelectedAddr.MobileNo);
			user_addr.setText(CAddr.SelectedAddr.Address);
		}
	}

	/**
	 * Starts at 1, so balance payment is on until a toggle or setDefaultPayWay changes it.
	 */
	private int PaymentTypeFromAmount = 1;// 余额支付:0-否，1-是
	private int PaymentType = 2;// 支付方式 2=支付宝 -1=不使用支付宝

	/**
	 * DeliveryMode and SmartBoxID change together: 2 with -1 for home delivery, or 1 with a box ID
	 * for self pickup.
	 */
	private int DeliveryMode = 2; // 配送模式 1、自提 2、送货
	private int SmartBoxID = -1; // 智能菜箱ID

	/**
	 * Position 0 in the mode dialog means home delivery, and the saved address is shown again. Any
	 * other position carries a BoxItem, whose name and address replace the address line.
	 */
	public void updateDispMode(BoxItem item, int position) {
		if (position == 0) {
			DeliveryMode = 2;
			SmartBoxID = -1;
			disp_way.setText("当面配送");
			user_addr.setText(CAddr.SelectedAddr.Address);
		} else {
			SmartBoxID = item.BoxID;
			DeliveryMode = 1;
			disp_way.setText("智能菜箱自提(" + item.Name + ")");
			user_addr.setText(item.Name + " " + item.Address);
		}
	}

	/**
	 * An address is required because the box search is centred on its latitude and longitude.
	 */
	public void function_dispSelect(View v) {

		// 读取当前地址数据
		CAddr = (CacheAddr) mCache.getAsObject("cache_sr_addr");
		if (CAddr == null || CAddr.SelectedAddr == null
				|| CAddr.SelectedAddr.CustomerAddressID == 0) {
			toast("亲,请添加收货地址!");
			return;
		} else {
			GetNearbySmartBoxList(CAddr.SelectedAddr.Latitude,
					CAddr.SelectedAddr.Longitude);
		}
	}

	/**
	 * Only the label is updated on confirm; function_goOrder later reads the chosen time back from
	 * disp_date.
	 */
	public void function_dispTime(View v) {
		new SrReportTypeSelectView(this, mPreRes.getDeliveryTime(), 0,
				new SrReportTypeSelectView.OnClick() {
					@Override
					public void onConfirm(String msg) {
						disp_date.setText(msg);
					}

					@Override
					public void onCancel() {
					}
				}).showAtLocation(
				(View) this.findViewById(R.id.main),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * The delivery time is taken from the TextView at submit time. An order goes out only after
	 * the confirmation dialog showing the amount is accepted, and it is refused when the time text
	 * is the no-delivery option.
	 */
	public void function_goOrder(View v) {
		// 读取当前地址数据
		CAddr = (CacheAddr) mCache.getAsObject("cache_sr_addr");
		if (CAddr == null || CAddr.SelectedAddr == null
				|| CAddr.SelectedAddr.CustomerAddressID == 0) {
			toast("亲,请添加收货地址!");
			return;
		} else {
			mDispDate = disp_date.getText().toString();
			if (mDispDate.equals("暂不配送")) {
				toast("亲,商家暂不配送!");
			} else {
				new SrTipBoxDialog(this, "￥"
						+ String.format("%.2f", Carts.OrderAmount),
						new SrTipBoxDialog.ITipBox() {
							@Override
							public void sure() {
								InsertNearbyOrder();
							}
						}).show();
			}
		}
	}

	/**
	 * Passes the first cart item's ShopID, so the cart must not be empty. Request code 2 is
	 * matched in onActivityResult.
	 */
	public void function_addAddress(View v) {
		Intent intent = new Intent(SrOrderActivity.this,
				SrSwitchAddrActivity.class);
		intent.putExtra("from", 2);
		intent.putExtra("ShopID", Carts.list.get(0).ShopID);
		startActivityForResult(intent, 2);
	}

	/**
	 * Each payment row keeps its on/off state as a "1"/"0" tag; a tap flips it, and the button
	 * tagged "pay_switch" inside the row gets the matching drawable. The new tag is then mapped
	 * onto the payment fields, and the submit button is re-evaluated. For example, tapping the
	 * Alipay row when its tag is "1" sets it to "0" and PaymentType to -1.
	 */
	public void function_SwitchChargeMothod(View v) {
		Button btn = (Button) ((RelativeLayout) v).findViewWithTag("pay_switch");
		if (((String) v.getTag()).equals("1")) {
			if (btn.getId() == R.id.btn_amount_pay) {
				btn.setBackgroundResource(R.drawable.setting_rect_no_select);
			} else {
				btn.setBackgroundResource(R.drawable.ali_no_select);
			}
			v.setTag("0");
		} else {
			if (btn.getId() == R.id.btn_amount_pay) {
				btn.setBackgroundResource(R.drawable.setting_rect_selected);
			} else {
				btn.setBackgroundResource(R.drawable.ali_selected);
			}
			v.setTag("1");
		}
		String tag = (String) v.getTag();
		switch (v.getId()) {
		case R.id.ly_AmountPay:
			PaymentTypeFromAmount = tag.equals("1") ? 1 : 0;
			break;
		case R.id.ly_AliPay:
			PaymentType = tag.equals("1") ? 2 : -1;
			break;
		}
		onUnEnoughMoney();
	}

	/**
	 * Each branch flips a row rather than setting it, so the outcome depends on the row's current
	 * tag. If the balance covers the amount (balance 50, amount 30), the Alipay row is flipped. If
	 * the balance is 0 or less, the balance row is flipped. Any balance in between leaves both
	 * rows unchanged.
	 */
	public void setDefaultPayWay() {
		double allMoney = Carts.OrderAmount;
		if (mCustomer.Amount + mCustomer.Vouchers >= allMoney) {
			function_SwitchChargeMothod(ly_AliPay);
		} else if (mCustomer.Amount + mCustomer.Vouchers <= 0) {
			function_SwitchChargeMothod(ly_AmountPay);
		}

	}

	/**
	 * Submit is enabled when Alipay is on, or when balance payment is on and the balance covers
	 * the amount. With Alipay off, balance 20 and amount 30, it is disabled.
	 */
	public void onUnEnoughMoney() {
		double allMoney = Carts.OrderAmount;
		if ((PaymentType == 2)
				|| ((mCustomer.Amount + mCustomer.Vouchers >= allMoney) && (PaymentTypeFromAmount == 1))) {
			// 付款方式
			submit.setClickable(true);
			submit.setBackgroundResource(R.drawable.selector_btn_ff6800_gray);
		} else {
			submit.setClickable(false);
			submit.setBackgroundResource(R.color.gray);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Any result other than 0 (RESULT_CANCELED) reloads the address and resets delivery to
		// home with no box, so a box found near the previous address is not carried over.
		if (requestCode == 2 && resultCode != 0) {
			updateAddrViewData();
			DeliveryMode = 2;
			SmartBoxID = -1;
			disp_way.setText("当面配送");
		}
	}

	/**
	 * 获取智能菜箱列表
	 */
	public void GetNearbySmartBoxList(double Latitude, double Longitude) {

		// Searches for boxes within a Distance of 1000 around the given coordinates. On success,
		// the choice made in the mode dialog is applied through updateDispMode.
		Map<String, Object> request = new HashMap<String, Object>();
		request.put("Distance", 1000);
		request.put("Latitude", Latitude);
		request.put("Longitude", Longitude);
		aq.progress(dialog)
				.transformer(new GsonTransformer())
				.ajax("http://203.0.113.10:8088/SmartBox/GetNearbySmartBoxList", getRequestEntry(request),
						GetNearbySmartBoxListResponse.class,
						new AjaxCallback<GetNearbySmartBoxListResponse>() {
							@Override
							public void callback(
									String url,
									GetNearbySmartBoxListResponse response,
									AjaxStatus status) {
								if (response != null && response.IsError == 0) {
									new SrOrderDispModeSelectDialog(
											SrOrderActivity.this,
											response.SmartBoxMapList,
											new SrOrderDispModeSelectDialog.ISelect() {
												@Override
												public void onSelect(
														BoxItem item, int position) {
													updateDispMode(item,
															position);
												}
											}).show();
								} else {
									// 加载失败
									toast("加载失败,请重试");
								}

							}
						}.header("Content-Type", "application/json;charset=UTF-8").method(AQuery.METHOD_POST));

	}

	public void GetPreCreateNearbyOrder() {

		// Sends the cart grouped by Carts.getShopCarts. On an error response or no response at
		// all, the toast is shown and the activity finishes, because initViewData cannot run
		// without mPreRes.
		Map<String, Object> request = new HashMap<String, Object>();
		request.put("ShopCartList", Carts.getShopCarts());
		// 提交请求
		aq.progress(dialog)
				.transformer(new GsonTransformer())
				.ajax("http://203.0.113.10:8088/Order/GetPreCreateNearbyOrder?token=" + token,
						getRequestEntry(request),
						GetPreCreateNearbyOrderResponse.class,
						new AjaxCallback<GetPreCreateNearbyOrderResponse>() {
							@Override
							public void callback(
									String url,
									GetPreCreateNearbyOrderResponse response,
									AjaxStatus status) {
								if (response != null && response.IsError == 0) {
									Carts.Freight = response.Freight;
									Carts.OrderAmount = response.OrderAmount;
									mPreRes = response;
									initViewData();
								} else if (response != null) {
									toast(response.ErrorMessage + "");
									finish();
								} else {
									toast("网络异常");
									finish();
								}
							}
						}.header("Content-Type", "application/json;charset=UTF-8").method(AQuery.METHOD_POST));
	}

	public void InsertNearbyOrder() {

		String remark = leave_word.getText().toString();

		// 参数
		Map<String, Object> request = new HashMap<String, Object>();
		request.put("CustomerID", mCustomer.CustomerID);
		// OtherPayType is left out entirely when Alipay is switched off.
		if (PaymentType != -1) {
			request.put("OtherPayType", PaymentType);
		}
		request.put("CustomerAddressID", CAddr.SelectedAddr.CustomerAddressID);
		request.put("OrderAmount", Carts.OrderAmount);
		request.put("IsAmountPay", PaymentTypeFromAmount);
		request.put("DeliveryTime", mDispDate);
		request.put("Remark", remark);
		request.put("DeliveryMode", DeliveryMode);
		// SmartBoxID is sent only for self pickup, so the -1 used for home delivery is never sent.
		if (DeliveryMode == 1) {
			request.put("SmartBoxID", SmartBoxID);
		}
		request.put("ShopCartList", Carts.getShopCarts());

		// 提交请求
		aq.progress(dialog)
				.transformer(new GsonTransformer())
				.ajax("http://203.0.113.10:8088/Order/InsertNearbyOrder?token=" + token,
						getRequestEntry(request),
						InsertNearbyOrderResponse.class,
						new AjaxCallback<InsertNearbyOrderResponse>() {
							@Override
							public void callback(String url,
									InsertNearbyOrderResponse response,
									AjaxStatus status) {
								if (response != null && response.IsError == 0) {
									/* 购物车内容成功传输，清空本地购物车 */
									Carts.list.clear();
									mCache.put("cache_sr_cart", Carts);
									onInsertOrderEnd(response);
								} else if (response != null) {
									// Every non-success response goes through onTokenExpire, which
									// decides between a re-login message and the server's error
									// text.
									onTokenExpire(response, mCache);
								} else {
									toast("网络异常,请稍后重试");
								}
							}
						}.header("Content-Type", "application/json;charset=UTF-8").method(AQuery.METHOD_POST));

	}

	@Override
	public void onTokenExpire(BaseResponse response, ACache mCache) {
		// For this error code the token is removed from the cache, so the next initData sends the
		// user to login.
		if (response.ErrorCode.equals("E0008")) {
			toast("Token过期,请重新登录");
			mCache.remove("token");
		} else {
			toast(response.ErrorMessage + "");
		}
	}

	public void onInsertOrderEnd(InsertNearbyOrderResponse response) {
		if (response != null && response.IsError == 0) {
			// A sign string means the rest of the amount must go through Alipay. Without one,
			// success is shown straight away and the user goes to the order list.
			if (response.SignString != null) {

				// 支付宝回调
				AliPay.IAlipay iAlipay = new AliPay.IAlipay() {
					@Override
					public void onAlipaySuccess() {
						new TipBoxDialog(SrOrderActivity.this,
								new TipBoxDialog.ITipBox() {
									@Override
									public void sure() {
										MyOrderActivity
												.goUserCommunityOrderAct(SrOrderActivity.this);
										finish();
									}
								}).show(null, "支付成功");
					}

					@Override
					public void onAlipayFailed() {
						// After a failed or interrupted payment, the user is asked whether payment
						// finished, with the buttons relabelled. Confirming opens the order list,
						// and declining offers to dial support; every path ends by finishing this
						// activity.
						new SelectBoxDialog(SrOrderActivity.this,
								new SelectBoxDialog.ISelectBox() {
									@Override
									public void sure() {
										MyOrderActivity
												.goUserCommunityOrderAct(SrOrderActivity.this);
										finish();
									}

									@Override
									public void cancel() {
										new SelectBoxDialog(
												SrOrderActivity.this,
												new SelectBoxDialog.ISelectBox() {
													@Override
													public void sure() {
														Intent intent = new Intent(
																Intent.ACTION_DIAL,
																Uri.parse("tel:4000000000"));
														// Dialling is started with a new-task flag, and this
														// activity finishes right after it.
														intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
														startActivity(intent);
														finish();
													}

													@Override
													public void cancel() {
														finish();
													}
												}).show(
														null,
														"客服电话：4000000000"
																+ "\r\n是否拨打?");
									}
								}).show(null, "是否完成支付？").setSelectButton(
								"遇到问题", "完成");
					}
				};
				AliPay alipay = new AliPay(iAlipay);
				alipay.pay(SrOrderActivity.this, response.SignString);
			} else {
				new TipBoxDialog(SrOrderActivity.this,
						new TipBoxDialog.ITipBox() {
							@Override
							public void sure() {
								MyOrderActivity
										.goUserCommunityOrderAct(SrOrderActivity.this);
								finish();
							}
						}).show(null, "支付成功");
			}

		} else if (response == null) {
			toast("网络异常，请稍侯重试");
		} else {
			toast("" + response.ErrorMessage);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sr_order);

		// initData must come before initView, because initView builds the adapter from Carts.list.
		initData();
		initView();
		updateAddrViewData();

	}
}
