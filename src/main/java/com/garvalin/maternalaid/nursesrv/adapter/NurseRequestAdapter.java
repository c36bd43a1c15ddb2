/*
 * Binds the user's own request items to list rows that show the bill number, the time, a status
 * label, the reply count and a badge for unseen replies. The status labels and the count format
 * come from resources once, at construction. updateData swaps in a new list and then asks the list
 * to redraw.
 */
package com.garvalin.maternalaid.nursesrv.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvalin.maternalaid.R;
import com.garvalin.maternalaid.adapter.AbstractListPagingAdapter;
import com.garvalin.maternalaid.nursesrv.bean.NurseRequest;
import com.garvalin.maternalaid.util.DateUtil;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 我发布的需求: 单号、发布时间、状态、回复数, 有未看的回复时显示其数目
 */
public class NurseRequestAdapter extends AbstractListPagingAdapter<NurseRequest> {
    /**
     * Indexed only at 0 or 1, so the resource array needs at least two entries.
     */
    private String[] billStatus;
    /**
     * Format string that gets the replays count as its single argument.
     */
    private String replysFormat;
    private SimpleDateFormat smftAddTime = new SimpleDateFormat("yyyy/MM/dd HH:mm");

    public NurseRequestAdapter(List<NurseRequest> requests, Context context) {
        super(requests, context);
        // bill_status 0 待回复, 1 已回复
        billStatus = context.getResources().getStringArray(R.array.nurserequest_status);
        replysFormat = context.getResources().getString(R.string.nurserequest_replys);
    }

    /**
     * 整个列表换成刷新后的数据
     */
    public void updateData(List<NurseRequest> requests) {
        // The data is replaced first and the change is signalled after, so the rebind sees the new
        // list.
        setData(requests);
        notifyDataSetChanged();
    }

    @Override
    public View newView(int position, View convertView, ViewGroup parent) {
        // Child views are looked up once per inflated row and reused through the holder.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listitem_nurserequest, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.tvBillSn = (TextView) convertView.findViewById(R.id.tvbillsn_listitem_nurserequest);
            holder.tvAddTime = (TextView) convertView.findViewById(R.id.tvaddtime_listitem_nurserequest);
            holder.tvStatus = (TextView) convertView.findViewById(R.id.tvstatus_listitem_nurserequest);
            holder.tvReplys = (TextView) convertView.findViewById(R.id.tvreplys_listitem_nurserequest);
            holder.tvNewReply = (TextView) convertView.findViewById(R.id.tvnewreply_listitem_nurserequest);
            convertView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        NurseRequest request = getItem(position);
        holder.tvBillSn.setText(request.bill_sn == null ? "" : request.bill_sn);
        holder.tvAddTime.setText(DateUtil.getDateTime(Long.toString(request.addtime), smftAddTime));
        // 未知的状态按 待回复 显示
        holder.tvStatus.setText(billStatus[request.bill_status == 1 ? 1 : 0]);
        holder.tvReplys.setText(String.format(replysFormat, request.replays));
        // The badge shows only for a positive count. Zero or negative hides it, and it is hidden
        // explicitly so a recycled row does not keep an old badge.
        if (request.newreplay > 0) {
            holder.tvNewReply.setVisibility(View.VISIBLE);
            holder.tvNewReply.setText(Integer.toString(request.newreplay));
        } else {
            holder.tvNewReply.setVisibility(View.GONE);
        }
        return convertView;
    }

    class ViewHolder {
        TextView tvBillSn;
        TextView tvAddTime;
        TextView tvStatus;
        TextView tvReplys;
        TextView tvNewReply;
    }
}
