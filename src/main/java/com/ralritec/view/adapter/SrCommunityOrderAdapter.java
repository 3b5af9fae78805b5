/*
 * Binds a list of nearby orders to list rows and lets the user act on an order from its row. For
 * each order, getView shows only the first sub-order and picks its buttons from that sub-order's
 * Status code. The buttons open the payment, shop or order-detail screens, or call one of three
 * POST actions after a confirm dialog. Each action sends a JSON body built by getRequestEntry. On
 * success it changes the sub-order's Status in place and calls notifyDataSetChanged, so the redraw
 * shows the new state.
 */
package com.ralritec.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ralritec.activity.BaseActivity;
import com.ralritec.activity.SrOrderDetailActivity;
import com.ralritec.activity.SrShopActivity;
import com.ralritec.activity.UserPaymentCenterActivity;
import com.ralritec.entity.BaseResponse;
import com.ralritec.entity.Customer;
import com.ralritec.entity.CustomerLoginResponse;
import com.ralritec.entity.SubOrder;
import com.ralritec.entity.sr.NearbyOrder;
import com.ralritec.util.ACache;
import com.ralritec.util.GsonTransformer;
import com.ralritec.util.Utils;
import com.ralritec.view.ProgressDialog;
import com.ralritec.view.SrTipOrderOptDialog;
import com.cailongwang.R;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;

/**
 * Holds the caller's list without copying it. Later changes to that list, and the in-place Status
 * updates, only show after notifyDataSetChanged.
 */
