/*
 * Lists points-mall products under four tabs (兑换, 我的评价, 已领奖, 未领奖), which map to PointFiter 1–4 and
 * to their own cache keys. GetProductData resets paging, clears the list, builds the request and
 * asks ProductController to fill the shared productsResponse. It then posts a message to
 * updateViewHandler, which is also the handler given to the controller. The handler copies results
 * into productList only when msg.obj matches currentCacheName, so results for a tab the user has
 * left are dropped. Pulling up calls loadMore, and setNoMoreLables turns pulling off once the last
 * page is reached.
 */
package com.ralritec.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ralritec.entity.GetProductPageListResponse;
import com.ralritec.entity.Product;
import com.ralritec.entry.controller.BaseController;
import com.ralritec.entry.controller.ICallBack;
import com.ralritec.entry.controller.ProductController;
import com.ralritec.view.adapter.PointProductListListViewAdapter;
import com.cailongwang.R;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("HandlerLeak")
public class PointProductListActivity extends BaseActivity
{
	/**
	 * One cache key per tab, sent as msg.obj so the handler can tell which tab a result belongs
	 * to.
	 */
	public static final String try_productsByDefault_cache1 = "try_product_list_productsByDefault1";
	public static final String try_productsByDefault_cache2 = "try_product_list_productsByDefault2";
	public static final String try_productsByDefault_cache3 = "try_product_list_productsByDefault3";
	public static final String try_productsByDefault_cache4 = "try_product_list_productsByDefault4";

	// 试吃list可以有多个cache缓存，但是当前只有一个有效
	private String currentCacheName = try_productsByDefault_cache1;

	private TextView tx_empty;
	private View v_empty;
	private PullToRefreshListView mPullToRefreshListView;

	private PointProductListListViewAdapter listListViewAdapter;
	private Button product_exchange,product_comment,product_already_award,product_no_award;

	/**
	 * Every request asks for 20 products. PageIndex is 1-based and is reset to 1 on each tab
	 * switch.
	 */
	private static final int PageSize = 20;
	private int PageIndex = 1;

	private Map<String, Object> request = new HashMap<String, Object>();
	private List<Product> productList = new ArrayList<Product>();
	/**
	 * A single response object shared with the controller, which fills it. The handler reads
	 * ProductPageList from it.
	 */
	private GetProductPageListResponse productsResponse = new GetProductPageListResponse();

