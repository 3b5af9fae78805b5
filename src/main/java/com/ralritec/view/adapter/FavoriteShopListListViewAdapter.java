/*
 * Binds a list of favorite shops into rows that show a logo, a name and, when Type is 1, a star
 * rating. Tapping a row opens a shop screen chosen by Type. The delete area asks for confirmation,
 * then deleteFavorite posts a JSON update that marks the favorite as deleted. On a success
 * response, the item is removed from the same list object the caller passed in, the cached
 * favorite-shop response is updated, and notifyDataSetChanged redraws the list.
 */
package com.ralritec.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ralritec.activity.ShopHomeActivity;
import com.ralritec.activity.SrShopActivity;
import com.ralritec.activity.UserFavoriteActivity;
import com.ralritec.entity.BaseResponse;
import com.ralritec.entity.FavoriteShopList;
import com.ralritec.entity.GetFavoriteShopListResponse;
import com.ralritec.util.ACache;
import com.ralritec.util.GsonTransformer;
import com.ralritec.util.Utils;
import com.ralritec.view.SelectBoxDialog;
import com.cailongwang.R;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;

public class FavoriteShopListListViewAdapter extends BaseAdapter {

	private Context context;
	private List<FavoriteShopList> list;
	private LayoutInflater mInflater;
	private AQuery aq;
	private ACache mCache;

	/**
	 * Only the value 1 shows the rating and routes clicks to ShopHomeActivity; any other value
	 * hides the rating and routes clicks to SrShopActivity.
	 */
	private int Type = 1;

	public FavoriteShopListListViewAdapter(Context context, List<FavoriteShopList> list,
			int Type) {
		this.aq = new AQuery(context);
		this.mCache = ACache.get(context);
		this.context = context;
		// The list is kept by reference, so removals made in deleteFavorite also change the
		// caller's list.
		this.list = list;
		this.Type = Type;
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(final int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;

		// The child views are looked up only when a row is first inflated; recycled rows reuse the
		// holder stored in their tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.view_favorite_shop_item,
					null);

			viewHolder.shop_logo = (ImageView) convertView
					.findViewById(R.id.shop_logo);
			viewHolder.shop_name = (TextView) convertView
					.findViewById(R.id.shop_name);
			viewHolder.shop_level = (RatingBar) convertView
					.findViewById(R.id.shop_level);
			// Sets the rating bar's height to the intrinsic height of the shop_ratingbar drawable,
			// while its width wraps its content.
			Drawable d = context.getResources().getDrawable(
					R.drawable.shop_ratingbar);
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					d.getIntrinsicHeight());
			viewHolder.shop_level.setLayoutParams(p);
			viewHolder.delete_favorite = (LinearLayout) convertView
					.findViewById(R.id.delete_favorite);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final FavoriteShopList item = list.get(position);

		// The logo is loaded through AQuery with the memory cache off and the file cache on,
		// decoded to a target width of 80dp converted to pixels, with no fallback resource and no
		// preset bitmap.
		aq.id(viewHolder.shop_logo).image(item.Logo, false, true,
				Utils.dip2px(context, 80), 0, null, -1);

		// Appending an empty string makes a null Name display as the text "null" instead of
		// throwing.
		viewHolder.shop_name.setText(item.Name + "");
		if (Type == 1) {
			viewHolder.shop_level.setVisibility(View.VISIBLE);
			viewHolder.shop_level.setRating(item.Level);
		} else {
			viewHolder.shop_level.setVisibility(View.GONE);
		}

		// Both listeners are set again on every bind, so a recycled row always captures its
		// current item and not the one it showed before.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Type == 1) {
					Intent intent = new Intent(context, ShopHomeActivity.class);
					intent.putExtra("ShopID", item.ShopID);
					context.startActivity(intent);
				} else {
					Intent intent = new Intent(context, SrShopActivity.class);
					intent.putExtra("ShopID", item.ShopID);
					context.startActivity(intent);
				}

			}
		});

		viewHolder.delete_favorite.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				SelectBoxDialog d = new SelectBoxDialog(context,
						new SelectBoxDialog.ISelectBox() {

							@Override
							public void sure() {
								deleteFavorite(item);
							}

							@Override
							public void cancel() {

							}
						});
				// The delete only runs from sure(); cancel() does nothing, so the row stays
				// unchanged.
				d.show(null, "是否确认取消关注？");
			}
		});

		return convertView;
	}

	/**
	 * The token comes from the cache on every call. The body carries FavoriteID and IsDeleted set
	 * to 1 and is sent as a JSON POST.
	 */
	private void deleteFavorite(final FavoriteShopList item) {
		String token = ACache.get(context).getAsString("token");

		Map<String, Object> request = new HashMap<String, Object>();
		request.put("FavoriteID", item.FavoriteID);
		request.put("IsDeleted", 1);

		// GsonTransformer turns the reply into a BaseResponse; the content-type header and the
		// POST method are set on the callback object.
		aq.transformer(new GsonTransformer())
				.ajax("http://203.0.113.10:8088/Customer/UpdateFavoriteIsDeleted?token=" + token,
						getRequestEntry(request), BaseResponse.class,
						new AjaxCallback<BaseResponse>() {

							@Override
							public void callback(String url,
									BaseResponse response, AjaxStatus status) {

								// A null response, or an IsError other than 0, leaves the list and
								// the cache untouched and shows nothing to the user.
								if (response != null) {
									if (response.IsError == 0) {
										list.remove(item);
	
										// The shop ID and mCache are passed to removeShopId on the
										// cached favorite-shop response, so the cached copy
										// follows the removal.
										GetFavoriteShopListResponse FavoriteShopListResponse = (GetFavoriteShopListResponse) mCache
												.getAsObject(UserFavoriteActivity.Cache_GetFavoriteShopList);
										FavoriteShopListResponse.removeShopId(
												item.ShopID, mCache);
	
										// This must run after list.remove so that getCount and the
										// visible rows reflect the shorter list.
										notifyDataSetChanged();
									}
								}
							}
						}.header("Content-Type",
								"application/json;charset=UTF-8").method(
								AQuery.METHOD_POST));
	}

	/**
	 * Serializes the map with Gson into a UTF-8 StringEntity, for example
	 * {"FavoriteID":…,"IsDeleted":1}, and stores it under the "%entity" key, which AQuery sends as
	 * the raw request body rather than as form fields. It returns null if the encoding is
	 * rejected.
	 */
	public Map<String, Object> getRequestEntry(Map<String, Object> request) {
		StringEntity entity = null;
		try {
			entity = new StringEntity(new Gson().toJson(request), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return null;
		}

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("%entity", entity);

		return map;
	}

	private class ViewHolder {
		ImageView shop_logo;
		TextView shop_name;
		RatingBar shop_level;
		LinearLayout delete_favorite;
	}
}
