/*
 * Keeps one shared instance holding the cycle start dates, an optional end of monitoring, dated
 * notes, weights, temperatures and marked days, plus settings, alert choices and screen flags.
 * setHistoryDate and removeHistoryDate rerun ComputeAverages. That average drives getCycleStage,
 * which classifies a day by its place in its cycle and leaves side results for getDayOfCycle,
 * getActualCycleLength and getCycleValid, so callers ask for the stage first. Each kind of data
 * goes to its own binary file, privately or in the external backup folder, in a fixed field order
 * that reading must match. Calendar alerts scan forward with getCycleStage and keep the inserted
 * event ids so the next run can delete them.
 */
package in.ralnolin.lovecycles;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.CalendarContract;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.NavigableSet;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Holds the cycle history, the day entries, the settings and the flags shared between screens,
 * computes the statistics and the stage of a day, and keeps it all in the app's files. Every date
 * that comes in is cleared to 00:00:00.000 local time, so days compare as whole days.
 */
public class CycleManager
{
	/**
	 * A gap between two starts counts as a valid cycle only within 21 to 38 days inclusive;
	 * isDateOkForHistory also refuses a new start less than 21 days from another.
	 */
	private static final int MIN_VALID_CYCLE = 21;
	private static final int MAX_VALID_CYCLE = 38;
	/**
	 * Epoch zero serves as the "no date" value for getStartDate and for a backup that has not
	 * happened yet.
	 */
	private static final long DEFAULT_DATE = 0L;

	private static final String SETTINGS_FILE = "settings.dat";
	private static final String HISTORY_FILE = "history.dat";
	private static final String END_DATE_FILE = "enddate.dat";
	private static final String NOTES_FILE = "notes.dat";
	private static final String LOVE_FILE = "love.dat";
	private static final String WEIGHTS_FILE = "weights.dat";
	private static final String TEMPS_FILE = "temps.dat";
	private static final String REMINDERS_FILE = "reminders.dat";
	/**
	 * Reading, writing, backup and restore all walk this order; the reminders file has no case of
	 * its own in writeFile and readFile and is handled by their default branch.
	 */
	private static final String[] ALL_FILES = { SETTINGS_FILE, HISTORY_FILE, END_DATE_FILE, NOTES_FILE,
			LOVE_FILE, WEIGHTS_FILE, TEMPS_FILE, REMINDERS_FILE };

	private static CycleManager m_singletonObject;

	// Flags shared between screens, kept in memory only.
	private boolean m_backPressed = false;
	/**
	 * The screen flags below are not written to any file, so a new process starts with these
	 * values.
	 */
	private boolean m_saveReminders = true;
	private boolean m_showPassword = true;
	private boolean m_showStartUpDialog = true;
	private boolean m_onStopActivity = false;
	private boolean m_allNotesActivity = false;
	private boolean m_clickHelpLink = false;

	// Settings
	private boolean m_passWordEnabled = false;
	private String m_passWord = "";
	private boolean m_weekStartMonday = false;
	private String m_reminderText = "";
	private boolean m_nextCycleAlert;
	private boolean m_safeAlert;
	private boolean m_unsafeAlert;
	private boolean m_fertileAlert;
	private boolean m_PMSAlert;
	private boolean m_showBackUpReminder = true;
	/**
	 * Stays at epoch zero until the first successful backup or until the settings file is read.
	 */
	private Date m_backUpTimeStamp = getDefaultDate();
	/**
	 * The fallback average when fewer than two valid cycles are recorded; the default is 28 days.
	 */
	private int m_userAverageCycleLength;
	/**
	 * Days 2 through this value of a cycle are flow days in getCycleStage.
	 */
	private int m_userFlowLength;

	// Recorded data. The sets and maps are kept oldest first; the getters count newest first.
	private TreeSet<Date> m_history = new TreeSet<Date>();
	/**
	 * Null while monitoring; once set, days after it get stage 0 and no alerts are placed.
	 */
	private Date m_endDate;
	private TreeMap<Date, String> m_notes = new TreeMap<Date, String>();
	private TreeSet<Date> m_love = new TreeSet<Date>();
	private TreeMap<Date, String> m_weights = new TreeMap<Date, String>();
	private TreeMap<Date, String> m_temps = new TreeMap<Date, String>();
	/**
	 * Ids of calendar events this class inserted, saved in the reminders file so a later run can
	 * delete them.
	 */
	private ArrayList<Long> m_eventIds = new ArrayList<Long>();

	// Statistics, set by ComputeAverages
	private int m_noOfValidCycle;
	private int m_avgCycleTime;
	private int m_longestCycle;
	private int m_shortestCycle;

