/*
 * Fills a list or grid with link tiles that each show a title, a summary and an icon. The tile
 * background comes from the item's state-list drawable, or from the toolbar color when it has
 * none. Remote icons are loaded through the shared Universal Image Loader instance, with a bundled
 * icon when no URL is set. The item count is fixed when the adapter is built.
 */
package com.garvalin.maternalaid.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvalin.maternalaid.R;
import com.garvalin.maternalaid.bean.ColorIconLink;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class HomeBundleAdapter extends BaseAdapter {

    private List<ColorIconLink> bundles;
    private LayoutInflater inflater;
    /**
     * Snapshot of the list size at construction. Items added to the list later are not shown, and
     * removing items can make getItem go out of range.
     */
    private int count;
    private ImageLoader imageLoader;
    private int defaultBgColor;

    public HomeBundleAdapter(List<ColorIconLink> bundles, Context context) {
        if (bundles == null) {
            this.bundles = new ArrayList<ColorIconLink>(1);
        } else {
            this.bundles = bundles;
            // The loader is fetched only for a non-null list. With a null list the count is 0, so
            // getView, the only user, never runs.
            imageLoader = ImageLoader.getInstance();
        }
        // The toolbar color is read once and used for every tile without its own drawable.
        defaultBgColor = context.getResources().getColor(R.color.toolbar_color);
        count = this.bundles.size();
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public ColorIconLink getItem(int position) {
        return bundles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // Inflated without a parent, so layout parameters from the row's root are not applied
            // by the inflater.
            convertView = inflater.inflate(R.layout.listitem_homebundle, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tvtitle_homebundle);
            viewHolder.tvSummary = (TextView) convertView.findViewById(R.id.tvsummary_homebundle);
            viewHolder.ivBundle = (ImageView) convertView.findViewById(R.id.ivbundle_homebundle);
            convertView.setTag(viewHolder);
        }
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        ColorIconLink ick = getItem(position);
        // The background is the item's state list drawable when it has one; otherwise the
        // default color is applied.
        if (ick.getStateListDrawable() != null) {
            // The drawable is set on every bind, so a recycled row never keeps the previous item's
            // background.
            convertView.setBackgroundDrawable(ick.getStateListDrawable());
        } else {
            convertView.setBackgroundColor(defaultBgColor);
        }

        if (TextUtils.isEmpty(ick.title)) {
            viewHolder.tvTitle.setText("");
        } else {
            viewHolder.tvTitle.setText(ick.title);
        }
        if (TextUtils.isEmpty(ick.summary)) {
            viewHolder.tvSummary.setText("");
        } else {
            viewHolder.tvSummary.setText(ick.summary);
        }
        // Items without an image URL show a bundled icon. Setting it explicitly also clears any
        // image a recycled row was showing.
        if (TextUtils.isEmpty(ick.image)) {
            viewHolder.ivBundle.setImageResource(R.mipmap.menu_left_sc);
        } else {
            imageLoader.displayImage(ick.image, viewHolder.ivBundle);
        }
        return convertView;
    }

    class ViewHolder {
        TextView tvTitle;
        TextView tvSummary;
        ImageView ivBundle;
    }
}
