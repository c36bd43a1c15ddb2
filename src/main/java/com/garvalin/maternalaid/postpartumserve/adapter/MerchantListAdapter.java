/*
 * Binds a list of MerchantList records to recycled list rows, each showing a logo, a name, a short
 * description and an address. newView builds a row once, keeps its child views in a ViewHolder
 * stored as the row's tag, and then fills them from the item at the position on every call. Logos
 * go through the shared Universal Image Loader, and the adapter's pause and resume calls are
 * forwarded to it.
 */
package com.garvalin.maternalaid.postpartumserve.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvalin.maternalaid.R;
import com.garvalin.maternalaid.adapter.BaseListAdapter;
import com.garvalin.maternalaid.postpartumserve.bean.MerchantList;
import com.garvalin.maternalaid.util.InitImageviewConfig;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 商家列表(分页)
 */
public class MerchantListAdapter extends BaseListAdapter<MerchantList> {
    /**
     * getInstance returns the library's single process-wide loader, so pause and resume here
     * affect every image load in the app, not just this list.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options = InitImageviewConfig.getImageOptions(R.mipmap.rect_default);

    public MerchantListAdapter(List<MerchantList> merchants, Context context) {
        super(merchants, context);
    }

    @Override
    public void resume() {
        imageLoader.resume();
    }

    @Override
    public void pause() {
        imageLoader.pause();
    }

    @Override
    public View newView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // With a null parent, the root attributes of listitem_merchant are not turned into
            // layout params. The holder is created only for a fresh row and is reused through the
            // tag afterwards.
            convertView = inflater.inflate(R.layout.listitem_merchant, null);
            ViewHolder holder = new ViewHolder();
            holder.logo = (ImageView) convertView.findViewById(R.id.ivlogo_listitem_merchant);
            holder.name = (TextView) convertView.findViewById(R.id.tvname_listitem_merchant);
            holder.desc = (TextView) convertView.findViewById(R.id.tvdesc_listitem_merchant);
            holder.address = (TextView) convertView.findViewById(R.id.tvaddress_listitem_merchant);
            convertView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        MerchantList merchant = getItem(position);
        if (TextUtils.isEmpty(merchant.image_url)) {
            // Cancelling matters for recycled rows: a load still running for the previous
            // merchant's logo could otherwise finish later and replace the default image.
            imageLoader.cancelDisplayTask(holder.logo);
            holder.logo.setImageResource(R.mipmap.rect_default);
        } else {
            imageLoader.displayImage(merchant.image_url, holder.logo, options);
        }
        // All three texts are set on every bind, with null becoming an empty string, so a recycled
        // row never keeps the previous merchant's text.
        holder.name.setText(merchant.store_name == null ? "" : merchant.store_name);
        holder.desc.setText(merchant.short_desc == null ? "" : merchant.short_desc);
        holder.address.setText(merchant.address == null ? "" : merchant.address);
        return convertView;
    }

    class ViewHolder {
        ImageView logo;
        TextView name;
        TextView desc;
        TextView address;
    }
}
