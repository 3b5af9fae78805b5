/*
 * Shows the signed-in customer's market orders in a pull-to-refresh list, one page at a time. The
 * list is filled first from the cached page 1 and then from a server request for page 1. The order
 * in onCreate matters: initView creates the list, initData reads the token and customer from
 * mCache, and initRequest copies the account and paging into the request map before the cache load
 * and the web fetch run. Pulling up calls loadMore, which raises PageIndex and fetches again. The
 * callback appends to OrderList or replaces it, steps the index back on failure and disables
 * pulling after the last page.
 */
package com.ralritec.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ralritec.entity.Customer;
import com.ralritec.entity.CustomerLoginResponse;
import com.ralritec.entity.GetMarketOrderPageListResponse;
import com.ralritec.entity.MarketOrderWeb;
import com.ralritec.util.GsonTransformer;
import com.ralritec.view.ProgressDialog;
import com.ralritec.view.adapter.UserSpotOrderListAdatper;
import com.cailongwang.R;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UserSpotOrderActivity extends BaseActivity {
	/**
	 * Backing list shared with the adapter by reference, so it is changed in place and never
	 * reassigned.
	 */
	private List<MarketOrderWeb> OrderList = new ArrayList<MarketOrderWeb>();
	private PullToRefreshListView order_list;
	private Customer mCustomer;
	private String token;
	private UserSpotOrderListAdatper mAdatper;
	/**
	 * Query parameters built by initRequest; only pageindex changes afterwards, and it is kept in
	 * step with PageIndex.
	 */
	private HashMap<String, Object> request = new HashMap<String, Object>();
	/**
	 * One-based number of the last requested page; only page 1 shows the progress dialog and
	 * refreshes the cache.
	 */
	private int PageIndex = 1;
	private int PageSize = 8;

	private View v_empty_list;
	private TextView tx_empty_list;

	public static final String Cache_GetMarketOrderPageList = "GetMarketOrderPageList";
	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_spot_order);
		initView();
		initData();
		initRequest();
		loadCache();
		GetOrderInfoFromWeb();
	}

	public void initView() {
		v_empty_list = LayoutInflater.from(this).inflate(R.layout.view_empty,
				null);
		tx_empty_list = (TextView) v_empty_list.findViewById(R.id.tx_empty);
		tx_empty_list.setText("暂无现场售卖订单");
		order_list = (PullToRefreshListView) findViewById(R.id.order_list);
		order_list.setEmptyView(v_empty_list);
		// Only the end (pull-up) labels are set, because setMoreLables limits pulling to the end
		// of the list.
		ILoadingLayout endLabels = order_list.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("加载更多");// 刚上拉时，显示的提示
		endLabels.setRefreshingLabel("正在载入...");// 刷新时
		endLabels.setReleaseLabel("放开加载更多..");// 上拉达到一定距离时，显示的提示
		order_list
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {

					// Pull-down does no reload; it only ends the refresh animation so the list
					// does not stay in the refreshing state.
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						refreshView.onRefreshComplete();
					}

					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						loadMore();
					}
				});
	}

	public void initData() {
		token = (String) mCache.getAsString("token");
		mCustomer = ((CustomerLoginResponse) mCache
				.getAsObject("CustomerLoginResponse")).Customer;
	}

	public void loadCache() {
		GetMarketOrderPageListResponse mResponse = (GetMarketOrderPageListResponse) mCache
				.getAsObject(Cache_GetMarketOrderPageList);
		if (mResponse != null) {
			// The cached response holds page 1 from an earlier successful fetch, so the list shows
			// it until the server answers.
			OrderList.addAll(mResponse.MarketOrderPageList.getEntity());
		}
		updateView();
	}

	public void updateView() {
		// The first call creates the adapter, and loadCache always makes that call even with no
		// cache, so later calls only report changes to OrderList.
		if (mAdatper == null) {
			mAdatper = new UserSpotOrderListAdatper(UserSpotOrderActivity.this,
					OrderList);
			order_list.setAdapter(mAdatper);
		} else {
			mAdatper.notifyDataSetChanged();
		}
	}

	public void initRequest() {
		request.put("account", mCustomer.Account);
		request.put("pageindex", PageIndex);
		request.put("pagesize", PageSize);
	}

	public void GetOrderInfoFromWeb() {
		// Only the first page turns pull-up mode back on and shows a dialog; later pages rely on
		// the list's own loading footer.
		if (PageIndex == 1) {
			setMoreLables();
			dialog = ProgressDialog.createDialog(UserSpotOrderActivity.this);
			dialog.show();
		}
		aq.transformer(new GsonTransformer())
				.ajax("http://203.0.113.10:8088//MarketBox/GetMarketOrderPageList"
						+ "?token=" + token + "&status=1&"
						+ getResquestString(request),
						GetMarketOrderPageListResponse.class,
						new AjaxCallback<GetMarketOrderPageListResponse>() {
							@Override
							public void callback(String url,
									GetMarketOrderPageListResponse mResponse,
									AjaxStatus status) {
								// This check runs before the step-back below, so a failed page 2
								// does not drop to 1 and dismiss a dialog that was never shown.
								if (PageIndex == 1) {
									dialog.dismiss();
								}
								order_list.onRefreshComplete();
								// When a later page fails, step back so the next pull asks for the
								// same page again; for example, a failed page 3 leaves both
								// PageIndex and pageindex at 2.
								if ((mResponse == null || mResponse.IsError != 0) && PageIndex > 1) request.put("pageindex", --PageIndex);
								if (mResponse != null 
										&& mResponse.IsError == 0) {
									// Page 1 replaces both the list and the cached copy, so the
									// cache only ever holds the first page; later pages are
									// appended.
									if(PageIndex == 1){
										mCache.put(Cache_GetMarketOrderPageList,
												mResponse);
										OrderList.clear();
										OrderList
												.addAll(mResponse.MarketOrderPageList
														.getEntity());
									}else{
										OrderList
												.addAll(mResponse.MarketOrderPageList
														.getEntity());
									}
									
									updateView();
								} 
								setNoMoreLables(mResponse);

							}
						});
	}

	/**
	 * Increments before fetching, and the map must get the new value because the URL's query
	 * string is built from it.
	 */
	public void loadMore() {
		request.put("pageindex", ++PageIndex);
		GetOrderInfoFromWeb();
	}


	@Override
	protected void onResume() {
		super.onResume();
	}

	public void setMoreLables() {
		order_list.setMode(Mode.PULL_FROM_END);
	}

	/**
	 * Example: a total of 20 with PageSize 8 gives ceil(2.5) = 3 pages, so pull-up is disabled
	 * once page 3 has loaded. A null response, or one without a page list, leaves the mode
	 * unchanged.
	 */
	public void setNoMoreLables(GetMarketOrderPageListResponse mResponse) {
		if (mResponse == null || mResponse.MarketOrderPageList == null) {
			return;
		}
		int pageNum = (int) Math
				.ceil(mResponse.MarketOrderPageList.getTotal() * 1.0F
						/ PageSize);
		if (pageNum <= PageIndex) {
			order_list.setMode(Mode.DISABLED);
		}
	}
}
