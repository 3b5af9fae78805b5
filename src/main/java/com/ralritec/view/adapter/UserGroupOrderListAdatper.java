/*
 * Displays one row per order with its first sub-order's first product, and turns each order's
 * status into a status label and one or two action buttons. The row buttons start follow-up flows:
 * confirming receipt, commenting, paying, cancelling, or opening product and order detail screens.
 * Confirm and cancel are sent as JSON POST requests built by getRequestEntry, with the token read
 * from ACache. On success they change Order.Status on the shared item in place. getCount calls
 * onEmpty on every pass, which shows or hides a list header tagged "cartHeadView", so that header
 * must already be in the ListView.
 */
package com.ralritec.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ralritec.activity.BaseActivity;
import com.ralritec.activity.GroupBuyingProductDetail2Activity;
import com.ralritec.activity.UserCommnetActivity;
import com.ralritec.activity.UserCommonOrderDetailActivity;
import com.ralritec.activity.UserPaymentCenterActivity;
import com.ralritec.entity.BaseResponse;
import com.ralritec.entity.Customer;
import com.ralritec.entity.CustomerLoginResponse;
import com.ralritec.entity.OrderInfoFromWeb;
import com.ralritec.entity.OrderItem;
import com.ralritec.entity.SubOrder;
import com.ralritec.log.CLog;
import com.ralritec.util.ACache;
import com.ralritec.util.GsonTransformer;
import com.ralritec.util.Utils;
import com.ralritec.view.CancelOrderDialog;
import com.ralritec.view.ProgressDialog;
import com.ralritec.view.SelectBoxDialog;
import com.cailongwang.R;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;

public class UserGroupOrderListAdatper  extends BaseAdapter{


	private Context context;
	/**
	 * Starts empty, but parser replaces it with the caller's listAll reference, so the adapter
	 * shows the caller's own list object.
	 */
	private List<OrderInfoFromWeb>  OrderList=new ArrayList<OrderInfoFromWeb>();;
	private ListView listView;
	private LayoutInflater mInflater;
	/**
	 * Held by reference; rows added to or removed from it appear after notifyDataSetChanged.
	 */
	private List<OrderInfoFromWeb> listAll;
	private LinearLayout viewNone;
	private LinearLayout header_container;

	private AQuery aq ;
	private Bitmap defaultBtp;
	private ACache mCache;

	public UserGroupOrderListAdatper(Context context,List<OrderInfoFromWeb> lst,ListView listView){
		this.listView=listView;
		this.context=context;
		aq = new AQuery(context);
		mInflater=LayoutInflater.from(context);
		listAll=lst;

		mCache=ACache.get(context);

		// Decoded once and passed as the placeholder bitmap to every thumbnail load.
		defaultBtp= BitmapFactory.decodeResource(context.getResources(), R.drawable.default_130x130);;

		// Points OrderList at listAll so counts and rows are right before the first
		// notifyDataSetChanged.
		parser();
	}


