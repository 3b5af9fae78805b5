/*
 * Lists reports as rows of creation time and shop name, taken from ReportShop items in the list
 * passed to the constructor. Tapping a row opens the report detail screen with that item.
 */
package com.ralritec.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralritec.activity.UserReportDetailActivity;
import com.ralritec.entity.sr.ReportShop;
import com.ralritec.util.Utils;
import com.cailongwang.R;

import java.util.List;

public class UserReportAdapter extends BaseAdapter {
    private List<ReportShop> datalist;
    private LayoutInflater mInflater;
    private Context context;

    public UserReportAdapter(Context context, List<ReportShop> datalist) {
        mInflater = LayoutInflater.from(context);
        this.datalist = datalist;
        this.context = context;
    }

    @Override
    public int getCount() {
        // datalist must be non-null; it is kept by reference, so the caller's changes appear after
        // notifyDataSetChanged.
        return datalist.size();
    }

    @Override
    public Object getItem(int position) {
        return datalist.get(position);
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
            convertView = mInflater.inflate(R.layout.view_user_report_item, null);
            // Setting the tag before the lookups is fine, since the same holder object is filled
            // in next.
            convertView.setTag(viewHolder);
            viewHolder.date = (TextView) convertView.findViewById(R.id.date);
            viewHolder.shop_name = (TextView) convertView.findViewById(R.id.shop_name);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final ReportShop item = (ReportShop) getItem(position);
        // The server time is reformatted to minute precision, as "yyyy-MM-dd HH:mm".
        viewHolder.date.setText("" + Utils.serverDate2DateString("yyyy-MM-dd HH:mm", item.CreateTime));
        viewHolder.shop_name.setText(item.ShopName);
        // The listener is replaced on every bind, so a recycled row opens the item it currently
        // shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, UserReportDetailActivity.class);
                // Passing the item as an extra requires ReportShop to be Serializable or
                // Parcelable.
                intent.putExtra("data", item);
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    class ViewHolder {
        TextView date, shop_name;
    }
}
