/*
 * Robolectric tests for the password screen, the statistics tab and the options menu, each
 * starting from AppHost.newProcess. Data is seeded through cycles() and saved before startApp.
 * enter types a password and submits it with a single Enter key-down event. The statistics values
 * are worked out from three seeded starts. Every menu check runs against four screens taken from
 * both tab hosts.
 */
package in.ralnolin.lovecycles;

import static in.ralnolin.lovecycles.AppHost.cycles;
import static in.ralnolin.lovecycles.AppHost.text;
import static in.ralnolin.lovecycles.AppHost.day;
import static in.ralnolin.lovecycles.AppHost.follow;
import static in.ralnolin.lovecycles.AppHost.openTab;
import static in.ralnolin.lovecycles.AppHost.save;
import static in.ralnolin.lovecycles.AppHost.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;

/** The password gate, the statistics tab and the options menu. */
@RunWith(RobolectricTestRunner.class)
public class PasswordAndStatisticsTest
{
	@Before
	public void setUp() throws Exception
	{
		AppHost.newProcess();
	}

	private static void enter(EditText field, String password)
	{
		field.setText(password);
		// Only the key-down event is sent; the test relies on it alone to submit the field.
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
	}

	@Test
	public void wrongPasswordShowsTheErrorAndTheRightOneOpensTheTabs()
	{
		cycles().setPassWordEnabled(true);
		cycles().setPassWord("Se cret");
		save();
		PasswordActivity password = follow(startApp(), PasswordActivity.class);
		EditText field = (EditText) password.findViewById(R.id.txt_edit_passwrd);
		// The check is case sensitive: "se cret" is refused, the error is shown, the field is
		// cleared and the screen stays open.
		enter(field, "se cret");
		assertEquals(password.getString(R.string.passwrd_error_text), text(password, R.id.txt_error_message));
		assertEquals("", field.getText().toString());
		assertFalse(password.isFinishing());
		enter(field, "Se cret");
		assertTrue(password.isFinishing());
		follow(password, ActivityManager.class);
	}

	@Test
	public void statisticsShowTheRecordedCycles()
	{
		// Starts at -75, -45 and -20 give cycles of 30 and 25 days. Their mean of 27.5 is shown as
		// 28 days, so the next start is -20 + 28 = day 8. There are 3 starts, the longest cycle is
		// 30 and the shortest is 25.
		for(int offset : new int[] { -75, -45, -20 })
		{
			cycles().setHistoryDate(day(offset));
		}
		save();
		StatisticsActivity statistics = openTab(startApp(), R.string.statistics_tab_text, StatisticsActivity.class);
		assertEquals(new SimpleDateFormat("dd-MMM-yyyy").format(day(8)), text(statistics, R.id.txt_next_val));
		assertEquals("0 days", text(statistics, R.id.txt_delay_val));
		assertEquals("3", text(statistics, R.id.txt_cycNumber_val));
		assertEquals("28 days", text(statistics, R.id.txt_average_val));
		assertEquals("30 days", text(statistics, R.id.txt_delayLong_val));
		assertEquals("25 days", text(statistics, R.id.txt_delayShort_val));

		// An end date after the last start turns both the next-cycle and the delay values into
		// "Paused"; onResume is called directly so they refresh.
		cycles().setEndDate(day(-1));
		statistics.onResume();
		assertEquals("Paused", text(statistics, R.id.txt_next_val));
		assertEquals("Paused", text(statistics, R.id.txt_delay_val));
	}

	@Test
	public void menuOpensTheScreensAndTheStorePage()
	{
		ActivityManager manager = startApp();
		CalendarActivity calendar = openTab(manager, R.string.calendar_tab_text, CalendarActivity.class);
		shadowOf(calendar).clickMenuItem(R.id.notesOpt);
		NotesManager notes = follow(calendar, NotesManager.class);
		// Screens from both the main tabs and the notes tabs must each send the review item to the
		// app's store page and the help item to HelpActivity.
		Activity[] screens = { calendar, openTab(manager, R.string.History_tab_text, HistoryActivity.class),
				openTab(manager, R.string.statistics_tab_text, StatisticsActivity.class),
				openTab(notes, R.string.note_tab_text, AllNotesActivity.class) };
		for(Activity screen : screens)
		{
			shadowOf(screen).clickMenuItem(R.id.reviewOpt);
			Intent review = shadowOf(screen).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, review.getAction());
			assertEquals(Uri.parse("market://details?id=in.ralnolin.lovecycles"), review.getData());
			shadowOf(screen).clickMenuItem(R.id.helpOpt);
			follow(screen, HelpActivity.class);
		}
	}
}
