/*
 * An empty interface that declares no methods for implementers.
 */
package com.ralritec.view.adapter.inter;

public interface ViewWuLiuInterFace {

}
