/*
 * Shows one product's details and lets the user follow it, share it, add it to the cart or buy it
 * at once. onCreate reads cached session and cart state and the intent extras, binds the views,
 * then fetches the product; each successful fetch stores it in mProduct and redraws the screen
 * through updateView. The buy buttons open a spec popup whose callbacks choose a cart path.
 * Without a token, items are added to a cart kept in mCache; with one, they go to the server.
 * Buying at once chains three server calls (remove the product from the cart, insert it again,
 * fetch pre-order info) before the order screen opens. The cart badge counters live in both the
 * fields and mCache, and every path that changes them writes both.
 */
package com.ralritec.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ralritec.entity.BaseResponse;
import com.ralritec.entity.Customer;
import com.ralritec.entity.CustomerLoginResponse;
import com.ralritec.entity.GetFavoriteProductListResponse;
import com.ralritec.entity.GetPreCreateOrderInfoResponse;
import com.ralritec.entity.GetProductByIDResponse;
import com.ralritec.entity.InsertCartRequest;
import com.ralritec.entity.InsertCartResponse;
import com.ralritec.entity.InsertCartsRequest;
import com.ralritec.entity.InsertFavoriteResponse;
import com.ralritec.entity.Product;
import com.ralritec.entity.ShareModel;
import com.ralritec.entity.sr.HistoryWord;
import com.ralritec.util.GsonTransformer;
import com.ralritec.util.Utils;
import com.ralritec.view.BadgeView2;
import com.ralritec.view.CViewPager;
import com.ralritec.view.ProductFlipperView;
import com.ralritec.view.XSProductSpecSelectView;
import com.ralritec.view.adapter.ProductDetailTabPageIndicatorAdapter;
import com.ralritec.view.business.SharePop;
import com.cailongwang.R;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class CommonProductDetail2Activity extends BaseFragmentActivity {
	private ImageView add_favorite_img;
	private TextView add_favorite_txt;
	private Product mProduct;
	private ProductFlipperView product_flipper;
	private TextView product_name;
	private TextView sub_title;
	private TextView product_price;
	private LinearLayout ly_older_price;
	private TextView older_product_price;
	private RelativeLayout ly_pr_desc;
	private TextView tx_pr_desc;
	private RelativeLayout ly_pr_spec;
	private TextView tx_pr_spec;
	private RelativeLayout ly_pr_disp_date;
	private TextView tx_pr_disp_date;
	private RelativeLayout ly_pr_disp_scop;
	private TextView tx_pr_disp_scop;
	private RelativeLayout ly_pr_disp_fee;

	private TextView tx_pr_disp_fee;

	private ImageView shop_logo;
	private TextView shop_name;

	private RatingBar shop_level;

	private TabPageIndicator indicator;
	private CViewPager pager;
	private ProductDetailTabPageIndicatorAdapter mIndicatorAdapter;
	public PullToRefreshScrollView refresh_scroll_view;
	private LinearLayout cart_layout;
	private Button product_detail_cart;
	private BadgeView2 buyNumView;
	private RelativeLayout product_detail_bottom;
	private LinearLayout ly_favorite;
	private Button product_detail_place_order;
	private Button product_detail_add_cart;
	private Button product_detail_no_stock;
	private View main;
	/**
	 * Quantity sent by the cart and order calls; it starts at 1 and is overwritten with
	 * mProduct.SelectNum whenever the spec popup reports a choice.
	 */
	private int currentQuantity = 1;
	/**
	 * Created only when addCart runs; GetProductByID touches it only when called with
	 * PopViewIsExist true, which happens solely from the popup's own callback.
	 */
	private XSProductSpecSelectView popView;
	private ShareModel mShareModel;
	private SharePop mSharePop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initData must run before initView, because initView reads FavoriteProductListResponse
		// and currentProductID to set the starting follow state.
		setContentView(R.layout.activity_common_product_detail2);
		initData();
		initView();

		// The first load passes false because no spec popup exists yet.
		GetProductByID(currentProductID, false);
	}

	public void initView() {
		main = findViewById(R.id.main);
		product_flipper = (ProductFlipperView) findViewById(R.id.product_flipper);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) product_flipper.getLayoutParams();
		// Fixes the image flipper at 240dp tall, converted to pixels for this screen's density.
		lp.height = Utils.dip2px(this, 240);
		product_flipper.mScale = 1f;
		product_flipper.setLayoutParams(lp);
		product_flipper.setScaleType(ImageView.ScaleType.FIT_CENTER);
		product_name = (TextView) findViewById(R.id.product_name);
		sub_title = (TextView) findViewById(R.id.sub_title);
		product_price = (TextView) findViewById(R.id.product_price);
		ly_older_price = (LinearLayout) findViewById(R.id.ly_older_price);
		older_product_price = (TextView) findViewById(R.id.older_product_price);
		ly_pr_desc = (RelativeLayout) findViewById(R.id.ly_pr_desc);
		tx_pr_desc = (TextView) findViewById(R.id.tx_pr_desc);
		ly_pr_spec = (RelativeLayout) findViewById(R.id.ly_pr_spec);
		tx_pr_spec = (TextView) findViewById(R.id.tx_pr_spec);
		ly_pr_disp_date = (RelativeLayout) findViewById(R.id.ly_pr_disp_date);
		tx_pr_disp_date = (TextView) findViewById(R.id.tx_pr_disp_date);
		ly_pr_disp_scop = (RelativeLayout) findViewById(R.id.ly_pr_disp_scop);
		tx_pr_disp_scop = (TextView) findViewById(R.id.tx_pr_disp_scop);
		ly_pr_disp_fee = (RelativeLayout) findViewById(R.id.ly_pr_disp_fee);
		tx_pr_disp_fee = (TextView) findViewById(R.id.tx_pr_disp_fee);
		shop_logo = (ImageView) findViewById(R.id.shop_logo);
		shop_name = (TextView) findViewById(R.id.shop_name);
		shop_level = (RatingBar) findViewById(R.id.shop_level);
		Drawable d = getResources().getDrawable(R.drawable.shop_ratingbar);
		// Sizes the rating bar to the star drawable's own height, so the stars are drawn at their
		// natural size.
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, d.getIntrinsicHeight());
		shop_level.setLayoutParams(p);
		indicator = (TabPageIndicator) findViewById(R.id.indicator);
		pager = (CViewPager) findViewById(R.id.pager);
		pager.setScanScroll(false);
		refresh_scroll_view = (PullToRefreshScrollView) findViewById(R.id.refresh_scroll_view);
		cart_layout = (LinearLayout) findViewById(R.id.cart_layout);
		product_detail_cart = (Button) findViewById(R.id.product_detail_cart);
		buyNumView = new BadgeView2(this, cart_layout);
		buyNumView.setTextColor(Color.WHITE);
		buyNumView.setBadgeBackgroundColor(Color.parseColor("#c30d23"));
		buyNumView.setBadgePosition(2);
		buyNumView.setTextSize(10);
		product_detail_bottom = (RelativeLayout) findViewById(R.id.product_detail_bottom);
		ly_favorite = (LinearLayout) findViewById(R.id.ly_favorite);
		add_favorite_img = (ImageView) findViewById(R.id.add_favorite_img);
		add_favorite_txt = (TextView) findViewById(R.id.add_favorite_txt);
		// The follow state lives in ly_favorite's tag: "1" means followed and "0" means not.
		// function_addFavorite reads it, and the favorite callbacks update it.
		if (FavoriteProductListResponse != null
				&& FavoriteProductListResponse.hasProduct(currentProductID)) {
			ly_favorite.setTag("1");
			add_favorite_img.setBackgroundResource(R.drawable.sgop_58x58_2);
			add_favorite_txt.setText("已关注");
		} else {
			ly_favorite.setTag("0");
			add_favorite_img.setBackgroundResource(R.drawable.sgop_58x58_gray);
			add_favorite_txt.setText("关注");
		}
		product_detail_place_order = (Button) findViewById(R.id.product_detail_place_order);
		product_detail_add_cart = (Button) findViewById(R.id.product_detail_add_cart);
		product_detail_no_stock = (Button) findViewById(R.id.product_detail_no_stock);
		// The buy buttons start visible, and updateView swaps them for the out-of-stock button
		// once the loaded stock is known.
		product_detail_add_cart.setVisibility(View.VISIBLE);
		product_detail_place_order.setVisibility(View.VISIBLE);
		product_detail_no_stock.setVisibility(View.GONE);
		mSharePop = new SharePop(this);
	}

	/**
	 * Tab titles for the pager adapter, one per tab page.
	 */
	private String[] titls = new String[] { "商品描述", "商品评价" };
	private String token;
	private int currentProductID;
	private Customer mCustomer;
	private GetFavoriteProductListResponse FavoriteProductListResponse;
	/**
	 * Running item count and total price for the cart badge, kept in step with the
	 * "CartProductNum" and "CartProductAllMoney" cache entries.
	 */
	private Integer CartProductNum;
	private Double CartProductAllMoney;
	/**
	 * When false, the bottom buy bar stays hidden after the product loads.
	 */
	private boolean IsShowBuy = true;

	public void initData() {
		// A null token means nobody is logged in, and addCart's popup then sends items to the
		// cached offline cart.
		token = mCache.getAsString("token");
		FavoriteProductListResponse = (GetFavoriteProductListResponse) mCache
				.getAsObject(UserFavoriteActivity.Cache_GetFavoriteProductList);
		CustomerLoginResponse res = (CustomerLoginResponse) mCache
				.getAsObject("CustomerLoginResponse");
		if (res != null) {
			mCustomer = res.Customer;
		}
		CartProductNum = (Integer) mCache.getAsObject("CartProductNum");
		// Missing cache entries become 0 and 0.0 so the later += steps never unbox null.
		CartProductNum = (CartProductNum == null) ? 0 : CartProductNum;
		CartProductAllMoney = (Double) mCache.getAsObject("CartProductAllMoney");
		CartProductAllMoney = (CartProductAllMoney == null) ? 0.0
				: CartProductAllMoney;
		// Falls back to product id 1 when the intent has no "ProductID" extra; the id is replaced
		// by the one in the server's reply once the product loads.
		currentProductID = getIntent().getIntExtra("ProductID", 1);
		IsShowBuy = getIntent().getBooleanExtra("IsShowBuy", true);
	}

	/**
	 * Shows the badge only for a nonzero count and caps the text at "99"; for example, 150 items
	 * display as "99". A count of 0 leaves the badge as it was.
	 */
	public void updateCart() {
		if (CartProductNum != 0) {
			if (CartProductNum > 99) {
				buyNumView.setText("99");
			} else {
				buyNumView.setText("" + CartProductNum);
			}
			buyNumView.show();
		}
	}

	public void updateView() {
		updateCart();
		// Needs mProduct to be set, so it runs only from the successful GetProductByID callback.
		product_flipper.setData(mProduct.getAlbumList());
		product_name.setText(mProduct.ProductName);
		if (mProduct.SubTitle != null && mProduct.SubTitle.length() > 0) {
			sub_title.setVisibility(View.VISIBLE);
			sub_title.setText(mProduct.SubTitle);
		} else {
			sub_title.setVisibility(View.GONE);
		}

		// The struck-through old price is shown when the price list has entries and the first
		// entry's Price differs from mProduct.Price. Otherwise the plain Price is shown and the
		// old-price row is hidden.
		if (mProduct.ProductPriceList.size() != 0
				&& (mProduct.ProductPriceList.size() <= 0 || mProduct.ProductPriceList
						.get(0).Price != mProduct.Price)) {
			String price = "￥" + mProduct.ProductPriceList.get(0).getPrice();
			SpannableString sp = new SpannableString(price + "/"
					+ mProduct.getSpecification() + mProduct.UnitRate);
			// The 14sp size span runs one character past the price so it also covers the "/". The
			// colour span covers only the price: for "￥12.50" (6 chars), size covers 0..7 and
			// colour covers 0..6.
			sp.setSpan(new AbsoluteSizeSpan(14, true), 0, price.length() + 1,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			sp.setSpan(new ForegroundColorSpan(Color.parseColor("#ff6800")), 0,
					price.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			product_price.setText(sp);

			ly_older_price.setVisibility(View.VISIBLE);
			// The old price is always formatted to two decimals, whatever form getPrice gives the
			// current price.
			older_product_price.setText("￥"
					+ String.format("%.2f", mProduct.Price) + "/"
					+ mProduct.getSpecification() + mProduct.UnitRate);
			older_product_price.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		} else {

			String price = "￥" + String.format("%.2f", mProduct.Price);
			SpannableString sp = new SpannableString(price + "/"
					+ mProduct.getSpecification() + mProduct.UnitRate);
			sp.setSpan(new AbsoluteSizeSpan(14, true), 0, price.length() + 1,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			sp.setSpan(new ForegroundColorSpan(Color.parseColor("#ff6800")), 0,
					price.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			product_price.setText(sp);

			ly_older_price.setVisibility(View.GONE);
		}
		if (mProduct.Description != null
				&& mProduct.Description.length() > 0) {
			ly_pr_desc.setVisibility(View.VISIBLE);
			tx_pr_desc.setText(mProduct.Description);
		} else {
			ly_pr_desc.setVisibility(View.GONE);
		}
		tx_pr_spec.setText("已选择" + mProduct.getSpecification()
				+ mProduct.UnitRate);
		tx_pr_disp_date.setText(mProduct.getDeliveryDate());
		tx_pr_disp_scop.setText(mProduct.Shop.getDeliveryRang());
		tx_pr_disp_fee.setText(mProduct.DeliveryFee);

		aq.id(shop_logo).image(mProduct.Shop.Logo, false, true,
				Utils.dip2px(this, 80), 0, null, -1);
		shop_name.setText(mProduct.Shop.Name);
		shop_level.setRating(mProduct.Shop.Level);

		// With stock at zero or below, the add-to-cart and order buttons are replaced by the
		// no-stock button. The else branch restores them, since a reload after a spec change can
		// go either way.
		if (mProduct.Stock <= 0) {
			product_detail_add_cart.setVisibility(View.GONE);
			product_detail_place_order.setVisibility(View.GONE);
			product_detail_no_stock.setVisibility(View.VISIBLE);
		} else {
			product_detail_add_cart.setVisibility(View.VISIBLE);
			product_detail_place_order.setVisibility(View.VISIBLE);
			product_detail_no_stock.setVisibility(View.GONE);
		}
		// The adapter is built once; later reloads hand it the new product, then reattach it and
		// reset the indicator to the first tab.
		if (mIndicatorAdapter == null) {
			mIndicatorAdapter = new ProductDetailTabPageIndicatorAdapter(
					getSupportFragmentManager(), Arrays.asList(titls), mProduct,
					this);
		} else {
			mIndicatorAdapter.notifyDataSetChanged2(mProduct);
		}
		pager.setAdapter(mIndicatorAdapter);
		pager.setOffscreenPageLimit(1);
		indicator.setViewPager(pager);
		indicator.setCurrentItem(0);
	}

	/**
	 * Loads a product by id and, on success, makes the content and bottom bar visible and redraws
	 * the screen. Any failure, including a null reply, shows a toast and finishes the activity,
	 * even when the load came from a spec change in the popup.
	 */
	public void GetProductByID(int ProductID, final boolean PopViewIsExist) {
		aq.transformer(new GsonTransformer()).progress(dialog).ajax(
				"http://203.0.113.10:8088/Product/GetProductByID/" + ProductID,
				GetProductByIDResponse.class,
				new AjaxCallback<GetProductByIDResponse>() {
					@Override
					public void callback(String url,
							GetProductByIDResponse response, AjaxStatus status) {
						if (response != null && response.IsError == 0) {
							refresh_scroll_view.setVisibility(View.VISIBLE);
							refresh_scroll_view.getRefreshableView()
									.setVisibility(View.VISIBLE);
							if (IsShowBuy) {
								product_detail_bottom
										.setVisibility(View.VISIBLE);
							} else {
								product_detail_bottom.setVisibility(View.GONE);
							}

							mProduct = response.Product;
							// Takes the id from the reply, so later cart, favorite and order calls
							// use the product the server returned.
							currentProductID = mProduct.ProductID;
							// When the reload came from the spec popup, the popup gets the new
							// product and rebuilds its own views before the page redraws.
							if (PopViewIsExist) {
								popView.setData(mProduct);
								popView.initViewData();
							}
							updateView();
							main.postInvalidate();
						} else {
							toast("网络异常，请稍候重试");
							finish();
						}
					}
				});
	}

	/**
	 * Requires a cached token; without one it only shows a login toast. The request body nests the
	 * customer id, type 2 and the product id under "Favorite".
	 */
	public void addFavorite(final int ProductID) {
		final String token = mCache.getAsString("token");
		if (token == null) {
			toast("亲，请先登录!");
			return;
		}
		CustomerLoginResponse mCustomerLoginResponse = (CustomerLoginResponse) mCache
				.getAsObject("CustomerLoginResponse");
		Customer mCustomer = mCustomerLoginResponse.Customer;
		final HashMap<String, Object> request = new HashMap<String, Object>();
		HashMap<String, Object> Favorite = new HashMap<String, Object>();
		request.put("Favorite", Favorite);
		Favorite.put("CustomerID", mCustomer.CustomerID);
		Favorite.put("Type", 2);
		Favorite.put("RecordID", ProductID);
		aq.transformer(new GsonTransformer()).progress(dialog).ajax(
				"http://203.0.113.10:8088/Customer/InsertFavorite" + "?token=" + token,
				getRequestEntry(request),
				InsertFavoriteResponse.class,
				new AjaxCallback<InsertFavoriteResponse>() {
					@Override
					public void callback(String url,
							InsertFavoriteResponse response, AjaxStatus status) {
						if (response != null && response.IsError == 0) {
							toast("添加成功");
							// Records the new FavoriteID against the product in the cached
							// favorites list, if one was loaded, so a later unfollow can find it.
							if (FavoriteProductListResponse != null) {
								FavoriteProductListResponse.saveProductId(
										currentProductID,
										response.Favorite.FavoriteID, mCache);
							}
							ly_favorite.setTag("1");
							add_favorite_img
									.setBackgroundResource(R.drawable.sgop_58x58_2);
							add_favorite_txt.setText("已关注");
						}
					}
				}.header("Content-Type", "application/json;charset=UTF-8")
						.method(AQuery.METHOD_POST));
	}

	/**
	 * Marks the given favorite as deleted on the server; on success it drops the product from the
	 * cached favorites list and switches the follow state back to "0".
	 */
	private void deleteFavorite(final int FavoriteID) {
		HashMap<String, Object> request = new HashMap<String, Object>();
		request.put("FavoriteID", FavoriteID);
		request.put("IsDeleted", 1);
		aq.transformer(new GsonTransformer()).progress(dialog).ajax(
				"http://203.0.113.10:8088/Customer/UpdateFavoriteIsDeleted" + "?token="
						+ token, getRequestEntry(request), BaseResponse.class,
				new AjaxCallback<BaseResponse>() {
					@Override
					public void callback(String url, BaseResponse response,
							AjaxStatus status) {
						if (response != null && response.IsError == 0) {
							// Reads the favorites list from the cache again rather than using the
							// field, then removes the product from that list.
							GetFavoriteProductListResponse FavoriteProductListResponse = (GetFavoriteProductListResponse) mCache
									.getAsObject(UserFavoriteActivity.Cache_GetFavoriteProductList);
							FavoriteProductListResponse.removeProductId(
									currentProductID, mCache);
							ly_favorite.setTag("0");
							add_favorite_img
									.setBackgroundResource(R.drawable.sgop_58x58_gray);
							add_favorite_txt.setText("关注");
						}
					}
				}.header("Content-Type", "application/json;charset=UTF-8")
						.method(AQuery.METHOD_POST));
	}

	/**
	 * Offline cart for users with no token: the cached InsertCartsRequest holds parallel
	 * ProductIDList and QuantityList, and one product keeps a single slot. For example, ids [5,8]
	 * with quantities [1,2], adding product 8 with quantity 3, gives quantities [1,5].
	 */
	public void addOffLineCart() {
		if (currentQuantity <= 0) {
			toast("亲，数量不可以为0");
			return;
		}
		InsertCartsRequest mCartsRequest = (InsertCartsRequest) mCache
				.getAsObject("InsertCartsRequest");
		// The first offline add finds no cached request and starts an empty one.
		if (mCartsRequest == null) {
			mCartsRequest = new InsertCartsRequest();
		}
		int index = getIndexList(mCartsRequest.ProductIDList, currentProductID);
		if (index == -1) {
			mCartsRequest.ProductIDList.add(currentProductID);
			mCartsRequest.QuantityList.add(currentQuantity);
		} else {
			mCartsRequest.QuantityList.set(index,
					mCartsRequest.QuantityList.get(index) + currentQuantity);
		}
		mCache.put("InsertCartsRequest", mCartsRequest);
		toast("添加成功");
		CartProductNum += currentQuantity;
		// The total grows by the product's price string parsed as a double, times the quantity.
		// For example, "12.50" × 2 adds 25.0.
		CartProductAllMoney += Double.parseDouble(mProduct.getPrice()) * currentQuantity;
		mCache.put("CartProductNum", CartProductNum);
		mCache.put("CartProductAllMoney", CartProductAllMoney);
		updateCart();
	}

	/**
	 * Logged-in add to cart: the badge count and total change only after the server accepts the
	 * insert.
	 */
	public void addOnLineCart() {
		if (currentQuantity <= 0) {
			toast("亲，数量不可以为0");
			return;
		}
		InsertCartRequest request = new InsertCartRequest();
		request.CustomerID = mCustomer.CustomerID;
		// Starts from a fixed default delivery date, which is replaced below by the product's
		// selected date whenever that is nonzero.
		request.DeliveryDate = Utils.time2ServerDate(1437962052000L);
		request.ProductID = currentProductID;
		request.Quantity = currentQuantity;
		if (mProduct.SelectDeliveryDate != 0) {
			request.DeliveryDate = Utils
					.time2ServerDate(mProduct.SelectDeliveryDate);
		}
		aq.transformer(new GsonTransformer()).progress(dialog).ajax(
				"http://203.0.113.10:8088/Order/InsertCart" + "?token=" + token,
				getRequestEntry(request), InsertCartResponse.class,
				new AjaxCallback<InsertCartResponse>() {
					@Override
					public void callback(String url,
							InsertCartResponse response, AjaxStatus status) {
						if (response != null && response.IsError == 0) {
							toast("添加成功");
							CartProductNum += currentQuantity;
							mCache.put("CartProductNum", CartProductNum);
							CartProductAllMoney += Double.parseDouble(mProduct.getPrice()) * currentQuantity;
							mCache.put("CartProductAllMoney",
									CartProductAllMoney);
							updateCart();
						} else {
							if (response != null) {
								// An error reply goes to onTokenExpire; a null reply means the
								// request itself failed.
								onTokenExpire(response, mCache);
							} else {
								toast("网络异常,请稍后重试");
							}
						}
					}
				}.header("Content-Type", "application/json;charset=UTF-8")
						.method(AQuery.METHOD_POST));
	}

	/**
	 * Start of the buy-now chain: DeleteCart removes this product from the cart, then InsertCart
	 * adds it with currentQuantity, then GetPreCreateOrderInfo opens the order screen. Each step
	 * starts only from the previous step's success callback.
	 */
	public void addCartAndOrder() {
		if (token == null) {
			toast("亲,请先登录");
			return;
		}
		if (currentQuantity <= 0) {
			toast("亲，数量不可以为0");
			return;
		}
		List<Integer> deleteProductID = new ArrayList<Integer>();
		deleteProductID.add(currentProductID);
		HashMap<String, Object> request = new HashMap<String, Object>();
		request.put("CustomerID", mCustomer.CustomerID);
		request.put("ProductIDs", deleteProductID);
		// IsDeleteAll false limits the delete to the ids in ProductIDs, so the rest of the cart is
		// kept.
		request.put("IsDeleteAll", false);
		aq.transformer(new GsonTransformer()).progress(dialog).ajax(
				"http://203.0.113.10:8088/Order/DeleteCart" + "?token=" + token,
				getRequestEntry(request), BaseResponse.class,
				new AjaxCallback<BaseResponse>() {
					@Override
					public void callback(String url, BaseResponse response,
							AjaxStatus status) {
						if (response != null && response.IsError == 0) {
							// Inserting after the delete means the insert starts with no cart line
							// for this product.
							InsertCart();
						} else {
							if (response == null) {
								toast("网络异常,请稍后重试");
							} else {
								toast(response.ErrorMessage);
							}
						}
					}
				}.header("Content-Type", "application/json;charset=UTF-8")
						.method(AQuery.METHOD_POST));
	}

	/**
	 * Second step of buy-now. Unlike addOnLineCart it shows no toast, and it updates only the
	 * cached item count before going on to the order info request.
	 */
	public void InsertCart() {
		InsertCartRequest request = new InsertCartRequest();
		request.CustomerID = mCustomer.CustomerID;
		request.DeliveryDate = Utils.time2ServerDate(1437962052000L);
		request.ProductID = currentProductID;
		request.Quantity = currentQuantity;
		if (mProduct.SelectDeliveryDate != 0) {
			request.DeliveryDate = Utils
					.time2ServerDate(mProduct.SelectDeliveryDate);
		}
		aq.transformer(new GsonTransformer()).progress(dialog).ajax(
				"http://203.0.113.10:8088/Order/InsertCart" + "?token=" + token,
				getRequestEntry(request), InsertCartResponse.class,
				new AjaxCallback<InsertCartResponse>() {
					@Override
					public void callback(String url,
							InsertCartResponse response, AjaxStatus status) {
						if (response != null && response.IsError == 0) {
							CartProductNum += currentQuantity;
							mCache.put("CartProductNum", CartProductNum);
							GetPreCreateOrderInfo();
						} else {
							if (response != null) {
								onTokenExpire(response, mCache);
							} else {
								toast("网络异常,请稍后重试");
							}
						}
					}
				}.header("Content-Type", "application/json;charset=UTF-8")
						.method(AQuery.METHOD_POST));
	}

	/**
	 * Asks the server for pre-order info on this one product. On success it opens
	 * CommonProductOrderActivity, passing the response and the customer as extras.
	 */
	public void GetPreCreateOrderInfo() {
		int[] ids = new int[1];
		ids[0] = currentProductID;
		HashMap<String, Object> request = new HashMap<String, Object>();
		request.put("CustomerID", mCustomer.CustomerID);
		request.put("ProductIDS", ids);
		aq.transformer(new GsonTransformer()).progress(dialog).ajax(
				"http://203.0.113.10:8088/Order/GetPreCreateOrderInfo" + "?token="
						+ token, getRequestEntry(request),
				GetPreCreateOrderInfoResponse.class,
				new AjaxCallback<GetPreCreateOrderInfoResponse>() {
					@Override
					public void callback(String url,
							GetPreCreateOrderInfoResponse response,
							AjaxStatus status) {
						if (response != null && response.IsError == 0) {
							Intent intent = new Intent(
									CommonProductDetail2Activity.this,
									CommonProductOrderActivity.class);
							intent.putExtra("GetPreCreateOrderInfoResponse",
									response);
							intent.putExtra("Customer", mCustomer);
							startActivity(intent);
						} else if (response == null) {
							toast("网络异常,请稍后重试");
						} else {
							toast("" + response.ErrorMessage);
						}
					}
				}.header("Content-Type", "application/json;charset=UTF-8")
						.method(AQuery.METHOD_POST));
	}

	/**
	 * Opens the spec popup at the bottom of the main view. from is passed to
	 * XSProductSpecSelectView: 1 for choosing a spec, 2 for adding to the cart, 3 for ordering.
	 * The popup reports back through the three callbacks below.
	 */
	public void addCart(final int from) {
		popView = new XSProductSpecSelectView(this, from, mProduct,
				new XSProductSpecSelectView.IOnClick() {
					@Override
					public void onClick(HistoryWord word) {
						// A picked word's Type is used as a product id, and the product is
						// reloaded only when it differs from the one shown.
						if (word.Type != mProduct.ProductID) {
							GetProductByID(word.Type, true);
						}
					}

					@Override
					public void onAddCart() {
						currentQuantity = mProduct.SelectNum;
						// Uses the token read in initData to choose between the cached offline
						// cart and the server cart.
						if(token == null){
							addOffLineCart();
						}else{
							addOnLineCart();							
						}
					}

					@Override
					public void onGoOrder() {
						currentQuantity = mProduct.SelectNum;
						addCartAndOrder();
					}

				});
		popView.showAtLocation((View) findViewById(R.id.main),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		popView.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});
	}

	public void function_addCart(View v) {
		addCart(2);

	}

	public void function_selectSpec(View v) {
		addCart(1);
	}

	public void function_makeOrder(View v) {
		addCart(3);
	}

	public void function_goCart(View v) {
		goHome(1);
	}

	public void function_addFavorite(View v) {
		// The tag chooses the action: "0" follows the product, and otherwise the FavoriteID stored
		// for this product in the cached favorites list is passed to deleteFavorite.
		if (ly_favorite.getTag().equals("0")) {
			addFavorite(mProduct.ProductID);
		} else {
			deleteFavorite(FavoriteProductListResponse.FavoriteProductIdList
					.get(mProduct.ProductID));
		}
	}

	public void function_goShop(View v) {
		Intent intent = new Intent(this, ShopHomeActivity.class);
		intent.putExtra("ShopID", mProduct.ShopID);
		startActivity(intent);
	}

	public void function_share(View v) {
		getShareModel();
		mSharePop.setShareContent(mShareModel);
		mSharePop.showAtLocation(v, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Reuses one ShareModel and refills it from the current product each time. The picture is the
	 * first album image and is left unchanged when the album is empty.
	 */
	private void getShareModel() {
		if (mShareModel == null) {
			mShareModel = new ShareModel();
		}
		mShareModel.content = mProduct.ProductName;
		mShareModel.title = mProduct.ProductName;
		mShareModel.url = "http://m.shop.example/Shop/Product/"
				+ mProduct.ProductID;
		List<String> pics = mProduct.getAlbumList();
		if (pics != null && pics.size() != 0)
			mShareModel.pic = pics.get(0);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

	}

	/**
	 * Linear search that returns the index of the first entry equal to id, or -1 when there is
	 * none; the Integer is unboxed for the comparison.
	 */
	public int getIndexList(List<Integer> ProductIDList, int id) {
		for (int i = 0; i < ProductIDList.size(); i++) {
			if (ProductIDList.get(i) == id) {
				return i;
			}
		}
		return -1;
	}
}
