/*
 * Shows the cached shopping cart as a list and keeps the total, the checkout button and the bottom
 * bar in step with it. onCreate only finds the views, while onResume reloads the cart from mCache
 * under "cache_sr_cart" and rebuilds the adapter, so changes made on other screens show up when
 * the user comes back. Every change to the total goes through onMoneyChange, which turns the
 * controls on or off. Clearing asks for confirmation, then writes an empty CacheCart back to the
 * same cache key.
 */
package com.ralritec.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralritec.entity.sr.CacheCart;
import com.ralritec.entity.sr.NearbyProduct;
import com.ralritec.view.SelectBoxDialog;
import com.ralritec.view.adapter.SrCartAdapter;
import com.cailongwang.R;

import java.util.ArrayList;
import java.util.List;

public class SrCartActivity extends BaseActivity{
	
	//商品列表
	private List<NearbyProduct> mProductList =new ArrayList<NearbyProduct>();
	//列表所用适配器
	private SrCartAdapter adapter;
	//项目列表
	private ListView sr_cart_list;
	//清空购物车按钮
	private TextView clean;
	//合计
	private TextView all_money;
	//结算按钮
	private Button submit;
	//底部整体布局
	private RelativeLayout ly_bottom;
	//购物车缓存数据
	private CacheCart Carts;
	//列表空视图
	private View v_empty;
	//列表空视图文本
	private TextView tx_empty;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sr_cart);
		initView();
	}
	/**
	 * Copies the cached cart's items into mProductList in place, so the adapter built in
	 * initViewData and the clear in function_CleanAll both work on the same list object.
	 */
	public void initData() {
		Carts=(CacheCart) mCache.getAsObject("cache_sr_cart");
		mProductList.clear();
		mProductList.addAll(Carts.list);
	}
	public void initView() {
		// The empty view is added to the ListView's parent because setEmptyView only toggles
		// visibility and does not attach the view itself.
		v_empty=LayoutInflater.from(this).inflate(R.layout.view_empty, null);
		v_empty.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		tx_empty=(TextView) v_empty.findViewById(R.id.tx_empty);
		tx_empty.setText("购物篮空空如也!");
		sr_cart_list=(ListView) findViewById(R.id.sr_cart_list);
		((ViewGroup)sr_cart_list.getParent()).addView(v_empty);
		sr_cart_list.setEmptyView(v_empty);
		all_money=(TextView) findViewById(R.id.all_money);
		ly_bottom=(RelativeLayout) findViewById(R.id.ly_bottom);
		submit=(Button) findViewById(R.id.submit);
		clean=(TextView)findViewById(R.id.clean);
	}
	/**
	 * Builds a new adapter on every resume. Its callback re-reads the cart from the cache rather
	 * than using Carts, because the total must reflect what was last stored after the list reports
	 * a change.
	 */
	public void initViewData() {
		all_money.setText("￥"+String.format("%.2f", Carts.getCartAllMoney()));
		onMoneyChange(Carts.getCartAllMoney());
		adapter=new SrCartAdapter(this,mProductList, new SrCartAdapter.IDataChange(){
			@Override
			public void onDataChange() {
				CacheCart cart=(CacheCart) mCache.getAsObject("cache_sr_cart");
				onMoneyChange(cart.getCartAllMoney());
			}			
		});
		sr_cart_list.setAdapter(adapter);
	}
	
	public void function_goOrder(View v){
		Intent intent=new Intent(this,SrOrderActivity.class);
		startActivity(intent);
	}
	/**
	 * The cart is only cleared when sure() is called. cancel() leaves both the cache and the list
	 * untouched.
	 */
	public void function_CleanAll(View v){
		new SelectBoxDialog(this, new SelectBoxDialog.ISelectBox() {
			@Override
			public void sure() {
				// A new CacheCart replaces the stored one, and its total feeds onMoneyChange,
				// which hides the bottom bar and disables checkout.
				CacheCart cache=new CacheCart();
				mCache.put("cache_sr_cart",cache); 
				mProductList.clear();
				adapter.notifyDataSetChanged();
				onMoneyChange(cache.getCartAllMoney());
			}
			@Override
			public void cancel() {}
		}).show("提示","是否需要清空购物车？");
	}
	/**
	 * 购物篮总金额变化
	 */
	public void onMoneyChange(double money){
		// A total of 12.5 is shown as "￥12.50". A total of exactly 0 takes the else branch, so the
		// user cannot check out or clear an empty cart.
		all_money.setText("￥"+String.format("%.2f", money));
		if(money>0){
			submit.setClickable(true);
			submit.setBackgroundResource(R.drawable.selector_btn_fd6c03_gray);
			clean.setVisibility(View.VISIBLE);
			ly_bottom.setVisibility(View.VISIBLE);
		} else {
			submit.setClickable(false);
			submit.setBackgroundResource(R.color.gray);
			clean.setVisibility(View.GONE);
			ly_bottom.setVisibility(View.GONE);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		initData();
		initViewData();
	}
}
