/*
 * Shows either a whole order or one of its sub-orders: status, number, product count, date,
 * amount, address and sub-order list, with cancel, pay and confirm-receipt actions. initData reads
 * the customer, token, order and optional SubOrderID. parseData derives the display values from
 * the whole order or from the chosen sub-order, and updateView writes them out and chooses which
 * bottom bar to show. Cancelling, confirming receipt and returning with result code 1 all end in
 * GetOrderItem, which refreshes the held order and then reruns parseData and updateView.
 */
package com.ralritec.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ralritec.entity.BaseResponse;
import com.ralritec.entity.Customer;
import com.ralritec.entity.CustomerLoginResponse;
import com.ralritec.entity.GetOrderItemResponse;
import com.ralritec.entity.OrderInfoFromWeb;
import com.ralritec.entity.SubOrder;
import com.ralritec.util.GsonTransformer;
import com.ralritec.util.SpannableUtils;
import com.ralritec.util.Utils;
import com.ralritec.view.CListView;
import com.ralritec.view.CancelOrderDialog;
import com.ralritec.view.SelectBoxDialog;
import com.ralritec.view.adapter.UserCommonOrderDetailSubOrderListAdatper;
import com.cailongwang.R;

import java.util.HashMap;

public class UserCommonOrderDetailActivity extends BaseActivity{
	
	private CListView sub_order_list;
	private UserCommonOrderDetailSubOrderListAdatper mSubOrderListAdatper;
	private String token;
	
	private OrderInfoFromWeb mOrderInfoFromWeb;
	
	/**
	 * -1 means the whole order is shown; any other value picks one sub-order.
	 */
	private int mSubOrderID=-1;
	
	/**
	 * Stays null when the whole order is shown. function_action2 uses this to choose between
	 * confirming one sub-order and confirming all eligible ones.
	 */
	private SubOrder mSubOrder;
	
	private TextView order_status,order_no,product_num,order_create_date,order_money,user_name_phone,user_addr;
	
	private int Status = 0;
	
	private String mOrderNo;
	private String mAmount;
	private String mProductNum;
	private String mOrderCreateDate;
	private Customer mCustomer;
	
