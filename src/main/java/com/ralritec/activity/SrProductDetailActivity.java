/*
 * Shows one nearby product's detail page. onCreate reads the product ID and entry source from the
 * intent and fetches the product; only after that request succeeds does it build the comment
 * request and fetch the first comment page. Each pull-up at the bottom of the scroll view loads
 * the next comment page into one shared list held by the adapter, until the server's total count
 * says no pages remain. The cart cached under "cache_sr_cart" drives the badge, the total money
 * and the submit button, and is re-read on resume and whenever the spec picker closes.
 */
package com.ralritec.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ralritec.entity.sr.CacheCart;
import com.ralritec.entity.sr.GetNearbyProductByIDResponse;
import com.ralritec.entity.sr.GetShopCommentPageListResponse;
import com.ralritec.entity.sr.NearbyProduct;
import com.ralritec.entity.sr.ShopCommentAPP;
import com.ralritec.util.CacheKit;
import com.ralritec.util.GsonTransformer;
import com.ralritec.util.Utils;
import com.ralritec.view.BadgeView2;
import com.ralritec.view.CListView;
import com.ralritec.view.FadingScrollView2;
import com.ralritec.view.SrProductSpecSelectView;
import com.ralritec.view.SrTipOrderOptDialog;
import com.ralritec.view.adapter.SrProductCommentAdapter;
import com.cailongwang.R;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.ObservableScrollView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 附近商家商品详情
 */
public class SrProductDetailActivity extends BaseActionBarActivity
{
	/**
	 * Root pull-to-refresh scroll view; it also fades the action bar background and carries the
	 * pull-up "load more" labels.
	 */
	private FadingScrollView2		fadingScrollView;
	private Button					add_cart;
	private TextView				product_name;
	private TextView				product_price;
	private TextView				product_sp;
	private TextView				product_desc;
	private TextView				comment_num;
	private ImageView				product_img;

	private LinearLayout			cart_layout;
	/**
	 * Badge attached to cart_layout that shows the cart item count, never more than "99".
	 */
	private BadgeView2				buyNumView;
	private TextView				all_money;
	private Button					submit;

	private CListView				comment_list;
	private SrProductCommentAdapter	adapter;
	private View					v_empty;

	/**
	 * Product to load; initData replaces it with the intent's "ProductID" extra, which also falls
	 * back to 150.
	 */
	private int						mProductID	= 150;
	/**
	 * Entry source from the "From" extra; 1 prepares the nearby cart on create and makes back
	 * navigation ask before emptying a non-empty cart.
	 */
	private int						mFrom		= 1;

	/**
	 * Holds comments from every loaded page; the adapter was given this same list, so pages must
	 * be appended to it, never swapped for a new list.
	 */
	private List<ShopCommentAPP>	mShopCommentList		= new ArrayList<ShopCommentAPP>();

	/**
	 * Set only by a successful product fetch and null until then, which is why function_AddCart
	 * checks it first.
	 */
	private GetNearbyProductByIDResponse	mGetNearbyProductByIDResponse;
	private GetShopCommentPageListResponse	mCommentPageListResponse;
	private SrProductSpecSelectView	popView;

	private Bitmap					defaultBtp;
	/**
	 * Comment request body reused for every page; initCommentRequest fills it once, and later only
	 * "PageIndex" is rewritten.
	 */
	private Map<String,Object>	request		= new HashMap<String,Object>();

	/**
	 * 1-based number of the last requested comment page; it also decides whether a progress dialog
	 * is shown and when pull-up is disabled.
	 */
	private int						PageIndex	= 1;
	private int						PageSize	= 20;
	private ActionBar				actionBar;

