/*
 * Single-choice list of product standards. The choice is kept both as an IsSelect flag on each
 * Standard and as CurStandard. A row tap or setClick clears all flags, marks one item, records it,
 * calls OnSelect and redraws, in that order. The constructor clears every flag, so nothing starts
 * highlighted and CurStandard stays null until the first selection.
 */
package com.ralritec.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralritec.entity.sr.Standard;
import com.cailongwang.R;

import java.util.List;

public class SrProductSpecAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<Standard> mStandardList;
	public Standard CurStandard;
	private Context context;
	public OnSelect iOnSelect;

	public SrProductSpecAdapter(Context context, List<Standard> mStandardList, OnSelect iOnSelect) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.mStandardList = mStandardList;
		// Runs before iOnSelect is assigned; it only resets flags, so the callback is not needed
		// yet.
		CleanSelect();
		this.iOnSelect = iOnSelect;
	}

	@Override
	public int getCount() {
		return mStandardList.size();
	}

	@Override
	public Object getItem(int position) {
		return mStandardList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Standard item = mStandardList.get(position);
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.view_sr_product_spec_item, null);
			viewHolder.spec_name = (TextView) convertView.findViewById(R.id.spec_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Selected rows get white text on the highlight drawable and the rest dark text on the
		// gray drawable, set every bind so recycled rows never keep an old highlight.
		if (item.IsSelect) {
			viewHolder.spec_name.setTextColor(Color.parseColor("#ffffff"));
			viewHolder.spec_name.setBackgroundResource(R.drawable.sr_product_spec_fen);
		} else {
			viewHolder.spec_name.setTextColor(Color.parseColor("#333333"));
			viewHolder.spec_name.setBackgroundResource(R.drawable.sr_product_spec_gray);
		}
		// Requires UnitNum to be non-empty and uses only its first element before UnitName.
		viewHolder.spec_name.setText(item.UnitNum.get(0) + item.UnitName);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flags and CurStandard are updated before onSelect runs, so the callback already
				// sees the new selection.
				CleanSelect();
				item.IsSelect = true;
				CurStandard = item;
				iOnSelect.onSelect(item);
				notifyDataSetChanged();
			}

		});
		return convertView;
	}

	class ViewHolder {
		TextView spec_name;
	}

	private void CleanSelect() {
		for (Standard s : mStandardList) {
			s.IsSelect = false;
		}
	}

	/**
	 * Lets code pick a standard as if it were tapped. If item is not in the list, every listed
	 * standard ends up unselected while CurStandard still points at item.
	 */
	public void setClick(Standard item) {
		CleanSelect();
		item.IsSelect = true;
		CurStandard = item;
		iOnSelect.onSelect(item);
		notifyDataSetChanged();
	}

	public interface OnSelect {
		void onSelect(Standard s);
	}
}
