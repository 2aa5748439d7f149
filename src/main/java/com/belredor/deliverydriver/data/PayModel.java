package com.belredor.deliverydriver.data;

/**
 * Field names are upper case, matching the keys in the sample above; all values are strings.
 */
public class PayModel {

    /**
     * ORDERAMOUNT : 11000
     * PRDDESC : 目前渠道商品尚无详细描述信息，请勿在此渠道设置商品！
     * ORDERDATE : 20170923160806
     * PRDORDTYPE : 02
     * PRODCODE : 9003
     * SIGNTYPE : RSA
     * URL : https://test.99bill.com/gateway/recvMerchantInfoAction.htm
     * PRDNAME : TestProduct
     * ORDERID : DC2017092314574652382
     * RETURL :
     * BIZTYPE : 10
     */


    public String ORDERAMOUNT;
    public String PRDDESC;
    public String ORDERDATE;
    public String PRDORDTYPE;
    public String PRODCODE;
    public String SIGNTYPE;
    public String URL;
    /**
     * SIGNATURE, RETURNURL and MERCHANTID are not in the sample, so they can be null.
     */
    public String SIGNATURE;
    public String PRDNAME;
    public String ORDERID;
    public String RETURNURL;
    public String MERCHANTID;
    public String RETURL;
    public String BIZTYPE;
}
