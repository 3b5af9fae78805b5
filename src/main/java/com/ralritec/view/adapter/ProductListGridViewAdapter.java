/*
 * Backs a product grid with square thumbnails, a stock notice and an add-to-cart button on each
 * cell. Cells are inflated once, sized once and recycled through a ViewHolder stored in the view
 * tag. Tapping a cell opens the product detail screen with the product in the Intent, while
 * tapping the button hands the product to the IProductSelect callback, so cart handling stays with
 * whoever built the adapter.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.ralritec.activity.CommonProductDetail2Activity;
import com.ralritec.entity.Product;
import com.ralritec.util.Utils;
import com.cailongwang.R;

import java.util.List;

public class ProductListGridViewAdapter extends BaseAdapter {
	/**
	 * Receives add-to-cart taps; it reuses the interface declared in ProductListListViewAdapter,
	 * so both adapters can share one handler.
	 */
	private ProductListListViewAdapter.IProductSelect ip;
	private AQuery aq;
	private List<Product> list;
	private LayoutInflater mInflater;
	private Context context;
	private Bitmap defaultBtp;

	public ProductListGridViewAdapter(Context context, List<Product> list, ProductListListViewAdapter.IProductSelect ip) {
		this.ip = ip;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Product item = list.get(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.view_xs_product_list_grid_item, null);
			viewHolder.mProductImage = (ImageView) convertView
					.findViewById(R.id.product_list_grid_img);
			
			// square image, half the screen width minus margins
			int w = Utils.px2dip(context, Utils.getScreenWidth(context));
			// e.g. if px2dip gives 360, (360 - 1) / 2 = 179 by integer division, minus 20 gives
			// 159 before converting back through dip2px.
			w = (w - 1) / 2 - 20;
			w = Utils.dip2px(context, w);

			// Square size is set only when the cell is first inflated; recycled cells keep it, so
			// a change in screen width is not picked up without new cells.
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(w, w);
			viewHolder.mProductImage.setLayoutParams(p);

			viewHolder.mProductName = (TextView) convertView
					.findViewById(R.id.product_list_grid_name);
			viewHolder.mProductSpec = (TextView) convertView
					.findViewById(R.id.product_list_grid_spec);
			viewHolder.mProductPrice = (TextView) convertView
					.findViewById(R.id.product_list_grid_price);


			// This layout has stock and cart views that view_product_list_grid_item is not shown
			// to need; the ids must exist in view_xs_product_list_grid_item or these fields are
			// null.
			viewHolder.no_stock = (TextView) convertView
					.findViewById(R.id.no_stock);
			viewHolder.add_cart = (Button) convertView
					.findViewById(R.id.add_cart);
			
			

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		if (!item.Thumbnail.equals(viewHolder.mProductImage.getTag())) {
			int w = Utils.px2dip(context, Utils.getScreenWidth(context));
			// Same width as the square image, recomputed here; the request then asks for 60% of
			// it, e.g. 477 becomes 286.
			w = (w - 1) / 2 - 20;
			w = Utils.dip2px(context, w);

			aq.id(viewHolder.mProductImage).image(item.Thumbnail, false, true, (int)(w*.6),
					R.drawable.default_130x130, defaultBtp, -1);
			viewHolder.mProductImage.setTag(item.Thumbnail);
		}
		viewHolder.mProductName.setText(item.ProductName + "");
		viewHolder.mProductSpec.setText("/" + item.getSpecification()
				+ item.UnitRate);
		viewHolder.mProductPrice.setText("￥" + item.getPrice());

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						CommonProductDetail2Activity.class);
				intent.putExtra("ProductID", item.ProductID);
				intent.putExtra("Product", item);

				context.startActivity(intent);
			}
		});
		
		// Both branches set both views because a recycled cell keeps the visibility left by its
		// previous product; zero or negative stock hides the button.
		if(item.Stock <= 0){
			viewHolder.no_stock.setVisibility(View.VISIBLE);
			viewHolder.add_cart.setVisibility(View.GONE);
		}
		else{
			viewHolder.no_stock.setVisibility(View.GONE);
			viewHolder.add_cart.setVisibility(View.VISIBLE);
		}
		
		// Set even when the button is hidden, so the listener always holds the current product if
		// the cell is later reused for an item in stock.
		viewHolder.add_cart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ip.onAddCart(item);
			}
		});

		return convertView;
	}

	private class ViewHolder {
		ImageView mProductImage;
		TextView mProductName;
		TextView mProductSpec;
		TextView mProductPrice;
		TextView no_stock;
		Button add_cart;
	}
}
