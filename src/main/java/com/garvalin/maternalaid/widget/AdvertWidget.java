/*
 * Shows a list of IconLink adverts as an endlessly swipeable image pager with indicator dots, an
 * optional caption and an optional flipping page counter. setAdvertDatas drives everything: it
 * builds the dots, sizes the views, installs the adapter, jumps to a large start position and
 * starts a main-thread Handler timer that advances one page per interval. A touch listener pauses
 * that timer while the user drags and lets it resume after a pause. The page listener maps each
 * pager position back to a data index, modulo the item count, to update dots, caption and counter.
 * Styled attributes are read once, in the constructor.
 */
package com.garvalin.maternalaid.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.garvalin.maternalaid.R;
import com.garvalin.maternalaid.adapter.AbstractViewPagerAdapter;
import com.garvalin.maternalaid.bean.IconLink;
import com.garvalin.maternalaid.util.InitImageviewConfig;
import com.garvalin.maternalaid.util.JETLog;
import com.garvalin.maternalaid.widget.jazzyviewpager.JazzyViewPager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class AdvertWidget extends FrameLayout {
    private Context context;
    private JazzyViewPager vpAdvertImgs;
    private ImageLoader imageLoader;
    private LinearLayout llAdvertDots;
    private TextView tvCurAdvertName;
    private DisplayImageOptions imageOptions;
    private AdvertOnClickListener onClickListener;
    /**
     * True between a drag movement and the finger's release; while it is true the timer handler
     * skips advancing and does not reschedule itself.
     */
    private volatile boolean isOnTouch = false;
    /**
     * One indicator dot per advert, allocated when data is set; its length is the item count used
     * by every modulo that turns a pager position into a data index.
     */
    private ImageView[] tips;
    // 定时滚动切换 时间
    private int autoScrollIntervalTime;
    // 手指松开、页面不再被拖拽 到 自动滚动开始滚动的间隔时间
    private int pauseToStartIntervalTime;
    // 当前的滚动的页面下标
    private int currentItem;
    private List<IconLink> advertDatas;
    private int width;
    private int height;
    private LinearLayout.LayoutParams dotLayoutParams;
    private boolean showAdvertName;
    /**
     * Starts from a styled attribute but is overwritten by setAdvertDatas according to the item
     * count.
     */
    private boolean canAutoScroll;
    private boolean isAutoScrolling;
    /**
     * When true the two page-number frames are looked up and flipped on each page change; when
     * false those view fields stay null.
     */
    private boolean advertFlipOver;
    private Drawable dotCheckDrawable;
    private Drawable dotUnCheckDrawable;
    /**
     * Wall-clock milliseconds of the last finger release; zero until the first release, which lets
     * the timer run before any touch has happened.
     */
    private long lastReleaseTime;

    private FrameLayout mFl1thPage;
    private FrameLayout mFl2thPage;
    private TextView tvCurrPage1;
    private TextView tvTotalPage1;
    private TextView tvCurrPage2;
    private TextView tvTotalPage2;
    private Interpolator accelerator = new AccelerateInterpolator();
    private Interpolator decelerator = new DecelerateInterpolator();
    private boolean blShowDots;
    private boolean dataIsDefault;
    private LinearLayout llAdvert;

    /**
     * Any message it receives re-installs the fixed-speed scroller on the pager.
     */
    private Handler setFixSpeedHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            setFixedSpeedWhenAutoScroll();
        }
    };

    public AdvertWidget(Context context) {
        this(context, null);
    }

    public AdvertWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        // The layout is inflated into this FrameLayout first because every findViewById lookup
        // below depends on it.
        LayoutInflater.from(context).inflate(R.layout.advert_widget_layout, this);

        imageLoader = ImageLoader.getInstance();
        imageOptions = InitImageviewConfig.getImageOptions(R.mipmap.rect_default);

        vpAdvertImgs = (JazzyViewPager) findViewById(R.id.vp_advert_imgs);
        llAdvertDots = (LinearLayout) findViewById(R.id.ll_advert_dots);
        tvCurAdvertName = (TextView) findViewById(R.id.tv_advert_name);
        llAdvert = (LinearLayout)findViewById(R.id.ll_advert);
        // Runs after vpAdvertImgs is found, because the scroller is installed into that pager.
        setFixedSpeedWhenAutoScroll();
        getAttrs(context, attrs);
    }

    /**
     * Replaces ViewPager's private mScroller field through reflection with a FixedSpeedScroller,
     * so every page change, timed or from setCurrentItem, animates over 800 ms whatever duration
     * the pager asks for. If the field cannot be found or set, the message is logged and the pager
     * keeps its own scroller.
     */
    protected void setFixedSpeedWhenAutoScroll() {
        Field mScroller = null;
        try {
            mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            FixedSpeedScroller scroller = new FixedSpeedScroller(vpAdvertImgs.getContext(), new AccelerateInterpolator());
            mScroller.set(vpAdvertImgs, scroller);
            scroller.setmDuration(800);
        } catch (Exception e) {
            JETLog.d("AdvertWidget", e.getMessage());
        }
    }

    /**
     * Reads advertWidgetAttr values by index and applies the ones that shape views right away:
     * caption visibility, dot size and spacing, dot drawables and the bottom margin of llAdvert.
     */
    private void getAttrs(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.advertWidgetAttr);
        showAdvertName = ta.getBoolean(2, false);
        if (showAdvertName) {
            tvCurAdvertName.setVisibility(VISIBLE);
        } else {
            tvCurAdvertName.setVisibility(GONE);
        }
        // Both intervals are in seconds and are multiplied by 1000 where messages are posted; the
        // defaults give 2 s between pages and 3 s after a release.
        autoScrollIntervalTime = ta.getInt(3, 2);
        pauseToStartIntervalTime = ta.getInt(4, 3);
        float advertDotSize = ta.getDimension(7, 8.0f);
        float advertDotsInterval = ta.getDimension(8, 8.0f);

        dotLayoutParams = new LinearLayout.LayoutParams((int) advertDotSize, (int) advertDotSize);
        // Each dot gets the interval as its left margin, so with the 8 px defaults the dots are 8
        // px wide and 8 px apart.
        dotLayoutParams.setMargins((int) advertDotsInterval, 0, 0, 0);

        // The drawables stay null when unset, and the dot code then falls back to the dot_normal
        // and dot_focused resources.
        if(ta.hasValue(5)) {
            dotCheckDrawable = ta.getDrawable(5);
        }
        if(ta.hasValue(6)) {
            dotUnCheckDrawable = ta.getDrawable(6);
        }

        float marginBottom = ta.getDimension(9, 2.0f);
        FrameLayout.LayoutParams llAdvertLayoutParams = (LayoutParams) llAdvert.getLayoutParams();
        llAdvertLayoutParams.setMargins(0, 0, 0, (int) marginBottom);
        llAdvert.setLayoutParams(llAdvertLayoutParams);

        advertFlipOver = ta.getBoolean(11, false);
        canAutoScroll = ta.getBoolean(0, false);
        blShowDots = ta.getBoolean(1, true);

        if(advertFlipOver) {
            mFl1thPage = (FrameLayout) findViewById(R.id.fl_1th_page_number);
            tvCurrPage1 = (TextView) findViewById(R.id.tv_curr_page);
            tvTotalPage1 = (TextView) findViewById(R.id.tv_total_page);
            mFl2thPage = (FrameLayout) findViewById(R.id.fl_2th_page_number);
            tvCurrPage2 = (TextView) findViewById(R.id.tv_curr_page2);
            tvTotalPage2 = (TextView) findViewById(R.id.tv_total_page2);
        }

        // Recycled only after every value has been read; the TypedArray must not be used
        // afterwards.
        ta.recycle();
    }

    public void setOnItemClickListener(AdvertOnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public interface AdvertOnClickListener {
        void onClick(IconLink advert);
    }

    /**
     * Resets the counter to "1" of size on both frames and leaves only the first frame visible, so
     * flipit starts by rotating that one out.
     */
    private void initTopRightFlipOver() {
        int size = advertDatas.size();

        if (size <= 1) {
            mFl1thPage.setVisibility(View.GONE);
            mFl2thPage.setVisibility(View.GONE);
        } else {
            mFl1thPage.setVisibility(View.VISIBLE);
            mFl2thPage.setVisibility(View.GONE);
            tvTotalPage1.setText(size + "");
            tvTotalPage2.setText(size + "");
            tvCurrPage1.setText("1");
            tvCurrPage2.setText("1");
        }
    }

    /**
     * 初始化广告下面的小圆点
     */
    private void initAdvertDotsLayout() {
        // Dots are shown only when enabled and there is more than one advert; INVISIBLE rather
        // than GONE keeps their space in the layout.
        int size = advertDatas.size();
        if(blShowDots) {
            if(size <= 1) {
                llAdvertDots.setVisibility(View.INVISIBLE);
            }else {
                llAdvertDots.setVisibility(View.VISIBLE);
            }
        }else {
            llAdvertDots.setVisibility(View.INVISIBLE);
        }
        if (size > 0) {
            // Old dots are removed first so repeated calls don't stack; tips must already hold at
            // least size slots, which setAdvertDatas allocates just before calling this.
            llAdvertDots.removeAllViews();
            for (int i = 0; i < size; i++) {
                ImageView dotView = new ImageView(context);
                dotView.setLayoutParams(dotLayoutParams);
                if(dotUnCheckDrawable == null) {
                    dotView.setBackgroundResource(R.drawable.dot_normal);
                }else {
                    dotView.setBackgroundDrawable(dotUnCheckDrawable);
                }
                tips[i] = dotView;
                llAdvertDots.addView(dotView);
            }
        }
    }

    public boolean isDefaultData() {
        return dataIsDefault;
    }

    public void setAdvertDatas(List<IconLink> advertDatas, int width, int height) {
        setAdvertDatas(advertDatas, width, height, false);
    }

    /**
     * A null list clears the data and disables auto scroll without touching the adapter; an empty
     * non-null list changes nothing but the stored width, height and default flag.
     */
    public void setAdvertDatas(List<IconLink> advertDatas, int width, int height, boolean dataIsDefault) {
        this.dataIsDefault = dataIsDefault;
        this.width = width;
        this.height = height;

        if (advertDatas == null) {
            this.advertDatas = new ArrayList<IconLink>();
            canAutoScroll = false;
        } else if (advertDatas.size() > 0) {
            this.advertDatas = advertDatas;
            // Allocated before initAdvertDotsLayout fills it and before the adapter is set, since
            // the page listener divides by its length.
            tips = new ImageView[advertDatas.size()];

            if(advertDatas.size() > 1) {
                canAutoScroll = true;
                initAdvertDotsLayout();
                if(advertFlipOver) {
                    initTopRightFlipOver();
                }
            } else {
                canAutoScroll = false;
            }

            // Resizing needs both sizes positive and reads this widget's current layout params,
            // which exist once it has been added to a parent.
            if(width > 0 && height > 0) {
                ViewGroup.LayoutParams params1 = getLayoutParams();
                params1.width = width;
                params1.height = height;
                setLayoutParams(params1);

                ViewGroup.LayoutParams params2 =  vpAdvertImgs.getLayoutParams();
                params2.width = width;
                params2.height = height;
                vpAdvertImgs.setLayoutParams(params2);
            }
            // A fresh adapter per call; its pages take the width and height stored above.
            vpAdvertImgs.setAdapter(new ViewPagerAdapter(advertDatas, context));
            if(advertDatas.size() > 1) {
                // Listeners go on before setCurrentItem so the resulting page change updates
                // currentItem and the dots.
                addInnerListener();
                canAutoScroll = true;
                // Highlights the first dot with the default focused resource even when a custom
                // checked drawable is set; the page listener applies the custom one on later
                // selections.
                tips[0].setBackgroundResource(R.drawable.dot_focused);
                // Starts a hundred rounds in so the user can also swipe backward; with 3 adverts
                // it starts at 300, and 300 % 3 = 0 shows the first advert.
                vpAdvertImgs.setCurrentItem(tips.length * 100);
            } else {
                canAutoScroll = false;
            }

            if(canAutoScroll) {
                // Cleared so the guard in startAutoScroll posts a timer message for the new data.
                isAutoScrolling = false;
                startAutoScroll();
            }
        }

    }

    private class ViewPagerAdapter extends AbstractViewPagerAdapter<IconLink> {
        public ViewPagerAdapter(List<IconLink> datas, Context context) {
            super(datas, context);
        }

        @Override
        public View newView(final int position) {
            final ImageView imgView = new ImageView(this.mContext);
            imgView.setScaleType(ImageView.ScaleType.FIT_XY);
            ViewPager.LayoutParams vpLayParams = new ViewPager.LayoutParams();
            vpLayParams.height = height;
            vpLayParams.width = width;
            imgView.setLayoutParams(vpLayParams);

            IconLink iconLink = mData.get(position);
            // Items with no image URL get an empty view but still keep their tag and click
            // handling.
            if(iconLink != null && iconLink.image != null) {
                imageLoader.displayImage(iconLink.image, imgView, imageOptions);
            }

            imgView.setTag(iconLink);
            imgView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    IconLink tmpIconLink = (IconLink) v.getTag();
                    if (onClickListener != null) {
                        onClickListener.onClick(tmpIconLink);
                    }
                }
            });

            // Registers the view with the JazzyViewPager under this position before returning it.
            vpAdvertImgs.setObjectForPosition(imgView, position);
            return imgView;
        }
    }

    private void addInnerListener() {
        vpAdvertImgs.setOnPageChangeListener(new MyPageChangeListener());
        // Drag movement cancels the pending timer step; release or cancel reschedules it after the
        // pause time. Returning false leaves the event to the pager, so swiping and image clicks
        // still work.
        vpAdvertImgs.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    isOnTouch = true;
                    handler.removeMessages(0);
                    isAutoScrolling = false;
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    isAutoScrolling = true;
                    isOnTouch = false;
                    // Recorded so the timer handler can tell whether the full pause since release
                    // has passed.
                    lastReleaseTime = System.currentTimeMillis();
                    handler.removeMessages(0);
                    handler.sendMessageDelayed(handler.obtainMessage(), pauseToStartIntervalTime * 1000);
                }
                return false;
            }
        });
    }

    /**
     * Timer loop: each message advances one page and posts the next after autoScrollIntervalTime
     * seconds. If the user is touching, or less than the pause has passed since release, the
     * message is dropped without reposting, and the loop restarts only on the next release or
     * startAutoScroll.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            synchronized (vpAdvertImgs) {
                // With the 3 s default, a release at time T posts a message for T+3000, which
                // passes this check because 3000 ms have elapsed.
                if (!AdvertWidget.this.isOnTouch && (lastReleaseTime == 0 || System.currentTimeMillis() - lastReleaseTime >= pauseToStartIntervalTime * 1000)) {
                    // Advances from the last selected position, which the page listener keeps in
                    // currentItem, so a manual swipe is continued rather than undone.
                    currentItem = (currentItem + 1);
                    vpAdvertImgs.setCurrentItem(currentItem);
                    handler.removeMessages(0);
                    handler.sendMessageDelayed(handler.obtainMessage(), autoScrollIntervalTime * 1000);
                }
            }
        }
    };

    /**
     * Removes the pending step and clears isAutoScrolling so a later startAutoScroll can post
     * again.
     */
    public void stopScroll() {
        if(handler != null) {
            handler.removeMessages(0);
            isAutoScrolling = false;
        }
    }
    /** 当前显示的广告的Index  */
    private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            // Keeps the raw position for the timer and reduces it to a data index; with 3 adverts,
            // position 301 gives index 1.
            currentItem = position;
            int realPos = position % tips.length;
            IconLink ik = advertDatas.get(realPos);

            // A null item or name leaves the previous caption in place.
            if(showAdvertName && ik != null && ik.name != null) {
                tvCurAdvertName.setText(ik.name);
            }
            setImageBackground(realPos);

            if(advertFlipOver) {
                if(Build.VERSION.SDK_INT>10) {//小于3.0的系统直接显示，而无3D翻转的特效
                    flipit();
                }else {
                    tvCurrPage1.setText((realPos + 1)+"");
                }
            }

        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
        }
    }

    /**此方法可以改变图片黑点的背景色**/
    private void setImageBackground(int selectItems) {
        // Only the dot at the selected index gets the checked look; every other dot is reset, with
        // custom drawables when given and the default resources otherwise.
        int len = tips.length;
        for (int i = 0; i < len; i++) {
            if (i == selectItems) {
                if(dotCheckDrawable == null) {
                    tips[i].setBackgroundResource(R.drawable.dot_focused);
                }else {
                    tips[i].setBackgroundDrawable(dotCheckDrawable);
                }
            } else {
                if(dotUnCheckDrawable == null) {
                    tips[i].setBackgroundResource(R.drawable.dot_normal);
                }else {
                    tips[i].setBackgroundDrawable(dotUnCheckDrawable);
                }
            }
        }
    }

    /**
     * Returns the advert count, which is zero before any data is set or after a null list.
     */
    public int getDataSize() {
        if(advertDatas == null || advertDatas.size() == 0) {
            return 0;
        }else {
            return advertDatas.size();
        }
    }

    /**
     * Only sets the flag; it neither starts nor stops the timer, and the next setAdvertDatas
     * overwrites it from the item count.
     */
    public void setCanAutoScroll(boolean canAutoScroll) {
        this.canAutoScroll = canAutoScroll;
    }

    /**
     * Scroller that ignores the duration the pager requests and always animates over mDuration,
     * 1500 ms unless changed; the widget sets it to 800 ms.
     */
    public class FixedSpeedScroller extends Scroller {
        private int mDuration = 1500;

        public FixedSpeedScroller(Context context) {
            super(context);
        }

        public FixedSpeedScroller(Context context, Interpolator interpolator) { super(context, interpolator);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, mDuration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, mDuration);
        }

        public void setmDuration(int time) {
            mDuration = time;
        }

        public int getmDuration() {
            return mDuration;
        }
    }

    /**
     * Posts the first timer step after the scroll interval; the isAutoScrolling guard keeps a
     * second call from starting a parallel loop.
     */
    public void startAutoScroll() {
        if(canAutoScroll && !isAutoScrolling) {
            isAutoScrolling = true;
            handler.sendMessageDelayed(handler.obtainMessage(), autoScrollIntervalTime * 1000);
        }
    }

    @SuppressLint("NewApi")
    private void flipit() {
        final FrameLayout visibleList;
        final FrameLayout invisibleList;
        if (mFl1thPage.getVisibility() == View.GONE) {
            visibleList = mFl2thPage;
            invisibleList = mFl1thPage;
        } else {
            invisibleList = mFl2thPage;
            visibleList = mFl1thPage;
        }

        ObjectAnimator visToInvis = ObjectAnimator.ofFloat(visibleList,
                "rotationY", 0f, 90f);
        visToInvis.setDuration(1000);
        visToInvis.setInterpolator(accelerator);
        final ObjectAnimator invisToVis = ObjectAnimator.ofFloat(invisibleList,
                "rotationY", -90f, 0f);
        invisToVis.setDuration(1000);
        invisToVis.setInterpolator(decelerator);
        visToInvis.addListener(new AnimatorListenerAdapter() {
            @SuppressLint("NewApi")
            public void onAnimationEnd(Animator anim) {
                // Reads currentItem when the first half ends, so the number matches the latest
                // page; with 3 adverts, position 302 shows 3.
                tvCurrPage1.setText((currentItem % tips.length + 1)+"");
                tvCurrPage2.setText((currentItem % tips.length + 1)+"");
                visibleList.setVisibility(View.GONE);
                invisToVis.start();
                invisibleList.setVisibility(View.VISIBLE);
            }
        });
        visToInvis.start();
    }

}
