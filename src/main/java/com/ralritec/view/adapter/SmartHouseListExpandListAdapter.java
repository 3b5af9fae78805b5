/*
 * An expandable list in which each group is a SmartBoxMap and its children are that map's
 * BoxItemsList. Group headers show a section title chosen by HH, an icon chosen by IsHouse, the
 * community name, and a distance in metres or kilometres. Child rows show a name and address label
 * and a "go shop" button only for Type 2 items. Pressing that button hands both the group and the
 * child to the ISelect callback given at construction, which decides what happens.
 */
package com.ralritec.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralritec.entity.BoxItem;
import com.ralritec.entity.SmartBoxMap;
import com.ralritec.util.SpannableUtils;
import com.cailongwang.R;

import java.util.List;

public class SmartHouseListExpandListAdapter extends BaseExpandableListAdapter{

	private List<SmartBoxMap> list;
	private LayoutInflater mInflater;
	private ISelect iSelect;
	public SmartHouseListExpandListAdapter(Context context ,List<SmartBoxMap> list,ISelect iSelect){
		mInflater = LayoutInflater.from(context);
		this.list = list;
		this.iSelect =iSelect;
	}
	@Override
	public int getChildrenCount(int groupPosition) {
		return list.get(groupPosition).BoxItemsList.size();
	}
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return list.get(groupPosition).BoxItemsList.get(childPosition);
	}
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}
	@Override
	public View getChildView(int groupPosition, final int childPosition,boolean isLastChild, View convertView, ViewGroup parent) { 
		ViewHolderContent viewHolderContent;
		if(convertView==null){
			viewHolderContent = new ViewHolderContent();
			convertView=mInflater.inflate(R.layout.view_sh_list_item,null);
			// The holder is tagged before its fields are filled, which works because the tag holds
			// the same object.
			convertView.setTag(viewHolderContent);
			viewHolderContent.name = (TextView) convertView.findViewById(R.id.name);
			viewHolderContent.go_shop = (LinearLayout) convertView.findViewById(R.id.go_shop);
			viewHolderContent.diver = convertView.findViewById(R.id.diver);
		}else{
			viewHolderContent=(ViewHolderContent) convertView.getTag();
		}
		// Group and child are captured for the click listener below.
		final SmartBoxMap parentItem = (SmartBoxMap) getGroup(groupPosition);
		final BoxItem item = (BoxItem) getChild(groupPosition, childPosition);
		SpannableUtils span = new SpannableUtils();
		// Name and address, with a trailing space after the name, are passed as two separate
		// parts, and colours and sizes follow in that same part order.
		span.words(item.Name+" ", "("+item.Address+")");
		span.colors("#333333","#7c7c7c" );
		span.wordsSize(13, 12);
		viewHolderContent.name.setText(span.getSString());
		if(item.Type == 2){
			viewHolderContent.go_shop.setVisibility(View.VISIBLE);
		}else{
			viewHolderContent.go_shop.setVisibility(View.GONE);
		}
		//去掉最后一条分隔线
		if(childPosition+1==getChildrenCount(groupPosition)){
			viewHolderContent.diver.setVisibility(View.GONE);
		}else{
			viewHolderContent.diver.setVisibility(View.VISIBLE);
		}
		// The listener is attached even when the button is hidden, so it only fires for visible
		// Type 2 buttons.
		viewHolderContent.go_shop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				iSelect.onSelect(parentItem,item);
			}
		});
		return convertView;
	}
	@Override
	public Object getGroup(int groupPosition) {
		return list.get(groupPosition);
	}
	@Override
	public int getGroupCount() {
		return list.size();
	}
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ViewHolderHeader viewHoder;
		if(convertView==null){
			viewHoder=new ViewHolderHeader();
			convertView=mInflater.inflate(R.layout.view_sh_list_header,null);
			convertView.setTag(viewHoder);
			viewHoder.diver =convertView.findViewById(R.id.diver);
			viewHoder.title1 =(TextView) convertView.findViewById(R.id.title1);
			viewHoder.icon =convertView.findViewById(R.id.icon);
			viewHoder.title2 =(TextView) convertView.findViewById(R.id.title2);
			viewHoder.distance =(TextView) convertView.findViewById(R.id.distance);
		}else{
			viewHoder=(ViewHolderHeader) convertView.getTag();
		}
		final SmartBoxMap item =(SmartBoxMap) getGroup(groupPosition);
		// HH 1 shows "最近使用", HH 2 shows "附近", and any other value hides the title line.
		switch (item.HH) {
		case 1://最近使用
			viewHoder.title1.setVisibility(View.VISIBLE);
			viewHoder.title1.setText("最近使用");
			break;
		case 2://附近
			viewHoder.title1.setVisibility(View.VISIBLE);
			viewHoder.title1.setText("附近");
			break;
		default:
			viewHoder.title1.setVisibility(View.GONE);
			break;
		}
		//去掉第一条的分隔线
		if(groupPosition==0||(groupPosition==1&& item.HH==2)){
			viewHoder.diver.setVisibility(View.GONE);
		}else{
			viewHoder.diver.setVisibility(View.VISIBLE);
		}
		if(item.IsHouse()){
			viewHoder.icon.setBackgroundResource(R.drawable.e_store_icon);
		}else{
			viewHoder.icon.setBackgroundResource(R.drawable.e_box_icon);
		}
		
		viewHoder.title2.setText(item.Community);
		// Under 1000 the whole metres are shown, truncated, e.g. 856.7 gives "856m"; otherwise
		// 1534 gives "1.53km". String.format uses the default locale, so the decimal separator can
		// vary.
		if(item.Distance < 1000){
			viewHoder.distance.setText(new SpannableUtils().words("距你", (int)item.Distance+"m").colors("#7c7c7c", "#333333").getSString());
		}else{
			viewHoder.distance.setText(new SpannableUtils().words("距你", String.format("%.2f", item.Distance/1000)+"km").colors("#7c7c7c", "#333333").getSString());
		}
		
		return convertView;
	}
	@Override
	public boolean hasStableIds() {
		// IDs are plain positions, so they do not stay stable when the data changes.
		return false;
	}
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Child rows are not selectable; the "go shop" button is their only action.
		return false;
	}
	class ViewHolderHeader{
		View diver;
		TextView title1;
		View icon;
		TextView title2;
		TextView distance;
	}
	
	class ViewHolderContent{
		TextView name;
		LinearLayout go_shop;
		View diver;
	}
	
	/**
	 * Receives the group and child whose "go shop" button was pressed.
	 */
	public interface ISelect{
		public void onSelect(SmartBoxMap parent,BoxItem item);
	}
}
