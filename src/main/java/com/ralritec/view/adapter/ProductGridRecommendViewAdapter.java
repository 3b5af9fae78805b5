/*
 * Shows related products as grid cells in the product detail screen, each with thumbnail, name,
 * spec and price. Tapping a cell calls back into the hosting CommonProductDetail2Activity with the
 * product ID instead of starting a new screen. getView inflates a cell once, keeps its child views
 * in a ViewHolder stored as the cell's tag, and rebinds that holder whenever the grid recycles the
 * cell.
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
import com.ralritec.activity.CommonProductDetail2Activity;
import com.ralritec.entity.Product;
import com.ralritec.util.Utils;
import com.cailongwang.R;

import java.util.List;

// 相关推荐 adapter
public class ProductGridRecommendViewAdapter extends BaseAdapter {
	private AQuery aq;
	private List<Product> list;
	private LayoutInflater mInflater;
	private Context context;
	/**
	 * Decoded once here and passed to every image request as the preset bitmap, so cells show it
	 * while their thumbnail loads.
	 */
	private Bitmap defaultBtp;
	private CommonProductDetail2Activity activity;

	public ProductGridRecommendViewAdapter(Context context, List<Product> list,
			CommonProductDetail2Activity activity) {
		this.context = context;
		this.aq = new AQuery(context);
		this.list = list;
		this.mInflater = LayoutInflater.from(context);
		this.activity = activity;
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
		// The position doubles as the ID, so IDs follow list order and shift when items move.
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

		// The image view's own tag holds the URL it last requested, so a recycled cell already
		// showing this URL skips a new request; Thumbnail must be non-null because equals is
		// called on it.
		if (!item.Thumbnail.equals(viewHolder.mProductImage.getTag())) {
			// Screen width goes through px2dip, loses 15, is halved with integer division, then
			// goes back through dip2px; e.g. if px2dip gives 360, (360 - 15) / 2 = 172.
			int w = Utils.px2dip(context, Utils.getScreenWidth(context));
			w = (w - 15) / 2;
			w = Utils.dip2px(context, w);

			aq.id(viewHolder.mProductImage).image(item.Thumbnail, false, true,
					(int) (w * .6), R.drawable.default_130x130, defaultBtp, -1);
			viewHolder.mProductImage.setTag(item.Thumbnail);
		}

		viewHolder.mProductName.setText(item.ProductName + "");
		viewHolder.mProductSpec.setText("规格: " + item.getSpecification()
				+ item.UnitRate);
		viewHolder.mProductPrice.setText("￥ " + item.getPrice());

		// Replaced on every bind so the listener captures this position's product, not the one the
		// recycled cell showed before.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.GetProductByID(item.ProductID, false);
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
