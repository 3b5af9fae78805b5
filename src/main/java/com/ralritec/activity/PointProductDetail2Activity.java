/*
 * Shows one product priced in points (金币) and lets the user share it, open its shop or go on to
 * place an order. onCreate runs initData first, because initView reads the PointFiter extra that
 * initData loads. GetProductByID then fetches the product, and its callback stores mProduct and
 * calls updateView to fill the views and the tab pager. The click handlers read mProduct, so they
 * work as intended only after that callback has run. function_share returns early until then.
 */
package com.ralritec.activity;

import android.content.Intent;
import android.graphics.Color;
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
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ralritec.entity.Customer;
import com.ralritec.entity.CustomerLoginResponse;
import com.ralritec.entity.GetProductByIDResponse;
import com.ralritec.entity.Product;
import com.ralritec.entity.ShareModel;
import com.ralritec.util.GsonTransformer;
import com.ralritec.util.Utils;
import com.ralritec.view.CViewPager;
import com.ralritec.view.ProductFlipperView;
import com.ralritec.view.ProgressDialog;
import com.ralritec.view.adapter.ProductDetailTabPageIndicatorAdapter;
import com.ralritec.view.business.SharePop;
import com.cailongwang.R;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.viewpagerindicator.TabPageIndicator;

import java.util.Arrays;
import java.util.List;

public class PointProductDetail2Activity extends BaseFragmentActivity
{
	/**
	 * Overwritten from the intent in initData before initView runs. A value of 2 makes initView
	 * grey out the order button.
	 */
	private int PointFiter = 1;

	private Customer mCustomer;
	private String token;
	private Integer CartProductNum;
	private Product mProduct;
	private ShareModel mShareModel;
	private ProductFlipperView product_flipper;
	private TextView product_name,sub_title, product_price, older_product_price, tx_pr_desc, tx_pr_spec, tx_pr_disp_date, tx_pr_disp_scop,
			tx_pr_disp_fee, shop_name;
	private LinearLayout ly_older_price;
	private RelativeLayout ly_pr_desc, ly_pr_spec, ly_pr_disp_date, ly_pr_disp_scop, ly_pr_disp_fee;

	private ImageView shop_logo;
	private RatingBar shop_level;

	private int currentProductID;

	private TabPageIndicator indicator;
	private CViewPager pager;
	public PullToRefreshScrollView refresh_scroll_view; 

	private ProductDetailTabPageIndicatorAdapter mIndicatorAdapter;
	private String[] titls = { "商品描述", "商品评价", "售后服务" };
	private ProgressDialog dialog;// 进度条

	private SharePop mSharePop;

