/*
 * Shows the confirmation screen for buying one product with points, and submits the order. The
 * Customer and Product come from the launching Intent, and the token and address list come from
 * mCache. initAddress either takes the default address into mCustomerAddress or sets type to pick
 * the add-address or pick-address screen. onResume runs initAddress again, so returning from those
 * screens refreshes the address. function_confirm posts a single-quantity, point-only
 * InsertOrderRequest with the token, and on success onInsertOrderEnd shows a dialog that opens the
 * point order list and closes this screen.
 */
package com.ralritec.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ralritec.entity.Customer;
import com.ralritec.entity.CustomerAddress;
import com.ralritec.entity.GetCustomerAddressListResponse;
import com.ralritec.entity.InsertOrderRequest;
import com.ralritec.entity.InsertOrderResponse;
import com.ralritec.entity.Product;
import com.ralritec.entity.SubOrderOtherInfo;
import com.ralritec.util.GsonTransformer;
import com.ralritec.util.SpannableUtils;
import com.ralritec.view.TipBoxDialog;
import com.cailongwang.R;

import java.util.ArrayList;
import java.util.List;

public class PointProductOrderActvity extends BaseActivity {

	private RelativeLayout add_customer_address, customer_address;
	private TextView user_name, user_phone, user_addr;

	private TextView shop_name;
	private ImageView order_product_img;
	private TextView order_product_name, order_product_spec, order_product_num,
			order_product_price;

	private TextView tx_disp_date;

	private EditText tx_leave_word;
	private TextView have_Coin, need_cost;

	private Product mProduct;
	private Customer mCustomer;

