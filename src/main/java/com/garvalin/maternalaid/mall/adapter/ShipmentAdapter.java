/*
 * Shows IdName shipment options as plain text rows and highlights one checked row. The checked
 * position lives in checkPosition: getView colors rows from it when they are bound.
 * setCheckPosition also recolors the old and new rows in place when a list view has been attached,
 * avoiding a full refresh.
 */
package com.garvalin.maternalaid.mall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garvalin.maternalaid.R;
import com.garvalin.maternalaid.bean.IdName;

import java.util.List;

public class ShipmentAdapter extends BaseAdapter {
    private List<IdName> idNameLst;
    private Context context;
    /**
     * Starts at 0, so the first row shows as checked until setCheckPosition picks another.
     */
    private int checkPosition;
    private AbsListView absListView;
    /**
     * Public so callers can change the colors. The constructor sets opaque black for unchecked and
     * opaque blue for checked, and a change only affects rows bound afterwards.
     */
    public int unCheckedColor;
    public int checkedColor;

    public ShipmentAdapter(List<? extends IdName> listShipment, Context context) {
        // The wildcard list is cast to List<IdName> and kept by reference. The adapter only reads
        // from it.
        this.idNameLst = (List<IdName>) listShipment;
        this.context = context;
        unCheckedColor = 0xff000000;
        checkedColor = 0xff0000ff;
    }

    @Override
    public int getCount() {
        return idNameLst.size();
    }

    @Override
    public IdName getItem(int position) {
        return idNameLst.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setCheckPosition(int newCheckPosition) {
        // Positions outside 0 to getCount()-1 are ignored, and the stored check stays as it was.
        if (newCheckPosition >= 0 && (newCheckPosition + 1) <= getCount()) {
            if (absListView != null && newCheckPosition != checkPosition) {
                int firstVisiblePos = absListView.getFirstVisiblePosition();
                int lastVisiblePos = absListView.getLastVisiblePosition();
                // Off-screen rows have no child view. They get the right color from getView when
                // scrolled into view, because checkPosition is updated below.
                if (checkPosition >= firstVisiblePos
                        && checkPosition <= lastVisiblePos) {
                    View contentView = absListView.getChildAt(checkPosition
                            - firstVisiblePos);
                    if (contentView != null) {
                        TextView textview = (TextView) contentView
                                .findViewById(R.id.name);
                        if (textview != null) {
                            textview.setTextColor(unCheckedColor);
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
                            textview.setTextColor(checkedColor);
                        }
                    }
                }

            }
            // Stored even when no list view is attached, so the next getView pass still draws the
            // new choice.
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
            contentView = LayoutInflater.from(context).inflate(
                    R.layout.listitem_simplestr, null);
            holder.textview = (TextView) contentView.findViewById(R.id.name);
            contentView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) contentView.getTag();
        holder.textview.setText(getItem(position).getName());
        if (checkPosition == position) {
            holder.textview.setTextColor(checkedColor);
        } else {
            holder.textview.setTextColor(unCheckedColor);
        }
        return contentView;
    }

    class ViewHolder {
        TextView textview;
    }

}
