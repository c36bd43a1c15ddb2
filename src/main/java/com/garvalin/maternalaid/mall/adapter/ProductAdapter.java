/*
 * Renders a paged list of products as rows showing the picture, name, brand, spec, sale and market
 * prices, a sold-out mark, a promotion badge and an add-to-cart icon. Row data comes from the base
 * paging adapter through getItem, and newView reuses rows through a ViewHolder kept in the view
 * tag. A tap on the cart icon is passed, with the position, the product and the tapped view, to
 * the CartAddDelegate if one is set. pause and resume pass straight through to the image loader,
 * and resetDataForRefer restores the paging state.
 */
package com.garvalin.maternalaid.mall.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvalin.maternalaid.R;
import com.garvalin.maternalaid.adapter.AbstractListPagingAdapter;
import com.garvalin.maternalaid.bean.Product;
import com.garvalin.maternalaid.mall.service.CartAddDelegate;
import com.garvalin.maternalaid.net.SignHttpURLHelper;
import com.garvalin.maternalaid.util.InitImageviewConfig;
import com.garvalin.maternalaid.util.StringUtils;
import com.garvalin.maternalaid.widget.RecyclingImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class ProductAdapter extends AbstractListPagingAdapter<Product> {

    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options = InitImageviewConfig.getImageOptions();
    private CartAddDelegate cartAddDelegate;

    public ProductAdapter(List<Product> list, Context context) {
        super(list, context);
    }

    public void setCartAddDelegate(CartAddDelegate cartAddDelegate) {
        this.cartAddDelegate = cartAddDelegate;
    }

    /**
     * The ImageLoader here is the process-wide instance, so pause and resume affect every view it
     * loads into, not just this list.
     */
    public void resume() {
        if (imageLoader != null) {
            imageLoader.resume();
        }
    }

    /**
     * Sets hasNext back to true and totalPage back to 0. The data list is swapped for a new empty
     * one only when a list already exists.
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
            convertView = inflater.inflate(R.layout.listitem_product, null);
            viewHolder = new ViewHolder();
            viewHolder.good_pic = (RecyclingImageView) convertView.findViewById(R.id.goods_pic_item);
            viewHolder.good_name = (TextView) convertView
                    .findViewById(R.id.goods_name_item);
            viewHolder.good_brand = (TextView) convertView.findViewById(R.id.goods_brand_item);
            viewHolder.good_mprice = (TextView) convertView
                    .findViewById(R.id.goods_mprice_item);
            // setFlags replaces all of the paint's flags with strike-through alone. It runs once
            // per inflated row, so recycled rows keep the flag.
            viewHolder.good_mprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            // 中划线
            viewHolder.good_sprice = (TextView) convertView.findViewById(R.id.goods_sprice_item);
            viewHolder.carIcon = (ImageView) convertView.findViewById(R.id.iv_shopcart_goods_item);
            viewHolder.saleover = (ImageView) convertView.findViewById(R.id.saleover);
            viewHolder.promote = (ImageView) convertView.findViewById(R.id.promotion);
            viewHolder.good_guige=(TextView) convertView.findViewById(R.id.goods_guige);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Product product = getItem(position);
        // Every bind writes "1" into the product's count field.
        product.count = "1";
        viewHolder.good_name.setText(product.goods_name);
        viewHolder.good_brand.setText(product.brand_name);
        viewHolder.good_sprice.setText("\uffe5"+product.shop_price);
        viewHolder.good_guige.setText(product.good_guig);
        // A goods_number that is null or not an integer fails to parse; the exception is logged
        // and stock stays 0, so the row shows as sold out. For example, "5" enables the cart icon,
        // while "0" or "abc" shows the disabled icon and the sold-out mark.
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
        viewHolder.good_sprice.setText("\uffe5"+product.shop_price);
        viewHolder.good_mprice.setText("\uffe5"+product.market_price);
        // The struck-through market price is shown only when it is above zero; otherwise GONE
        // removes it from the layout.
        if (product.market_price > 0) {
            viewHolder.good_mprice.setVisibility(View.VISIBLE);
        } else {
            viewHolder.good_mprice.setVisibility(View.GONE);
        }
        // The promotion badge shows only when is_promote is exactly the string "1".
        if ("1".equals(product.is_promote)) {
            viewHolder.promote.setVisibility(View.VISIBLE);
        } else {
            viewHolder.promote.setVisibility(View.GONE);
        }

        // The position is written to the cart icon's tag on every bind and read back on click, so
        // a recycled row reports its current position rather than the one it had when first
        // created.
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
        // goods_img is preferred; original_img is used when goods_img fails
        // StringUtils.checkStrNotNull.
        String goodsImagUrl = product.goods_img;
        if (!StringUtils.checkStrNotNull(goodsImagUrl)) {
            goodsImagUrl = product.original_img;
        }

        if (StringUtils.checkStrNotNull(goodsImagUrl)) {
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
                    // The loaded bitmap is stored in the picture view's own tag, which is separate
                    // from the cart icon's position tag.
                    view.setTag(bitmap);
                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });
        } else {
            // With no URL, the loader is still called with null, so it takes over this recycled
            // view and does not leave a previous product's picture showing.
            imageLoader.displayImage(null, viewHolder.good_pic, options);
        }
        return convertView;
    }

    class ViewHolder {
        RecyclingImageView good_pic;
        TextView good_name;
        TextView good_brand;
        TextView good_mprice;
        TextView good_sprice;
        ImageView saleover;
        ImageView promote;
        TextView good_guige;
        ImageView carIcon;
    }
}
