/*
 * Runs the checkout screen for one product bought in a given quantity. initData reads the
 * customer, product and quantity from the launching Intent and the token from the cache, then
 * fills the address block and the price summary. The payment choice lives in PaymentTypeFromAmount
 * and PaymentType: the switch handler toggles them, and onUnEnoughMoney uses them to enable or
 * disable the confirm button. Confirming shows a payment breakdown dialog and then posts an
 * InsertOrderRequest. A returned sign string goes to AliPay; without one the success dialog is
 * shown directly. onResume re-reads the cached address list, so coming back from the address
 * screens refreshes the selection.
 */
package com.ralritec.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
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
import com.ralritec.util.AliPay;
import com.ralritec.util.GsonTransformer;
import com.ralritec.view.SelectBoxDialog;
import com.ralritec.view.TipBoxDialog;
import com.cailongwang.R;

import java.util.ArrayList;
import java.util.List;

public class GroupBuyingOrderActvity extends BaseActivity {

	private TextView address,name,phone;
	private RelativeLayout customer_address,add_customer_address;
	private TextView shop_name,product_name,product_spec,product_num;
	private EditText message;
	private ImageView img;
	private TextView product_cost,distribution_date,have_money,need_cost;
	private Button btn_ali_pay;
	private Button confirm;
	private Customer mCustomer;
	private Product mProduct;
	private	CustomerAddress mCustomerAddress;
	private RelativeLayout ly_AliPay;
	private	String token;
	/**
	 * Overwritten in initData by the "ProductNum" extra, which also falls back to 1 when absent.
	 */
	private int mProductNum=1;
	private int	PaymentTypeFromAmount=1;//是否从余额里支付（1是，0否，用户开关决定）
	private int PaymentType=2;//支付方式（2：支付宝，-1：余额全款支付不需要第三方）
	
	
	/**
	 * initAddress leaves this unchanged when a default address is found, so while it is still 0
	 * function_addAddress starts nothing.
	 */
	private int	type=0;//1：添加新地址，2：选择地址

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_buying_order);
		initView();
		initData();

	}

	public void initView(){
		address			=(TextView) findViewById(R.id.address);
		name			=(TextView) findViewById(R.id.name);
		phone			=(TextView) findViewById(R.id.phone);
		customer_address=(RelativeLayout) findViewById(R.id.customer_address);
		add_customer_address=(RelativeLayout) findViewById(R.id.add_customer_address);
		shop_name		=(TextView) findViewById(R.id.shop_name);
		img				=(ImageView) findViewById(R.id.img);
		product_name	=(TextView) findViewById(R.id.product_name);
		product_spec	=(TextView) findViewById(R.id.product_spec);
		product_num		=(TextView) findViewById(R.id.product_num);
		product_cost	=(TextView) findViewById(R.id.product_cost);
		distribution_date=(TextView) findViewById(R.id.distribution_date);
		message			=(EditText) findViewById(R.id.message);
		have_money		=(TextView) findViewById(R.id.have_Money);
		need_cost		=(TextView) findViewById(R.id.need_cost);
		btn_ali_pay		=(Button) findViewById(R.id.btn_ali_pay);
		confirm			=(Button) findViewById(R.id.confirm);
		ly_AliPay		=(RelativeLayout) findViewById(R.id.ly_AliPay);
		
	}
	public void initData(){
		mCustomer=(Customer) getIntent().getSerializableExtra("Customer");
		mProduct=(Product) getIntent().getSerializableExtra("Product");
		mProductNum=getIntent().getIntExtra("ProductNum", 1);
		// Sent as a query parameter on the order submission URL in function_confirm_action.
		token=(String) mCache.getAsString("token");
		initAddress();
		initOrderInfo();
	}

	//设置地址
	public void initAddress(){
		GetCustomerAddressListResponse gcalr=(GetCustomerAddressListResponse)mCache.getAsObject("GetCustomerAddressList");
		// Cleared before the search so that, if the cached list no longer has a default,
		// function_confirm_action refuses to submit with a stale address.
		mCustomerAddress=null;
		if( gcalr!=null&&gcalr.CustomerAddressList.size()!=0){
				for (CustomerAddress ca : gcalr.CustomerAddressList) {
					// The first address with IsDefault 1 wins; the return skips the type
					// assignments below, keeping the filled address block visible.
					if(ca.IsDefault==1){
						customer_address.setVisibility(View.VISIBLE);
						add_customer_address.setVisibility(View.GONE);
						mCustomerAddress=ca;
						address.setText("收货地址:  "+ca.getAllAddress());
						name.setText("收  货  人:  "+ca.Name);
						phone.setText("联系电话:  "+ca.MobileNo);
						return;
					}
				}
				type=2;//没有默认地址进入开关选择地址
				customer_address.setVisibility(View.GONE);
				add_customer_address.setVisibility(View.VISIBLE);
		}else{
			type=1;//进入添加新地址
			customer_address.setVisibility(View.GONE);
			add_customer_address.setVisibility(View.VISIBLE);

		}
		
	}
	public void initOrderInfo(){
		shop_name.setText(mProduct.ShopName+"");
		aq.id(img).image(mProduct.Thumbnail+"");
		product_name.setText(mProduct.ProductName);
		product_spec.setText("规格:  "+mProduct.getSpecification()+mProduct.UnitRate);
		product_num.setText("数量:  "+mProductNum+"份");
		// Only the first entry of ProductPriceList is used here and in every total below; its
		// price is a string that is parsed as a double for the arithmetic.
		product_cost.setText(Html.fromHtml("价格:&nbsp;&nbsp;<font color=\"#ff6800\">"+mProduct.ProductPriceList.get(0).getPrice()+"</font>"));
		distribution_date.setText("配送时间:  "+mProduct.getDeliveryDate());
		// The available money is always Amount plus Vouchers, both here and in every payment
		// check.
		have_money.setText(Html.fromHtml("可用金额:&nbsp;&nbsp;<font color=\"#ff6800\">"+String.format("%.2f", mCustomer.Amount+mCustomer.Vouchers)+"</font>"));
		// Example: price "12.5" with quantity 3 gives 37.5, displayed as 37.50.
		double allMoney=Double.parseDouble(mProduct.ProductPriceList.get(0).getPrice())*mProductNum;
		need_cost.setText(Html.fromHtml("合计:&nbsp;&nbsp;<b><font color=\"#ff6800\">￥"+String.format("%.2f", allMoney)+"</font></b>"));
		// When the balance covers the total, the Alipay row starts switched off (tag "0",
		// PaymentType -1); otherwise it starts on (tag "1", PaymentType 2).
		// function_SwitchChargeMothod later reads that tag as the current state. The balance
		// switch stays 1 in both cases.
		if(mCustomer.Amount+mCustomer.Vouchers>=allMoney){
			ly_AliPay.setTag("0");
			PaymentType=-1;
			btn_ali_pay.setBackgroundResource(R.drawable.ali_no_select);
		}else{
			ly_AliPay.setTag("1");
			PaymentType=2;
			btn_ali_pay.setBackgroundResource(R.drawable.ali_selected);
			
		}
	}
	//添加地址
	public void function_addAddress(View v){
		// Case 1 opens the new-address editor and case 2 the address list; type 0 matches neither
		// case.
		switch (type) {
		case 1:
				Intent intent=new Intent(this,UserAddressEditorActivity.class);
				startActivity(intent);
			break;
		case 2:
				Intent intent2=new Intent(this,UserAddressActivity.class);
				startActivity(intent2);
			break;
		}
	}
	//切换地址
	public void function_swiftAddress(View v){
		Intent intent2=new Intent(this,UserAddressActivity.class);
		startActivity(intent2);
	}
	//选择支付方式
	public void function_SwitchChargeMothod(View v){
		// v must be a RelativeLayout that holds a Button tagged "pay_switch" and carries a String
		// tag of "1" (on) or anything else (off). The button's id picks between the balance
		// drawables and the Alipay drawables.
		Button btn=(Button) ((RelativeLayout)v).findViewWithTag("pay_switch");
		// Flips the state: a tag of "1" becomes "0" with the unselected drawable, and any other
		// tag becomes "1" with the selected drawable.
		if(((String) v.getTag()).equals("1")){
			if(btn.getId()==R.id.btn_amount_pay){
				btn.setBackgroundResource(R.drawable.setting_rect_no_select);
			}else {
				btn.setBackgroundResource(R.drawable.ali_no_select);
			}
			v.setTag("0");
		}else{
			if(btn.getId()==R.id.btn_amount_pay){
				btn.setBackgroundResource(R.drawable.setting_rect_selected);
			}else {
				btn.setBackgroundResource(R.drawable.ali_selected);
			}
			v.setTag("1");
		}
		//处理支付类型number
		String tag=(String) v.getTag();
		// Maps the new tag onto the order fields: on the balance row it sets PaymentTypeFromAmount
		// to 1 or 0, and on the Alipay row it sets PaymentType to 2 or -1.
		switch (v.getId()) {
		case R.id.ly_AmountPay:
			PaymentTypeFromAmount=(tag.equals("1")?1:0);
			break;
		case R.id.ly_AliPay:
			PaymentType=(tag.equals("1")?2:-1);
			break;
		}
		//处理是否支付不足
		onUnEnoughMoney();
	}
	
	//余额是否足够
	public void onUnEnoughMoney(){
		double allMoney=Double.parseDouble(mProduct.ProductPriceList.get(0).getPrice())*mProductNum;
		// && binds tighter than ||, so the button is enabled when Alipay is on, or when the
		// balance covers the total and balance payment is on. Example: total 37.5, balance 20,
		// Alipay off gives a disabled button.
		if(PaymentType==2||mCustomer.Amount+mCustomer.Vouchers>=allMoney&&PaymentTypeFromAmount==1){
			confirm.setClickable(true);
			confirm.setBackgroundResource(R.drawable.selector_btn_ff6800_gray);
		}else{
			confirm.setClickable(false);
			confirm.setBackgroundResource(R.color.gray);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// onCreate has already run initAddress; this repeat picks up addresses added or chosen on
		// the screens started from here.
		initAddress();
	}

	//订单支付
	public void function_confirm(final View v){
		String payInfo="";
		// leave holds what still has to be paid after each payment source is applied.
		double leave=Double.parseDouble(mProduct.ProductPriceList.get(0).getPrice())*mProductNum;
		// The balance is applied only when its switch is on and both the balance and the total are
		// non-zero.
		if(PaymentTypeFromAmount==1&&( mCustomer.Amount+mCustomer.Vouchers)!=0&&leave!=0){
			// Example: total 37.5 and balance 20 give ";余额支付:20.0" (unformatted) and leave 17.5,
			// which then appears as ";支付宝支付:17.50".
			if(leave>mCustomer.Amount+mCustomer.Vouchers){
				payInfo +=";余额支付:"+(mCustomer.Amount+mCustomer.Vouchers);
				leave=leave-(mCustomer.Amount+mCustomer.Vouchers);
			}else{
				payInfo +=";余额支付:"+String.format("%.2f",leave );
				leave=0;
			}
		}
		if(PaymentType==2&&leave!=0){
			payInfo +=";支付宝支付:"+String.format("%.2f",leave);
		}
		// Every part starts with ';', so the leading one is removed before display.
		if(payInfo.charAt(0)==';'){
			payInfo=payInfo.substring(1);
		}
		
		// The order is submitted only from sure(); cancel leaves the screen as it is.
		new SelectBoxDialog(this,new SelectBoxDialog.ISelectBox() {

			@Override
			public void sure() {
				function_confirm_action(v);
			}

			@Override
			public void cancel() {
			}
		}).show("支付明细", payInfo).setSelectButton("取消", "确认支付");
	}

	//提交订单
	public void function_confirm_action(View v){
		// Submission needs a selected address, which only initAddress sets from a cached default.
		if(mCustomerAddress==null){
			toast("亲,请添加收货地址!");
			return;
		}
		InsertOrderRequest orderRequest=new InsertOrderRequest();
		orderRequest.CustomerAddressID=mCustomerAddress.CustomerAddressID;
		// The customer id comes from the chosen address, not from mCustomer.
		orderRequest.CustomerID=mCustomerAddress.CustomerID;
		orderRequest.IsCoinPay=0;
		orderRequest.IsCouponPay=0;
		orderRequest.IsPointPay=0;
		// IsVoucherPay mirrors the balance switch, the same value as PaymentTypeFromAmount below.
		orderRequest.IsVoucherPay=PaymentTypeFromAmount;
		orderRequest.OrderAmount=Double.parseDouble(mProduct.ProductPriceList.get(0).getPrice())*mProductNum;
		orderRequest.OrderType=1;
		// When the Alipay switch is off, PaymentType is not assigned on the request at all.
		if(PaymentType!=-1){
			orderRequest.PaymentType=2;
		}
		orderRequest.PaymentTypeFromAmount=PaymentTypeFromAmount;
		//商品
		Integer[] temp={mProduct.ProductID};
		orderRequest.ProductIDS=temp;
		orderRequest.Quantity=mProductNum;
		orderRequest.Soure=4;
		//附加信息
		SubOrderOtherInfo su=new SubOrderOtherInfo();
		su.ProductIDList=new ArrayList<Integer>();
		su.ProductIDList.add(mProduct.ProductID);
		su.Remark=message.getText().toString();
		List<SubOrderOtherInfo> l=new ArrayList<SubOrderOtherInfo>();
		l.add(su);
		orderRequest.SubOrderOtherInfoList=l;
		orderRequest.SubOrderType=2;
		//提交订单
		aq.transformer(new GsonTransformer()).ajax("http://203.0.113.10:8088/Order/InsertOrder?token="+token,	getRequestEntry(orderRequest),InsertOrderResponse.class, new AjaxCallback<InsertOrderResponse>() {
					@Override
					public void callback(String url, InsertOrderResponse response, AjaxStatus status) {
						// A null response means a network failure. A non-zero IsError is passed
						// with the cache to onTokenExpire, and only a clean response reaches
						// onInsertOrderEnd.
						if (response==null||response.IsError!=0) {
							if (response==null) {
								toast("网络异常,请稍后重试");
							}else{
								onTokenExpire(response, mCache);
							}
						} else {
							// 提交订单成功
							onInsertOrderEnd(response);
						} 
					}
				}.header("Content-Type", "application/json;charset=UTF-8").method(AQuery.METHOD_POST));
	}
	//提交订单响应
	 public void onInsertOrderEnd(InsertOrderResponse response){
		// From the request callback only successful responses arrive, so these error branches
		// apply only when this method is called some other way.
		if (response==null||response.IsError!=0) {
			if (response==null) {
				toast("网络异常，请稍候重试");
			}else{
				toast(response.ErrorMessage+"");
			}
		}else{
			//获取订单支付标识
			if(response.SignString!=null){
				//向支付宝服务发起支付请求
				AliPay alipay=new AliPay(new AliPay.IAlipay() {
					@Override
					public void onAlipaySuccess() {
						// After a reported success, confirming the dialog opens the group order
						// list and closes this screen.
						new TipBoxDialog(GroupBuyingOrderActvity.this,new TipBoxDialog.ITipBox() {
							
							@Override
							public void sure() {
								MyOrderActivity.goGroupOrderAct(GroupBuyingOrderActvity.this);
								finish();
							}
						}).show(null,"支付成功" );
					}
					
					@Override
					public void onAlipayFailed() {
						// On failure the user is asked whether payment finished. "完成" goes to the
						// order list; "遇到问题" opens a support-number dialog.
						new SelectBoxDialog(GroupBuyingOrderActvity.this, new SelectBoxDialog.ISelectBox() {
							
							@Override
							public void sure() {
								MyOrderActivity.goGroupOrderAct(GroupBuyingOrderActvity.this);
								finish();
							}
					
							@Override
							public void cancel() {
								//关闭并联系商家
								new SelectBoxDialog(GroupBuyingOrderActvity.this, new SelectBoxDialog.ISelectBox() {
									
									@Override
									public void sure() {
										// ACTION_DIAL opens the dialer with the number filled in
										// and does not place the call; the screen closes
										// afterwards either way.
										Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4000123456"));
										intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										startActivity(intent);
										finish();
									}
									
									@Override
									public void cancel() {
										finish();
									}
								}).show(null, "客服电话：4000123456\r\n是否拨打?");
							}
						}).show(null, "是否完成支付？").setSelectButton("遇到问题", "完成");
					}
				});
				// Starts payment with the server-issued sign string; the outcome arrives through
				// the IAlipay callbacks above.
				alipay.pay(GroupBuyingOrderActvity.this, response.SignString);
			}else{
				// No sign string is treated as already paid, for example an order covered fully by
				// the balance, so success is shown without Alipay.
				new TipBoxDialog(GroupBuyingOrderActvity.this,new TipBoxDialog.ITipBox() {
					
					@Override
					public void sure() {
						MyOrderActivity.goGroupOrderAct(GroupBuyingOrderActvity.this);
						finish();
					}
				}).show(null,"支付成功" );
			}
		}
	}
}
