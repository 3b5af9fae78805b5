/*
 * Shows a paged list of the logged-in customer's type-1 orders, with pull-up to load more and four
 * tab buttons that filter by order status. onCreate builds the views, reads the token and customer
 * from the cache, fills the request map, shows any cached first page at once and then fetches page
 * 1; onResume fetches page 1 again. Every fetch reads the shared request map and PageIndex.
 * loadMore raises the page number, a status switch resets it to 1, and a failed later page rolls
 * it back. Page 1 replaces the list and is cached, later pages are appended, and load-more is
 * turned off once PageIndex reaches the page count.
 */
package com.ralritec.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ralritec.entity.Customer;
import com.ralritec.entity.CustomerLoginResponse;
import com.ralritec.entity.GetOrderInfoFromWebResponse;
import com.ralritec.entity.OrderInfoFromWeb;
import com.ralritec.util.GsonTransformer;
import com.ralritec.util.Utils;
import com.ralritec.view.ProgressDialog;
import com.ralritec.view.adapter.UserCommonOrderListAdatper;
import com.cailongwang.R;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UserCommonOrderActivity extends BaseActivity{
	
	private PullToRefreshListView order_list;
	private Button to_all,to_pay,to_pick_up,to_be_evaluated;
	/**
	 * The adapter holds this same list object, so it is always cleared and refilled in place,
	 * never reassigned.
	 */
	private List<OrderInfoFromWeb> OrderList = new ArrayList<OrderInfoFromWeb>();
	/**
	 * Reused for every fetch: CustomerID, OrderType, PageIndex and PageSize, plus OrderStatus
	 * while a status filter is active.
	 */
	private HashMap<String,Object> request = new HashMap<>();
	
	private UserCommonOrderListAdatper mAdatper;
	
	private Customer mCustomer;
	private String token;

	/**
	 * Cache key for the most recent successful page-1 response, which loadCache shows before the
	 * network answers.
	 */
	public static final String Cache_GetOrderInfoFromWeb ="GetOrderInfoFromWeb_Common";
	/**
	 * One-based page number. It must match the "PageIndex" entry in request, so every change is
	 * also written into the map.
	 */
	private int PageIndex = 1;
	private int PageSize = 8;
	private LinearLayout viewNone;
	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_common_order);
		initView();
		initData();
		initRequest();
		loadCache();
		GetOrderInfoFromWeb();
	}

	public void initView(){
		to_all = (Button) findViewById(R.id.to_all);
		// The "all" tab starts highlighted because the first request carries no OrderStatus
		// filter.
		to_all.setBackgroundResource(R.drawable.category_classify1_bg);
		
		to_pay = (Button) findViewById(R.id.to_pay);
		to_pick_up = (Button) findViewById(R.id.to_pick_up);
		to_be_evaluated = (Button) findViewById(R.id.to_be_evaluated);

		order_list = (PullToRefreshListView) findViewById(R.id.order_list);
		// The arguments (false, true) pick only the end (pull-up) loading layout, because
		// pull-down does no loading here.
		ILoadingLayout endLabels = order_list.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("加载更多");
		endLabels.setRefreshingLabel("正在载入...");
		endLabels.setReleaseLabel("放开加载更多..");
		// The empty-view header is added before any adapter is set on the list, which older
		// ListView versions require for header views.
		onCartEmpty();
		order_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down only stops the refresh animation. Page 1 is refetched only by onResume
				// or a status switch.
				refreshView.onRefreshComplete();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadMore();
			}

		});
	}



	public void initData(){
		// initData must run before initRequest, which reads mCustomer.CustomerID. It expects a
		// login response to be in the cache.
		token =mCache.getAsString("token");
		mCustomer=((CustomerLoginResponse)mCache.getAsObject("CustomerLoginResponse")).Customer;
	}
	public void loadCache() {
		// Shows the cached first page right away. updateView runs even with no cache, so mAdatper
		// always exists afterwards, and cleanSelect and onStatusChange depend on that.
		GetOrderInfoFromWebResponse cache = (GetOrderInfoFromWebResponse) mCache.getAsObject(Cache_GetOrderInfoFromWeb);
		if(cache!=null){
			OrderList.addAll(cache.OrderPageList.getEntity());
		}
		updateView();
	}
	
	public void updateView(){
		// The adapter is built once around OrderList; later calls only notify it.
		if(mAdatper==null){
			mAdatper = new UserCommonOrderListAdatper(this,OrderList,order_list.getRefreshableView());
			order_list.setAdapter(mAdatper);
		}else{
			mAdatper.notifyDataSetChanged();
		}
	}
	/**
	 * Inflates the empty-order view as a list header. Its button calls goHome(0), its width copies
	 * the list's width, and its height is two thirds of the screen (for example 1920 px gives 1280
	 * px).
	 */
	public void onCartEmpty() {

		LayoutInflater mInflater = LayoutInflater.from(this);
		viewNone = 
			(LinearLayout) mInflater.inflate(R.layout.view_order_none, order_list.getRefreshableView(), false);

		viewNone.setTag("cartHeadView");

		Button bt = (Button)viewNone.findViewById(R.id.go_addCard);
		bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goHome(0);
			}
		});
		order_list.getRefreshableView().addHeaderView(viewNone);
		// The cast holds because the view was inflated with the ListView as parent, so its layout
		// params come from AbsListView. The list's own params are cast to LinearLayout's type.
		AbsListView.LayoutParams p =(AbsListView.LayoutParams)viewNone.getLayoutParams();
		LinearLayout.LayoutParams p2 = (LinearLayout.LayoutParams)order_list.getLayoutParams();
		p.height=Utils.getScreenHeight(this)*2/3;
		p.width=p2.width;
		viewNone.setLayoutParams(p);
		viewNone.setClickable(false);
	}
	
	
	/**
	 * cleanSelect first clears all four tab backgrounds, then only the tapped tab is highlighted.
	 * The values -1 (no filter), 0, 6 and 5 are passed to onStatusChange.
	 */
	public void function_onSwitch(View v){
		cleanSelect();
		switch (v.getId()) {
		case R.id.to_all:
			onStatusChange(-1, true);
			to_all.setBackgroundResource(R.drawable.category_classify1_bg);
			break;
		case  R.id.to_pay:
			onStatusChange(0,false);
			to_pay.setBackgroundResource(R.drawable.category_classify1_bg);
			break;
		case  R.id.to_pick_up:
			onStatusChange(6,false);
			to_pick_up.setBackgroundResource(R.drawable.category_classify1_bg);
			break;
		case  R.id.to_be_evaluated:
			onStatusChange(5,false);
			to_be_evaluated.setBackgroundResource(R.drawable.category_classify1_bg);
			break;
		}
	}
	
	/**
	 * 切换状态
	 * @param selectStatus
	 * @param isAll
	 */
	private void onStatusChange(int selectStatus, boolean isAll) {
		// The old filter's orders disappear at once, before the new request is sent.
		OrderList.clear();
		mAdatper.notifyDataSetChanged();
		if(isAll){
			PageIndex = 1;
			initRequest();
			// initRequest never touches OrderStatus, so the "all" tab has to remove it explicitly.
			request.remove("OrderStatus");
		}else{
			PageIndex = 1;
			initRequest();
			request.put("OrderStatus", selectStatus);
		}
		GetOrderInfoFromWeb();
	}
	public void cleanSelect(){
		mAdatper.setScrollState(false);
		to_all.setBackgroundColor(Color.TRANSPARENT);
		to_pay.setBackgroundColor(Color.TRANSPARENT);
		to_pick_up.setBackgroundColor(Color.TRANSPARENT);
		to_be_evaluated.setBackgroundColor(Color.TRANSPARENT);
	}
	
	
	/**
	 * Overwrites the four base keys and leaves OrderStatus as it is.
	 */
	public void initRequest(){
		request.put("CustomerID", mCustomer.CustomerID);
		request.put("OrderType", 1);
		request.put("PageIndex", PageIndex);
		request.put("PageSize", PageSize);
	}
	public void GetOrderInfoFromWeb(){
		// Only page 1 shows a progress dialog and re-enables pull-from-end, which a previous
		// filter's last page may have turned off.
		if(PageIndex==1){
			
			dialog =ProgressDialog.createDialog(this);
			dialog.show();
			setMoreLables();
		}
		// The callback dismisses only the dialog shown for this request; requests for later pages
		// capture null.
		final ProgressDialog pageDialog = PageIndex==1 ? dialog : null;
		
		// Posts the request map as a JSON body with the token in the query string. GsonTransformer
		// maps the reply to GetOrderInfoFromWebResponse.
		aq.transformer(new GsonTransformer()).ajax("http://203.0.113.10:8088/Order/GetOrderInfoFromWeb?token="+token, getRequestEntry(request), GetOrderInfoFromWebResponse.class, new AjaxCallback<GetOrderInfoFromWebResponse>(){
			@Override
			public void callback(String url, GetOrderInfoFromWebResponse object, AjaxStatus status) {
				if(pageDialog!=null){
					pageDialog.dismiss();
				}
				// Stops the pull-up animation whether the request succeeded or failed.
				order_list.onRefreshComplete();
				// A failed later page steps PageIndex back so the next pull-up asks for it again.
				// For example, if page 3 fails, PageIndex becomes 2 and the next loadMore requests
				// 3.
				if((object==null||object.IsError!=0)&&PageIndex>1)request.put("PageIndex",--PageIndex);
				if(object!=null&&object.IsError==0){
					if(PageIndex==1){
						mCache.put(Cache_GetOrderInfoFromWeb, object);
						OrderList.clear();
						OrderList.addAll(object.OrderPageList.getEntity());
					}else{
						OrderList.addAll(object.OrderPageList.getEntity());
					}
					updateView();
				}
				// Runs even after an error, but returns early when there is no response or page
				// list.
				setNoMoreLables(object);
			}
		}.header("Content-Type","application/json;charset=UTF-8").method(AQuery.METHOD_POST));
	}
	
	public void loadMore(){
		request.put("PageIndex", ++PageIndex);
		GetOrderInfoFromWeb();
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		PageIndex = 1;
		request.put("PageIndex", PageIndex);
		GetOrderInfoFromWeb();
	}
	public void setMoreLables() {
		order_list.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
	}
	public void setNoMoreLables(GetOrderInfoFromWebResponse t) {
		if (t == null || t.OrderPageList == null) {
			return;
		}
		// Load-more is turned off once the page count reaches PageIndex. For example, with Total
		// 17 and PageSize 8, ceil(2.125) is 3, so it stops at page 3. With Total 0 it stops right
		// on page 1.
		if (Math.ceil(t.OrderPageList.getTotal() * 1.0f
				/ PageSize)<= PageIndex) {
			order_list.setMode(PullToRefreshBase.Mode.DISABLED);
		}
	}
}
