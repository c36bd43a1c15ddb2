/*
 * Feeds a ViewPager one full-width ImageView per URL in a list. The views are built once when the
 * list is set, and each page reuses its own view whenever the pager instantiates it. Since every
 * page object is the view itself, isViewFromObject compares them by identity. A null list gives an
 * empty pager.
 */
package com.garvalin.maternalaid.mall.adapter;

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

public class CommonVpPicAdapter extends PagerAdapter {


    private List<ImageView> imgLst;

    private ImageLoader instance;

    private List<String> strImgUrlLst;

    private DisplayImageOptions vpPicOptions;

    private Context context;


    public CommonVpPicAdapter(Context context, List<String> strImgUrlLst, DisplayImageOptions vpPicOptions) {
        this.context = context;
        this.vpPicOptions = vpPicOptions;
        instance = ImageLoader.getInstance();
        setImgUrlLst(strImgUrlLst);
    }

    /**
     * Each view gets FIT_XY scaling, so the picture is stretched to fill the view. With a null
     * list, imgLst stays null and the count is 0, so instantiateItem is never called.
     */
    private void setImgUrlLst(List<String> strImgUrlLst) {
        if (null != strImgUrlLst) {
            this.strImgUrlLst = strImgUrlLst;
            final int count = strImgUrlLst.size();
            imgLst = new ArrayList<ImageView>(count);
            ImageView oneImageView;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            for (int i = 0; i < count; i++) {
                if (null != context) {
                    oneImageView = new ImageView(context);
                    oneImageView.setScaleType(ImageView.ScaleType.FIT_XY); // 填满
                    oneImageView.setLayoutParams(params);
                    imgLst.add(oneImageView);
                }
            }
        } else {
            this.strImgUrlLst = new ArrayList<String>(1);
        }
    }

    @Override
    public int getCount() {
        return strImgUrlLst == null ? 0 : strImgUrlLst.size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // The object returned by instantiateItem is the ImageView itself, so a page matches only
        // its own view.
        return arg0 == arg1;
    }

    /**
     * The view is taken off the pager but stays in imgLst, ready to be added again for the same
     * position.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        final ImageView imageView = imgLst.get(position);
        // The tag records which page this view belongs to.
        imageView.setTag(position);
        final String imgURL = strImgUrlLst.get(position);
        // An empty URL leaves the view showing whatever it showed before.
        if (!TextUtils.isEmpty(imgURL)) {
            instance.displayImage(imgURL, imageView, vpPicOptions);
        }
        // addView throws IllegalStateException when the view still has a parent. The catch
        // swallows that and the same view is still returned.
        try {
            ((ViewPager) container).addView(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imageView;
    }
}
