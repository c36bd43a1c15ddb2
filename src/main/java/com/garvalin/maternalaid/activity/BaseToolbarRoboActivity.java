/*
 * Toolbar layer over BaseRoboActivity. setupView(String) binds the shared header views by id, and
 * addListener routes the back button and two right buttons to overridable onClickBtn hooks.
 * createBackOffListener lets the hardware back key take the same path as the toolbar back button.
 * Loading calls use the header's progress indicator and fall back to BaseRoboActivity's dialog
 * when the layout has none.
 */
package com.garvalin.maternalaid.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garvalin.maternalaid.R;
import com.garvalin.maternalaid.util.StringUtils;
import com.wang.avi.AVLoadingIndicatorView;

public class BaseToolbarRoboActivity extends BaseRoboActivity {

    protected View toolbarView;
    protected Button btnBack;
    protected TextView tvTitle;
    protected ImageButton btnTopRgh1;
    protected Button btnTopRgh2;
    protected AVLoadingIndicatorView pgbLoading;

    /**
     * Only the titled form is overridden here. setupViewAddListener() without a title runs
     * BaseRoboActivity's empty setupView, leaving these fields null unless a subclass binds them.
     */
    @Override
    protected void setupView(String title) {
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

    /**
     * 获取状态栏高度
     */
    public int getStatusHeight(Activity activity) {
        int statusHeight = 0;
        Rect localRect = new Rect();
        // Takes the top of the window's visible frame, which can be 0, for example before the
        // window is laid out. In that case it reads the platform's internal status_bar_height
        // dimen by reflection; any failure there is printed and 0 is returned.
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(localRect);
        statusHeight = localRect.top;
        if (0 == statusHeight) {
            Class<?> localClass;
            try {
                localClass = Class.forName("com.android.internal.R$dimen");
                Object localObject = localClass.newInstance();
                // The field value is a resource id, which getDimensionPixelSize turns into pixels
                // for the current density.
                int i5 = Integer.parseInt(localClass.getField("status_bar_height").get(localObject).toString());
                statusHeight = activity.getResources().getDimensionPixelSize(i5);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return statusHeight;
    }


    @Override
    protected void addListener() {
        super.addListener();

        if (btnBack != null) {
            btnBack.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    onClickBtnBack();
                }
            });
        }
        if (btnTopRgh1 != null) {
            btnTopRgh1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    onClickBtnRight1();
                }
            });
        }
        if (btnTopRgh2 != null) {
            btnTopRgh2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    onClickBtnRight2();
                }
            });
        }
    }

    /**
     * Returns "" instead of null when there is no intent, no "title" extra or an empty one, so it
     * can go straight into setupViewAddListener(String).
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

    protected void onClickBtnBack() {
        popupCurrActivity();
    }

    protected void onClickBtnRight1() {

    }

    protected void onClickBtnRight2() {

    }

    /**
     * Call this from a subclass so the hardware back key, handled in onKeyDown, runs
     * onClickBtnBack; an override of that hook then covers both back paths.
     */
    protected void createBackOffListener() {
        backOffListener = new IBackoffClickListener() {

            @Override
            public void onClick() {
                onClickBtnBack();
            }
        };

    }

    @Override
    protected void showOnLoading() {
        // Prefers the header indicator. Without one, it uses BaseRoboActivity's progress dialog,
        // which itself exists only after preInit.
        if (pgbLoading == null) {
            super.showOnLoading();
        } else {
            if (pgbLoading.getVisibility() == View.GONE) {
                pgbLoading.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void dismissOnLoading() {
        // Mirrors showOnLoading, so a screen uses the same display for showing and dismissing.
        if (pgbLoading == null) {
            super.dismissOnLoading();
        } else {
            if (pgbLoading.getVisibility() == View.VISIBLE) {
                pgbLoading.setVisibility(View.GONE);
            }
        }
    }

    protected void showBtnBack() {
        if (btnBack != null) {
            btnBack.setVisibility(View.VISIBLE);
        }
    }

    protected void hideBtnBack() {
        if (btnBack != null) {
            btnBack.setVisibility(View.GONE);
        }
    }

    protected void showBtnRight1() {
        if (btnTopRgh1 != null) {
            btnTopRgh1.setVisibility(View.VISIBLE);
        }
    }

    protected void showBtnRight2() {
        if (btnTopRgh2 != null) {
            btnTopRgh2.setVisibility(View.VISIBLE);
        }
    }
}
