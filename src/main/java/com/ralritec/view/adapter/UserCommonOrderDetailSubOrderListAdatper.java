/*
 * Binds an order detail screen's list of sub-orders, one row per shop. Each row shows the shop
 * name, freight, delivery date, remark and delivery mode, and holds a nested product list. setData
 * must run before the list is shown: it replaces the sub-order list and records the main order
 * status that decides whether each row's delivery section is visible. The inner product adapter
 * reads the outer SubOrderList by parent row position, so both adapters share that list. Tapping
 * the shop header opens the shop page, the logistics link opens tracking for mode 3, and an
 * unreviewed item in a status-3 sub-order offers a review button.
 */
package com.ralritec.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.ralritec.activity.LogisticsActivity;
import com.ralritec.activity.ShopHomeActivity;
import com.ralritec.activity.UserCommnetActivity;
import com.ralritec.entity.OrderInfoFromWeb;
import com.ralritec.entity.OrderItem;
import com.ralritec.entity.SubOrder;
import com.ralritec.util.SpannableUtils;
import com.ralritec.util.Utils;
import com.ralritec.view.CListView;
import com.cailongwang.R;

import java.util.ArrayList;
import java.util.List;

public class UserCommonOrderDetailSubOrderListAdatper extends BaseAdapter {

	private LayoutInflater mInflater;
	/**
	 * Starts empty, so getCount returns 0 before setData; setData then points it at the main
	 * order's own list object.
	 */
	private List<SubOrder> SubOrderList = new ArrayList<SubOrder>();
	/**
	 * mContext and context hold the same Context: the shop and review clicks use mContext, and the
	 * logistics click uses context.
	 */
	private Context mContext;
	private Context context;
	private AQuery aq;
	/**
	 * Label concatenated in front of every product price, so set it with setProductAmount before
	 * the list is drawn.
	 */
	private String SProductAmount;
	/**
	 * Main order status copied in setData; a value of 0 hides every row's delivery section.
	 */
	private int OrderStatus;

	public UserCommonOrderDetailSubOrderListAdatper(Context context) {
		super();
		this.mContext = context;
		this.context=context;
		aq = new AQuery(context);
		mInflater = LayoutInflater.from(context);
	}
	

	
	public void setProductAmount(String productAmount) {
		SProductAmount = productAmount;
	}



	/**
	 * Precondition: mainOrder.Order and mainOrder.SubOrderList must be non-null, since getCount
	 * and getView dereference them. No notify call is made here, so the caller refreshes the view
	 * afterwards.
	 */
	public void setData(OrderInfoFromWeb mainOrder) {
		this.OrderStatus=mainOrder.Order.Status;
		this.SubOrderList = mainOrder.SubOrderList;
	}




	@Override
	public int getCount() {
		return SubOrderList.size();
	}

	@Override
	public Object getItem(int position) {
		return SubOrderList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View converView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Child views are looked up only when a row is inflated; recycled rows reuse the holder
		// stored in the tag.
		if (converView == null) {
			viewHolder = new ViewHolder();
			converView = mInflater.inflate(
					R.layout.view_user_common_order_detail_sub_order_item, null);
			viewHolder.ly_shop=(RelativeLayout) converView.findViewById(R.id.ly_shop);
			viewHolder.shop_name = (TextView) converView
					.findViewById(R.id.shop_name);
			viewHolder.v_dispatch_fee = (TextView) converView
					.findViewById(R.id.v_dispatch_fee);
			viewHolder.dispatch_fee = (TextView) converView
					.findViewById(R.id.dispatch_fee);
			viewHolder.order_product_list = (CListView) converView
					.findViewById(R.id.order_product_list);
			viewHolder.tx_disp_date = (TextView) converView
					.findViewById(R.id.tx_disp_date);
			viewHolder.ly_disp = (RelativeLayout) converView.findViewById(R.id.ly_disp);
			viewHolder.tx_disp_way = (TextView) converView
					.findViewById(R.id.tx_disp_way);
			viewHolder.look_logistics = (TextView) converView
					.findViewById(R.id.look_logistics);
			viewHolder.tx_leave_word = (TextView) converView.findViewById(R.id.tx_leave_word);
			converView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) converView.getTag();
		}

