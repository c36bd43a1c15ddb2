/*
 * Shows banner ImageViews as ViewPager pages, loads each page's picture from its IconLink and
 * turns taps into navigation. The caller passes views and links as two parallel lists indexed by
 * page position. getCount follows the link list, so every link position must also have a view.
 * instantiateItem sizes the view, stores the link as its tag and attaches a listener, which reads
 * the tag back on a tap to pick the target screen. All loads go through the shared ImageLoader
 * with the displayOptions set in the constructor.
 */
package com.garvalin.maternalaid.postpartumserve.adapter;

import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.garvalin.maternalaid.R;
import com.garvalin.maternalaid.bean.IconLink;
import com.garvalin.maternalaid.net.SignHttpURLHelper;
import com.garvalin.maternalaid.postpartumserve.activity.GoodsDetailActivity;
import com.garvalin.maternalaid.postpartumserve.activity.MerchantDetailActivity;
import com.garvalin.maternalaid.postpartumserve.activity.MerchantListActivity;
import com.garvalin.maternalaid.psninfo.ServiceAfterSaleActivity;
import com.garvalin.maternalaid.util.InitImageviewConfig;
import com.garvalin.maternalaid.util.ScreenUtils;
import com.garvalin.maternalaid.util.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 广告适配器
 */
public class AdvertAdapter extends PagerAdapter {
    private List<IconLink> iconLinks;
    private List<ImageView> imageViews;
    private FragmentActivity activity;
    /**
     * Cached once in the constructor and used to derive every banner's height.
     */
    private int screenWidth;
    private ImageLoader imageLoader = ImageLoader.getInstance();

    public AdvertAdapter(List<ImageView> imageViews, List<IconLink> iconLinks, FragmentActivity activity) {
        this.imageViews = imageViews;
        this.iconLinks = iconLinks;
        this.activity = activity;
        screenWidth = ScreenUtils.getScreenWidth(activity);

        // 广告默认图图片
        displayOptions = InitImageviewConfig.getImageOptions(R.mipmap.rect_default);
    }

    @Override
    public int getCount() {
        // The count comes from iconLinks, not imageViews, so imageViews needs at least as many
        // entries as there are links.
        return iconLinks.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(View collection, int position) {
        ((ViewPager) collection).addView(imageViews.get(position));

        ImageView imageView = imageViews.get(position);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // Height is three sevenths of the screen width with integer division; for example, a 1080
        // px wide screen gives 3 * 1080 / 7 = 462 px. The layout params can be edited in place
        // because addView above has already given the view default params.
        int imgHeight = 3 * screenWidth / 7;
        imageView.getLayoutParams().height = imgHeight;

        IconLink iconLink = iconLinks.get(position);
        // AdvertClickListener reads this tag on a tap, so the listener needs no position.
        imageView.setTag(iconLink);
        String image = iconLink.image;
        // When this check fails, no load starts and the view keeps whatever drawable it already
        // had.
        if (StringUtils.checkStrNotNull(image)) {
            // 相对路径时补上服务器地址
            if (image.indexOf("http") == -1) {
                // Any image string without "http" in it is treated as server-relative and gets the
                // host prefixed.
                image = SignHttpURLHelper.RYCG_HOST + image;
            }

            imageLoader.displayImage(image, imageView, displayOptions);
        }

        // A fresh listener is attached each time the page is created. It holds the adapter only to
        // reach the activity.
        imageView.setOnClickListener(new AdvertClickListener(this));

        return imageView;
    }// end Object instantiateItem(View collection, int position);

    @Override
    public void restoreState(Parcelable arg0, ClassLoader arg1) {
    }

    @Override
    public Parcelable saveState() {
        // No paging state is saved, and restoreState ignores what it is given.
        return null;
    }

    @Override
    public void startUpdate(View arg0) {
    }

    @Override
    public void finishUpdate(View arg0) {
    }

    /**
     * The view is only detached, not discarded. The same ImageView from imageViews is added again
     * when its page returns.
     */
    @Override
    public void destroyItem(View collection, int position, Object view) {
        ((ViewPager) collection).removeView((View) view);
    }

    /**
     * Assigned once in the constructor and shared by every page load.
     */
    DisplayImageOptions displayOptions;

    /**
     * 点击广告: 从图片的tag取出链接, type 3 打开网页, 产后服务(project 5)的 type 1/2/4 打开商家列表、商品、商家
     */
    static class AdvertClickListener implements View.OnClickListener {
        private AdvertAdapter adapter;

        AdvertClickListener(AdvertAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onClick(View v) {
            IconLink link = (IconLink) v.getTag();
            if (link == null) {
                return;
            }
            Intent intent = null;
            // Type 3 is checked before project, so a type 3 link opens the web page whatever its
            // project is. A type 3 link with an empty target does nothing.
            if (link.type == 3) {
                if (StringUtils.checkStrNotNull(link.target)) {
                    intent = new Intent(adapter.activity, ServiceAfterSaleActivity.class);
                    intent.putExtra("title", link.title);
                    intent.putExtra("url", link.target);
                }
            } else if (link.project == 5) {
                if (link.type == 1) {
                    intent = new Intent(adapter.activity, MerchantListActivity.class);
                    intent.putExtra("target", link.target);
                } else if (link.type == 2) {
                    intent = new Intent(adapter.activity, GoodsDetailActivity.class);
                    intent.putExtra("service_id", link.target);
                } else if (link.type == 4) {
                    intent = new Intent(adapter.activity, MerchantDetailActivity.class);
                    intent.putExtra("store_id", link.target);
                    // Only the merchant-detail path passes the link's category list on.
                    intent.putParcelableArrayListExtra("catelist", link.catelist);
                }
            }
            if (intent != null) {
                adapter.activity.startActivity(intent);
            }
        }
    }
}
