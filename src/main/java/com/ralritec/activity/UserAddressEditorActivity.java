/*
 * Creates or edits a customer delivery address and posts it to the server. When an existing
 * CustomerAddress arrives in the intent, its fields prefill the form; otherwise the form starts
 * empty. Region picking is handed to UserAddressDistrictActivity, whose AddressInfo result decides
 * whether the district has communities: if it does, the form switches to community mode and
 * UserAddressPlotActivity picks one, and if not, a free-text address is required. Saving validates
 * the fields, sends an insert or update request carrying the token, and on success updates the
 * cached list under "GetCustomerAddressList" before finishing.
 */
package com.ralritec.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ralritec.entity.AddressInfo;
import com.ralritec.entity.ChinaRegion;
import com.ralritec.entity.Customer;
import com.ralritec.entity.CustomerAddress;
import com.ralritec.entity.CustomerLoginResponse;
import com.ralritec.entity.GetChinaRegionListResponse;
import com.ralritec.entity.GetCustomerAddressListResponse;
import com.ralritec.entity.InsertCustomerAddressResponse;
import com.ralritec.util.ACache;
import com.ralritec.util.GsonTransformer;
import com.ralritec.util.IntentUtils;
import com.cailongwang.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserAddressEditorActivity extends BaseTitleFragmentActvity {
	private EditText name;
	private TextView tx_select;
	private EditText address;
	private EditText phone;

	/**
	 * Null means a new address is being created. It is set only from the intent extra in initData.
	 */
	private CustomerAddress mCustomerAddress;

	private String token;
	private Customer mCustomer;

	private List<ChinaRegion> selectList;

	// 选择区县/选择小区的响应码
	public static final int RESPONSE_DIS = 7001;
	/**
	 * Request codes matched in onActivityResult to route each picker's result.
	 */
	public static final int RESPONSE_POLT = 7002;

	private LinearLayout mLayoutPlot;
	private ImageView diver;
	private TextView mTvPlot;
	/**
	 * True when the chosen district has communities, so the community row replaces the free-text
	 * address field.
	 */
	private boolean mIsPlotMode = false;// 是否进入选择小区的模式
	/**
	 * Becomes true only after a real community is picked in this session. The insert path requires
	 * it when in community mode.
	 */
	private boolean mIsChoosePlot = false;// 是否选择了小区

	/**
	 * Same layout as in the district picker: cityParentId, districtParentId and plotParentId hold
	 * the province, city and district IDs. For a new address it stays null until a district is
	 * picked.
	 */
	private AddressInfo mAInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_address_editor);
		initView();
		initData();
	}

	public void initView() {
		// 获取组件
		name = (EditText) findViewById(R.id.name);
		tx_select = (TextView) findViewById(R.id.tx_select);
		address = (EditText) findViewById(R.id.address);
		phone = (EditText) findViewById(R.id.phone);
		diver = (ImageView) findViewById(R.id.diver);
		mLayoutPlot = (LinearLayout) findViewById(R.id.layout_address_plot);
		mTvPlot = (TextView) findViewById(R.id.tv_address_plot);

		// 给小区注册监听
		mLayoutPlot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the chosen district's name and ID so the community screen can list that
				// district's communities.
				Bundle bundle = new Bundle();
				bundle.putString("disName",
						mAInfo.district);
				bundle.putInt("mParentId",
						mAInfo.plotParentId);
				IntentUtils.qStartActForResult(mContext,
						UserAddressPlotActivity.class, bundle,
						RESPONSE_POLT);
			}
		});
	}

	public void initData() {
		// mCache must already hold the token and the login response at this point, because the
		// response is dereferenced without a null check.
		token = (String) mCache.getAsString("token");
		CustomerLoginResponse response = (CustomerLoginResponse) mCache
				.getAsObject("CustomerLoginResponse");
		mCustomer = response.Customer;

		mCustomerAddress = (CustomerAddress) getIntent().getSerializableExtra(
				"CustomerAddress");

		if (mCustomerAddress != null) {
			// 如果地址不为空,显示默认,修改地址
			initAlterData();
		} else {
			// 如果地址为空,新增地址
			setReturnStyleTitle("新增地址");
		}
	}

	/** 初始化修改数据 */
	private void initAlterData() {
		// 设置AddressInfo信息
		mAInfo = new AddressInfo();
		mAInfo.province = mCustomerAddress.Province;
		mAInfo.city = mCustomerAddress.City;
		mAInfo.district = mCustomerAddress.District;
		mAInfo.plot = mCustomerAddress.Community;

		// The stored IDs shift down one level to fit AddressInfo's parentId fields; for example,
		// ProvinceID 5 becomes cityParentId 5.
		mAInfo.cityParentId = mCustomerAddress.ProvinceID;
		mAInfo.districtParentId = mCustomerAddress.CityID;
		mAInfo.plotParentId = mCustomerAddress.DistrictID;
		mAInfo.plotId = mCustomerAddress.CommunityID;

		// 显示修改前的详细地址
		name.setText(mCustomerAddress.Name);
		tx_select.setText(mAInfo.province + mAInfo.city + mAInfo.district);

		// 根据不同的条件显示布局
		if (TextUtils.isEmpty(mCustomerAddress.Community)) {
			address.setVisibility(View.VISIBLE);
			mLayoutPlot.setVisibility(View.GONE);
			address.setText(mCustomerAddress.Address);
			mIsChoosePlot = false;
			mIsPlotMode = false;
		} else {
			address.setVisibility(View.GONE);
			mLayoutPlot.setVisibility(View.VISIBLE);
			mTvPlot.setText(mAInfo.plot);
			mIsChoosePlot = false;
			mIsPlotMode = true;
		}

		phone.setText(mCustomerAddress.MobileNo);
		setReturnStyleTitle("修改地址");
	}

	// 选择省市区
	public void function_select(View v) {
		IntentUtils.qStartActForResult(mContext,
				UserAddressDistrictActivity.class, RESPONSE_DIS);
	}

	@Override
	protected void onActivityResult(int responseCode, int resultCode, Intent date) {
		super.onActivityResult(responseCode, resultCode, date);
		// A cancelled or failed picker leaves the form unchanged, and date is only read on
		// RESULT_OK.
		if (resultCode == RESULT_OK) {
			Bundle bundle = date.getExtras();

			switch (responseCode) {
			case RESPONSE_DIS:
				dealWithDis(bundle);
				break;
			case RESPONSE_POLT:
				dealWithPlot(bundle);
				break;
			default:
				break;
			}
		}
	}

	/** 选择区域返回调用方法 */
	private void dealWithDis(Bundle bundle) {
		// A new region pick replaces mAInfo wholesale, so any earlier community name and ID are
		// dropped along with it.
		mAInfo = (AddressInfo) bundle.getSerializable("AddressInfo");

		// A null result hides the community row and shows the free-text field, but leaves the
		// previous region text in place.
		if (mAInfo == null) {
			// 不显示布局
			mIsPlotMode = false;
			address.setVisibility(View.VISIBLE);
			mLayoutPlot.setVisibility(View.GONE);
			return;
		}

		// 非空区域信息
		if (isHasPlot(mAInfo.plotParentId)) {
			// 有小区的情况
			mIsPlotMode = true;
			mIsChoosePlot = false;
			// 显示布局
			address.setVisibility(View.GONE);
			mLayoutPlot.setVisibility(View.VISIBLE);

			address.setText("");
		} else {
			mIsPlotMode = false;
			mIsChoosePlot = false;
			// 显示布局
			address.setVisibility(View.VISIBLE);
			mLayoutPlot.setVisibility(View.GONE);

			address.setText("");
		}

		// 显示按钮显示信息
		tx_select.setText(mAInfo.province + mAInfo.city + mAInfo.district);
		mTvPlot.setText("");
	}

	/** true:有小区/false:没小区 */
	private boolean isHasPlot(int parentId) {
		// Scans the whole cached region list for children of parentId; for example, parentId 120
		// yields true if at least one region has ParentID 120.
		if (mCache == null) {
			mCache = ACache.get(mContext);
		}
		GetChinaRegionListResponse response = (GetChinaRegionListResponse) mCache
				.getAsObject("GetChinaRegionListResponse");
		List<ChinaRegion> allList = response.ChinaRegionList;

		// 获取小区列表
		List<ChinaRegion> mLists = new ArrayList<ChinaRegion>();
		for (ChinaRegion c : allList) {
			if (c.ParentID == parentId) {
				mLists.add(c);
			}
		}

		return (mLists.size() == 0) ? false : true;
	}

	/** 选择小区返回调用方法 */
	private void dealWithPlot(Bundle bundle) {
		ChinaRegion chinaRegion = (ChinaRegion) bundle
				.getSerializable("ChinaRegion");

		// An ID of -1 from the community picker means the user chose none. plotId is stored as -1
		// so no CommunityID is sent, community mode is left, and both the free-text field and the
		// community row stay visible.
		if (chinaRegion.ID == -1) {
			// 存储小区
			mAInfo.plotId = chinaRegion.ID;

			mIsPlotMode = false;
			mIsChoosePlot = false;
			// 显示布局
			address.setVisibility(View.VISIBLE);
			mLayoutPlot.setVisibility(View.VISIBLE);
			diver.setVisibility(View.VISIBLE);

			// 显示地址文字
			mTvPlot.setText("没有我的小区");
			address.setText("");
		} else {
			// A real community puts the form in community mode with that name and ID and hides the
			// free-text field, so the address sent is empty.
			mIsChoosePlot = true;
			mIsPlotMode = true;
			// 显示布局
			address.setVisibility(View.GONE);
			diver.setVisibility(View.GONE);
			mLayoutPlot.setVisibility(View.VISIBLE);
			// 存储小区的名称及Id
			mAInfo.plot = chinaRegion.Name;
			mAInfo.plotId = chinaRegion.ID;

			// 显示地址文字
			mTvPlot.setText(chinaRegion.Name);
			address.setText("");
		}
	}

	/** 回调判断添加还是修改地址 */
	public void function_save(View v) {
		if (mCustomerAddress == null) {
			// 保存新增地址
			insert_save(v);
		} else {
			// 保存修改地址
			update_save(v);
		}
	}

	/** 新增地址保存 */
	public void insert_save(View v) {
		// 接入变量
		final String name = this.name.getText().toString();
		final String address = this.address.getText().toString();
		String phone = this.phone.getText().toString();
		/** 1.先判断非空 */
		if (name.equals("") || phone.equals("")) {
			toast("请输入必填信息");
			return;
		}

		/** 2.判断省市区是否填写 */
		if (TextUtils.isEmpty(tx_select.getText().toString())) {
			toast("请至少选择省市区");
			return;
		}

		/** 3.判断小区或详细地址是否填写 */
		// true.进入选择小区模式 false.进入选择具体地址模式
		if (mIsPlotMode) {
			// true.需要选择小区
			if (!mIsChoosePlot) {
				toast("请选择小区或填写详细地址");
				return;
			}
		} else {
			// false.需要填写具体地址
			if (address.equals("")) {
				toast("请选择小区或填写详细地址");
				return;
			}
		}

		// 4.判断电话号码是否符合规范
		if (!phone.matches("^(1)[0-9]{10}$")) {
			toast("请输入有效手机号码");
			return;
		}

		// 5.后台请求
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("CustomerID", mCustomer.CustomerID);
		params.put("Name", name);
		params.put("MobileNo", phone);
		params.put("Address", address);
		params.put("Status", 1);// 状态:1
		// The new address is always sent as the default, and the success callback mirrors this by
		// clearing IsDefault on every cached address.
		params.put("IsDefault", 1);
		// These IDs come from the parentId fields one level down. mAInfo must be non-null here,
		// which holds once a district has been picked.
		params.put("ProvinceID", mAInfo.cityParentId);
		params.put("CityID", mAInfo.districtParentId);
		params.put("DistrictID", mAInfo.plotParentId);
		// A plotId of -1 means no community, so the CommunityID key is omitted entirely.
		if (mAInfo.plotId != -1) {
			params.put("CommunityID", mAInfo.plotId);
		}

		// 发送后台请求
		String url = "http://203.0.113.10:8088/Customer/InsertCustomerAddress"
				+ "?token=" + token;

		AQuery aq2 = aq.transformer(new GsonTransformer());
		// progress(dialog) attaches the inherited dialog to this request while it runs.
		aq2.progress(dialog).ajax(
				url,
				getRequestEntry(params),
				InsertCustomerAddressResponse.class,
				new AjaxCallback<InsertCustomerAddressResponse>() {
					@Override
					public void callback(String url,
							InsertCustomerAddressResponse response,
							AjaxStatus status) {
						// Success means a non-null response with IsError 0. The cached list is
						// then edited and stored back, so the address list reflects the new entry
						// without a reload.
						if ((response != null) && response.IsError == 0) {
							toast("保存成功");
							// 修改新地址列表
							GetCustomerAddressListResponse cache = (GetCustomerAddressListResponse) mCache
									.getAsObject("GetCustomerAddressList");
							for (CustomerAddress customerAddress : cache.CustomerAddressList) {
								customerAddress.IsDefault = 0;
							}
							cache.CustomerAddressList
									.add(response.CustomerAddress);
							mCache.put("GetCustomerAddressList", cache);
							finish();
						} else {
							// A null response gets a generic retry message; otherwise the server's
							// ErrorMessage is shown.
							if (response == null) {
								toast("保存失败，请稍候重试");
							} else {
								toast(response.ErrorMessage);
							}
						}
					}
				}.header("Content-Type", "application/json;charset=UTF-8")
						.method(AQuery.METHOD_POST));
	}

	public void update_save(View v) {
		// 接入变量
		final String name = this.name.getText().toString();
		final String address = this.address.getText().toString();
		String phone = this.phone.getText().toString();
		/** 1.先判断非空 */
		if (name.equals("") || phone.equals("")) {
			toast("请输入必填信息");
			return;
		}

		/** 2.判断省市区是否填写 */
		if (TextUtils.isEmpty(tx_select.getText().toString())) {
			toast("请至少选择省市区");
			return;
		}

		/** 3.判断小区或详细地址是否填写 */
		if (mIsPlotMode) {
			// true.进入选择选择小区模式
			if (mTvPlot.getText().toString().equals("")) {
				toast("请选择小区或填写详细地址");
				return;
			}
		} else {
			// false.进入填写具体地址模式
			if (address.equals("")) {
				toast("请选择小区或填写详细地址");
				return;
			}
		}

		// 4.判断电话号码是否符合规范
		if (!phone.matches("^(1)[0-9]{10}$")) {
			toast("请输入有效手机号码");
			return;
		}

		// 5.后台请求
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("CustomerAddressID",
				mCustomerAddress.CustomerAddressID);
		params.put("CustomerID", mCustomer.CustomerID);
		params.put("Name", name);
		params.put("MobileNo", phone);
		params.put("Address", address);
		params.put("Status", 1);// 状态:1
		// Keeps the address's existing default flag instead of forcing it to 1.
		params.put("IsDefault", mCustomerAddress.IsDefault);
		params.put("ProvinceID", mAInfo.cityParentId);
		params.put("CityID", mAInfo.districtParentId);
		params.put("DistrictID", mAInfo.plotParentId);

		// 判断是否为没有我的小区
		if (mAInfo.plotId != -1) {
			params.put("CommunityID", mAInfo.plotId);
		}

		// The update body nests the fields under a "CustomerAddress" key, whereas the insert body
		// sends them flat.
		Map<String, Object> params2 = new HashMap<String, Object>();
		params2.put("CustomerAddress", params);

		// 发送后台请求
		String url = "http://203.0.113.10:8088/Customer/UpdateCustomerAddress"
				+ "?token=" + token;

		AQuery aq2 = aq.transformer(new GsonTransformer());
		aq2.ajax(
				url,
				getRequestEntry(params2),
				InsertCustomerAddressResponse.class,
				new AjaxCallback<InsertCustomerAddressResponse>() {
					@Override
					public void callback(String url,
							InsertCustomerAddressResponse response,
							AjaxStatus status) {
						if ((response != null) && (response.IsError == 0)) {
							toast("保存成功");
							// 修改新地址列表
							GetCustomerAddressListResponse cache = (GetCustomerAddressListResponse) mCache
									.getAsObject("GetCustomerAddressList");

							// Replaces the cached entry with the same CustomerAddressID at its own
							// index, keeping the list order. If none matches, the cache is stored
							// back unchanged.
							for (int i = 0; i < cache.CustomerAddressList
									.size(); i++) {
								CustomerAddress tempCustomerAddress = cache.CustomerAddressList
										.get(i);
								if (tempCustomerAddress.CustomerAddressID == mCustomerAddress.CustomerAddressID) {
									cache.CustomerAddressList.remove(i);
									cache.CustomerAddressList.add(i,
											response.CustomerAddress);
									break;
								}
							}

							mCache.put("GetCustomerAddressList", cache);

							finish();
						} else {
							// Every failure here, including a server-side error, shows the same
							// generic retry message.
							toast("保存失败，请稍候重试");
						}
					}
				}.header("Content-Type", "application/json;charset=UTF-8")
						.method(AQuery.METHOD_POST));
	}
}
