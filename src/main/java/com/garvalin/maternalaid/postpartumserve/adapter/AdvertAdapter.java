package com.garvalin.maternalaid.postpartumserve.adapter;

import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.garvalin.maternalaid.R;
import com.garvalin.maternalaid.bean.IconLink;
import com.garvalin.maternalaid.net.PaymentType;
import com.garvalin.maternalaid.util.ImageOptionsFactory;
import com.garvalin.maternalaid.util.ScreenUtil;
import com.garvalin.maternalaid.util.StringHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 广告适配器
 */
public class AdvertAdapter extends PagerAdapter {
    /**
     * Both lists are indexed by the same position, so imageViews needs at least as many entries as
     * iconLinks.
     */
    private List<IconLink> iconLinks;
    private List<ImageView> imageViews;
    private FragmentActivity activity;
    private int screenWidth;
    private ImageLoader imageLoader = ImageLoader.getInstance();

    public AdvertAdapter(List<ImageView> imageViews, List<IconLink> iconLinks, FragmentActivity activity) {
        this.imageViews = imageViews;
        this.iconLinks = iconLinks;
        this.activity = activity;
        // Read once here; the banner height below is derived from this width.
        screenWidth = ScreenUtil.getScreenWidth(activity);

        // 广告默认图图片
        displayOptions = ImageOptionsFactory.createOptions(R.mipmap.rect_default);
    }

    @Override
    public int getCount() {
        // The page count follows iconLinks, not imageViews.
        return iconLinks.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Works because instantiateItem returns the ImageView itself as the page key.
        return view == object;
    }

    @Override
    public Object instantiateItem(View collection, int position) {
        ((ViewPager) collection).addView(imageViews.get(position));

        // The view is added before its layout params are touched: addView gives a view without
        // params default ones, so getLayoutParams() is non-null below.
        ImageView imageView = imageViews.get(position);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // Integer math keeps a 7:3 ratio; a width of 1080 gives 3240 / 7 = 462 px.
        int imgHeight = 3 * screenWidth / 7;
        imageView.getLayoutParams().height = imgHeight;

        IconLink iconLink = iconLinks.get(position);
        // The click listener reads the link back from this tag.
        imageView.setTag(iconLink);
        String image = iconLink.image;
        if (StringHelper.isNotEmpty(image)) {
            // 相对路径时补上服务器地址
            if (image.indexOf("http") == -1) {
                image = PaymentType.imageBaseUrl + image;
            }

            imageLoader.displayImage(image, imageView, displayOptions);
        }

        imageView.setOnClickListener(new AdvertClickListener(this));

        return imageView;
    }// end Object instantiateItem(View collection, int position);

    @Override
    public void restoreState(Parcelable arg0, ClassLoader arg1) {
    }

    @Override
    public Parcelable saveState() {
        // Returning null means no adapter state is kept across restores.
        return null;
    }

    @Override
    public void startUpdate(View arg0) {
    }

    @Override
    public void finishUpdate(View arg0) {
    }

    @Override
    public void destroyItem(View collection, int position, Object view) {
        ((ViewPager) collection).removeView((View) view);
    }

    DisplayImageOptions displayOptions;
}
