/*
 * Shows the signed-in customer's reports as a paged list that grows by pulling up. One request map
 * carries PageIndex, PageSize and CustomerID to every POST. PageIndex advances before a load and
 * is rolled back when the load fails, so the next pull retries the same page. Pulling is disabled
 * once the last page has arrived.
 */
package com.ralritec.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ralritec.entity.CustomerLoginResponse;
import com.ralritec.entity.sr.GetReportShopPageListResponse;
import com.ralritec.entity.sr.ReportShop;
import com.ralritec.util.GsonTransformer;
import com.ralritec.view.adapter.UserReportAdapter;
import com.cailongwang.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 我的举报
 */
public class UserReportActivity extends BaseActivity {

	private PullToRefreshListView report_list;
	private List<ReportShop> mReportList = new ArrayList<ReportShop>();
	private UserReportAdapter adapter;
	private String token;
	private int PageSize = 10;
	private int PageIndex = 1;
	/**
	 * PageIndex lives both in the field and in this map, so every change to the field must be
	 * mirrored with put, or the next request sends a stale page.
	 */
	private HashMap<String, Object> request = new HashMap<String, Object>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_report);
		initData();
		initView();
		GetReportShopPageList();
	}

	public void initData() {
		token = mCache.getAsString("token");
		CustomerLoginResponse res = (CustomerLoginResponse) mCache.getAsObject("CustomerLoginResponse");
		request.put("PageIndex", PageIndex);
		request.put("PageSize", PageSize);
		request.put("CustomerID", res.Customer.CustomerID);
	}

	public void initView() {
		View v_empty = LayoutInflater.from(this).inflate(R.layout.view_empty, null);
		((TextView) v_empty.findViewById(R.id.tx_empty)).setText("暂无举报!");

		report_list = (PullToRefreshListView) findViewById(R.id.report_list);
		report_list.setEmptyView(v_empty);
		adapter = new UserReportAdapter(this, mReportList);
		report_list.setAdapter(adapter);
		report_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down does not reload anything; it only ends the refresh animation.
				refreshView.onRefreshComplete();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				PageIndex++;
				request.put("PageIndex", PageIndex);
				GetReportShopPageList();
			}
		});
	}

	public void GetReportShopPageList() {
		AQuery mquery = aq;
		// On the first page the progress dialog is shown and only pull-up from the end is allowed.
		if (PageIndex == 1) {
			report_list.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
			mquery = aq.progress(dialog);
		}
		mquery.transformer(new GsonTransformer())
				.ajax("http://203.0.113.10:8088/Nearby/GetReportShopPageList?token=" + token, getRequestEntry(request),
						GetReportShopPageListResponse.class, new AjaxCallback<GetReportShopPageListResponse>() {
					@Override
					public void callback(String url, GetReportShopPageListResponse res, AjaxStatus status) {
						report_list.onRefreshComplete();
						// With no parsed body the page step is undone, except on page 1, which has
						// nothing below it.
						if (res == null) {
							toast("网络异常,请稍候重试");
							if (PageIndex > 1) {
								PageIndex--;
								request.put("PageIndex", PageIndex);
							}
						} else if (res.IsError == 0) {
							if (PageIndex == 1) {
								mReportList.clear();
							}
							mReportList.addAll(res.ReportShopPageList.getEntity());
							adapter.notifyDataSetChanged();
							// Pages needed is Total divided by PageSize, rounded up. Total 23
							// gives ceil(2.3) = 3, so pulling stops after page 3, while Total 0
							// gives 0 and stops it at once.
							if (Math.ceil(res.ReportShopPageList.getTotal() * 1.0 / PageSize) <= PageIndex) {
								report_list.setMode(PullToRefreshBase.Mode.DISABLED);
							}
						} else {
							// A non-zero IsError also undoes the page step before onTokenExpire
							// receives the response.
							if (PageIndex > 1) {
								PageIndex--;
								request.put("PageIndex", PageIndex);
							}
							onTokenExpire(res, mCache);
						}
					}
				}.header("Content-Type", "application/json;charset=UTF-8").method(AQuery.METHOD_POST));
	}
}
