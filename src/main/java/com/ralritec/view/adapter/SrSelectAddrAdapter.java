package com.ralritec.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.ralritec.entity.PlaceSuggestionResult;
import com.ralritec.view.adapter.base.BaseListAdapter;
import com.ralritec.view.adapter.base.BaseViewHolder;
import com.cailongwang.R;

import java.util.List;

/**
 * Suggested places, name above address. A tap returns the place to the caller as result code 2
 * with extra "data". The list is kept by reference.
 */
public class SrSelectAddrAdapter extends BaseListAdapter<PlaceSuggestionResult> {

	public SrSelectAddrAdapter(Context context, List<PlaceSuggestionResult> list) {
		super(context, R.layout.item_sr_select_addr);
		setList(list);
	}

	@Override
	public void convert(BaseViewHolder holder, final PlaceSuggestionResult model) {
		holder.setText(R.id.select_addr_name, model.name);
		holder.setText(R.id.select_addr_addr, model.addr);
		holder.getConvertView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Activity activity = (Activity) mContext;
				activity.setResult(2, new Intent().putExtra("data", model));
				activity.finish();
			}
		});
	}
}
