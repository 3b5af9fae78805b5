/*
 * Lists the shop sub-orders of an order being prepared, one row per PreCreateOrderInfo, each with
 * its own product list and a remark field. Remarks typed into a row are saved in marks by row
 * position and written back whenever a row view is bound, and getSubOrderOtherInfoList later
 * gathers them with each sub-order's product IDs and delivery day.
 */
package com.ralritec.view.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.ralritec.entity.PreCreateOrderInfo;
import com.ralritec.entity.SubOrderOtherInfo;
import com.ralritec.view.CListView;
import com.cailongwang.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderListViewAdapter extends BaseAdapter {

	private List<PreCreateOrderInfo> orderList;
	private LayoutInflater mInflater;
	private Context context;

	/**
	 * The remark typed for each position, keyed by position as a string, so a recycled row view
	 * never carries one row's remark to another.
	 */
	private Map<String, String> marks = new HashMap<String, String>();

	/**
	 * The list is kept by reference and must not be null, since getCount and getView read it
	 * without checks.
	 */
	public OrderListViewAdapter(Context ctx,
			List<PreCreateOrderInfo> orderList) {
		this.context = ctx;
		mInflater = LayoutInflater.from(ctx);
		this.orderList = orderList;
	}

	@Override
	public int getCount() {
		return orderList.size();
	}

	@Override
	public Object getItem(int position) {
		return orderList.get(position);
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

			convertView = mInflater.inflate(
					R.layout.view_common_order_list_item, null);

			viewHolder.shop_name = (TextView) convertView
					.findViewById(R.id.shop_name);
			viewHolder.v_dispatch_fee = (TextView) convertView
					.findViewById(R.id.v_dispatch_fee);
			viewHolder.dispatch_fee = (TextView) convertView
					.findViewById(R.id.dispatch_fee);
			viewHolder.order_product_list = (CListView) convertView
					.findViewById(R.id.order_product_list);
			viewHolder.tx_disp_date = (TextView) convertView
					.findViewById(R.id.tx_disp_date);
			viewHolder.tx_leave_word = (EditText) convertView
					.findViewById(R.id.tx_leave_word);
			final ViewHolder holder = viewHolder;
			// The watcher is added once per inflated view and reads holder.position at each edit,
			// so it writes to whatever row the view currently shows.
			viewHolder.tx_leave_word.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					marks.put("" + holder.position, s.toString());
				}
			});
			viewHolder.sub_product_num = (TextView) convertView
					.findViewById(R.id.sub_product_num);
			viewHolder.sub_order_money = (TextView) convertView
					.findViewById(R.id.sub_order_money);

			convertView.setTag(viewHolder);

		} else {

			viewHolder = (ViewHolder) convertView.getTag();

		}

		// Position must be updated before the setText below: setText fires afterTextChanged, which
		// stores the text under holder.position, so with the old position the new row's remark
		// would overwrite the previous row's entry.
		viewHolder.position = position;
		// A position with no saved remark gets null, which clears the field; the watcher then
		// stores an empty string for it.
		viewHolder.tx_leave_word.setText(marks.get("" + position));

		PreCreateOrderInfo item = orderList.get(position);

		viewHolder.shop_name.setText(item.ShopName);

		// Fee label and amount appear only for positive freight; a freight of 8 shows as "￥8.00".
		if (item.Freight > 0) {
			
			viewHolder.v_dispatch_fee.setVisibility(View.VISIBLE);
			viewHolder.dispatch_fee.setVisibility(View.VISIBLE);
			viewHolder.dispatch_fee.setText("￥"
					+ String.format("%.2f", item.Freight));
			
		} else {
			
			viewHolder.dispatch_fee.setVisibility(View.GONE);
			viewHolder.v_dispatch_fee.setVisibility(View.GONE);
			
		}

		// The delivery window text is fixed; only the date comes from the item.
		viewHolder.tx_disp_date.setText(item.DeliveryDate + "  8:30-18:30");

		viewHolder.sub_product_num.setText(item.Quantity + "");
		viewHolder.sub_order_money.setText("￥"
				+ String.format("%.2f", item.OrderAmount));

		// A fresh product adapter is built on every bind, so the nested list always shows this
		// row's products.
		OrderProductListViewAdapter mOrderProductListViewAdapter = new OrderProductListViewAdapter(
				this.context, item.PreCreatePrductList);

		viewHolder.order_product_list
				.setAdapter(mOrderProductListViewAdapter);

		return convertView;
	}

	/**
	 * 获取所有子订单留言等附加信息
	 * 
	 * @return
	 */
	public List<SubOrderOtherInfo> getSubOrderOtherInfoList() {

		// The Remark lookup is outside the try. A position never rendered has an empty remark.
		List<SubOrderOtherInfo> l = new ArrayList<SubOrderOtherInfo>();
		for (int i = 0; i < orderList.size(); i++) {
			PreCreateOrderInfo pr = orderList.get(i);
			SubOrderOtherInfo su = new SubOrderOtherInfo();
			su.ProductIDList = pr.getSubOrderProductIDS();
			// The key i + "" matches the "" + position key the watcher writes.
			String mark = marks.get(i + "");
			su.Remark = mark == null ? "" : mark;
			try {
				// Keeps the text before the first space of DeliveryDate; if DeliveryDate is null
				// the exception is swallowed and DeliveryTime stays unset.
				su.DeliveryTime = pr.DeliveryDate.split(" ")[0];
			} catch (Exception e) {

			}
			l.add(su);

		}

		return l;
	}

	class ViewHolder {

		TextView shop_name; // 店铺名字

		TextView v_dispatch_fee; // 配送费
		TextView dispatch_fee; // 配送费

		CListView order_product_list;// 子订单产品列表

		TextView tx_disp_date;// 配送时间
		EditText tx_leave_word;// 留言信息

		TextView sub_product_num;
		TextView sub_order_money;

		/**
		 * The position this view is bound to, updated on each bind and read by the remark watcher.
		 */
		int position;

	}

}
