/*
 * Shows the user's health-file records in a pull-to-refresh list whose rows swipe open to a delete
 * button. Records come from a local database task when the stored flag dbprofilecreated is set,
 * and from a remote service otherwise. Tapping a row opens NewRecordActivity in edit mode. Swiping
 * and confirming a delete sends a remote request; once it succeeds, the record's notice alarm is
 * cancelled, the row leaves the adapter, and the same record is then deleted locally. Loading and
 * deleting both go through the response wrappers built in preInit, and they share the adapter and
 * currRemovePosition.
 */
package com.garvalin.maternalaid.healthprofile;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garvalin.maternalaid.R;
import com.garvalin.maternalaid.activity.AIDApplication;
import com.garvalin.maternalaid.activity.BaseToolbarRoboActivity;
import com.garvalin.maternalaid.bean.User;
import com.garvalin.maternalaid.healthprofile.adapter.AllRecordsAdapter;
import com.garvalin.maternalaid.healthprofile.bean.HealthFileRecord;
import com.garvalin.maternalaid.healthprofile.service.DaoHealthFileTask;
import com.garvalin.maternalaid.healthprofile.service.DataService;
import com.garvalin.maternalaid.healthprofile.service.RecordOneShotAlert;
import com.garvalin.maternalaid.service.DataResponse;
import com.garvalin.maternalaid.service.DataResponseWrapper;
import com.garvalin.maternalaid.util.DensityUtil;
import com.garvalin.maternalaid.util.JETLog;
import com.garvalin.maternalaid.util.T;
import com.garvalin.maternalaid.widget.PullToRefreshSlideListView;
import com.garvalin.maternalaid.widget.swipeMenuListView.SwipeMenu;
import com.garvalin.maternalaid.widget.swipeMenuListView.SwipeMenuCreator;
import com.garvalin.maternalaid.widget.swipeMenuListView.SwipeMenuItem;
import com.garvalin.maternalaid.widget.swipeMenuListView.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

public class AllRecordsActivity extends BaseToolbarRoboActivity {

    /**
     * Bound by view tag through RoboGuice injection instead of a findViewById call.
     */
    @InjectView(tag = "plrlv_allrecords")
    private PullToRefreshSlideListView lvListHaveAnim;

    private User user;
    private DataResponse deleteRecordResponse;
    private DataResponseWrapper allRecordsResponse;
    private AllRecordsAdapter recordAdatper;
    /**
     * Row index chosen in the swipe menu; the dialog's confirm button reads it here, so it must be
     * set before showDeleteDialog runs.
     */
    private int currRemovePosition;

    /**
     * Swipe-button size in pixels, computed once in preInit so the menu creator does not convert
     * density for each row.
     */
    private int btnWidth;
    private int btnHeight;
    private int whiteColor;

