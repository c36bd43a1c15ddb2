package com.garvalin.maternalaid.fragment;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 延时刷新: message 0 calls refresh() on the fragment. The fragment is held weakly, so a message
 * still queued after the fragment is gone does nothing.
 */
class RefreshHandler extends Handler {
    private final WeakReference<BaseTabLayoutFragment> fragmentRef;

    RefreshHandler(BaseTabLayoutFragment fragment) {
        super(Looper.getMainLooper());
        fragmentRef = new WeakReference<BaseTabLayoutFragment>(fragment);
    }

    @Override
    public void handleMessage(Message msg) {
        BaseTabLayoutFragment fragment = fragmentRef.get();
        if (msg.what == 0 && fragment != null) {
            fragment.refresh();
        }
    }
}
