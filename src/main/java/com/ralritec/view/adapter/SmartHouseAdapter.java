/*
 * Lists the items of one SmartBoxMap, showing each as a bold name followed by its address in
 * parentheses. Items of Type 2 show a "go shop" button. Pressing it checks for a cached token;
 * with one, it caches the whole box under "cache_history_select" and opens the product screen for
 * that item's BoxID, otherwise it shows a login toast. The context passed in must be a
 * SmartHouseActivity, because the constructor casts it.
 */
package com.ralritec.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralritec.activity.SmartHouseActivity;
import com.ralritec.activity.SmartHouseProductActivity;
import com.ralritec.entity.BoxItem;
import com.ralritec.entity.SmartBoxMap;
import com.ralritec.util.ACache;
import com.cailongwang.R;

import java.util.List;

public class SmartHouseAdapter extends BaseAdapter {

	
	private LayoutInflater mInflater;
	private List<BoxItem> BoxItemsList;
	private SmartHouseActivity activity;
	private SmartBoxMap box;
	private ACache mCache;
	public SmartHouseAdapter(Context context, SmartBoxMap box) {
		mInflater = LayoutInflater.from(context);
		this.box = box;
		// Rows are read from the box's own list, not a copy.
		this.BoxItemsList = box.BoxItemsList;
		activity = ((SmartHouseActivity) context);
		// The disk cache that holds the login token and receives the selected box.
		mCache = ACache.get(context);
	}

	@Override
	public int getCount() {
		return BoxItemsList.size();
	}

	@Override
	public Object getItem(int position) {
		return BoxItemsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder=null;
		if(convertView==null){
			convertView=mInflater.inflate(R.layout.view_smart_house_item, null);
			viewHolder= new ViewHolder();
			// 地址数据
			viewHolder.community_name = (TextView) convertView.findViewById(R.id.community_name);
			// 进入商店按钮
			viewHolder.go_shop = (RelativeLayout) convertView.findViewById(R.id.go_shop);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder) convertView.getTag();
		}
		final BoxItem item = BoxItemsList.get(position);
		//地址
		String info = item.Name +" ("+item.Address+")";
		SpannableString WordtoSpan = new SpannableString(info);
		StyleSpan span = new StyleSpan(Typeface.BOLD);
		// For Name "Lake" and Address "No.3", info is "Lake (No.3)": characters 0–3 get bold and
		// 14dip, and characters 4–11, from the space to the end, get 13dip. The true flag makes
		// the sizes dip, not pixels.
		WordtoSpan.setSpan(span, 0, item.Name.length() , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		WordtoSpan.setSpan(new AbsoluteSizeSpan(14,true), 0, item.Name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		WordtoSpan.setSpan(new AbsoluteSizeSpan(13,true), item.Name.length(), info.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		viewHolder.community_name.setText(WordtoSpan);
		//小区小店
		if(item.Type == 2){
			// Visibility is set in both branches because recycled rows keep their previous state.
			viewHolder.go_shop.setVisibility(View.VISIBLE);
			viewHolder.go_shop.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String token = mCache.getAsString("token");
					// Only a missing token counts as logged out.
					if(token==null){
						activity.toast("亲，请先登录!");
					}else{
						// The whole box is cached, not just the chosen item, before the product
						// screen opens.
						mCache.put("cache_history_select",box);
						Intent intent = new Intent(activity,SmartHouseProductActivity.class);
						intent.putExtra("SmartBoxID",item.BoxID);
						activity.startActivity(intent);
					}
				}
			});
		}else{
			viewHolder.go_shop.setVisibility(View.GONE);
		}
		
		
		return convertView;
	}
	public class ViewHolder {
		
		TextView community_name;
		RelativeLayout go_shop;
	}
}