    /**
     * Read once from default SharedPreferences; true sends loading to the local database, false to
     * the remote service.
     */
    private boolean dbprofilecreated;
    private boolean isLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_allrecords);

        setupViewAddListener("所有记录");
        loadAllRecords();
    }

    @Override
    protected void preInit() {
        super.preInit();
        // 65 and 50 are density-independent sizes converted to pixels for the current screen.
        btnWidth = DensityUtil.dip2px(this, 65);
        btnHeight = DensityUtil.dip2px(this, 50);
        whiteColor = Color.WHITE;

        // Only used to supply the user id for the local database query.
        user = AIDApplication.getInstance().getUser_2();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        dbprofilecreated = sp.getBoolean("dbprofilecreated", false);

        // Remote list callback: a JSON array is parsed into records, and both empty content and a
        // parse exception leave the list null, which onFinishLoadAllRecords reports as no records.
        allRecordsResponse = new DataResponseWrapper() {
            @Override
            public void onResponseContent(String jsonContent) {
                ArrayList<HealthFileRecord> healthFileRecordArrayList = null;

                if (!TextUtils.isEmpty(jsonContent)) {
                    Gson gson = new Gson();
                    try {
                        healthFileRecordArrayList = gson.fromJson(jsonContent, new TypeToken<List<HealthFileRecord>>() {
                        }.getType());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                onFinishLoadAllRecords(healthFileRecordArrayList);
            }

            @Override
            protected void onResponseFail(String failContent) {
                // Failure, network error and empty response all end in the same load-failed toast
                // after the wrapper's own handling.
                super.onResponseFail(failContent);
                T.showShort(AllRecordsActivity.this, "加载数据失败");
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                T.showShort(AllRecordsActivity.this, "加载数据失败");
            }

            @Override
            protected void onResponseEmpty() {
                super.onResponseEmpty();
                T.showShort(AllRecordsActivity.this, "加载数据失败");
            }

            @Override
            public void onDismissProgressDlg() {
                dismissOnLoading();
            }
        };

        // Overrides only success; getIntArg0 and getIntArg1 return the row position and record id
        // that deleteRecord stored before sending the request.
        deleteRecordResponse = new DataResponseWrapper() {
            @Override
            public void onResponseContent(String jsonContent) {
                onFinishDeleteRecord(getIntArg0(), getIntArg1());
            }

            @Override
            public void onDismissProgressDlg() {
                dismissOnLoading();
            }
        };
    }

    @Override
    protected void setupView(String title) {
        super.setupView(title);

        SwipeMenuCreator swipeListViewCretor = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // The menu has one item, so it is always index 0 in the click listener below.
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                deleteItem.setBackground(R.drawable.sel_foot_btn);// 背景
                deleteItem.setWidth(btnWidth);
                deleteItem.setHeight(btnHeight);
                deleteItem.setTitleColor(whiteColor);
                deleteItem.setTitle("删除");
                deleteItem.setTitleSize(18);
                menu.addMenuItem(deleteItem);
            }
        };
        lvListHaveAnim.getRefreshableView().setMenuCreator(swipeListViewCretor);
        lvListHaveAnim.getRefreshableView().setOnMenuItemClickListener(
                new SwipeMenuListView.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(int position, SwipeMenu menu,
                                                   int index) {
                        switch (index) {
                            case 0:
                                // Saved in a field because the dialog's confirm button runs later
                                // and reads it from there.
                                currRemovePosition = position;
                                showDeleteDialog(currRemovePosition);
                                break;
                        }
                        return false;
                    }
                });
    }

    @Override
    protected void addListener() {
        super.addListener();

        lvListHaveAnim.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (recordAdatper != null) {
                    // Item-click positions here run one ahead of adapter indices, so tapping
                    // position 1 opens adapter item 0.
                    toAddNewRecord((HealthFileRecord) recordAdatper.getItem(position - 1));
                }
            }
        });
    }

    /**
     * The createRecord false flag and the record extra put NewRecordActivity into editing this
     * record instead of creating one.
     */
    private void toAddNewRecord(HealthFileRecord healthFileRecord) {
        Intent intent = new Intent(this, NewRecordActivity.class);
        intent.putExtra("createRecord", false);
        intent.putExtra("title", "修改记录");
        intent.putExtra("healthFileRecord", healthFileRecord);
        startActivity(intent);
    }

    private void deleteRecord(int position) {
        // The wrapper's loading flag blocks a second delete while one is pending, and a null
        // adapter means nothing was loaded to delete.
        if (recordAdatper != null && !deleteRecordResponse.isLoading()) {
            deleteRecordResponse.setIsLoading(true);
            // Position and id are stored on the wrapper so the success callback knows which row
            // and record the response belongs to.
            deleteRecordResponse.setIntArg0(position);
            showOnLoading();
            deleteRecordResponse.setIntArg1(recordAdatper.getItem(position).id);
            DataService.deleteHealthRecord(recordAdatper.getItem(position).id, volley,
                    deleteRecordResponse);
        }
    }

    private void deleteDBRecord(final int rec_id) {
        // Task type 1 is the one whose Long result is passed to onFinishDeleteRecdDB; the id to
        // delete is set on the task before execute.
        DaoHealthFileTask deleteDBRecordTask = new DaoHealthFileTask(1, this) {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                isLoading = true;
                showOnLoading();
            }

            @Override
            protected void onPostExecute(Long aLong) {
                super.onPostExecute(aLong);

                // The result is reported only if the task is still of type 1.
                if (operateType == 1) {
                    onFinishDeleteRecdDB(aLong);
                }

                isLoading = false;
                dismissOnLoading();
            }
        };
        deleteDBRecordTask.rec_id = rec_id;
        deleteDBRecordTask.execute();
    }

    private void loadAllRecords() {
        if (dbprofilecreated) {
            JETLog.d("MyVolley", "loadDBAllRecords()");
            loadDBAllRecords();
        } else {
            JETLog.d("MyVolley", "loadAllRecords()");

            // Skips a new remote request while a previous one has not finished.
            if (!allRecordsResponse.isLoading()) {
                allRecordsResponse.setIsLoading(true);
                showOnLoading();
                DataService.getUserHealthFileRecords(volley, allRecordsResponse);
            }
        }
    }

    private void loadDBAllRecords() {
        // Type 4 fills the task's healthFileRecordArrayList, which onPostExecute hands to the same
        // finish method the remote path uses.
        DaoHealthFileTask loadDBAllRecordsTask = new DaoHealthFileTask(4, this) {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                isLoading = true;
                showOnLoading();
            }

            @Override
            protected void onPostExecute(Long aLong) {
                super.onPostExecute(aLong);

                if (operateType == 4) {
                    onFinishLoadAllRecords(healthFileRecordArrayList);
                }

                isLoading = false;
                dismissOnLoading();
            }
        };

        // A null user, or a uid that fails integer parsing, leaves user_id at its default, and the
        // task still runs.
        if (user != null) {
            try {
                loadDBAllRecordsTask.user_id = Integer.parseInt(user.uid);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        loadDBAllRecordsTask.execute();
    }

    private void onFinishLoadAllRecords(ArrayList<HealthFileRecord> healthFileRecordArrayList) {
        // On null or empty data the existing adapter is kept, so any earlier list stays on screen;
        // only non-empty data replaces it.
        if (healthFileRecordArrayList == null || healthFileRecordArrayList.size() == 0) {
            T.showShort(this, "暂无记录");
        } else {
            recordAdatper = new AllRecordsAdapter(healthFileRecordArrayList, this);
            lvListHaveAnim.setAdapter(recordAdatper);
        }
    }

    /**
     * The alarm is cancelled before removal because it reads the record at this position; removing
     * first would shift the next record into that slot.
     */
    private void onFinishDeleteRecord(int position, int rec_id) {
        if (recordAdatper != null) {
            cancelNoticeAlaram(recordAdatper.getItem(position));
            recordAdatper.dataLst.remove(position);
            recordAdatper.notifyDataSetChanged();
            // Local deletion runs only after the remote delete succeeded, using the id captured
            // when the request was sent.
            deleteDBRecord(rec_id);
        }
    }

    private void onFinishDeleteRecdDB(long result) {
        if (result > 0) {
            T.showShort(this, "删除本地数据记录成功");
        } else {
            T.showShort(this, "删除本地数据记录失败");
        }
    }

    /**
     * 删除记录，取消提醒闹钟
     */
    private void cancelNoticeAlaram(HealthFileRecord healthFileRecord) {
        // Only records with is_notice equal to 1 get an alarm cancelled.
        if (healthFileRecord.is_notice == 1) {
            AlarmManager alarm = (AlarmManager) getSystemService(ALARM_SERVICE);
            // The intent's component, action and create_datetime category decide which pending
            // broadcast is matched, so each record's alarm is told apart by its create_datetime.
            Intent intent = new Intent(this, RecordOneShotAlert.class);
            intent.setAction("NOTICE_ALARM_COLOCK");
            intent.addCategory(healthFileRecord.create_datetime);
            // Request code 0 together with the intent above identifies the pending broadcast that
            // the alarm manager is asked to cancel.
            PendingIntent pi = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            alarm.cancel(pi);
            T.showShort(this, "取消闹钟提醒:" + healthFileRecord.create_datetime);
        }
    }


    /**
     * The confirm button deletes currRemovePosition, the field, not this parameter; the swipe
     * listener passes the same value.
     */
    private void showDeleteDialog(int position) {
        final Dialog dialog = new Dialog(this, R.style.BottomDialog);
        View v = View.inflate(this, R.layout.dialog_normal, null);

        ((TextView) v.findViewById(R.id.tvRow1)).setText("确定移除此记录？");
        Button btnLeft = (Button) v.findViewById(R.id.btnLeft);
        Button btnRight = (Button) v.findViewById(R.id.btnRight);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the remote delete; the row stays in the list until that request succeeds.
                deleteRecord(currRemovePosition);
                dialog.dismiss();
            }
        });

        dialog.setContentView(v);
        dialog.show();
    }
}
