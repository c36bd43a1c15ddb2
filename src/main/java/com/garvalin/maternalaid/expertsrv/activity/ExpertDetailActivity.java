/*
 * Shows one expert's profile and lets the user favourite or order that expert. preInit reads the
 * service_id extra, caches colours, weekday labels and the image loader, and builds the response
 * handler. onCreate then requests the profile once for a positive id. The JSON reply is parsed
 * into an ExpertDetail and handed to onFinishGetDetail, which fills the profile views or shows a
 * failure toast. The first right toolbar button gets a collect icon, and the order row opens the
 * inherited create-order dialog.
 */
package com.garvalin.maternalaid.expertsrv.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.garvalin.maternalaid.R;
import com.garvalin.maternalaid.activity.BaseCreatOrderCfmActivity;
import com.garvalin.maternalaid.expertsrv.bean.ExpertDetail;
import com.garvalin.maternalaid.expertsrv.service.DataService;
import com.garvalin.maternalaid.service.DataResponse;
import com.garvalin.maternalaid.util.T;
import com.garvalin.maternalaid.widget.RecyclingImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import roboguice.inject.InjectView;

/**
 * Desc：专家简历
 */
public class ExpertDetailActivity extends BaseCreatOrderCfmActivity {
    @InjectView(tag="ivicon_expertdetail")
    private RecyclingImageView recyclingImageView;
    @InjectView(tag="tvnamejob_expertdetail")
    private TextView tvNameJobs;
    @InjectView(tag="tvexperience_nursedetail")
    private TextView tvExperience;
    @InjectView(tag="tvage_expertdetail")
    private TextView tvAge;
    @InjectView(tag="tvhospital_expertdetail")
    private TextView tvHospital;
    @InjectView(tag="tvfreetime_expertdetail")
    private TextView tvFreeTimes;
    @InjectView(tag="tvprice_expertdetail")
    private TextView tvPrices;
    @InjectView(tag="tvsummary_expertdetail")
    private TextView tvSummary;
    @InjectView(tag="tv_selfintroduce_expertdetail")
    private TextView tvSelfIntroducation;

    /**
     * Id of the expert service from the "service_id" extra; 0 when the extra is absent, which
     * suppresses the detail request but is still passed to addFavorite.
     */
    private int service_id;

    @InjectView(tag="rl_order_expertdetail")
    private RelativeLayout rlCheckNurse;

    /**
     * A single handler is reused for every detail request, and its loading flag lets
     * getExpertDetail drop a second request while one is pending.
     */
    private DataResponse expertDtailResponse;

    /**
     * Colours for the name and job parts of the spannable title line, read once from resources in
     * preInit.
     */
    private int txtNameColor;
    private int txtJobColor;
    /**
     * Weekday labels where index 0..6 stands for day numbers 1..7 in sfreetime; the free-time loop
     * reads seven entries, so the array must hold at least seven.
     */
    private String[] chsWkdays;

