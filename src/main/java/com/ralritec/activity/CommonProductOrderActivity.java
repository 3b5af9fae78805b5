/*
 * Runs the checkout screen for a common-product order. The customer and pre-order data arrive as
 * intent extras, and the screen shows the line items, balances and total. The user toggles three
 * payment sources: account balance (PaymentTypeFromAmount), coin balance (IsCoinPay) and Alipay
 * (PaymentType). Each flag is mirrored as a "0"/"1" tag on its row view. The confirm button is
 * enabled only when the selected sources can cover the cost. Confirming shows a breakdown dialog
 * and then posts an InsertOrderRequest; a returned sign string is handed to AliPay.
 * mCustomerAddress is refreshed from the cache on every onResume.
 */
package com.ralritec.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.Constants;
import com.ralritec.entity.Customer;
import com.ralritec.entity.CustomerAddress;
import com.ralritec.entity.GetCustomerAddressListResponse;
import com.ralritec.entity.GetPreCreateOrderInfoResponse;
import com.ralritec.entity.InsertOrderRequest;
import com.ralritec.entity.InsertOrderResponse;
import com.ralritec.util.AliPay;
import com.ralritec.util.GsonTransformer;
import com.ralritec.util.SpannableUtils;
import com.ralritec.util.Utils;
import com.ralritec.view.SelectBoxDialog;
import com.ralritec.view.TipBoxDialog;
import com.ralritec.view.adapter.OrderListViewAdapter;
import com.cailongwang.R;

import java.util.List;

public class CommonProductOrderActivity extends BaseActivity {

	private RelativeLayout customer_address; // 优先显示用户收货地址
	private RelativeLayout add_customer_address; // 当用户收货地址为空显示

	private TextView user_addr, user_name, user_phone;
	private ListView order_list;

	private OrderListViewAdapter mOrderListViewAdapter;
	private GetPreCreateOrderInfoResponse mCreateOrderInfoResponse;

