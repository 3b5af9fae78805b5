package com.ralritec.view.adapter;

import android.content.Context;

import com.ralritec.entity.UserMessage;
import com.ralritec.util.Utils;
import com.ralritec.view.adapter.base.BaseListAdapter;
import com.ralritec.view.adapter.base.BaseViewHolder;
import com.cailongwang.R;

import java.util.List;

/**
 * Message rows: title, time and content. The list is kept by reference.
 */
public class MsgAdapter extends BaseListAdapter<UserMessage> {

	public MsgAdapter(Context context, List<UserMessage> list) {
		super(context, R.layout.item_msg);
		setList(list);
	}

	@Override
	public void convert(BaseViewHolder holder, UserMessage model) {
		holder.setText(R.id.msg_title, model.Title);
		holder.setText(R.id.msg_time, Utils.serverDate2DateString("yyyy-MM-dd HH:mm", model.CreateTime));
		holder.setText(R.id.msg_content, model.Content);
	}
}
