/*
 * Runs a sign-up screen that collects a phone number, a password, an optional verification code,
 * an optional invite code and a region site, then posts them through DataService.regist. The site
 * comes from the last one the application stored, or from AreaSelectActivity via onActivityResult.
 * The get-code button starts a CodeAsyncTask with a per-phone id. On success, a Timer posts one
 * message per second to the Handler, which relabels the button until the count reaches 0. A reply
 * with code "406" passes the phone and password on to login, either as this screen's result or by
 * starting LoginActivity.
 */
package com.garvalin.maternalaid.psninfo;

import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.garvalin.maternalaid.R;
import com.garvalin.maternalaid.activity.AIDApplication;
import com.garvalin.maternalaid.activity.AreaSelectActivity;
import com.garvalin.maternalaid.activity.BaseToolbarRoboActivity;
import com.garvalin.maternalaid.bean.ExeResult;
import com.garvalin.maternalaid.bean.RegionSite;
import com.garvalin.maternalaid.bean.RegistInfo;
import com.garvalin.maternalaid.service.DataResponse;
import com.garvalin.maternalaid.service.DataService;
import com.garvalin.maternalaid.util.StringUtils;
import com.garvalin.maternalaid.util.T;
import com.garvalin.maternalaid.util.UUIDGenerator;
import com.garvalin.maternalaid.widget.dialog.NormalProgressDlg;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import roboguice.inject.InjectView;

public class RegistActivity extends BaseToolbarRoboActivity {

    /**
     * These constants choose which DataService call doInBackground makes and which progress text
     * onPreExecute shows.
     */
    private static final int      TASK_TYPE_REQCODE    = 1;                           // 请求验证码
    private static final int      TASK_TYPE_VALIDCODE  = 2;                           // 校验验证码
    /**
     * The countdown starts here in seconds. The ticks carry 60, 59, … 0, so the button stays
     * locked for about 60 seconds.
     */
    private static final int      TIME_GAP             = 60;                          // 发送验证码间隔时间
    private DataResponse          registResponse;
    private NormalProgressDlg     progressDlg;
    private Resources             res;

    @InjectView(tag = "etphonenumber_regist")
    private EditText              etPhonenumber;
    @InjectView(tag = "etcode_regist")
    private EditText              etCode;
    @InjectView(tag = "etpassword_regist")
    private EditText              etPassword;
    @InjectView(tag = "etinvitecode_regist")
    private EditText              etInviteCode;
    @InjectView(tag = "btn_getcode_regist")
    private Button                btnGetCode;
    @InjectView(tag = "btn_submit_regist")
    private Button                btnSubmit;
    @InjectView(tag = "ll_yzm_regist")
    private LinearLayout          registlayout;
    @InjectView(tag = "ll_polt_regist")
    private LinearLayout          llRegionAddress;
    @InjectView(tag = "tvdistrict_regist")
    private TextView              tvDistrict;
    @InjectView(tag = "tvpolt_regist")
    private TextView              tvServicePoint;
    /**
     * A value of 1 shows the code row and makes the code required in checkCanRegist. Any other
     * value hides neither and requires nothing.
     */
    private int                   needvalidcode;
    private RegionSite            regionSite;
    private String                strInviteCode;
    /**
     * Repeat code requests for the same number reuse the id stored here for the life of this
     * activity.
     */
    private Map<String, String>   phone2UIDMap;

    private String phoneNum;
    private String passWd;
    private String code;
    private CodeAsyncTask         codeTask;

