/*
 * Robolectric tests for the reminders screen and the settings, both opened from the options menu.
 * Calendar events are counted from the insert and delete statements that Robolectric's
 * ShadowContentResolver records. The settings tests work through dialogs: setting, changing and
 * removing a password, the Monday week start, the cycle and flow length tweak with its limits, and
 * the long-press reset. fillPasswords, value and press fill in, read and tap the dialog that is
 * currently open.
 */
package in.ralnolin.lovecycles;

import static in.ralnolin.lovecycles.AppHost.calendar;
import static in.ralnolin.lovecycles.AppHost.click;
import static in.ralnolin.lovecycles.AppHost.cycles;
import static in.ralnolin.lovecycles.AppHost.fromMenu;
import static in.ralnolin.lovecycles.AppHost.day;
import static in.ralnolin.lovecycles.AppHost.dialog;
import static in.ralnolin.lovecycles.AppHost.followController;
import static in.ralnolin.lovecycles.AppHost.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;

/** The reminders screen and the settings. */
@RunWith(RobolectricTestRunner.class)
public class RemindersAndSettingsTest
{
	@Before
	public void setUp() throws Exception
	{
		AppHost.newProcess();
	}

	private static int events(ShadowContentResolver resolver)
	{
		// Counts only inserts into the calendar events table, so inserts to any other URI do not
		// change the count.
		int count = 0;
		for(ShadowContentResolver.InsertStatement insert : resolver.getInsertStatements())
		{
			count += insert.getUri().equals(CalendarContract.Events.CONTENT_URI) ? 1 : 0;
		}
		return count;
	}

	@Test
	public void remindersAreKeptAndLeavingPutsThemOnTheCalendar() throws Exception
	{
		cycles().setHistoryDate(day(-10));
		save();
		ShadowContentResolver resolver = shadowOf(RuntimeEnvironment.getApplication().getContentResolver());
		ActivityController<RemindersActivity> controller = fromMenu(R.id.reminderOpt, RemindersActivity.class);
		RemindersActivity reminders = controller.get();
		// A baseline, so that only events inserted after this point are compared.
		int before = events(resolver);
		reminders.findViewById(R.id.pCheckEnableNextCycleAlert).performClick();
		reminders.findViewById(R.id.pCheckEnableFertileAlert).performClick();
		((EditText) reminders.findViewById(R.id.input_edit_text)).setText("my reminder");
		// Leaving the screen, through pause and stop, adds two events, and the typed text is the
		// title of the second-to-last insert.
		controller.pause().stop();
		assertEquals(2, events(resolver) - before);
		assertEquals("my reminder", resolver.getInsertStatements().get(resolver.getInsertStatements().size() - 2)
				.getContentValues().getAsString(CalendarContract.Events.TITLE));

		// Kept in the file, and the next visit's alerts replace these.
		AppHost.newProcess();
		controller = fromMenu(R.id.reminderOpt, RemindersActivity.class);
		// After a new process, the ticked alert and the reminder text come back from the saved
		// data.
		assertTrue(((android.widget.CheckBox) controller.get().findViewById(R.id.pCheckEnableFertileAlert)).isChecked());
		assertEquals("my reminder", ((EditText) controller.get().findViewById(R.id.input_edit_text)).getText().toString());
		// A baseline of deletes, so the comparison counts only what this pause removes.
		int deleted = resolver.getDeleteStatements().size();
		controller.pause();
		assertEquals(deleted + 2, resolver.getDeleteStatements().size());
	}

	private static View row(SettingsActivity settings)
	{
		// The settings list has a single row that holds every control, so all of them are found in
		// child 0.
		return ((ListView) settings.findViewById(R.id.setting_list_view)).getChildAt(0);
	}

	/**
	 * Takes the field ids because the set dialog and the change dialog use different input ids.
	 */
	private static void fillPasswords(String password, String confirm, int first, int second)
	{
		Dialog dialog = dialog();
		((EditText) dialog.findViewById(first)).setText(password);
		((EditText) dialog.findViewById(second)).setText(confirm);
		click(dialog, R.id.btn_positive);
	}

	private static String error(Dialog dialog)
	{
		return ((TextView) dialog.findViewById(R.id.txt_error_msg)).getText().toString();
	}

	@Test
	public void passwordIsSetChangedAndRemoved()
	{
		SettingsActivity settings = fromMenu(R.id.settingOpt, SettingsActivity.class).get();
		row(settings).findViewById(R.id.edit_text_set_password1).performClick();
		Dialog dialog = dialog();
		// Both fields empty gives the first error; an empty or mismatched confirmation gives the
		// second. The password stays disabled until both fields match.
		fillPasswords("", "", R.id.passwrd_input, R.id.confrm_passwrd_input);
		assertEquals(settings.getString(R.string.txt_password_error_msg1), error(dialog));
		fillPasswords("abc", "", R.id.passwrd_input, R.id.confrm_passwrd_input);
		assertEquals(settings.getString(R.string.txt_password_error_msg2), error(dialog));
		fillPasswords("abc", "abd", R.id.passwrd_input, R.id.confrm_passwrd_input);
		assertEquals(settings.getString(R.string.txt_password_error_msg2), error(dialog));
		assertFalse(cycles().getPassWordEnabled());
		fillPasswords("abc", "abc", R.id.passwrd_input, R.id.confrm_passwrd_input);
		assertTrue(cycles().getPassWordEnabled());
		assertEquals("abc", cycles().getPassWord());
		Button change = (Button) row(settings).findViewById(R.id.edit_text_set_password2);
		// Once set, the change button shows the current password as its text.
		assertEquals("abc", change.getText().toString());

		change.performClick();
		fillPasswords("new", "new", R.id.new_passwrd_input1, R.id.new_passwrd_input2);
		assertEquals("new", cycles().getPassWord());
		change.performClick();
		// Changing to an empty pair turns the password off and brings back the set button.
		fillPasswords("", "", R.id.new_passwrd_input1, R.id.new_passwrd_input2);
		assertFalse(cycles().getPassWordEnabled());
		assertEquals(View.VISIBLE, row(settings).findViewById(R.id.edit_text_set_password1).getVisibility());
	}

