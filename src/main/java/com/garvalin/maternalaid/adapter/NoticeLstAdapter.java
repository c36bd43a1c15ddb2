/*
 * Binds paged notices to rows that each show an image, a title and a summary, using the paging
 * base for the data and the has-next state. Images come from the shared Universal Image Loader
 * instance with the app's display options. resume and pause forward to the loader, so the owner
 * can stop loading during scrolling or when the screen is hidden. Missing text shows as empty and
 * a missing image URL shows a bundled placeholder.
 */
package com.garvalin.maternalaid.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvalin.maternalaid.R;
import com.garvalin.maternalaid.bean.Notice;
import com.garvalin.maternalaid.util.InitImageviewConfig;
import com.garvalin.maternalaid.widget.RecyclingImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class NoticeLstAdapter extends AbstractListPagingAdapter<Notice> {

    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    public NoticeLstAdapter(List<Notice> noticeList, Context context) {
        super(noticeList, context);
        imageLoader = ImageLoader.getInstance();
        // The options are fetched once and reused for every image request from this adapter.
        options = InitImageviewConfig.getImageOptions();
    }

    @Override
    public void resume() {
        // The check guards the window while the base constructor runs, before imageLoader has been
        // assigned.
        if (imageLoader != null) {
            imageLoader.resume();
        }
    }

    @Override
    public void pause() {
        if (imageLoader != null) {
            // Pausing affects the shared loader instance, so loads started by other screens are
            // held as well until resume is called.
            imageLoader.pause();
        }
    }

    @Override
    public View newView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A row is built and its views are cached in a holder only when no recycled view is
            // given.
            convertView = inflater.inflate(R.layout.listitem_notice, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.recyclingImageView = (RecyclingImageView) convertView.findViewById(R.id.ivicon_listitem_notice);
            viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tvtitle_listitem_notice);
            viewHolder.tvSummary = (TextView) convertView.findViewById(R.id.tvsummary_listitem_notice);
            convertView.setTag(viewHolder);
        }
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        Notice notice = getItem(position);
        if (TextUtils.isEmpty(notice.image_url)) {
            // Setting the placeholder explicitly replaces any image a recycled row was showing
            // from an earlier notice.
            viewHolder.recyclingImageView.setImageResource(R.mipmap.goods);
        } else {
            // The loader binds the request to this image view, so a recycled row shows the image
            // for the notice it now holds.
            imageLoader.displayImage(notice.image_url, viewHolder.recyclingImageView, options);
        }
        if (TextUtils.isEmpty(notice.title)) {
            viewHolder.tvTitle.setText("");
        } else {
            viewHolder.tvTitle.setText(notice.title);
        }

        if (TextUtils.isEmpty(notice.summary)) {
            viewHolder.tvSummary.setText("");
        } else {
            viewHolder.tvSummary.setText(notice.summary);
        }
        return convertView;
    }

    class ViewHolder {
        RecyclingImageView recyclingImageView;
        TextView tvTitle;
        TextView tvSummary;
    }

}
