/*
 * Hosts a pull-to-refresh GridView with 10dp spacing between cells and fills it from a paging
 * adapter, with paging handled by a TabVpContentDelegate. Pulling up asks the delegate for the
 * next page for category_id unless a load is running or the adapter has no further page; otherwise
 * the indicator is closed one second later through a Handler made in onCreate. Scrolling pauses
 * the adapter's image loading and idling resumes it. The adapter can be given before or after the
 * view exists, and remountAdapter reattaches it each time onCreateView rebuilds the grid.
 */
package com.garvalin.maternalaid.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.GridView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.garvalin.maternalaid.R;
import com.garvalin.maternalaid.adapter.AbstractListPagingAdapter;
import com.garvalin.maternalaid.delegate.TabVpContentDelegate;
import com.garvalin.maternalaid.util.DensityUtil;

/**
 * 上下拉刷新Fragment
 */
public class TabVpGdvFragment extends Fragment {
    /**
     * Null until onCreateView, so remountAdapter, checkHasData and the label updates depend on the
     * view having been created.
     */
    private PullToRefreshGridView plrgdvDatas;
    private TextView tvEmpty;
    private AbstractListPagingAdapter pagingAdapter;
    private TabVpContentDelegate contentDelegate;
    private String category_id; // 类型id
    private Handler notifyCompleteHandler;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler only closes the refresh indicator, and only when the grid view exists.
        notifyCompleteHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (plrgdvDatas != null) {
                    plrgdvDatas.onRefreshComplete();
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View convertView = LayoutInflater.from(getActivity()).inflate(R.layout.include_plrgdv_fargment, null);
        plrgdvDatas = (PullToRefreshGridView) convertView.findViewById(R.id.plrgdv_fortablayout);
        tvEmpty = (TextView) convertView.findViewById(R.id.tvempty_fortablayout);

        // 设置gridview的横,竖间隔
        int spacing = DensityUtil.dip2px(getActivity(), 10 );
        plrgdvDatas.getRefreshableView().setHorizontalSpacing(spacing);
        plrgdvDatas.getRefreshableView().setVerticalSpacing(spacing);

        addListener();
        // an adapter given before the view was made (or to an earlier view) is set on this grid
        remountAdapter();
        return convertView;
    }

    private void addListener() {
        plrgdvDatas.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                // Close the indicator when there is no delegate, a load is running or there is no
                // next page; otherwise load. When no adapter is attached yet, the first page is
                // requested.
                if (contentDelegate != null) {
                    if (contentDelegate.isLoading()) {
                        sendPullRefreshComplete();
                    } else {
                        if (pagingAdapter == null) {
                            contentDelegate.loadData(category_id);
                        } else {
                            if (pagingAdapter.hasNext()) {
                                contentDelegate.loadData(category_id);
                            } else {
                                sendPullRefreshComplete();
                                // Switches the footer text so further pulls show that no more data
                                // exists.
                                setPullUpToRefreshLabel(false);
                            }
                        }
                    }
                } else {
                    sendPullRefreshComplete();
                }
            }
        });

        plrgdvDatas.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int currentScrollState = OnScrollListener.SCROLL_STATE_IDLE;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                currentScrollState = scrollState;
                switch (scrollState) {
                    // A finger drag pauses image loading, and an idle state resumes it; a fling is
                    // handled only through onScroll.
                    case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        if (pagingAdapter != null) {
                            pagingAdapter.pause();
                        }
                        break;
                    case OnScrollListener.SCROLL_STATE_IDLE:
                        if (pagingAdapter != null) {
                            pagingAdapter.resume();
                        }
                        break;
                    case OnScrollListener.SCROLL_STATE_FLING:
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // A scroll callback during a drag or fling pauses loading, so images load again
                // only once the grid reaches SCROLL_STATE_IDLE.
                if (pagingAdapter != null && currentScrollState != OnScrollListener.SCROLL_STATE_IDLE) {
                    pagingAdapter.pause();
                }
            }
        });
    }

    public void setContentDelegate(TabVpContentDelegate contentDelegate) {
        this.contentDelegate = contentDelegate;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public static TabVpGdvFragment newInstance() {
        TabVpGdvFragment fragment = new TabVpGdvFragment();
        return fragment;
    }

    public String getCategory_id() {
        return category_id;
    }

    public AbstractListPagingAdapter getPagingAdapter() {
        return pagingAdapter;
    }

    /**
     * Only the first non-null adapter is attached; later calls are ignored. Before onCreateView
     * the adapter is only kept, and onCreateView sets it on the grid.
     */
    public void initPagingAdaterIfNull(AbstractListPagingAdapter pagingAdapter) {
        // 是否需要初始化原有
        if (pagingAdapter != null && this.pagingAdapter == null) {
            this.pagingAdapter = pagingAdapter;
            // When the view already exists the adapter is attached at once, the footer labels are
            // set and any pull indicator is closed.
            if (plrgdvDatas != null) {
                plrgdvDatas.getRefreshableView().setAdapter(pagingAdapter);
                setPullUpToRefreshLabel(pagingAdapter.hasNext());
                plrgdvDatas.onRefreshComplete();
            }
        }
    }

    public void remountAdapter() {
        // Assumes the grid view exists, which holds when onCreateView calls it.
        if (pagingAdapter != null) {
            plrgdvDatas.getRefreshableView().setAdapter(pagingAdapter);
            setPullUpToRefreshLabel(pagingAdapter.hasNext());
        }
    }

    /**
     * 检查是否有更多数据,并作出加载显示
     */
    public void checkHasData() {
        // Refreshes the footer labels after a page load and closes the indicator; it assumes the
        // view has been created.
        if (pagingAdapter != null) {
            setPullUpToRefreshLabel(pagingAdapter.hasNext());
            plrgdvDatas.onRefreshComplete();
        }
    }

    private void setPullUpToRefreshLabel(boolean hasData) {
        // Arguments false and true select only the end (pull-up) loading layout, so the header
        // labels stay unchanged.
        ILoadingLayout endLabels = plrgdvDatas.getLoadingLayoutProxy(false, true);
        if (hasData) {
            endLabels.setPullLabel("上拉加载更多");
            endLabels.setRefreshingLabel("正在加载...");
            endLabels.setReleaseLabel("释放开始加载");
        } else {
            endLabels.setPullLabel("没有更多数据");
            endLabels.setRefreshingLabel("没有更多数据");
            endLabels.setReleaseLabel("没有更多数据");
        }
    }

    private void sendPullRefreshComplete() {
        // The close runs 1000 ms later on the thread that created the handler in onCreate.
        notifyCompleteHandler.sendEmptyMessageDelayed(0, 1000L);
    }
}
