/*
 * Checks the calendar screen end to end: cell backgrounds and status text for recorded data, month
 * moves by arrows and swipes, the dialogs shown on opening (welcome, late, paused, backup
 * reminder), and what long press, tap and double tap do to a day. Data is set up through cycles()
 * and stored with save() before calendar() opens the screen. Tests that must reopen with stored
 * state, such as the backup reminder, call AppHost.newProcess again. Backgrounds are compared by
 * the names background() returns, like but_fertile_love. Touches go through the touch helper,
 * which sends raw down and up events and then idles the main looper.
 */
package in.ralnolin.lovecycles;

import static in.ralnolin.lovecycles.AppHost.background;
import static in.ralnolin.lovecycles.AppHost.cellOf;
import static in.ralnolin.lovecycles.AppHost.click;
import static in.ralnolin.lovecycles.AppHost.calendar;
import static in.ralnolin.lovecycles.AppHost.cycles;
import static in.ralnolin.lovecycles.AppHost.text;
import static in.ralnolin.lovecycles.AppHost.day;
import static in.ralnolin.lovecycles.AppHost.dialog;
import static in.ralnolin.lovecycles.AppHost.follow;
import static in.ralnolin.lovecycles.AppHost.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/** The month grid, its moves, its dialogs, long press, tap and double tap. */
@RunWith(RobolectricTestRunner.class)
public class CalendarTest
{
	@Before
	public void setUp() throws Exception
	{
		AppHost.newProcess();
	}

	@Test
	public void monthGridShowsStagesMarksAndToday()
	{
		cycles().setHistoryDate(day(-10));
		cycles().saveNotes(0, day(0), "today's note");
		cycles().saveLove(0, day(1), true);
		cycles().saveWeight(0, day(2), "60");
		save();
		CalendarActivity calendar = calendar();
		// Day 11 of 28: unsafe, three days from ovulation on day 14.
		assertEquals("but_unsafe_clicked_notes", background(cellOf(calendar, day(0))));
		// day(1) holds love and day(2) a weight; both are fertile days, and a weight entry is
		// drawn with the notes background.
		assertEquals("but_fertile_love", background(cellOf(calendar, day(1))));
		assertEquals("but_fertile_notes", background(cellOf(calendar, day(2))));
		assertEquals("Unsafe\nDay 11 of 28.", text(calendar, R.id.txt_status));
		assertEquals("today's note", text(calendar, R.id.txt_notes));
		// cellOf finds the cell for the first of the current month, and its label must read 1.
		Calendar first = Calendar.getInstance();
		first.set(Calendar.DAY_OF_MONTH, 1);
		assertEquals("1", cellOf(calendar, first.getTime()).getText().toString());
	}

	@Test
	public void weekStartsOnMondayWhenSet()
	{
		cycles().setWeekStartMonday(true);
		save();
		CalendarActivity calendar = calendar();
		// The first child of the grid layout is the weekday header row, whose first label reads
		// Mon once the week starts on Monday.
		LinearLayout week = (LinearLayout) ((LinearLayout) calendar.findViewById(R.id.liVLayout)).getChildAt(0);
		assertEquals("Mon", ((TextView) week.getChildAt(0)).getText().toString());
		Calendar first = Calendar.getInstance();
		first.set(Calendar.DAY_OF_MONTH, 1);
		assertEquals("1", cellOf(calendar, first.getTime()).getText().toString());
	}

	@Test
	public void arrowsAndSwipesMoveTheMonthAcrossTheYear()
	{
		CalendarActivity calendar = calendar();
		int year = Calendar.getInstance().get(Calendar.YEAR);
		String month = text(calendar, R.id.txt_month);
		// Pressing next until January crosses into the next year, which the year label must
		// follow; from any month this takes one to twelve presses.
		while(!text(calendar, R.id.txt_month).equals("January"))
		{
			calendar.findViewById(R.id.btn_next_month).performClick();
		}
		assertEquals(Integer.toString(year + 1), text(calendar, R.id.txt_year));
		// One step back from January of next year returns to December of the current year.
		calendar.findViewById(R.id.btn_prev_month).performClick();
		assertEquals("December", text(calendar, R.id.txt_month));
		assertEquals(Integer.toString(year), text(calendar, R.id.txt_year));

		Button cell = AppHost.dayButton(calendar, 2, 2);
		// A swipe lifted left of the button shows the next month, far to its right the previous.
		touch(cell, 120, -30);
		assertEquals("January", text(calendar, R.id.txt_month));
		// Two swipes from left to right, down at 20 and up at 150, step back from January to
		// December and then to November, within the current year.
		touch(cell, 20, 150);
		touch(cell, 20, 150);
		assertEquals("November", text(calendar, R.id.txt_month));
		assertEquals(Integer.toString(year), text(calendar, R.id.txt_year));
		assertFalse(month.isEmpty());
	}

