/*
 * Feeds a grid of at most three product cells, each a square image with a price and a unit. It
 * uses the same slot sizing and image caching as SrShopListAdapter.addProduct. The square size is
 * set once, when a cell is inflated, and the thumbnail request is skipped when the image view's
 * tag already holds the same URL.
 */
package com.ralritec.view.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.ralritec.entity.sr.NearbyProduct;
import com.ralritec.util.Utils;
import com.cailongwang.R;

import java.util.List;

public class SrShopListGridAdapter extends BaseAdapter {

	/**
	 * Read by reference; items past index 2 are never requested because getCount caps the count.
	 */
	private List<NearbyProduct> mNearbyProductList;
	private LayoutInflater mInflater;
	private Context context;
	private AQuery aq;
	private Bitmap defaultBtp;
	public SrShopListGridAdapter(Context context,List<NearbyProduct> mNearbyProductList){
		mInflater = LayoutInflater.from(context);
		this.mNearbyProductList = mNearbyProductList;
		this.context = context;
		this.aq = new AQuery(context);
		defaultBtp = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_130x130);
	}
	/**
	 * With five products this returns 3; with two it returns 2.
	 */
	@Override
	public int getCount() {
		// at most three products are shown
		return mNearbyProductList.size()<=3?mNearbyProductList.size():3;
	}

	@Override
	public Object getItem(int position) {
		return mNearbyProductList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View converView, ViewGroup parent) {
		 ViewHolder viewHolder;
			
			if(converView == null){
				converView=mInflater.inflate(R.layout.view_sr_shop_list_grid_item, null);
				viewHolder = new ViewHolder();
				converView.setTag(viewHolder);
		
				viewHolder.product_img = (ImageView)converView.findViewById(R.id.product_img);
				// Sizing happens only when a cell is inflated, since a recycled cell keeps its
				// params; for example, a 360dp screen gives (360-30)/3 = 110dp per side.
				int w =Utils.px2dip(context, Utils.getScreenWidth(context));
				w = (w-30)/3;
				
				w = Utils.dip2px(context, w);
				LinearLayout.LayoutParams pp =new LinearLayout.LayoutParams(w,w);
				viewHolder.product_img.setLayoutParams(pp);
				viewHolder.product_price = (TextView)converView.findViewById(R.id.product_price);
				viewHolder.product_spec = (TextView)converView.findViewById(R.id.product_spec);
			}else{
				viewHolder = (ViewHolder) converView.getTag();
			}
			
			final NearbyProduct item=(NearbyProduct) mNearbyProductList.get(position);
			// The cell width is worked out again here only to derive the request width, 60% of the
			// cell side, and only when the URL differs from the one last loaded into this view.
			if(!item.Thumbnail.equals(viewHolder.product_img.getTag())){
				int w =Utils.px2dip(context, Utils.getScreenWidth(context));
				w = (w-30)/3;
				
				w = Utils.dip2px(context, w);
				aq.id(viewHolder.product_img).image(item.Thumbnail+"",false,true,(int)(w*0.6), R.drawable.default_130x130,defaultBtp,-1);
				viewHolder.product_img.setTag(item.Thumbnail);
			}
				
			// Price and unit are set again on every bind because the cell may have shown another
			// product before.
			viewHolder.product_price.setText("￥"+item.getPrice());
			viewHolder.product_spec.setText("/"+item.UnitNum+item.UnitName);
			
			
			return converView;
	}

class ViewHolder {	
	ImageView product_img;
	TextView product_price,product_spec;
}
}
