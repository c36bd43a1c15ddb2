/*
 * Tracks open activities in one stack held by a lazily created singleton. pushActivity records an
 * activity, and popActivity removes it and finishes it. Both methods are synchronized on the
 * manager.
 */
package com.garvalin.maternalaid.service;

import android.app.Activity;

import java.util.Stack;

/**
 * Activity栈管理：页面创建时入栈，关闭页面时出栈并结束
 */
public class PageManager {
    private static PageManager pageManager;

    private final Stack<Activity> activityStack = new Stack<Activity>();

    private PageManager() {
    }

    public static synchronized PageManager getPageManager() {
        if (pageManager == null) {
            pageManager = new PageManager();
        }
        return pageManager;
    }

    /**
     * 入栈
     */
    public synchronized void pushActivity(Activity activity) {
        activityStack.push(activity);
    }

    /**
     * 出栈并结束页面；不在栈中或正在结束的页面也可传入
     */
    public synchronized void popActivity(Activity activity) {
        // Stack.remove drops only the first equal entry, so an activity pushed twice needs two
        // pops. The activity must not be null, because isFinishing is called on it.
        activityStack.remove(activity);
        // 横竖屏切换重建时不结束页面
        if (!activity.isFinishing() && !activity.isChangingConfigurations()) {
            activity.finish();
        }
    }
}
