/*
 * Builds the home screen from an ad flipper read from ACache, a single-row grid of fixed title
 * shortcuts, and grids of new and recommended products fetched through ProductController. Each
 * product request pairs a response object with a cache tag. After calling the controller, the
 * fragment posts that tag to updateViewHandler, which copies the response's entities into the list
 * behind the matching adapter. Ads may be cached only after the view is built, so onAdsCached
 * retries the flipper. An all-goods list is paged by pulling up, with PageIndex and PageSize
 * tracking the page requested.
 */
package com.ralritec.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.androidquery.AQuery;
import com.androidquery.callback.BitmapAjaxCallback;
import com.ralritec.activity.CommonProductDetail2Activity;
import com.ralritec.activity.CommonProductListActivity;
import com.ralritec.activity.ShopHomeActivity;
import com.ralritec.activity.SubjectActivity;
import com.ralritec.entity.Ad;
import com.ralritec.entity.GetAdPageListResponse;
import com.ralritec.entity.GetProductPageListResponse;
import com.ralritec.entity.Product;
import com.ralritec.entry.controller.BaseController;
import com.ralritec.entry.controller.ICallBack;
import com.ralritec.entry.controller.ProductController;
import com.ralritec.util.ACache;
import com.ralritec.util.Resouse;
import com.ralritec.util.Utils;
import com.ralritec.view.CGridView;
import com.ralritec.view.ProductFlipperView;
import com.ralritec.view.ProductGridView;
import com.ralritec.view.adapter.HomeTitleGridItem;
import com.ralritec.view.adapter.HomeTitleGridViewAdapter;
import com.ralritec.view.adapter.NewProductGridViewAdapter;
import com.ralritec.view.adapter.RecommentProductGridViewAdapter;
import com.cailongwang.R;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("HandlerLeak")
public class BaseHomeFragment extends Fragment {

	/**
	 * Read from the cache in initData. It stays null until ads are cached, and while it is null
	 * initAdsFlipper does nothing.
	 */
	private GetAdPageListResponse mAdPageListResponse;

	protected AQuery aq;

	protected ACache mCache;

	private View rootView;

	private ProductController mProductController;

	// ** 首页flipper **//
	private ProductFlipperView ad_flipper;

	// ** 上部title **//
	private List<HomeTitleGridItem> titleList = null;
	private CGridView home_title_grid = null;

	// ** 中部新品 **//

	private List<Product> newProductList = new ArrayList<Product>();

	private NewProductGridViewAdapter newProductGridViewAdapter;

	private ProductGridView home_new_goods_grid;

	// ** 底部推荐区 **//
	private List<Product> recommendProductList = new ArrayList<Product>();

	private RecommentProductGridViewAdapter recommendProductGridViewAdapter;

	private ProductGridView home_recommend_goods_grid;

	public static final int UPDATE_VIEW_NEW = 1;
	public static final int UPDATE_VIEW_RECOMMEND = 2;

	/** REQUEST TAG **/
	public static final String NEW_GOODS_CACHE_NAME = "home_new_goods";
	public static final String RECOMMEND_GOODS_CACHE_NAME = "home_recommend_goods";
	public static final String ALL_GOODS_CACHE_NAME = "home_all_goods";

	/**
	 * Page size for the all-goods list. PageIndex is the last page requested; loadMoreAllGoods
	 * pre-increments it, so the first load-more asks for page 2.
	 */
	private int PageSize = 10;
	private int PageIndex = 1;	

	/**
	 * The same instance is passed to the controller and read by updateViewHandler. Reassigning one
	 * of these fields would make the handler read an object the controller never received.
	 */
	private GetProductPageListResponse newGoodsResponse = new GetProductPageListResponse();

	private GetProductPageListResponse recommendGoodsResponse = new GetProductPageListResponse();

	private GetProductPageListResponse allGoodsResponse = new GetProductPageListResponse();

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		rootView = view;
		aq = new AQuery(view);
		mCache = ACache.get(view.getContext());
		mProductController = new ProductController(aq, mCache,
				updateViewHandler);

