/*
 * Lists the customer's point transactions in a pull-to-refresh list loaded page by page, with
 * income, expenditure and remaining totals above it. onCreate first shows the cached first page
 * and Customer.Point so the screen fills at once, and then starts two independent requests. The
 * totals response overwrites leave_point, and the page response replaces the list and the cache.
 * PointIOList is shared with the adapter, and the shared request map carries PageIndex, which
 * loadMore raises and a failed load rolls back.
 */
package com.ralritec.activity;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ralritec.entity.Customer;
import com.ralritec.entity.CustomerInOutLogList;
import com.ralritec.entity.CustomerLoginResponse;
import com.ralritec.entity.GetCaculateCustomerInOutLogResponse;
import com.ralritec.entity.GetCustomerInOutLogPageListResponse;
import com.ralritec.util.GsonTransformer;
import com.ralritec.view.adapter.UserPointDetailListAdatper;
import com.cailongwang.R;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 我的积分明细
 *
 */
public class UserPointDetailActivity extends BaseActivity {

	/**
	 * This cache key holds only page 1.
	 */
	public final static String Cache_GetCustomerInOutLogPageList="GetCustomerInOutLogPageList_Point";
	private PullToRefreshListView user_point_detail_list;
	private TextView leave_point,in_point,out_point;
	
	private UserPointDetailListAdatper mAdatper;
	private Customer mCustomer;
	/**
	 * The adapter keeps this instance, so it is changed in place and never reassigned.
	 */
	private List<CustomerInOutLogList> PointIOList=new ArrayList<CustomerInOutLogList>();
	
	/**
	 * The same request map is reused for every page; only PageIndex changes.
	 */
	private HashMap<String, Object> request=new HashMap<String, Object>();
	private int PageIndex=1,PageSize=20;
	
	private String token;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_point_detail);
		initView();
		initData();
		initRequest();
		loadCache();
		initViewData2();
		GetCaculateCustomerInOutLog();
		GetCustomerInOutLogPageList();
	}
	
	public void initView()
	{
		leave_point=(TextView) findViewById(R.id.leave_point);
		in_point=(TextView) findViewById(R.id.in_point);
		out_point=(TextView) findViewById(R.id.out_point);
		user_point_detail_list=(PullToRefreshListView) findViewById(R.id.user_point_detail_list);

        // Only the pull-up labels are set. A pull-down completes at once and reloads nothing.
        ILoadingLayout endLabels = user_point_detail_list.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("加载更多");// 刚上拉时显示的提示
        endLabels.setRefreshingLabel("正在载入...");// 加载时
        endLabels.setReleaseLabel("放开加载更多..");// 上拉达到一定距离时显示的提示
        user_point_detail_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				refreshView.onRefreshComplete();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadMore();
			}
        	
        });
	}
	
	public void initData()
	{
		token=(String) mCache.getAsString("token");
		// Requires a cached CustomerLoginResponse.
		mCustomer=((CustomerLoginResponse) mCache.getAsObject("CustomerLoginResponse")).Customer;
	}
	
	public void loadCache()
	{
		GetCustomerInOutLogPageListResponse mGetCustomerInOutLogPageListResponse=(GetCustomerInOutLogPageListResponse) mCache.getAsObject(Cache_GetCustomerInOutLogPageList);
		// A cache miss leaves the list empty, but the adapter is still attached.
		if(mGetCustomerInOutLogPageListResponse!=null)
		PointIOList.addAll(mGetCustomerInOutLogPageListResponse.CustomerInOutLogList.getEntity());
		updateView();
	}
	
	public void updateView()
	{
		// The adapter is created once; later calls only notify it of changes.
		if(mAdatper==null){
			mAdatper=new UserPointDetailListAdatper(this,PointIOList);
			user_point_detail_list.setAdapter(mAdatper);
		}else
			mAdatper.notifyDataSetChanged();
	}
	
	public void initViewData(GetCaculateCustomerInOutLogResponse result)
	{
		in_point.setText(result.Income+"");
		out_point.setText(result.Expenditure+"");
		// For example, Income 120 and Expenditure 45.5 give "74.50". This replaces the
		// Customer.Point value shown by initViewData2.
		leave_point.setText(String.format("%.2f",Math.abs(result.Income-result.Expenditure))+"");
	}
	
	public void initViewData2()
	{
		leave_point.setText(String.format("%.2f",mCustomer.Point));
	}
	
	public void initRequest()
	{
		request.put("CustomerID", mCustomer.CustomerID);
		request.put("AccountType", 2);
		request.put("PageIndex", PageIndex);
		request.put("PageSize", PageSize);
	}
	
	public void GetCustomerInOutLogPageList()
	{
		aq.transformer(new GsonTransformer()).ajax("http://203.0.113.10:8088/Customer/GetCustomerInOutLogPageList?token="+token, getRequestEntry(request), GetCustomerInOutLogPageListResponse.class, new AjaxCallback<GetCustomerInOutLogPageListResponse>(){
			@Override
			public void callback(String url, GetCustomerInOutLogPageListResponse object, AjaxStatus status) {
				user_point_detail_list.onRefreshComplete();
				// Rolls PageIndex back on failure, so the next pull-up asks for the same page
				// again. For example, loadMore raises it to 3, the request fails, it returns to 2,
				// and the next pull requests 3 again.
				if((object==null||object.IsError!=0)&&PageIndex>1)request.put("PageIndex",--PageIndex);
				setNoMoreLables(object);
				
				if(object==null||object.IsError!=0)return;
				// Page 1 replaces both the list and the cache, and later pages are appended.
				if(PageIndex==1){
					mCache.put(Cache_GetCustomerInOutLogPageList,object);
					PointIOList.clear();
					PointIOList.addAll(object.CustomerInOutLogList.getEntity());
				}else
					PointIOList.addAll(object.CustomerInOutLogList.getEntity());
				updateView();
			}
		}.header("Content-Type", "application/json;charset=UTF-8").method(AQuery.METHOD_POST));
	}
	
	public void GetCaculateCustomerInOutLog()
	{
		// A local map that shadows the paging request. It must send the same CustomerID and
		// AccountType so the totals match the list.
		HashMap<String, Object> request=new HashMap<String, Object>();
		request.put("CustomerID", mCustomer.CustomerID);
		request.put("AccountType", 2);
		aq.transformer(new GsonTransformer()).ajax("http://203.0.113.10:8088/Customer/GetCaculateCustomerInOutLog?token="+token, getRequestEntry(request), GetCaculateCustomerInOutLogResponse.class, new AjaxCallback<GetCaculateCustomerInOutLogResponse>(){
			@Override
			public void callback(String url, GetCaculateCustomerInOutLogResponse object,AjaxStatus status) {
				if(object==null||object.IsError!=0)return;
				initViewData(object);
			}
			
		}.header("Content-Type", "application/json;charset=UTF-8").method(AQuery.METHOD_POST));
	}
	
	public void loadMore() {
		request.put("PageIndex",++PageIndex);
		GetCustomerInOutLogPageList();
	}

	public void setNoMoreLables(GetCustomerInOutLogPageListResponse t) {
		// For example, a total of 45 with PageSize 20 gives ceil(2.25) = 3, so pull-up is disabled
		// once PageIndex reaches 3. Nothing here enables it again.
		if (t != null && t.CustomerInOutLogList != null && Math.ceil(t.CustomerInOutLogList.getTotal()*1.0f / PageSize) <= PageIndex) {
			user_point_detail_list.setMode(PullToRefreshBase.Mode.DISABLED);
		}
	}
}
