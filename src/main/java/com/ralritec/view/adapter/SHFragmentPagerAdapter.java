package com.ralritec.view.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages the given fragments in list order.
 */
public class SHFragmentPagerAdapter extends FragmentPagerAdapter {

	private List<Fragment> mFragmentList;

	public SHFragmentPagerAdapter(FragmentManager fm, List<Fragment> list) {
		super(fm);
		mFragmentList = list;
	}

	@Override
	public Fragment getItem(int position) {
		return mFragmentList.get(position);
	}

	@Override
	public int getCount() {
		return mFragmentList.size();
	}
}
