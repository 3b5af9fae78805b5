package com.ralritec.view.adapter;

import android.content.Context;
import android.graphics.Color;

import com.ralritec.entity.ProductCategory;
import com.ralritec.view.adapter.base.BaseListAdapter;
import com.ralritec.view.adapter.base.BaseViewHolder;
import com.cailongwang.R;

import java.util.List;

/**
 * Secondary category name chips, red when IsSelected. The list is kept by reference and the item
 * id is the position; callers handle taps.
 */
public class CLSecondaryCategoryGridAdaper extends BaseListAdapter<ProductCategory> {

	public CLSecondaryCategoryGridAdaper(Context context, List<ProductCategory> list) {
		super(context, R.layout.item_category_tag);
		setList(list);
	}

	@Override
	public void convert(BaseViewHolder holder, ProductCategory model) {
		holder.setText(R.id.tag_name, model.Name);
		holder.getTextView(R.id.tag_name).setTextColor(Color.parseColor(model.IsSelected ? "#c30d23" : "#4d4d4d"));
	}
}
