/*
 * Walks a region tree stored as one flat list, one level at a time. mList holds the children of
 * the current parent; tapping a row records it in selectList, then replaces mList with that row's
 * children. The dialog closes on a leaf or on the placeholder, and getSelectList then gives the
 * chosen path from top to bottom.
 */
package com.ralritec.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralritec.entity.ChinaRegion;
import com.ralritec.view.AddressSelectBoxDialog;
import com.cailongwang.R;

import java.util.ArrayList;
import java.util.List;

public class AddressSelectAdapter extends BaseAdapter{
	private List<ChinaRegion> mList=new ArrayList<ChinaRegion>();
	private List<ChinaRegion> selectList=new ArrayList<ChinaRegion>();
	private AddressSelectBoxDialog dialog;
	private LayoutInflater mInflater;
	private List<ChinaRegion> allList;
	public AddressSelectAdapter(AddressSelectBoxDialog dialog,int parentId,List<ChinaRegion> list) {
		this.dialog=dialog;
		this.mInflater=LayoutInflater.from(dialog.getContext());
		this.allList=list;
		pasreData(parentId);
	}
	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		// A new row is inflated on every call, with no reuse of convertView.
		View view=mInflater.inflate(R.layout.view_address_select_item, null);
		TextView text = (TextView) view.findViewById(R.id.address_select_item);
		final ChinaRegion item=mList.get(position);
		text.setText(item.Name);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The placeholder closes the dialog without being added to selectList.
				if(item.ID==999){
					dialog.dismiss();
				}else{
					selectList.add(item);
					pasreData(item.ID);
					// No children means the tapped region is a leaf, so the selection is complete.
					if(mList.size()==0){
						dialog.dismiss();
					}
					notifyDataSetChanged();
				}
			}
		});
		return view;
	}
	@Override
	public int getCount() {
		return mList.size();
	}
	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Scans the whole flat list for each level and keeps the list's order.
	 */
	private void pasreData(int ParentID){
		mList.clear();
		for(ChinaRegion mChinaRegion:allList){
			if(mChinaRegion.ParentID==ParentID)
				mList.add(mChinaRegion);
		}
		// Only the first child's Depth is checked to decide whether this level gets the
		// placeholder.
		if(mList.size()!=0&&mList.get(0).Depth==4){
			// depth-4 lists get a leading placeholder entry (ID 999)
			ChinaRegion c=new ChinaRegion();
			c.ID=999;
			c.Name="找不到我的小区?";
			mList.add(0,c);
		}
	}
	public List<ChinaRegion> getSelectList(){
		return selectList;
	}
}
