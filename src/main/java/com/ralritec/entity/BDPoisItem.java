/*
 * Serializable point-of-interest entry: a BDPoint location plus text fields for address, name,
 * type, tag, phone, uid, zip, direction and distance.
 */
package com.ralritec.entity;

import java.io.Serializable;

public class BDPoisItem implements Serializable  {
    private static final long serialVersionUID = -6404142693385206385L;

    public BDPoint point;
       public     String addr;
       public      String cp;//: " ",
       public      String direction;//: "东南",
       /**
        * Distance is held as a String, like the sample "891", not as a number.
        */
       public      String distance;//: "891",
       public      String name;//: "合肥京台高速收费站",
       public      String poiType;//: "交通设施;市政交通;道路附属设施",
       public      String tag;//: "交通设施;市政交通;道路附属设施",
       public      String tel;//: " ",
       public      String uid;//: "b90b9a06fffa26a55158c801",
       public      String zip;//: " "
}
