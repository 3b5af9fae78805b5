/*
 * Shows one nearby order's detail screen and the actions allowed for its first sub-order's status.
 * The order ID from the launching intent and the cached token are read first; the detail request
 * then fills mNearbyOrder and mSubOrder, and only after that are the views bound and filled.
 * Status decides which bottom buttons, progress image and refund bar appear, and each action
 * (cancel, refund, pay, confirm receipt, reorder) either posts a request or opens another screen.
 * Every successful action, and any child screen returning result code 1, reloads the detail so the
 * layout follows the new status.
 */
package com.ralritec.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ralritec.entity.BaseResponse;
import com.ralritec.entity.Customer;
import com.ralritec.entity.CustomerLoginResponse;
import com.ralritec.entity.SubOrder;
import com.ralritec.entity.sr.GetNearbyOrderDetailResponse;
import com.ralritec.entity.sr.NearbyOrder;
import com.ralritec.util.GsonTransformer;
import com.ralritec.util.SpannableUtils;
import com.ralritec.util.Utils;
import com.ralritec.view.CListView;
import com.ralritec.view.SrTipOrderOptDialog;
import com.ralritec.view.adapter.SrOrderDetailProdcutListAdapter;
import com.cailongwang.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Every numeric Status check below reads only the first sub-order, which stands for the whole
 * order on this screen.
 */
