/*
 * Lists one store's nurses in a pull-to-refresh grid and loads them 20 at a time. preInit reads
 * the store id and the starting star and wage filter from the intent. The filter popup replaces
 * that filter, clears the adapter and reloads the list. Every reply goes to onFinishLoadNurseLst:
 * the first reply creates the adapter, and later replies append to it. The next page number comes
 * from the adapter's page count. nursesResponse's loading flag stops overlapping requests, and a
 * tap on a grid item opens NurseDetailActivity.
 */
package com.garvalin.maternalaid.nursesrv.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.garvalin.maternalaid.R;
import com.garvalin.maternalaid.activity.AIDApplication;
import com.garvalin.maternalaid.activity.BaseToolbarRoboActivity;
import com.garvalin.maternalaid.bean.RegionSite;
import com.garvalin.maternalaid.nursesrv.adapter.NurseAdapter;
import com.garvalin.maternalaid.nursesrv.bean.Nurse;
import com.garvalin.maternalaid.nursesrv.service.DataService;
import com.garvalin.maternalaid.service.AbsListItemOnClickListener;
import com.garvalin.maternalaid.service.DataResponse;
import com.garvalin.maternalaid.util.DensityUtil;
import com.garvalin.maternalaid.widget.ExtRadioGroup;

import java.util.List;

import roboguice.inject.InjectView;

/**
 * Receives grid item clicks from NurseAdapter through AbsListItemOnClickListener.
 */
public class NurseLstActivity extends BaseToolbarRoboActivity implements AbsListItemOnClickListener {

    @InjectView(tag = "plrgdv_nurselst")
    private PullToRefreshGridView plrGdv;
    @InjectView(tag = "rl_ordernurse_nurselst")
    private RelativeLayout rlOrderNurse;
    @InjectView(tag = "rl_contactcusrv_nurselst")
    private RelativeLayout rlContactSrvTel;

