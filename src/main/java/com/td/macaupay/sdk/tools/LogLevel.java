package com.td.macaupay.sdk.tools;

/**
 * 日志级别：FULL 输出日志，NONE 不输出
 */
public enum LogLevel {
	FULL, NONE
}
