/*
 * Binds a list of ScannerProduct entries to rows that show name and price, a selection toggle and,
 * for items whose IsStandard is 1, a quantity editor. Row listeners write changes straight into
 * the shared list elements. The toggle flips IsSelected and calls the host activity's
 * onDataChange. The editor stores Num and sends message 1 to the activity's mHandler. The
 * constructor casts its Context to SpotProductOrderActivity, so the adapter must be created from
 * that activity.
 */
package com.ralritec.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ralritec.activity.SpotProductOrderActivity;
import com.ralritec.entity.ScannerProduct;
import com.ralritec.view.ProductNumEditorView;
import com.cailongwang.R;

import java.util.List;

public class SpotProductListViewAdapter extends BaseAdapter {

    private SpotProductOrderActivity	activity;
    private LayoutInflater				mInflater;
    private List<ScannerProduct>		list;

    public SpotProductListViewAdapter(Context context, List<ScannerProduct> list) {

        // The cast throws ClassCastException for any other Context; both row callbacks in getView
        // rely on this reference.
        this.activity = (SpotProductOrderActivity) context;
        // The list is kept by reference, so IsSelected and Num changes made by the rows are
        // visible to the activity without a separate copy step.
        this.list = list;
        mInflater = LayoutInflater.from(context);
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
        // Ids are plain positions and shift when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A newly inflated row caches its child views in the tag; a recycled row reads them back
        // and skips findViewById.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.view_spot_product_item, null);
            viewHolder.select = (ImageButton) convertView.findViewById(R.id.select);
            viewHolder.product_name = (TextView) convertView.findViewById(R.id.product_name);
            viewHolder.product_price = (TextView) convertView.findViewById(R.id.product_price);
            viewHolder.num_editor = (ProductNumEditorView) convertView.findViewById(R.id.num_editor);
            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The final item is captured by the listeners below, which are set again on every bind, so
        // a recycled row always acts on its current product.
        final ScannerProduct item = list.get(position);
        viewHolder.product_name.setText(item.ProductName);
        // For example, Cost 12.5 is shown as ￥12.50.
        viewHolder.product_price.setText("￥" + String.format("%.2f", item.Cost));
        // Both branches set the background, so a recycled row never keeps the previous product's
        // selection image.
        if (item.IsSelected) {
            viewHolder.select.setBackgroundResource(R.drawable.spot_selected);
        }
        else {
            viewHolder.select.setBackgroundResource(R.drawable.spot_no_select);
        }
        // The click updates the model and the button image directly instead of rebinding the list,
        // then lets the activity recompute through onDataChange.
        viewHolder.select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageButton view = (ImageButton) v;
                if (item.IsSelected) {
                    item.IsSelected = false;
                    view.setBackgroundResource(R.drawable.spot_no_select);
                }
                else {
                    item.IsSelected = true;
                    view.setBackgroundResource(R.drawable.spot_selected);
                }
                activity.onDataChange();
            }
        });
        // Only IsStandard equal to 1 gets an editable count; any other value hides the editor with
        // GONE so it takes no space.
        if (item.IsStandard == 1) {
            viewHolder.num_editor.setVisibility(View.VISIBLE);
            // The count is reset from item.Num on every bind because a recycled editor still holds
            // the previous row's number.
            viewHolder.num_editor.setProductNum(item.Num);
            viewHolder.num_editor.setSubListener(new ProductNumEditorView.OnSubListener() {
                @Override
                public boolean onSub(int num) {
                    // the count cannot go below one; deselect the product instead
                    if (num == 1) {
                        toast("不想结算该产品，请不用选中！");
                        return true;
                    }
                    return false;
                }

                @Override
                public boolean onAdd(int num) {
                    return false;
                }

                @Override
                public boolean onDataChange(int num) {
                    // Num is written into the shared entity before message 1 is sent, so the
                    // handler sees the new count.
                    item.Num = num;
                    activity.mHandler.sendEmptyMessage(1);
                    return false;
                }
            });
        }
        else {
            viewHolder.num_editor.setVisibility(View.GONE);
        }
        return convertView;
    }

    public void toast(String msg) {

        // Concatenating with "" makes a null msg display as the text "null".
        Toast.makeText(activity, "" + msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Caches one row's child views; stored as that row's tag.
     */
    class ViewHolder {

        ImageButton           select;
        TextView              product_name;
        TextView              product_price;
        ProductNumEditorView  num_editor;
    }
}
