/*
 * Drives a three-step region picker (province, city, district) over a region list read from ACache
 * under "GetChinaRegionListResponse". A RadioGroup of three tabs selects the level, and each tab
 * change rebuilds the matching DistrictFragment with the parent ID of the level above, taken from
 * a shared AddressInfo. Fragments report a picked ChinaRegion back through deal(), which records
 * its name and ID and then checks the next tab; that check fires the tab listener, which shows the
 * next level. After the district pick, the filled AddressInfo is returned to the caller and the
 * activity finishes.
 */
package com.ralritec.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ralritec.entity.AddressInfo;
import com.ralritec.entity.ChinaRegion;
import com.ralritec.entity.GetChinaRegionListResponse;
import com.ralritec.fragment.DistrictFragment;
import com.ralritec.fragment.inter.FragToActInterface;
import com.ralritec.util.ACache;
import com.ralritec.util.FragmentUtils;
import com.ralritec.util.IntentUtils;
import com.cailongwang.R;

import java.util.List;

public class UserAddressDistrictActivity extends BaseTitleFragmentActvity
		implements FragToActInterface {
	private ACache mCache;

	private RadioGroup mRgroup;
	private RadioButton mRbtnPro;
	private RadioButton mRbtnCity;
	private RadioButton mRbtnDis;

	/** 所有的行政区域列表 */
	private List<ChinaRegion> allList;
	/**
	 * Used by showFragment to place the level fragments into R.id.layout_district_container.
	 */
	private FragmentManager mFm;

	private DistrictFragment mFragProvince;
	private DistrictFragment mFragCity;
	private DistrictFragment mFragDistrict;
	/**
	 * Holds the picks made so far. Each level's ID is stored in the parentId field of the level
	 * below: cityParentId is the chosen province ID, districtParentId the city ID and plotParentId
	 * the district ID.
	 */
	private AddressInfo mAInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_distric);

		// Order matters here. preInit must load the cache and create mAInfo, and initView must
		// register the tab listener, before initData checks the province tab, because that check
		// runs the listener and builds the first fragment from mAInfo.
		initBundle();
		preInit();
		initView();
		initData();
	}

	private void preInit() {
		mCache = ACache.get(mContext);
		GetChinaRegionListResponse response = (GetChinaRegionListResponse) mCache
				.getAsObject("GetChinaRegionListResponse");
		// The response is dereferenced without a null check, so the region list must already be
		// cached under this key when this screen opens.
		allList = response.ChinaRegionList;
		mFm = getSupportFragmentManager();
		mAInfo = new AddressInfo();
		// 省级父ID默认为0
		mAInfo.provinceParentId = 0;
	}

	private void initBundle() {

	}

	private void initView() {
		mRgroup = (RadioGroup) findViewById(R.id.rgroup_dis);
		mRbtnPro = (RadioButton) findViewById(R.id.rbtn_dis_pro);
		mRbtnCity = (RadioButton) findViewById(R.id.rbtn_dis_city);
		mRbtnDis = (RadioButton) findViewById(R.id.rbtn_dis_dis);

		// Runs synchronously whenever a tab becomes checked, including the setChecked calls made
		// from initData and from the deal handlers.
		mRgroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				// Returning to the province tab discards every pick: initRgroup replaces mAInfo
				// and locks the city and district tabs again.
				case R.id.rbtn_dis_pro:
					// 选择省级列表
					// 初始化为默认数据
					initRgroup();
					// 把选择的按钮设置为粗体
					setBold(mRbtnPro);
					showFragment(1);
					break;
				// Returning to the city tab keeps the province but clears everything below it,
				// with -1 marking the district and plot parents as not chosen.
				case R.id.rbtn_dis_city:
					// 选择市级列表

					// 设置区域parentID = -1
					mAInfo.districtParentId = -1;
					mAInfo.plotParentId = -1;

					// 初始化未选择的信息为默认
					mAInfo.city = "";
					mAInfo.district = "";

					// 设置按钮默认的文字
					mRbtnCity.setText("市");
					mRbtnDis.setText("区(县)");

					// 把选择的按钮设置为粗体
					setBold(mRbtnCity);

					// 显示市级fragment
					showFragment(2);
					break;
				// Returning to the district tab keeps province and city and only clears the plot
				// parent.
				case R.id.rbtn_dis_dis:
					// 选择区县列表

					// 设置小区parentID = -1
					mAInfo.plotParentId = -1;

					// 设置按钮默认的文字
					mRbtnDis.setText("区(县)");

					// 把选择的按钮设置为粗体
					setBold(mRbtnDis);

					showFragment(3);
					break;
				// Any other checked ID falls back to the province view with a full reset.
				default:
					// 初始化为默认数据
					initRgroup();
					// 把选择的按钮设置为粗体
					setBold(mRbtnPro);
					showFragment(1);
					break;
				}

			}

		});

	}

	private void initData() {
		setReturnStyleTitle("配送地址");
		mRbtnPro.setChecked(true);
	}

	/** 根据类型(1:省 2:市 3:区县)显示相应的Fragment */
	private void showFragment(int fragType) {
		// removeAllFrags removes and nulls all three fragments first, so the null checks below
		// always pass and every call builds a fresh fragment from the parent ID current at that
		// moment. For example, after picking province 5 the city fragment is created with parent
		// 5, not the parent from an earlier visit.
		FragmentTransaction transaction = mFm.beginTransaction();

		removeAllFrags(transaction);

		switch (fragType) {
		case 1:
			if (mFragProvince == null) {
				mFragProvince = DistrictFragment.get(fragType,
						mAInfo.provinceParentId);
				transaction.add(R.id.layout_district_container, mFragProvince);
			}
			transaction.show(mFragProvince);
			break;
		case 2:
			if (mFragCity == null) {
				mFragCity = DistrictFragment.get(fragType, mAInfo.cityParentId);
				transaction.add(R.id.layout_district_container, mFragCity);
			}
			transaction.show(mFragCity);
			break;
		case 3:
			if (mFragDistrict == null) {
				mFragDistrict = DistrictFragment.get(fragType,
						mAInfo.districtParentId);
				transaction.add(R.id.layout_district_container, mFragDistrict);
			}
			transaction.show(mFragDistrict);
			break;
		default:
			// 默认为省级fragment
			if (mFragProvince == null) {
				mFragProvince = DistrictFragment.get(fragType,
						mAInfo.provinceParentId);
				transaction.add(R.id.layout_district_container, mFragProvince);
			}
			transaction.show(mFragProvince);
			break;
		}

		transaction.commit();
	}

	/**
	 * The removals are only queued in the caller's transaction and take effect when showFragment
	 * commits it.
	 */
	private void removeAllFrags(FragmentTransaction transaction) {
		FragmentUtils.removeFragment(transaction, mFragProvince);
		FragmentUtils.removeFragment(transaction, mFragCity);
		FragmentUtils.removeFragment(transaction, mFragDistrict);

		// 值为空,确保下次点击时会重新添加fragment
		mFragProvince = null;
		mFragCity = null;
		mFragDistrict = null;
	}

	/** 获取缓存中所有的可用地址列表(需要处理空指针的异常) */
	public List<ChinaRegion> getAllList() {
		// Loads the list lazily if it is not set yet, using the same cache key and the same
		// unchecked dereference as preInit.
		if (allList == null) {
			if (mCache == null) {
				mCache = ACache.get(mContext);
			}
			GetChinaRegionListResponse response = (GetChinaRegionListResponse) mCache
					.getAsObject("GetChinaRegionListResponse");
			allList = response.ChinaRegionList;
		}
		return allList;
	}

	// 实现fragment向activity发送数据的方法接口
	@Override
	public void deal(int currentFrag, Bundle bundle) {
		// currentFrag 1, 2 or 3 is the level of the fragment that sent the pick. A null bundle, a
		// missing region or any other level is ignored.
		if (bundle != null) {
			ChinaRegion chinaRegion = (ChinaRegion) bundle
					.getSerializable("ChinaRegion");

			if (chinaRegion != null) {
				switch (currentFrag) {
				case 1:
					dealWithPro(chinaRegion);
					break;
				case 2:
					dealWithCity(chinaRegion);
					break;
				case 3:
					dealWithDis(chinaRegion);
					break;
				default:
					break;
				}
			}
		}
	}

	/** 处理省级的响应点击事件 */
	private void dealWithPro(ChinaRegion chinaRegion) {
		// 设置城市fragment的parentId
		mAInfo.cityParentId = chinaRegion.ID;

		// 把省级信息保存到AddressInfo
		mAInfo.province = chinaRegion.Name;

		// 显示按钮显示信息
		mRbtnPro.setText(mAInfo.province);

		// 设置城市fragment为默认显示
		mRbtnCity.setChecked(true);
		// cityParentId is set before the city tab is checked because that check runs the listener,
		// which builds the city fragment from it. The tab is made clickable again here because
		// initRgroup had locked it.
		mRbtnCity.setClickable(true);
	}

	/** 处理市级的响应点击事件 */
	private void dealWithCity(ChinaRegion chinaRegion) {
		// 设置区县fragment的parentId
		mAInfo.districtParentId = chinaRegion.ID;

		// 把城市信息保存到AddressInfo
		mAInfo.city = chinaRegion.Name;

		// 显示按钮显示信息
		mRbtnCity.setText(mAInfo.city);

		// 设置区县fragment为默认显示
		mRbtnDis.setChecked(true);
		// Follows the same order as the province step: districtParentId is set first, so checking
		// the district tab lists the districts of this city, and then the tab is unlocked.
		mRbtnDis.setClickable(true);
	}

	/** 处理区县级的响应点击事件 */
	private void dealWithDis(ChinaRegion chinaRegion) {
		// 设置小区fragment的parentID
		mAInfo.plotParentId = chinaRegion.ID;

		// 把区县信息保存到AddressInfo
		mAInfo.district = chinaRegion.Name;

		// 显示按钮显示信息
		mRbtnDis.setText(mAInfo.district);

		// 选择完毕返回调用的Activity
		Bundle bundle = new Bundle();
		// The caller reads this under the same "AddressInfo" key. plotParentId now carries the
		// district ID used to look up communities.
		bundle.putSerializable("AddressInfo", mAInfo);
		IntentUtils.qSetResult(mContext, bundle);
		finish();
	}

	/** 初始化组件为默认信息 */
	private void initRgroup() {
		// 初始化为默认数据
		mAInfo = new AddressInfo();
		// 省级父ID默认为0
		mAInfo.provinceParentId = 0;
		mRbtnPro.setText("省");
		mRbtnCity.setText("市");
		mRbtnDis.setText("区(县)");

		// Only the province tab stays clickable until a province is picked.
		mRbtnCity.setClickable(false);
		mRbtnDis.setClickable(false);
	}

	private void setBold(RadioButton rbtn) {
		// Clears bold from all three tabs first so that only the given tab ends up bold.
		mRbtnPro.setTypeface(Typeface.DEFAULT);
		mRbtnCity.setTypeface(Typeface.DEFAULT);
		mRbtnDis.setTypeface(Typeface.DEFAULT);
		rbtn.setTypeface(Typeface.DEFAULT_BOLD);
	}

}
