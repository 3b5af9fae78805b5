/*
 * Backs a grid of up to five comment pictures, followed by an "add" cell marked by index -2.
 * addImage inserts a bitmap just before that cell and drops the cell once five pictures exist.
 * addUrl then attaches an upload URL to the picture added last, and getUploadString joins those
 * URLs. Tapping a picture asks for confirmation, removes it, restores the add cell and renumbers
 * the rest. Tapping the add cell calls addpic on the host, so the context must be a
 * UserCommnetActivity.
 */
package com.ralritec.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.ralritec.activity.UserCommnetActivity;
import com.ralritec.entity.BluePrintBean;
import com.ralritec.util.Utils;
import com.ralritec.view.SelectBoxDialog;
import com.cailongwang.R;

import java.util.ArrayList;
import java.util.List;

public class CommentBluePrintGridAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private DisplayMetrics metric = new DisplayMetrics();
	private List<BluePrintBean> list = new ArrayList<BluePrintBean>();
	private Context context;
	private AQuery aq;

	public CommentBluePrintGridAdapter(Context context) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		aq = new AQuery(context);
		BluePrintBean t = new BluePrintBean();
		t.index = -2;
		// The list starts with only the add placeholder, so the grid first shows just the add
		// button.
		list.add(t);
		((Activity) context).getWindow().getWindowManager().getDefaultDisplay().getMetrics(metric);// 获取手机屏幕metric宽高等信息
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (list.get(position).index == -2) {// -2 表示为添加图标
			return getView2(position, convertView, parent);
		} else {
			return getView1(position, convertView, parent);
		}
	}

	/**
	 * 产品图片和所在索引
	 * */
	public View getView1(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// The add cell's view carries no tag, so the instanceof check forces a fresh inflate
		// instead of casting a reused add view.
		if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.view_comment_blueprint_grid_item1, null);
			viewHolder.blueprint_img = (ImageView) convertView.findViewById(R.id.blueprint_img);
			viewHolder.blueprint_img_num = (TextView) convertView.findViewById(R.id.blueprint_img_num);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// 这里动态修改imageView的宽高
		int screenWidth = metric.widthPixels;
		// Five square cells share the screen width minus 60dp, converted to pixels. On a 1080px
		// screen where 60dp is 180px, each cell is (1080-180)/5 = 180px.
		int width = (screenWidth - Utils.dip2px(context, 60)) / 5;
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(width, width);
		viewHolder.blueprint_img.setLayoutParams(p);
		BluePrintBean item = list.get(position);
		aq.id(viewHolder.blueprint_img).image(item.bitmap);
		viewHolder.blueprint_img_num.setText(item.index + "/5");
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new SelectBoxDialog(context, new SelectBoxDialog.ISelectBox() {

					@Override
					public void sure() {
						list.remove(position);
						// If the list was full there was no placeholder, so removing a picture
						// puts the add cell back at the end.
						if (list.get(list.size() - 1).index != -2) {
							BluePrintBean t = new BluePrintBean();
							t.index = -2;
							list.add(t);
						}
						// Pictures are renumbered 1..n by position. Removing picture 2 from
						// [1,2,3,+] leaves [1,3,+], which is relabelled 1/5 and 2/5.
						for (int i = 0; i < list.size(); i++) {
							if (list.get(i).index != -2) {
								list.get(i).index = i + 1;
							}
						}
						CommentBluePrintGridAdapter.this.notifyDataSetChanged();
					}

					@Override
					public void cancel() {

					}
				}).show(null, "是否删除?");
			}
		});
		return convertView;
	}

	/**
	 * 添加产品图片按钮
	 * */
	public View getView2(int position, View convertView, ViewGroup parent) {
		// A new view is always inflated, and it is never tagged, so getView1 will not try to reuse
		// it as a picture cell.
		convertView = mInflater.inflate(R.layout.view_comment_blueprint_grid_item2, null);
		Button add = (Button) convertView.findViewById(R.id.add);
		int screenWidth = metric.widthPixels;
		int width = (screenWidth - Utils.dip2px(context, 60)) / 5;
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(width, width);
		add.setLayoutParams(p);
		add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((UserCommnetActivity) context).addpic();
			}
		});
		return convertView;
	}

	class ViewHolder {
		ImageView blueprint_img;
		TextView blueprint_img_num;
	}

	private BluePrintBean bean;

	public void addImage(Bitmap bm) {
		bean = new BluePrintBean();
		bean.bitmap = bm;
		// The list size before insertion counts the placeholder, so it equals the new picture's
		// number. With [p1,+] the new picture gets index 2 and is inserted at position 1, giving
		// [p1,p2,+].
		bean.index = list.size();
		list.add(list.size() - 1, bean);
		// After the fifth picture is inserted the list holds six entries, and the placeholder at
		// position 5 is removed so no more can be added.
		if (list.size() == 6) {
			list.remove(5);
		}
		notifyDataSetChanged();
	}

	public void addUrl(String url) {
		// This writes to the bean made by the most recent addImage call, so it must follow that
		// call.
		bean.url = url;
	}

	public String getUploadString() {
		// Only the first five entries are read, and the placeholder has no URL. URLs a and b build
		// ",a,b", and the leading comma is then stripped to give "a,b". With no URLs the result is
		// an empty string.
		int length = list.size() <= 5 ? list.size() : 5;
		String temp = "";
		for (int i = 0; i < length; i++) {
			BluePrintBean bean = list.get(i);
			if (bean.url != null) {
				temp += "," + bean.url;
			}
		}
		if (temp.length() != 0) {
			temp = temp.substring(1);
		}
		return temp;
	}

}
