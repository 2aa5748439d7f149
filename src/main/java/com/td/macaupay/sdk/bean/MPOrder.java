/*
 * Holds one payment order as a serializable bean whose fields are all Strings, for
 * MPSdkOrderCreator to turn into JSON with Gson. Gson reads the fields themselves, not the
 * getters, so each field name, including the upper-case ones, is its JSON key, and renaming a
 * field changes the output. Most fields start with a fixed default that is sent unless a setter
 * replaces it. prdOrdNo, ordAmt, orderDate, payOrderNo and prodCode start as null. Setters store
 * values without any checks.
 */
package com.td.macaupay.sdk.bean;

import java.io.Serializable;

/**
 * 订单信息
 *
 */
public class MPOrder implements Serializable {

    /**
     * Pins the Java serialization identity; changing it stops earlier serialized instances from
     * being read back.
     */
    private static final long serialVersionUID = 8850018956704905840L;
    private String merchantId = "";
    private String merno = "";
    /**
     * Null until set; because the creator's Gson serializes nulls, an unset value still appears in
     * the JSON as null rather than being left out.
     */
    private String prdOrdNo;
    /**
     * The amount is kept as text, and nothing here parses or formats it, so whatever string the
     * caller sets is sent unchanged.
     */
    private String ordAmt;
    /**
     * Default currency code "MOP"; the other code-like defaults below are likewise sent as given
     * when not overridden.
     */
    private String ordCcy = "MOP";
    private String bizType = "00";
    private String orderDate;
    private String isProxy = "0";
    private String transType = "0101";
    private String buyfee = "0";
    private String selfee = "0";
    private String versionId = "3";
    private String prdOrdType = "";
    private String transort = "0004";
    private String cpsFlag = "0";
    /**
     * The upper-case fields keep their exact capitals as JSON keys, for example "RETURNURL" and
     * "SIGNATURE".
     */
    private String RETURNURL = "";
    private String RETURL = "";
    private String PRDDISURL = "";
    /**
     * Empty by default; MPSdkOrderCreator does not fill it, since it puts its own MD5 value in a
     * separate sign field next to the order JSON.
     */
    private String SIGNATURE = "";
    private String SIGNTYPE = "CFCA";
    private String PRDNAME = "";
    private String PRDSHORTNAME = "";
    private String PRDDESC = "";
    /**
     * Defaults here are MERREMARK "abc", BUYCOUNT "1" and PRDUNITPRICE "10", all sent unless
     * replaced. The unit price is not derived from ordAmt or BUYCOUNT.
     */
    private String MERREMARK = "abc";
    private String BUYCOUNT = "1";
    private String RPTTYPE = "1";
    private String PRDUNITPRICE = "10";
    private String payOrderNo;
    private String prodCode;

    /**
     * All defaults come from the field initialisers, so a new instance is ready to have only its
     * order-specific values set.
     */
    public MPOrder() {
        super();
    }

    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public String getMerno() {
        return merno;
    }

    public void setMerno(String merno) {
        this.merno = merno;
    }

    public String getPrdOrdNo() {
        return prdOrdNo;
    }

    public void setPrdOrdNo(String prdOrdNo) {
        this.prdOrdNo = prdOrdNo;
    }

    public String getOrdAmt() {
        return ordAmt;
    }

    public void setOrdAmt(String ordAmt) {
        this.ordAmt = ordAmt;
    }

    public String getOrderDate() {
        return orderDate;
    }

    public void setOrderDate(String orderDate) {
        this.orderDate = orderDate;
    }

    public String getOrdCcy() {
        return ordCcy;
    }

    public void setOrdCcy(String ordCcy) {
        this.ordCcy = ordCcy;
    }

    public String getBizType() {
        return bizType;
    }

    public void setBizType(String bizType) {
        this.bizType = bizType;
    }

    public String getIsProxy() {
        return isProxy;
    }

    public void setIsProxy(String isProxy) {
        this.isProxy = isProxy;
    }

    public String getTransType() {
        return transType;
    }

    public void setTransType(String transType) {
        this.transType = transType;
    }

    public String getBuyfee() {
        return buyfee;
    }

    public void setBuyfee(String buyfee) {
        this.buyfee = buyfee;
    }

    public String getSelfee() {
        return selfee;
    }

    public void setSelfee(String selfee) {
        this.selfee = selfee;
    }

    public String getVersionId() {
        return versionId;
    }

    public void setVersionId(String versionId) {
        this.versionId = versionId;
    }

    public String getTransort() {
        return transort;
    }

    public void setTransort(String transort) {
        this.transort = transort;
    }

    public String getCpsFlag() {
        return cpsFlag;
    }

    public void setCpsFlag(String cpsFlag) {
        this.cpsFlag = cpsFlag;
    }

    public String getRETURL() {
        return RETURL;
    }

    /**
     * The upper-case setters can assign without this. because the parameter's lower-case first
     * letter makes it a different name from the field.
     */
    public void setRETURL(String rETURL) {
        RETURL = rETURL;
    }

    public String getPRDDISURL() {
        return PRDDISURL;
    }

    public void setPRDDISURL(String pRDDISURL) {
        PRDDISURL = pRDDISURL;
    }

    public String getSIGNATURE() {
        return SIGNATURE;
    }

    public void setSIGNATURE(String sIGNATURE) {
        SIGNATURE = sIGNATURE;
    }

    public String getSIGNTYPE() {
        return SIGNTYPE;
    }

    public void setSIGNTYPE(String sIGNTYPE) {
        SIGNTYPE = sIGNTYPE;
    }

    public String getPRDNAME() {
        return PRDNAME;
    }

    public void setPRDNAME(String pRDNAME) {
        PRDNAME = pRDNAME;
    }

    public String getPRDSHORTNAME() {
        return PRDSHORTNAME;
    }

    public void setPRDSHORTNAME(String pRDSHORTNAME) {
        PRDSHORTNAME = pRDSHORTNAME;
    }

    public String getPRDDESC() {
        return PRDDESC;
    }

    public void setPRDDESC(String pRDDESC) {
        PRDDESC = pRDDESC;
    }

    public String getMERREMARK() {
        return MERREMARK;
    }

    public void setMERREMARK(String mERREMARK) {
        MERREMARK = mERREMARK;
    }

    public String getBUYCOUNT() {
        return BUYCOUNT;
    }

    public void setBUYCOUNT(String bUYCOUNT) {
        BUYCOUNT = bUYCOUNT;
    }

    public String getRPTTYPE() {
        return RPTTYPE;
    }

    public void setRPTTYPE(String rPTTYPE) {
        RPTTYPE = rPTTYPE;
    }

    public String getPRDUNITPRICE() {
        return PRDUNITPRICE;
    }

    public void setPRDUNITPRICE(String pRDUNITPRICE) {
        PRDUNITPRICE = pRDUNITPRICE;
    }

    public String getPayOrderNo() {
        return payOrderNo;
    }

    public void setPayOrderNo(String payOrderNo) {
        this.payOrderNo = payOrderNo;
    }

    public String getProdCode() {
        return prodCode;
    }

    public void setProdCode(String prodCode) {
        this.prodCode = prodCode;
    }

    public String getRETURNURL() {
        return RETURNURL;
    }

    public void setRETURNURL(String rETURNURL) {
        RETURNURL = rETURNURL;
    }

    public String getPrdOrdType() {
        return prdOrdType;
    }

    public void setPrdOrdType(String prdOrdType) {
        this.prdOrdType = prdOrdType;
    }

}
