/*
 * Shows the customer's nearby orders as a paged list, with tabs that filter by order status,
 * pull-down to refresh and pull-up to load more. Every fetch posts one shared request map holding
 * CustomerID, PageIndex, PageSize and an optional OrderStatus. The callback either replaces the
 * list (page 1) or appends to it (later pages). It then switches the list's pull mode depending on
 * whether more pages remain. When the screen comes back to the front, an updated order left in the
 * cache is swapped into its row in place.
 */
package com.ralritec.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ralritec.entity.Customer;
import com.ralritec.entity.CustomerLoginResponse;
import com.ralritec.entity.sr.GetNearbyOrderPageListResponse;
import com.ralritec.entity.sr.NearbyOrder;
import com.ralritec.util.GsonTransformer;
import com.ralritec.view.adapter.SrCommunityOrderAdapter;
import com.cailongwang.R;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserCommunityOrderActivity extends BaseActivity {

	/**
	 * Shared by every fetch. Tabs and paging change it in place, so each request sends whatever
	 * status and page were last set.
	 */
	private Map<String, Object> request = new HashMap<String, Object>();
	/**
	 * One-based page number, kept equal to request's "PageIndex". The callback rolls it back when
	 * a later page fails to load.
	 */
	private int PageIndex = 1;
	private int PageSize = 8;
	private String token;
	private List<NearbyOrder> mOrderList = new ArrayList<NearbyOrder>();
	private Customer mCustomer;
	private SrCommunityOrderAdapter adapter;
	private Button to_all;
	private Button to_pay;
	private Button to_pick_up;
	private Button to_be_evaluated;
	private View v_empty;
	private TextView tx_empty;
	private PullToRefreshListView order_list;
	/**
	 * True while a pull-down refresh is in flight. It stops a page-1 fetch from also showing the
	 * progress dialog, and the callback clears it.
	 */
	private boolean IsPullDown = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_community_order);
		// Order matters: initData loads mCustomer before initRequest reads its CustomerID, and
		// initView creates order_list and adapter before any callback uses them.
		initData();
		initView();
		initViewData();
		initRequest();
		GetNearbyOrderPageList();
	}

	public void initData() {
		token = (String) mCache.getAsString("token");
		CustomerLoginResponse res = (CustomerLoginResponse) mCache
				.getAsObject("CustomerLoginResponse");
		if (res != null)
			mCustomer = res.Customer;
		// Drops any stale returned order so that onActivityBack, run from onResume, does not apply
		// it to a freshly loaded list.
		mCache.remove("cache_activity_back_1");
	}

	public void initView() {
		v_empty = LayoutInflater.from(this).inflate(R.layout.view_empty, null);
		tx_empty = (TextView) v_empty.findViewById(R.id.tx_empty);
		tx_empty.setText("暂无相关数据");

		to_all = (Button) findViewById(R.id.to_all);
		to_all.setTextAppearance(this, R.style.tab_selected);
		to_pay = (Button) findViewById(R.id.to_pay);
		to_pick_up = (Button) findViewById(R.id.to_pick_up);
		to_be_evaluated = (Button) findViewById(R.id.to_be_evaluated);
		order_list = (PullToRefreshListView) findViewById(R.id.order_list);
		order_list.setEmptyView(v_empty);
		adapter = new SrCommunityOrderAdapter(this, mOrderList);
		order_list.setAdapter(adapter);
		// PullToRefreshListView 加载界面显示
		ILoadingLayout endLabels = order_list.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("加载更多");
		endLabels.setRefreshingLabel("正在载入...");
		endLabels.setReleaseLabel("放开加载更多..");
		order_list
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						IsPullDown = true;
						PageIndex = 1;
						request.put("PageIndex", PageIndex);
						GetNearbyOrderPageList();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						loadMore();
					}
				});
	}

	public void initViewData() {

	}

	public void function_onSwitch(View v) {
		// Resets every tab's style, then the matching case highlights the tapped one and reloads
		// from page 1.
		cleanSelect();
		switch (v.getId()) {
		case R.id.to_all:
			PageIndex = 1;
			// With no OrderStatus key, all statuses are returned. The other tabs put the fixed
			// codes 0, 6 and 5.
			request.remove("OrderStatus");
			request.put("PageIndex", 1);
			GetNearbyOrderPageList();
			to_all.setTextAppearance(this, R.style.tab_selected);
			break;
		case R.id.to_pay:
			PageIndex = 1;
			request.put("OrderStatus", 0);
			request.put("PageIndex", 1);
			GetNearbyOrderPageList();
			to_pay.setTextAppearance(this, R.style.tab_selected);
			break;
		case R.id.to_pick_up:
			PageIndex = 1;
			int OrderStatus = 6;
			request.put("OrderStatus", OrderStatus);
			request.put("PageIndex", 1);
			GetNearbyOrderPageList();
			to_pick_up.setTextAppearance(this, R.style.tab_selected);
			break;
		case R.id.to_be_evaluated:
			PageIndex = 1;
			request.put("OrderStatus", 5);
			request.put("PageIndex", 1);
			GetNearbyOrderPageList();
			to_be_evaluated.setTextAppearance(this, R.style.tab_selected);
			break;
		}
	}

	public void cleanSelect() {
		to_all.setTextAppearance(this, R.style.tab_not_selected);
		to_pay.setTextAppearance(this, R.style.tab_not_selected);
		to_pick_up.setTextAppearance(this, R.style.tab_not_selected);
		to_be_evaluated.setTextAppearance(this, R.style.tab_not_selected);
	}

	public void initRequest() {
		// Set once. Later calls only change PageIndex and OrderStatus.
		request.put("CustomerID", mCustomer.CustomerID);
		request.put("PageIndex", PageIndex);
		request.put("PageSize", PageSize);
	}

	public void GetNearbyOrderPageList() {
		AjaxCallback<GetNearbyOrderPageListResponse> callback = new AjaxCallback<GetNearbyOrderPageListResponse>() {
			@Override
			public void callback(String url,
					GetNearbyOrderPageListResponse response, AjaxStatus status) {
				IsPullDown = false;
				order_list.onRefreshComplete();
				// Undoes loadMore's increment when a later page fails. For example, page 3 fails,
				// PageIndex goes back to 2, and the next pull-up asks for 3 again. A failure on
				// page 1 keeps 1.
				if ((response == null || response.IsError != 0) && PageIndex > 1) request.put("PageIndex", --PageIndex);
				if (response != null && response.IsError == 0) {
					// Page 1 replaces the list and turns pull-up back on, in case an earlier last
					// page turned it off. Later pages append.
					if (PageIndex == 1) {
						setMoreLables();
						mOrderList.clear();
						mOrderList.addAll(response.OrderPageList.getEntity());
						adapter.notifyDataSetChanged();
					} else {
						mOrderList.addAll(response.OrderPageList.getEntity());
						adapter.notifyDataSetChanged();
					}
					// Checked after every successful load, so pull-up is disabled once the last
					// page has arrived.
					setNoMoreLables(response);
				}
			}
		}.header("Content-Type", "application/json;charset=UTF-8").method(
				AQuery.METHOD_POST);
		AQuery aq2 = aq;
		// Only first-page loads not started by a pull gesture (create, tab switch, activity
		// result) show the dialog and reset the mode to BOTH.
		if (PageIndex == 1 && (!IsPullDown)) {
			setMoreLables();
			aq2 = aq.progress(dialog);
		}
		aq2.transformer(new GsonTransformer())
				.ajax("http://203.0.113.10:8088/Order/GetNearbyOrderPageList?token="
						+ token, getRequestEntry(request),
						GetNearbyOrderPageListResponse.class, callback);
	}

	public void loadMore() {
		// Increments the field and the request together. The callback decrements both if this page
		// fails.
		request.put("PageIndex", ++PageIndex);
		GetNearbyOrderPageList();
	}

	public void setMoreLables() {
		// BOTH keeps pull-up available for loading the next page.
		order_list.setMode(PullToRefreshBase.Mode.BOTH);
	}

	public void setNoMoreLables(GetNearbyOrderPageListResponse t) {
		// Page count is total divided by PageSize, rounded up. For example, 17 orders with
		// PageSize 8 gives 2.125, so 3 pages. A total of 0 gives 0 pages, which is always at or
		// below PageIndex.
		int PageCount = (int) Math
				.ceil(t.OrderPageList.getTotal() * 1.0f / PageSize);
		if (PageCount <= PageIndex) {
			// Leaves only pull-down refresh enabled.
			order_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}
	}

	protected void onResume() {
		super.onResume();
		// Runs every time the screen returns to the front, including right after onCreate, when
		// initData has already cleared the key.
		onActivityBack();
	}

	public void onActivityBack() {
		NearbyOrder mBackOrder = (NearbyOrder) mCache
				.getAsObject("cache_activity_back_1");
		if (mBackOrder != null) {
			int i = -1;
			// Matches on Order.OrderID. If several rows match, the last one wins, and indexOf
			// finds that element's position.
			for (NearbyOrder m : mOrderList) {
				if (m.Order.OrderID == mBackOrder.Order.OrderID) {
					i = mOrderList.indexOf(m);
				}
			}
			// Replacing at the same index keeps row order. If the order is not on a loaded page,
			// the list is untouched, but the key is still removed.
			if (i != -1) {
				mOrderList.remove(i);
				mOrderList.add(i, mBackOrder);
				adapter.notifyDataSetChanged();
			}
			mCache.remove("cache_activity_back_1");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 1 reloads from page 1, keeping the current status filter.
		if (resultCode == 1) {
			PageIndex = 1;
			request.put("PageIndex", 1);
			GetNearbyOrderPageList();
		}
	}
}
