/*
 * Singleton for three driver calls: binding a client id, reading the location-report switch, and
 * uploading a batch of locations. Each method fills a map with the values the server expects and
 * hands it to doGetRequest or doPostRequest, which come from Config.
 */
package com.belredor.deliverydriver.api;

import com.belredor.deliverydriver.config.Config;
import com.belredor.deliverydriver.http.okhttp.http.bean.JsonResponse;
import com.belredor.deliverydriver.http.okhttp.http.requestCallback.ReqCallBack;

import java.util.HashMap;

public class BCApi extends Config {
    private static volatile BCApi api;

    private BCApi() {
    }

    /**
     * Double-checked locking: the volatile field and the second null check inside the lock stop
     * two threads from each creating an instance.
     */
    public static BCApi getInstance() {
        if (api == null) {
            synchronized (BCApi.class) {
                if (api == null) {
                    api = new BCApi();
                }
            }
        }
        return api;
    }

    protected final String BIND_GETUI =truckUrl+ "/v002/bcOrderController/updateUserCid";
    public final String pushSwitch = truckUrl + "/v002/bcOrderController/getGpsConfig";
    private final String ADD_LOCATION = bache_url+ "/location/addMoreLocation.mvc";

    /**
     * 关联 clientid 的接口
     */
    public void bindGetui(String clientId) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("clientId", clientId);
        map.put("userType", 2);
        map.put("mobileType", 1);
        // Both callbacks are empty, so whether the binding succeeds is ignored.
        doGetRequest(BIND_GETUI, map, new ReqCallBack<String>() {
            @Override
            public void onReqSuccess(JsonResponse jsonResponse) {
            }

            @Override
            public void onReqFailed(String s, String s1) {
            }
        });
    }

    //获取是否上报的开关
    public void getPushSwitch(ReqCallBack<String> callBack){
        HashMap<String, Object> map = new HashMap<>();
        // type is fixed at 2, and the switch response goes straight to the caller's callback.
        map.put("type", 2);
        doGetRequest(pushSwitch, map,callBack);
    }

    //上报位置信息
    public void addLocation(String address, double longitude, double latitude, String version, String locationTime, String deviceVersion, String deviceId, ReqCallBack<String> reqCallBack) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("address", address);
        map.put("longitude", longitude);
        map.put("latitude", latitude);
        map.put("locationTime", locationTime);
        map.put("version", version);
        map.put("deviceVersion", deviceVersion);
        map.put("deviceId", deviceId);
        // Unlike the two GET calls, the location is posted; the coordinates are put in the map as
        // boxed doubles.
        doPostRequest(ADD_LOCATION, map, reqCallBack);
    }
}
