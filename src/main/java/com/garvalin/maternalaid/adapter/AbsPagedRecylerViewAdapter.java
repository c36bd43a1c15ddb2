/*
 * Keeps the paging state for RecyclerView adapters: the loaded items, how many pages have been
 * loaded, and whether another page may follow. A caller seeds the first page with setData and adds
 * each later page with appendData. It reads hasNext and getTotalPage to decide whether and what to
 * request next. Before reloading from the start it calls resetData. Subclasses supply the view
 * holders and binding.
 */
package com.garvalin.maternalaid.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;

import java.util.ArrayList;
import java.util.List;

public abstract class AbsPagedRecylerViewAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /**
     * Holds the caller's list itself rather than a copy, so appendData and resetData change the
     * list that was passed to setData.
     */
    public List<T> dataLst;
    public int onePageSize = 20;
    protected Context mContext;
    protected LayoutInflater inflater;
    protected boolean hasNext = true;
    protected int totalPage;

    public AbsPagedRecylerViewAdapter(List<T> dataLst, Context context) {
        mContext = context;
        inflater = LayoutInflater.from(context);
        setData(dataLst);
    }

    public void setData(List<T> dataLst) {
        if (dataLst == null) {
            // A null list gets an empty placeholder, but totalPage and hasNext are left as they
            // were and no change notification is sent.
            this.dataLst = new ArrayList<>(1);
        } else {
            this.dataLst = dataLst;
            // A non-empty list set here is the first page, so the next request asks for page 2.
            totalPage = dataLst.isEmpty() ? 0 : 1;
            notifyDataSetChanged();
        }
    }

    public void checkHasData() {
        // Guesses from the current size alone: with onePageSize 20, 20 or more items give true and
        // 19 give false.
        this.hasNext = (dataLst != null && dataLst.size() >= onePageSize);
    }

    public void setHasData(boolean hasData) {
        this.hasNext = hasData;
    }

    public void setOnePageSize(int pageSize) {
        onePageSize = pageSize;
    }

    public void appendData(List<T> dataLst) {
        if (this.dataLst == null) {
            this.dataLst = new ArrayList<>();
        }

        if (dataLst != null) {
            // A page shorter than onePageSize ends paging. With size 20, a page of 20 is added,
            // totalPage goes up and hasNext stays true. A page of 7 is added but sets hasNext
            // false. An empty list adds nothing and leaves totalPage unchanged.
            hasNext = (dataLst.size() >= onePageSize);
            if (dataLst.size() > 0) {
                this.dataLst.addAll(dataLst);
                totalPage++;
            }
        } else {
            hasNext = false;
        }
        notifyDataSetChanged();
    }

    public boolean hasNext() {
        return hasNext;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void resetData() {
        // The cleared list is not followed by notifyDataSetChanged, so the caller must refresh or
        // append before the view shows the change.
        hasNext = true;
        totalPage = 0;
        if (dataLst != null) {
            dataLst.clear();
        }
    }
}
