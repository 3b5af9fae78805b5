/*
 * Shows favorited products in a two-column grid, with image, name, specification, price and an
 * off-shelf marker when Status is 0. Tapping the image opens the product detail screen for that
 * ProductID. The delete button asks for confirmation, then posts a JSON request marking the
 * favorite as deleted. On a successful response the item is removed from the list and from the
 * cached favorites response, and the grid refreshes.
 */
package com.ralritec.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ralritec.activity.CommonProductDetail2Activity;
import com.ralritec.activity.UserFavoriteActivity;
import com.ralritec.entity.BaseResponse;
import com.ralritec.entity.FavoriteProductList;
import com.ralritec.entity.GetFavoriteProductListResponse;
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

public class FavoriteProductListGridViewAdapter extends BaseAdapter {

	private Context context;
	private List<FavoriteProductList> list;
	private LayoutInflater mInflater;
	private AQuery aq;
	private ACache mCache;

	public FavoriteProductListGridViewAdapter(Context context, List<FavoriteProductList> list) {
		this.context = context;
		this.aq = new AQuery(context);
		this.list = list;
		mInflater = LayoutInflater.from(context);
		mCache = ACache.get(context);
		// The placeholder bitmap is decoded once here and shared by every cell while images load.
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
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.view_favorite_product_grid_item, null);
			viewHolder.mProductImage = (ImageView) convertView.findViewById(R.id.product_list_grid_img);
			// The image side is the screen width in dp, minus 1 for the column divider, halved,
			// minus 10 on each side, then converted back to pixels. A 360dp screen gives 359/2 -
			// 20 = 159dp. This size is set only when a view is inflated.
			int screenW = Utils.px2dip(context, Utils.getScreenWidth(context));
			int imgW = (screenW - 1) / 2 - 10 - 10;
			imgW = Utils.dip2px(context, imgW);
			RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(imgW, imgW);
			p.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			viewHolder.mProductImage.setLayoutParams(p);
			viewHolder.mProductName = (TextView) convertView.findViewById(R.id.product_list_grid_name);
			viewHolder.mProductSpec = (TextView) convertView.findViewById(R.id.product_list_grid_spec);
			viewHolder.mProductPrice = (TextView) convertView.findViewById(R.id.product_list_grid_price);
			viewHolder.tx_undercarriage = (TextView) convertView.findViewById(R.id.tx_undercarriage);
			viewHolder.delete = (ImageButton) convertView.findViewById(R.id.delete);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final FavoriteProductList item = list.get(position);
		if (item.Status == 0) {
			viewHolder.tx_undercarriage.setVisibility(View.VISIBLE);
		} else {
			viewHolder.tx_undercarriage.setVisibility(View.GONE);
		}
		// The image tag holds the URL last loaded into this view, so a recycled view that already
		// shows the same thumbnail is not reloaded.
		if (item.Thumbnail != null && !item.Thumbnail.equals(viewHolder.mProductImage.getTag())) {
			int screenW = Utils.px2dip(context, Utils.getScreenWidth(context));
			int imgW = (screenW - 1) / 2 - 10 - 10;
			imgW = Utils.dip2px(context, imgW);

			// The image loads with file caching but no memory caching, downsampled to 60% of the
			// cell side. defaultBtp is shown while loading and the default drawable is shown on
			// failure.
			aq.id(viewHolder.mProductImage).image(item.Thumbnail + "", false, true, (int) (imgW * 0.6), R.drawable.default_130x130, defaultBtp,
					-1);
			viewHolder.mProductImage.setTag(item.Thumbnail);

		}
		viewHolder.mProductName.setText(item.ProductName + "");
		viewHolder.mProductSpec.setText("规格: " + item.Specification + item.UnitRate);
		viewHolder.mProductPrice.setText("￥ " + item.Price);
		// Both listeners are rebound on every call so they capture the item at this position
		// rather than the one a recycled view first showed.
		viewHolder.mProductImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, CommonProductDetail2Activity.class);
				intent.putExtra("ProductID", item.ProductID);
				context.startActivity(intent);
			}
		});

		viewHolder.delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new SelectBoxDialog(context, new SelectBoxDialog.ISelectBox() {

					@Override
					public void sure() {
						deleteFavorite(item);
					}

					@Override
					public void cancel() {

					}
				}).show(null, "是否确认取消关注？");
			}
		});

		return convertView;
	}

	private class ViewHolder {
		ImageView mProductImage;
		TextView mProductName;
		TextView mProductSpec;
		TextView mProductPrice;
		TextView tx_undercarriage;
		ImageButton delete;
	}

	private Bitmap defaultBtp;

	private void deleteFavorite(final FavoriteProductList item) {
		// The login token is read from the cache and appended to the request URL as a query
		// parameter.
		String token = ACache.get(context).getAsString("token");
		HashMap<String, Object> request = new HashMap<String, Object>();
		request.put("FavoriteID", item.FavoriteID);
		request.put("IsDeleted", 1);

		AjaxCallback<BaseResponse> callback = new AjaxCallback<BaseResponse>() {
			@Override
			public void callback(final String url, final BaseResponse response, final AjaxStatus status) {

				// Only a non-null response with IsError 0 removes the item. Any other result
				// leaves the list unchanged.
				if (response != null && response.IsError == 0) {
					list.remove(item);
					GetFavoriteProductListResponse FavoriteProductListResponse = (GetFavoriteProductListResponse) mCache
							.getAsObject(UserFavoriteActivity.Cache_GetFavoriteProductList);

					// The item is also dropped from the cached favorites response, so the cache
					// and the shown list stay in step.
					FavoriteProductListResponse.removeProductId(item.ProductID, mCache);
					notifyDataSetChanged();
				}
			}
		}.header("Content-Type", "application/json;charset=UTF-8").method(AQuery.METHOD_POST);

		// The JSON body travels in the params map built by getRequestEntry, and GsonTransformer
		// parses the reply into BaseResponse.
		aq.transformer(new GsonTransformer()).ajax("http://203.0.113.10:8088/Customer/UpdateFavoriteIsDeleted?token=" + token, getRequestEntry(request), BaseResponse.class,
				callback);
	}

	/**
	 * Wraps the request map as a UTF-8 JSON StringEntity under the "%entity" key, which AQuery
	 * sends as the raw request body instead of form fields. For example, {FavoriteID: 7,
	 * IsDeleted: 1} becomes {"FavoriteID":7,"IsDeleted":1}.
	 */
	public Map<String, Object> getRequestEntry(final Map<String, Object> request) {
		StringEntity entity = null;
		try {
			entity = new StringEntity(new Gson().toJson(request), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported in Java, so this branch is not reached in practice.
			return null;
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("%entity", entity);
		return map;
	}
}
