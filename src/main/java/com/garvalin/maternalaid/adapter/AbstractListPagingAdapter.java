/*
 * Gives ListView adapters the same paging state as the RecyclerView base: loaded items, pages
 * loaded and a has-next flag. It also offers a click hook for views inside a row. setData seeds
 * the first page, appendData adds later pages and resetData starts over. getView hands every row
 * to the subclass's newView. resume and pause do nothing here so that subclasses can override
 * them.
 */
package com.garvalin.maternalaid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractListPagingAdapter<T> extends BaseAdapter {

    /**
     * The list is the caller's own reference, so appending or clearing here changes the list
     * passed to setData.
     */
    public List<T> dataLst;
    public int onePageSize = 20;
    protected Context mContext;
    protected LayoutInflater inflater;
    protected IinnerViewClickListener<T> clickListener;
    protected boolean hasNext = true;
    protected int totalPage;

    public AbstractListPagingAdapter(List<T> goodsLst, Context context) {
        mContext = context;
        inflater = LayoutInflater.from(context);
        setData(goodsLst);
    }

    public void setData(List<T> goodsLst) {
        if (goodsLst == null) {
            // A null argument still leaves a non-null list, which getCount and getItem rely on.
            // totalPage and hasNext keep their previous values in that case.
            dataLst = new ArrayList<T>(1);
        } else {
            dataLst = goodsLst;
            // A non-empty list set here is the first page, so the next request asks for page 2.
            totalPage = goodsLst.isEmpty() ? 0 : 1;
            notifyDataSetChanged();
        }
    }

    public void checkHasData() {
        hasNext = (dataLst != null && dataLst.size() >= onePageSize);
    }

    public void setHasData(boolean hasData) {
        hasNext = hasData;
    }

    public void setOnePageSize(int pageSize) {
        onePageSize = pageSize;
    }

    public void appendData(List<T> goodsLst) {
        if (dataLst == null) {
            dataLst = new ArrayList<T>();
        }

        if (goodsLst != null) {
            // With onePageSize 20, a page of 20 keeps hasNext true. A page of 5 is added but sets
            // hasNext false. An empty or null page stops paging without changing totalPage.
            hasNext = (goodsLst.size() >= onePageSize);
            if (goodsLst.size() > 0) {
                dataLst.addAll(goodsLst);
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

    @Override
    public int getCount() {
        return dataLst.size();
    }

    /**
     * Nothing is notified after clearing, so the list view keeps showing stale rows until the next
     * setData or appendData.
     */
    public void resetData() {
        hasNext = true;
        totalPage = 0;
        if (dataLst != null) {
            dataLst.clear();
        }
    }

    /**
     * Empty lifecycle hooks. A subclass overrides them to pause and resume work such as image
     * loading; the base keeps no state for them.
     */
    public void resume() {

    }

    public void pause() {

    }

    @Override
    public T getItem(int position) {
        return dataLst.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes whenever items are inserted before it.
        return position;
    }

    public void setInnerViewClickListener(IinnerViewClickListener<T> listener) {
        clickListener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycling is left entirely to the subclass, which receives convertView unchanged and may
        // reuse it or inflate a new row.
        return newView(position, convertView, parent);
    }

    public abstract View newView(int position, View convertView, ViewGroup parent);

    /**
     * Callback that a subclass can fire with the row's item when a view inside the row is tapped.
     * The base only stores it in clickListener.
     */
    public interface IinnerViewClickListener<T> {
        void onInnerViewClick(T t);
    }

}
