/*
 * Supplies the tab pages of a product detail screen. Each title in the list becomes a page, and
 * its fragment is picked by matching the title against four known names, with the current product
 * passed in. Every fragment that getItem creates is recorded, so notifyDataSetChanged2 can remove
 * them all in one transaction, store a new product and ask the pager to rebuild. clean pops every
 * back-stack entry of the manager it is given.
 */
package com.ralritec.view.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;

import com.ralritec.entity.Product;
import com.ralritec.fragment.ProductDetailAfterServiceFragemt;
import com.ralritec.fragment.ProductDetailCommentFragemt;
import com.ralritec.fragment.ProductDetailDescFragemt;
import com.ralritec.fragment.ProductDetailRecommendFragemt;

import java.util.ArrayList;
import java.util.List;

public class ProductDetailTabPageIndicatorAdapter extends FragmentPagerAdapter{

	private List<String> list = new ArrayList<String>();
	private Product mProduct;
	private Context context;

	public ProductDetailTabPageIndicatorAdapter(FragmentManager fm,
			List<String> list,Product mProduct,Context context) {
		super(fm);
		// The manager is kept, besides going to the superclass, because notifyDataSetChanged2 runs
		// its own removal transaction on it.
		this.fm = fm;
		this.list = list;
		this.mProduct = mProduct;
		this.context = context;
	}
	
	public void clean(FragmentManager fm) {  
        // 此处的bsc为BackStackEntry的count  
        int bsc = fm.getBackStackEntryCount();  
        // bsc is read once before the loop. popBackStack is asynchronous, so the count would not
        // drop during the loop anyway.
        for (int i = 0; i < bsc; ++i) {  
            fm.popBackStack();  
        }  
    }  
	
	private List<Fragment> fragments = new ArrayList<Fragment>();
	private FragmentManager fm;
	@Override
	public Fragment getItem(int pos) {
		Fragment fragment = null;
		String text = list.get(pos);
		// A title matching none of the four names leaves fragment null, and that null is still
		// recorded and returned.
		if(text.equals("商品描述"))
			fragment = new ProductDetailDescFragemt(mProduct);
	     else if(text.equals("商品评价"))
	    	fragment = new ProductDetailCommentFragemt(mProduct);
         else if(text.equals("店铺推荐"))
	    	fragment = new ProductDetailRecommendFragemt(mProduct, context);
         else if(text.equals("售后服务"))
	    	fragment = new ProductDetailAfterServiceFragemt(mProduct);
		// FragmentPagerAdapter calls getItem only for pages it holds no fragment for, so this list
		// tracks the fragments notifyDataSetChanged2 must remove.
		fragments.add(fragment);
		return fragment;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return list.get(position);
	}  

	public void notifyDataSetChanged2(Product mProduct) {
		this.mProduct = mProduct;
	    // Removing the cached fragments is what makes getItem run again with the new product;
	    // otherwise the pager reattaches the existing fragments.
	    FragmentTransaction ft = fm.beginTransaction();
	    for (Fragment f:this.fragments)
	        ft.remove(f);
	    ft.commit();
	    // Runs the removal at once, so the refresh below finds no old fragments to reattach.
	    fm.executePendingTransactions();
	    fragments.clear();
	    this.notifyDataSetChanged();
	}
}
