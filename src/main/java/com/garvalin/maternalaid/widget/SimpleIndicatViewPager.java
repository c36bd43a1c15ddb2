/*
 * Frame holding a JazzyViewPager over a row of page dots, sized and styled from XML attributes.
 * setAdvertDatas supplies the page views, builds one dot per page in tips and installs an adapter
 * that serves those views. When there is more than one page, it also installs a page listener that
 * lights the dot for the selected page. The dot drawables and the shared dot layout params read in
 * the constructor are reused for every dot, and tips must match the data size before dots are
 * built or highlighted.
 */
package com.garvalin.maternalaid.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.garvalin.maternalaid.R;
import com.garvalin.maternalaid.bean.IconLink;
import com.garvalin.maternalaid.widget.jazzyviewpager.JazzyViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 附带小点指示器的Viewpager
 */
public class SimpleIndicatViewPager extends FrameLayout {
    private JazzyViewPager vpAdvertImgs;
    private LinearLayout llAdvertDots;
    private LinearLayout llAdvert;
    private LinearLayout.LayoutParams dotLayoutParams;
    private Context context;
    private Drawable dotUnCheckDrawable;
    private Drawable dotCheckDrawable;
    /**
     * Page views, shown in order. The adapter copies their count once, so new data needs a new
     * adapter, which setAdvertDatas provides.
     */
    private List<View> advertDatas;
    /**
     * One dot per page, at the same index as advertDatas; sized in setAdvertDatas before the dots
     * are filled in.
     */
    private ImageView[] tips;

    public SimpleIndicatViewPager(Context context) {
        this(context, null);
    }

