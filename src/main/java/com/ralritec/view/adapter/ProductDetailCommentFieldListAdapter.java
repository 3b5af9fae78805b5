/*
 * Lists the average rating of each comment field: every CommentFieldAVG row shows its name, a star
 * bar set from Star, and a text score from Score. Rows are inflated once, keep their views in a
 * ViewHolder stored as the tag, and are rebound on every getView call.
 */
package com.ralritec.view.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ralritec.entity.CommentFieldAVG;
import com.cailongwang.R;

import java.util.List;

public class ProductDetailCommentFieldListAdapter extends BaseAdapter{
	private LayoutInflater mInflater;
	private List<CommentFieldAVG> list;
	public ProductDetailCommentFieldListAdapter(Context context,List<CommentFieldAVG> list){
		mInflater = LayoutInflater.from(context);
		this.list = list;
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
		ViewHolder viewHolder = null;
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.view_comment_field_item2, null);
			viewHolder.comment_field = (TextView) convertView.findViewById(R.id.comment_field);
			viewHolder.field_point = (TextView) convertView.findViewById(R.id.field_point);
			viewHolder.ratingbar = (RatingBar) convertView.findViewById(R.id.ratingbar);

			//按星星图片的高度设置评分条高度
			Drawable d = convertView.getResources().getDrawable(R.drawable.comment_ratingbar2);
			// LinearLayout params are used, so the rating bar's parent in this layout must be a
			// LinearLayout for the height to apply.
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					d.getIntrinsicHeight());
			viewHolder.ratingbar.setLayoutParams(p);
			
			convertView.setTag(viewHolder);
		}
		else{
			viewHolder = (ViewHolder) convertView.getTag();
		}

		CommentFieldAVG item = list.get(position);
		viewHolder.comment_field.setText(item.Name);
		viewHolder.ratingbar.setClickable(false);
		viewHolder.ratingbar.setRating(item.Star);
		// Converting to a String makes setText show the number itself. An int passed directly
		// would be taken as a string resource id.
		viewHolder.field_point.setText(item.Score+"");
		return convertView;
	}
	
	class ViewHolder{
		TextView comment_field;
		TextView field_point;
		RatingBar ratingbar;
	}
}