	// Left by getCycleStage for the day it was last asked about
	private int m_dayOfCycle;
	private long m_actualCycleLength;
	private boolean m_cycleValid;

	private CycleManager()
	{
		// Brings every field to its defaults and fills the statistics from the fallback length of
		// 28.
		initialize();
	}

	/**
	 * Synchronized so two threads asking at once cannot create two instances.
	 */
	public static synchronized CycleManager getSingletonObject()
	{
		if(m_singletonObject == null)
		{
			m_singletonObject = new CycleManager();
		}
		return m_singletonObject;
	}

	/**
	 * Clears the recorded data, the statistics, the user's cycle and flow lengths and the alerts.
	 * The flags, the password, the reminder text, the week start and the backup settings stay.
	 */
	public void initialize()
	{
		m_history.clear();
		m_endDate = null;
		m_notes.clear();
		m_love.clear();
		m_weights.clear();
		m_temps.clear();
		m_userAverageCycleLength = 28;
		m_userFlowLength = 5;
		m_nextCycleAlert = false;
		m_safeAlert = false;
		m_unsafeAlert = false;
		m_fertileAlert = false;
		m_PMSAlert = false;
		// With the history just emptied, this sets the average, longest and shortest cycle to the
		// fallback of 28.
		ComputeAverages();
	}

	public Date getDefaultDate()
	{
		// A new object on each call, so a caller changing it cannot change another caller's value.
		return new Date(DEFAULT_DATE);
	}

	/**
	 * Uses the default time zone, so the same instant can clear to different days on devices in
	 * different zones.
	 */
	private static Date clearTime(Date date)
	{
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime();
	}

	/**
	 * Calendar.DATE adds calendar days, so a date at 00:00 stays at 00:00 across a daylight-saving
	 * change, where adding 24 hours would not.
	 */
	private static Date addDays(Date date, int days)
	{
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.add(Calendar.DATE, days);
		return cal.getTime();
	}

	/** Whole days from earlier to later, counted as HistoryActivity counts them. */
	private static long daysBetween(Date earlier, Date later)
	{
		// Adding one hour before dividing absorbs daylight-saving days: 21 normal days are 504
		// hours and give 505/24 = 21, and a 23-hour spring day gives (23+1)/24 = 1.
		return ((later.getTime() - earlier.getTime()) / 3600000L + 1) / 24L;
	}

	/** The index-th date of the set, newest first. */
	private static Date dateAt(NavigableSet<Date> dates, int index)
	{
		// The iterator runs from the newest date, so index 0 is the newest; index must be below
		// the size, or next() throws NoSuchElementException.
		Iterator<Date> iterator = dates.descendingIterator();
		for(int i = 0; i < index; i++)
		{
			iterator.next();
		}
		// A copy is returned so a caller changing it cannot alter a key inside the sorted set and
		// break its order.
		return new Date(iterator.next().getTime());
	}

	//--------------------------------------------------------------------------------------------
	// History and monitoring

	public int getHistoryCount()
	{
		return m_history.size();
	}

	public Date getHistoryDate(int index)
	{
		return dateAt(m_history, index);
	}

	public Date getStartDate()
	{
		if(m_history.isEmpty())
		{
			// No recorded start yields the epoch-zero default date.
			return getDefaultDate();
		}
		return new Date(m_history.last().getTime());
	}

	public boolean isCyclePaused()
	{
		return m_endDate != null;
	}

	public void setEndDate(Date endDate)
	{
		// Stored at midnight, so a day equal to the end date is still classified and only later
		// days get stage 0.
		m_endDate = clearTime(endDate);
	}

	public boolean setHistoryDate(Date date)
	{
		Date day = clearTime(date);
		if(m_history.contains(day))
		{
			// A start already recorded changes nothing and skips the recount.
			return false;
		}
		// A start newer than every other one resumes monitoring.
		if(m_history.isEmpty() || day.after(m_history.last()))
		{
			m_endDate = null;
		}
		m_history.add(day);
		ComputeAverages();
		return true;
	}

	public void removeHistoryDate(Date date)
	{
		Date day = clearTime(date);
		// Removing the newest start also clears any end date, so monitoring resumes from the start
		// before it.
		if(!m_history.isEmpty() && day.equals(m_history.last()))
		{
			m_endDate = null;
		}
		m_history.remove(day);
		// Runs even when the day was not recorded, which recomputes the same values.
		ComputeAverages();
	}