		final SubOrder item = SubOrderList.get(position);
		viewHolder.shop_name.setText(item.ShopName);

		// A freight of 0 or less hides both the label and the amount. For example, Freight 5 shows
		// 5.00 after the currency sign, formatted to two decimals.
		if (item.Freight > 0) {
			viewHolder.v_dispatch_fee.setVisibility(View.VISIBLE);
			viewHolder.dispatch_fee.setVisibility(View.VISIBLE);
			viewHolder.dispatch_fee.setText("￥"
					+ String.format("%.2f", item.Freight));
		} else {
			viewHolder.dispatch_fee.setVisibility(View.GONE);
			viewHolder.v_dispatch_fee.setVisibility(View.GONE);
		}

		// Only the date part comes from the server value, formatted as yyyy-MM-dd; the appended
		// time window is fixed text, the same for every row.
		viewHolder.tx_disp_date.setText(Utils.serverDate2DateString(
				"yyyy-MM-dd", item.DeliveryDate)
				+ "  8:30-18:30");
		
		
		viewHolder.tx_leave_word.setText(""+item.Remark);
		// Visibility follows the main order's status, not this sub-order's own Status.
		if(OrderStatus==0){
			viewHolder.ly_disp.setVisibility(View.GONE);
		}else{
			viewHolder.ly_disp.setVisibility(View.VISIBLE);
		}
		

