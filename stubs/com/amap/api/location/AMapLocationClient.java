/*
 * Where AMap hands the listener a location with a nonzero error code, for example when the
 * permission is missing, this client calls nothing, so a listener here receives only successful
 * fixes.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Locale;

/**
 * Stand-in for AMap's location client. Location is a device: the client hands on the fixes of
 * Android's LocationManager (GPS and network providers; under Robolectric those a run sets through
 * ShadowLocationManager), on the main thread, with the address fields Android's Geocoder gives.
 */
public class AMapLocationClient {

    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final Context context;
    private final LocationManager manager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private boolean started;

    private final LocationListener fixes = new LocationListener() {
        @Override
        public void onLocationChanged(Location fix) {
            deliver(fix);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.manager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void unRegisterLocationListener(AMapLocationListener listener) {
        if (this.listener == listener) {
            this.listener = null;
        }
    }

    public void startLocation() {
        if (manager == null) {
            return;
        }
        if (!started) {
            started = true;
            for (String provider : PROVIDERS) {
                try {
                    if (manager.getAllProviders().contains(provider)) {
                        manager.requestLocationUpdates(provider, option.interval, 0, fixes, Looper.getMainLooper());
                    }
                } catch (SecurityException e) {
                    // no location permission: no fixes
                }
            }
        }
        final Location last = option.locationCacheEnable ? lastKnown() : null;
        if (last != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    deliver(last);
                }
            });
        }
    }

    public void stopLocation() {
        started = false;
        if (manager != null) {
            manager.removeUpdates(fixes);
        }
    }

    /** Stops the updates and lets go of the listener; the client is not used again. */
    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    /** The newest fix the providers hold. */
    private Location lastKnown() {
        Location best = null;
        for (String provider : PROVIDERS) {
            try {
                Location fix = manager.getLastKnownLocation(provider);
                if (fix != null && (best == null || fix.getTime() > best.getTime())) {
                    best = fix;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                // provider missing or not permitted
            }
        }
        return best;
    }

    private void deliver(Location fix) {
        if (!started || listener == null) {
            return;
        }
        Address place = null;
        if (option.needAddress && Geocoder.isPresent()) {
            try {
                List<Address> found = new Geocoder(context, Locale.getDefault())
                        .getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
                if (found != null && !found.isEmpty()) {
                    place = found.get(0);
                }
            } catch (Exception e) {
                // no geocoder answer: the fix goes on without an address
            }
        }
        AMapLocationListener target = listener;
        if (option.onceLocation) {
            stopLocation();
        }
        target.onLocationChanged(new AMapLocation(fix, place));
    }
}
