/*
 * Renders each expert as a grid-sized card with a square portrait, a two-style name and job line
 * and a summary, and forwards taps on its button to a TabVpContentDelegate. The constructor works
 * out every size and colour once, so newView only inflates and sizes a card when it gets no
 * recycled view and otherwise just rebinds data. Portrait loading goes through the shared
 * ImageLoader, which the host pauses and resumes through pause and resume while the list scrolls.
 * The host must set category_id and the listener before a tap for the delegate to get them.
 */
package com.garvalin.maternalaid.expertsrv.adapter;

import android.content.Context;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvalin.maternalaid.R;
import com.garvalin.maternalaid.adapter.AbstractListPagingAdapter;
import com.garvalin.maternalaid.delegate.TabVpContentDelegate;
import com.garvalin.maternalaid.expertsrv.bean.Expert;
import com.garvalin.maternalaid.util.DensityUtil;
import com.garvalin.maternalaid.util.ScreenUtils;
import com.garvalin.maternalaid.widget.RecyclingImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Paging list adapter over Expert records whose item layout has a fixed width taken from the
 * screen width.
 */
public class ExpertAdapter extends AbstractListPagingAdapter<Expert> {
    /**
     * item条目显示的宽度
     */
    private int itemWidth;
    /**
     * Colour resolved once from R.color.second_toolbar_txt_color for the name part of the title
     * line.
     */
    private int txtNameColor;
    /**
     * Colour resolved once from R.color.toolbar_color for the job part of the title line.
     */
    private int txtJobColor;
    /**
     * Amount taken off itemWidth to size the square portrait.
     */
    private int imgMargin;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private TabVpContentDelegate onItemClickListener;

    /**
     * Passed unchanged to the delegate with each button tap, so the host should set it to the
     * list's category.
     */
    public String category_id;

    public ExpertAdapter(List<Expert> mDatas, Context context) {
        super(mDatas, context);
        // Half of the screen width left after 30dp, for example (1080 - 90) / 2 = 495 px on a 1080
        // px screen at density 3.
        this.itemWidth = (ScreenUtils.getScreenWidth(context) - DensityUtil.dip2px(context, 30)) / 2;
        this.imgMargin = DensityUtil.dip2px(context, 2);
        this.txtNameColor = context.getResources().getColor(R.color.second_toolbar_txt_color);
        this.txtJobColor = context.getResources().getColor(R.color.toolbar_color);
    }

    @Override
    public View newView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listitem_expert, parent, false);
            MyViewHolder myViewHolder = new MyViewHolder();
            myViewHolder.recyclingImageView = (RecyclingImageView) convertView.findViewById(R.id.ivicon_listitem_expert);
            myViewHolder.tvNameJob = (TextView) convertView.findViewById(R.id.tvnamejobs_listitem_expert);
            myViewHolder.tvSummary = (TextView) convertView.findViewById(R.id.tvsummary_listitem_expert);
            myViewHolder.btnViewJD = (Button) convertView.findViewById(R.id.btnviewjd_listitem_expert);

            AbsListView.LayoutParams params = new AbsListView.LayoutParams(itemWidth, AbsListView.LayoutParams
                    .WRAP_CONTENT);
            convertView.setLayoutParams(params);
            // The portrait is made square at itemWidth - imgMargin, for example 495 - 6 = 489 px
            // at density 3.
            LinearLayout.LayoutParams iconPrams = (LinearLayout.LayoutParams) myViewHolder.recyclingImageView.getLayoutParams();
            iconPrams.width = itemWidth - imgMargin;
            iconPrams.height = itemWidth - imgMargin;
            myViewHolder.recyclingImageView.setLayoutParams(iconPrams);
            // Sizing happens only when a card is inflated, and the holder kept in the tag lets
            // recycled cards skip the findViewById calls.
            convertView.setTag(myViewHolder);
        }
        MyViewHolder myViewHolder = (MyViewHolder) convertView.getTag();
        // 获取当前条目对象
        final Expert expert = getItem(position);
        // The button keeps its position in its tag, so the click listener reads the current row
        // even after the card is recycled.
        myViewHolder.btnViewJD.setTag(position);

        if (TextUtils.isEmpty(expert.portrait)) {
            // Cancelling first keeps a load still pending for the earlier expert from replacing
            // the default portrait in a reused card.
            imageLoader.cancelDisplayTask(myViewHolder.recyclingImageView);
            myViewHolder.recyclingImageView.setImageResource(R.mipmap.portrait_default);
        } else {
            imageLoader.displayImage(expert.portrait, myViewHolder.recyclingImageView);
        }

        int nameStart = 0;
        int nameEnd = 0;
        int jobStart = 0;
        int jobEnd = 0;
        String nameJob = "";
        // 如果名字为空,不显示
        if (!TextUtils.isEmpty(expert.sname)) {
            nameEnd = expert.sname.length();
            nameJob = expert.sname;
        }
        // The space always sits between the two parts, so the job span starts after it; with name
        // "Li" and job "Doctor" the name covers 0-2 and the job covers 3-9 of "Li Doctor".
        nameJob += " ";
        // 如果职位为空,不显示
        if (!TextUtils.isEmpty(expert.sjob)) {
            jobStart = nameJob.length();
            jobEnd = jobStart + expert.sjob.length();
            nameJob += expert.sjob;
        }
        // 如果拼接结果不为空
        if (!TextUtils.isEmpty(nameJob) && !TextUtils.isEmpty(nameJob.trim())) {
            SpannableString msp = new SpannableString(nameJob);
            if (nameEnd > 0) {
                //调整字体大小
                msp.setSpan(new AbsoluteSizeSpan(16, true), nameStart, nameEnd, Spannable
                        .SPAN_EXCLUSIVE_EXCLUSIVE);
                //设置前景色
                msp.setSpan(new ForegroundColorSpan(txtNameColor), nameStart, nameEnd, Spannable
                        .SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (jobEnd > 0) {
                //调整字体大小
                msp.setSpan(new AbsoluteSizeSpan(14, true), jobStart, jobEnd, Spannable
                        .SPAN_EXCLUSIVE_EXCLUSIVE);
                //设置前景色
                msp.setSpan(new ForegroundColorSpan(txtJobColor), jobStart, jobEnd, Spannable
                        .SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            myViewHolder.tvNameJob.setText(msp);
        } else {
            myViewHolder.tvNameJob.setText("");
        }

        if (TextUtils.isEmpty(expert.ssummary)) {
            myViewHolder.tvSummary.setText("擅长项目:");
        } else {
            // Html.fromHtml removes markup from the server summary before it is trimmed and shown
            // after the label.
            myViewHolder.tvSummary.setText("擅长项目:" + Html.fromHtml(expert.ssummary).toString().trim());
        }

        // A new listener is set on each bind; it reads the position from the tag, not from the
        // captured position.
        myViewHolder.btnViewJD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = (Integer) v.getTag();
                if (onItemClickListener != null) {
                    // The button position is not shifted by one, unlike the list's row-click
                    // handler in TabVpFragment.
                    onItemClickListener.onItemClickData(pos, category_id);
                }
            }
        });

        return convertView;
    }

    @Override
    public void pause() {
        if (imageLoader != null)
            imageLoader.pause();
    }

    @Override
    public void resume() {
        if (imageLoader != null)
            imageLoader.resume();
    }

    public void setOnItemClickListener(TabVpContentDelegate onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Holds the card's child views so that rebinding a recycled view needs no new lookups.
     */
    class MyViewHolder {
        private RecyclingImageView recyclingImageView;
        private TextView tvNameJob;
        private TextView tvSummary;
        private Button btnViewJD;
    }
}
