package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for Getui's push service base class (Getui's SDK is not served): a plain Service that
 * the app subclasses and PushManager.initialize starts.
 */
public class PushService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
