package com.belredor.deliverydriver.ui.order.AMapNav.tts;

/**
 * TTS阿里云语音合成
 * @package com.belredor.deliverydriver.ui.order.AMapNav.tts
 */

public class ALiTTS {

}
