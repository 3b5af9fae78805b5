/*
 * Acts as a hub that routes taps on the order categories to the matching order screen. Online,
 * points and group-buy orders all open OrderCommonAct and differ only in the order_type extra.
 * Community and store orders each start their own activity with a plain Intent. The launch helpers
 * are static, so other screens can open the same destinations from any Context.
 */
package com.ralritec.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ralritec.util.IntentUtils;
import com.cailongwang.R;

/**
 * 我的订单
 * 
 * 
 */
public class MyOrderActivity extends BaseTitleFragmentActvity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_order);
		setReturnStyleTitle("我的订单");
	}

	/**
	 * Takes a View so it can act as a click handler; the tapped view's id picks the destination,
	 * and any other id is ignored.
	 */
	public void function_onClick(View v) {
		switch (v.getId()) {
		case R.id.user_common_order:
			goCommonOrderAct(mContext);
			break;
		case R.id.user_community_order:
			goUserCommunityOrderAct(mContext);
			break;
		case R.id.user_spot_order:
			goUserSpotOrderAct(mContext);
			break;
		case R.id.user_point_order:
			goPointOrderAct(mContext);
			break;
		case R.id.user_group_order:
			goGroupOrderAct(mContext);
			break;
		default:
			break;
		}
	}

	/**
	 * 跳转到普通订单界面
	 * 
	 * @param context
	 */
	public static void goCommonOrderAct(Context context) {
		Bundle bundle = new Bundle();
		// OrderCommonAct.initBundle reads order_type to choose its title, which tabs it shows and
		// what each fragment loads.
		bundle.putInt("order_type", OrderCommonAct.ORDER_TYPE_ONLINE);
		IntentUtils.qStartActivity(context, OrderCommonAct.class, bundle);
	}

	/**
	 * 跳转到社区订单
	 * 
	 * @param context
	 */
	public static void goUserCommunityOrderAct(Context context) {
		Intent intent = new Intent(context, UserCommunityOrderActivity.class);
		context.startActivity(intent);
	}

	/**
	 * 跳转到实体店订单
	 * 
	 * @param context
	 */
	public static void goUserSpotOrderAct(Context context) {
		Intent intent = new Intent(context, UserSpotOrderActivity.class);
		context.startActivity(intent);
	}

	/**
	 * 跳转到积分订单
	 * 
	 * @param context
	 */
	public static void goPointOrderAct(Context context) {
		Bundle bundle = new Bundle();
		bundle.putInt("order_type", OrderCommonAct.ORDER_TYPE_COIN);
		IntentUtils.qStartActivity(context, OrderCommonAct.class, bundle);
	}

	/**
	 * 跳转到团购订单
	 * 
	 * @param context
	 */
	public static void goGroupOrderAct(Context context) {
		Bundle bundle = new Bundle();
		bundle.putInt("order_type", OrderCommonAct.ORDER_TYPE_GROUP);
		IntentUtils.qStartActivity(context, OrderCommonAct.class, bundle);
	}

}
