package com.ralritec.view.adapter;

import android.content.Context;
import android.view.View;

import com.ralritec.activity.SearchActivity;
import com.ralritec.entity.HistoryWord;
import com.ralritec.view.adapter.base.BaseListAdapter;
import com.ralritec.view.adapter.base.BaseViewHolder;
import com.cailongwang.R;

import java.util.List;

/**
 * Search history rows; a tap searches the word again. The list is kept by reference.
 */
public class HistoryWordListViewAdapter extends BaseListAdapter<HistoryWord> {

	public HistoryWordListViewAdapter(Context context, List<HistoryWord> list) {
		super(context, R.layout.item_history_word);
		setList(list);
	}

	@Override
	public void convert(BaseViewHolder holder, final HistoryWord model) {
		holder.setText(R.id.history_word, model.Word);
		holder.getConvertView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((SearchActivity) mContext).goSearch(model.Word);
			}
		});
	}
}
