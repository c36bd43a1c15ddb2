package com.garvalin.maternalaid.data;

import com.garvalin.maternalaid.delegate.TabVpContentDelegate;

/**
 * Host side of a tab list fragment (BaseTabLayoutFragment): the same host as TabVpContentDelegate
 * (loads the pages of one category and handles taps on its items).
 */
public interface DataLoader extends TabVpContentDelegate {
}
