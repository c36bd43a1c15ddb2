/*
 * Keeps an ordered list of fragment tag strings and uses it like a stack. Tags are inserted at
 * either end, and the last entry is the current one, read by getLastTag and dropped by removeLast.
 * Null or empty tags are ignored on insert and on removal, and duplicates are allowed. The list is
 * a public field, so code outside this class can also change it.
 */
package com.garvalin.maternalaid.service;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FragmentTagManager {
	public static final String TAG_HOME = "tag_home";
	public static final String TAG_COMMENTS = "tag_comments";
	public static final String TAG_SEARCH = "tag_search";
	public static final String TAG_DETAIL = "tag_detail";

	public List<String> fgTagList;

	public FragmentTagManager() {
		// Initial capacity 5; the list grows past that as needed.
		this.fgTagList = new ArrayList<String>(5);
	}

	public boolean containTag(String tag){
		return this.fgTagList.contains(tag);
	}
	public void addFist(String tag) {
		if (!TextUtils.isEmpty(tag)) {
			// Inserts at index 0, shifting the existing tags toward the end, so the new tag
			// becomes the bottom of the stack.
			fgTagList.add(0, tag);
		}
	}

	public Iterator<String> iterator() {

		// The null checks here and below cover fgTagList being set to null through the public
		// field; the constructor never leaves it null.
		return fgTagList != null ? fgTagList.iterator() : null;
	}

	public void addLast(String tag) {
		if (!TextUtils.isEmpty(tag)) {
			fgTagList.add(tag);
		}
	}

	public int sizeOf() {
		return fgTagList != null ? fgTagList.size() : 0;
	}

	public void add(String tag) {
		addLast(tag);
	}

	public void removeTag(String tag) {

		if (!TextUtils.isEmpty(tag) && fgTagList != null) {

			// List.remove(Object) removes only the first matching occurrence, so a duplicate tag
			// may remain.
			fgTagList.remove(tag);
		}
	}

	public void removeLast() {
		if (fgTagList != null && fgTagList.size() > 0) {

			// Drops the most recently added-last tag; does nothing on an empty list.
			fgTagList.remove(fgTagList.size() - 1);
		}
	}

	public String getLastTag() {

		// For ["tag_home", "tag_detail"] this returns "tag_detail"; for an empty list it returns
		// null.
		return fgTagList != null && fgTagList.size() > 0 ? fgTagList
				.get(fgTagList.size() - 1) : null;
	}

	public void clear() {
		if (fgTagList != null) {
			fgTagList.clear();
		}
	}
}
