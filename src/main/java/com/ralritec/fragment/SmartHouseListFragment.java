/*
 * Shows nearby smart boxes in an expandable list, nearest first, with the box community the user
 * last picked moved to the top. updateView refills the list that the adapter shares, sorts it by
 * distance from the given location, reorders it by that history and sets each item's HH, then
 * refreshes the adapter and expands every group. Picking a child needs a cached token. The pick
 * stores its parent group in the cache under the same key that addHistory reads on the next
 * update, then opens the product screen for that box.
 */
package com.ralritec.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.ralritec.activity.SmartHouseActivity;
import com.ralritec.activity.SmartHouseProductActivity;
import com.ralritec.entity.BoxItem;
import com.ralritec.entity.GetNearbySmartBoxListResponse;
import com.ralritec.entity.SmartBoxMap;
import com.ralritec.util.ACache;
import com.ralritec.util.BaiduApi;
import com.ralritec.view.adapter.SmartHouseListExpandListAdapter;
import com.cailongwang.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SmartHouseListFragment extends BaseFragment {

	private View rootView;
	private ExpandableListView listView ;
	private SmartHouseActivity activity;
	private ACache mCache;

	/**
	 * The adapter receives this same list instance, so updateView changes it in place and then
	 * calls notifyDataSetChanged rather than creating a new list.
	 */
	private List<SmartBoxMap>list=new ArrayList<SmartBoxMap>();
	private SmartHouseListExpandListAdapter adapter ;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_smart_house_list, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mCache = ACache.get(getContext());
		rootView=view;
		activity=(SmartHouseActivity) getContext();
		initView();
	}
	private TextView tx_empty;
	private View v_empty;
	public void initView(){
		// The empty view is added to the list's parent so setEmptyView can show it while the list
		// has no groups. Its text stays at the locating message until the first update fills the
		// list.
		v_empty = LayoutInflater.from(getContext()).inflate(R.layout.view_empty, null);
		v_empty.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
		tx_empty = (TextView) v_empty.findViewById(R.id.tx_empty);
		tx_empty.setText("定位中...");
		listView=(ExpandableListView) rootView.findViewById(R.id.list);
		((ViewGroup)listView.getParent()).addView(v_empty);
		listView.setEmptyView(v_empty);
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
										int groupPosition, long id) {
				// Returning true consumes group clicks, so tapping a header never collapses the
				// groups that updateView expanded.
				return true;
			}
		});
		adapter = new SmartHouseListExpandListAdapter(getContext(), list, new SmartHouseListExpandListAdapter.ISelect() {
			@Override
			public void onSelect(SmartBoxMap parentItem, BoxItem item) {
				String token =mCache.getAsString("token");
				// A missing token means the user is not logged in, so only a toast is shown and no
				// screen opens.
				if (token==null){
					((SmartHouseActivity)activity).toast("亲，请先登录!");
				}else {
					// addHistory later matches this cached parent by CommunityID.
					mCache.put("cache_history_select",parentItem);
					Intent intent  = new Intent(getContext(),SmartHouseProductActivity.class);
					intent.putExtra("SmartBoxID",item.BoxID);
					((SmartHouseActivity)activity).startActivity(intent);
				}
			}
		});
		listView.setAdapter(adapter);
	}

	@Override
	public void updateView(GetNearbySmartBoxListResponse mResponseData, BDLocation currentLocation) {
		list.clear();
		list.addAll(mResponseData.SmartBoxMapList);
		parseSort(currentLocation);
		addHistory();
		adapter.notifyDataSetChanged();
		// The loop count comes from the response list, which equals the size of list because list
		// was just filled from it.
		for (int i = 0; i < mResponseData.SmartBoxMapList.size(); i++) {
			listView.expandGroup(i);
		}
	}

	public void parseSort(final BDLocation currentLocation){
		Collections.sort(list, new Comparator<SmartBoxMap>() {
			@Override
			public int compare(SmartBoxMap f1, SmartBoxMap f2) {
				int ret = 0 ;
				// A Distance of 0 counts as not yet computed. The value is written back onto the
				// item, so later comparisons in this sort and in later sorts reuse it.
				if(f1.Distance==0)
				f1.Distance=BaiduApi.GetLongDistance(f1.Longitude, f1.Latitude, currentLocation.getLongitude(), currentLocation.getLatitude());
				if(f2.Distance==0)
				f2.Distance=BaiduApi.GetLongDistance(f2.Longitude, f2.Latitude, currentLocation.getLongitude(), currentLocation.getLatitude());
				ret = Double.compare(f1.Distance, f2.Distance);
				return ret;
			}
		});

	}

	public void addHistory(){
		SmartBoxMap select = null;
		try {
			 // A failed or missing cache read is treated the same as having no history.
			 select = (SmartBoxMap) mCache.getAsObject("cache_history_select");
		}catch (Exception e){}

		if (select!=null){
			SmartBoxMap ss=null;
			for (SmartBoxMap s:list){
				// Every item starts at HH 3. If the cached community is the third of [A, B, C],
				// the list becomes [C, A, B] with HH values 1, 2, 3.
				s.HH=3;
				if (s.CommunityID==select.CommunityID){
					ss=s;
				}
			}
			if (ss!=null){
				list.remove(ss);
				list.add(0,ss);
			}
			try {
				// With an empty list, get(0) throws and nothing is set. With one item, HH 1 is set
				// and get(1) throws. Both exceptions are swallowed.
				list.get(0).HH=1;
				list.get(1).HH=2;
			}catch (Exception e){}
		}else if (!list.isEmpty()) {
			// With no history, the nearest item gets HH 2 and the rest keep their current values.
			list.get(0).HH=2;
		}
	}
}
