/*
 * Shows the signed-in customer's profile screen. It inflates one layout, keeps references to its
 * views in four holder objects and sends every tap through a single onClick switch that opens
 * other screens. On each resume, data from the ACache entry "CustomerLoginResponse" is bound by
 * initData, then getCustomer fetches fresh data over HTTP, stores it back under the same key and
 * binds it again. initData needs the holders built by initView and the AQuery and cache objects
 * from onViewCreated, so the view must exist before any data is bound.
 */
package com.ralritec.fragment;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ralritec.activity.MyOrderActivity;
import com.ralritec.activity.OrderCommonAct;
import com.ralritec.activity.UserAccountActivity;
import com.ralritec.activity.UserAddressActivity;
import com.ralritec.activity.UserCommunityOrderActivity;
import com.ralritec.activity.UserFavoriteActivity;
import com.ralritec.activity.UserInfoUpdateActivity;
import com.ralritec.activity.UserReportActivity;
import com.ralritec.activity.UserSettingActivity;
import com.ralritec.activity.UserSpotOrderActivity;
import com.ralritec.entity.Customer;
import com.ralritec.entity.CustomerLoginResponse;
import com.ralritec.util.ACache;
import com.ralritec.util.GsonTransformer;
import com.ralritec.util.IntentUtils;
import com.ralritec.util.Utils;
import com.ralritec.view.RoundImageView;
import com.cailongwang.R;

/**
 * One instance acts as the click listener for every clickable view, so onClick tells them apart by
 * view id only.
 */
