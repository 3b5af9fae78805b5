package com.ralritec.view.adapter;

import android.content.Context;
import android.graphics.Color;

import com.ralritec.entity.LogisticsItem;
import com.ralritec.view.adapter.base.BaseListAdapter;
import com.ralritec.view.adapter.base.BaseViewHolder;
import com.cailongwang.R;

import java.util.List;

/**
 * Shipment tracking rows (content above time); the first, latest one is in red.
 */
public class LogisticsAdapter extends BaseListAdapter<LogisticsItem> {

	public LogisticsAdapter(Context context, List<LogisticsItem> list) {
		super(context, R.layout.item_logistics);
		setList(list);
	}

	@Override
	public void convert(BaseViewHolder holder, LogisticsItem model) {
		int color = Color.parseColor(holder.getPosition() == 0 ? "#c30d23" : "#999999");
		holder.setText(R.id.logistics_content, model.content);
		holder.setText(R.id.logistics_time, model.time);
		holder.getTextView(R.id.logistics_content).setTextColor(color);
		holder.getTextView(R.id.logistics_time).setTextColor(color);
	}
}
