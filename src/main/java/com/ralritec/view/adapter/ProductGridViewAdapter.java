/*
 * Backs a product grid whose cells show thumbnail, name, spec and price, and open the product
 * detail screen when tapped. Cells are inflated once and recycled through a ViewHolder kept in the
 * view tag. Each bind reloads the image only when the URL differs from the one already requested
 * for that image view, then resets the texts and the click handler.
 */
package com.ralritec.view.adapter;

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
import com.ralritec.activity.CommonProductDetail2Activity;
import com.ralritec.entity.Product;
import com.ralritec.util.Utils;
import com.cailongwang.R;

import java.util.List;

public class ProductGridViewAdapter extends BaseAdapter {
	private AQuery aq;
	/**
	 * Kept by reference, not copied; getCount and getView read it on every call, so edits to it
	 * show only after the grid redraws.
	 */
	private List<Product> list;
	private LayoutInflater mInflater;
	private Context context;
	private Bitmap defaultBtp;

	public ProductGridViewAdapter(Context context, List<Product> list) {
		this.context = context;
		this.aq = new AQuery(context);
		this.list = list;
		this.mInflater = LayoutInflater.from(context);
		this.defaultBtp = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.default_130x130);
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
		// IDs are just positions, so they are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Product item = list.get(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.view_product_list_grid_item, null);
			viewHolder.mProductImage = (ImageView) convertView
					.findViewById(R.id.product_list_grid_img);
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

		// Tag comparison skips a request when a recycled cell already asked for this same URL; a
		// null Thumbnail would throw here.
		if (!item.Thumbnail.equals(viewHolder.mProductImage.getTag())) {
			int w = Utils.px2dip(context, Utils.getScreenWidth(context));
			w = (w - 15) / 2;
			w = Utils.dip2px(context, w);

			// Requested width is 60% of the computed cell width, truncated; e.g. if dip2px gives
			// 516, the request asks for 309.
			aq.id(viewHolder.mProductImage).image(item.Thumbnail, false, true, (int)(w*.6),
					R.drawable.default_130x130, defaultBtp, -1);
			viewHolder.mProductImage.setTag(item.Thumbnail);
		}
		viewHolder.mProductName.setText(item.ProductName + "");
		viewHolder.mProductSpec.setText("规格: " + item.getSpecification()
				+ item.UnitRate);
		viewHolder.mProductPrice.setText("￥ " + item.getPrice());

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						CommonProductDetail2Activity.class);
				intent.putExtra("ProductID", item.ProductID);
				// The Product object itself goes into the Intent, which only compiles if Product
				// is Serializable or Parcelable; the ID is also sent separately under ProductID.
				intent.putExtra("Product", item);

				context.startActivity(intent);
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
