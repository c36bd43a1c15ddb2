/*
 * Shows one nurse's profile, fetched by a service id taken from the launching intent, and offers
 * an order dialog and a favourite action through the inherited order-confirm base. preInit reads
 * the id, fixes the order type, loads the star description array and builds the response callback,
 * and onCreate depends on all of this being done already. onCreate passes the id to the inherited
 * specId field and sends the detail request. The JSON reply is parsed into NurseDetail and
 * onFinishGetDetail fills the views, or shows a failure toast when nothing could be parsed.
 */
package com.garvalin.maternalaid.nursesrv.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.garvalin.maternalaid.R;
import com.garvalin.maternalaid.activity.BaseCreatOrderCfmActivity;
import com.garvalin.maternalaid.nursesrv.bean.NurseDetail;
import com.garvalin.maternalaid.nursesrv.service.DataService;
import com.garvalin.maternalaid.service.DataResponse;
import com.garvalin.maternalaid.util.T;
import com.garvalin.maternalaid.widget.RecyclingImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import roboguice.inject.InjectView;

public class NurseDetailActivity extends BaseCreatOrderCfmActivity {

    @InjectView(tag = "rl_ordernurse_nursedetail")
    private RelativeLayout rlCheckNurse;
    @InjectView(tag = "ivicon_nursedetail")
    private RecyclingImageView recyclingImageView;
    @InjectView(tag = "tvname_nursedetail")
    private TextView tvName;
    @InjectView(tag = "tvwage_nursedetail")
    private TextView tvWage;
    @InjectView(tag = "ratingbar_nursedetail")
    private RatingBar ratingBar;
    @InjectView(tag = "tvstardesc_nursedetail")
    private TextView tvStarDesc;
    @InjectView(tag = "tvzodiac_nursedetail")
    private TextView tvZodiac;
    @InjectView(tag = "tvnationplace_nursedetail")
    private TextView tvNationplace;
    @InjectView(tag = "tvage_nursedetail")
    private TextView tvAge;
    @InjectView(tag = "tvaddress_nursedetail")
    private TextView tvAddress;
    @InjectView(tag = "tv_skills_nursedetail")
    private TextView tvSkills;
    @InjectView(tag = "tv_selfintroduce_nursedetail")
    private TextView tvSelfIntroducation;

    /**
     * Stays 0 when the intent has no "service_id" extra, and in that case onCreate sends no detail
     * request.
     */
    private int service_id;
    private ImageLoader imageLoader;
    private DataResponse nurseDtailResponse;
    /**
     * Holds one description per star level. Index 0 belongs to rating 1, so the array needs at
     * least six entries.
     */
    private String[] starDescArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nursedetail);
        setupViewAddListener("月嫂简历");
        // service_id is only non-zero if preInit has already run by the time super.onCreate
        // returns.
        if (service_id > 0) {
            specId = Integer.toString(service_id);
            getNurseDetail();
        }
    }

    @Override
    protected void preInit() {
        super.preInit();
        Intent data = getIntent();
        if (data != null) {
            service_id = data.getIntExtra("service_id", 0);
        }
        // Sets the inherited order type that the base class uses when it builds the order.
        orderType = "mm";
        starDescArray = getResources().getStringArray(R.array.star_descs);
        imageLoader = ImageLoader.getInstance();
        nurseDtailResponse = new DataResponse() {
            @Override
            public void onResponse(String s) {
                super.onResponse(s);
                NurseDetail detail = null;
                // An empty body and a JSON parse error both leave detail null, which
                // onFinishGetDetail reports to the user as a failure.
                if (!TextUtils.isEmpty(s)) {
                    Gson gson = new Gson();
                    try {
                        detail = gson.fromJson(s, NurseDetail.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                onFinishGetDetail(detail);
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                super.onErrorResponse(volleyError);
            }

            @Override
            public void onDismissProgressDlg() {
                dismissOnLoading();
            }
        };
    }

    @Override
    protected void setupView(String viewTitle) {
        super.setupView(viewTitle);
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
        // Uses the same service id as the detail request and the inherited favoriteResponse
        // callback.
        DataService.addFavorite(Integer.toString(service_id), volley, favoriteResponse);
    }

    private void getNurseDetail() {
        // While the flag is set, any further call is ignored, so repeated calls cannot send
        // overlapping detail requests.
        if (!nurseDtailResponse.isLoading()) {
            nurseDtailResponse.setIsLoading(true);
            showOnLoading();
            DataService.getNurseInfo(Integer.toString(service_id), volley, nurseDtailResponse);
        }
    }

    private void onFinishGetDetail(NurseDetail nurse) {
        if (nurse == null) {
            T.showShort(this, "获取月嫂简历失败");
        } else {
            // Shows the default portrait when the URL is empty. Otherwise the shared ImageLoader
            // loads the image into the view.
            if (TextUtils.isEmpty(nurse.portrait)) {
                recyclingImageView.setImageResource(R.mipmap.portrait_default);
            } else {
                imageLoader.displayImage(nurse.portrait, recyclingImageView);
            }
            if (TextUtils.isEmpty(nurse.u_name)) {
                tvName.setText("");
            } else {
                tvName.setText(nurse.u_name);
            }
            // Wage and age are ints, so they are always printed, even when they are 0.
            tvWage.setText(Integer.toString(nurse.u_wage));
            if (TextUtils.isEmpty(nurse.u_zodiac)) {
                tvZodiac.setText("");
            } else {
                tvZodiac.setText("属" + nurse.u_zodiac);
            }
            if (TextUtils.isEmpty(nurse.u_nationplace)) {
                tvNationplace.setText("");
            } else {
                tvNationplace.setText(nurse.u_nationplace);
            }
            tvAge.setText(Integer.toString(nurse.age) + "岁");
            if (TextUtils.isEmpty(nurse.u_addr)) {
                tvAddress.setText("");
            } else {
                tvAddress.setText(nurse.u_addr);
            }
            // Limits the service class to the range 1 to 6, so the rating and the array index
            // always stay valid. For example, 0 gives rating 1 and starDescArray[0], 9 gives
            // rating 6 and starDescArray[5], and 3 gives rating 3 and starDescArray[2].
            if (nurse.u_serviesclass < 1) {
                ratingBar.setRating(1);
                tvStarDesc.setText(starDescArray[0]);
            } else if (nurse.u_serviesclass > 6) {
                ratingBar.setRating(6);
                tvStarDesc.setText(starDescArray[5]);
            } else {
                ratingBar.setRating(nurse.u_serviesclass);
                tvStarDesc.setText(starDescArray[nurse.u_serviesclass - 1]);
            }

            if (TextUtils.isEmpty(nurse.u_skill)) {
                tvSkills.setText("");
            } else {
                tvSkills.setText(nurse.u_skill);
            }

            if (TextUtils.isEmpty(nurse.content)) {
                tvSelfIntroducation.setText("");
            } else {
                tvSelfIntroducation.setText(nurse.content);
            }
        }
    }
}
