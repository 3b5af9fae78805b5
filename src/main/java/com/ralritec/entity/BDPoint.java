/*
 * Serializable point with double x and y coordinates, used as BDPoisItem.point.
 */
package com.ralritec.entity;

import java.io.Serializable;

public class BDPoint  implements Serializable {
    private static final long serialVersionUID = 9081152547310986120L;

    public double x;
    public double y;
}