	/**
	 * 0: not a valid start (in the future, or too close to a recorded start), 1: the first start,
	 * 2: a new start after the current cycle, 3: already a recorded start, 4: a past start,
	 * 5: too soon after the current start, so it can only end monitoring.
	 */
	public int isDateOkForHistory(Date date)
	{
		Date day = clearTime(date);
		// Future days are refused before anything else, even if they are already recorded.
		if(day.after(clearTime(new Date())))
		{
			return 0;
		}
		if(m_history.contains(day))
		{
			return 3;
		}
		if(m_history.isEmpty())
		{
			return 1;
		}
		Date newest = m_history.last();
		if(day.after(newest))
		{
			// Newest start 10 days ago and today asked: 10 is below 21, so 5; 30 days after it
			// gives 2.
			return daysBetween(newest, day) < MIN_VALID_CYCLE ? 5 : 2;
		}
		// Reached only for a day before the newest start; every recorded start is compared in both
		// directions, so a day 15 days from any of them gives 0.
		for(Date start : m_history)
		{
			long span = start.after(day) ? daysBetween(day, start) : daysBetween(start, day);
			if(span < MIN_VALID_CYCLE)
			{
				return 0;
			}
		}
		return 4;
	}

	//--------------------------------------------------------------------------------------------
	// Statistics

	public void ComputeAverages()
	{
		// Walks the starts oldest first and measures each one against the one before; an
		// out-of-range gap is skipped but still moves previous on. Starts on days 0, 28 and 73
		// give gaps 28 and 45: one valid cycle of 28, so the average falls back to the user
		// length.
		int sum = 0;
		m_noOfValidCycle = 0;
		m_longestCycle = 0;
		m_shortestCycle = 0;
		Date previous = null;
		for(Date start : m_history)
		{
			if(previous != null)
			{
				int length = (int) daysBetween(previous, start);
				if(length >= MIN_VALID_CYCLE && length <= MAX_VALID_CYCLE)
				{
					m_noOfValidCycle++;
					sum += length;
					m_longestCycle = Math.max(m_longestCycle, length);
					// The first valid length seeds the shortest, since it starts at 0 and a plain
					// min would keep 0.
					m_shortestCycle = (m_noOfValidCycle == 1) ? length : Math.min(m_shortestCycle, length);
				}
			}
			previous = start;
		}
		if(m_noOfValidCycle >= 2)
		{
			// Math.round rounds halves up: lengths 28 and 29 sum to 57, and 57/2 = 28.5 gives 29.
			m_avgCycleTime = Math.round((float) sum / m_noOfValidCycle);
		}
		else
		{
			m_avgCycleTime = m_userAverageCycleLength;
		}
		if(m_noOfValidCycle == 0)
		{
			// With no valid cycle, longest and shortest both equal the average, here the user
			// length.
			m_longestCycle = m_avgCycleTime;
			m_shortestCycle = m_avgCycleTime;
		}
	}

	public int getNoOfValidCycle()
	{
		return m_noOfValidCycle;
	}

	public int getNoOfCycles()
	{
		// Counts recorded starts, which is one more than the number of gaps between them.
		return getHistoryCount();
	}

	public int getAvgCycleTime()
	{
		return m_avgCycleTime;
	}

	public int getLongestCycle()
	{
		return m_longestCycle;
	}

	public int getShortestCycle()
	{
		return m_shortestCycle;
	}

	/** Days from the expected next start to today, or 0 while it is not late. */
	public int getCycleStartDelay()
	{
		if(m_history.isEmpty())
		{
			return 0;
		}
		// Expected start is the newest start plus the average; with the start 30 days ago and an
		// average of 28, today is 2 days late.
		Date expected = addDays(m_history.last(), m_avgCycleTime);
		Date today = clearTime(new Date());
		if(today.after(expected))
		{
			return (int) daysBetween(expected, today);
		}
		return 0;
	}

	//--------------------------------------------------------------------------------------------
	// Stage of a day