	private ProductController controller;
	private int currentSelectId;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_point_product_list);

		// The controller receives updateViewHandler, so it has to be created before the first
		// GetProductData call.
		controller = new ProductController(aq, mCache, updateViewHandler);
		initView();
		// Loads the exchange tab on entry. The guide key is written before the guide opens, so the
		// guide appears only on the first visit.
		GetProductData(1,try_productsByDefault_cache1);
		// 首次进入金币商城时显示兑换指南
		if (mCache.getAsString(PointProductGuideActivity.Cache_PointProductGuide) == null)
		{
			mCache.put(PointProductGuideActivity.Cache_PointProductGuide, "1");
			startActivity(new Intent(this, PointProductGuideActivity.class));
		}
	}

	private void initView()
	{
		product_exchange = (Button) findViewById(R.id.product_exchange);
		product_exchange.setTextColor(getResources().getColor(R.color.green));
		TextPaint tp = product_exchange.getPaint();
		tp.setFakeBoldText(true);
		currentSelectId = R.id.product_exchange;

		product_comment = (Button) findViewById(R.id.product_comment);
		product_already_award = (Button) findViewById(R.id.product_already_award);
		product_no_award = (Button) findViewById(R.id.product_no_award);

		// pullRefreshListView
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.try_new_list_list);

		listListViewAdapter = new PointProductListListViewAdapter(this, productList);
		mPullToRefreshListView.setAdapter(listListViewAdapter);

		v_empty = LayoutInflater.from(this).inflate(R.layout.view_empty, null);
		tx_empty = (TextView) v_empty.findViewById(R.id.tx_empty);
		tx_empty.setText("数据加载中...");

		// The empty view doubles as a status line: cleanData sets it to loading text and the
		// handler replaces that with no-data text.
		mPullToRefreshListView.setEmptyView(v_empty);

		// Arguments (false, true) change only the labels at the list's end, which is the only
		// direction the PULL_FROM_END mode allows.
		ILoadingLayout endLabels = mPullToRefreshListView.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("加载更多");
		endLabels.setRefreshingLabel("正在载入...");
		endLabels.setReleaseLabel("放开加载更多..");

		setMoreLables();

		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
		{
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
			{
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				loadMore();
			}
		});
	}

	public void function_about_point(View v)
	{
		Intent intent = new Intent(this,AboutShowImageActivity.class);
		intent.putExtra("title", "金币规则");
		intent.putExtra("id", R.drawable.about_point);
		intent.putExtra("rate", 1.575);
		startActivity(intent);
	}
	
	//兑换
	public void function_onExchange(View v)
	{
		// Tapping the tab that is already selected does nothing, because OnSelect returns false
		// for the same id.
		if(OnSelect(v))
			GetProductData(1,try_productsByDefault_cache1);
	}
	
	//我的评价
	public void function_onComment(View v)
	{
		if(OnSelect(v))
			GetProductData(2,try_productsByDefault_cache2);
	}
	
	//已领奖
	public void function_onAlreadyAward(View v)
	{
		if(OnSelect(v))
			GetProductData(3,try_productsByDefault_cache3);
	}
	
	//未领奖
	public void function_onNoAward(View v)
	{
		if(OnSelect(v))
			GetProductData(4,try_productsByDefault_cache4);
	}
	
	/**
	 * Resets all four tabs to black, non-bold text, then highlights the tapped one in bold green.
	 * It returns true only when the selection changed. The cast assumes the clicked view is a
	 * Button.
	 */
	public boolean OnSelect(View btnId)
	{
		boolean canSelect = false;
		if(currentSelectId != btnId.getId())
		{
			canSelect = true;
			currentSelectId =btnId.getId();
			
			product_exchange.setTextColor(Color.rgb(0, 0, 0));
			TextPaint tp = product_exchange.getPaint();
			tp.setFakeBoldText(false);
			
			product_comment.setTextColor(Color.rgb(0, 0, 0));
			product_comment.getPaint().setFakeBoldText(false);
			
			product_already_award.setTextColor(Color.rgb(0, 0, 0));
			product_already_award.getPaint().setFakeBoldText(false);
			
			product_no_award.setTextColor(Color.rgb(0, 0, 0));
			product_no_award.getPaint().setFakeBoldText(false);
			
			 ((Button)btnId).setTextColor(getResources().getColor(R.color.green));
			 ((Button)btnId).getPaint().setFakeBoldText(true);
		}
		return canSelect;
	}
	
	// Handler 统一获取数据，返回数据
	Handler updateViewHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Set before the filter below, so an empty list shows no-data text once any reply
			// arrives.
			tx_empty.setText("暂无相关数据");
			// arg1 为 2 表示加载更多，其余情况先清空列表
			if (msg.arg1 != BaseController.LOAD_MORE)
			{
				productList.clear();
			}
			// Example: if the user switches to the comments tab (cache2) before a cache1 result
			// arrives, msg.obj differs from currentCacheName and nothing is added.
			if(productsResponse.ProductPageList!=null && currentCacheName.equals((String) msg.obj))
			{
				productList.addAll(productsResponse.ProductPageList.getEntity());
				listListViewAdapter.notifyDataSetChanged();
				
				setNoMoreLables(productsResponse);
			}
		}
	};

	private void GetProductData(int PointFiter,String cacheName)
	{
		PageIndex = 1;
		setMoreLables();
		
		cleanData();
		listListViewAdapter.setCurrentPointFiter(PointFiter);
		
		currentCacheName = cacheName;
		
		request.clear();
		request.put("PageIndex", PageIndex);
		request.put("PageSize", PageSize);
		request.put("ProductType", 2);
		request.put("PointFiter", PointFiter);
		request.put("Status", 2);

		controller.getProduct(cacheName, request, productsResponse);
		// arg1 defaults to 0, not LOAD_MORE, so the handler clears the list and then shows
		// whatever productsResponse holds at that moment.
		Message msg = new Message();
		msg.obj = cacheName;
		updateViewHandler.sendMessage(msg);
	}

	private void loadMore()
	{
		// Pre-increments the page index, so the first pull after page 1 requests page 2.
		request.put("PageIndex", ++PageIndex);

		controller.loadMore(currentCacheName, request, productsResponse, new ICallBack<GetProductPageListResponse>()
		{
			@Override
			public void callback(GetProductPageListResponse t)
			{
				// The callback only stops the refresh spinner. Appending the page is left to the
				// handler, which skips the clear when arg1 is LOAD_MORE.
				mPullToRefreshListView.onRefreshComplete();
			}
		});
	}

	private void cleanData()
	{
		tx_empty.setText("数据加载中...");
		productList.clear();
		listListViewAdapter.notifyDataSetChanged();
	}

	public void setMoreLables()
	{
		// Re-enables pull-up loading in case the previous tab had reached its last page and
		// setNoMoreLables disabled it.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
	}

	public void setNoMoreLables(GetProductPageListResponse t)
	{
		// Float division keeps the page count from being truncated. Example: a total of 45 gives
		// ceil(2.25) = 3, so pulling stops once PageIndex reaches 3. A total of 0 gives 0, which
		// disables pulling straight away.
		if (Math.ceil(t.ProductPageList.getTotal() * 1.0f / PageSize) <= PageIndex)
		{
			mPullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED); // 禁用刷新
		}
	}
}
