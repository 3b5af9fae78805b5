/*
 * Shows a paged, pull-to-refresh list of the customer's orders as an expandable list, one group
 * per order, filtered by an order type and an optional status taken from the arguments. On view
 * creation it reads the arguments, loads the token and customer from ACache, shows any cached
 * first page at once, then posts a request. dealData replaces the cached rows with the server's
 * page and caches page 1 again. The adapter calls back into this fragment to pay, cancel and
 * confirm pickup. Each of these posts its own request and updates only one row or button.
 */
package com.ralritec.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ralritec.activity.UserPaymentCenterActivity;
import com.ralritec.entity.BaseResponse;
import com.ralritec.entity.Customer;
import com.ralritec.entity.CustomerLoginResponse;
import com.ralritec.entity.GetOrderInfoFromWebResponse;
import com.ralritec.entity.OrderInfoFromWeb;
import com.ralritec.entity.SubOrder;
import com.ralritec.util.ACache;
import com.ralritec.util.GsonTransformer;
import com.ralritec.util.ToastUtils;
import com.ralritec.view.CancelOrderDialog;
import com.ralritec.view.ProgressDialog;
import com.ralritec.view.SelectBoxDialog;
import com.ralritec.view.adapter.OrderCommonExListAdapter;
import com.ralritec.view.adapter.inter.PayInterFace;
import com.ralritec.view.adapter.inter.SureTakeGoodsInterFace;
import com.cailongwang.R;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 通用获取订单列表页面（带分页信息的）
 */
@SuppressLint("ValidFragment")
public class OrderCommonFragment extends BasePullExListFragment {

    /**
     * Prefix of the per-user cache key; getCacheName appends customer, status and order type to
     * it.
     */
    public static final String Cache_GetOrderInfoFromWeb="Cache_from_web";
    /**
     * Request body reused for every page load, with each requestData call overwriting the same
     * keys; since mStatus is fixed after initBundle, OrderStatus is either always sent or never.
     */
    private HashMap<String, Object> mRequest=new HashMap<String,Object>();
    /** 通用列表适配器   用法：new 出来，设set方法，直接使它为Lv的adapter即可*/
    private OrderCommonExListAdapter mAdapter;
    private AQuery mAq;
    private ACache mACache;
    /** 请求token */
    private String mToken;
    /** 当前用户信息 */
    private Customer mCustomer;
    /** 数据list */
    private List<OrderInfoFromWeb> mOrderList;
    /** 订单类型 */
    private int mOrderType;
    /** 订单状态 */
    private int mStatus;
    /** 提示dialog */
    private ProgressDialog mDialog;
    /** 当前界面显示内容 */
    private View mView;
    private TextView mEmptyTv;
    // 是否使用缓存
    private boolean isUseCache=false;
    /**
     * Inflated once by initEmptyView and reused by setEmptyView on every empty result.
     */
    private View mEmptyView;

