/*
 * Edits one saved delivery address. The address arrives in the intent as "data" and pre-fills the
 * form. Its coordinates are kept until the user picks a new place through SrSelectAddrActivity.
 * Saving checks the fields, then posts the updated address with the token. On success the returned
 * address is stored as the selected address in the cached CacheAddr, result code 2 is returned,
 * and the screen closes.
 */
package com.ralritec.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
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
import com.ralritec.entity.sr.SrCustomerAddress;
import com.ralritec.entity.sr.SrInsertCustomerAddressResponse;
import com.ralritec.util.GsonTransformer;
import com.cailongwang.R;

import java.util.HashMap;
import java.util.Map;

public class SrEditAddrActivity extends BaseActivity{
	
	private TextView addr;
	private TextView tx_head;
	private EditText detailAddr;
	private EditText name;
	private EditText phone;
	private SrCustomerAddress editAddr;
	private CacheAddr CAddr;
	private String curAddr;
	private String strName;
	private String strPhone;
	private double Longitude;
	private double Latitude;
	private String token;
	private Customer mCustomer;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sr_add_addr);
		initData();
		initView();
	}

	public void initData() {
		editAddr=(SrCustomerAddress) getIntent().getSerializableExtra("data");
		// The original coordinates are kept, so saving without picking a new place sends the old
		// location.
		Longitude=editAddr.Longitude;
		Latitude=editAddr.Latitude;
		CAddr=(CacheAddr) mCache.getAsObject("cache_sr_addr");
		token=mCache.getAsString("token");
		mCustomer=((CustomerLoginResponse)mCache.getAsObject("CustomerLoginResponse")).Customer;
	}

	public void initView() {
		tx_head=(TextView) findViewById(R.id.tx_head);
		tx_head.setText("编辑配送地址");
		name=(EditText) findViewById(R.id.name);
		name.setText(editAddr.Name);
		phone=(EditText) findViewById(R.id.phone);
		phone.setText(editAddr.MobileNo);
		addr=(TextView) findViewById(R.id.addr);
		detailAddr=(EditText) findViewById(R.id.detailAddr);
		detailAddr.setHint(getHiteText("补充填写详细地址(如几栋几单元几室)"));
		// Splits the stored address at the first space into the picked area and the typed detail,
		// matching how function_save joins them. For example, "AreaX Building 3" becomes "AreaX"
		// and "Building 3". An address with no space fills only the area field.
		String[] addrs=editAddr.Address.trim().split(" ", 2);
		if(addrs.length<=1){
			addr.setText(editAddr.Address.trim());
		} else {
			addr.setText(addrs[0]);
			detailAddr.setText(addrs[1]);
		}
	}
	/**
	 * Wraps the hint in a 12dip size span so the hint text renders at that fixed size.
	 */
	private SpannableString getHiteText(String txt){
		SpannableString ss=new SpannableString(txt);
		AbsoluteSizeSpan ass=new AbsoluteSizeSpan(12,true);
		ss.setSpan(ass, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ss;
	}
	
	public void function_selectAddr(View v) {
		Intent intent=new Intent(this,SrSelectAddrActivity.class);
		// Request code 1 is not checked on return. onActivityResult branches only on the result
		// code.
		startActivityForResult(intent, 1);
	}
	public void function_save(View v) {
		// Nothing happens if no token is cached, so the tap gives no feedback in that case.
		if(token!=null){
			// The area and the detail are joined with a single space, so the split in initView can
			// separate them again next time.
			curAddr=addr.getText()+" "+detailAddr.getText();
			strName=name.getText().toString();
			strPhone=phone.getText().toString();
			if(addr.getText().length()<1){
				toast("请选择配送地址");
			} else if(detailAddr.getText().length()<1){
				toast("请输入有效地址");
			} else if(strName.length()<1){
				toast("请输入正确的名字");
			} else if(!strPhone.matches("^(1)[0-9]{10}$")){
				toast("请输入有效手机号码");
			} else {
				UpdateCustomerAddress();
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 1 carries a geocoding result and 2 a place suggestion, and both replace the
		// area text and the coordinates. Any other code, such as a cancel, leaves the form
		// unchanged.
		switch (resultCode) {
		case 1:
			Location2AddrResponse dt=(Location2AddrResponse) data.getSerializableExtra("data");
			addr.setText(dt.result.formatted_address);
			Latitude=dt.result.location.lat;
			Longitude=dt.result.location.lng;
			break;
		case 2:
			PlaceSuggestionResult pr=(PlaceSuggestionResult) data.getSerializableExtra("data");
			addr.setText(pr.province+pr.city+pr.district+pr.addr);
			Latitude=pr.location.lat;
			Longitude=pr.location.lng;
			break;
		}
	}
	/**
	 * 修改指定地址信息
	 */
	public void UpdateCustomerAddress(){
		// Sends the edited fields under "CustomerAddress" with Status, IsDefault and Type fixed to
		// 1, so the saved address is always marked as default.
		Map<String, Object> request=new HashMap<String, Object>();
		request.put("CustomerAddressID", editAddr.CustomerAddressID);
		request.put("CustomerID", mCustomer.CustomerID);
		request.put("Name", strName);
		request.put("MobileNo",strPhone);
		request.put("Address", curAddr);
		request.put("Status", 1);
		request.put("IsDefault", 1);
		request.put("Type", 1);
		request.put("Longitude", Longitude);
		request.put("Latitude", Latitude);
		HashMap<String, Object> request2=new HashMap<String, Object>();
		request2.put("CustomerAddress", request);
		aq.progress(dialog).transformer(new GsonTransformer()).ajax("http://203.0.113.10:8088/Customer/UpdateCustomerAddress?token="+token,
				getRequestEntry(request2), SrInsertCustomerAddressResponse.class,new AjaxCallback<SrInsertCustomerAddressResponse>(){
			@Override
			public void callback(String url,SrInsertCustomerAddressResponse response, AjaxStatus status) {
				if(response==null){
					toast("网络异常，请稍候重试");
				} else if(response.IsError==0){
					toast("修改成功");
					// The server's version of the address becomes the selected address and is
					// written back to the cache, so screens that read "cache_sr_addr" see the
					// edit.
					CAddr.SelectedAddr=response.CustomerAddress;
					mCache.put("cache_sr_addr",CAddr); 		
					setResult(2);
					finish();
				} else {
					toast(""+response.ErrorMessage);
				}
			}
		}.header("Content-Type","application/json;charset=UTF-8").method(AQuery.METHOD_POST));	
	}
}