	private CacheCart				Carts;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sr_produt_detail);
		// initData must come first because the product URL uses mProductID, and the views must
		// exist before any network callback touches them.
		initData();
		initView();
		GetNearbyProductByID();
	}

	public void initData()
	{
		mProductID = this.getIntent().getIntExtra("ProductID", 150);
		mFrom = this.getIntent().getIntExtra("From", 1);
		//从附近入口进来
		if(mFrom==1)
		{
			// Runs before onResume's updateCart reads the cart cache.
			CacheKit.InitSrCart(this);
		}
	}

	public void initView()
	{
		defaultBtp = BitmapFactory.decodeResource(this.getResources(), R.drawable.default_130x130);

		fadingScrollView = (FadingScrollView2) findViewById(R.id.root);
		initActionBar();
		product_img = (ImageView) findViewById(R.id.product_img);
		int w = Utils.getScreenWidth(this);
		// Product image spans the screen width at a 4:3 ratio, e.g. a 1080 px wide screen gives an
		// 810 px tall image.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, w * 3 / 4);
		product_img.setLayoutParams(params);
		product_name = (TextView) findViewById(R.id.product_name);
		product_price = (TextView) findViewById(R.id.product_price);
		product_sp = (TextView) findViewById(R.id.product_sp);
		product_desc = (TextView) findViewById(R.id.product_desc);
		comment_num = (TextView) findViewById(R.id.comment_num);
		add_cart = (Button) findViewById(R.id.add_cart);
		cart_layout = (LinearLayout) findViewById(R.id.cart_layout);
		buyNumView = new BadgeView2(this, cart_layout);
		buyNumView.setTextColor(Color.WHITE);
		buyNumView.setBadgeBackgroundColor(Color.parseColor("#c30d23"));
		buyNumView.setBadgePosition(2);
		buyNumView.setTextSize(10);
		all_money = (TextView) findViewById(R.id.all_money);
		submit = (Button) findViewById(R.id.submit);
		submit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(SrProductDetailActivity.this, SrOrderActivity.class);
				startActivity(intent);
			}
		});

		comment_list = (CListView) findViewById(R.id.comment_list);
		// The empty view is added to the list's parent so it sits in the layout and can be shown
		// when the adapter has no comments.
		v_empty = LayoutInflater.from(this).inflate(R.layout.view_empty2, null);
		((ViewGroup) comment_list.getParent()).addView(v_empty);
		comment_list.setEmptyView(v_empty);
		adapter = new SrProductCommentAdapter(this, mShopCommentList);
		comment_list.setAdapter(adapter);
		
		// Arguments (false, true) pick only the end (pull-up) loading labels; pull-down is left
		// without handling.
		ILoadingLayout endLabels = fadingScrollView.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("加载更多");
		endLabels.setRefreshingLabel("正在载入...");
		endLabels.setReleaseLabel("放开加载更多..");
		
		fadingScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ObservableScrollView>()
		{
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ObservableScrollView> refreshView)
			{
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ObservableScrollView> refreshView)
			{
				loadMore();
			}
		});
	}

	public void updateView()
	{
		// Runs only from the product callback, so the response is already stored.
		NearbyProduct product = mGetNearbyProductByIDResponse.Product;
		// Skips the memory cache but uses the file cache, scales to the screen width, shows
		// defaultBtp while loading and default_130x130 on failure.
		aq.id(product_img).image(product.Thumbnail + "", false, true, Utils.getScreenWidth(this), R.drawable.default_130x130, defaultBtp, -1);
		product_name.setText(product.Name);
		product_price.setText("￥" + product.Price);
		// Unit suffix after the price, e.g. UnitNum 500 and UnitName "g" give "/500g".
		product_sp.setText("/" + product.UnitNum + product.UnitName);
		product_desc.setText("" + product.Description);
		// Add-to-cart is red and clickable only when the response reports IsBussiness; otherwise
		// it is grey and ignores taps.
		if(mGetNearbyProductByIDResponse.IsBussiness)
		{
			add_cart.setBackgroundResource(R.drawable.sr_add_cart_red);
			add_cart.setClickable(true);
		}
		else
		{
			add_cart.setBackgroundResource(R.drawable.sr_add_cart_gray);
			add_cart.setClickable(false);
		}
	}

	public void updateComment()
	{
		mShopCommentList.addAll(mCommentPageListResponse.ShopCommentPageList.getEntity());
		// The count label shows the server total, not how many comments have been loaded so far.
		comment_num.setText("商品评价(" + mCommentPageListResponse.ShopCommentPageList.getTotal() + ")");
		adapter.notifyDataSetChanged();
	}

	/** 初始化 actionBar */
	@SuppressLint("Recycle")
	void initActionBar()
	{
		int[] abSzAttr = new int[] { android.R.attr.actionBarSize };
		// Reads the theme's action bar height so the scroll view starts fading its action bar at
		// that offset.
		float height = getBaseContext().obtainStyledAttributes(abSzAttr).getDimension(0, 0);
		fadingScrollView.setFadingOffset((int) height);
		actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.view_sr_product_actionbar);
		ColorDrawable bgDrawable = new ColorDrawable(this.getResources().getColor(R.color.green));
		
		fadingScrollView.bindingActionBar(actionBar,tintManager);
		// Any exception from setting the background is only printed, so initView carries on.
		try
		{
			fadingScrollView.setActionBarBgDrawable(bgDrawable);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Needs the product's NearbyProductID, so it is called only after the product fetch succeeds.
	 */
	public void initCommentRequest()
	{
		request.put("PageIndex", PageIndex);
		request.put("PageSize", PageSize);
		request.put("NearbyProductID", mGetNearbyProductByIDResponse.Product.NearbyProductID);
		
	}

	public void GetNearbyProductByID()
	{
		aq.transformer(new GsonTransformer()).ajax("http://203.0.113.10:8088/Nearby/GetNearbyProductByID?productID=" + mProductID, GetNearbyProductByIDResponse.class, new AjaxCallback<GetNearbyProductByIDResponse>()
		{
			@Override
			public void callback(String url, GetNearbyProductByIDResponse response, AjaxStatus status)
			{
				// On a null response or nonzero IsError nothing happens, so no comments are
				// requested either.
				if (response != null && response.IsError == 0)
				{
					response.Recombine();
					mGetNearbyProductByIDResponse = response;// 记录数据，供之后使用。
					updateView();
					initCommentRequest();
					// Comments are chained after the product because their request needs the
					// product ID.
					GetShopCommentPageList();
				}
			}
		});
	}

	public void GetShopCommentPageList()
	{
		AQuery aq2 = aq;
		// The progress dialog appears only for the first page; later pages show the pull-up
		// indicator instead.
		if(PageIndex==1)
		{
			aq2=aq.progress(dialog);
		}
		aq2.transformer(new GsonTransformer()).ajax("http://203.0.113.10:8088/Nearby/GetShopCommentPageList", getRequestEntry(request), GetShopCommentPageListResponse.class, new AjaxCallback<GetShopCommentPageListResponse>()
		{
			@Override
			public void callback(String url, GetShopCommentPageListResponse response, AjaxStatus status)
			{
				// Stops the pull-up indicator on every outcome, including failure.
				fadingScrollView.onRefreshComplete();
				// A failed later page rolls PageIndex back so the next pull-up retries it, e.g.
				// page 3 failing leaves PageIndex 2 in both the field and the request; page 1 is
				// never rolled back.
				if ((response == null || response.IsError != 0) && PageIndex > 1) request.put("PageIndex", --PageIndex);
				if (response != null && response.IsError == 0)
				{
					mCommentPageListResponse = response;
					updateComment();
					setNoMoreLables(response);
				}
			}
		}.header("Content-Type", "application/json;charset=UTF-8").method(AQuery.METHOD_POST));
	}

	/**
	 * Increments before requesting; the callback undoes this if the page fails.
	 */
	public void loadMore()
	{
		PageIndex += 1;
		request.put("PageIndex", PageIndex);
		GetShopCommentPageList();
	}

	/**
	 * Disables pulling once the loaded page is the last, e.g. total 45 with PageSize 20 gives
	 * ceil(2.25) = 3, so mode turns off when PageIndex reaches 3; a total of 0 gives 0, disabling
	 * it after the first page.
	 */
	public void setNoMoreLables(GetShopCommentPageListResponse response)
	{
		double total = 1.0f * response.ShopCommentPageList.getTotal();
		double pagesize = 1.0f * PageSize;
		if (Math.ceil(total / pagesize) <= PageIndex)
		{
			fadingScrollView.setMode(PullToRefreshBase.Mode.DISABLED);
		}
	}
	
	public void function_goCart(View v)
	{
		Intent intent=new Intent(this,SrCartActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Ignored until the product has loaded; closing the picker always refreshes the cart display,
	 * whatever was chosen.
	 */
	public void function_AddCart(View v)
	{
		if (mGetNearbyProductByIDResponse == null)
		{
			return;
		}
		popView = new SrProductSpecSelectView(this, mGetNearbyProductByIDResponse.Product);
		popView.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		popView.setOnDismissListener(new PopupWindow.OnDismissListener()
		{
			@Override
			public void onDismiss()
			{
				updateCart();
			}
		});
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		updateCart();
	}
	
	/**
	 * Re-reads the cart from the cache on each call, so changes made by other screens show up on
	 * resume.
	 */
	public void updateCart()
	{
		Carts=(CacheCart) mCache.getAsObject("cache_sr_cart");
		int CartProductNum=Carts.getCartNum();
		double CartProductAllMoney=Carts.getCartAllMoney();
		if(CartProductNum!=0)
		{
			// Counts above 99 are shown as "99", e.g. 120 items still shows "99".
			if(CartProductNum>99)
			{
				buyNumView.setText("99");
			}
			else
			{
				buyNumView.setText(""+CartProductNum);
			}
			buyNumView.show();
			all_money.setVisibility(View.VISIBLE);
			submit.setClickable(true);
			submit.setBackgroundResource(R.drawable.selector_btn_fd6c03_gray);
		}
		else
		{
			all_money.setVisibility(View.INVISIBLE);
			buyNumView.hide();
			submit.setClickable(false);
			submit.setBackgroundResource(R.color.gray);
		}
		
		// The total is formatted to two decimals even when hidden, e.g. 12.5 becomes "￥12.50".
		all_money.setText("￥" + String.format("%.2f", CartProductAllMoney));
	}
	
	@Override
    public void onBackPressed() {
		Carts=(CacheCart) mCache.getAsObject("cache_sr_cart");
		// Only the nearby entry with items in the cart asks; confirming empties the list, writes
		// it back to the cache and then goes back, while cancel stays on the page.
		if(mFrom==1&&Carts.list.size()>0)
		{
			new SrTipOrderOptDialog(this, "返回后，购物车将清空，请确认是否继续退出？", new SrTipOrderOptDialog.ITipBox() {
				
				@Override
				public void sure() {
					Carts.list.clear();
					mCache.put("cache_sr_cart", Carts);
					SrProductDetailActivity.super.onBackPressed();
				}
				
				@Override
				public void cancel() {
					
				}
			}).show();
		}
		else
		{
			super.onBackPressed();
		}
    }

}
