/*
 * Binds reply items to list rows that show a portrait, a name, a formatted time and the content. A
 * button in each row reports that row's position to a listener. The portrait is a default image
 * when the URL is empty and is otherwise loaded through Universal Image Loader. Rows are recycled:
 * the views are found and the click handler attached once per inflated row, while the data and the
 * position tag are set again on every bind.
 */
package com.garvalin.maternalaid.nursesrv.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.garvalin.maternalaid.R;
import com.garvalin.maternalaid.adapter.AbstractListPagingAdapter;
import com.garvalin.maternalaid.nursesrv.api.NurseItemClickListener;
import com.garvalin.maternalaid.nursesrv.bean.NurseReply;
import com.garvalin.maternalaid.util.DateUtil;
import com.garvalin.maternalaid.widget.RecyclingImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 月嫂对需求的回复: 头像、姓名、回复时间、回复内容, "查看简历"按钮报告所在位置
 */
public class NurseReplyAdapter extends AbstractListPagingAdapter<NurseReply> {
    private ImageLoader imageLoader;
    /**
     * Pattern for the reply time; it is passed together with the addtime text to DateUtil.
     */
    private SimpleDateFormat smftAddTime = new SimpleDateFormat("yyyy/MM/dd HH:mm");
    /**
     * May be null, and clicks are then ignored.
     */
    private NurseItemClickListener itemClickListener;

    public NurseReplyAdapter(List<NurseReply> replies, Context context) {
        super(replies, context);
        imageLoader = ImageLoader.getInstance();
    }

    public void setItemClickListener(NurseItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public View newView(int position, View convertView, ViewGroup parent) {
        // Only a freshly inflated row gets a holder and click handler. The handler reads the
        // position from the button's tag at click time, so it stays right when the row is reused
        // for another item.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listitem_nursereply, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.ivPortrait = (RecyclingImageView) convertView.findViewById(R.id.ivportrait_listitem_nursereply);
            holder.tvName = (TextView) convertView.findViewById(R.id.tvname_listitem_nursereply);
            holder.tvAddTime = (TextView) convertView.findViewById(R.id.tvaddtime_listitem_nursereply);
            holder.tvContent = (TextView) convertView.findViewById(R.id.tvcontent_listitem_nursereply);
            holder.btnViewJD = (Button) convertView.findViewById(R.id.btnviewjd_listitem_nursereply);
            holder.btnViewJD.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 位置在绑定时存入tag
                    if (itemClickListener != null) {
                        itemClickListener.onReplyClick((Integer) v.getTag());
                    }
                }
            });
            convertView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        NurseReply reply = getItem(position);
        // Set on every bind because a recycled row changes position; the Integer cast in onClick
        // relies on this value.
        holder.btnViewJD.setTag(position);
        // The default image is set explicitly so that a recycled row does not keep the previous
        // reply's portrait.
        if (TextUtils.isEmpty(reply.portrait)) {
            holder.ivPortrait.setImageResource(R.mipmap.portrait_default);
        } else {
            imageLoader.displayImage(reply.portrait, holder.ivPortrait);
        }
        // A null name or content shows as blank text.
        holder.tvName.setText(reply.realname == null ? "" : reply.realname);
        holder.tvAddTime.setText(DateUtil.getDateTime(Long.toString(reply.addtime), smftAddTime));
        holder.tvContent.setText(reply.content == null ? "" : reply.content);
        return convertView;
    }

    /**
     * Caches the row's child views and is stored as the row's tag, so findViewById runs once per
     * inflation.
     */
    class ViewHolder {
        RecyclingImageView ivPortrait;
        TextView tvName;
        TextView tvAddTime;
        TextView tvContent;
        Button btnViewJD;
    }
}
