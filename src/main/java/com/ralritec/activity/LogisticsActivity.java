/*
 * Shows the shipping trace for one sub-order through two chained requests. onCreate binds the
 * views, reads the SubID extra and loads the courier list from express.json in assets, then asks
 * the app server for that sub-order's logistics record. The callback matches the record's
 * LogisticType against the courier names; on a match it sends the tracking number and courier key
 * to a second tracking service. Only a response with non-null data reaches updateView, which fills
 * the company, number and trace list. A null response, error flag, empty list or unmatched courier
 * ends the chain without any message.
 */
package com.ralritec.activity;

import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ralritec.entity.ExpesssItem;
import com.ralritec.entity.GetOrderLogisticsBySubIDsResponse;
import com.ralritec.entity.GetOrderLogisticsResponse;
import com.ralritec.entity.OrderLogistics;
import com.ralritec.util.GsonTransformer;
import com.ralritec.util.Utils;
import com.ralritec.view.CListView;
import com.ralritec.view.adapter.LogisticsAdapter;
import com.cailongwang.R;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class LogisticsActivity extends BaseActivity {

	private TextView logistics_company;
	private TextView logistics_code;
	private CListView logistics_list;
	private ScrollView soll;

	private GetOrderLogisticsResponse LogisticsData;
	private int SubID;
	private LogisticsAdapter adapter;

	private List<ExpesssItem> ExpesssList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logistics);
		initView();
		// initData must run before the request, because the callback walks ExpesssList and the URL
		// is built from SubID.
		initData();
		GetOrderLogisticsBySubIDs();
	}

	public void initView() {
		logistics_company = (TextView) findViewById(R.id.logistics_company);
		logistics_code = (TextView) findViewById(R.id.logistics_code);
		logistics_list = (CListView) findViewById(R.id.logistics_list);
		soll = (ScrollView) findViewById(R.id.soll);
	}

	public void initData() {
		SubID = getIntent().getIntExtra("SubID", 11151);
		String express = Utils.getFromAssets(this, "express.json");
		ExpesssList = gson.fromJson(express, new TypeToken<List<ExpesssItem>>() {
		}.getType());
	}

	public void updateView() {
		logistics_company.setText(LogisticsData.name);
		logistics_code.setText(LogisticsData.order);

		adapter = new LogisticsAdapter(LogisticsActivity.this,LogisticsData.data);
		logistics_list.setAdapter(adapter);
		soll.smoothScrollTo(0, 20);
	}

	public void GetOrderLogisticsBySubIDs() {
		aq.transformer(new GsonTransformer()).progress(dialog)
				.ajax("http://203.0.113.10:8088/Order/GetOrderLogisticsBySubIDs?ids="
								+ SubID,
						GetOrderLogisticsBySubIDsResponse.class,
						new AjaxCallback<GetOrderLogisticsBySubIDsResponse>() {
							public void callback(
									String url,
									GetOrderLogisticsBySubIDsResponse res,
									AjaxStatus status) {
								if (res == null) {
									return;
								}
								// Only the first logistics record is used, even when the server
								// returns several.
								if (res.IsError == 0 && !res.OrderLogisticsList.isEmpty()) {
									OrderLogistics sub = res.OrderLogisticsList
											.get(0);
									// Matching is a substring test on the courier name and the
									// loop stops at the first hit, so the order in express.json
									// decides which courier wins when several match. With no hit,
									// no tracking request is made.
									for (ExpesssItem item : ExpesssList) {
										if (item.expressname.contains(sub.LogisticType)) {
											// The tracking number is trimmed and URL-encoded so
											// spaces or reserved characters cannot break the query
											// string; expresskey is appended as is.
											String str = "order=" + encodeParam(sub.DistributionNo.trim())+"&id="+item.expresskey;
											GetOrderLogistics(str);
											break;
										}
									}
								}
							}
						});
	}

	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java platform must support, so this checked exception is
			// rethrown as an unchecked one instead of being declared.
			throw new IllegalStateException(e);
		}
	}

	public void GetOrderLogistics(String str) {
		aq.transformer(new GsonTransformer())
				.progress(dialog)
				.ajax("http://www.kuaidiapi.cn/rest/?uid=YOUR_UID&key=YOUR_API_KEY&" + str,
						GetOrderLogisticsResponse.class,
						new AjaxCallback<GetOrderLogisticsResponse>() {
							public void callback(String url,
									GetOrderLogisticsResponse res,
									AjaxStatus status) {
								if (res == null) {
									return;
								}
								// LogisticsData is assigned only here, after the null checks, so
								// updateView never runs with a null LogisticsData. A response
								// without data leaves the previous screen untouched.
								if (res.data == null) {
									return;
								} else {
									LogisticsData = res;
									updateView();
								}
							}
						});
	}

}
