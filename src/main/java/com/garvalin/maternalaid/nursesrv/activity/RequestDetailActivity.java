/*
 * Shows one nurse request order, identified by the bill_sn extra, with its requirements, nurse
 * replies and recommended nurses. preInit reads the serial and string resources and builds the
 * callback; onCreate then calls loadDetail, which marks the callback as loading and asks
 * NurseRequestApi for the detail. A reply is parsed with Gson into a NurseRequestResult and passed
 * to showDetail. A failed request or an unparsable body reaches showDetail as null and only shows
 * a toast. Tapping a reply or a recommended nurse opens NurseDetailActivity for that entry's uid.
 */
package com.garvalin.maternalaid.nursesrv.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.garvalin.maternalaid.R;
import com.garvalin.maternalaid.activity.BaseToolbarRoboActivity;
import com.garvalin.maternalaid.nursesrv.adapter.NurseAdapter;
import com.garvalin.maternalaid.nursesrv.adapter.NurseReplyAdapter;
import com.garvalin.maternalaid.nursesrv.api.NurseItemClickListener;
import com.garvalin.maternalaid.nursesrv.api.NurseRequestApi;
import com.garvalin.maternalaid.nursesrv.bean.Nurse;
import com.garvalin.maternalaid.nursesrv.bean.NurseReply;
import com.garvalin.maternalaid.nursesrv.bean.NurseRequestResult;
import com.garvalin.maternalaid.service.DataResponse;
import com.garvalin.maternalaid.util.DensityUtil;
import com.garvalin.maternalaid.util.T;
import com.garvalin.maternalaid.widget.NoScrollGridView;
import com.garvalin.maternalaid.widget.NoScrollListView;

import roboguice.inject.InjectView;

public class RequestDetailActivity extends BaseToolbarRoboActivity implements NurseItemClickListener {

	@InjectView(tag = "tvbillsn_requestorderdetail")
	private TextView billSnView;
	@InjectView(tag = "tvstarlevel_requestorderdetail")
	private TextView starLevelView;
	@InjectView(tag = "tvwages_requestorderdetail")
	private TextView wagesView;
	@InjectView(tag = "tvage_requestorderdetail")
	private TextView ageView;
	@InjectView(tag = "tvnationplace_requestorderdetail")
	private TextView nationPlaceView;
	@InjectView(tag = "tvworkdate_requestorderdetail")
	private TextView workDateView;
	@InjectView(tag = "tvworkaddr_requestorderdetail")
	private TextView workAddrView;
	@InjectView(tag = "tvnotes_requestorderdetail")
	private TextView notesView;
	@InjectView(tag = "tvtipeply_requestorderdetail")
	private TextView replyTipView;
	@InjectView(tag = "lvnursereplys_requestorderdetail")
	private NoScrollListView replyListView;
	@InjectView(tag = "llnurses_requestorderdetail")
	private LinearLayout nursesLayout;
	@InjectView(tag = "gdvnurses_requestorderdetail")
	private NoScrollGridView nursesGrid;

