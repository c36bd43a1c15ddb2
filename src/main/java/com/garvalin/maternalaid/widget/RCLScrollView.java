/*
 * Vertical scroll container that reports its scroll offset and its top and bottom edges to
 * optional listeners. During a drag, the touch callbacks push getScrollY to OnScrollListener. On
 * release, a Handler keeps polling every 10 ms until the offset stops changing, so movement after
 * the finger lifts is also reported. Every scroll change runs doOnBorderListener, which stores
 * onTop and onBottom and calls OnBorderListener. On ACTION_UP, onTouchEvent reads those flags to
 * decide whether a drag past an edge fires OnBorderRLMoreListener, and a GestureDetector further
 * limits interception to mostly vertical movement.
 */
package com.garvalin.maternalaid.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * 自定义ScrollView
 * <p>
 * 触摸滑动是否灵敏
 */
public class RCLScrollView extends ScrollView {
    private float xLast;
    private float yLast;
    private GestureDetector mGestureDetector;
    /**
     * Y of the last ACTION_DOWN, written by both touch callbacks because the down event can reach
     * either one. On release it is compared with onUpY against minDistanceY, which is 60 raw
     * pixels and is not scaled for density.
     */
    private float onDownY;
    private float onUpY;
    // 判断上拉和下拉的最小距离
    private float minDistanceY = 60;
    // 判断是否在最顶端
    private boolean onTop;
    // 判断是否在最底端
    private boolean onBottom;
    private View contentView;

    private OnScrollListener onScrollListener;

    public RCLScrollView(Context context) {
        super(context);
        init(context);
    }

    public RCLScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public RCLScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Shared by all three constructors. contentView is read again on every border check, since the
     * first child may only be added after construction.
     */
    private void init(Context context) {
        mGestureDetector = new GestureDetector(context, new YScrollDetector());
        setFadingEdgeLength(0);
        /**
         * 在一个布局中嵌套另一个布局叫做布局的嵌套，它表示将这个内部属于两个布局的边框的地方进行渐变处理，
         * 当布局四周具有阴影时，可以将其设为0， 即表示没有阴影，可以看到ScrollView四周不再有阴影；
         */
        contentView = getChildAt(0);
    }

    /**
     * 根据当前滚动位置判断是否到达顶端和底部，并回调对应的方法
     */
    private void doOnBorderListener() {
        // Re-read on each call so the check always measures the current first child.
        contentView = getChildAt(0);
        // 如果屏幕显示的内容比整个内容高或和内容一样高（即0至屏幕显示的高度）
        if (contentView != null && contentView.getBottom() + getPaddingBottom() <= getHeight()) {
            onTop = true;
            onBottom = true;
            if (onBorderListener != null) {
                onBorderListener.onTop();
                onBorderListener.onBottom();
            }
        } else if (contentView != null && contentView.getBottom() + getPaddingBottom() <= getScrollY() + getHeight()) {
            onTop = false;
            onBottom = true;
            if (onBorderListener != null) {
                onBorderListener.onBottom();
            }
        } else if (getScrollY() == 0) {
            onTop = true;
            onBottom = false;
            if (onBorderListener != null) {
                onBorderListener.onTop();
            }
        } else {
            onTop = false;
            onBottom = false;
        }
    }

