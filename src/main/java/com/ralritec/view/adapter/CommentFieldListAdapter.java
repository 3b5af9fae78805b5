/*
 * Lists the rating fields of a comment, each with a RatingBar and its current score. initData
 * seeds every field's Score with its full Point and copies CommentFieldID into ProductFieldID, so
 * fields the user never touches count at full value. Moving a bar rescales that field's Score,
 * getAllPoint sums all Scores, and getFieldContent returns the same objects the bars edited.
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

import com.ralritec.entity.CommentField;
import com.cailongwang.R;

import java.util.List;

public class CommentFieldListAdapter extends BaseAdapter {

	private Context mContext;
	private List<CommentField> list;
	private LayoutInflater mInflater;

	public CommentFieldListAdapter(Context ctx, List<CommentField> list) {
		mContext = ctx;
		mInflater = LayoutInflater.from(ctx);
		this.list = list;
		initData();
	}

	public void initData() {
		for (CommentField cf : list) {
			cf.Score = cf.Point;
			cf.ProductFieldID = cf.CommentFieldID;
		}
	}
	
	public List<CommentField> getFieldContent(){
		return list;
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

	class ViewHolder {
		TextView comment_field;
		TextView field_point;
		RatingBar ratingbar;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.view_comment_field_item, null);
			viewHolder.comment_field = (TextView) convertView.findViewById(R.id.comment_field);
			viewHolder.field_point = (TextView) convertView.findViewById(R.id.field_point);
			viewHolder.ratingbar = (RatingBar) convertView.findViewById(R.id.ratingbar);
			// The bar's height is fixed to the intrinsic height of the star drawable. This is done
			// once, when the row view is inflated.
			Drawable d = convertView.getResources().getDrawable(R.drawable.sr_comment_ratingbar3);
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, d.getIntrinsicHeight());
			viewHolder.ratingbar.setLayoutParams(p);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final CommentField item = list.get(position);
		// Each of the five stars is worth a fifth of Point. With Point 10 each star is worth 2, so
		// a rating of 3 stores Score 6. The int cast drops any fraction.
		final float singleStar = item.Point/5;
		viewHolder.comment_field.setText(item.Name);
		// The listener is rebound on every call so that a recycled bar updates the field for its
		// current position.
		viewHolder.ratingbar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				item.Score = (int) (singleStar * rating);
				viewHolder.field_point.setText(item.Score + "");
			}
		});
		// The label shows the stored Score, which stays at the full Point until the user moves the
		// bar.
		viewHolder.field_point.setText(item.Score + "");
		return convertView;
	}

	public int getAllPoint() {
		int temp = 0;
		for (CommentField cf : list) {
			temp += cf.Score;
		}
		return temp;
	}

}
