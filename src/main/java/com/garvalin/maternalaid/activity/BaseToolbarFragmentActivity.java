/*
 * Toolbar layer over BaseFragmentActivity. setupView looks up the shared header views by id, and
 * addListener wires the back button and two right buttons to overridable onClickBtn hooks. show
 * and dismiss loading toggle the header's progress indicator.
 */
package com.garvalin.maternalaid.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garvalin.maternalaid.R;
import com.garvalin.maternalaid.util.StringUtils;
import com.wang.avi.AVLoadingIndicatorView;

public class BaseToolbarFragmentActivity extends BaseFragmentActivity {

    protected View toolbarView;
    protected Button btnBack;
    protected TextView tvTitle;
    protected ImageButton btnTopRgh1;
    protected Button btnTopRgh2;
    protected AVLoadingIndicatorView pgbLoading;

    /**
     * Delegates with an empty title so both setupView forms bind the same header views.
     */
    protected void setupView() {
        setupView("");
    }

    @Override
    protected void setupView(String title) {
        // findViewById returns null when the layout lacks an id, which is why every later use of
        // these fields checks for null.
        toolbarView = findViewById(R.id.main_relativelayout_header);
        btnBack = (Button) findViewById(R.id.main_head_back);
        tvTitle = (TextView) findViewById(R.id.main_head_title);
        btnTopRgh1 = (ImageButton) findViewById(R.id.main_head_rghbtn1);
        btnTopRgh2 = (Button) findViewById(R.id.main_head_rghbtn2);
        pgbLoading = (AVLoadingIndicatorView) findViewById(R.id.main_head_progress);

        if (tvTitle != null && StringUtils.checkStrNotNull(title)) {
            tvTitle.setText(title);
        }
    }

    protected void addListener() {
        super.addListener();

        if (btnBack != null) {
            btnBack.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Dispatches to any subclass override of onClickBtnBack, whose default here
                    // calls popupCurrActivity.
                    BaseToolbarFragmentActivity.this.onClickBtnBack();
                }
            });
        }

        if (btnTopRgh1 != null) {
            btnTopRgh1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    BaseToolbarFragmentActivity.this.onClickBtnRight1();
                }
            });
        }

        if (btnTopRgh2 != null) {
            btnTopRgh2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    BaseToolbarFragmentActivity.this.onClickBtnRight2();
                }
            });
        }
    }

    /**
     * Only changes GONE to VISIBLE and leaves INVISIBLE alone. If the layout has no indicator this
     * does nothing, with no fallback to another loading display.
     */
    protected void showOnLoading() {
        if (pgbLoading != null) {
            if (pgbLoading.getVisibility() == View.GONE) {
                pgbLoading.setVisibility(View.VISIBLE);
            }
        }
    }

    protected void dismissOnLoading() {
        if (pgbLoading != null) {
            if (pgbLoading.getVisibility() == View.VISIBLE) {
                pgbLoading.setVisibility(View.GONE);
            }
        }
    }

    protected void onClickBtnBack() {
        popupCurrActivity();
    }

    protected void onClickBtnRight1() {

    }

    protected void onClickBtnRight2() {

    }

    /**
     * Never returns null: a missing intent, a missing "title" extra or an empty one all give "",
     * which suits setupView(String).
     */
    protected String getExtrTitle() {
        String title = null;
        Intent intent = getIntent();
        if (intent != null) {
            title = intent.getStringExtra("title");
        }

        if (TextUtils.isEmpty(title)) {
            title = "";
        }
        return title;
    }

}
