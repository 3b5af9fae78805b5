/*
 * Shows the customer's cart in a pull-to-refresh expandable list and drives editing and checkout.
 * On every resume or pull-down, initCartData asks CartController for the cart; its message reaches
 * handler, which rebuilds cartList from cartResponse, and updateView rebinds the adapter with
 * every group expanded. The header button toggles the adapter's edit mode, and saving diffs the
 * adapter's remaining carts against cartList, deletes the missing products, updates the rest and
 * restores normal mode in onEditSaveEnd. Settle sends the selected product IDs for a pre-order and
 * opens the order screen with the reply.
 */
package com.ralritec.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.ralritec.MainActivity;
import com.ralritec.activity.CommonProductOrderActivity;
import com.ralritec.entity.BaseResponse;
import com.ralritec.entity.Cart;
import com.ralritec.entity.CustomerLoginResponse;
import com.ralritec.entity.GetCartByCustomerIDResponse;
import com.ralritec.entity.GetPreCreateOrderInfoResponse;
import com.ralritec.entry.controller.BaseController;
import com.ralritec.entry.controller.CartController;
import com.ralritec.log.CLog;
import com.ralritec.util.ACache;
import com.ralritec.util.GsonTransformer;
import com.ralritec.view.ProgressDialog;
import com.ralritec.view.adapter.CartExpandableListAdapter;
import com.cailongwang.R;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;

@SuppressLint("HandlerLeak")
public class BaseCartFragment extends Fragment{
	
	private View rootView;
	private AQuery aq;
	/**
	 * Cache key for the cart reply: CartController stores under it and sends it back in
	 * Message.obj, which handler compares with currentCacheName.
	 */
	private static final String cart_list_cache = "cart_list";
	private String currentCacheName = cart_list_cache;
	private Map<String, Object> request = new HashMap<String, Object>();
	private List<Cart> cartList = new ArrayList<Cart>();
	/**
	 * Shared with CartController, which writes CartPageList into it both before and after the
	 * request; handler reads it when a message arrives.
	 */
	private GetCartByCustomerIDResponse cartResponse = new GetCartByCustomerIDResponse();//用来保存返回结果的
	private CartController cartController;
	/**
	 * The cart is fetched as one page of up to 100 items, always page 1; pull-up does nothing.
	 */
	private static final int PageSize = 100;
	private ACache aCache;
	
	private String token;
	private PullToRefreshExpandableListView mExpandableListView;
	private LinearLayout viewNone;
	
	private RelativeLayout cart_bottom,cart_edit_bottom;
	private Button cart_all_select_btn,cart_edit_all_select_btn;
	private TextView cart_head_editor;
	private Button cart_settle_accounts;
	private CartExpandableListAdapter expandableListAdapter;
	
	private List<Cart> currentCarts;//当前列表里的数据
	private List<Cart> currentSelectedCart;
	
	private CustomerLoginResponse loginResponse;
	
	protected ProgressDialog dialog;
	
	
	
