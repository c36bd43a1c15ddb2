/*
 * A single callback that reports which list position was clicked.
 */
package com.garvalin.maternalaid.service;

public interface AbsListItemOnClickListener {
	abstract void onItemClick(int position);
}
