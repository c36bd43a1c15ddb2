/*
 * Contract through which a tab page asks its host to load data, checks whether a load is pending
 * and reports item clicks.
 */
package com.garvalin.maternalaid.delegate;

public interface TabVpContentDelegate {

    void			loadData(String category_id);
    boolean			isLoading();
    void            onItemClickData(int pos, String category_id);
}
