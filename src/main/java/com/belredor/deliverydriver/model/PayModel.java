/*
 * Plain payment-request record whose upper-case public fields hold product, merchant, order,
 * signature and return URL values as strings.
 */
package com.belredor.deliverydriver.model;

public class PayModel {
	public String PRODCODE;
	public String PRDNAME;
	public String PRDDESC;
	public String PRDORDTYPE;
	public String MERCHANTID;
	public String RETURNURL;
	public String ORDERID;
	public String ORDERDATE;
	public String ORDERAMOUNT;
	public String SIGNTYPE;
	public String SIGNATURE;
	public String BIZTYPE;
	public String RETURL;
	public String URL;
	
}
