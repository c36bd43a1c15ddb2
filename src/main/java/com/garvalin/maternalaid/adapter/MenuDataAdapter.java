/*
 * Binds menu entries to rows that each show an icon resource and a title. Rows are recycled
 * through a view holder stored in the view tag. The item count is taken once at construction.
 */
package com.garvalin.maternalaid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvalin.maternalaid.R;
import com.garvalin.maternalaid.bean.MenuData;

import java.util.ArrayList;
import java.util.List;

public class MenuDataAdapter extends BaseAdapter {

    private List<MenuData> simpleDatas;
    /**
     * Fixed at construction, so later changes to the list do not change how many rows are shown.
     */
    private int count;
    private LayoutInflater inflater;

    public MenuDataAdapter(List<MenuData> simpleDatas, Context context) {
        if (simpleDatas == null) {
            this.simpleDatas = new ArrayList<MenuData>(1);
        } else {
            this.simpleDatas = simpleDatas;
            // The inflater exists only for a non-null list. A null list yields a count of 0, so
            // getView, which needs it, is never called.
            inflater = LayoutInflater.from(context);
        }
        count = this.simpleDatas.size();
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public MenuData getItem(int position) {
        return simpleDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listitem_leftmenu, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.ivIcon = (ImageView) convertView.findViewById(R.id.ivicon_listitem_menu);
            viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tvtitle_listitem_menu);
            convertView.setTag(viewHolder);
        }
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        MenuData menu = getItem(position);
        // The icon is a resource id from the item, set on every bind so recycled rows show the
        // right image.
        viewHolder.ivIcon.setImageResource(menu.drawableResId);
        // Unlike the other adapters, the title is passed straight through; the TextView shows a
        // null title as empty.
        viewHolder.tvTitle.setText(menu.title);
        return convertView;
    }

    private class ViewHolder {
        ImageView ivIcon;
        TextView tvTitle;
    }
}
