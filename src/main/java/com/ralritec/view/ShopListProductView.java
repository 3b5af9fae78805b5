/*
 * Horizontal row showing up to three nearby products as square thumbnails with price and unit.
 * addViewsFromProduct clears the row and inflates one item per product through addMView. addMView
 * sizes each image to a third of the screen and loads the thumbnail with AQuery. The inflater,
 * AQuery and placeholder bitmap are created in onFinishInflate, so the view must be inflated from
 * a layout before any product is added.
 */
package com.ralritec.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.ralritec.entity.sr.NearbyProduct;
import com.ralritec.util.Utils;
import com.cailongwang.R;

import java.util.List;

public class ShopListProductView extends LinearLayout {

	public ShopListProductView(Context context) {
		super(context);
		setOrientation(LinearLayout.HORIZONTAL);
	}

	public ShopListProductView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.HORIZONTAL);
	}

	private LayoutInflater mInflater;
	private AQuery aq;
	private Bitmap defaultBtp;
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mInflater = LayoutInflater.from(getContext());
		aq=new AQuery(getContext());
		defaultBtp = BitmapFactory.decodeResource(getResources(), R.drawable.default_130x130);   
	}
	
	public void addViewsFromProduct(List<NearbyProduct> mNearbyProductList){
		removeAllViews(); 
		int i=0;
		for (NearbyProduct item : mNearbyProductList) {
			// Stops after three items; a shorter list shows fewer.
			if(i>=3){
				break;
			}
			
			addMView(item);
			
			i++;
		}
		
	}

	public void addMView(NearbyProduct item) {
		View converView = mInflater.inflate(R.layout.view_sr_shop_list_grid_item, null);
		ViewHolder viewHolder = new ViewHolder(); 
		converView.setTag(viewHolder);
		viewHolder.product_img = (ImageView) converView.findViewById(R.id.product_img);
		// Screen width is converted to dp, reduced by 30 dp, split in three and converted back to
		// px: 1080 px at density 3 is 360 dp, then 110 dp, then 330 px.
		int w = Utils.px2dip(getContext(), Utils.getScreenWidth(getContext()));
		w = (w-30)/3;
		w = Utils.dip2px(getContext(), w);
		LinearLayout.LayoutParams pp = new LinearLayout.LayoutParams(w, w);
		viewHolder.product_img.setLayoutParams(pp);
		
		viewHolder.product_price = (TextView) converView.findViewById(R.id.product_price);
		viewHolder.product_spec = (TextView) converView.findViewById(R.id.product_spec);
		if(!item.Thumbnail.equals(viewHolder.product_img.getTag())){
			// Skips the memory cache but uses the file cache and asks for a target width of 0.6 ×
			// w. defaultBtp shows until the image arrives, and the default drawable is the
			// fallback on failure.
			aq.id(viewHolder.product_img).image(item.Thumbnail+"", false, true, (int) (w*0.6), R.drawable.default_130x130,defaultBtp, -1);
			viewHolder.product_img.setTag(item.Thumbnail);
		}
		viewHolder.product_price.setText("￥"+item.getPrice());
		// Joins unit count and unit name after a slash, so 500 and "g" give "/500g".
		viewHolder.product_spec.setText("/"+item.UnitNum+item.UnitName);
		addView(converView);
	}
	
	
	class ViewHolder {
		ImageView product_img;
		TextView product_price;
		TextView product_spec;
	}
}