    public SimpleIndicatViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.widget_simpleindicatviewpager, this);
        vpAdvertImgs = (JazzyViewPager) findViewById(R.id.vp_advert_imgs);
        llAdvertDots = (LinearLayout) findViewById(R.id.ll_advert_dots);
        llAdvert = (LinearLayout) findViewById(R.id.ll_advert);
        // Attributes are read after inflation because they adjust the margins of the inflated
        // pager and dot container.
        getAttrs(context, attrs);
    }

    private void getAttrs(Context context, AttributeSet attrs) {
        // Indices are positions in the simpindivprAttr styleable: 0 dot size, 1 dot spacing, 2
        // selected dot, 3 unselected dot, 4 pager bottom margin and 5 dot row bottom margin. The
        // dimension defaults are raw pixels: 8, 8, 0 and 2.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.simpindivprAttr);
        if (ta.hasValue(2)) {
            dotCheckDrawable = ta.getDrawable(2);
        }
        if (ta.hasValue(3)) {
            dotUnCheckDrawable = ta.getDrawable(3);
        }

        float advertDotSize = ta.getDimension(0, 8);
        float advertDotsInterval = ta.getDimension(1, 8);
        // One params object is shared by every dot, so each dot is a square of the dot size with
        // the spacing as its left margin, including the first dot.
        dotLayoutParams = new LinearLayout.LayoutParams((int) advertDotSize, (int) advertDotSize);
        dotLayoutParams.setMargins((int) advertDotsInterval, 0, 0, 0);

        float vprMarginBottom = ta.getDimension(4, 0);
        FrameLayout.LayoutParams vprLayoutParams = (FrameLayout.LayoutParams) vpAdvertImgs.getLayoutParams();
        vprLayoutParams.setMargins(0, 0, 0, (int) vprMarginBottom);
        vpAdvertImgs.setLayoutParams(vprLayoutParams);


        float marginBottom = ta.getDimension(5, 2);
        FrameLayout.LayoutParams llAdvertLayoutParams = (FrameLayout.LayoutParams) llAdvert.getLayoutParams();
        llAdvertLayoutParams.setMargins(0, 0, 0, (int) marginBottom);
        llAdvert.setLayoutParams(llAdvertLayoutParams);
        ta.recycle();
    }

    /**
     * 初始化广告下对应的小点
     */
    private void initAdvertDotsLayout(){
        int size = advertDatas.size();
        // A single page needs no indicator; INVISIBLE keeps the row's space in the layout.
        if(size <= 1){
            llAdvertDots.setVisibility(View.INVISIBLE);
        }else{
            llAdvertDots.setVisibility(View.VISIBLE);
        }
        if (size > 0) {
            llAdvertDots.removeAllViews();
            for (int i = 0; i < size; i++) {
                ImageView dotView = new ImageView(context);
                dotView.setLayoutParams(dotLayoutParams);
                if(null == dotUnCheckDrawable){
                    dotView.setBackgroundResource(R.drawable.dot_normal);
                }else{
                    dotView.setBackgroundDrawable(dotUnCheckDrawable);
                }
                // Fills tips by index, so tips must already have at least size slots.
                tips[i] = dotView;
                llAdvertDots.addView(dotView);
            }
        }
    }

    public interface AdvertOnClickListener {
        void onClick(IconLink iconLink);
    }

    /**
     * 设置广告数据,并根据数据大小初始化,广告下的小点点
     *
     * @param advertDatas
     */
    public void setAdvertDatas(List<View> advertDatas, int wdith, int height) {
        // A null list only stores an empty list, leaving the adapter, dots and size as they were.
        // An empty non-null list changes nothing at all.
        if (advertDatas == null) {
            this.advertDatas = new ArrayList<View>();
        } else if (advertDatas.size() > 0) {
            this.advertDatas = advertDatas;
            tips = new ImageView[advertDatas.size()];
            initAdvertDotsLayout();
            // Resizing needs both dimensions positive and needs this view to already have layout
            // params, so it must be in a layout by then.
            if (wdith > 0 && height > 0) {
                ViewGroup.LayoutParams lp = getLayoutParams();
                lp.width = wdith;
                lp.height = height;
                setLayoutParams(lp);

                lp = vpAdvertImgs.getLayoutParams();
                lp.width = wdith;
                lp.height = height;
                vpAdvertImgs.setLayoutParams(lp);

            }
            // A fresh adapter is needed each time, since the adapter copies the page count when it
            // is created.
            vpAdvertImgs.setAdapter(new ViewPagerAdapter());
            if (advertDatas.size() > 1) {
                addInnerListener();
                // The first dot gets the default focused image here. setImageBackground(0) then
                // repaints it with the custom selected drawable when one is set.
                tips[0].setBackgroundResource(R.drawable.dot_focused);
                vpAdvertImgs.setCurrentItem(0);
                setImageBackground(0);
            }
        }
    }

    private void addInnerListener() {
        vpAdvertImgs.setOnPageChangeListener(new MyPageChangeListener());
    }

    private class ViewPagerAdapter extends PagerAdapter {
        private int count = 0;

        public ViewPagerAdapter() {
            count = advertDatas.size();
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        /**
         * Pages are removed only while the pager holds 4 or more children; below that, views that
         * scroll out of range stay attached.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (((ViewPager) container).getChildCount() >= 4) {
                ((ViewPager) container).removeView((View) object);
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = advertDatas.get(position);
            // addView throws when the view still has a parent, which happens when destroyItem kept
            // it attached. The exception is printed and the view is returned as it is.
            try {
                ((ViewPager) container).addView(view);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Registers the page view with the JazzyViewPager under its position.
            vpAdvertImgs.setObjectForPosition(view, position);
            return view;
        }
    }

    private class MyPageChangeListener implements
            ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int position) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int position) {
            // Wraps the position into the dot range. Example: 3 dots and position 7 give dot 1.
            int realPos = position % tips.length;
            setImageBackground(realPos);
        }

    }

    /**
     * Marks the dot at selectItems as selected and every other dot as unselected. Custom drawables
     * are used when set; otherwise the dot_focused and dot_normal resources are used.
     */
    private void setImageBackground(int selectItems) {
        int len = tips.length;
        for (int i = 0; i < len; i++) {
            if (i == selectItems) {
                if (null == dotCheckDrawable) {
                    tips[i].setBackgroundResource(R.drawable.dot_focused);
                } else {
                    tips[i].setBackgroundDrawable(dotCheckDrawable);
                }
            } else {
                if (null == dotUnCheckDrawable) {
                    tips[i].setBackgroundResource(R.drawable.dot_normal);
                } else {
                    tips[i].setBackgroundDrawable(dotUnCheckDrawable);
                }
            }
        }
    }


    /**
     * Scroller whose scrolls all take mDuration ms, 1500 unless changed, whatever duration the
     * caller passes.
     */
    public class FixedSpeedScroller extends Scroller {

        private int mDuration = 1500;

        public FixedSpeedScroller(Context context) {
            super(context);
        }

        public FixedSpeedScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // Ignore received duration, use fixed one instead
            super.startScroll(startX, startY, dx, dy, mDuration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            // Ignore received duration, use fixed one instead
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
     * 外层数据大小
     */
    public int getDataSize(){
        // Returns 0 when no list has been set or the list is empty.
        if(null == advertDatas || 0 == advertDatas.size()){
            return 0;
        }
        return advertDatas.size();
    }
}
