/*
 * Lists the items of one sub-order. Each row shows a thumbnail, name, spec with unit rate,
 * quantity, and a price labelled by a caption the caller can change, styled as label/value pairs
 * through SpannableUtils. setData must be called before the list is shown, because getCount reads
 * subOrder directly. When the sub-order's Status is 3, an unreviewed item shows a button that
 * opens the comment screen for a result, a reviewed item shows a plain label, and in all other
 * states the button is hidden.
 */
package com.ralritec.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.ralritec.activity.UserCommnetActivity;
import com.ralritec.entity.OrderItem;
import com.ralritec.entity.SubOrder;
import com.ralritec.util.SpannableUtils;
import com.cailongwang.R;

public class UserCommonOrderDetailProductListAdatper2 extends BaseAdapter {

	private AQuery aq;
	private Context mContext;
	private SubOrder subOrder;
	/**
	 * Default price caption; setProductAmount replaces it, and the change applies to rows bound
	 * after the call.
	 */
	private String SProductAmount = "价 格";
	private LayoutInflater mInflater;

	public UserCommonOrderDetailProductListAdatper2(Context mContext) {
		super();
		this.mContext = mContext;
		this.aq = new AQuery(mContext);
		this.mInflater = LayoutInflater.from(mContext);
	}

	public void setProductAmount(String ProductAmount) {
		SProductAmount = ProductAmount;
	}

	/**
	 * Only stores the reference and does not refresh, so a caller changing data on a visible list
	 * must call notifyDataSetChanged.
	 */
	public void setData(SubOrder subOrder) {
		this.subOrder = subOrder;
	}

	@Override
	public int getCount() {
		return subOrder.OrderItemList.size();
	}

	@Override
	public Object getItem(int position) {
		return subOrder.OrderItemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(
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
			viewHolder.diver = convertView.findViewById(R.id.diver);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Made final so the comment listener below captures this row's item.
		final OrderItem item = (OrderItem) getItem(position);
		aq.id(viewHolder.order_product_img).image(item.Thumbnail);
		viewHolder.order_product_name.setText(item.ProductName);
		// Specification and UnitRate are joined with no separator.
		viewHolder.order_product_spec.setText(new SpannableUtils()
				.words("规  格:  ",
						item.getSpecification() + "" + item.UnitRate)
				.colors("#7c7c7c", "#333333")
				.wordsSize(12, 13).getSString());
		viewHolder.order_product_num.setText(new SpannableUtils()
				.words("数  量:  ", item.Quantity + "").colors("#7c7c7c", "#333333")
				.wordsSize(12, 13).getSString());

		// Formats to two decimals; for example, a UnitPrice of 5.5 shows as ￥5.50.
		viewHolder.order_product_price.setText(new SpannableUtils()
				.words(SProductAmount + ":  ",
						"￥" + String.format("%.2f", item.UnitPrice))
				.colors("#7c7c7c", "#fd6c03")
				.wordsSize(12, 13).styles(Typeface.NORMAL, Typeface.BOLD).getSString());
		
		// Hidden on the first row, so dividers appear only between items.
		if(position == 0){
			viewHolder.diver.setVisibility(View.GONE);
		}else{
			viewHolder.diver.setVisibility(View.VISIBLE);
		}
		// Reset to hidden with no listener before the checks, so a recycled view from a
		// commentable row keeps neither the button nor its handler when this row meets neither
		// condition.
		viewHolder.tv_comment.setVisibility(View.GONE);
		viewHolder.tv_comment
				.setOnClickListener(null);
		if (subOrder.Status == 3 && item.IsComment == 0) {
			viewHolder.tv_comment.setVisibility(View.VISIBLE);
			viewHolder.tv_comment.setText("评价");
			viewHolder.tv_comment.setTextColor(Color
					.parseColor("#ffffff"));
			viewHolder.tv_comment
					.setBackgroundResource(R.drawable.selector_round_btn_fen_gray);
			// Starts the comment screen with request code 99 for the hosting activity's
			// onActivityResult; putExtra with these objects requires OrderItem and SubOrder to be
			// Serializable or Parcelable.
			viewHolder.tv_comment.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,
							UserCommnetActivity.class);
					intent.putExtra("OrderItem", item);
					intent.putExtra("SubOrder", subOrder);
					((Activity) mContext).startActivityForResult(intent, 99);
				}
			});
		} else if (subOrder.Status == 3 && item.IsComment == 1) {
			// Reviewed items are shown as a label on a transparent background and, because of the
			// reset above, have no click listener.
			viewHolder.tv_comment.setVisibility(View.VISIBLE);
			viewHolder.tv_comment.setText("已评价");
			viewHolder.tv_comment
					.setTextColor(Color.parseColor("#fd6c03"));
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