		// Every branch sets look_logistics visibility, so a recycled row never shows a stale link;
		// only mode 3 reveals it and wires its click.
		switch (item.DeliveryMode) {
		case 1:
			viewHolder.tx_disp_way.setText("菜箱配送");
			viewHolder.look_logistics.setVisibility(View.GONE);
			break;
		case 2:
			viewHolder.tx_disp_way.setText("当面配送");
			viewHolder.look_logistics.setVisibility(View.GONE);
			break;
		case 3:
			viewHolder.tx_disp_way.setText("物流配送");
			viewHolder.look_logistics.setVisibility(View.VISIBLE);
			viewHolder.look_logistics.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(
							UserCommonOrderDetailSubOrderListAdatper.this.context,
							LogisticsActivity.class);
					// The tracking screen receives the sub-order id under the SubID extra.
					intent.putExtra("SubID", item.SubOrderID);
					context.startActivity(intent);
				}
			});
			break;
		default:
			viewHolder.tx_disp_way.setText("未知");
			viewHolder.look_logistics.setVisibility(View.GONE);
			break;
		}

		// A new product adapter is built on each bind and pointed at this row's position, so a
		// recycled row's nested list shows the current sub-order's items.
		UserCommonOrderDetailProductListAdatper adapter = new UserCommonOrderDetailProductListAdatper();
		adapter.setParentPosition(position);
		viewHolder.order_product_list.setAdapter(adapter);
		// The listener is replaced on every bind so that the captured item matches the row now
		// shown.
		viewHolder.ly_shop.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ShopHomeActivity.class);
				intent.putExtra("ShopID", item.ShopID);
				mContext.startActivity(intent);
			}

		});
		return converView;
	}

	class ViewHolder {
		TextView shop_name;
		TextView v_dispatch_fee;
		TextView dispatch_fee;
		CListView order_product_list;

		TextView tx_disp_date;
		TextView tx_disp_way;
		TextView look_logistics;
		TextView tx_leave_word;

		RelativeLayout ly_disp;
		RelativeLayout ly_shop;


	}

	/**
	 * 商品
	 * 
	 */
	class UserCommonOrderDetailProductListAdatper extends BaseAdapter {
		/**
		 * Index into the outer SubOrderList; it defaults to 0, so setParentPosition must be called
		 * before the adapter is attached.
		 */
		private int mParentPosition = 0;

		public void setParentPosition(int position) {
			mParentPosition = position;
		}

		@Override
		public int getCount() {
			// Reads through the outer adapter's current list on every call, so replacing
			// SubOrderList with setData changes what this adapter reports.
			return SubOrderList.get(mParentPosition).OrderItemList.size();
		}

		@Override
		public Object getItem(int position) {
			return SubOrderList.get(mParentPosition).OrderItemList
					.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater
						.inflate(
								R.layout.view_user_common_order_detail_sub_order_product_item,
								null);
				viewHolder.order_product_img = (ImageView) convertView
						.findViewById(R.id.order_product_img);
				viewHolder.order_product_name = (TextView) convertView
						.findViewById(R.id.order_product_name);
				viewHolder.order_product_spec = (TextView) convertView
						.findViewById(R.id.order_product_spec);
				viewHolder.order_product_num = (TextView) convertView
						.findViewById(R.id.order_product_num);
				viewHolder.order_product_price = (TextView) convertView
						.findViewById(R.id.order_product_price);
				viewHolder.tv_comment = (TextView) convertView
						.findViewById(R.id.tv_comment);
				viewHolder.diver = (View) convertView.findViewById(R.id.diver);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			final OrderItem item = (OrderItem) getItem(position);

			// AQuery loads the thumbnail URL asynchronously into the recycled image view.
			aq.id(viewHolder.order_product_img).image(item.Thumbnail);
			viewHolder.order_product_name.setText(item.ProductName);
			// Each detail line is two styled spans: a grey label and a darker value, at sizes 12
			// and 13. The spec value is the specification joined directly to UnitRate with no
			// separator.
			viewHolder.order_product_spec.setText(new SpannableUtils().words(
					"规  格:  ",
					item.getSpecification() + item.UnitRate).colors("#7c7c7c",
					"#333333").wordsSize(12, 13).getSString());
			viewHolder.order_product_num.setText(new SpannableUtils().words(
					"数  量:  ", item.Quantity + "").colors("#7c7c7c", "#333333")
					.wordsSize(12, 13).getSString());
			// The price label comes from setProductAmount, and the value is the unit price to two
			// decimals in the accent colour, e.g. UnitPrice 3.5 gives 3.50 after the currency
			// sign.
			viewHolder.order_product_price.setText(new SpannableUtils().words(
					SProductAmount + ":  ",
					"￥" + String.format("%.2f", item.UnitPrice))
					.colors("#7c7c7c", "#fd6c03").wordsSize(12, 13)
					.styles(0, 1).getSString());
			// The divider is hidden on the first product only, so separators appear between items.
			if (position == 0) {
				viewHolder.diver.setVisibility(View.GONE);
			} else {
				viewHolder.diver.setVisibility(View.VISIBLE);
			}
			final SubOrder subOrder = SubOrderList.get(mParentPosition);
			// The button is reset to hidden with no listener first, because a recycled row may
			// still carry another item's review button.
			viewHolder.tv_comment.setVisibility(View.GONE);
			viewHolder.tv_comment.setOnClickListener(null);
						
			// Status 3 with IsComment 0 shows an active review button, and status 3 with IsComment
			// 1 shows a passive reviewed label. Any other combination keeps the button hidden from
			// the reset above.
			if (subOrder.Status == 3 && item.IsComment==0) {
				viewHolder.tv_comment.setVisibility(View.VISIBLE);
				viewHolder.tv_comment.setText("评价");
				viewHolder.tv_comment.setTextColor(Color
						.parseColor("#ffffff"));
				viewHolder.tv_comment
						.setBackgroundResource(R.drawable.selector_round_btn_fen_gray);
				
				viewHolder.tv_comment.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						// The item and its sub-order both go as extras. mContext must be an
						// Activity, because the screen is started for a result and answers through
						// that activity's onActivityResult with request code 99.
						Intent intent = new Intent(mContext,UserCommnetActivity.class);
						intent.putExtra("OrderItem", item);
						intent.putExtra("SubOrder", subOrder);
						((Activity)mContext).startActivityForResult(intent, 99);
					}
				});
			} else if (subOrder.Status == 3 && item.IsComment==1) {
				viewHolder.tv_comment.setVisibility(View.VISIBLE);
				viewHolder.tv_comment.setText("已评价");
				viewHolder.tv_comment.setTextColor(Color
						.parseColor("#fd6c03"));
				// A transparent background replaces the button drawable that a recycled review
				// button may have set.
				viewHolder.tv_comment
						.setBackgroundResource(android.R.color.transparent);
				
			}
			return convertView;
		}

		class ViewHolder {
			ImageView order_product_img;
			TextView order_product_name;
			TextView order_product_spec;
			TextView order_product_num;
			TextView order_product_price;
			TextView tv_comment;
			View diver;

		}
	}

}
