/*
 * Robolectric tests that drive the history tab and the add-a-start screen the way a user would,
 * each starting from AppHost.newProcess. Starts are seeded through cycles() and written with
 * save() before a screen opens. Results are then read back from the list rows and from cycles().
 * The helpers open the tab, read a row once the main looper has drained, open the add screen from
 * the tab's button, and set a date in the picker before pressing save. Dates are given as day
 * offsets from today, so each expectation is written as an offset rather than a fixed date.
 */
package in.ralnolin.lovecycles;

import static in.ralnolin.lovecycles.AppHost.click;
import static in.ralnolin.lovecycles.AppHost.cycles;
import static in.ralnolin.lovecycles.AppHost.day;
import static in.ralnolin.lovecycles.AppHost.dialog;
import static in.ralnolin.lovecycles.AppHost.follow;
import static in.ralnolin.lovecycles.AppHost.followController;
import static in.ralnolin.lovecycles.AppHost.openTab;
import static in.ralnolin.lovecycles.AppHost.save;
import static in.ralnolin.lovecycles.AppHost.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/** The history tab and adding a past start. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest
{
	@Before
	public void setUp() throws Exception
	{
		AppHost.newProcess();
	}

	private static HistoryActivity history()
	{
		return openTab(startApp(), R.string.History_tab_text, HistoryActivity.class);
	}

	private static String row(HistoryActivity history, int position, int id)
	{
		// Runs the main looper's pending work first so the list has laid out its rows; getChildAt
		// only returns rows that exist after layout.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) history.findViewById(R.id.history_list_view);
		return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
	}

	private static String format(Date date)
	{
		// The row text begins with a space, so the expected value gets the same leading space, as
		// the duration texts " 30" and " In progress" also show.
		return " " + new SimpleDateFormat("dd-MMM-yyyy").format(date);
	}

	@Test
	public void listsStartsNewestFirstWithLengthsAndStars()
	{
		// Starts at -100, -90 and -60 are listed newest first: row 0 is -60, still in progress;
		// row 1 is -90, which lasted 30 days up to -60; row 2 is -100, which lasted 10 days and is
		// marked with a star.
		for(int offset : new int[] { -100, -90, -60 })
		{
			cycles().setHistoryDate(day(offset));
		}
		save();
		HistoryActivity history = history();
		assertEquals(format(day(-60)), row(history, 0, R.id.txt_startdt_display));
		assertEquals(" In progress", row(history, 0, R.id.txt_duration_display));
		assertEquals(" 30", row(history, 1, R.id.txt_duration_display));
		assertEquals(" 10*", row(history, 2, R.id.txt_duration_display));
		// The starred 10-day cycle goes with the star footnote, which shows the
		// history_invalid_text string.
		assertEquals(history.getString(R.string.history_invalid_text), ((TextView) history.findViewById(R.id.txt_star_display)).getText().toString());

		// An end date after the newest start makes row 0 read "Paused"; onResume is called
		// directly so the screen rebuilds its rows from the changed data.
		cycles().setEndDate(day(-50));
		history.onResume();
		assertEquals(" Paused", row(history, 0, R.id.txt_duration_display));
	}

	@Test
	public void deletesAStartThroughItsDialog()
	{
		cycles().setHistoryDate(day(-40));
		cycles().setHistoryDate(day(-10));
		save();
		HistoryActivity history = history();
		ListView list = (ListView) history.findViewById(R.id.history_list_view);
		// Rows are newest first, so position 1 is the -40 start; once it is deleted, -10 is the
		// only start and becomes the start date.
		list.getChildAt(1).findViewById(R.id.btn_delete).performClick();
		Dialog dialog = dialog();
		click(dialog, R.id.btn_positive);
		assertEquals(1, cycles().getHistoryCount());
		assertEquals(day(-10), cycles().getStartDate());
		assertEquals(1, list.getAdapter().getCount());
		// dialog() returning null shows that the confirm dialog was dismissed after the positive
		// button.
		assertNull(dialog());
	}

	/**
	 * Returns the controller, not the activity, so a test can drive the add screen's lifecycle,
	 * such as pause, after saving.
	 */
	private static ActivityController<AddHistoryActivity> addScreenController()
	{
		HistoryActivity history = history();
		history.findViewById(R.id.but_add_new).performClick();
		return followController(history, AddHistoryActivity.class);
	}

	private static AddHistoryActivity addScreen()
	{
		return addScreenController().get();
	}

	private static void pick(AddHistoryActivity add, int offset)
	{
		// Splits the offset day into year, month and day fields; Calendar.MONTH is zero-based,
		// which is also what DatePicker.updateDate takes.
		Calendar cal = Calendar.getInstance();
		cal.setTime(day(offset));
		((DatePicker) add.findViewById(R.id.dt_picker)).updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
		add.findViewById(R.id.but_save).performClick();
	}

	@Test
	public void addsThePickedDateAsAStart()
	{
		AddHistoryActivity add = addScreen();
		pick(add, -50);
		assertTrue(add.isFinishing());
		assertEquals(day(-50), cycles().getStartDate());
		// Each further start goes through a fresh add screen, because saving finishes the screen
		// it was picked on.
		pick(addScreen(), -20);
		pick(addScreen(), -80);
		assertEquals(3, cycles().getHistoryCount());
	}

	@Test
	public void offersATooSoonDateAsTheEndDate()
	{
		// A start at -10 followed by a pick at -5, only five days later, is offered as the end
		// date; confirming pauses the cycle and closes the screen.
		cycles().setHistoryDate(day(-10));
		save();
		AddHistoryActivity add = addScreen();
		pick(add, -5);
		Dialog dialog = dialog();
		assertEquals(add.getString(R.string.calendar_monitoring_end_date_title_text), ((TextView) dialog.findViewById(R.id.txt_title_msg)).getText().toString());
		click(dialog, R.id.btn_positive);
		assertTrue(cycles().isCyclePaused());
		assertTrue(add.isFinishing());
	}

	@Test
	public void refusesFutureAndRecordedDatesWithHelp()
	{
		cycles().setHistoryDate(day(-10));
		save();
		AddHistoryActivity add = addScreen();
		// A day three days in the future is refused with the incorrect-start title, and the
		// negative button leads to help.
		pick(add, 3);
		assertEquals(add.getString(R.string.hist_incorrect_start_date_dialog_title_text), ((TextView) dialog().findViewById(R.id.txt_title_msg)).getText().toString());
		click(dialog(), R.id.btn_negative);
		follow(add, HelpActivity.class);

		add = addScreen();
		// Picking the already recorded -10 day shows the second description text, and confirming
		// leaves the history at one start.
		pick(add, -10);
		assertEquals(add.getString(R.string.addhist_dialog_desc_text2), ((TextView) dialog().findViewById(R.id.txt_dialog_desc)).getText().toString());
		click(dialog(), R.id.btn_positive);
		assertEquals(1, cycles().getHistoryCount());

		add.findViewById(R.id.but_cancel).performClick();
		assertTrue(add.isFinishing());
	}

	@Test
	public void leavingAfterARefusedDateAsksForThePassword()
	{
		cycles().setHistoryDate(day(-10));
		save();
		ActivityController<AddHistoryActivity> add = addScreenController();
		// After a refused future day is confirmed, pausing the screen sets the show-password flag.
		pick(add.get(), 3);
		click(dialog(), R.id.btn_positive);
		add.pause();
		assertTrue(cycles().getShowPassword());

		// A saved start goes back into the app, without the password.
		add = addScreenController();
		pick(add.get(), -40);
		add.pause();
		assertFalse(cycles().getShowPassword());
	}
}
