/*
 * Opens the detail screen that matches a product's Type and passes both its ProductID and the
 * whole Product as intent extras. Type 1 goes to the common detail activity, 2 to the point detail
 * activity and 3 to the group-buying detail activity; any other Type starts nothing.
 */
package com.ralritec.activity.helper;

import android.content.Context;
import android.content.Intent;

import com.ralritec.activity.CommonProductDetail2Activity;
import com.ralritec.activity.GroupBuyingProductDetail2Activity;
import com.ralritec.activity.PointProductDetail2Activity;
import com.ralritec.entity.Product;

public class JumpBridge {
	/**
	 * mContext must be able to start activities; each branch builds its own intent with the same
	 * two extras.
	 */
	public static void ProductJump(Context mContext,Product mProduct){
		if(mProduct.Type == 1){
    		Intent mInent = new Intent(mContext, CommonProductDetail2Activity.class);
    		mInent.putExtra("ProductID", mProduct.ProductID);
    		mInent.putExtra("Product", mProduct);
    		mContext.startActivity(mInent);
    	}else if(mProduct.Type == 3){
    		Intent mInent = new Intent(mContext, GroupBuyingProductDetail2Activity.class);
    		mInent.putExtra("ProductID", mProduct.ProductID);
    		mInent.putExtra("Product", mProduct);
    		mContext.startActivity(mInent);
    	}else if(mProduct.Type == 2){
    		Intent mInent = new Intent(mContext, PointProductDetail2Activity.class);
    		mInent.putExtra("ProductID", mProduct.ProductID);
    		mInent.putExtra("Product", mProduct);
    		mContext.startActivity(mInent);
    	}
	}
}
