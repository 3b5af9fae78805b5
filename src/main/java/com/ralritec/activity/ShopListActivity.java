/*
 * Lists shops whose name matches a search term, fetched page by page from the server, and lets the
 * user search again on the same screen. The shared request map holds name, pageindex and pagesize.
 * initRequest resets it, GetShopByNameFromUI sends it as a query string, and the callback appends
 * each page to shopList through update. Pulling up increments PageIndex before fetching and a
 * failed fetch rolls it back. setNoMoreLables disables pulling once PageIndex reaches the last
 * page.
 */
package com.ralritec.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ralritec.entity.GetShopByNameFromUIResponse;
import com.ralritec.entity.ShopWeb;
import com.ralritec.util.GsonTransformer;
import com.ralritec.view.adapter.ShopListListViewAdapter;
import com.cailongwang.R;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopListActivity extends BaseActivity {

	private EditText search_editor;

	private PullToRefreshListView shop_list;

	private ShopListListViewAdapter adapter;

	/**
	 * Reused for every call, so its "pageindex" entry must always be kept equal to PageIndex.
	 */
	private Map<String, Object> request = new HashMap<String, Object>();

	/**
	 * Backing list of the adapter; each page is appended and only a new search clears it.
	 */
	private List<ShopWeb> shopList = new ArrayList<ShopWeb>();

	// 当前页
	private int PageIndex = 1;

	// 每页大小
	private static final int PageSize = 8;

	private String ShopName;

	private GetShopByNameFromUIResponse responseTemp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_list);
		initView();
		// initData must come before initRequest so the "name" parameter holds the intent's
		// ShopName.
		initData();
		// 独有初始化操作 开始
		// request 的初始化
		initRequest();
		// 首次加载
		GetShopByNameFromUI();
		// 独有初始化操作 结束
	}

	public void initView() {
		search_editor = (EditText) findViewById(R.id.search_editor);
		search_editor.setOnEditorActionListener(searchAction);

		shop_list = (PullToRefreshListView) findViewById(R.id.shop_list);
		// Labels shown while pulling up to load more
		ILoadingLayout endLabels = shop_list.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("加载更多");// 刚上拉时，显示的提示
		endLabels.setRefreshingLabel("正在载入...");// 刷新时
		endLabels.setReleaseLabel("放开加载更多..");// 上拉达到一定距离时，显示的提示
		initRefresh();
		adapter = new ShopListListViewAdapter(ShopListActivity.this, shopList);
		shop_list.setAdapter(adapter);
	}

	public void initData() {
		ShopName = getIntent().getStringExtra("ShopName");
		if (ShopName != null) {
			search_editor.setText(ShopName);
		}
	}

	/**
	 * initRequest
	 */
	public void initRequest() {
		PageIndex = 1;
		// ShopName is null when the intent carried no extra, and it is stored as null.
		request.put("name", ShopName);
		request.put("pageindex", PageIndex);
		request.put("pagesize", PageSize);
	}

	/**
	 * input method search button
	 */
	TextView.OnEditorActionListener searchAction = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// 如果是点击搜索
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				// A new search resets to page 1 and turns pull-up back on, since it may have been
				// DISABLED. It then clears the old results before fetching.
				ShopName = v.getText().toString().trim();
				// request 的初始化
				initRequest();
				setMoreLables();
				// 重新加载
				shopList.clear();
				adapter.notifyDataSetChanged();
				GetShopByNameFromUI();

				hideInputMethod(v);
			}
			return false;
		}
	};

	/**
	 * Judge whether you need to update data method
	 */
	public void update() {
		// Appends only the response from the latest fetch, because responseTemp is cleared when
		// each fetch starts.
		if (responseTemp != null) {
			shopList.addAll(responseTemp.ShopPageList.getEntity());
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 网络请求GetShopByNameFromUI
	 */
	public void GetShopByNameFromUI() {
		responseTemp = null;
		AQuery appAjax = aq.transformer(new GsonTransformer());
		appAjax
				.ajax(
						"http://203.0.113.10:8088/Product/GetShopByNameFromUI?"
								+ getResquestString(request),
						GetShopByNameFromUIResponse.class,
						new AjaxCallback<GetShopByNameFromUIResponse>() {

							@Override
							public void callback(String url,
									GetShopByNameFromUIResponse response,
									AjaxStatus status) {
								// Ends the pull-up indicator whatever the outcome.
								shop_list.onRefreshComplete();
								// Undoes the page step from onPullUpToRefresh. For example, a pull
								// moves PageIndex from 2 to 3; if that fetch fails, it returns to
								// 2, so the next pull asks for page 3 again. Page 1 is never
								// decremented.
								if ((response == null || response.IsError != 0) && PageIndex > 1) request.put("pageindex", --PageIndex);
								if (response != null && response.IsError == 0) {
									setNoMoreLables(response);
									responseTemp = response;
									update();
								}
							}
						});
	}

	private void initRefresh() {
		shop_list
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					// Pull-down does nothing; only pull-up loads pages.
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Steps the page before fetching, so the request already names the next
						// page.
						request.put("pageindex", ++PageIndex);
						GetShopByNameFromUI();
					}
				});
	}

	/**
	 * 设置pull up
	 */
	public void setMoreLables() {
		// Re-enables pull-up only; pull-down stays off.
		shop_list.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
	}

	/**
	 * pull up to Disable when No more data
	 */
	public void setNoMoreLables(GetShopByNameFromUIResponse t) {
		// Number of pages is total/PageSize rounded up. For example, with a total of 17:
		// ceil(17/8) = 3, so pulling is disabled once PageIndex reaches 3. A total of 0 gives 0
		// pages, which disables it on page 1.
		if (Math.ceil((t.ShopPageList.getTotal()) * 1.0f / PageSize) <= PageIndex) {
			shop_list.setMode(PullToRefreshBase.Mode.DISABLED);
		}
	}

}
