/*
 * Lists nearby shops read from ACache and lets the user change the category and the sort order
 * through popups on two headers. On start, initData flattens the cached shop groups into
 * mShopNearbyUserList, the list that the adapter shows. Picking a category posts a new query for
 * the current location, caches the reply and calls updateView to rebuild the list. Picking a sort
 * option reorders the same list locally. The fragment shares mGroups, cr, mFilter, KeyWord and
 * dissmissTime across these paths.
 */
package com.ralritec.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ralritec.activity.SrOpenStoreActivity;
import com.ralritec.activity.SurroundingShopActivity;
import com.ralritec.entity.sr.GetNearbyShopUserGroupListResponse;
import com.ralritec.entity.sr.GetTopNearbyProductCategoryListResponse;
import com.ralritec.entity.sr.ShopNearbyUser;
import com.ralritec.entity.sr.ShopNearbyUserGroup;
import com.ralritec.entity.sr.SrProductCategory;
import com.ralritec.entity.sr.SrShopListFilter;
import com.ralritec.entity.sr.SrShopListSelect;
import com.ralritec.util.ACache;
import com.ralritec.util.GsonTransformer;
import com.ralritec.view.ProgressDialog;
import com.ralritec.view.SrOpenStoreTipDialog;
import com.ralritec.view.SrShopListSelectView;
import com.ralritec.view.adapter.SrShopListAdapter;
import com.ralritec.view.adapter.SrShopListSelectAdapter;
import com.cailongwang.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class SrShopListFragemt extends BaseFragment implements View.OnClickListener {

	private View rootView;
	/**
	 * The hosting activity must be a SurroundingShopActivity; its aq and currentLocation are used
	 * for queries.
	 */
	private SurroundingShopActivity mActivity;

	/** 选择行业 */
	private LinearLayout ly_category;
	/** 选择行业三角形 */
	private View v_category;
	/** 行业文字 */
	private TextView tx_category;
	/** 筛选 */
	private LinearLayout ly_filter;
	/** 筛选三角形 */
	private View v_filter;
	/** 筛选文字 */
	private TextView tx_filter;
	private ACache mCache;
	private ListView shoplist;
	/** 进度加载框 */
	private ProgressDialog dialog;

	private SrShopListSelectView pv;
	private SrShopListFilter mFilter;

	// 搜索条件Keyword
	private String KeyWord = "";
	private List<ShopNearbyUserGroup> mGroups;

	/**
	 * The adapter holds this one instance, so every re-sort clears and refills it in place rather
	 * than replacing it.
	 */
	private List<ShopNearbyUser> mShopNearbyUserList = new ArrayList<ShopNearbyUser>();
	private GetTopNearbyProductCategoryListResponse cr;
	private SrShopListAdapter adapter;
	/**
	 * Timestamp of the last popup dismissal, used to ignore a header tap that comes within 500 ms
	 * of it.
	 */
	private long dissmissTime = 0;// popwindow 关闭的时间

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_sr_shoplist, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mActivity = (SurroundingShopActivity) view.getContext();
		mCache = ACache.get(getActivity());
		dialog = ProgressDialog.createDialog(getActivity());
		rootView = view;
		// initData needs mCache. initView must run before initViewData, which writes to
		// tx_category and binds the adapter to the list initData filled.
		initData();
		initView();
		initViewData();
	}

	/**
	 * Runs after a successful query. It reloads the groups from the cache and offers to open a
	 * store when there are none. It also rebuilds a new SrShopListFilter and resets the sort
	 * label, because dataConvert restores the default open-first order.
	 */
	public void updateView() {
		mGroups = GetNearbyShopUserGroupListResponse.class
				.cast(mCache.getAsObject("cache_sr_info")).ShopNearbyUserGroupList;
		if (mGroups.size() == 0) {
			new SrOpenStoreTipDialog(getContext(), new SrOpenStoreTipDialog.ITipBox() {

				@Override
				public void sure() {
					Intent intent = new Intent(getActivity(), SrOpenStoreActivity.class);
					getActivity().startActivity(intent);

				}
			}).show();
		}
		dataConvert();
		adapter.notifyDataSetChanged();
		cr = GetTopNearbyProductCategoryListResponse.class
				.cast(mCache.getAsObject("GetTopNearbyProductCategoryListResponse"));
		SrProductCategory selected = cr.getSelectedItem();
		if (selected == null) {
			tx_category.setText("全部分类");
		} else {
			tx_category.setText(selected.Name);
		}
		mFilter = new SrShopListFilter();
		tx_filter.setText("综合排序");

	}

	/**
	 * Both "cache_sr_info" and "GetTopNearbyProductCategoryListResponse" must already be in the
	 * cache, since the cast results are dereferenced directly.
	 */
	public void initData() {
		mGroups = GetNearbyShopUserGroupListResponse.class
				.cast(mCache.getAsObject("cache_sr_info")).ShopNearbyUserGroupList;
		dataConvert();
		cr = GetTopNearbyProductCategoryListResponse.class
				.cast(mCache.getAsObject("GetTopNearbyProductCategoryListResponse"));
		mFilter = new SrShopListFilter();
	}

	public void initView() {
		ly_category = (LinearLayout) rootView.findViewById(R.id.ly_category);
		ly_category.setOnClickListener(this);
		tx_category = (TextView) rootView.findViewById(R.id.tx_category);
		v_category = (View) rootView.findViewById(R.id.v_category);
		ly_filter = (LinearLayout) rootView.findViewById(R.id.ly_filter);
		ly_filter.setOnClickListener(this);
		tx_filter = (TextView) rootView.findViewById(R.id.tx_filter);
		v_filter = (View) rootView.findViewById(R.id.v_filter);
		shoplist = (ListView) rootView.findViewById(R.id.shoplist);

	}

	public void initViewData() {

		cr = GetTopNearbyProductCategoryListResponse.class
				.cast(mCache.getAsObject("GetTopNearbyProductCategoryListResponse"));
		SrProductCategory selected = cr.getSelectedItem();
		if (selected == null) {
			tx_category.setText("全部分类");
		} else {
			tx_category.setText(selected.Name);
		}
		adapter = new SrShopListAdapter(getActivity(), mShopNearbyUserList);
		shoplist.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ly_category:
			// Example: a popup dismissed at t=1000 and a tap at t=1300 gives 300 ms, under the 500
			// ms limit, so the tap is ignored.
			if (System.currentTimeMillis() - dissmissTime >= 500) {
				v_category.setBackgroundResource(R.drawable.sr_up_sanjiao);
				tx_category.setTextColor(Color.parseColor("#c30d23"));
				pv = new SrShopListSelectView(getActivity(), v);
				pv.setIOnSelected(new SrShopListSelectAdapter.IOnSelected() {

					@Override
					public void onSelected(SrShopListSelect item) {
						cr.ChangeAndSave(mCache, item);
						pv.dismiss();
						tx_category.setText(item.Content);
						// Position 0 is the leading entry and clears the keyword. Position n maps
						// to ProductCategoryList index n-1, so Position 3 sends the ID at index 2.
						if (item.Position == 0) {
							KeyWord = "";
						} else {
							KeyWord = cr.ProductCategoryList.get(item.Position - 1).ProductCategoryID + "";
						}
						// Without a known location, the label changes but no query is made and the
						// list stays as it was.
						if (mActivity.currentLocation != null) {
							GetNearbyShopUserGroupList(mActivity.currentLocation.getLongitude(),
									mActivity.currentLocation.getLatitude());
						}

					}
				});
				pv.setOnDismissListener(new PopupWindow.OnDismissListener() {

					@Override
					public void onDismiss() {
						dissmissTime = System.currentTimeMillis();
						tx_category.setTextColor(Color.parseColor("#333333"));
						v_category.setBackgroundResource(R.drawable.sr_shoplist_down);

					}
				});

				pv.setData(cr.getShopListSelectList());
				pv.show();
			}

			break;

		case R.id.ly_filter:
			if (System.currentTimeMillis() - dissmissTime >= 500) {
				v_filter.setBackgroundResource(R.drawable.sr_up_sanjiao);
				tx_filter.setTextColor(Color.parseColor("#c30d23"));
				pv = new SrShopListSelectView(getActivity(), v);
				pv.setIOnSelected(new SrShopListSelectAdapter.IOnSelected() {

					@Override
					public void onSelected(SrShopListSelect item) {
						mFilter.ChangeAndSave2(item.Position);
						pv.dismiss();
						tx_filter.setText(item.Content);
						// Sort tags start at 1, so Position 0 gives tag 1. No case in dataConvert2
						// matches tag 1, which leaves only the open-first ordering.
						dataConvert2(item.Position + 1);
						adapter.notifyDataSetChanged();
					}
				});
				pv.setOnDismissListener(new PopupWindow.OnDismissListener() {

					@Override
					public void onDismiss() {
						dissmissTime = System.currentTimeMillis();
						tx_filter.setTextColor(Color.parseColor("#333333"));
						v_filter.setBackgroundResource(R.drawable.sr_shoplist_down);

					}
				});
				pv.setData(mFilter.filter);
				pv.show();
			}

			break;

		}
	}

	/**
	 * Posts JSON with the location as "longitude,latitude" and a product count of 3, showing the
	 * progress dialog while it runs. BusinessScope is added only for a real category keyword, not
	 * when it is empty or equals the default label text. Only a non-null reply with IsError 0 is
	 * cached and shown; any other reply leaves the current list untouched.
	 */
	public void GetNearbyShopUserGroupList(final double Longitude, final double Latitude) {
		HashMap<String, Object> request = new HashMap<String, Object>();
		request.put("Location", Longitude + "," + Latitude);
		request.put("ProductCount", 3);

		if (!KeyWord.equals("") && !KeyWord.equals("全部分类")) {
			request.put("BusinessScope", KeyWord);
		}
		mActivity.aq.progress(dialog).transformer(new GsonTransformer()).ajax(
		// 接口
				"http://203.0.113.10:8088/Product/GetNearbyShopUserGroupList",
				// request参数
				getRequestEntry(request),
				// 返回Class
				GetNearbyShopUserGroupListResponse.class,
				// 返回回调
				new AjaxCallback<GetNearbyShopUserGroupListResponse>() {
					@Override
					public void callback(String url, GetNearbyShopUserGroupListResponse cr, AjaxStatus status) {
						if (cr != null && cr.IsError == 0) {
							// 保存周边商家列表(Cache)
							mCache.put("cache_sr_info", cr);
							updateView();
						}
					}
				}.header("Content-Type", "application/json;charset=UTF-8").method(AQuery.METHOD_POST));
	}

	/**
	 * Flattens all groups in order and then puts open shops first. Collections.sort is stable, so
	 * shops with the same open status keep their group order.
	 */
	public void dataConvert() {
		mShopNearbyUserList.clear();
		for (ShopNearbyUserGroup item : mGroups) {
			mShopNearbyUserList.addAll(item.ShopNearbyUserList);
		}

		Collections.sort(mShopNearbyUserList, new Comparator<ShopNearbyUser>() {

			@Override
			public int compare(ShopNearbyUser lhs, ShopNearbyUser rhs) {

				// 营业中的商家排在前面
				if (lhs.IsBusiness && !rhs.IsBusiness) {
					return -1;
				} else if (!lhs.IsBusiness && rhs.IsBusiness) {
					return 1;
				}

				return 0;

			}

		});

	}

	/**
	 * Sorts by the chosen key first: good comments and sales in descending order; distance,
	 * delivery fee and delivery time in ascending order. It then re-sorts by open status, and
	 * because that sort is stable the key order is kept within each status. Example with tag 3:
	 * open A with sales 5, closed B with 9 and open C with 7 become B, C, A after the first sort
	 * and C, A, B after the second.
	 */
	public void dataConvert2(final int tag) {
		mShopNearbyUserList.clear();
		for (ShopNearbyUserGroup item : mGroups) {
			mShopNearbyUserList.addAll(item.ShopNearbyUserList);
		}

		Collections.sort(mShopNearbyUserList, new Comparator<ShopNearbyUser>() {

			@Override
			public int compare(ShopNearbyUser lhs, ShopNearbyUser rhs) {

				switch (tag) {
				case 2:// 好评
					if (lhs.GoodComment > rhs.GoodComment) {
						return -1;
					} else if (lhs.GoodComment < rhs.GoodComment) {
						return 1;
					}
					break;
				case 3:// 销量
					if (lhs.Sales > rhs.Sales) {
						return -1;
					} else if (lhs.Sales < rhs.Sales) {
						return 1;
					}
					break;
				case 4:// 距离最近

					if (lhs.Distance > rhs.Distance) {
						return 1;
					} else if (lhs.Distance < rhs.Distance) {
						return -1;
					}

					break;
				case 5:// 配送费最低
					if (lhs.DeliveryAmount > rhs.DeliveryAmount) {
						return 1;
					} else if (lhs.DeliveryAmount < rhs.DeliveryAmount) {
						return -1;
					}
					break;
				case 6:// 配送用时最少
					if (lhs.ReserveMinute > rhs.ReserveMinute) {
						return 1;
					} else if (lhs.ReserveMinute < rhs.ReserveMinute) {
						return -1;
					}
					break;

				}

				return 0;

			}

		});
		Collections.sort(mShopNearbyUserList, new Comparator<ShopNearbyUser>() {

			@Override
			public int compare(ShopNearbyUser lhs, ShopNearbyUser rhs) {

				// 营业中的商家排在前面
				if (lhs.IsBusiness && !rhs.IsBusiness) {
					return -1;
				} else if (!lhs.IsBusiness && rhs.IsBusiness) {
					return 1;
				}

				return 0;

			}

		});

	}
}