	/**
	 * 0 none, 1 start, 2 flow, 3 safe, 4 unsafe, 5 fertile. Leaves the day of the cycle, the
	 * cycle's length and its validity for getDayOfCycle, getActualCycleLength and getCycleValid.
	 */
	public int getCycleStage(Date date)
	{
		Date day = clearTime(date);
		// Reset first so the three getters report 0, 0 and false for a day that gets stage 0.
		m_dayOfCycle = 0;
		m_actualCycleLength = 0;
		m_cycleValid = false;
		if(m_history.isEmpty() || day.before(m_history.first()) || (isCyclePaused() && day.after(m_endDate)))
		{
			return 0;
		}
		Date newest = m_history.last();
		if(day.before(newest))
		{
			// floor finds the start of the day's cycle, and higher finds the next start, which
			// exists because the day is before the newest start.
			Date start = m_history.floor(day);
			m_actualCycleLength = daysBetween(start, m_history.higher(day));
			m_cycleValid = m_actualCycleLength >= MIN_VALID_CYCLE && m_actualCycleLength <= MAX_VALID_CYCLE;
			// Starts on days 0 and 30, asking day 10: length 30, valid, day of cycle 11.
			m_dayOfCycle = (int) daysBetween(start, day) + 1;
		}
		else
		{
			// Cycles of the average length repeat from the newest start.
			m_actualCycleLength = m_avgCycleTime;
			m_cycleValid = true;
			// Newest start 40 days ago with an average of 28: 40 % 28 = 12, so day 13 of a
			// repeated cycle; the newest start itself is day 1.
			m_dayOfCycle = (int) (daysBetween(newest, day) % m_avgCycleTime) + 1;
		}
		if(m_dayOfCycle == 1)
		{
			return 1;
		}
		// Flow is checked before the fertile window, so a flow length reaching into that window
		// keeps those days as flow.
		if(m_dayOfCycle <= m_userFlowLength)
		{
			return 2;
		}
		// Ovulation is taken as 14 days before the cycle's end; for 28 days that is day 14, so
		// days 12 to 16 are fertile, 9 to 11 and 17 to 19 unsafe, and the remaining days after
		// flow safe.
		long fromOvulation = Math.abs(m_dayOfCycle - (m_actualCycleLength - 14));
		if(fromOvulation <= 2)
		{
			return 5;
		}
		if(fromOvulation <= 5)
		{
			return 4;
		}
		return 3;
	}

	public int getDayOfCycle()
	{
		return m_dayOfCycle;
	}

	public long getActualCycleLength()
	{
		return m_actualCycleLength;
	}

	public boolean getCycleValid()
	{
		return m_cycleValid;
	}

	//--------------------------------------------------------------------------------------------
	// Day entries

	private static String getEntry(TreeMap<Date, String> entries, Date date)
	{
		String text = entries.get(clearTime(date));
		// A day without an entry yields an empty string, never null.
		return text == null ? "" : text;
	}

	/** Mode 0 adds, 1 replaces, 2 removes the day's entry. */
	private static void saveEntry(TreeMap<Date, String> entries, int mode, Date date, String text)
	{
		if(mode == 2)
		{
			entries.remove(clearTime(date));
		}
		else
		{
			// put overwrites, so modes 0 and 1 act the same, and any mode other than 2 writes.
			entries.put(clearTime(date), text);
		}
	}

	private static double getLimit(TreeMap<Date, String> entries, boolean max)
	{
		double limit = 0;
		boolean first = true;
		for(String text : entries.values())
		{
			// Every stored text must be a number, since parseDouble throws NumberFormatException
			// otherwise.
			double value = Double.parseDouble(text);
			// The first value seeds the limit whatever its size; an empty map returns 0.
			if(first || (max ? value > limit : value < limit))
			{
				limit = value;
				first = false;
			}
		}
		return limit;
	}

	public String getNote(Date date)
	{
		return getEntry(m_notes, date);
	}

	public void saveNotes(int mode, Date date, String note)
	{
		saveEntry(m_notes, mode, date, note);
	}

	public int getNotesCount()
	{
		return m_notes.size();
	}

	public Date getNoteDate(int index)
	{
		// Index 0 is the newest dated note, as with the other date getters.
		return dateAt(m_notes.navigableKeySet(), index);
	}

	public String getWeight(Date date)
	{
		return getEntry(m_weights, date);
	}

	public void saveWeight(int mode, Date date, String weight)
	{
		saveEntry(m_weights, mode, date, weight);
	}

	public int getWeightCount()
	{
		return m_weights.size();
	}

	public Date getWeightDate(int index)
	{
		return dateAt(m_weights.navigableKeySet(), index);
	}

	public double getMaxWeight()
	{
		return getLimit(m_weights, true);
	}

	public double getMinWeight()
	{
		return getLimit(m_weights, false);
	}

	public String getTemp(Date date)
	{
		return getEntry(m_temps, date);
	}

	public void saveTemp(int mode, Date date, String temp)
	{
		saveEntry(m_temps, mode, date, temp);
	}

	public int getTempCount()
	{
		return m_temps.size();
	}

	public Date getTempDate(int index)
	{
		return dateAt(m_temps.navigableKeySet(), index);
	}

	public double getMaxTemp()
	{
		return getLimit(m_temps, true);
	}

	public double getMinTemp()
	{
		return getLimit(m_temps, false);
	}

	public boolean getLove(Date date)
	{
		return m_love.contains(clearTime(date));
	}

	/** Mode 0 adds the day, 2 removes it. */
	public void saveLove(int mode, Date date, boolean love)
	{
		if(mode == 2)
		{
			m_love.remove(clearTime(date));
		}
		else
		{
			// Any mode other than 2 adds; adding a day already marked changes nothing.
			m_love.add(clearTime(date));
		}
	}

