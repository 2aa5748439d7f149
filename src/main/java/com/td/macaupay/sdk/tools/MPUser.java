/*
 * Plain holder of a payment user's fields with no logic, storing values as given without checks.
 * Getters exist only for mall phone, sign key, merchant name and default amount, while most other
 * fields are written through setters alone. custType and status stay 0 until they are set.
 */
package com.td.macaupay.sdk.tools;

/**
 * 支付用户信息
 */
public class MPUser {

	private String mallPhone;
	private String mobile;
	private String name;
	private String signKey;
	private String cerdNo;
	private String custId;
	private int custType;
	private int status;
	private String merchantName;
	private String defaultAmt;

	public String getMallPhone() {
		return mallPhone;
	}

	public void setMallPhone(String mallPhone) {
		this.mallPhone = mallPhone;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSignKey() {
		return signKey;
	}

	public void setSignKey(String signKey) {
		this.signKey = signKey;
	}

	public void setCerdNo(String cerdNo) {
		this.cerdNo = cerdNo;
	}

	public void setCustId(String custId) {
		this.custId = custId;
	}

	public void setCustType(int custType) {
		this.custType = custType;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getMerchantName() {
		return merchantName;
	}

	public String getDefaultAmt() {
		return defaultAmt;
	}
}
