/*
 * Renders product rows whose labels, price fields and action button depend on a filter mode set
 * through setCurrentPointFiter. The same mode decides which detail screen a tap on the row or its
 * button opens. getView reuses a cached ViewHolder, loads the thumbnail through AQuery only when
 * its URL differs from the one tagged on the image, and takes the coin price from the first
 * ProductPriceList entry with PriceType 2. Modes 1 and 2 show stock, sales, coin price and a
 * struck-through market price. Modes 3 and 4 show the specification and hide the coin price, and
 * mode 3 adds a medal tag from Level. Rows already shown keep their old bindings until they are
 * rebound.
 */
package com.ralritec.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.ralritec.activity.CommonProductDetail2Activity;
import com.ralritec.activity.PointProductDetail2Activity;
import com.ralritec.entity.Product;
import com.ralritec.entity.ProductPrice;
import com.ralritec.util.SpannableUtils;
import com.ralritec.util.Utils;
import com.cailongwang.R;

import java.util.List;

public class PointProductListListViewAdapter extends BaseAdapter {
	private AQuery aq;
	private List<Product> list;
	private LayoutInflater mInflater;
	/**
	 * Decoded once here and passed to every AQuery load as the preset image, with the same
	 * drawable id as fallback.
	 */
	private Bitmap defaultBtp;
	private Context context;
	/**
	 * The display mode, 1 to 4, read both when a row is bound and when it is clicked. Other values
	 * match no case in either switch, so rows keep their recycled texts and taps do nothing.
	 */
	private int CurrentPointFiter = 1;

