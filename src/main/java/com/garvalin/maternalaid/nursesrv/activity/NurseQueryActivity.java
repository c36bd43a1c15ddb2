package com.garvalin.maternalaid.nursesrv.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvalin.maternalaid.R;
import com.garvalin.maternalaid.activity.BaseToolbarRoboActivity;
import com.garvalin.maternalaid.bean.IconLink;
import com.garvalin.maternalaid.util.DensityUtil;
import com.garvalin.maternalaid.widget.AdvertWidget;
import com.garvalin.maternalaid.widget.ExtRadioGroup;
import com.garvalin.maternalaid.widget.RangeProgressBar;

import java.util.ArrayList;

import roboguice.inject.InjectView;

/**
 * Filter screen. It shows an advert banner and a name, place and age dialog, then opens
 * NurseLstActivity with the chosen filters.
 */
public class NurseQueryActivity extends BaseToolbarRoboActivity {
	@InjectView(tag = "advw_nursequery")
    private AdvertWidget advertWidget;

    @InjectView(tag = "rlok_nursequery")
    private RelativeLayout okLayout;

    @InjectView(tag = "rdgpstars_nursequery")
    private ExtRadioGroup starRadioGroup;
    
    @InjectView(tag = "tvstardesc_nursequery")
    TextView starDescView;

    @InjectView(tag = "tvwagestart_nursequery")
    TextView wageStartView;
    
    @InjectView(tag = "tvwageend_nursequery")
    TextView wageEndView;
    
    @InjectView(tag = "rangebar_nursequery")
    RangeProgressBar rangeBar;
    
    String[] starMonthDescs;
     
    private ArrayList<IconLink> ads;
    private int screenWidth;
    private int bannerHeight;
    private String title;
    private String storeId;
    
    /**
     * 0 means no star level has been chosen yet.
     */
    int starLevel = 0;
    
    Dialog filterDialog;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nurse_queryfilter);
        setToolbarTitle(getDefaultTitle());
        
    }

    @Override
    protected void initData() {
    	super.initData();
    	Intent it=getIntent();
    	if(it!=null){
    		// This reads through getIntent() again, which is the same intent held in it.
    		this.storeId=getIntent().getStringExtra("store_id");
    		this.title=getIntent().getStringExtra("title");
    		this.ads=getIntent().getParcelableArrayListExtra("ads");
    		
    	}
    	
    	Resources re=getResources();
    	starMonthDescs=re.getStringArray(R.array.star_month_descs);
        
    }

    @Override
    protected void onTitleChanged(String title) {
    	super.onTitleChanged(title);
    	
    	// adjustAdvertSize must run before setAdverts, because it fills in screenWidth and
    	// bannerHeight. showFilterDialog only builds the dialog; onMenuClick needs filterDialog to
    	// be non-null.
    	initViews();
    	adjustAdvertSize();
    	showFilterDialog();
    	if (ads != null && ads.size() != 0) {
			advertWidget.setVisibility(View.VISIBLE);
			advertWidget.setAdverts(ads, screenWidth, bannerHeight);
		} else {
			advertWidget.setVisibility(View.GONE);
		}
    	
    }
    
    @Override
   	protected void onResume() {
   		// Auto-scroll runs only when there are ads, and onPause stops it under the same check.
   		if (ads != null && ads.size() > 0) {
   			advertWidget.startAutoScroll();
   		}
   		super.onResume();
   	}
    
    @Override
	protected void onPause() {
		if (ads != null && ads.size() > 0) {
			advertWidget.stopAutoScroll();
		}
		super.onPause();
	}
    
    private void adjustAdvertSize() {
		//adjust advertwidget height increase by manually.
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		screenWidth = displayMetrics.widthPixels;
		// Keeps a 375:125 (3:1) ratio with integer division. For example, 1080 px wide gives 360
		// px, and 1000 gives 333.
		bannerHeight = screenWidth * 125 / 375;
		ViewGroup.LayoutParams vlp = (ViewGroup.LayoutParams)advertWidget.getLayoutParams();
		vlp.width = screenWidth;
		vlp.height = bannerHeight;
		advertWidget.setLayoutParams(vlp);
	}
    
    @Override
	protected void onMenuClick() {
		super.onMenuClick();
		// filterDialog is created in onTitleChanged, so a menu click before then throws.
		if(!filterDialog.isShowing()){
			filterDialog.show();
		}
	}
    
	@Override
	protected void bindListeners() {
		super.bindListeners();
		
    	rangeBar.setRangeChangeListener(new RangeChangeListener2(this));
    	
    	starRadioGroup.setOnCheckedChangeListener(new StarCheckedListener(this));
    	
    	okLayout.setOnClickListener(new OkClickListener(this));
    	
	}
	
	/**
	 * serviceclass and age are added only when positive, and strings only when non-null, so an
	 * unset filter never reaches the intent.
	 */
	final void startNurseList(int serviceclass, String wage, String keyword, String nationplace, int age) {
        Intent intent = new Intent(this, NurseLstActivity.class);
        intent.putExtra("store_id", storeId);
        intent.putExtra("title", title);
        
        if (serviceclass > 0) {
        	intent.putExtra("serviceclass", serviceclass);
        }
        
        if(wage!=null){
        	intent.putExtra("wage", wage);
        }
        
        if (keyword != null) {
            intent.putExtra("name", keyword);
        }
        
        if (nationplace != null) {
            intent.putExtra("nationplace", nationplace);
        }
        
        if (age > 0) {
            intent.putExtra("age", age);
        }
        startActivity(intent);
    }
	
	private void showFilterDialog() {
		filterDialog = new Dialog(this);
		// requestWindowFeature has to come before setContentView, or Android throws.
		filterDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		filterDialog.setCanceledOnTouchOutside(true);
		filterDialog.setContentView(R.layout.dialog_nameage_nursequery);
		
		setupDialogWindow();
		
	 	final EditText nameEditText=(EditText)filterDialog.findViewById(R.id.etname_nursequery);
		final EditText nationPlaceEditText=(EditText)filterDialog.findViewById(R.id.etnationplace_nursequery);
		final EditText ageEditText=(EditText)filterDialog.findViewById(R.id.etage_nursequery);
		ImageView notcontentImageView=(ImageView)filterDialog.findViewById(R.id.notcontent_nursequery);
		Button btnsearch=(Button)filterDialog.findViewById(R.id.btnsearch_nursequery);
		
		notcontentImageView.setOnClickListener(new NotContentClickListener(this));
		
		btnsearch.setOnClickListener(new SearchClickListener(this, nameEditText, nationPlaceEditText, ageEditText));
		
	}

	private void setupDialogWindow() {
		Window dWindow = filterDialog.getWindow();
		dWindow.setGravity(Gravity.TOP);
		// The dialog sits at the top without dimming. A top padding of 48 dp leaves a
		// toolbar-height strip above the content uncovered.
		dWindow.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		
		final int actionBarHeight = DensityUtil.dip2px(this, 48.0F);
		// With a transparent window background, only the inflated layout is drawn.
		dWindow.setBackgroundDrawableResource(android.R.color.transparent);
		dWindow.getDecorView().setPadding(0, actionBarHeight, 0, 0);
		WindowManager.LayoutParams lp = dWindow.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		dWindow.setAttributes(lp);
	}
 
}
