/*
 * Pages a fixed list of image views in a ViewPager. Each page's view is added to the pager when
 * the page is created and removed when it is destroyed. The view itself serves as the page key.
 */
package com.garvalin.maternalaid.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class GuidePagerAdapter extends PagerAdapter {

    private List<ImageView> views;

    public GuidePagerAdapter(List<ImageView> views) {
        setViews(views);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The same view instance is reused for a position. It must not already have a parent when
        // the pager instantiates its page again.
        View child = views.get(position);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        ((ViewPager) container).addView(child, params);
        return child;
    }

    private void setViews(List<ImageView> views) {
        if (views == null) {
            // A null argument keeps any existing list, or else an empty one, so getCount never
            // meets null.
            if (this.views == null) {
                this.views = new ArrayList<ImageView>(1);
            }
        } else {
            this.views = views;
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view is found again by position, so the list must not change between instantiating
        // and destroying a page.
        View child = views.get(position);
        ((ViewPager) container).removeView(child);
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison works because instantiateItem returns the page view itself as its
        // key.
        return view == object;
    }
}
