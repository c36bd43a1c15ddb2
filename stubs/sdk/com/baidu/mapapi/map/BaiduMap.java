// Stand-in for the Baidu Map SDK: the map controller. It keeps the overlays, the map status (zoom
// clamped to the allowed levels, centre point) and the "my location" data, redraws its MapView when
// they change, and calls the app's listeners when the status changes, the map has loaded or the
// view is tapped (on a marker or elsewhere).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

    private float maxZoomLevel = 21f;
    private float minZoomLevel = 3f;
    private MapStatus mapStatus = new MapStatus(12f, new LatLng(39.915, 116.404));
    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private boolean loaded;
    private boolean myLocationEnabled;
    private MyLocationData myLocationData;

    private OnMapLoadedCallback mapLoadedCallback;
    private OnMapStatusChangeListener mapStatusChangeListener;
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;

    private final MapView view;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public void setMaxAndMinZoomLevel(float max, float min) {
        maxZoomLevel = max;
        minZoomLevel = min;
        mapStatus = new MapStatus(clampZoom(mapStatus.zoom), mapStatus.target);
    }

    public float getMaxZoomLevel() {
        return maxZoomLevel;
    }

    public float getMinZoomLevel() {
        return minZoomLevel;
    }

    public MapStatus getMapStatus() {
        return mapStatus;
    }

    public void setMapStatus(MapStatusUpdate update) {
        applyStatus(update);
    }

    public void animateMapStatus(MapStatusUpdate update) {
        applyStatus(update);
    }

    private void applyStatus(MapStatusUpdate update) {
        if (update == null) {
            return;
        }
        MapStatus newStatus = update.apply(mapStatus);
        mapStatus = new MapStatus(clampZoom(newStatus.zoom), newStatus.target);
        view.postInvalidate();
        if (mapStatusChangeListener != null) {
            mapStatusChangeListener.onMapStatusChangeStart(mapStatus);
            mapStatusChangeListener.onMapStatusChange(mapStatus);
            mapStatusChangeListener.onMapStatusChangeFinish(mapStatus);
        }
    }

    private float clampZoom(float zoom) {
        return Math.max(minZoomLevel, Math.min(maxZoomLevel, zoom));
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.createOverlay();
        overlays.add(overlay);
        view.postInvalidate();
        return overlay;
    }

    public void clear() {
        overlays.clear();
        view.postInvalidate();
    }

    /** the markers, in the order added (the MapView draws them so) */
    List<Marker> markers() {
        List<Marker> markers = new ArrayList<Marker>();
        for (Overlay overlay : overlays) {
            if (overlay instanceof Marker) {
                markers.add((Marker) overlay);
            }
        }
        return markers;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        view.postInvalidate();
    }

    public void setMyLocationData(MyLocationData data) {
        myLocationData = data;
        view.postInvalidate();
    }

    /** the user's location the MapView shows, or null while the layer is off or has no data */
    MyLocationData getShownLocation() {
        return myLocationEnabled ? myLocationData : null;
    }

    /** The MapView draws the location as a plain dot, so the configuration is not kept. */
    public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
    }

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        mapLoadedCallback = callback;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        mapStatusChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    /** A tap on the MapView: on a marker (null when none is under the finger) or at a point. */
    void onTap(Marker marker, LatLng position) {
        if (marker != null && markerClickListener != null) {
            markerClickListener.onMarkerClick(marker);
        } else if (mapClickListener != null) {
            mapClickListener.onMapClick(position);
        }
    }

    void notifyMapLoaded() {
        if (!loaded) {
            loaded = true;
            if (mapLoadedCallback != null) {
                mapLoadedCallback.onMapLoaded();
            }
        }
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng position);

        boolean onMapPoiClick(MapPoi poi);
    }
}
