// Stand-in for the Baidu Map SDK: the map view. A plain renderer stand-in: no map tiles (an empty
// light area); it draws each marker of its BaiduMap as a dot (in its icon's colour) and the user's
// location as a blue dot, placed by a Web-Mercator projection around the map status: the target is
// the view's centre, the world is 256 dp wide at zoom 0 and doubles with each level. A tap goes to
// the marker under the finger (OnMarkerClickListener), else to OnMapClickListener with the tapped
// point. The map counts as loaded once the view has been laid out.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class MapView extends View {

    private static final int MARKER_COLOR = 0xFFE0483E;
    private static final int MY_LOCATION_COLOR = 0xFF2F7BEA;

    private BaiduMap baiduMap;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private float downX;
    private float downY;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.parseColor("#FFEFEBE3"));
        density = getResources().getDisplayMetrics().density;
        baiduMap = new BaiduMap(this);
    }

    public BaiduMap getMap() {
        return baiduMap;
    }

    /** The stand-in map draws no zoom controls either way. */
    public void showZoomControls(boolean show) {
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The first layout counts as the map having loaded; the callback runs after it, once.
        post(new Runnable() {
            @Override
            public void run() {
                if (baiduMap != null) {
                    baiduMap.notifyMapLoaded();
                }
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (baiduMap == null) {
            return;
        }
        for (Marker marker : baiduMap.markers()) {
            PointF p = toScreen(marker.getPosition());
            paint.setColor(marker.getIcon() == null ? MARKER_COLOR : marker.getIcon().color(MARKER_COLOR));
            canvas.drawCircle(p.x, p.y, 6 * density, paint);
        }
        MyLocationData loc = baiduMap.getShownLocation();
        if (loc != null) {
            PointF p = toScreen(new LatLng(loc.latitude, loc.longitude));
            paint.setColor(MY_LOCATION_COLOR);
            canvas.drawCircle(p.x, p.y, 5 * density, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (baiduMap == null) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP
                && Math.hypot(event.getX() - downX, event.getY() - downY) < 20 * density) {
            tap(event.getX(), event.getY());
        }
        return true;
    }

    /** The nearest marker within 20 dp of the tap (the later added on a tie, as it is drawn on top). */
    private void tap(float x, float y) {
        Marker hit = null;
        double best = 20 * density;
        for (Marker marker : baiduMap.markers()) {
            PointF p = toScreen(marker.getPosition());
            double d = Math.hypot(p.x - x, p.y - y);
            if (d <= best) {
                best = d;
                hit = marker;
            }
        }
        baiduMap.onTap(hit, toLatLng(x, y));
        invalidate();
    }

    /** Width of the whole world in pixels at the current zoom. */
    private double worldSize() {
        return 256 * density * Math.pow(2, baiduMap.getMapStatus().zoom);
    }

    private static double mercatorX(double longitude) {
        return (longitude + 180) / 360;
    }

    private static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private PointF toScreen(LatLng point) {
        LatLng target = baiduMap.getMapStatus().target;
        double size = worldSize();
        return new PointF((float) (getWidth() / 2.0 + (mercatorX(point.longitude) - mercatorX(target.longitude)) * size),
                (float) (getHeight() / 2.0 + (mercatorY(point.latitude) - mercatorY(target.latitude)) * size));
    }

    private LatLng toLatLng(float x, float y) {
        LatLng target = baiduMap.getMapStatus().target;
        double size = worldSize();
        double mx = mercatorX(target.longitude) + (x - getWidth() / 2.0) / size;
        double my = mercatorY(target.latitude) + (y - getHeight() / 2.0) / size;
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * my)))), mx * 360 - 180);
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        if (baiduMap != null) {
            baiduMap.clear();
            baiduMap = null;
        }
    }
}
