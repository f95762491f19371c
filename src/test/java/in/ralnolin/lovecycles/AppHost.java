package in.ralnolin.lovecycles;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Date;

/** The host's part in the tests: a fresh process, the tabs, and the screens the code starts. */
final class AppHost
{
	private AppHost()
	{
	}

	/** A new process: the CycleManager singleton is made again on first use. */
	static void newProcess() throws Exception
	{
		Field field = CycleManager.class.getDeclaredField("m_singletonObject");
		field.setAccessible(true);
		field.set(null, null);
	}

	static CycleManager cycles()
	{
		return CycleManager.getSingletonObject();
	}

	/** Saves what the test set up, as a closed app leaves it; the app's start reads it back. */
	static void save()
	{
		cycles().writeToFile(RuntimeEnvironment.getApplication());
	}

	/** Today plus the given number of days, at 00:00. */
	static Date day(int offset)
	{
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, offset);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime();
	}

	static ActivityManager startApp()
	{
		return Robolectric.buildActivity(ActivityManager.class).setup().get();
	}

	/** Starts the tab's activity from its tab intent, as the TabHost does on a device. */
	static <T extends Activity> T openTab(android.app.TabActivity manager, int titleRes, Class<T> type)
	{
		TabHost tabHost = (TabHost) manager.findViewById(android.R.id.tabhost);
		Intent intent = shadowOf(shadowOf(tabHost).getSpecByTag(manager.getString(titleRes))).getContentAsIntent();
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Starts the activity that the given one started last, checking its class. */
	static <T extends Activity> T follow(Activity from, Class<T> type)
	{
		return followController(from, type).get();
	}

	static <T extends Activity> ActivityController<T> followController(Activity from, Class<T> type)
	{
		Intent intent = shadowOf(from).getNextStartedActivity();
		if(intent == null || !intent.getComponent().getClassName().equals(type.getName()))
		{
			throw new AssertionError("expected " + type.getSimpleName() + " to be started, got " + intent);
		}
		return Robolectric.buildActivity(type, intent).setup();
	}

	/** The calendar tab of a fresh start. */
	static CalendarActivity calendar()
	{
		return openTab(startApp(), R.string.calendar_tab_text, CalendarActivity.class);
	}

	/** The screen that the calendar's options menu item opens. */
	static <T extends Activity> ActivityController<T> fromMenu(int item, Class<T> type)
	{
		CalendarActivity calendar = calendar();
		shadowOf(calendar).clickMenuItem(item);
		return followController(calendar, type);
	}

	static String text(android.view.View view, int id)
	{
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static String text(Activity activity, int id)
	{
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static String text(Dialog dialog, int id)
	{
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	static Dialog dialog()
	{
		Dialog dialog = ShadowDialog.getLatestDialog();
		return (dialog != null && dialog.isShowing()) ? dialog : null;
	}

	static void click(Dialog dialog, int buttonId)
	{
		((Button) dialog.findViewById(buttonId)).performClick();
	}

	/** The day button of the calendar's grid at the given row and column. */
	static Button dayButton(CalendarActivity calendar, int row, int col)
	{
		LinearLayout grid = (LinearLayout) calendar.findViewById(R.id.liVLayout);
		return (Button) ((LinearLayout) grid.getChildAt(row + 1)).getChildAt(col);
	}

	/**
	 * The day button of the given date, after moving the calendar to its month with the arrow
	 * buttons. The grid's first cell is the week's first day on or before the month's 1st.
	 */
	static Button cellOf(CalendarActivity calendar, Date date)
	{
		Calendar target = Calendar.getInstance();
		target.setTime(date);
		String[] months = calendar.getResources().getStringArray(R.array.month_name);
		while(true)
		{
			int shownYear = Integer.parseInt(((TextView) calendar.findViewById(R.id.txt_year)).getText().toString());
			int shownMonth = java.util.Arrays.asList(months).indexOf(((TextView) calendar.findViewById(R.id.txt_month)).getText().toString());
			int diff = (target.get(Calendar.YEAR) - shownYear) * 12 + target.get(Calendar.MONTH) - shownMonth;
			if(diff == 0)
			{
				break;
			}
			calendar.findViewById(diff > 0 ? R.id.btn_next_month : R.id.btn_prev_month).performClick();
		}
		Calendar first = (Calendar) target.clone();
		first.set(Calendar.DAY_OF_MONTH, 1);
		int weekStart = cycles().getWeekStartMonday() ? Calendar.MONDAY : Calendar.SUNDAY;
		first.add(Calendar.DATE, -((first.get(Calendar.DAY_OF_WEEK) - weekStart + 7) % 7));
		int index = (int) Math.round((date.getTime() - first.getTimeInMillis()) / 86400000.0);
		return dayButton(calendar, index / 7, index % 7);
	}

	/** A tap, its click, and a second tap soon after: the calendar's double tap. */
	static void doubleTap(Button day)
	{
		long time = SystemClock.uptimeMillis();
		day.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 5, 5, 0));
		day.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		day.performClick();
		day.dispatchTouchEvent(MotionEvent.obtain(time + 150, time + 150, MotionEvent.ACTION_DOWN, 5, 5, 0));
	}

	/** The name of the drawable a view was given as background, e.g. "but_safe_clicked". */
	static String background(android.view.View view)
	{
		int resId = shadowOf(view.getBackground()).getCreatedFromResId();
		return RuntimeEnvironment.getApplication().getResources().getResourceEntryName(resId);
	}
}
