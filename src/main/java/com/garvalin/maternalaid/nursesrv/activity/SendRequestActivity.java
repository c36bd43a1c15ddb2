package com.garvalin.maternalaid.nursesrv.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import at.technikum.mti.fancycoverflow.FancyCoverFlow;

import com.google.gson.Gson;
import com.garvalin.maternalaid.R;
import com.garvalin.maternalaid.activity.BaseToolbarRoboActivity;
import com.garvalin.maternalaid.bean.CodeContent;
import com.garvalin.maternalaid.bean.CustomMsg;
import com.garvalin.maternalaid.bean.JPushMessage;
import com.garvalin.maternalaid.nursesrv.adapter.NurseRequestAdapter;
import com.garvalin.maternalaid.nursesrv.adapter.StarMonthAdapter;
import com.garvalin.maternalaid.nursesrv.api.NurseRequestApi;
import com.garvalin.maternalaid.nursesrv.bean.NurseRequest;
import com.garvalin.maternalaid.push.PushBroadcastReceiver;
import com.garvalin.maternalaid.service.RequestTask;
import com.garvalin.maternalaid.util.DensityUtil;
import com.garvalin.maternalaid.util.ToastUtil;
import com.garvalin.maternalaid.widget.DatePickTxtView;
import com.garvalin.maternalaid.widget.RangeProgressBar;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * 发布需求
 */
public class SendRequestActivity extends BaseToolbarRoboActivity {

    public static boolean resumed = false;
    @InjectView(tag = "rdgp_requestnurses")
    private RadioGroup requestRadioGroup;

    @InjectView(tag = "ll_writerequest")
    LinearLayout contentLayout;
    @InjectView(tag = "lv_requestnurses")
    ListView nurseList;
    @InjectView(tag = "tvempty_requestnurses")
    private TextView emptyText;

    @InjectView(tag = "tvtipstarchose_writerequest")
    private TextView tipStarChoose;
    @InjectView(tag = "tvstardesc_nursequery")
    TextView starDescText;
    @InjectView(tag = "fancycoverflow_stars_requestnurse")
    FancyCoverFlow starCoverFlow;
    @InjectView(tag = "tvwagestart_writerequest")
    TextView wageStartText;
    @InjectView(tag = "tvtipwage_writerequest")
    private TextView tipWageText;
    @InjectView(tag = "tvwageend_writerequest")
    TextView wageEndText;
    @InjectView(tag = "rangebar_writerequest")
    private RangeProgressBar rangeBar;
    @InjectView(tag = "tvtip_servicedate_writereqeust")
    private TextView tipServiceDate;
    @InjectView(tag = "tv_startdate_writerequest")
    private DatePickTxtView startDatePicker;
    @InjectView(tag = "tv_enddate_writerequest")
    private DatePickTxtView endDatePicker;
    @InjectView(tag = "tvtip_address_writereqeust")
    private TextView tipAddress;
    @InjectView(tag = "et_address_writerequest")
    EditText addressInput;
    @InjectView(tag = "et_nationplace_writerequest")
    private EditText nationPlaceInput; // 籍贯地选填
    @InjectView(tag = "et_startage_writerequest")
    private EditText startAgeInput; // 起始年龄（选填）
    @InjectView(tag = "et_endage_writerequest")
    private EditText endAgeInput; // 结束年龄（选填）
    @InjectView(tag = "et_summary_writerequest")
    private EditText summaryInput;
    @InjectView(tag = "ivhasrecords_requestnurses")
    private ImageView hasRecordsIcon;

    @InjectView(tag = "rlsubmit_writerequest")
    private RelativeLayout submitLayout;
    @InjectView(tag = "tvsubmit_writerequest")
    private TextView submitText;

    private Drawable enabledBackground;
    private Drawable disabledBackground;
    private int enabledTextColor;
    private int disabledTextColor;

    NurseRequestAdapter nurseAdapter;
    String[] starMonthDescs;

    private SimpleDateFormat dateFormat;
    private int startDate;
    private int endDate;
    int orderType = 1;
    String address;
    private String nationPlace; // 籍贯
    private String summary;
    private String ageRange; // 年龄范围