    /**
     * When this is empty, getNurserList never sends a request, so the grid stays empty.
     */
    private String extrStoreId;
    private NurseAdapter adapter;
    private DataResponse nursesResponse;
    private PopupWindow popupWindowFilter;
    private Handler notifyCompleteHandler;
    /**
     * Stays 0 until a star radio button is picked. Reset sets it to -1, so confirming without a
     * choice sends 0, and resetting sends -1.
     */
    private int currFilterStar = 0;
    /**
     * A wage range written as "min:max". The confirm button always sends this fixed value.
     */
    private String defaultWageScope = "0:12000";
    /**
     * The filter of the current list, so pull-up pages keep it.
     */
    private int listStar = -1;
    /**
     * Passed to the service as it is, so it may be null when the intent had no "wage" extra or
     * after a reset.
     */
    private String listWageScope;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nurselst);
        setupViewAddListener(getExtrTitle());
        // The first load takes the star and wage that NurseQuery passes, unfiltered without them.
        getNurserList(listStar, listWageScope);
    }

    @Override
    protected void setupView(String viewTitle) {
        super.setupView(viewTitle);
        showBtnRight2();
        btnTopRgh2.setText("筛选");
        // Converts 10dp to pixels and uses the result for both the horizontal and the vertical
        // grid spacing.
        int spacing = DensityUtil.dip2px(this, 10);
        plrGdv.getRefreshableView().setHorizontalSpacing(spacing);
        plrGdv.getRefreshableView().setVerticalSpacing(spacing);
        setPullUpToRefreshLabel(true);
        createFilterPopupWindow();
    }

    private void createFilterPopupWindow() {
        View view = LayoutInflater.from(this).inflate(R.layout.popupwindow_nurse_filter, null);
        final ExtRadioGroup rdgpStar = (ExtRadioGroup) view.findViewById(R.id.rdgp_star_nurse_filter);
        final TextView tvStarDesc = (TextView) view.findViewById(R.id.tvstardesc_nurse_filter);
        final TextView tvWageStart = (TextView) view.findViewById(R.id.tvwagestart_nurse_filter);
        final TextView tvWageEnd = (TextView) view.findViewById(R.id.tvwageend_nurse_filter);
        Button btnReset = (Button) view.findViewById(R.id.btnreset_nurse_filter);
        Button btnOkFilter = (Button) view.findViewById(R.id.btnok_nurse_filter);
        ImageView ivOtherArea = (ImageView) view.findViewById(R.id.ivotherarea_nurse_filter);

        // Makes the popup fill the screen. Being focusable, allowing outside touches and having a
        // background drawable together let a touch outside it or the back key close the popup.
        popupWindowFilter = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindowFilter.setFocusable(true);
        popupWindowFilter.setOutsideTouchable(true);
        popupWindowFilter.setBackgroundDrawable(new BitmapDrawable());

        rdgpStar.setOnCheckedChangeListener(new ExtRadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(ExtRadioGroup extRadioGroup, int i) {
                // Maps each star button to a level from 1 to 6. Any other id, such as the -1 sent
                // when the check is cleared, leaves currFilterStar unchanged.
                switch (i) {
                    case R.id.rdbtn_star1_nurse_filter:
                        currFilterStar = 1;
                        break;

                    case R.id.rdbtn_star2_nurse_filter:
                        currFilterStar = 2;
                        break;

                    case R.id.rdbtn_star3_nurse_filter:
                        currFilterStar = 3;
                        break;

                    case R.id.rdbtn_star4_nurse_filter:
                        currFilterStar = 4;
                        break;

                    case R.id.rdbtn_star5_nurse_filter:
                        currFilterStar = 5;
                        break;

                    case R.id.rdbtn_star6_nurse_filter:
                        currFilterStar = 6;
                        break;
                }
            }
        });

        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindowFilter.dismiss();
                // Resets the star to -1, clears the radio selection, sets the wage labels back to
                // 0 and 12000, and then reloads with a null wage range.
                currFilterStar = -1;
                rdgpStar.check(-1);
                tvWageStart.setText("0");
                tvWageEnd.setText("12000");
                filterNurseList(currFilterStar, null);
            }
        });

        btnOkFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindowFilter.dismiss();
                // Applies the selected star together with defaultWageScope. The wage text views
                // are not read.
                filterNurseList(currFilterStar, defaultWageScope);
            }
        });

        // Closes the popup without changing the filter.
        ivOtherArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindowFilter.dismiss();
            }
        });
    }

    @Override
    protected void preInit() {
        super.preInit();
        Intent data = getIntent();
        if (data != null) {
            extrStoreId = data.getStringExtra("store_id");
            // Defaults to -1 when the extra is absent, which is the same value reset uses.
            listStar = data.getIntExtra("serviceclass", -1);
            listWageScope = data.getStringExtra("wage");
        }
        nursesResponse = new DataResponse() {
            @Override
            public void onResponse(String s) {
                super.onResponse(s);
                List<Nurse> nurseList = null;
                if (!TextUtils.isEmpty(s)) {
                    Gson gson = new Gson();
                    try {
                        // A failed parse leaves nurseList null, and null is still passed on, so
                        // the first reply creates the adapter anyway.
                        nurseList = gson.fromJson(s, new TypeToken<List<Nurse>>() {
                        }.getType());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                onFinishLoadNurseLst(nurseList);
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                super.onErrorResponse(volleyError);
            }

            @Override
            public void onDismissProgressDlg() {
                super.onDismissProgressDlg();
                dismissOnLoading();
                // Ends the pull-up footer once a page (or an error) arrives.
                plrGdv.onRefreshComplete();
            }
        };
        // Closes the refresh footer on the main thread, and returns without doing anything if the
        // grid is null.
        notifyCompleteHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (plrGdv != null) {
                    plrGdv.onRefreshComplete();
                }
            }
        };
    }

    @Override
    protected void onClickBtnRight2() {
        super.onClickBtnRight2();
        // Shows the popup only when it is not already open, placed just below the toolbar.
        if (popupWindowFilter != null && !popupWindowFilter.isShowing()) {
            popupWindowFilter.showAsDropDown(toolbarView, 0, 0);
        }
    }

    @Override
    protected void addListener() {
        super.addListener();
        plrGdv.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Remembers the last scroll state, so onScroll can tell when a finger is dragging the
            // grid.
            private int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                scrollState = i;
                // Pauses the adapter while a finger drags the grid and resumes it when scrolling
                // stops. A fling leaves the adapter as it is.
                switch (i) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        if (adapter != null) {
                            adapter.resume();
                        }
                        break;

                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        if (adapter != null) {
                            adapter.pause();
                        }
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i2, int i3) {
                if (adapter != null && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    adapter.pause();
                }
            }
        });

        plrGdv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // With no adapter it loads the first page, and with more pages left it loads the
                // next one. Otherwise it sends no request and closes the footer through the
                // delayed handler.
                if (adapter == null) {
                    getNurserList(listStar, listWageScope);
                } else if (adapter.hasNext()){
                    getNurserList(listStar, listWageScope);
                } else {
                    sendPullRefreshComplete();
                }
            }
        });

        rlContactSrvTel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 拨打所选站点的电话，站点无电话时不拨打
                RegionSite site = AIDApplication.getInstance().getLastRegionSite();
                if (site != null && !TextUtils.isEmpty(site.tel)) {
                    startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + site.tel)));
                }
            }
        });
    }

    @Override
    public void onItemClick(int position) {
        if (adapter != null) {
            // Opens the detail screen for the tapped item. toNurseDetail ignores a null nurse and
            // any uid that is not positive.
            toNurseDetail(adapter.getItem(position));
        }
    }

    private void toNurseDetail(Nurse nurse) {
        if (nurse != null && nurse.uid > 0) {
            Intent intent = new Intent(this, NurseDetailActivity.class);
            // NurseDetailActivity reads this "service_id" extra, and it must be positive or no
            // detail request is made.
            intent.putExtra("service_id", nurse.uid);
            startActivity(intent);
        }
    }

    private void filterNurseList(int star, String wageScope) {
        // A new filter may have more pages, so the footer goes back to its load-more text.
        setPullUpToRefreshLabel(true);
        if (adapter != null) {
            adapter.resetData();
        }
        // Saves the filter before the request, so later pull-up pages keep it. The filter is saved
        // even if getNurserList drops this request.
        listStar = star;
        listWageScope = wageScope;
        getNurserList(star, wageScope);
    }

    private void getNurserList(int star, String wageScope) {
        // Sends a request only when there is a store id and no other request is in progress.
        // Otherwise the call returns without doing anything.
        if (!TextUtils.isEmpty(extrStoreId) && !nursesResponse.isLoading()) {
            nursesResponse.setIsLoading(true);
            showOnLoading();
            if (adapter == null) {
                DataService.getNurseList(extrStoreId, star, wageScope, "1", "20", volley, nursesResponse);
            } else {
                // Asks for the page after the adapter's page count with a page size of 20. For
                // example, with 2 pages loaded it requests "3". After resetData the number is
                // whatever the reset adapter reports plus one.
                DataService.getNurseList(extrStoreId, star, wageScope,
                        Integer.toString(adapter.getTotalPage() + 1), "20", volley, nursesResponse);
            }
        }
    }

    private void setPullUpToRefreshLabel(boolean hasData) {
        // The arguments (false, true) choose only the pull-up (end) loading layout.
        ILoadingLayout endLabels = plrGdv.getLoadingLayoutProxy(false, true);
        if (hasData) {
            endLabels.setPullLabel("上拉加载更多");// 刚上拉时，显示的提示
            endLabels.setRefreshingLabel("正在加载...");// 刷新时
            endLabels.setReleaseLabel("释放开始加载");// 上拉达到一定距离时，显示的提示
        } else {
            endLabels.setPullLabel("没有更多数据");// 刚上拉时，显示的提示
            endLabels.setRefreshingLabel("没有更多数据");// 刷新时
            endLabels.setReleaseLabel("没有更多数据");// 上拉达到一定距离时，显示的提示
        }
    }

    private void sendPullRefreshComplete() {
        // Sends message 0 after a delay of 1000 ms, and handleMessage then ends the refresh.
        notifyCompleteHandler.sendEmptyMessageDelayed(0, 1000);
    }

    private void onFinishLoadNurseLst(List<Nurse> nurses) {
        // The adapter is created from the first reply, even an empty or null one, and later
        // replies append to it. checkHasData runs once, when the adapter is created.
        if (adapter == null) {
            adapter = new NurseAdapter(nurses, this);
            adapter.checkHasData();
            adapter.setOnItemClickListener(this);
            plrGdv.getRefreshableView().setAdapter(adapter);
        } else {
            adapter.appendData(nurses);
        }
        // Shows the "no more data" labels once the adapter says there is no next page.
        setPullUpToRefreshLabel(adapter.hasNext());
    }
}
