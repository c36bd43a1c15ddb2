/*
 * Shows a paged list of reviews, each row holding the reviewer's portrait, name, star rating, text
 * and formatted date. Rows are inflated or reused through a ViewHolder kept in the view tag.
 * Portraits load through the shared image loader, using display options built around the default
 * portrait resource.
 */
package com.garvalin.maternalaid.mall.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.garvalin.maternalaid.R;
import com.garvalin.maternalaid.adapter.AbstractListPagingAdapter;
import com.garvalin.maternalaid.mall.bean.ReviewBean;
import com.garvalin.maternalaid.util.DateUtil;
import com.garvalin.maternalaid.util.InitImageviewConfig;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ReviewAdapter extends AbstractListPagingAdapter<ReviewBean> {
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Passes the default portrait resource to the shared option builder, so these options differ
     * from the product adapters' options.
     */
    private DisplayImageOptions options = InitImageviewConfig.getImageOptions(R.mipmap.portrait_default);

    public ReviewAdapter(List<ReviewBean> reviewLst, Context context) {
        super(reviewLst, context);
    }

    @Override
    public View newView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listitem_review, null);
            holder = new ViewHolder();
            holder.ivPortrait = (ImageView) convertView.findViewById(R.id.iv_portrait_reviewlst_item);
            holder.tvUserName = (TextView) convertView.findViewById(R.id.tv_username_reviewlst_item);
            holder.rtbReview = (RatingBar) convertView.findViewById(R.id.room_ratingbar_reviewlst_item);
            holder.tvContent = (TextView) convertView.findViewById(R.id.tv_content_reviewlst_item);
            holder.tvDate = (TextView) convertView.findViewById(R.id.tv_date_reviewlst_item);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // 隔行底色，每次绑定都设置，复用的行不会带着旧底色
        convertView.setBackgroundResource(position % 2 == 0 ? R.color.divider_color : 0);
        ReviewBean review = getItem(position);
        holder.tvUserName.setText(review.user_name);
        holder.tvContent.setText(review.content);
        // created_at goes to DateUtil.formatTimestamp unchanged, and rank is applied directly as
        // the bar's rating.
        holder.tvDate.setText(DateUtil.formatTimestamp(review.created_at));
        holder.rtbReview.setRating(review.rank);

        // When there is no portrait URL, any pending load on this reused view is cancelled first,
        // so it cannot replace the default portrait that is set next.
        if (TextUtils.isEmpty(review.portrait)) {
            imageLoader.cancelDisplayTask(holder.ivPortrait);
            holder.ivPortrait.setImageResource(R.mipmap.portrait_default);
        } else {
            imageLoader.displayImage(review.portrait, holder.ivPortrait, options);
        }

        return convertView;
    }

    class ViewHolder {
        ImageView ivPortrait;
        TextView tvUserName;
        RatingBar rtbReview;
        TextView tvContent;
        TextView tvDate;
    }

}
