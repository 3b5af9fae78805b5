/*
 * Lists customer addresses for SrSwitchAddrActivity, showing name, phone and address with a
 * selection icon. The from value picks the display mode. In mode 1 a row is marked selected when
 * IsSelected is 1 or its id equals SelectAddrId, and the out-of-range marker is hidden. In mode 2
 * only IsSelected marks a row, and noWithIn is shown when IsWithin is false. After either mode,
 * the row matching SelectAddrId is forced to the selected icon and made to swallow touches.
 */
package com.ralritec.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralritec.activity.SrSwitchAddrActivity;
import com.ralritec.entity.sr.SrCustomerAddress;
import com.ralritec.util.ACache;
import com.cailongwang.R;

import java.util.List;

public class SrAddrListAdapter extends BaseAdapter {

    private ACache  mCache;
    private SrSwitchAddrActivity activity;
    private List<SrCustomerAddress> mList;
    private LayoutInflater          mInflater;
    /**
     * The constructor overwrites this default with its from argument.
     */
    private int                     from = 1;
    private int SelectAddrId =0;//默认选择的地址ID 如果该值有效 则为不可点击状态 
    public SrAddrListAdapter(Context context, List<SrCustomerAddress> list,int from,int selectAddrID) {
    	SelectAddrId = selectAddrID;
        // The cast throws ClassCastException unless the adapter is created from
        // SrSwitchAddrActivity.
        activity = (SrSwitchAddrActivity) context;
        mList = list;
        mInflater = LayoutInflater.from(context);
        this.from = from;
        mCache = ACache.get(context);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final SrCustomerAddress model = mList.get(position);
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.view_sr_addr_list_item, null);
            // The tag is set before the holder's fields are filled; this works because the tag
            // holds the same holder object.
            convertView.setTag(viewHolder);

            viewHolder.icon = convertView.findViewById(R.id.icon);
            viewHolder.user_name = (TextView) convertView.findViewById(R.id.user_name);
            viewHolder.user_phone = (TextView) convertView.findViewById(R.id.user_phone);
            viewHolder.user_addr = (TextView) convertView.findViewById(R.id.user_addr);
            viewHolder.noWithIn = convertView.findViewById(R.id.noWithIn);
        }
        else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // In mode 1 the preselected id also counts as selected, even when IsSelected is 0.
        if (from == 1) {
            if (model.IsSelected == 1 || SelectAddrId == model.CustomerAddressID) {
                viewHolder.icon.setBackgroundResource(R.drawable.sr_selected);
            }
            else {
                viewHolder.icon.setBackgroundResource(R.drawable.sr_no_selected);
            }

            // Mode 1 never shows the out-of-range marker, whatever IsWithin holds.
            viewHolder.noWithIn.setVisibility(View.GONE);

            viewHolder.user_name.setText(model.Name);
            viewHolder.user_phone.setText(model.MobileNo);
            viewHolder.user_addr.setText(model.Address);
        }
        else if (from == 2) {
            if (model.IsSelected == 1) {
                viewHolder.icon.setBackgroundResource(R.drawable.sr_selected);
            }
            else {
                viewHolder.icon.setBackgroundResource(R.drawable.sr_no_selected);
            }
            // An address outside the range keeps its own icon state and only gains the visible
            // noWithIn marker.
            if (model.IsWithin) {
                viewHolder.noWithIn.setVisibility(View.GONE);
            }

            else {
                viewHolder.noWithIn.setVisibility(View.VISIBLE);
            }

            viewHolder.user_name.setText(model.Name);
            viewHolder.user_phone.setText(model.MobileNo);
            viewHolder.user_addr.setText(model.Address);

        }
        // This check runs after both modes, so in mode 2 as well the preselected address shows the
        // selected icon.
        if(SelectAddrId==model.CustomerAddressID){
        	 viewHolder.icon.setBackgroundResource(R.drawable.sr_selected);
        	 convertView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View arg0, MotionEvent arg1) {
					// Returning true consumes every touch on this row, so the list never gets a
					// tap to pick it again.
					return true;
				}
			});
        }
        else {
        	 // recycled views must not keep the blocking listener
        	 convertView.setOnTouchListener(null);
        }
        return convertView;
    }

    /**
     * Caches one row's child views; stored as that row's tag.
     */
    public class ViewHolder {

        public View     icon;
        public TextView user_name;
        public TextView user_phone;
        public TextView user_addr;
        public View     noWithIn;
    }

}