    private RequestTask submitTask;
    private RequestTask refreshTask;

    private PushBroadcastReceiver pushReceiver;
    boolean pendingRefresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_requestnurses);
        String title = "";
        setToolbarTitle(title);

    }

    @Override
    protected void initData() {
        super.initData();
        registerPushReceiver();

        dateFormat = new SimpleDateFormat("");
        Resources res = getResources();
        enabledBackground = res.getDrawable(R.drawable.selector_rectbtn_magenta);
        disabledBackground = res.getDrawable(R.drawable.shape_rectbtn_magenta_press);
        enabledTextColor = res.getColor(R.color.white);
        disabledTextColor = res.getColor(R.color.white_btn_press_color);

        starMonthDescs = getResources().getStringArray(R.array.star_month_descs);

        submitTask = new SubmitCallback(this);
        refreshTask = new RefreshCallback(this);
    }

    @Override
    protected void initViews(String savedInstanceState) {
        super.initViews(savedInstanceState);

        int dp = 25;
        int spacing = DensityUtil.dpToPx(this, dp);
        starCoverFlow.setSpacing(-spacing);
        StarMonthAdapter starMonthAdapter = new StarMonthAdapter(this);
        starCoverFlow.setAdapter(starMonthAdapter);

        int color = getResources().getColor(R.color.toolbar_color);

        SpannableString starSpan = new SpannableString(tipStarChoose.getText());
        ForegroundColorSpan starColorSpan = new ForegroundColorSpan(color);
        starSpan.setSpan(starColorSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tipStarChoose.setText(starSpan);

        SpannableString wageSpan = new SpannableString(tipWageText.getText());
        ForegroundColorSpan wageColorSpan = new ForegroundColorSpan(color);
        wageSpan.setSpan(wageColorSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tipWageText.setText(wageSpan);


        SpannableString serviceDateSpan = new SpannableString(tipServiceDate.getText());
        ForegroundColorSpan serviceDateColorSpan = new ForegroundColorSpan(color);
        serviceDateSpan.setSpan(serviceDateColorSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tipServiceDate.setText(serviceDateSpan);

        SpannableString tipAddressSpan = new SpannableString(tipAddress.getText());
        ForegroundColorSpan tipAddressColorSpan = new ForegroundColorSpan(color);
        tipAddressSpan.setSpan(tipAddressColorSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tipAddress.setText(tipAddressSpan);

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());

        int month = calendar.get(Calendar.MONTH) + 1; // 月份 [0 - 11]
        String monthText = month < 10 ? ("0" + month) : month + "";
        startDate = Integer.parseInt(calendar.get(Calendar.YEAR) + "" + monthText + calendar.get(Calendar.DAY_OF_MONTH));

        calendar.add(Calendar.MONTH, 1);
        int endMonth = calendar.get(Calendar.MONTH) + 1; // 月份 [0 - 11]
        String endMonthText = endMonth < 10 ? ("0" + endMonth) : endMonth + "";
        endDate = Integer.parseInt(calendar.get(Calendar.YEAR) + "" + endMonthText + calendar.get(Calendar.DAY_OF_MONTH));
        endDatePicker.setDate(calendar.get(Calendar.YEAR), endMonth, calendar.get(Calendar.DAY_OF_MONTH));

        disableSubmit();
    }

    final void enableSubmit() {
        submitLayout.setEnabled(true);
        submitLayout.setClickable(true);
        submitLayout.setBackgroundDrawable(enabledBackground);
        submitText.setTextColor(enabledTextColor);
    }

    final void disableSubmit() {
        submitLayout.setEnabled(false);
        submitLayout.setClickable(false);
        submitLayout.setBackgroundDrawable(disabledBackground);
        submitText.setTextColor(disabledTextColor);
    }

    /**
     * 校验输入项
     *
     * @return true-校验通过  false-校验失败
     */
    final boolean validateInput() {
        boolean result = false;
        if (startDatePicker.getText() == null || TextUtils.isEmpty(startDatePicker.getText().toString()) || TextUtils.isEmpty(startDatePicker.getText().toString().trim())) {
            ToastUtil.show(this, "请选择服务开始日期");
        } else {
            if (checkDate(0) > 0) {

                if (endDatePicker.getText() == null || TextUtils.isEmpty(endDatePicker.getText().toString()) || TextUtils.isEmpty(endDatePicker.getText().toString().trim())) {
                    ToastUtil.show(this, "");
                } else {
                    if (checkDate(0) > 0) {

                        if (addressInput.getText() != null)
                            address = addressInput.getText().toString();
                        if (TextUtils.isEmpty(address) || TextUtils.isEmpty(address.trim())) {
                            return result;
                        } else {

                            if (nationPlaceInput.getText() != null) {
                                nationPlace = nationPlaceInput.getText().toString();
                                if (nationPlace == null || TextUtils.isEmpty(nationPlace) || TextUtils.isEmpty(nationPlace.trim())) {
                                    nationPlace = null;
                                }
                            } else {
                                nationPlace = null;
                            }

                            if (summaryInput.getText() != null) {
                                summary = summaryInput.getText().toString();
                                if (summary == null || TextUtils.isEmpty(summary) || TextUtils.isEmpty(summary.trim())) {
                                    summary = null;
                                }
                            } else {
                                summary = null;
                            }

                            String start = startAgeInput.getText().toString();
                            String end = endAgeInput.getText().toString();

                            if (!TextUtils.isEmpty(start) && !TextUtils.isEmpty(start.trim())) {
                                if (!TextUtils.isEmpty(end) && !TextUtils.isEmpty(end.trim())) {
                                    if (Integer.parseInt(start) < 20 || Integer.parseInt(start) > 65) {
                                        ToastUtil.show(this, "请输入20~65年龄范围");
                                        return result;
                                    }
                                    if (Integer.parseInt(end) < 20 || Integer.parseInt(end) > 65) {
                                        ToastUtil.show(this, "请输入20~65年龄范围");
                                        return result;
                                    }

                                    if (Integer.parseInt(start) > Integer.parseInt(end)) {
                                        ToastUtil.show(this, "起始年龄不能大于结束年龄");
                                        return result;
                                    }
                                    ageRange = start + "-" + end;

                                } else {
                                    if (Integer.parseInt(start) < 20 || Integer.parseInt(start) > 65) {
                                        ToastUtil.show(this, "请输入20~65年龄范围");
                                        return result;
                                    }

                                    ageRange = start + "-" + start;
                                }
                            } else if (!TextUtils.isEmpty(end) && !TextUtils.isEmpty(end.trim())) {
                                if (Integer.parseInt(end) < 20 || Integer.parseInt(end) > 65) {
                                    ToastUtil.show(this, "请输入20~65年龄范围");
                                    return result;
                                }
                                ageRange = end + "-" + end;
                            } else {
                                ageRange = null;
                            }
                        }
                        result = true;
                    }
                }
            }
        }
        return result;
    }

    private int checkDate(int what) {
        String checkText = what == 0 ? startDatePicker.getDate() : endDatePicker.getDate();
        int check = -1;
        try {
            checkText = checkText.replace("/", "");
            String dateStr = dateFormat.format(new Date());
            check = Integer.parseInt(checkText) - Integer.parseInt(dateStr);

            if (check < 0) {
                ToastUtil.show(this, "日期不能早于当前时间日期");
            } else {
                if (what == 0) {
                    if (endDate > 0) {
                        check = endDate - Integer.parseInt(checkText);
                        if (check <= 0) {
                            ToastUtil.show(this, "开始时间必须早于结束时间");
                        } else {
                            startDate = Integer.parseInt(checkText);
                        }
                    } else {
                        startDate = Integer.parseInt(checkText);
                    }
                } else if (what == 1) {
                    if (startDate > 0) {
                        check = Integer.parseInt(checkText) - startDate;
                        if (check <= 0) {
                            ToastUtil.show(this, "结束时间必须晚于开始时间");
                        } else {
                            endDate = Integer.parseInt(checkText);
                        }
                    } else {
                        endDate = Integer.parseInt(checkText);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return check;
    }

    @Override
    protected void onResume() {
        resumed = true;
        super.onResume();
    }

    @Override
    protected void onPause() {
        resumed = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (pushReceiver != null) {
            try {
                unregisterReceiver(pushReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        requestRadioGroup.setOnCheckedChangeListener(new RadioCheckListener(this));
        starCoverFlow.setOnItemSelectedListener(new StarSelectListener(SendRequestActivity.this));
        // 月工资范围选择
        rangeBar.setRangeChangeListener(new RangeChangeListener(SendRequestActivity.this));
        startDatePicker.setOnDatePickCheckListener(new StartDatePickListener(SendRequestActivity.this));
        endDatePicker.setOnDatePickCheckListener(new EndDatePickListener(SendRequestActivity.this));
        addressInput.addTextChangedListener(new AddressTextWatcher(SendRequestActivity.this));
        submitLayout.setOnClickListener(new SubmitClickListener(SendRequestActivity.this));
        nurseList.setOnItemClickListener(new NurseItemClickListener2(SendRequestActivity.this));
    }

    /**
     * 提交保存需求
     */
    final void submitRequest() {
        if (!submitTask.isRunning()) {
            submitTask.setRunning(true);
            showProgress();
            NurseRequestApi.sendRequest(orderType, rangeBar.getBeginValue() + "" + rangeBar.getEndValue(), nationPlace, ageRange,
                    Integer.toString(startDate) + "" + Integer.toString(endDate), address, null, requestQueue, submitTask);
        }
    }

    private void handleCodeContent(CodeContent codeContent) {
        if (codeContent != null) {
            if (codeContent.code == 200) {
                ToastUtil.show(this, "");
                if (!TextUtils.isEmpty(codeContent.content)) {
                    openRequestDetail(codeContent.content);
                }
            } else {
                if (TextUtils.isEmpty(codeContent.content)) {
                    ToastUtil.show(this, "");
                } else {
                    ToastUtil.show(this, codeContent.content);
                }
            }
        } else {
            ToastUtil.show(this, "");
        }
    }

    final void refreshRequests() {
        if (!refreshTask.isRunning()) {
            refreshTask.setRunning(true);
            showProgress();
            NurseRequestApi.getRequests(requestQueue, refreshTask);
        }
    }

    public void registerPushReceiver() {
        pushReceiver = new PushReceiver(this);
        IntentFilter pushIntentFilter = new IntentFilter();
        pushIntentFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        pushIntentFilter.addAction("com.garvalin.nurseterminal.push.MESSAGE_RECEIVED_ACTION");
        registerReceiver(pushReceiver, pushIntentFilter);
    }

    private void handlePushMessage(JPushMessage jPushMessage) {
        if (jPushMessage != null && !TextUtils.isEmpty(jPushMessage.extras)) {
            try {
                Gson gson = new Gson();
                CustomMsg customMsg = gson.fromJson(jPushMessage.extras, CustomMsg.class);
                if (customMsg != null) {
                    if (customMsg.msg_type == 2) {
                        // 列表不可见时延后刷新
                        if (nurseList.getVisibility() == View.VISIBLE) {
                            refreshRequests();
                        } else {
                            pendingRefresh = true;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    private void showNurseRequests(List<NurseRequest> requests) {
        if (requests != null) {
            if (requests.size() > 0) {
                hasRecordsIcon.setVisibility(View.VISIBLE);
            }
            if (nurseAdapter == null) {
                nurseAdapter = new NurseRequestAdapter(requests, this);
                nurseList.setAdapter(nurseAdapter);
            } else {
                nurseAdapter.updateData(requests);
            }
        }
    }

    private void openRequestDetail(String billSn) {
        if (!TextUtils.isEmpty(billSn)) {
            Intent intent = new Intent(this, RequestDetailActivity.class);
            intent.putExtra("bill_sn", billSn);
            startActivity(intent);
        }
    }
}
