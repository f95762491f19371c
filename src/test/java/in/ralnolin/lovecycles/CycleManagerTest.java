/*
 * Tests CycleManager's rules directly through the cycles() instance, without a screen: stage and
 * day-of-cycle answers, which dates may become a start, statistics over valid cycles, the save
 * modes, writing and reading the files, backup and restore, and calendar alerts. Starts are given
 * as day offsets from today through day(), so every expectation is worked out from those offsets.
 * The alert test puts a fake cursor into the shadow content resolver and reads back the insert and
 * delete statements the manager sends.
 */
package in.ralnolin.lovecycles;

import static in.ralnolin.lovecycles.AppHost.cycles;
import static in.ralnolin.lovecycles.AppHost.day;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.provider.CalendarContract;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.List;

/** The rules the screens rest on, through CycleManager as they call it. */
@RunWith(RobolectricTestRunner.class)
public class CycleManagerTest
{
	/**
	 * The application context that the file, backup and alert calls take.
	 */
	private Application m_app;

	@Before
	public void setUp() throws Exception
	{
		AppHost.newProcess();
		m_app = RuntimeEnvironment.getApplication();
	}

	private static void starts(int... offsets)
	{
		for(int offset : offsets)
		{
			// Fails at once if a start is refused, so later assertions never run on a history
			// missing a date.
			assertTrue(cycles().setHistoryDate(day(offset)));
		}
	}

	private static void assertStage(int stage, int dayOfCycle, long length, boolean valid, int offset)
	{
		// getCycleStage is called first, because the day of cycle, cycle length and validity
		// asserted next follow the day it was last given.
		assertEquals("stage of day " + offset, stage, cycles().getCycleStage(day(offset)));
		assertEquals(dayOfCycle, cycles().getDayOfCycle());
		assertEquals(length, cycles().getActualCycleLength());
		assertEquals(valid, cycles().getCycleValid());
	}

	@Test
	public void stagesOfAPastCycleFollowItsOwnLength()
	{
		starts(-100, -70, -40);
		// 30 days long: ovulation on day 16, flow for the default 5 days.
		assertStage(1, 1, 30, true, -100);
		// -96 is four days after -100, so day 5; the sampled stages mirror around day 16, with 14
		// and 18 giving 5, 11 and 21 giving 4, and 6 and 22 giving 3.
		assertStage(2, 5, 30, true, -96);
		assertStage(3, 6, 30, true, -95);
		assertStage(4, 11, 30, true, -90);
		assertStage(5, 14, 30, true, -87);
		assertStage(5, 18, 30, true, -83);
		assertStage(4, 21, 30, true, -80);
		assertStage(3, 22, 30, true, -79);
	}

	@Test
	public void cyclesOfTheAverageRepeatAfterTheNewestStart()
	{
		// 40 days (not valid) then 30 days: one valid cycle, so the average is the user's 28.
		starts(-100, -60, -30);
		// -99 is day 2 of the 40-day cycle, which is reported as not valid.
		assertStage(2, 2, 40, false, -99);
		// 28 days after the newest start at -30 is -2, where a projected cycle begins as day 1, so
		// today is day 3.
		assertStage(1, 1, 28, true, -2);
		assertStage(2, 3, 28, true, 0);
	}

	@Test
	public void noStageBeforeTheFirstStartNorAfterTheEndDate()
	{
		// With no start yet, every day gives stage 0, as do days before the first start once one
		// exists.
		assertEquals(0, cycles().getCycleStage(day(0)));
		starts(-40);
		assertEquals(0, cycles().getCycleStage(day(-41)));
		cycles().setEndDate(day(-20));
		assertTrue(cycles().isCyclePaused());
		assertEquals(0, cycles().getCycleStage(day(-19)));
		// The end date itself still has a stage; only days after it drop to 0.
		assertEquals(3, cycles().getCycleStage(day(-20)));
		// A newer start resumes monitoring.
		starts(-5);
		assertFalse(cycles().isCyclePaused());
	}

	@Test
	public void eachAnswerOfIsDateOkForHistory()
	{
		// Tomorrow gives 0, and with no starts a past day gives 1.
		assertEquals(0, cycles().isDateOkForHistory(day(1)));
		assertEquals(1, cycles().isDateOkForHistory(day(-60)));
		starts(-60);
		// With a start at -60: the same day gives 3, 20 days after it 5, 21 days after 2, 20 days
		// before 0 and 21 days before 4; adding the existing date again returns false.
		assertEquals(3, cycles().isDateOkForHistory(day(-60)));
		assertEquals(5, cycles().isDateOkForHistory(day(-40)));
		assertEquals(2, cycles().isDateOkForHistory(day(-39)));
		assertEquals(0, cycles().isDateOkForHistory(day(-80)));
		assertEquals(4, cycles().isDateOkForHistory(day(-81)));
		assertFalse(cycles().setHistoryDate(day(-60)));
	}

