/*
 * Shows the points exchange guide layout. PointProductListActivity opens it once and uses
 * Cache_PointProductGuide as the cache key that marks it seen.
 */
package com.ralritec.activity;

import android.os.Bundle;
import android.widget.ImageView;

import com.cailongwang.R;

public class PointProductGuideActivity extends BaseActivity
{
	private ImageView guide;

	public static final String Cache_PointProductGuide = "PointProductGuide";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_point_product_guide);

		initView();
	}

	public void initView()
	{
	}
}
