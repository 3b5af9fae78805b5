/*
 * Lists the regions at one level of a province, city and district picker and reports the tapped
 * region to the host activity. The level and parent id arrive as fragment arguments from get. The
 * rows are the host UserAddressDistrictActivity's full region list, filtered by ParentID. A tap
 * sends the region, stored under ChinaRegion in a Bundle, to FragToActInterface.deal together with
 * the level, and the activity handles navigation.
 */
package com.ralritec.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralritec.activity.UserAddressDistrictActivity;
import com.ralritec.entity.ChinaRegion;
import com.ralritec.fragment.inter.FragToActInterface;
import com.ralritec.util.Utils;
import com.ralritec.view.adapter.base.BaseListAdapter;
import com.ralritec.view.adapter.base.BaseViewHolder;
import com.cailongwang.R;

import java.util.ArrayList;
import java.util.List;

public class DistrictFragment extends BaseFragment {
	private View mView;
	private FragToActInterface mInterface;
	private int mType;
	private ListView mLv;
	private BaseListAdapter<ChinaRegion> mAdapter;
	private LinearLayout.LayoutParams mLayoutParams;
	private int mParentId;
	private List<ChinaRegion> mLists;
	private TextView mEmptyTv;
	private View mEmptyView;

	public static final int CITY = 2;
	public static final int PROVINCE = 1;
	public static final int DISTRICT = 3;
	/**
	 * Top-level regions are those whose ParentID is 0, matching the default parentId.
	 */
	public static final int PARENTID_PROVINCE_DEFUALT = 0;
	
	public DistrictFragment() {}
	/**
	 * Example: get(CITY, 11) builds a fragment that lists regions with ParentID 11 and reports
	 * taps with level 2.
	 */
	public static DistrictFragment get(int type, int parentId) {
		DistrictFragment fragment = new DistrictFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("type", type);
		bundle.putInt("parentId", parentId);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host must implement FragToActInterface; otherwise attaching fails with a
			// ClassCastException that names the activity.
			mInterface = (FragToActInterface) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement FragToActInterface");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_district, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mView = view;
		initBundle();
		initView();
		initData();
	}

	private void initBundle() {
		Bundle bundle = getArguments();
		// Without arguments the fragment falls back to the province level with parent 0.
		if (bundle == null) {
			mType = PROVINCE;
			mParentId = 0;
		} else {
			mType = bundle.getInt("type", PROVINCE);
			mParentId = bundle.getInt("parentId", 0);
		}
	}

	private void initView() {
		mLv = (ListView) mView.findViewById(R.id.lv_distrct);
		mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ChinaRegion region = (ChinaRegion) parent
						.getAdapter().getItem(position);
				Bundle bundle = new Bundle();
				bundle.putSerializable("ChinaRegion", region);
				mInterface.deal(mType, bundle);
			}
		});
	}

	private void initData() {
		mAdapter = new BaseListAdapter<ChinaRegion>(getActivity(),
				R.layout.list_item_district) {
			@Override
			public void convert(BaseViewHolder holder, ChinaRegion model) {
				TextView tv = holder.getTextView(R.id.tv_district_name);
				// The layout params of the first bound row are adjusted once, and that same object
				// is then set on every row, so all rows share one alignment.
				if (mLayoutParams == null) {
					mLayoutParams = (LinearLayout.LayoutParams) tv.getLayoutParams();

					if (mType == PROVINCE) {
						mLayoutParams.gravity = Gravity.LEFT;
						mLayoutParams.leftMargin = Utils.dip2px(getActivity(),
								15);
						mLayoutParams.rightMargin = 0;
					} else if (mType == CITY) {
						mLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
						mLayoutParams.leftMargin = 0;
						mLayoutParams.rightMargin = 0;
					} else {
						// Any type other than 1 or 2, not only DISTRICT, gets the right-aligned
						// layout with a right margin of Utils.dip2px(15).
						mLayoutParams.gravity = Gravity.RIGHT;
						mLayoutParams.leftMargin = 0;
						mLayoutParams.rightMargin = Utils.dip2px(getActivity(),
								15);
					}
				}
				tv.setLayoutParams(mLayoutParams);
				// Text inside the view is left-aligned for provinces and cities and right-aligned
				// for every other type.
				if (mType == PROVINCE) {
					tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				} else if (mType == CITY) {
					tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				} else {
					tv.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
				}

				tv.setText(model.Name);
			}

		};
		initList();
		// A missing or empty list leaves the ListView without an adapter and shows the empty view
		// instead.
		if (mLists == null || mLists.size() == 0) {
			initEmptyView();
			mLv.setEmptyView(mEmptyView);
		} else {
			mAdapter.setList(mLists);
			mLv.setAdapter(mAdapter);
		}
	}

	private void initList() {
		// Only a UserAddressDistrictActivity host supplies regions. Any other host leaves mLists
		// null, which initData treats as empty.
		if(getActivity() instanceof UserAddressDistrictActivity){
			UserAddressDistrictActivity activity=(UserAddressDistrictActivity)getActivity();
			List<ChinaRegion> allLists=activity.getAllList();
			mLists = new ArrayList<ChinaRegion>();
			for (ChinaRegion c : allLists) {
				if (c.ParentID == mParentId) {
					mLists.add(c);
				}
			}
		}
		
	}
	private void initEmptyView(){
		// Inflated only once per fragment instance, so later calls reuse the same empty view.
		if(mEmptyView==null){
			mEmptyView = LayoutInflater.from(getActivity()).inflate(
					R.layout.view_empty, null);
			mEmptyTv = (TextView) mEmptyView.findViewById(R.id.tx_empty);
			mEmptyTv.setText("暂无数据，请重新选择");
		}	
	}
}
