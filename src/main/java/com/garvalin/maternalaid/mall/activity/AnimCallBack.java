/*
 * Callback pair called before an animation, then to start it from an icon and a screen location.
 */
package com.garvalin.maternalaid.mall.activity;

import android.graphics.drawable.Drawable;

public interface AnimCallBack {
	void onpreStartAnim();

	void startAnim(Drawable icon, int[] start_location);
}