	@Test
	public void statisticsCountOnlyCyclesOf21To38Days()
	{
		// With no starts the average is the default 28 and the delay is 0.
		assertEquals(28, cycles().getAvgCycleTime());
		assertEquals(0, cycles().getCycleStartDelay());
		// Starts at -110, -85, -50 and -40 give cycles of 25, 35 and 10 days, so the average of
		// the valid ones is (25 + 35) / 2 = 30.
		starts(-110, -85, -50, -40);
		// 25 and 35 are valid, 10 is not.
		assertEquals(4, cycles().getNoOfCycles());
		assertEquals(2, cycles().getNoOfValidCycle());
		assertEquals(30, cycles().getAvgCycleTime());
		assertEquals(35, cycles().getLongestCycle());
		assertEquals(25, cycles().getShortestCycle());
		// Expected 30 days after the newest start, ten days ago.
		assertEquals(10, cycles().getCycleStartDelay());
		// Removing -110 leaves 35 and 10, one valid cycle, so the average falls back to 28 and the
		// expected start is -40 + 28 = -12, giving a delay of 12.
		cycles().removeHistoryDate(day(-110));
		assertEquals(1, cycles().getNoOfValidCycle());
		assertEquals(28, cycles().getAvgCycleTime());
		assertEquals(12, cycles().getCycleStartDelay());
		cycles().removeHistoryDate(day(-85));
		// With only the 10-day cycle left, longest and shortest both answer 28.
		assertEquals(28, cycles().getLongestCycle());
		assertEquals(28, cycles().getShortestCycle());
	}

	@Test
	public void saveModesAddReplaceAndRemoveNewestFirst()
	{
		cycles().saveNotes(0, day(-3), "first");
		cycles().saveNotes(0, day(-1), "second");
		// Index 0 is the newest date in both lists: day(-1) for notes, where it was added last,
		// and for temperatures, where it was added first.
		assertEquals(day(-1), cycles().getNoteDate(0));
		// Mode 1 replaces an entry's value and mode 2 removes it, after which getNote returns an
		// empty string and one note remains.
		cycles().saveNotes(1, day(-3), "changed");
		assertEquals("changed", cycles().getNote(day(-3)));
		cycles().saveNotes(2, day(-3), "");
		assertEquals("", cycles().getNote(day(-3)));
		assertEquals(1, cycles().getNotesCount());

		cycles().saveLove(0, day(-2), true);
		assertTrue(cycles().getLove(day(-2)));
		cycles().saveLove(2, day(-2), false);
		assertFalse(cycles().getLove(day(-2)));

		// With no weights recorded the maximum is 0.
		assertEquals(0, cycles().getMaxWeight(), 0);
		cycles().saveWeight(0, day(-2), "61.5");
		cycles().saveWeight(0, day(-1), "60");
		cycles().saveTemp(0, day(-1), "36.6");
		cycles().saveTemp(0, day(-2), "37.1");
		assertEquals(61.5, cycles().getMaxWeight(), 0);
		assertEquals(60, cycles().getMinWeight(), 0);
		assertEquals(37.1, cycles().getMaxTemp(), 0);
		assertEquals(36.6, cycles().getMinTemp(), 0);
		assertEquals(day(-1), cycles().getTempDate(0));
	}

