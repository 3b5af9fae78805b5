/*
 * Collects a delivery address made of a recipient name, a mobile number, a neighbourhood address
 * chosen in SrSelectAddrActivity and a free-text detail line. function_save validates these fields
 * and then InsertCustomerAddress posts them with the coordinates that onActivityResult stored. On
 * success, the returned address becomes the selected address in the cached CacheAddr and the
 * activity finishes with result 1, so the caller can reload it.
 */
package com.ralritec.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ralritec.entity.Customer;
import com.ralritec.entity.CustomerLoginResponse;
import com.ralritec.entity.Location2AddrResponse;
import com.ralritec.entity.PlaceSuggestionResult;
import com.ralritec.entity.sr.CacheAddr;
import com.ralritec.entity.sr.SrInsertCustomerAddressResponse;
import com.ralritec.util.GsonTransformer;
import com.cailongwang.R;

import java.util.HashMap;
import java.util.Map;

public class SrAddAddrActivity extends BaseActivity {
	private String token;
	private Customer mCustomer;
	private CacheAddr CAddr;

	private EditText name;
	private EditText phone;
	private TextView addr;
	private EditText detailAddr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sr_add_addr);

		initData();

		initView();
	}

	public void initData() {
		CAddr = (CacheAddr) mCache.getAsObject("cache_sr_addr");

		token = (String) mCache.getAsString("token");
		mCustomer = (((CustomerLoginResponse) mCache.getAsObject("CustomerLoginResponse")).Customer);
	}

	public void initView() {
		name = (EditText) findViewById(R.id.name);
		name.setHint(getHiteText("请填写收货人姓名"));
		phone = (EditText) findViewById(R.id.phone);
		phone.setHint(getHiteText("请填写收货人电话号码"));
		addr = (TextView) findViewById(R.id.addr);
		addr.setHint(getHiteText("请选择配送的小区地址"));
		detailAddr = (EditText) findViewById(R.id.detailAddr);
		detailAddr.setHint(getHiteText("补充填写详细地址(如几栋几单元几室)"));
	}

	/**
	 * Shrinks hint text to 12 dip while the typed text keeps its normal size.
	 */
	private SpannableString getHiteText(String txt) {
		SpannableString ss = new SpannableString(txt);
		AbsoluteSizeSpan ass = new AbsoluteSizeSpan(12, true);
		ss.setSpan(ass, 0, ss.length(), 33);
		return ss;
	}

	public void function_selectAddr(View v) {
		Intent intent = new Intent(SrAddAddrActivity.this, SrSelectAddrActivity.class);
		// Only the result code is read in onActivityResult, so the request code 1 is not checked.
		startActivityForResult(intent, 1);
	}

	private String curAddr;
	private String strName;
	private String strPhone;

	public void function_save(View v) {
		// Nothing happens without a token. The checks run in order and stop at the first failure,
		// so only one message is shown at a time.
		if (token != null) {
			// Joins the chosen address and the detail line with a space, and this combined string
			// is what the server stores as Address.
			curAddr = addr.getText() + " " + detailAddr.getText();
			strName = name.getText().toString();
			strPhone = phone.getText().toString();
			if (addr.getText().length() < 1) {
				toast("请选择配送地址");
				return;
			} else if (detailAddr.getText().length() < 1) {
				toast("请输入有效地址");
				return;
			} else if (strName.length() < 1) {
				toast("请输入正确的名字");
				return;
			} else if (!strPhone.matches("^(1)[0-9]{10}$")) {
				toast("请输入有效手机号码");
				return;
			} else {
				InsertCustomerAddress();
			}
		}
	}

	private double Latitude;
	private double Longitude;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result 1 carries a reverse-geocoded address, with formatted_address and its location.
		// Result 2 carries a place suggestion, whose address is built from province, city,
		// district and addr. Any other code, such as the user backing out, leaves the previous
		// address and coordinates unchanged.
		switch (resultCode) {
		case 1:
			Location2AddrResponse dt = (Location2AddrResponse) data.getSerializableExtra("data");
			addr.setText(dt.result.formatted_address);
			Latitude = dt.result.location.lat;
			Longitude = dt.result.location.lng;
			break;
		case 2:
			PlaceSuggestionResult pr = (PlaceSuggestionResult) data.getSerializableExtra("data");
			addr.setText(pr.province + pr.city + pr.district + pr.addr);
			Latitude = pr.location.lat;
			Longitude = pr.location.lng;
			break;
		default:
			break;
		}
	}

	public void InsertCustomerAddress() {
		// Status 1, IsDefault 0 and Type 1 are sent as fixed values. The longitude and latitude
		// are those from the last address picked.
		Map<String, Object> request = new HashMap<String, Object>();
		request.put("CustomerID", mCustomer.CustomerID);
		request.put("Name", strName);
		request.put("MobileNo", strPhone);
		request.put("Address", curAddr);
		request.put("Status", 1);
		request.put("IsDefault", 0);
		request.put("Type", 1);
		request.put("Longitude", Longitude);
		request.put("Latitude", Latitude);
		aq.progress(dialog).transformer(new GsonTransformer())
				.ajax("http://203.0.113.10:8088/Customer/InsertCustomerAddress?token=" + token,
				getRequestEntry(request), SrInsertCustomerAddressResponse.class,
				new AjaxCallback<SrInsertCustomerAddressResponse>() {
					@Override
					public void callback(String url, SrInsertCustomerAddressResponse object, AjaxStatus status) {
						if (object == null)
							toast("网络异常，请稍候重试");
						else if (object.IsError == 0) {
							toast("添加成功");
							// Assumes the cache held a CacheAddr when initData ran. The updated
							// object is written back so that other screens reading the cache see
							// the new selection.
							CAddr.SelectedAddr = object.CustomerAddress;
							mCache.put("cache_sr_addr", CAddr);
							setResult(1);
							finish();
						} else
							toast("" + object.ErrorMessage);
					}
				}.header("Content-Type", "application/json;charset=UTF-8").method(AQuery.METHOD_POST));
	}
}
