/*
 * Shows a month calendar and, under it, the health records of the chosen day, for either the
 * mother (type 0) or the baby (type 1), with swipe-to-delete and screens to add or edit records.
 * Records are fetched one month at a time, from the local database task when the
 * "dbprofilecreated" preference is set and otherwise from the network service.
 * onFinishLoadMonthRecords then groups them into per-type day caches keyed yyyyMMdd. Picking a
 * day, switching type or returning from NewRecordActivity redraws the list from those caches
 * through onDayCheck, while per-month flags decide whether a month must be fetched again. Deleting
 * goes to the server first, then clears the record's alarm, its cache entry and the local database
 * row.
 */
package com.garvalin.maternalaid.healthprofile;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.aigestudio.datepicker.bizs.calendars.DPCManager;
import cn.aigestudio.datepicker.bizs.calendars.DPCNCalendar;
import cn.aigestudio.datepicker.bizs.themes.DPTManager;
import cn.aigestudio.datepicker.cons.DPMode;
import cn.aigestudio.datepicker.views.DatePicker;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garvalin.maternalaid.R;
import com.garvalin.maternalaid.activity.AIDApplication;
import com.garvalin.maternalaid.activity.BaseToolbarRoboActivity;
import com.garvalin.maternalaid.bean.DPMyTheme;
import com.garvalin.maternalaid.bean.User;
import com.garvalin.maternalaid.healthprofile.adapter.DayRecordAdapter;
import com.garvalin.maternalaid.healthprofile.bean.HealthFileRecord;
import com.garvalin.maternalaid.healthprofile.service.DaoHealthFileTask;
import com.garvalin.maternalaid.healthprofile.service.DataService;
import com.garvalin.maternalaid.healthprofile.service.RecordOneShotAlert;
import com.garvalin.maternalaid.service.DataResponseWrapper;
import com.garvalin.maternalaid.util.DensityUtil;
import com.garvalin.maternalaid.util.T;
import com.garvalin.maternalaid.widget.PullToRefreshSlideListView;
import com.garvalin.maternalaid.widget.swipeMenuListView.SwipeMenu;
import com.garvalin.maternalaid.widget.swipeMenuListView.SwipeMenuAdapter;
import com.garvalin.maternalaid.widget.swipeMenuListView.SwipeMenuCreator;
import com.garvalin.maternalaid.widget.swipeMenuListView.SwipeMenuItem;
import com.garvalin.maternalaid.widget.swipeMenuListView.SwipeMenuListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import roboguice.inject.InjectView;

