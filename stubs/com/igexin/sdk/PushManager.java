package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Stand-in for Getui's push client (Getui's SDK is not served). The push server is a host: a run
 * or test plays it through deliverClientId and deliverPayload. While the push service runs
 * (initialize, until stopService), each is broadcast to the app as Getui's legacy broadcast
 * (action "com.igexin.sdk.action." + the PUSH_APPID meta-data, extras "action" 10002/10001,
 * "clientid", "taskid", "messageid", "payload") and handed to the registered GTIntentService.
 */
public class PushManager {

    static final int MESSAGE = 10001;
    static final int CLIENT_ID = 10002;

    private static final PushManager INSTANCE = new PushManager();

    private Class<?> userService;
    private Class<? extends GTIntentService> intentService;
    private boolean running;
    private String clientId;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /** Starts the app's push service. */
    public void initialize(Context context, Class<?> userServiceClass) {
        userService = userServiceClass;
        running = true;
        try {
            context.startService(new Intent(context, userServiceClass));
        } catch (IllegalStateException e) {
            // not allowed from the background: push still runs
        }
    }

    /** Registers the service that gets the push events; it gets the client id at once if one is known. */
    public void registerPushIntentService(Context context, Class<? extends GTIntentService> serviceClass) {
        intentService = serviceClass;
        if (running && clientId != null) {
            context.startService(event(CLIENT_ID).putExtra("clientid", clientId).setClass(context, serviceClass));
        }
    }

    public void stopService(Context context) {
        running = false;
        if (userService != null) {
            context.stopService(new Intent(context, userService));
        }
    }

    /** Reports a message's receipt to the push server; false when the push service is stopped. */
    public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
        return running;
    }

    /** The push server assigns this device its client id. */
    public void deliverClientId(Context context, String clientId) {
        this.clientId = clientId;
        deliver(context, event(CLIENT_ID).putExtra("clientid", clientId));
    }

    /** The push server sends a pass-through message. */
    public void deliverPayload(Context context, String taskId, String messageId, byte[] payload) {
        deliver(context, event(MESSAGE).putExtra("taskid", taskId).putExtra("messageid", messageId)
                .putExtra("payload", payload));
    }

    private static Intent event(int action) {
        return new Intent().putExtra("action", action);
    }

    private void deliver(Context context, Intent event) {
        if (!running) {
            return;
        }
        String appId = "";
        try {
            Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            if (meta != null && meta.get("PUSH_APPID") != null) {
                appId = String.valueOf(meta.get("PUSH_APPID"));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // own package: always found
        }
        context.sendBroadcast(new Intent(event).setAction("com.igexin.sdk.action." + appId)
                .setPackage(context.getPackageName()));
        if (intentService != null) {
            context.startService(new Intent(event).setClass(context, intentService));
        }
    }
}
