/*
 * Adapts a customer's order list, one row per main order; each row holds a nested sub-order list
 * and a bottom bar whose label and buttons depend on the order status. The list is shared by
 * reference with the caller: parser points OrderList at listAll, and notifyDataSetChanged reruns
 * parser before redrawing. getCount also toggles an empty-state header tagged cartHeadView inside
 * the host ListView. Row buttons open the payment screen, the detail screen, or a cancel dialog.
 * The cancel dialog and ConfirmTakeDelivery post JSON through AQuery, update the local status on
 * success and refresh the list.
 */
package com.ralritec.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ralritec.activity.BaseActivity;
import com.ralritec.activity.UserCommonOrderDetailActivity;
import com.ralritec.activity.UserPaymentCenterActivity;
import com.ralritec.entity.BaseResponse;
import com.ralritec.entity.Customer;
import com.ralritec.entity.CustomerLoginResponse;
import com.ralritec.entity.OrderInfoFromWeb;
import com.ralritec.entity.SubOrder;
import com.ralritec.util.ACache;
import com.ralritec.util.GsonTransformer;
import com.ralritec.util.Utils;
import com.ralritec.view.CListView;
import com.ralritec.view.CancelOrderDialog;
import com.ralritec.view.ProgressDialog;
import com.cailongwang.R;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;

public class UserCommonOrderListAdatper extends BaseAdapter {
	private LayoutInflater mInflater;

	private AQuery aq;
	private Context context;
	/**
	 * After parser runs this is the same list object as listAll; the empty list exists only until
	 * the constructor finishes.
	 */
	private List<OrderInfoFromWeb> OrderList = new ArrayList<OrderInfoFromWeb>();	
	public boolean scrollState = false;
	private UserCommonSubOrderListAdatper mCommonSubOrderListAdatper;
	
	/**
	 * Owned by the caller; the adapter reads it, and after successful server calls it changes
	 * entries' Order.Status in place.
	 */
	private List<OrderInfoFromWeb>listAll;
	private ACache mCache;
	private ListView listView;
	private LinearLayout viewNone;
	private LinearLayout header_container;

	/**
	 * listView must already contain a LinearLayout tagged cartHeadView with a header_container
	 * child, because onEmpty looks it up on every getCount.
	 */
	public UserCommonOrderListAdatper(Context context,List<OrderInfoFromWeb> listAll,ListView listView) {
		this.context = context;
		aq = new AQuery(context);
		mInflater = LayoutInflater.from(context);
		this.listAll=listAll;
		mCache=ACache.get(context);
		this.listView=listView;
		parser();
	}

	@Override
	public int getCount() {
		// The empty-state toggle runs each time the framework asks for the count, so the header
		// follows every data change.
		onEmpty();
		return OrderList.size();
	}

	@Override
	public Object getItem(int position) {
		return OrderList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View converView, final ViewGroup parent) {
		ViewHolder viewHolder = null;
		
		// The item is fetched before inflating so that a new row's sub-order adapter can be built
		// with it.
		final OrderInfoFromWeb item = OrderList.get(position);
		if (converView == null) {
			viewHolder = new ViewHolder();
			converView = mInflater.inflate(R.layout.view_user_common_order_item, null,false);
			viewHolder.order_name = (TextView) converView.findViewById(R.id.order_name);
			viewHolder.sub_order_list = (CListView) converView.findViewById(R.id.sub_order_list);
			viewHolder.main_order_bottom = (RelativeLayout) converView.findViewById(R.id.main_order_bottom);
			viewHolder.order_status = (TextView) converView.findViewById(R.id.order_status);
			viewHolder.user_action1 = (Button) converView.findViewById(R.id.user_action1);
			viewHolder.user_action2 = (Button) converView.findViewById(R.id.user_action2);
			// The nested adapter is created once per inflated row; recycled rows get the new item
			// through notifyDataSetChanged2 below.
			mCommonSubOrderListAdatper = new UserCommonSubOrderListAdatper(
					context, this,item);
			viewHolder.sub_order_list.setAdapter(mCommonSubOrderListAdatper);

			// 设置主订单号的下划线
			viewHolder.order_name.getPaint().setFlags(
					Paint.UNDERLINE_TEXT_FLAG);
			viewHolder.order_name.getPaint().setAntiAlias(true);
			converView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) converView.getTag();
		}
		((UserCommonSubOrderListAdatper) viewHolder.sub_order_list
				.getAdapter()).notifyDataSetChanged2(item);
		
		
		// Goes through setText, which skips the write when the tag already holds the same order
		// number.
		setText(viewHolder.order_name, item.Order.OrderNo);
		
