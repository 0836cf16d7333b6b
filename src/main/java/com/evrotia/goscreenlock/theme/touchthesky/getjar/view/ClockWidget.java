/*
 * Builds a digital clock out of nested RelativeLayouts and keeps its text current. The constructor
 * registers for the system minute-tick broadcast and creates a TimeTickHandler bound to this
 * widget. It then lays out a centred row of single-character digit views above a date-and-weekday
 * row, and fills them by calling updateTime. updateTime reads the current Calendar and the shared
 * RootView settings for 12/24-hour mode and date pattern on every call. showAlarm adds a
 * next-alarm line under the date row, and setTimeVisible hides or shows the whole time layout with
 * that line inside it. After onRecycle unregisters the receiver and drops the views, updateTime
 * does nothing.
 */
package com.evrotia.goscreenlock.theme.touchthesky.getjar.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

import com.evrotia.goscreenlock.theme.touchthesky.getjar.ScreenConfig;
import com.evrotia.goscreenlock.theme.touchthesky.getjar.util.CustomTypefaceTextView;
import com.evrotia.goscreenlock.theme.touchthesky.getjar.util.DisplayUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Callback lets the parent pass down slide offsets and recycle requests; this widget acts only on
 * the recycle.
 */
public final class ClockWidget extends RelativeLayout implements Callback {
	// Variables 
	private int rootId = 1000;
	/**
	 * Fixed view ids let RelativeLayout rules such as RIGHT_OF, ALIGN_TOP and BELOW name sibling
	 * views, so each id a rule refers to must match the id set on a view in the same parent.
	 */
	private int hourOnesId = 102;
	private int hourTensId = 101;
	private int colonId = 103;
	private int minuteTensId = 201;
	private int minuteOnesId =	202;
	private int ampmId = 203;
	private int digitsRowId	= 299;
	private int dateRowId =	399;
	private int weekdayId =	499;
	private int dateId = 301;
	private int weekRowId = 302;
	private int alarmRowId = 401;
	private int alarmId = 402;
	private int timeLayoutId = 601;
	/**
	 * Raw value read from the system alarm setting, replaced by a formatted string when it holds
	 * only digits.
	 */
	private String nextAlarmText = null;
	/**
	 * Read by showAlarm to pick the alarm line's visibility; setTimeVisible keeps it in step with
	 * the time layout.
	 */
	boolean timeVisible = true;
	
    /**
     * Cleared in onRecycle; loadNextAlarm and showAlarm check it before reading settings or
     * building views.
     */
    private Context context = null;

	// Views 
	private CustomTypefaceTextView alarmView = null;
	private RelativeLayout timeLayout = null;
	private RelativeLayout digitsRow = null;
 	private RelativeLayout dateLayout = null;
 	private CustomTypefaceTextView dateView = null;
 	private CustomTypefaceTextView weekdayView = null;
 	private CustomTypefaceTextView hourTens = null;
 	private CustomTypefaceTextView hourOnes = null;
 	private CustomTypefaceTextView minuteTens = null;
 	private CustomTypefaceTextView minuteOnes =	null;
 	private CustomTypefaceTextView colonView = null;
 	private CustomTypefaceTextView ampmView = null;
 	
 	
	// Time tick
	private BroadcastReceiver timeTickReceiver = null;
	/**
	 * Any message it receives refreshes the clock; onRecycle clears its queue before dropping it.
	 */
	Handler handler = null;
	
	
	
	public ClockWidget(Context context) {
		super(context);
		this.context = context;

		this.setId(this.rootId);
		
		// make filter to handle TIME_TICK
		timeTickReceiver = new TimeTickReceiver(this);
		// The system sends ACTION_TIME_TICK once a minute, and only receivers registered in code
		// like this one get it, so onRecycle must unregister it.
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_TIME_TICK);
		this.context.registerReceiver(timeTickReceiver, intentFilter);

		// create handler for update TIME_TICK
		handler = new TimeTickHandler(this);
		
