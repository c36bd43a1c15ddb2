/*
 * Renders a paged grid of products, each cell showing the picture, name, sale and market prices, a
 * sold-out mark, a promotion badge and an add-to-cart icon. Items come from the base paging
 * adapter through getItem, and newView inflates a cell or reuses one through a ViewHolder in the
 * view tag. A tap on the cart icon goes to the CartAddDelegate, if one is set, with the position,
 * the product and the view. When the public itemWidth is set, it makes the picture area square.
 * pause, resume and resetDataForRefer manage the image loader and the paging state.
 */
package com.garvalin.maternalaid.mall.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvalin.maternalaid.R;
import com.garvalin.maternalaid.adapter.AbstractListPagingAdapter;
import com.garvalin.maternalaid.bean.Product;
import com.garvalin.maternalaid.mall.service.CartAddDelegate;
import com.garvalin.maternalaid.net.SignHttpURLHelper;
import com.garvalin.maternalaid.util.InitImageviewConfig;
import com.garvalin.maternalaid.widget.RecyclingImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class ProductGdvAdapter extends AbstractListPagingAdapter<Product> {

    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options = InitImageviewConfig.getImageOptions();
    private CartAddDelegate cartAddDelegate;
    /**
     * Side length in pixels of the square picture area; a value of 0 or less keeps the layout's
     * own size. It is read only when a cell is inflated, so it must be set before the first cells
     * are built for it to apply to all of them.
     */
    public int itemWidth;

    public ProductGdvAdapter(List<Product> list, Context context) {
        super(list, context);
    }

    public void setCartAddDelegate(CartAddDelegate cartAddDelegate) {
        this.cartAddDelegate = cartAddDelegate;
    }

    /**
     * The ImageLoader is the process-wide instance, so pausing or resuming it affects all of its
     * loads, not only this grid's.
     */
    public void resume() {
        if (imageLoader != null) {
            imageLoader.resume();
        }
    }

    /**
     * Sets hasNext back to true and totalPage back to 0. The data list is replaced with a new
     * empty one only when a list already exists.
     */
    public void resetDataForRefer() {
        hasNext = true;
        totalPage = 0;
        if (dataLst != null) {
            dataLst = new ArrayList<Product>(1);
        }
    }

    public void pause() {
        if (imageLoader != null) {
            imageLoader.pause();
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View newView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listitem_gdv_product, null);
            viewHolder = new ViewHolder();
            viewHolder.flGoodsImgs = (FrameLayout) convertView.findViewById(R.id.flgoods_pic_item);
            viewHolder.good_pic = (RecyclingImageView) convertView.findViewById(R.id.goods_pic_item);
            viewHolder.good_name = (TextView) convertView
                    .findViewById(R.id.goods_name_item);
            viewHolder.good_mprice = (TextView) convertView
                    .findViewById(R.id.goods_mprice_item);
            // setFlags replaces every paint flag with strike-through alone. It is set once per
            // inflated cell, and reused cells keep it.
            viewHolder.good_mprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            viewHolder.good_sprice = (TextView) convertView.findViewById(R.id.goods_sprice_item);
            viewHolder.carIcon = (ImageView) convertView.findViewById(R.id.iv_shopcart_goods_item);
            viewHolder.saleover = (ImageView) convertView.findViewById(R.id.saleover);
            viewHolder.promote = (ImageView) convertView.findViewById(R.id.promotion);

            // 直接设置图片大小
            if (itemWidth > 0) {
                // The frame and the image inside it are given the same square size; for example,
                // an itemWidth of 300 makes each 300 by 300. Reused cells skip this step and keep
                // the size from when they were inflated.
                ViewGroup.LayoutParams lp = viewHolder.flGoodsImgs.getLayoutParams();
                lp.width = itemWidth;
                lp.height = itemWidth;
                viewHolder.flGoodsImgs.setLayoutParams(lp);

                lp = viewHolder.good_pic.getLayoutParams();
                lp.width = itemWidth;
                lp.height = itemWidth;
                viewHolder.good_pic.setLayoutParams(lp);
            }

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Product product = getItem(position);
        // Every bind writes "1" into the product's count field.
        product.count = "1";
        viewHolder.good_name.setText(product.goods_name);


        // A goods_number that is null or not numeric is logged and leaves stock at 0, which shows
        // the disabled cart icon and the sold-out mark; for example, "3" enables the cart, while
        // "" or "0" disables it.
        int stock = 0;
        try {
            stock = Integer.parseInt(product.goods_number);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (stock <= 0) {
            viewHolder.carIcon.setImageResource(R.mipmap.cart_disable);
            viewHolder.saleover.setVisibility(View.VISIBLE);
        } else {
            viewHolder.carIcon.setImageResource(R.mipmap.cart);
            viewHolder.saleover.setVisibility(View.INVISIBLE);
        }
        viewHolder.good_sprice.setText("\uffe5" + product.shop_price);
        viewHolder.good_mprice.setText("\uffe5" + product.market_price);
        // The market price is shown only when it is above zero; otherwise GONE removes it from the
        // layout.
        if (product.market_price > 0) {
            viewHolder.good_mprice.setVisibility(View.VISIBLE);
        } else {
            viewHolder.good_mprice.setVisibility(View.GONE);
        }

        // The promotion badge is visible only when is_promote equals the string "1".
        if ("1".equals(product.is_promote)) {
            viewHolder.promote.setVisibility(View.VISIBLE);
        } else {
            viewHolder.promote.setVisibility(View.GONE);
        }


        // The position is written to the cart icon's tag on each bind and read back on click, so a
        // recycled cell reports the position it shows now.
        viewHolder.carIcon.setTag(position);
        viewHolder.carIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = (Integer) v.getTag();
                if (cartAddDelegate != null) {
                    cartAddDelegate.addCart(pos, getItem(pos), v);
                }
            }
        });
        // goods_img falls back to original_img when it is null, empty or only whitespace. The same
        // test then decides whether any URL is loaded at all.
        String goodsImagUrl = product.goods_img;
        if (TextUtils.isEmpty(goodsImagUrl) || TextUtils.isEmpty(goodsImagUrl.trim())) {
            goodsImagUrl = product.original_img;
        }

        if (!(TextUtils.isEmpty(goodsImagUrl) || TextUtils.isEmpty(goodsImagUrl.trim()))) {
            // A URL with no "http" anywhere in it gets the host prefix. For example, "/img/a.jpg"
            // becomes RYCG_HOST + "/img/a.jpg" + the size query, while a URL containing "http"
            // only gets the query appended.
            if (goodsImagUrl.indexOf("http") == -1) {
                goodsImagUrl = SignHttpURLHelper.RYCG_HOST + goodsImagUrl + "?imageView/1/w/140/h/140";
            } else {
                goodsImagUrl = goodsImagUrl + "?imageView/1/w/140/h/140";
            }
            imageLoader.displayImage(goodsImagUrl, viewHolder.good_pic, options, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    // The finished bitmap is stored in the picture view's tag, which is separate
                    // from the cart icon's position tag.
                    view.setTag(bitmap);
                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });
        } else {
            // A null URI still passes through the loader, so it takes over this reused view
            // instead of leaving an earlier product's picture in place.
            imageLoader.displayImage(null, viewHolder.good_pic, options);
        }

        return convertView;
    }

    class ViewHolder {
        FrameLayout flGoodsImgs;
        RecyclingImageView good_pic;
        TextView good_name;
        TextView good_mprice;
        TextView good_sprice;
        ImageView saleover;
        ImageView promote;
        ImageView carIcon;
    }
}
