/*
 * Lists the sub-orders of one order, each row showing the shop name, a receipt status, a nested
 * list of its items and a confirm-receipt button. Every bind gives the row's CListView a new
 * UserCommonOrderProductListAdatper over the shared main order and that sub-order. Confirming
 * receipt goes through a dialog, then posts the customer and sub-order IDs as JSON with the cached
 * token. On success the sub-order becomes status 3, and setAllTake raises the main order to 3 once
 * all sub-orders are 3 and notifies the parent adapter. The main order object is shared by
 * reference, so the product adapters see the change on their next bind.
 */
package com.ralritec.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ralritec.activity.ShopHomeActivity;
import com.ralritec.entity.BaseResponse;
import com.ralritec.entity.Customer;
import com.ralritec.entity.CustomerLoginResponse;
import com.ralritec.entity.OrderInfoFromWeb;
import com.ralritec.entity.SubOrder;
import com.ralritec.log.CLog;
import com.ralritec.util.ACache;
import com.ralritec.util.GsonTransformer;
import com.ralritec.view.CListView;
import com.ralritec.view.SelectBoxDialog;
import com.cailongwang.R;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;

public class UserCommonSubOrderListAdatper extends BaseAdapter {

	private Context context;
	private AQuery aq;
	private LayoutInflater mInflater;
	private List<SubOrder> SubOrderList = new ArrayList<SubOrder>();
	private OrderInfoFromWeb  mainOrder;
	/**
	 * Holds only the adapter built by the latest getView; each row's own adapter lives on its
	 * CListView.
	 */
	private UserCommonOrderProductListAdatper mOrderProductListAdatper;
	private int OrderStatus;
	/**
	 * Read in ConfirmTakeDelivery for the logged-in customer and the request token.
	 */
	private ACache mCache;
	/**
	 * Parent adapter told once every sub-order is received.
	 */
	private UserCommonOrderListAdatper mainAdatper;
	
	public UserCommonSubOrderListAdatper(Context context,UserCommonOrderListAdatper mainAdatper,
		 OrderInfoFromWeb  mOrderInfo) {
		SubOrderList.addAll(mOrderInfo.SubOrderList);
		mainOrder=mOrderInfo;
		this.context = context;
		aq = new AQuery(context);
		mInflater = LayoutInflater.from(context);
		mCache=ACache.get(context);
		this.mainAdatper=mainAdatper;
	}

	public int getCount() {
		return SubOrderList.size();
	}

