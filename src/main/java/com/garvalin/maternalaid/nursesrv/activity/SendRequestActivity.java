/*
 * Lets a user publish a request for a nurse and browse the requests already sent. A radio group
 * switches between the form and the list. The form collects a star level, a monthly wage range, a
 * service date span, an address and optional origin, age range and summary. A submit click runs
 * validateInput and then submitRequest, and two DataResponse callbacks route the server replies to
 * handleCodeContent and showNurseRequests. A push receiver registered in preInit and removed in
 * onDestroy works with the pendingRefresh flag to decide when the list is reloaded.
 */
package com.garvalin.maternalaid.nursesrv.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import at.technikum.mti.fancycoverflow.FancyCoverFlow;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garvalin.maternalaid.R;
import com.garvalin.maternalaid.activity.BaseToolbarRoboActivity;
import com.garvalin.maternalaid.bean.CodeContent;
import com.garvalin.maternalaid.bean.CustomMsg;
import com.garvalin.maternalaid.bean.JPushMessage;
import com.garvalin.maternalaid.nursesrv.adapter.NurseRequestAdapter;
import com.garvalin.maternalaid.nursesrv.adapter.StarMonthAdapter;
import com.garvalin.maternalaid.nursesrv.api.NurseRequestApi;
import com.garvalin.maternalaid.nursesrv.bean.NurseRequest;
import com.garvalin.maternalaid.push.MessageReceiver;
import com.garvalin.maternalaid.service.DataResponse;
import com.garvalin.maternalaid.util.DensityUtil;
import com.garvalin.maternalaid.util.T;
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

    /**
     * Static flag raised in onResume and lowered in onPause, so other code can read whether this
     * screen is in the foreground; every instance shares it.
     */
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

    /**
     * Backgrounds and text colours for the two submit states, loaded once in preInit so
     * enableSubmit and disableSubmit only swap them.
     */
    private Drawable enabledBackground;
    private Drawable disabledBackground;
    private int enabledTextColor;
    private int disabledTextColor;

    NurseRequestAdapter nurseAdapter;
    /**
     * Descriptions indexed by cover flow position; StarSelectListener reads entry position, so the
     * array needs at least as many entries as the star adapter has items.
     */
    String[] starMonthDescs;

    /**
     * Dates are kept as the integer form of yyyyMMdd text, so a larger number is a later day and
     * subtraction orders two dates, although the difference is not a count of days.
     */
    private SimpleDateFormat dateFormat;
    /**
     * Accepted start and end of the service span, set in setupView to today and one month ahead;
     * after that only checkDate overwrites them, when a pick passes its checks.
     */
    private int startDate;
    private int endDate;
    /**
     * Star level sent as the order type; StarSelectListener sets it to position + 1, so the first
     * cover flow item gives 1.
     */
    int orderType = 1;
    /**
     * Form values copied out of the inputs by validateInput; the optional ones become null when
     * blank, so submitRequest passes null instead of whitespace.
     */
    String address;
    private String nationPlace; // 籍贯
    private String summary;
    /**
     * Sent as start-end; when only one age field is filled, that age is used for both ends, and it
     * is null when both fields are blank.
     */
    private String ageRange; // 年龄范围

    /**
     * Each callback carries an isLoading flag that submitRequest and refreshRequests check, so a
     * tap while that flag is set starts no second request.
     */
    private DataResponse submitTask;
    private DataResponse refreshTask;

    private BroadcastReceiver pushReceiver;
    /**
     * Set after a successful submit, or by a type 2 push while the list is hidden;
     * RadioCheckListener clears it and reloads when the user switches to the list.
     */
    boolean pendingRefresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_requestnurses);
        String title = "";
        setupViewAddListener(title);

    }

    @Override
    protected void preInit() {
        super.preInit();
        // Registered during preInit, so pushes are handled for as long as the screen exists;
        // onDestroy unregisters it.
        registerPushReceiver();

        dateFormat = new SimpleDateFormat("yyyyMMdd");
        Resources res = getResources();
        enabledBackground = res.getDrawable(R.drawable.selector_rectbtn_magenta);
        disabledBackground = res.getDrawable(R.drawable.shape_rectbtn_magenta_press);
        enabledTextColor = res.getColor(R.color.white);
        disabledTextColor = res.getColor(R.color.white_btn_press_color);

        starMonthDescs = getResources().getStringArray(R.array.star_month_descs);

        // Both callbacks hold this activity and must exist before addListener or any request uses
        // them.
        submitTask = new SubmitCallback(this);
        refreshTask = new RefreshCallback(this);
    }

    @Override
    protected void setupView(String savedInstanceState) {
        super.setupView(savedInstanceState);

        int dp = 25;
        // Negative spacing of 25dp makes neighbouring cover flow items overlap.
        int spacing = DensityUtil.dip2px(this, dp);
        starCoverFlow.setSpacing(-spacing);
        StarMonthAdapter starMonthAdapter = new StarMonthAdapter(this);
        starCoverFlow.setAdapter(starMonthAdapter);

        int color = getResources().getColor(R.color.toolbar_color);

        // Colours the first character of each required-field tip in the toolbar colour; a span
        // over 0..1 needs each tip text to have at least one character.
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

        // The default start is today, stored as a yyyyMMdd integer.
        startDate = Integer.parseInt(dateFormat.format(calendar.getTime()));

        // Moves one month ahead for the default end. Calendar.MONTH counts from 0, so 1 is added
        // before the month is handed to the end picker.
        calendar.add(Calendar.MONTH, 1);
        int endMonth = calendar.get(Calendar.MONTH) + 1; // 月份 [0 - 11]
        endDate = Integer.parseInt(dateFormat.format(calendar.getTime()));
        endDatePicker.setDate(calendar.get(Calendar.YEAR), endMonth, calendar.get(Calendar.DAY_OF_MONTH));

        // Starts disabled; AddressTextWatcher enables submit once the address holds non-blank
        // text.
        disableSubmit();
    }

    /**
     * Enabled and clickable are toggled along with the look, so a disabled button neither reacts
     * to taps nor looks active.
     */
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
        // Checks run in this order: start date, end date, address, ages. The first failure returns
        // false, mostly after a toast, and only reaching the end sets result true. On the way it
        // fills address, nationPlace, summary and ageRange for submitRequest.
        boolean result = false;
        if (startDatePicker.getText() == null || TextUtils.isEmpty(startDatePicker.getText().toString()) || TextUtils.isEmpty(startDatePicker.getText().toString().trim())) {
            T.showShort(this, "请选择服务开始日期");
        } else {
            // checkDate(0) checks the start again against today and endDate; only a positive
            // result, which means the start was accepted and stored, lets validation continue.
            if (checkDate(0) > 0) {

                if (endDatePicker.getText() == null || TextUtils.isEmpty(endDatePicker.getText().toString()) || TextUtils.isEmpty(endDatePicker.getText().toString().trim())) {
                    T.showShort(this, "");
                } else {
                    if (checkDate(1) > 0) {

                        // A blank address ends validation here with no toast; AddressTextWatcher
                        // keeps the submit button disabled in that state.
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

                            // Ages are optional; each filled value must parse as an integer from
                            // 20 to 65 inclusive.
                            String start = startAgeInput.getText().toString();
                            String end = endAgeInput.getText().toString();

                            if (!TextUtils.isEmpty(start) && !TextUtils.isEmpty(start.trim())) {
                                if (!TextUtils.isEmpty(end) && !TextUtils.isEmpty(end.trim())) {
                                    if (Integer.parseInt(start) < 20 || Integer.parseInt(start) > 65) {
                                        T.showShort(this, "请输入20~65年龄范围");
                                        return result;
                                    }
                                    if (Integer.parseInt(end) < 20 || Integer.parseInt(end) > 65) {
                                        T.showShort(this, "请输入20~65年龄范围");
                                        return result;
                                    }

                                    // Example: start 30 with end 25 is rejected; start 25 with end
                                    // 30 gives ageRange 25-30.
                                    if (Integer.parseInt(start) > Integer.parseInt(end)) {
                                        T.showShort(this, "起始年龄不能大于结束年龄");
                                        return result;
                                    }
                                    ageRange = start + "-" + end;

                                } else {
                                    if (Integer.parseInt(start) < 20 || Integer.parseInt(start) > 65) {
                                        T.showShort(this, "请输入20~65年龄范围");
                                        return result;
                                    }

                                    // Only the start is filled, so it is used for both ends: 30
                                    // gives 30-30.
                                    ageRange = start + "-" + start;
                                }
                            } else if (!TextUtils.isEmpty(end) && !TextUtils.isEmpty(end.trim())) {
                                if (Integer.parseInt(end) < 20 || Integer.parseInt(end) > 65) {
                                    T.showShort(this, "请输入20~65年龄范围");
                                    return result;
                                }
                                // Only the end is filled, which mirrors the case above: 40 gives
                                // 40-40.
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

    /**
     * what selects the picker, 0 for the start and 1 for the end. A day before today returns a
     * negative value with a toast. Otherwise the start case returns endDate minus the pick, and
     * the end case returns the pick minus startDate. The pick is stored only when that gap is
     * positive. A parse failure is printed, and the value computed so far is returned.
     */
    private int checkDate(int what) {
        String checkText = what == 0 ? startDatePicker.getDate() : endDatePicker.getDate();
        int check = -1;
        try {
            // Slashes are stripped from the picker text so that it compares with the yyyyMMdd
            // integers.
            checkText = checkText.replace("/", "");
            String dateStr = dateFormat.format(new Date());
            check = Integer.parseInt(checkText) - Integer.parseInt(dateStr);

            // Picking today gives 0 here, which passes this check.
            if (check < 0) {
                T.showShort(this, "日期不能早于当前时间日期");
            } else {
                if (what == 0) {
                    // An endDate of 0 means there is no end to compare with, so the start is
                    // stored directly.
                    if (endDate > 0) {
                        check = endDate - Integer.parseInt(checkText);
                        if (check <= 0) {
                            T.showShort(this, "开始时间必须早于结束时间");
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
                            T.showShort(this, "结束时间必须晚于开始时间");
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
        // The receiver was registered in preInit; an unregister failure is only printed, so
        // destruction still goes on.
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
    protected void addListener() {
        super.addListener();
        // Each listener is a static nested class holding the activity, and reaches its
        // package-level fields and methods directly.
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
        // Ignores the call while the previous submit's loading flag is set. The wage range and the
        // service span are sent as begin-end strings: wage begin 3000 and end 5000 give 3000-5000.
        if (!submitTask.isLoading()) {
            submitTask.setIsLoading(true);
            showOnLoading();
            NurseRequestApi.sendRequest(orderType, rangeBar.getBeginValue() + "-" + rangeBar.getEndValue(), nationPlace, ageRange,
                    Integer.toString(startDate) + "-" + Integer.toString(endDate), address, summary, volley, submitTask);
        }
    }

    /**
     * Status 200 means success. Its content is the new request number, which opens the detail
     * screen, and pendingRefresh makes the list reload the next time it is shown. Any other status
     * shows content as the message when content is present. A null value, from a parse failure or
     * a network error, reaches the final branch.
     */
    private void handleCodeContent(CodeContent codeContent) {
        if (codeContent != null) {
            if (codeContent.code == 200) {
                T.showShort(this, "");
                pendingRefresh = true;
                if (!TextUtils.isEmpty(codeContent.content)) {
                    openRequestDetail(codeContent.content);
                }
            } else {
                if (TextUtils.isEmpty(codeContent.content)) {
                    T.showShort(this, "");
                } else {
                    T.showShort(this, codeContent.content);
                }
            }
        } else {
            T.showShort(this, "");
        }
    }

    /**
     * Requests the user's list; the reply reaches showNurseRequests through RefreshCallback.
     */
    final void refreshRequests() {
        if (!refreshTask.isLoading()) {
            refreshTask.setIsLoading(true);
            showOnLoading();
            NurseRequestApi.getRequests(volley, refreshTask);
        }
    }

    public void registerPushReceiver() {
        pushReceiver = new PushReceiver(this);
        IntentFilter pushIntentFilter = new IntentFilter();
        // The priority only matters for ordered delivery; only
        // MessageReceiver.MESSAGE_RECEIVED_ACTION is matched.
        pushIntentFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        pushIntentFilter.addAction(MessageReceiver.MESSAGE_RECEIVED_ACTION);
        registerReceiver(pushReceiver, pushIntentFilter);
    }

    private void handlePushMessage(JPushMessage jPushMessage) {
        // extras is JSON for CustomMsg. Only msg_type 2 leads to a reload, and malformed JSON is
        // caught and printed.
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

    /**
     * A null list changes nothing. The adapter is created once and reused through updateData
     * afterwards, and RadioCheckListener treats a null adapter as a list not yet loaded. This
     * method only shows the records icon.
     */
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

    /**
     * Passes the request number as the bill_sn extra; an empty number opens nothing.
     */
    private void openRequestDetail(String billSn) {
        if (!TextUtils.isEmpty(billSn)) {
            Intent intent = new Intent(this, RequestDetailActivity.class);
            intent.putExtra("bill_sn", billSn);
            startActivity(intent);
        }
    }

    /**
     * 发布需求的结果(CodeContent, 成功时content为需求单号)
     */
    private static class SubmitCallback extends DataResponse {
        private SendRequestActivity thiz;

        SubmitCallback(SendRequestActivity thiz) {
            this.thiz = thiz;
        }

        /**
         * A blank or unparsable body is passed on as null, so handleCodeContent shows its failure
         * branch.
         */
        @Override
        public void onResponse(String response) {
            super.onResponse(response);
            CodeContent codeContent = null;
            if (!TextUtils.isEmpty(response)) {
                try {
                    codeContent = new Gson().fromJson(response, CodeContent.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            thiz.handleCodeContent(codeContent);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);
            thiz.handleCodeContent(null);
        }

        /**
         * Hides the loading indicator that submitRequest showed.
         */
        @Override
        public void onDismissProgressDlg() {
            thiz.dismissOnLoading();
        }
    }

    /**
     * 我的需求列表
     */
    private static class RefreshCallback extends DataResponse {
        private SendRequestActivity thiz;

        RefreshCallback(SendRequestActivity thiz) {
            this.thiz = thiz;
        }

        @Override
        public void onResponse(String response) {
            super.onResponse(response);
            // The body is parsed as a JSON array of NurseRequest; a blank or unparsable body
            // leaves null, which showNurseRequests ignores.
            List<NurseRequest> requests = null;
            if (!TextUtils.isEmpty(response)) {
                try {
                    requests = new Gson().fromJson(response, new TypeToken<List<NurseRequest>>() {
                    }.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            thiz.showNurseRequests(requests);
        }

        @Override
        public void onDismissProgressDlg() {
            thiz.dismissOnLoading();
        }
    }

    /**
     * 推送的自定义消息, 附加字段交给handlePushMessage
     */
    private static class PushReceiver extends BroadcastReceiver {
        private SendRequestActivity thiz;

        PushReceiver(SendRequestActivity thiz) {
            this.thiz = thiz;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the extras string is copied into a new JPushMessage before it is handed on.
            JPushMessage jPushMessage = new JPushMessage();
            jPushMessage.extras = intent.getStringExtra(MessageReceiver.KEY_EXTRAS);
            thiz.handlePushMessage(jPushMessage);
        }
    }

    /**
     * 在 填写需求 和 我的需求 间切换; 列表第一次显示或有待刷新的回复、新发布的需求时重新加载
     */
    private static class RadioCheckListener implements RadioGroup.OnCheckedChangeListener {
        private SendRequestActivity thiz;

        RadioCheckListener(SendRequestActivity thiz) {
            this.thiz = thiz;
        }

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Switching to the list reloads it when no adapter exists yet or a refresh is pending;
            // the flag is cleared before the call.
            if (checkedId == R.id.rdbtn_myrequests_requestnurses) {
                thiz.contentLayout.setVisibility(View.GONE);
                thiz.nurseList.setVisibility(View.VISIBLE);
                if (thiz.nurseAdapter == null || thiz.pendingRefresh) {
                    thiz.pendingRefresh = false;
                    thiz.refreshRequests();
                }
            } else {
                thiz.nurseList.setVisibility(View.GONE);
                thiz.contentLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 选中第position项为 position+1 星, 并显示该星级的说明
     */
    private static class StarSelectListener implements AdapterView.OnItemSelectedListener {
        private SendRequestActivity thiz;

        StarSelectListener(SendRequestActivity thiz) {
            this.thiz = thiz;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            thiz.orderType = position + 1;
            // position indexes starMonthDescs directly, in step with orderType.
            thiz.starDescText.setText(thiz.starMonthDescs[position]);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    private static class RangeChangeListener implements RangeProgressBar.RangeChangeListener {
        private SendRequestActivity thiz;

        RangeChangeListener(SendRequestActivity thiz) {
            this.thiz = thiz;
        }

        @Override
        public void onRangeChanged(int begin, int end) {
            // Only the labels are updated; submitRequest reads the current values from rangeBar
            // itself.
            thiz.wageStartText.setText(Integer.toString(begin));
            thiz.wageEndText.setText(Integer.toString(end));
        }
    }

    /**
     * 开始日期: 不早于今天且早于结束日期才接受
     */
    private static class StartDatePickListener implements DatePickTxtView.OnDatePickCheckListener {
        private SendRequestActivity thiz;

        StartDatePickListener(SendRequestActivity thiz) {
            this.thiz = thiz;
        }

        @Override
        public boolean onDatePickCheck(int yearIndex, int monthIndex, int dayIndex) {
            // Accepts the pick only when checkDate returns a positive value: the start is today or
            // later and before endDate.
            return thiz.checkDate(0) > 0;
        }
    }

    /**
     * 结束日期: 不早于今天且晚于开始日期才接受
     */
    private static class EndDatePickListener implements DatePickTxtView.OnDatePickCheckListener {
        private SendRequestActivity thiz;

        EndDatePickListener(SendRequestActivity thiz) {
            this.thiz = thiz;
        }

        @Override
        public boolean onDatePickCheck(int yearIndex, int monthIndex, int dayIndex) {
            // Accepts the pick only when it is today or later and after startDate.
            return thiz.checkDate(1) > 0;
        }
    }

    /**
     * 填了地址才能提交
     */
    private static class AddressTextWatcher implements TextWatcher {
        private SendRequestActivity thiz;

        AddressTextWatcher(SendRequestActivity thiz) {
            this.thiz = thiz;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Text made only of whitespace counts as empty.
            if (s != null && s.toString().trim().length() > 0) {
                thiz.enableSubmit();
            } else {
                thiz.disableSubmit();
            }
        }
    }

    private static class SubmitClickListener implements View.OnClickListener {
        private SendRequestActivity thiz;

        SubmitClickListener(SendRequestActivity thiz) {
            this.thiz = thiz;
        }

        @Override
        public void onClick(View v) {
            // Validation also fills the fields that submitRequest sends, so it must run first.
            if (thiz.validateInput()) {
                thiz.submitRequest();
            }
        }
    }

    /**
     * 点我的需求中的一项打开其详情
     */
    private static class NurseItemClickListener2 implements AdapterView.OnItemClickListener {
        private SendRequestActivity thiz;

        NurseItemClickListener2(SendRequestActivity thiz) {
            this.thiz = thiz;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Clicks are ignored while the list has never been loaded.
            if (thiz.nurseAdapter != null) {
                thiz.openRequestDetail(thiz.nurseAdapter.getItem(position).bill_sn);
            }
        }
    }
}
