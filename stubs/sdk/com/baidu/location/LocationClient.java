// Stand-in for the Baidu Location SDK: the location client. A device stand-in: its fix is the one
// set in the system property "baidu.location" (like an emulator's geo fix), "lng,lat" optionally
// followed by the address the SDK would look up for it: ",province,city,district,street". Each
// start() reports that fix once to the registered listeners, on the main thread, unless stopped
// first. With the property unset there is no fix and no listener is called.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private static final String FIX_PROPERTY = "baidu.location";

    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean started;

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    /** The fix is the configured one whatever the option asks. */
    public void setLocOption(LocationClientOption option) {
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        started = true;
        final BDLocation fix = readFix(System.getProperty(FIX_PROPERTY));
        if (fix == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (started) {
                    for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                        listener.onReceiveLocation(fix);
                    }
                }
            }
        });
    }

    public void stop() {
        started = false;
    }

    /** "lng,lat[,province,city,district,street]" as a fix, or null when unset or unreadable */
    private static BDLocation readFix(String setting) {
        if (setting == null) {
            return null;
        }
        String[] parts = setting.split(",");
        BDLocation fix = new BDLocation();
        try {
            fix.longitude = Double.parseDouble(parts[0].trim());
            fix.latitude = Double.parseDouble(parts[1].trim());
        } catch (RuntimeException e) {
            return null;
        }
        fix.province = parts.length > 2 ? parts[2] : null;
        fix.city = parts.length > 3 ? parts[3] : null;
        fix.district = parts.length > 4 ? parts[4] : null;
        fix.street = parts.length > 5 ? parts[5] : null;
        if (fix.city != null) {
            fix.addrStr = fix.province + fix.city + (fix.district == null ? "" : fix.district)
                    + (fix.street == null ? "" : fix.street);
        }
        return fix;
    }
}
