/*
 * Renders a list of selectable text rows. A row whose entry has IsSelected set gets the highlight
 * text color and a visible marker, and any other row gets the plain color with the marker removed.
 * Tapping a row writes that row's position into its entry and passes the entry to the callback
 * given at construction. The adapter never changes IsSelected itself, so the caller must update
 * the flags and refresh the list for the highlight to move.
 */
package com.ralritec.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralritec.entity.sr.SrShopListSelect;
import com.cailongwang.R;

import java.util.List;

public class SrShopListSelectAdapter extends BaseAdapter{

	private LayoutInflater mInflater;
	
	/**
	 * Held by reference, so getCount and getView read the caller's list live; edits made to it
	 * appear after notifyDataSetChanged.
	 */
	private List<SrShopListSelect> list;
	
	private IOnSelected iOnSelected;
	
	public SrShopListSelectAdapter(Context context,List<SrShopListSelect> list,IOnSelected iOnSelected){
		mInflater=LayoutInflater.from(context);
		this.list=list;
		this.iOnSelected=iOnSelected;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Captured as final so the click listener bound below reports the entry of this binding,
		// even after the view is recycled for another row.
		final SrShopListSelect item=list.get(position);
		if(convertView==null){
			viewHolder=new ViewHolder();
			convertView=mInflater.inflate(R.layout.view_sr_shoplist_select_item, null);
			convertView.setTag(viewHolder);
			viewHolder.content=(TextView)convertView.findViewById(R.id.content);
			viewHolder.selected=convertView.findViewById(R.id.selected);
		}else{
			viewHolder=(ViewHolder)convertView.getTag();
		}
		
		viewHolder.content.setText(item.Content);
		
		// Both branches set the color and the visibility because a recycled view keeps the
		// previous row's state; without the else branch, a view that once showed a selected row
		// would keep its marker.
		if(item.IsSelected){
			viewHolder.content.setTextColor(Color.parseColor("#c30d23"));
			viewHolder.selected.setVisibility(View.VISIBLE);
		}else{
			viewHolder.content.setTextColor(Color.parseColor("#333333"));
			viewHolder.selected.setVisibility(View.GONE);
		}
		
		// The listener is replaced on every bind, so Position is written only when the row is
		// tapped; for example, tapping the third row sets Position to 2 before the callback runs.
		convertView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				item.Position=position;
				iOnSelected.onSelected(item);
			}
		});
		
		return convertView;
	}
	
	 class ViewHolder{
		 TextView content;
		 View selected;
	 }
	
	public static interface IOnSelected{
		void onSelected(SrShopListSelect item);
	}

}
