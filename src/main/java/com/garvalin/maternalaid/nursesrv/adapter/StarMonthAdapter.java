/*
 * Supplies the star-level names from a string array resource as single-text rows. The position
 * serves as both the item id and the array index.
 */
package com.garvalin.maternalaid.nursesrv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garvalin.maternalaid.R;

/**
 * 发布需求时可选的月嫂星级(一星..六星), 位置 i 为 i+1 星
 */
public class StarMonthAdapter extends BaseAdapter {
    /**
     * Loaded once in the constructor, and getCount returns its length.
     */
    private String[] starNames;
    private LayoutInflater inflater;

    public StarMonthAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        starNames = context.getResources().getStringArray(R.array.star_descs);
    }

    @Override
    public int getCount() {
        return starNames.length;
    }

    @Override
    public String getItem(int position) {
        return starNames[position];
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so a selected id maps straight back to the array index.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, and its text is set again on every call.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listitem_starmonth, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tvname_listitem_starmonth)).setText(getItem(position));
        return convertView;
    }
}
