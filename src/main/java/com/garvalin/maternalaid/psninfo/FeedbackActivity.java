/*
 * Collects free-text feedback and submits it, together with the user id, from a right-hand toolbar
 * button. The button hides the keyboard and rejects blank text. It then starts a TicklingTask that
 * calls DataService.feedback off the main thread. Only a result code of "1" shows the success
 * toast and leaves the screen; any other outcome shows a failure toast.
 */
package com.garvalin.maternalaid.psninfo;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.garvalin.maternalaid.R;
import com.garvalin.maternalaid.activity.BaseToolbarRoboActivity;
import com.garvalin.maternalaid.bean.Result;
import com.garvalin.maternalaid.service.DataService;
import com.garvalin.maternalaid.util.T;

import roboguice.inject.InjectView;

/**
 * 意见反馈
 */
public class FeedbackActivity extends BaseToolbarRoboActivity {
    @InjectView(tag = "et_content_tickling")
    private EditText etContent;
    /**
     * Kept so onDestroy can cancel a submission that is still running.
     */
    private TicklingTask task;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        setupViewAddListener("意见反馈");
    }

    @Override
    protected void setupView(String title) {
        super.setupView(title);
        // The right-hand button acts as submit; onClickBtnRight2 handles its taps.
        showBtnRight2();
        btnTopRgh2.setText("提 交");
    }

    @Override
    protected void onClickBtnRight2() {
        hideSoftInput();
        if (checkSubmit()) {
            // A new task is created for each tap, because an AsyncTask can only be executed once.
            task = new TicklingTask();
            String userId = getUserId_2();
            CharSequence content = etContent.getText();
            task.execute(userId, content.toString());
        }
    }

    @Override
    protected void onDestroy() {
        if (task != null) {
            // A cancelled AsyncTask does not call onPostExecute, so no toast or popupCurrActivity
            // runs after the screen is destroyed.
            task.cancel(true);
        }
        super.onDestroy();
    }

    private void hideSoftInput() {
        InputMethodManager m = (InputMethodManager) etContent.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        m.hideSoftInputFromWindow(etContent.getWindowToken(), 0);
    }

    private boolean checkSubmit() {
        String content = etContent.getText().toString();
        // Whitespace-only text is rejected, since "   " trims to "".
        if ((content == null) || "".equals(content.trim())) {
            T.showShort(this, "请输入反馈内容");
            return false;
        }
        return true;
    }

    private void onFinishTick(Result result) {
        if (result == null) {
            Toast.makeText(FeedbackActivity.this, "留言失败", Toast.LENGTH_SHORT).show();
        } else {
            // Only "1" counts as success. A null result gets the same failure toast as any other
            // code.
            if ("1".equals(result.getCode())) {
                Toast.makeText(FeedbackActivity.this, "留言成功", Toast.LENGTH_SHORT).show();
                // Reached only on success. On failure the text stays in place for another attempt.
                popupCurrActivity();
            } else {
                Toast.makeText(FeedbackActivity.this, "留言失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private class TicklingTask extends AsyncTask<String, String, Result> {

        @Override
        protected void onPreExecute() {
            showOnLoading();
        }

        @Override
        protected Result doInBackground(String... params) {
            // params[0] is the user id, params[1] the feedback text
            return DataService.feedback(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(Result result) {
            dismissOnLoading();
            onFinishTick(result);
        }
    }
}