	/**
	 * Receives CartController's messages. A message without arg1 LOAD_MORE clears cartList first,
	 * and entries are added back only when the message's cache name matches currentCacheName, so a
	 * reply for another key just ends the refresh.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			int isLoadMore = msg.arg1;
			String cacheName = (String) msg.obj;
			if(isLoadMore != BaseController.LOAD_MORE ){
				cartList.clear();
			}
			if(cartResponse.CartPageList != null ){
				if(currentCacheName.equals(cacheName)){
					cartList.addAll(cartResponse.CartPageList.getEntity());
					updateView();
				}
				mExpandableListView.onRefreshComplete();
			}
		};
	};

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		rootView = view;
		aq = new AQuery(view);
		aCache = ACache.get(view.getContext());
		// The controller gets this fragment's handler so its replies come back to handleMessage;
		// initView relies on rootView and aq being set just above.
		cartController = new CartController(aq, aCache, handler);
		initView();
		dialog = ProgressDialog.createDialog(getActivity());
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Refetches the cart on every resume, not only when the view is created.
		initCartData();
	}
	
	private void initView(){
		//购物车列表View
		mExpandableListView = (PullToRefreshExpandableListView) rootView.findViewById(R.id.cart_expand_list);
		// Attaches the empty-cart view before any data arrives, so it shows while the list has no
		// items.
		onCartEmpty();
		mExpandableListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ExpandableListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
				initCartData();
			}
		
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ExpandableListView> refreshView) { 
			}
			
		});
		
		//购物车列表页底部
		cart_bottom	= (RelativeLayout) rootView.findViewById(R.id.cart_bottom);
		//购物车编辑页底部
		cart_edit_bottom = (RelativeLayout) rootView.findViewById(R.id.cart_edit_bottom);
		//购物车列表页全选按钮
		cart_all_select_btn = (Button) rootView.findViewById(R.id.cart_all_select_btn);
		//购物车列表编辑页全选按钮
		cart_edit_all_select_btn = (Button) rootView.findViewById(R.id.cart_edit_all_select_btn);
		//购物车列表Head  编辑
		cart_head_editor = (TextView) rootView.findViewById(R.id.cart_head_editor);
		//购物车列表Bottom 结算
		cart_settle_accounts = (Button) rootView.findViewById(R.id.cart_settle_accounts);
		//购物车 Head 编辑 事件
		aq.id(cart_head_editor).clicked(this, "function_onHeadEdit");
		//购物车 全选 事件
		aq.id(cart_all_select_btn).clicked(this, "function_selectAll");
		// Both select-all buttons share function_selectAll, which reads and flips the tag of
		// whichever button was tapped.
		aq.id(cart_edit_all_select_btn).clicked(this, "function_selectAll");
		//购物车結算 事件
		aq.id(cart_settle_accounts).clicked(this,"function_GoOrder");
	}
	
	
	

	/**
	 * 读取购物车列表
	 */
	private void initCartData(){
		// A request is sent only while a token is stored; the shared request map is refilled on
		// each call.
		token = aCache.getAsString("token");
		if (token != null) {
			loginResponse = (CustomerLoginResponse) aCache.getAsObject("CustomerLoginResponse");
			request.put("CustomerID", loginResponse.Customer.CustomerID + "");
			request.put("PageIndex", "1");
			request.put("PageSize", PageSize + "");
			// The reply lands in cartResponse and appears once handler gets the message for
			// cart_list_cache.
			cartController.GetCartByCustomerID(cart_list_cache, request, cartResponse);
		}
	}
	
	private void updateView(){
		ExpandableListView expandListView = mExpandableListView.getRefreshableView();
		// The first fill creates the adapter over cartList and binds it; later fills pass the list
		// through notifyDataSetChanged2, keeping the same adapter and its IsEdit flag.
		if(expandableListAdapter == null){
			expandableListAdapter = new CartExpandableListAdapter(getActivity(), rootView, cartList);
			expandListView.setAdapter(expandableListAdapter);
			// Every group is expanded after each bind so all items show without tapping group
			// headers.
			int count= expandableListAdapter.getGroupCount();     
			for(int i=0;i<count;i++)   //expandableExpandableListAdapter.getGroupCount()获取其组个数
			{
				expandListView.expandGroup(i);//expandableListView.expandGroup(i)展开指定的组
			}
			mExpandableListView.invalidate();
		}else{
			expandableListAdapter.notifyDataSetChanged2(cartList);
			int count= expandableListAdapter.getGroupCount();     
			for(int i=0;i<count;i++)   //expandableExpandableListAdapter.getGroupCount()获取其组个数
			{
				expandListView.expandGroup(i);//expandableListView.expandGroup(i)展开指定的组
			}
		}
	}
	
