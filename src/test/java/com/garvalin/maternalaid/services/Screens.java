package com.garvalin.maternalaid.services;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.garvalin.maternalaid.mall.bean.ProductCategory;
import com.garvalin.maternalaid.support.Ui;

import java.util.ArrayList;

/** Shared steps of the service screens' tests: a bundle's categories, a view by tag, a pull-up. */
final class Screens {

    private Screens() {
    }

    /** the categories of a home bundle, as HomeActivity passes them in "cates" */
    static ArrayList<ProductCategory> cates(String... idNames) {
        ArrayList<ProductCategory> list = new ArrayList<ProductCategory>();
        for (int i = 0; i < idNames.length; i += 2) {
            ProductCategory c = new ProductCategory();
            c.cat_id = idNames[i];
            c.cat_name = idNames[i + 1];
            list.add(c);
        }
        return list;
    }

    static View tag(Activity screen, String tag) {
        return screen.getWindow().getDecorView().findViewWithTag(tag);
    }

    /** a finger pulling the list up from its end (PullToRefresh* with its list scrolled to the end) */
    static void pullUp(View pullToRefresh) {
        long t = SystemClock.uptimeMillis();
        pullToRefresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        for (int i = 1; i <= 60; i++) {
            pullToRefresh.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, 300 - i * 10, 0));
        }
        pullToRefresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, -300, 0));
    }

    static String shown(Activity screen) {
        return Ui.texts(screen.getWindow().getDecorView()).toString();
    }
}
