/*
 * Lists delivery time slots and lets a caller filter them against a current time, greying out
 * slots that have already ended without removing any. Each name string becomes a TimeSheet holding
 * the text and an expired flag. The filter parses each slot's end time after the "-", compares it
 * with an "H:M" constraint, and writes the flags back before refreshing the list. A separately
 * tracked checked position is drawn in blue, and setCheckPosition recolors the affected visible
 * rows directly when a list view has been attached.
 */
package com.garvalin.maternalaid.mall.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.garvalin.maternalaid.R;
import com.garvalin.maternalaid.mall.bean.TimeSheet;

import java.util.ArrayList;
import java.util.List;

/**
 * 配送时间选择
 */
public class ShipTimeFilterAdapter extends BaseAdapter implements Filterable {
    /**
     * Slot strings in list order. Index i matches index i in timesheetLst, since the TimeSheets
     * are built from this list once.
     */
    private List<String> names;
    private List<TimeSheet> timesheetLst;
    private LayoutInflater inflater;
    private int expiredColor;
    private int validColor;
    /**
     * Defaults to 0, so the first slot is drawn as checked (unless expired) before any call to
     * setCheckPosition.
     */
    private int checkPosition;
    private AbsListView absListView;
    private ShipTimesFilter filter;

    public ShipTimeFilterAdapter(List<String> names, Context context) {
        if (names == null) {
            this.names = new ArrayList<String>();
        } else {
            this.names = names;
        }

        inflater = LayoutInflater.from(context);
        expiredColor = Color.parseColor("#FF999999");
        validColor = Color.parseColor("#FF333333");
        initTimeSheet();
    }

    /**
     * Builds one unexpired TimeSheet per name. An empty list yields an empty TimeSheet list.
     */
    private void initTimeSheet() {
        if (names.size() > 0) {
            int size = names.size();
            timesheetLst = new ArrayList<TimeSheet>(size);
            for (int i = 0; i < size; i++) {
                timesheetLst.add(new TimeSheet(false, names.get(i)));
            }
        } else {
            timesheetLst = new ArrayList<TimeSheet>(names.size());
        }
    }

    @Override
    public int getCount() {
        return names.size();
    }