	private TextView have_Coin, have_Money, need_cost;
	/**
	 * 1 means Amount plus Vouchers may pay part of the order and 0 means they may not; the
	 * ly_AmountPay row toggles it.
	 */
	private int PaymentTypeFromAmount = 1;
	/**
	 * 2 means Alipay covers any remainder and -1 means it is off; updateView overwrites this
	 * default from the balances.
	 */
	private int PaymentType = 2;
	/**
	 * 1 means the coin balance is used; updateView forces 0 when the customer has no coins.
	 */
	private int IsCoinPay = 1;
	private Customer mCustomer;
	private CustomerAddress mCustomerAddress;
	private Button confirm;
	private RelativeLayout ly_AliPay;
	private RelativeLayout ly_CoinPay;
	private Button btn_ali_pay;
	private View diver2;
	private String token;
	/**1:无地址，2：有地址但无默认地址*/
	private int type = 0; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run before updateView, which writes into the views it finds, and initData
		// must run before updateView, which reads the extras it loads.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_product_order);
		initView();
		initData();
		updateView();
	}

	public void initView() {
		customer_address = (RelativeLayout) findViewById(R.id.customer_address);
		add_customer_address = (RelativeLayout) findViewById(R.id.add_customer_address);
		user_addr = (TextView) findViewById(R.id.user_addr);
		user_name = (TextView) findViewById(R.id.user_name);
		user_phone = (TextView) findViewById(R.id.user_phone);
		order_list = (ListView) findViewById(R.id.order_list);
		have_Coin = (TextView) findViewById(R.id.have_Coin);
		have_Money = (TextView) findViewById(R.id.have_Money);
		need_cost = (TextView) findViewById(R.id.need_cost);
		ly_CoinPay =  (RelativeLayout) findViewById(R.id.ly_CoinPay);
		btn_ali_pay =  (Button) findViewById(R.id.btn_ali_pay);
		confirm = (Button) findViewById(R.id.confirm);
		ly_AliPay = (RelativeLayout) findViewById(R.id.ly_AliPay);
		diver2 = findViewById(R.id.diver2);
	}


	public void initData() {
		// Both the "Customer" and "GetPreCreateOrderInfoResponse" extras must be present, because
		// updateView dereferences them without checks.
		mCustomer = (Customer) getIntent().getSerializableExtra("Customer");
		// The cached token is sent as a query parameter on the insert-order request.
		token = mCache.getAsString("token");
		mCreateOrderInfoResponse = (GetPreCreateOrderInfoResponse) getIntent().getSerializableExtra("GetPreCreateOrderInfoResponse");
	}

	/**
	 * 显示订单列表、余额、合计与默认支付方式
	 */
	@SuppressWarnings("deprecation")
	public void updateView() {
		mOrderListViewAdapter = new OrderListViewAdapter(CommonProductOrderActivity.this, mCreateOrderInfoResponse.PreCreateOrderInfoList);
		order_list.setAdapter(mOrderListViewAdapter);
		Utils.setListViewHeightBasedOnChildren(order_list);

		// The shown balance combines Amount and Vouchers, so Amount 10.5 and Vouchers 2 display as
		// 12.50.
		have_Money.setText(Html.fromHtml("余额:&nbsp;&nbsp;<font color=\"#ff6800\">" + String.format("%.2f", mCustomer.Amount+mCustomer.Vouchers) + "元</font>"));
		have_Coin.setText(Html.fromHtml("余额:&nbsp;&nbsp;<font color=\"#ff6800\">" + String.format("%.2f", mCustomer.Coin) + "元</font>"));
		// With a positive CouponPay a third segment names the coupon amount; the words, colors,
		// sizes and styles lists line up segment by segment.
		if (mCreateOrderInfoResponse.CouponPay > 0)
			need_cost.setText(new SpannableUtils()
									.words("合计: ", "￥" + String.format("%.2f", mCreateOrderInfoResponse.getAllCostMoneyNoCouponPay()), "(可使用抵用券" + mCreateOrderInfoResponse.getCouponPay()+ "元)")
									.colors("#333333", "#c30d23", "#333333")
									.wordsSize(12, 15, 13).styles(Typeface.NORMAL, Typeface.BOLD,Typeface.NORMAL).getSString());
		else
			need_cost.setText(new SpannableUtils().words("合计: ","￥"+ String.format("%.2f", mCreateOrderInfoResponse.getAllCostMoneyNoCouponPay()))
									.colors("#333333", "#c30d23").wordsSize(13,15,13).styles(Typeface.NORMAL, Typeface.BOLD).getSString());
		

		// With zero coins the coin row and its divider are hidden, and both the flag and the tag
		// are set to 0 so later checks ignore coins.
		if (mCustomer.Coin == 0) {
			IsCoinPay = 0;
			ly_CoinPay.setTag("0");
			ly_CoinPay.setVisibility(View.GONE);
			diver2.setVisibility(View.GONE);
		} else {
			IsCoinPay = 1;
			ly_CoinPay.setTag("1");
			ly_CoinPay.setVisibility(View.VISIBLE);
			diver2.setVisibility(View.VISIBLE);
		}

		// Alipay is preselected only when all balances together fall short. For example, Coin 5
		// plus Amount 10 plus Vouchers 0 is 15, which is below a cost of 20, so PaymentType
		// becomes 2.
		if (mCustomer.Coin+ mCustomer.Amount+ mCustomer.Vouchers >= mCreateOrderInfoResponse.getAllCostMoney()) {
			ly_AliPay.setTag("0");
			PaymentType = -1;
			btn_ali_pay.setBackgroundResource(R.drawable.ali_no_select);
		} else {
			ly_AliPay.setTag("1");
			PaymentType = 2;
			btn_ali_pay.setBackgroundResource(R.drawable.ali_selected);
		}
	}
	
	/**
	 * Reads the address list from the cache and uses the first entry whose IsDefault is 1,
	 * returning immediately. When the list is missing or empty, type becomes 1; when no entry is
	 * default, type becomes 2. In both cases the add-address row replaces the address row.
	 */
	public void initAddress(){
		GetCustomerAddressListResponse addresses = (GetCustomerAddressListResponse) mCache.getAsObject("GetCustomerAddressList");
		if (null == addresses || addresses.CustomerAddressList.size() == 0) {
			type = 1;
			customer_address.setVisibility(View.GONE);
			add_customer_address.setVisibility(View.VISIBLE);
		} else {
			for (CustomerAddress ca : addresses.CustomerAddressList) {
				if (ca.IsDefault == 1) {
					customer_address.setVisibility(View.VISIBLE);
					add_customer_address.setVisibility(View.GONE);
					mCustomerAddress = ca;
					user_addr.setText(ca.getAllAddress());
					user_name.setText(ca.Name);
					user_phone.setText(ca.MobileNo);
					return ;
				}
			}
			type = 2;
			customer_address.setVisibility(View.GONE);
			add_customer_address.setVisibility(View.VISIBLE);
			return ;
		}
		
	}
	
	@Override
	protected void onResume() {
		// Calling initAddress here reloads the address after the user returns from the address
		// screens launched with From=2.
		super.onResume();
		initAddress();
	}

	/**
	 * 当用户无地址或地址全为非默认
	 * @param v
	 */
	public void function_addAddress(View v) {
		// When type is 0 nothing is launched.
		switch (type) {
		case 1:
			Intent intent = new Intent(CommonProductOrderActivity.this, UserAddressEditorActivity.class);
			intent.putExtra("From", 2);
			startActivity(intent);
			break;
		case 2:
			Intent intent1 = new Intent(CommonProductOrderActivity.this, UserAddressActivity.class);
			intent1.putExtra("From", 2);
			startActivity(intent1);
			break;
		}
	}

	/**
	 * 切换至地址列表选择地址
	 * @param v
	 */
	public void function_swiftAddress(View v) {
		Intent intent = new Intent(CommonProductOrderActivity.this, UserAddressActivity.class);
		intent.putExtra("From", 2);
		startActivity(intent);
	}
	
	/**
	 * 切换支付方式
	 */
	public void function_SwitchChargeMothod(View v) {
		// v must be a RelativeLayout row whose tag is "0" or "1" and that contains a child Button
		// tagged "pay_switch". The tag is flipped, and balance and coin buttons use rectangle
		// drawables while Alipay uses its own.
		Button btn = (Button) ((RelativeLayout) v).findViewWithTag("pay_switch");
		if(((String)v.getTag()).equals("1")){
			if (btn.getId() == R.id.btn_amount_pay
					|| btn.getId() == R.id.btn_Coin_pay)
				btn.setBackgroundResource(R.drawable.setting_rect_no_select);
			else
				btn.setBackgroundResource(R.drawable.ali_no_select);
			v.setTag("0");
		}else{
			if (btn.getId() == R.id.btn_amount_pay
					|| btn.getId() == R.id.btn_Coin_pay)
				btn.setBackgroundResource(R.drawable.setting_rect_selected);
			else
				btn.setBackgroundResource(R.drawable.ali_selected);
			v.setTag("1");
		}
			
		// The tag after the flip decides the flag value for whichever row was tapped.
		String tag = (String) v.getTag();
		switch (v.getId()) {
		case R.id.ly_AmountPay:
			PaymentTypeFromAmount = tag.equals("1") ? 1 : 0;
			break;
		case R.id.ly_CoinPay:
			IsCoinPay = tag.equals("1") ? 1 : 0;
			break;
		case R.id.ly_AliPay:
			PaymentType = tag.equals("1") ? 2 : -1;
			break;
		}
		// Every toggle re-evaluates whether the confirm button may be pressed.
		onUnEnoughMoney();
	}

	/**
	 * 判断余额不足
	 */
	public void onUnEnoughMoney() {
		// Confirm is enabled when Alipay is on, or when selected balances cover getAllCostMoney.
		// For example, with Coin 8, Amount 5, Vouchers 0, cost 12 and Alipay off, 13 covers 12
		// with both selected. Deselecting coins leaves 5, which disables the button.
		if (PaymentType == 2 || ((mCustomer.Coin+ mCustomer.Amount+ mCustomer.Vouchers >= mCreateOrderInfoResponse.getAllCostMoney())
							  && IsCoinPay == 1 && PaymentTypeFromAmount == 1)
				|| ((mCustomer.Amount + mCustomer.Vouchers >= mCreateOrderInfoResponse.getAllCostMoney()) && PaymentTypeFromAmount == 1)
				|| (mCustomer.Coin >= mCreateOrderInfoResponse.getAllCostMoney()) && IsCoinPay == 1) {
			confirm.setClickable(true);
			confirm.setBackgroundResource(R.drawable.selector_btn_ff6800_gray);
		} else {
			confirm.setClickable(false);
			confirm.setBackgroundResource(R.color.gray);
		}
	}

	/**
	 * 显示支付明细，确认后提交订单
	 */
	public void function_confirm(final View v) {
		// The cost is drawn down in a fixed order: coins first, then balance, then Alipay for the
		// rest. For example, with cost 30, Coin 10 and balance 15, coins pay 10, balance pays 15
		// and Alipay pays 5.00.
		String payInfo = "";
		double leave = mCreateOrderInfoResponse.getAllCostMoney();
		if (IsCoinPay == 1 && mCustomer.Coin != 0 && leave != 0) {
			if (leave > mCustomer.Coin) {
				// When coins are fully spent their amount is appended as a plain double without
				// two-decimal formatting.
				payInfo += "现金券支付:" + mCustomer.Coin;
				leave -= mCustomer.Coin;
			} else {
				payInfo += "现金券支付:" + String.format("%.2f", leave);
				leave = 0;
			}
		}
		if (PaymentTypeFromAmount == 1 && (mCustomer.Amount + mCustomer.Vouchers) != 0 && leave != 0) {
			if (leave > mCustomer.Amount + mCustomer.Vouchers) {
				payInfo += ";余额支付:" + (mCustomer.Amount + mCustomer.Vouchers);
				leave -= (mCustomer.Amount + mCustomer.Vouchers);
			} else {
				payInfo += ";余额支付:" + String.format("%.2f", leave);
				leave = 0;
			}
		}
		if (PaymentType == 2 && leave != 0) {
			payInfo += ";支付宝支付:" + String.format("%.2f", leave);
		}
		// A leading separator appears when the coin step added nothing, so it is removed.
		if(payInfo.length() > 0 && payInfo.charAt(0)==';') payInfo = payInfo.substring(1);
		
		// Only the confirm choice proceeds to submission; cancel leaves all state unchanged.
		new SelectBoxDialog(CommonProductOrderActivity.this, 
				new SelectBoxDialog.ISelectBox() {
					@Override
					public void sure() {
						function_confirm_action(v);
					}

					@Override
					public void cancel() {
					}
				}).show("支付明细", payInfo).setSelectButton("取消", "确认支付");
	}

	public void function_confirm_action(View v) {
		// Submission is refused until initAddress has found a default address.
		if (mCustomerAddress == null) {
			toast("亲,请添加收货地址!");
		} else {
			InsertOrderRequest orderRequest = new InsertOrderRequest();
			orderRequest.CustomerAddressID = mCustomerAddress.CustomerAddressID;
			// CustomerID comes from the selected address, not from mCustomer.
			orderRequest.CustomerID = mCustomerAddress.CustomerID;
			orderRequest.IsCoinPay = IsCoinPay;
			orderRequest.IsCouponPay = 0;
			orderRequest.IsPointPay = 0;
			orderRequest.IsVoucherPay = PaymentTypeFromAmount;
			// The order amount excludes the coupon deduction.
			orderRequest.OrderAmount = mCreateOrderInfoResponse
					.getAllCostMoneyNoCouponPay();
			orderRequest.OrderType = 1;
			// PaymentType is set only when Alipay is selected; otherwise the request keeps its own
			// default.
			if (PaymentType != -1)
				orderRequest.PaymentType = 2;
			orderRequest.PaymentTypeFromAmount = PaymentTypeFromAmount;

			List<Integer> productIds = mCreateOrderInfoResponse
					.getAllProductIds();
			// The product ID list is copied into a preallocated array of the same size.
			orderRequest.ProductIDS = new Integer[productIds.size()];
			productIds.toArray(orderRequest.ProductIDS);
			orderRequest.Quantity = mCreateOrderInfoResponse.getAllQuantity();
			orderRequest.Soure = 4;
			orderRequest.SubOrderOtherInfoList = mOrderListViewAdapter
					.getSubOrderOtherInfoList();
			orderRequest.SubOrderType = 1;

			// Posts the request body built by getRequestEntry as JSON, and GsonTransformer parses
			// the reply into InsertOrderResponse.
			aq.transformer(new GsonTransformer())
			.progress(dialog)
			.ajax("http://203.0.113.10:8088/Order/InsertOrder?token=" + token,
					getRequestEntry(orderRequest), InsertOrderResponse.class,
					new AjaxCallback<InsertOrderResponse>() {
						@Override
						public void callback(String url,
								InsertOrderResponse object, AjaxStatus status) {
							// IsError 0 means the order was created. A non-null error reply goes
							// to onTokenExpire with the cache, and a null reply shows the
							// network-error toast.
							if (object != null && object.IsError == 0) {
								onInsertOrderEnd(object);
							} else if (object != null)
								onTokenExpire(object, mCache);
							else
								toast("网络异常,请稍后重试");
						}
					}.header("Content-Type", "application/json;charset=UTF-8")
					.method(Constants.METHOD_POST));
		}
	}


	/**
	 * A non-null SignString starts AliPay with it. Success leads to the order list. Failure asks
	 * whether payment was completed: "完成" also opens the order list, while "遇到问题" offers a
	 * customer-service call.
	 */
	public void onInsertOrderEnd(InsertOrderResponse response) {
		if (response != null && response.IsError == 0) {
			if(response.SignString !=null){
			new AliPay(new AliPay.IAlipay() {
				@Override
				public void onAlipaySuccess() {
					new TipBoxDialog(CommonProductOrderActivity.this, new TipBoxDialog.ITipBox() {
						@Override
						public void sure() {
							MyOrderActivity.goCommonOrderAct(CommonProductOrderActivity.this);
							finish();
						}
					}).show(null, "支付成功");
				}
				@Override
				public void onAlipayFailed() {
					new SelectBoxDialog(CommonProductOrderActivity.this, new SelectBoxDialog.ISelectBox() {
						@Override
						public void sure() {
							MyOrderActivity.goCommonOrderAct(CommonProductOrderActivity.this);
							finish();
						}
						
						@Override
						public void cancel() {
							new SelectBoxDialog(CommonProductOrderActivity.this, 
									new SelectBoxDialog.ISelectBox() {
										@Override
										public void sure() {
											// The dial intent only prefills the number, and the
											// screen finishes whether or not the user calls.
											Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:4000000000"));
											intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											startActivity(intent);
											finish();
										}
										
										@Override
										public void cancel() {
											finish();
										}
									}).show(null, "客服电话：4000000000\r\n是否拨打?");

						}
					}).show(null, "是否完成支付？").setSelectButton("遇到问题","完成");
				}
			}).pay(CommonProductOrderActivity.this,
							response.SignString);
			}else{
				// Without a sign string no payment step runs, and success is shown directly before
				// opening the order list.
				new TipBoxDialog(CommonProductOrderActivity.this, new TipBoxDialog.ITipBox() {
					@Override
					public void sure() {
						MyOrderActivity.goCommonOrderAct(CommonProductOrderActivity.this);
						finish();
					}
				}).show(null, "支付成功");
			}
		} else
			toast("网络异常，请稍候重试");
	}
}