		// Status 0 shows the label and both buttons; 1, 2 and 10 hide the whole bar; 3 and 4 show
		// only the label. Any other value changes nothing here.
		if (item.Order.Status == 0) {
			viewHolder.main_order_bottom.setVisibility(View.VISIBLE);
			viewHolder.order_status.setText("待付款");
			viewHolder.user_action1.setVisibility(View.VISIBLE);
			// The cancel button's background is reset on every bind because CancelOrder greys the
			// pressed button.
			viewHolder.user_action1.setBackgroundResource(R.drawable.selector_btn_0cc29c_gray);
			viewHolder.user_action2.setVisibility(View.VISIBLE);
		}else if(item.Order.Status == 1||item.Order.Status ==2||item.Order.Status ==10){
			viewHolder.main_order_bottom.setVisibility(View.GONE);
		} else if (item.Order.Status == 3) {
			viewHolder.main_order_bottom.setVisibility(View.VISIBLE);
			viewHolder.order_status.setText("交易成功");
			viewHolder.user_action1.setVisibility(View.GONE);
			viewHolder.user_action2.setVisibility(View.GONE);
		}else if(item.Order.Status == 4){
				viewHolder.main_order_bottom.setVisibility(View.VISIBLE);
				viewHolder.order_status.setText("已取消");
				viewHolder.user_action1.setVisibility(View.GONE);
				viewHolder.user_action2.setVisibility(View.GONE);
		}
				
	
		
