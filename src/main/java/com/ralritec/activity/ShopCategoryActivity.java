/*
 * Shows the cached product category list: initData reads GetProductCategoryAllResponse from mCache
 * and binds its ProductCategoryList to the list view, fetching nothing from the network.
 */
package com.ralritec.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.ralritec.entity.GetProductCategoryAllResponse;
import com.ralritec.view.adapter.ShopCategoryAdapter;
import com.cailongwang.R;

public class ShopCategoryActivity extends BaseActivity {
	private ListView shop_category_list;
	private GetProductCategoryAllResponse mCategoryAllResponse;

	/**
	 * Public so code holding this activity can read it; initData sets it from the intent.
	 */
	public int ShopID = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_category);
		initView();
		initData();
	}

	public void initView() {
		shop_category_list = (ListView) findViewById(R.id.shop_category_list);
	}

	public void initData() {
		mCategoryAllResponse = (GetProductCategoryAllResponse) mCache
				.getAsObject("GetProductCategoryAllResponse");
		// With no ShopID extra this becomes 1, replacing the field's initial 0.
		ShopID = getIntent().getIntExtra("ShopID", 1);
		// Without a cached response the list gets no adapter and stays empty.
		if (mCategoryAllResponse != null) {
			ShopCategoryAdapter adapter = new ShopCategoryAdapter(this,
					mCategoryAllResponse.ProductCategoryList);
			shop_category_list.setAdapter(adapter);
		}
	}
}