	private CustomerAddress mCustomerAddress;
	private String token;
	/**
	 * Stays 0 until initAddress sets it, and function_addAddress does nothing for 0.
	 */
	private int type = 0;// 1.添加地址 2.快速选择地址

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_point_product_order);
		initView();
		initData();
	}

	public void initView() {
		user_addr = (TextView) findViewById(R.id.user_addr);
		user_name = (TextView) findViewById(R.id.user_name);
		user_phone = (TextView) findViewById(R.id.user_phone);
		customer_address = (RelativeLayout) findViewById(R.id.customer_address);
		add_customer_address = (RelativeLayout) findViewById(R.id.add_customer_address);
		shop_name = (TextView) findViewById(R.id.shop_name);
		order_product_img = (ImageView) findViewById(R.id.order_product_img);
		order_product_name = (TextView) findViewById(R.id.order_product_name);
		order_product_spec = (TextView) findViewById(R.id.order_product_spec);
		order_product_num = (TextView) findViewById(R.id.order_product_num);
		order_product_price = (TextView) findViewById(R.id.order_product_price);
		tx_disp_date = (TextView) findViewById(R.id.tx_disp_date);
		tx_leave_word = (EditText) findViewById(R.id.tx_leave_word);
		have_Coin = (TextView) findViewById(R.id.have_Coin);
		need_cost = (TextView) findViewById(R.id.need_cost);
	}

	public void initData() {
		// Both extras must be present, because initOrderInfo dereferences mProduct and mCustomer
		// without checking for null.
		mCustomer = (Customer) getIntent().getSerializableExtra("Customer");
		mProduct = (Product) getIntent().getSerializableExtra("Product");
		token = (String) mCache.getAsString("token");

		initAddress();
		initOrderInfo();
	}

	public void initAddress() {

		// RegisterActivity.onEnd writes this same key after sign-up, so a new account arrives here
		// with its address list.
		GetCustomerAddressListResponse addressResponse = (GetCustomerAddressListResponse) mCache
				.getAsObject("GetCustomerAddressList");
		// With no cached response or an empty list there is nothing to show, so the add-address
		// row is offered and type 1 routes it to the address editor.
		if (addressResponse == null
				|| addressResponse.CustomerAddressList.size() == 0) {
			//快速创建用户地址
			type = 1;
			customer_address.setVisibility(View.GONE);
			add_customer_address.setVisibility(View.VISIBLE);
			return;
		}

		// The first entry with IsDefault == 1 wins. For example, with flags [0, 1, 1] the second
		// address is shown and used for the order.
		for (CustomerAddress address : addressResponse.CustomerAddressList) {
			if (address.IsDefault == 1) {
				//显示默认地址
				customer_address.setVisibility(View.VISIBLE);
				add_customer_address.setVisibility(View.GONE);

				mCustomerAddress = address;
				
				user_addr.setText(address.getAllAddress());
				user_name.setText(address.Name);
				user_phone.setText(address.MobileNo);

				return;
			}
		}
		//快速选择用户地址
		type = 2;
		// Addresses exist but none is the default, so type 2 routes the row to the address list.
		// mCustomerAddress is not assigned on this path.
		customer_address.setVisibility(View.GONE);
		add_customer_address.setVisibility(View.VISIBLE);
	}

	/**
	 * 显示订单信息
	 */
	public void initOrderInfo() {
		shop_name.setText(mProduct.ShopName);
		// Concatenating with an empty string turns the thumbnail into a String, which gives "null"
		// when the field is null.
		aq.id(order_product_img).image(mProduct.Thumbnail + "");
		order_product_name.setText(mProduct.ProductName);
		// The label and the value are passed as separate words, with a grey label colour and a
		// darker, larger value.
		order_product_spec.setText(new SpannableUtils()
				.words("规  格:  ",
						mProduct.getSpecification() + mProduct.UnitRate)
				.colors("#7c7c7c", "#333333")
				.wordsSize(Integer.valueOf(13), Integer.valueOf(14))
				.getSString());
		// The quantity shown is fixed at one, matching Quantity = 1 in function_confirm.
		order_product_num.setText(new SpannableUtils()
				.words("数  量:  ", "1份").colors("#7c7c7c", "#333333")
				.wordsSize(Integer.valueOf(13), Integer.valueOf(14))
				.getSString());
		// The price shown comes from the first entry of ProductPriceList, so the list must not be
		// empty or get(0) throws.
		order_product_price.setText(Html.fromHtml("<font color=\"#ff6800\">"
				+ mProduct.ProductPriceList.get(0).getPrice() + "</font>"
				+ "金币"));

		tx_disp_date.setText(mProduct.getDeliveryDate());

		// The balance is formatted to two decimals, so a Point of 1234.5 shows as "1234.50".
		have_Coin.setText(new SpannableUtils()
				.words("余额:  ",
						String.format("%.2f", mCustomer.Point))
				.colors("#7c7c7c", "#fd6c03").getSString());

		// The total repeats the first price entry, with a normal-weight label and a bold red
		// amount.
		need_cost.setText(new SpannableUtils()
				.words("合计: ",
						mProduct.ProductPriceList.get(0).getPrice() + "金币")
				.colors("#333333", "#c30d23")
				.wordsSize(Integer.valueOf(13), Integer.valueOf(15),
						Integer.valueOf(13))
				.styles(Integer.valueOf(Typeface.NORMAL),
						Integer.valueOf(Typeface.BOLD)).getSString());
	}

	/**
	 * 添加地址 或快速选择地址
	 * @param v
	 */
	public void function_addAddress(View v) {
		// Type 1 opens the editor to create a first address, and type 2 opens the list to choose
		// one.
		switch (type) {
		case 1:
			Intent intent = new Intent(this, UserAddressEditorActivity.class);
			startActivity(intent);
			break;
		case 2:
			Intent intent1 = new Intent(this, UserAddressActivity.class);
			startActivity(intent1);
			break;
		}
	}

	/**
	 * 快速选址
	 * @param v
	 */
	public void function_swiftAddress(View v) {
		Intent intent = new Intent(this, UserAddressActivity.class);
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs right after onCreate, so initAddress runs twice on first start. When
		// the user returns, it picks up any change to the cached address list.
		initAddress();
	}

	/**
	 * 提交订单
	 * 
	 * @param v
	 */
	public void function_confirm(View v) {
		// No order is sent without an address, which happens whenever initAddress found no
		// default.
		if (mCustomerAddress == null) {
			toast("亲,请添加收货地址!");
			return;
		}

		InsertOrderRequest orderRequest = new InsertOrderRequest();

		orderRequest.CustomerAddressID = mCustomerAddress.CustomerAddressID;
		// The customer ID is taken from the chosen address, not from mCustomer.
		orderRequest.CustomerID = mCustomerAddress.CustomerID;

		// Only the point flag is set, so the whole amount is charged in points.
		orderRequest.IsCoinPay = 0;
		orderRequest.IsCouponPay = 0;
		orderRequest.IsPointPay = 1;
		orderRequest.IsVoucherPay = 0;

		// getPrice must hold a numeric string, because Double.parseDouble throws on null or on
		// non-numeric text.
		orderRequest.OrderAmount = Double.parseDouble(mProduct.getPrice());
		orderRequest.OrderType = 1;
		orderRequest.PaymentType = 0;
		orderRequest.PaymentTypeFromAmount = 0;

		// The single product ID goes both in ProductIDS and in the sub-order's ProductIDList.
		orderRequest.ProductIDS = new Integer[] { mProduct.ProductID };
		orderRequest.Quantity = 1;
		orderRequest.Soure = 4;

		SubOrderOtherInfo subOrderInfo = new SubOrderOtherInfo();
		subOrderInfo.ProductIDList = new ArrayList<Integer>();
		subOrderInfo.ProductIDList.add(mProduct.ProductID);
		// The buyer's message is sent as the remark, and is an empty string when the box is left
		// blank.
		subOrderInfo.Remark = tx_leave_word.getText().toString();

		List<SubOrderOtherInfo> subOrderInfoList = new ArrayList<SubOrderOtherInfo>();
		subOrderInfoList.add(subOrderInfo);

		orderRequest.SubOrderOtherInfoList = subOrderInfoList;
		orderRequest.SubOrderType = 3;

		AjaxCallback<InsertOrderResponse> mAjaxCallback = new AjaxCallback<InsertOrderResponse>() {
			@Override
			public void callback(String url, InsertOrderResponse response,
					AjaxStatus status) {
				// A null response means no reply could be parsed. An error reply goes to
				// onTokenExpire together with the cache, and only success reaches
				// onInsertOrderEnd.
				if (response == null || response.IsError != 0) {
					if (response != null) {
						onTokenExpire(response, mCache);
					} else {
						toast("网络异常,请稍后重试");
					}
				} else {
					onInsertOrderEnd(response);
				}
			}
		}.header("Content-Type", "application/json;charset=UTF-8").method(
				AQuery.METHOD_POST);
		// The token from mCache is appended as a query parameter, and GsonTransformer turns the
		// reply into an InsertOrderResponse.
		aq.transformer(new GsonTransformer()).ajax("http://203.0.113.10:8088/Order/InsertOrder" + //
				"?token=" + token, getRequestEntry(orderRequest),
				InsertOrderResponse.class, mAjaxCallback);

	}

	public void onInsertOrderEnd(InsertOrderResponse response) {
		// This repeats the null and IsError checks, showing a network message for null and the
		// server's ErrorMessage otherwise.
		if (response == null || response.IsError != 0) {
			if (response == null) {
				toast("网络异常，请稍候重试");
			} else {
				toast("" + response.ErrorMessage);
			}
		} else {
			// Confirming the dialog opens the point order list and finishes this activity, so Back
			// does not return to the submitted order.
			new TipBoxDialog(this, new TipBoxDialog.ITipBox() {
				@Override
				public void sure() {
					MyOrderActivity.goPointOrderAct(PointProductOrderActvity.this);
					finish();
				}
			}).show(null, "支付成功");
		}
	}
}
