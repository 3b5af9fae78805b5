/*
 * Lists scanned products with name, price and, for some products, a quantity editor. The adapter
 * requires its context to be a ScannerProductActivity and uses it to show toasts and to post a
 * message to its handler when a quantity changes. Quantity edits are written back into the
 * ScannerProduct objects in the shared list, so the activity reads the new values from that same
 * list.
 */
package com.ralritec.view.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralritec.activity.ScannerProductActivity;
import com.ralritec.entity.ScannerProduct;
import com.ralritec.view.ProductNumEditorView2;
import com.cailongwang.R;

import java.util.List;

public class ScanProductAdapter extends BaseAdapter {
	private ScannerProductActivity activity;
	private LayoutInflater mInflater;
	private List<ScannerProduct> list;

	public ScanProductAdapter(Context context, List<ScannerProduct> list) {
		// Any other kind of Context fails here with a ClassCastException.
		activity = (ScannerProductActivity) context;
		this.mInflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater
					.inflate(R.layout.view_scan_product_item, null);
			viewHolder.product_name = (TextView) convertView
					.findViewById(R.id.product_name);
			viewHolder.product_price = (TextView) convertView
					.findViewById(R.id.product_price);
			viewHolder.num_editor = (ProductNumEditorView2) convertView
					.findViewById(R.id.num_editor);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final ScannerProduct product = list.get(position);
		viewHolder.product_name.setText(product.ProductName);
		// Cost is formatted to two decimals inside an HTML snippet that bolds and colours it; e.g.
		// 3.5 is shown as 3.50.
		viewHolder.product_price.setText(Html
				.fromHtml("价格:&nbsp;<b><font color=\"#C30D23\">￥"
						+ String.format("%.2f", product.Cost) + "</font></b>"));

		// Only products with IsStandard equal to 1 get the editor; both branches set visibility
		// because recycled rows keep the last state.
		if (product.IsStandard == 1) {
			viewHolder.num_editor.setVisibility(View.VISIBLE);
			viewHolder.num_editor.setProductNum(product.Num);
			viewHolder.num_editor
					.setOnChangeListener(new ProductNumEditorView2.OnChangeListener() {

						@Override
						public boolean onSub(int num) {
							// At quantity 1 the user is told to swipe left to delete and true is
							// returned; for any other quantity false is returned to
							// ProductNumEditorView2.
							if (num == 1) {
								activity.toast("请向左滑动删除");
								return true;
							}
							return false;
						}

						@Override
						public boolean onDataChange(int num) {
							// sendEmptyMessage only queues message 1, so a handler on this
							// thread's looper reads Num after the assignment below.
							activity.mHandler.sendEmptyMessage(1);
							product.Num = num;
							return false;
						}
					});
		} else {
			viewHolder.num_editor.setVisibility(View.GONE);	
		}

		return convertView;
	}

	public class ViewHolder {
		TextView product_name;
		TextView product_price;
		ProductNumEditorView2 num_editor;
	}

}