	public int getLoveCount()
	{
		return m_love.size();
	}

	public Date getLoveDate(int index)
	{
		return dateAt(m_love, index);
	}

	//--------------------------------------------------------------------------------------------
	// Files: one file per kind in the app's private files, or in the backup folder.

	public boolean isExtStorageWritable()
	{
		// True only in the MEDIA_MOUNTED state, so read-only storage counts as not writable.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	private static File backupFile(Context context, String name) throws IOException
	{
		File folder = context.getExternalFilesDir(null);
		// getExternalFilesDir returns null when external storage is unavailable; the IOException
		// turns that into a false result in writeFile and readFile.
		if(folder == null)
		{
			throw new IOException("no external storage");
		}
		return new File(folder, name);
	}

	private static void writeText(DataOutputStream out, String text) throws IOException
	{
		// Length-prefixed in bytes, not characters, so readText can read exactly this string back;
		// "é" is written as length 2.
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		out.writeInt(bytes.length);
		out.write(bytes);
	}

	private static String readText(DataInputStream in) throws IOException
	{
		byte[] bytes = new byte[in.readInt()];
		in.readFully(bytes);
		return new String(bytes, StandardCharsets.UTF_8);
	}

	private static void writeDates(DataOutputStream out, NavigableSet<Date> dates) throws IOException
	{
		// The count comes first and the dates follow in ascending order, as the sorted set
		// iterates.
		out.writeInt(dates.size());
		for(Date date : dates)
		{
			out.writeLong(date.getTime());
		}
	}

	private static TreeSet<Date> readDates(DataInputStream in) throws IOException
	{
		TreeSet<Date> dates = new TreeSet<Date>();
		// A count of zero or below leaves the set empty.
		for(int i = in.readInt(); i > 0; i--)
		{
			dates.add(new Date(in.readLong()));
		}
		return dates;
	}

	private static void writeEntries(DataOutputStream out, TreeMap<Date, String> entries) throws IOException
	{
		out.writeInt(entries.size());
		for(Date date : entries.keySet())
		{
			out.writeLong(date.getTime());
			writeText(out, entries.get(date));
		}
	}

	private static TreeMap<Date, String> readEntries(DataInputStream in) throws IOException
	{
		TreeMap<Date, String> entries = new TreeMap<Date, String>();
		for(int i = in.readInt(); i > 0; i--)
		{
			Date date = new Date(in.readLong());
			entries.put(date, readText(in));
		}
		return entries;
	}

	private boolean writeFile(Context context, String name, boolean backup)
	{
		try
		{
			OutputStream stream = backup ? new FileOutputStream(backupFile(context, name))
					: context.openFileOutput(name, Context.MODE_PRIVATE);
			DataOutputStream out = new DataOutputStream(new BufferedOutputStream(stream));
			try
			{
				// The stream carries no field tags, so each case here must write the same fields
				// in the same order that readFile reads them.
				switch(name)
				{
				case SETTINGS_FILE:
					out.writeBoolean(m_passWordEnabled);
					writeText(out, m_passWord);
					out.writeBoolean(m_weekStartMonday);
					out.writeBoolean(m_showBackUpReminder);
					out.writeLong(m_backUpTimeStamp.getTime());
					out.writeInt(m_userAverageCycleLength);
					out.writeInt(m_userFlowLength);
					break;
				case HISTORY_FILE:
					writeDates(out, m_history);
					break;
				case END_DATE_FILE:
					// The end date is written as a date list of zero or one items so readDates can
					// restore it.
					TreeSet<Date> endDate = new TreeSet<Date>();
					if(m_endDate != null)
					{
						endDate.add(m_endDate);
					}
					writeDates(out, endDate);
					break;
				case NOTES_FILE:
					writeEntries(out, m_notes);
					break;
				case LOVE_FILE:
					writeDates(out, m_love);
					break;
				case WEIGHTS_FILE:
					writeEntries(out, m_weights);
					break;
				case TEMPS_FILE:
					writeEntries(out, m_temps);
					break;
				default:
					out.writeBoolean(m_nextCycleAlert);
					out.writeBoolean(m_safeAlert);
					out.writeBoolean(m_unsafeAlert);
					out.writeBoolean(m_fertileAlert);
					out.writeBoolean(m_PMSAlert);
					writeText(out, m_reminderText);
					out.writeInt(m_eventIds.size());
					for(long eventId : m_eventIds)
					{
						out.writeLong(eventId);
					}
					break;
				}
			}
			finally
			{
				// Closing in finally flushes the buffer on success and releases the stream on
				// failure; any IOException still reaches the catch and gives false.
				out.close();
			}
			return true;
		}
		catch(IOException e)
		{
			e.printStackTrace();
			return false;
		}
	}

	/** Reads one kind; a missing file keeps what memory holds. */
	private boolean readFile(Context context, String name, boolean backup)
	{
		try
		{
			// A missing private or backup file throws FileNotFoundException, an IOException, so
			// the method returns false with the fields untouched.
			InputStream stream = backup ? new FileInputStream(backupFile(context, name)) : context.openFileInput(name);
			DataInputStream in = new DataInputStream(new BufferedInputStream(stream));
			try
			{
				// Fields are assigned as they are read, so a file that ends early leaves those
				// read before the failure changed.
				switch(name)
				{
				case SETTINGS_FILE:
					m_passWordEnabled = in.readBoolean();
					m_passWord = readText(in);
					m_weekStartMonday = in.readBoolean();
					m_showBackUpReminder = in.readBoolean();
					m_backUpTimeStamp = new Date(in.readLong());
					m_userAverageCycleLength = in.readInt();
					m_userFlowLength = in.readInt();
					break;
				case HISTORY_FILE:
					// The history is replaced without recounting; readFromFile does not recount,
					// so its callers call ComputeAverages afterwards, as restoreFromBackUp does.
					m_history = readDates(in);
					break;
				case END_DATE_FILE:
					TreeSet<Date> endDate = readDates(in);
					// At most one date was written, so the first is the end date.
					m_endDate = endDate.isEmpty() ? null : endDate.first();
					break;
				case NOTES_FILE:
					m_notes = readEntries(in);
					break;
				case LOVE_FILE:
					m_love = readDates(in);
					break;
				case WEIGHTS_FILE:
					m_weights = readEntries(in);
					break;
				case TEMPS_FILE:
					m_temps = readEntries(in);
					break;
				default:
					m_nextCycleAlert = in.readBoolean();
					m_safeAlert = in.readBoolean();
					m_unsafeAlert = in.readBoolean();
					m_fertileAlert = in.readBoolean();
					m_PMSAlert = in.readBoolean();
					m_reminderText = readText(in);
					ArrayList<Long> eventIds = new ArrayList<Long>();
					for(int i = in.readInt(); i > 0; i--)
					{
						eventIds.add(in.readLong());
					}
					// The event list is replaced only after every id has been read.
					m_eventIds = eventIds;
					break;
				}
			}
			finally
			{
				in.close();
			}
			return true;
		}
		catch(IOException e)
		{
			return false;
		}
	}

	public boolean writeHistoryDateToFile(Context context, boolean backup)
	{
		return writeFile(context, HISTORY_FILE, backup);
	}

	public boolean writeEndDateToFile(Context context, boolean backup)
	{
		return writeFile(context, END_DATE_FILE, backup);
	}

	public boolean writeNotesToFile(Context context, boolean backup)
	{
		return writeFile(context, NOTES_FILE, backup);
	}

	public boolean writeLoveToFile(Context context, boolean backup)
	{
		return writeFile(context, LOVE_FILE, backup);
	}

	public boolean writeWeightsToFile(Context context, boolean backup)
	{
		return writeFile(context, WEIGHTS_FILE, backup);
	}

	public boolean writeTempToFile(Context context, boolean backup)
	{
		return writeFile(context, TEMPS_FILE, backup);
	}

	public boolean writeRemindersToFile(Context context, boolean backup)
	{
		return writeFile(context, REMINDERS_FILE, backup);
	}

	private boolean writeAll(Context context, boolean backup)
	{
		boolean written = true;
		for(String name : ALL_FILES)
		{
			// writeFile is called before the && so every file is still attempted after a failure;
			// the other order would short-circuit and skip the rest.
			written = writeFile(context, name, backup) && written;
		}
		return written;
	}

	public boolean writeToFile(Context context)
	{
		return writeAll(context, false);
	}

	public void readFromFile(Context context)
	{
		for(String name : ALL_FILES)
		{
			// Each file is read on its own; a missing or failing one keeps what memory holds for
			// that kind.
			readFile(context, name, false);
		}
	}

	public boolean performBackUp(Context context)
	{
		if(!isExtStorageWritable())
		{
			return false;
		}
		Date previousTimeStamp = m_backUpTimeStamp;
		// The new timestamp is set before writing so the backup's settings file carries it, and is
		// put back if any file fails.
		m_backUpTimeStamp = new Date();
		if(!writeAll(context, true))
		{
			m_backUpTimeStamp = previousTimeStamp;
			return false;
		}
		// The private settings file is rewritten too so the new timestamp survives a restart.
		writeFile(context, SETTINGS_FILE, false);
		return true;
	}

	public void restoreFromBackUp(Context context)
	{
		for(String name : ALL_FILES)
		{
			readFile(context, name, true);
		}
		// Recounts the restored history before the private copies are rewritten.
		ComputeAverages();
		writeToFile(context);
	}

	//--------------------------------------------------------------------------------------------
	// Alerts on the device calendar

	/** The first day from today on that begins a run of the given stage, or null. */
	private Date nextStageDay(int stage, Date from)
	{
		Date day = clearTime(from);
		// Starting from the stage of the day before means a run already under way today is not
		// returned; the scan finds the next run's first day. Each getCycleStage call overwrites
		// the side results, which afterwards describe the last day scanned.
		int previousStage = getCycleStage(addDays(day, -1));
		// Scans 77 days, two of the longest valid cycles, and returns null if no run begins in
		// that span.
		for(int i = 0; i <= 2 * MAX_VALID_CYCLE; i++)
		{
			int dayStage = getCycleStage(day);
			if(dayStage == stage && previousStage != stage)
			{
				return day;
			}
			previousStage = dayStage;
			day = addDays(day, 1);
		}
		return null;
	}

	private void addEvent(ContentResolver resolver, long calendarId, Date day, String description)
	{
		// No day found means no event.
		if(day == null)
		{
			return;
		}
		// The event runs for an hour from 09:00 on that day, with an alert when it starts.
		long start = day.getTime() + 9 * 3600000L;
		ContentValues values = new ContentValues();
		values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
		values.put(CalendarContract.Events.TITLE, m_reminderText);
		values.put(CalendarContract.Events.DESCRIPTION, description);
		values.put(CalendarContract.Events.DTSTART, start);
		values.put(CalendarContract.Events.DTEND, start + 3600000L);
		values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
		values.put(CalendarContract.Events.HAS_ALARM, 1);
		Uri uri = resolver.insert(CalendarContract.Events.CONTENT_URI, values);
		if(uri == null)
		{
			// A failed insert stores no id and adds no reminder.
			return;
		}
		// The new event's id is the last segment of the returned URI; keeping it lets
		// deleteCalendarEvent remove the event later.
		long eventId = Long.parseLong(uri.getLastPathSegment());
		m_eventIds.add(eventId);
		ContentValues reminder = new ContentValues();
		reminder.put(CalendarContract.Reminders.EVENT_ID, eventId);
		reminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
		// Zero minutes makes the alert fire when the event starts.
		reminder.put(CalendarContract.Reminders.MINUTES, 0);
		resolver.insert(CalendarContract.Reminders.CONTENT_URI, reminder);
	}

	public void setAlertOnDevice(Context context)
	{
		ContentResolver resolver = context.getContentResolver();
		// Old events go first, so each call replaces the previous set; a paused or empty history
		// leaves none.
		deleteCalendarEvent(resolver);
		if(m_history.isEmpty() || isCyclePaused())
		{
			return;
		}
		Resources res = context.getResources();
		Date today = new Date();
		try
		{
			// Falls back to calendar id 1 when the query returns no cursor or no rows; otherwise
			// the first row's calendar is used.
			long calendarId = 1;
			Cursor cursor = resolver.query(CalendarContract.Calendars.CONTENT_URI,
					new String[] { CalendarContract.Calendars._ID }, null, null, null);
			if(cursor != null)
			{
				if(cursor.moveToFirst())
				{
					calendarId = cursor.getLong(0);
				}
				cursor.close();
			}
			if(m_nextCycleAlert)
			{
				addEvent(resolver, calendarId, nextStageDay(1, today),
						res.getString(R.string.alert_start) + " " + res.getString(R.string.alert_start_msg));
			}
			if(m_safeAlert)
			{
				addEvent(resolver, calendarId, nextStageDay(3, today),
						res.getString(R.string.alert_safe) + " " + res.getString(R.string.alert_safe_msg));
			}
			if(m_unsafeAlert)
			{
				addEvent(resolver, calendarId, nextStageDay(4, today),
						res.getString(R.string.alert_unsafe) + " " + res.getString(R.string.alert_unsafe_msg));
			}
			if(m_fertileAlert)
			{
				addEvent(resolver, calendarId, nextStageDay(5, today),
						res.getString(R.string.alert_fertile) + " " + res.getString(R.string.alert_fertile_msg));
			}
			if(m_PMSAlert)
			{
				// Three days before the next start that is at least three days away.
				Date nextStart = nextStageDay(1, addDays(today, 3));
				// Searching from three days ahead gives a start at least three days away: a start
				// in 5 days gives an alert in 2 days.
				addEvent(resolver, calendarId, nextStart == null ? null : addDays(nextStart, -3),
						res.getString(R.string.alert_pms) + " " + res.getString(R.string.alert_pms_msg) + " 3 "
						+ res.getString(R.string.alert_days_text));
			}
		}
		catch(SecurityException e)
		{
			e.printStackTrace();
		}
	}

	public void deleteCalendarEvent(ContentResolver resolver)
	{
		try
		{
			for(long eventId : m_eventIds)
			{
				resolver.delete(ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId), null, null);
			}
		}
		catch(SecurityException e)
		{
			e.printStackTrace();
		}
		// Cleared even after a failed delete, so ids are not kept for events that could not be
		// removed.
		m_eventIds.clear();
	}

