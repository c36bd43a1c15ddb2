/*
 * Shows a list of image URLs as ViewPager pages, with one ImageView per URL created in the
 * constructor. setImages builds the views once. instantiateItem starts the asynchronous load for
 * the page's URL and attaches that prebuilt view, and destroyItem detaches it. Each view is
 * therefore reused whenever its page comes back.
 */
package com.garvalin.maternalaid.postpartumserve.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片浏览适配器
 */
public class CommonVpPicAdapter extends PagerAdapter {
    private Context context;
    private List<ImageView> imageViews;
    private List<String> imageUrls;
    private DisplayImageOptions displayOptions;
    private ImageLoader imageLoader;

    public CommonVpPicAdapter(Context ctx, List<String> uris, DisplayImageOptions displayImageOptions) {
        context = ctx;
        displayOptions = displayImageOptions;
        imageLoader = ImageLoader.getInstance();
        setImages(uris);
    }

    /**
     * A null list leaves an empty URL list and no views, so getCount returns 0 and no page is ever
     * requested.
     */
    private void setImages(List<String> result) {
        if (result != null) {
            imageUrls = result;
            int size = result.size();
            // One params object is shared by all views: full width, with the height wrapping the
            // loaded image.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            imageViews = new ArrayList<ImageView>(size);
            for (int i = 0; i < size; i++) {
                if (context != null) {
                    ImageView imageView = new ImageView(context);
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    imageView.setLayoutParams(layoutParams);
                    imageViews.add(imageView);
                }
            }
        } else {
            imageUrls = new ArrayList<String>(1);
        }
    }

    @Override
    public int getCount() {
        return imageUrls == null ? 0 : imageUrls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = imageViews.get(position);
        imageView.setTag(position);
        String url = imageUrls.get(position);

        // TextUtils.isEmpty is true for both null and empty strings. In either case no load
        // starts, and the view stays blank or keeps its earlier image.
        if (!TextUtils.isEmpty(url)) {
            imageLoader.displayImage(url, imageView, displayOptions);
        }
        // addView throws IllegalStateException if the view still has a parent. The exception is
        // only printed, and the view is returned either way.
        try {
            ((ViewPager) container).addView(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imageView;
    }

}
