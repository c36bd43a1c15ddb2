/*
 * Lists service products in a recycled list. Each row looks up its views once, keeps them in a
 * ViewHolder stored as the row's tag, and has them refilled with image, name, prices and summary
 * every time it is shown. Images load through the shared ImageLoader singleton, which resume and
 * pause start and stop for the whole list.
 */
package com.garvalin.maternalaid.postnatalsrv.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvalin.maternalaid.R;
import com.garvalin.maternalaid.adapter.AbstractListPagingAdapter;
import com.garvalin.maternalaid.postnatalsrv.bean.ServiceProduct;
import com.garvalin.maternalaid.util.InitImageviewConfig;
import com.garvalin.maternalaid.widget.RecyclingImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ServiceProductAdapter extends AbstractListPagingAdapter<ServiceProduct> {
    /**
     * The singleton instance is shared with every other user of the loader, so pause and resume
     * here act on all loading, not only on this list.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options = InitImageviewConfig.getImageOptions();

    public ServiceProductAdapter(final List<ServiceProduct> serviceProductList, Context context) {
        super(serviceProductList, context);
    }

    @Override
    public void resume() {
        if (imageLoader != null) {
            imageLoader.resume();
        }
    }

    @Override
    public void pause() {
        if (imageLoader != null) {
            imageLoader.pause();
        }
    }

    @Override
    public View newView(final int position, View convertView, final ViewGroup parent) {
        // Only a fresh row inflates the layout and looks up its views. A recycled row already
        // carries its ViewHolder, which the getTag call below reads in both cases.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listitem_serviceproduct, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.recyclingImageView = (RecyclingImageView) convertView
                    .findViewById(R.id.ivicon_listitem_srvproduct);
            viewHolder.tvGoodsName = (TextView) convertView.findViewById(R.id.tvgoodsname_listitem_srvproduct);
            viewHolder.tvRealPrice = (TextView) convertView.findViewById(R.id.tvrealprice_listitem_srvproduct);
            viewHolder.tvMktPrice = (TextView) convertView.findViewById(R.id.tvmktprice_listitem_srvproduct);
            // 设置中划线
            viewHolder.tvMktPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            viewHolder.tvSummary = (TextView) convertView.findViewById(R.id.tvsummary_listitem_srvproduct);
            convertView.setTag(viewHolder);
        }
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        ServiceProduct serviceProduct = getItem(position);

        // Cancelling first stops a load started for this reused view's earlier item from finishing
        // later and replacing the placeholder.
        if (TextUtils.isEmpty(serviceProduct.default_image)) {
            imageLoader.cancelDisplayTask(viewHolder.recyclingImageView);
            viewHolder.recyclingImageView.setImageResource(R.mipmap.goods);
        } else {
            imageLoader.displayImage(serviceProduct.default_image, viewHolder.recyclingImageView, options);
        }

        // An empty name is cleared explicitly so a reused row does not keep the previous item's
        // text. The summary below follows the same rule.
        if (TextUtils.isEmpty(serviceProduct.goods_name)) {
            viewHolder.tvGoodsName.setText("");
        } else {
            viewHolder.tvGoodsName.setText(serviceProduct.goods_name);
        }

        // Float.toString gives, for example, "12.5" for 12.5f and "100.0" for 100f. The market
        // price gets a fixed leading character, while the real price has none.
        viewHolder.tvRealPrice.setText(Float.toString(serviceProduct.price));
        viewHolder.tvMktPrice.setText("\uffe5" + Float.toString(serviceProduct.market_price));

        if (TextUtils.isEmpty(serviceProduct.summary)) {
            viewHolder.tvSummary.setText("");
        } else {
            viewHolder.tvSummary.setText(serviceProduct.summary);
        }

        return convertView;
    }

    /**
     * Holds the row's views so a rebind does not have to call findViewById again.
     */
    class ViewHolder {
        RecyclingImageView recyclingImageView;
        TextView tvGoodsName;
        TextView tvRealPrice;
        TextView tvMktPrice;
        TextView tvSummary;
    }
}