	//--------------------------------------------------------------------------------------------
	// Flags shared between screens

	public boolean getBackPressed()
	{
		return m_backPressed;
	}

	public void setBackPressed(boolean backPressed)
	{
		m_backPressed = backPressed;
	}

	public boolean getSaveReminders()
	{
		return m_saveReminders;
	}

	public void setSaveReminders(boolean saveReminders)
	{
		m_saveReminders = saveReminders;
	}

	public boolean getShowPassword()
	{
		return m_showPassword;
	}

	public void setShowPassword(boolean showPassword)
	{
		m_showPassword = showPassword;
	}

	public boolean getShowStartUpDialog()
	{
		return m_showStartUpDialog;
	}

	public void setShowStartUpDialog(boolean showStartUpDialog)
	{
		m_showStartUpDialog = showStartUpDialog;
	}

	public boolean getOnStopActivity()
	{
		return m_onStopActivity;
	}

	public void setOnStopActivity(boolean onStopActivity)
	{
		m_onStopActivity = onStopActivity;
	}

	public boolean getAllNotesActivity()
	{
		return m_allNotesActivity;
	}

	public void setAllNotesActivity(boolean allNotesActivity)
	{
		m_allNotesActivity = allNotesActivity;
	}

	public boolean getClickHelpLink()
	{
		return m_clickHelpLink;
	}

