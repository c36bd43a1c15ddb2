/*
 * Lets the user pick nurse search filters and opens NurseLstActivity with them. preInit reads the
 * store id, title and banner ads from the launching intent. setupView sizes and fills the ad
 * banner and builds, without showing, a filter dialog pinned to the top. The star radio group sets
 * starLevel and its description, the range bar mirrors the wage bounds in two labels, and the OK
 * area searches by stars and wage alone. The toolbar's second button opens the dialog, whose
 * search also adds name, native place and age; the static listener classes reach this activity's
 * fields through the reference they are given.
 */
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
    
    /**
     * Holds one description per star level, read at starMonthDescs[starLevel - 1], so it needs an
     * entry for each of the six star buttons.
     */
    String[] starMonthDescs;
     
    private ArrayList<IconLink> ads;
    private int screenWidth;
    private int bannerHeight;
    private String title;
    private String storeId;
    
    /**
     * 0 means no star filter; 1 to 6 follow the checked star button.
     */
    int starLevel = 0;
    
    Dialog filterDialog;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nurse_queryfilter);
        setupViewAddListener(getExtrTitle());
        
    }

    @Override
    protected void preInit() {
    	super.preInit();
    	Intent it=getIntent();
    	if(it!=null){
    		this.storeId=getIntent().getStringExtra("store_id");
    		this.title=getIntent().getStringExtra("title");
    		// getParcelableArrayListExtra gives null when no ads were passed, and setupView,
    		// onResume and onPause treat that as no banner.
    		this.ads=getIntent().getParcelableArrayListExtra("ads");
    		
    	}
    	
    	Resources re=getResources();
    	starMonthDescs=re.getStringArray(R.array.star_month_descs);
        
    }

    @Override
    protected void setupView(String title) {
    	super.setupView(title);
    	
    	// adjustAdvertSize must run before setAdvertDatas, because it fills in screenWidth and
    	// bannerHeight. showFilterDialog only builds the dialog; onClickBtnRight2 needs filterDialog
    	// to be non-null.
    	showBtnRight2();
    	btnTopRgh2.setText("搜索");
    	adjustAdvertSize();
    	showFilterDialog();
    	if (ads != null && ads.size() != 0) {
			advertWidget.setVisibility(View.VISIBLE);
			advertWidget.setAdvertDatas(ads, screenWidth, bannerHeight);
		} else {
			advertWidget.setVisibility(View.GONE);
		}
    	
    }
    
    @Override
   	protected void onResume() {
   		// Auto-scroll is started and stopped only when there are ads, which matches the times the
   		// banner is visible.
   		if (ads != null && ads.size() > 0) {
   			advertWidget.startAutoScroll();
   		}
   		super.onResume();
   	}
    
    @Override
	protected void onPause() {
		if (ads != null && ads.size() > 0) {
			advertWidget.stopScroll();
		}
		super.onPause();
	}
    
    private void adjustAdvertSize() {
		//adjust advertwidget height increase by manually.
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		screenWidth = displayMetrics.widthPixels;
		// Multiplying before dividing keeps integer precision: a 1080 px wide screen gives 1080 *
		// 125 / 375 = 360 px, whereas 125 / 375 alone would be 0.
		bannerHeight = screenWidth * 125 / 375;
		// The banner's size comes from these two computed values, not from the layout.
		ViewGroup.LayoutParams vlp = (ViewGroup.LayoutParams)advertWidget.getLayoutParams();
		vlp.width = screenWidth;
		vlp.height = bannerHeight;
		advertWidget.setLayoutParams(vlp);
	}
    
    @Override
	protected void onClickBtnRight2() {
		super.onClickBtnRight2();
		// filterDialog is created in setupView, so a menu click before then throws.
		if(!filterDialog.isShowing()){
			filterDialog.show();
		}
	}
    
	@Override
	protected void addListener() {
		super.addListener();
		
    	// Each listener gets this activity passed in explicitly, since the listener classes are
    	// static.
    	rangeBar.setRangeChangeListener(new RangeChangeListener2(this));
    	
    	starRadioGroup.setOnCheckedChangeListener(new StarCheckedListener(this));
    	
    	okLayout.setOnClickListener(new OkClickListener(this));
    	
	}
	
	/**
	 * An extra is added only when its filter is set, meaning a positive star class or age or a
	 * non-null string, so NurseLstActivity sees an absent extra as no filter. store_id and title
	 * are always passed, even when null. For example, starLevel 0 and age 0 leave out the
	 * serviceclass and age extras.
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
	
	/**
	 * This is called once, from setupView; the search button's listener keeps the three EditTexts
	 * found here, so their contents are read when the button is clicked.
	 */
	private void showFilterDialog() {
		filterDialog = new Dialog(this);
		filterDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Touching outside the window also cancels the dialog, alongside the notcontent image's
		// own dismiss.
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
		// With no dimming and a transparent background, the activity stays fully visible around
		// the dialog's content.
		dWindow.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		
		final int actionBarHeight = DensityUtil.dip2px(this, 48.0F);
		dWindow.setBackgroundDrawableResource(android.R.color.transparent);
		// The window fills the screen, and this top padding of dip2px(this, 48.0F) keeps the
		// dialog's content below a band of that height at the top.
		dWindow.getDecorView().setPadding(0, actionBarHeight, 0, 0);
		WindowManager.LayoutParams lp = dWindow.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		dWindow.setAttributes(lp);
	}

	/**
	 * 月工资范围: 两端的数值显示在范围条两侧
	 */
	private static class RangeChangeListener2 implements RangeProgressBar.RangeChangeListener {
		private NurseQueryActivity thiz;

		RangeChangeListener2(NurseQueryActivity thiz) {
			this.thiz = thiz;
		}

		@Override
		public void onRangeChanged(int begin, int end) {
			// Both bounds are shown as plain integers, for example 3000 and 8000.
			thiz.wageStartView.setText(Integer.toString(begin));
			thiz.wageEndView.setText(Integer.toString(end));
		}
	}

	/**
	 * 第n个星级按钮选中时starLevel为n并显示其说明; 清除选中(-1)时为0
	 */
	private static class StarCheckedListener implements ExtRadioGroup.OnCheckedChangeListener {
		private static final int[] STAR_IDS = {R.id.rdbtn_star1_nursequery, R.id.rdbtn_star2_nursequery,
				R.id.rdbtn_star3_nursequery, R.id.rdbtn_star4_nursequery, R.id.rdbtn_star5_nursequery,
				R.id.rdbtn_star6_nursequery};
		private NurseQueryActivity thiz;

		StarCheckedListener(NurseQueryActivity thiz) {
			this.thiz = thiz;
		}

		@Override
		public void onCheckedChanged(ExtRadioGroup group, int checkedId) {
			// starLevel is reset first so that a checkedId matching no star button leaves it at 0;
			// the six ids are distinct, so at most one matches. For example, the third button's id
			// matches at i = 2, giving starLevel 3 and the text starMonthDescs[2].
			thiz.starLevel = 0;
			for (int i = 0; i < STAR_IDS.length; i++) {
				if (STAR_IDS[i] == checkedId) {
					thiz.starLevel = i + 1;
				}
			}
			thiz.starDescView.setText(thiz.starLevel > 0 ? thiz.starMonthDescs[thiz.starLevel - 1] : "");
		}
	}

	/**
	 * 按星级和月工资范围查月嫂
	 */
	private static class OkClickListener implements View.OnClickListener {
		private NurseQueryActivity thiz;

		OkClickListener(NurseQueryActivity thiz) {
			this.thiz = thiz;
		}

		@Override
		public void onClick(View v) {
			// The wage filter is sent as "begin:end", for example "4000:9000"; name and native
			// place are null and age is 0, so those extras are left out.
			thiz.startNurseList(thiz.starLevel, thiz.rangeBar.getBeginValue() + ":" + thiz.rangeBar.getEndValue(),
					null, null, 0);
		}
	}

	/**
	 * 点对话框内容以外的地方关闭对话框
	 */
	private static class NotContentClickListener implements View.OnClickListener {
		private NurseQueryActivity thiz;

		NotContentClickListener(NurseQueryActivity thiz) {
			this.thiz = thiz;
		}

		@Override
		public void onClick(View v) {
			thiz.filterDialog.dismiss();
		}
	}

	/**
	 * 再加上姓名、籍贯、年龄查月嫂; 空着的项不作条件
	 */
	private static class SearchClickListener implements View.OnClickListener {
		private NurseQueryActivity thiz;
		private EditText nameInput;
		private EditText nationPlaceInput;
		private EditText ageInput;

		SearchClickListener(NurseQueryActivity thiz, EditText nameInput, EditText nationPlaceInput,
				EditText ageInput) {
			this.thiz = thiz;
			this.nameInput = nameInput;
			this.nationPlaceInput = nationPlaceInput;
			this.ageInput = ageInput;
		}

		@Override
		public void onClick(View v) {
			// Trimming makes whitespace-only input count as empty, and an age typed as " 28 "
			// becomes 28.
			String name = nameInput.getText().toString().trim();
			String nationPlace = nationPlaceInput.getText().toString().trim();
			String age = ageInput.getText().toString().trim();
			// The dialog is dismissed before the list starts, so it is closed when the user comes
			// back.
			thiz.filterDialog.dismiss();
			thiz.startNurseList(thiz.starLevel, thiz.rangeBar.getBeginValue() + ":" + thiz.rangeBar.getEndValue(),
					name.length() > 0 ? name : null, nationPlace.length() > 0 ? nationPlace : null,
					age.length() > 0 ? Integer.parseInt(age) : 0);
		}
	}

}
