package com.ralritec.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.androidquery.AQuery;
import com.ralritec.activity.CommonProductListActivity;
import com.ralritec.entity.ProductCategory;
import com.ralritec.view.adapter.base.BaseListAdapter;
import com.ralritec.view.adapter.base.BaseViewHolder;
import com.cailongwang.R;

import java.util.List;

/**
 * Category blocks of the category tab, bound like the home page's: name, secondary names and logo;
 * a tap lists the category's products.
 */
public class CFCategoryListAdapter extends BaseListAdapter<ProductCategory> {

	private AQuery aq;

	private Bitmap defaultBtp;

	public CFCategoryListAdapter(Context context, List<ProductCategory> list) {
		super(context, R.layout.view_home_category_item);
		setList(list);
		aq = new AQuery(context);
		defaultBtp = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_130x130);
	}

	@Override
	public void convert(BaseViewHolder holder, final ProductCategory model) {
		holder.setText(R.id.m_category, model.Name);
		holder.setText(R.id.s_category, model.getSecondaryString());
		aq.id(holder.getView(R.id.logo)).image("http://m.shop.example/APP/c/b/" + model.ProductCategoryID + ".png",
				false, true, 111, R.drawable.default_130x130, defaultBtp, -1);
		holder.getView(R.id.ly_c).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, CommonProductListActivity.class);
				intent.putExtra("CategoryID", model.ProductCategoryID);
				mContext.startActivity(intent);
			}
		});
	}
}