	public void setClickHelpLink(boolean clickHelpLink)
	{
		m_clickHelpLink = clickHelpLink;
	}

	//--------------------------------------------------------------------------------------------
	// Settings

	public boolean getPassWordEnabled()
	{
		return m_passWordEnabled;
	}

	public void setPassWordEnabled(boolean passWordEnabled)
	{
		m_passWordEnabled = passWordEnabled;
	}

	public String getPassWord()
	{
		return m_passWord;
	}

	public void setPassWord(String passWord)
	{
		m_passWord = passWord;
	}

	public boolean getWeekStartMonday()
	{
		return m_weekStartMonday;
	}

	public void setWeekStartMonday(boolean weekStartMonday)
	{
		m_weekStartMonday = weekStartMonday;
	}

	public String getReminderText()
	{
		return m_reminderText;
	}

	public void setReminderText(String reminderText)
	{
		m_reminderText = reminderText;
	}

	public boolean getNextCycleAlert()
	{
		return m_nextCycleAlert;
	}

	public void setNextCycleAlert(boolean nextCycleAlert)
	{
		m_nextCycleAlert = nextCycleAlert;
	}

	public boolean getSafeAlert()
	{
		return m_safeAlert;
	}

	public void setSafeAlert(boolean safeAlert)
	{
		m_safeAlert = safeAlert;
	}

