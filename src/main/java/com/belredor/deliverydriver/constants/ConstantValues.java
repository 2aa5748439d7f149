/*
 * Holds compile-time constants shared across the app: string keys for stored values and for
 * passing data between screens, single-letter status codes, and int event codes. The int codes run
 * 1 through 25 plus 100 and 101 with no repeats, so all of them can be case labels in one switch.
 * As static final primitives and strings they are inlined into the classes that use them, so
 * changing a value requires rebuilding those classes too.
 */
package com.belredor.deliverydriver.constants;

public class ConstantValues {
    /**
     * Keys under which a count and a list size are stored; renaming a value leaves entries saved
     * under the old key unfound.
     */
    public static final String SHAREDPRE_LOGIN_NUMBER = "count";
    public static final String SHAREDPRE_MESSAGE_LIST = "listSize";
    //广告界面参数
    public static final String INTENT_ADVERTISEMENT_TITLE = "title";
    public static final String INTENT_ADVERTISEMENT_URL = "url";
    public static final String INTENT_ADVERTISEMENT_H5URL = "h5Url";
    /**
     * Keys for name and description extras; the screen that reads them must use these same
     * constants, as a mismatched key just yields no value.
     */
    public static final String INTENT_NAME = "name";
    public static final String INTENT_DESCRIPTION = "description";
    /**
     * Latitude and longitude keys come in two pairs, prefixed s and e, so four separate values
     * travel together.
     */
    public static final String INTENT_SLATITUDE = "sLatitude";
    public static final String INTENT_SLONGITUDE = "sLongitude";
    public static final String INTENT_ELATITUDE = "eLatitude";
    public static final String INTENT_ELONGITUDE = "eLongitude";

    public static final String KEY_FRAGMENT_PAGE = "key_fragment_page";

    /**
     * Status codes are single case-sensitive letters; compare them with equals, not ==, since
     * strings built at run time may be distinct objects.
     */
    public static final String STATUS_AUDIT_PROCESS = "I";
    public static final String STATUS_AUTHERIZED = "Y";
    public static final String STATUS_UNAUDIT = "W";
    public static final String STATUS_UNAUTHERIZED = "N";

    /**
     * 1,送货订单【发货人】
     */
    public static final int GOODER_DELIVERY = 1;

    /**
     * 2,司机抢单
     */
    public static final int DRIVER_GET_ORDER = 2;

    /**
     * 3,司机扫码提货
     */
    public static final int DRIVER_SCAN_ORDER = 3;

    /**
     * 4,司机确认提货
     */
    public static final int DRIVER_CONFIRM_ORDER = 4;

    /**
     * 5,司机确认送达
     */
    public static final int GOODER_CONFIRM_ORDER = 5;

    /**
     * 6,用户登录下线
     */
    public static final int USER_LOGIN_SINGLE = 6;

    /**
     * 7,发货人派单，司机确认派单
     */
    public static final int BATCH_APPOINT = 7;

    /**
     * 8, 司机更换派单
     */
    public static final int REPLACE_DRIVER = 8;

    /**
     * 9, 发货人、司机取消订单
     */
    public static final int GOODER_CANCEL_ORDER = 9;

    /**
     * 10，订单完成
     */
    public static final int ORDER_FINISH = 10;

    /**
     * 11，司机确认收款
     */
    public static final int GET_MONEY = 11;

    /**
     * 12，发货人取消订单
     */
    public static final int DRIVER_CANCEL_ORDER = 12;

    /**
     * 13，司机出发去装货
     */
    public static final int DRIVER_GO_OFFER_GOODS = 13;
    /**
     * 14，司机到达装货地点
     */
    public static final int DRIVER_ARRIVE_OFFER_GOODS = 14;

    /**
     * 15,司机从起始点出发去目的地
     */
    public static final int DRIVER_GO = 15;

    /**
     * 16,司机到达目的地
     */
    public static final int DRIVER_ARRIVE_DESTINATION = 16;
    /**
     * 17,快递费支付成功
     */
    public static final int PAY_SUCCEED = 17;
    /**
     * 18,快递费等待支付
     */
    public static final int PAY_AWAIT = 18;
    /**
     * 19, 司机修改送达地址
     */
    public static final int CHANGE_END_ADDRESS = 19;


    /**
     * 20,电子签名
     */
    public static final int ELECT_ORDER = 20;

    /**
     * 21,发货人、物流公司快递费、运费支付完成回调
     */
    public static final int TASK_CALLBACK = 21;
    /**
     * 22,到付运费司机支付完成后回调
     */
    public static final int PAYED_CALLBACK = 22;
    /**
     * 23,物流公司派单
     */
    public static final int TASK_BANCHE_ORDER = 23;
    /**
     * 24,物流公司派单区域客户确认
     */
    public static final int TASK_BANCHE_ROUTE = 24;
    /**
     * 25,物流公司通知客户确认
     */
    public static final int TASK_BANCHE_NOTARIZATION_ORDER = 25;

    /**
     * 100,到付运费抽成
     */
    public static final int RECEIPTS_NOTIFY = 100;
    /**
     * 101,运费支付成功
     */
    public static final int ORDER_FINISH_RECEIVABLES = 101;

}
