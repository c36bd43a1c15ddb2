// Stand-in for the Baidu Map SDK: SDK start-up. It keeps the application context, from which
// BitmapDescriptorFactory loads marker images.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    private static Context appContext;

    public static void initialize(Context context) {
        appContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return appContext;
    }
}
