/*
 * Shows search results as rows with a thumbnail, a name, a coloured price per unit and a shop
 * name, and opens the product detail screen when a row is tapped. getView reuses recycled rows
 * through a ViewHolder in the view tag and starts an asynchronous AQuery image load for each row.
 * It also rebinds the click listener so that the listener refers to the row's current product.
 */
package com.ralritec.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.ralritec.activity.SrProductDetailActivity;
import com.ralritec.entity.sr.NearbyProduct;
import com.ralritec.util.Utils;
import com.cailongwang.R;

import java.util.List;

public class SrSearchProductAdapter extends BaseAdapter {

	private List<NearbyProduct> mProductPageList;
	private LayoutInflater mInflater;
	private AQuery aq;
	private Context context;
	/**
	 * Decoded once in the constructor and passed to every image request as the placeholder shown
	 * until the thumbnail arrives.
	 */
	private Bitmap defaultBtp;
	
	public SrSearchProductAdapter(Context context,List<NearbyProduct> list){
		this.aq = new AQuery(context);
		this.context = context;
		mInflater = LayoutInflater.from(context);
		mProductPageList = list;
		defaultBtp = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_130x130);
	}
	@Override
	public int getCount() {
		return mProductPageList.size();
	}

	@Override
	public Object getItem(int position) {
		return mProductPageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final NearbyProduct item = (NearbyProduct) mProductPageList.get(position);
		
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();	
			convertView = mInflater.inflate(R.layout.view_sr_search_product_item, null);
			viewHolder.product_img =(ImageView)convertView.findViewById(R.id.product_img);
			viewHolder.product_name =(TextView)convertView.findViewById(R.id.product_name);
			viewHolder.product_price =(TextView)convertView.findViewById(R.id.product_price);
			viewHolder.shop_name =(TextView)convertView.findViewById(R.id.shop_name);
			convertView.setTag(viewHolder);	
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// No tag check is made here, so the thumbnail request is issued on every bind; the target
		// width is 80dp converted to pixels.
		aq.id(viewHolder.product_img).image(item.Thumbnail, false, true, Utils.dip2px(context, 80), R.drawable.default_130x130,defaultBtp,-1);
		viewHolder.product_name.setText(item.Name);
		// Builds one styled string: the price in red, followed by a grey suffix of a slash,
		// UnitNum and UnitName joined with no space.
		viewHolder.product_price.setText(Html.fromHtml("<font color=\"#c30d23\">￥"+item.getPrice()+"</font>" 
		+"<font color=\"#7c7c7c\">/"+item.UnitNum+item.UnitName+"</font>"));
		viewHolder.shop_name.setText(item.ShopName);
		// A new listener is made on each bind and captures the final item, so a recycled row opens
		// the product it shows now rather than the one it showed before.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,SrProductDetailActivity.class);
				intent.putExtra("ProductID", item.NearbyProductID);
				// SrShopListAdapter.goProductDetail sends the same pair of extras, with From also
				// set to 1.
				intent.putExtra("From", 1);
				context.startActivity(intent);
			
			}
		});
		return convertView;
	}

	class ViewHolder {	
		ImageView product_img;
		TextView product_name,product_price,shop_name;
	}
}
