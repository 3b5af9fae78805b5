/*
 * Drives a category list that sits beside a product list. Each ProductType carries an IsSelect
 * flag: the selected row is drawn with dark text on white, and the others with grey text on a
 * lined background. Tapping a category clears the old flag and restyles only the affected visible
 * rows instead of rebinding the whole list. It then hands that category's ProductList to the
 * SrShopProductAdapter given to the constructor. The ListView passed as bindView must be the one
 * this adapter is attached to, because updatePartly maps list positions onto that view's children.
 */
package com.ralritec.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralritec.entity.sr.ProductType;
import com.cailongwang.R;

import java.util.List;

public class SrShopCategoryAdapter extends BaseAdapter {


	private List<ProductType> mNearbyProductTypeList;
	private LayoutInflater mInflater;
	private ListView bindView;
	private SrShopProductAdapter adapter;
	
	public SrShopCategoryAdapter(Context context,ListView bindView,List<ProductType> list,SrShopProductAdapter adapter){
		mInflater = LayoutInflater.from(context);
		this.bindView = bindView;
		this.mNearbyProductTypeList = list;
		this.adapter = adapter;
	}
	@Override
	public int getCount() {
		return mNearbyProductTypeList.size();
	}

	@Override
	public Object getItem(int position) {
		return mNearbyProductTypeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ProductType item = (ProductType) mNearbyProductTypeList.get(position);
		final ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();	
			convertView = mInflater.inflate(R.layout.view_sr_shop_category_item, null);
			viewHolder.category_name = (TextView) convertView.findViewById(R.id.category_name);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.position = position;
		
		// Both branches set colour and background because a recycled row may still carry the look
		// of the category it showed before.
		if(item.IsSelect){
			viewHolder.category_name.setTextColor(Color.parseColor("#333333"));
			viewHolder.category_name.setBackgroundResource(R.color.white);
		}else{
			viewHolder.category_name.setTextColor(Color.parseColor("#7c7c7c"));
			viewHolder.category_name.setBackgroundResource(R.drawable.sr_shop_category_bg_line);
		}
		viewHolder.category_name.setText(item.Name);
		
		final ViewHolder vv = viewHolder;
		viewHolder.category_name.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// deselect the previous category, then select this one
				int op = getSelectDataIndex();
				// getSelectDataIndex falls back to 0 when nothing is flagged, so in that case the
				// first category is the one cleared and restyled.
				mNearbyProductTypeList.get(op).IsSelect=false;
				updatePartly(op);

				item.IsSelect = true;
				vv.category_name.setTextColor(Color.parseColor("#333333"));
				vv.category_name.setBackgroundResource(R.color.white);
				// Only this category's products are pushed to the product adapter; this adapter is
				// not notified, which is why both rows are restyled by hand above.
				adapter.notifyDataSetChanged(item.ProductList);
				
			}
		});
		
		return convertView;
	}
	
	/**
	 * A linear scan that returns the lowest flagged index; an empty list, or one with no flag set,
	 * yields 0.
	 */
	public int getSelectDataIndex(){
		for(int i=0;i<mNearbyProductTypeList.size();i++){
			if(mNearbyProductTypeList.get(i).IsSelect)
				return i;
		}
		
		return 0;
	}
	// restyles a single visible row as unselected without rebinding the list
	private void updatePartly(int position) {  
        int visiblePos = bindView.getFirstVisiblePosition();  
        // Converts the adapter position to a child index: if the first visible row is 4, then
        // position 6 is child 2.
        int offset = position - visiblePos;  
        
        // Rows outside the visible range have no child view; they pick up the cleared flag the
        // next time getView binds them.
        if (position < visiblePos || position > bindView.getLastVisiblePosition())  
            return;    
        
        View view = bindView.getChildAt(offset);  
        Object tag = view.getTag();  
        if (tag instanceof ViewHolder) {  
        	ViewHolder vh = (ViewHolder) tag;  
        	vh.category_name.setTextColor(Color.parseColor("#7c7c7c"));
    		vh.category_name.setBackgroundResource(R.drawable.sr_shop_category_bg_line);  
        }  
     }  
	
	class ViewHolder {	
		TextView category_name;
		int position;
	}
}
