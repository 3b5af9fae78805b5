/*
 * Shows one shop's storefront: its header info, follow status, secondary categories and a paged
 * product grid, plus a bottom bar with the cart count and total. Loading runs as a chain: shop
 * info is fetched and cached, then the shop's categories, then the first page of all products.
 * Product queries go through ProductController, which fills the shared mProductsResponse and posts
 * to updateViewHandler. The handler then appends the page to mProductList. Tab, category and
 * search switches all reset the shared request map and PageIndex before querying, and pull-up
 * paging reuses that map. Cart counters and follow state are read back from mCache on every
 * resume.
 */
package com.ralritec.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ralritec.entity.BaseResponse;
import com.ralritec.entity.Customer;
import com.ralritec.entity.CustomerLoginResponse;
import com.ralritec.entity.GetFavoriteShopListResponse;
import com.ralritec.entity.GetProductCategoryAllResponse;
import com.ralritec.entity.GetProductPageListResponse;
import com.ralritec.entity.GetShopByIDFromUIResponse;
import com.ralritec.entity.InsertCartRequest;
import com.ralritec.entity.InsertCartResponse;
import com.ralritec.entity.InsertCartsRequest;
import com.ralritec.entity.InsertFavoriteResponse;
import com.ralritec.entity.Product;
import com.ralritec.entity.ProductCategory;
import com.ralritec.entity.ShareModel;
import com.ralritec.entity.Shop;
import com.ralritec.entry.controller.BaseController;
import com.ralritec.entry.controller.ICallBack;
import com.ralritec.entry.controller.ProductController;
import com.ralritec.util.GsonTransformer;
import com.ralritec.util.Utils;
import com.ralritec.view.BadgeView2;
import com.ralritec.view.CGridView;
import com.ralritec.view.CLineGridView;
import com.ralritec.view.ShopPopMenu;
import com.ralritec.view.adapter.CLSecondaryCategoryGridAdaper;
import com.ralritec.view.adapter.ProductListGridViewAdapter;
import com.ralritec.view.adapter.ProductListListViewAdapter;
import com.ralritec.view.business.SharePop;
import com.cailongwang.R;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The lint suppression covers the anonymous Handler assigned to updateViewHandler, which holds a
 * reference to this activity.
 */
