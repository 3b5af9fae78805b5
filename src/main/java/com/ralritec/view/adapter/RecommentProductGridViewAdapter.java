/*
 * Backs the grid of recommended products on the main page, showing thumbnail, name, spec and price
 * in each cell. Cells are inflated once and recycled through a ViewHolder held in the view tag. A
 * tap hands the product to JumpBridge.ProductJump, which decides where to go, rather than building
 * an Intent here.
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
import android.widget.TextView;

import com.androidquery.AQuery;
import com.ralritec.activity.helper.JumpBridge;
import com.ralritec.entity.Product;
import com.ralritec.util.Utils;
import com.cailongwang.R;

import java.util.List;

// 主页面推荐产品显示

public class RecommentProductGridViewAdapter extends BaseAdapter {
	private AQuery aq;
	/**
	 * Same list object the caller passed; the adapter reads its size and items on every call.
	 */
	private List<Product> list;
	private LayoutInflater mInflater;
	private Context context;
	private Bitmap defaultBtp;

	public RecommentProductGridViewAdapter(Context context, List<Product> list) {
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
		// Position is reused as the ID, so IDs shift if items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Product item = list.get(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.view_main_recoment_product_list_grid_item, null);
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

		// The image view's tag remembers the URL last requested, so rebinding a cell to the same
		// product does not start another load; Thumbnail must not be null.
		if (!item.Thumbnail.equals(viewHolder.mProductImage.getTag())) {
			// A fixed 80 through dip2px, then 60% of it; e.g. if dip2px returns 240, the request
			// asks for 144.
			int w = Utils.dip2px(context, 80);

			aq.id(viewHolder.mProductImage).image(item.Thumbnail, false, true, (int)(w*.6),
					R.drawable.default_130x130, defaultBtp, -1);
			viewHolder.mProductImage.setTag(item.Thumbnail);
		}

		viewHolder.mProductName.setText(item.ProductName + "");
		viewHolder.mProductSpec.setText("/" + item.getSpecification()
				+ item.UnitRate);
		viewHolder.mProductPrice.setText("￥ " + item.getPrice());

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is replaced on each bind so it captures this cell's current
				// product.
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
