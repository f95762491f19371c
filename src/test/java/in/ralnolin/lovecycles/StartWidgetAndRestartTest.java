/*
 * Tests that what the tabs, notes, settings and reminders screens enter is saved, and that the
 * home-screen widget shows today's status from the saved data and opens the app. Each test builds
 * state through the cycle data or the screens, saves it by calling save or by pausing or stopping
 * the controllers, then calls AppHost.newProcess before checking. The assertions therefore look at
 * data read back after that reset. Widget text is read from the view the Robolectric widget shadow
 * holds for a widget id.
 */
package in.ralnolin.lovecycles;

import static in.ralnolin.lovecycles.AppHost.calendar;
import static in.ralnolin.lovecycles.AppHost.cellOf;
import static in.ralnolin.lovecycles.AppHost.click;
import static in.ralnolin.lovecycles.AppHost.cycles;
import static in.ralnolin.lovecycles.AppHost.day;
import static in.ralnolin.lovecycles.AppHost.dialog;
import static in.ralnolin.lovecycles.AppHost.follow;
import static in.ralnolin.lovecycles.AppHost.followController;
import static in.ralnolin.lovecycles.AppHost.openTab;
import static in.ralnolin.lovecycles.AppHost.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.text.SimpleDateFormat;

/** The start and pause of the tabs, the widget, and data kept across restarts. */
@RunWith(RobolectricTestRunner.class)
public class StartWidgetAndRestartTest
{
	private Application m_app;
	private ShadowAppWidgetManager m_widgets;

	@Before
	public void setUp() throws Exception
	{
		// The reset comes first, so each test starts with no entries carried over from another
		// test.
		AppHost.newProcess();
		m_app = RuntimeEnvironment.getApplication();
		m_widgets = shadowOf(AppWidgetManager.getInstance(m_app));
	}

	/**
	 * Throws a NullPointerException if the widget's view has no view with viewId.
	 */
	private String widgetText(int widgetId, int viewId)
	{
		return ((TextView) m_widgets.getViewFor(widgetId).findViewById(viewId)).getText().toString();
	}

	@Test
	public void widgetShowsTodayFromTheSavedDataAndOpensTheApp() throws Exception
	{
		cycles().setHistoryDate(day(-10));
		save();
		AppHost.newProcess();
		// The widget is created only after the reset, so the text it shows is built after the
		// saved data was written.
		int widgetId = m_widgets.createWidget(Widget.class, R.layout.widget_layout);
		assertEquals(new SimpleDateFormat("dd-MMM-yyyy").format(day(0)), widgetText(widgetId, R.id.txt_date));
		// With the only period starting ten days ago, day(-10) counts as day 1, so today is day
		// 11.
		assertEquals("Unsafe\nDay 11 of 28.", widgetText(widgetId, R.id.txt_status));

		m_widgets.getViewFor(widgetId).findViewById(R.id.widget).performClick();
		// A click on the widget's root view records the started intent on the application's shadow
		// rather than on an activity.
		Intent open = shadowOf(m_app).getNextStartedActivity();
		assertEquals(ActivityManager.class.getName(), open.getComponent().getClassName());
	}

	@Test
	public void startLoadsTheDataAndPauseSavesItAndRefreshesTheWidget() throws Exception
	{
		// Starts 30 days apart (-70 to -40 to -10) give the average of 30 checked below.
		for(int offset : new int[] { -70, -40, -10 })
		{
			cycles().setHistoryDate(day(offset));
		}
		save();
		AppHost.newProcess();
		int widgetId = m_widgets.createWidget(Widget.class, R.layout.widget_layout);
		ActivityController<ActivityManager> app = Robolectric.buildActivity(ActivityManager.class).setup();
		assertEquals(30, cycles().getAvgCycleTime());

		cycles().setHistoryDate(day(0));
		// Today becomes a fourth start, so the widget shows day 1; pause alone must save it, since
		// the count of 4 is read back from the file.
		app.pause();
		assertEquals("Period\nDay 1 of the cycle.", widgetText(widgetId, R.id.txt_status));
		AppHost.newProcess();
		cycles().readFromFile(m_app);
		assertEquals(4, cycles().getHistoryCount());
	}

	@Test
	public void whatTheScreensEnteredIsThereAfterARestart() throws Exception
	{
		ActivityController<ActivityManager> app = Robolectric.buildActivity(ActivityManager.class).setup();
		CalendarActivity calendar = openTab(app.get(), R.string.calendar_tab_text, CalendarActivity.class);
		cellOf(calendar, day(-10)).performLongClick();
		click(dialog(), R.id.btn_positive);
		AppHost.doubleTap(cellOf(calendar, day(-1)));
		// The tab host is paused and stopped while the notes screen is in front and resumed after
		// its positive button.
		app.pause().stop();
		NotesActivity notes = follow(calendar, NotesActivity.class);
		((EditText) notes.findViewById(R.id.notes_edit_text)).setText("remember");
		((EditText) notes.findViewById(R.id.weight_edit_text)).setText("57");
		notes.findViewById(R.id.btn_positive).performClick();
		app.restart().resume();

		shadowOf(calendar).clickMenuItem(R.id.settingOpt);
		ActivityController<SettingsActivity> settings = followController(calendar, SettingsActivity.class);
		// The week-start checkbox sits in the settings list's first row.
		View row = ((ListView) settings.get().findViewById(R.id.setting_list_view)).getChildAt(0);
		row.findViewById(R.id.pcheck_weekdays).performClick();
		settings.pause().stop();
		shadowOf(calendar).clickMenuItem(R.id.reminderOpt);
		ActivityController<RemindersActivity> reminders = followController(calendar, RemindersActivity.class);
		reminders.get().findViewById(R.id.pCheckEnablePMSAlert).performClick();
		((EditText) reminders.get().findViewById(R.id.input_edit_text)).setText("pms soon");
		reminders.pause().stop();
		app.pause().stop().destroy();

		AppHost.newProcess();
		calendar = calendar();
		assertEquals(day(-10), cycles().getStartDate());
		assertEquals("remember", cycles().getNote(day(-1)));
		assertEquals("57", cycles().getWeight(day(-1)));
		assertTrue(cycles().getWeekStartMonday());
		assertTrue(cycles().getPMSAlert());
		assertEquals("pms soon", cycles().getReminderText());
		// The start day's cell must show the start background after the restart, not just the
		// stored date.
		assertEquals("but_start", AppHost.background(cellOf(calendar, day(-10))));
	}
}
