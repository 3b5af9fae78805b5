/*
 * Binds a list of CustomerAddress entries to rows, reusing row views through ViewHolder. Row
 * actions call straight back into the hosting UserAddressActivity: deleting (after a confirm
 * dialog) and making an address the default are done by that activity's methods, while editing
 * starts UserAddressEditorActivity with the address as the "CustomerAddress" extra. The default
 * address is marked by a different border and a label in place of the set-default button.
 */
package com.ralritec.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralritec.activity.UserAddressActivity;
import com.ralritec.activity.UserAddressEditorActivity;
import com.ralritec.entity.CustomerAddress;
import com.ralritec.util.Utils;
import com.ralritec.view.SelectBoxDialog;
import com.cailongwang.R;

import java.util.List;

public class AddressListAdapter extends BaseAdapter{
	private UserAddressActivity activity;
	private LayoutInflater mInflater;
	private List<CustomerAddress> list;
	
	public AddressListAdapter(Context context,List<CustomerAddress> list) {
		// The cast throws ClassCastException unless the context is a UserAddressActivity, which
		// the row actions need.
		this.activity=(UserAddressActivity)context;
		this.mInflater=LayoutInflater.from(context);
		// The caller's list is stored, so later changes to it show after notifyDataSetChanged.
		this.list=list;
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
	public View getView(int position, View convertView, ViewGroup arg2) {
		 ViewHolder viewHolder;
         // A new row is inflated and its views looked up once; recycled rows get them back from
         // the tag.
         if (convertView == null) {
                 viewHolder = new ViewHolder();
                 convertView = mInflater.inflate(R.layout.view_address_list_item, null);
                 viewHolder.address_info=(RelativeLayout)convertView.findViewById(R.id.address_info);
                 viewHolder.address = (TextView) convertView.findViewById(R.id.address);
                 viewHolder.name=(TextView)convertView.findViewById(R.id.name);
                 viewHolder.phone=(TextView)convertView.findViewById(R.id.phone);
                 viewHolder.isDefault=(TextView)convertView.findViewById(R.id.isDefault);
                 viewHolder.delete=(Button)convertView.findViewById(R.id.delete);
                 viewHolder.editor=(Button)convertView.findViewById(R.id.editor);
                 viewHolder.setDefault=(Button)convertView.findViewById(R.id.setDefault);
                 viewHolder.ivSanjialiu = (ImageView)convertView.findViewById(R.id.iv_address_sanjialiu);
                 convertView.setTag(viewHolder);
         } else {
                 viewHolder = (ViewHolder) convertView.getTag();
         }
         final CustomerAddress item=list.get(position);

         // With no Community one line joins province, city, district, business circle and address;
         // with a Community a second line shows it instead of business circle and address, and the
         // arrow icon appears only in that case.
         if(TextUtils.isEmpty(item.Community)){//小区为空
         	viewHolder.ivSanjialiu.setVisibility(View.GONE);
         	viewHolder.address.setText(""+Utils.getNullString(item.Province)+Utils.getNullString(item.City)+Utils.getNullString(item.District)+Utils.getNullString(item.BusinessCircle)+Utils.getNullString(item.Address));
         }else{//小区不为空
         	viewHolder.ivSanjialiu.setVisibility(View.VISIBLE);
         	viewHolder.address.setText(""+Utils.getNullString(item.Province)+Utils.getNullString(item.City)+Utils.getNullString(item.District)+"\n"+Utils.getNullString(item.Community));
         }
         // The ""+ concatenation shows a null name or phone as "null".
         viewHolder.name.setText(""+item.Name);
         viewHolder.phone.setText(""+item.MobileNo);
         // Only IsDefault 1 counts as default; any other value gets the grey border and the
         // set-default button.
         if(item.IsDefault==1){
        	 viewHolder.address_info.setBackgroundResource(R.drawable.div_white_ff6c00);
        	 viewHolder.isDefault.setVisibility(View.VISIBLE);
        	 viewHolder.setDefault.setVisibility(View.GONE);
         }else{
        	 viewHolder.address_info.setBackgroundResource(R.drawable.div_white_999999);
        	 viewHolder.isDefault.setVisibility(View.GONE);
        	 viewHolder.setDefault.setVisibility(View.VISIBLE);
         }
         // Listeners are set again on every bind so a recycled row acts on its current item, not
         // the one it showed before.
         viewHolder.delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new SelectBoxDialog(activity, new SelectBoxDialog.ISelectBox() {
					@Override
					public void sure() {
						// Deletion happens only on confirm; cancel does nothing.
						activity.DeleteCustomerAddress(item);
					}
					@Override
					public void cancel() {
					}
				}).show(null,"确定删除地址吗?");
			}
		});
         // Tapping the row body and the set-default button both call
         // UpdateCustomerAddressIsDefault, including on the row that is already default.
         viewHolder.address_info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.UpdateCustomerAddressIsDefault(item);
			}
         });
         viewHolder.setDefault.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.UpdateCustomerAddressIsDefault(item);
			}
         });
         viewHolder.editor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(activity,UserAddressEditorActivity.class);
				// Putting the object as an extra needs CustomerAddress to be Serializable or
				// Parcelable.
				intent.putExtra("CustomerAddress", item);
				activity.startActivity(intent);
			}
		});
		return convertView;
	}

	static class ViewHolder {
		RelativeLayout address_info;
		TextView address;
		TextView isDefault;
		TextView name;
		TextView phone;
		Button delete;
		Button editor;
		Button setDefault;
		ImageView ivSanjialiu;
	}

}
