package com.belredor.deliverydriver.data;

/**
 * Not Serializable, unlike most models here; totalcount is carried on each item, not on a list
 * wrapper.
 */
public class HomeModel {

    /**
     * totalcount : 148
     * id : 459
     * topicname : 甜脆梨
     * price : 13.38
     * pic : 合格证.png
     * price_s : 8.9
     * jianjie : 蜜汁香甜，入口即化，脆甜多汁
     */
    public int totalcount;
    public String id;
    public String topicname;
    public String price;
    public String pic;
    public String price_s;
    public String jianjie;
}