	private String billSn;
	/**
	 * One callback is shared by every loadDetail call, and its loading flag blocks overlapping
	 * requests.
	 */
	private DataResponse loader;
	/**
	 * Holds the star level texts; showDetail clamps the service class into indexes 0 to 5, so the
	 * array needs at least six entries.
	 */
	private String[] starDescs;
	private String replyFormat;
	/**
	 * Shown for age and native place when the request sets no value.
	 */
	private String noNeedText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_requestorderdetail);
		setupViewAddListener("订单详情");
		// loadDetail depends on billSn and loader already being set by preInit. A null loader
		// here would throw.
		loadDetail();
	}

	@Override
	protected void preInit() {
		super.preInit();
		Intent inBoundIntent = getIntent();
		if (inBoundIntent != null) {
			billSn = inBoundIntent.getStringExtra("bill_sn");
		}

		Resources resources = getResources();

		starDescs = resources.getStringArray(R.array.nurse_star_descs);

		replyFormat = resources.getString(R.string.monthnurse_replys);

		noNeedText = resources.getString(R.string.no_need);

		// The loader keeps this activity as its object argument and casts it back in onResponse and
		// onDismissProgressDlg.
		loader = new RequestTaskCallback(this);

	}

	@Override
	protected void setupView(String title) {
		super.setupView(title);
		// With no serial, the view keeps its layout text and loadDetail requests nothing.
		if (!TextUtils.isEmpty(billSn)) {
			billSnView.setText(billSn);
		}
		// The same 8-dip gap is used between grid columns and between grid rows.
		int hbetweenSize = DensityUtil.dip2px(this, 8.0F);
		nursesGrid.setHorizontalSpacing(hbetweenSize);
		nursesGrid.setVerticalSpacing(hbetweenSize);
	}

	@Override
	protected void addListener() {
		super.addListener();
		nursesGrid.setOnItemClickListener(new NurseGridItemClickListener(this));
	}

	private void loadDetail() {
		if (TextUtils.isEmpty(billSn)) {
			return;
		}
		// The flag is set before the request, so a second call while one is pending returns
		// without sending.
		if (loader.isLoading()) {
			return;
		}
		loader.setIsLoading(true);
		showOnLoading();
		NurseRequestApi.fetchRequestDetail(billSn, volley, loader); //获取到详情。
	}

	/**
	 * Static, so it keeps no implicit reference to the activity. The activity comes only through
	 * the object argument.
	 */
	private static class RequestTaskCallback extends DataResponse {

		public RequestTaskCallback(RequestDetailActivity activity) {
			setObjArg(activity);
		}

		@Override
		public void onResponse(String response) {
			super.onResponse(response);
			RequestDetailActivity thiz = (RequestDetailActivity) getObjArg();
			NurseRequestResult result = null;
			try {
				// Any parse failure is caught and leaves result null, so the user sees the same
				// failure toast as for a network error.
				result = new Gson().fromJson(response, NurseRequestResult.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			thiz.showDetail(result);
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			super.onErrorResponse(error);
			((RequestDetailActivity) getObjArg()).showDetail(null);
		}

		@Override
		public void onDismissProgressDlg() {
			// Loading is hidden for every reply and for errors.
			RequestDetailActivity thiz = (RequestDetailActivity) getObjArg();
			thiz.dismissOnLoading();
		}
	}

	private void showDetail(NurseRequestResult result) {
		if (result == null) {
			T.showShort(RequestDetailActivity.this, "获取发单详情失败");
			return;
		}

		// Out-of-range classes are clamped to the ends: 0 or less shows starDescs[0], 6 or more
		// shows starDescs[5], and 3 shows starDescs[2].
		if (result.u_serviesclass <= 0) {
			starLevelView.setText(starDescs[0]);
		} else if (result.u_serviesclass >= 6) {
			starLevelView.setText(starDescs[5]);
		} else {
			starLevelView.setText(starDescs[result.u_serviesclass - 1]);
		}

		// An empty field leaves whatever text the view already holds; only age and native place
		// fall back to noNeedText.
		if (!TextUtils.isEmpty(result.u_wage)) {
			wagesView.setText(result.u_wage);
		}
		if (result.age > 0) {
			ageView.setText(Integer.toString(result.age));
		} else {
			ageView.setText(noNeedText);
		}
		// The trim check also treats a blank value such as "  " as not given.
		if (!TextUtils.isEmpty(result.u_nationplace) && !TextUtils.isEmpty(result.u_nationplace.trim())) {
			nationPlaceView.setText(result.u_nationplace);
		} else {
			nationPlaceView.setText(noNeedText);
		}

		// Both dates must be positive; they are printed as raw long values joined by 至, with no
		// date formatting.
		if (result.begin_date > 0 && result.end_date > 0) {
			workDateView.setText(Long.toString(result.begin_date) + "至"
					+ Long.toString(result.end_date));
		}

		if (!TextUtils.isEmpty(result.address)) {
			workAddrView.setText(result.address);
		}
		if (!TextUtils.isEmpty(result.summary)) {
			notesView.setText(result.summary);
		}

		// A null reply list counts as zero replies and hides both the tip and the list.
		int replyCount = (result.replay == null ? 0 : result.replay.size());
		if (replyCount == 0) {
			replyTipView.setVisibility(View.GONE);
			replyListView.setVisibility(View.GONE);
		} else {
			// The reply count is the single value formatted into replyFormat.
			replyTipView.setText(String.format(replyFormat, replyCount));
			NurseReplyAdapter replyAdapter = new NurseReplyAdapter(result.replay, this);
			replyAdapter.setItemClickListener(this);
			// replyAdapter reports taps back through onReplyClick, since this activity is set as
			// its item click listener.
			replyListView.setAdapter(replyAdapter);
		}
		int nurseCount = (result.mmlist == null ? 0 : result.mmlist.size());
		if (nurseCount == 0) {
			nursesLayout.setVisibility(View.GONE);
		} else {
			nursesLayout.setVisibility(View.VISIBLE);
			NurseAdapter nurseAdapter = new NurseAdapter(result.mmlist, this);
			nurseAdapter.setDisplayFlag(8);
			nursesGrid.setAdapter(nurseAdapter);
		}
	}

	@Override
	public void onReplyClick(int position) {
		// The item at this position in the current adapter supplies the uid to open; before
		// showDetail sets an adapter, nothing happens.
		NurseReplyAdapter adapter = (NurseReplyAdapter) replyListView.getAdapter();
		if(adapter != null){
			NurseReply nurseReply = (NurseReply) adapter.getItem(position);
			openNurseDetail(nurseReply.uid);
		}
	}

	@Override
	public void onNurseClick(int position) {
		// NurseGridItemClickListener also calls this when a grid cell is tapped.
		NurseAdapter adapter = (NurseAdapter) nursesGrid.getAdapter();
		if(adapter != null){
			Nurse nurse = (Nurse) adapter.getItem(position);
			openNurseDetail(nurse.uid);
		}
	}
	
	private void openNurseDetail(int serviceId){
		// Ids of 0 or below are ignored, so an entry without a valid uid opens nothing.
		if (serviceId > 0) {
			Intent intent = new Intent(this,NurseDetailActivity.class);
			intent.putExtra("service_id", serviceId);
			startActivity(intent);
		}
	}

	/**
	 * 点推荐的月嫂打开她的简历
	 */
	private static class NurseGridItemClickListener implements AdapterView.OnItemClickListener {
		private RequestDetailActivity thiz;

		NurseGridItemClickListener(RequestDetailActivity thiz) {
			this.thiz = thiz;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			thiz.onNurseClick(position);
		}
	}
}
