/*
 * Lets the user request a refund for the nearby order passed in the "data" extra. initData chooses
 * which items from the first sub-order are listed, and their summed ActualAmount is shown as the
 * refundable money. On submit the chosen refund type and the remark are checked, joined into one
 * cause string and posted with either the whole order ID or the selected item IDs. Success sets
 * result 1 and closes the screen; failures show the server message or a network notice.
 */
package com.ralritec.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ralritec.entity.BaseResponse;
import com.ralritec.entity.OrderItem;
import com.ralritec.entity.sr.NearbyOrder;
import com.ralritec.util.GsonTransformer;
import com.ralritec.util.SpannableUtils;
import com.ralritec.view.CListView;
import com.ralritec.view.SrReportTypeSelectView;
import com.ralritec.view.adapter.SrRefundProductListAdapter;
import com.cailongwang.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 申请退款
 */
public class SrRefundActivity extends BaseActivity
{
	private NearbyOrder mNearbyOrder;
	private CListView product_list;
	private List<OrderItem> mOrderItemList=new ArrayList<OrderItem>();
	private SrRefundProductListAdapter adapter;
	private EditText content;
	private TextView tx_num;
	private TextView tx_reportType;
	private String token;
	private TextView all1;
	private TextView all2;
	
	//1表示挑选的出来退款            2表示整单全部全退
	private int from=1;
	
	/**
	 * Refund types offered in the picker; the double-brace subclass declares serialVersionUID
	 * because ArrayList is Serializable.
	 */
	private List<String> types=new ArrayList<String>()
				{
					private static final long	serialVersionUID	= 5836323550129599111L;
					{
						add("商品质量问题");
						add("未收到商品");
						add("送货超时");
						add("与卖家协商一致退款");
					}
				};
				
	/**
	 * Totals start at 0 and are summed once by getProductNumAndMoney, so a second call would
	 * double them.
	 */
	private int mProductNum=0;
    private double mMoney=0;
    
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sr_refund);
		initData();
		initView();
		initViewData();
	}
	
	public void initData()
	{
		mNearbyOrder=(NearbyOrder) this.getIntent().getSerializableExtra("data");
		from=this.getIntent().getIntExtra("from", 1);
		if(from==1)
		{
			// Only the first sub-order is used; with from 1 only items whose SrSelected is 1 are
			// listed.
			for(OrderItem item:mNearbyOrder.SubOrderList.get(0).OrderItemList)
			{
				if(item.SrSelected==1)
				{
					mOrderItemList.add(item);
				}
			}
		}
		else
		{
			mOrderItemList.addAll(mNearbyOrder.SubOrderList.get(0).OrderItemList);
		}
		
		token = mCache.getAsString("token");
	}
	
	public void initView()
	{                                                
		product_list = (CListView) findViewById(R.id.product_list);
		adapter=new SrRefundProductListAdapter(this, mOrderItemList);
		product_list.setAdapter(adapter);
		tx_reportType = (TextView) findViewById(R.id.tx_reportType);
		
		tx_num=(TextView) findViewById(R.id.tx_num);
		content = (EditText) findViewById(R.id.content);
		content.addTextChangedListener(tw);
		all1=(TextView) findViewById(R.id.all1);
		all2 = (TextView) findViewById(R.id.all2);
	}
	
	TextWatcher tw = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int count,int after) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Shows characters left out of 100, e.g. 30 typed gives "70"; it goes negative past
			// 100, and submit rejects that.
			tx_num.setText("" + (100 - s.length()));
		}
	};
	
	public void initViewData()
	{
		getProductNumAndMoney();
		all1.setVisibility(View.GONE);
		// Refundable money in two sizes and colours, formatted to two decimals, e.g. 8.5 shows
		// "￥8.50".
		all2.setText(new SpannableUtils().words("可退金额: ", "￥"+String.format("%.2f", mMoney)).wordsSize(13,13).colors("#7c7c7c","#c30d23").getSString());
	}
	
	public void function_selectType(View v) {
		new SrReportTypeSelectView(SrRefundActivity.this,types,1, new SrReportTypeSelectView.OnClick() {
			@Override
			public void onConfirm(String msg) {
				tx_reportType.setText(msg);
			}

			@Override
			public void onCancel() {
			}
		}).showAtLocation((View) findViewById(R.id.sr_report_root), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	public void function_onSubmit(View v)
	{
		String reason=tx_reportType.getText().toString();
		String remark=content.getText().toString();
		// Checks run in order, so only the first failing rule is reported.
		if (reason.equals("")) {
			toast("请选择退款类型");
		} else if (remark.length() > 100) {
			toast("100字以内");
		} else {
			// Type and remark are joined with a colon, e.g. "送货超时" and an empty remark give
			// "送货超时:".
			NearbyOrderApplyRefund(reason+":"+remark);
		}
	}
	
	public void NearbyOrderApplyRefund(String CancelCause)
	{
		Map<String, Object> request = new HashMap<String, Object>();
		// 整单全退时传OrderID，挑选部分商品退款时传OrderItemIDList
		if(from==2||mNearbyOrder.SubOrderList.get(0).IsAllCanRefund())
		{
			request.put("OrderID", mNearbyOrder.Order.OrderID);
		}
		else
		{
			request.put("OrderItemIDList", mNearbyOrder.SubOrderList.get(0).getSelectedItem());
		}
		request.put("CancelCause", CancelCause);
		aq.progress(dialog).transformer(new GsonTransformer()).ajax("http://203.0.113.10:8088/Order/NearbyOrderApplyRefund?token=" + token, getRequestEntry(request), BaseResponse.class, new AjaxCallback<BaseResponse>()
		{
			@Override
			public void callback(String url, BaseResponse response, AjaxStatus status)
			{
				if (response == null)
				{
					toast("网络异常，请稍候重试");
				}
				else if (response.IsError == 0)
				{
					toast("提交成功");
					// Result code 1 tells the calling screen the refund was submitted.
					setResult(1);
					finish();
				}
				else
				{
					toast(response.ErrorMessage);
				}
			}
		}.header("Content-Type", "application/json;charset=UTF-8").method(AQuery.METHOD_POST));
	}
	
	public void getProductNumAndMoney()
	{
		for(OrderItem item:mOrderItemList)
		{
			mProductNum+=item.ActualQuantity;
			mMoney+=item.ActualAmount;
		}
	}
}
