/*
 * Public-field banner entry holding url, file, id and topic strings plus an int index that
 * defaults to 0.
 */
package com.belredor.deliverydriver.data;

public class BannerModel {

    /**
     * files : DC/H5Img/贷款额度200以上250
     * cpid : 1
     * topicname :
     * index : 1
     */

    public String url;
    public String files;
    public String cpid;
    public String topicname;
    public int index;
}