public class NewPersonalCenterFragment extends BaseFragment implements View.OnClickListener {
	private ACache mCache;
	/**
	 * Passed to AQuery as the preset image for the logo and recycled in onDestroy when it is
	 * non-null.
	 */
	private Bitmap defaultBtp;
	protected AQuery aq;
	/**
	 * Set only in initData and read by getCustomer to build the request path, so it is empty until
	 * some response has been bound.
	 */
	private String mCustomerId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_personal_new, container,
				false);
	}

	/**
	 * Kept so the init methods can look up child views after onViewCreated; it is null before
	 * then.
	 */
	private View mView;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Must be assigned before initView, because every init method calls findViewById on mView.
		mView = view;
		initView();
		// These are created after the holders but before onResume, which is the first place that
		// reads them.
		aq = new AQuery(view.getContext());
		mCache = ACache.get(view.getContext());
	}

	private TitleViewHolder mTitleViewHolder;
	private MainViewHolder mMainViewHolder;
	private MyOrderDetailHoder myOrderDetailHoder;
	private MyOrderPropertyHoder myOrderPropertyHolder;

	/**
	 * Each call fills its own holder, so their order does not matter, but all must finish before
	 * initData touches the holders.
	 */
	private void initView() {
		initTitleView();
		initMainView();
		initMyOrderDetailView();
		initMyPropertView();
	}

	/**
	 * Writes every displayed value from one response. It is called with cached data from onResume
	 * and with fresh data from the getCustomer callback, so it must give the same result when run
	 * twice.
	 */
	private void initData(CustomerLoginResponse mResponse) {
		Customer customer = mResponse.Customer;
		mCustomerId = customer.CustomerID + "";
		// Balance shows Amount plus Vouchers, summed before formatting. For "12.50\n余额" (8 chars)
		// with length 3, start is 5, so the spans style only "12.50".
		myOrderPropertyHolder.mTvPersonalAccountBalance
				.setText(getPropertySpan(3,
						Utils.getTwoDecimal(customer.Amount + customer.Vouchers)
								+ "\n余额"));
		myOrderPropertyHolder.mTvPersonalAccountCoin
				.setText(getPropertySpan(4, Utils.getTwoDecimal(customer.Coin)
						+ "\n现金券"));
		myOrderPropertyHolder.mTvPersonalAccountVoucher
				.setText(getPropertySpan(4, Utils.getTwoDecimal(customer.Coupons)
						+ "\n抵用券"));
		mTitleViewHolder.tvPersonalPhoneNum.setText(customer.Account);
		mTitleViewHolder.tvPersonalMemberName.setText(customer.CustomerType.Name);
		// Any exception from the counters is discarded, so the logo and report steps below still
		// run.
		try {
			mTitleViewHolder.tvPersonalAttentionGoods
					.setText(getTitleSpan(4, customer.ProductCount + "\n关注商品"));
			mTitleViewHolder.tvPersonalAttentionOnlineShop
					.setText(getTitleSpan(6, customer.ShopCount + "\n关注线上店铺"));
			mTitleViewHolder.tvPersonalAttentionCommunityShop
					.setText(getTitleSpan(6, customer.ShopNearbyCount + "\n关注联盟店铺"));
		} catch (Exception e) {
		}
		// A null logo becomes empty so equals can compare it with the view's tag. The tag holds
		// the last URL loaded, so binding cached data and then identical fresh data does not
		// reload the image.
		if (customer.Logo == null)
			customer.Logo = "";
		// 头像地址未变化时不重新加载
		if (!customer.Logo.equals(mTitleViewHolder.ivPersonalLogo.getTag())) {
			// Loads without memory cache but with file cache, at a target width of 70dp converted
			// to pixels, with default_face as fallback and a fade animation.
			aq.id(mTitleViewHolder.ivPersonalLogo)
					.image(customer.Logo + "", false, true,
							Utils.dip2px(getActivity(), 70.0F),
							R.drawable.default_face, defaultBtp, R.anim.fade);
			mTitleViewHolder.ivPersonalLogo.setTag(customer.Logo);
		}
		// The report entry is visible only when ReportShopCount is non-zero, and it is
		// re-evaluated on every bind.
		if (customer.ReportShopCount == 0)
			mMainViewHolder.tvPersonalReport.setVisibility(View.GONE);
		else
			mMainViewHolder.tvPersonalReport.setVisibility(View.VISIBLE);
	}

	/**
	 * 从服务器获取最新的用户信息并缓存
	 */
	public void getCustomer() {
		String token = mCache.getAsString("token");
		// GsonTransformer turns the JSON body into a CustomerLoginResponse, which the callback
		// receives already parsed.
		aq.transformer(new GsonTransformer()).ajax(
				"http://203.0.113.10:8088/Customer/GetCustomer/" + mCustomerId + "?token="+token,
				CustomerLoginResponse.class,
				new AjaxCallback<CustomerLoginResponse>() {
					@Override
					public void callback(String url,
							CustomerLoginResponse response, AjaxStatus status) {
						// Only a non-null response with IsError 0 is used; on failure the views
						// keep what the cached data showed.
						if (response != null && response.IsError == 0) {
							// Stored before binding, so the next onResume starts from this
							// response.
							mCache.put("CustomerLoginResponse",response);
							initData(response);
						}
					}
				});
	}

	/**
	 * Applies 14dp bold to all but the last length chars of str, and the tail keeps the TextView's
	 * own style. If length exceeds str.length(), start becomes negative and setSpan throws.
	 */
	private SpannableString getTitleSpan(int length, String str) {
		SpannableString spannableString = new SpannableString(str);
		int start = str.length() - length;
		spannableString.setSpan(new AbsoluteSizeSpan(14, true), 0, start,
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, start,
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		return spannableString;

	}

	/**
	 * Same split as getTitleSpan, plus the text_black color on the leading part. It calls
	 * getActivity, so it needs the fragment to be attached.
	 */
	private SpannableString getPropertySpan(int length, String str) {
		SpannableString spannableString = new SpannableString(str);
		int start = str.length() - length;
		spannableString.setSpan(
				new ForegroundColorSpan(getActivity().getResources().getColor(
						R.color.text_black)), 0, start,
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		spannableString.setSpan(new AbsoluteSizeSpan(14, true), 0, start,
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, start,
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		return spannableString;

	}

	@Override
	public void onDestroy() {
		// Recycled before super.onDestroy, and only when a preset bitmap was set.
		if (defaultBtp != null)
			defaultBtp.recycle();
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			// With nothing cached, the cast yields null and initData throws on mResponse.Customer.
			// The catch then skips getCustomer, so no fetch happens. getCustomer also relies on
			// initData having set mCustomerId first.
			CustomerLoginResponse mResponse = (CustomerLoginResponse) mCache
					.getAsObject("CustomerLoginResponse");
			initData(mResponse);
			getCustomer();
		} catch (Exception e) {
		}
	}

	/**
	 * order_type 1, 2 and 3 select the OrderCommonAct mode, and type 1, 2 and 3 select which
	 * favorites list UserFavoriteActivity shows. Both balance and coin open the account screen,
	 * and the voucher view has no case.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_personal_my_order:
			IntentUtils.qStartActivity(getActivity(), MyOrderActivity.class);
			break;
		case R.id.user_setting:

			IntentUtils.qStartActivity(getActivity(), UserSettingActivity.class);

			break;
		case R.id.tv_personal_my_property:
			IntentUtils
					.qStartActivity(getActivity(), UserAccountActivity.class);
			break;
		case R.id.tv_personal_addr_manage:
			IntentUtils.qStartActivity(getActivity(), UserAddressActivity.class);
			break;
		case R.id.tv_personal_account_manage:
			IntentUtils.qStartActivity(getActivity(),
					UserInfoUpdateActivity.class);
			break;
		case R.id.tv_personal_star_shop:
			setupShop();
			break;
		case R.id.tv_personal_link_service:
			// Dials the fixed service number through IntentUtils.
			IntentUtils.call(getActivity(), "400-000-0000");
			break;
		case R.id.tv_personal_report:
			Intent intent = new Intent(getContext(), UserReportActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_personal_order_online:
			Bundle bundle = new Bundle();
			bundle.putInt("order_type", 1);
			IntentUtils.qStartActivity(getActivity(), OrderCommonAct.class,
					bundle);
			break;
		case R.id.tv_personal_order_community:
			IntentUtils.qStartActivity(getActivity(),
					UserCommunityOrderActivity.class);
			break;
		case R.id.tv_personal_order_live:
			IntentUtils.qStartActivity(getActivity(),
					UserSpotOrderActivity.class);
			break;
		case R.id.tv_personal_coin_to_gift:
			Bundle b = new Bundle();
			b.putInt("order_type", 3);
			IntentUtils.qStartActivity(getActivity(), OrderCommonAct.class, b);
			break;
		case R.id.tv_personal_ru_sh_to_purchase:
			Bundle bun = new Bundle();
			bun.putInt("order_type", 2);
			IntentUtils.qStartActivity(getActivity(), OrderCommonAct.class, bun);
			break;
		case R.id.tv_personal_account_balance:
			IntentUtils.qStartActivity(getActivity(), UserAccountActivity.class);
			break;
		case R.id.tv_personal_account_coin:
			IntentUtils.qStartActivity(getActivity(), UserAccountActivity.class);
			break;
		case R.id.tv_personal_attention_goods:
			// Reuses the bundle variable declared in the order-online case, since all cases of a
			// switch share one scope. Moving that declaration or wrapping it in braces breaks
			// compilation here.
			bundle = new Bundle();
			bundle.putInt("type", 1);
			IntentUtils.qStartActivity(getActivity(), UserFavoriteActivity.class,
					bundle);
			break;
		case R.id.tv_personal_attention_online_shop:
			bundle = new Bundle();
			bundle.putInt("type", 2);
			IntentUtils.qStartActivity(getActivity(), UserFavoriteActivity.class,
					bundle);
			break;
		case R.id.tv_personal_attention_community_shop:
			bundle = new Bundle();
			bundle.putInt("type", 3);
			IntentUtils.qStartActivity(getActivity(), UserFavoriteActivity.class,
					bundle);
			break;
		}
	}

	/**
	 * 已安装商家端则直接启动，否则打开下载页
	 */
	public void setupShop() {
		// Package of the separate merchant app whose presence decides which branch runs.
		String app_name = "com.ralritec.Merchant";
		if (Utils.isAppInstalled(getActivity(), app_name)) {
			Intent intent = new Intent();
			// An explicit component built from that package and the PACKAGENAME activity class
			// starts that screen directly.
			ComponentName cmp = new ComponentName(app_name,
					PACKAGENAME);
			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			// NEW_TASK lets the other app's activity start in its own task instead of this app's.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setComponent(cmp);
			startActivity(intent);
		} else {
			// Without the app installed, the download page opens in whatever handles ACTION_VIEW
			// for that URI.
			Uri uri = Uri.parse(SHOP_DOWNLOAD_URL);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	}
	private static final String SHOP_DOWNLOAD_URL = "http://fir.im/1hbd";
	private static final String PACKAGENAME = "com.ralritec.Merchant.activity.AcLogo";

	/**
	 * Phone and member name are display-only, and only the three counters get the click listener.
	 */
	private void initTitleView() {
		mTitleViewHolder = new TitleViewHolder();
		mTitleViewHolder.ivPersonalLogo = (RoundImageView) mView
				.findViewById(R.id.iv_personal_logo);
		mTitleViewHolder.tvPersonalPhoneNum = (TextView) mView
				.findViewById(R.id.tv_personal_phone_num);
		mTitleViewHolder.tvPersonalMemberName = (TextView) mView
				.findViewById(R.id.tv_personal_member_name);
		mTitleViewHolder.tvPersonalAttentionGoods = (TextView) mView
				.findViewById(R.id.tv_personal_attention_goods);
		mTitleViewHolder.tvPersonalAttentionOnlineShop = (TextView) mView
				.findViewById(R.id.tv_personal_attention_online_shop);
		mTitleViewHolder.tvPersonalAttentionCommunityShop = (TextView) mView
				.findViewById(R.id.tv_personal_attention_community_shop);
		mTitleViewHolder.tvPersonalAttentionGoods.setOnClickListener(this);
		mTitleViewHolder.tvPersonalAttentionOnlineShop.setOnClickListener(this);
		mTitleViewHolder.tvPersonalAttentionCommunityShop
				.setOnClickListener(this);
	}

	/**
	 * Every entry in this block, including the settings button, is routed to onClick.
	 */
	private void initMainView() {
		mMainViewHolder = new MainViewHolder();
		mMainViewHolder.tvPersonalMyOrder = (TextView) mView
				.findViewById(R.id.tv_personal_my_order);
		mMainViewHolder.tvPersonalMyProperty = (TextView) mView
				.findViewById(R.id.tv_personal_my_property);
		mMainViewHolder.tvPersonalAddrManage = (TextView) mView
				.findViewById(R.id.tv_personal_addr_manage);
		mMainViewHolder.tvPersonalAccountManage = (TextView) mView
				.findViewById(R.id.tv_personal_account_manage);
		mMainViewHolder.tvPersonalStarShop = (TextView) mView
				.findViewById(R.id.tv_personal_star_shop);
		mMainViewHolder.tvPersonalLinkService = (TextView) mView
				.findViewById(R.id.tv_personal_link_service);
		mMainViewHolder.tvPersonalReport = (TextView) mView
				.findViewById(R.id.tv_personal_report);
		mMainViewHolder.mBtnSetting = (Button) mView
				.findViewById(R.id.user_setting);
		mMainViewHolder.tvPersonalMyOrder.setOnClickListener(this);
		mMainViewHolder.tvPersonalMyProperty.setOnClickListener(this);
		mMainViewHolder.tvPersonalAddrManage.setOnClickListener(this);
		mMainViewHolder.tvPersonalAccountManage.setOnClickListener(this);
		mMainViewHolder.tvPersonalStarShop.setOnClickListener(this);
		mMainViewHolder.tvPersonalLinkService.setOnClickListener(this);
		mMainViewHolder.tvPersonalReport.setOnClickListener(this);
		mMainViewHolder.mBtnSetting.setOnClickListener(this);
	}

	/**
	 * Plain containers filled once by the init methods, so findViewById is not repeated on each
	 * bind.
	 */
	static class TitleViewHolder {
		RoundImageView ivPersonalLogo;
		TextView tvPersonalPhoneNum;
		TextView tvPersonalMemberName;
		TextView tvPersonalAttentionGoods;
		TextView tvPersonalAttentionOnlineShop;
		TextView tvPersonalAttentionCommunityShop;
	}

	static class MainViewHolder {
		TextView tvPersonalMyOrder;
		TextView tvPersonalMyProperty;
		TextView tvPersonalAddrManage;
		TextView tvPersonalAccountManage;
		TextView tvPersonalStarShop;
		TextView tvPersonalLinkService;
		TextView tvPersonalReport;
		Button mBtnSetting;
	}

	/**
	 * Holds the five order shortcuts; initData never writes them, so they only take clicks.
	 */
	static class MyOrderDetailHoder {
		TextView tvPersonalOrderOnline;
		TextView tvPersonalOrderCommunity;
		TextView tvPersonalOrderLive;
		TextView tvPersonalCoinToGift;
		TextView tvPersonalRuShToPurchase;
	}

	/**
	 * Holds the three balance texts that initData styles with getPropertySpan.
	 */
	static class MyOrderPropertyHoder {
		TextView mTvPersonalAccountBalance;
		TextView mTvPersonalAccountCoin;
		TextView mTvPersonalAccountVoucher;
	}

	private void initMyOrderDetailView() {
		myOrderDetailHoder = new MyOrderDetailHoder();
		myOrderDetailHoder.tvPersonalOrderOnline = (TextView) mView
				.findViewById(R.id.tv_personal_order_online);
		myOrderDetailHoder.tvPersonalOrderCommunity = (TextView) mView
				.findViewById(R.id.tv_personal_order_community);
		myOrderDetailHoder.tvPersonalOrderLive = (TextView) mView
				.findViewById(R.id.tv_personal_order_live);
		myOrderDetailHoder.tvPersonalCoinToGift = (TextView) mView
				.findViewById(R.id.tv_personal_coin_to_gift);
		myOrderDetailHoder.tvPersonalRuShToPurchase = (TextView) mView
				.findViewById(R.id.tv_personal_ru_sh_to_purchase);
		myOrderDetailHoder.tvPersonalOrderOnline.setOnClickListener(this);
		myOrderDetailHoder.tvPersonalOrderCommunity.setOnClickListener(this);
		myOrderDetailHoder.tvPersonalOrderLive.setOnClickListener(this);
		myOrderDetailHoder.tvPersonalCoinToGift.setOnClickListener(this);
		myOrderDetailHoder.tvPersonalRuShToPurchase.setOnClickListener(this);
	}

	/**
	 * Balance and coin open the account screen on tap.
	 */
	private void initMyPropertView() {
		myOrderPropertyHolder = new MyOrderPropertyHoder();
		myOrderPropertyHolder.mTvPersonalAccountBalance = (TextView) mView
				.findViewById(R.id.tv_personal_account_balance);
		myOrderPropertyHolder.mTvPersonalAccountCoin = (TextView) mView
				.findViewById(R.id.tv_personal_account_coin);
		myOrderPropertyHolder.mTvPersonalAccountVoucher = (TextView) mView
				.findViewById(R.id.tv_personal_account_voucher);
		myOrderPropertyHolder.mTvPersonalAccountBalance.setOnClickListener(this);
		myOrderPropertyHolder.mTvPersonalAccountCoin.setOnClickListener(this);
		// The voucher text is display-only and has no onClick case.
		myOrderPropertyHolder.mTvPersonalAccountVoucher.setClickable(false);
	}
}
