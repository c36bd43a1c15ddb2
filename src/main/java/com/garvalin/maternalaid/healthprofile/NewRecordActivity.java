/*
 * Screen for creating a new health-file record or editing an existing one, chosen by the
 * "createRecord" intent extra. Saving goes in four steps: checkCanSubmit validates the form,
 * DataService sends the record to the server, a DaoHealthFileTask writes it to the local database,
 * and then the activity returns the record through setResult and closes. An alarm is set or
 * cancelled only after the server call succeeds. Dates are held as yyyyMMdd integers and notice
 * times as "HH:mm" strings, and the two are joined and parsed with the "yyyyMMddHH:mm" formats.
 */
package com.garvalin.maternalaid.healthprofile;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.garvalin.maternalaid.R;
import com.garvalin.maternalaid.activity.AIDApplication;
import com.garvalin.maternalaid.activity.BaseToolbarRoboActivity;
import com.garvalin.maternalaid.bean.User;
import com.garvalin.maternalaid.healthprofile.bean.HealthFileRecord;
import com.garvalin.maternalaid.healthprofile.service.DaoHealthFileTask;
import com.garvalin.maternalaid.healthprofile.service.DataService;
import com.garvalin.maternalaid.healthprofile.service.RecordOneShotAlert;
import com.garvalin.maternalaid.service.DataResponseWrapper;
import com.garvalin.maternalaid.util.T;
import com.garvalin.maternalaid.widget.CheckSwitchButton;
import com.garvalin.maternalaid.widget.DatePickTxtView;
import com.garvalin.maternalaid.widget.TimePickTxtView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import roboguice.inject.InjectView;

public class NewRecordActivity extends BaseToolbarRoboActivity {
	private SharedPreferences pref;
	/**
	 * Cached copy of the "dbprofilecreated" preference; it is written back only the first time a
	 * local insert succeeds.
	 */
	private boolean dbprofilecreated;

	/**
	 * smft1 parses the date picker's display text, and smft2 turns it into the yyyyMMdd form
	 * stored in HealthFileRecord.date.
	 */
	private SimpleDateFormat smft, smft1, smft2, smftAlarmNotice;
	private User user;
	private int paramType, paramYear, paramMonth, paramDay;
	/**
	 * True when creating a record; false means updateRecord holds the record being edited.
	 */
	private boolean createRecord;
	private boolean isLoading;
	private HealthFileRecord updateRecord;
	/**
	 * Date and notice flag captured before editing, because updateHealthRecord overwrites
	 * updateRecord in place.
	 */
	private int dateBefUpdate;
	private boolean noticeBefUpdate;

	@InjectView(tag = "tv_date_newrecords")
	private DatePickTxtView datePickTxtView;
	@InjectView(tag = "et_content_newrecord")
	private EditText etContent;
	@InjectView(tag = "cksbtn_notice_newrecord")
	private CheckSwitchButton csbtnNotice;
	@InjectView(tag = "rl_noticetime_newrecord")
	private RelativeLayout rlNoticeTime;
	@InjectView(tag = "tv_noticetime_newrecord")
	private TimePickTxtView timePickTxtView;

	private DataResponseWrapper addRecdResponse;
	private DataResponseWrapper updateRecdResponse;