	private Button product_detail_place_order ;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_point_product_detail2);

		initData();
		initView();

		GetProductByID(currentProductID);
	}

	public void initView()
	{
		
		mSharePop = new SharePop(this);
		
		product_flipper = (ProductFlipperView) findViewById(R.id.product_flipper);
		// The cast requires the flipper's parent to be a LinearLayout. The height is fixed at
		// 240dp whatever the screen width.
		LinearLayout.LayoutParams lp = ( LinearLayout.LayoutParams )product_flipper.getLayoutParams();  
		lp.height = Utils.dip2px(this, 240);
		product_flipper.mScale = 1.0f;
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
		// Sets the rating bar to the intrinsic height of the rating drawable, so the stars are
		// drawn at their natural size rather than stretched by the layout.
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, d.getIntrinsicHeight());
		shop_level.setLayoutParams(p);

		indicator = (TabPageIndicator) findViewById(R.id.indicator);
		pager = (CViewPager) findViewById(R.id.pager);
		pager.setScanScroll(false);
		
		refresh_scroll_view = (PullToRefreshScrollView) findViewById(R.id.refresh_scroll_view);
		

		product_detail_place_order = (Button) findViewById(R.id.product_detail_place_order);
		// For PointFiter 2 the order button is disabled, relabelled 评价中 and greyed (rgb
		// 153,153,153), the same state updateView applies when stock runs out.
		if(PointFiter == 2 )
		{
			product_detail_place_order.setClickable(false);
			product_detail_place_order.setText("评价中");
			product_detail_place_order.setBackgroundColor(Color.rgb(153, 153, 153));
		}
	}

	/**
	 * Reads login state from the cache: a null token means not logged in, which function_makeOrder
	 * checks. A missing cart count becomes 0, and a missing ProductID extra falls back to 1.
	 */
	public void initData()
	{
		// 获取用户信息
		token = (String)mCache.getAsString("token");
		CustomerLoginResponse res = (CustomerLoginResponse) mCache.getAsObject("CustomerLoginResponse");
		if (null != res)
			mCustomer = res.Customer;
		CartProductNum = (Integer) mCache.getAsObject("CartProductNum");
		CartProductNum = CartProductNum == null ? 0 : CartProductNum;//没有默认为0

		currentProductID = getIntent().getIntExtra("ProductID", 1);
		PointFiter = getIntent().getIntExtra("PointFiter", 1);
	}

	/**
	 * Runs only from the fetch callback once mProduct is set. It assumes ProductPriceList has at
	 * least one entry and that Shop is non-null.
	 */
	public void updateView()
	{
		product_flipper.setData(mProduct.getAlbumList());
		product_name.setText(mProduct.ProductName);

		if(mProduct.SubTitle!=null&&mProduct.SubTitle.length()>0)
		{
			sub_title.setVisibility(View.VISIBLE);
			sub_title.setText(mProduct.SubTitle);
		}
		else 
			sub_title.setVisibility(View.GONE);
		
		//金币: 999/袋(500g)
		String price = "金币: "+mProduct.ProductPriceList.get(0).getPrice();
		// Example: with price "金币: 999" (7 chars) the text is "金币: 999/袋(500g)". The 14sp span
		// covers chars 0–8, so it includes the slash. The orange span covers chars 0–7, the price
		// only, and the rest keeps the view's default style.
		SpannableString sp = new SpannableString(price+"/"+mProduct.getSpecification()+mProduct.UnitRate);  
		sp.setSpan(new AbsoluteSizeSpan(14,true), 0, price.length()+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
		sp.setSpan(new ForegroundColorSpan(Color.parseColor("#ff6800")), 0, price.length(),  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
		product_price.setText(sp);
		ly_older_price.setVisibility(View.VISIBLE);
		// The cash price is shown with two decimals, so 12.5 becomes "￥12.50" followed by the same
		// spec and unit as the points price.
		older_product_price.setText("￥" + String.format("%.2f", mProduct.Price)+"/"+mProduct.getSpecification()+mProduct.UnitRate);

		if(mProduct.Description!=null&&mProduct.Description.length()>0)
		{
			ly_pr_desc.setVisibility(View.VISIBLE);
			tx_pr_desc.setText(mProduct.Description);
		}
		else
		{
			ly_pr_desc.setVisibility(View.GONE);
		}
		tx_pr_spec.setText(mProduct.getSpecification()+mProduct.UnitRate);
		tx_pr_disp_date.setText(mProduct.getDeliveryDate());
		tx_pr_disp_scop.setText(mProduct.Shop.getDeliveryRang());
		// The shop logo uses the file cache but not the memory cache and is downsampled to an 80dp
		// target width.
		aq.id(shop_logo).image(mProduct.Shop.Logo, false, true, Utils.dip2px(this, 80), 0, null, -1);
		shop_name.setText(mProduct.Shop.Name);
		shop_level.setRating(mProduct.Shop.Level);
		
		// A stock of zero or less disables ordering in the same way as PointFiter 2.
		if(mProduct.Stock<=0)
		{
			product_detail_place_order.setClickable(false);
			product_detail_place_order.setText("评价中");
			product_detail_place_order.setBackgroundColor(Color.rgb(153, 153, 153));
		}
		
		
		// The adapter is built only on the first load. Later loads pass the new product through
		// notifyDataSetChanged2, and the pager is then re-attached either way.
		if (mIndicatorAdapter == null)
		{
			mIndicatorAdapter = new ProductDetailTabPageIndicatorAdapter(getSupportFragmentManager(), Arrays.asList(titls), mProduct,
					PointProductDetail2Activity.this);
		}
		else
		{
			mIndicatorAdapter.notifyDataSetChanged2(mProduct);
		}

		pager.setAdapter(mIndicatorAdapter);
		pager.setOffscreenPageLimit(1);
		indicator.setViewPager(pager);
		indicator.setCurrentItem(0);

	}

	/**
	 * Shows the progress dialog, then requests the product with a Gson transformer so the callback
	 * receives a parsed GetProductByIDResponse. The dialog is dismissed on every reply. A null
	 * response shows no message, and a response with a non-zero IsError shows its ErrorMessage as
	 * a toast.
	 */
	public void GetProductByID(int ProductID)
	{
		dialog = ProgressDialog.createDialog(this);
		dialog.show();

		AQuery aq2 = aq.transformer(new GsonTransformer());
		String url = "http://203.0.113.10:8088/Product/GetProductByID/" + ProductID;
		aq2.ajax(url, GetProductByIDResponse.class, new AjaxCallback<GetProductByIDResponse>()
		{
			@Override
			public void callback(String url, GetProductByIDResponse response, AjaxStatus status)
			{
				dialog.dismiss();
				if (null != response && response.IsError == 0)
				{
					mProduct = response.Product;
					// Replaces the requested ID with the ID the server returned.
					currentProductID = mProduct.ProductID;
					updateView();
				}
				else if (null != response)
				{
					toast(response.ErrorMessage);
				}
			}
		});
	}

	
	
	public void function_goShop(View v)
	{
		Intent intent = new Intent(this, ShopHomeActivity.class);
		intent.putExtra("ShopID", mProduct.ShopID);
		startActivity(intent);
	}

	/**
	 * Re-runs initData so that a login finished after this screen opened is picked up from the
	 * cache before the token is checked.
	 */
	public void function_makeOrder(View v)
	{
		initData();

		if (token==null)
		{
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		}
		else
		{
			Intent intent = new Intent(this, PointProductOrderActvity.class);
			intent.putExtra("Customer", mCustomer);
			intent.putExtra("Product", mProduct);
			startActivity(intent);
		}
	}
	
	public void function_share(View v)
	{
		if (mProduct == null)
			return;
		getShareModel();
		mSharePop.setShareContent(mShareModel);
		mSharePop.showAtLocation(v, Gravity.BOTTOM, 0, 0);
	}
	
	/**
	 * Reuses a single ShareModel across shares and refreshes its text and link from mProduct. pic
	 * is updated only when the album has images; otherwise it keeps its previous value.
	 */
	private void getShareModel()
	{
		if (mShareModel == null)
			mShareModel = new ShareModel();

		mShareModel.content = mProduct.ProductName;
		mShareModel.title = mProduct.ProductName;
		mShareModel.url = "http://m.shop.example/Shop/IntegralProduct?id="
				+ mProduct.ProductID;
		
		List<String> pics = mProduct.getAlbumList();
		if(pics != null && pics.size()!=0)
			mShareModel.pic=pics.get(0);
	}

	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		// 不保存实例状态
	}
	
	
}
