/*
 * Shared constants and a few mutable flags for the SDK: storage paths under external storage,
 * preference keys, pay-type and operator codes, and a network error code with its message.
 */
package com.td.macaupay.sdk.tools;

import android.os.Environment;

public class Constant {

	/**
	 * Resolved once at class load. BASE_PATH and LOG_PATH build on it, so LOG_PATH is SD_PATH plus
	 * the base folder plus "log/".
	 */
	public static final String SD_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath();

	public static final String BASE_PATH = SD_PATH + "/com.qtyl.sender/";

	public static final String LOG_PATH = BASE_PATH + "log/";

	/**
	 * 获取服务器随机数标识
	 */
	public static final String GET_SERVER_RANDOM = "GET_SERVER_RANDOM";

	/**
	 * 服务器时间
	 */
	public static final int TIME_SERVER = 1800;

	/**
	 * 个人公钥标识
	 */
	public static final String PERSION_PUBLIC_KEY = "PERSION_PUBLIC_KEY";

	/**
	 * 公钥验证标识
	 */
	public static final String PERSION_PUBLIC_CERTIFICATE = "PERSION_PUBLIC_CERTIFICATE";

	/**
	 * 公钥验证标识
	 */
	public static final String ENTERPRISE_PUBLIC_CERTIFICATE = "ENTERPRISE_PUBLIC_CERTIFICATE";

	/**
	 * 公钥验证标识
	 */
	public static final String PERSION_PUBLIC_DN = "PERSION_PUBLIC_DN";

	/**
	 * 公钥验证标识
	 */
	public static final String PERSION_PUBLIC_SIGN_CERTIFICATE = "PERSION_PUBLIC_SIGN_CERTIFICATE";

	/**
	 * 终端PoseId
	 */
	public static final String SAM_NO = "SAM_NO";

	/**
	 * 是否进行日志输出
	 */
	public static final boolean PRINT_LOG = false;

	/**
	 * 是否调试模式
	 */
	public static boolean DEBUG = false;

	/**
	 * 后付费
	 */
	public static final String PAY_TYPE_POSTPAY = "POSTPAY";

	/**
	 * 后付费取上限
	 */
	public static final int MP_CARD_UPPER_LIMIT = 1000;

	/**
	 * 预付费
	 */
	public static final String PAY_TYPE_PREPAY = "PREPAY";

	/**
	 * 运营商T00001
	 */
	public static final String CARRIER_OPERATOR_T00001 = "T00001";

	/**
	 * 运营商T00002
	 */
	public static final String CARRIER_OPERATOR_T00002 = "T00002";

	/**
	 * 运营商T00003
	 */
	public static final String CARRIER_OPERATOR_T00003 = "T00003";

	/**
	 * pincode前缀
	 */
	public static final String PIN_CODE = "PIN_CODE_";
	
	/**
	 * Not final, so callers may reassign it at runtime. DEBUG is also mutable, and when it is true
	 * MyHttpClient prints the request parameters.
	 */
	public static int NETWORK_ERROR = -101;
	
	/**
	 * The user-facing message for a network failure, written in Traditional Chinese.
	 */
	public static String NETWORK_ERROR_MSG = "網路連線失敗";
}
