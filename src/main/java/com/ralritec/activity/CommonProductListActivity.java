/*
 * Shows a paged product list filtered by category, shop, search keywords or the new and hot flags,
 * and lets the user add items to a cart. Every fetch goes through ProductController with the
 * shared request map and productsResponse. Results come back to updateViewHandler, which appends
 * the page to productList only if the message's cache name matches currentCacheName. It then
 * refreshes the list or grid adapter and disables pull-up once the last page is reached. The sort
 * buttons, category popup, secondary grid and search box each reset paging and issue a request
 * under their own cache name. Cart additions update cached counters shown in the bottom bar, and
 * onResume reloads those counters from the cache.
 */
package com.ralritec.activity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ralritec.entity.Customer;
import com.ralritec.entity.CustomerLoginResponse;
import com.ralritec.entity.GetProductCategoryAllResponse;
import com.ralritec.entity.GetProductPageListResponse;
import com.ralritec.entity.InsertCartRequest;
import com.ralritec.entity.InsertCartResponse;
import com.ralritec.entity.InsertCartsRequest;
import com.ralritec.entity.Product;
import com.ralritec.entity.ProductCategory;
import com.ralritec.entity.sr.SrShopListSelect;
import com.ralritec.entry.controller.BaseController;
import com.ralritec.entry.controller.ICallBack;
import com.ralritec.entry.controller.ProductController;
import com.ralritec.util.GsonTransformer;
import com.ralritec.util.Utils;
import com.ralritec.view.BadgeView2;
import com.ralritec.view.CGridView;
import com.ralritec.view.CLProductListSelectView;
import com.ralritec.view.adapter.CLProductListSelectAdapter;
import com.ralritec.view.adapter.CLSecondaryCategoryGridAdaper;
import com.ralritec.view.adapter.ProductListGridViewAdapter;
import com.ralritec.view.adapter.ProductListListViewAdapter;
import com.cailongwang.R;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshLineGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The lint suppression covers the anonymous Handler subclass held in updateViewHandler, which
 * keeps an implicit reference to this activity.
 */
@SuppressLint("HandlerLeak")
public class CommonProductListActivity extends BaseActivity {

	/** 网络部分 **/
	private int CategoryID = 0;// 分类编号
	/**
	 * Replaced in onCreate, where a missing extra gives -1; requests send ShopID only when it is
	 * not -1, and CategoryID 0 likewise means no category filter.
	 */
	private int ShopID = 0;// 店铺编号
	/**
	 * One instance is passed to every getProduct and loadMore call and read by updateViewHandler,
	 * so all sort modes share it.
	 */
	private GetProductPageListResponse productsResponse = new GetProductPageListResponse();
	/**
	 * These bases get the filter signature appended by initCacheName; e.g. CategoryID 5, ShopID
	 * -1, no keywords and both flags false give "product_list_productsByDefault5-1nullfalsefalse".
	 */
	public String productsByDefault_cache = "product_list_productsByDefault";
	public String productsByPriceDesc_cache = "product_list_productsByPriceDesc";// 价格--高--低
	public String productsByPriceAsc_cache = "product_list_productsByPriceAsc";// 价格--低**高
	public String productsBySalesVolume_cache = "product_list_productsBySalesVolume";// 销售量
	public String productsByNew_cache = "product_list_productsByNew";// 最新
	public String productsByHot_cache = "product_list_productsByHot";// 最热
	public String productsBySearch_cache = "product_list_productsBySearch";// 搜索结果
	/**
	 * Sent as PageSize in every request and used by setNoMoreLables to compute the page count.
	 */
	private static final int PageSize = 16;
	/**
	 * Always holds one of the cache-name fields above; updateViewHandler drops any response whose
	 * cache name differs, so a late reply for an abandoned sort mode is not mixed into the list.
	 */
	private String currentCacheName;// 当前展示数据名称
	/**
	 * Chooses which adapter updateView builds or refreshes and which refresh view loadMore
	 * completes.
	 */
	private boolean isList = true;
	private String searchKeywords = null;
	/**
	 * When set, the price and sales sorts add ProductIndicator 1, and initNewData omits the
	 * category filter.
	 */
	private boolean IsMoreNew = false;// 最新
	private boolean IsMoreHot = false;// 热销
	/**
	 * Read from the cache in initCacheName and used by the category popup and onCategoryChange to
	 * mark and list categories.
	 */
	private GetProductCategoryAllResponse AllCategoryResponse;