    /**
	 * 带参数的创建fragment方法
	 * @param status 订单状态
	 * @param orderType 订单类型
	 */
	public static OrderCommonFragment getFragment(int status,int orderType){
		// Status goes under the key "type" and order type under "order_type"; initBundle reads
		// them back with defaults -1 and 1.
		OrderCommonFragment fragment=new OrderCommonFragment();
		Bundle bundle=new Bundle();
		bundle.putInt("type", status);
		bundle.putInt("order_type", orderType);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	public OrderCommonFragment() {
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
    	return inflater.inflate(R.layout.fragment_order_common, container, false);
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) 
    {
    	super.onViewCreated(view, savedInstanceState);
    	init(view);
    }

    /**
     * Order matters: initBundle sets status and type and initData loads the cache and customer
     * before initListView builds the cache key from them, and the adapter must exist before
     * requestData's callback reaches dealData.
     */
    private void init(View view) {
    	initBundle();
    	mView=view;
    	mPullRefreshLv=(PullToRefreshExpandableListView) mView.findViewById(R.id.prl_order_common);
        initPullView();
    	initData();
    	initListView();
    	requestData();
	}


	private void initBundle() 
	{
		Bundle b=getArguments();
		// Without arguments the fragment shows all statuses of order type 1, because -1 makes
		// requestData skip the OrderStatus filter.
		if (b==null) {
			mStatus=-1;
			mOrderType=1;
		}
		else 
		{
		  mStatus=b.getInt("type", -1);
		  mOrderType=b.getInt("order_type", 1);
		}
	
		}
	     /**
	     * 初始化列表listView相关操作
	     */
	    private void initListView() 
	    {
			  // 拦截分组点击，分组不随点击折叠或展开
	        mExLv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
	 
	            // Returning true consumes the click so a group never collapses; openAllItem keeps
	            // every group expanded.
	            @Override
	            public boolean onGroupClick(ExpandableListView parent, View v,
	                    int groupPosition, long id) 
	            {
	            	return true;
	            }
	        });
	        // The list is created before reading the cache so cached rows go into the same
	        // instance that the adapter holds and dealData later fills.
	        mOrderList =new ArrayList<OrderInfoFromWeb>();
	    	//使用缓存中的数据
			getDataFramCache();
	    	//初始化adapter
	        initAdpter();
	        mExLv.setAdapter(mAdapter);
	        // The adapter must be set first, since openAllItem counts groups through mExLv's
	        // adapter.
	        if (mOrderList.size()!=0) {
				   //展开
				   openAllItem();
			}
		}
		/** 初始化adapter */
		private void initAdpter()
		{
			mAdapter=new OrderCommonExListAdapter(mContext, mOrderType);
	        mAdapter.setOrderList(mOrderList);
		   //支付/取消
		   mAdapter. setmPay( new PayInterFace() {
			
			@Override
			public void pay(View v, OrderInfoFromWeb item) {
				toPay(item);
			}
			
              @Override
              public void cancle(View v,int id)
              {
                    preCancelOrder(v,id);
              }
		});
		   //确认收货
		   mAdapter.setmTakeGoods(new SureTakeGoodsInterFace()
           {
			@Override
			public void take(final SubOrder item) 
			{
				// Pickup is sent only after the user confirms in the dialog; choosing cancel does
				// nothing.
				new SelectBoxDialog(mContext, new SelectBoxDialog.ISelectBox() {
					
					@Override
					public void sure() 
					{
						 sureTakeGoods(item);
					}
					
					@Override
					public void cancel() 
					{
					}
				})
				.show(null, "是否确认取货?");
			}
       	});
			
		}

		private void getDataFramCache() {
	    	// Holds the last page-1 response stored by setCache for this user, status and type;
	    	// isUseCache marks it so the first network result replaces it instead of being
	    	// appended.
	    	GetOrderInfoFromWebResponse response=(GetOrderInfoFromWebResponse) mACache.getAsObject(getCacheName());
			 if (response!=null)
	    	   {
				   mOrderList.addAll(response.OrderPageList.getEntity());
	        	   mTotalRecords=response.OrderPageList.getTotal();
				   isUseCache=true;
	    	   }
	       }
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view,int position, long id) 
		{
			
		}
    private void initData() 
    {
    	mAq=new AQuery(mContext);
    	mACache=ACache.get(mContext);
    	mToken=mACache.getAsString("token");
    	// The customer comes from the cached login response; requestData and getCacheName both
    	// depend on its CustomerID.
    	mCustomer=((CustomerLoginResponse) mACache.getAsObject("CustomerLoginResponse")).Customer;
	}

	@Override
	protected void requestData() 
	{
		mRequest.put("CustomerID", mCustomer.CustomerID);
		mRequest.put("OrderType", mOrderType);
		// PageIndex and PageSize are sent as mPageNo and mPageSize stand at the time of the call.
		mRequest.put("PageIndex", mPageNo);
		mRequest.put("PageSize", mPageSize);
		if (mStatus!=-1) {
			mRequest.put("OrderStatus", mStatus);
		}
		GetOrderInfoFromWeb();
     }
	
	private void GetOrderInfoFromWeb() 
	  {
			// A pull gesture already shows its own spinner, so the blocking dialog is used only
			// for loads not started by a pull; the callback checks the same flag to close the
			// matching indicator.
			if (!mIsPullToRefresh)
			{
				mDialog = ProgressDialog.createDialog(mContext);
				mDialog.show();
			}
			mAq.transformer(new GsonTransformer())
					.ajax("http://203.0.113.10:8088/Order/GetOrderInfoFromWeb?token=" + mToken, 
							getRequestEntry(mRequest),
							GetOrderInfoFromWebResponse.class,
							new AjaxCallback<GetOrderInfoFromWebResponse>() 
							{
								@Override
								public void callback(String url,
										GetOrderInfoFromWebResponse response,
										AjaxStatus status) 
								{
									if (mIsPullToRefresh)
									{
										mPullRefreshLv.onRefreshComplete();
									}
									else 
									{
										mDialog.dismiss();
									}
									// dealData runs for success and failure alike; a null or error
									// response only updates the empty view.
									dealData(response);
								}
							}
							.header("Content-Type","application/json;charset=UTF-8").method(AQuery.METHOD_POST));
		}

	   /**
	     * 取消订单请求
	     */
		public void cancelOrder(String msg,int id,final View v)
		{
			ProgressDialog dialog=ProgressDialog.createDialog(mContext);
			   HashMap<String, Object> request=new HashMap<String,Object>();
			   // 订单Id
			   request.put("OrderID", id);
			   // 取消原因
			   request.put("CancelCause", msg);
			   mAq.transformer(new GsonTransformer()).progress(dialog)
				.ajax("http://203.0.113.10:8088/Order/CancelOrder?token=" + mToken,
				getRequestEntry(request), 
				BaseResponse.class, 
				new AjaxCallback<BaseResponse>() 
			   {
				@Override
				public void callback(String url, BaseResponse response,
						AjaxStatus status) 
				{
					// IsError 0 means success; anything else, or no response, leaves the button
					// enabled so the user can try again.
					if (response==null||response.IsError!=0) 
					{
						ToastUtils.showMessage(mContext, "取消失败，请稍候重试");
					}
					else 
					{
						// On success the tapped button is disabled, so v must be the Button passed
						// from the adapter.
						ToastUtils.showMessage(mContext, "取消成功");
						((Button)v).setEnabled(false);
					}
				}
			}
			.header("Content-Type", "application/json;charset=UTF-8")
			.method(AQuery.METHOD_POST));
		}

	/**
	 * 取消订单  弹框
	 */
	private void preCancelOrder(final View v, final int id)
	{
		new CancelOrderDialog(mContext, new CancelOrderDialog.ISelectBox() 
		{
			
			@Override
			public void sure(String msg) {
				cancelOrder(msg, id, v);
			}
			
			@Override
			public void cancel() 
			{
			}
		}).show();
	}
	   
	   /**
     * 支付
     * @param item
     */
    private void toPay(OrderInfoFromWeb item) 
    {
    	// Only orders with Status 0 go to the payment page; the unpaid amount is sent both as a
    	// string and as its numeric value.
    	if (item.Order.Status==0) {
    		
			mACache.put("cache_xs_order_change",true);
    	Intent intent=new Intent(mContext, UserPaymentCenterActivity.class);
    	intent.putExtra("OrderID", item.Order.OrderID);
		intent.putExtra("IsCoinPay", 0);
		intent.putExtra("IsPointPay", 0);
		intent.putExtra("OrderNum", item.Order.OrderNo);
		intent.putExtra("NeedCostMsg", item.PaymentInfo.NotPayAmount+"");
		intent.putExtra("NeedCost", item.PaymentInfo.NotPayAmount);
		mContext.startActivity(intent);
		}
    	else 
    	{
    		ToastUtils.showMessage(mContext, "您已经支付过了，请下拉刷新后重试");
		}
	}
    
    /**
     * 确认收货
     */
    private void sureTakeGoods(final SubOrder item) 
    {
    	HashMap<String, Object> request=new HashMap<String, Object>();
         request.put("CustomerID",mCustomer.CustomerID);
         request.put("SubOrderID",item.SubOrderID);
         mAq.transformer(new GsonTransformer())
         .ajax("http://203.0.113.10:8088/Order/ConfirmTakeDelivery?token=" + mToken, 
        		 getRequestEntry(request), 
        		 BaseResponse.class,
        		 new AjaxCallback<BaseResponse>() 
        		 {
             @Override
             public void callback(String url, BaseResponse response,AjaxStatus status)
             {
            	if (response!=null&&response.IsError==0) 
            	{
            		// On success the row is set to status 3 locally instead of reloading the list,
            		// and notifyDataSetChanged redraws it.
            		item.Status=3;
            		mAdapter.notifyDataSetChanged();
				}else 
				{
					Toast.makeText(mContext, "网络异常,请稍候重试", Toast.LENGTH_SHORT).show();
				}
            }
        }
        .header("Content-Type", "application/json;charset=UTF-8")
        .method(AQuery.METHOD_POST));
  }
    
    
    private void dealData(GetOrderInfoFromWebResponse response) 
	{
		if (response != null && response.IsError == 0) 
		{
			// 数据list未初始化时先初始化并重新设置adapter
			if (mOrderList==null) 
	    	{
			    // Covers a response arriving before initListView created the list; the new list is
			    // handed to the adapter and the adapter reattached.
			    mOrderList=new ArrayList<OrderInfoFromWeb>();
			    mAdapter.setOrderList(mOrderList);
			    mExLv.setAdapter(mAdapter);
	    	}
			// 之前显示的是缓存数据时，先清空
			if (isUseCache) 
			{
				   // Cached rows are cleared once, before the first successful response is
				   // appended; later pages append to what is already shown.
				   isUseCache=false;
			       cleanList();
			}
			// 赋值，如果是刷新数据，之前已进行过数据的清理
			mTotalRecords=response.OrderPageList.getTotal();
			mOrderList.addAll(response.OrderPageList.getEntity());
			// 更新缓存
			setCache(response);
	        mAdapter.notifyDataSetChanged();
	        // 将所有的订单展开
			   openAllItem();
			   // Runs after the rows are added, so the empty view is set only when the server
			   // returned no orders.
			   setEmptyView();
			
		} else 
		{
			   setEmptyView();

		}
	}
    
    private void setEmptyView() 
    {
    	// The empty view is registered only when there are no rows; with rows present it is left
    	// untouched.
    	if(mOrderList==null||mOrderList.size()==0)
    	{  
    		initEmptyView();
	    	mExLv.setEmptyView(mEmptyView);

    	}
	}

	private void initEmptyView() {
		if (mEmptyView==null) {
	    	mEmptyView=LayoutInflater.from(mContext).inflate(R.layout.view_empty, null);
	    	mEmptyTv=(TextView) mEmptyView.findViewById(R.id.tx_empty);
	    	// Order types other than 1, 2 and 3 keep the layout's own text.
	    	switch (mOrderType) {
		    case 1:
		    	mEmptyTv.setText("暂无订单信息");
				break;
		    case 2:
		    	mEmptyTv.setText("暂无限时抢购订单");
				break;
		    case 3:
		    	mEmptyTv.setText("暂无金币换购订单");
				break;
			default:
				break;
			}
		}
	}
    /**
     * 设置缓存（仅第一页）
     * 
     * @param response
     */
    private void setCache(GetOrderInfoFromWebResponse response) 
    {
		// Later pages are never cached, so restoring from cache shows only the first page.
		if (mPageNo == 1) 
		{
		    mACache.put(getCacheName(), response);
		}
	
	}
    private String getCacheName() 
    {
		StringBuffer sb=new StringBuffer(Cache_GetOrderInfoFromWeb);
		// Example: customer 5, status -1 and order type 2 give
		// Cache_from_webuser5type-1orderType2, so each user and tab has its own entry.
		sb.append("user").append(mCustomer.CustomerID).append("type").append(mStatus).append("orderType").append(mOrderType);
		return sb.toString();
	}
    
    
    /** 分组全部展开 */
	private void openAllItem() 
	{
		// The group count is read once before the loop, and groups that are already expanded are
		// skipped.
		for (int i = 0, count = mExLv.getExpandableListAdapter().getGroupCount(); i < count; i++) 
		{
			if (!mExLv.isGroupExpanded(i)) 
			{
				mExLv.expandGroup(i);
			}
		}
	}
	@Override
	protected void cleanList() {
		// mOrderList is null until initListView runs, so a clear before then does nothing.
		if (mOrderList!=null) {
			mOrderList.clear();
		}
		
	}

}
