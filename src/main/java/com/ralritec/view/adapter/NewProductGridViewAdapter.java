/*
 * Fills a grid of products. Each cell shows a square image sized from the screen width, the name,
 * a spec line with the unit rate, and the price. Taps are handed to JumpBridge.ProductJump, which
 * chooses the destination from the product.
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
import com.ralritec.activity.helper.JumpBridge;
import com.ralritec.entity.Product;
import com.ralritec.util.Utils;
import com.cailongwang.R;

import java.util.List;

public class NewProductGridViewAdapter extends BaseAdapter {

	private Bitmap defaultBtp;
	private AQuery aq;
	private Context context;
	private List<Product> list;
	private LayoutInflater mInflater;

	public NewProductGridViewAdapter(Context context, List<Product> list) {
		super();
		this.context = context;
		this.aq = new AQuery(context);
		this.list = list;
		this.mInflater = LayoutInflater.from(context);

		defaultBtp=BitmapFactory.decodeResource(context.getResources(), R.drawable.default_130x130);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		final Product item = list.get(position);

		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.view_main_new_product_list_grid_item, null);

			viewHolder.mProductImage = (ImageView) convertView
					.findViewById(R.id.product_list_grid_img);
			// The cell size is worked out as the screen width in dp, minus 22dp of margin, divided
			// by 3, minus 10dp, then converted back to pixels. For example, a 360dp screen gives
			// (360-22)/3 = 112 with integer division, minus 10 = 102dp.
			int w = Utils.px2dip(context, Utils.getScreenWidth(context));
			w = (w - 11 * 2) / 3 - 10;
			w = Utils.dip2px(context, w);
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(w, w);
			// The width and height are the same, so the image is always square.
			viewHolder.mProductImage.setLayoutParams(p);
			viewHolder.mProductName = (TextView) convertView
					.findViewById(R.id.product_list_grid_name);
			viewHolder.mProductSpec = (TextView) convertView
					.findViewById(R.id.product_list_grid_spec);
			viewHolder.mProductPrice = (TextView) convertView
					.findViewById(R.id.product_list_grid_price);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The same tag check as the other adapters skips reloading an unchanged URL. The width is
		// computed again here because this branch also runs for recycled views.
		if (!item.Thumbnail.equals(viewHolder.mProductImage.getTag())) {
			int w = Utils.px2dip(context, Utils.getScreenWidth(context));
			w = (w - 11 * 2) / 3 - 10;
			w = Utils.dip2px(context, w);

			// The image is requested at 60% of the cell width, so the decoded bitmap is smaller
			// than the cell it fills.
			aq.id(viewHolder.mProductImage).image(item.Thumbnail+"", false, true,
					(int)(w*0.6), R.drawable.default_130x130, defaultBtp,
					-1);
			viewHolder.mProductImage.setTag(item.Thumbnail);
		}

		viewHolder.mProductName.setText(item.ProductName + "");
		// The spec and UnitRate are joined with no separator after a leading slash.
		viewHolder.mProductSpec.setText("/"+item.getSpecification() + item.UnitRate);
		viewHolder.mProductPrice.setText("￥ " + item.getPrice());

		// The listener is reset on every bind so a recycled cell jumps to its current product.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				JumpBridge.ProductJump(context, item);
			}
		});

		return convertView;
	}

	private class ViewHolder {
		ImageView mProductImage;
		TextView mProductName;
		TextView mProductSpec;
		TextView mProductPrice;
	}
}
