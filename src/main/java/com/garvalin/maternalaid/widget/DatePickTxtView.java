/*
 * Shows a date as text and, when tapped, opens a dialog with three wheels for year, month and day.
 * init builds the dialog once from the current system date. From then on the wheels hold the date:
 * getDate reads their indices, writes them as yyyy/MM/dd and can reformat them with the pattern
 * from the layout attributes. Year and month changes rebuild the day wheel's range through
 * onYearMonthChange. OK writes the wheel date into the text, optionally gated by a check listener,
 * and Cancel rolls the wheels back to the date currently shown.
 */
package com.garvalin.maternalaid.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.garvalin.maternalaid.R;
import com.garvalin.maternalaid.util.DensityUtil;
import com.garvalin.maternalaid.util.ScreenUtils;
import com.garvalin.maternalaid.widget.time.NumericWheelAdapter;
import com.garvalin.maternalaid.widget.time.OnWheelChangedListener;
import com.garvalin.maternalaid.widget.time.WheelView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 包含日期控件的文本框
 */
public class DatePickTxtView extends TextView {

	// 起始年份与结束年份，初始选中日期基于当前系统时间。
	private static int START_YEAR = 1990, END_YEAR = 2100;

	private WheelView wv_day, wv_month, wv_year;
	private Dialog dlgTimeChoose;
	/**
	 * Wheel indices saved when OK is accepted, not calendar values: the year is an offset from
	 * START_YEAR, and month and day are zero-based.
	 */
	private int currYear, currMonth, currDay;

	private OnDatePickCheckListener onDatePickCheckListener;

	private String dlgTitle;// 对话框的标题
	/**
	 * 屏幕宽度，用于计算日期控件的字体大小。
	 */
	public int screenheight;

	// 以下是与日期控件中的每一列相关的设置。
	private boolean cyclicYear;
	private boolean cyclicMonth;
	private boolean cyclicDay;
	/**
	 * These flags are only read while createTimeChooseDlg builds the wheels, so a change takes
	 * effect only when the dialog is built again.
	 */
	private boolean showLabel;
	/**
	 * 默认格式
	 */
	private SimpleDateFormat smftDefault = new SimpleDateFormat("yyyy/MM/dd");
	/**
	 * 给定的日期格式
	 */
	private SimpleDateFormat smftGiven;

	/**
	 * Months with 31 and 30 days, kept as strings so onYearMonthChange can test the one-based
	 * month with contains; February is the remaining case.
	 */
	private String[] months_big = { "1", "3", "5", "7", "8", "10", "12" };
	private String[] months_little = { "4", "6", "9", "11" };

	private final List<String> list_big = Arrays.asList(months_big);
	private final List<String> list_little = Arrays.asList(months_little);

	public DatePickTxtView(Context context) {
		super(context);
		init(context, null);
	}

	public DatePickTxtView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public DatePickTxtView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		// Stores the screen width, which createTimeChooseDlg uses to scale the wheel text.
		screenheight = ScreenUtils.getScreenWidth(context);
		TypedArray ta = context.obtainStyledAttributes(attrs,
				R.styleable.TimePickTxtView);
		// 第0项为对话框标题，第1项为日期格式
		dlgTitle = ta.getString(0);
		String strFormat = ta.getString(1);
		if (!TextUtils.isEmpty(strFormat)) {
			smftGiven = new SimpleDateFormat(strFormat);
		}
		ta.recycle();

