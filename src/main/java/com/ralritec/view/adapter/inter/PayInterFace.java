/*
 * Callback contract with two methods: one receives a view and an order object, the other receives
 * a view and a position index.
 */
package com.ralritec.view.adapter.inter;

import android.view.View;

import com.ralritec.entity.OrderInfoFromWeb;

public interface PayInterFace {

    /**
     * 支付
     * @param viewId
     */
    public void pay(View viewId ,OrderInfoFromWeb orderInfoFromWeb);

    /**
     * 取消
     */
    public void cancle(View viewId ,int position);
}
