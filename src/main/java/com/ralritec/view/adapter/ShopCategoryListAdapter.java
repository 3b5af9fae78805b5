/*
 * Lists only a shop's subcategories, those with a non-zero ParentID, inside a drop-up dialog. Each
 * row shows a category name, and the divider is hidden on the last row. Tapping a row dismisses
 * the dialog and opens the product list for the stored ShopID and that category.
 */
package com.ralritec.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralritec.activity.CommonProductListActivity;
import com.ralritec.entity.ProductCategory;
import com.ralritec.view.ShopCategoryDropUpDialog;
import com.cailongwang.R;

import java.util.ArrayList;
import java.util.List;

public class ShopCategoryListAdapter extends BaseAdapter{
	private List<ProductCategory> categoryList=new ArrayList<ProductCategory>();
	private int ShopID;
	private ShopCategoryDropUpDialog dialog;
	private Context context;
	private LayoutInflater mInflater;
	public ShopCategoryListAdapter(ShopCategoryDropUpDialog dialog,List<ProductCategory> list,int ShopID) {
		this.ShopID=ShopID;
		this.dialog=dialog;
		// The context comes from the dialog, so both inflation and the started activity use the
		// dialog's context.
		this.context=dialog.getContext();
		mInflater =LayoutInflater.from(this.context);
		// Top-level entries are skipped, e.g. ParentID values 0, 5, 5 give two rows.
		parser(list);
	}
	@Override
	public int getCount() {
		return categoryList.size();
	}
	@Override
	public Object getItem(int position) {
		return categoryList.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		if(convertView==null){
			mViewHolder=new ViewHolder();
			convertView=mInflater.inflate(R.layout.view_shop_category_item, null);
			mViewHolder.category_name=(TextView) convertView.findViewById(R.id.category_name);
			mViewHolder.diver=convertView.findViewById(R.id.diver);
			convertView.setTag(mViewHolder);
		}else{
			mViewHolder=(ViewHolder) convertView.getTag();
		}
		// Visibility is set in both branches because a recycled row keeps whatever state its
		// previous position left.
		if(position+1==getCount()){
			mViewHolder.diver.setVisibility(View.GONE);
		}else{
			mViewHolder.diver.setVisibility(View.VISIBLE);
		}
		mViewHolder.category_name.setText(categoryList.get(position).Name);
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog is closed before the product list is started.
				dialog.dismiss();
				Intent intent=new Intent(context,CommonProductListActivity.class);
				intent.putExtra("ShopID", ShopID);
				// The position is captured at bind time, and the list is read again when the click
				// happens.
				intent.putExtra("CategoryID", categoryList.get(position).ProductCategoryID);
				context.startActivity(intent);
			}
		});
		return convertView;
	}
	private void parser(List<ProductCategory> list) {
		for(ProductCategory ca:list){
			if(ca.ParentID!=0){
				categoryList.add(ca);
			}
		}
	}
	class ViewHolder{
		TextView category_name;
		View diver;
	}
}
