/*
 * Lets the user pick an address from their saved list, edit or delete entries through a swipe
 * menu, add a new one, or fall back to the current located position. initData reads the cached
 * selection, login token and customer, plus the "from" and "ShopID" extras. initView builds an
 * adapter around the shared mAddresses list, and GetCustomerAddressList refills that same list, so
 * notifyDataSetChanged redraws it. A picked address is written to the cache under "cache_sr_addr"
 * and the activity finishes with result 1. Choosing the located position finishes with result 2,
 * and pressing back returns ResultCode.
 */
package com.ralritec.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ralritec.entity.BaseResponse;
import com.ralritec.entity.Customer;
import com.ralritec.entity.CustomerLoginResponse;
import com.ralritec.entity.sr.CacheAddr;
import com.ralritec.entity.sr.GetSrCustomerAddressListResponse;
import com.ralritec.entity.sr.SrCustomerAddress;
import com.ralritec.util.GsonTransformer;
import com.ralritec.util.Utils;
import com.ralritec.view.adapter.SrAddrListAdapter;
import com.ralritec.view.swipemenulistview.SwipeMenu;
import com.ralritec.view.swipemenulistview.SwipeMenuCreator;
import com.ralritec.view.swipemenulistview.SwipeMenuItem;
import com.ralritec.view.swipemenulistview.SwipeMenuListView;
import com.cailongwang.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class SrSwitchAddrActivity extends BaseActivity {

	/**
	 * Result sent when back is pressed: 0 by default, set to 1 once a child screen returns result
	 * 1, so the caller can tell that the list changed.
	 */
	private int ResultCode = 0;

	private TextView v_title1;
	private View v_diver1;

	/** 当前地址 */
	private RelativeLayout ly_location;
	private View ly_location_dd;

	/** 用户登录令牌 */
	private String token;

	/** 用户信息 */
	private Customer mCustomer;

	/** 地址列表 */
	private List<SrCustomerAddress> mAddresses = new ArrayList<SrCustomerAddress>();

	/** 地址列表 */
	private SwipeMenuListView addr_list;

	/** 缓存选中地址 */
	private CacheAddr CAddr;

	/**
	 * Wraps mAddresses itself, so every change to that list must be followed by
	 * notifyDataSetChanged to reach the screen.
	 */
	private SrAddrListAdapter adapter;

	/** 1:普通获取地址; 2:送货地址 */
	private int from = 1;

	/** 店铺ID */
	private int ShopID = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sr_switch_addr);
		initData();
		initView();
		GetCustomerAddressList();
	}

	/**
	 * Must run before initView, because initView reads CAddr and from. ShopID stays -1 when the
	 * caller passes none.
	 */
	public void initData() {
		CAddr = (CacheAddr) mCache.getAsObject("cache_sr_addr");
		from = getIntent().getIntExtra("from", 1);
		ShopID = getIntent().getIntExtra("ShopID", -1);
		token = mCache.getAsString("token");
		CustomerLoginResponse req = (CustomerLoginResponse) mCache
				.getAsObject("CustomerLoginResponse");
		if (req != null) {
			mCustomer = req.Customer;
		}
	}

	public void initView() {
		v_diver1 = findViewById(R.id.v_diver1);
		v_title1 = (TextView) findViewById(R.id.v_title1);
		// In delivery mode (from 2) the current-location rows are hidden, so only saved addresses
		// can be chosen.
		if (from == 2) {
			ly_location_dd = findViewById(R.id.ly_location_dd);
			ly_location_dd.setVisibility(View.GONE);
			ly_location = (RelativeLayout) findViewById(R.id.ly_location);
			ly_location.setVisibility(View.GONE);
		}
		addr_list = (SwipeMenuListView) findViewById(R.id.addr_list);
		// The adapter gets the selected address ID so it can mark that row; 0 is passed when
		// nothing is selected yet.
		if (CAddr.SelectedAddr != null) {
			adapter = new SrAddrListAdapter(this, mAddresses, from,
					CAddr.SelectedAddr.CustomerAddressID);
		} else {
			adapter = new SrAddrListAdapter(this, mAddresses, from, 0);
		}

		addr_list.setAdapter(adapter);
		// Each row gets two 80dp swipe buttons. Their order matters because the menu click handler
		// treats index 0 as edit and index 1 as delete.
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem editItem = new SwipeMenuItem(
						getApplicationContext());
				editItem.setBackground(R.color.white);
				editItem.setWidth(Utils.dip2px(getBaseContext(), 80));
				editItem.setIcon(R.drawable.sr_edit);
				menu.addMenuItem(editItem);
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				deleteItem.setBackground(R.color.white);
				deleteItem.setWidth(Utils.dip2px(getBaseContext(), 80));
				deleteItem.setIcon(R.drawable.sr_delete);
				menu.addMenuItem(deleteItem);
			}
		};
		// set creator
		addr_list.setMenuCreator(creator);
		addr_list
				.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
					@Override
					public void onMenuItemClick(int position, SwipeMenu menu,
							int index) {
						switch (index) {
						case 0:
							Intent intent = new Intent(SrSwitchAddrActivity.this, SrEditAddrActivity.class);
							intent.putExtra("data", mAddresses.get(position));
							// onActivityResult switches on resultCode, not on this request code,
							// so an edit that returns 1 reloads the list and sets ResultCode to 1.
							startActivityForResult(intent, 2);
							break;
						case 1:
							DeleteCustomerAddress(mAddresses.get(position));
							break;
						}
					}
				});
		addr_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row id, cast to int, is used as the index into mAddresses.
				SrCustomerAddress item = mAddresses.get((int) id);
				// In delivery mode only addresses with IsWithin set can be picked; in any other
				// mode every address can be.
				if (item.IsWithin || from != 2) {
					// Tapping the address that is already selected does nothing, and the screen
					// stays open.
					if (CAddr.SelectedAddr == null
							|| CAddr.SelectedAddr.CustomerAddressID != item.CustomerAddressID) {
						// 变更地址
						item.IsSelected = 1;
						view.findViewById(R.id.icon).setBackgroundResource(
								R.drawable.sr_selected);
						CAddr.SelectedAddr = item;
						// The choice is persisted before finishing, so screens that read
						// "cache_sr_addr" afterwards see the new address.
						mCache.put("cache_sr_addr", CAddr);
						setResult(1); // 变更地址
						finish();
					}
				} else {
					toast("当前地址不在配送范围内");
				}
			}
		});
	}

	public void initViewData() {
	}

	/** 点击定位地址 */
	public void function_Location(View v) {
		// Result 2 tells the caller to use the located position instead of a saved address.
		setResult(2); // 变更到当前定位地址
		finish();
	}

	/** 添加地址 */
	public void function_Add(View v) {
		// Without a token the login screen opens with request code 3. onActivityResult reloads the
		// token and the list when it returns result 0.
		if (token != null) {
			Intent intent = new Intent(this, SrAddAddrActivity.class);
			startActivityForResult(intent, 1);
		} else {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivityForResult(intent, 3);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A login that returns 0 reloads the token, the customer and the list. Otherwise result 1
		// from add or edit reloads the list and marks ResultCode 1, result 2 only reloads, and any
		// other result is ignored.
		if (requestCode == 3 && resultCode == 0) {
			token = mCache.getAsString("token");
			CustomerLoginResponse req = (CustomerLoginResponse) mCache
					.getAsObject("CustomerLoginResponse");
			if (req != null) {
				mCustomer = req.Customer;
			}
			GetCustomerAddressList();
		} else {
			switch (resultCode) {
			case 1:
				GetCustomerAddressList();
				ResultCode = 1;
				break;
			case 2:
				GetCustomerAddressList();
				break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		setResult(ResultCode);
		finish();
	};

	/** 获取地址列表 */
	public void GetCustomerAddressList() {

		// When the user is not logged in, no request is sent and mAddresses keeps its current
		// contents.
		if (token != null) {

			HashMap<String, Object> request = new HashMap<String, Object>();
			request.put("CustomerID", mCustomer.CustomerID);
			request.put("Status", 1);
			request.put("Type", 1);
			// ShopID is sent only when the caller supplied one; the default -1 leaves it out of
			// the request.
			if (ShopID != -1) {
				request.put("ShopID", ShopID);
			}

			aq.transformer(new GsonTransformer())
					.progress(dialog)
					.ajax("http://203.0.113.10:8088/Customer/GetCustomerAddressList?token="
									+ token, getRequestEntry(request),
							GetSrCustomerAddressListResponse.class,
							new AjaxCallback<GetSrCustomerAddressListResponse>() {

								@Override
								public void callback(
										String url,
										GetSrCustomerAddressListResponse object,
										AjaxStatus status) {
									// On a null or error response the list is left unchanged and
									// no message is shown.
									if (object != null && object.IsError == 0) {
										mAddresses.clear();
										// The server list is reversed in place before copying, so
										// rows appear in the opposite order to the response; for
										// example, server order A, B, C shows as C, B, A.
										Collections
												.reverse(object.CustomerAddressList);
										mAddresses
												.addAll(object.CustomerAddressList);
										onEmpty();
										// 更新地址列表和当前选中地址列表
										adapter.notifyDataSetChanged();
									}
								}
							}.header("Content-Type",
									"application/json;charset=UTF-8").method(
									AQuery.METHOD_POST));
		}
	}

	/** 删除地址 */
	public void DeleteCustomerAddress(final SrCustomerAddress item) {
		// Delete is a GET with the address ID in the path and the token in the query. The row is
		// removed locally only after the server reports success.
		aq.transformer(new GsonTransformer())
				.progress(dialog)
				.ajax("http://203.0.113.10:8088/Customer/DeleteCustomerAddress/"
								+ item.CustomerAddressID + "?token=" + token,
						BaseResponse.class, new AjaxCallback<BaseResponse>() {

							@Override
							public void callback(String url,
									BaseResponse object, AjaxStatus status) {
								if (object != null && object.IsError == 0) {
									toast("删除成功");
									// 从列表中移除地址
									mAddresses.remove(item);
									// 根据列表是否为空切换提示段落
									onEmpty();
									// 更新地址列表和当前选中地址列表
									adapter.notifyDataSetChanged();
									// 判断删除地址是否当前选中地址
									CacheAddr CAddr = (CacheAddr) mCache
											.getAsObject("cache_sr_addr");
									if (CAddr.SelectedAddr != null
											&& item.CustomerAddressID == CAddr.SelectedAddr.CustomerAddressID) {
										CAddr.SelectedAddr = null;
										mCache.put("cache_sr_addr", CAddr);
									}
								} else {
									toast("删除失败，请稍候重试");
								}
							}
						}.header("Content-Type",
								"application/json;charset=UTF-8").method(
								AQuery.METHOD_GET));
	}

	/** 是否显示提示段落 */
	public void onEmpty() {
		// The list title and divider are shown only while at least one address exists.
		if (mAddresses.size() == 0) {
			v_title1.setVisibility(View.GONE);
			v_diver1.setVisibility(View.GONE);
		} else {
			v_title1.setVisibility(View.VISIBLE);
			v_diver1.setVisibility(View.VISIBLE);
		}
	}
}
