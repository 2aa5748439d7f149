/*
 * Serializable record for an order completion upload, with a paid flag, order number, image
 * string, payer and pay type codes, and the owner's name and account. Only getters exist and
 * nothing assigns the fields inside the class. A new instance therefore reads false, zero and null
 * until deserialization or reflection fills it.
 */
package com.belredor.deliverydriver.data;

import java.io.Serializable;

public class UploadModel implements Serializable {
	

	private static final long serialVersionUID = 1L;
	private boolean isPay;//是否付款，是否收货款
	private String orderNum;
	private String completeUploadImg;//上传图片
	private int payer;//等待费用收货还是发货(1发/2收)
    private int waitTime;// 等待时间
	private int payType;//订单支付方式 0到付或者1已支付（微信）
	/**
	 * Count of stops as a plain int. No minimum is enforced here.
	 */
	private int totalDestination;//多点的总数
	private String ownerAccount;//所有者账号
	private String ownerName;//所有者姓名
	
	
	public boolean isPay() {
		return isPay;
	}

	public String getOwnerName() {
		return ownerName;
	}

	public String getOwnerAccount() {
		return ownerAccount;
	}

	public int getTotalDestination() {
		return totalDestination;
	}

	public int getPayer() {
		return payer;
	}

	public int getPayType() {
		return payType;
	}

	public int getWaitTime() {
		return waitTime;
	}

	public String getOrderNum() {
		return orderNum;
	}

	public String getCompleteUploadImg() {
		return completeUploadImg;
	}



	
}
