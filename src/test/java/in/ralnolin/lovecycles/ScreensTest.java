/*
 * Robolectric smoke tests: each screen is opened the way a user reaches it, through the main tabs,
 * the options menu, a button or a double tap, on a fresh process with no data, and its key widgets
 * and default texts are checked. Shared steps such as starting the app, opening a tab, following a
 * started activity and reading text come from AppHost.
 */
package in.ralnolin.lovecycles;

import static in.ralnolin.lovecycles.AppHost.calendar;
import static in.ralnolin.lovecycles.AppHost.cycles;
import static in.ralnolin.lovecycles.AppHost.fromMenu;
import static in.ralnolin.lovecycles.AppHost.text;
import static in.ralnolin.lovecycles.AppHost.follow;
import static in.ralnolin.lovecycles.AppHost.openTab;
import static in.ralnolin.lovecycles.AppHost.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Each screen opens from the app's start, the way a user reaches it, and shows its parts. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest
{
	@Before
	public void setUp() throws Exception
	{
		AppHost.newProcess();
	}

	@Test
	public void tabsShowTheirTitles()
	{
		ActivityManager manager = startApp();
		TabHost tabHost = (TabHost) manager.findViewById(android.R.id.tabhost);
		for(int title : new int[] { R.string.calendar_tab_text, R.string.History_tab_text, R.string.statistics_tab_text })
		{
			// Each tab's tag is its title string, and its indicator view is read through the
			// shadow of that tab spec.
			TextView indicator = (TextView) shadowOf(shadowOf(tabHost).getSpecByTag(manager.getString(title))).getIndicatorAsView();
			assertEquals(manager.getString(title), indicator.getText().toString());
		}
		// The calendar tab is the one selected when the app starts.
		assertEquals(manager.getString(R.string.calendar_tab_text), tabHost.getCurrentTabTag());
	}

	@Test
	public void calendarShowsTheMonthGrid()
	{
		CalendarActivity calendar = calendar();
		// Month and year are compared with today's date formatted the same way. The grid has 7
		// rows; its first row is the weekday header starting at Sun, and with no data the status
		// shows the no-stage text.
		assertEquals(new SimpleDateFormat("MMMM").format(new Date()), text(calendar, R.id.txt_month));
		assertEquals(new SimpleDateFormat("yyyy").format(new Date()), text(calendar, R.id.txt_year));
		LinearLayout grid = (LinearLayout) calendar.findViewById(R.id.liVLayout);
		assertEquals(7, grid.getChildCount());
		assertEquals("Sun", ((TextView) ((LinearLayout) grid.getChildAt(0)).getChildAt(0)).getText().toString());
		assertEquals(calendar.getString(R.string.calendar_enstage_none_text), text(calendar, R.id.txt_status));
	}

	@Test
	public void historyShowsItsListAndAddButton()
	{
		HistoryActivity history = openTab(startApp(), R.string.History_tab_text, HistoryActivity.class);
		assertEquals(0, ((ListView) history.findViewById(R.id.history_list_view)).getAdapter().getCount());
		assertEquals("Add new", text(history, R.id.but_add_new));
	}

	@Test
	public void statisticsShowsItsPlaceholders()
	{
		StatisticsActivity statistics = openTab(startApp(), R.string.statistics_tab_text, StatisticsActivity.class);
		assertEquals(statistics.getString(R.string.txt_statistic_nextcycle_value), text(statistics, R.id.txt_next_val));
		assertEquals("0 days", text(statistics, R.id.txt_average_val));
	}

	@Test
	public void dayEditorOpensOnADoubleTap()
	{
		CalendarActivity calendar = calendar();
		// A double tap on a day button opens the day editor with its weight field and sex check
		// box.
		AppHost.doubleTap(AppHost.dayButton(calendar, 2, 3));
		NotesActivity notes = follow(calendar, NotesActivity.class);
		assertTrue(text(notes, R.id.txt_title_msg).startsWith(notes.getString(R.string.notes_dialog_title_text)));
		assertNotNull(notes.findViewById(R.id.weight_edit_text));
		assertNotNull(notes.findViewById(R.id.pCheckSex));
	}

	@Test
	public void addAStartOpensFromHistory()
	{
		HistoryActivity history = openTab(startApp(), R.string.History_tab_text, HistoryActivity.class);
		history.findViewById(R.id.but_add_new).performClick();
		AddHistoryActivity add = follow(history, AddHistoryActivity.class);
		assertNotNull(add.findViewById(R.id.dt_picker));
		assertEquals("OK", text(add, R.id.but_save));
	}

	@Test
	public void remindersShowsItsAlerts()
	{
		RemindersActivity reminders = fromMenu(R.id.reminderOpt, RemindersActivity.class).get();
		assertEquals(reminders.getString(R.string.txt_reminder_view5), text(reminders, R.id.pCheckEnablePMSAlert));
		assertEquals("", text(reminders, R.id.input_edit_text));
	}

	@Test
	public void settingsShowsItsRow()
	{
		SettingsActivity settings = fromMenu(R.id.settingOpt, SettingsActivity.class).get();
		ListView list = (ListView) settings.findViewById(R.id.setting_list_view);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Set password", ((Button) list.getChildAt(0).findViewById(R.id.edit_text_set_password1)).getText().toString());
	}

	@Test
	public void notesListsOpenInFourTabs()
	{
		NotesManager manager = fromMenu(R.id.notesOpt, NotesManager.class).get();
		TabHost tabHost = (TabHost) manager.findViewById(android.R.id.tabhost);
		// The love tab is selected first. Each tab spec's intent names its list class, and a list
		// built from that intent with no data shows the txt_footer1 footer.
		assertEquals(manager.getString(R.string.love_tab_text), tabHost.getCurrentTabTag());
		Class<?>[] screens = { AllLoveActivity.class, AllWeightsActivity.class, AllTempsActivity.class, AllNotesActivity.class };
		int[] titles = { R.string.love_tab_text, R.string.weight_tab_text, R.string.temperature_tab_text, R.string.note_tab_text };
		for(int i = 0; i < 4; i++)
		{
			TabHost.TabSpec spec = shadowOf(tabHost).getSpecByTag(manager.getString(titles[i]));
			assertEquals(screens[i].getName(), shadowOf(spec).getContentAsIntent().getComponent().getClassName());
			Activity list = org.robolectric.Robolectric.buildActivity(screens[i].asSubclass(Activity.class),
					shadowOf(spec).getContentAsIntent()).setup().get();
			assertEquals(list.getString(R.string.txt_footer1), text(list, R.id.txt_footer));
		}
	}

	@Test
	public void backupShowsItsButtons()
	{
		BackupActivity backup = fromMenu(R.id.backupOpt, BackupActivity.class).get();
		assertEquals("Backup", text(backup, R.id.btn_backup));
		// The backup reminder check box is ticked by default.
		assertTrue(((CheckBox) backup.findViewById(R.id.backup_reminder_check)).isChecked());
	}

	@Test
	public void helpShowsItsPage()
	{
		HelpActivity help = fromMenu(R.id.helpOpt, HelpActivity.class).get();
		ListView list = (ListView) help.findViewById(R.id.help_list_view);
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(((TextView) list.getChildAt(0).findViewById(R.id.help_intro1)).getText().length() > 0);
	}

	@Test
	public void passwordGateOpensWhenAPasswordIsSet()
	{
		cycles().setPassWordEnabled(true);
		cycles().setPassWord("pw");
		// Writes the data straight to the app's file. With a password enabled, the main screen
		// finishes at once and hands over to PasswordActivity, which starts with an empty error.
		cycles().writeToFile(RuntimeEnvironment.getApplication());
		ActivityManager manager = startApp();
		assertTrue(manager.isFinishing());
		PasswordActivity password = follow(manager, PasswordActivity.class);
		assertEquals("", text(password, R.id.txt_error_message));
		assertNotNull(password.findViewById(R.id.txt_edit_passwrd));
	}
}
