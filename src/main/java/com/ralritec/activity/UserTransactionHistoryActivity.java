/*
 * Lists the customer's in/out log records in a pull-to-refresh list, following the same steps as
 * the spot-order screen: cached page 1 first, then a server fetch, with pull-up loading the next
 * page. Unlike that screen, it sends the request map as a JSON POST body through getRequestEntry,
 * with only the token in the URL, and it shows no progress dialog. PageIndex and the PageIndex
 * entry in request must move together, because the body is rebuilt from the map on every call.
 */
package com.ralritec.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ralritec.entity.Customer;
import com.ralritec.entity.CustomerInOutLogList;
import com.ralritec.entity.CustomerLoginResponse;
import com.ralritec.entity.GetCustomerInOutLogPageListResponse;
import com.ralritec.util.GsonTransformer;
import com.ralritec.view.adapter.UserTransactionHistoryListAdatper;
import com.cailongwang.R;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UserTransactionHistoryActivity extends BaseActivity {
	private String token;
	private Customer mCustomer;
	/**
	 * POST body fields set by initRequest; CustomerID and PageSize stay fixed, while PageIndex
	 * tracks the field of the same name.
	 */
	private HashMap<String, Object> request = new HashMap<String, Object>();

	private PullToRefreshListView user_transaction_history_list;
	private List<CustomerInOutLogList> PointIOList = new ArrayList<CustomerInOutLogList>();
	private UserTransactionHistoryListAdatper mAdatper;
	private int PageIndex = 1;
	/**
	 * Used both in the request and in the page-count math in setNoMoreLables, so the two always
	 * agree.
	 */
	private int PageSize = 20;
	public static final String Cache_GetCustomerInOutLogPageList = "GetCustomerInOutLogPageList";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_transaction_history);
		initView();
		initData();
		initRequest();
		loadCache();
		GetCustomerInOutLogPageList();
	}

	public void initView() {
		user_transaction_history_list = (PullToRefreshListView) findViewById(R.id.user_transaction_history_list);

		ILoadingLayout endLabels = user_transaction_history_list.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("加载更多");// 刚上拉时，显示的提示
		endLabels.setRefreshingLabel("正在载入...");// 刷新时
		endLabels.setReleaseLabel("放开加载更多..");// 上拉达到一定距离时，显示的提示
		user_transaction_history_list.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			// Pull-down only ends the refresh animation; no reload happens.
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshView.onRefreshComplete();
			}

			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadMore();
			}
		});
	}

	/**
	 * Must run before initRequest, which reads mCustomer.CustomerID.
	 */
	public void initData() {
		token = (String) mCache.getAsString("token");
		mCustomer = ((CustomerLoginResponse) mCache.getAsObject("CustomerLoginResponse")).Customer;
	}

	public void loadCache() {
		GetCustomerInOutLogPageListResponse mResponse = (GetCustomerInOutLogPageListResponse) mCache
				.getAsObject(Cache_GetCustomerInOutLogPageList);
		if (mResponse != null) {
			// Shows the cached first page until the server answers.
			PointIOList.addAll(mResponse.CustomerInOutLogList.getEntity());
		}
		updateView();
	}

	public void updateView() {
		if (mAdatper == null) {
			mAdatper = new UserTransactionHistoryListAdatper(this, PointIOList);
			user_transaction_history_list.setAdapter(mAdatper);
		} else {
			mAdatper.notifyDataSetChanged();
		}
	}

	public void initRequest() {
		request.put("CustomerID", mCustomer.CustomerID);
		request.put("PageIndex", PageIndex);
		request.put("PageSize", PageSize);
	}

	public void GetCustomerInOutLogPageList() {
		aq.transformer(new GsonTransformer()).ajax("http://203.0.113.10:8088/Customer/GetCustomerInOutLogPageList?token=" + token,
				getRequestEntry(request), GetCustomerInOutLogPageListResponse.class,
				new AjaxCallback<GetCustomerInOutLogPageListResponse>() {
					@Override
					public void callback(String url, GetCustomerInOutLogPageListResponse mResponse, AjaxStatus status) {
						user_transaction_history_list.onRefreshComplete();
						// A failed later page steps the index back so the next pull retries it;
						// for example, a failed page 4 returns to 3.
						if ((mResponse == null || mResponse.IsError != 0) && PageIndex > 1) request.put("PageIndex", --PageIndex);
						// Runs before the list update but only changes the pull mode, using the
						// stepped-back index when the request failed.
						setNoMoreLables(mResponse);
						if (mResponse != null && mResponse.IsError == 0) {
							// Page 1 resets both the list and the cache, so the cache only ever
							// holds the first page; later pages are appended.
							if(PageIndex == 1){
								mCache.put(Cache_GetCustomerInOutLogPageList, mResponse);
								PointIOList.clear();
								PointIOList
										.addAll(mResponse.CustomerInOutLogList.getEntity());
							}else{
								PointIOList
										.addAll(mResponse.CustomerInOutLogList.getEntity());
							}
							updateView();
						}
					}
				}.header("Content-Type", "application/json;charset=UTF-8").method(AQuery.METHOD_POST));
	}
	
	public void loadMore() {
		request.put("PageIndex", ++PageIndex);
		GetCustomerInOutLogPageList();

	}
	
	/**
	 * Example: a total of 45 with PageSize 20 gives ceil(2.25) = 3 pages, so pull-up stops after
	 * page 3. Nothing in this activity sets the mode back, so once pulling is disabled it stays
	 * disabled.
	 */
	public void setNoMoreLables(GetCustomerInOutLogPageListResponse mResponse) {
		if (mResponse == null || mResponse.CustomerInOutLogList == null) {
			return;
		}
		int pageNum = (int) Math.ceil(mResponse.CustomerInOutLogList.getTotal() * 1.0F
				/ PageSize);
		if (pageNum <= PageIndex) {
			user_transaction_history_list.setMode(Mode.DISABLED);
		}
	}
}
