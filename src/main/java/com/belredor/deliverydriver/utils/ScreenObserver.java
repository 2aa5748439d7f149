/*
 * Turns the system's screen-on, screen-off and unlock broadcasts into calls on a single listener.
 * The receiver is registered on the first requestScreenStateUpdate. Later calls only replace the
 * listener, because the receiver reads the listener field each time a broadcast arrives.
 * getScreenState reports the present state straight away from PowerManager, and does nothing until
 * a listener has been set. stopScreenStateUpdate unregisters the receiver, and a later request
 * registers it again.
 */
package com.belredor.deliverydriver.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

/**
 * 监听屏幕亮、灭和解锁。
 */
public class ScreenObserver {

    private final Context context;
    private ScreenStateListener listener;
    private BroadcastReceiver receiver;

    public ScreenObserver(Context context) {
        this.context = context;
    }

    public void requestScreenStateUpdate(ScreenStateListener l) {
        // The listener is replaced before the early return, so a second call switches where
        // broadcasts go without registering a second receiver.
        listener = l;
        if (receiver != null) {
            return;
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                String action = intent.getAction();
                if (Intent.ACTION_SCREEN_ON.equals(action)) {
                    listener.onScreenOn();
                } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                    listener.onScreenOff();
                } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                    listener.onScreenUserPresent();
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        // The receiver is registered at runtime on the stored context. Screen on and off
        // broadcasts reach only receivers registered this way.
        context.registerReceiver(receiver, filter);
    }

    /**
     * 立即按当前屏幕状态回调一次。
     */
    public void getScreenState() {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (listener == null || pm == null) {
            return;
        }
        // isInteractive is true while the screen is on, even when the keyguard is still showing.
        if (pm.isInteractive()) {
            listener.onScreenOn();
        } else {
            listener.onScreenOff();
        }
    }

    public void stopScreenStateUpdate() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            // Clearing the field makes a second stop do nothing and lets the next request register
            // again.
            receiver = null;
        }
    }

    public interface ScreenStateListener {
        void onScreenOn();

        void onScreenOff();

        void onScreenUserPresent();
    }
}
