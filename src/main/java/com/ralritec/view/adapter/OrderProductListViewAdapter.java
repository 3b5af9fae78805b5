/*
 * Shows the products of an order in a list, one row per PreCreatePrduct in the caller's list, read
 * by position. getView inflates the row layout once, keeps its child views in a ViewHolder stored
 * as the view tag, and rebinds image, name, spec, quantity and price on every call, whether the
 * row is new or recycled. Thumbnails load through the one AQuery instance made in the constructor.
 * The divider above a row is hidden only for the first row.
 */
package com.ralritec.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.ralritec.entity.PreCreatePrduct;
import com.ralritec.util.SpannableUtils;
import com.cailongwang.R;

import java.util.List;

public class OrderProductListViewAdapter extends BaseAdapter{
	private LayoutInflater mInflater;
	private List<PreCreatePrduct> productList;
	private AQuery aq;
	public OrderProductListViewAdapter(Context context,List<PreCreatePrduct> list){
		mInflater = LayoutInflater.from(context);
		this.productList = list;
		this.aq = new AQuery(context);
	}

	@Override
	public int getCount() {
		return productList.size();
	}

	@Override
	public Object getItem(int postion) {
		return productList.get(postion);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A null convertView means there is no recycled row, so the layout is inflated and its
		// views looked up once. Otherwise the holder saved in the tag is reused, which avoids a
		// findViewById per bind.
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.view_common_order_product_list_item, null);
			viewHolder.order_product_img = (ImageView) convertView.findViewById(R.id.order_product_img);
			viewHolder.order_product_name = (TextView) convertView.findViewById(R.id.order_product_name);
			viewHolder.order_product_spec = (TextView) convertView.findViewById(R.id.order_product_spec);
			viewHolder.order_product_num = (TextView) convertView.findViewById(R.id.order_product_num);
			viewHolder.order_product_price = (TextView) convertView.findViewById(R.id.order_product_price);
			viewHolder.diver = convertView.findViewById(R.id.diver);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}

		PreCreatePrduct item = productList.get(position);
		aq.id(viewHolder.order_product_img).image(item.Thumbnail);
		viewHolder.order_product_name.setText(item.ProductName);
		
		// The spec line has two spans: a grey label at size 13, then the specification followed
		// directly by UnitRate, with no separator, in dark text at size 14.
		viewHolder.order_product_spec.setText(new SpannableUtils()
				.words("规  格  :  ",item.getSpecification()+item.UnitRate)
				.colors("#7c7c7c","#333333")
				.wordsSize(13, 14)
				.getSString());
		
		viewHolder.order_product_num.setText(new SpannableUtils()
				.words("数  量:  ",item.Quantity+"") 
				.colors("#7c7c7c","#333333")
				.wordsSize(13, 14)
				.getSString());
		// The price is always formatted to two decimals, so 12.5 shows as ￥12.50.
		viewHolder.order_product_price.setText("￥"+String.format("%.2f",item.UnitPrice));
		// Both branches set visibility because a recycled row keeps the divider state of the
		// position it last showed.
		if(position==0)
			viewHolder.diver.setVisibility(View.GONE);
		else
			viewHolder.diver.setVisibility(View.VISIBLE);
		return convertView;
	}

	class ViewHolder{
		ImageView order_product_img;
		TextView order_product_name;
		TextView order_product_spec;
		TextView order_product_num;
		TextView order_product_price;
		View diver;
	}
}