public class SrCommunityOrderAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;
	private List<NearbyOrder> mList;
	private ACache mCache;
	private AQuery aq;
	private Bitmap defaultBtp;
	/**
	 * Read from the cache once in the constructor, so a token stored later is not seen by this
	 * adapter.
	 */
	private String token;
	private ProgressDialog dialog;
	
	/**
	 * The context must be an Activity for the pay button and a BaseActivity for the toasts in the
	 * callbacks, since both are cast without checks.
	 */
	public SrCommunityOrderAdapter(Context context, List<NearbyOrder> mList) {
		this.mInflater = LayoutInflater.from(context);
	    this.mList = mList; 
	    this.context = context;
	    this.aq = new AQuery(context);
	    this.mCache = ACache.get(context);
	    this.dialog = ProgressDialog.createDialog(context);
	    token = mCache.getAsString("token");
	    // Decoded once and reused as the preset image for every row's logo load.
	    defaultBtp = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_130x130);
	}
	
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the position as the id, so ids are not stable when the list is reordered.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		ViewHolder viewHolder = null;
		final NearbyOrder item = mList.get(position);
		// A new row is inflated only when there is no recycled view. A recycled row reuses the
		// holder stored in its tag, so every field set below must be set again for each position.
		if(convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.view_sr_community_order_item, null);
			convertView.setTag(viewHolder);
			viewHolder.shop_name = (TextView) convertView.findViewById(R.id.shop_name);
			viewHolder.order_status = (TextView) convertView.findViewById(R.id.order_status);
			viewHolder.money = (TextView) convertView.findViewById(R.id.money);
			viewHolder.btn2 = (TextView) convertView.findViewById(R.id.btn2);
			viewHolder.btn1 = (TextView) convertView.findViewById(R.id.btn1);
			viewHolder.shop_logo = (ImageView) convertView.findViewById(R.id.shop_logo);
			viewHolder.desc = (TextView) convertView.findViewById(R.id.desc);
			viewHolder.order_date = (TextView) convertView.findViewById(R.id.order_date);
		}
		else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final View finalConvertView = convertView;
		
		// Each order must have at least one sub-order, because get(0) throws on an empty list. Any
		// further sub-orders are not shown.
		final SubOrder subOrder = item.SubOrderList.get(0);
		viewHolder.shop_name.setText(subOrder.ShopName);
		viewHolder.order_status.setText(subOrder.getOrderStatus());
		// Prefixes a currency sign and keeps two decimals, so an OrderAmount of 12.5 shows as
		// "￥12.50". The decimal mark follows the default locale.
		viewHolder.money.setText("￥" + String.format("%.2f", subOrder.OrderAmount));
		// Each branch sets the visibility of both buttons, because a recycled row may still show
		// buttons from another status. btn2's text comes from the layout, and it keeps a listener
		// only where it is visible.
		if(subOrder.Status == 0) {
			//显示待付款
			viewHolder.btn1.setText("付款");
			viewHolder.btn1.setBackgroundResource(R.drawable.selector_round_btn_fen_gray);
			viewHolder.btn1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, UserPaymentCenterActivity.class);
					// Passes the unpaid amount twice, once as a string and once as a number.
					// Request code 11 lets the hosting Activity see the result of the payment
					// screen.
					intent.putExtra("OrderID", item.Order.OrderID);
					intent.putExtra("IsCoinPay", 0);
					intent.putExtra("IsPointPay", 0);
					intent.putExtra("OrderNum", item.Order.OrderNo);
					intent.putExtra("NeedCostMsg", "" + item.PaymentInfo.NotPayAmount);
					intent.putExtra("NeedCost", item.PaymentInfo.NotPayAmount);
					((Activity) context).startActivityForResult(intent, 11);
				}
			});
			viewHolder.btn2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SrTipOrderOptDialog dialog = new SrTipOrderOptDialog(
							context, "你确认取消该订单?", 
							new SrTipOrderOptDialog.ITipBox() {
									@Override
									public void sure() {
										// Cancelling an unpaid order sets the sub-order to 4 on
										// success, which hides both buttons.
										CancelOrder(position, finalConvertView, parent);
									}
							
									@Override
									public void cancel() {
										//Do Nothing
									}
								});
					dialog.show();
				}
			});
			viewHolder.btn1.setVisibility(View.VISIBLE);
			viewHolder.btn2.setVisibility(View.VISIBLE);
		}
		else if(subOrder.Status == 1) {
			//显示待发货
			viewHolder.btn1.setText("取消");
			viewHolder.btn1.setBackgroundResource(R.drawable.selector_round_btn_c7_gray);
			viewHolder.btn1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SrTipOrderOptDialog dialog = new SrTipOrderOptDialog(
							context, "你确认取消该订单?", 
							new SrTipOrderOptDialog.ITipBox() {
									@Override
									public void sure() {
										// For status 1 the button labelled cancel asks for a
										// refund instead. On success the status becomes 90, which
										// falls into the final branch and hides both buttons.
										NearbyOrderApplyRefund(position, finalConvertView, parent);
									}
							
									@Override
									public void cancel() {
										//Do Nothing
									}
								});
					dialog.show();
				}
			});
			viewHolder.btn1.setVisibility(View.VISIBLE);
			viewHolder.btn2.setVisibility(View.GONE);
		}
		else if(subOrder.Status == 10) {
			//显示待收货
			viewHolder.btn1.setText("确认收货");
			viewHolder.btn1.setBackgroundResource(R.drawable.selector_round_btn_fen_gray);
			viewHolder.btn1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SrTipOrderOptDialog dialog = new SrTipOrderOptDialog(
							context, "你确认收货?", 
							new SrTipOrderOptDialog.ITipBox() {
									@Override
									public void sure() {
										// A confirmed delivery moves the sub-order to 3 on
										// success. That redraws the row with the buy-again button.
										ConfirmTakeDelivery(position, finalConvertView, parent);
									}
							
									@Override
									public void cancel() {
										//Do Nothing
									}
								});
					dialog.show();
				}
			});
			viewHolder.btn1.setVisibility(View.VISIBLE);
			viewHolder.btn2.setVisibility(View.GONE);
		}
		else if(subOrder.Status == 2) {
			viewHolder.btn1.setVisibility(View.GONE);
			viewHolder.btn2.setVisibility(View.GONE);
		}
		else if(subOrder.Status == 3) {
			viewHolder.btn1.setText("还买这家");
			viewHolder.btn1.setBackgroundResource(R.drawable.selector_round_btn_fen_gray);
			viewHolder.btn1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, SrShopActivity.class);
					intent.putExtra("ShopID", subOrder.ShopID);
					context.startActivity(intent);
				}
			});
			viewHolder.btn1.setVisibility(View.VISIBLE);
			viewHolder.btn2.setVisibility(View.GONE);
		}
		else if(subOrder.Status == 4) {
			//取消订单
			viewHolder.btn1.setVisibility(View.GONE);
			viewHolder.btn2.setVisibility(View.GONE);
		}
		else {
			viewHolder.btn1.setVisibility(View.GONE);
			viewHolder.btn2.setVisibility(View.GONE);
		}
		// The logo URL is forced to a string, so a null logo becomes the text "null" and the
		// fallback drawable is used. Memory cache is off and file cache is on.
		aq.id(viewHolder.shop_logo).image(subOrder.ShopLogo + "", false, true, Utils.dip2px(context, 80), R.drawable.default_130x130, defaultBtp, -1);
		
		viewHolder.desc.setText(subOrder.getSrOrderDesc(context));
		viewHolder.order_date.setText(Utils.serverDate2DateString("yyyy-MM-dd HH:mm", item.Order.CreateTime));
		
		// The listener is set again on every bind, so a recycled row opens the detail screen for
		// its current order.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, SrOrderDetailActivity.class);
				intent.putExtra("OrderID", item.Order.OrderID);
				context.startActivity(intent);
			}
		});
		return convertView;
	}
	
	/**
	 * Serialises the params to a UTF-8 JSON body. The body is put under the "%entity" key, which
	 * AQuery sends as the raw request entity rather than as form fields. It returns null only if
	 * the encoding is rejected.
	 */
	public Map<String, Object> getRequestEntry(Map<String, Object> params) {
		Gson gson = new Gson();
		StringEntity entity = null;
		try {
			entity = new StringEntity(gson.toJson(params), "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			return null;
		}
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("%entity", entity);
		return param;
	}
	
	/**
	 * Sends OrderID with an empty cancel cause. Both a null response and a server error show the
	 * same retry toast.
	 */
	public void CancelOrder(final int position, final View convertView, final ViewGroup parent) {
		int orderId = mList.get(position).Order.OrderID;
		final SubOrder subOrder = mList.get(position).SubOrderList.get(0);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("OrderID", orderId);
		params.put("CancelCause", "");
		aq.transformer(new GsonTransformer()).progress(dialog).ajax("http://203.0.113.10:8088/Order/CancelOrder?token="+token, 
				getRequestEntry(params), BaseResponse.class, 
				new AjaxCallback<BaseResponse>() {
					@Override
					public void callback(String url, BaseResponse object, 
							AjaxStatus status) {
						// A non-zero IsError or a failed request leaves the local status
						// unchanged.
						if(object != null && object.IsError ==  0) {
							//success
							((BaseActivity) context).toast("取消成功");
							subOrder.Status = 4;
							notifyDataSetChanged();
						}
						else {
							//请稍后重试
							((BaseActivity) context).toast("取消失败，请稍候重试");
						}
					}
				}.header("Content-Type", "application/json;charset=UTF-8").method(AQuery.METHOD_POST));
	}
	
	/**
	 * Sends the same body as CancelOrder to the refund endpoint. Unlike CancelOrder, it reports a
	 * null response as a network error and shows the server's ErrorMessage when IsError is
	 * non-zero.
	 */
	public void NearbyOrderApplyRefund(final int position, final View convertView, final ViewGroup parent) {
		int orderId = mList.get(position).Order.OrderID;
		final SubOrder subOrder = mList.get(position).SubOrderList.get(0);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("OrderID", orderId);
		params.put("CancelCause", "");
		aq.progress(dialog).transformer(new GsonTransformer()).ajax("http://203.0.113.10:8088/Order/NearbyOrderApplyRefund?token="+token, 
				getRequestEntry(params), BaseResponse.class, 
				new AjaxCallback<BaseResponse>() {
					@Override
					public void callback(String url, BaseResponse object, 
							AjaxStatus status) {
						if(object == null) {
							((BaseActivity) context).toast("网络异常，请稍候重试");
						}
						else {
							if(object.IsError == 0) {
								// 成功
								((BaseActivity) context).toast("提交成功");
								subOrder.Status = 90;
								
								notifyDataSetChanged();
							}
							else {
								// 失败
								((BaseActivity) context).toast(object.ErrorMessage);
							}
						}
					}
				}.header("Content-Type", "application/json;charset=UTF-8").method(AQuery.METHOD_POST));
	}
	
	/**
	 * Identifies the sub-order and the customer rather than the whole order. No progress dialog is
	 * attached to this request.
	 */
	public void ConfirmTakeDelivery(final int position, final View convertView, final ViewGroup parent) {
		final SubOrder subOrder = mList.get(position).SubOrderList.get(0);
		// Needs a cached CustomerLoginResponse; if the cache has none, reading its Customer throws
		// before any request is sent.
		CustomerLoginResponse resp = (CustomerLoginResponse) mCache.getAsObject("CustomerLoginResponse");
		Customer mCustomer = resp.Customer;
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("CustomerID", mCustomer.CustomerID);
		params.put("SubOrderID", subOrder.SubOrderID);
		aq.transformer(new GsonTransformer()).ajax("http://203.0.113.10:8088/Order/ConfirmTakeDelivery?token="+token, 
				getRequestEntry(params), BaseResponse.class, 
				new AjaxCallback<BaseResponse>() {
					@Override
					public void callback(String url, BaseResponse object, 
							AjaxStatus status) {
						if(object == null) {
							((BaseActivity) context).toast("网络异常，请稍候重试");
						}
						else {
							if(object.IsError == 0) {
								// 成功
								((BaseActivity) context).toast("提交成功");
								subOrder.Status = 3;
								notifyDataSetChanged();
							}
							else {
								// 失败
								((BaseActivity) context).toast(object.ErrorMessage);
							}
						}
					}
				}.header("Content-Type", "application/json;charset=UTF-8").method(AQuery.METHOD_POST));
	}
	
	/**
	 * Caches the row's child views so findViewById runs only when a row is first inflated. btn1
	 * and btn2 are reused for different actions depending on status.
	 */
	class ViewHolder {
		TextView shop_name;
		TextView order_status;
		ImageView shop_logo;
		TextView desc;
		TextView money;
		TextView order_date;
		
		TextView btn1;
		TextView btn2;
	}
}
