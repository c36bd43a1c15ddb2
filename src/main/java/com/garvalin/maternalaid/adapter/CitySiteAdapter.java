/*
 * Shows cities as groups and their sites as children in an expandable list, with a text filter
 * over both. The group count is cached in groupCount and read by the list. Filtering runs in a
 * Filter subclass that builds a new city list, which publishResults swaps into cityRegionLst
 * before refreshing the view. Group rows show the city name, its site count and an expand icon.
 * Child rows show the site name and district name.
 */
package com.garvalin.maternalaid.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvalin.maternalaid.R;
import com.garvalin.maternalaid.bean.RegionCity;
import com.garvalin.maternalaid.bean.RegionSite;

import java.util.ArrayList;

/**
 * 城市小镇地区二级列表
 */
public class CitySiteAdapter extends BaseExpandableListAdapter implements Filterable {
    /**
     * Cached group count that the list reads instead of the list size. Every assignment to
     * cityRegionLst must update it too; publishResults does.
     */
    private int groupCount;
    public ArrayList<RegionCity> cityRegionLst;
    private LayoutInflater inflater;
    private int groupItemColor;
    private int childItemColor;
    private RegionCitySiteFilter filter;

    public CitySiteAdapter(ArrayList<RegionCity> cityRegionLst, Context context) {
        // With a null list, nothing is set up here: groupCount stays 0 and inflater stays null, so
        // no rows are ever built.
        if (null != cityRegionLst) {
            this.cityRegionLst = cityRegionLst;
            groupCount = cityRegionLst.size();
            inflater = LayoutInflater.from(context);
            Resources res = context.getResources();
            groupItemColor = Color.parseColor("#FFFAFAFA");
            childItemColor = res.getColor(android.R.color.white);
        }
    }

    @Override
    public int getGroupCount() {
        return groupCount;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A city with null children counts as having no sites.
        return cityRegionLst.get(groupPosition).children == null ? 0 : cityRegionLst.get(groupPosition).children.size();
    }

    @Override
    public RegionCity getGroup(int groupPosition) {
        return cityRegionLst.get(groupPosition);
    }

    @Override
    public RegionSite getChild(int groupPosition, int childPosition) {
        // Does not guard against null children. The list asks only for positions below
        // getChildrenCount, which returns 0 in that case.
        return cityRegionLst.get(groupPosition).children.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat across groups, since they are only the position within the group;
        // hasStableIds reports false accordingly.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Group and child rows share one layout. The icon is looked up only here, so child
            // holders leave it null and never touch it.
            convertView = inflater.inflate(R.layout.listitem_regionsite, null);
            ViewHolder holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.image_regionsite);
            holder.tvRegionName = (TextView) convertView.findViewById(R.id.tvsitename_regionsite);
            holder.tvDesc = (TextView) convertView.findViewById(R.id.tvdesc_regionsite);

            // The background is set only when a row is inflated; a recycled row keeps the color it
            // was given then.
            convertView.setBackgroundColor(groupItemColor);
            convertView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        RegionCity regionCity = getGroup(groupPosition);
        if (TextUtils.isEmpty(regionCity.name)) {
            holder.tvRegionName.setText("");
        } else {
            holder.tvRegionName.setText(regionCity.name);
        }

        if (regionCity.children == null) {
            // Shows how many sites the city holds, for example "3" when children has three
            // entries, and "0" when it is null.
            holder.tvDesc.setText("0");
        } else {
            holder.tvDesc.setText(Integer.toString(regionCity.children.size()));
        }

