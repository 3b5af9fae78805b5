/*
 * Non-cancelable dialog that lists delivery modes and reports the one chosen. The constructor
 * builds a flat list: a fixed face-to-face entry first, then every BoxItem of each SmartBoxMap in
 * the given order. A list row tap looks up the item by its id, passes it and the index to the
 * ISelect callback, and dismisses the dialog. The close button dismisses without calling the
 * callback.
 */
package com.ralritec.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralritec.entity.BoxItem;
import com.ralritec.entity.SmartBoxMap;
import com.cailongwang.R;

import java.util.ArrayList;
import java.util.List;

public class SrOrderDispModeSelectDialog extends Dialog {

	private LayoutInflater mInflater;
	private ListView select_list;
	private View close;
	private List<BoxItem> mBoxItemsList = new ArrayList<BoxItem>();

	public interface ISelect {
		void onSelect(BoxItem box, int index);
	}

	private ISelect iSelect;

	public SrOrderDispModeSelectDialog(Context context,
			List<SmartBoxMap> mSmartBoxMapList, ISelect iSelect) {
		super(context, R.style.CustomProgressDialog);
		mInflater = LayoutInflater.from(context);
		this.iSelect = iSelect;
		// Always placed at index 0, so index 0 means no box is used and real boxes start at index
		// 1.
		BoxItem item = new BoxItem();
		item.Name = "当面配送";
		item.Address = "不用电子菜箱";
		mBoxItemsList.add(item);
		// Example: maps with 2 and 3 boxes give 6 rows, and row 2 is the second box of the first
		// map.
		for (SmartBoxMap i : mSmartBoxMapList) {
			mBoxItemsList.addAll(i.BoxItemsList);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Back and outside taps are ignored; only close or a selection ends the dialog.
		this.setCancelable(false);
		setContentView(R.layout.view_sr_order_disp_mode_select);
		initView();

	}

	private void initView() {
		close = findViewById(R.id.close);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		select_list = (ListView) findViewById(R.id.select_list);
		SrOrderDispModeAdapter adapter = new SrOrderDispModeAdapter();
		select_list.setAdapter(adapter);
		select_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// getItemId returns the position, so the id indexes mBoxItemsList directly and is
				// also reported as the index.
				BoxItem item = mBoxItemsList.get((int) id);
				if (iSelect != null) {
					iSelect.onSelect(item, (int) id);
				}
				dismiss();
			}
		});
	}

	class SrOrderDispModeAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mBoxItemsList.size();
		}

		@Override
		public Object getItem(int position) {
			return mBoxItemsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Id equals position, which the item click handler relies on.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			BoxItem item = (BoxItem) getItem(position);
			ViewHolder viewHolder;
			// Reuses recycled rows through the ViewHolder stored as the view's tag, so
			// findViewById runs once per new row.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.view_sr_order_disp_mode_item, null);
				convertView.setTag(viewHolder);

				viewHolder.name = (TextView) convertView.findViewById(R.id.name);
				viewHolder.address = (TextView) convertView
						.findViewById(R.id.address);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.name.setText(item.Name);
			// Shows the address in parentheses, e.g. (不用电子菜箱) for the face-to-face entry.
			viewHolder.address.setText("(" + item.Address + ")");

			return convertView;
		}

		class ViewHolder {
			TextView name;
			TextView address;
		}
	}

}