	public Object getItem(int position) {
		return SubOrderList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	

	class ViewHolder {
		TextView shop_name;
		TextView order_status;
		RelativeLayout sub_order_head;
		RelativeLayout sub_order_bottom;
		CListView sub_order_product_list;
		Button user_action2;

	}

	public View getView(int position, View converView, ViewGroup parent) {
		OrderStatus=mainOrder.Order.Status;
		final SubOrder item = SubOrderList.get(position);
		ViewHolder viewHolder;

		if (converView == null) {
			viewHolder = new ViewHolder();
			converView = mInflater.inflate(R.layout.view_user_common_sub_order_item, null, false);

			viewHolder.shop_name = (TextView) converView.findViewById(R.id.shop_name);
			viewHolder.sub_order_product_list = (CListView) converView.findViewById(R.id.sub_order_product_list);
			viewHolder.sub_order_head = (RelativeLayout) converView.findViewById(R.id.sub_order_head);
			viewHolder.sub_order_bottom = (RelativeLayout) converView.findViewById(R.id.sub_order_bottom);
			viewHolder.order_status=(TextView) converView.findViewById(R.id.order_status);
			viewHolder.user_action2=(Button) converView.findViewById(R.id.user_action2);

			converView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) converView.getTag();
		}

		// Rebuilt on every bind because a recycled row may have shown another sub-order. It is
		// then read back from the list and refreshed with the same item and main order.
		mOrderProductListAdatper = new UserCommonOrderProductListAdatper(context, mainOrder, item);
		viewHolder.sub_order_product_list.setAdapter(mOrderProductListAdatper);
		((UserCommonOrderProductListAdatper) viewHolder.sub_order_product_list.getAdapter()).notifyDataSetChanged2(
				item,mainOrder);
		setText(viewHolder.shop_name, item.ShopName);
		// The bottom bar shows only while the main order's status is 1, 2 or 10.
		if (OrderStatus == 1 || OrderStatus == 2 || OrderStatus == 10) {
			viewHolder.sub_order_bottom.setVisibility(View.VISIBLE);
		} else {
			viewHolder.sub_order_bottom.setVisibility(View.GONE);
		}
		
		// Status 3 is set after a successful receipt confirmation, so the button is hidden; any
		// other value shows it.
		if(item.Status==3){
			viewHolder.order_status.setText("已收货");
			viewHolder.user_action2.setVisibility(View.GONE);
		}else{
			viewHolder.order_status.setText("等待收货");
			viewHolder.user_action2.setVisibility(View.VISIBLE);
		}
		
		viewHolder.sub_order_head.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent mIntent=new Intent(context,ShopHomeActivity.class);
				mIntent.putExtra("ShopID", item.ShopID);
				context.startActivity(mIntent);
				
			}
		});
		
		// The dialog's sure callback is the only path here to ConfirmTakeDelivery; cancel does
		// nothing.
		viewHolder.user_action2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new SelectBoxDialog(context, new SelectBoxDialog.ISelectBox() {
					
					@Override
					public void sure() {
					    ConfirmTakeDelivery(item);
					}
					
					@Override
					public void cancel() {
					}
				}).show(null,"是否确认取货?");				
			}
		});
		
		return converView;
	}

	public void notifyDataSetChanged2(OrderInfoFromWeb mOrderInfo) {
		mainOrder=mOrderInfo;
		SubOrderList.clear();
		SubOrderList.addAll(mOrderInfo.SubOrderList);
		notifyDataSetChanged();
	}

	/**
	 * Serializes the map to JSON as a UTF-8 StringEntity under AQuery.POST_ENTITY, so AQuery posts
	 * it as the raw body. Returns null if the encoding is unsupported.
	 */
	public Map<String, Object> getRequestEntry(Map<String, Object> request) {

		Map<String, Object> params = new HashMap<String, Object>();

		Gson gson = new Gson();
		StringEntity req_entity;
		try {
			req_entity = new StringEntity(gson.toJson(request), "UTF-8");
			CLog.e("request::::" + gson.toJson(request));
		} catch (UnsupportedEncodingException e) {
			return null;
		}
		params.put(AQuery.POST_ENTITY, req_entity);
		return params;
	}
	
	/**
	 * Requires a cached CustomerLoginResponse; without one, reading Customer throws. The token
	 * goes in the query string and the two IDs in the JSON body.
	 */
	public void ConfirmTakeDelivery(final SubOrder item){
		
		Customer mCustomer=((CustomerLoginResponse)mCache.getAsObject("CustomerLoginResponse")).Customer;
		String token=mCache.getAsString("token");
		
		Map<String, Object> req = new HashMap<String, Object>();
		req.put("CustomerID", mCustomer.CustomerID);
		req.put("SubOrderID", item.SubOrderID);
		
		aq.transformer(new GsonTransformer()).ajax(
				"http://203.0.113.10:8088/Order/ConfirmTakeDelivery?token="+token,
				getRequestEntry(req), BaseResponse.class, new AjaxCallback<BaseResponse>() {
					@Override
					public void callback(String url, BaseResponse result, AjaxStatus status) {
						// A null result (network or parse failure) or a nonzero IsError both show
						// the retry toast and leave the status unchanged.
						if (result != null&&result.IsError==0) {
							// Must precede setAllTake, which reads every sub-order's Status,
							// including this one.
							item.Status=3;
							setAllTake();
							notifyDataSetChanged();
						} else {
							Toast.makeText(context, "网络异常,请稍候重试", 0)
									.show();
						}
					}
				}.header("Content-Type", "application/json;charset=UTF-8").method(AQuery.METHOD_POST));
	}
	
	/**
	 * Returns at the first sub-order not at status 3. Example: statuses 3, 3, 1 return at the
	 * third. Once that one is confirmed, all three are 3, so the main order becomes 3 and the
	 * parent gets setStatus(1) and a redraw.
	 */
	public void setAllTake(){
		for(SubOrder item:SubOrderList){
			if(item.Status!=3){
				return ;
			}
		}
		mainOrder.Order.Status=3;
		mainAdatper.setStatus(1);
		mainAdatper.notifyDataSetChanged();
	}
	
	/**
	 * Same tag-guarded update as in the product adapter: the text is set only when it differs from
	 * the value stored in the tag.
	 */
	private void setText(TextView v,String str){
		if(!str.equals(v.getTag())){
			v.setText(str);
			v.setTag(str);
		}
	}
}
