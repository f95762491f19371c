/*
 * Robolectric tests for the four lists under the notes screen, each reached through the notes menu
 * item and then its tab. Entries are seeded through cycles() and saved first. The rows are read
 * once the main looper has drained. The checks cover row text and the background drawable name
 * that AppHost.background reports. The tests cover stage colours, bar widths scaled between the
 * smallest and largest values, the 200-row limit, and both ways into NotesActivity: the add dialog
 * and a row tap.
 */
package in.ralnolin.lovecycles;

import static in.ralnolin.lovecycles.AppHost.fromMenu;
import static in.ralnolin.lovecycles.AppHost.background;
import static in.ralnolin.lovecycles.AppHost.click;
import static in.ralnolin.lovecycles.AppHost.cycles;
import static in.ralnolin.lovecycles.AppHost.text;
import static in.ralnolin.lovecycles.AppHost.day;
import static in.ralnolin.lovecycles.AppHost.dialog;
import static in.ralnolin.lovecycles.AppHost.follow;
import static in.ralnolin.lovecycles.AppHost.openTab;
import static in.ralnolin.lovecycles.AppHost.save;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/** The four lists of the notes screens. */
@RunWith(RobolectricTestRunner.class)
public class NotesListsTest
{
	@Before
	public void setUp() throws Exception
	{
		AppHost.newProcess();
	}

	private static <T extends Activity> T list(int tabTitle, Class<T> type)
	{
		// Each call starts a new NotesManager from the menu, so every list opens fresh on the data
		// saved so far.
		return openTab(fromMenu(R.id.notesOpt, NotesManager.class).get(), tabTitle, type);
	}

	private static View row(Activity screen, int listId, int position)
	{
		// Drains the main looper first; a ListView only has child rows after its pending layout
		// runs.
		shadowOf(Looper.getMainLooper()).idle();
		return ((ListView) screen.findViewById(listId)).getChildAt(position);
	}

	private static String date(int offset)
	{
		return new SimpleDateFormat("dd-MMM-yyyy").format(day(offset));
	}

	@Test
	public void loveAndNotesRowsShowTheirStageColour()
	{
		cycles().setHistoryDate(day(-10));
		// The love entry on the -10 start day shows the start background, while the note at -1
		// shows the unsafe one.
		cycles().saveLove(0, day(-10), true);
		cycles().saveNotes(0, day(-1), "headache");
		save();
		View love = row(list(R.string.love_tab_text, AllLoveActivity.class), R.id.love_list_view, 0);
		assertEquals(date(-10), text(love, R.id.txt_lovedate_display));
		assertEquals("rounded_edges_start", background(love.findViewById(R.id.txt_stage_display)));
		View note = row(list(R.string.note_tab_text, AllNotesActivity.class), R.id.notes_list_view, 0);
		assertEquals("headache", text(note, R.id.txt_notestext_display));
		assertEquals("rounded_edges_unsafe", background(note.findViewById(R.id.txt_stage_display)));
	}

	@Test
	public void weightAndTemperatureBarsScaleBetweenTheSmallestAndLargest()
	{
		cycles().saveWeight(0, day(-3), "50");
		cycles().saveWeight(0, day(-2), "70");
		cycles().saveWeight(0, day(-1), "60");
		cycles().saveTemp(0, day(-2), "36.5");
		cycles().saveTemp(0, day(-1), "37.5");
		save();
		AllWeightsActivity weights = list(R.string.weight_tab_text, AllWeightsActivity.class);
		// Bars run from 40 up to half the display width. Weights listed newest first are 60, 70
		// and 50, so 70 gets half and 50 gets 40. 60 lies midway and gets half - (half - 40) / 2;
		// with a half of 240 that is 240 - 100 = 140.
		int half = weights.getWindowManager().getDefaultDisplay().getWidth() / 2;
		int[] widths = { half - (half - 40) / 2, half, 40 };
		for(int i = 0; i < 3; i++)
		{
			TextView bar = (TextView) row(weights, R.id.weight_list_view, i).findViewById(R.id.txt_width_display);
			assertEquals(widths[i], bar.getMinWidth());
			// With no start recorded, every weight row has the rounded_edges_null background.
			assertEquals("rounded_edges_null", background(row(weights, R.id.weight_list_view, i).findViewById(R.id.txt_stage_display)));
		}
		AllTempsActivity temps = list(R.string.temperature_tab_text, AllTempsActivity.class);
		// Newest first, 37.5 is the largest temperature and gets the full half width, while 36.5,
		// the smallest, gets 40.
		assertEquals("37.5", text(row(temps, R.id.temp_list_view, 0), R.id.txt_temp_display));
		assertEquals(half, ((TextView) row(temps, R.id.temp_list_view, 0).findViewById(R.id.txt_width_display)).getMinWidth());
		assertEquals(40, ((TextView) row(temps, R.id.temp_list_view, 1).findViewById(R.id.txt_width_display)).getMinWidth());
	}

	@Test
	public void onlyTheLatest200AreListed()
	{
		// 201 entries on days 0 to -200; the list keeps 200 of them and the footer switches to the
		// txt_footer text.
		for(int i = 0; i < 201; i++)
		{
			cycles().saveLove(0, day(-i), true);
		}
		save();
		AllLoveActivity love = list(R.string.love_tab_text, AllLoveActivity.class);
		assertEquals(200, ((ListView) love.findViewById(R.id.love_list_view)).getAdapter().getCount());
		assertEquals(love.getString(R.string.txt_footer), ((TextView) love.findViewById(R.id.txt_footer)).getText().toString());
	}

	@Test
	public void addThroughTheDatePickerAndTapOpenTheDayEditor()
	{
		cycles().saveNotes(0, day(-4), "tap me");
		save();
		AllNotesActivity notes = list(R.string.note_tab_text, AllNotesActivity.class);
		// The add button opens a date-picker dialog; confirming opens NotesActivity with the
		// picked day in dd-MMM-yyyy form as the "Date" extra.
		notes.findViewById(R.id.btn_add_notes).performClick();
		Dialog dialog = dialog();
		Calendar picked = Calendar.getInstance();
		picked.setTime(day(-6));
		((DatePicker) dialog.findViewById(R.id.date_picker)).updateDate(picked.get(Calendar.YEAR), picked.get(Calendar.MONTH), picked.get(Calendar.DAY_OF_MONTH));
		click(dialog, R.id.btn_positive);
		assertEquals(date(-6), follow(notes, NotesActivity.class).getIntent().getStringExtra("Date"));

		ListView list = (ListView) notes.findViewById(R.id.notes_list_view);
		// Tapping row 0 opens the day editor filled with that day's note text.
		list.performItemClick(row(notes, R.id.notes_list_view, 0), 0, 0);
		NotesActivity editor = follow(notes, NotesActivity.class);
		assertEquals("tap me", ((TextView) editor.findViewById(R.id.notes_edit_text)).getText().toString());
	}
}
