// Stand-in for the Baidu Map SDK: one change of the map status, made by MapStatusUpdateFactory.
package com.baidu.mapapi.map;

public abstract class MapStatusUpdate {

    MapStatusUpdate() {
    }

    abstract MapStatus apply(MapStatus current);
}
