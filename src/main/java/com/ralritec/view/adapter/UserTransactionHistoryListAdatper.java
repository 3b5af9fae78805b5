/*
 * Lists the customer's account in/out log, each row showing date, description, signed amount and
 * remark. The list may be null, in which case no rows are shown. Tapping a non-empty remark opens
 * a tip dialog with the full remark under the title "交易备注".
 */
package com.ralritec.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralritec.entity.CustomerInOutLogList;
import com.ralritec.util.Utils;
import com.ralritec.view.TipBoxDialog;
import com.cailongwang.R;

import java.util.ArrayList;
import java.util.List;

public class UserTransactionHistoryListAdatper extends BaseAdapter {
    private List<CustomerInOutLogList> DetailList = new ArrayList<CustomerInOutLogList>();
    private Context context;
    private LayoutInflater mInflater;

    public UserTransactionHistoryListAdatper(Context context, List<CustomerInOutLogList> DetailList) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.DetailList = DetailList;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so getView is never called for it.
        return DetailList == null ? 0 : DetailList.size();
    }

    // Overrides
    @Override
    public Object getItem(int position) {
        return DetailList == null ? null : DetailList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View converView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (converView == null) {
            viewHolder = new ViewHolder();
            converView = mInflater.inflate(R.layout.view_user_transaction_history_item, null);
            viewHolder.io_date = (TextView) converView.findViewById(R.id.io_date);
            viewHolder.io_type = (TextView) converView.findViewById(R.id.io_type);
            viewHolder.io_remark = (TextView) converView.findViewById(R.id.io_remark);
            viewHolder.io_num = (TextView) converView.findViewById(R.id.io_num);
            converView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) converView.getTag();
        }
        final CustomerInOutLogList item = DetailList.get(position);

        // Creation time formatted by Utils.serverDate2DateString2.
        viewHolder.io_date.setText(Utils.serverDate2DateString2(item.CreateTime));
        viewHolder.io_type.setText(item.Description);
        // The sign comes only from LogType: type 1 with Amount 50 shows "+50", any other type
        // shows "-50"; Amount is printed as stored.
        if (item.LogType == 1) {
            viewHolder.io_num.setText("+" + item.Amount);
        } else {
            viewHolder.io_num.setText("-" + item.Amount);
        }
        viewHolder.io_remark.setText(item.Remark);
        // The listener is set only for a non-empty remark; the dialog's sure() does nothing, so it
        // only displays the text.
        if (item.Remark != null && !(item.Remark.equals(""))) {
            viewHolder.io_remark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new TipBoxDialog(context, new TipBoxDialog.ITipBox() {
                        @Override
                        public void sure() {
                        }
                    }).show("交易备注", item.Remark);
                }
            });
        }


        return converView;
    }

    /**
     * Static because it uses nothing from the adapter instance.
     */
    static class ViewHolder {
        TextView io_date, io_type, io_remark, io_num;
    }
}
