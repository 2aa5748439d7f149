package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;

/**
 * Stand-in for Getui's push event service (Getui's SDK is not served). PushManager starts it with
 * what the push server sent, in the extras of Getui's broadcast: "action" 10001 with "payload",
 * or 10002 with "clientid".
 */
public abstract class GTIntentService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            switch (intent.getIntExtra("action", 0)) {
                case PushManager.MESSAGE:
                    onReceiveMessageData(this, new GTTransmitMessage(intent.getByteArrayExtra("payload")));
                    break;
                case PushManager.CLIENT_ID:
                    onReceiveClientId(this, intent.getStringExtra("clientid"));
                    break;
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public abstract void onReceiveServicePid(Context context, int pid);

    public abstract void onReceiveClientId(Context context, String clientid);

    public abstract void onReceiveMessageData(Context context, GTTransmitMessage msg);

    public abstract void onReceiveOnlineState(Context context, boolean online);

    public abstract void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage);
}
