package com.baidu.mapapi.navi;

/** Stand-in for Baidu's "no Baidu Map app to navigate with" error. */
public class BaiduMapAppNotSupportNaviException extends Exception {

    public BaiduMapAppNotSupportNaviException(String message) {
        super(message);
    }
}