		viewHolder.user_action2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The status is checked again at click time, because it can change after binding;
				// for example, a cancel sets it to 4.
				if (item.Order.Status == 0) {
					Intent intent = new Intent(context,
							UserPaymentCenterActivity.class);
					intent.putExtra("OrderID", item.Order.OrderID);
					intent.putExtra("IsCoinPay", 0);
					intent.putExtra("IsPointPay", 0);
					intent.putExtra("OrderNum", item.Order.OrderNo);
					// The unpaid amount is sent twice: once as a string and once as its raw value.
					intent.putExtra("NeedCostMsg", item.PaymentInfo.NotPayAmount
							+ "");
					intent.putExtra("NeedCost", item.PaymentInfo.NotPayAmount);
					UserCommonOrderListAdatper.this.context
							.startActivity(intent);
				}
			}
		});
		
		viewHolder.order_name
		.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(context,UserCommonOrderDetailActivity.class);
				intent.putExtra("OrderInfoFromWeb", item);
				context.startActivity(intent);
			}
		});
		
		viewHolder.user_action1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(final View v) {

				
				// Confirming the dialog passes the entered reason and the pressed button to
				// CancelOrder; the cancel path does nothing.
				final CancelOrderDialog dlg = new CancelOrderDialog(context,new CancelOrderDialog.ISelectBox(){
					@Override
					public void sure(final String msg) {					
					CancelOrder(msg,item,v);
					}

					@Override
					public void cancel() {						
					}
				});
				dlg.show();
			}
		});
		
		return converView;
	}

	@Override
	public void notifyDataSetChanged() {
		// parser rebinds OrderList to listAll before the base refresh, so the redraw sees the
		// caller's list.
		parser();
		super.notifyDataSetChanged();
	}
	public void setScrollState(boolean scrollState) {
		this.scrollState = scrollState;
	}

	class ViewHolder {
		TextView order_name;
		CListView sub_order_list;
		RelativeLayout main_order_bottom;
		TextView order_status;
		Button user_action1;
		Button user_action2;

	}
	public void setStatus(int status){

	}
	/**
	 * Assigns the reference, so OrderList and listAll become one list and any edit through either
	 * is seen by both.
	 */
	public void parser(){
			OrderList = listAll;
	}

	
	/**
	 * Serialises the map with Gson into a UTF-8 StringEntity and puts it under the %entity key,
	 * which AQuery sends as the raw POST body. Returns null only if UTF-8 is unsupported.
	 */
	public Map<String, Object> getRequestEntry(Map<String, Object> request) {
		Gson gson = new Gson();
		try {
			StringEntity se = new StringEntity(gson.toJson(request),
					"UTF-8");
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("%entity", se);
			return params;
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}
	
	/**
	 * Requires a cached CustomerLoginResponse and token, and uses the first sub-order, so the item
	 * needs at least one. On success it sets the main order status to 3 and refreshes, which hides
	 * the row's buttons; any other outcome shows a short toast.
	 */
	public void ConfirmTakeDelivery(final OrderInfoFromWeb item) {		
		final Customer mCustomer = ((CustomerLoginResponse) mCache
				.getAsObject("CustomerLoginResponse")).Customer;
		final String token = mCache.getAsString("token");
		final SubOrder subOrder=item.SubOrderList.get(0);
		Map<String, Object> request = new HashMap<String, Object>();
		request.put("CustomerID", mCustomer.CustomerID);
		request.put("SubOrderID", subOrder.SubOrderID);
		// The token travels as a query parameter and the JSON map as the POST entity, with an
		// explicit JSON content type.
		aq.transformer(new GsonTransformer())
				.ajax("http://203.0.113.10:8088/Order/ConfirmTakeDelivery?token="+token,
						getRequestEntry(request), BaseResponse.class,
						new AjaxCallback<BaseResponse>() {
							@Override
							public void callback(String url, 	BaseResponse response,
									AjaxStatus status) {
								if (response != null && response.IsError == 0) {
									item.Order.Status=3;
									UserCommonOrderListAdatper.this.notifyDataSetChanged();
								}else {
									Toast.makeText(context, "网络异常,请稍候重试", Toast.LENGTH_SHORT).show();
								}
							}
						}.header("Content-Type",
								"application/json;charset=UTF-8")
								.method(AQuery.METHOD_POST));
	}
	
	/**
	 * Posts the order id and the cancel reason while the progress dialog is shown. context must be
	 * a BaseActivity, because both result messages go through its toast method.
	 */
	public void CancelOrder(final String msg,final OrderInfoFromWeb item,final View v) {
		
		ProgressDialog mProgDialog = ProgressDialog.createDialog(context);
		
		final String token = mCache.getAsString("token");
		Map<String, Object> request = new HashMap<String, Object>();
		request.put("OrderID", item.Order.OrderID);
		request.put("CancelCause", msg);
		aq.transformer(new GsonTransformer())
				.progress(mProgDialog)
				.ajax("http://203.0.113.10:8088/Order/CancelOrder?token="+token,
						getRequestEntry(request), BaseResponse.class,
						new AjaxCallback<BaseResponse>() {
							@Override
							public void callback(String url, 	BaseResponse response,
									AjaxStatus status) {
								if (response != null && response.IsError == 0) {
									((BaseActivity)context).toast("取消成功");
									// Status 4 makes the refreshed row show the cancelled label
									// with both buttons hidden, and the pressed button is also
									// greyed and made unclickable.
									item.Order.Status=4;
									UserCommonOrderListAdatper.this.notifyDataSetChanged();
									Button user_action1=(Button)v;
									user_action1.setBackgroundResource(R.color.gray);
									user_action1.setClickable(false);
									
								}else {
									((BaseActivity)context).toast("取消失败，请稍候重试");
								}
							}
						}.header("Content-Type",
								"application/json;charset=UTF-8")
								.method(AQuery.METHOD_POST));
	}
	/**
	 * The tag stores the last string written, so a repeated bind with the same text skips setText.
	 * str must be non-null.
	 */
	private void setText(TextView v,String str){
		if(!str.equals(v.getTag())){
			v.setText(str);
			v.setTag(str);
		}
	}
	public void onEmpty(){
		// When the list is empty, the header is shown at two thirds of the screen height and
		// dividers are removed. When listAll has entries, the header collapses to zero height and
		// the 1px divider returns. viewNone is cleared afterwards because it is needed only for
		// this pass.
		if (OrderList.size() == 0) {
			viewNone = (LinearLayout) listView.findViewWithTag("cartHeadView");
			header_container=(LinearLayout) viewNone.findViewById(R.id.header_container);
			header_container.setVisibility(View.VISIBLE);
			viewNone.setVisibility(View.VISIBLE);
			setHeaderViewHight(false);
			listView.setDividerHeight(0);
		} else if(listAll.size()!=0){
			viewNone = (LinearLayout) listView.findViewWithTag("cartHeadView");
			header_container=(LinearLayout) viewNone.findViewById(R.id.header_container);
			header_container.setVisibility(View.GONE);
			viewNone.setVisibility(View.GONE);
			setHeaderViewHight(true);
			listView.setDividerHeight(1);
		}
		viewNone=null;
	}
	
	/**
	 * Needs viewNone set by onEmpty, with layout params of type AbsListView.LayoutParams as on a
	 * ListView header. For example, a 1920px-high screen gives a header height of 1280px.
	 */
	public void setHeaderViewHight(boolean isHide) {
		AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) viewNone
				.getLayoutParams();
		if (isHide) {
			layoutParams.height = 0;
		} else {
			int screenHeight = Utils.getScreenHeight(context);
			layoutParams.height = screenHeight * 2 / 3;
		}
		viewNone.setLayoutParams(layoutParams);
	}

}