	private LinearLayout bottom1,bottom2;
	private Button bottom2_btn;
	private int mOrderType=-1;
	private String SOrderAmount = "订单金额";
	private String SProductAmount = "价  格";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_common_order_detail);
		initView();
		initData();
		updateView();
	}

	public void initView(){
		sub_order_list = (CListView)findViewById(R.id.sub_order_list);
		// The adapter is created here, before initData, because parseData calls setProductAmount
		// on it.
		mSubOrderListAdatper = new UserCommonOrderDetailSubOrderListAdatper(this);
		sub_order_list.setAdapter(mSubOrderListAdatper);
		
		order_status = (TextView) findViewById(R.id.order_status);
		order_no = (TextView) findViewById(R.id.order_num);
		product_num = (TextView) findViewById(R.id.product_num);
		order_create_date = (TextView) findViewById(R.id.order_create_date);
		order_money = (TextView) findViewById(R.id.order_money);
		user_name_phone = (TextView) findViewById(R.id.user_name_phone);
		user_addr = (TextView) findViewById(R.id.user_addr);
		
		bottom1 =(LinearLayout) findViewById(R.id.bottom1);
		bottom2 =(LinearLayout) findViewById(R.id.bottom2);
		bottom2_btn = (Button) findViewById(R.id.bottom2_btn);
	}

	public void initData(){
		
		CustomerLoginResponse res = (CustomerLoginResponse)mCache.getAsObject("CustomerLoginResponse");
		mCustomer= res.Customer;
		
		mSubOrderID =getIntent().getIntExtra("SubOrderID", -1);
		mOrderType = getIntent().getIntExtra("OrderType", mOrderType);
		token = mCache.getAsString("token");
		mOrderInfoFromWeb = (OrderInfoFromWeb)getIntent().getSerializableExtra("OrderInfoFromWeb");
		parseData();
	}
	
	
	
	
	public  void parseData(){
		if(mSubOrderID==-1){
			mOrderNo = mOrderInfoFromWeb.Order.OrderNo;
			// Whole-order mode formats the payment info's order amount to two decimals, so 12.5
			// becomes "12.50".
			mAmount = String.format("%.2f", mOrderInfoFromWeb.PaymentInfo.OrderAmount);
			mProductNum = mOrderInfoFromWeb.getAllProductNum()+"";
			mOrderCreateDate = Utils.serverDate2DateString2(mOrderInfoFromWeb.Order.CreateTime);
			Status = mOrderInfoFromWeb.Order.Status;
		}else{
			mSubOrder =mOrderInfoFromWeb.getSubOrderByID(mSubOrderID);
			// In sub-order mode the list is cut down to the chosen sub-order, so the adapter and
			// the confirm loop see only that one. This runs again after every refresh.
			mOrderInfoFromWeb.SubOrderList.clear();
			mOrderInfoFromWeb.SubOrderList.add(mSubOrder);
			mOrderNo = mOrderInfoFromWeb.Order.OrderNo;
			mAmount = String.format("%.2f", mSubOrder.OrderAmount);
			mProductNum = mSubOrder.getSubOrderProductNum()+"";
			mOrderCreateDate = Utils.serverDate2DateString2(mOrderInfoFromWeb.Order.CreateTime);
			Status = mSubOrder.Status;
		}
		
		// Order type 3 switches both amount labels to their coin wording.
		if(mOrderType==3){
			SOrderAmount = "订单金币";
			SProductAmount = "金  币";
		}
		mSubOrderListAdatper.setProductAmount(SProductAmount);
	}
	
	public void updateView(){
		// Both bars are hidden first so that at most one is visible. Status 0 shows bottom1;
		// statuses 1, 2 and 10 share one label and the confirm-receipt button; 3, 4 and any other
		// value show no bar.
		bottom1.setVisibility(View.GONE);
		bottom2.setVisibility(View.GONE);
		if(Status==0){
			order_status.setText("待付款");
			bottom1.setVisibility(View.VISIBLE);
		}else if(Status==1){
			order_status.setText("待收货");
			bottom2.setVisibility(View.VISIBLE);
			bottom2_btn.setText("确认收货");
		}else if(Status==2){
			order_status.setText("待收货");
			bottom2.setVisibility(View.VISIBLE);
			bottom2_btn.setText("确认收货");
		}else if(Status==10){
			order_status.setText("待收货");
			bottom2.setVisibility(View.VISIBLE);
			bottom2_btn.setText("确认收货");
		}else if(Status==3){
			order_status.setText("待评价");
		}else if(Status==4){
			order_status.setText("已取消");
		}else{
			order_status.setText("未知");
		}

		// SpannableUtils gives each word group its own size, color and style by position: a grey
		// 12-size label followed by a 14-size value.
		order_no.setText(new SpannableUtils().
				words("订单编号:    ", mOrderNo).
				wordsSize(12, 14).
				colors( "#7c7c7c","#333333").getSString());

		product_num.setText(new SpannableUtils().
				words("商品数量:    ", mProductNum ,"件商品").
				wordsSize(12, 14 ,14).
				colors("#7c7c7c","#c30d23" ,"#333333").
				styles(0,1,0).
				getSString());
		
		order_create_date.setText(new SpannableUtils().
				words("下单时间:    ", mOrderCreateDate).
				wordsSize(12, 14).
				colors( "#7c7c7c","#333333").getSString());

		order_money.setText(new SpannableUtils().
				words(SOrderAmount+":    ", "￥"+mAmount).
				wordsSize(12, 14).
				colors("#7c7c7c" ,"#c30d23").
				styles(0,1).getSString());
		
		user_name_phone.setText(mOrderInfoFromWeb.OrderAddress.Name+"  "+mOrderInfoFromWeb.OrderAddress.MobileNo);
		user_addr.setText(mOrderInfoFromWeb.OrderAddress.getAddress());
		
		
		mSubOrderListAdatper.setData(mOrderInfoFromWeb);
		mSubOrderListAdatper.notifyDataSetChanged();
	}

	
	
	public void function_onCancelOrder(View v){
		// The dialog passes the entered reason to CancelOrder, where it is sent as CancelCause.
		new CancelOrderDialog(this, new CancelOrderDialog.ISelectBox() {
			@Override
			public void sure(String msg) {
				CancelOrder(msg);
			}
			@Override
			public void cancel() {
			}
		}).show();
	}
	
	public void function_onGoPay(View v){
		Intent intent = new Intent(this, UserPaymentCenterActivity.class);
		intent.putExtra("OrderID", mOrderInfoFromWeb.Order.OrderID);
		intent.putExtra("IsCoinPay", 0);
		intent.putExtra("IsPointPay", 0);
		intent.putExtra("OrderNum", mOrderInfoFromWeb.Order.OrderNo);
		// The unpaid amount is sent twice, as text and as a number. Request code 11 is not checked
		// on return; only result code 1 matters.
		intent.putExtra("NeedCostMsg", mOrderInfoFromWeb.PaymentInfo.NotPayAmount+"");
		intent.putExtra("NeedCost",mOrderInfoFromWeb.PaymentInfo.NotPayAmount);
		startActivityForResult(intent, 11);
	}
	
	
	public void function_action2(View v){
		//确定收货
		String msg = "是否确认收货?";
		new SelectBoxDialog(this, new SelectBoxDialog.ISelectBox() {
			@Override
			public void sure() {
				// In sub-order mode only that one sub-order is confirmed. Otherwise each sub-order
				// in status 1, 2 or 10 gets its own request, and each success triggers its own
				// GetOrderItem.
				if(mSubOrder!=null){
					sureTakeGoods(mSubOrder);
				}else{
					for(SubOrder sub : mOrderInfoFromWeb.SubOrderList){
						if(sub!=null&&(sub.Status==1||sub.Status==2||sub.Status==10)){
							sureTakeGoods(sub);
						}
					}
				}
			}
			@Override
			public void cancel() {
			}
		}).show(null, msg);
	}

	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode==1){
			//更新Order信息
			GetOrderItem();
		}
	}
	
	/**
	 * Posts the order ID and cancel reason. On success it shows a toast and refreshes; on failure
	 * it only shows a toast.
	 */
	public void CancelOrder(String msg){
		HashMap<String,Object> request = new HashMap<>();
		request.put("OrderID", mOrderInfoFromWeb.Order.OrderID);
		request.put("CancelCause", msg);
		
		aq.transformer(new GsonTransformer()).progress(dialog).ajax("http://203.0.113.10:8088/Order/CancelOrder?token="+token, getRequestEntry(request), BaseResponse.class, new AjaxCallback<BaseResponse>(){
			@Override
			public void callback(String url, BaseResponse object, AjaxStatus status) {
				if(object!=null&&object.IsError==0){//成功
					toast("取消成功");
					GetOrderItem();
				}else{
					toast("取消失败，请稍候重试");
				}
			}
		}.header("Content-Type","application/json;charset=UTF-8").method(AQuery.METHOD_POST));
	}
	
	public void GetOrderItem(){
		// Fetches the order by putting its ID in the path. On success it updates the held order,
		// sets the change flag in the cache and redraws the screen; failures are ignored without a
		// message.
		aq.progress(dialog).transformer(new GsonTransformer()).ajax("http://203.0.113.10:8088/Order/GetOrderItem/"+mOrderInfoFromWeb.Order.OrderID+"?token="+token, GetOrderItemResponse.class, new AjaxCallback<GetOrderItemResponse>(){
			@Override
			public void callback(String url, GetOrderItemResponse object, AjaxStatus status) {
				if(object!=null&&object.IsError==0){
					mCache.put("cache_xs_order_change",true);
					mOrderInfoFromWeb.setOrderItem(object);
					parseData();
					updateView();
				}
			}
		});
	}
	
	
	/**
	 * 确认收货
	 * @param item
	 */
	private void sureTakeGoods(SubOrder item){
		// Posts the customer ID and the sub-order's ID. A successful reply refreshes the whole
		// order from the server.
		HashMap<String,Object> request = new HashMap<>();
		request.put("CustomerID", mCustomer.CustomerID);
		request.put("SubOrderID", item.SubOrderID);
		
		aq.progress(dialog).transformer(new GsonTransformer()).ajax("http://203.0.113.10:8088/Order/ConfirmTakeDelivery?token="+token, getRequestEntry(request), BaseResponse.class, new AjaxCallback<BaseResponse>(){
			@Override
			public void callback(String url, BaseResponse object, AjaxStatus status) {
				if(object!=null&&object.IsError==0){//成功
					GetOrderItem();
				}else{
					toast("网络异常,请稍候重试");
				}
			}
		}.header("Content-Type","application/json;charset=UTF-8").method(AQuery.METHOD_POST));
	}
}
