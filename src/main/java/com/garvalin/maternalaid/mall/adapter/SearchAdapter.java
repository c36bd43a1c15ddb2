/*
 * Backs a dropdown or list of Search entries, drawing each as either a plain name row or a row
 * with a numbered badge. The mode comes from indexShowFlag, which is set only at construction, so
 * getView inflates one layout for every row and recycled views always carry the matching
 * ViewHolder shape. In index mode, the badge background depends on how each entry's id compares
 * with focusMaxIndex.
 */
package com.garvalin.maternalaid.mall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garvalin.maternalaid.R;
import com.garvalin.maternalaid.bean.Search;

import java.util.ArrayList;
import java.util.List;

public class SearchAdapter extends BaseAdapter {
    private List<Search> list;
    private boolean indexShowFlag;
    /**
     * Inclusive upper bound on Search ids that get the highlighted badge. The short constructor
     * sets it to -1 and also turns index mode off.
     */
    private int focusMaxIndex;
    private Context context;

    public SearchAdapter(List<Search> list, Context context) {
        this(list, false, -1, context);
    }

    public SearchAdapter(List<Search> list, boolean indexShowFlag, int focusMaxIndex, Context context) {
        this.context = context;
        this.indexShowFlag = indexShowFlag;
        this.focusMaxIndex = focusMaxIndex;
        setDatas(list);
    }

    /**
     * Keeps the caller's list by reference, so later changes to it show up after another
     * notifyDataSetChanged. A null list becomes an empty one so getCount never fails.
     */
    public void setDatas(List<Search> datas) {
        if (datas == null)
            list = new ArrayList<Search>();
        else
            list = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Search getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        if (indexShowFlag) {
            if (contentView == null) {
                contentView = LayoutInflater.from(context).inflate(
                        R.layout.listitem_simple_spinner_withindex, null);
                ViewHolder holder = new ViewHolder();
                holder.tvIndext = (TextView) contentView
                        .findViewById(R.id.tv_index);
                holder.tvName = (TextView) contentView
                        .findViewById(R.id.tv_name);
                holder.tvName.setTextColor(0xff333333);
                contentView.setTag(holder);
            }
            ViewHolder holder = (ViewHolder) contentView.getTag();
            Search sch = getItem(position);
            // With focusMaxIndex 3, ids 1 to 3 get the top-focus badge and id 4 onward gets the
            // plain one. The entry's id drives this, not its row position.
            if (sch.getId() <= focusMaxIndex) {
                holder.tvIndext
                        .setBackgroundResource(R.mipmap.search_top_focus);
            } else {
                holder.tvIndext
                        .setBackgroundResource(R.mipmap.search_after_top);
            }
            // Appending "" turns the int id into text, because setText with a bare int would treat
            // it as a resource id.
            holder.tvIndext.setText(sch.getId() + "");
            holder.tvName.setText(sch.getName());
        } else {
            if (contentView == null) {
                contentView = LayoutInflater.from(context).inflate(
                        R.layout.listitem_simple_spinner, null);
                ViewHolder holder = new ViewHolder();
                holder.tvName = (TextView) contentView
                        .findViewById(R.id.tv_name);
                holder.tvName.setTextColor(0xff333333);
                contentView.setTag(holder);
            }
            ViewHolder holder = (ViewHolder) contentView.getTag();
            Search sch = getItem(position);
            holder.tvName.setText(sch.getName());
        }
        return contentView;
    }

    class ViewHolder {
        TextView tvIndext;
        TextView tvName;
    }
}
