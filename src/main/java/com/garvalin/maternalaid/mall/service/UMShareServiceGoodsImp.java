/*
 * Builds the share text for a product in three formats: an HTML body, a multi-line text with brand
 * and price, and a single topic-tagged line with name, price and share text. Each format adds the
 * current user's invitation code when the user exists and has a non-empty code. The label strings
 * come from the inherited res resources.
 */
package com.garvalin.maternalaid.mall.service;

import android.app.Activity;
import android.text.TextUtils;

import com.garvalin.maternalaid.R;
import com.garvalin.maternalaid.activity.AIDApplication;
import com.garvalin.maternalaid.bean.Product;
import com.garvalin.maternalaid.bean.User;
import com.garvalin.maternalaid.service.UMShareService;

/**
 * 商品分享服务类
 */
public class UMShareServiceGoodsImp extends UMShareService<Product> {

    public UMShareServiceGoodsImp(Activity context) {
        super(context);
    }

    /**
     * Wraps goods_name and share in an html/body pair, separated by br tags. The invitation line
     * is added only when a user is present and its code is non-empty; otherwise the body holds
     * just the two product lines.
     */
    @Override
    protected String genEmsShareContent(final Product params) {
        StringBuilder mailContent = new StringBuilder();
        mailContent.append("<html><body>");
        mailContent.append(params.goods_name);
        mailContent.append("<br>");
        mailContent.append(params.share);
        // The user is read from the application singleton at call time, so the code shown is that
        // of whoever is current when the text is built.
        User user = AIDApplication.getInstance().getUser_2();
        if (user != null) {
            if (!TextUtils.isEmpty(user.invitation_code)) {
                mailContent.append("<br>");
                mailContent.append("邀请码:" + user.invitation_code);
            }
        }
        mailContent.append("</body></html>");
        return mailContent.toString();
    }

    /**
     * The invitation code comes first here. For example, with code "A1" the result is "邀请码:A1", a
     * line break, the brand label with brand_name, another line break, then the price label, the
     * currency string and shop_price.
     */
    @Override
    protected String genQQWxShareContent(final Product params) {
        StringBuilder builder = new StringBuilder();
        User user = AIDApplication.getInstance().getUser_2();
        if (user != null) {
            if (!TextUtils.isEmpty(user.invitation_code)) {
                builder.append("邀请码:" + user.invitation_code);
                builder.append(res.getString(R.string.enter_line_symbol));
            }
        }
        builder.append(res.getString(R.string.goods_brand));
        builder.append(params.brand_name);
        builder.append(res.getString(R.string.enter_line_symbol));
        builder.append(res.getString(R.string.goods_shop_price));
        builder.append(res.getString(R.string.rmb));
        builder.append(params.shop_price);
        return builder.toString();
    }

    /**
     * Builds one line in this order: topic symbol, app name, topic symbol, goods name, blank, sell
     * prompt, currency and price, blank, share text. When an invitation code exists, a blank and
     * the code are appended last.
     */
    @Override
    protected String genWbSmsShareContent(final Product params) {
        StringBuilder shareMF = new StringBuilder();
        shareMF.append(res.getString(R.string.topic_symbol));
        shareMF.append(res.getString(R.string.app_name));
        shareMF.append(res.getString(R.string.topic_symbol));
        shareMF.append(params.goods_name);
        shareMF.append(res.getString(R.string.blank_symbol));
        shareMF.append(res.getString(R.string.goods_sell_prompt));
        shareMF.append(res.getString(R.string.rmb));
        shareMF.append(params.shop_price);
        shareMF.append(res.getString(R.string.blank_symbol));
        shareMF.append(params.share);
        User user = AIDApplication.getInstance().getUser_2();
        if (user != null) {
            if (!TextUtils.isEmpty(user.invitation_code)) {
                shareMF.append(res.getString(R.string.blank_symbol));
                shareMF.append("邀请码:" + user.invitation_code);
            }
        }
        return shareMF.toString();
    }

    /**
     * Only delegates to the base class. Declaring it final stops further subclasses from replacing
     * the shared sharing flow.
     */
    @Override
    public final void shareToCommPlatform(final Product params,
            final String shareTitle, final String shareImgURL,
            final String targetURL) {
        super.shareToCommPlatform(params, shareTitle, shareImgURL, targetURL);
    }

}
