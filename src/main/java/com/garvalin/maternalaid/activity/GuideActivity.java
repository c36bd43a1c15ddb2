/*
 * First-run guide showing three full-screen images in a ViewPager, with three dots where the
 * selected page's dot is highlighted as the user swipes. RoboGuice injects the tagged views once
 * setContentView runs, so setupViewAddListener must come after it. The enter button writes
 * first-run preference flags, opens AreaSelectActivity and finishes this screen. Umeng analytics
 * tracks the page between onResume and onPause.
 */
package com.garvalin.maternalaid.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;

import com.garvalin.maternalaid.R;
import com.garvalin.maternalaid.adapter.GuidePagerAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * 欢迎页面
 *
 */
public class GuideActivity extends BaseRoboActivity {

    /**
     * Looked up by tag in the layout, not by id.
     */
    @InjectView(tag = "ivdot1_guide")
    private ImageView ivDot1;
    @InjectView(tag = "ivdot2_guide")
    private ImageView ivDot2;
    @InjectView(tag = "ivdot3_guide")
    private ImageView ivDot3;
    @InjectView(tag = "vpr_guide")
    private ViewPager guidePager;
    @InjectView(tag = "btn_enterapp_guide")
    private Button btnEnter;

    /**
     * The index matches the page position: dots[i] marks page i.
     */
    private ImageView[] dots;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        MobclickAgent.updateOnlineConfig(this);
        MobclickAgent.openActivityDurationTrack(true);
        // Sessions resumed within 30*1000 = 30000 ms count as the same Umeng session.
        MobclickAgent.setSessionContinueMillis(30*1000);

        setupViewAddListener();
    }

    private void setImageBackground(int selectItems) {
        // Assumes exactly three pages and three dots. For example, position 1 focuses dots[1]
        // (ivDot2) and resets dots[0] and dots[2].
        for (int i = 0; i < 3; i++) {
            if (i == selectItems) {
                dots[i].setImageResource(R.drawable.dot_focused);
            } else {
                dots[i].setImageResource(R.drawable.dot_normal);
            }
        }
    }

    @Override
    protected void setupView() {
        super.setupView();

        // dots must be filled before setImageBackground(0), which indexes into it.
        dots = new ImageView[]{ivDot1, ivDot2, ivDot3};
        GuidePagerAdapter pageAdapter = new GuidePagerAdapter(createViews());
        guidePager.setAdapter(pageAdapter);
        setImageBackground(0);
    }

    @Override
    protected void addListener() {
        super.addListener();
        guidePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                setImageBackground(position);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
        btnEnter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(GuideActivity.this);
                // Writes isFirstLogin as "0" and the three page first-use flags as "1" before
                // leaving. clearLoginInfo in BaseRoboActivity later wipes these along with
                // everything else in the default preferences.
                sp.edit().putString("isFirstLogin", "0").commit();
                sp.edit().putString("platHomePageFirstUse", "1").putString("rycgHomePageFirstUse", "1").putString("rycgMyPageFirstUse", "1").commit();

                Intent intent = new Intent(GuideActivity.this, AreaSelectActivity.class);
                // Passes 2 as the "fromWhere" int extra for AreaSelectActivity.
                intent.putExtra("fromWhere", 2);
                startActivity(intent);

                // Finishing removes the guide from the back stack, so going back from the area
                // screen does not return here.
                GuideActivity.this.finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("GuideActivity");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("GuideActivity");
    }

    private List<ImageView> createViews() {
        LayoutInflater mInflater = LayoutInflater.from(this);
        List<ImageView> viewLst = new ArrayList<ImageView>(3);
        // One drawable per page, in page order; the pager shows the list entries in this order.
        int[] resIdArray = {R.mipmap.guide_1th_page, R.mipmap.guide_2th_page, R.mipmap.guide_3th_page};

        for (int i = 0; i < 3; i++) {
            ImageView imageView = new ImageView(this);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
            imageView.setLayoutParams(params);
            imageView.setImageResource(resIdArray[i]);
            viewLst.add(imageView);
        }
        return viewLst;
    }

}
