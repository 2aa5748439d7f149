package com.baidu.navisdk.adapter;

/** Stand-in for Baidu navigation's outside voice player hook (Baidu's navigation SDK is not served). */
public interface BNOuterTTSPlayerCallback {
    int getTTSState();

    void initTTSPlayer();

    void releaseTTSPlayer();

    int playTTSText(String text, int type);

    void phoneCalling();

    void phoneHangUp();

    void pauseTTS();

    void resumeTTS();

    void stopTTS();
}
