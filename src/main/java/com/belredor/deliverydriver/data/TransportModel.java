/*
 * Serializable description of one stop of an order, with its address, contact, coordinates and
 * arrival flag. It also holds the payer code, wait time and pay type. The fields are private with
 * getters only and are never assigned inside the class. Values therefore come from deserialization
 * or reflection, and otherwise stay at zero, false or null.
 */
package com.belredor.deliverydriver.data;

import java.io.Serializable;

public class TransportModel implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * The boolean getter is named isArrive() after this field.
	 */
	private boolean isArrive;
	private String addressName;
	private String orderNum;
	private String address;
	private String tel;
	private double lat;
	private double lng;
	private String contactor;
	private String customAddress;
	private int payer;//等待费用谁付
    private int waitTime;// 等待时间

	private int payType;//订单支付方式
	/**
	 * Two int fields declared on one line. Nothing here enforces that presentDestination stays
	 * within totalDestination.
	 */
	private int presentDestination, totalDestination;//多点订单
	
	
	

	public String getCustomAddress() {
		return customAddress;
	}

	public int getPayer() {
		return payer;
	}

	public int getWaitTime() {
		return waitTime;
	}

	public String getTel() {
		return tel;
	}

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}

	public int getPayType() {
		return payType;
	}

	public String getContactor() {
		return contactor;
	}

	public String getAddress() {
		return address;
	}

	public int getPresentDestination() {
		return presentDestination;
	}

	public int getTotalDestination() {
		return totalDestination;
	}

	public String getOrderNum() {
		return orderNum;
	}

	public String getAddressName() {
		return addressName;
	}

	public boolean isArrive() {
		return isArrive;
	}
	
	
}
