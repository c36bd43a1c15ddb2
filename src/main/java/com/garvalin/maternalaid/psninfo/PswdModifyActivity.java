/*
 * Changes the user's password from three text fields: the old password, the new one and a
 * confirmation. The submit click first hides the keyboard, checkSubmit validates the fields and
 * stores their text in fields, and UpdPassowdTask sends the old and new password through
 * DataService.modifyPassword off the UI thread. onFinishModifyPswd then shows the outcome and, on
 * code "205", leaves the screen through onClickBtnBack. addListener uses btnSubmit, which
 * setupView assigns, so the views must be found before listeners are attached.
 */
package com.garvalin.maternalaid.psninfo;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.garvalin.maternalaid.R;
import com.garvalin.maternalaid.activity.BaseToolbarRoboActivity;
import com.garvalin.maternalaid.bean.ExeResult;
import com.garvalin.maternalaid.service.DataService;
import com.garvalin.maternalaid.util.T;

public class PswdModifyActivity extends BaseToolbarRoboActivity {
    private EditText etOldPswd;
    private EditText etNewPswd;
    private EditText etConfirmNewPswd;
    private Button btnSubmit;
    private UpdPassowdTask pswdTask;
    /**
     * Set by checkSubmit on each submit and read by the click handler right after to build the
     * task parameters.
     */
    private String oldPassword;
    private String newPassword;
    private String newConfirmPswd;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mdy_password);
        setupViewAddListener(getResources().getString(R.string.password_modify));
    }

    /**
     * 隐藏软键盘
     */
    private void hideSoftInput() {
        // Hides the keyboard from each field's window in turn, so whichever field had focus loses
        // it.
        InputMethodManager imm = (InputMethodManager) etOldPswd.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etOldPswd.getWindowToken(), 0);

        imm = (InputMethodManager) etNewPswd.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etNewPswd.getWindowToken(), 0);

        imm = (InputMethodManager) etConfirmNewPswd.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etConfirmNewPswd.getWindowToken(), 0);
    }

    /**
     * Checks run in order, and only the first failure shows its toast. Blank means empty after
     * trim, so "   " is rejected. The match check compares untrimmed text, so "abc " and "abc"
     * count as different, and the untrimmed values are what get sent.
     */
    private boolean checkSubmit() {
        boolean checkResult = false;
        oldPassword = etOldPswd.getText().toString();
        newPassword = etNewPswd.getText().toString();
        newConfirmPswd = etConfirmNewPswd.getText().toString();

        if (oldPassword == null || oldPassword.trim().equals("")) {
            T.showShort(this, "旧密码不允许为空");
        } else if (newPassword == null || newPassword.trim().equals("")) {
            T.showShort(this, "新密码不允许为空");
        } else if (newConfirmPswd == null
                || newConfirmPswd.trim().equals("")) {
            T.showShort(this, "确认新密码不允许为空");
        } else if (!newPassword.equals(newConfirmPswd)) {
            T.showShort(this, "两次新密码不一致,请重新输入");
        } else {
            checkResult = true;
        }

        return checkResult;
    }

    @Override
    protected void setupView(final String title) {
        super.setupView(title);
        etOldPswd = (EditText) findViewById(R.id.et_oldpswd_pswdmodify);
        etNewPswd = (EditText) findViewById(R.id.et_newpswd_pswdmodify);
        etConfirmNewPswd = (EditText) findViewById(R.id.et_confirmnewpswd_pswdmodify);
        btnSubmit = (Button) findViewById(R.id.btn_submit_pswdmodify);
    }

    @Override
    protected void onClickBtnBack() {
        // Hides the keyboard before leaving so it does not stay open over the previous screen.
        hideSoftInput();
        super.onClickBtnBack();
    }

    /**
     * Code "205" is the only success. A non-empty server message is preferred over the default
     * text in both outcomes, and only success closes the screen.
     */
    private void onFinishModifyPswd(final ExeResult result) {
        if (result == null) {
            T.showShort(this, "密码修改失败");
        } else if ("205".equals(result.code)) {
            if (TextUtils.isEmpty(result.message)) {
                T.showShort(this, "密码修改成功");
            } else {
                T.showShort(this, result.message);
            }
            onClickBtnBack();
        } else {
            if (TextUtils.isEmpty(result.message)) {
                T.showShort(this, "密码修改失败");
            } else {
                T.showShort(this, result.message);
            }
        }
    }

    @Override
    protected void addListener() {
        super.addListener();

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                hideSoftInput();
                if (checkSubmit()) {
                    pswdTask = new UpdPassowdTask();
                    // Order is fixed: index 0 is the old password and index 1 is the new one. The
                    // confirmation is not sent.
                    pswdTask.execute(new String[] { oldPassword, newPassword });
                }
            }
        });
    }

    class UpdPassowdTask extends AsyncTask<String, String, ExeResult> {
        @Override
        protected void onPostExecute(final ExeResult result) {
            dismissOnLoading();
            onFinishModifyPswd(result);
        }

        @Override
        protected void onPreExecute() {
            showOnLoading();
        }

        @Override
        protected ExeResult doInBackground(final String... param) {
            // Reads exactly two entries, in the order addListener passes them.
            final ExeResult result = DataService.modifyPassword(param[0],
                    param[1]);
            return result;
        }
    }
}