    private Timer                 timer;
    private final int             MSG_SEND_TIMELEFT   = 3;
    private Handler handler;
    /**
     * Decides whether a successful registration returns a result or starts LoginActivity.
     */
    private boolean               fromLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist);
        res = getResources();
        setupViewAddListener(res.getString(R.string.regist));
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown and drops queued ticks so no message touches the button after the
        // activity is gone.
        if (timer != null) {
            timer.cancel();
        }
        if (handler != null) {
            handler.removeMessages(MSG_SEND_TIMELEFT);
        }
        super.onDestroy();
    }

    @Override
    protected void preInit() {
        super.preInit();
        Intent intent = getIntent();
        if (intent != null) {
            fromLogin = intent.getBooleanExtra("fromLogin", false);
        }
        // The first countdown uses this Timer. Later countdowns get a new one in countDownBegin,
        // because the handler cancels it at 0 and a cancelled java.util.Timer cannot schedule
        // again.
        timer = new Timer();
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_SEND_TIMELEFT) {
                    // arg1 holds the seconds left, shown as the number followed by the prompt
                    // suffix.
                    btnGetCode.setText(msg.arg1 + res.getString(R.string.delay_login_prompt));
                    // At 0 the button gets its normal label back and the timer is cancelled, so
                    // the count never goes negative.
                    if (msg.arg1 == 0) {
                        btnGetCode.setClickable(true);
                        btnGetCode.setEnabled(true);
                        btnGetCode.setText(res.getString(R.string.get_valid_code));
                        timer.cancel();
                    }
                }
            }
        };
        needvalidcode = AIDApplication.getInstance().needValidCode();
        regionSite = AIDApplication.getInstance().getLastRegionSite();
        phone2UIDMap = new HashMap<String, String>();
        // An empty reply or malformed JSON leaves regist null, which onFinishRegist reports as a
        // failed registration.
        registResponse = new DataResponse() {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                ExeResult regist = null;
                if (!TextUtils.isEmpty(response)) {
                    try {
                        Gson gson = new Gson();
                        regist = gson.fromJson(response, ExeResult.class);
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                }
                onFinishRegist(regist);
            }

            @Override
            public void onDismissProgressDlg() {
                dismissOnLoading();
            }
        };
    }

    @Override
    protected void setupView(String strTitle) {
        super.setupView(strTitle);
        if (needvalidcode == 1) {
            registlayout.setVisibility(View.VISIBLE);
        }
        // A tag of true tells countDownBegin that this is the first countdown, so it can reuse the
        // Timer from preInit.
        btnGetCode.setTag(Boolean.valueOf(true));
        progressDlg = new NormalProgressDlg(this);
        if (regionSite != null) {
            if (!TextUtils.isEmpty(regionSite.district_name))
                tvDistrict.setText(regionSite.district_name);
            if (!TextUtils.isEmpty(regionSite.name))
                tvServicePoint.setText(regionSite.name);
        }
    }

    @Override
    protected void addListener() {
        super.addListener();
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkCanRegist()) {
                    submitRegist();
                }
            }
        });
        llRegionAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toAreaSelect();
            }
        });
        btnGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneNum = etPhonenumber.getText().toString();
                if (phoneNum == null || phoneNum.equals("")) {
                    Toast.makeText(RegistActivity.this, "请输入手机号", Toast.LENGTH_LONG).show();
                    return;
                }
                // The button is disabled before the request so it can't be tapped twice. It is
                // enabled again when the request fails or when the countdown reaches 0.
                if (StringUtils.isPhoneNumber(phoneNum)) {
                    btnGetCode.setEnabled(false);
                    btnGetCode.setClickable(false);
                    // The same number keeps the id from its first request. A new id is made and
                    // stored only for an unseen number.
                    String uuid = phone2UIDMap.get(phoneNum);
                    if (uuid == null) {
                        uuid = UUIDGenerator.getFixNumUUID(16);
                        phone2UIDMap.put(phoneNum, uuid);
                    }
                    codeTask = new CodeAsyncTask(TASK_TYPE_REQCODE);
                    // The parameter order (phone, then id) must match params[0] and params[1] in
                    // doInBackground.
                    codeTask.execute(phoneNum, uuid);
                } else {
                    Toast.makeText(RegistActivity.this, "请输入合法手机号", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private boolean checkCanRegist() {
        // A missing site, or an id that is empty or only whitespace, blocks registration before
        // any field is read.
        if (regionSite == null || TextUtils.isEmpty(regionSite.id)
                || TextUtils.isEmpty(regionSite.id.trim())) {
            T.showShort(this, "请选择注册项目点");
            return false;
        } else {
            // The checks run in order: phone empty, phone format, password empty, then code empty
            // when needed. The first failure shows a toast and returns false. Values read here are
            // kept in fields that submitRegist uses.
            phoneNum = etPhonenumber.getText().toString();
            passWd = etPassword.getText().toString();
            if (phoneNum != null && "".equals(phoneNum)) {
                T.showShort(this, "手机号码不能为空");
                return false;
            }
            if (!StringUtils.isPhoneNumber(phoneNum)) {
                T.showShort(this, "请输入正确的手机号码");
                return false;
            }
            if (passWd != null && "".equals(passWd)) {
                T.showShort(this, "密码不能为空");
                return false;
            }
            if (needvalidcode == 1) {
                code = etCode.getText().toString();
                if (code != null && "".equals(code)) {
                    T.showShort(this, "验证码不能为空");
                    return false;
                }
            }
            // Reset to null so an invite code from an earlier attempt is not sent. A non-empty
            // entry must be exactly 6 characters, so "12345" is rejected.
            strInviteCode = null;
            if (!TextUtils.isEmpty(etInviteCode.getText().toString())) {
                strInviteCode = etInviteCode.getText().toString();
                if (strInviteCode.length() != 6) {
                    T.showShort(this, "请输入6位邀请码");
                    return false;
                } else {
                    strInviteCode = etInviteCode.getText().toString();
                }
            }
            return true;
        }
    }

    /**
     * Relies on phoneNum, passWd, code and strInviteCode having just been set by checkCanRegist.
     */
    private void submitRegist() {
        RegistInfo info = new RegistInfo();
        if (regionSite != null) {
            info.city_id = regionSite.city_id;
            info.dist_id = regionSite.district_id;
            info.area_id = regionSite.id;
            // Joins city, district and site names with no separator and skips null parts. City
            // "A", district null and site "C" give "AC".
            info.address = "";
            if (regionSite.city_name != null)
                info.address += regionSite.city_name;
            if (regionSite.district_name != null)
                info.address += regionSite.district_name;
            if (regionSite.name != null)
                info.address += regionSite.name;
        }
        info.password = passWd;
        info.mobile = phoneNum;
        info.username = phoneNum;
        info.code = code;
        info.invitation_code = strInviteCode;
        // A request is sent only when registResponse is not already marked as loading, so repeated
        // taps do not send it twice.
        if (!registResponse.isLoading()) {
            registResponse.setIsLoading(true);
            showOnLoading();
            DataService.regist(info, volley, registResponse);
        }
    }

    private void toAreaSelect() {
        Intent intent = new Intent(this, AreaSelectActivity.class);
        // Request code 3 is the one onActivityResult checks for.
        intent.putExtra("fromWhere", 3);
        startActivityForResult(intent, 3);

    }

    private void saveDistrictArea() {

    }

    private void onFinishRegist(ExeResult regist) {
        dismissOnLoading();
        if (regist == null) {
            T.showShort(this, "注册失败");
        } else {
            // "406" is treated as success. The server message is shown when present, otherwise a
            // default success text.
            if ("406".equals(regist.code)) {
                if (TextUtils.isEmpty(regist.message)) {
                    T.showShort(this, "注册成功");
                } else {
                    T.showShort(this, regist.message);
                }
                Intent intent = new Intent();
                intent.putExtra("user_name", phoneNum);
                intent.putExtra("password", passWd);
                // When opened from login, the credentials go back as the result. Otherwise
                // LoginActivity starts with them plus a fromRegist flag. Both paths then leave
                // this screen.
                if (fromLogin) {
                    setResult(RESULT_OK, intent);
                } else {
                    intent.setClass(this, LoginActivity.class);
                    intent.putExtra("fromRegist", true);
                    startActivity(intent);
                }
                popupCurrActivity();
            } else {
                if (TextUtils.isEmpty(regist.message)) {
                    T.showShort(this, "注册失败");
                } else {
                    T.showShort(this, regist.message);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Labels change only for request 3 with RESULT_OK and regionChanged set. If the returned
        // site is null, regionSite becomes null and checkCanRegist will refuse.
        if (resultCode == RESULT_OK && requestCode == 3 && data != null) {
            boolean regionChanged = data.getBooleanExtra("regionChanged", false);
            if (regionChanged) {
                regionSite = data.getParcelableExtra("regionSite");
                if (regionSite != null) {
                    if (TextUtils.isEmpty(regionSite.district_name)) {
                        tvDistrict.setText("");
                    } else {
                        tvDistrict.setText(regionSite.district_name);
                    }

                    if (TextUtils.isEmpty(regionSite.name)) {
                        tvServicePoint.setText("");
                    } else {
                        tvServicePoint.setText(regionSite.name);
                    }
                }
            }
        }
    }

    private void countDownBegin() {
        // The tag was set in setupView. Unboxing it assumes it is always a Boolean.
        Boolean ifFirstClick = (Boolean) btnGetCode.getTag();
        btnGetCode.setEnabled(false);
        btnGetCode.setClickable(false);
        if (ifFirstClick) {
            btnGetCode.setTag(Boolean.valueOf(false));
        } else {
            // After the first countdown the old Timer was cancelled by the handler, so a fresh one
            // is needed to schedule again.
            timer = null;
            timer = new Timer();
        }
        UpdateTimeTask timeTask = new UpdateTimeTask(TIME_GAP);
        // Zero delay shows 60 at once, then one tick per second.
        timer.scheduleAtFixedRate(timeTask, 0, 1000);
    }

    /**
     * Runs on the Timer thread and only posts messages, leaving all button changes to the handler.
     */
    private class UpdateTimeTask extends TimerTask {

        private int timeGap;

        public UpdateTimeTask(int timeGap) {
            this.timeGap = timeGap;
        }

        @Override
        public void run() {
            Message msg = Message.obtain(handler, MSG_SEND_TIMELEFT);
            // Sends the current value and then decrements, so the ticks read 60, 59, … 0.
            msg.arg1 = timeGap--;
            msg.sendToTarget();
        }
    }

    /**
     * The task reads params by position: phone and uuid for TASK_TYPE_REQCODE, three values for
     * TASK_TYPE_VALIDCODE. A null result dismisses the dialog, enables the get-code button again
     * for a code request, and shows no message.
     */
    class CodeAsyncTask extends AsyncTask<String, String, ExeResult> {

        private int taskType;

        public CodeAsyncTask(int taskType) {
            this.taskType = taskType;
        }

        @Override
        protected void onPreExecute() {
            if (taskType == TASK_TYPE_REQCODE) {
                progressDlg.setContent("正在请求验证码...");
                progressDlg.show();
            } else if (taskType == TASK_TYPE_VALIDCODE) {
                progressDlg.setContent("正在校验验证码...");
                progressDlg.show();
            }
        }

        @Override
        protected void onPostExecute(ExeResult result) {
            // The dialog is closed before the result is checked, so it never stays open.
            if (progressDlg.isShowing()) {
                progressDlg.dismiss();
            }
            if (result != null) {
                if (taskType == TASK_TYPE_VALIDCODE) {
                    Toast.makeText(RegistActivity.this, result.detail, Toast.LENGTH_LONG).show();
                } else if (taskType == TASK_TYPE_REQCODE) {
                    // Only a successful code request starts the countdown. A failed one unlocks
                    // the button at once and shows the detail.
                    if (result.success) {
                        countDownBegin();
                        Toast.makeText(RegistActivity.this, "验证码已发送", Toast.LENGTH_LONG).show();
                    } else {
                        btnGetCode.setEnabled(true);
                        btnGetCode.setClickable(true);
                        Toast.makeText(RegistActivity.this, "操作失败:" + result.detail, Toast.LENGTH_LONG)
                                .show();
                    }
                }
            } else if (taskType == TASK_TYPE_REQCODE) {
                btnGetCode.setEnabled(true);
                btnGetCode.setClickable(true);
            }
        }

        @Override
        protected ExeResult doInBackground(String... params) {
            ExeResult result = null;
            if (taskType == TASK_TYPE_REQCODE) {
                // params[2] is used only for a validation task. Other task types return null.
                result = DataService.sendCodeReq(params[0], params[1]);
            } else if (taskType == TASK_TYPE_VALIDCODE) {
                result = DataService.validCode(params[0], params[1], params[2]);
            }
            return result;
        }
    }
}
