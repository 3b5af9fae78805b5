/*
 * Lists shop comments with an avatar, nickname, star rating, text and creation date, an optional
 * reply block, and up to five pictures. Pictures come from a comma-separated string, are turned
 * into HTML img tags and handed to a RichText view. Avatars load through AQuery with a default
 * bitmap decoded once in the constructor.
 */
package com.ralritec.view.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.ralritec.entity.sr.ShopCommentAPP;
import com.ralritec.util.Utils;
import com.ralritec.view.RichText;
import com.ralritec.view.RoundImageView2;
import com.cailongwang.R;

import java.util.List;

public class SrProductCommentAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<ShopCommentAPP> list;
	private AQuery aq;
	private Context context;
	private Bitmap defaultBtp;

	public SrProductCommentAdapter(Context context, List<ShopCommentAPP> list) {
		this.mInflater = LayoutInflater.from(context);
		this.list = list;
		aq = new AQuery(context);
		this.context = context;
		defaultBtp = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_130x130);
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
		final ShopCommentAPP item = list.get(position);
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.view_sr_product_comment_item, null);
			convertView.setTag(viewHolder);
			viewHolder.personal_face_icon = (RoundImageView2) convertView
					.findViewById(R.id.personal_face_icon);
			viewHolder.name = (TextView) convertView.findViewById(R.id.name);
			viewHolder.level = (RatingBar) convertView.findViewById(R.id.level);

			// The rating bar's height is forced to the intrinsic height of the rating drawable,
			// aligned right and centered vertically. This is done only at inflation because the
			// params stay on the view when it is recycled, and they assume the bar sits inside a
			// RelativeLayout.
			Drawable d = context.getResources().getDrawable(R.drawable.sr_comment_ratingbar2);
			RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, d.getIntrinsicHeight());
			p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			p.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			viewHolder.level.setLayoutParams(p);

			viewHolder.comment = (TextView) convertView.findViewById(R.id.comment);
			viewHolder.comment_date = (TextView) convertView.findViewById(R.id.comment_date);
			viewHolder.show = (RichText) convertView.findViewById(R.id.show);
			viewHolder.ly_re_comment = (LinearLayout) convertView.findViewById(R.id.ly_re_comment);
			viewHolder.re_comment = (TextView) convertView.findViewById(R.id.re_comment);
			viewHolder.re_comment_date = (TextView) convertView.findViewById(R.id.re_comment_date);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Same loading scheme as other product images, with a 60dp target width converted to
		// pixels.
		aq.id(viewHolder.personal_face_icon).image(item.Logo + "", false, true, Utils.dip2px(context, 60), R.drawable.default_130x130, defaultBtp, AQuery.FADE_IN);
		viewHolder.name.setText(item.NickName);
		viewHolder.level.setRating(item.Star);
		viewHolder.comment.setText(item.Content);
		// Server times are rendered with the pattern "yyyy-MM-dd HH:mm:ss".
		viewHolder.comment_date.setText(Utils.serverDate2DateString("yyyy-MM-dd HH:mm:ss", item.CreateTime));
		
		// Only IsReply == 1 shows the reply; any other value hides the block, which also clears a
		// reply left on a recycled row.
		if(item.IsReply == 1){
			viewHolder.ly_re_comment.setVisibility(View.VISIBLE);
			viewHolder.re_comment.setText("回复: "+item.ReplyContent);
			viewHolder.re_comment_date.setText(Utils.serverDate2DateString("yyyy-MM-dd HH:mm:ss", item.ReplyDate));
		}else{
			viewHolder.ly_re_comment.setVisibility(View.GONE);
		}

		// A null, empty or blank Picture hides the picture area.
		if (item.Picture == null || item.Picture.trim().equals("")) {
			viewHolder.show.setVisibility(View.GONE);
		} else {
			viewHolder.show.setVisibility(View.VISIBLE);
			// Split on commas and capped at five tags: "a,b,c,d,e,f,g" yields img tags for a
			// through e, and the loop breaks when i reaches 5.
			String[] pics = item.Picture.split(",");
			String hc = "";
			for (int i = 0; i < pics.length; i++) {
				if (i < 5) {
					hc += "<img src=\"" + pics[i] + "\"/>";
				} else {
					break;
				}
			}
			viewHolder.show.setRichText(hc);
		}
		return convertView;
	}

	class ViewHolder {
		public RoundImageView2 personal_face_icon;
		public TextView name;
		public RatingBar level;
		public TextView comment;
		public TextView comment_date;
		public RichText show;
		public LinearLayout ly_re_comment;
		public TextView re_comment;
		public TextView re_comment_date;
	}
}
