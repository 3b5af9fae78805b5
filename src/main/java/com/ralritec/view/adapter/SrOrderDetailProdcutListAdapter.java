/*
 * Shows the order items of one sub-order as list rows, choosing one of three row layouts from the
 * sub-order status read once in the constructor. Statuses 0, 1, 2, 4, 90, 91 and 92 use a compact
 * row, 10 adds actual weight or quantity and actual amount, and 3 also adds a selection toggle and
 * a comment button. Tapping a status-3 row flips that item's SrSelected flag in place and calls
 * notifyDataSetChanged, which is overridden to also call IOnChange so the owner can react. The
 * comment button starts SrCommentActivity for a result with request code 1, so the context must be
 * an Activity.
 */
package com.ralritec.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ralritec.activity.SrCommentActivity;
import com.ralritec.entity.OrderItem;
import com.ralritec.entity.SubOrder;
import com.ralritec.util.SpannableUtils;
import com.ralritec.view.AlwaysMarqueeTextView;
import com.cailongwang.R;

import java.util.List;

public class SrOrderDetailProdcutListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<OrderItem> mOrderItemList;
	/**
	 * Copied once from the sub-order, so a later change to mSubOrder.Status does not change which
	 * layout getView picks.
	 */
	private int OrderStatus;
	private Context context;
	private IOnChange iOnChange;
	private SubOrder mSubOrder;

	/**
	 * mSubOrder and its OrderItemList must be non-null, since getCount calls size() on the list
	 * directly. The list is held by reference, so SrSelected flags flipped by row taps land in the
	 * sub-order's own items.
	 */
	public SrOrderDetailProdcutListAdapter(Context context, SubOrder mSubOrder, IOnChange iOnChange) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.mOrderItemList = mSubOrder.OrderItemList;
		this.OrderStatus = mSubOrder.Status;
		this.iOnChange = iOnChange;
		this.mSubOrder = mSubOrder;
	}

	@Override
	public int getCount() {
		return mOrderItemList.size();
	}

	@Override
	public Object getItem(int position) {
		return mOrderItemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * OrderStatus is fixed for the adapter's life, so every row uses the same layout and a
	 * recycled convertView always carries the ViewHolder type that the chosen getViewN casts its
	 * tag to.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		//根据订单状态选择行布局
		if (OrderStatus == 0 || OrderStatus == 4 || OrderStatus == 90 || OrderStatus == 91 || OrderStatus == 92 || OrderStatus == 2 || OrderStatus == 1) {
			return getView1(position, convertView, parent);
		} else if (OrderStatus == 10) {
			return getView2(position, convertView, parent);
		} else if (OrderStatus == 3) {
			return getView3(position, convertView, parent);
		}
		return null;
	}

	public View getView1(int position, View convertView, ViewGroup parent) {
		final OrderItem item = mOrderItemList.get(position);
		ViewHolder1 viewHolder = null;
		// Child views are looked up once at inflation and cached in the tag; later binds reuse
		// them through getTag.
		if (convertView == null) {
			viewHolder = new ViewHolder1();
			convertView = mInflater.inflate(R.layout.view_sr_order_detail_product_item1, null);
			convertView.setTag(viewHolder);
			viewHolder.product_name = (AlwaysMarqueeTextView) convertView.findViewById(R.id.product_name);
			viewHolder.product_num = (TextView) convertView.findViewById(R.id.product_num);
			viewHolder.product_price = (TextView) convertView.findViewById(R.id.product_price);
			viewHolder.dash_line = convertView.findViewById(R.id.dash_line);
		} else {
			viewHolder = (ViewHolder1) convertView.getTag();
		}
		// Title is the name followed, inside parentheses, by the specification and UnitRate joined
		// with no separator.
		viewHolder.product_name.setText(item.ProductName + "(" + item.getSpecification() + item.UnitRate + ")");
		// Statuses 0, 1, 4, 91 and 92 show the ordered Quantity and UnitPrice; the other statuses
		// that reach here, 2 and 90, show ActualQuantity and ActualAmount. Prices use two
		// decimals, so 3.5 becomes "￥3.50".
		if (OrderStatus == 0 || OrderStatus == 1 || OrderStatus == 4 || OrderStatus == 91 || OrderStatus == 92) {
			viewHolder.product_num.setText("* " + item.Quantity);
			viewHolder.product_price.setText("￥" + String.format("%.2f", item.UnitPrice));
		} else {
			viewHolder.product_num.setText("* " + item.ActualQuantity);
			viewHolder.product_price.setText("￥" + String.format("%.2f", item.ActualAmount));
		}
		// Set on every bind because a recycled row may still carry the previous position's
		// visibility.
		if (position == mOrderItemList.size() - 1) {
			//如果是最后一项，显示虚线
			viewHolder.dash_line.setVisibility(View.VISIBLE);
		} else {
			viewHolder.dash_line.setVisibility(View.GONE);
		}
		return convertView;
	}

	public View getView2(int position, View convertView, ViewGroup parent) {
		final OrderItem item = mOrderItemList.get(position);
		ViewHolder2 viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder2();
			convertView = mInflater.inflate(R.layout.view_sr_order_detail_product_item2, null);
			convertView.setTag(viewHolder);
			viewHolder.product_name = (TextView) convertView.findViewById(R.id.product_name);
			viewHolder.product_num = (TextView) convertView.findViewById(R.id.product_num);
			viewHolder.product_price = (TextView) convertView.findViewById(R.id.product_price);
			viewHolder.dash_line = convertView.findViewById(R.id.dash_line);
			viewHolder.product_weight = (TextView) convertView.findViewById(R.id.product_weight);
			viewHolder.product_cost = (TextView) convertView.findViewById(R.id.product_cost);
		} else {
			viewHolder = (ViewHolder2) convertView.getTag();
		}
		viewHolder.product_name.setText(item.ProductName + "(" + item.getSpecification() + item.UnitRate + ")");
		viewHolder.product_num.setText("* " + item.Quantity);
		// Unit price comes from getUnitPrice without formatting here, while the actual amount
		// below is formatted to two decimals.
		viewHolder.product_price.setText("￥" + item.getUnitPrice());
		// IsWeight == 1 shows ActualWeight followed by UnitRate in parentheses; any other value
		// shows ActualQuantity. Each line is built with SpannableUtils from a label, a value and
		// two color strings.
		if (item.IsWeight == 1) {
			viewHolder.product_weight.setText(new SpannableUtils().words("实际重量: ", item.ActualWeight + "(" + item.UnitRate + ")").colors("#7c7c7c", "#333333").getSString());
		} else {
			viewHolder.product_weight.setText(new SpannableUtils().words("实际数量: ", item.ActualQuantity + "").colors("#7c7c7c", "#333333").getSString());
		}
		viewHolder.product_cost.setText(new SpannableUtils().words("实价: ", "￥" + String.format("%.2f", item.ActualAmount)).colors("#7c7c7c", "#c30d23").getSString());
		return convertView;
	}

	public View getView3(int position, View convertView, ViewGroup parent) {
		final OrderItem item = mOrderItemList.get(position);
		ViewHolder3 viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder3();
			convertView = mInflater.inflate(R.layout.view_sr_order_detail_product_item3, null);
			convertView.setTag(viewHolder);
			viewHolder.select_btn = (Button) convertView.findViewById(R.id.select_btn);
			viewHolder.product_name = (TextView) convertView.findViewById(R.id.product_name);
			viewHolder.product_num = (TextView) convertView.findViewById(R.id.product_num);
			viewHolder.product_price = (TextView) convertView.findViewById(R.id.product_price);
			viewHolder.product_weight = (TextView) convertView.findViewById(R.id.product_weight);
			viewHolder.product_cost = (TextView) convertView.findViewById(R.id.product_cost);
			viewHolder.go_refund = (Button) convertView.findViewById(R.id.go_refund);
			viewHolder.dash_line = convertView.findViewById(R.id.dash_line);
		} else {
			viewHolder = (ViewHolder3) convertView.getTag();
		}

		// The toggle's look follows SrSelected here, but the comment and refund branches below can
		// replace it with the gray drawable.
		if (item.SrSelected == 0) {
			viewHolder.select_btn.setBackgroundResource(R.drawable.sr_no_selected);
		} else {
			viewHolder.select_btn.setBackgroundResource(R.drawable.sr_selected);
		}
		// getView3 is only reached with status 3, so this branch shows the button on every row.
		if (this.OrderStatus == 3) {
			viewHolder.go_refund.setVisibility(View.VISIBLE);
		} else {
			viewHolder.go_refund.setVisibility(View.GONE);
		}
		viewHolder.product_name.setText(item.ProductName + "(" + item.getSpecification() + item.UnitRate + ")");
		viewHolder.product_num.setText("* " + item.Quantity);
		viewHolder.product_price.setText("￥" + item.getUnitPrice());
		if (item.IsWeight == 1) {
			viewHolder.product_weight.setText(new SpannableUtils().words("实际重量: ", item.ActualWeight + "(" + item.UnitRate + ")").colors("#7c7c7c", "#333333").getSString());
		} else {
			viewHolder.product_weight.setText(new SpannableUtils().words("实际数量: ", item.ActualQuantity + "").colors("#7c7c7c", "#333333").getSString());
		}
		viewHolder.product_cost.setText(new SpannableUtils().words("实价: ", "￥" + String.format("%.2f", item.ActualAmount)).colors("#7c7c7c", "#c30d23").getSString());

		// Listeners are set on every bind so they capture the item of the current position, since
		// convertView moves between positions when recycled.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles 1 to 0 and any other value to 1; notifyDataSetChanged then redraws and
				// calls iOnChange.
				if (item.SrSelected == 1) {
					item.SrSelected = 0;
				} else {
					item.SrSelected = 1;
				}
				notifyDataSetChanged();
			}

		});

		viewHolder.go_refund.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passing item as an extra requires OrderItem to be Serializable or Parcelable,
				// and the cast below requires context to be an Activity.
				Intent intent = new Intent(context, SrCommentActivity.class);
				intent.putExtra("data", item);
				((Activity) context).startActivityForResult(intent, 1);
			}

		});

		// Comment state is applied first and refund Status 1, 2 or 3 afterwards, so a refund label
		// replaces "已评价" on an item that is both commented and refunded. The else branch restores
		// label, background and clickability that a recycled grayed row may still carry.
		if (item.IsComment == 1) {
			viewHolder.go_refund.setTextColor(Color.parseColor("#fd6c03"));
			viewHolder.go_refund.setText("已评价");
			viewHolder.go_refund.setBackgroundResource(R.drawable.transparent);
			viewHolder.go_refund.setClickable(false);
			convertView.setClickable(false);
			viewHolder.select_btn.setBackgroundResource(R.drawable.ali_selected_gray);
		} else {
			viewHolder.go_refund.setText("评价");
			viewHolder.go_refund.setTextColor(Color.parseColor("#fd6c03"));
			viewHolder.go_refund.setBackgroundResource(R.drawable.sr_order_detail_btn_bg);
			viewHolder.go_refund.setClickable(true);
			viewHolder.select_btn.setVisibility(View.VISIBLE);
		}
		if (item.Status == 1) {
			viewHolder.go_refund.setTextColor(Color.parseColor("#fd6c03"));
			viewHolder.go_refund.setText("已申请退款");
			viewHolder.go_refund.setBackgroundResource(R.drawable.transparent);
			viewHolder.go_refund.setClickable(false);
			convertView.setClickable(false);
			viewHolder.select_btn.setBackgroundResource(R.drawable.ali_selected_gray);
		} else if (item.Status == 2) {
			viewHolder.go_refund.setTextColor(Color.parseColor("#fd6c03"));
			viewHolder.go_refund.setText("已同意退款");
			viewHolder.go_refund.setBackgroundResource(R.drawable.transparent);
			viewHolder.go_refund.setClickable(false);
			convertView.setClickable(false);
			viewHolder.select_btn.setBackgroundResource(R.drawable.ali_selected_gray);
		} else if (item.Status == 3) {
			viewHolder.go_refund.setTextColor(Color.parseColor("#fd6c03"));
			viewHolder.go_refund.setText("拒绝退款");
			viewHolder.go_refund.setBackgroundResource(R.drawable.transparent);
			viewHolder.go_refund.setClickable(false);
			convertView.setClickable(false);
			viewHolder.select_btn.setBackgroundResource(R.drawable.ali_selected_gray);
		}

		// Runs last, so it decides row clickability: when HasRefund() is true the row becomes
		// clickable again even if a branch above disabled it, and otherwise the toggle is hidden
		// and taps are ignored.
		if (mSubOrder.HasRefund()) {
			convertView.setClickable(true);
			viewHolder.select_btn.setVisibility(View.VISIBLE);
		} else {
			convertView.setClickable(false);
			viewHolder.select_btn.setVisibility(View.GONE);
		}
		return convertView;
	}

	class ViewHolder1 {
		AlwaysMarqueeTextView product_name;
		TextView product_num;
		TextView product_price;
		View dash_line;
	}

	class ViewHolder2 {
		TextView product_name;
		TextView product_num;
		TextView product_price;
		Button go_evaluate;
		View dash_line;
		TextView product_weight;
		TextView product_cost;
	}

	class ViewHolder3 {
		Button select_btn;
		TextView product_name;
		TextView product_num;
		TextView product_price;
		Button go_refund;
		View dash_line;
		TextView product_weight;
		TextView product_cost;
	}

	/**
	 * Any call, including one from outside, both redraws and calls iOnChange, so iOnChange must be
	 * non-null.
	 */
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		iOnChange.onChange();
	}

	public void onNotRefund(View convertView, ViewHolder3 viewHolder) {
		convertView.setClickable(false);
		viewHolder.select_btn.setVisibility(View.GONE);
	}

	public interface IOnChange {
		void onChange();
	}

	/**
	 * Appending "" turns a null message into the text "null" instead of failing.
	 */
	public void toast(String msg) {
		Toast.makeText(context, msg + "", Toast.LENGTH_SHORT).show();
	}

}
