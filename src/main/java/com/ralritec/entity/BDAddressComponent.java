/*
 * Serializable address breakdown with a numeric country code and text fields for country,
 * province, city, district, street, street number, direction and distance; the trailing comments
 * show sample values.
 */
package com.ralritec.entity;

import java.io.Serializable;

public class BDAddressComponent implements Serializable  {
    private static final long serialVersionUID = 8545463813636436162L;
    public int country_code;//: 0,
    public String direction;//: "北",
    public String distance;//: "781",
    public String street_number;//: "号",
    public String country;//: "中国",
    public String city;//: "合肥市",
    public String street;//: "京台高速",
    public String district;//: "瑶海区",
    public String province;//: "安徽省"
}
