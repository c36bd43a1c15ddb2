/*
 * Hosts a pull-to-refresh ListView whose data comes from a paging adapter and whose loading is
 * done by a TabVpContentDelegate that the host supplies. Pulling up asks the delegate to load the
 * next page for category_id unless it is already loading or the adapter reports no further page;
 * in those cases the refresh indicator is closed one second later through a Handler made in
 * onCreate. Scroll state pauses and resumes the adapter's image loading. The divider settings and
 * the long-click listener are applied only in onCreateView, so the host must set them before the
 * view is created; an adapter may arrive before or after.
 */
package com.garvalin.maternalaid.fragment;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.garvalin.maternalaid.R;
import com.garvalin.maternalaid.adapter.AbstractListPagingAdapter;
import com.garvalin.maternalaid.delegate.TabVpContentDelegate;

/**
 * 上下拉刷新Fragment
 */
public class TabVpFragment extends Fragment {
    /**
     * Null until onCreateView; every method that touches it without a check assumes the view
     * already exists.
     */
    private PullToRefreshListView plrlvDatas;
    private TextView tvEmpty;
    /**
     * Set once by initPagingAdaterIfNull and shown again by remountAdapter each time the view is
     * rebuilt.
     */
    private AbstractListPagingAdapter pagingAdapter;
    private TabVpContentDelegate contentDelegate;
    private AdapterView.OnItemLongClickListener itemLongClickListener;
    private String category_id; // 类型id
    private Handler notifyCompleteHandler;
    private Drawable dividerDrawable;
    private int dividerHeight;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Made in onCreate, so pull callbacks, which can only come after the view exists, always
        // find it; the message only closes the refresh indicator.
        notifyCompleteHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (plrlvDatas != null) {
                    plrlvDatas.onRefreshComplete();
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View convertView = LayoutInflater.from(getActivity()).inflate(R.layout.include_plrlv_fargment, null);
        plrlvDatas = (PullToRefreshListView) convertView.findViewById(R.id.plrlv_fortablayout);
        tvEmpty = (TextView) convertView.findViewById(R.id.tvempty_fortablayout);
        // Applied only while the view is being created; a later setDivider call has no effect
        // until the view is rebuilt.
        if (dividerDrawable != null) {
            plrlvDatas.getRefreshableView().setDivider(dividerDrawable);
        }
        if (dividerHeight > 0) {
            plrlvDatas.getRefreshableView().setDividerHeight(dividerHeight);
        }
        addListener();
        // an adapter given before the view was made (or to an earlier view) is set on this list
        remountAdapter();
        return convertView;
    }

    public void setDivider(ColorDrawable drawable){
        this.dividerDrawable = drawable;
    }

    public void setDividerHeight(int dividerHeight) {
        this.dividerHeight = dividerHeight;
    }

    private void addListener() {
        plrlvDatas.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Decision order: no delegate, a load already running, or no further page all just
                // close the indicator; otherwise the delegate loads. With no adapter yet the first
                // page is requested.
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
                                // The footer labels change to "no more data" so the next pull
                                // shows why nothing loads.
                                setPullUpToRefreshLabel(false);
                            }
                        }
                    }
                } else {
                    sendPullRefreshComplete();
                }
            }
        });

        plrlvDatas.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int currentScrollState = OnScrollListener.SCROLL_STATE_IDLE;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                currentScrollState = scrollState;
                switch (scrollState) {
                    case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        // A finger drag pauses image loading; a fling changes nothing here, but
                        // onScroll pauses during it.
                        if (pagingAdapter != null) {
                            pagingAdapter.pause();
                        }
                        break;
                    // Only the idle state resumes loading, after any kind of scroll.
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
                // A scroll callback pauses loading only while a scroll is in progress, so images
                // load again once the list reaches SCROLL_STATE_IDLE.
                if (pagingAdapter != null && currentScrollState != OnScrollListener.SCROLL_STATE_IDLE) {
                    pagingAdapter.pause();
                }
            }
        });

        plrlvDatas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (contentDelegate != null) {
                    // Position 0 belongs to the pull-to-refresh header, so one is taken off to get
                    // the data index.
                    contentDelegate.onItemClickData(position - 1, category_id);
                }
            }
        });
        // Set on the inner ListView with the raw position, header included; a listener given after
        // the view exists is applied only when the view is next created.
        plrlvDatas.getRefreshableView().setOnItemLongClickListener(itemLongClickListener);
    }

    public void setContentDelegate(TabVpContentDelegate contentDelegate) {
        this.contentDelegate = contentDelegate;
    }

    /**
     * 条目长按(位置含下拉头), 列表创建前设置
     */
    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        this.itemLongClickListener = listener;
    }

    public AbsListView getAbsListView() {
        // Returns null before onCreateView.
        return (plrlvDatas != null) ? (ListView) plrlvDatas.getRefreshableView() : null;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public static TabVpFragment newInstance() {
        TabVpFragment fragment = new TabVpFragment();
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
     * the adapter is only kept, and onCreateView sets it on the list.
     */
    public void initPagingAdaterIfNull(AbstractListPagingAdapter pagingAdapter) {
        // 是否需要初始化原有
        if (pagingAdapter != null && this.pagingAdapter == null) {
            this.pagingAdapter = pagingAdapter;
            if (plrlvDatas != null) {
                plrlvDatas.getRefreshableView().setAdapter(pagingAdapter);
                setPullUpToRefreshLabel(pagingAdapter.hasNext());
                // Closes any pull-up indicator still showing once the first data arrives.
                plrlvDatas.onRefreshComplete();
            }
        }
    }

    public void remountAdapter() {
        // Needs the view to exist; onCreateView calls it after the list is found.
        if (pagingAdapter != null) {
            plrlvDatas.getRefreshableView().setAdapter(pagingAdapter);
            setPullUpToRefreshLabel(pagingAdapter.hasNext());
        }
    }

    /**
     * 检查是否有更多数据,并作出加载显示
     */
    public void checkHasData() {
        // Usually called by the host after a page loads: it updates the footer labels from hasNext
        // and closes the indicator. Needs the view to exist.
        if (pagingAdapter != null) {
            setPullUpToRefreshLabel(pagingAdapter.hasNext());
            plrlvDatas.onRefreshComplete();
        }
    }

    private void setPullUpToRefreshLabel(boolean hasData) {
        // Arguments false and true pick only the end (pull-up) loading layout, leaving the
        // pull-down header labels as they are.
        ILoadingLayout endLabels = plrlvDatas.getLoadingLayoutProxy(false, true);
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
        // Delays the close by 1000 ms instead of doing it straight away, so it happens after the
        // refresh callback has returned.
        notifyCompleteHandler.sendEmptyMessageDelayed(0, 1000L);
    }
}