    private ImageLoader imageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expertdetail);
        setupViewAddListener("专家简历");

        // Only a positive id triggers the request; the inherited specId is set to the same id as a
        // string before fetching.
        if (service_id > 0) {
            specId = Integer.toString(service_id);
            getExpertDetail();
        }
    }

    @Override
    protected void preInit() {
        super.preInit();

        Intent data = getIntent();
        if (data != null) {
            service_id   = data.getIntExtra("service_id", 0);
        }

        // Sets the inherited order type to "specialist" before any order dialog can be opened from
        // this screen.
        orderType = "specialist";
        txtNameColor = getResources().getColor(R.color.second_toolbar_txt_color);
        txtJobColor  = getResources().getColor(R.color.toolbar_color);
        chsWkdays = getResources().getStringArray(R.array.chs_wkday);
        imageLoader = ImageLoader.getInstance();

        expertDtailResponse = new DataResponse(){
            @Override
            public void onResponse(String response) {
                super.onResponse(response);

                // If the body is empty or fails to parse, expert stays null and onFinishGetDetail
                // shows the failure toast instead.
                ExpertDetail expert = null;
                if (!TextUtils.isEmpty(response)) {
                    Gson gson = new Gson();

                    try {
                        expert = gson.fromJson(response, ExpertDetail.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                onFinishGetDetail(expert);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
            }

            // Hides the loading overlay that getExpertDetail showed.
            @Override
            public void onDismissProgressDlg() {
                dismissOnLoading();
            }
        };
    }

    @Override
    protected void setupView(String title) {
        super.setupView(title);

        // Shows the first right toolbar button and gives it the collect icon.
        showBtnRight1();
        btnTopRgh1.setBackgroundDrawable(getResources().getDrawable(R.mipmap.collect_normal));
    }

    @Override
    protected void addListener() {
        super.addListener();

        rlCheckNurse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCreateOrderDlg();
            }
        });
    }

    @Override
    protected void addFavorite() {
        // Favourites by the service id as a string and reports through the inherited
        // favoriteResponse.
        DataService.addFavorite(Integer.toString(service_id), volley, favoriteResponse);
    }

    private void getExpertDetail() {
        // The flag is set before the call, so any call made while the request is pending is
        // dropped rather than queued.
        if (!expertDtailResponse.isLoading()) {
            expertDtailResponse.setIsLoading(true);
            showOnLoading();
            DataService.getSpecialInfo(Integer.toString(service_id), volley, expertDtailResponse);
        }
    }

    private void onFinishGetDetail(ExpertDetail expert) {
        // A null expert means an empty or unparsable body; the views keep their layout values and
        // only the toast is shown.
        if (expert == null) {
            T.showShort(this, "获取专家简历失败");
        } else {
            // portrait
            if (TextUtils.isEmpty(expert.portrait)) {
                recyclingImageView.setImageResource(R.mipmap.portrait_default);
            } else {
                imageLoader.resume();
                imageLoader.displayImage(expert.portrait, recyclingImageView);
            }

            // name and job
            String nameJob = "";

            // Span bounds for the name and job inside nameJob; an end of 0 means that part is
            // absent and gets no span. Example: a 4-char name and a 6-char job give name span
            // [0,4) and, after the space, job span [5,11).
            int nameStart = 0, nameEnd = 0;
            int jobStart = 0, jobEnd = 0;

            // name
            if (!TextUtils.isEmpty(expert.sname)) {
                nameEnd = expert.sname.length();
                nameJob = expert.sname;
            }

            // The separating space is added even without a name, so a job on its own starts at
            // index 1.
            nameJob += " ";

            if (!TextUtils.isEmpty(expert.sjob)) {
                jobStart = nameJob.length();
                jobEnd   = jobStart + expert.sjob.length();
                nameJob += expert.sjob;
            }

            // When both parts are empty, nameJob is a single space that trims to empty, so the
            // text view is left unchanged.
            if (!TextUtils.isEmpty(nameJob) && !TextUtils.isEmpty(nameJob.trim())) {
                SpannableString msp = new SpannableString(nameJob);

                if (nameEnd > 0) {
                    // Passing true to AbsoluteSizeSpan makes the size dip. The name is drawn at 16
                    // dip in the name colour and the job at 14 dip in the job colour.
                    msp.setSpan(new AbsoluteSizeSpan(16, true), nameStart, nameEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    msp.setSpan(new ForegroundColorSpan(txtNameColor), nameStart, nameEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if (jobEnd > 0) {
                    msp.setSpan(new AbsoluteSizeSpan(14, true), jobStart, jobEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    msp.setSpan(new ForegroundColorSpan(txtJobColor), jobStart, jobEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                tvNameJobs.setText(msp);
            }

            // experience
            if (TextUtils.isEmpty(expert.sexperience)) {
                // An empty experience becomes a single space, while hospital, summary and
                // introduction fall back to empty strings.
                tvExperience.setText(" ");
            } else {
                tvExperience.setText(expert.sexperience);
            }

            // age
            tvAge.setText(Integer.toString(expert.sages) + "岁");

            // hospital
            if (TextUtils.isEmpty(expert.shospital)) {
                tvHospital.setText("");
            } else {
                tvHospital.setText(expert.shospital);
            }

            // free times
            if (!TextUtils.isEmpty(expert.sfreetime)) {
                String tmpFreeTime = expert.sfreetime.replace(",", "/");
                for (int i = 0; i < 7; i++) {
                    // Each replace covers every occurrence of that digit; digits outside 1..7 are
                    // left as they are.
                    tmpFreeTime = tmpFreeTime.replace(Integer.toString(i+1), chsWkdays[i]);
                }

                tvFreeTimes.setText("周" + tmpFreeTime);
            }

            // prices
            tvPrices.setText(Integer.toString(expert.sprice));

            // summary
            if (TextUtils.isEmpty(expert.ssummary)) {
                tvSummary.setText("");
            } else {
                // Summary and self-introduction are HTML strings rendered to styled text through
                // Html.fromHtml.
                tvSummary.setText(Html.fromHtml(expert.ssummary));
            }

            // self introduction
            if (TextUtils.isEmpty(expert.scontent)) {
                tvSelfIntroducation.setText("");
            } else {
                tvSelfIntroducation.setText(Html.fromHtml(expert.scontent));
            }
        }

    }

}
