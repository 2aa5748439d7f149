/*
 * Push notification kinds, each with an integer key from 1 to 6 and a message; valueOf(int) picks
 * by position, not key, so keys must equal declaration order plus one.
 */
package com.belredor.deliverydriver.model;

public enum PushEnum {

	GOODER_DELIVERY(1, "附近有新订单啦，赶紧去抢！"), // 货主下单推送司机抢单
	DRIVER_GET_ORDER(2, "司机已接单，稍后将电话联系您！"), // 司机接单推送货主
	DRIVER_SCAN_ORDER(3, "新消息：司机已经开始装货啦！"), // 司机开始装货推送货主
	DRIVER_CONFIRM_ORDER(4, "新消息：您的货物已经安全送达，可以确认收货啦！"), // 司机确认送达推送货主
	GOODER_CONFIRM_ORDER(5, "货主确认完成订单"), // 货主确认完成订单
	USER_LOGIN_SINGLE(6, "下线通知 你的帐号与【时+分】在一台【android/ios】手机登录。如非本人操作，则密码可能泄漏，建议你立即修改登录密码"); // 账户被异地登录

	private int key;
	private String value;
	/**
	 * Not set by the constructor, so null until setText is called.
	 */
	private String text;

	PushEnum(int key, String value) {
		this.key = key;
		this.value = value;
	}

	public int getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	// keys start at 1
	public static PushEnum valueOf(int ordinal) {
		// Key 3 gives index 2, DRIVER_SCAN_ORDER; 0 or 7 throws.
		int index = ordinal - 1;
		if (index < 0 || index >= values().length) {
			throw new IndexOutOfBoundsException("Invalid ordinal");
		}
		return values()[index];
	}
}
