/*
 * Extends a horizontal scroll view so a listener can learn whether scrolling is idle, dragged by
 * touch or flinging. State is tracked by polling getScrollX on a caller-supplied Handler every
 * scrollDealy milliseconds after a touch ends or an Ext scroll starts; without a Handler no states
 * are reported. Touch scrolling can be switched off and size-change handling suppressed. The
 * parent's internal OverScroller is read through reflection so callers can ask whether a scroll
 * has finished.
 */
package com.garvalin.maternalaid.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;
import android.widget.OverScroller;

import java.lang.reflect.Field;

/***
 * 自定义HorizontalScrollView，进行扩展。
 */
public class MyHorizontalScrollView extends HorizontalScrollView {

	private String tag = MyHorizontalScrollView.class.getSimpleName();

	public static final int SCROLL_STATE_IDLE = 0;// 表示滚动为空。
	public static final int SCROLL_STATE_TOUCH_SCROLL = 1;// 表示滚动是触摸滑动。
	public static final int SCROLL_STATE_FLING = 2;// 表示滚动为顺着惯性滑动。
	
	private ScrollViewListener scrollViewListener;
	private boolean enAbleTouchScroll = true;
	/**
	 * Polling interval in milliseconds for scrollRunnable.
	 */
	private int scrollDealy = 50;
	/**
	 * Starting value far below normal scroll offsets, so the first poll almost always differs from
	 * getScrollX and reports a fling.
	 */
	private int currentX = -9999999;

	private int scrollState = SCROLL_STATE_IDLE;
	private Handler mHandler;
	private OverScroller parentMScroller;
	private String TAG = "MyHorizontalScrollView";
	private boolean disableOnSizeChanged;

	public MyHorizontalScrollView(Context context) {
		super(context);
		init();
	}

	public MyHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MyHorizontalScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		try {
			// Reads the parent's private scroller by field name; if the lookup fails the field
			// stays null.
			Field f = HorizontalScrollView.class.getDeclaredField("mScroller");
			f.setAccessible(true);
			parentMScroller = (OverScroller) f.get(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void enableTouchScroll(boolean enAbleTouchScroll) {
		this.enAbleTouchScroll = enAbleTouchScroll;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean b = true;

		// When disabled, events are not passed to super and true is returned, so touches are
		// consumed without scrolling.
		if (enAbleTouchScroll) {
			if (mHandler != null) {
				switch (ev.getAction()) {
				case MotionEvent.ACTION_MOVE:
					scrollState = SCROLL_STATE_TOUCH_SCROLL;
					if (scrollViewListener != null)
						scrollViewListener.onScrollChanged(scrollState);

					// Cancels pending polls while the finger drags, so an idle state is not
					// reported mid-drag.
					mHandler.removeCallbacks(scrollRunnable);
					break;
				case MotionEvent.ACTION_UP:
					// Starts polling once the finger lifts, to catch any fling that follows.
					mHandler.post(scrollRunnable);
					break;
				}
			}
			b = super.onTouchEvent(ev);
		}
		return b;
	}

	/**
	 * 滚动轴状态改变监听。
	 */
	public interface ScrollViewListener {
		public void onScrollChanged(int scrollState);
	}

	public final void smoothScrollByExt(int dx, int dy) {
		super.smoothScrollBy(dx, dy);
		if (mHandler != null)
			mHandler.postDelayed(scrollRunnable, scrollDealy);
	}

	@SuppressLint("NewApi")
	public boolean isFinishedScroll() {
		// 无法获取父类的mScroller时，视为滚动已结束。
		return parentMScroller != null ? parentMScroller.isFinished() : true;
	}

	public final void smoothScrollToExt(int x, int y) {
		super.smoothScrollTo(x, y);
		if (mHandler != null)
			mHandler.postDelayed(scrollRunnable, scrollDealy);
	}

	// 判断MyHorizontalScrollView是空闲，手指拖动，还是顺着惯性滑动。
	private Runnable scrollRunnable = new Runnable() {
		@Override
		public void run() {
			// An unchanged offset since the last poll means motion stopped: 300 then 300 reports
			// idle and stops polling, while 300 then 420 reports a fling, stores 420 and polls
			// again.
			if (getScrollX() == currentX) {
				scrollState = SCROLL_STATE_IDLE;

				if (scrollViewListener != null)
					scrollViewListener.onScrollChanged(scrollState);

				mHandler.removeCallbacks(this);
			} else {
				scrollState = SCROLL_STATE_FLING;

				if (scrollViewListener != null)
					scrollViewListener.onScrollChanged(scrollState);
				
				currentX = getScrollX();
				mHandler.postDelayed(this, scrollDealy);
			}
		}
	};

	private void setHandler(Handler handler) {
		this.mHandler = handler;
	}

	/**
	 * 不再进行onSizeChanged回调。
	 */
	public void disableOnSizeChanged() {
		this.disableOnSizeChanged = true;
	}

	/**
	 * 设置滚动状态监听。由于滚动轴状态变化是动态的过程，所以需要传入Handler对象。
	 */
	public void setOnScrollStateChangedListener(
			ScrollViewListener scrollViewListener, Handler handler) {
		this.scrollViewListener = scrollViewListener;
		this.setHandler(handler);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Once disabled, super.onSizeChanged is skipped for every later size change; no shown
		// method turns it back on.
		if(!disableOnSizeChanged){
			super.onSizeChanged(w, h, oldw, oldh);
		}
	}
}
