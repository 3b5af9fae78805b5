package com.ralritec.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.ralritec.activity.CommonProductListActivity;
import com.ralritec.activity.ShopCategoryActivity;
import com.ralritec.entity.ProductCategory;
import com.ralritec.view.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * A shop's child-category chips; a tap lists the shop's products of that category.
 */
public class ShopCategoryTagGridViewAdapter extends CLSecondaryCategoryGridAdaper {

	public ShopCategoryTagGridViewAdapter(Context context, List<ProductCategory> list) {
		super(context, list);
	}

	@Override
	public void convert(BaseViewHolder holder, final ProductCategory model) {
		super.convert(holder, model);
		holder.getConvertView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, CommonProductListActivity.class);
				intent.putExtra("ShopID", ((ShopCategoryActivity) mContext).ShopID);
				intent.putExtra("CategoryID", model.ProductCategoryID);
				mContext.startActivity(intent);
			}
		});
	}
}
