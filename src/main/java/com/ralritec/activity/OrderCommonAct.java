/*
 * Shows one kind of order, chosen by the order_type extra, split into status tabs: all, awaiting
 * payment, awaiting delivery and awaiting comment. A RadioGroup drives the tabs. Each checked
 * change rebuilds that tab's fragment in a single transaction and passes both the status code and
 * mOrderType to OrderCommonFragment. onResume watches a cache flag; when the flag is true, it
 * rebuilds the current tab once and then clears the flag.
 */
package com.ralritec.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ralritec.fragment.OrderCommonFragment;
import com.ralritec.util.FragmentUtils;
import com.cailongwang.R;

/**
 * 用户中心的订单汇总界面 包括团购订单、积分兑换订单、网上商城订单
 * 
 */
public class OrderCommonAct extends BaseTitleFragmentActvity implements
		RadioGroup.OnCheckedChangeListener {

	private RadioGroup mRGroup;
	/**
	 * One field per tab. hideAllFragment resets all four to null on every tab switch.
	 */
	private OrderCommonFragment mFragAll;
	private OrderCommonFragment mFragWaitPay;
	private OrderCommonFragment mFragWaitTakeDelivery;
	private OrderCommonFragment mFragWaitCommet;

	private FragmentManager mFragmentManager;
	private RadioButton mRbtnOrderAll;
	private RadioButton mRbtnOrderWaitPay;
	private RadioButton mRbtnOrderWaitTakeDelivery;
	private RadioButton mRbtnOrderWaitComment;

	private int mOrderType;
	/**
	 * Maps each order type to its screen title. initData falls back to a generic title for any
	 * other type.
	 */
	private static final SparseArray<String> mTitles = new SparseArray<String>();

	// 订单类型(1:网上商城,2:限时抢购订单,3:金币兑换订单)
	public static final int ORDER_TYPE_ONLINE = 1;
	public static final int ORDER_TYPE_GROUP = 2;
	public static final int ORDER_TYPE_COIN = 3;

	/**
	 * These status codes are the index passed to OrderCommonFragment.getFragment, and
	 * setCurrentFragment switches on them.
	 */
	public static final int STATUS_ALL = -1;
	// 等待付款
	public static final int STATUS_WAIT_PAY = 0;
	// 等待评论
	public static final int STATUS_WAIT_COMMENT = 5;
	// 等待收货
	public static final int STATUS_WAIT_TAKE = 6;

	static {
		mTitles.append(ORDER_TYPE_ONLINE, "网上商城订单");
		mTitles.append(ORDER_TYPE_GROUP, "限时抢购订单");
		mTitles.append(ORDER_TYPE_COIN, "金币兑换订单");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_common);
		initBundle();
		// The fragment manager and mOrderType must be set before bindViews. Checking the first
		// button there fires onCheckedChanged, which starts a transaction and creates a fragment
		// for mOrderType.
		mFragmentManager = getSupportFragmentManager();
		bindViews();
		initData();
	}

	/**
	 * 初始化Bundle数据
	 */
	private void initBundle() {
		Bundle bundle = getIntent().getExtras();
		if (bundle == null) {
			// The two defaults differ: with no extras at all the type is online (1), but extras
			// without order_type give the coin type (3).
			mOrderType = 1;
		} else {
			mOrderType = bundle
					.getInt("order_type", ORDER_TYPE_COIN);
		}
	}

	/**
	 * 绑定控件
	 */
	private void bindViews() {
		mRGroup = (RadioGroup) findViewById(R.id.rgroup_order);
		mRbtnOrderAll = (RadioButton) findViewById(R.id.rbtn_order_all);
		mRbtnOrderWaitPay = (RadioButton) findViewById(R.id.rbtn_order_wait_pay);
		mRbtnOrderWaitTakeDelivery = (RadioButton) findViewById(R.id.rbtn_order_wait_take_delivery);
		mRbtnOrderWaitComment = (RadioButton) findViewById(R.id.rbtn_order_wait_comment);
		// The listener is attached before setChecked(true) so that the first check loads the
		// all-orders tab. In the reverse order, that check would load no fragment.
		mRGroup.setOnCheckedChangeListener(this);
		mRbtnOrderAll.setChecked(true);
		if (mOrderType == ORDER_TYPE_COIN) {
			// 金币兑换订单去掉待付款选项
			mRbtnOrderWaitPay.setVisibility(View.GONE);
		}
	}

	/**
	 * 初始化界面的数据
	 */
	private void initData() {
		setReturnStyleTitle(mTitles.get(mOrderType, "订单"));
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		onCheckedChangedOnlineOrder(checkedId);

	}

	private void onCheckedChangedOnlineOrder(int checkedId) {
		switch (checkedId) {
		case R.id.rbtn_order_all:// 全部订单
			setTextBold(mRbtnOrderAll);
			setCurrentFragment(STATUS_ALL);
			break;
		case R.id.rbtn_order_wait_pay:// 待付款、待抢购、待兑换都归为等待支付
			setTextBold(mRbtnOrderWaitPay);
			setCurrentFragment(STATUS_WAIT_PAY);
			break;
		case R.id.rbtn_order_wait_take_delivery:// 待收货
			setTextBold(mRbtnOrderWaitTakeDelivery);
			setCurrentFragment(STATUS_WAIT_TAKE);
			break;
		case R.id.rbtn_order_wait_comment:
			setTextBold(mRbtnOrderWaitComment);
			setCurrentFragment(STATUS_WAIT_COMMENT);
			break;
		}
	}

	private void setCurrentFragment(int index) {
		FragmentTransaction transaction = mFragmentManager.beginTransaction();
		hideAllFragment(transaction);
		// hideAllFragment has just set every field to null, so showFragment always takes its
		// create branch here and each tab switch builds a new fragment. An unknown code falls back
		// to the all-orders tab.
		switch (index) {
		case STATUS_WAIT_TAKE:
			mFragWaitTakeDelivery = showFragment(mFragWaitTakeDelivery,
					transaction, index);
			break;
		case STATUS_WAIT_PAY:
			mFragWaitPay = showFragment(mFragWaitPay, transaction, index);
			break;
		case STATUS_ALL:
			mFragAll = showFragment(mFragAll, transaction, index);
			break;
		case STATUS_WAIT_COMMENT:
			mFragWaitCommet = showFragment(mFragWaitCommet, transaction, index);
			break;
		default:
			mFragAll = showFragment(mFragAll, transaction, index);
		}
		transaction.commit();
	}

	/**
	 * Returns the fragment it showed so the caller can store it back in its field. A null argument
	 * creates a fragment from the status and mOrderType and adds it to the container.
	 */
	private OrderCommonFragment showFragment(
			OrderCommonFragment orderCommonFragment,
			FragmentTransaction transaction, int index) {
		if (orderCommonFragment == null) {
			orderCommonFragment = OrderCommonFragment.getFragment(index,
					mOrderType);
			transaction.add(R.id.layout_order_container, orderCommonFragment);
		} else {
			transaction.show(orderCommonFragment);
		}
		return orderCommonFragment;
	}

	/**
	 * 设置当前RadioButton的字体为加粗，其他的设置为正常字体
	 * 
	 * @param currentButton
	 */
	private void setTextBold(RadioButton currentButton) {
		mRbtnOrderAll.setTypeface(Typeface.DEFAULT);
		mRbtnOrderWaitPay.setTypeface(Typeface.DEFAULT);
		mRbtnOrderWaitTakeDelivery.setTypeface(Typeface.DEFAULT);
		mRbtnOrderWaitComment.setTypeface(Typeface.DEFAULT);
		currentButton.setTypeface(Typeface.DEFAULT_BOLD);
	}

	/**
	 * 移除所有已经存在的Fragment
	 * 
	 * @param transaction
	 */
	private void hideAllFragment(FragmentTransaction transaction) {
		FragmentUtils.removeFragment(transaction, mFragAll);
		FragmentUtils.removeFragment(transaction, mFragWaitPay);
		FragmentUtils.removeFragment(transaction, mFragWaitTakeDelivery);
		FragmentUtils.removeFragment(transaction, mFragWaitCommet);

		// Clearing the fields after removal keeps the next showFragment from reusing a removed
		// instance.
		mFragAll = null;
		mFragWaitPay = null;
		mFragWaitTakeDelivery = null;
		mFragWaitCommet = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		//判断订单是否已经被更改, 如果更改了则重新刷新当前的Fragment
		Boolean isChange = (Boolean) mCache.getAsObject("cache_xs_order_change");
		// A null flag counts as unchanged. Rerunning the handler for the checked tab replaces its
		// fragment, and writing false back means the refresh happens only once for each change.
		if (isChange != null && isChange) {
			int id = mRGroup.getCheckedRadioButtonId();
			onCheckedChangedOnlineOrder(id);
			mCache.put("cache_xs_order_change", Boolean.valueOf(false));
		}
	}
	

}