	/**
	 * Sends a down at downX and an up at upX 50 ms later, both at y 5 in the button's own
	 * coordinates, then idles the main looper so work posted by the handlers runs before the
	 * caller asserts; equal downX and upX make a tap.
	 */
	private static void touch(Button cell, float downX, float upX)
	{
		long time = SystemClock.uptimeMillis();
		cell.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, downX, 5, 0));
		cell.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, upX, 5, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void tapRightOfADaysMiddleKeepsTheMonthAndSelectsTheDay()
	{
		CalendarActivity calendar = calendar();
		String month = text(calendar, R.id.txt_month);
		// The tapped cell is row 2, column 3 when today's cell is row 2, column 2, and row 2,
		// column 2 otherwise, so it is never today's cell, which already shows as clicked.
		Button cell = AppHost.dayButton(calendar, 2, cellOf(calendar, day(0)) == AppHost.dayButton(calendar, 2, 2) ? 3 : 2);
		// Down and up both at x 120 is a tap with no movement, so the month must stay and only the
		// selection moves.
		touch(cell, 120, 120);
		assertEquals(month, text(calendar, R.id.txt_month));
		assertTrue(background(cell).contains("clicked"));
	}

	/** Draws the month of the given date and checks its cell is highlighted and described. */
	private static void assertHighlighted(CalendarActivity calendar, Date date)
	{
		Button cell = cellOf(calendar, date);
		String status = text(calendar, R.id.txt_status);
		assertTrue(background(cell).contains("clicked"));
		// Clicking the cell that is already highlighted must leave the status text unchanged,
		// which shows the status already described this day.
		cell.performClick();
		assertEquals(status, text(calendar, R.id.txt_status));
	}

	@Test
	public void sameMonthOfAnotherYearHighlightsTheFirst()
	{
		// With the first start 400 days back, the first of this month a year ago lies inside the
		// history; that day, the same day a year ahead and then today are each expected
		// highlighted.
		cycles().setHistoryDate(day(-400));
		save();
		CalendarActivity calendar = calendar();
		Calendar first = Calendar.getInstance();
		first.set(Calendar.DAY_OF_MONTH, 1);
		first.add(Calendar.YEAR, -1);
		assertHighlighted(calendar, first.getTime());
		first.add(Calendar.YEAR, 2);
		assertHighlighted(calendar, first.getTime());
		assertHighlighted(calendar, day(0));
	}

	@Test
	public void welcomeDialogHelpOpensHelp()
	{
		CalendarActivity calendar = calendar();
		// With nothing saved the calendar opens with the Welcome dialog, whose negative button
		// leads to HelpActivity and closes the dialog.
		Dialog dialog = dialog();
		assertEquals("Welcome", text(dialog, R.id.txt_title_msg));
		click(dialog, R.id.btn_negative);
		follow(calendar, HelpActivity.class);
		assertNull(dialog());
	}

	@Test
	public void lateAndPausedCyclesShowTheirReminder()
	{
		// A start 40 days ago with the default 28-day average makes the next start due 28 days
		// after it, 12 days ago: 40 - 28 = 12 days late.
		cycles().setHistoryDate(day(-40));
		save();
		calendar();
		assertEquals("Your cycle is late by 12 days. Long press the day it started to record it.", text(dialog(), R.id.txt_error_dialog_desc));

		// An end date ten days after the start pauses monitoring, and the opening dialog changes
		// to the paused message.
		cycles().setEndDate(day(-30));
		save();
		calendar();
		assertTrue(text(dialog(), R.id.txt_error_dialog_desc).startsWith("Monitoring is paused."));
	}

	@Test
	public void firstBackupIsAutomaticThenRemindedAfter15Days() throws Exception
	{
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		cycles().setHistoryDate(day(-3));
		save();
		CalendarActivity calendar = calendar();
		assertNull(dialog());
		// Storage is mounted and a start exists, so opening the calendar writes a first backup
		// without asking: the time stamp moves off the default date and history.dat appears in the
		// app's external files directory.
		assertTrue(cycles().getBackUpTimeStamp().getTime() != cycles().getDefaultDate().getTime());
		assertTrue(new File(calendar.getExternalFilesDir(null), "history.dat").exists());

		// A backup made 15 days ago.
		Field stamp = CycleManager.class.getDeclaredField("m_backUpTimeStamp");
		stamp.setAccessible(true);
		// Reflection writes the private m_backUpTimeStamp directly; 15 * 24 * 3600000 ms is
		// 1,296,000,000 ms, fifteen days before now, and save stores it so the next calendar()
		// opens with that stamp.
		stamp.set(cycles(), new Date(System.currentTimeMillis() - 15 * 24 * 3600000L));
		save();
		AppHost.newProcess();
		calendar = calendar();
		Dialog dialog = dialog();
		assertEquals(calendar.getString(R.string.backup_reminder_dialog_txt_desc), text(dialog, R.id.txt_dialog_desc));
		// Leaving closes the reminder; coming back shows it once.
		calendar.onPause();
		// onPause must dismiss the reminder; after onResume exactly one shown dialog may be
		// showing, so resuming does not stack a second copy.
		assertFalse(dialog.isShowing());
		calendar.onResume();
		assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());
		click(dialog(), R.id.btn_positive);
		// The reminder's positive button leads to BackupActivity.
		follow(calendar, BackupActivity.class);
	}

	/** Long press on the day, checking the dialog's title, then its positive button. */
	private static void longPressAndConfirm(CalendarActivity calendar, Date date, String title)
	{
		cellOf(calendar, date).performLongClick();
		Dialog dialog = dialog();
		assertEquals(title, text(dialog, R.id.txt_title_msg));
		String expected = new SimpleDateFormat("dd-MMM-yyyy").format(date);
		assertTrue(text(dialog, R.id.txt_dialog_desc).contains(expected));
		click(dialog, R.id.btn_positive);
		assertNull(dialog());
	}

	@Test
	public void longPressStartsConfirmsAddsAndDeletesStarts()
	{
		save();
		CalendarActivity calendar = calendar();
		// The welcome dialog that opens with no data is dismissed first, so the next dialog read
		// is the long-press one.
		dialog().dismiss();
		longPressAndConfirm(calendar, day(-30), "Start monitoring");
		assertEquals(day(-30), cycles().getStartDate());
		// The grid is drawn again: the new start shows at once.
		assertEquals("but_start", background(cellOf(calendar, day(-30))));

		// A long press today, 30 days after the first start, offers a new cycle and makes today
		// the start.
		longPressAndConfirm(calendar, day(0), "New cycle");
		assertEquals(day(0), cycles().getStartDate());

		// A day 30 days before the first start is offered as a past start, giving three starts.
		longPressAndConfirm(calendar, day(-60), "Add past start");
		assertEquals(3, cycles().getHistoryCount());

		// Pressing an existing start offers to delete it, leaving two; the day before the earliest
		// start, now at -60, then shows but_active.
		longPressAndConfirm(calendar, day(-30), "Delete start");
		assertEquals(2, cycles().getHistoryCount());
		assertEquals("but_active", background(cellOf(calendar, day(-61))));
	}

	@Test
	public void longPressTooSoonEndsMonitoring()
	{
		cycles().setHistoryDate(day(-10));
		save();
		CalendarActivity calendar = calendar();
		// Six days after a start is too soon for a new one, so the long press offers to end
		// monitoring instead and pauses it; day -3 then shows but_active.
		longPressAndConfirm(calendar, day(-4), "End monitoring");
		assertTrue(cycles().isCyclePaused());
		assertEquals("but_active", background(cellOf(calendar, day(-3))));
	}

	@Test
	public void longPressOnAnInvalidDayShowsTheErrorAndItsHelp()
	{
		CalendarActivity calendar = calendar();
		// Tomorrow cannot be a start, so the error dialog shows; its negative button opens
		// HelpActivity and nothing is recorded.
		cellOf(calendar, day(1)).performLongClick();
		Dialog dialog = dialog();
		assertEquals("Not a valid start", text(dialog, R.id.txt_title_msg));
		click(dialog, R.id.btn_negative);
		follow(calendar, HelpActivity.class);
		assertEquals(0, cycles().getHistoryCount());
	}

	@Test
	public void tapSelectsADayAndDoubleTapOpensItsEditor()
	{
		cycles().setHistoryDate(day(-10));
		cycles().saveNotes(0, day(1), "tomorrow");
		save();
		CalendarActivity calendar = calendar();
		Button tomorrow = cellOf(calendar, day(1));
		tomorrow.performClick();
		// Tapping tomorrow moves the highlight: it gets the clicked fertile background with its
		// notes mark, today falls back to plain unsafe, and the status follows the selection to
		// day 12 of 28.
		assertEquals("but_fertile_clicked_notes", background(tomorrow));
		assertEquals("but_unsafe", background(cellOf(calendar, day(0))));
		assertEquals("Fertile\nDay 12 of 28.", text(calendar, R.id.txt_status));
		assertEquals("tomorrow", text(calendar, R.id.txt_notes));

		// A double tap opens NotesActivity for that day, passing the date as a dd-MMM-yyyy string
		// under the Date extra, and the editor is filled with the saved note.
		AppHost.doubleTap(tomorrow);
		NotesActivity notes = follow(calendar, NotesActivity.class);
		assertEquals(new SimpleDateFormat("dd-MMM-yyyy").format(day(1)), notes.getIntent().getStringExtra("Date"));
		assertEquals("tomorrow", text(notes, R.id.notes_edit_text));
	}
}
