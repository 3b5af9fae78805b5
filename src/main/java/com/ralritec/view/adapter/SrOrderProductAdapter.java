/*
 * Shows the products of an order with a thumbnail, name, price of the selected standard, unit size
 * and count. Thumbnails load through AQuery with one default bitmap, decoded in the constructor,
 * as placeholder. The last row gets a plain white background and the others a background drawable
 * with a line.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.ralritec.entity.sr.NearbyProduct;
import com.ralritec.util.Utils;
import com.cailongwang.R;

import java.util.List;

public class SrOrderProductAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<NearbyProduct> list;
	private AQuery aq;
	private Context context;
	private Bitmap defaultBtp;

	public SrOrderProductAdapter(Context context, List<NearbyProduct> list) {
		this.context = context;
		this.list = list;
		aq = new AQuery(context);
		this.mInflater = LayoutInflater.from(context);
		// Decoded once and shared by every row as the preset image, instead of decoding per bind.
		defaultBtp = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_130x130);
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
		final NearbyProduct item = list.get(position);
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.view_sr_order_product_item, null);
			convertView.setTag(viewHolder);
			viewHolder.ly_pr = (RelativeLayout) convertView.findViewById(R.id.ly_pr);
			viewHolder.product_img = (ImageView) convertView.findViewById(R.id.product_img);
			viewHolder.product_name = (TextView) convertView.findViewById(R.id.product_name);
			viewHolder.product_price = (TextView) convertView.findViewById(R.id.product_price);
			viewHolder.product_spec = (TextView) convertView.findViewById(R.id.product_spec);
			viewHolder.product_num = (TextView) convertView.findViewById(R.id.product_num);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Set on every bind because rows are recycled between positions.
		if (position == list.size() - 1) {
			viewHolder.ly_pr.setBackgroundResource(R.color.white);
		} else {
			viewHolder.ly_pr.setBackgroundResource(R.drawable.sr_add_addr_bg_line);
		}

		// Appending "" turns a null Thumbnail into the string "null". The image is requested with
		// an 80dp target width converted to pixels, with default_130x130 as the fallback and
		// defaultBtp shown while loading.
		aq.id(viewHolder.product_img).image(item.Thumbnail + "", false, true, Utils.dip2px(context, 80), R.drawable.default_130x130, defaultBtp, AQuery.FADE_IN);
		viewHolder.product_name.setText(item.Name);
		viewHolder.product_price.setText("￥" + String.format("%.2f", item.SelectedStandard.Price));
		// Requires SelectedStandard to be non-null and UnitNum non-empty, and only its first
		// element is used; UnitNum [500] with UnitName "g" gives "/500g".
		viewHolder.product_spec.setText("/" + item.SelectedStandard.UnitNum.get(0) + item.SelectedStandard.UnitName);
		viewHolder.product_num.setText("* " + item.Num);
		return convertView;
	}

	class ViewHolder {
		RelativeLayout ly_pr;
		ImageView product_img;
		TextView product_name;
		TextView product_price;
		TextView product_spec;
		TextView product_num;
	}

}