	public boolean getUnsafeAlert()
	{
		return m_unsafeAlert;
	}

	public void setUnsafeAlert(boolean unsafeAlert)
	{
		m_unsafeAlert = unsafeAlert;
	}

	public boolean getFertileAlert()
	{
		return m_fertileAlert;
	}

	public void setFertileAlert(boolean fertileAlert)
	{
		m_fertileAlert = fertileAlert;
	}

	public boolean getPMSAlert()
	{
		return m_PMSAlert;
	}

	public void setPMSAlert(boolean PMSAlert)
	{
		m_PMSAlert = PMSAlert;
	}

	public boolean getShowBackUpReminder()
	{
		return m_showBackUpReminder;
	}

	public void setShowBackUpReminder(boolean showBackUpReminder)
	{
		m_showBackUpReminder = showBackUpReminder;
	}

	public Date getBackUpTimeStamp()
	{
		return m_backUpTimeStamp;
	}

	public int getUserAverageCycleLength()
	{
		return m_userAverageCycleLength;
	}

	public void setUserAverageCycleLength(int userAverageCycleLength)
	{
		// The stored average changes only at the next ComputeAverages, and only while fewer than
		// two valid cycles are recorded.
		m_userAverageCycleLength = userAverageCycleLength;
	}

	public int getUserFlowLength()
	{
		return m_userFlowLength;
	}

	public void setUserFlowLength(int userFlowLength)
	{
		// Takes effect on the next getCycleStage call, with no recount needed.
		m_userFlowLength = userFlowLength;
	}
}
