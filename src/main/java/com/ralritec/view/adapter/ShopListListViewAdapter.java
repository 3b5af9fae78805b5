/*
 * Shows shops as rows with a logo, name and star rating, and opens the shop's home screen when a
 * row is tapped. Logos load through AQuery. The URL last requested for an ImageView is kept as its
 * tag, so binding the same URL again to a recycled row skips the reload.
 */
package com.ralritec.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.ralritec.activity.ShopHomeActivity;
import com.ralritec.entity.ShopWeb;
import com.ralritec.util.Utils;
import com.cailongwang.R;

import java.util.List;

public class ShopListListViewAdapter extends BaseAdapter{
	private List<ShopWeb> list;
	private LayoutInflater mInflater;
	private Context context;
	/**
	 * One AQuery instance is shared by all rows.
	 */
	private AQuery aq;
	public ShopListListViewAdapter(Context context,List<ShopWeb> list) {
		aq=new AQuery(context);
		this.context=context;
		// The list is stored as given, not copied.
		this.list=list;
		mInflater=LayoutInflater.from(context);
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
		ViewHolder mViewHolder;
		if(convertView==null){
			mViewHolder=new ViewHolder();
			convertView=mInflater.inflate(R.layout.view_shop_list_item,null);
			mViewHolder.shop_logo=(ImageView) convertView.findViewById(R.id.shop_logo);
			mViewHolder.shop_name=(TextView) convertView.findViewById(R.id.shop_name);
			mViewHolder.shop_level=(RatingBar) convertView.findViewById(R.id.shop_level);
			// 设置RatingBar的高度
			Drawable d = context.getResources().getDrawable(R.drawable.shop_ratingbar);
			// The rating bar's height is pinned to the intrinsic height of the rating drawable,
			// with wrap-content width; this runs once per inflated row.
			android.widget.LinearLayout.LayoutParams p= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, d.getIntrinsicHeight() );
			mViewHolder.shop_level.setLayoutParams(p);
			convertView.setTag(mViewHolder);
		}else{
			mViewHolder=(ViewHolder) convertView.getTag();
		}
		final ShopWeb item=list.get(position);
		// A null logo is replaced by an empty string on the item itself, so the equals call below
		// cannot throw.
		if(item.Logo==null) item.Logo = "";
		// A freshly inflated row has no tag, so its first bind always requests the image.
		if(!item.Logo.equals(mViewHolder.shop_logo.getTag())){
			// Loads with memory cache off and file cache on, targets a width of 80dp in pixels,
			// and shows the default image as fallback.
			aq.id(mViewHolder.shop_logo).image(""+item.Logo, false, true, Utils.dip2px(context, 80), R.drawable.default_130x130, null,-1);
			mViewHolder.shop_logo.setTag(item.Logo);
		}
		mViewHolder.shop_name.setText(""+item.Name);
		// Level is passed unchanged as the star rating.
		mViewHolder.shop_level.setRating(item.Level);
		
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context,ShopHomeActivity.class);
				// The tapped shop's ShopID is captured when the row is bound.
				intent.putExtra("ShopID", item.ShopID);
				context.startActivity(intent);
			}
		});
		return convertView;
	}
	private class ViewHolder{
		ImageView shop_logo;
		TextView shop_name;
		RatingBar shop_level;
	}
}
