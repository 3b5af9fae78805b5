/*
 * Binds each OrderItem to a row showing its product name and its actual amount as a yuan price
 * with two decimals. Rows are inflated once and then reused through a ViewHolder kept in the view
 * tag, and the quantity column stays hidden.
 */
package com.ralritec.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralritec.entity.OrderItem;
import com.cailongwang.R;

import java.util.List;

public class SrRefundProductListAdapter extends BaseAdapter {

	/**
	 * Held by reference, so getCount and getView read the caller's list directly; after changing
	 * that list the caller must call notifyDataSetChanged.
	 */
	private List<OrderItem> mOrderItemList;
	
	private LayoutInflater mInflater;
	public SrRefundProductListAdapter(Context context,List<OrderItem> list){
		mOrderItemList = list;
		mInflater = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		return mOrderItemList.size();
	}

	@Override
	public Object getItem(int position) {
		return mOrderItemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		OrderItem item = (OrderItem) mOrderItemList.get(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();	
			convertView = mInflater.inflate(R.layout.view_sr_order_detail_product_item1, null);
			convertView.setTag(viewHolder);
			viewHolder.product_name = (TextView) convertView.findViewById(R.id.product_name);
			viewHolder.product_num = (TextView) convertView.findViewById(R.id.product_num);
			viewHolder.product_price = (TextView) convertView.findViewById(R.id.product_price);
			viewHolder.dash_line= (View) convertView.findViewById(R.id.dash_line);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.product_name.setText(item.ProductName);
		// INVISIBLE keeps the column's space in the row layout, and it is set again on every bind,
		// including for recycled rows.
		viewHolder.product_num.setVisibility(View.INVISIBLE);
		// For example, an ActualAmount of 12.5 is shown as ￥12.50.
		viewHolder.product_price.setText("￥"+String.format("%.2f",item.ActualAmount));
		// only the last row shows the dashed separator
		if(position == mOrderItemList.size()-1){
			viewHolder.dash_line.setVisibility(View.VISIBLE);
		}else{
			viewHolder.dash_line.setVisibility(View.GONE);
		}
		
		return convertView;
	}
class ViewHolder {
		
		TextView product_name,product_num,product_price;
		View dash_line;
	}
}
