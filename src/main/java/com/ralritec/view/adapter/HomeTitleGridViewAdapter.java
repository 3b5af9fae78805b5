package com.ralritec.view.adapter;

import android.content.Context;

import com.ralritec.view.adapter.base.BaseListAdapter;
import com.ralritec.view.adapter.base.BaseViewHolder;
import com.cailongwang.R;

import java.util.List;

/**
 * Home title tiles: an icon above the name. Taps are handled by the grid's listener.
 */
public class HomeTitleGridViewAdapter extends BaseListAdapter<HomeTitleGridItem> {

	public HomeTitleGridViewAdapter(Context context, List<HomeTitleGridItem> list) {
		super(context, R.layout.item_home_title_grid);
		setList(list);
	}

	@Override
	public void convert(BaseViewHolder holder, HomeTitleGridItem model) {
		holder.setImageResource(R.id.home_title_img, model.getImageId());
		holder.setText(R.id.home_title_name, model.getName());
	}
}