@SuppressLint("HandlerLeak")
public class ShopHomeActivity extends BaseActivity {
	/**
	 * Cache key under which the last successful shop-info response is stored and read back by
	 * updateShopInfo.
	 */
	public static final String Cache_GetShopByIDFromUIResponse = "GetShopByIDFromUIResponse";
	/**
	 * Page size sent with every product query and used by setNoMoreLables to work out the page
	 * count.
	 */
	private static final int PageSize = 10;
	private ImageView logo;
	private TextView shop_name;
	private RatingBar shop_level;
	private PullToRefreshScrollView shop_home_refreshScrollView;
	private EditText shop_search_editor;
	private LinearLayout shop_all;
	private TextView all_product_count;
	private TextView tx_all_product_count;
	private LinearLayout shop_hot;
	private TextView hot_product_count;
	private TextView tx_hot_product_count;
	private LinearLayout shop_new;
	private TextView new_product_count;
	private TextView tx_new_product_count;
	private LinearLayout ly_favorite;
	private ImageView add_favorite_img;
	private TextView add_favorite_txt;
	private CGridView secondary_category_grid;
	private CLSecondaryCategoryGridAdaper mCategoryAdapter;
	private List<ProductCategory> mCategoryList = new ArrayList<ProductCategory>();
	private String Cache_GetShopCategory = "GetShopCategory";
	/**
	 * Shop whose data is shown; overwritten in onCreate from the "ShopID" extra, which also falls
	 * back to 1 when absent.
	 */
	public int ShopID = 1;
	private CLineGridView product_grid;
	private ProductListGridViewAdapter mProductGridViewAdapter;
	private List<Product> mProductList = new ArrayList<Product>();
	private String Cache_Product_Shop = "cache_product_shop";
	/**
	 * One response object shared with the controller for every product query; the handler reads
	 * its ProductPageList after each result arrives.
	 */
	private GetProductPageListResponse mProductsResponse = new GetProductPageListResponse();
	/**
	 * Current page of the active product query; reset to 1 on every new query and incremented only
	 * by loadMore.
	 */
	private int PageIndex = 1;
	/**
	 * Filters of the last product query; loadMore adds the next PageIndex to this same map, so
	 * paging keeps the current tab, category or keywords.
	 */
	private Map<String, Object> request = new HashMap<String, Object>();
	private ProductController controller;
	private Shop shop;
	// 底部导航功能
	private SharePop mSharePop;
	private ShareModel mShareModel;
	private long dissmissTime;
	private ShopPopMenu mPopMenu;
	private RelativeLayout ly_bottom;
	private LinearLayout cart_layout;
	private BadgeView2 buyNumView;
	private TextView all_money;
	private String token = "";
	private Customer mCustomer;
	/**
	 * Cart item count and money total kept locally and mirrored to mCache; updateCart renders
	 * them.
	 */
	private Integer CartProductNum = 0;
	private Double CartProductAllMoney;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_home);
		// The controller receives updateViewHandler, which is how product results get back to this
		// screen.
		controller = new ProductController(aq, mCache, updateViewHandler);
		// The same ShopID value goes into every request URL, request map and outgoing intent
		// below.
		ShopID = getIntent().getIntExtra("ShopID", 1);
		InitCartData();
		// Views must exist before initData, because the network callbacks it starts write straight
		// into them.
		initView();
		initData();
	}

	/**
	 * 初始化购物车相关数据
	 */
	public void InitCartData() {
		// token may be null when no login is cached; addCart treats null as offline and saves the
		// cart locally instead.
		token = mCache.getAsString("token");
		CartProductNum = (Integer) mCache
				.getAsObject("CartProductNum");
		// Cached counters may be missing, so they default to zero; otherwise updateCart and the +=
		// in the add-cart paths would unbox null.
		CartProductNum = CartProductNum == null ? 0 : CartProductNum;
		CartProductAllMoney = (Double) mCache
				.getAsObject("CartProductAllMoney");
		CartProductAllMoney = CartProductAllMoney == null ? 0
				: CartProductAllMoney;
		CustomerLoginResponse res = (CustomerLoginResponse) mCache
				.getAsObject("CustomerLoginResponse");
		if (res != null) {
			mCustomer = res.Customer;
		}
	}

	private void initView() {
		logo = (ImageView) findViewById(R.id.logo);
		shop_name = (TextView) findViewById(R.id.shop_name);
		shop_level = (RatingBar) findViewById(R.id.shop_level);
		// 设置根据drawable的大小来设置Ratingbar的大小，否则会显示不全
		Drawable d = getResources().getDrawable(R.drawable.shop_ratingbar);
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, d.getIntrinsicHeight());
		shop_level.setLayoutParams(p);

		shop_home_refreshScrollView = (PullToRefreshScrollView) findViewById(R.id.shop_home_refreshScrollView);
		// The (false, true) arguments select only the footer labels, which are the ones shown
		// during pull-up paging.
		ILoadingLayout endLabels = shop_home_refreshScrollView
				.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("加载更多");// 刚下拉时，显示的提示
		endLabels.setRefreshingLabel("正在载入...");// 刷新时
		endLabels.setReleaseLabel("放开加载更多..");// 下来达到一定距离时，显示的提示
		shop_home_refreshScrollView
		.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
			}
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				// Only pull-up does anything; pull-down is left empty, so this scroll view is used
				// just for loading the next page.
				loadMore();
			}
		});
		shop_search_editor = (EditText) findViewById(R.id.shop_search_editor);
		shop_search_editor.setOnEditorActionListener(searchAction);
		shop_all = (LinearLayout) findViewById(R.id.shop_all);
		shop_hot = (LinearLayout) findViewById(R.id.shop_hot);
		shop_new = (LinearLayout) findViewById(R.id.shop_new);
		all_product_count = (TextView) findViewById(R.id.all_product_count);
		tx_all_product_count = (TextView) findViewById(R.id.tx_all_product_count);
		new_product_count = (TextView) findViewById(R.id.new_product_count);
		tx_new_product_count = (TextView) findViewById(R.id.tx_new_product_count);
		hot_product_count = (TextView) findViewById(R.id.hot_product_count);
		tx_hot_product_count = (TextView) findViewById(R.id.tx_hot_product_count);

		ly_favorite = (LinearLayout) findViewById(R.id.ly_favorite);
		add_favorite_img = (ImageView) findViewById(R.id.add_favorite_img);
		add_favorite_txt = (TextView) findViewById(R.id.add_favorite_txt);
		secondary_category_grid = (CGridView) findViewById(R.id.secondary_category_grid);
		mCategoryAdapter = new CLSecondaryCategoryGridAdaper(this, mCategoryList);
		secondary_category_grid.setAdapter(mCategoryAdapter);
		secondary_category_grid
		.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> gridview,
					View covertview, int position, long id) {
				// The clicked item is looked up in mCategoryList by the row id the grid reports,
				// not by position.
				ProductCategory pc = mCategoryList.get((int)id);
				// Single-select: every category is cleared before the clicked one is marked, and
				// the adapter then redraws the highlight.
				for(ProductCategory p : mCategoryList){
					p.IsSelected = false;
				}
				pc.IsSelected = true;
				mCategoryAdapter.notifyDataSetChanged();
				// Starts a fresh category query from page 1 and leaves the tab highlight as it is.
				initShopCategoryData(pc.ProductCategoryID);
			}
		});
		product_grid = (CLineGridView) findViewById(R.id.product_grid);
		// Add-to-cart taps in the grid come back here and go through addCart, which chooses the
		// offline or online path.
		mProductGridViewAdapter = new ProductListGridViewAdapter(this, mProductList,new ProductListListViewAdapter.IProductSelect() {
			@Override
			public void onAddCart(Product mProduct) {
				addCart(mProduct);
			}
		});
		product_grid.setAdapter(mProductGridViewAdapter);

		mSharePop = new SharePop(this);

		/*
		 * 主页底部导航
		 */

		// 用来展示购物车的数量
		ly_bottom = (RelativeLayout) findViewById(R.id.ly_bottom);
		cart_layout = (LinearLayout) findViewById(R.id.cart_layout);
		// 将购物车和Badge绑定
		buyNumView = new BadgeView2(this, cart_layout);
		// The badge is attached to cart_layout and its text is set by updateCart; it is not shown
		// until updateCart calls show.
		buyNumView.setTextColor(Color.WHITE);
		buyNumView.setBadgeBackgroundColor(Color.parseColor("#c30d23"));
		// 右上角位置
		buyNumView.setBadgePosition(2);
		buyNumView.setTextSize(10);
		all_money = (TextView) findViewById(R.id.all_money);
	}

	/**
	 * Follow state comes only from the cached favorite-shop list; the view tag "1" or "0" is what
	 * function_addFavorite later reads to decide between unfollow and follow.
	 */
	public void updateShopFavorite() {
		FavoriteShopListResponse = (GetFavoriteShopListResponse) mCache
				.getAsObject(UserFavoriteActivity.Cache_GetFavoriteShopList);
		if (FavoriteShopListResponse != null
				&& FavoriteShopListResponse.hasShop(ShopID)) {
			ly_favorite.setTag("1");
			add_favorite_img.setBackgroundResource(R.drawable.sgop_58x58_2);
			add_favorite_txt.setText("已关注");
		} else {
			ly_favorite.setTag("0");
			add_favorite_img.setBackgroundResource(R.drawable.sgop_58x58);
			add_favorite_txt.setText("关注");
		}
	}

	private void initData() {
		GetShopByIDFromUI();
	}

	/**
	 * msg.arg1 tells a load-more result from a fresh one, and msg.obj carries the cache name of
	 * the query that produced it.
	 */
	Handler updateViewHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			int isLoadMore = msg.arg1;
			String cacheName = (String) msg.obj;
			// A fresh result for this screen's product cache replaces the list, while a load-more
			// result appends to it. The initShop*Data methods also clear the list before querying.
			if (isLoadMore != BaseController.LOAD_MORE) {
				if (Cache_Product_Shop.equals(cacheName)) {
					mProductList.clear();
				}
			}
			// Appends whatever page the controller last put into mProductsResponse.
			mProductList.addAll(mProductsResponse.ProductPageList.getEntity());
			mProductGridViewAdapter.notifyDataSetChanged();
			// Re-checks after every page whether pull-up should be switched off.
			setNoMoreLables(mProductsResponse);
		}
	};

	/**
	 * Renders the cached shop response and sets shop, which function_goShow, function_addFavorite
	 * and getShareModel depend on.
	 */
	public void updateShopInfo() {
		mGetShopByIDFromUIResponse = (GetShopByIDFromUIResponse) mCache.getAsObject(Cache_GetShopByIDFromUIResponse);
		if (mGetShopByIDFromUIResponse != null) {
			shop = mGetShopByIDFromUIResponse.Shop;
			// AQuery loads the logo with memory caching off and file caching on, scaled to a
			// target width of 80 dp in pixels.
			aq.id(logo).image(shop.Logo, false, true, Utils.dip2px(this, 80), 0,
					null, -1);
			shop_name.setText(shop.Name);
			shop_level.setRating(shop.Level);
			// The counts are turned into strings because TextView.setText(int) would treat a bare
			// int as a resource id.
			all_product_count.setText(shop.AllProductCount + "");
			new_product_count.setText(shop.NewProductCount + "");
			hot_product_count.setText(shop.HotProductCount + "");
		}
	}

	private void initShopHotData() {
		// Index 3 highlights the hot tab; cleanData also empties the request map, so no keys from
		// an earlier query leak into this one.
		cleanData(3);
		secondary_category_grid.setVisibility(View.GONE);
		request.put("PageIndex", PageIndex);
		request.put("PageSize", PageSize);
		request.put("ShopID", ShopID);
		request.put("ProductIndicator", 2);
		request.put("ProductType", 1);
		request.put("Status", 2);

		// All product queries share the same cache name, so the handler treats every one of them
		// as this screen's list.
		controller.getProduct(Cache_Product_Shop, request, mProductsResponse);
	}

	private void initShopAllData() {
		cleanData(1);
		// Only the all-products view shows the category grid; the hot, new and search views hide
		// it.
		secondary_category_grid.setVisibility(View.VISIBLE);
		request.put("PageIndex", PageIndex);
		request.put("PageSize", PageSize);
		request.put("ShopID", ShopID);
		request.put("ProductType", 1);
		request.put("Status", 2);

		controller.getProduct(Cache_Product_Shop, request, mProductsResponse);

	}

	/**
	 * Same reset as cleanData except for the tab styling: the list, paging mode, request map and
	 * PageIndex are all reset here directly.
	 */
	private void initShopCategoryData(int CategoryID) {
		mProductList.clear();
		mProductGridViewAdapter.notifyDataSetChanged();
		setMoreLables();
		request.clear();
		PageIndex = 1;
		request.put("PageIndex", PageIndex);
		request.put("PageSize", PageSize);
		request.put("ShopID", ShopID);
		request.put("ProductCategoryID", CategoryID);
		request.put("ProductType", 1);
		request.put("Status", 2);
		controller.getProduct(Cache_Product_Shop, request, mProductsResponse);

	}

	private void initShopSearchData(String searchKeywords) {
		// Search results reuse highlight index 1, so the all-products tab stays marked while
		// keywords filter the list.
		cleanData(1);
		secondary_category_grid.setVisibility(View.GONE);
		request.put("PageIndex", PageIndex);
		request.put("PageSize", PageSize);
		request.put("ShopID", ShopID);
		request.put("Keywords", searchKeywords);
		request.put("ProductType", 1);
		request.put("Status", 2);

		controller.getProduct(Cache_Product_Shop, request, mProductsResponse);
	}

	private void initShopNewData() {

		// Index 2 highlights the new-products tab; its query differs from the hot one only in the
		// ProductIndicator value.
		cleanData(2);
		secondary_category_grid.setVisibility(View.GONE);
		request.put("PageIndex", PageIndex);
		request.put("PageSize", PageSize);
		request.put("ShopID", ShopID);
		request.put("ProductIndicator", 1);
		request.put("ProductType", 1);
		request.put("Status", 2);

		controller.getProduct(Cache_Product_Shop, request, mProductsResponse);

	}

	/**
	 * Must run before the request map is refilled, since it clears the map, resets PageIndex to 1
	 * and turns pull-up back on for the new query.
	 */
	public void cleanData(int index) {
		setMoreLables();
		PageIndex = 1;
		request.clear();
		mProductList.clear();
		mProductGridViewAdapter.notifyDataSetChanged();
		shop_all.setBackgroundResource(android.R.color.transparent);
		shop_hot.setBackgroundResource(android.R.color.transparent);
		shop_new.setBackgroundResource(android.R.color.transparent);
		all_product_count.setTextColor(Color.parseColor("#333333"));
		tx_all_product_count.setTextColor(Color.parseColor("#333333"));
		new_product_count.setTextColor(Color.parseColor("#333333"));
		tx_new_product_count.setTextColor(Color.parseColor("#333333"));
		hot_product_count.setTextColor(Color.parseColor("#333333"));
		tx_hot_product_count.setTextColor(Color.parseColor("#333333"));
		// 1, 2 and 3 mark the all, new and hot tabs; any other value leaves every tab
		// unhighlighted after the reset above.
		switch (index) {
		case 1:
			shop_all.setBackgroundResource(R.drawable.tab_bg);
			all_product_count.setTextColor(Color.parseColor("#c30d23"));
			tx_all_product_count.setTextColor(Color.parseColor("#c30d23"));
			break;
		case 2:
			shop_new.setBackgroundResource(R.drawable.tab_bg);
			new_product_count.setTextColor(Color.parseColor("#c30d23"));
			tx_new_product_count.setTextColor(Color.parseColor("#c30d23"));
			break;
		case 3:
			shop_hot.setBackgroundResource(R.drawable.tab_bg);
			hot_product_count.setTextColor(Color.parseColor("#c30d23"));
			tx_hot_product_count.setTextColor(Color.parseColor("#c30d23"));
			break;
		default:
			break;
		}
	}

	// 获取店铺信息

	public void GetShopByIDFromUI() {
		// First link of the load chain: shop info, then categories, then the first product page.
		aq.transformer(new GsonTransformer()).ajax(
				"http://203.0.113.1:8088/Product/GetShopByIDFromUI/"
						+ ShopID, GetShopByIDFromUIResponse.class,
				new AjaxCallback<GetShopByIDFromUIResponse>() {
					@Override
					public void callback(String url, GetShopByIDFromUIResponse resonse,
							AjaxStatus status) {
						// Nothing happens on a null response or when IsError is non-zero, so
						// categories and products are only requested after shop info loads.
						if (resonse != null && resonse.IsError == 0) {
							mCache.put(Cache_GetShopByIDFromUIResponse, resonse);
							updateShopInfo();
							// Requested only after shop info has been cached and shown, so the
							// tabs and their counts are filled before products load.
							GetProductCategoryListByShopID();
						}
					}
				});
	}
	// 获取店铺商品分类

	public void GetProductCategoryListByShopID() {
		aq.transformer(new GsonTransformer()).ajax(
				"http://203.0.113.1:8088/Product/GetProductCategoryListByShopIDWAP?shopid="
						+ ShopID, GetProductCategoryAllResponse.class,
						new AjaxCallback<GetProductCategoryAllResponse>() {
					@Override
					public void callback(String url, GetProductCategoryAllResponse resonse,
							AjaxStatus status) {
						if (resonse != null && resonse.IsError == 0) {
							mCache.put(Cache_GetShopCategory, resonse);
							mCategoryList.clear();
							// Only the secondary categories from the response populate the grid;
							// the response is also cached under Cache_GetShopCategory.
							mCategoryList.addAll(resonse.getAllSecondary());
							mCategoryAdapter.notifyDataSetChanged();
							// Loads the default all-products view once categories are in place.
							initShopAllData();
						}
					}
				});
	}

	private void loadMore() {
		// The pre-increment sends the next page number, e.g. PageIndex 1 becomes 2, together with
		// the filters of the last query.
		request.put("PageIndex", ++PageIndex);
		controller.loadMore(Cache_Product_Shop, request, mProductsResponse,
				new ICallBack<GetProductPageListResponse>() {
			@Override
			public void callback(GetProductPageListResponse t) {
				// Ends the pull-up animation when the page request finishes.
				shop_home_refreshScrollView.onRefreshComplete();				
			}
		});
	}

	public void function_search(View v) {
		String searchKeywords = shop_search_editor.getText().toString();
		initShopSearchData(searchKeywords);
	}

	public void function_goShow(View v) {
		// The tabs do nothing until updateShopInfo has set shop, so no product query can start
		// before shop info has loaded.
		if (shop != null) {
			switch (v.getId()) {
			case R.id.shop_all:
				initShopAllData();
				break;
			case R.id.shop_new:
				initShopNewData();
				break;
			case R.id.shop_hot:
				initShopHotData();
				break;
			default:
				break;
			}
		}
	}
	public void function_goShopDetail(View v){
		if (mGetShopByIDFromUIResponse != null) {
			// Puts the current shop response back under the shared key before opening the detail
			// screen with the same ShopID.
			mCache.put(Cache_GetShopByIDFromUIResponse, mGetShopByIDFromUIResponse);
			Intent intent = new Intent(this,ShopDetailActivity.class);
			intent.putExtra("ShopID", ShopID);		
			startActivity(intent);
		}
	}
	public void function_goShopCategory(View v){
		Intent intent = new Intent(this,ShopCategoryActivity.class);
		intent.putExtra("ShopID", ShopID);
		startActivity(intent);
	}
	public void function_goCallPhone(View v){
		if (mGetShopByIDFromUIResponse != null) {	
			Shop shop = mGetShopByIDFromUIResponse.Shop;
			// ACTION_DIAL opens the dialer with the shop's number filled in and does not place the
			// call itself.
			Intent intent2 = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
					+ shop.PhoneNo));
			intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent2);
		}
	}
	/**
	 * 添加或删除关注
	 * @param v
	 */
	public void function_addFavorite(View v){
		// The tag is "0" when not followed and "1" when followed; it is set by updateShopFavorite
		// and by the follow and unfollow callbacks.
		if (ly_favorite.getTag().equals("0")) {
			addFavorite(v);
		}else{
			// Unfollowing needs the FavoriteID, looked up by shop ID in the cached favorite-shop
			// list that saveShopId keeps up to date.
			deleteFavorite(FavoriteShopListResponse.FavoriteShopIdList.get(shop.ShopID));	
		}
	}
	public void addFavorite(View v) {
		String token = mCache.getAsString("token");
		// Without a cached token the user is only shown a login prompt and no request is sent.
		if (token == null) {
			toast("亲，请先登录!");
		} else {
			CustomerLoginResponse mCustomerLoginResponse = (CustomerLoginResponse) mCache
					.getAsObject("CustomerLoginResponse");
			Customer mCustomer = mCustomerLoginResponse.Customer;
			HashMap<String, Object> request = new HashMap<String, Object>();
			HashMap<String, Object> Favorite = new HashMap<String, Object>();
			// The body nests the record under "Favorite": CustomerID, Type 1 and RecordID set to
			// this shop's ID.
			request.put("Favorite", Favorite);

			Favorite.put("CustomerID", mCustomer.CustomerID);
			Favorite.put("Type", 1);
			Favorite.put("RecordID", ShopID);
			aq.transformer(new GsonTransformer()).progress(dialog)
			.ajax("http://203.0.113.1:8088/Customer/InsertFavorite?token="+token,getRequestEntry(request),
					InsertFavoriteResponse.class, new AjaxCallback<InsertFavoriteResponse>() {
				@Override
				public void callback(String url, InsertFavoriteResponse response, AjaxStatus status) {
					if (response != null && response.IsError == 0) {
						toast("添加成功");
						// On success the button switches to the followed state right away, without
						// reloading the favorite list from the server.
						ly_favorite.setTag("1");
						add_favorite_img.setBackgroundResource(R.drawable.sgop_58x58_2);
						add_favorite_txt.setText("已关注");
						// Records the new FavoriteID against this shop in the cached list, which a
						// later unfollow reads; this is skipped when no list is cached.
						if (FavoriteShopListResponse != null) {
							FavoriteShopListResponse.saveShopId(shop.ShopID,
									response.Favorite.FavoriteID, mCache);
						}
					}
				}
			}.header("Content-Type", "application/json;charset=UTF-8").method(AQuery.METHOD_POST));

		}
	}

	private void deleteFavorite(int FavoriteID) {

		String token = mCache.getAsString("token");
		if (token == null) {
			toast("亲，请先登录!");
		} else {
			HashMap<String, Object> request = new HashMap<String, Object>();
			// The FavoriteID and an IsDeleted flag are posted to update the existing favorite
			// record.
			request.put("FavoriteID", FavoriteID);
			request.put("IsDeleted", 1);// 逻辑删除
			aq.transformer(new GsonTransformer())
			.ajax("http://203.0.113.1:8088/Customer/UpdateFavoriteIsDeleted?token="+token,getRequestEntry(request),
					BaseResponse.class, new AjaxCallback<BaseResponse>() {
				@Override
				public void callback(String url, BaseResponse response, AjaxStatus status) {
					if (response != null && response.IsError == 0) {
						ly_favorite.setTag("0");
						add_favorite_img.setBackgroundResource(R.drawable.sgop_58x58);
						add_favorite_txt.setText("关注");
						// Reads the cached favorite-shop list again and drops this shop from it,
						// so updateShopFavorite shows it unfollowed on the next resume.
						GetFavoriteShopListResponse FavoriteShopListResponse = (GetFavoriteShopListResponse) mCache
								.getAsObject(UserFavoriteActivity.Cache_GetFavoriteShopList);
						FavoriteShopListResponse.removeShopId(shop.ShopID,
								mCache);
					}
				}
			}.header("Content-Type", "application/json;charset=UTF-8").method(AQuery.METHOD_POST));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Follow state and cart counters are re-read from mCache on each resume, so changes made
		// on other screens show up here.
		updateShopFavorite();
		InitCartData();
		updateCart();
	}

	public void setMoreLables() {
		// PULL_FROM_END turns pull-up paging back on; setNoMoreLables is what turns it off.
		shop_home_refreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
	}

	public void setNoMoreLables(GetProductPageListResponse t) {
		// Page count is the total rounded up, e.g. a total of 23 with PageSize 10 gives ceil(2.3)
		// = 3 pages.
		int pageCount = (int) Math.ceil(((float) t.ProductPageList
				.getTotal()) * 1f / (float) PageSize);
		// With 3 pages, pull-up is disabled once PageIndex reaches 3; a total of 0 gives 0 pages
		// and disables it at once.
		if (pageCount <= PageIndex) {
			shop_home_refreshScrollView.setMode(PullToRefreshBase.Mode.DISABLED);
		}
	}
	//商铺关注
	private GetFavoriteShopListResponse FavoriteShopListResponse;
	private GetShopByIDFromUIResponse mGetShopByIDFromUIResponse;
	EditText.OnEditorActionListener searchAction = new EditText.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

			// Only the keyboard's search action runs a query, and the keyboard is hidden
			// afterwards.
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				String searchKeywords = v.getText().toString();
				initShopSearchData(searchKeywords);
				hideInputMethod(v);
			}
			// Returning false leaves the event unconsumed, so the framework's default handling
			// still runs.
			return false;
		}
	};

	public void getShareModel() {
		// One ShareModel is reused and refilled from shop each time, so shop must already be
		// loaded by updateShopInfo.
		if (mShareModel == null) {
			mShareModel = new ShareModel();
		}
		mShareModel.content = shop.Name;
		mShareModel.title = shop.Name;
		mShareModel.pic = shop.Logo;
		mShareModel.url = "http://m.store.example/Shop/ShopProducts?shopID="+shop.ShopID;
	}

	public void function_share(View v) {
		getShareModel();
		mSharePop.setShareContent(mShareModel);
		mSharePop.showAtLocation(v, Gravity.BOTTOM, 0, 0);
	}

	public void function_more(View v) {
		// The menu is rebuilt only if at least 500 ms have passed since the last dismissal. For
		// example, after a dismissal at t=1000, a tap at t=1300 is ignored and one at t=1500 opens
		// it.
		if ((System.currentTimeMillis() - dissmissTime) >= 500) {
			mPopMenu = new ShopPopMenu(this, R.layout.view_shop_more);
			View item1 = mPopMenu.getPopView().findViewById(R.id.item1);
			item1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mPopMenu.dismiss();
					function_goShopDetail(null);
				}
			});
			View item2 = mPopMenu.getPopView().findViewById(R.id.item2);
			item2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mPopMenu.dismiss();
					function_goCallPhone(null);
				}
			});		
			mPopMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					// Dismissal time feeds the 500 ms check above.
					dissmissTime = System.currentTimeMillis();
				}
			});
			mPopMenu.showAsDropDown(v);
		}
	}
	/**
	 * 跳转到购物车
	 * 
	 * @param v
	 */
	public void function_goCart(View v) {
		goHome(1);
	}
	/**
	 * 增加购物车
	 * @param product
	 */
	public void addCart(Product product){
		// A null token sends the item to the locally cached cart; otherwise it is posted to the
		// server for the logged-in customer.
		if (token == null) {// 离线
			addOffLineCart(product);
		} else {// 在线
			addOnLineCart(product);
		}
	}
	/**
	 * 离线添加购物车
	 * 
	 * @param product
	 */
	public void addOffLineCart(Product product) {
		InsertCartsRequest mCartsRequest = (InsertCartsRequest) mCache
				.getAsObject("InsertCartsRequest");
		if (mCartsRequest == null) {
			mCartsRequest = new InsertCartsRequest();
		}
		// The cached cart keeps two parallel lists where the same index holds a product's ID and
		// its quantity.
		int index = getIndexList(mCartsRequest.ProductIDList,product.ProductID);
		if(index == -1){
			mCartsRequest.ProductIDList.add(product.ProductID);
			mCartsRequest.QuantityList.add(1);
		}else{
			// A product already in the cart gets its quantity raised by one instead of a second
			// entry, e.g. quantities [1, 2] with index 1 become [1, 3].
			mCartsRequest.QuantityList.set(index, mCartsRequest.QuantityList.get(index)+1);
		}
		mCache.put("InsertCartsRequest", mCartsRequest);
		toast("添加成功");
		// The count goes up by one per tap, not per distinct product, and the total adds the
		// product's price parsed from its string form.
		CartProductNum++;
		CartProductAllMoney += Double.parseDouble(product.getPrice());
		mCache.put("CartProductNum", CartProductNum);
		mCache.put("CartProductAllMoney", CartProductAllMoney);
		updateCart();
	}
	/**
	 * 在线添加购物车
	 * @param product
	 */

	public void addOnLineCart(final Product product) {
		// Each online add sends a quantity of one for the customer loaded in InitCartData.
		InsertCartRequest request = new InsertCartRequest();
		request.CustomerID = mCustomer.CustomerID;
		request.DeliveryDate = Utils.time2ServerDate(1437962052000L);
		request.ProductID = product.ProductID;
		request.Quantity = 1;

		aq.transformer(new GsonTransformer()).progress(dialog)
		.ajax("http://203.0.113.1:8088/Order/InsertCart?token="+token, getRequestEntry(request),
				InsertCartResponse.class, new AjaxCallback<InsertCartResponse>() {
			@Override
			public void callback(String url, InsertCartResponse response, AjaxStatus status) {
				// Local counters change only after the server accepts the add, so a failed request
				// leaves the bottom bar as it was.
				if (response != null && response.IsError == 0) {
					toast("添加成功");
					CartProductNum++;
					CartProductAllMoney += Double.parseDouble(product.getPrice());
					mCache.put("CartProductNum", CartProductNum);
					mCache.put("CartProductAllMoney", CartProductAllMoney);
					updateCart();
				}else if(response != null){
					onTokenExpire(response, mCache);
				}else{
					toast("网络异常,请稍后重试");
				}
			}
		}.header("Content-Type", "application/json;charset=UTF-8").method(AQuery.METHOD_POST));
	}
	/**
	 * 更新数据
	 */
	public void updateCart() {
		// The bottom bar is hidden while the cart is empty and shown with a badge and total
		// otherwise.
		if (CartProductNum != 0) {
			ly_bottom.setVisibility(View.VISIBLE);
			// The badge text is capped, e.g. a count of 120 shows "99".
			if (CartProductNum > 99) {
				buyNumView.setText("99");
			} else {
				buyNumView.setText(CartProductNum + "");
			}
			buyNumView.show();
			// The total is formatted to two decimals, e.g. 12.5 is shown as 12.50.
			all_money.setText(Html.fromHtml("合计:&nbsp;&nbsp;<b><font color=\"#ff6800\">￥"+String.format("%.2f", CartProductAllMoney)+"</font></b>"));
		} else {
			ly_bottom.setVisibility(View.GONE);
		}
	}
	/**
	 * 获取list索引
	 * @param ProductIDList
	 * @param id
	 * @return
	 */
	public int getIndexList(List<Integer> ProductIDList,int id){
		// Linear search that returns the first matching index or -1, e.g. [5, 8] with id 8 gives 1
		// and with id 3 gives -1.
		int index = -1;
		for(int i=0;i<ProductIDList.size();i++){
			if(ProductIDList.get(i)==id){
				index = i;
				break;
			}
		}
		return index;
	}
}