	/**
	 * 购物车为空执行
	 */
	public void onCartEmpty(){
		// The empty view's button sends an Intent with WhichFragment 0 to
		// MainActivity.WhichFragment.
		viewNone =(LinearLayout) LayoutInflater.from(rootView.getContext()).inflate(R.layout.view_cart_none2,null);
		Button bt =(Button) viewNone.findViewById(R.id.go_addCard);
		bt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("WhichFragment", 0);
				((MainActivity) getActivity()).WhichFragment(intent);
			}
		});
		mExpandableListView.setEmptyView(viewNone);
	}
	
	
	/**
	 * 处理购物车列表头部编辑/保存点击
	 * @param v this.cart_head_editor
	 */
	public void function_onHeadEdit(View v){
		// Tag "0" is normal mode and "1" edit mode; a tap in edit mode saves through
		// updateCartData, and the tag only returns to "0" in onEditSaveEnd once the server accepts
		// the changes.
		String tag = (String) v.getTag();
		TextView  view = (TextView) v;
		if(tag.equals("0") && cartList != null && cartList.size()>0 ){
			expandableListAdapter.IsEdit = true;
			expandableListAdapter.notifyDataSetChanged();
			view.setText("保存");
			view.setTag("1");
			cart_bottom.setVisibility(View.GONE);
			cart_edit_bottom.setVisibility(View.VISIBLE);
			cart_all_select_btn.setTag("1");
			function_selectAll(cart_all_select_btn);
			cart_all_select_btn.setBackgroundResource(R.drawable.sr_selected);
		}else if(tag.equals("0") && cartList != null && cartList.size() == 0){
			toast("亲，购物车无可编辑商品");
		}else{
			updateCartData();
		}
	}
	
	
	/**
	 * 全选函数
	 * @param v
	 */
	public void function_selectAll(View v){
		// The adapter exists only after the first cart reply, so taps before then do nothing.
		if (expandableListAdapter == null) {
			return;
		}
		Button btn = (Button) v;   
		// The tag holds the button's state: "0" selects all and becomes "1", anything else clears
		// all and becomes "0"; IsEdit is passed so setAllSelect gets the current mode.
		if(((String)v.getTag()).equals("0")){
			btn.setBackgroundResource(R.drawable.sr_selected);
			v.setTag("1");
			expandableListAdapter.setAllSelect(expandableListAdapter.IsEdit,true);
		}else{
			btn.setBackgroundResource(R.drawable.sr_no_selected);
			v.setTag("0");
			expandableListAdapter.setAllSelect(expandableListAdapter.IsEdit,false);
		}
	}
	
	public void function_GoOrder(View v){
		GetPreCreateOrderInfo();
	}
	
	public void toast(String msg) {
		Toast.makeText(getActivity(), "" + msg, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Same JSON wrapping as BaseController.getRequestEntry, using this fragment's gson; returns
	 * null if UTF-8 is unsupported.
	 */
	public Map<String,Object> getRequestEntry(Map<String, Object> request){
		StringEntity entity;
		try {
			entity = new StringEntity(gson.toJson(request), "UTF-8");
			CLog.e("request::::"+gson.toJson(request));
		} catch (UnsupportedEncodingException e) {
			return null;
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("%entity", entity);
		return map;
	}
	
	
	/**
	 * deleteProductID and currentCartsIDs are filled by updateCartData and read later by
	 * DeleteCart and its callback, so they hold the state of the last save.
	 */
	private List<Integer> deleteProductID = new ArrayList<Integer>();
	private Gson gson = new Gson();
	List<Integer> currentCartsIDs = new ArrayList<Integer>();
	/**
	 * Diffs the adapter's current carts against cartList by ProductID. Example: cartList holds
	 * products 1, 2 and 3 and the adapter keeps 1 and 3, so deleteProductID is [2] and
	 * currentCartsIDs is [1, 3]; DeleteCart runs first and chains to UpdateCart. When nothing was
	 * removed and nothing remains, no request is sent and edit mode stays on.
	 */
	public void updateCartData(){
		deleteProductID.clear();
		currentCarts = expandableListAdapter.getCurrentCarts();//当前可用商品
		currentCartsIDs.clear();
		for (Cart cart : currentCarts) {
			currentCartsIDs.add(cart.ProductID);
		}
		
		for (Cart cart : cartList) {
			if(!currentCartsIDs.contains(cart.ProductID)){
				deleteProductID.add(cart.ProductID);
			}
		}
		
		if(deleteProductID.size() != 0){//需要删除的商品
			DeleteCart();
		}else if(currentCartsIDs.size() != 0){
			UpdateCart();
		}
	}
	
	
	public void DeleteCart(){
		HashMap<String, Object> request = new HashMap<String, Object>();
		request.put("CustomerID", loginResponse.Customer.CustomerID);
		request.put("ProductIDs", deleteProductID);
		request.put("IsDeleteAll", false);
		aq.transformer(new GsonTransformer()).progress(dialog).ajax("http://203.0.113.10:8088/Order/DeleteCart?token=" + token, getRequestEntry(request), BaseResponse.class, new AjaxCallback<BaseResponse>(){
			@Override
            public void callback(String url, BaseResponse response, AjaxStatus status) {
				// On success the remaining items are saved next, or edit mode ends if none remain;
				// error code E0008 also removes the stored token after the server message is
				// shown.
				if (response != null && response.IsError == 0) {
					if(currentCartsIDs.size()!=0){
						UpdateCart();//删除完成后更新剩余商品
					}else{
						onEditSaveEnd();
					}
				}else if (response != null ){
					toast("" + response.ErrorMessage);
					if(response.ErrorCode.equals("E0008")){
						aCache.remove("token");
					}
				}else{
					toast("网络异常,请稍后重试");
				}
			}
		}.header("Content-Type", "application/json;charset=UTF-8").method(AQuery.METHOD_POST));
	}
	
	public void UpdateCart(){
		HashMap<String, Object> request = new HashMap<String, Object>();
		request.put("CustomerID", loginResponse.Customer.CustomerID);
		// Sends the Cart objects captured by updateCartData, serialized by Gson as they are.
		request.put("Carts", currentCarts);
		aq.transformer(new GsonTransformer()).progress(dialog).ajax("http://203.0.113.10:8088/Order/UpdateCart?token=" + token, getRequestEntry(request), BaseResponse.class, new AjaxCallback<BaseResponse>(){
			@Override
            public void callback(String url, BaseResponse response, AjaxStatus status) {
				if (response != null && response.IsError == 0) {
					onEditSaveEnd();
				}else if (response != null ){
					// E0008 clears the token and sends WhichFragment 0 to MainActivity; any other
					// error only shows the server's message.
					if(response.ErrorCode.equals("E0008")){
						toast("Token过期,请重新登录");
						aCache.remove("token");
						Intent intent = new Intent();
						intent.putExtra("WhichFragment", 0);
						((MainActivity) getActivity()).WhichFragment(intent);
					}else{
						toast("" + response.ErrorMessage);
					}
				}else{
					toast("网络异常,请稍后重试");
				}
			}
		}.header("Content-Type", "application/json;charset=UTF-8").method(AQuery.METHOD_POST));
	}
	
	
	
	/**
	 * 编辑模式保存完成后
	 */
	public void onEditSaveEnd(){
		// IsEdit is cleared first, so the function_selectAll call below passes false as the mode.
		expandableListAdapter.IsEdit = false;
		expandableListAdapter.notifyDataSetChanged();
		cart_head_editor.setText("编辑");
		cart_head_editor.setTag("0");
		cart_bottom.setVisibility(View.VISIBLE);
		cart_edit_bottom.setVisibility(View.GONE);
		cart_edit_all_select_btn.setTag("0");
		function_selectAll(cart_edit_all_select_btn);
		cart_edit_all_select_btn.setBackgroundResource(R.drawable.sr_no_selected);
		
		MainActivity.mainActivity.asynCartNum();
	}
	
	
	private List<Integer> currentSelectedCartIDs = new ArrayList<Integer>();
	/**
	 * 购物车列表点击结算时执行
	 */
	public void GetPreCreateOrderInfo(){
		// Checkout needs a bound adapter and the login data read by initCartData; without either,
		// the tap is ignored.
		if (expandableListAdapter == null || loginResponse == null) {
			return;
		}
		currentSelectedCart = expandableListAdapter.getCurrentSelectedCarts();
		currentSelectedCartIDs.clear();
		for (Cart cart : currentSelectedCart) {
			currentSelectedCartIDs.add(cart.ProductID);
		}
		HashMap<String, Object> request = new HashMap<String, Object>();
		request.put("CustomerID", loginResponse.Customer.CustomerID);
		request.put("ProductIDS", currentSelectedCartIDs);
		aq.transformer(new GsonTransformer()).progress(dialog).ajax("http://203.0.113.10:8088/Order/GetPreCreateOrderInfo?token=" + token, getRequestEntry(request), GetPreCreateOrderInfoResponse.class, new AjaxCallback<GetPreCreateOrderInfoResponse>(){
			@Override
            public void callback(String url, GetPreCreateOrderInfoResponse response, AjaxStatus status) {
				// Only a successful reply opens the order screen, with the whole reply and the
				// Customer as extras; failures show nothing.
				if (response != null && response.IsError == 0) {
					Intent intent = new Intent(getActivity(),CommonProductOrderActivity.class);
					intent.putExtra("GetPreCreateOrderInfoResponse", response);
					intent.putExtra("Customer", loginResponse.Customer);
					startActivity(intent);
				}
			}
		}.header("Content-Type", "application/json;charset=UTF-8").method(AQuery.METHOD_POST));
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// Clears AQuery's shared bitmap memory cache when the system reports low memory.
		BitmapAjaxCallback.clearCache();
	}
	
}
