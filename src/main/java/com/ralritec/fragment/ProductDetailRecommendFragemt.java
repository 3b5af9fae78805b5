/*
 * Shows up to six recommended products from the same shop as the current product in a grid. It
 * fills the grid from a cached response at once, then posts a request. On success it stores the
 * response under one fixed cache key and rebuilds the grid from it. Because that key is shared by
 * every product, the grid first shows whatever the last successful request stored.
 */
package com.ralritec.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ralritec.activity.CommonProductDetail2Activity;
import com.ralritec.entity.GetProductPageListResponse;
import com.ralritec.entity.Product;
import com.ralritec.util.ACache;
import com.ralritec.util.GsonTransformer;
import com.ralritec.view.CGridView;
import com.ralritec.view.adapter.ProductGridRecommendViewAdapter;
import com.cailongwang.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("ValidFragment")
public class ProductDetailRecommendFragemt extends BaseFragment {

	public static final String Cache_ProductDetailRecommend="ProductDetailRecommend";
	private ACache aCache;
	private AQuery aq;
	private Product mProduct;
	private List<Product> productList=new ArrayList<Product>();
	private CGridView product_detail_recommend_grid;
	private ProductGridRecommendViewAdapter adapter;
	private Context context;
	
	public ProductDetailRecommendFragemt() {
	}
	
	/**
	 * context must be a CommonProductDetail2Activity, since updateView casts it when building the
	 * adapter.
	 */
	public ProductDetailRecommendFragemt(Product mProduct,Context context) {
		this.mProduct = mProduct;
		this.context=context;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_product_detail_recommend, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// AQuery and ACache are created before updateView and GetProductPageList, which both use
		// them.
		aq=new AQuery(view.getContext());
		aCache=ACache.get(view.getContext());
		initView(view);
		updateView();
		GetProductPageList();
	}
	
	public void initView(View rootView) {
		product_detail_recommend_grid=(CGridView) rootView.findViewById(R.id.product_detail_recommend_grid);
	}
	
	public void updateView() {
		// The list is cleared and refilled and a new adapter is set on every call, so calling this
		// again after a response replaces the grid instead of appending to it.
		productList.clear();
		GetProductPageListResponse cache=(GetProductPageListResponse) aCache.getAsObject(Cache_ProductDetailRecommend);
		if (cache!=null) {
			productList.addAll(cache.ProductPageList.getEntity());
		}
		adapter=new ProductGridRecommendViewAdapter(getActivity(), productList,(CommonProductDetail2Activity)context);
		product_detail_recommend_grid.setAdapter(adapter);
	}
	
	//获取推荐商品列表
	public void GetProductPageList() {
		if (mProduct == null)
			return;
		HashMap<String, Object> request=new HashMap<String,Object>();
		request.put("ShopID", mProduct.ShopID);
		request.put("ProductType", 1);
		request.put("ProductIndicator", 3);
		// Always asks for the first page of six items; ProductType and ProductIndicator are sent
		// as fixed values.
		request.put("PageIndex", 1);
		request.put("PageSize", 6);
		
		aq.transformer(new GsonTransformer())
		.ajax("http://203.0.113.10:8088/Product/GetProductPageList", getRequestEntry(request), GetProductPageListResponse.class, new AjaxCallback<GetProductPageListResponse>(){
			@Override
			public void callback(String url, GetProductPageListResponse response, AjaxStatus status) {
				//请求失败时保留当前数据
				if (response==null||response.IsError!=0) {
					return;
				}
				// The cache is written before updateView, which reads the grid contents back from
				// it.
				aCache.put(Cache_ProductDetailRecommend, response);
				updateView();
			}
		}.header("Content-Type", "application/json;charset=UTF-8").method(AQuery.METHOD_POST));
	}
	
}
