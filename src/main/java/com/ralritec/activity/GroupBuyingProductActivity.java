/*
 * Shows a paged list of group-buying products with pull-up loading. ProductController fills the
 * shared productsResponse and signals updateViewHandler, which copies the page entities into
 * productList, the list behind the adapter. The request map holds the query parameters; PageIndex
 * goes up by one for each load-more, and pulling is disabled once the last page is reached.
 * Messages whose cache name differs from currentCacheName are ignored.
 */
package com.ralritec.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralritec.entity.GetProductPageListResponse;
import com.ralritec.entity.Product;
import com.ralritec.entry.controller.BaseController;
import com.ralritec.entry.controller.ICallBack;
import com.ralritec.entry.controller.ProductController;
import com.ralritec.view.adapter.GroupBuyingProductListListViewAdapter;
import com.cailongwang.R;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("HandlerLeak")
public class GroupBuyingProductActivity extends BaseActivity {
	private PullToRefreshListView mPullToRefreshListView;
	public static final String group_buying_productsByDefault_cache = "group_buying_productsByDefault";

	/**
	 * The handler adds entities only for messages whose obj equals this key.
	 */
	private String currentCacheName = group_buying_productsByDefault_cache;
	/**
	 * initDefaultData writes 1 into the request but does not reset this field.
	 */
	private int PageIndex = 1;
	private static final int PageSize = 10;
	private ProductController controller;
	private Map<String, Object> request = new HashMap<String, Object>();

	private GroupBuyingProductListListViewAdapter listListViewAdapter;
	private View v_empty;
	private TextView tx_empty;
	private List<Product> productList = new ArrayList<Product>();
	private GetProductPageListResponse productsResponse = new GetProductPageListResponse();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_buying_product);
		// The controller receives the handler, so it must exist before initDefaultData issues the
		// first request.
		controller = new ProductController(aq, mCache, updateViewHandler);
		initView();
		initDefaultData();
		initRefresh();
	}

	/*
	 * init
	 */
	private void initView() {
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.group_buying_list_list);
		listListViewAdapter = new GroupBuyingProductListListViewAdapter(this, productList);
		mPullToRefreshListView.setAdapter(listListViewAdapter);
		// 设置空布局
		v_empty = LayoutInflater.from(this).inflate(R.layout.view_empty, null);
		tx_empty = (TextView) v_empty.findViewById(R.id.tx_empty);
		// Replaced by the no-data text on the first handler message, whatever its content.
		tx_empty.setText("数据加载中...");
		mPullToRefreshListView.setEmptyView(v_empty);

		// (false, true) selects only the end labels, matching the pull-from-end mode set below.
		ILoadingLayout endLabels = mPullToRefreshListView.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("加载更多");
		endLabels.setRefreshingLabel("正在载入...");
		endLabels.setReleaseLabel("放开加载更多..");
		setMoreLables();
	}

	private void cleanData() {
		if (productList != null) {
			productList.clear();
			// Also empties the entity list held in the response, so the handler cannot add a stale
			// page again.
			if (productsResponse.ProductPageList != null) {
				productsResponse.ProductPageList.getEntity().clear();
			}
			listListViewAdapter.notifyDataSetChanged();
		}

	}

	/*
	 * 网络请求
	 */

	// 初始化默认值
	private void initDefaultData() {
		cleanData();
		request.clear();
		request.put("PageIndex", 1);
		request.put("PageSize", PageSize);
		request.put("ProductType", 3);
		request.put("Status", 2);

		controller.getProduct(group_buying_productsByDefault_cache, request, productsResponse);

		// To update the view
		Message msg = new Message();
		msg.obj = group_buying_productsByDefault_cache;
		updateViewHandler.sendMessage(msg);
	}

	// 上拉加载更多
	private void initRefresh() {
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadMore();
			}
		});
	}

	// loadMore
	private void loadMore() {
		// Pre-increment, so the first pull-up asks for page 2.
		request.put("PageIndex", ++PageIndex);
		controller.loadMore(currentCacheName, request, productsResponse, new ICallBack<GetProductPageListResponse>() {
			@Override
			public void callback(GetProductPageListResponse t) {
				// The callback only stops the refresh animation; the rows are added through
				// updateViewHandler.
				mPullToRefreshListView.onRefreshComplete();
			}
		});
	}

	// 可以一直加载
	public void setMoreLables() {
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
	}

	// 加载没有更多
	public void setNoMoreLables(GetProductPageListResponse t) {
		// Example: a total of 25 with PageSize 10 gives ceil(2.5) = 3, so pulling is disabled once
		// PageIndex reaches 3.
		if (Math.ceil(t.ProductPageList.getTotal() * 1.0f / PageSize) <= PageIndex) {
			mPullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		}
	}

	Handler updateViewHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			tx_empty.setText("暂无相关数据");
			int isLoadMore = msg.arg1;
			String cacheName = (String) msg.obj;
			// Any message not marked LOAD_MORE in arg1 replaces the list; load-more messages
			// append to it.
			if (isLoadMore != BaseController.LOAD_MORE) {
				// 不是loadMore的直接清除数据
				productList.clear();
			}
			if (productsResponse.ProductPageList != null && currentCacheName.equals(cacheName)) {
				productList.addAll(productsResponse.ProductPageList.getEntity());
				listListViewAdapter.notifyDataSetChanged();
				setNoMoreLables(productsResponse);
			}
		}
	};

}