	/**
	 * smft is built here rather than in preInit, but setupView needs it to parse the stored date
	 * and time.
	 */
	public NewRecordActivity() {
		smft = new SimpleDateFormat("yyyyMMddHH:mm");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newrecord);
		setupViewAddListener(getExtrTitle());
	}

	@Override
	protected void preInit() {
		super.preInit();
		pref = PreferenceManager.getDefaultSharedPreferences(this);
		dbprofilecreated = pref.getBoolean("dbprofilecreated", false);

		smft1 = new SimpleDateFormat("yyyy年MM月dd日");
		smft2 = new SimpleDateFormat("yyyyMMdd");
		smftAlarmNotice = new SimpleDateFormat("yyyyMMddHH:mm");
		user = AIDApplication.getInstance().getUser_2();

		Intent intent = getIntent();
		if (intent != null) {
			paramType = intent.getIntExtra("type", 0);
			createRecord = intent.getBooleanExtra("createRecord", false);
			// When creating, only the preselected date is read; the year, month and day extras
			// fall back to fixed defaults if absent.
			if (createRecord) {
				paramYear = intent.getIntExtra("year", 2016);
				paramMonth = intent.getIntExtra("month", 2);
				paramDay = intent.getIntExtra("day", 1);
			} else {
				// May be null, in which case setupView leaves the form empty and
				// updateHealthRecord does nothing.
				updateRecord = intent.getParcelableExtra("healthFileRecord");
				if (updateRecord != null) {
					dateBefUpdate = updateRecord.date;
					noticeBefUpdate = updateRecord.is_notice == 1;
				}
			}
		}
		// Server callback for adding a record; the record sent is handed to it through
		// setObjArg/getObjArg.
		addRecdResponse = new DataResponseWrapper() {
			@Override
			public void onResponseContent(String jsonContent) {
				// The response body is expected to be the new record's server id.
				onFinishInsertRecord(jsonContent, (HealthFileRecord) getObjArg());
			}

			@Override
			protected void onResponseFail(String failContent) {
				super.onResponseFail(failContent);
				T.showShort(NewRecordActivity.this, "新建记录失败");
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
				T.showShort(NewRecordActivity.this, "新建记录失败");
			}

			@Override
			protected void onResponseBadFormat() {
				super.onResponseBadFormat();
				T.showShort(NewRecordActivity.this, "新建记录失败");
			}

			@Override
			protected void onResponseEmpty() {
				super.onResponseEmpty();
				T.showShort(NewRecordActivity.this, "新建记录失败");
			}

			@Override
			public void onDismissProgressDlg() {
				super.onDismissProgressDlg();
				dismissOnLoading();
			}
		};
		updateRecdResponse = new DataResponseWrapper() {
			@Override
			public void onResponseContent(String jsonContent) {
				// getBoolArgs carries the needCancelOld flag set in updateHealthRecord.
				onFinishUpdateRecord(getBoolArgs());
			}

			@Override
			protected void onResponseFail(String failContent) {
				super.onResponseFail(failContent);
				T.showShort(NewRecordActivity.this, "修改记录失败");
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
				T.showShort(NewRecordActivity.this, "修改记录失败");
			}

			@Override
			protected void onResponseBadFormat() {
				super.onResponseBadFormat();
				T.showShort(NewRecordActivity.this, "修改记录失败");
			}

			@Override
			protected void onResponseEmpty() {
				super.onResponseEmpty();
				T.showShort(NewRecordActivity.this, "修改记录失败");
			}

			@Override
			public void onDismissProgressDlg() {
				super.onDismissProgressDlg();
				dismissOnLoading();
			}
		};
	}

	@Override
	protected void setupView(String title) {
		super.setupView(title);
		if (createRecord) {
			datePickTxtView.setDate(paramYear, paramMonth, paramDay);
		} else if (updateRecord != null) {
			if (TextUtils.isEmpty(updateRecord.content)) {
				etContent.setText("");
			} else {
				etContent.setText(updateRecord.content);
			}
			csbtnNotice.setChecked(updateRecord.is_notice == 1);
			// Rebuilds the picker values from the stored date and notice time, e.g. date 20160305
			// and notice_time "08:30" give "2016030508:30". A record without a notice gets
			// "00:00".
			if(updateRecord.date>0) {
				String strDateTime = Integer.toString(updateRecord.date);
				Calendar calendar = Calendar.getInstance();
				if(updateRecord.is_notice ==1) {
					if(TextUtils.isEmpty(updateRecord.notice_time)) {
						strDateTime += "00:00";
					}else {
						strDateTime += updateRecord.notice_time;
					}
					rlNoticeTime.setVisibility(View.VISIBLE);
				}else {
					strDateTime += "00:00";
				}
				try {
					// If parsing fails, the calendar keeps the current time, so the pickers show
					// now.
					calendar.setTime(smft.parse(strDateTime));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// Calendar.MONTH is zero-based, so 1 is added to get the picker's 1-12 month.
				datePickTxtView.setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
				timePickTxtView.setTime(calendar.get(Calendar.HOUR_OF_DAY),calendar.get(Calendar.MINUTE));
			}
		}
	}

	@Override
	protected void addListener() {
		super.addListener();
		csbtnNotice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					rlNoticeTime.setVisibility(View.VISIBLE);
				} else {
					rlNoticeTime.setVisibility(View.GONE);
				}
			}
		});
		// Returning false vetoes a pick; checkDatePassed rejects any date before today.
		datePickTxtView.setOnDatePickCheckListener(new DatePickTxtView.OnDatePickCheckListener() {
			@Override
			public boolean onDatePickCheck(int year, int month, int day) {
				return checkDatePassed() >= 0;
			}
		});
		// The time picker applies the same rule as submit: on today's date, the time must be later
		// than now.
		timePickTxtView.setOnTimePickCheckListener(new TimePickTxtView.OnTimePickCheckListener() {
			@Override
			public boolean onTimePickCheck(int hour, int miniute) {
				return checkTimePassed(hour, miniute);
			}
		});
	}

	private void createHealthRecord() {
		// The wrapper's loading flag blocks a second add request while one is pending.
		if (!addRecdResponse.isLoading()) {
			addRecdResponse.setIsLoading(true);
			showOnLoading();
			HealthFileRecord healthFileRecord = genHealthFileRecord();
			addRecdResponse.setObjArg(healthFileRecord);
			DataService.addHealthFileRecord(healthFileRecord.content, healthFileRecord.type, healthFileRecord.date, healthFileRecord.is_notice,
				healthFileRecord.is_notice==1?healthFileRecord.notice_time:null,healthFileRecord.create_datetime, volley, addRecdResponse);
		}
	}

	/**
	 * A non-numeric or non-positive body leaves recid at -1 or below, so nothing is saved locally
	 * and the screen stays open.
	 */
	private void onFinishInsertRecord(String content, HealthFileRecord healthFileRecord) {
		int recid = -1;
		try {
			recid = Integer.parseInt(content);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (recid > 0) {
			healthFileRecord.id = recid;
			insertRecordDB(healthFileRecord);
		}
	}

	/**
	 * Operation type 0 is the insert; onPostExecute checks operateType so that only the insert
	 * result is handled here.
	 */
	private void insertRecordDB(HealthFileRecord healthFileRecord) {
		DaoHealthFileTask task = new DaoHealthFileTask(0, this, healthFileRecord) {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				isLoading = true;
				showOnLoading();
			}

			@Override
			protected void onPostExecute(Long aLong) {
				super.onPostExecute(aLong);
				if (operateType == 0) {
					onFinishInsertRecdDB(aLong,healthFileRecord);
				}
				isLoading = false;
				dismissOnLoading();
			}
		};
		task.execute();
	}

	/**
	 * rt is the local insert result; the activity closes whether or not the insert succeeded, but
	 * it sets RESULT_OK only when rt > 0.
	 */
	private void onFinishInsertRecdDB(long rt,HealthFileRecord healthFileRecord) {
		if (rt > 0) {
			if (!dbprofilecreated) {
				dbprofilecreated = true;
				pref.edit().putBoolean("dbprofilecreated", true).commit();
			}
			if (healthFileRecord != null) {
				if(healthFileRecord.is_notice == 1) {
					setNoticeAlert(healthFileRecord);
				}
				Intent result = new Intent();
				result.putExtra("healthFileRecord", healthFileRecord);
				setResult(Activity.RESULT_OK, result);
			}
		}
		popupCurrActivity();
	}


	/**
	 * The fields of updateRecord are changed before the loading check, so a blocked resubmit still
	 * changes the in-memory record.
	 */
	private void updateHealthRecord() {
		if(updateRecord != null) {
			boolean needCancelOld = false;
			if(csbtnNotice.isChecked()) {
				updateRecord.is_notice = 1;
				updateRecord.notice_time = timePickTxtView.getText().toString();
			}else {
				// The old alarm needs cancelling if the notice was on either in the stored record
				// or before editing.
				if(updateRecord.is_notice == 1 || noticeBefUpdate) {
					needCancelOld = true;
				}else {
					needCancelOld = false;
				}
				updateRecord.is_notice = 0;
			}
			updateRecord.content = etContent.getText().toString();
			try {
				// If the date text cannot be parsed, the record keeps its previous date.
				String strDate = smft2.format(smft1.parse(datePickTxtView.getText().toString()));
				updateRecord.date = Integer.parseInt(strDate);
			} catch (Exception e) {
				e.printStackTrace();
			}

			if(! updateRecdResponse.isLoading()) {
				updateRecdResponse.setIsLoading(true);
				updateRecdResponse.setBoolArgs(needCancelOld);
				showOnLoading();
				DataService.updateHealthFileRecord(updateRecord.id,updateRecord.content,updateRecord.type,updateRecord.date,
						updateRecord.is_notice,updateRecord.notice_time,volley,updateRecdResponse);
			}
		}
	}

	/**
	 * The alarm is changed right after the server succeeds, before the local update runs.
	 */
	private void onFinishUpdateRecord(boolean needCancelOld) {
		T.showShort(this,"修改成功");
		if(updateRecord != null) {
			if(updateRecord.is_notice == 1) {
				setNoticeAlert(updateRecord);
			}else if(needCancelOld) {
				cancelNoticeAlert(updateRecord);
			}
			updateRecordDB(updateRecord);
		}
	}

	/**
	 * Operation type 2 is the update; its result goes to onFinishUpdateRecdDB.
	 */
	private void updateRecordDB(HealthFileRecord healthFileRecord) {
		DaoHealthFileTask task = new DaoHealthFileTask(2, this, healthFileRecord) {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				isLoading = true;
				showOnLoading();
			}

			@Override
			protected void onPostExecute(Long aLong) {
				super.onPostExecute(aLong);
				if (operateType == 2) {
					onFinishUpdateRecdDB(aLong,healthFileRecord);
				}
				isLoading = false;
				dismissOnLoading();
			}
		};
		task.execute();
	}

	/**
	 * Unlike the insert path, the activity stays open if the local update returns rt <= 0.
	 */
	private void onFinishUpdateRecdDB(long rt,HealthFileRecord healthFileRecord) {
		if (rt > 0) {
			if (healthFileRecord != null) {
				Intent result = new Intent();
				result.putExtra("healthFileRecord", healthFileRecord);
				// Returns the pre-edit date alongside the record, because the record's date may
				// have changed.
				result.putExtra("dateBefUpdate",dateBefUpdate);
				setResult(Activity.RESULT_OK, result);
			}
			popupCurrActivity();
		}
	}

	/**
	 * AlarmManager.cancel matches a PendingIntent by action, component and categories and ignores
	 * extras. So this bare intent, with create_datetime as its category, matches the alarm set in
	 * setNoticeAlert.
	 */
	private void cancelNoticeAlert(HealthFileRecord healthFileRecord) {
		AlarmManager alarm = (AlarmManager) getSystemService(ALARM_SERVICE);
		Intent intent = new Intent(this, RecordOneShotAlert.class);
		intent.setAction("NOTICE_ALARM_COLOCK");
		intent.addCategory(healthFileRecord.create_datetime);
		PendingIntent pi = PendingIntent.getBroadcast(this,0,intent,PendingIntent.FLAG_CANCEL_CURRENT);
		alarm.cancel(pi);
		T.showShort(this,"取消闹钟提醒:"+healthFileRecord.create_datetime);
	}

	/**
	 * The alarm time comes from joining the int date and the "HH:mm" string, e.g. 20160305 +
	 * "08:30" becomes "2016030508:30". A record with no notice_time fails to parse, and no alarm
	 * is set.
	 */
	private void setNoticeAlert(HealthFileRecord healthFileRecord) {
		AlarmManager alarm = (AlarmManager) getSystemService(ALARM_SERVICE);
		Date alarmDatetime = null;
		try {
			alarmDatetime = smftAlarmNotice.parse(healthFileRecord.date+healthFileRecord.notice_time);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(alarmDatetime != null) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(alarmDatetime);
			Intent intent = new Intent(this, RecordOneShotAlert.class);
			intent.setAction("NOTICE_ALARM_COLOCK");
			intent.putExtra("type",0);
			intent.putExtra("content",healthFileRecord.content);
			intent.putExtra("create_datetime",healthFileRecord.create_datetime);
			// Using create_datetime as the category makes each record's PendingIntent distinct
			// even though every one uses request code 0.
			intent.addCategory(healthFileRecord.create_datetime);
			// FLAG_CANCEL_CURRENT replaces any pending intent that matches, so saving again
			// reschedules the same record's alarm rather than adding a second one.
			PendingIntent pi = PendingIntent.getBroadcast(this, 0, intent,PendingIntent.FLAG_CANCEL_CURRENT);
			alarm.set(AlarmManager.RTC_WAKEUP,calendar.getTimeInMillis(),pi);
			T.showShort(this,"成功设置闹钟提醒:"+healthFileRecord.date+healthFileRecord.notice_time);
		}
	}

	/**
	 * The toolbar's second right button submits the form, creating or updating depending on
	 * createRecord.
	 */
	@Override
	protected void onClickBtnRight2() {
		if (checkCanSubmit()) {
			if(createRecord) {
				createHealthRecord();
			}else {
				updateHealthRecord();
			}
		}
	}

	/**
	 * Checks run in order, and only the first failure is reported. Whitespace-only content counts
	 * as empty, and the time is checked only when the notice switch is on.
	 */
	private boolean checkCanSubmit() {
		boolean canSubmit = false;
		if (etContent.getText() == null || TextUtils.isEmpty(etContent.getText().toString()) || TextUtils.isEmpty(etContent.getText().toString().trim())) {
			T.showShort(this, "请输入提醒内容");
		} else if (datePickTxtView.getText() == null || TextUtils.isEmpty(datePickTxtView.getText().toString())
			|| TextUtils.isEmpty(datePickTxtView.getText().toString().trim())) {
			T.showShort(this, "请选择日期");
		} else if (checkDatePassed() < 0) {
			// checkDatePassed内部已提示
		} else {
			if (csbtnNotice.isChecked()) {
				if (timePickTxtView.getText() == null || TextUtils.isEmpty(timePickTxtView.getText().toString())
					|| TextUtils.isEmpty(timePickTxtView.getText().toString().trim())) {
					T.showShort(this, "请选择时间");
				}else {
					canSubmit = checkTimePassed(timePickTxtView.getHour(),timePickTxtView.getMinute());
				}
			} else {
				canSubmit = true;
			}
		}
		return canSubmit;
	}

	/**
	 * The hour and minute are compared only when the chosen date is today; a later date always
	 * passes and an earlier one always fails. For example, at 14:20, choosing 14:20 is rejected
	 * and 14:21 is accepted.
	 */
	private boolean checkTimePassed(int choseHour, int choseMin) {
		boolean boolCheck = false;
		int rt = checkDatePassed();
		if (rt >= 0) {
			if (rt == 0) {
				Calendar clCurrent = Calendar.getInstance();
				clCurrent.setTime(new Date());
				int currHour = clCurrent.get(Calendar.HOUR_OF_DAY);
				if (choseHour < currHour) {
					T.showShort(this, "提醒时间须要迟于当前时间");
					return boolCheck;
				} else if (choseHour == currHour) {
					int currMin = clCurrent.get(Calendar.MINUTE);
					if (choseMin <= currMin) {
						T.showShort(this, "提醒时间须要迟于当前时间");
						return boolCheck;
					}
				}
			}
			boolCheck = true;
		}
		return boolCheck;
	}

	/**
	 * 
	 * @return yyyyMMdd数值之差，0表示同一天，正数，后面日期。负数，前面日期或解析失败
	 */
	private int checkDatePassed() {
		// Starts at -1, so a parse failure reads as a past date and blocks submission.
		int between = -1;
		String choseStrDate = datePickTxtView.getDate();
		try {
			choseStrDate = smft2.format(smft1.parse(choseStrDate));
			String currStrDate = smft2.format(new Date());
			// The result is a difference of yyyyMMdd integers, not a day count. For example,
			// 20160301 - 20160229 = 72, so only the sign and zero are meaningful.
			between = Integer.parseInt(choseStrDate) - Integer.parseInt(currStrDate);
			if (between < 0) {
				T.showShort(this, "日期不能早于当前时间日期");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return between;
	}

	/**
	 * 返回HealthFileRecord,其中date,time的精确度为分钟
	 */
	private HealthFileRecord genHealthFileRecord() {
		HealthFileRecord healthFileRecord = new HealthFileRecord();
		healthFileRecord.type = paramType;
		healthFileRecord.is_notice = csbtnNotice.isChecked() ? 1 : 0;
		healthFileRecord.content = etContent.getText().toString();
		// Epoch milliseconds as a string; later used as the alarm category that identifies this
		// record's alarm.
		healthFileRecord.create_datetime = Long.toString(new Date().getTime());
		if (healthFileRecord.is_notice == 1) {
			healthFileRecord.notice_time = timePickTxtView.getText().toString();
		}

		try {
			String strDate = smft2.format(smft1.parse(datePickTxtView.getText().toString()));
			healthFileRecord.date = Integer.parseInt(strDate);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// If uid is not numeric, user_id keeps its default value and the record is still
			// returned.
			healthFileRecord.user_id = Integer.parseInt(user.uid);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return healthFileRecord;
	}
}
