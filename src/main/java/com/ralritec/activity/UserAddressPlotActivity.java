/*
 * Lets the user pick a residential community under one parent region and returns the choice to the
 * caller. Regions come from a cached response and are filtered by the parent ID passed in the
 * extras. They are then grouped into sections by the first character of their Spell field, for a
 * pinned-header list with a letter sidebar. Typing in the search box hides that list and shows a
 * flat list of matches instead. A tap in either list, or on the not-found text, ends the screen
 * with the chosen region.
 */
package com.ralritec.activity;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralritec.entity.ChinaRegion;
import com.ralritec.entity.GetChinaRegionListResponse;
import com.ralritec.util.ACache;
import com.ralritec.util.IntentUtils;
import com.ralritec.util.ToastUtils;
import com.ralritec.view.BladeView;
import com.ralritec.view.PinnedHeaderListView;
import com.ralritec.view.adapter.PlotChooseAdapter;
import com.ralritec.view.adapter.base.BaseListAdapter;
import com.ralritec.view.adapter.base.BaseViewHolder;
import com.cailongwang.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserAddressPlotActivity extends BaseTitleFragmentActvity {
	private PinnedHeaderListView mPLv;
	private BladeView mLetter;
	private TextView mTvDis;
	private TextView mTvNoFind;
	
	/**
	 * Section keys, either "#" or an uppercased initial, sorted after grouping; their order is the
	 * order of the sections in the list.
	 */
	private List<String> mSections;
	/**
	 * Maps each section key to its regions, kept in the order they appear in mLists.
	 */
	private Map<String, List<ChinaRegion>> mMap;
	/**
	 * Row index where each section starts, parallel to mSections.
	 */
	private List<Integer> mPositions;
	private List<ChinaRegion> mLists;
	/**
	 * Maps each section key to its first row, so the letter sidebar can jump to it.
	 */
	private Map<String, Integer> mIndexer;
	private PlotChooseAdapter mAdapter;
	
	private String mDisName;
	/**
	 * Only cached regions whose ParentID equals this value are listed; it is -1 when the extra is
	 * absent.
	 */
	private int mParentId;
	
	//搜索
	private EditText mEtSearch;
	private ListView mLvSearch;
	private BaseListAdapter<ChinaRegion> mSearchAdapter;
	private List<ChinaRegion> mSearchList;
	
	private View mEmptyView;
	private TextView mEmptyTv;
	
	/**
	 * Only the first character of Spell, uppercased, is tested against this pattern; initials that
	 * fail it are grouped under "#".
	 */
	private static final String FORMAT = "^[a-z,A-Z].*$";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_plot_choose);
		
		// initBundle must run before initData, since the heading text and the region filter read
		// mDisName and mParentId.
		initBundle();
		bindViews();
		initData();
	}
	
	private void initBundle(){
		Bundle b = getIntent().getExtras();
		if(b == null){
			ToastUtils.showMessage(mContext,"出错了，请重试！");
			finish();
		}else{
			mDisName = b.getString("disName");
			mParentId = b.getInt("mParentId", -1);
		}
	}

	private void bindViews() {
		mPLv = (PinnedHeaderListView) findViewById(R.id.p_lv_plot);
		mLetter = (BladeView) findViewById(R.id.blade_plot);
		mTvDis = (TextView) findViewById(R.id.tv_plot_name);
		mTvNoFind = (TextView) findViewById(R.id.tv_plot_nofind);
		
		mEtSearch = (EditText) findViewById(R.id.et_plot_search);
		mLvSearch = (ListView) findViewById(R.id.lv_plot);
		
		mLetter.setOnItemClickListener(new BladeView.OnItemClickListener() {
			@Override
			public void onItemClick(String s) {
				// Letters with no regions have no entry in mIndexer, so a tap on them is ignored.
				if(mIndexer.get(s) != null){
					mPLv.setSelection(mIndexer.get(s));
				}
			}
		});
		
		mPLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				ChinaRegion item = (ChinaRegion) ((Adapter) parent.getAdapter()).getItem(position);
				goBackWithResult(item);
			}
		});
		
		mTvNoFind.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ChinaRegion chinaRegion = new ChinaRegion();
				// ID -1 marks an entry that is not a real region, which lets the caller tell it
				// apart from a listed community.
				chinaRegion.ID = -1;
				chinaRegion.Name = "找不到我的小区";
				goBackWithResult(chinaRegion);
			}
		});
		
		initSearch();
	}
	
	private void initSearch(){
		mEtSearch.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// An empty box restores the grouped list and the sidebar; any other text swaps in
				// the search results.
				String search = mEtSearch.getText().toString();
				if(TextUtils.isEmpty(search)){
					mLetter.setVisibility(View.VISIBLE);
					mPLv.setVisibility(View.VISIBLE);
					mLvSearch.setVisibility(View.GONE);
				}else{
					doSearch(search);
					mLetter.setVisibility(View.GONE);
					mPLv.setVisibility(View.GONE);
					mLvSearch.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		//下面是搜索结果
		mSearchAdapter = new BaseListAdapter<ChinaRegion>(mContext, R.layout.list_item_district) {
			@Override
			public void convert(BaseViewHolder holder, ChinaRegion model) {
				TextView tv = holder.getTextView(R.id.tv_district_name);
				tv.setText(model.Name);
				tv.setTextColor(UserAddressPlotActivity.this.getResources().getColor(R.color.text_black));
			}
		};
		mSearchList = new ArrayList<ChinaRegion>();
		mSearchAdapter.setList(mSearchList);
		mLvSearch.setAdapter(mSearchAdapter);
		mLvSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				ChinaRegion item = (ChinaRegion) ((Adapter) parent.getAdapter()).getItem(position);
				goBackWithResult(item);
			}
		});
	}

	private void initData() {
		setReturnStyleTitle("智能提货柜");
		mTvDis.setText(getSpan(mDisName));
		initListData();
		initAdapterData();
	}
	
	private SpannableString getSpan(String text){
		// The prefix is three characters long, so the bold span runs from index 3 over exactly the
		// inserted name; a four-character name is bolded from index 3 to 7.
		SpannableString sp = new SpannableString("请选择"+text+"您所在小区的智能提货柜");
		
		int end = text.length() + 3;
		StyleSpan span = new StyleSpan(Typeface.BOLD);
		sp.setSpan(span, 3, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		
		return sp;
	}
	
	private void goBackWithResult(ChinaRegion item){
		Bundle b = new Bundle();
		// The region is stored under the key ChinaRegion, so the caller reads it back with that
		// key.
		b.putSerializable("ChinaRegion", item);
		IntentUtils.qSetResult(mContext, b);
		finish();
	}
	
	/**
	 * 搜索小区
	 * @param search
	 */
	@SuppressLint("DefaultLocale")
	private void doSearch(String search) {
		// The list is cleared first so that each keystroke starts a fresh search instead of adding
		// to earlier hits.
		mSearchList.clear();
		mSearchAdapter.notifyDataSetChanged();		//清空数据&刷新界面
		
		for(ChinaRegion chinaRegion : mLists){
			// The name is matched case-sensitively as typed, while Spell is matched against the
			// lowercased query; the else keeps a region that matches both from being added twice.
			if(chinaRegion.Name.contains(search)){
				mSearchList.add(chinaRegion);
			}else if(!TextUtils.isEmpty(chinaRegion.Spell) && chinaRegion.Spell.contains(search.toLowerCase())){
				mSearchList.add(chinaRegion);
			}
		}
		if(mSearchList.size() == 0){
			// The empty view is attached only when a search finds nothing; the ListView then shows
			// it whenever the adapter has no rows.
			setEmptyView();
		}
		mSearchAdapter.notifyDataSetChanged();
	}

	private void setEmptyView() {
		// Inflated once and reused by later searches.
		if(mEmptyView == null){
			mEmptyView = LayoutInflater.from(mContext).inflate(R.layout.view_empty, null);
			mEmptyTv = (TextView) mEmptyView.findViewById(R.id.tx_empty);
			mEmptyTv.setText("没有您搜索的小区");
		}
		mLvSearch.setEmptyView(mEmptyView);
	}

	private void initListData() {
		mCache = ACache.get(mContext);
		GetChinaRegionListResponse data = (GetChinaRegionListResponse) mCache.getAsObject("GetChinaRegionListResponse");
		// With nothing in the cache the list is empty, so the screen shows no sections.
		List<ChinaRegion> totalList = data != null ? data.ChinaRegionList : new ArrayList<ChinaRegion>();
		mLists = new ArrayList<ChinaRegion>();
		
		for(ChinaRegion disItem : totalList){
			if(disItem.ParentID == mParentId){
				mLists.add(disItem);
			}
		}
	}
	
	private void initAdapterData() {
		mSections = new ArrayList<String>();
		mMap = new HashMap<String, List<ChinaRegion>>();
		mPositions = new ArrayList<Integer>();
		mIndexer = new HashMap<String, Integer>();
		
		for(ChinaRegion item : mLists){
			// Regions without a Spell go into the "#" section.
			if(TextUtils.isEmpty(item.Spell)){
				if(mSections.contains("#")){
					mMap.get("#").add(item);
				}else{
					mSections.add("#");
					List<ChinaRegion> list = new ArrayList<ChinaRegion>();
					list.add(item);
					mMap.put("#", list);
				}
			}else{
				String firstName = item.Spell.substring(0, 1).toUpperCase();
				if(firstName.matches(FORMAT)){
					if(mSections.contains(firstName)){
						mMap.get(firstName).add(item);
					}else{
						mSections.add(firstName);
						List<ChinaRegion> list = new ArrayList<ChinaRegion>();
						list.add(item);
						mMap.put(firstName, list);
					}
				}else{
					if(mSections.contains("#")){
						mMap.get("#").add(item);
					}else{
						mSections.add("#");
						List<ChinaRegion> list = new ArrayList<ChinaRegion>();
						list.add(item);
						mMap.put("#", list);
					}
				}
			}
		}
		
		// Sorting puts "#" before the letters, because '#' comes below 'A' in character order.
		Collections.sort(mSections);
		
		// Running total of rows: sections #, A and B holding 2, 3 and 1 regions start at rows 0, 2
		// and 5.
		int position = 0;
		for(int i=0; i<mSections.size(); i++){
			mIndexer.put(mSections.get(i), position);// 存入map中，key为首字母字符串，value为首字母在listview中位置
			mPositions.add(position);// 首字母在listview中位置，存入list中
			position += mMap.get(mSections.get(i)).size();// 根据首字母拥有的Item数量计算下一个首字母在listview中的位置
		}
		
		mAdapter = new PlotChooseAdapter(mContext, mLists, mMap, mSections, mPositions);
		
		mPLv.setAdapter(mAdapter);
		// The adapter is registered as the scroll listener as well as the data source.
		mPLv.setOnScrollListener(mAdapter);
		mPLv.setPinnedHeaderView(LayoutInflater.from(mContext).inflate(
				R.layout.list_item_car_model_header, mPLv, false));
		
		mLetter.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
