/*
 * ScrollView that, when inflated from XML, always allows overscroll and draws no fading edges.
 */
package com.garvalin.maternalaid.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class BounceScrollView extends ScrollView {

	public BounceScrollView(Context paramContext)
	{
		super(paramContext);
	}

	@SuppressLint({ "NewApi" })
	public BounceScrollView(Context paramContext, AttributeSet paramAttributeSet)
	{
		super(paramContext, paramAttributeSet);
		// 0 is OVER_SCROLL_ALWAYS; only the attribute constructor applies these settings.
		setOverScrollMode(0);
		setFadingEdgeLength(0);
	}
}