		this.removeView(this.timeLayout);
		// timeLayout is the widget's single direct child: it holds the digits, date and alarm
		// rows, and it is what setTimeVisible hides.
		timeLayout = new RelativeLayout(this.context);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT); 
		timeLayout.setLayoutParams(params);
		timeLayout.setId(this.timeLayoutId);
		this.addView(timeLayout);
		
		// draw digits row
		if (digitsRow == null) {
			// digitsRow is centred in timeLayout, and the digit views go inside it left to right,
			// each RIGHT_OF the one before.
			timeLayout.removeView(this.digitsRow);
			digitsRow = new RelativeLayout(this.context);
			RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT); 
			params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
			digitsRow.setLayoutParams(params1);
			digitsRow.setId(this.digitsRowId);
			timeLayout.addView(digitsRow);		
		}

		// draw hourTens
		if (hourTens == null) {
			digitsRow.removeView(this.hourTens);
			hourTens = new CustomTypefaceTextView(this.context);
			RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT); 
			hourTens.setLayoutParams(params1);	
			hourTens.setId(this.hourTensId);
			// The four digits and the colon share DisplayUtil.digitTextSize in dip units, and
			// ALIGN_TOP to hourTens keeps their tops level.
			hourTens.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.digitTextSize);
			digitsRow.addView(hourTens);
		}
		
		// draw hourOnes
		if (hourOnes == null) {
			digitsRow.removeView(this.hourOnes);
			hourOnes = new CustomTypefaceTextView(this.context);
			RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT); 
			params1.addRule(RelativeLayout.RIGHT_OF,  hourTensId);
			params1.addRule(RelativeLayout.ALIGN_TOP,  hourTensId);			
			hourOnes.setLayoutParams(params1);
			hourOnes.setId(this.hourOnesId);
			hourOnes.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.digitTextSize);
			digitsRow.addView(hourOnes);
		}
		
		// draw colon
		if (colonView == null) {
			digitsRow.removeView(this.colonView);
			colonView = new CustomTypefaceTextView(this.context);
			RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT); 
			params1.addRule(RelativeLayout.RIGHT_OF,  hourOnesId);
			params1.addRule(RelativeLayout.ALIGN_TOP,  hourTensId);			
			colonView.setLayoutParams(params1);
			colonView.setId(this.colonId);
			// The colon is fixed text that updateTime never changes, though its null check still
			// gates every update.
			colonView.setText(":");
			colonView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.digitTextSize);
			digitsRow.addView(colonView);
		}
		
		// draw minuteTen
		if (minuteTens == null) {
			digitsRow.removeView(this.minuteTens);
			minuteTens = new CustomTypefaceTextView(this.context);
			RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT); 
			params1.addRule(RelativeLayout.RIGHT_OF,  colonId);
			params1.addRule(RelativeLayout.ALIGN_TOP,  hourTensId);
			minuteTens.setLayoutParams(params1);
			minuteTens.setId(this.minuteTensId);
			minuteTens.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.digitTextSize);
			digitsRow.addView(minuteTens);
		}
		
		// draw minuteOnes
		if (minuteOnes == null) {
			digitsRow.removeView(this.minuteOnes);
			minuteOnes = new CustomTypefaceTextView(this.context);
			RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT); 
			params1.addRule(RelativeLayout.RIGHT_OF,  minuteTensId);
			params1.addRule(RelativeLayout.ALIGN_TOP,  hourTensId);
			minuteOnes.setLayoutParams(params1);
			minuteOnes.setId(this.minuteOnesId);
			minuteOnes.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.digitTextSize);
			digitsRow.addView(minuteOnes);
		}
		
		// draw ampm
		if (ampmView == null) {
			// The AM/PM label is created only if 12-hour mode is set at construction; if
			// RootView.is24Hour changes later, updateTime finds ampmView null and skips it.
			if (RootView.is24Hour==0) {
				digitsRow.removeView(this.ampmView);
				ampmView = new CustomTypefaceTextView(this.context);
				RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT); 
				params1.addRule(RelativeLayout.RIGHT_OF, minuteOnesId);
				// ALIGN_BASELINE puts the smaller ampmTextSize label on the last minute digit's
				// text baseline rather than at the top of the row.
				params1.addRule(RelativeLayout.ALIGN_BASELINE,  minuteOnesId);
				ampmView.setLayoutParams(params1);
				ampmView.setId(this.ampmId);
				ampmView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.ampmTextSize);
				digitsRow.addView(ampmView);
			}
		}
		
		
		// draw date row below the digits
		if (dateLayout == null) {
			timeLayout.removeView(this.dateLayout);
			dateLayout = new RelativeLayout(this.context);
			RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT); 
			// The date row sits below digitsRow by id and is centred under it.
			params1.addRule(RelativeLayout.BELOW, digitsRowId);
			params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
			dateLayout.setLayoutParams(params1);
			dateLayout.setId(this.dateRowId);
			timeLayout.addView(dateLayout);
		}
		
		// draw date
		if (dateView == null) {
			dateLayout.removeView(this.dateView);
			dateView = new CustomTypefaceTextView(this.context);
			RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT); 
			dateView.setLayoutParams(params1);
			dateView.setId(this.dateId);
			dateView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.ampmTextSize);
			dateLayout.addView(dateView);
		}
		
		// draw weekday
		if (weekdayView == null) {
			dateLayout.removeView(this.weekdayView);
			weekdayView = new CustomTypefaceTextView(this.context);
			RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT); 
			// The weekday follows the date on the same baseline, and the spaces added in
			// updateTime set the gap between them.
			params1.addRule(RelativeLayout.RIGHT_OF, dateId);
			params1.addRule(RelativeLayout.ALIGN_BASELINE, dateId);
			weekdayView.setLayoutParams(params1);
			weekdayView.setId(this.weekdayId);
			weekdayView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.ampmTextSize);
			dateLayout.addView(weekdayView);
		}
		
		// After create all time layout, so update immediately
		this.updateTime();
		
	}

	/**
	 *  Update system time and ampm
	 */
	void updateTime() {
		
		// Returns early while any digit view is null, as it is after onRecycle, so a late tick
		// message does nothing.
		if (hourTens == null || hourOnes == null ||
				colonView == null || minuteTens == null ||
				minuteOnes == null)
		{
			return;
		}
		String hour;
		String ampmStr;
		Calendar calendar = Calendar.getInstance();
		// RootView.is24Hour equal to 0 selects 12-hour display; any other value shows HOUR_OF_DAY,
		// from 0 to 23.
		if (RootView.is24Hour==0) {
			// Calendar.HOUR gives 0 to 11, so 0 is shown as 12.
			hour = String.valueOf(calendar.get(Calendar.HOUR) == 0 ? 12 : calendar.get(Calendar.HOUR));
			if (ampmView != null) {
				// AM_PM is 0 for AM and 1 for PM.
				if (calendar.get(Calendar.AM_PM) == 0) {
					ampmStr = "AM";
				} else {
					ampmStr = "PM";
				}
				ampmView.setText(ampmStr);
			}
		} else {
			hour = String.valueOf(calendar.get(Calendar.HOUR_OF_DAY));
		}
		// Splits the hour across two single-digit views, padding with a leading zero. 9 gives "0"
		// and "9", 14 gives "1" and "4", and midnight in 12-hour mode gives "1" and "2".
		if (hour.length() < 2) {
			hourTens.setText("0");
			hourOnes.setText(hour);
		} else {
			hourTens.setText(hour.substring(0, 1));
			hourOnes.setText(hour.substring(1));
		}
		// Minutes are split the same way, so 5 past the hour shows "0" and "5".
		String min = String.valueOf(calendar.get(Calendar.MINUTE));
		if (min.length() < 2) {
			minuteTens.setText("0");
			minuteOnes.setText(min);
		} else {
			minuteTens.setText(min.substring(0, 1));
			minuteOnes.setText(min.substring(1));
		}

		// The date and weekday are written only when both views exist.
		if (dateView != null && weekdayView != null) {
			String patternStr = RootView.dateFormat;
			// A null pattern or the value "default" falls back to year-month-day; any other value
			// goes to ScreenConfig.formatDate as given.
			if (patternStr == null) {
				patternStr = "yyyy-MM-dd";
			} else if (patternStr != null && patternStr.equals("default")) {
				patternStr = "yyyy-MM-dd";
			}
			String dateStr = ScreenConfig.formatDate(patternStr, context);
			
			dateView.setText(dateStr);
			
			// Both arrays hold seven entries and are read with the same index, so one index serves
			// either language.
			String[] chineseWeekdays = {"\u661f\u671f\u65e5", "\u661f\u671f\u4e00", "\u661f\u671f\u4e8c", "\u661f\u671f\u4e09",
					"\u661f\u671f\u56db", "\u661f\u671f\u4e94", "\u661f\u671f\u516d"};
			String[] englishWeekdays = {"Sun", "Mon", "Tues", "Wed", "Thur", "Fri", "Sat"};
			// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 gives 0 to 6;
			// Tuesday, value 3, reads index 2, "Tues".
			int dayIndex = calendar.get(Calendar.DAY_OF_WEEK) - 1;
			if (dayIndex < 0) {
				dayIndex = 0;
			}
			// The three leading spaces separate the weekday from the date view, and ScreenConfig's
			// locale check picks which array is shown.
			weekdayView.setText("   " 
					+ (ScreenConfig.isChineseLocale(context) ? chineseWeekdays[dayIndex] : englishWeekdays[dayIndex])
					+ " ");
		}
	}

	
	/** 
	 * Load next alarm date and time
	 */
	private boolean loadNextAlarm() {
        // Reads the system's formatted next-alarm setting on each call, so the text follows alarms
        // set since the last call; without a context the previous value is kept.
        if (this.context != null) {
        	this.nextAlarmText = Settings.System.getString(context.getContentResolver(), 
        			Settings.System.NEXT_ALARM_FORMATTED);
		}

		
		boolean result = true;
		
		// A missing value, or one of two characters or fewer, counts as no alarm: any existing
		// alarm line is hidden and false is returned.
		if (this.nextAlarmText == null || this.nextAlarmText.equals("") || this.nextAlarmText.length() <= 2) {
			if (this.alarmView != null) {
				this.alarmView.setVisibility(View.INVISIBLE);
			}			
			result = false;	
		}
		return result;
	}	
	
	
	/**
	 *  Show upcoming alarm
	 */
	public void showAlarm () {
		// Stops when there is no usable alarm text or the widget has been recycled.
		if ( !this.loadNextAlarm() ||
				this.context == null ) {
			return;
		}	
		// A value made only of digits is read as epoch milliseconds and rewritten with "EE HH:mm",
		// an abbreviated weekday and 24-hour time such as "Mon 07:30" in an English locale; other
		// text is shown as read.
		if (ScreenConfig.isNumeric(nextAlarmText)) {
            // Reformat
    		long alarmTime = Long.parseLong(nextAlarmText);
    		Date date = new Date(alarmTime);
    		SimpleDateFormat dateFormat = new SimpleDateFormat("EE HH:mm");
    		this.nextAlarmText = dateFormat.format(date);
        }
		
		// draw next alarm
		if (this.context != null)  {
			// Each call replaces the alarm view in timeLayout.
			timeLayout.removeView(this.alarmView);
			alarmView = new CustomTypefaceTextView(this.context);
			alarmView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.alarmTextSize);
			RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT); 
			// The 6dp gap is converted to pixels with the display density, e.g. 12 pixels at
			// density 2.
			params1.topMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());	
			params1.addRule(RelativeLayout.BELOW, this.dateRowId);
			// Places the alarm line under the date row, flush with timeLayout's right edge.
			params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT); 
			alarmView.setLayoutParams(params1);
			alarmView.setId(this.alarmId);
			alarmView.setText(this.nextAlarmText);
			
			// add Next_alarm_formatted into layout;
			timeLayout.addView(alarmView);
		}
		// The alarm line copies timeVisible only at this moment; later hiding works because
		// setTimeVisible hides timeLayout, which contains the line.
		if (alarmView != null) {
			if (timeVisible) {
				this.alarmView.setVisibility(View.VISIBLE);
			} else {
				this.alarmView.setVisibility(View.INVISIBLE);					
			}
		}
	}
	
	
	/**
	 * Records the flag for later showAlarm calls and switches timeLayout between VISIBLE and
	 * INVISIBLE, so a hidden clock still takes up its space.
	 */
	public void setTimeVisible (boolean enabled) {
		this.timeVisible = enabled;
		if (enabled) {
			if (timeLayout != null) {
				timeLayout.setVisibility(View.VISIBLE);		
			}
		} else {
			if (this.timeLayout != null) {
				timeLayout.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	/**
	 * Ignores the slide offset that the parent passes to its Callback children.
	 */
	@Override
	public void onScroll(int x) {
		
	}
	

	@Override
	public void onRecycle() {
		// The stored context is used to unregister before it is cleared, so this must run on a
		// widget that has not already been recycled.
		context.unregisterReceiver(timeTickReceiver);
		context = null;
		
		// Removing queued messages keeps a pending refresh from reaching views that are about to
		// be released.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
	
		this.setBackgroundDrawable(null);
		
		alarmView = null;
		
		dateView = null;
		weekdayView = null;
		
		// With the digit views null, any later updateTime call returns at its first check.
		hourTens = null;
		hourOnes = null;
		minuteTens = null;
		minuteOnes = null;
		colonView = null;
		
		// The inner rows are emptied before timeLayout and this widget, which releases every child
		// view built in the constructor.
		if (digitsRow != null) {
			digitsRow.removeAllViews();
			digitsRow = null;
		}
		
		if (dateLayout != null) {
			dateLayout.removeAllViews();
			dateLayout = null;
		}
		
		if (timeLayout != null) {
			timeLayout.removeAllViews();
			timeLayout = null;
		}
		
		this.removeAllViews();
	}
	
}
