package com.amap.api.services.help;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for AMap's input tips, which come from AMap's servers. The tips here are the places
 * Android's Geocoder finds for the words typed (limited to the query's city when it asks so),
 * handed to the listener on the main thread with AMap's success code 1000; none found is an
 * empty list.
 */
public class Inputtips {

    public interface InputtipsListener {
        void onGetInputtips(List<Tip> tips, int code);
    }

    private final Context context;
    private final InputtipsQuery query;
    private InputtipsListener listener;

    public Inputtips(Context context, InputtipsQuery query) {
        this.context = context;
        this.query = query;
    }

    public void setInputtipsListener(InputtipsListener listener) {
        this.listener = listener;
    }

    public void requestInputtipsAsyn() {
        if (!Geocoder.isPresent()) {
            answer(null);
            return;
        }
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        if (Build.VERSION.SDK_INT >= 33) {
            geocoder.getFromLocationName(query.keyword, 10, new Geocoder.GeocodeListener() {
                @Override
                public void onGeocode(List<Address> found) {
                    answer(found);
                }

                @Override
                public void onError(String message) {
                    answer(null);
                }
            });
        } else {
            try {
                answer(geocoder.getFromLocationName(query.keyword, 10));
            } catch (Exception e) {
                answer(null);
            }
        }
    }

    /** Hands the places found to the listener on the main thread. */
    private void answer(final List<Address> found) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetInputtips(tips(found), 1000);
                }
            }
        });
    }

    private List<Tip> tips(List<Address> found) {
        List<Tip> tips = new ArrayList<>();
        if (found == null) {
            return tips;
        }
        for (Address a : found) {
            if (!a.hasLatitude() || !a.hasLongitude()
                    || (query.cityLimit && query.city != null && !query.city.equals(a.getLocality()))) {
                continue;
            }
            String name = a.getFeatureName() != null ? a.getFeatureName() : query.keyword;
            String district = text(a.getAdminArea()) + text(a.getLocality()) + text(a.getSubLocality());
            String street = text(a.getThoroughfare()) + text(a.getSubThoroughfare());
            tips.add(new Tip(name, district, street, new LatLonPoint(a.getLatitude(), a.getLongitude())));
        }
        return tips;
    }

    private static String text(String s) {
        return s == null ? "" : s;
    }
}
