/*
 * Favorite-product response that also keeps a map from ProductID to FavoriteID.
 * updateProductIdList fills the map from the list, while saveProductId and removeProductId edit it
 * and then pass the whole response to the given ACache under Cache_GetFavoriteProductList.
 */
package com.ralritec.entity;

import android.annotation.SuppressLint;

import com.ralritec.activity.UserFavoriteActivity;
import com.ralritec.util.ACache;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("UseSparseArrays") public class GetFavoriteProductListResponse extends BaseResponse {

	private static final long serialVersionUID = -7822010645737013724L;
	public List<FavoriteProductList> FavoriteProductList;
	public Map<Integer, Integer> FavoriteProductIdList = new HashMap<Integer, Integer>();
	/**
     * 更新所有已收藏id集合
     */
    public void updateProductIdList() {
    	// FavoriteProductList must be set before this runs. Entries already in the map stay, and a
    	// repeated ProductID keeps the last FavoriteID seen.
    	for(FavoriteProductList item : FavoriteProductList){
    		FavoriteProductIdList.put( item.ProductID, item.FavoriteID);
    	}
    }
    /**
     * 保存（添加）id到集合
     * 
     * @param productID
     */
    public void saveProductId(int productID, int FavoriteID, ACache mCache) {
    	FavoriteProductIdList.put(productID, FavoriteID);
    	  // 保存
        mCache.put(UserFavoriteActivity.Cache_GetFavoriteProductList, this);
    }

    /**
     * 移除id到集合
     * 
     * @param productId
     */
    public void removeProductId(int productId, ACache mCache) {
    	FavoriteProductIdList.remove(productId);
    	// 保存
        mCache.put(UserFavoriteActivity.Cache_GetFavoriteProductList, this);
    }

    /**
     * Checks only the keys, so any stored FavoriteID counts as favorited.
     */
    public boolean hasProduct(int ProductId) {
    	return FavoriteProductIdList.keySet().contains(ProductId);
    }
}
