/*
 * Adds no behaviour of its own; the constructor passes the total duration and tick interval, in
 * milliseconds, straight to CountDownTimer.
 */
package com.belredor.deliverydriver.utils;

import android.os.CountDownTimer;

/**
 * 倒计时：子类实现 onTick / onFinish，用 start() / cancel() 控制。
 */
public abstract class CountDownTimerUtil extends CountDownTimer {

    public CountDownTimerUtil(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }
}