		// initData runs first so initAdsFlipper sees any cached ads. initGridView must precede the
		// product requests because the handler notifies the adapters it creates.
		initData();
		initAdsFlipper(view);
		initGridTitle(view);
		initGridView(view);
		initNewGoods();
		initRecommendGoods();
		initAllGoods();
	}

	/**
	 * Requests page 1 of all goods (ProductType 1, Status 2) with no ProductIndicator. The new and
	 * recommended requests differ from it only in their indicator and a page size of 6.
	 */
	private void initAllGoods() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("PageIndex", 1);
		map.put("PageSize", PageSize);
		map.put("ProductType", 1);
		map.put("Status", 2);
		mProductController.getProduct(ALL_GOODS_CACHE_NAME, map,
				allGoodsResponse);

		// A message tagged ALL_GOODS_CACHE_NAME matches neither branch of updateViewHandler, so
		// this post changes no grid.
		Message msg = new Message();
		msg.obj = ALL_GOODS_CACHE_NAME;
		updateViewHandler.sendMessage(msg);
	}

	private void initRecommendGoods() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("PageIndex", 1);
		map.put("PageSize", 6);
		map.put("ProductType", 1);
		map.put("ProductIndicator", 3);
		map.put("Status", 2);
		mProductController.getProduct(RECOMMEND_GOODS_CACHE_NAME, map,
				recommendGoodsResponse);

		Message msg = new Message();
		msg.obj = RECOMMEND_GOODS_CACHE_NAME;
		updateViewHandler.sendMessage(msg);
	}

	private void initNewGoods() {

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("PageIndex", 1);
		map.put("PageSize", 6);
		map.put("ProductType", 1);
		map.put("ProductIndicator", 1);
		map.put("Status", 2);
		mProductController.getProduct(NEW_GOODS_CACHE_NAME, map,
				newGoodsResponse);

		// Posted right after the request call, so the handler renders whatever newGoodsResponse
		// holds when the message runs, skipping it while ProductPageList is null. arg1 stays at
		// its default, so the list is replaced rather than appended.
		Message msg = new Message();
		msg.obj = NEW_GOODS_CACHE_NAME;
		updateViewHandler.sendMessage(msg);
	}

	private void initData() {
		mAdPageListResponse = (GetAdPageListResponse) mCache
				.getAsObject("GetAdPageList");
	}

	/** 首次启动时广告在首页建好之后才取到 */
	public void onAdsCached() {
		// Reloads only when no ads were loaded yet and the view still exists. A later call, or one
		// after the view is gone, does nothing.
		if (mAdPageListResponse == null && getView() != null) {
			initData();
			initAdsFlipper(getView());
		}
	}

	private void initAdsFlipper(View rootView) {

		if (mAdPageListResponse != null) {
			// The click listener captures ads, so a click index refers to the same list whose Logo
			// URLs feed the flipper.
			final List<Ad> ads = mAdPageListResponse.AdPageList.getEntity();
			ad_flipper = (ProductFlipperView) rootView
					.findViewById(R.id.ad_flipper);
			LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) ad_flipper.getLayoutParams();
			p.width = Utils.getScreenWidth(getActivity());
			// Keeps the banner at 0.465 of the screen width: a width of 1080 px gives 502 px high
			// after the int cast truncates 502.2.
			p.height = (int) (p.width * 0.465);
			ad_flipper.setLayoutParams(p);

			ad_flipper
					.setOnClick(new ProductFlipperView.OnProductFlipperClick() {
						@Override
						public void onClick(int index_ads) {
							// Any exception from onAdClick, such as a Url shorter than two
							// characters or a non-numeric id, is swallowed, so a bad ad link does
							// nothing.
							try {
								onAdClick(ads.get(index_ads).Url);
							} catch (Exception e) {
							}
						}
					});

			List<String> adsUrl = new ArrayList<String>();
			for (Ad ad : ads) {
				adsUrl.add(ad.Logo);
			}
			ad_flipper.setData(adsUrl);

		}

	}

	private void initGridTitle(View view) {

		home_title_grid = (CGridView) view.findViewById(R.id.home_title_grid);
		titleList = new ArrayList<HomeTitleGridItem>();

		// One column per title puts every shortcut in a single row. HOME_TITLES_IMG_ID must have
		// at least as many entries as HOME_TITLES.
		home_title_grid.setNumColumns(Resouse.HOME_TITLES.length);

		for (int i = 0; i < Resouse.HOME_TITLES.length; i++) {
			HomeTitleGridItem mItem = new HomeTitleGridItem();
			mItem.setImageId(Resouse.HOME_TITLES_IMG_ID[i]);
			mItem.setName(Resouse.HOME_TITLES[i]);

			titleList.add(mItem);
		}

		HomeTitleGridViewAdapter mHomeTitleGridViewAdapter = new HomeTitleGridViewAdapter(
				getActivity(), titleList);

		home_title_grid.setAdapter(mHomeTitleGridViewAdapter);

		home_title_grid
				.setOnItemClickListener(new HomeTitleGridClickListener(
						titleList));

	}

	private void initGridView(View v) {
		home_new_goods_grid = (ProductGridView) v
				.findViewById(R.id.home_new_goods_grid);
		newProductGridViewAdapter = new NewProductGridViewAdapter(
				rootView.getContext(), newProductList);
		home_new_goods_grid.setAdapter(newProductGridViewAdapter);

		home_recommend_goods_grid = (ProductGridView) v
				.findViewById(R.id.home_recommend_goods_grid);

		recommendProductGridViewAdapter = new RecommentProductGridViewAdapter(
				rootView.getContext(), recommendProductList);
		home_recommend_goods_grid.setAdapter(recommendProductGridViewAdapter);
	}

	Handler updateViewHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String tag = (String) msg.obj;
			// arg1 == LOAD_MORE marks a load-more result, which is appended instead of replacing
			int isLoadMore = msg.arg1;
			// The null check runs first, so a response without a page list never reaches
			// getEntity. The refill keeps the list object passed to the adapter and only changes
			// its contents before notifying.
			if (newGoodsResponse.ProductPageList != null
					&& tag.equals(NEW_GOODS_CACHE_NAME)) {

				if (isLoadMore != BaseController.LOAD_MORE)
					newProductList.clear();

				newProductList.addAll(newGoodsResponse.ProductPageList
						.getEntity());
				newProductGridViewAdapter.notifyDataSetChanged();

			}

			if (recommendGoodsResponse.ProductPageList != null
					&& tag.equals(RECOMMEND_GOODS_CACHE_NAME)) {

				if (isLoadMore != BaseController.LOAD_MORE)
					recommendProductList.clear();

				recommendProductList.addAll(recommendGoodsResponse.ProductPageList
						.getEntity());
				recommendProductGridViewAdapter.notifyDataSetChanged();

			}

		};
	};

	private PullToRefreshScrollView mPullToRefreshScrollView;

	public void setMoreLables() {
		mPullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
	}

	public void setNoMoreLables(GetProductPageListResponse t) {
		// Disables pulling once the page count is reached. A total of 25 with PageSize 10 gives
		// ceil(2.5) = 3 pages, so pulling stops when PageIndex is 3 or more.
		if (Math.ceil((t.ProductPageList.getTotal() * 1.0F / PageSize)) <= PageIndex){
			mPullToRefreshScrollView
			.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.DISABLED);
		}	
				
	}

	private void initRefreshView(View view) {
		mPullToRefreshScrollView = (PullToRefreshScrollView) view
				.findViewById(R.id.home_refreshScrollView);
		// set pull layout
		mPullToRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);

		ILoadingLayout endLabels = mPullToRefreshScrollView
				.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("加载更多");// 刚下拉时，显示的提示
		endLabels.setRefreshingLabel("正在载入...");// 刷新时
		endLabels.setReleaseLabel("放开加载更多..");// 下来达到一定距离时，显示的提示

		// Set a listener to be invoked when the list should be refreshed.
		mPullToRefreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// Pulling down does not refetch anything; it only ends the refresh
						// animation.
						mPullToRefreshScrollView.onRefreshComplete();
					}

					@Override
					// 上拉
					public void onPullUpToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						loadMoreAllGoods();
					}

				});

	}

	private void loadMoreAllGoods() {
		Map<String, Object> map = new HashMap<String, Object>();
		// The pre-increment stores the new page before the request is made, and nothing here moves
		// PageIndex back if the request fails.
		map.put("PageIndex", ++PageIndex);
		map.put("PageSize", PageSize);
		map.put("ProductType", 1);
		map.put("Status", 2);
		// The callback only ends the refresh animation. It neither touches the grids nor checks
		// for a last page.
		mProductController.loadMore(ALL_GOODS_CACHE_NAME, map, allGoodsResponse,
				new ICallBack<GetProductPageListResponse>() {

					@Override
					public void callback(GetProductPageListResponse t) {	
						mPullToRefreshScrollView.onRefreshComplete();		
					}
					
				});
		
		
		
	}

	public void clean() {
		aq.recycle(rootView);
	}

	/**
	 * Releases the views held through aq and clears AQuery's shared bitmap cache to free memory.
	 */
	public void onLowMemory() {
		super.onLowMemory();
		clean();
		BitmapAjaxCallback.clearCache();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels AQuery requests still in flight once the fragment is destroyed.
		aq.ajaxCancel();
	}

	/**
	 * Url is a two-character tag plus a payload. "p=12" opens product 12, while "c=", "s=" and
	 * "k=" open a category, a shop or a keyword search with the payload as the extra. "n=" opens
	 * SubjectActivity with the payload as a URL. Any other tag does nothing.
	 */
	private void onAdClick(String Url) {
		// Trimming first keeps leading spaces from shifting the two-character tag.
		Url = Url.trim();
		String tag = Url.substring(0, 2);
		String content = Url.substring(2);

		Context context = rootView.getContext();

		if (tag.equals("p=")) {
			Intent intent = new Intent(context,
					CommonProductDetail2Activity.class);
			intent.putExtra("ProductID", Integer.parseInt(content));
			context.startActivity(intent);
		} else if (tag.equals("c=")) {
			Intent intent = new Intent(context, CommonProductListActivity.class);
			intent.putExtra("CategoryID", Integer.parseInt(content));
			context.startActivity(intent);
		} else if (tag.equals("s=")) {
			Intent intent = new Intent(context, ShopHomeActivity.class);
			intent.putExtra("ShopID", Integer.parseInt(content));
			context.startActivity(intent);
		} else if (tag.equals("n=")) {
			// Adds deivcetype=0 as a further or first query parameter: "a.html" becomes
			// "a.html?deivcetype=0", and "a.html?x=1" becomes "a.html?x=1&deivcetype=0".
			if (content.contains("?"))
				content += "&deivcetype=0";
			else
				content += "?deivcetype=0";
			Intent intent = new Intent(context, SubjectActivity.class);
			intent.putExtra("URL", content);
			startActivity(intent);
		} else if (tag.equals("k=")) {
			Intent intent = new Intent(context, CommonProductListActivity.class);
			intent.putExtra("Keywords", content);
			startActivity(intent);

		}
	}
}