public class SrOrderDetailActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Used only for the detail request; cancel and refund requests take the ID from the loaded
	 * order instead.
	 */
	private int OrderID;

	private TextView order_status;
	private TextView shop_name;
	private TextView shop_phone;
	private TextView user_name;
	private TextView user_phone;
	private TextView user_addr;
	private TextView order_code;
	private TextView order_date;
	private TextView disp_date;
	private TextView msg;
	private TextView all1, all2, all3;

	private RelativeLayout ly_bottom;
	private RelativeLayout list_bottom;

	private TextView btn_left;
	private View  bottom_diver;
	private TextView btn_right;

	/**
	 * Both the adapter and the checks in this class read SubOrderList.get(0), so selection state
	 * changed in one is seen by the other.
	 */
	private CListView product_list;
	private SrOrderDetailProdcutListAdapter adapter;
	/**
	 * Null until the first detail response arrives, so handlers that touch these two fields assume
	 * a successful load has already happened.
	 */
	private NearbyOrder mNearbyOrder;
	private SubOrder mSubOrder;
	private String token;
	
	private Button go_refund;
	
	/**
	 * Its tag holds the string "0" or "1" as the current all-selected state, and clicks flip it by
	 * comparing tags.
	 */
	private Button all_select_btn;
	private TextView tx_all_select;
	private RelativeLayout ly_order_status;
	private View status;
	
	/**
	 * initData must run before the request because the request URL carries the token it reads;
	 * view binding is deferred to the response callback.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_sr_order_detail);

		initData();

		GetNearbyOrderDetail();
	}

	public void initData() {

		// Falls back to order ID 1 when the launching intent carries no "OrderID" extra.
		OrderID = getIntent().getIntExtra("OrderID", 1);

		token = mCache.getAsString("token");

	}

	/**
	 * Binds views and wires list selection; it dereferences mNearbyOrder and mSubOrder, so it is
	 * only called after a successful detail response, and it runs again on every reload.
	 */
	public void initView() {
		
		ly_order_status=(RelativeLayout) findViewById(R.id.ly_order_status);
		status=(View) findViewById(R.id.status);
		all1 = (TextView) findViewById(R.id.all1);
		all2 = (TextView) findViewById(R.id.all2);
		all3 = (TextView) findViewById(R.id.all3);

		order_status = (TextView) findViewById(R.id.order_status);
		shop_name = (TextView) findViewById(R.id.shop_name);
		shop_phone = (TextView) findViewById(R.id.shop_phone);
		user_name = (TextView) findViewById(R.id.user_name);
		user_phone = (TextView) findViewById(R.id.user_phone);
		user_addr = (TextView) findViewById(R.id.user_addr);
		order_code = (TextView) findViewById(R.id.order_code);
		order_date = (TextView) findViewById(R.id.order_date);
		disp_date = (TextView) findViewById(R.id.disp_date);
		msg = (TextView) findViewById(R.id.msg);
		all_select_btn=(Button) findViewById(R.id.all_select_btn);
		all_select_btn.setTag("0");
		tx_all_select=(TextView) findViewById(R.id.tx_all_select);
		go_refund=(Button) findViewById(R.id.go_refund_main);
		// With status 10 the button becomes "apply for full refund" and is routed through the
		// btn_left handler, which opens the refund screen with from=2 and request code 91;
		// otherwise the refund screen opens with request code 1 for the items chosen in the list.
		go_refund.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mSubOrder.Status!=10){
					Intent intent = new Intent(SrOrderDetailActivity.this, SrRefundActivity.class);
					intent.putExtra("data", mNearbyOrder);
					startActivityForResult(intent, 1);
				}else{
					SrOrderDetailActivity.this.onClick(btn_left);
				}
			}
		});
		// Starts disabled and gray; it is enabled only once at least one item is selected, or
		// directly for status 10 in initViewData.
		go_refund.setClickable(false);
		go_refund.setTextColor(Color.parseColor("#7c7c7c"));
		go_refund.setBackgroundResource(R.drawable.sr_order_detail_btn_bg_gray);

		product_list = (CListView) findViewById(R.id.product_list);
		// Prepares the first sub-order's item mapping before the adapter is built over the same
		// sub-order.
		mNearbyOrder.SubOrderList.get(0).InitSubOrderID2OrderItem();
		adapter = new SrOrderDetailProdcutListAdapter(this, mSubOrder,
				new SrOrderDetailProdcutListAdapter.IOnChange() {
					@Override
					public void onChange() {
						// Keeps the select-all toggle in step with per-item changes made inside
						// the list rows.
						if(mNearbyOrder.SubOrderList.get(0).IsAllSelected()){
							all_select_btn.setTag("1");
							all_select_btn.setBackgroundResource(R.drawable.sr_selected);
						}else{
							all_select_btn.setTag("0");
							all_select_btn.setBackgroundResource(R.drawable.sr_no_selected);
						}
						
						// The refund button is enabled only while at least one item is selected,
						// so an empty selection can never start a refund.
						if(!mNearbyOrder.SubOrderList.get(0).HasSelected()){
							go_refund.setTextColor(Color.parseColor("#7c7c7c"));
							go_refund.setBackgroundResource(R.drawable.sr_order_detail_btn_bg_gray);
							go_refund.setClickable(false);
						}else{
							go_refund.setTextColor(Color.parseColor("#fd6c03"));
							go_refund.setBackgroundResource(R.drawable.sr_order_detail_btn_bg);
							go_refund.setClickable(true);
						}
					}
				});
		product_list.setAdapter(adapter);
		
		all_select_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Tag "0" means nothing is all-selected yet, so a click selects every item; the
				// adapter is refreshed so the rows redraw the new flags.
				if(all_select_btn.getTag().equals("0")){
					mNearbyOrder.SubOrderList.get(0).SetAllSelected();
					adapter.notifyDataSetChanged();
					all_select_btn.setTag("1");
					all_select_btn.setBackgroundResource(R.drawable.sr_selected);
				}else{
					mNearbyOrder.SubOrderList.get(0).SetAllNoSelected();
					adapter.notifyDataSetChanged();
					all_select_btn.setTag("0");
					all_select_btn.setBackgroundResource(R.drawable.sr_no_selected);
				}
			}
		});

		list_bottom = (RelativeLayout) findViewById(R.id.list_bottom);
		ly_bottom = (RelativeLayout) findViewById(R.id.ly_bottom);
		btn_left = (TextView) findViewById(R.id.btn_left);
		bottom_diver = (View) findViewById(R.id.bottom_diver);
		btn_right = (TextView) findViewById(R.id.btn_right);

	}

	/**
	 * Fills the texts and sets what is visible from mSubOrder.Status; the blocks run in sequence,
	 * so a later block can override visibility set by an earlier one.
	 */
	public void initViewData() {
		if (mSubOrder.Status == 1) {
			order_status.setText("成功下单，若商家超时未接单则自动退款");
		} else {
			order_status.setText("订单状态:" + mSubOrder.getOrderStatus());
		}
		shop_name.setText(mSubOrder.ShopName);
		shop_phone.setText(mSubOrder.ShopMobile);
		user_name.setText(mSubOrder.ReceiveName);
		user_phone.setText(mNearbyOrder.OrderAddress.MobileNo);
		user_addr.setText(mNearbyOrder.OrderAddress.Address);
		order_code.setText(mSubOrder.OrderNo);

		// The server times are formatted for display, with the date part of the delivery window
		// followed by the DeliveryTime text.
		order_date.setText(Utils.serverDate2DateString("yyyy-MM-dd HH:mm",
				mSubOrder.CreateTime));

		disp_date.setText(Utils.serverDate2DateString("yyyy-MM-dd",
				mSubOrder.DeliveryDate)
				+ " " + mSubOrder.DeliveryTime);
		msg.setText(mSubOrder.Remark);

		// Each amount is formatted to two decimals, so an OrderAmount of 12.5 shows as "￥12.50";
		// the three spans share size 12 and the middle price span gets its own color.
		all1.setText(new SpannableUtils()
				.words("预付总价: ",
						"￥" + String.format("%.2f", mSubOrder.OrderAmount),
						"(含配送费: ￥" + String.format("%.2f", mSubOrder.Freight) + ")")
				.wordsSize(Integer.valueOf(12), Integer.valueOf(12),
						Integer.valueOf(12))
				.colors("#7c7c7c", "#c30d23", "#7c7c7c").getSString());

		all2.setText(new SpannableUtils()
				.words("实付总价: ",
						"￥"
								+ String.format("%.2f",
										mSubOrder.ActualOrderAmount),
						"(含配送费: ￥" + String.format("%.2f", mSubOrder.Freight) + ")")
				.wordsSize(Integer.valueOf(12), Integer.valueOf(12),
						Integer.valueOf(12))
				.colors("#7c7c7c", "#c30d23", "#7c7c7c").getSString());

		// The partial-refund bar with select-all shows only for status 3 with HasRefund(); it
		// starts disabled until items are picked.
		if (mSubOrder.Status == 3 && mSubOrder.HasRefund()) {
			list_bottom.setVisibility(View.VISIBLE);
			all_select_btn.setVisibility(View.VISIBLE);
			tx_all_select.setVisibility(View.VISIBLE);
			go_refund.setText("申请退款");
			go_refund.setTextColor(Color.parseColor("#7c7c7c"));
			go_refund.setBackgroundResource(R.drawable.sr_order_detail_btn_bg_gray);
			go_refund.setClickable(false);
		} else {
			list_bottom.setVisibility(View.GONE);
		}
		// For status 10 the earlier else has just hidden the bar, and this block shows it again
		// with no selection controls and an enabled full-refund button.
		if (mSubOrder.Status == 10 && mSubOrder.HasRefund2()) {
			list_bottom.setVisibility(View.VISIBLE);
			all_select_btn.setVisibility(View.GONE);
			tx_all_select.setVisibility(View.GONE);
			go_refund.setText("申请全部退款");
			go_refund.setTextColor(Color.parseColor("#fd6c03"));
			go_refund.setBackgroundResource(R.drawable.sr_order_detail_btn_bg);
			go_refund.setClickable(true);
		}
		

		// Only statuses 1, 2, 3 and 10 have a progress image; the drawable suffixes do not follow
		// the status numbers, for example status 10 uses image 2 and status 2 uses image 3.
		if (mSubOrder.Status == 1 || mSubOrder.Status == 2
				|| mSubOrder.Status == 3 || mSubOrder.Status == 10) {
			ly_order_status.setVisibility(View.VISIBLE);
			switch (mSubOrder.Status) {
			case 1:
				status.setBackgroundResource(R.drawable.sr_order_status_1);
				break;
			case 2:
				status.setBackgroundResource(R.drawable.sr_order_status_3);
				break;
			case 3:
				status.setBackgroundResource(R.drawable.sr_order_status_4);
				break;
			case 10:
				status.setBackgroundResource(R.drawable.sr_order_status_2);
				break;
			}
			
		} else {
			ly_order_status.setVisibility(View.GONE);
		}
		
		btn_left.setOnClickListener(this);
		btn_right.setOnClickListener(this);

		// Bottom buttons by status: 0 shows both (cancel on the left, pay on the right), 1 shows
		// only the left one, 10 and 3 show only the right one with new text, and any other status
		// hides the bar.
		if (mSubOrder.Status == 0) {
			ly_bottom.setVisibility(View.VISIBLE);
		} else if(mSubOrder.Status == 1){
			ly_bottom.setVisibility(View.VISIBLE);
			btn_right.setVisibility(View.GONE);
			bottom_diver.setVisibility(View.GONE);
		}else if(mSubOrder.Status == 10){
			ly_bottom.setVisibility(View.VISIBLE);
			bottom_diver.setVisibility(View.GONE);
			btn_left.setVisibility(View.GONE);
			btn_right.setText("确认收货");
		}else if(mSubOrder.Status == 3){
			ly_bottom.setVisibility(View.VISIBLE);
			btn_left.setVisibility(View.GONE);
			bottom_diver.setVisibility(View.GONE);
			btn_right.setText("还买这家");
		}else {
			ly_bottom.setVisibility(View.GONE);
		}
	}

	/**
	 * Both handlers do nothing until the detail has loaded and mSubOrder is set.
	 */
	public void function_goShop(View v) {
		if (mSubOrder != null) {
			Intent bridge_home_inten = new Intent(this, SrShopActivity.class);
			bridge_home_inten.putExtra("ShopID", mSubOrder.ShopID);
			startActivity(bridge_home_inten);
		}
	}

	public void function_goCall(View v) {
		if (mSubOrder != null) {
			Intent intent = new Intent(Intent.ACTION_DIAL,
					Uri.parse("tel:" + mSubOrder.ShopMobile));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}

	/**
	 * Posts the order ID as a JSON body with the token in the query string; a successful reply
	 * replaces both order fields, caches the order under "cache_activity_back_1" and rebuilds the
	 * whole screen.
	 */
	public void GetNearbyOrderDetail() {

		String endpoint = "http://203.0.113.10:8088/Order/GetNearbyOrderDetail?token="
				+ token;
		HashMap<String, Object> nhs = new HashMap<String, Object>();
		nhs.put("OrderID", OrderID);

		aq.progress(dialog)
				.transformer(new GsonTransformer())
				.ajax(endpoint, getRequestEntry(nhs),
						GetNearbyOrderDetailResponse.class,
						new AjaxCallback<GetNearbyOrderDetailResponse>() {
							@Override
							public void callback(String url,
									GetNearbyOrderDetailResponse userinfo,
									AjaxStatus status) {

								// Three outcomes: IsError 0 loads the page, a reply with an error
								// shows the server message, and a null reply (no parsed body)
								// shows a generic network toast.
								if (userinfo != null && userinfo.IsError == 0) {
									mNearbyOrder = userinfo.NearbyOrderDetail;
									// mSubOrder must be set before initView, because the adapter
									// it builds is given mSubOrder.
									mSubOrder = mNearbyOrder.SubOrderList.get(0);
									mCache.put("cache_activity_back_1",
											mNearbyOrder);
									initView();
									initViewData();
									
								} else if (userinfo != null) {
									toast(userinfo.ErrorMessage);
								} else {
									toast("网络异常，请重新打开页面");
								}
							}
						}.header("Content-Type", "application/json;charset=UTF-8").method(AQuery.METHOD_POST));

	}

	/**
	 * Sends an empty cancel cause; on success it reloads the detail so the new status redraws the
	 * buttons.
	 */
	public void CancelOrder() {

		String endpoint = "http://203.0.113.10:8088/Order/CancelOrder?token="
				+ token;
		int OrderID = mNearbyOrder.Order.OrderID;

		HashMap<String, Object> nhs = new HashMap<String, Object>();
		nhs.put("OrderID", OrderID);
		nhs.put("CancelCause", "");

		aq.transformer(new GsonTransformer()).progress(dialog)
				.ajax(endpoint, getRequestEntry(nhs), BaseResponse.class,
						new AjaxCallback<BaseResponse>() {
							@Override
							public void callback(String url, BaseResponse userinfo,
									AjaxStatus status) {

								// Any failure, including a null reply, gives the same fixed toast
								// and ignores the server's error message.
								if (userinfo != null && userinfo.IsError == 0) {
									GetNearbyOrderDetail();
									toast("取消成功");
								} else {
									toast("取消失败，请稍候重试");
								}
							}
						}.header("Content-Type", "application/json;charset=UTF-8").method(AQuery.METHOD_POST));

	}

	/**
	 * Reached from the confirm dialog when the left button is pressed at status 1; it uses the
	 * same body shape as CancelOrder but a different endpoint.
	 */
	public void NearbyOrderApplyRefund() {

		String endpoint = "http://203.0.113.10:8088/Order/NearbyOrderApplyRefund?token="
				+ token;
		int OrderID = mNearbyOrder.Order.OrderID;

		Map<String, Object> nhs = new HashMap<String, Object>();
		nhs.put("OrderID", OrderID);
		nhs.put("CancelCause", "");

		aq.progress(dialog)
				.transformer(new GsonTransformer())
				.ajax(endpoint, getRequestEntry(nhs), BaseResponse.class,
						new AjaxCallback<BaseResponse>() {
							@Override
							public void callback(String url, BaseResponse userinfo,
									AjaxStatus status) {

								if (userinfo == null) {
									toast("网络异常，请稍候重试");
								} else if (userinfo.IsError == 0) {
									GetNearbyOrderDetail();
									toast("提交成功");
								} else {
									toast(userinfo.ErrorMessage);
								}

							}
						}.header("Content-Type", "application/json;charset=UTF-8").method(AQuery.METHOD_POST));

	}

	/**
	 * Needs the customer object cached under "CustomerLoginResponse" and sends its CustomerID with
	 * the first sub-order's SubOrderID.
	 */
	public void ConfirmTakeDelivery() {

		String endpoint = "http://203.0.113.10:8088/Order/ConfirmTakeDelivery?token=" + token;
		
		SubOrder subOrder = mSubOrder;
		CustomerLoginResponse CLR = (CustomerLoginResponse) mCache
				.getAsObject("CustomerLoginResponse");
		Customer mCustomer = CLR.Customer;

		HashMap<String, Object> nhs = new HashMap<String, Object>();
		nhs.put("CustomerID", mCustomer.CustomerID);
		nhs.put("SubOrderID", subOrder.SubOrderID);

		// This request is built without the progress dialog the other requests use, so no blocking
		// indicator appears while it runs.
		aq.transformer(new GsonTransformer()).ajax(endpoint,
				getRequestEntry(nhs), BaseResponse.class,
						new AjaxCallback<BaseResponse>() {
							@Override
							public void callback(String url, BaseResponse userinfo,
									AjaxStatus status) {

								if (userinfo == null) {
									toast("网络异常，请稍候重试");
								} else if (userinfo.IsError == 0) {
									GetNearbyOrderDetail();
									toast("提交成功");
								} else {
									toast(userinfo.ErrorMessage);
								}

							}
						}.header("Content-Type", "application/json;charset=UTF-8").method(AQuery.METHOD_POST));

	}

	/**
	 * Both buttons change meaning with the status, so every branch reads mSubOrder.Status;
	 * statuses with no branch make a click do nothing.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_left:
			// Status 0 and status 1 both ask for confirmation, but confirming cancels the order at
			// 0 and applies for a refund at 1.
			if (mSubOrder.Status == 0) {// 取消订单
				new SrTipOrderOptDialog(SrOrderDetailActivity.this,
						"你确认取消该订单?", new SrTipOrderOptDialog.ITipBox() {
							@Override
							public void sure() {
								CancelOrder();
							}

							@Override
							public void cancel() {
							}
						}).show();
			} else if (mSubOrder.Status == 1) {// 申请退款
				new SrTipOrderOptDialog(SrOrderDetailActivity.this,
						"你确认取消该订单?", new SrTipOrderOptDialog.ITipBox() {
							@Override
							public void sure() {
								NearbyOrderApplyRefund();
							}

							@Override
							public void cancel() {
							}
						}).show();
			} else if (mSubOrder.Status == 10) {// 申请退款
				// Status 10 opens the refund screen with from=2 and request code 91; this is also
				// the path the full-refund button takes.
				Intent intent = new Intent(SrOrderDetailActivity.this, SrRefundActivity.class);
				intent.putExtra("data", mNearbyOrder);
				intent.putExtra("from", 2);
				startActivityForResult(intent, 91);
			}

			break;
		case R.id.btn_right:
			// The payment screen gets the unpaid amount twice, as a string built by concatenation
			// for display and as the raw number.
			if (mSubOrder.Status == 0) {// 前去支付
				Intent intent = new Intent(SrOrderDetailActivity.this,
						UserPaymentCenterActivity.class);
				// 传递参数到订单支付中心
				intent.putExtra("OrderID", mNearbyOrder.Order.OrderID);
				intent.putExtra("IsCoinPay", 0);
				intent.putExtra("IsPointPay", 0);
				intent.putExtra("OrderNum", mNearbyOrder.Order.OrderNo);
				intent.putExtra("NeedCostMsg",
						"" + mNearbyOrder.PaymentInfo.NotPayAmount);
				intent.putExtra("NeedCost",
						mNearbyOrder.PaymentInfo.NotPayAmount);
				startActivityForResult(intent, 11);

			} else if (mSubOrder.Status == 10) {// 确认收货
				
				// Status 10 turns the right button into confirm receipt, which posts only after
				// the dialog's sure() callback.
				new SrTipOrderOptDialog(SrOrderDetailActivity.this, "你确认收货?",
						new SrTipOrderOptDialog.ITipBox() {
							@Override
							public void sure() {
								ConfirmTakeDelivery();
							}

							@Override
							public void cancel() {
							}
						}).show();
			}else if(mSubOrder.Status == 3){
				// Status 3 sends the user back to the same shop by its ShopID, the same as
				// function_goShop.
				Intent bridge_home_inten = new Intent(this,
						SrShopActivity.class);
				bridge_home_inten.putExtra("ShopID",
						mSubOrder.ShopID);
				startActivity(bridge_home_inten);
			}

			break;

		default:
			break;
		}

	}

	/**
	 * The request code is not checked, so a result code of 1 from any child screen (refund with 1
	 * or 91, payment with 11) reloads the detail.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 1) {
			GetNearbyOrderDetail();
		}

	}
}
