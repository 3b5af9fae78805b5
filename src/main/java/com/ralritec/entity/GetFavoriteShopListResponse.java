/*
 * Favorite-shop response that also keeps a map from ShopID to FavoriteID. updateShopIdList fills
 * the map from the list, while saveShopId and removeShopId edit it and then pass the whole
 * response to the given ACache under Cache_GetFavoriteShopList.
 */
package com.ralritec.entity;

import android.annotation.SuppressLint;

import com.ralritec.activity.UserFavoriteActivity;
import com.ralritec.util.ACache;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("UseSparseArrays") public class GetFavoriteShopListResponse extends BaseResponse {

	private static final long serialVersionUID = -685445425306585452L;
	public List<FavoriteShopList> FavoriteShopList;
	public int Type = 1;
	public Map<Integer, Integer> FavoriteShopIdList = new HashMap<Integer, Integer>();
	/**
     * 更新所有已收藏id集合
     */
    public void updateShopIdList() {
    	for(FavoriteShopList item : FavoriteShopList){
    		FavoriteShopIdList.put( item.ShopID, item.FavoriteID);
    	}
    }
    /**
     * 保存（添加）id到集合
     * 
     * @param productID
     */
    public void saveShopId(int productID, int FavoriteID, ACache mCache) {
    	// The productID argument is stored here as the shop key.
    	FavoriteShopIdList.put(productID, FavoriteID);
        // 保存
        mCache.put(UserFavoriteActivity.Cache_GetFavoriteShopList, this);
    }

    /**
     * 移除id到集合
     * 
     * @param productId
     */
    public void removeShopId(int productId, ACache mCache) {
    	// Removing an ID that is not in the map changes nothing, but the cache write still
    	// happens.
    	FavoriteShopIdList.remove(productId);
        // 保存
        mCache.put(UserFavoriteActivity.Cache_GetFavoriteShopList, this);
    }

    public boolean hasShop(int ShopId) {
    	return FavoriteShopIdList.keySet().contains(ShopId);
    }
}
