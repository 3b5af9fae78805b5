/*
 * Shows an order's number, amount due and the customer's balance (Amount plus Vouchers), and lets
 * the user toggle paying from balance and paying by Alipay. onCreate must run initView, initData
 * and updateView in that order, because updateView writes to the views and reads the cached
 * Customer. Toggling a row updates PaymentType or PaymentTypeFromAmount and re-evaluates whether
 * confirm is clickable. Confirming shows a breakdown across Coin, balance and Alipay, and then
 * posts AgainPayOrder. A returned signature string starts AliPay; without one the order counts as
 * paid. Every finishing path except dialing sets result 1.
 */
package com.ralritec.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ralritec.entity.AgainPayOrderResponse;
import com.ralritec.entity.Customer;
import com.ralritec.entity.CustomerLoginResponse;
import com.ralritec.util.AliPay;
import com.ralritec.util.GsonTransformer;
import com.ralritec.util.SpannableUtils;
import com.ralritec.util.Utils;
import com.ralritec.view.SelectBoxDialog;
import com.ralritec.view.TipBoxDialog;
import com.cailongwang.R;

import java.util.HashMap;

/**
 * 支付中心
 */
public class UserPaymentCenterActivity extends BaseActivity {

	private TextView order,order_amount,have_money;
	private RelativeLayout ly_AliPay,ly_AmountPay;
	private Button confirm,btn_ali_pay;
	
	private CustomerLoginResponse mCustomerLoginResponse;
	private Customer mCustomer;
	
	// 1代表余额支付
	private int PaymentTypeFromAmount;
	
	/**
	 * 2 means Alipay is selected and -1 means it is not; the intent value is overwritten by
	 * updateView's preselection.
	 */
	private int PaymentType ;
	
	/**
	 * IsCoinPay equal to 1 lets Coin count toward the cost in both the enablement check and the
	 * breakdown.
	 */
	private int IsCoinPay,IsPointPay;
	private int IsCouponPay=0;
	private String NeedCoseMsg;
	private double NeedCost;
	private int OrderID;
	private String OrderNum;
	
