/*
 * Serializable coordinate pair holding longitude in lng and latitude in lat as doubles.
 */
package com.ralritec.entity;

import java.io.Serializable;

public class BDLocation implements Serializable {
    private static final long serialVersionUID = 1415672889624773155L;

    public double lng;
    public double lat;
}
