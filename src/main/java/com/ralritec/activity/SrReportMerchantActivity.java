/*
 * Lets the user report the shop passed in the "data" extra. They pick a report type from the
 * picker and enter a phone number and a description. function_onSubmit checks these in order and
 * stops at the first failing rule. AddReportShop then posts them with the shop ID and, when a
 * login response is cached, the customer ID. Success closes the screen, a server error shows its
 * message and no response shows a network notice.
 */
package com.ralritec.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ralritec.entity.BaseResponse;
import com.ralritec.entity.Customer;
import com.ralritec.entity.CustomerLoginResponse;
import com.ralritec.entity.sr.ShopNearbyUser;
import com.ralritec.util.GsonTransformer;
import com.ralritec.view.SrReportTypeSelectView;
import com.cailongwang.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 举报商家
 */
public class SrReportMerchantActivity extends BaseActivity
{
	private TextView tx_reportType;
	private TextView shopName;
	private EditText phone;
	private EditText content;

	private ShopNearbyUser mNearbyUser;
	private String token;
	private Customer mCustomer;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sr_report_merchant);
		initData();
		initView();
		initViewData();
	}

	public void initData()
	{
		mNearbyUser = (ShopNearbyUser) getIntent().getSerializableExtra("data");
		token = mCache.getAsString("token");
		// Login is optional here; without a cached login response mCustomer stays null and the
		// request carries a null CustomerID.
		CustomerLoginResponse req = (CustomerLoginResponse) mCache.getAsObject("CustomerLoginResponse");
		if (req != null)
		{
			mCustomer = req.Customer;
		}
	}

	public void initView()
	{
		tx_reportType = (TextView) findViewById(R.id.tx_reportType);
		shopName = (TextView) findViewById(R.id.shopName);
		phone = (EditText) findViewById(R.id.phone);
		content = (EditText) findViewById(R.id.content);
	}

	public void initViewData()
	{
		// The shop name is display only; the request identifies the shop by mNearbyUser.ShopID.
		shopName.setText(mNearbyUser.ShopName);
	}

	public void function_selectType(View v)
	{
		new SrReportTypeSelectView(SrReportMerchantActivity.this, null, 1, new SrReportTypeSelectView.OnClick()
		{
			@Override
			public void onConfirm(String msg)
			{
				tx_reportType.setText(msg);
			}

			@Override
			public void onCancel()
			{
			}
		}).showAtLocation((View) findViewById(R.id.sr_report_root), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	public void function_onSubmit(View v)
	{
		String reason = tx_reportType.getText().toString();
		String phoneNo = phone.getText().toString();
		String text = content.getText().toString();
		if (reason.equals(""))
		{
			toast("请选择举报类型");
		}
		else if (!phoneNo.matches("^(1)[0-9]{10}$"))
		{
			toast("请输入有效手机号码");
		}
		else if (text.length() < 10)
		{
			toast("请输入10字以上的举报内容");
		}
		else
		{
			AddReportShop(reason, phoneNo, text);
		}
	}

	public void AddReportShop(String Reason, String PhoneNo, String Content)
	{
		Map<String, Object> request = new HashMap<String, Object>();
		request.put("CustomerID", mCustomer != null ? mCustomer.CustomerID : null);
		request.put("Reason", Reason);
		request.put("PhoneNo", PhoneNo);
		request.put("Content", Content);
		request.put("ShopID", mNearbyUser.ShopID);
		// The token goes in the query string while the fields are posted as a JSON body.
		aq.progress(dialog).transformer(new GsonTransformer()).ajax("http://203.0.113.10:8088/Nearby/AddReportShop?token=" + token, getRequestEntry(request), BaseResponse.class, new AjaxCallback<BaseResponse>()
		{
			@Override
			public void callback(String url, BaseResponse response, AjaxStatus status)
			{
				if (response != null && response.IsError == 0)
				{
					toast("提交成功!");
					finish();
				}
				else if (response != null)
				{
					toast(response.ErrorMessage);
				}
				else
				{
					toast("网络异常，请稍候重试");
				}
			}
		}.header("Content-Type", "application/json;charset=UTF-8").method(AQuery.METHOD_POST));
	}
}
