/*
 * Lists nearby shops by name; tapping a row's go_shop area opens SrShopActivity for that shop's
 * ShopID. It holds no state beyond the list given at construction.
 */
package com.ralritec.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralritec.activity.SrShopActivity;
import com.ralritec.entity.sr.ShopNearbyUser;
import com.cailongwang.R;

import java.util.List;

public class SrMapSelectAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;
	private List<ShopNearbyUser> ShopNearbyUserList;


	public SrMapSelectAdapter(Context context,
			List<ShopNearbyUser> ShopNearbyUserList
			) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.ShopNearbyUserList = ShopNearbyUserList;
	}
	
	@Override
	public int getCount() {
		return ShopNearbyUserList.size();
	}

	@Override
	public Object getItem(int position) {
		return ShopNearbyUserList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.view_sr_map_select_item, null);
			viewHolder = new ViewHolder();
			viewHolder.shop_name= (TextView) convertView.findViewById(R.id.shop_name);
			viewHolder.go_shop = (RelativeLayout)convertView.findViewById(R.id.go_shop);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The listener is set again on every bind, so a recycled row opens the shop now at this
		// position and not the one it showed before.
		final ShopNearbyUser item= ShopNearbyUserList.get(position);
		viewHolder.shop_name.setText(item.ShopName);
		viewHolder.go_shop.setOnClickListener(new View.OnClickListener()  {
			@Override
			public void onClick(View v) {
				
				Intent intent=new Intent(context,SrShopActivity.class);
				intent.putExtra("ShopID", item.ShopID);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Kept in the row's tag so recycled rows skip findViewById.
	 */
	public class ViewHolder {
		TextView shop_name;
		RelativeLayout go_shop;
	}
}
