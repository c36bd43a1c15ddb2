/*
 * Lists sites with their names and their distances shown in kilometres. setData swaps in a new
 * list or empties the current one, then refreshes the view. The row count is cached in count and
 * updated only by the constructor and setData. Distances are formatted with two decimal places.
 */
package com.garvalin.maternalaid.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garvalin.maternalaid.R;
import com.garvalin.maternalaid.bean.RegionSiteDistance;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class RegSiteDistAdapter extends BaseAdapter {
    /**
     * Stays null when the constructor receives null; count is then 0, so getItem is never reached.
     */
    private ArrayList<RegionSiteDistance> regSiteDistLst;
    private int count;
    private LayoutInflater inflater;
    private DecimalFormat df;

    public RegSiteDistAdapter(ArrayList<RegionSiteDistance> regSiteDistLst, Context context) {
        if (null != regSiteDistLst) {
            this.regSiteDistLst = regSiteDistLst;
            count = regSiteDistLst.size();
        }
        inflater = LayoutInflater.from(context);
        // The pattern always gives two decimals with at least one leading digit, for example 0.50
        // or 12.35.
        df = new DecimalFormat("0.00");
    }

    public void setData(ArrayList<RegionSiteDistance> regSiteDistLst) {
        if (regSiteDistLst != null) {
            this.regSiteDistLst = regSiteDistLst;
            count = regSiteDistLst.size();
        } else {
            if (this.regSiteDistLst != null) {
                // Clearing empties the list that was passed in earlier, not a copy, so the
                // caller's list becomes empty too.
                this.regSiteDistLst.clear();
                count = 0;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public RegionSiteDistance getItem(int position) {
        return regSiteDistLst.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Reuses the region-site row layout and binds only its name and description views.
            convertView = inflater.inflate(R.layout.listitem_regionsite, null);
            ViewHolder holder = new ViewHolder();
            holder.tvSiteName = (TextView) convertView.findViewById(R.id.tvsitename_regionsite);
            holder.tvSiteDesc = (TextView) convertView.findViewById(R.id.tvdesc_regionsite);
            convertView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        RegionSiteDistance siteDist = getItem(position);
        if (TextUtils.isEmpty(siteDist.name)) {
            holder.tvSiteName.setText("");
        } else {
            holder.tvSiteName.setText(siteDist.name);
        }

        String ds = "";
        try {
            // The distance is divided by 1000, so it is treated as metres. For example, 1234
            // becomes 1.234 and is formatted to "1.23". The float division can round such values
            // slightly before formatting.
            ds = df.format(siteDist.distance / 1000.0f);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If formatting throws, the row shows just "km" because ds stays empty.
        holder.tvSiteDesc.setText(ds + "km");
        return convertView;
    }

    private class ViewHolder {
        TextView tvSiteName;
        TextView tvSiteDesc;
    }
}
