/*
 * Lists the signed-in user's messages eight at a time and loads further pages when the list is
 * pulled up from the bottom. All request parameters live in the shared request map: initData fills
 * it once, and loadMore and the callback update it as PageIndex moves. Page 1 replaces the list
 * and shows the progress dialog, while later pages are appended without a dialog. After each
 * successful page, setNoMoreLables turns pulling off once the server's total has been reached.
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
import com.ralritec.entity.Customer;
import com.ralritec.entity.CustomerLoginResponse;
import com.ralritec.entity.GetUserMessagePageListResponse;
import com.ralritec.entity.UserMessage;
import com.ralritec.util.GsonTransformer;
import com.ralritec.view.adapter.MsgAdapter;
import com.cailongwang.R;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MsgActivity extends BaseActivity {

	private PullToRefreshListView msg_list;
	private List<UserMessage> mMsgList = new ArrayList<UserMessage>();
	private MsgAdapter adapter;
	private String token;

	private TextView tx_empty;
	private View v_empty;

	private Customer mCustomer;
	private int PageSize = 8;
	private int PageIndex = 1;
	private HashMap<String, Object> request = new HashMap<String, Object>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg);
		// initData has to come first, because the initial GetUserMessagePageList call sends the
		// request map and token that it sets.
		initData();
		initView();
		GetUserMessagePageList();
	}

	public void initData() {
		token = mCache.getAsString("token");
		CustomerLoginResponse res = (CustomerLoginResponse) mCache
				.getAsObject("CustomerLoginResponse");
		if (res != null) {
			mCustomer = res.Customer;
		}
		request.put("PageIndex", PageIndex);
		request.put("PageSize", PageSize);
		request.put("ReceiveUserType", 1);
		// Without a cached login no UserID is put, so the request goes out with only the paging
		// and receiver-type fields.
		if (mCustomer != null) {
			request.put("UserID", mCustomer.CustomerID);
		}
	}

	public void initView() {
		v_empty = LayoutInflater.from(this).inflate(R.layout.view_empty, null);
		tx_empty = (TextView) v_empty.findViewById(R.id.tx_empty);
		tx_empty.setText("暂无消息!");

		msg_list = (PullToRefreshListView) findViewById(R.id.msg_list);
		msg_list.setEmptyView(v_empty);
		adapter = new MsgAdapter(MsgActivity.this, mMsgList);
		msg_list.setAdapter(adapter);

		ILoadingLayout endLabels = msg_list.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("加载更多");
		endLabels.setRefreshingLabel("正在载入...");
		endLabels.setReleaseLabel("放开加载更多..");

		msg_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pulling down only dismisses the indicator; it does not reload page 1.
				refreshView.onRefreshComplete();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadMore();
			}
		});
	}

	public void GetUserMessagePageList() {
		AQuery mquery = null;
		// Page 1 also resets the mode to pull-from-end, which turns loading back on after an
		// earlier last page disabled it.
		if (PageIndex == 1) {
			setMoreLables();
			mquery = aq.progress(dialog);
		} else {
			mquery = aq;
		}
		mquery.transformer(new GsonTransformer())
				.ajax("http://203.0.113.10:8088/Basic/GetUserMessagePageList?token=" + token,getRequestEntry(request), GetUserMessagePageListResponse.class,
						new AjaxCallback<GetUserMessagePageListResponse>(){
					@Override
					public void callback(String url,
							GetUserMessagePageListResponse res, AjaxStatus status) {
						msg_list.onRefreshComplete();
						// A null or failed response for a later page steps PageIndex back, in both
						// the field and the map, so the next pull-up asks for the same page again.
						// For example, a failure while loading page 3 leaves PageIndex at 2. This
						// runs before the null check, so a null response is rolled back too.
						if ((res == null || res.IsError != 0) && PageIndex > 1) request.put("PageIndex", --PageIndex);
						if(res==null){
							return;
						}
						if(res.IsError==0){
							// Page 1 clears the old list first so that a reload does not duplicate
							// messages.
							if (PageIndex == 1) {
								mMsgList.clear();
								mMsgList.addAll(res.UserMessageList.getEntity());
								adapter.notifyDataSetChanged();
							}else{
								mMsgList.addAll(res.UserMessageList.getEntity());
								adapter.notifyDataSetChanged();
							}
							setNoMoreLables(res);
						}
					}
				}.header("Content-Type", "application/json;charset=UTF-8").method(AQuery.METHOD_POST));
	}

	public void loadMore() {
		// PageIndex is advanced before the call, and the callback undoes this if the page fails.
		PageIndex++;
		request.put("PageIndex", PageIndex);
		GetUserMessagePageList();
	}

	public void setMoreLables() {
		msg_list.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
	}

	public void setNoMoreLables(GetUserMessagePageListResponse res) {
		double total = res.UserMessageList.getTotal();
		// Example: a total of 17 with PageSize 8 gives 2.125, whose ceiling is 3, so pulling is
		// disabled once page 3 has loaded. A total of 0 gives 0 and disables pulling on page 1.
		double page = total * 1.00 / PageSize * 1.00;
		double d = Math.ceil(page);
		if (d <= PageIndex) {
			msg_list.setMode(PullToRefreshBase.Mode.DISABLED);
		}
	}

}