	@Override
	public int getCount() {
		// shows or hides the empty-list header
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
	public View getView(int position, View converView, ViewGroup group) {
		ViewHolder viewHolder;	
		final OrderInfoFromWeb item=OrderList.get(position);
		// Only the first sub-order and its first item are shown, so each order needs at least one
		// of each or this throws.
		final SubOrder subOrder=item.SubOrderList.get(0);
		final OrderItem orderItem=subOrder.OrderItemList.get(0);
		if(converView==null){
			viewHolder=new ViewHolder();
			converView=mInflater.inflate(R.layout.view_user_point_order_item, null);

			viewHolder.order_name=(TextView)converView.findViewById(R.id.order_name);	
			viewHolder.shop_name=(TextView)converView.findViewById(R.id.shop_name);
			viewHolder.product_img=(ImageView)converView.findViewById(R.id.product_img);
			viewHolder.product_name=(TextView)converView.findViewById(R.id.product_name);
			viewHolder.product_spec=(TextView)converView.findViewById(R.id.product_spec);
			viewHolder.product_num=(TextView)converView.findViewById(R.id.product_num);
			viewHolder.product_price=(TextView)converView.findViewById(R.id.product_price);
			viewHolder.order_status=(TextView)converView.findViewById(R.id.order_status);
			viewHolder.user_action1=(Button)converView.findViewById(R.id.user_action1);
			viewHolder.user_action2=(Button)converView.findViewById(R.id.user_action2);

			viewHolder.order_name.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			viewHolder.order_name.getPaint().setAntiAlias(true); 

			converView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder)converView.getTag();		
		}	

		// The image view's tag holds the last requested URL, so a recycled row reloads only when
		// its URL changes: a row moving from URL A to URL B reloads, and a row rebound to A again
		// does not.
		if (!orderItem.Thumbnail.equals(viewHolder.product_img.getTag())) {
			// Asks AQuery for file caching but no memory caching, a target width of 80dp in
			// pixels, the default drawable as the fallback and the decoded bitmap as the
			// placeholder.
			aq.id(viewHolder.product_img).image(orderItem.Thumbnail+"", false, true,
					Utils.dip2px(context, 80), R.drawable.default_130x130, defaultBtp,-1);
			viewHolder.product_img.setTag(orderItem.Thumbnail);
		}

		viewHolder.order_name.setText(""+item.Order.OrderNo);
		viewHolder.shop_name.setText(""+subOrder.ShopName);	
		viewHolder.product_name.setText(orderItem.ProductName);	
		viewHolder.product_spec.setText("规    格: "+orderItem.getSpecification()+Utils.getNullString(orderItem.UnitRate));			
		viewHolder.product_num.setText("数    量: "+orderItem.Quantity+"份");		
		viewHolder.product_price.setText(Html.fromHtml("单    价: <font color=\"#ff6800\">￥"+orderItem.getUnitPrice()+"</font>"));	

		// Reset on every bind because the commented branch below switches to a transparent
		// background and grey text, which a recycled row would otherwise keep.
		viewHolder.user_action2.setBackgroundResource(R.color.green);
		viewHolder.user_action2.setTextColor(Color.parseColor("#ffffff"));

		// Status 1, 2 and 10 ask for receipt, 3 splits on IsComment, 0 shows both buttons and 4
		// hides both. For any other status no branch runs, so the buttons and status label keep
		// whatever the view last showed.
		if(item.Order.Status==1||item.Order.Status==2||item.Order.Status==10){//待送货, 待自提
			viewHolder.user_action1.setVisibility(View.GONE);
			viewHolder.user_action2.setVisibility(View.VISIBLE);
			viewHolder.order_status.setText("等待收货");
			viewHolder.user_action2.setText("确认收货");
		} else if(item.Order.Status==3&&orderItem.IsComment==0){//待评价
			viewHolder.user_action1.setVisibility(View.GONE);
			viewHolder.user_action2.setVisibility(View.VISIBLE);
			viewHolder.order_status.setText("交易成功");
			viewHolder.user_action2.setText("马上评价");
		}else if(item.Order.Status==3&&orderItem.IsComment==1){//已评价
			viewHolder.user_action1.setVisibility(View.GONE);
			viewHolder.user_action2.setVisibility(View.VISIBLE);
			viewHolder.order_status.setText("交易成功");
			viewHolder.user_action2.setBackgroundResource(android.R.color.transparent);
			viewHolder.user_action2.setTextColor(Color.parseColor("#4d4d4d"));
			viewHolder.user_action2.setText("已评价");
		}else if(item.Order.Status==0){//待付款
			viewHolder.user_action1.setVisibility(View.VISIBLE);
			viewHolder.user_action1.setBackgroundResource(R.drawable.selector_btn_0cc29c_gray);
			viewHolder.user_action2.setVisibility(View.VISIBLE);

			viewHolder.order_status.setText("待付款");
			viewHolder.user_action2.setText("去付款");
		}else if(item.Order.Status==4){//已取消
			viewHolder.order_status.setText("已取消");
			viewHolder.user_action1.setVisibility(View.GONE);
			viewHolder.user_action2.setVisibility(View.GONE);
		}

		// The status is read again at click time, so after ConfirmTakeDelivery sets status 3 the
		// same button leads to the comment screen. A new listener is set on every bind, so a
		// recycled button always acts on its current item.
		viewHolder.user_action2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(item.Order.Status==1||item.Order.Status==2||item.Order.Status==10){//待送货, 待自提
					SelectBoxDialog selectDialog=new SelectBoxDialog(context, new SelectBoxDialog.ISelectBox() {
						@Override
						public void sure() {
							ConfirmTakeDelivery(item);
						}
						@Override
						public void cancel() {

						}
					});
					// The request is sent only from sure; cancel closes the dialog and does
					// nothing else.
					selectDialog.show(null, "是否确认取货?");
				}
				else if(item.Order.Status==3&&orderItem.IsComment==0){//待评价
					Intent intent=new Intent(context, UserCommnetActivity.class);
					intent.putExtra("OrderItem", orderItem);
					intent.putExtra("SubOrder", subOrder);
					context.startActivity(intent);
				}
				else if(item.Order.Status==0){//待付款
					// Coin and point payment are both passed as 0, and the unpaid amount is sent
					// twice, once as a string and once as its raw value.
					Intent intent=new Intent(context, UserPaymentCenterActivity.class);
					intent.putExtra("OrderID", item.Order.OrderID);
					intent.putExtra("IsCoinPay",0);
					intent.putExtra("IsPointPay",0);
					intent.putExtra("OrderNum",item.Order.OrderNo);
					intent.putExtra("NeedCostMsg","" + item.PaymentInfo.NotPayAmount);
					intent.putExtra("NeedCost", item.PaymentInfo.NotPayAmount);
					context.startActivity(intent);
				}
			}
		});	


		viewHolder.product_img.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent=new Intent(context, GroupBuyingProductDetail2Activity.class);
				intent.putExtra("ProductID",orderItem.ProductID);
				context.startActivity(intent);

			}
		});	


		viewHolder.order_name.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent=new Intent(context, UserCommonOrderDetailActivity.class);
				intent.putExtra("OrderInfoFromWeb",item);
				context.startActivity(intent);

			}
		});	


		// Only reachable for status 0, the only case that makes this button visible. The entered
		// cancel reason and the clicked button go to CancelOrder.
		viewHolder.user_action1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {

				new CancelOrderDialog(context, new CancelOrderDialog.ISelectBox() {

					@Override
					public void sure(String text) {
						CancelOrder(text, item,v);						
					}

					@Override
					public void cancel() {

					}
				}).show();			
			}
		});	

		return converView;
	}

	@Override
	public void notifyDataSetChanged() {
		// Re-points OrderList before the base class tells the ListView to re-query getCount and
		// getView.
		parser();
		super.notifyDataSetChanged();
	}
	public void setStatus(int status){
	}


	public void parser(){
		OrderList=listAll;
	}

	/**
	 * Serializes the map to a JSON string in a UTF-8 StringEntity. Storing it under
	 * AQuery.POST_ENTITY makes AQuery post it as the raw request body. For example, {OrderID,
	 * CancelCause} goes out as a single JSON object. Returns null if UTF-8 encoding fails.
	 */
	public Map<String, Object> getRequestEntry(Map<String, Object> request){


		Gson gson = new Gson();
		StringEntity entity = null;
		try {
			entity = new StringEntity(gson.toJson(request),HTTP.UTF_8);
			CLog.e("request::::"+gson.toJson(request));
		} catch (UnsupportedEncodingException e) {
			return null;
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(AQuery.POST_ENTITY, entity);

		return params;
	}

	public void ConfirmTakeDelivery(final OrderInfoFromWeb item){


		// Needs a cached CustomerLoginResponse to get the customer ID; the token comes from the
		// same cache.
		CustomerLoginResponse customer=(CustomerLoginResponse)mCache.getAsObject("CustomerLoginResponse");
		Customer mCustomer=customer.Customer;
		String token=mCache.getAsString("token");	

		SubOrder mSubOrder=item.SubOrderList.get(0);


		String url = "http://203.0.113.10:8088/Order/ConfirmTakeDelivery?token="+token;

		Map<String, Object> request = new HashMap<String, Object>();
		request.put("CustomerID", mCustomer.CustomerID);
		request.put("SubOrderID", mSubOrder.SubOrderID);

		// A null response or a non-zero IsError shows a toast. On success status 3 is set on the
		// shared item and the list is refreshed, so the row rebinds into the "comment now" state.
		aq.transformer(new GsonTransformer()).ajax(url, getRequestEntry(request), BaseResponse.class, new AjaxCallback<BaseResponse>(){
			@Override
			public void callback(String url, BaseResponse content,AjaxStatus status) {		
				if(content==null||content.IsError!=0){		
					Toast.makeText(context, "网络异常,请稍候重试", Toast.LENGTH_SHORT).show();
				}else{	
					item.Order.Status=3;
					notifyDataSetChanged();
				}
			}

		}.header("Content-Type", "application/json;charset=UTF-8").method(AQuery.METHOD_POST));
	}


	public void CancelOrder(String msg,final OrderInfoFromWeb item,final View v){


		// Handed to AQuery through progress, so it is shown for the life of the request.
		ProgressDialog pd =  ProgressDialog.createDialog(context);

		String token=mCache.getAsString("token");	

		String url = "http://203.0.113.10:8088/Order/CancelOrder?token="+token;

		Map<String, Object> request = new HashMap<String, Object>();
		request.put("OrderID", item.Order.OrderID);
		request.put("CancelCause",msg);

		aq.transformer(new GsonTransformer()).progress(pd).ajax(url, getRequestEntry(request), BaseResponse.class, new AjaxCallback<BaseResponse>(){
			@Override
			public void callback(String url, BaseResponse content,AjaxStatus status) {		
				// Both branches cast context to BaseActivity, so this path needs the adapter to be
				// built with a BaseActivity.
				if(content==null||content.IsError!=0){		
					((BaseActivity)context).toast("取消失败，请稍候重试");		
				}else{							
					((BaseActivity)context).toast("取消成功");	

					// No notifyDataSetChanged is called here. The clicked button is greyed and
					// disabled directly, and the row shows the cancelled layout only when it is
					// next bound.
					item.Order.Status=4;
					Button v1=(Button)v;
					v1.setBackgroundResource(R.color.gray);
					v1.setClickable(false);
				}
			}

		}.header("Content-Type", "application/json;charset=UTF-8").method(AQuery.METHOD_POST));

	}

	/**
	 * Caches the row's child views in the row's tag, so findViewById runs only when a row is first
	 * inflated.
	 */
	class ViewHolder{

		TextView order_name;
		TextView shop_name;
		ImageView product_img;
		TextView product_name;
		TextView product_spec;
		TextView product_num;
		TextView product_price;
		TextView order_status;
		Button  user_action1;
		Button  user_action2;		

	}



	/**
	 * An empty list shows the header at two thirds of the screen height with no dividers. A
	 * non-empty list hides it, collapses its height to 0 and restores 1px dividers. viewNone is
	 * cleared at the end, so setHeaderViewHight works only while this method is running.
	 */
	public void onEmpty(){
		if(OrderList.size()==0){
			viewNone= (LinearLayout)listView.findViewWithTag("cartHeadView");
			header_container=(LinearLayout) viewNone.findViewById(R.id.header_container);
			header_container.setVisibility(View.VISIBLE);
			viewNone.setVisibility(View.VISIBLE);
			setHeaderViewHight(false);
			listView.setDividerHeight(0);
		}else{	    		
			if(listAll.size()!=0){
				viewNone= (LinearLayout)listView.findViewWithTag("cartHeadView");
				header_container=(LinearLayout) viewNone.findViewById(R.id.header_container);
				header_container.setVisibility(View.GONE);
				viewNone.setVisibility(View.GONE);
				setHeaderViewHight(true);
				listView.setDividerHeight(1);
			}
		}	

		viewNone=null;
	}



	public void setHeaderViewHight(boolean hight){
		// Reads the header found by onEmpty. Example: with a 1920px screen, false gives 1920 * 2 /
		// 3 = 1280px and true gives 0.
		AbsListView.LayoutParams p = (AbsListView.LayoutParams)viewNone.getLayoutParams();
		if (hight) {
			p.height = 0;
		}else{
			p.height = Utils.getScreenHeight(context) * 2 / 3;

		}
		viewNone.setLayoutParams(p);
	}

}
