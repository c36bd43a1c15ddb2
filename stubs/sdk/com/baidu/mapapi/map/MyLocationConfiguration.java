// Stand-in for the Baidu Map SDK: how the user's location is shown (mode, direction arrow, icon).
// The stand-in MapView always draws it as a plain dot.
package com.baidu.mapapi.map;

public class MyLocationConfiguration {

    public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor customMarker) {
    }

    public enum LocationMode {
        NORMAL
    }
}
