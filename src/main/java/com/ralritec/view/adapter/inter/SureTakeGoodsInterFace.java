/*
 * Callback contract with a single method that receives a sub-order object.
 */
package com.ralritec.view.adapter.inter;

import com.ralritec.entity.SubOrder;

public interface SureTakeGoodsInterFace {
    /**
     * 确认收货
     * @param subOrder
     */
    public void take(SubOrder subOrder);
}