	private String token;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_payment_center);
		initView();
		initData();
		updateView();
	}
	
	public void initView()
	{
		order=(TextView) findViewById(R.id.order);
		order_amount=(TextView) findViewById(R.id.order_amount);
		have_money=(TextView) findViewById(R.id.have_money);
		ly_AliPay=(RelativeLayout) findViewById(R.id.ly_AliPay);
		ly_AmountPay=(RelativeLayout) findViewById(R.id.ly_AmountPay);
		confirm=(Button) findViewById(R.id.confirm);
		btn_ali_pay=(Button) findViewById(R.id.btn_ali_pay);
	}
	
	/**
	 * Requires the cache to hold a CustomerLoginResponse. Missing extras default to PaymentType 2,
	 * PaymentTypeFromAmount 1, coin and point flags 1, NeedCost 0 and OrderID 0.
	 */
	public void initData()
	{
		mCustomerLoginResponse=(CustomerLoginResponse) mCache.getAsObject("CustomerLoginResponse");
		mCustomer=mCustomerLoginResponse.Customer;
		
		PaymentType=getIntent().getIntExtra("PaymentType", 2);
		PaymentTypeFromAmount=getIntent().getIntExtra("PaymentTypeFromAmount", 1);
		IsCoinPay=getIntent().getIntExtra("IsCoinPay", 1);
		IsPointPay=getIntent().getIntExtra("IsPointPay", 1);
		NeedCost=getIntent().getDoubleExtra("NeedCost", 0);
		NeedCoseMsg=getIntent().getStringExtra("NeedCostMsg");
		OrderID=getIntent().getIntExtra("OrderID", 0);
		OrderNum=getIntent().getStringExtra("OrderNum");
		
		token=(String) mCache.getAsString("token");
	}
	
	public void updateView()
	{
		order.setText(new SpannableUtils()
			.words("订单编号: ", OrderNum)
			.colors("#7c7c7c","#333333")
			.getSString()
		);
		order_amount.setText(new SpannableUtils()
			.words("支付金额: ", "￥"+NeedCost)
			.wordsSize(13,15)
			.colors("#7c7c7c","#c30d23")
			.styles(Typeface.NORMAL,Typeface.BOLD)
			.getSString()
		);
		have_money.setText(new SpannableUtils()
			.words("余额: ", "￥"+Utils.getTwoDecimal(mCustomer.Amount+mCustomer.Vouchers))
			.colors("#7c7c7c","#fd6c03")
			.getSString()
		);
		// Hides a payment row when the intent says that method is not offered.
		if(PaymentType!=2)
		ly_AliPay.setVisibility(View.GONE);
		if(PaymentTypeFromAmount!=1)
			ly_AmountPay.setVisibility(View.GONE);
		
		// Preselects Alipay only when the balance falls short. For example, Amount 30 plus
		// Vouchers 20 makes 50, which is below a NeedCost of 80, so the Alipay row gets tag "1"
		// and PaymentType 2. The String tag set here is what function_SwitchChargeMothod later
		// reads.
		if(mCustomer.Amount+mCustomer.Vouchers>=NeedCost){
			ly_AliPay.setTag("0");
			PaymentType=-1;
			btn_ali_pay.setBackgroundResource(R.drawable.ali_no_select);
		}else{
			ly_AliPay.setTag("1");
			PaymentType=2;
			btn_ali_pay.setBackgroundResource(R.drawable.ali_selected);
		}
	}
	
	/**
	 * The clicked view must be a RelativeLayout holding a Button tagged "pay_switch" and carrying
	 * a String tag of "0" or "1". The tag is flipped and the button's drawable swapped:
	 * btn_amount_pay gets the checkbox drawables, and any other button gets the Alipay ones.
	 */
	public void function_SwitchChargeMothod(View v)
	{
		Button btn=(Button) ((RelativeLayout) v).findViewWithTag("pay_switch");
		
		if(((String)v.getTag()).equals("1")){
			if(btn.getId()==R.id.btn_amount_pay)
				btn.setBackgroundResource(R.drawable.setting_rect_no_select);
			else
				btn.setBackgroundResource(R.drawable.ali_no_select);
			v.setTag("0");
		}else{
			if(btn.getId()==R.id.btn_amount_pay)
				btn.setBackgroundResource(R.drawable.setting_rect_selected);
			else
				btn.setBackgroundResource(R.drawable.ali_selected);
			v.setTag("1");
		}
		
		String tag=(String) v.getTag();
		// Turns the new tag into state: the balance row gives 1 or 0, and the Alipay row gives 2
		// or -1.
		switch (v.getId()) {
		case R.id.ly_AmountPay:
			PaymentTypeFromAmount=tag.equals("1")?1:0;
			
			break;

		case R.id.ly_AliPay:
			PaymentType=tag.equals("1")?2:-1;
			break;
		}
		onUnEnoughMoney();
	}
	
	/**
	 * Confirm is enabled if Alipay is selected, or if the balance is selected and covers the cost,
	 * with Coin added when IsCoinPay is 1. For example, Coin 10, Amount 40 and NeedCost 45 with
	 * Alipay off give 50 >= 45 and enable it, but with IsCoinPay 0 the total is 40 and it stays
	 * disabled.
	 */
	public void onUnEnoughMoney()
	{
		if(PaymentType==2||((mCustomer.Coin+mCustomer.Amount+mCustomer.Vouchers>=NeedCost && IsCoinPay==1 && PaymentTypeFromAmount==1)||(mCustomer.Amount+mCustomer.Vouchers>=NeedCost && PaymentTypeFromAmount==1))){
			confirm.setClickable(true);
			confirm.setBackgroundResource(R.drawable.selector_round_btn_fen_gray);
		}else{
			confirm.setClickable(false);
			confirm.setBackgroundResource(R.drawable.round_shape_gray_5);
		}
	}
	
	/**
	 * Uses up the cost in a fixed order: Coin, then balance, then Alipay for the remainder. For
	 * example, NeedCost 100, Coin 30 and balance 50 give 30, then 50, then Alipay 20.00. Amounts
	 * fully spent print raw, and remainders print with two decimals.
	 */
	public void function_confirm(final View v)
	{
		String payInfo="";
		double leave=NeedCost;
		if(IsCoinPay==1&&mCustomer.Coin!=0&&leave!=0){
			if(leave>mCustomer.Coin){
				payInfo+="现金券支付:"+mCustomer.Coin;
				leave-=mCustomer.Coin;
			}else{
				payInfo+="现金券支付:"+String.format("%.2f",leave);
				leave=0;
			}
		}
			
		if(PaymentTypeFromAmount==1&&mCustomer.Amount+mCustomer.Vouchers!=0&&leave!=0){
			if(leave>mCustomer.Amount+mCustomer.Vouchers){
				payInfo+=";余额支付:"+(mCustomer.Amount+mCustomer.Vouchers);
				leave-=mCustomer.Amount+mCustomer.Vouchers;
			}else{
				payInfo+=";余额支付:"+String.format("%.2f",leave);
				leave=0;
			}
		}
			
		if(PaymentType==2&&leave!=0)
			payInfo+=";支付宝支付:"+String.format("%.2f",leave);
		// Removes the leading separator when no Coin part was written.
		if(!payInfo.isEmpty()&&payInfo.charAt(0)==';') payInfo=payInfo.substring(1);
		
		// The request is sent only from sure(), which is the second button, "确认支付".
		new SelectBoxDialog(UserPaymentCenterActivity.this, new SelectBoxDialog.ISelectBox()
		{
			@Override
			public void sure() {
				function_confirm_action(v);
			}
			@Override
			public void cancel() {
			}
		}).show("支付明细",payInfo).setSelectButton("取消", "确认支付");
	}
	
	public void function_confirm_action(View v)
	{
		HashMap<String, Object> request=new HashMap<String, Object>();
		request.put("OrderID", OrderID);
		request.put("Source", "4");
		request.put("PaymentTypeFromAmount", PaymentTypeFromAmount);
		// PaymentType is left out of the request when Alipay is deselected. IsVoucherPay always
		// carries the same value as PaymentTypeFromAmount.
		if(PaymentType!=-1)
		request.put("PaymentType", PaymentType);
		request.put("IsVoucherPay", PaymentTypeFromAmount);
		aq.transformer(new GsonTransformer()).ajax("http://203.0.113.10:8088/Order/AgainPayOrder?token="+token, getRequestEntry(request), AgainPayOrderResponse.class,new AjaxCallback<AgainPayOrderResponse>(){
			@Override
			public void callback(String url, AgainPayOrderResponse object, AjaxStatus status) {
				onAgainPayOrderEnd(object);
			}
		}.header("Content-Type", "application/json;charset=UTF-8").method(AQuery.METHOD_POST));
	}
	
	public void onAgainPayOrderEnd(AgainPayOrderResponse result)
	{
		// A null result means no usable response and shows the network toast; a non-zero IsError
		// shows the server's message and stays on the page.
		if(result==null||result.IsError!=0){
			if(result==null)toast("网络异常，请稍候重试");
			else toast(""+result.ErrorMessage);
			return;
		}
		if(result.SignatureString!=null){
			/*启动支付宝支付*/
			AliPay payTask=new AliPay(new AliPay.IAlipay(){
				@Override
				public void onAlipaySuccess() {
					new TipBoxDialog(UserPaymentCenterActivity.this, new TipBoxDialog.ITipBox()
					{
						@Override
						public void sure() {
							setResult(1);
							finish();
						}
					}).show(null, "支付成功");
				}
				@Override
				public void onAlipayFailed() {
					
					new SelectBoxDialog(UserPaymentCenterActivity.this, new SelectBoxDialog.ISelectBox(){
						@Override
						public void sure() {
							setResult(1);
							finish();
						}

						@Override
						public void cancel() {
							new SelectBoxDialog(UserPaymentCenterActivity.this, new SelectBoxDialog.ISelectBox(){
								@Override
								public void sure() {
									// This path finishes without calling setResult, unlike every
									// other exit.
									Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4000000000"));
						    		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						    		startActivity(intent);
									finish();
								}
								@Override
								public void cancel() {
									setResult(1);
									finish();
								}
						    	
						    }).show(null, "客服电话：4000000000\r\n是否拨打?");
						}
				    	
				    }).show(null, "支付失败").setSelectButton("联系客服","完成");
				}
				
			});
			payTask.pay(UserPaymentCenterActivity.this,result.SignatureString);
		
		}else{
			new TipBoxDialog(this, new TipBoxDialog.ITipBox(){
				@Override
				public void sure() {
					setResult(1);
					finish();
				}
				
			}).show(null, "支付成功");
		}
		
		
	}
}
