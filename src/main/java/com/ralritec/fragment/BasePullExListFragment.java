/*
 * Base for paged expandable lists driven by pull-to-refresh. Pulling down restarts at page 1, and
 * pulling up advances mPageNo until isLoadLastItem reports the end. Subclasses must assign
 * mPullRefreshLv before initPullView, fetch the page given by mPageNo and mPageSize in
 * requestData, and empty their data in cleanList. mTotalRecords stays -1 until a subclass sets it,
 * and while it is -1 both pulls just call requestData without changing the page.
 */
package com.ralritec.fragment;

import android.app.Activity;
import android.content.Context;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import com.ralritec.util.ToastUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

public abstract class BasePullExListFragment extends BaseFragment implements
		PullToRefreshBase.OnRefreshListener2<ExpandableListView>,
		PullToRefreshBase.OnLastItemVisibleListener,
		AdapterView.OnItemClickListener {

	protected Context mContext;

	protected int mPageNo = 1;
	protected int mPageSize = 8;

	protected int mTotalRecords = -1;

	// 是否第一次加载数据 加载loading 保留字段
	protected boolean mIsFirstLoad = true;

	protected boolean mIsPullToRefresh = false;

	protected PullToRefreshExpandableListView mPullRefreshLv;

	protected ExpandableListView mExLv;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}

	/**
	 * 刷新设置
	 */
	public void initPullView() {
		mPullRefreshLv.setOnLastItemVisibleListener(this);
		mPullRefreshLv.setOnRefreshListener(this);
		mPullRefreshLv.setMode(PullToRefreshBase.Mode.BOTH); // 刷新模式
		mExLv = mPullRefreshLv.getRefreshableView();
		mExLv.setGroupIndicator(null);
	}

	/**
	 * Appends the paging parameters to sb itself and returns its text: pageNo 2 with pageSize 8
	 * adds "&pageIndex=2&pageSize=8". A null buffer gives an empty string.
	 */
	protected String getUrl(StringBuffer sb, int pageNo, int pageSize) {
		String s = (sb == null) ? "" : sb.append("&pageIndex=").append(pageNo)
				.append("&pageSize=").append(pageSize).toString();
		return s;
	}

	@Override
	public void onLastItemVisible() {
	}

	protected boolean isLoadLastItem() {
		// The end is reached once the pages loaded cover the total: page 3 with size 8 covers 24
		// items, which is at least a total of 20.
		if (mPageNo * mPageSize >= mTotalRecords) {
			return true;
		}
		return false;
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onPullDownToRefresh(
			PullToRefreshBase<ExpandableListView> refreshView) {
		if (mTotalRecords == -1) {
			mIsPullToRefresh = true;
			requestData();
		} else {
			mIsPullToRefresh = true;
			mPageNo = 1;
			cleanList();
			// Restores both pull directions, since reaching the end earlier leaves only
			// pull-from-start.
			mPullRefreshLv.setMode(PullToRefreshBase.Mode.BOTH);
			requestData();
		}
	}

	/**
	 * 上拉加载
	 */
	@Override
	public void onPullUpToRefresh(
			PullToRefreshBase<ExpandableListView> refreshView) {
		if (mTotalRecords == -1) {
			mIsPullToRefresh = true;
			requestData();
		} else {
			if (isLoadLastItem()) {
				mPullRefreshLv.onRefreshComplete();
				// At the end, this stops the spinner and allows only pulling down, so further
				// pulls up are refused.
				mPullRefreshLv.setMode(PullToRefreshBase.Mode.PULL_FROM_START); // 刷新模式
				ToastUtils.showMessage(mContext, "已经没有数据了");
			} else {
				mPageNo++;
				mIsPullToRefresh = true;
				requestData();
			}
		}
	}

	protected abstract void cleanList();

	protected abstract void requestData();

}
