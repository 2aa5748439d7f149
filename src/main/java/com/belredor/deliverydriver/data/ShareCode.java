/*
 * Serializable holder for a share code, with int integral and count fields. shareDesc stays null
 * until a caller assigns a list.
 */
package com.belredor.deliverydriver.data;

import java.io.Serializable;
import java.util.List;

public class ShareCode implements Serializable {

	private static final long serialVersionUID = 3087452796132670636L;

    public String shareCode;            // 邀请码
    public int shareIntegral;           // 邀请码所产生的积分
    public int shareNum;                // 可邀请次数
    public List<String> shareDesc;      // 赠送积分描述

}
