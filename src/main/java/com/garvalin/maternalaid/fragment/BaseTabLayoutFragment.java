/*
 * Base list fragment that keeps a data loader, category, refresh mode, adapter and empty view for
 * its subclasses; loadData, bindAdapter, refresh and setLoading do nothing here. updateEmptyState
 * copies the adapter's category and shows the empty view when the adapter has no rows.
 * scheduleRefresh posts message 0, with a one-second delay, to a RefreshHandler built around this
 * fragment.
 */
package com.garvalin.maternalaid.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.garvalin.maternalaid.adapter.BaseListAdapter;
import com.garvalin.maternalaid.data.DataLoader;

public class BaseTabLayoutFragment extends Fragment {
	protected DataLoader dataLoader;
	protected String category;
	protected PullToRefreshBase.Mode refreshMode;
	protected BaseListAdapter adapter;
	protected TextView emptyView;
	private Handler handler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The handler is set only here, so scheduleRefresh throws if it is called before onCreate.
		handler = new RefreshHandler(this);
	}

	protected void loadData(){
		
	}

	public void setDataLoader(DataLoader dataLoader) {
		this.dataLoader = dataLoader;
	}

	public void setCategory(String category) {
		this.category = category;
	}
	
	public String getCategory() {
		return this.category;
	}
	
	public BaseListAdapter getAdapter(){
		return adapter;
	}

	public void setRefreshMode(PullToRefreshBase.Mode refreshMode) {
		this.refreshMode = refreshMode;
	}
	
	public void bindAdapter(BaseListAdapter adapter){
		
	}
	
	public void refresh(){
		
	}
	
	protected void showEmptyView() {
		// A null emptyView makes both helpers do nothing, and the visibility check skips redundant
		// updates.
		if (emptyView != null && emptyView.getVisibility() != View.VISIBLE) {
			emptyView.setVisibility(View.VISIBLE);
		}
	}

	protected void hideEmptyView() {
		if (emptyView != null && emptyView.getVisibility() != View.GONE) {
			emptyView.setVisibility(View.GONE);
		}
	}

	public void updateEmptyState() {
		if (adapter != null) {
			setCategory(adapter.getCategory());
			if (adapter.getCount() <= 0) {
				showEmptyView();
			} else {
				hideEmptyView();
			}
		}
	}
	
	protected void setLoading(boolean flag) {
		
	}
	
	public void scheduleRefresh() {
		handler.sendEmptyMessageDelayed(0, 1000);
	}
}
