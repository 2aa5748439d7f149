package com.belredor.deliverydriver.ui.order.AMapNav.tts;

/**
 * @package com.belredor.deliverydriver.ui.order.AMapNav.tts
 * @description TTS    播放封装
 */
public interface TTS {

    //语言合成封装接口类
   
    public void init();

    /**
     * Sets the listener whose onCompleted this engine calls when a conversion finishes.
     */
    public void setCallback(ICallBack callback);

    //播放文本
    public void playText(String playContent);

    //停止文本播放
    public void stopSpeak();

    //是否正在播放
    public boolean isPlaying();

    //关闭TTS
    public void destroy();
}
