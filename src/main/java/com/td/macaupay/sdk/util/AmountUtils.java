/*
 * Converts an amount in fen, given as a decimal string, into yuan with two decimals.
 */
package com.td.macaupay.sdk.util;

import java.math.BigDecimal;

public class AmountUtils {

	/**
	 * 金额：分转元，保留两位小数，如 "11000" -> "110.00"
	 */
	public static String changeFen2Yuan(String fen) {
		return new BigDecimal(fen.trim()).movePointLeft(2).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
	}
}
