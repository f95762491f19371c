/*
 * Tests the day editor reached by a double tap on a calendar cell. Each test opens it through
 * openEditor, sets or reads its fields and check box, and presses save, clear, cancel or back. It
 * then checks what cycles() holds for that day. Entries stored with save() beforehand must appear
 * in the fields when the editor opens.
 */
package in.ralnolin.lovecycles;

import static in.ralnolin.lovecycles.AppHost.calendar;
import static in.ralnolin.lovecycles.AppHost.cellOf;
import static in.ralnolin.lovecycles.AppHost.cycles;
import static in.ralnolin.lovecycles.AppHost.day;
import static in.ralnolin.lovecycles.AppHost.follow;
import static in.ralnolin.lovecycles.AppHost.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The day editor, opened by a double tap on the calendar. */
@RunWith(RobolectricTestRunner.class)
public class DayEditorTest
{
	@Before
	public void setUp() throws Exception
	{
		AppHost.newProcess();
	}

	private static NotesActivity openEditor(int offset)
	{
		CalendarActivity calendar = calendar();
		AppHost.doubleTap(cellOf(calendar, day(offset)));
		return follow(calendar, NotesActivity.class);
	}

	private static EditText field(NotesActivity notes, int id)
	{
		return (EditText) notes.findViewById(id);
	}

	@Test
	public void savesAddedEntriesOfTheDay()
	{
		NotesActivity notes = openEditor(-1);
		field(notes, R.id.notes_edit_text).setText("felt fine\nslept well");
		((CheckBox) notes.findViewById(R.id.pCheckSex)).setChecked(true);
		field(notes, R.id.weight_edit_text).setText("60.5");
		field(notes, R.id.temp_edit_text).setText("36.7");
		// The positive button stores all four entries and finishes the activity.
		notes.findViewById(R.id.btn_positive).performClick();
		assertTrue(notes.isFinishing());
		assertEquals("felt fine\nslept well", cycles().getNote(day(-1)));
		assertTrue(cycles().getLove(day(-1)));
		assertEquals("60.5", cycles().getWeight(day(-1)));
		assertEquals("36.7", cycles().getTemp(day(-1)));
	}

	@Test
	public void changesAndRemovesEntries()
	{
		cycles().saveNotes(0, day(0), "old");
		cycles().saveLove(0, day(0), true);
		cycles().saveWeight(0, day(0), "61");
		cycles().saveTemp(0, day(0), "37");
		save();
		NotesActivity notes = openEditor(0);
		assertEquals("old", field(notes, R.id.notes_edit_text).getText().toString());
		assertEquals("61", field(notes, R.id.weight_edit_text).getText().toString());
		// An emptied note removes it, an unchecked box clears love, a new weight replaces the old
		// one and an emptied temperature removes it, so afterwards no note and no temperature
		// remain.
		field(notes, R.id.notes_edit_text).setText("");
		((CheckBox) notes.findViewById(R.id.pCheckSex)).setChecked(false);
		field(notes, R.id.weight_edit_text).setText("62");
		field(notes, R.id.temp_edit_text).setText("");
		notes.findViewById(R.id.btn_positive).performClick();
		assertEquals(0, cycles().getNotesCount());
		assertFalse(cycles().getLove(day(0)));
		assertEquals("62", cycles().getWeight(day(0)));
		assertEquals(0, cycles().getTempCount());
	}

	@Test
	public void weightAndTemperatureKeepOnlyNumbersUpTo999Point99()
	{
		NotesActivity notes = openEditor(0);
		for(int id : new int[] { R.id.weight_edit_text, R.id.temp_edit_text })
		{
			EditText number = field(notes, id);
			// Starting from 999.99, each bad value is refused and the field keeps 999.99: a value
			// above it, 0.5, a third decimal and letters.
			number.setText("999.99");
			for(String wrong : new String[] { "1000", "0.5", "12.345", "abc" })
			{
				number.setText(wrong);
				assertEquals("999.99", number.getText().toString());
			}
		}
	}

	@Test
	public void clearEmptiesAndCancelOrBackLeaveWithoutSaving()
	{
		cycles().saveNotes(0, day(0), "kept");
		save();
		NotesActivity notes = openEditor(0);
		// Clear empties the note field on screen only; cancel then finishes without saving, so the
		// stored note stays.
		notes.findViewById(R.id.btn_clear).performClick();
		assertEquals("", field(notes, R.id.notes_edit_text).getText().toString());
		notes.findViewById(R.id.btn_negative).performClick();
		assertTrue(notes.isFinishing());
		assertEquals("kept", cycles().getNote(day(0)));

		notes = openEditor(0);
		field(notes, R.id.notes_edit_text).setText("changed");
		// Back also finishes without saving the changed text.
		notes.onBackPressed();
		assertTrue(notes.isFinishing());
		assertEquals("kept", cycles().getNote(day(0)));
	}
}