public class HealthFileActivity extends BaseToolbarRoboActivity{
	@InjectView(tag = "datepicker_healthprofiles")
	private DatePicker datePicker;
	@InjectView(tag = "tv_chosedate_healthprofiles")
	private TextView tvChoseDate;
	@InjectView(tag = "tv_tiptoday_healthprofiles")
	private TextView tvTipToday;
	@InjectView(tag = "plrslv_alertrecords_healthprofiles")
	private PullToRefreshSlideListView plrslvAlertRecords;
	@InjectView(tag = "rl_newrecord_healthprofiles")
	private RelativeLayout rlNewRecord;
	@InjectView(tag = "ll_alertrecords_healthprofiles")
	private LinearLayout llAlertRecords;
	@InjectView(tag = "rl_viewallrecords_healthprofiles")
	private RelativeLayout rlViewAllRecords;
	@InjectView(tag = "rdgp_typerecd_healthprofiles")
	private RadioGroup radioGroup;
	/**
	 * Keyed "yyyyMM" (e.g. "201603"): absent means never requested, true means loaded, false means
	 * marked stale after an edit so the next visit reloads it.
	 */
	private HashMap<String, Boolean> motherYM2Loaded;
	/**
	 * Day caches are keyed "yyyyMMdd", e.g. "20160305". A month load replaces the lists of its
	 * days.
	 */
	private HashMap<String, ArrayList<HealthFileRecord>> motherDate2Records;
	/**
	 * Same flags and day lists as the mother caches, used when type is 1.
	 */
	private HashMap<String, Boolean> babyYM2Loaded;
	private HashMap<String, ArrayList<HealthFileRecord>> babyDate2Records;
	/**
	 * Read once in preInit; when true every month load goes to the local database task instead of
	 * the network.
	 */
	private boolean dbprofilecreated;
	/**
	 * One wrapper per request kind; its isLoading flag drops a second request of that kind while
	 * one is pending, and its int and string args carry the request's type, month, position or id
	 * into the callback.
	 */
	private DataResponseWrapper ymthRecordsResponse, deleteRecordResponse;
	/**
	 * Display format of the chosen date, e.g. "2016-3-5"; smft2 turns the same day into the cache
	 * key "20160305".
	 */
	private SimpleDateFormat smft = new SimpleDateFormat("yyyy-M-d");
	private SimpleDateFormat smft2 = new SimpleDateFormat("yyyyMMdd");
	private User user;
	/**
	 * 0 shows mother records, 1 baby records; it picks which pair of caches every lookup uses and
	 * is sent with loads and new records.
	 */
	private int type;
	/**
	 * Set when the swipe delete item is tapped and read when the dialog is confirmed.
	 */
	private int currRemovePosition;
	/**
	 * Day of month of the chosen date, sent as the day of a new record together with the picker's
	 * year and month.
	 */
	private int currCheckDay = 1;
	private int btnWidth, btnHeight, whiteColor;
	/**
	 * Guards the local database tasks and is set by both month loads and deletes, so a DB month
	 * load is skipped while either kind of DB task runs.
	 */
	private boolean isLoading;
	public static final int REQ_CREATE_RECORD = 1;
	public static final int REQ_UPDATE_RECORD = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The picker theme and the lunar calendar are set on their singletons before
		// setContentView inflates the layout holding the picker.
		DPTManager.getInstance().initCalendar(new DPMyTheme());
		// 关于农历
		DPCManager.getInstance().initCalendar(new DPCNCalendar());
		setContentView(R.layout.activity_healthprofiles);
		setupViewAddListener(getExtrTitle());
	}

	@Override
	protected void preInit() {
		super.preInit();
		motherYM2Loaded = new HashMap<String, Boolean>();
		motherDate2Records = new HashMap<String, ArrayList<HealthFileRecord>>();
		babyYM2Loaded = new HashMap<String, Boolean>();
		babyDate2Records = new HashMap<String, ArrayList<HealthFileRecord>>();
		user = AIDApplication.getInstance().getUser_2();
		SharedPreferences share = PreferenceManager.getDefaultSharedPreferences(this);
		dbprofilecreated = share.getBoolean("dbprofilecreated", false);
		// Swipe delete button size, 65 x 38 dp converted to pixels for this screen's density.
		btnWidth = DensityUtil.dip2px(this, 65);
		btnHeight = DensityUtil.dip2px(this, 38);
		whiteColor = Color.WHITE;

		// Handles month queries; the type and yyyyMM sent with the request come back through
		// getIntArg0 and getStrArgs.
		ymthRecordsResponse = new DataResponseWrapper() {
			@Override
			public void onResponseContent(String jsonContent) {
				// Empty content or JSON that fails to parse leaves the list null, which still
				// marks the month loaded and clears its days.
				ArrayList<HealthFileRecord> healthFileRecordArrayList = null;
				if (!TextUtils.isEmpty(jsonContent)) {
					Gson gson = new Gson();
					try {

						healthFileRecordArrayList = gson.fromJson(jsonContent, new TypeToken<List<HealthFileRecord>>() {
						}.getType());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				onFinishLoadMonthRecords(getIntArg0(), getStrArgs(), healthFileRecordArrayList);
			}

			@Override
			protected void onResponseFail(String failContent) {
				super.onResponseFail(failContent);
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
			}

			@Override
			protected void onResponseEmpty() {
				super.onResponseEmpty();
			}

			// Hides the loading indicator shown by loadMonthRecords.
			@Override
			public void onDismissProgressDlg() {
				dismissOnLoading();
			}
		};

		// Handles the server delete; the list position and record id set in deleteRecord come back
		// as arg0 and arg1, and only a content response goes on to the local removal.
		deleteRecordResponse = new DataResponseWrapper() {
			@Override
			public void onResponseContent(String jsonContent) {
				onFinishDeleteRecord(getIntArg0(), getIntArg1());
			}

			@Override
			public void onDismissProgressDlg() {
				dismissOnLoading();
			}
		};

	}

	@Override
	protected void setupView(String title) {
		super.setupView(title);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		int year = calendar.get(Calendar.YEAR);
		// Calendar months are zero-based, so one is added for the picker and the yyyyMM key.
		int month = calendar.get(Calendar.MONTH) + 1;
		currCheckDay = calendar.get(Calendar.DAY_OF_MONTH);
		// today is the chosen day until another is picked; its records show once the month loads
		tvChoseDate.setText(smft.format(calendar.getTime()));
		tvTipToday.setVisibility(View.VISIBLE);
		datePicker.setDate(year, month);
		datePicker.setMode(DPMode.SINGLE);
		// Every row gets a single swipe item, so the click listener sees it as index 0.
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {

				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
				// set item background
				deleteItem.setBackground(R.drawable.sel_foot_btn);
				// set item width
				deleteItem.setWidth(btnWidth);
				// set item height
				deleteItem.setHeight(btnHeight);
				// set item title color
				deleteItem.setTitleColor(whiteColor);
				deleteItem.setTitle("删除");
				deleteItem.setTitleSize(18);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};

		plrslvAlertRecords.getRefreshableView().setMenuCreator(creator);
		plrslvAlertRecords.getRefreshableView().setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				switch (index) {
				case 0:
					// Kept in a field because the dialog's confirm button reads
					// currRemovePosition.
					currRemovePosition = position;
					showDeleteDialog(position);
				default:
					break;
				}
				return false;
			}
		});

		// Pads the month to two digits: 2016 and 3 give "201603", 2016 and 11 give "201611". This
		// first load skips the flag check in onYearMonthChange.
		String strYM = year + "" + (month > 9 ? month : ("0" + month));
		loadMonthRecords(strYM);
	}

	@Override
	protected void addListener() {
		super.addListener();
		datePicker.setOnDatePickedListener(new DatePicker.OnDatePickedListener() {
			@Override
			public void onDatePicked(String date) {
				tvChoseDate.setText(date);
				// The today tip shows only when the picked string equals today in the "yyyy-M-d"
				// form.
				if (date.equals(smft.format(new Date()))) {
					tvTipToday.setVisibility(View.VISIBLE);
				} else {
					tvTipToday.setVisibility(View.GONE);
				}
				String strCheckDate = null;
				// If the string fails to parse, strCheckDate stays null and onDayCheck does
				// nothing, so the previous list stays shown.
				try {
					Calendar calendar = Calendar.getInstance();
					Date checkDate = smft.parse(date);
					calendar.setTime(checkDate);
					currCheckDay = calendar.get(Calendar.DAY_OF_MONTH);
					strCheckDate = smft2.format(checkDate);
				} catch (Exception e) {
					e.printStackTrace();
				}
				onDayCheck(strCheckDate);
			}
		});

		datePicker.setOnDateChangedListener(new DatePicker.OnDateChangedListener() {
			@Override
			public void onDateChanged(int year, int month) {
				// Fires when the shown month changes; the month is fetched only if it is not
				// loaded for the current type.
				onYearMonthChange(year, month);
			}
		});

		rlNewRecord.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toAddNewRecord(true, null);
			}
		});

		rlViewAllRecords.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toViewAllRecords();
			}
		});

		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.rdbtn_mother_records) {
					type = 0;
				} else if (checkedId == R.id.rdbtn_baby_records) {
					type = 1;
				}

				// The shown month is made sure of for the new type first, then the chosen day is
				// redrawn at once from that type's cache; a load started here redraws again when
				// it finishes.
				onYearMonthChange(datePicker.getYear(), datePicker.getMonth());
				String strDate = tvChoseDate.getText().toString();
				if (!TextUtils.isEmpty(strDate)) {
					try {
						onDayCheck(smft2.format(smft.parse(strDate)));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});

		plrslvAlertRecords.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Unwraps the header adapter, then the swipe adapter, to reach the
				// DayRecordAdapter; position counts one header row ahead of the records, hence the
				// minus one.
				HeaderViewListAdapter headerViewListAdapter =  (HeaderViewListAdapter) ((SwipeMenuListView) plrslvAlertRecords.getRefreshableView()).getAdapter();
				if(headerViewListAdapter!=null && headerViewListAdapter.getWrappedAdapter() instanceof SwipeMenuAdapter){
					SwipeMenuAdapter swipeMenuAdapter = (SwipeMenuAdapter)headerViewListAdapter.getWrappedAdapter();
					DayRecordAdapter adapter = (DayRecordAdapter) swipeMenuAdapter.getWrappedAdapter();
					toAddNewRecord(false, adapter.getItem(position - 1));
				}
			}
		});
	}

	/**
	 * Fetches only when the month has no flag or a false flag for the current type; a true flag
	 * means the day caches already hold it.
	 */
	private void onYearMonthChange(final int year, final int month) {
		String strYM = year + "" + (month > 9 ? month : ("0" + month));
		if (type == 0) {
			if (motherYM2Loaded.containsKey(strYM)) {
				if (!motherYM2Loaded.get(strYM)) {
					loadMonthRecords(strYM);
				}
			} else {
				loadMonthRecords(strYM);
			}
		} else {
			if (babyYM2Loaded.containsKey(strYM)) {
				if (!babyYM2Loaded.get(strYM)) {
					loadMonthRecords(strYM);
				}
			} else {
				loadMonthRecords(strYM);
			}
		}
	}

	private void loadMonthRecords(final String yearmonth) {
		if (dbprofilecreated) {
			loadDBMonthRecords(yearmonth);
		} else {
			// A second network load while one is pending is dropped, not queued.
			if (!ymthRecordsResponse.isLoading()) {
				ymthRecordsResponse.setIsLoading(true);
				// Type and month ride on the wrapper so the response fills the caches that were
				// asked for, even if the type changes meanwhile.
				ymthRecordsResponse.setIntArg0(type);
				ymthRecordsResponse.setStrArgs(yearmonth);
				showOnLoading();
				DataService.queryMonthHealthFileRecord(type, yearmonth, volley, ymthRecordsResponse);
			}
		}
	}

	private void loadDBMonthRecords(String yearmonth) {
		if (!isLoading) {
			// Operation 3 loads a month and operation 1 deletes; onPostExecute dispatches on the
			// task's operateType.
			DaoHealthFileTask task = new DaoHealthFileTask(3, this) {
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					isLoading = true;
				}

				@Override
				protected void onPostExecute(Long result) {
					super.onPostExecute(result);
					if (operateType == 1) {
						onFinishDeleteRecdDB(result);
					} else if (operateType == 3) {
						// Inside the task, type and yearmonth resolve to the task's own fields set
						// below, so the result goes to the type and month requested, not to the
						// activity's current type.
						onFinishLoadMonthRecords(type, this.yearmonth, healthFileRecordArrayList);
					}
					isLoading = false;
				}
			};
			// A uid that is not a number is only logged; the task then runs with whatever user_id
			// it already holds.
			try {
				task.user_id = Integer.parseInt(user.uid);
			} catch (Exception e) {
				e.printStackTrace();
			}
			task.yearmonth = yearmonth;
			task.type = type;
			task.execute();
		}
	}

	/**
	 * New records start from the chosen day (picker year and month plus currCheckDay); edits pass
	 * the tapped record instead.
	 */
	private void toAddNewRecord(boolean createRecord, HealthFileRecord healthFileRecord) {
		Intent intent = new Intent(this, NewRecordActivity.class);
		intent.putExtra("createRecord", createRecord);
		intent.putExtra("type", type);
		if (createRecord) {
			intent.putExtra("title", "新建记录");
			intent.putExtra("year", datePicker.getYear());
			intent.putExtra("month", datePicker.getMonth());
			intent.putExtra("day", currCheckDay);
			startActivityForResult(intent, REQ_CREATE_RECORD);
		} else {
			intent.putExtra("title", "修改记录");
			if(healthFileRecord!=null){
				intent.putExtra("healthFileRecord", healthFileRecord);
			}
			startActivityForResult(intent, REQ_UPDATE_RECORD);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result code, such as a cancel, leaves the caches untouched.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQ_CREATE_RECORD) {
				HealthFileRecord healthFileRecord = (HealthFileRecord)data.getParcelableExtra("healthFileRecord") ;
				if(healthFileRecord!=null){
					String ymd = Integer.toString(healthFileRecord.date);
					// date is an int yyyyMMdd, so the first six digits are the month key: 20160305
					// gives "201603".
					String ym = ymd.substring(0, 6);
					if (type == 0) {
						// A stale month (flag false) is fetched whole instead of patched; only a
						// month flagged true takes the record in place.
						if (Boolean.FALSE.equals(motherYM2Loaded.get(ym))) {
							loadMonthRecords(ym);
						} else if (motherYM2Loaded.containsKey(ym)) {
							motherYM2Loaded.put(ym, true);
							// The new record joins its day's list, made here for a day that had no
							// records; a month not loaded yet brings it when it loads.
							if(motherDate2Records.get(ymd) == null){
								motherDate2Records.put(ymd, new ArrayList<HealthFileRecord>());
							}
							motherDate2Records.get(ymd).add(healthFileRecord);
						}
					} else if (type == 1) {
						if (Boolean.FALSE.equals(babyYM2Loaded.get(ym))) {
							loadMonthRecords(ym);
						} else if (babyYM2Loaded.containsKey(ym)) {
							babyYM2Loaded.put(ym, true);
							if(babyDate2Records.get(ymd) == null){
								babyDate2Records.put(ymd, new ArrayList<HealthFileRecord>());
							}
							babyDate2Records.get(ymd).add(healthFileRecord);
						}
					}
					// Redraws the chosen day; if the record went to another day, the list shows
					// what it showed before.
					String strDate = tvChoseDate.getText().toString();
					if (!TextUtils.isEmpty(strDate)) {
						try {
							onDayCheck(smft2.format(smft.parse(strDate)));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}else if(requestCode == REQ_UPDATE_RECORD){
				HealthFileRecord healthFileRecord = (HealthFileRecord)data.getParcelableExtra("healthFileRecord") ;
				// 0 when NewRecordActivity sent no earlier date, in which case nothing is
				// refreshed.
				int dateBefUpdate = data.getIntExtra("dateBefUpdate", 0);
				if(healthFileRecord!=null && dateBefUpdate>0){
					String ymd = Integer.toString(healthFileRecord.date);
					String ym = ymd.substring(0, 6);
					// The record's month is marked stale and its day dropped, so that day shows
					// empty until a reload fills it.
					if (type == 0) {
						motherYM2Loaded.put(ym, false);
						motherDate2Records.remove(ymd);
					} else if (type == 1) {
						babyYM2Loaded.put(ym, false);
						babyDate2Records.remove(ymd);
					}
					// Same day: reloading the month brings the edited record back. Moved day: the
					// old day is dropped too and only the old month reloads here; the new month
					// keeps its false flag until onYearMonthChange reaches it. 20160305 moved to
					// 20160310 shares month 201603, so one reload covers both days.
					if(dateBefUpdate == healthFileRecord.date){//同一天
						loadMonthRecords(ym);
					}else{
						String oldYmd = Integer.toString(dateBefUpdate);
						String oldym = oldYmd.substring(0, 6);
						if (type == 0) {
							motherYM2Loaded.put(oldym, false);
							motherDate2Records.remove(oldYmd);
						} else if (type == 1) {
							babyYM2Loaded.put(oldym, false);
							babyDate2Records.remove(oldYmd);
						}
						loadMonthRecords(oldym);
					}
				}
			}

		}
	}

	private void toViewAllRecords() {
		Intent intent = new Intent(this, AllRecordsActivity.class);
		startActivity(intent);
	}

	private void showDeleteDialog(final int position) {
		// Confirm deletes the record at currRemovePosition, set by the swipe listener just before
		// this dialog opens; the left button only dismisses.
		final Dialog dialog = new Dialog(this, R.style.BottomDialog);
		View view = View.inflate(this, R.layout.dialog_normal, null);
		((TextView) view.findViewById(R.id.tvRow1)).setText("确定移除此记录？");
		Button btnLeft = (Button) view.findViewById(R.id.btnLeft);
		Button btnRight = (Button) view.findViewById(R.id.btnRight);

		btnLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		btnRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteRecord(currRemovePosition);
				dialog.dismiss();
			}
		});
		dialog.setContentView(view);
		dialog.show();
	}

	/**
	 * The adapter wraps the cached list itself, so later changes to that list show after
	 * notifyDataSetChanged. A null or empty key does nothing; a day with no records hides the
	 * list.
	 */
	private void onDayCheck(String strCheckDate) {
		if (!TextUtils.isEmpty(strCheckDate)) {
			if (type == 0) {
				if (motherDate2Records.get(strCheckDate)==null ||motherDate2Records.get(strCheckDate).size() == 0) {
					plrslvAlertRecords.setVisibility(View.GONE);
				} else {
					plrslvAlertRecords.setVisibility(View.VISIBLE);
					plrslvAlertRecords.getRefreshableView()
							.setAdapter(new DayRecordAdapter(motherDate2Records.get(strCheckDate), this));
				}
			} else {
				if (babyDate2Records.get(strCheckDate)==null || babyDate2Records.get(strCheckDate).size() == 0) {
					plrslvAlertRecords.setVisibility(View.GONE);
				} else {
					plrslvAlertRecords.setVisibility(View.VISIBLE);
					plrslvAlertRecords.getRefreshableView()
							.setAdapter(new DayRecordAdapter(babyDate2Records.get(strCheckDate), this));
				}
			}
		}
	}

	/**
	 * Marks the month loaded for the given type first, even when the list is null or empty, so it
	 * is not fetched again. The month's records replace its days' lists (a reload after an edit
	 * brings every record of the month again), then the chosen day is shown again.
	 */
	private void onFinishLoadMonthRecords(int type, String yearmonth, ArrayList<HealthFileRecord> healthFileRecordList) {
		if (type == 0) {
			motherYM2Loaded.put(yearmonth, true);
		} else {
			babyYM2Loaded.put(yearmonth, true);
		}
		// Iterator.remove avoids the ConcurrentModificationException that removing from the key
		// set mid-loop would throw. Prefix match: "201603" drops "20160301" through "20160331".
		Iterator<String> days = (type == 0 ? motherDate2Records : babyDate2Records).keySet().iterator();
		while (days.hasNext()) {
			if (days.next().startsWith(yearmonth)) {
				days.remove();
			}
		}
		if (healthFileRecordList != null && healthFileRecordList.size() != 0) {
			int size = healthFileRecordList.size();
			if (type == 0) {
				for (int i = 0; i < size; i++) {
					HealthFileRecord record = healthFileRecordList.get(i);
					// Dates of up to eight digits are taken as yyyyMMdd (20160305); longer values
					// are read as epoch milliseconds and formatted to the same key in the device
					// time zone.
					String strYMD = Long.toString(record.date);
					if (Long.toString(record.date).length() > 8) {// 时间戳
						strYMD = smft2.format(new Date(record.date));
					}
					if (motherDate2Records.containsKey(strYMD)) {
						motherDate2Records.get(strYMD).add(record);
					} else {
						ArrayList<HealthFileRecord> records = new ArrayList<HealthFileRecord>();
						records.add(record);
						motherDate2Records.put(strYMD, records);
					}
				}
			} else {
				for (int i = 0; i < size; i++) {
					HealthFileRecord record = healthFileRecordList.get(i);
					String strYMD = Long.toString(record.date);
					if (Long.toString(record.date).length() > 8) {// 时间戳
						strYMD = smft2.format(new Date(record.date));
					}
					if (babyDate2Records.containsKey(strYMD)) {
						babyDate2Records.get(strYMD).add(record);
					} else {
						ArrayList<HealthFileRecord> records = new ArrayList<HealthFileRecord>();
						records.add(record);
						babyDate2Records.put(strYMD, records);
					}
				}
			}
		}
		String strDate = tvChoseDate.getText().toString();
		// The type parameter hides the field; the day is redrawn only when the loaded type is the
		// one on screen, so a late result for the other type does not replace the list.
		if (type == this.type && !TextUtils.isEmpty(strDate)) {
			try {
				onDayCheck(smft2.format(smft.parse(strDate)));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Position and record id ride on the wrapper to onFinishDeleteRecord, which reads the record
	 * at the same position again, so the shown list must not change while the request is pending.
	 */
	private void deleteRecord(final int position) {
		if (!deleteRecordResponse.isLoading()) {
			deleteRecordResponse.setIsLoading(true);
			deleteRecordResponse.setIntArg0(position);
			showOnLoading();
			DayRecordAdapter adapter = getDayRecordAdapter();
			deleteRecordResponse.setIntArg1(adapter.getItem(position).id);
			DataService.deleteHealthRecord(adapter.getItem(position).id, volley, deleteRecordResponse);
		}
	}

	/**
	 * Removes the local copy after the server delete; it sets isLoading but does not check it, so
	 * it starts even while a DB month load runs.
	 */
	private void deleteDBRecord(int rec_id) {
		DaoHealthFileTask task = new DaoHealthFileTask(1, this) {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				isLoading = true;
				showOnLoading();
			}

			@Override
			protected void onPostExecute(Long result) {
				super.onPostExecute(result);
				if (operateType == 1) {
					onFinishDeleteRecdDB(result);
				}
				isLoading = false;
				dismissOnLoading();
			}
		};
		task.rec_id = rec_id;
		task.execute();
	}

	/**
	 * The alarm is cancelled first, while the record is still at position in the adapter.
	 */
	private void onFinishDeleteRecord(int position, int rec_id) {
		DayRecordAdapter adapter = getDayRecordAdapter();
		// 如果有提醒，也要删除alram
		HealthFileRecord healthFileRecord = adapter.getItem(position);
		cancelNoticeAlaram(healthFileRecord);

		// The day key is Integer.toString of the yyyyMMdd date, e.g. "20160305", matching the
		// cache keys.
		int date = adapter.getItem(position).date;
		if (type == 0) {
			if (motherDate2Records.containsKey(Integer.toString(date))) {
				motherDate2Records.get(Integer.toString(date)).remove(adapter.getItem(position));
			}
		} else {
			if (babyDate2Records.containsKey(Integer.toString(date))) {
				babyDate2Records.get(Integer.toString(date)).remove(adapter.getItem(position));
			}
		}
		// The adapter holds the same list as the day cache, so this removes the record only if
		// the cache removal above did not.
		adapter.dataLst.remove(healthFileRecord);
		adapter.notifyDataSetChanged();
		deleteDBRecord(rec_id);
	}

	/**
	 * Peels HeaderViewListAdapter and SwipeMenuAdapter to reach the DayRecordAdapter set by
	 * onDayCheck; callers need that adapter to be set.
	 */
	private DayRecordAdapter getDayRecordAdapter() {
		HeaderViewListAdapter headerViewListAdapter = (HeaderViewListAdapter) plrslvAlertRecords.getRefreshableView().getAdapter();
		return (DayRecordAdapter) ((SwipeMenuAdapter) headerViewListAdapter.getWrappedAdapter()).getWrappedAdapter();
	}

	private void cancelNoticeAlaram(HealthFileRecord healthFileRecord){
		// Only records with is_notice 1 have an alarm to clear. AlarmManager.cancel matches by
		// Intent.filterEquals, so action, target class and the create_datetime category identify
		// the alarm; extras would not count.
		if (healthFileRecord.is_notice == 1) {
			AlarmManager alarm = (AlarmManager) getSystemService(ALARM_SERVICE);
			// 取消闹铃
			Intent intent = new Intent(this, RecordOneShotAlert.class);
			intent.setAction("NOTICE_ALARM_COLOCK");
			intent.addCategory(healthFileRecord.create_datetime);
			PendingIntent pi = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
			alarm.cancel(pi);
			T.showShort(this, "取消闹铃提醒:" + healthFileRecord.date + healthFileRecord.notice_time);

		}
	}

	private void onFinishDeleteRecdDB(long result) {
		// result is the task's Long outcome; any value above zero counts as a deleted row and
		// shows the success toast.
		if (result > 0) {
			T.showShort(this, "删除本地数据记录成功");
		} else {
			T.showShort(this, "删除本地数据记录失败");
		}
	}
}