		Calendar c = Calendar.getInstance();
		c.setTime(new Date());
		// Calendar.MONTH is zero-based, so one is added to pass the one-based month
		// createTimeChooseDlg expects; the dialog exists before the click listener below can open
		// it.
		createTimeChooseDlg(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
				c.get(Calendar.DATE));

		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Shows the dialog only if it is not already up, so repeated taps do not call show
				// again.
				if (dlgTimeChoose != null && !dlgTimeChoose.isShowing()) {
					dlgTimeChoose.show();
				}
			}
		});
	}

	public void setOnDatePickCheckListener(
			OnDatePickCheckListener onDatePickCheckListener) {
		this.onDatePickCheckListener = onDatePickCheckListener;
	}

	/**
	 * Builds a new dialog and wheels and replaces dlgTimeChoose; year, month and day are calendar
	 * values with a one-based month, turned into wheel indices below.
	 */
	public void createTimeChooseDlg(final int year, final int month,
			final int day) {
		String labelYear = "年", labelMonth = "月", labelDay = "日";
		dlgTimeChoose = new Dialog(getContext(),
				android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		View datepickerview = LayoutInflater.from(getContext()).inflate(
				R.layout.dlg_date_picker, null);
		dlgTimeChoose.setContentView(datepickerview);
		// 触碰屏幕，对话框是否消失。
		dlgTimeChoose.setCanceledOnTouchOutside(false);

		TextView tvTitle = (TextView) datepickerview
				.findViewById(R.id.tvtitle_dlgdate_picker);
		if (!TextUtils.isEmpty(dlgTitle))
			tvTitle.setText(dlgTitle);

		wv_year = (WheelView) datepickerview
				.findViewById(R.id.wvyear_dlgdate_picker);
		wv_year.setVisibleItems(5);
		// 月份
		wv_month = (WheelView) datepickerview
				.findViewById(R.id.wvmonth_dlgdate_picker);
		wv_month.setVisibleItems(5);
		// 日期
		wv_day = (WheelView) datepickerview
				.findViewById(R.id.wvday_dlgdate_picker);
		wv_day.setVisibleItems(5);

		Button btnCancel = (Button) datepickerview
				.findViewById(R.id.btncancel_dlgdate_picker);
		Button btnOk = (Button) datepickerview
				.findViewById(R.id.btnok_dlgdate_picker);
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 滚轮回到文本框显示的日期
				try {
					Calendar shown = Calendar.getInstance();
					// Parses with the same format getDate wrote, so the round trip restores the
					// wheels; if the text does not parse, the wheels keep their scrolled position
					// and the dialog still closes.
					shown.setTime((smftGiven == null ? smftDefault : smftGiven).parse(getText().toString()));
					setDate(shown.get(Calendar.YEAR), shown.get(Calendar.MONTH) + 1, shown.get(Calendar.DATE));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				dlgTimeChoose.dismiss();
			}
		});

		btnOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a listener the date is accepted directly; with one, it gets raw wheel
				// indices, and a false return keeps the dialog open and leaves the text and saved
				// indices unchanged.
				if (onDatePickCheckListener == null) {
					currYear = wv_year.getCurrentItem();
					currMonth = wv_month.getCurrentItem();
					currDay = wv_day.getCurrentItem();
					setText(getDate());

					dlgTimeChoose.dismiss();
				} else {
					if (onDatePickCheckListener.onDatePickCheck(
							wv_year.getCurrentItem(),
							wv_month.getCurrentItem(), wv_day.getCurrentItem())) {
						currYear = wv_year.getCurrentItem();
						currMonth = wv_month.getCurrentItem();
						currDay = wv_day.getCurrentItem();
						setText(getDate());
						dlgTimeChoose.dismiss();
					}
				}
			}
		});

		// 字体大小
		int textSize = screenheight / 100 * 5;
		// Integer division truncates first: a width of 1080 gives 1080 / 100 = 10, times 5 = 50.
		wv_year.TEXT_SIZE = textSize;
		wv_month.TEXT_SIZE = textSize;
		wv_day.TEXT_SIZE = textSize;

		// 年,可根据需求自己修改
		wv_year.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR));
		wv_year.setCyclic(cyclicYear);
		if (showLabel)
			wv_year.setLabel(labelYear);
		// Converts the year to an index, e.g. 2024 - 1990 = 34 with the default range.
		wv_year.setCurrentItem(year - START_YEAR);

		// 月
		wv_month.setAdapter(new NumericWheelAdapter(1, 12));
		wv_month.setCyclic(cyclicMonth);
		if (showLabel)
			wv_month.setLabel(labelMonth);
		wv_month.setCurrentItem(month - 1);

		// day
		wv_day.setCyclic(cyclicDay);
		// The day adapter must exist before setCurrentItem below, and its length depends on the
		// month and year just selected.
		onYearMonthChange();
		if (showLabel)
			wv_day.setLabel(labelDay);
		wv_day.setCurrentItem(day - 1);

		// Only year and month need listeners, since the day count depends on them alone.
		wv_year.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				onYearMonthChange();
			}
		});

		wv_month.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				onYearMonthChange();
			}
		});

		Window win = dlgTimeChoose.getWindow();
		win.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND,
				WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		win.setBackgroundDrawableResource(android.R.color.transparent);
		win.getDecorView().setPadding(
				DensityUtil.dip2px(getContext(), 20.0F), 0,
				DensityUtil.dip2px(getContext(), 20.0F), 0);
		WindowManager.LayoutParams lp = win.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		win.setAttributes(lp);

		// Puts the initial wheel date into the text right away.
		setText(getDate());
	}

	// 设置默认日期
	public void setDate(int year, int month, int day) {
		// Day is checked only against 31 here; onYearMonthChange below clamps it to the month's
		// real length, so 2023, 2, 31 ends up as 2023/02/28. Out-of-range input is ignored without
		// any signal.
		if (year < START_YEAR || year > END_YEAR || month < 1 || month > 12
				|| day < 1 || day > 31) {
			return;
		}
		wv_year.setCurrentItem(year - START_YEAR);
		wv_month.setCurrentItem(month - 1);
		wv_day.setCurrentItem(day - 1);

		onYearMonthChange();
		setText(getDate());
	}

	/**
	 * Sets the day wheel's range from the selected month and year, then clamps the selected day
	 * into it.
	 */
	private void onYearMonthChange() {
		int currMonthValue = wv_month.getCurrentItem();
		if (list_big.contains(String.valueOf(currMonthValue + 1))) {
			wv_day.setAdapter(new NumericWheelAdapter(1, 31));
		} else if (list_little.contains(String.valueOf(currMonthValue + 1))) {
			wv_day.setAdapter(new NumericWheelAdapter(1, 30));
		} else {
			// 闰年
			int tmpyear = wv_year.getCurrentItem() + START_YEAR;
			// Gregorian leap rule: 2024 gives 29 days, while 2100, divisible by 100 but not by
			// 400, gives 28.
			if ((tmpyear % 4 == 0 && tmpyear % 100 != 0)
					|| (tmpyear % 400 == 0))
				wv_day.setAdapter(new NumericWheelAdapter(1, 29));
			else
				wv_day.setAdapter(new NumericWheelAdapter(1, 28));
		}

		int currDayItem = wv_day.getCurrentItem();
		if (wv_day.getAdapter() != null) {
			int itemCount = ((NumericWheelAdapter) wv_day.getAdapter())
					.getItemsCount();
			// Keeps the index valid after the range shrinks: day 31 (index 30) moved to April has
			// 30 items, so it becomes index 29, day 30.
			if (currDayItem >= itemCount)
				wv_day.setCurrentItem(itemCount - 1);
		}
	}

	/**
	 * Static and shared by all instances; set the range before views are created so the year
	 * adapter and the index arithmetic use the same start.
	 */
	public static int getSTART_YEAR() {
		return START_YEAR;
	}

	public static void setSTART_YEAR(int sTART_YEAR) {
		START_YEAR = sTART_YEAR;
	}

	public static int getEND_YEAR() {
		return END_YEAR;
	}

	public static void setEND_YEAR(int eND_YEAR) {
		END_YEAR = eND_YEAR;
	}

	/**
	 * Pads month and day to two digits, e.g. indices 34, 2, 4 give 2024/03/05; with a given format
	 * that string is parsed with the default pattern and reformatted, falling back to the padded
	 * string if parsing fails.
	 */
	public String getDate() {
		StringBuffer sb = new StringBuffer();
		sb.append((wv_year.getCurrentItem() + START_YEAR)).append("/");
		int mth = wv_month.getCurrentItem() + 1;
		if (mth < 10)
			sb.append("0");
		sb.append(mth);
		sb.append("/");
		int dy = wv_day.getCurrentItem() + 1;
		if (dy < 10)
			sb.append("0");
		sb.append(dy);

		String s;
		if (smftGiven == null)
			s = sb.toString();
		else {
			try {
				s = smftGiven.format(smftDefault.parse(sb.toString()));
			} catch (ParseException e) {
				e.printStackTrace();
				s = sb.toString();
			}
		}

		return s;
	}

	/**
	 * Called by OK with zero-based wheel indices; return true to accept the date.
	 */
	public interface OnDatePickCheckListener {
		public boolean onDatePickCheck(int yearIndex, int monthIndex,
				int dayIndex);
	}

}
