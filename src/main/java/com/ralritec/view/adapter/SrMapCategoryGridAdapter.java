/*
 * Shows product categories as a grid of logo and name cells, with a single selection kept in each
 * item's IsSelected flag. A tap clears every flag and marks the tapped cell unless it was already
 * selected, so a second tap on the selected cell clears the selection. The grid is then redrawn
 * and the tap is reported to the IOnClickListener given at construction.
 */
package com.ralritec.view.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.ralritec.entity.sr.SrProductCategory;
import com.ralritec.util.Utils;
import com.cailongwang.R;

import java.util.List;

public class SrMapCategoryGridAdapter  extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;
	private List<SrProductCategory> ProductCategoryList;
	private IOnClickListener iClickListener;
	
	private AQuery aq;
	private Bitmap defaultBtp;
	
	public SrMapCategoryGridAdapter(Context context,
			List<SrProductCategory> ProductCategoryList,
			IOnClickListener iClickListener) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.ProductCategoryList = ProductCategoryList;
		this.iClickListener = iClickListener;
		this.aq = new AQuery(context);
		defaultBtp = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_130x130);
	}
	
	/**
	 * onClick receives a newly selected category; onAlreadySelectedClick receives a tap on the
	 * selected one, after every flag has been cleared.
	 */
	public interface IOnClickListener {
		public void onClick(SrProductCategory currentProdCate, int position);
		
		public void onAlreadySelectedClick(SrProductCategory currentProdCate, int position);
	}
	
	@Override
	public int getCount() {
		return ProductCategoryList.size();
	}

	@Override
	public Object getItem(int position) {
		return ProductCategoryList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		final SrProductCategory item = ProductCategoryList.get(position);
		if(convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.view_sr_map_category_item, null);
			convertView.setTag(viewHolder);
			viewHolder.logo = (View) convertView.findViewById(R.id.logo);
			viewHolder.name = (TextView) convertView.findViewById(R.id.name);
			viewHolder.item_content = (LinearLayout) convertView.findViewById(R.id.item_content);
			// Fixed cell height of 36dp, applied once at inflation; recycled cells keep it.
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, Utils.dip2px(context, 36));
			
			viewHolder.item_content.setLayoutParams(p);
		}  else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The logo view's tag remembers the last URL loaded into it, so a recycled cell already
		// showing this logo skips the reload; a null Logo leaves whatever image the cell had.
		if(item.Logo != null && !item.Logo.equals(viewHolder.logo.getTag())) {
			aq.id(viewHolder.logo)
				.image(item.Logo + "", 
						false, true, Utils.dip2px(context, 26), 
						R.drawable.default_130x130,
						defaultBtp, 
						-1);
			viewHolder.logo.setTag(item.Logo);
		}
		
		viewHolder.name.setText(item.Name);
		if(item.IsSelected) //选中
			viewHolder.item_content.setBackgroundResource(R.drawable.sr_category_selected);
		else 
			viewHolder.item_content.setBackgroundResource(R.drawable.c7c7c7_round_shape);
		
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(item.IsSelected) {
					cleanSelected();
					// Redraw runs before the callback, so the listener sees the flags already
					// updated.
					notifyDataSetChanged();
					iClickListener.onAlreadySelectedClick(item, position);
				}
				else {
					cleanSelected();
					item.IsSelected = true;
					notifyDataSetChanged();
					iClickListener.onClick(item, position);
				}
			}
		});
		
		return convertView;
	}
	/**
	 * Resets every category, not only the visible ones, which keeps at most one selected.
	 */
	private void cleanSelected() {
		for(SrProductCategory item : ProductCategoryList) {
			item.IsSelected = false;
		}
	}
	
	class ViewHolder {
		View logo;
		TextView name;
		LinearLayout item_content;
	}
}
