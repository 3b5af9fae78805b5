package com.ralritec.view.adapter.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Adapter over a list of T whose rows all inflate layoutId; subclasses bind a row in convert.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

	protected Context mContext;

	private int mLayoutId;

	private List<T> mList;

	public BaseListAdapter(Context context, int layoutId) {
		mContext = context;
		mLayoutId = layoutId;
	}

	/**
	 * The list is kept by reference, so later changes to it show after notifyDataSetChanged.
	 */
	public void setList(List<T> list) {
		mList = list;
	}

	public abstract void convert(BaseViewHolder holder, T model);

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public T getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BaseViewHolder holder = BaseViewHolder.getHolder(mContext, convertView, mLayoutId, parent, position);
		convert(holder, getItem(position));
		return holder.getConvertView();
	}
}