	@Test
	public void everyKindComesBackFromTheFiles() throws Exception
	{
		// Every kind of data and setting is written, the process started again and the files read
		// back; the note with a newline, a pipe and an accented letter, the password with a space
		// and the reminder with a newline must all come back unchanged.
		starts(-40, -10);
		cycles().setEndDate(day(-2));
		cycles().saveNotes(0, day(-4), "line one\nline two | é");
		cycles().saveLove(0, day(-5), true);
		cycles().saveWeight(0, day(-6), "58.25");
		cycles().saveTemp(0, day(-7), "36.9");
		cycles().setPassWordEnabled(true);
		cycles().setPassWord("se cret");
		cycles().setWeekStartMonday(true);
		cycles().setUserFlowLength(7);
		cycles().setPMSAlert(true);
		cycles().setReminderText("take care\n!");
		assertTrue(cycles().writeToFile(m_app));

		AppHost.newProcess();
		cycles().readFromFile(m_app);
		assertEquals(2, cycles().getHistoryCount());
		assertEquals(day(-10), cycles().getStartDate());
		assertTrue(cycles().isCyclePaused());
		assertEquals("line one\nline two | é", cycles().getNote(day(-4)));
		assertTrue(cycles().getLove(day(-5)));
		assertEquals("58.25", cycles().getWeight(day(-6)));
		assertEquals("36.9", cycles().getTemp(day(-7)));
		assertEquals("se cret", cycles().getPassWord());
		assertTrue(cycles().getPassWordEnabled());
		assertTrue(cycles().getWeekStartMonday());
		assertEquals(7, cycles().getUserFlowLength());
		assertTrue(cycles().getPMSAlert());
		assertEquals("take care\n!", cycles().getReminderText());
	}

	@Test
	public void backupNeedsStorageAndRestoreBringsTheDataBack()
	{
		starts(-30);
		cycles().saveNotes(0, day(-1), "kept");
		// Without mounted storage the backup fails and leaves the time stamp at the default date.
		assertFalse(cycles().performBackUp(m_app));
		assertEquals(cycles().getDefaultDate(), cycles().getBackUpTimeStamp());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertTrue(cycles().performBackUp(m_app));
		assertTrue(cycles().getBackUpTimeStamp().getTime() > cycles().getDefaultDate().getTime());

		// initialize drops the data in memory, so the start and note checked afterwards can only
		// come from the backup.
		cycles().initialize();
		cycles().restoreFromBackUp(m_app);
		assertEquals(day(-30), cycles().getStartDate());
		assertEquals("kept", cycles().getNote(day(-1)));
	}

	@Test
	public void alertsGoOnTheCalendarAndAreDeletedAgain()
	{
		ShadowContentResolver resolver = shadowOf(m_app.getContentResolver());
		cycles().setNextCycleAlert(true);
		cycles().setPMSAlert(true);
		cycles().setReminderText("cycle");
		cycles().setAlertOnDevice(m_app);
		// With no start there is no next cycle to place, so nothing is inserted.
		assertEquals("nothing recorded, no events", 0, resolver.getInsertStatements().size());

		starts(-10);
		// The first calendar the provider lists takes the events.
		BaseCursor calendars = new BaseCursor()
		{
			// Fake cursor for the calendars table: moveToFirst puts it on row 0, where getLong
			// answers 7 for any column, so 7 is the calendar id read; close does nothing.
			private int m_position = -1;

			@Override
			public boolean moveToFirst()
			{
				m_position = 0;
				return true;
			}

			@Override
			public long getLong(int column)
			{
				return m_position == 0 ? 7 : -1;
			}

			@Override
			public void close()
			{
			}
		};
		resolver.setCursor(CalendarContract.Calendars.CONTENT_URI, calendars);
		cycles().setAlertOnDevice(m_app);
		List<ShadowContentResolver.InsertStatement> inserts = resolver.getInsertStatements();
		assertEquals(CalendarContract.Events.CONTENT_URI, inserts.get(0).getUri());
		// The event carries calendar id 7 and the reminder text as its title.
		assertEquals(7L, inserts.get(0).getContentValues().getAsLong(CalendarContract.Events.CALENDAR_ID).longValue());
		assertEquals("cycle", inserts.get(0).getContentValues().getAsString(CalendarContract.Events.TITLE));
		// Next start 28 days after the last one; PMS three days before it.
		assertEquals(day(18).getTime() + 9 * 3600000L, inserts.get(0).getContentValues().getAsLong(CalendarContract.Events.DTSTART).longValue());
		// Insert 1 is a reminder row; insert 2 is the PMS event three days earlier at day(15),
		// also 9 hours in, for four inserts in all.
		assertEquals(CalendarContract.Reminders.CONTENT_URI, inserts.get(1).getUri());
		assertEquals(day(15).getTime() + 9 * 3600000L, inserts.get(2).getContentValues().getAsLong(CalendarContract.Events.DTSTART).longValue());
		assertEquals(4, inserts.size());

		// The first delete call issues two deletes and a second call issues none, so events
		// already deleted are not deleted again.
		cycles().deleteCalendarEvent(m_app.getContentResolver());
		assertEquals(2, resolver.getDeleteStatements().size());
		cycles().deleteCalendarEvent(m_app.getContentResolver());
		assertEquals(2, resolver.getDeleteStatements().size());
	}
}
