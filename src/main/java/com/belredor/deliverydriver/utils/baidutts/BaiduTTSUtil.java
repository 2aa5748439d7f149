/*
 * Speaks alerts through one shared TextToSpeech engine, held in static fields guarded by the class
 * lock. The first speak creates the engine, and its init callback takes the same lock before
 * setting ready and speaking what is waiting. pause drops waiting text and stops speech. release
 * shuts the engine down so the next speak starts a new one.
 */
package com.belredor.deliverydriver.utils.baidutts;

import android.speech.tts.TextToSpeech;

import com.belredor.deliverydriver.DeliverydriverApplication;

import java.util.Locale;

/**
 * 语音播报（新订单、取消提醒等），用系统的 TextToSpeech 朗读中文。
 * 第一次 speak 时创建引擎；引擎就绪前要读的那一句先记下，就绪后再读。
 */
public class BaiduTTSUtil {

    private static TextToSpeech tts;
    private static boolean ready;
    /**
     * Holds only the latest text waiting for the engine, because each call before ready overwrites
     * it.
     */
    private static String pending;

    public static synchronized void speak(String text) {
        if (text == null || text.length() == 0) {
            return;
        }
        if (tts == null) {
            pending = text;
            // The engine is bound to the application context, so it does not keep any Activity
            // alive.
            tts = new TextToSpeech(DeliverydriverApplication.applicationContext, new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    synchronized (BaiduTTSUtil.class) {
                        // tts can be null here when release ran before initialization finished,
                        // and then the callback does nothing.
                        if (status != TextToSpeech.SUCCESS || tts == null) {
                            return;
                        }
                        tts.setLanguage(Locale.CHINA);
                        ready = true;
                        if (pending != null) {
                            // QUEUE_FLUSH drops anything still being spoken, so the newest alert
                            // always interrupts the previous one.
                            tts.speak(pending, TextToSpeech.QUEUE_FLUSH, null, "order");
                            pending = null;
                        }
                    }
                }
            });
        } else if (ready) {
            tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "order");
        } else {
            pending = text;
        }
    }

    /**
     * 停止正在读的内容。
     */
    public static synchronized void pause() {
        // Clearing pending means text queued before the engine was ready is not read once
        // initialization completes.
        pending = null;
        if (tts != null && ready) {
            tts.stop();
        }
    }

    public static synchronized void release() {
        if (tts != null) {
            tts.shutdown();
            // Setting tts to null makes the next speak create and initialize a new engine.
            tts = null;
        }
        ready = false;
        pending = null;
    }
}