	@Test
	public void weekStartsOnMondayOnTheCalendarAfterward()
	{
		ActivityController<SettingsActivity> controller = fromMenu(R.id.settingOpt, SettingsActivity.class);
		// Ticking the weekday box stores Monday as the week start; after leaving settings, the
		// calendar's header row begins with Mon instead of the default Sun.
		row(controller.get()).findViewById(R.id.pcheck_weekdays).performClick();
		assertTrue(cycles().getWeekStartMonday());
		controller.get().onBackPressed();
		controller.pause().stop();
		CalendarActivity calendar = calendar();
		LinearLayout week = (LinearLayout) ((LinearLayout) calendar.findViewById(R.id.liVLayout)).getChildAt(0);
		assertEquals("Mon", ((TextView) week.getChildAt(0)).getText().toString());
	}

	private static String value(Dialog dialog, int id)
	{
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	private static void press(Dialog dialog, int id, int times)
	{
		for(int i = 0; i < times; i++)
		{
			dialog.findViewById(id).performClick();
		}
	}

	@Test
	public void tweakKeepsItsLimitsAndSetsTheAverage()
	{
		// One valid cycle: the cycle length can be tweaked.
		cycles().setHistoryDate(day(-40));
		cycles().setHistoryDate(day(-10));
		save();
		SettingsActivity settings = fromMenu(R.id.settingOpt, SettingsActivity.class).get();
		row(settings).findViewById(R.id.btn_tweak).performClick();
		Dialog dialog = dialog();
		// The single 30-day cycle still opens the dialog at 28. Fifteen presses stop at the cap of
		// 38 instead of 43, and five flow presses stop at 8.
		assertEquals("28", value(dialog, R.id.cycle_length_textview_value));
		press(dialog, R.id.btn_plus_cycle_length, 15);
		assertEquals("38", value(dialog, R.id.cycle_length_textview_value));
		press(dialog, R.id.btn_plus_flow_length, 5);
		assertEquals("8", value(dialog, R.id.flow_length_textview_value));
		// Twenty presses down from 38 stop at the floor of 21, and the flow value then reads 5;
		// five flow presses down stop at 2.
		press(dialog, R.id.btn_minus_cycle_length, 20);
		assertEquals("21", value(dialog, R.id.cycle_length_textview_value));
		assertEquals("5", value(dialog, R.id.flow_length_textview_value));
		press(dialog, R.id.btn_minus_flow_length, 5);
		assertEquals("2", value(dialog, R.id.flow_length_textview_value));
		press(dialog, R.id.btn_plus_cycle_length, 3);
		// Three presses from 21 give 24, which the positive button stores as the average, along
		// with the flow of 2.
		click(dialog, R.id.btn_positive);
		assertEquals(24, cycles().getAvgCycleTime());
		assertEquals(2, cycles().getUserFlowLength());

		// With two valid cycles the length comes from the history.
		cycles().setHistoryDate(day(-70));
		// The -70 start adds a second 30-day cycle, so the dialog shows 30 and locks the cycle
		// buttons.
		row(settings).findViewById(R.id.btn_tweak).performClick();
		assertFalse(dialog().findViewById(R.id.btn_plus_cycle_length).isEnabled());
		assertEquals("30", value(dialog(), R.id.cycle_length_textview_value));
	}

	@Test
	public void tweakWithoutValidCyclesStoresTheCycleLength()
	{
		SettingsActivity settings = fromMenu(R.id.settingOpt, SettingsActivity.class).get();
		row(settings).findViewById(R.id.btn_tweak).performClick();
		// With no starts the dialog opens at 28; two presses give 30, which is stored as the
		// average.
		press(dialog(), R.id.btn_plus_cycle_length, 2);
		click(dialog(), R.id.btn_positive);
		assertEquals(30, cycles().getAvgCycleTime());
	}

	@Test
	public void longPressResetClearsAllDataAfterConfirmation()
	{
		cycles().setHistoryDate(day(-10));
		cycles().saveNotes(0, day(-1), "note");
		save();
		CalendarActivity calendar = calendar();
		// The password is enabled only after the calendar is open, so the app start does not meet
		// the password screen.
		cycles().setPassWordEnabled(true);
		shadowOf(calendar).clickMenuItem(R.id.settingOpt);
		SettingsActivity settings = followController(calendar, SettingsActivity.class).get();
		// Reset reacts to a long press; confirming clears the history and notes, turns the
		// password off and closes the dialog.
		row(settings).findViewById(R.id.btn_reset).performLongClick();
		Dialog dialog = dialog();
		assertEquals(settings.getString(R.string.reset_dialog_txt_title), value(dialog, R.id.txt_title_msg));
		click(dialog, R.id.btn_positive);
		assertNull(dialog());
		assertEquals(0, cycles().getHistoryCount());
		assertEquals(0, cycles().getNotesCount());
		assertFalse(cycles().getPassWordEnabled());
	}
}
