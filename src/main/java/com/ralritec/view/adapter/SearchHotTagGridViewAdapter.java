package com.ralritec.view.adapter;

import android.content.Context;
import android.view.View;

import com.ralritec.activity.SearchActivity;
import com.ralritec.entity.HotSearch;
import com.ralritec.view.adapter.base.BaseListAdapter;
import com.ralritec.view.adapter.base.BaseViewHolder;
import com.cailongwang.R;

import java.util.List;

/**
 * Hot search words as chips; a tap records the word in the history and searches it.
 */
public class SearchHotTagGridViewAdapter extends BaseListAdapter<HotSearch> {

	public SearchHotTagGridViewAdapter(Context context, List<HotSearch> list) {
		super(context, R.layout.item_category_tag);
		setList(list);
	}

	@Override
	public void convert(BaseViewHolder holder, final HotSearch model) {
		holder.setText(R.id.tag_name, model.HotWord);
		holder.getConvertView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SearchActivity activity = (SearchActivity) mContext;
				activity.addHistoryWord(model.HotWord);
				activity.goSearch(model.HotWord);
			}
		});
	}
}