        // The icon follows the group's current expanded state on every bind.
        if (isExpanded) {
            holder.icon.setImageResource(R.mipmap.expanded);
        } else {
            holder.icon.setImageResource(R.mipmap.collapsed);
        }

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listitem_regionsite, null);
            ViewHolder holder = new ViewHolder();
            holder.tvRegionName = (TextView) convertView.findViewById(R.id.tvsitename_regionsite);
            holder.tvDesc = (TextView) convertView.findViewById(R.id.tvdesc_regionsite);

            convertView.setBackgroundColor(childItemColor);
            convertView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        RegionSite regionSite = getChild(groupPosition, childPosition);
        if (TextUtils.isEmpty(regionSite.name)) {
            holder.tvRegionName.setText("");
        } else {
            holder.tvRegionName.setText(regionSite.name);
        }

        if (TextUtils.isEmpty(regionSite.district_name)) {
            holder.tvDesc.setText("");
        } else {
            holder.tvDesc.setText(regionSite.district_name);
        }
        return convertView;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            // The filter is built once and captures the list as it stands at that moment. Later
            // filter passes therefore search that original list, not the narrowed result that
            // publishResults stored in cityRegionLst.
            filter = new RegionCitySiteFilter(cityRegionLst);
        }
        return filter;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    private class ViewHolder {
        private ImageView icon;
        private TextView tvRegionName;
        private TextView tvDesc;
    }

    public class RegionCitySiteFilter extends Filter {
        private ArrayList<RegionCity> original;

        public RegionCitySiteFilter(ArrayList<RegionCity> list) {
            original = list;
        }

        @Override
        protected Filter.FilterResults performFiltering(CharSequence constraint) {
            Filter.FilterResults results = new Filter.FilterResults();

            // A null, empty or whitespace-only constraint returns the full original list.
            if (constraint == null || constraint.length() == 0 || constraint.toString().trim().length() == 0) {
                results.values = original;
                results.count = original == null ? 0 : original.size();
            } else {
                // With no original list the result values are null, which publishResults turns
                // into an empty adapter.
                if (original == null) {
                    results.values = original;
                    results.count = original == null ? 0 : original.size();
                } else {
                    ArrayList<RegionCity> mList = new ArrayList<RegionCity>();
                    ArrayList<String> provinceLst = new ArrayList<String>();
                    ArrayList<RegionCity> addedLst = new ArrayList<RegionCity>();
                    for (RegionCity regCity : original) {
                        boolean provItem = false;
                        boolean cityItem = false; // 直接加入城市
                        boolean siteItem = false; // 只加入小镇
                        RegionCity matchRegionCity = null;
                        // Matching is a case-sensitive substring test with the constraint exactly
                        // as typed; only the blank check above uses the trimmed text.
                        if (regCity.province_name != null && regCity.province_name.indexOf(constraint.toString()) != -1) {
                            provItem = true; // 省
                        }
                        if (regCity.name != null && regCity.name.indexOf(constraint.toString()) != -1) {
                            cityItem = true; // 城市
                        }
                        // 小镇
                        if (regCity.children != null && regCity.children.size() > 0) {
                            // A site matches on either its name or its district name. Each
                            // matching site is added once to a copy of the city, in original
                            // order.
                            for (RegionSite site : regCity.children) {
                                if ((site.name != null && site.name.indexOf(constraint.toString()) != -1)
                                        || (site.district_name != null && site.district_name.indexOf(constraint
                                        .toString()) != -1)) {
                                    siteItem = true;
                                    if (matchRegionCity == null) {
                                        matchRegionCity = new RegionCity();
                                        copyReionCityNoChildren(regCity, matchRegionCity);
                                    }
                                    if (matchRegionCity.children == null) {
                                        matchRegionCity.children = new ArrayList<RegionSite>();
                                    }
                                    matchRegionCity.children.add(site);
                                }
                            }
                        }
                        // Site matches take precedence. If a city's name matches and 2 of its 5
                        // sites match, the result shows that city with only those 2 sites. A
                        // city-name match with no site match keeps all its sites. A province-only
                        // match is held back and expanded afterwards.
                        if (siteItem) {
                            mList.add(matchRegionCity);
                            // The original city is recorded, not the copy, so the province pass
                            // below can skip cities already shown.
                            addedLst.add(regCity);
                        } else if (cityItem) {
                            mList.add(regCity);
                            addedLst.add(regCity);
                        } else if (provItem) {
                            // 添加省列
                            if (!provinceLst.contains(regCity.province_name)) {
                                // Province names are kept once each, in the order they first
                                // matched.
                                provinceLst.add(regCity.province_name);
                            }
                        }
                    }
                    // 添加匹配到的省列
                    if (provinceLst.size() > 0) {
                        // 遍历原始数据
                        for (String str : provinceLst) {
                            // Appends every city of each matched province not already added, with
                            // full children, in original order, taking provinces in the order they
                            // first matched.
                            for (RegionCity regCity : original) {
                                // Membership is tested with contains, which uses RegionCity's
                                // equals.
                                if (str.equals(regCity.province_name) && !addedLst.contains(regCity)) {
                                    mList.add(regCity);
                                }
                            }
                        }
                    }

                    results.values = mList;
                    results.count = mList.size();
                }
            }
            return results;
        }

        /**
         * Copies only province, id and name, so the caller can attach just the matching sites to
         * the new city.
         */
        private void copyReionCityNoChildren(RegionCity source, RegionCity dest) {
            if (source != null && dest != null) {
                dest.province_name = source.province_name;
                dest.id = source.id;
                dest.name = source.name;
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
            // Null values happen only when there is no original list; the adapter then shows no
            // groups.
            if (results.values == null) {
                groupCount = 0;
                cityRegionLst = null;
            } else {
                cityRegionLst = (ArrayList<RegionCity>) results.values;
                groupCount = cityRegionLst.size();
            }
            // The outer adapter must be refreshed after both fields change, so the list re-reads
            // groupCount and the groups.
            CitySiteAdapter.this.notifyDataSetChanged();
        }

    }

}
