/*
 * Shows the customer's saved addresses with the default one first, and sends delete and
 * set-default requests for individual addresses. The list is built from a
 * GetCustomerAddressListResponse cached under Cache_GetCustomerAddressList. onCreate shows the
 * cached copy at once and then refreshes it from the server. Every change writes the cache first
 * and then calls updateView, which rebuilds list from that cache. Because onResume also calls
 * updateView, a cache entry written while this screen is hidden shows up when it returns.
 */
package com.ralritec.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ralritec.entity.BaseResponse;
import com.ralritec.entity.Customer;
import com.ralritec.entity.CustomerAddress;
import com.ralritec.entity.CustomerLoginResponse;
import com.ralritec.entity.GetCustomerAddressListResponse;
import com.ralritec.entity.UpdateCustomerAddressIsDefaultResponse;
import com.ralritec.util.GsonTransformer;
import com.ralritec.view.adapter.AddressListAdapter;
import com.cailongwang.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UserAddressActivity extends BaseActivity   {
	/**
	 * Public cache key under which the last address list response is stored.
	 */
	public static final String Cache_GetCustomerAddressList = "GetCustomerAddressList" ;
	private Customer mCustomer;
	private String token;
	private ListView list_address;
	private AddressListAdapter mAddressListAdapter;
	/**
	 * Backing list of the adapter; it is cleared and refilled in place and never reassigned, so
	 * the adapter always sees the same instance.
	 */
	private List<CustomerAddress> list = new ArrayList<CustomerAddress>();
	/**
	 * Read from the launching Intent's From extra, defaulting to 1; a value of 2 makes the screen
	 * close after a default address is set.
	 */
	private int From = 1 ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_address);
		initView();
		initData();
		GetCustomerAddressList() ;
	}
	private void  initView(){
		list_address = ((ListView) findViewById(R.id.list_address));
	}
	private void  initData(){
		From = getIntent().getIntExtra("From",1) ;
		token = mCache.getAsString("token");
		mCustomer = ((CustomerLoginResponse)mCache.getAsObject("CustomerLoginResponse")).Customer;
		// The cached response may be null on first use, which leaves list empty until the server
		// reply arrives.
		GetCustomerAddressListResponse response = (GetCustomerAddressListResponse)mCache.getAsObject(Cache_GetCustomerAddressList);
		if(response!=null){
			list.clear();
			sortList(response.CustomerAddressList) ;
			list.addAll(response.CustomerAddressList);
		}

		mAddressListAdapter = new AddressListAdapter(this , list);
		list_address.setAdapter(mAddressListAdapter);
	}
	public  void  updateView(){
		GetCustomerAddressListResponse response = (GetCustomerAddressListResponse)mCache.getAsObject(Cache_GetCustomerAddressList);
		if(response!=null){
			list.clear();
			sortList(response.CustomerAddressList) ;
			list.addAll(response.CustomerAddressList);
			mAddressListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Moves the default address to index 0 in place and keeps the others in order. If several
	 * addresses have IsDefault 1, the loop keeps the last one. Example: [A, B(default), C] becomes
	 * [B, A, C]. A null list, or one with no default, is left unchanged.
	 */
	private void sortList(List<CustomerAddress>  mLists  ){
		if (mLists!= null ){
			CustomerAddress mDefaultAddress = null ;
			for (CustomerAddress address : mLists){
				if (address.IsDefault == 1 )mDefaultAddress = address ;
			}
			if (mDefaultAddress != null ){
				mLists.remove(mDefaultAddress)  ;
				mLists.add(0 , mDefaultAddress) ;
			}
		}

	}
	public void function_addAddress(View v){
		Intent intent = new Intent(this ,UserAddressEditorActivity.class ) ;
		startActivity(intent);
	}
	/**
	 * 获取用户地址列表
	 */
	public void GetCustomerAddressList() {
		HashMap<String, Object> request = new HashMap<String, Object>();
		request.put("CustomerID", mCustomer.CustomerID);
		request.put("Status", 1);
		aq.transformer(new GsonTransformer()).progress(dialog)
		.ajax("http://203.0.113.10:8088/Customer/GetCustomerAddressList?token=" +token,
				getRequestEntry(request),
				GetCustomerAddressListResponse.class,

				new AjaxCallback<GetCustomerAddressListResponse>() {
			@Override
			public void callback(String url,
					GetCustomerAddressListResponse response,
					AjaxStatus status) {
				// Failures are silent here, and whatever cached list is already on screen stays.
				if (response != null && response.IsError == 0) {
					mCache.put(Cache_GetCustomerAddressList, response);
					updateView();
				}
			}

		}.header("Content-Type", "application/json;charset=UTF-8").method(AQuery.METHOD_POST)
		);
	}

	/**
	 * 删除地址
	 */
	public void DeleteCustomerAddress(final CustomerAddress item) {
		aq.transformer(new GsonTransformer()).progress(dialog)
				.ajax("http://203.0.113.10:8088/Customer/DeleteCustomerAddress/" + item.CustomerAddressID +"?token=" +token,
						BaseResponse.class,
						new AjaxCallback<BaseResponse>() {
							@Override
							public void callback(String url, BaseResponse response, AjaxStatus status) {
								if (response != null && response.IsError == 0) {
									toast("删除成功");
									GetCustomerAddressListResponse cache = (GetCustomerAddressListResponse) mCache.getAsObject(Cache_GetCustomerAddressList);
									// The local list without the deleted item becomes the cached
									// list, so updateView rebuilds from it without another server
									// call.
									list.remove(item) ;
									cache.CustomerAddressList = list;
									mCache.put(Cache_GetCustomerAddressList, cache);
									updateView();
								} else {
									toast("删除失败，请稍候重试");

								}
							}

						}.header("Content-Type", "application/json;charset=UTF-8")
								.method(AQuery.METHOD_GET));
	}
	/**
	 * 设置默认地址
	 */
	public void UpdateCustomerAddressIsDefault(final CustomerAddress item) {
		HashMap<String, Object> request = new HashMap<String, Object>();
		request.put("CustomerID", mCustomer.CustomerID);
		request.put("CustomerAddressID", item.CustomerAddressID);
		request.put("IsDefault", 1);// 0不是1是
		aq.transformer(new GsonTransformer()).progress(dialog)
				.ajax("http://203.0.113.10:8088/Customer/UpdateCustomerAddressIsDefault?token=" +token,
						getRequestEntry(request), UpdateCustomerAddressIsDefaultResponse.class,

						new AjaxCallback<UpdateCustomerAddressIsDefaultResponse>() {
							@Override
							public void callback(String url, UpdateCustomerAddressIsDefaultResponse response,
												 AjaxStatus status) {
								if (response != null && response.IsError == 0) {
									toast("设置成功");
									GetCustomerAddressListResponse cache = (GetCustomerAddressListResponse) mCache.getAsObject(Cache_GetCustomerAddressList);
									// Every flag is cleared before the chosen one is set, so
									// exactly one address is default in the cached copy; sortList
									// then moves it to the top.
									cleanDefault() ;
									item.IsDefault = 1 ;
									cache.CustomerAddressList = list;
									mCache.put(Cache_GetCustomerAddressList, cache);
									updateView();
									if(From ==2) finish();
								}else{
									toast("设置失败，请稍候重试");
								}
							}

						}.header("Content-Type", "application/json;charset=UTF-8").method(AQuery.METHOD_POST)
				);
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateView();
	}
	private void cleanDefault() {
		for (CustomerAddress item : list){
			item.IsDefault = 0 ;
		}
	}
}
