/*
 * Shows a list of income and expense log entries, one row each, with date, description, income or
 * expense label, signed amount and remark. Rows are recycled through a ViewHolder. The adapter
 * reads the caller's list directly, so that list is the data source.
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
import com.cailongwang.R;

import java.util.ArrayList;
import java.util.List;

public class UserPointDetailListAdatper  extends BaseAdapter{


	/**
	 * The empty default is replaced in the constructor by the caller's list, held by reference.
	 */
	private List<CustomerInOutLogList>  DetailList=new ArrayList<CustomerInOutLogList>();
	private LayoutInflater mInflater;


	public UserPointDetailListAdatper(Context context, List<CustomerInOutLogList> lst){
		mInflater=LayoutInflater.from(context);
		DetailList=lst;
	}


	@Override
	public int getCount() {

		return DetailList.size();
	}
	@Override
	public Object getItem(int position) {
		return DetailList.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View converView, ViewGroup group) {
		ViewHolder viewHolder;	
		if(converView==null){
			viewHolder=new ViewHolder();
			converView=mInflater.inflate(R.layout.view_user_point_detail_item, null);

			viewHolder.point_io_date=(TextView)converView.findViewById(R.id.point_io_date);
			viewHolder.point_io_type=(TextView)converView.findViewById(R.id.point_io_type);
			viewHolder.point_io_txt=(TextView)converView.findViewById(R.id.point_io_txt);
			viewHolder.point_io_num=(TextView)converView.findViewById(R.id.point_io_num);
			viewHolder.point_io_remark=(TextView)converView.findViewById(R.id.point_io_remark);
			converView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder)converView.getTag();		
		}	

		CustomerInOutLogList item=DetailList.get(position);
		// CreateTime is in the server's date format and is turned into display text by the Utils
		// helper.
		viewHolder.point_io_date.setText(Utils.serverDate2DateString(item.CreateTime));		
		// LogType 1 is income and gets a plus sign; any other value counts as expense and gets a
		// minus sign. The amount is formatted to two decimals in the default locale, so an Amount
		// of 12.5 shows as "+12.50" or "-12.50".
		if(item.LogType==1){
			viewHolder.point_io_txt.setText("收入:  ");
			viewHolder.point_io_num.setText("+"+String.format("%.2f", item.Amount));
		}else{
			viewHolder.point_io_txt.setText("支出:  ");
			viewHolder.point_io_num.setText("-"+String.format("%.2f", item.Amount));
		}
		viewHolder.point_io_remark.setText(item.Remark);
		viewHolder.point_io_type.setText(item.Description);

		return converView;
	}

	class ViewHolder{

		TextView point_io_date;
		TextView point_io_type;
		TextView point_io_txt;
		TextView point_io_num;
		TextView point_io_remark;
	}



}
