package com.baidu.location;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Baidu's location client. Location is a device: the client hands on the fixes that the
 * AMap location stand-in takes from Android's LocationManager (under Robolectric those a run sets
 * through ShadowLocationManager), on the main thread, with the address Android's Geocoder gives when
 * the option asks for it.
 */
public class LocationClient {

    private final AMapLocationClient client;
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();

    public LocationClient(Context context) {
        client = new AMapLocationClient(context);
        client.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation fix) {
                BDLocation location = new BDLocation(fix);
                for (BDLocationListener l : new ArrayList<>(listeners)) {
                    l.onReceiveLocation(location);
                }
            }
        });
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        client.setLocationOption(new AMapLocationClientOption().setInterval(option.scanSpan)
                .setNeedAddress(option.needAddress));
        client.startLocation();
    }

    public void stop() {
        client.stopLocation();
    }
}
