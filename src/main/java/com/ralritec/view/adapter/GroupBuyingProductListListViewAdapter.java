/*
 * Binds group-buying products into rows. Each row shows a thumbnail, the name, the shop name, the
 * price taken from the PriceType 3 entry, the sales count, a struck-through regular price, a
 * discount label and an ended marker. The discount label is derived from the two prices, and the
 * marker compares the product's EndTime with the device clock. Tapping a row opens the detail
 * activity and passes it the product ID and the product itself.
 */
package com.ralritec.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.ralritec.activity.GroupBuyingProductDetail2Activity;
import com.ralritec.entity.Product;
import com.ralritec.entity.ProductPrice;
import com.ralritec.util.Utils;
import com.cailongwang.R;

import java.util.Date;
import java.util.List;

public class GroupBuyingProductListListViewAdapter extends BaseAdapter {

	private Bitmap defaultBtp;
	private AQuery aq;
	private Context context;
	private List<Product> list;
	private LayoutInflater mInflater;

	public GroupBuyingProductListListViewAdapter(Context context,
			List<Product> list) {
		super();
		this.context = context;
		this.aq = new AQuery(context);
		this.list = list;
		this.mInflater = LayoutInflater.from(context);

		// The placeholder bitmap is decoded once here and reused as the preset image for every
		// row.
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		final Product item = list.get(position);

		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.view_group_buying_product_item, null);

			viewHolder.mProductImage = (ImageView) convertView
					.findViewById(R.id.product_list_item_img);
			viewHolder.mOver = (TextView) convertView
					.findViewById(R.id.group_buying_over);
			viewHolder.mProductName = (TextView) convertView
					.findViewById(R.id.product_list_item_name);
			viewHolder.mProductStoreName = (TextView) convertView
					.findViewById(R.id.product_item_store_name);
			viewHolder.mProductPrice = (TextView) convertView
					.findViewById(R.id.product_list_item_price);
			viewHolder.mProductVolume = (TextView) convertView
					.findViewById(R.id.product_list_item_volume);
			viewHolder.mProductOlderPrice = (TextView) convertView
					.findViewById(R.id.product_list_item_older_price);
			viewHolder.mProductJoin = (Button) convertView
					.findViewById(R.id.product_list_item_join);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The image tag records which Thumbnail was last requested for this view. A recycled view
		// that already shows the same URL skips the reload, which avoids repeated loads and
		// flicker.
		if (!item.Thumbnail.equals(viewHolder.mProductImage.getTag())) {
			// The image falls back to default_130x130 and shows defaultBtp while loading, at a
			// target width of 80dp converted to pixels.
			aq.id(viewHolder.mProductImage).image(item.Thumbnail+"", false, true,
					Utils.dip2px(context, 80), R.drawable.default_130x130, defaultBtp,
					-1);
			viewHolder.mProductImage.setTag(item.Thumbnail);
		}
		viewHolder.mProductName.setText("" + item.ProductName);
		viewHolder.mProductStoreName.setText("【" + item.ShopName + "】");

		// Takes the first price entry whose PriceType is 3. If there is none, integral stays
		// empty, so the price line shows only the currency sign.
		String integral = "";
		for (ProductPrice t : item.ProductPriceList) {
			if (t.PriceType == 3) {
				integral = t.getPrice();
				break;
			}
		}

		viewHolder.mProductPrice.setText(" ￥" + integral);

		viewHolder.mProductVolume.setText(" 已售: " + item.Sales + "份");

		viewHolder.mProductOlderPrice.setText("￥" + item.getPrice());
		// setFlags replaces all of the paint flags with strike-through plus anti-alias. This is
		// reapplied on every bind.
		viewHolder.mProductOlderPrice.getPaint().setFlags(
				Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		// The discount is the special price divided by the regular price, times 10, shown with one
		// decimal. For example, 45 / 60 * 10 = 7.5 gives "7.5折". Both strings must parse as
		// doubles.
		if (integral.length() > 0) {
			double dis = Double.parseDouble(integral)
					/ Double.parseDouble(item.getPrice()) * 10;
			viewHolder.mProductJoin.setText(String.format("%.1f", dis) + "折");
		} else {
			viewHolder.mProductJoin.setText("");
		}

		// 是否结束
		long nowTime = new Date().getTime();
		// EndTime is converted by Utils.serverDate2Time and compared with the device clock; an
		// equal time already counts as ended.
		long endTime = Utils.serverDate2Time(item.EndTime);

		if (nowTime >= endTime) {
			viewHolder.mOver.setVisibility(View.VISIBLE);
		} else {
			viewHolder.mOver.setVisibility(View.GONE);
		}

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						GroupBuyingProductDetail2Activity.class);
				intent.putExtra("ProductID", item.ProductID);
				// Passing the whole product as an extra requires Product to be Serializable or
				// Parcelable.
				intent.putExtra("Product", item);
				context.startActivity(intent);
			}
		});

		return convertView;
	}

	private class ViewHolder {
		ImageView mProductImage;
		TextView mOver;
		TextView mProductName;
		TextView mProductStoreName;
		TextView mProductPrice;
		TextView mProductVolume;
		TextView mProductOlderPrice;
		Button mProductJoin;
	}
}
