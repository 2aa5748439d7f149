package com.belredor.deliverydriver.data;

public class LevelPointModel {

    /**
     * integral : 393.0
     * orderNum : DC2017090418224479488
     * transNo : xc100928201709041824470901
     * amount : 76.93
     */

    public float integral;
    public String orderNum;
    public String transNo;
    /**
     * amount is a float, so a value such as 76.93 is held only approximately.
     */
    public float amount;
}
