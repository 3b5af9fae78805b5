/*
 * Builds the tab pages for a box community. When BoxSaleList is non-empty, the first tab is for
 * sale-box cells; one tab follows for each market box group, in list order. parseData turns the
 * data into Box descriptors, and getItem and getPageTitle read those descriptors by page position.
 * The type 1 tab gets a BoxCellFragment, and each group tab gets a BoxGroupFragment.
 */
package com.ralritec.view.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ralritec.entity.Box;
import com.ralritec.entity.MarketBoxGroup;
import com.ralritec.entity.SmartBoxCommunityList;
import com.ralritec.fragment.BoxCellFragment;
import com.ralritec.fragment.BoxGroupFragment;

import java.util.ArrayList;
import java.util.List;

public class TabPageIndicatorAdapter extends FragmentPagerAdapter {
	
	/**
	 * Tab descriptors indexed by page position and rebuilt by parseData.
	 */
	private List<Box> boxList=new ArrayList<Box>();

	private SmartBoxCommunityList mBoxCommunityList;
	
	private int SmartBoxID;
	
	public TabPageIndicatorAdapter(FragmentManager fm,SmartBoxCommunityList mBoxCommunityList,int SmartBoxID) {
		super(fm);
		this.mBoxCommunityList=mBoxCommunityList;
		this.SmartBoxID=SmartBoxID;
		
		parseData();
	}

	@Override
	public Fragment getItem(int position) {
		Box item=boxList.get(position);
		Fragment fragment;
		if(item.BoxType==1){//智能提货柜
			fragment=new BoxCellFragment(mBoxCommunityList.BoxSaleList,SmartBoxID);
		}else{
			// MarketBoxGroupID is the index into MarketBoxGroupList set by parseData; with a sale
			// tab present, page 1 maps to group 0.
			fragment=new BoxGroupFragment(mBoxCommunityList.MarketBoxGroupList.get(item.MarketBoxGroupID),SmartBoxID);
		}
		return fragment;
	}

	@Override
	public int getCount() {
		return boxList.size();
	}

	@Override
    public CharSequence getPageTitle(int position) {
    	return boxList.get(position).BoxName;
    }
	
	public void parseData(){
		boxList.clear();
		if(mBoxCommunityList.BoxSaleList.size()!=0){//有智能提货柜
			Box box=new Box();
			box.BoxName="智能提货柜";
			box.BoxType=1;
			boxList.add(box);
		}
		// Counts groups apart from boxList, so each stored index stays correct when the sale tab
		// shifts every page by one.
		int i=0;
		for(MarketBoxGroup mb:mBoxCommunityList.MarketBoxGroupList){
			Box box=new Box();
			box.BoxType=2;
			box.BoxName=mb.Description;
			box.MarketBoxGroupID=i;
			boxList.add(box);
			i++;
		}
	}
}
