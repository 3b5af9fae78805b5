/*
 * Lists the products of one sub-order of an order passed in through the intent. initData reads the
 * token, the order, the sub-order index and the order type. updateView builds a fresh adapter for
 * SubOrderList[index]. When a started activity returns result code 1, GetOrderItem reloads the
 * order from the server, merges it into the held order, sets cache_xs_order_change to true in the
 * cache and rebuilds the list.
 */
package com.ralritec.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ralritec.entity.GetOrderItemResponse;
import com.ralritec.entity.OrderInfoFromWeb;
import com.ralritec.util.GsonTransformer;
import com.ralritec.view.adapter.UserCommonOrderDetailProductListAdatper2;
import com.cailongwang.R;

public class UserCommonOrderCommentListActivity extends BaseActivity{
	
	private ListView sub_order_list;
	private UserCommonOrderDetailProductListAdatper2 mSubOrderListAdatper;
	private String token;
	private OrderInfoFromWeb mOrderInfoFromWeb;
	private int mOrderType=-1;
	private String SProductAmount = "价  格";
	private int index = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_comment_list);
		initView();
		initData();
		updateView();
	}

	public void initView(){
		sub_order_list = (ListView)findViewById(R.id.sub_order_list);
	}

	public void initData(){
		token = mCache.getAsString("token");
		// The index defaults to 1 when the intent has no "Index" extra.
		index =getIntent().getIntExtra("Index", 1);
		mOrderType = getIntent().getIntExtra("OrderType", -1);
		mOrderInfoFromWeb = (OrderInfoFromWeb)getIntent().getSerializableExtra("OrderInfoFromWeb");
		// Order type 3 replaces the price label with the coin label, which is passed to the
		// adapter.
		if(mOrderType == 3){
			SProductAmount = "金  币";
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request code is ignored; any result code of 1 triggers a reload.
		if(resultCode==1){
			//更新Order信息
			GetOrderItem();
		}
	}
	
	public void updateView(){
		
		// A new adapter is built on every call instead of notifying the old one, so each refresh
		// re-reads the sub-order at index.
		mSubOrderListAdatper = new UserCommonOrderDetailProductListAdatper2(this);
		mSubOrderListAdatper.setProductAmount(SProductAmount);
		mSubOrderListAdatper.setData(mOrderInfoFromWeb.SubOrderList.get(index));
		sub_order_list.setAdapter(mSubOrderListAdatper);

	}

	
	public void GetOrderItem(){
		aq.progress(dialog).transformer(new GsonTransformer()).ajax("http://203.0.113.10:8088/Order/GetOrderItem/"+mOrderInfoFromWeb.Order.OrderID+"?token="+token, GetOrderItemResponse.class, new AjaxCallback<GetOrderItemResponse>(){
			@Override
			public void callback(String url, GetOrderItemResponse object, AjaxStatus status) {
				if(object!=null&&object.IsError==0){
					mCache.put("cache_xs_order_change",true);
					mOrderInfoFromWeb.setOrderItem(object);
					updateView();
				}
			}
		});
	}
	
	
}
