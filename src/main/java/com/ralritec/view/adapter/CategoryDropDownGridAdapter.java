/*
 * Feeds a grid of category choices, three per row, built from the texts of a list of radio
 * buttons. Each cell shows a button's text, highlights the one whose text equals the current
 * selection, and shows separator lines only between cells. Tapping a cell first dismisses the
 * owning dialog and then passes the chosen radio button to the selection callback.
 */
package com.ralritec.view.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ralritec.view.CategoryDropDownDialog;
import com.cailongwang.R;

import java.util.List;

public class CategoryDropDownGridAdapter extends BaseAdapter {

	private CategoryDropDownDialog dialog;
	private LayoutInflater inflater;
	private List<RadioButton> viewList;
	private String selectName;
	private int LineNum = 2;
	private final int LineMaxShow = 3;
	public CategoryDropDownGridAdapter(CategoryDropDownDialog dialog, List<RadioButton> viewList, String selectName,CategoryDropDownDialog.ISelect is) {
		super();
		this.dialog = dialog;
		this.selectName = selectName;
		this.viewList = viewList;
		this.inflater = LayoutInflater.from(dialog.getContext());
		// The row count is the item count divided by three, rounded up, so 7 items give
		// ceil(7/3.0) = 3 rows. The constructor always replaces the default of 2, and an empty
		// list yields 0.
		this.LineNum = (int) Math.ceil(viewList.size()*1.0/LineMaxShow);
		this.is = is;
	}

	@Override
	public int getCount() {
		return viewList.size();
	}

	@Override
	public Object getItem(int position) {
		return viewList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder viewHolder = null;
		
		if (convertView ==null) {

			viewHolder = new ViewHolder();

			convertView = inflater.inflate(R.layout.view_category_drop_item, null);

			viewHolder.category_name = (TextView) convertView.findViewById(R.id.category_name);
			viewHolder.line_down = (View) convertView.findViewById(R.id.line_down);
			viewHolder.line_left = (View) convertView.findViewById(R.id.line_left);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The first cell of each row (positions 0, 3, 6 and so on) gets no left separator. Both
		// branches set visibility because a recycled view keeps its old state.
		if (position%LineMaxShow == 0) {
			viewHolder.line_left.setVisibility(View.GONE);
		} else {
			viewHolder.line_left.setVisibility(View.VISIBLE);
		}

		// Cells in the last row get no bottom separator. With 7 items, position 6 is in row 6/3+1
		// = 3, which equals LineNum, so its line is hidden.
		if (position/LineMaxShow+1 == LineNum) {
			viewHolder.line_down.setVisibility(View.GONE);
		} else {
			viewHolder.line_down.setVisibility(View.VISIBLE);
		}

		
		String name = viewList.get(position).getText().toString();
		viewHolder.category_name.setText(name);
		// The selection is matched by text, so two categories with the same name would both be
		// highlighted.
		if(name.equals(selectName)){
			viewHolder.category_name.setTextColor(Color.parseColor("#c30d23"));
		}else{
			viewHolder.category_name.setTextColor(Color.parseColor("#4d4d4d"));
		}

		
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The listener is rebound on every call so that a recycled cell reports its
				// current position, not the one it was first built for.
				is.onSelect(viewList.get(position));
			}
		});

		return convertView;
	}

	private CategoryDropDownDialog.ISelect is;
	
	class ViewHolder {
		TextView category_name;
		View line_down;
		View line_left;
	}
}