	public PointProductListListViewAdapter(Context context,List<Product> list) {
		this.context = context;
		this.aq = new AQuery(context);
		this.list = list;
		mInflater = LayoutInflater.from(context);
		defaultBtp = BitmapFactory.decodeResource(context.getResources(),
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
		ViewHolder holder = null;
		final Product item =  list.get(position);
		if (convertView == null) {

			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.view_point_product_item,
					null);
			holder.diver = convertView.findViewById(R.id.diver);
			holder.mProductImage = (ImageView) convertView
					.findViewById(R.id.product_list_item_img);
			holder.point_product_tag = (TextView) convertView
					.findViewById(R.id.point_product_tag);
			holder.product_list_item_name = (TextView) convertView
					.findViewById(R.id.product_list_item_name);
			holder.product_item_num_and_sales = (TextView) convertView
					.findViewById(R.id.product_item_num_and_sales);
			holder.product_point = (TextView) convertView
					.findViewById(R.id.product_point);
			holder.product_older_price = (TextView) convertView
					.findViewById(R.id.product_older_price);
			holder.mProductJoin = (Button) convertView
					.findViewById(R.id.product_list_item_join);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// In this list the divider shows only on the first row. Both branches run because recycled
		// rows keep their old visibility.
		if (position == 0)
			holder.diver.setVisibility(View.VISIBLE);
		else
			holder.diver.setVisibility(View.GONE);

		// The image tag remembers which URL was last requested for this ImageView, so a recycled
		// row already showing the same thumbnail skips reloading. equals is called on
		// item.Thumbnail, so that field must be non-null.
		if(!item.Thumbnail.equals(holder.mProductImage.getTag())){
			aq.id(holder.mProductImage).image(
					item.Thumbnail + "",
					false, true, Utils.dip2px(context, 80), R.drawable.default_130x130,
					defaultBtp, AQuery.FADE_IN);
			
			holder.mProductImage.setTag(item.Thumbnail);
		}
		holder.product_list_item_name.setText(item.ProductName
				+ "");

		// Stays empty when no price has PriceType 2, and then the coin label shows only the 金币
		// suffix.
		String integral = "";
		//积分产品根据积分价格进行展示
		for (ProductPrice pp : item.ProductPriceList) {
			if (pp.PriceType == 2) {
				integral = pp.getPrice();
				break; 
			}
		}

		
        
		// Reset to the common case on every bind because modes 3 and 4 change these views and rows
		// are recycled.
		holder.point_product_tag.setVisibility(View.GONE);
		holder.product_point.setVisibility(View.VISIBLE);
		switch (CurrentPointFiter) {
		case 1:
			// The total is Stock + Sales: stock 8 and sales 2 shows 共: 10份 and 已售: 2份.
			holder.product_item_num_and_sales.setText(new SpannableUtils()
					.words("共: ",
							(item.Stock + item.Sales) + "份", "  已售: ",
							item.Sales + "份")
					.colors("#7c7c7c", "#333333", "#7c7c7c", "#333333")
					.getSString());
			holder.product_point.setText(integral + "金币");
			holder.product_older_price.setText("市场价：￥ "+ item.getPrice());
			// setFlags replaces the paint's flags rather than adding to them, so strike-through
			// and anti-aliasing become the only flags.
			holder.product_older_price.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

			holder.mProductJoin
					.setBackgroundResource(R.drawable.round_shape_fen_5);
			holder.mProductJoin.setText("立即参与");

			break;
		case 2:
			// Same texts as mode 1; only the button differs, grey with 评价中.
			holder.product_item_num_and_sales.setText(new SpannableUtils()
					.words("共: ",
							(item.Stock + item.Sales) + "份", "  已售: ",
							item.Sales + "份")
					.colors("#7c7c7c", "#333333", "#7c7c7c", "#333333")
					.getSString());
			holder.product_point.setText(integral + "金币");
			holder.product_older_price.setText("市场价：￥ " + item.getPrice());
			holder.product_older_price.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

			holder.mProductJoin.setBackgroundResource(R.drawable.round_shape_gray_5);
			holder.mProductJoin.setText("评价中");
			break;
		case 3:
			holder.product_item_num_and_sales.setText("规格:  "
					+ item.getSpecification() + item.UnitRate);
			holder.product_point.setVisibility(View.INVISIBLE);
			holder.product_older_price.setText("市场价：￥ " + item.getPrice());

			holder.mProductJoin
					.setBackgroundResource(R.drawable.round_shape_fen_5);
			holder.mProductJoin.setText("去购买");
			holder.point_product_tag.setVisibility(View.VISIBLE);
			// A Level outside 1 to 3 leaves the tag visible, with the text and colour the recycled
			// row last had.
			switch (item.Level) {
			case 1:
				holder.point_product_tag.setText("铜牌");
				holder.point_product_tag.setBackgroundColor(Color.rgb(255, 180, 0));
				break;
			case 2:
				holder.point_product_tag.setText("银牌");
				holder.point_product_tag.setBackgroundColor(Color.rgb(255,105, 0));
				break;
			case 3:
				holder.point_product_tag.setText("金牌");
				holder.point_product_tag.setBackgroundColor(Color.rgb(255,55, 0));
				break;
			}
			break;
		case 4:
			holder.product_item_num_and_sales.setText("规格:  "
					+ item.getSpecification() + item.UnitRate);
			holder.product_point.setVisibility(View.INVISIBLE);
			holder.product_older_price.setText("市场价：￥ " + item.getPrice());

			holder.mProductJoin
					.setBackgroundResource(R.drawable.round_shape_gray_5);
			holder.mProductJoin.setText("未授牌");
			break;
		}
		// A new listener is made on each bind and captures this row's item, so a recycled view
		// opens the product it now shows. It reads CurrentPointFiter when clicked, not when bound.
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (CurrentPointFiter) {
				case 1:
				case 2:
					// Modes 1 and 2 open the points detail screen and pass the mode as PointFiter
					// along with the product and its id.
					Intent intent = new Intent(context,PointProductDetail2Activity.class);
					intent.putExtra("ProductID", item.ProductID);
					intent.putExtra("PointFiter",CurrentPointFiter);
					intent.putExtra("Product", item);
					context.startActivity(intent);
					break;
				case 3:
					//buy
					Intent intent2 = new Intent(context, CommonProductDetail2Activity.class);
					intent2.putExtra("ProductID", item.ProductID);
					intent2.putExtra("Product", item);
					context.startActivity(intent2);
					break;
				case 4:
					// Mode 4 opens the same common detail screen as mode 3, but with IsShowBuy set
					// to false.
					Intent intent3 = new Intent(context, CommonProductDetail2Activity.class);
					intent3.putExtra("ProductID", item.ProductID);
					intent3.putExtra("Product", item);
					intent3.putExtra("IsShowBuy",false);
					context.startActivity(intent3);
					break;
				
				}
				
			}
		};
		// The row and its button share one listener, so either tap opens the same screen.
		convertView.setOnClickListener(listener);
		holder.mProductJoin.setOnClickListener(listener);

		return convertView;
	}

	public void setCurrentPointFiter(int fiter) {
		CurrentPointFiter = fiter;
	}

	private class ViewHolder {
		ImageView mProductImage;
		TextView point_product_tag;
		TextView product_list_item_name;
		TextView product_item_num_and_sales;
		TextView product_point;
		TextView product_older_price;
		Button mProductJoin;
		View diver;
	}

}