    /**
     * Offset last reported to OnScrollListener; the poller compares against it to detect that
     * scrolling has stopped.
     */
    private int lastScrollY;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int scrollY = RCLScrollView.this.getScrollY();
            // Drops queued polls, which obtainMessage creates with what 0, so several ACTION_UP
            // posts do not turn into parallel polling loops.
            handler.removeMessages(0);
            if (onScrollListener != null) {
                onScrollListener.onScroll(scrollY);
            }
            // Keeps polling every 10 ms while the offset changes and stops after the first read
            // that equals the previous one. Example: release at 300, then polls reading 340, 500
            // and 500 report each value and stop after the second 500.
            if (lastScrollY != scrollY) {
                lastScrollY = scrollY;
                handler.sendMessageDelayed(handler.obtainMessage(), 10);
            }
        }
    };

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                xLast = ev.getX();
                yLast = ev.getY();
                onDownY = ev.getY();
                break;

            case MotionEvent.ACTION_MOVE:
                final float curX = ev.getX();
                final float curY = ev.getY();
                xLast = curX;
                yLast = curY;
                if (onScrollListener != null)
                    onScrollListener.onScroll(lastScrollY = this.getScrollY());
                break;

            case MotionEvent.ACTION_UP:
                if (onScrollListener != null) {
                    onScrollListener.onScroll(lastScrollY = this.getScrollY());
                }
                // Starts the poller so that a fling continuing after the finger lifts keeps
                // reporting offsets.
                handler.sendMessageDelayed(handler.obtainMessage(), 10);
                break;

            default:
                break;
        }

        // Intercepts only when ScrollView itself would and the detector judges the movement mostly
        // vertical, which leaves horizontal gestures to children. Because && short-circuits, the
        // detector is fed only events for which super returned true.
        return super.onInterceptTouchEvent(ev) && mGestureDetector.onTouchEvent(ev);
    }

    /**
     * 通过先监听down和move事件，then up事件，then onScrollChanged方法； 判断是否滑动到顶部和底部
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onDownY = ev.getY();
                break;

            case MotionEvent.ACTION_MOVE:
                if (onScrollListener != null) {
                    onScrollListener.onScroll(lastScrollY = this.getScrollY());
                }
                break;

            case MotionEvent.ACTION_UP:
                if (onScrollListener != null) {
                    onScrollListener.onScroll(lastScrollY = this.getScrollY());
                }
                handler.sendMessageDelayed(handler.obtainMessage(), 10);
                onUpY = ev.getY();
                // A finger moving down by more than minDistanceY while at the top counts as
                // pulling past the top. Moving up by more than minDistanceY at the bottom counts
                // as pulling past the bottom. Example: down at 100 and up at 200 at the top gives
                // 100 > 60 and calls toMoreTop. The flags come from the last onScrollChanged, so
                // until the first scroll change both are false and nothing fires.
                if (onTop && onBottom) {
                    if (onUpY - onDownY > minDistanceY) {
                        if (onBorderRLMoreListener != null)
                            onBorderRLMoreListener.toMoreTop();
                    } else if (onUpY - onDownY < -minDistanceY) {
                        if (onBorderRLMoreListener != null)
                            onBorderRLMoreListener.toMoreBottom();
                    }
                } else if (onTop) {
                    if (onUpY - onDownY > minDistanceY) {
                        if (onBorderRLMoreListener != null)
                            onBorderRLMoreListener.toMoreTop();
                    }
                } else if (onBottom) {
                    if (onUpY - onDownY < -minDistanceY) {
                        if (onBorderRLMoreListener != null)
                            onBorderRLMoreListener.toMoreBottom();
                    }
                }
                break;
            default:
                break;
        }

        return super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Recomputes the border flags and callbacks on every offset change, including changes
        // caused by flings and by programmatic scrolls.
        doOnBorderListener();
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    public interface OnScrollListener {
        public void onScroll(int scrollY);
    }

    private OnBorderListener onBorderListener;

    public interface OnBorderListener {
        public void onTop();

        public void onBottom();
    }

    public void setOnBoderListener(OnBorderListener onBorderListener) {
        this.onBorderListener = onBorderListener;
    }

    private OnBorderRLMoreListener onBorderRLMoreListener;

    public interface OnBorderRLMoreListener {
        public void toMoreTop();

        public void toMoreBottom();
    }

    public void setOnBorderRLMoreListener(OnBorderRLMoreListener onBorderRLMoreListener) {
        this.onBorderRLMoreListener = onBorderRLMoreListener;
    }

    class YScrollDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY) {
            // Returns true only when vertical distance exceeds horizontal distance; a tie counts
            // as horizontal.
            if (Math.abs(distanceY) > Math.abs(distanceX)) {
                return true;
            }
            return false;
        }
    }

}