	/** 展示部分 **/
	private long dissmissTime = 0;
	/**
	 * Only one of the two refresh views is visible at a time; both share onScrollListener and
	 * loadMore.
	 */
	private PullToRefreshListView mPullToRefreshListView;
	private PullToRefreshLineGridView mPullToRefreshGridView;
	private ProductListListViewAdapter productListViewAdapter;
	private ProductListGridViewAdapter productGridViewAdapter;
	private RelativeLayout ly_bottom;
	private TextView all_money;
	private View v_empty_list;
	private TextView tx_empty_list;
	private View v_empty_grid;
	private TextView tx_empty_grid;
	private TextView tx_category;
	private View v_category;
	private CLProductListSelectView pv;
	/**
	 * The same list instance is handed to both adapters, so switching between list and grid needs
	 * no copying.
	 */
	private List<Product> productList = new ArrayList<Product>();// 商品集合
	private Customer mCustomer;
	private LinearLayout cart_layout;
	private Button product_list_sales_volume;
	private Button product_list_new;
	private Button product_list_show_change_btn;
	private CGridView secondary_category_grid;
	private ImageView product_list_price_img;
	private TextView product_list_price_tx;
	private View head_line;
	private EditText product_list_search_editor;
	private LinearLayout toolbar;

	/** 工具部分 **/
	private ProductController controller;
	Handler updateViewHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// LOAD_MORE keeps the items already shown; any other arg1, including the default 0 of
			// a bare Message, clears the list first.
			int isLoadMore = msg.arg1;
			String cacheName = (String) msg.obj;
			// arg1 为 2 表示加载更多，保留已有数据
			if (isLoadMore != BaseController.LOAD_MORE) {
				productList.clear();
			}
			// The cache-name check discards results for a mode the user has already left.
			if (productsResponse.ProductPageList != null
					&& currentCacheName.equals(cacheName)) {
				productList.addAll(productsResponse.ProductPageList.getEntity());
				updateView(false);
				// Called after every accepted page so pull-up is disabled once PageIndex reaches
				// the last page.
				setNoMoreLables(productsResponse);

			}
		}
	};
	/**
	 * Starts at 1, is reset to 1 by cleanAllSelect and pre-incremented by loadMore.
	 */
	private int PageIndex = 1;
	/**
	 * Reused across requests: each init method clears and refills it, while loadMore only
	 * overwrites PageIndex, so a later page keeps the current mode's filters and ordering.
	 */
	private Map<String, Object> request = new HashMap<String, Object>();
	/**
	 * Returning false lets the editor's default action handling still run after the search starts.
	 */
	TextView.OnEditorActionListener searchAction = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				searchKeywords = v.getText().toString();
				searchData();
				hideInputMethod(v);
			}
			return false;
		}
	};
	private String token = "";
	/**
	 * These mirror the "CartProductNum" and "CartProductAllMoney" cache entries; they are loaded
	 * in initData and written back after every successful add.
	 */
	private Integer CartProductNum = 0;
	private Double CartProductAllMoney = 0.0;
	private LinearLayout product_list_title;
	private BadgeView2 buyNumView;
	/**
	 * Hides the toolbar while a fling moves down the list and shows it on an upward fling or at
	 * the top. State 2 is AbsListView's SCROLL_STATE_FLING. Going from item 3 to 5 while flinging
	 * hides it, going back to 4 shows it, and reaching item 0 always shows it.
	 */
	AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
		int state = 0;
		int lastPosition = 0;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			state = scrollState;
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			if (firstVisibleItem == 0) {
				showToolBar();
			}
			if (firstVisibleItem > 0) {
				if (firstVisibleItem > lastPosition && state == 2) {
					hideToolBar();
				}
				if (firstVisibleItem < lastPosition && state == 2) {
					showToolBar();
				}
			}
			// Remembered after every callback, so direction is judged against the previous call,
			// not the start of the scroll.
			lastPosition = firstVisibleItem;

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_product_list);
		// 获取分类和店铺编号
		CategoryID = getIntent().getIntExtra("CategoryID", 0);
		ShopID = getIntent().getIntExtra("ShopID", -1);
		searchKeywords = getIntent().getStringExtra("Keywords");
		// 是否获取最新
		IsMoreNew = getIntent().getBooleanExtra("IsMoreNew", false);
		IsMoreHot = getIntent().getBooleanExtra("IsMoreHot", false);
		// The handler is given to the controller so fetched pages arrive through
		// updateViewHandler.
		controller = new ProductController(aq, mCache, updateViewHandler);
		// 初始化缓存名称
		initCacheName();
		intView();
		initRefresh();
		// 初始化数据
		try {
			// The intent flags are checked in priority order: new, then hot, then plain listing
			// when there are no keywords, otherwise search.
			if (IsMoreNew) {
				// 有新的
				function_onNew(null);
			} else if (IsMoreHot) {
				// 有热门的
				OnHotData();
			} else if (searchKeywords == null) {
				// 如果无搜索条件
				initDefaultData();
			} else {
				searchDataFromIntent();
			}
		} catch (Exception e) {
			// Any exception during the first load ends the activity after a toast instead of
			// leaving a half-built screen.
			toast("初始化失败，请重启应用");
			finish();
		}
	}

	/**
	 * Each call appends the signature again, so onCreate calls it exactly once; the signature
	 * separates cache entries for different category, shop, keyword and flag combinations.
	 */
	public void initCacheName() {
		String sp = "" + CategoryID + ShopID + searchKeywords + IsMoreNew
				+ IsMoreHot;
		productsByDefault_cache += sp;
		productsByPriceDesc_cache += sp;
		productsByPriceAsc_cache += sp;
		productsBySalesVolume_cache += sp;
		productsByNew_cache += sp;
		productsByHot_cache += sp;
		productsBySearch_cache += sp;
		currentCacheName = productsByDefault_cache;
		AllCategoryResponse = (GetProductCategoryAllResponse) mCache
				.getAsObject("GetProductCategoryAllResponse");// 缓存所有集合
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("ResourceAsColor")
	private void intView() {
		// Both empty views start with the loading text until updateView(false) replaces it with
		// the no-results text.
		toolbar = (LinearLayout) findViewById(R.id.toolbar);
		v_empty_list = LayoutInflater.from(this).inflate(R.layout.view_empty,
				null);
		tx_empty_list = (TextView) v_empty_list.findViewById(R.id.tx_empty);
		tx_empty_list.setText("数据加载中...");
		v_empty_grid = LayoutInflater.from(this).inflate(R.layout.view_empty,
				null);
		tx_empty_grid = (TextView) v_empty_grid.findViewById(R.id.tx_empty);
		tx_empty_grid.setText("数据加载中...");
		head_line = (View) findViewById(R.id.head_line);
		ly_bottom = (RelativeLayout) findViewById(R.id.ly_bottom);
		tx_category = (TextView) findViewById(R.id.tx_category);
		v_category = (View) findViewById(R.id.v_category);
		secondary_category_grid = (CGridView) findViewById(R.id.secondary_category_grid);
		product_list_sales_volume = (Button) findViewById(R.id.product_list_sales_volume);
		product_list_new = (Button) findViewById(R.id.product_list_new);
		product_list_show_change_btn = (Button) findViewById(R.id.product_list_show_change_btn);
		product_list_price_tx = (TextView) findViewById(R.id.product_list_price_tx);
		product_list_price_img = (ImageView) findViewById(R.id.product_list_price_img);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.product_list_list);
		mPullToRefreshListView.getRefreshableView().setEmptyView(
				v_empty_list);
		mPullToRefreshListView.getRefreshableView().setOnScrollListener(onScrollListener);
		// The (false, true) arguments select only the end loading layout, so the labels apply to
		// the pull-up gesture.
		ILoadingLayout endLabels = mPullToRefreshListView
				.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("加载更多");
		endLabels.setRefreshingLabel("正在载入...");
		endLabels.setReleaseLabel("放开加载更多..");
		mPullToRefreshGridView = (PullToRefreshLineGridView) findViewById(R.id.product_list_grid);
		mPullToRefreshGridView.getRefreshableView().setEmptyView(
				v_empty_grid);
		mPullToRefreshGridView.getRefreshableView().setOnScrollListener(onScrollListener);
		ILoadingLayout endLabels2 = mPullToRefreshGridView
				.getLoadingLayoutProxy(false, true);
		endLabels2.setPullLabel("加载更多");
		endLabels2.setRefreshingLabel("正在载入...");
		endLabels2.setReleaseLabel("放开加载更多..");

		product_list_search_editor = (EditText) findViewById(R.id.product_list_search_editor);
		product_list_search_editor.setOnEditorActionListener(searchAction);
		product_list_title = (LinearLayout) findViewById(R.id.product_list_title);

		cart_layout = (LinearLayout) findViewById(R.id.cart_layout);
		// The badge is attached to cart_layout, and updateCart sets its text and shows it.
		buyNumView = new BadgeView2(this, cart_layout);
		buyNumView.setTextColor(Color.WHITE);
		buyNumView.setBadgeBackgroundColor(Color.parseColor("#c30d23"));
		buyNumView.setBadgePosition(2);
		buyNumView.setTextSize(10);
		all_money = (TextView) findViewById(R.id.all_money);
	}

	/**
	 * 清除所有选择
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("ResourceAsColor")
	private void cleanAllSelect(boolean isPrice) {
		// isPrice true keeps the price image's tag so function_onPrice can flip direction. Every
		// call resets PageIndex to 1 and re-enables pull-up, which a previous last page may have
		// disabled.
		product_list_price_tx.setTextColor(Color.rgb(0, 0, 0));
		product_list_price_img
				.setBackgroundResource(R.drawable.product_list_up_and_down_0);
		if (!isPrice) {
			product_list_price_img.setTag("0");
		}
		product_list_sales_volume.setTextColor(Color.rgb(0, 0, 0));
		product_list_new.setTextColor(Color.rgb(0, 0, 0));
		PageIndex = 1;
		setMoreLables();
	}

	/*------------------------- business function -------------------------*/
	/**
	 * 切换显示
	 */
	public void function_onShowChange(View v) {
		// Tag "0" means the list is showing; the button must carry a String tag before the first
		// tap.
		if (product_list_show_change_btn.getTag().equals("0")) {
			// 显示为网格
			product_list_show_change_btn
					.setBackgroundResource(R.drawable.product_list_grid);
			product_list_show_change_btn.setTag("1");
			mPullToRefreshListView.setVisibility(View.GONE);
			mPullToRefreshGridView.setVisibility(View.VISIBLE);
			mPullToRefreshGridView.getRefreshableView().setVisibility(
					View.VISIBLE);
			isList = false;
		} else {
			product_list_show_change_btn
					.setBackgroundResource(R.drawable.product_list_list);
			product_list_show_change_btn.setTag("0");
			mPullToRefreshGridView.setVisibility(View.GONE);
			mPullToRefreshListView.setVisibility(View.VISIBLE);
			isList = true;
		}
		// Builds the adapter for the newly shown view on first use, or notifies it, since both
		// share productList.
		updateView(false);

	}

	/**
	 * 最新
	 * 
	 * @param v
	 */
	public void function_onNew(View v) {
		// The comparison is by reference, which works because currentCacheName is always assigned
		// from these same fields; tapping the active mode again does nothing.
		if (currentCacheName != productsByNew_cache) {
			cleanAllSelect(false);
			product_list_new.setTextColor(getResources().getColor(R.color.green));
			currentCacheName = productsByNew_cache;
			initNewData();
		}

	}

	/**
	 * 销售量
	 * 
	 * @param v
	 */
	public void function_onSalesVolume(View v) {
		if (currentCacheName != productsBySalesVolume_cache) {
			cleanAllSelect(false);
			product_list_sales_volume.setTextColor(getResources().getColor(R.color.green));
			currentCacheName = productsBySalesVolume_cache;
			initSalesVolumeData();
		}
	}

	/**
	 * 价格
	 * 
	 * @param v
	 */
	public void function_onPrice(View v) {
		// Unlike the other sorts this always reloads, toggling direction through the image tag:
		// tag "0" or "2" loads descending and sets "1", and tag "1" loads ascending and sets "2".
		cleanAllSelect(true);
		product_list_price_tx.setTextColor(getResources().getColor(R.color.green));
		String tag = (String) product_list_price_img.getTag();
		if (tag.equals("0") || tag.equals("2")) {
			product_list_price_img
					.setBackgroundResource(R.drawable.product_list_up_and_down_2);
			product_list_price_img.setTag("1");
			currentCacheName = productsByPriceDesc_cache;
			initPriceDataByDesc();
		} else {
			product_list_price_img
					.setBackgroundResource(R.drawable.product_list_up_and_down_1);
			product_list_price_img.setTag("2");
			currentCacheName = productsByPriceAsc_cache;
			initPriceDataByAsc();
		}
	}

	/**
	 * 分类改变
	 * 
	 * @param v
	 */
	public void function_onCategoryChange(View v) {
		// Taps within 500 ms of the popup's last dismissal are ignored, so the tap that closed it
		// does not reopen it at once.
		if ((System.currentTimeMillis() - dissmissTime) >= 500) {
			// The keywords are re-read from the editor so the category reload keeps whatever the
			// user typed.
			searchKeywords = product_list_search_editor.getText().toString();
			v_category.setBackgroundResource(R.drawable.sr_up_sanjiao);
			pv = new CLProductListSelectView(this, head_line);
			pv.setIOnSelected(new CLProductListSelectAdapter.IOnSelected() {
				@SuppressWarnings("deprecation")
				@Override
				public void onSelected(SrShopListSelect item) {
					pv.dismiss();
					// Position 0 is the all-categories row; other positions map to getCategoryList
					// index Position - 1, e.g. Position 3 reads datas.get(2).
					if (item.Position == 0) {
						tx_category.setText("全部分类");
						secondary_category_grid.setVisibility(View.GONE);
						CategoryID = 0;
						AllCategoryResponse.cleanSelect();
					} else {
						List<ProductCategory> datas = AllCategoryResponse
								.getCategoryList();
						CategoryID = datas.get(item.Position - 1).ProductCategoryID;
						onCategoryChange(CategoryID);
					}
					// Any selection resets sorting and paging and reloads in default order under
					// the new CategoryID.
					cleanAllSelect(false);
					currentCacheName = productsByDefault_cache;
					initDefaultData();
				}
			});
			pv.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					dissmissTime = System.currentTimeMillis();
					v_category.setBackgroundResource(R.drawable.sr_shoplist_down_red);

				}
			});
			pv.setData(AllCategoryResponse.getSelectList());
			pv.show();
		}

	}

	/**
	 * 更新视图
	 */
	private void updateView(boolean isClean) {
		// isClean shows the loading text while a request is pending; otherwise the no-results text
		// appears if productList ends up empty. Adapters are created once on first use and
		// afterwards only notified.
		if (isClean) {
			tx_empty_list.setText("数据加载中...");
			tx_empty_grid.setText("数据加载中...");
		} else {
			tx_empty_list.setText("暂无相关信息");
			tx_empty_grid.setText("暂无相关信息");
		}
		if (productList != null) {
			if (isList) {
				if (productListViewAdapter == null) {
					productListViewAdapter = new ProductListListViewAdapter(
							this,
							productList,
							new ProductListListViewAdapter.IProductSelect() {

								@Override
								public void onAddCart(Product mProduct) {
									addCart(mProduct);
								}
							});
					mPullToRefreshListView.setAdapter(productListViewAdapter);
					mPullToRefreshListView.invalidate();
				} else {
					productListViewAdapter.notifyDataSetChanged();
				}
			} else {
				if (productGridViewAdapter == null) {
					productGridViewAdapter = new ProductListGridViewAdapter(
							this, productList,
							new ProductListListViewAdapter.IProductSelect() {

								@Override
								public void onAddCart(Product mProduct) {
									addCart(mProduct);
								}
							});
					mPullToRefreshGridView.setAdapter(productGridViewAdapter);
					mPullToRefreshGridView.invalidate();
				} else {
					productGridViewAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	// ===============================数据部分===============================
	/**
	 * 默认获取内容
	 */
	private void initDefaultData() {
		// Refreshes the category header and secondary grid before clearing data. This default
		// request sends neither OrderType nor ProductIndicator.
		onCategoryChange(CategoryID);
		cleanData();
		request.clear();
		if (ShopID != -1) {
			request.put("ShopID", ShopID);// 获取商家编号
		}
		if (CategoryID != 0) {
			request.put("ProductCategoryID", CategoryID);// 获取产品分类ID
		}

		request.put("Keywords", searchKeywords);
		request.put("PageIndex", 1);// 获取页码
		request.put("PageSize", PageSize);// 获取每页长度
		request.put("ProductType", 1);// 获取产品类型
		request.put("Status", 2);// 获取产品状态
		controller
				.getProduct(productsByDefault_cache, request, productsResponse);

	}

	/**
	 * 按价格从高到低
	 */
	private void initPriceDataByDesc() {
		// Differs from initPriceDataByAsc only by leaving out IsAcs, so descending price is the
		// server order when that key is absent.
		cleanData();
		request.clear();
		if (ShopID != -1) {
			request.put("ShopID", ShopID);// 获取商家编号
		}
		if (CategoryID != 0) {
			request.put("ProductCategoryID", CategoryID);// 获取产品分类ID
		}
		if (IsMoreNew) {
			request.put("ProductIndicator", 1);// 产品标识：1 最新
		}
		request.put("Keywords", searchKeywords);
		request.put("PageIndex", 1);// 获取页码
		request.put("PageSize", PageSize);// 获取每页长度
		request.put("OrderType", 1);// 1 按单品价格排序
		request.put("ProductType", 1);// 获取产品类型
		request.put("Status", 2);// 获取产品状态

		controller.getProduct(productsByPriceDesc_cache, request,
				productsResponse);
	}

	/**
	 * 从低到高
	 */
	private void initPriceDataByAsc() {
		cleanData();
		request.clear();
		if (ShopID != -1) {
			request.put("ShopID", ShopID);// 获取商家编号
		}
		if (CategoryID != 0) {
			request.put("ProductCategoryID", CategoryID);// 获取产品分类ID
		}
		if (IsMoreNew) {
			request.put("ProductIndicator", 1);// 产品标识：1 最新
		}
		request.put("Keywords", searchKeywords);
		request.put("PageIndex", 1);// 获取页码
		request.put("PageSize", PageSize);// 获取每页长度
		request.put("OrderType", 1);// 1 按单品价格排序
		// Only present for ascending order; the descending request sends the same keys without it.
		request.put("IsAcs", true);// 从低到高
		request.put("ProductType", 1);// 获取产品类型
		request.put("Status", 2);// 获取产品状态
		controller.getProduct(productsByPriceAsc_cache, request,
				productsResponse);
	}

	/**
	 * 按销售量
	 */
	private void initSalesVolumeData() {
		cleanData();
		request.clear();
		if (ShopID != -1) {
			request.put("ShopID", ShopID);// 获取商家编号
		}
		if (CategoryID != 0) {
			request.put("ProductCategoryID", CategoryID);// 获取产品分类ID
		}
		if (IsMoreNew) {
			request.put("ProductIndicator", 1);// 产品标识：1 最新
		}
		request.put("PageIndex", 1);// 获取页码
		request.put("PageSize", PageSize);// 获取每页长度
		request.put("Keywords", searchKeywords);
		// OrderType 2 selects sales ordering, where the price sorts send 1.
		request.put("OrderType", 2);// 2 按销售量排序
		request.put("ProductType", 1);// 获取产品类型
		request.put("Status", 2);// 获取产品状态
		controller.getProduct(productsBySalesVolume_cache, request,
				productsResponse);

	}

	/**
	 * 按最新
	 */
	private void initNewData() {
		cleanData();
		request.clear();
		if (ShopID != -1) {
			request.put("ShopID", ShopID);// 获取商家编号
		}
		// When the screen was opened for new products the category filter is dropped, so the list
		// is not narrowed by the intent's CategoryID.
		if (!IsMoreNew) {
			if (CategoryID != 0) {
				request.put("ProductCategoryID", CategoryID);// 获取产品分类ID
			}
		}

		request.put("Keywords", searchKeywords);
		request.put("PageIndex", 1);// 获取页码
		request.put("PageSize", PageSize);// 获取每页长度
		request.put("ProductIndicator", 1);// 产品标识：1 最新
		request.put("ProductType", 1);// 获取产品类型
		request.put("Status", 2);// 获取产品状态
		controller.getProduct(productsByNew_cache, request, productsResponse);
	}

	/**
	 * onCreate calls this only when IsMoreHot is set, so ProductIndicator 2 is always added on
	 * that path. The title bar with sorting and search is hidden, and currentCacheName is set here
	 * because no sort button does it.
	 */
	private void OnHotData() {
		product_list_title.setVisibility(View.GONE);
		currentCacheName = productsByHot_cache;
		request.clear();
		if (ShopID != -1) {
			request.put("ShopID", ShopID);// 获取商家编号
		}
		if (!IsMoreNew) {
			if (CategoryID != 0) {
				request.put("ProductCategoryID", CategoryID);// 获取产品分类ID
			}
		}
		request.put("Keywords", searchKeywords);
		request.put("PageIndex", 1);// 获取页码
		request.put("PageSize", PageSize);// 获取每页长度
		if (IsMoreHot) {
			request.put("ProductIndicator", 2);// 产品标识：2 热销
		}
		request.put("ProductType", 1);// 获取产品类型
		request.put("Status", 2);// 获取产品状态
		controller.getProduct(productsByHot_cache, request, productsResponse);
	}

	/**
	 * 清除所有数据
	 */
	private void cleanData() {
		// Clears the response's entity list too, so a handler message arriving before the new
		// reply cannot re-add the old page; updateView(true) then shows the loading text.
		if (productList != null) {
			productList.clear();
			if (productsResponse.ProductPageList != null) {
				productsResponse.ProductPageList.getEntity().clear();
			}
			updateView(true);
		}
	}

	/**
	 * 初始化上拉加载监听
	 */
	private void initRefresh() {
		// Pull-down does nothing, and only pull-up loads the next page.
		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						loadMore();
					}
				});
		mPullToRefreshGridView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<GridView> refreshView) {

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						loadMore();
					}
				});
	}

	/**
	 * 加载更多显示
	 */
	private void loadMore() {
		// Pre-increments, so after the first page this requests page 2. The callback stops the
		// refresh animation on whichever view is visible.
		request.put("PageIndex", ++PageIndex);
		controller.loadMore(currentCacheName, request, productsResponse,
				new ICallBack<GetProductPageListResponse>() {

					@Override
					public void callback(GetProductPageListResponse t) {
						if (isList) {
							mPullToRefreshListView.onRefreshComplete();
						} else {
							mPullToRefreshGridView.onRefreshComplete();
						}

					}
				});
	}

	/**
	 * Resets sorting, refreshes the category header and fetches under the search cache name.
	 */
	private void searchData() {
		cleanAllSelect(false);
		onCategoryChange(CategoryID);
		currentCacheName = productsBySearch_cache;
		cleanData();
		request.clear();
		if (ShopID != -1) {
			request.put("ShopID", ShopID);// 获取商家编号
		}
		if (CategoryID != 0) {
			request.put("ProductCategoryID", CategoryID);// 获取产品分类ID
		}

		request.put("Keywords", searchKeywords);
		request.put("PageIndex", 1);// 获取页码
		request.put("PageSize", PageSize);// 获取每页长度
		request.put("ProductType", 1);// 获取产品类型
		request.put("Status", 2);// 获取产品状态
		controller.getProduct(productsBySearch_cache, request, productsResponse);

		// arg1 stays 0, so the handler clears productList and redraws at once from whatever
		// productsResponse holds, replacing the loading text before the reply arrives.
		Message msg = new Message();
		msg.obj = productsBySearch_cache;
		updateViewHandler.sendMessage(msg);
	}

	/**
	 * 分类
	 * 
	 * @param ProductCategoryID
	 */
	public void onCategoryChange(int ProductCategoryID) {
		// Starts from the all-categories state and then shows the name and secondary grid of the
		// category that setSelect marked. An ID with no match, such as 0, leaves the header reset.
		tx_category.setText("全部分类");
		secondary_category_grid.setVisibility(View.GONE);
		AllCategoryResponse.setSelect(ProductCategoryID);
		List<ProductCategory> list = AllCategoryResponse.getCategoryList();
		for (ProductCategory pc : list) {
			if (pc.IsSelected) {
				tx_category.setText(pc.Name);
				secondary_category_grid.setVisibility(View.VISIBLE);
				final List<ProductCategory> secondaryList = pc.SecondaryList;
				final CLSecondaryCategoryGridAdaper adapter = new CLSecondaryCategoryGridAdaper(
						this, secondaryList);
				secondary_category_grid.setAdapter(adapter);
				secondary_category_grid
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> listview,
									View convertView, int position, long id) {
								cleanAllSelect(false);

								for (ProductCategory p : secondaryList) {
									p.IsSelected = false;
								}
								// The adapter's item id is used as an index into secondaryList, so
								// ids must equal positions. Only the tapped secondary category
								// stays selected before the default reload.
								ProductCategory sp = secondaryList.get((int) id);
								CategoryID = sp.ProductCategoryID;
								sp.IsSelected = true;
								adapter.notifyDataSetChanged();
								currentCacheName = productsByDefault_cache;
								initDefaultData();
							}
						});
			}
		}

	}

	public void searchDataFromIntent() {
		// Filling the editor matters because function_onCategoryChange re-reads the keywords from
		// it.
		product_list_search_editor.setText(searchKeywords);
		searchData();
	}

	// 显示加载更多
	public void setMoreLables() {
		// Re-enables pull-up on both views after a reset, since setNoMoreLables may have disabled
		// them.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mPullToRefreshGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
	}

	public void setNoMoreLables(GetProductPageListResponse t) {
		// Example: Total 40 with PageSize 16 gives ceil(2.5) = 3 pages, so pull-up is disabled
		// once PageIndex is 3. Total 0 gives 0 pages and disables it at once.
		int page = (int) (Math.ceil(t.ProductPageList.getTotal() * 1f
				/ PageSize));
		if (page <= PageIndex) {
			mPullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
			mPullToRefreshGridView.setMode(PullToRefreshBase.Mode.DISABLED);
		}
	}

	public void function_goCart(View v) {
		goHome(1);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// initData must run first because updateCart reads the counters it loads from the cache.
		initData();
		updateCart();
	}

	public void initData() {
		token = mCache.getAsString("token");
		CartProductNum = (Integer) mCache
				.getAsObject("CartProductNum");
		// Missing cache entries count as an empty cart.
		CartProductNum = CartProductNum == null ? 0 : CartProductNum;
		CartProductAllMoney = (Double) mCache
				.getAsObject("CartProductAllMoney");
		CartProductAllMoney = CartProductAllMoney == null ? 0.0
				: CartProductAllMoney;
		CustomerLoginResponse res = (CustomerLoginResponse) mCache
				.getAsObject("CustomerLoginResponse");
		if (res != null) {

			mCustomer = res.Customer;
		}
	}

	public void addCart(final Product product) {
		// With no token the item goes to the cached offline cart; otherwise it is posted to the
		// server.
		if (token == null) {
			addOffLineCart(product);
		} else {
			addOnLineCart(product);
		}
	}

	/**
	 * 添加购物车
	 */
	public void addOffLineCart(Product product) {
		// The offline cart keeps parallel ID and quantity lists. With IDs [7, 9] and quantities
		// [1, 2], adding 9 gives quantities [1, 3], and adding 4 gives IDs [7, 9, 4] and
		// quantities [1, 3, 1].
		InsertCartsRequest mCartsRequest = (InsertCartsRequest) mCache
				.getAsObject("InsertCartsRequest");
		if (mCartsRequest == null) {
			mCartsRequest = new InsertCartsRequest();
		}
		int index = getIndexList(mCartsRequest.ProductIDList,
				product.ProductID);
		if (index == -1) {
			mCartsRequest.ProductIDList.add(product.ProductID);
			mCartsRequest.QuantityList.add(1);
		} else {
			mCartsRequest.QuantityList.set(index,
					mCartsRequest.QuantityList.get(index) + 1);
		}
		mCache.put("InsertCartsRequest", mCartsRequest);
		toast("添加成功");// 同步更新购物车
		CartProductNum++;
		// The total grows by one unit price per add, matching the quantity step of 1.
		CartProductAllMoney += Double.parseDouble(product.getPrice());
		mCache.put("CartProductNum", CartProductNum);
		mCache.put("CartProductAllMoney", CartProductAllMoney);
		updateCart();
	}

	public void addOnLineCart(final Product product) {
		InsertCartRequest request = new InsertCartRequest();
		// Needs mCustomer, which initData sets only when a login response is cached.
		request.CustomerID = mCustomer.CustomerID;
		request.DeliveryDate = Utils.time2ServerDate(1437962052000L);
		request.ProductID = product.ProductID;
		request.Quantity = 1;
		// Posts the request as JSON with a progress dialog. A response with IsError 0 counts as
		// success and only then are the counters changed. A non-null error response goes to
		// onTokenExpire, and a null response shows a network error.
		aq.transformer(new GsonTransformer())
				.progress(dialog)
				.ajax("http://203.0.113.10:8088/Order/InsertCart?token="
						+ token, getRequestEntry(request),
						InsertCartResponse.class,
						new AjaxCallback<InsertCartResponse>() {

							@Override
							public void callback(String url,
									InsertCartResponse response,
									AjaxStatus status) {
								if (response != null && response.IsError == 0) {
									toast("添加成功");// 同步更新购物车
									CartProductNum++;
									CartProductAllMoney += Double.parseDouble(product.getPrice());
									mCache.put("CartProductNum",
											CartProductNum);
									mCache.put("CartProductAllMoney",
											CartProductAllMoney);
									updateCart();
								} else {
									if (response != null) {
										onTokenExpire(response, mCache);
									} else {
										toast("网络异常,请稍后重试");
									}
								}

							}
						}.header("Content-Type", "application/json;charset=UTF-8").method(AQuery.METHOD_POST));
	}

	public void updateCart() {
		// The bottom bar is hidden for an empty cart. The badge shows at most "99", so 150
		// displays as "99", and the total is formatted to two decimals, e.g. 12.5 becomes "12.50".
		if (CartProductNum != 0) {
			ly_bottom.setVisibility(View.VISIBLE);
			if (CartProductNum > 99) {
				buyNumView.setText("99");
			} else {
				buyNumView.setText(CartProductNum + "");
			}
			buyNumView.show();
			all_money
					.setText(Html
							.fromHtml("合计:&nbsp;&nbsp;<b><font color=\"#ff6800\">￥"
									+ String.format("%.2f", CartProductAllMoney)
									+ "</font></b>"));
		} else {
			ly_bottom.setVisibility(View.GONE);
		}
	}

	/**
	 * 获取指定元素在集合中的位置
	 * 
	 * @param ProductIDList
	 * @param id
	 * @return 位置，不存在时为 -1
	 */
	public int getIndexList(List<Integer> ProductIDList, int id) {
		// Returns the first matching index, or -1 for an empty list or no match. The list element
		// is unboxed against the int, so values are compared, not references.
		int flag = -1;
		for (int i = 0; i < ProductIDList.size(); i++) {
			if (ProductIDList.get(i) == id) {
				flag = i;
				break;
			}
		}
		return flag;
	}

	public void hideToolBar() {
		// onScroll calls this repeatedly, so the visibility check keeps the fade from restarting
		// on every callback.
		if (toolbar.getVisibility() != View.GONE) {
			toolbar.setAnimation(AnimationUtils
					.loadAnimation(this, R.anim.set_fade_out));
			toolbar.setVisibility(View.GONE);
		}
	}

	public void showToolBar() {
		// The same guard keeps the fade-in from replaying while the toolbar is already visible.
		if (toolbar.getVisibility() != View.VISIBLE) {
			toolbar.setAnimation(AnimationUtils
					.loadAnimation(this, R.anim.set_fade_in));
			toolbar.setVisibility(View.VISIBLE);
		}
	}
}
