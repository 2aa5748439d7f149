/*
 * Receives callbacks from the Getui push SDK: a new client id is saved under "clientid" and sent
 * with the stored account through AuthAPI, and each transmitted message payload is turned into a
 * string, wrapped in an EventMessage tagged "getui_get_order_message" and posted on the default
 * EventBus for subscribers elsewhere in the app. The service registers itself with EventBus while
 * it exists, but its own subscriber method does nothing.
 */
package com.belredor.deliverydriver.service;

import android.content.Context;
import android.util.Log;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.belredor.deliverydriver.api.AuthAPI;
import com.belredor.deliverydriver.model.EventMessage;
import com.belredor.deliverydriver.utils.SPHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class GetuiIntentService extends GTIntentService {

    protected SPHelper spHelper;


    @Override
    public void onCreate() {
        super.onCreate();
        // EventBus refuses to register a class without a @Subscribe method, which the empty
        // onEventMainThread provides.
        EventBus.getDefault().register(this);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onReceiveServicePid(Context context, int pid) {
    }

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        Log.i("Getui", "onReceiveClientId -> " + "clientid = " + clientid);
        // 保存getui id并上传
        spHelper = SPHelper.make(this);
        // The account is read from preferences, an empty string if none is stored.
        spHelper.setStringData("clientid", clientid);
        String account = spHelper.getStringData("account", "");
        AuthAPI.getInstance().sendRequest(null, clientid, account);
    }

    /**
     * 消息到达.
     */

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        String from = "getui_get_order_message";
        // Decoded with the platform default charset.
        String message = new String(msg.getPayload());
        EventMessage eventMessage = new EventMessage(from, message);
        EventBus.getDefault().post(eventMessage);
    }


    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
    }

    @Subscribe
    public void onEventMainThread(EventMessage message) {
    }
}
