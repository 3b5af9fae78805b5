/*
 * Backs a vertical product list whose rows show thumbnail, name, coloured spec text, price, and
 * either a stock notice or an add-to-cart button. Rows are inflated once and recycled through a
 * ViewHolder in the view tag. A row tap opens the product detail screen with the product in the
 * Intent; a button tap goes to the IProductSelect passed at construction, which is also the
 * callback type ProductListGridViewAdapter takes.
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
import android.widget.TextView;

import com.androidquery.AQuery;
import com.ralritec.activity.CommonProductDetail2Activity;
import com.ralritec.entity.Product;
import com.ralritec.util.SpannableUtils;
import com.ralritec.util.Utils;
import com.cailongwang.R;

import java.util.List;

public class ProductListListViewAdapter extends BaseAdapter {
	/**
	 * Must be non-null whenever a product with stock is shown, since its button calls it without a
	 * check.
	 */
	private IProductSelect ip;
	private AQuery aq;
	private List<Product> list;
	private LayoutInflater mInflater;
	private Context context;
	private Bitmap defaultBtp;

	public ProductListListViewAdapter(Context context, List<Product> list,
			IProductSelect ip) {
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
					R.layout.view_product_list_list_item, null);
			viewHolder.mProductImage = (ImageView) convertView
					.findViewById(R.id.product_list_item_img);
			viewHolder.mProductName = (TextView) convertView
					.findViewById(R.id.product_list_item_name);
			viewHolder.mProductSpec = (TextView) convertView
					.findViewById(R.id.product_list_item_spec);
			viewHolder.mProductPrice = (TextView) convertView
					.findViewById(R.id.product_list_item_price);
			viewHolder.no_stock = (TextView) convertView
					.findViewById(R.id.no_stock);
			viewHolder.add_cart = (Button) convertView
					.findViewById(R.id.add_cart);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		if (!item.Thumbnail.equals(viewHolder.mProductImage.getTag())) {
			// Unlike the grid adapters, the requested width is a fixed 80 converted by dip2px, not
			// derived from screen width.
			aq.id(viewHolder.mProductImage).image(item.Thumbnail, false, true,
					Utils.dip2px(context, 80), R.drawable.default_130x130, defaultBtp, -1);
			viewHolder.mProductImage.setTag(item.Thumbnail);
		}
		viewHolder.mProductName.setText(item.ProductName + "");
		// The label and the spec plus unit rate are passed as two words with two colour strings,
		// and the styled result from getSString becomes the text.
		viewHolder.mProductSpec.setText(new SpannableUtils()
				.words("规格: ", item.getSpecification() + item.UnitRate)
				.colors("#7c7c7c", "#333333").getSString());
		viewHolder.mProductPrice.setText("￥ " + item.getPrice());

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						CommonProductDetail2Activity.class);
				intent.putExtra("ProductID", item.ProductID);
				// Passing the whole Product needs it to be Serializable or Parcelable; the detail
				// screen also gets the ID on its own key.
				intent.putExtra("Product", item);

				context.startActivity(intent);
			}
		});

		// Resets both views on every bind so recycled rows never carry over the previous product's
		// stock state; stock of zero or less counts as out of stock.
		if (item.Stock <= 0) {
			viewHolder.no_stock.setVisibility(View.VISIBLE);
			viewHolder.add_cart.setVisibility(View.GONE);
		} else {
			viewHolder.no_stock.setVisibility(View.GONE);
			viewHolder.add_cart.setVisibility(View.VISIBLE);
		}

		// Rebound each time so the captured item matches the row's current position.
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

	/**
	 * Callback through which the list and grid adapters report an add-to-cart tap with the tapped
	 * product; the implementer decides what adding to cart means.
	 */
	public interface IProductSelect {
		public void onAddCart(Product item);
	}
}