    @Override
    public TimeSheet getItem(int position) {
        return timesheetLst.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setCheckPosition(int newCheckPosition) {
        // Accepts only positions 0 to getCount()-1. Any other value leaves the check unchanged.
        if (newCheckPosition >= 0 && (newCheckPosition + 1) <= getCount()) {
            // Without an attached list view, only the stored position changes, and visible rows
            // keep their colors until they are next bound.
            if (absListView != null && newCheckPosition != checkPosition) {
                int firstVisiblePos = absListView.getFirstVisiblePosition();
                int lastVisiblePos = absListView.getLastVisiblePosition();
                // Only on-screen rows have child views, and getChildAt takes an offset from the
                // first visible position. With first visible 5 and checkPosition 7, child 2 is
                // recolored.
                if (checkPosition >= firstVisiblePos
                        && checkPosition <= lastVisiblePos) {
                    View contentView = absListView.getChildAt(checkPosition
                            - firstVisiblePos);
                    if (contentView != null) {
                        TextView textview = (TextView) contentView
                                .findViewById(R.id.name);
                        if (textview != null) {
                            // The previously checked row goes back to grey or normal depending on
                            // whether it has expired.
                            textview.setTextColor(getItem(checkPosition).expired ? expiredColor : validColor);
                        }
                    }
                }

                if (newCheckPosition >= firstVisiblePos
                        && newCheckPosition <= lastVisiblePos) {
                    View contentView = absListView.getChildAt(newCheckPosition
                            - firstVisiblePos);
                    if (contentView != null) {
                        TextView textview = (TextView) contentView
                                .findViewById(R.id.name);
                        if (textview != null) {
                            textview.setTextColor(getItem(newCheckPosition).expired ? expiredColor : 0xff0000ff);
                        }
                    }
                }

            }
            checkPosition = newCheckPosition;

        }

    }

    public void setAbsListView(AbsListView absListView) {
        this.absListView = absListView;
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        if (contentView == null) {
            ViewHolder holder = new ViewHolder();
            contentView = inflater.inflate(R.layout.listitem_simplestr, null);
            holder.textview = (TextView) contentView.findViewById(R.id.name);
            contentView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) contentView.getTag();
        TimeSheet timesheet = getItem(position);
        holder.textview.setText(timesheet.strtimes);
        // Expired takes precedence over checked, so an expired slot stays grey even at the checked
        // position.
        if (timesheet.expired) {
            holder.textview.setTextColor(expiredColor);
        } else if (checkPosition == position) {
            holder.textview.setTextColor(0xff0000ff);
        } else {
            holder.textview.setTextColor(validColor);
        }
        return contentView;
    }

    @Override
    public Filter getFilter() {
        // Created lazily once, bound to the names list held at that moment.
        if (filter == null) {
            filter = new ShipTimesFilter(names);
        }
        return filter;
    }

    class ViewHolder {
        TextView textview;
    }

    public class ShipTimesFilter extends Filter {
        private int lastHour;
        private int lastMin;
        private List<String> original;

        /**
         * Records the end time of the last slot as the cutoff; for a last slot "18:00-20:30",
         * lastHour is 20 and lastMin is 30. If the list is empty or the text does not parse, both
         * stay 0.
         */
        public ShipTimesFilter(List<String> list) {
            this.original = list;
            if (list == null || list.size() <= 0)
                return;

            int size = list.size();
            String[] lasttime;
            try {
                lasttime = list.get(size - 1).split("-")[1].split(":");
                lastHour = Integer.parseInt(lasttime[0]);
                lastMin = Integer.parseInt(lasttime[1]);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // The result always covers the whole original list. Filtering only marks slots as expired
            // and never removes them.
            results.count = original.size();
            // Filter runs performFiltering off the UI thread, so the flags are computed here and
            // only applied to the slots in publishResults.
            int size = timesheetLst.size();
            boolean[] flags = new boolean[size];
            results.values = flags;
            if (TextUtils.isEmpty(constraint)) {
                for (int i = 0; i < size; i++) {
                    flags[i] = false;
                }
            } else {
                // Both stay 0 when the constraint does not parse as hour and minute separated by
                // ":".
                int constraHour = 0, constraMin = 0;
                try {
                    String[] hms = constraint.toString().split(":");
                    constraHour = Integer.parseInt(hms[0]);
                    constraMin = Integer.parseInt(hms[1]);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                // Slots are marked only when the constraint is earlier than the last slot's end;
                // at or after it, every flag is cleared. For slots "09:00-11:30" and "11:30-14:00"
                // with constraint "12:00", 12:00 is before 14:00, so the first slot, ending at or
                // before 12:00, is expired and the second is not.
                if (constraHour < lastHour
                        || (constraHour == lastHour && constraMin < lastMin)) {
                    int tmpHour = 0, tmpMin = 0;
                    for (int i = 0; i < size; i++) {
                        String s = original.get(i);
                        String[] tmphms;
                        try {
                            tmphms = s.split("-")[1].split(":");
                            tmpHour = Integer.parseInt(tmphms[0]);
                            tmpMin = Integer.parseInt(tmphms[1]);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        // A slot whose end time equals the constraint also counts as expired.
                        if (constraHour > tmpHour
                                || (constraHour == tmpHour && constraMin >= tmpMin)) {
                            flags[i] = true;
                        } else {
                            flags[i] = false;
                        }
                    }
                } else {
                    for (int i = 0; i < size; i++) {
                        flags[i] = false;
                    }
                }

            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {
            // Restores the list the filter was built with, then copies each flag onto the
            // TimeSheet at the same index on the UI thread.
            names = original;
            boolean[] flags = (boolean[]) results.values;
            for (int i = 0; i < flags.length; i++) {
                timesheetLst.get(i).expired = flags[i];
            }
            notifyDataSetChanged();
        }

    }

}
