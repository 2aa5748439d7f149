package com.belredor.deliverydriver.data;

public class HomeDetailModel {

    /**
     * id : 460
     * topicname : 苹果
     * price : 32.0
     * pic : 合格证.png
     * kucun : 999999
     * price_s : 29.0
     * content : |():|():|():|():|():|():|():|():35|:none|():```紫皮新鲜洋葱 不辛辣 是配菜凉菜的绝佳材料 使菜肴更有滋味 不挑剔的 是最佳选择```
     * jianjie : 紫皮新鲜洋葱 不辛辣 是配菜凉菜的绝佳材料 使菜肴更有滋味 不挑剔的 是最佳选择
     * pics : 2be1bce4b26e43e88c3dba49d008ff1e.png
     */

    public String id;
    public String topicname;
    /**
     * price and price_s are strings, e.g. 32.0 and 29.0 in the sample, so they must be parsed
     * before comparing or summing.
     */
    public String price;
    public String pic;
    /**
     * kucun is the only int field.
     */
    public int kucun;
    public String price_s;
    public String content;
    public String jianjie;
    public String pics;
}
