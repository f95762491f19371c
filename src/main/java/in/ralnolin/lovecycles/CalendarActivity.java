/*
 * Shows one month as a 6×7 grid of day buttons styled by cycle stage, and lets the user change
 * months, select a day, open that day's notes and mark cycle history. displayDay is the hub: it
 * refills per-cell caches (stage, day of cycle, cycle length, notes, weight, temperature, love
 * flag, month) from the CycleManager singleton, then styles each button through
 * setDayButtonAttributes, which calls setStatusLabel for the highlighted cell. Months change from
 * the arrow buttons or from a horizontal drag caught in onTouch; both update m_iMonthValue, the
 * year label and m_currentDate, and only then redraw. A click moves the highlight, a double tap on
 * the clicked cell opens NotesActivity for that date, and a long press asks CycleManager which
 * history action fits the date and offers it in a dialog. Dialogs are created in onResume and
 * dismissed in onPause, and onResume may show a welcome, delay or backup reminder.
 */
package in.ralnolin.lovecycles;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.GestureDetector.OnDoubleTapListener;
import android.view.GestureDetector.OnGestureListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.analytics.tracking.android.EasyTracker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * The class is both the screen and, through the two-int constructor, a small row/column record
 * stored in each day button's tag; it is also its own click, long-click, touch and gesture
 * listener.
 */
public class CalendarActivity extends OptionsActivity implements OnLongClickListener, OnClickListener, Utilities, OnTouchListener, OnGestureListener {

	/**
	 * Pattern dd-MMM-yyyy, rebuilt before each use; the month abbreviation follows the default
	 * locale, and the same text is the SharedPreferences notes key and the Date extra passed to
	 * NotesActivity.
	 */
	private SimpleDateFormat m_sdFormatter;
	private TextView m_txtMonth;
	private TextView m_txtYear;
	private TextView[] m_txtWeek;
	private Button[][] m_pBtnDay;
	private TextView m_txtStatus;
	private TextView m_txtNotes;
	/**
	 * Tag of the last clicked or long-pressed button, giving that cell's row and column.
	 */
	private CalendarActivity m_pRowCol;
	private String m_monthName[];
	/**
	 * The per-cell arrays are 6×7 caches indexed [row][column]; displayDay refills them for the
	 * shown month, and the click, status and dialog code read them back. A value of -1 or an empty
	 * string means the cell is not filled yet.
	 */
	private int[][] m_iArrCycleStage;
	private int[][] m_iDayOfCycle;
	private int[][] m_actualCycleLength;
	private String[][] m_notesBuffer;
	private String[][] m_weightsBuffer;
	private String[][] m_temperaturesBuffer;
	private boolean[][] m_cycleValid;
	private boolean[][] m_loveBuffer;
	/**
	 * Month index of each cell: one below the shown month for leading cells and one above for
	 * trailing cells, so it can be -1 or 12; the lenient Calendar.set calls that use it roll those
	 * into the neighbouring year.
	 */
	private int[][] m_monthBuffer;
	/**
	 * Holds the shown month; drawing reads only its YEAR and MONTH, and navigation moves it to day
	 * 1 of the new month.
	 */
	private Calendar m_currentDate;
	/**
	 * These are recreated in every onResume so onPause always has a dialog to dismiss; onLongClick
	 * also swaps in a new cycle_monitoring_dialog.
	 */
	private Dialog start_dialog;
	private Dialog notes_dialog;
	private Dialog cycle_monitoring_dialog;
	private Dialog  m_backupReminderDialog;
	
	private Resources m_res;
	/**
	 * Shown month, 0 to 11; the shown year lives only in the m_txtYear label text, which
	 * navigation parses back.
	 */
	private int m_iMonthValue;
	/**
	 * Cell that carries the highlighted look, so the next click can redraw it plain.
	 */
	private int m_iPrevSelectedDayRow;
	private int m_iPrevSelectedDayCol;
	/**
	 * Text of the last clicked button; a double tap opens notes only when it matches, and
	 * displayDay clears it.
	 */
	private String m_strPreviousSelection;
	private GestureDetector m_gestureDectector;
	/**
	 * Last button touched or clicked, read by the double-tap handler to know which cell was
	 * tapped.
	 */
	private Button m_btnSelected;
	private Typeface m_face; 	
	private Typeface m_faceHeader;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// initialize looks views up by id, so the content view must be set first.
		setContentView(R.layout.calendar_activity);
	
		 initialize();
		
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// New dialogs on each resume, since displayWelcomeDialog calls requestWindowFeature, which
		// has to come before any setContentView on a dialog.
		start_dialog = new Dialog(CalendarActivity.this);
		m_backupReminderDialog = new Dialog(CalendarActivity.this);
		notes_dialog = new Dialog(CalendarActivity.this);
		cycle_monitoring_dialog = new Dialog(CalendarActivity.this);
		
		// The start-up flag is cleared only when nothing was shown, so a shown dialog leaves it
		// set and the check runs again on the next resume.
		if(CycleManager.getSingletonObject().getShowStartUpDialog())
		{
			boolean startupDialogueShown = displayWelcomeDialog();
			if(!startupDialogueShown)
			{
				CycleManager.getSingletonObject().setShowStartUpDialog(false);
			}
		}

		// This flag is reset here and set again in onBackPressed just before finish.
		CycleManager.getSingletonObject().setBackPressed(false);		
		// The grid is rebuilt from CycleManager each time the screen comes back to the front.
		displayDay();

	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		// Analytics start here is paired with activityStop in onStop.
		EasyTracker.getInstance().activityStart(this);
		
		// When the flag is set, the view jumps back to day 1 of the current month and both labels
		// are rewritten before redrawing; otherwise the shown month is kept.
		if( CycleManager.getSingletonObject().getAllNotesActivity() ) 	
		{
			m_currentDate = Calendar.getInstance();
			m_iMonthValue = m_currentDate.get(Calendar.MONTH);
			m_currentDate.set(m_currentDate.get(Calendar.YEAR), m_iMonthValue , 1);
			m_txtMonth.setText(m_monthName[m_iMonthValue]);
			m_txtYear.setText(Integer.toString(m_currentDate.get(Calendar.YEAR)));
			displayDay();
		}
		else
		{
			displayDay();
		
		}
	}

	@Override
	public void onStop()
	{
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
			
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// The start, backup reminder, notes and monitoring dialogs are dismissed when paused.
		// onResume builds fresh ones.
		start_dialog.dismiss();
		m_backupReminderDialog.dismiss();
		notes_dialog.dismiss();
		cycle_monitoring_dialog.dismiss();
	}

	@Override
	public void onBackPressed()
	{
		 // The flag is set before finish, and finish takes the place of the default back handling.
		 CycleManager.getSingletonObject().setBackPressed(true);
		finish();
	}
	
	private int m_rowPosition;					//Row Position Of Day Button On Calendar View//
	/**
	 * Column 0 to 6 of the day button; this and m_rowPosition are filled only in the tag records
	 * made by the two-int constructor.
	 */
	private int m_colPosition;
	private float m_downXValue;					//Touch-down X, kept for ACTION_UP//
	
	
	/**
	 * Builds a tag record only: it sets the two position fields and allocates none of the arrays,
	 * so such an instance is read just for its position.
	 */
	public CalendarActivity(int nRowPosition, int nColPosition)
	{
		
		m_rowPosition = nRowPosition;
		m_colPosition = nColPosition;
	}

	/**
	 * The no-argument constructor is the one the platform uses for the screen. It sets today at
	 * midnight and allocates the 6×7 caches; six weeks always fit, because at most six leading
	 * days plus 31 days fill 37 of the 42 cells.
	 */
	public CalendarActivity()
	{
	

		m_currentDate = Calendar.getInstance();
		m_currentDate.set(Calendar.HOUR_OF_DAY, 0);
		m_currentDate.set(Calendar.MINUTE, 0);
		m_currentDate.set(Calendar.SECOND, 0);
		m_currentDate.set(Calendar.MILLISECOND, 0);
		m_txtWeek = new TextView[7];
		m_pBtnDay = new Button[6][7];		
		m_iArrCycleStage = new int[6][7];
		m_iDayOfCycle = new int[6][7];
		m_actualCycleLength = new int[6][7];
		m_notesBuffer = new String[6][7];
		m_weightsBuffer = new String[6][7];
		m_temperaturesBuffer = new String[6][7];
		m_cycleValid = new boolean[6][7];
		m_loveBuffer = new boolean[6][7];
		m_monthBuffer = new int[6][7];
		
		m_iMonthValue = m_currentDate.get(Calendar.MONTH);
		m_strPreviousSelection = "";
	}


	/**
	 * Order matters: fonts and month names must exist before initMonthYear, the weekday header row
	 * is added to liVLayout before the six day rows so it sits on top, and displayDay needs m_res
	 * and m_txtNotes.
	 */
	public void initialize()
	{
		m_txtStatus = (TextView) findViewById(R.id.txt_status);
		m_txtNotes = (TextView) findViewById(R.id.txt_notes);
		
		m_res = getResources();
		m_monthName = m_res.getStringArray(R.array.month_name);
		// This activity serves as the OnGestureListener; the detector only receives events that
		// onTouch hands to it.
		m_gestureDectector = new GestureDetector(this);
		m_face = Typeface.createFromAsset(getAssets(),"fonts/Cicle Semi.otf");	
		m_faceHeader = Typeface.createFromAsset(getAssets(),"fonts/Peasnow.otf");	
		initMonthYear();
		initWeekDay();
		initDay();
		displayDay();
		onCallBackGestureDetector();
	}
		
	/**
	 * Returns true when any dialog was shown. The welcome dialog appears while the stored start
	 * date still equals the default date. The delay or paused reminder appears whenever the cycle
	 * start delay is positive. The backup reminder is considered only when neither of those was
	 * shown.
	 */
	public boolean displayWelcomeDialog()
	{
		boolean startupDialogueShown = false;
		CycleManager cycleManagerObject = CycleManager.getSingletonObject();
		int iDelay = 	cycleManagerObject.getCycleStartDelay();
		// Dates are compared by their millisecond values, not by object identity.
		if(cycleManagerObject.getStartDate().getTime() == cycleManagerObject.getDefaultDate().getTime())
		{
			start_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			start_dialog.getWindow().setBackgroundDrawableResource(R.drawable.img_monitoring_dialog);	
			Context mContext = getApplicationContext();
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.custom_dialog1, (ViewGroup) findViewById(R.id.layout_root));
			layout.setBackgroundResource(R.drawable.img_layover_welcome_bg);
			TextView txt_title_msg = (TextView)layout.findViewById(R.id.txt_title_msg);
			txt_title_msg.setTypeface(m_faceHeader);
			txt_title_msg.setText(m_res.getString(R.string.welcome_dialog_title_text));
			txt_title_msg.setPadding(0, 5, 0, 0);
			TextView start_dialog_desc = (TextView)layout.findViewById(R.id.txt_dialog_desc);
			start_dialog_desc.setTypeface(m_face);
			start_dialog_desc.setPadding(20, 0, 20, 0);
			start_dialog_desc.setText(Html.fromHtml(m_res.getString(R.string.welcome_dialog_desc_text)));	
			Button btnPositive = (Button)layout.findViewById(R.id.btn_positive);
			btnPositive.setTypeface(m_face);
			btnPositive.setText(m_res.getString(R.string.btn_positive_text1));
			Button btnNegative = (Button)layout.findViewById(R.id.btn_negative);
			btnNegative.setTypeface(m_face);
			btnNegative.setText(m_res.getString(R.string.help_menu_text));
			start_dialog.setContentView(layout);		
			start_dialog.show();
			btnPositive.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					start_dialog.dismiss();
				}
			});
			btnNegative.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					// Help opens on top of this screen, and the welcome dialog is dismissed behind
					// it.
					Intent intentH = new Intent(CalendarActivity.this, HelpActivity.class);
					CalendarActivity.this.startActivity(intentH);	
					start_dialog.dismiss();
				}

			});
			startupDialogueShown = true;
		}
		// A positive delay shows the same layout with one of two texts: the delay count while
		// running, or the paused message when the cycle is paused.
		if( iDelay > 0 )
		{
			if( !cycleManagerObject.isCyclePaused() )
			{
				start_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				start_dialog.getWindow().setBackgroundDrawableResource(R.drawable.img_monitoring_dialog);
				Context mContext = getApplicationContext();
				LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(LAYOUT_INFLATER_SERVICE);
				View layout = inflater.inflate(R.layout.custom_dialog2, (ViewGroup) findViewById(R.id.layout_root));
				layout.setBackgroundResource(R.drawable.img_monitoring_dialog);		
				TextView txt_title_msg=(TextView)layout.findViewById(R.id.txt_title_msg1);
				txt_title_msg.setTypeface(m_faceHeader);
				txt_title_msg.setText(m_res.getString(R.string.reminder_dialog_title_text));
				TextView start_dialog_desc = (TextView)layout.findViewById(R.id.txt_error_dialog_desc);
				start_dialog_desc.setTypeface(m_face);
				start_dialog_desc.setPadding(20, 0, 20, 0);
				// The delay count sits between two resource strings, for example text1, then " 3",
				// then a space and text2.
				start_dialog_desc.setText(Html.fromHtml(m_res.getString(R.string.reminder_dialog_desc_text1) + " "	+ Integer.toString(iDelay)) 
										+ " " + Html.fromHtml(m_res.getString(R.string.reminder_dialog_desc_text2))); 
				Button btnPositiveError = (Button) layout.findViewById(R.id.btn_error_positive);
				btnPositiveError.setTypeface(m_face);
				start_dialog.setContentView(layout);
				start_dialog.show();
				btnPositiveError.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{				
						start_dialog.dismiss();
					}
				});
			}
			else
			{				
				start_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				start_dialog.getWindow().setBackgroundDrawableResource(R.drawable.img_monitoring_dialog);
				Context mContext = getApplicationContext();
				LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(LAYOUT_INFLATER_SERVICE);
				View layout = inflater.inflate(R.layout.custom_dialog2, (ViewGroup) findViewById(R.id.layout_root));
				layout.setBackgroundResource(R.drawable.img_monitoring_dialog);		
				TextView txt_title_msg=(TextView)layout.findViewById(R.id.txt_title_msg1);
				txt_title_msg.setTypeface(m_faceHeader);
				txt_title_msg.setText(m_res.getString(R.string.reminder_dialog_title_text));
				TextView start_dialog_desc = (TextView)layout.findViewById(R.id.txt_error_dialog_desc);
				start_dialog_desc.setTypeface(m_face);
				start_dialog_desc.setPadding(20, 0, 20, 0);
				start_dialog_desc.setText(Html.fromHtml(m_res.getString(R.string.txt_paused_text)) 
										+ " "	+ Html.fromHtml(m_res.getString(R.string.txt_paused_dialog_desc))); 
				Button btnPositiveError = (Button) layout.findViewById(R.id.btn_error_positive);
				btnPositiveError.setTypeface(m_face);
				start_dialog.setContentView(layout);
				start_dialog.show();
				btnPositiveError.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{				
						start_dialog.dismiss();
					}
				});
			}
			startupDialogueShown = true;
		}
		// Backup handling runs only when no other dialog was shown, the reminder setting is on and
		// external storage can be written.
		if( !startupDialogueShown && cycleManagerObject.getShowBackUpReminder() && cycleManagerObject.isExtStorageWritable() )
		{
			boolean showReminder = false;
			// A timestamp equal to the default date means no backup is recorded, so a backup is
			// made at once instead of showing a reminder.
			if( cycleManagerObject.getBackUpTimeStamp().getTime() != cycleManagerObject.getDefaultDate().getTime() )
			{
				// Remind once the last backup is at least 15 days old
				Date presentTimeStamp = new Date();
				long milliseconds = presentTimeStamp.getTime() - cycleManagerObject.getBackUpTimeStamp().getTime();
			    // One hour is added before counting days: 359 whole hours (14 days 23 hours)
			    // becomes 360, which gives 15 days, so the reminder starts about an hour before a
			    // full 15 days.
			    long iHours = milliseconds / (1000*60*60) + 1;
			    long iDays = iHours / 24;
			    if( iDays >= 15 )
			    {
			    	showReminder = true;
			    }			
			}
			else
			{
				cycleManagerObject.performBackUp(this);
			}						
			if( showReminder )
			{
				m_backupReminderDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				m_backupReminderDialog.getWindow().setBackgroundDrawableResource(R.drawable.img_monitoring_dialog);		
				Context mContext = getApplicationContext();
				LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(LAYOUT_INFLATER_SERVICE);
				View layout = inflater.inflate(R.layout.custom_dialog1, (ViewGroup) findViewById(R.id.layout_root));
				layout.setBackgroundResource(R.drawable.img_monitoring_dialog);
				TextView txt_dialog_title = (TextView)layout.findViewById(R.id.txt_title_msg);
				txt_dialog_title.setTypeface(m_faceHeader);			
				txt_dialog_title.setText(getResources().getString(R.string.reminder_dialog_title_text));			 
				txt_dialog_title.setPadding(0, 5, 0, 0);
				
				TextView txt_dialog_desc = (TextView)layout.findViewById(R.id.txt_dialog_desc);
				txt_dialog_desc.setTypeface(m_face);			
				txt_dialog_desc.setPadding(30, 0, 30, 0);
				txt_dialog_desc.setText(Html.fromHtml(getResources().getString(R.string.backup_reminder_dialog_txt_desc)));
				
				Button buttonYes = (Button)layout.findViewById(R.id.btn_positive);
				buttonYes.setTypeface(m_face);			
				Button buttonNo = (Button)layout.findViewById(R.id.btn_negative);
				buttonNo.setTypeface(m_face);			
				m_backupReminderDialog.setContentView(layout);		
				m_backupReminderDialog.show();
				buttonYes.setOnClickListener(new View.OnClickListener()
				{				
					public void onClick(View v)
					{
						// Yes opens BackupActivity; both buttons dismiss the reminder.
						Intent intentH = new Intent(CalendarActivity.this, BackupActivity.class);
						CalendarActivity.this.startActivity(intentH);	
						m_backupReminderDialog.dismiss();
					}
				});
				buttonNo.setOnClickListener(new View.OnClickListener()
				{				
					public void onClick(View v)
					{
						m_backupReminderDialog.dismiss();
					}
				});
				startupDialogueShown = true;
			}
			
		}
		
		// The caller in onResume uses this result to decide whether to clear the start-up flag.
		return startupDialogueShown;
	}

	/**
	 * Needs m_face, m_monthName and m_currentDate to be set already; it labels month and year and
	 * wires the arrow buttons to the listeners below. Always returns true.
	 */
	public boolean initMonthYear()
	{
		m_txtMonth = (TextView) findViewById(R.id.txt_month);
		m_txtMonth.setTypeface(m_face);
		m_txtMonth.setText(m_monthName[m_iMonthValue]);
		m_txtYear = (TextView) findViewById(R.id.txt_year);
		m_txtYear.setText(Integer.toString(m_currentDate.get(Calendar.YEAR)));
		m_txtYear.setTypeface(m_face);	
		Button btnPrevMonth = (Button) findViewById(R.id.btn_prev_month);
		Button btnNextMonth = (Button) findViewById(R.id.btn_next_month);	
		btnNextMonth.setOnClickListener(btnNextMonthOnClickListener);
		btnPrevMonth.setOnClickListener(btnPrevMonthOnClickListener);
		return true;

	}

	/**
	 * Next arrow: slide the flipper left, advance the month state, then redraw; displayNextMonth
	 * must run before displayDay, which reads m_currentDate.
	 */
	View.OnClickListener btnNextMonthOnClickListener = new Button.OnClickListener()
	{
		public void onClick(View v)
		{
			ViewFlipper vf = (ViewFlipper)findViewById(R.id.flipview);
			vf.setInAnimation(AnimationUtils.loadAnimation(CalendarActivity.this,R.anim.alpha));	
			vf.setInAnimation(CalendarActivity.inFromRightAnimation());
			vf.setOutAnimation(CalendarActivity.outToLeftAnimation());
			vf.showNext();		
			CalendarActivity.this.displayNextMonth();
			CalendarActivity.this.displayDay();
		}

	};	
	/**
	 * Previous arrow: the mirror of the next-arrow listener, sliding right and stepping the month
	 * back before the redraw.
	 */
	View.OnClickListener btnPrevMonthOnClickListener = new Button.OnClickListener()
	{
		public void onClick(View v)
		{
			ViewFlipper vf = (ViewFlipper)findViewById(R.id.flipview);
			vf.setInAnimation(AnimationUtils.loadAnimation(CalendarActivity.this,R.anim.alpha));
			vf.setInAnimation(CalendarActivity.inFromLeftAnimation());
			vf.setOutAnimation(CalendarActivity.outToRightAnimation());
			vf.showPrevious();
			CalendarActivity.this.displayPreviousMonth();
			CalendarActivity.this.displayDay();

		}
	};	

	/**
	 * Wraps month 11 to 0 and adds one to the year parsed from the label, so month 11 of year Y
	 * becomes month 0 of Y+1; m_currentDate then moves to day 1 of the new month.
	 */
	public void displayNextMonth()
	{
		m_iMonthValue = m_iMonthValue + 1;
		if (m_iMonthValue > 11)
		{
			m_iMonthValue = 0;
			m_txtYear.setText(Integer.toString(Integer.parseInt(m_txtYear.getText().toString()) + 1));

		}
		m_txtMonth.setText(m_monthName[m_iMonthValue]);
		m_currentDate.set(Integer.parseInt(m_txtYear.getText().toString()), m_iMonthValue , 1);
	}

	public void displayPreviousMonth()
	{
		// At month 0 the value is set to 12 and the year label lowered, so the pre-decrement below
		// gives 11 of the year before; any other month just steps down by one.
		if (m_iMonthValue <= 0)
		{
			m_iMonthValue = 12;
			m_txtYear.setText(Integer.toString(Integer.parseInt(m_txtYear.getText().toString()) - 1));

		}
		m_txtMonth.setText(m_monthName[--m_iMonthValue]);
		m_currentDate.set(Integer.parseInt(m_txtYear.getText().toString()), m_iMonthValue, 1);
	}

	/**
	 * Adds one header row of seven labels, each with weight 1 against a weight sum of 7 so the
	 * columns are equal. displayDay sets their text later because it depends on the week-start
	 * setting. Always returns true.
	 */
	public boolean initWeekDay()
	{	 
		LinearLayout layoutVertical = (LinearLayout) findViewById(R.id.liVLayout);
		ViewGroup.LayoutParams param = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1.0f);
		LinearLayout rowLayout = new LinearLayout(this);
		rowLayout.setWeightSum(7.0f);
		layoutVertical.addView(rowLayout, param);
		Typeface face=Typeface.createFromAsset(getAssets(),"fonts/Cicle Semi.otf");	    
		for (int i = 0; i < 7; ++i)
		{
			m_txtWeek[i] = new TextView(this);
			m_txtWeek[i].setTextSize(15);
			m_txtWeek[i].setTypeface(face);	
			m_txtWeek[i].setGravity(Gravity.CENTER);
			m_txtWeek[i].setTextColor(Color.parseColor("#404040"));
			rowLayout.addView(m_txtWeek[i], param);
		}
		return true;
	}

	/**
	 * Creates the 6×7 day buttons as six weighted rows under the header, sizes them from the exact
	 * screen pixels, and registers this activity for click, long click and touch on each button.
	 */
	public boolean initDay()
	{
		LinearLayout layoutVertical = (LinearLayout) findViewById(R.id.liVLayout);
		ViewGroup.LayoutParams param = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);
		 DisplayMetrics dm = new DisplayMetrics();
		 getWindowManager().getDefaultDisplay().getMetrics(dm);
		for(int i = 0; i < 6; ++i)
		{
			LinearLayout rowLayout = new LinearLayout(this);
			rowLayout.setWeightSum(7.0f);

			for(int j = 0; j < 7; ++j)
			{
				m_pBtnDay[i][j] = new Button(this);
			
				// Only exact sizes match: 240×320 gets bottom padding 1 and text size 14, 320×480
				// gets padding 2 and size 14, and any other size gets padding 3 and size 15.
				if (dm.widthPixels == 240 && dm.heightPixels == 320 )
				{	
					 m_pBtnDay[i][j].setPadding(0, 0, 0, 1);
					 m_pBtnDay[i][j].setTextSize(14);
				}
				else if(dm.widthPixels == 320 && dm.heightPixels == 480 )
				{
					m_pBtnDay[i][j].setPadding(0, 0, 0, 2);
					m_pBtnDay[i][j].setTextSize(14);
				}
				else
				{
					m_pBtnDay[i][j].setPadding(0, 0, 0, 3);
					m_pBtnDay[i][j].setTextSize(15);
				}
				
				m_pBtnDay[i][j].setTypeface(m_face);

			
				rowLayout.addView(m_pBtnDay[i][j], param);
				m_pBtnDay[i][j].setOnLongClickListener(this);
				m_pBtnDay[i][j].setOnClickListener(this);	
				m_pBtnDay[i][j].setOnTouchListener(this);
				// The tag carries the row and column of the button
				m_pBtnDay[i][j].setTag(new CalendarActivity(i, j));
			}
			layoutVertical.addView(rowLayout, param);
		}
		return true;
	}

	/**
	 * Redraws the shown month and always returns true. It resets the caches, labels the weekday
	 * header, works out which date each cell holds, fills each cell from CycleManager, picks the
	 * highlighted cell and styles every button through setDayButtonAttributes.
	 */
	public boolean displayDay()
	{
		for (int i = 0; i < 6; ++i)
		{
			for (int j = 0; j < 7; ++j)
			{
				m_iArrCycleStage[i][j] = -1;
				m_iDayOfCycle[i][j] = -1;
				m_actualCycleLength[i][j] = -1;
				m_notesBuffer[i][j] = "";
				m_weightsBuffer[i][j] = "";
				m_temperaturesBuffer[i][j] = "";

				m_monthBuffer[i][j] = -1;
			}
		}

		// Clearing the last selection means a double tap after a redraw first needs a fresh click
		// on that cell.
		m_strPreviousSelection = "";
		m_txtNotes.setText("");

		for (int i = 0; i < 7; i++)
		{
			String name_of_week[] = null;
			// The same setting picks the header names here and the column layout below, so the two
			// always agree.
			if(CycleManager.getSingletonObject().getWeekStartMonday())
			{
				name_of_week = m_res.getStringArray(R.array.name_of_week1);
			}
			else
			{
				name_of_week = m_res.getStringArray(R.array.name_of_week2);
			}
			m_txtWeek[i].setText(name_of_week[i]);
		}

		Calendar pCalendar_FirstDay = Calendar.getInstance();
		pCalendar_FirstDay.set(m_currentDate.get(Calendar.YEAR), m_currentDate.get(Calendar.MONTH), 1);
		
		// When this flag is true, Sunday is column 6 and column 0 is the day after it; when it is
		// false, Sunday is column 0 and Saturday column 6.
		boolean weekStartSunday = CycleManager.getSingletonObject().getWeekStartMonday();
		int firstDayWeekDay = pCalendar_FirstDay.get(Calendar.DAY_OF_WEEK);
		// nWeekDay is the weekday that lands in column 6, the one case that needs six leading
		// cells. The two offsets turn DAY_OF_WEEK (Sunday 1 to Saturday 7) into a count of leading
		// cells and into the date of the first one.
		int nWeekDay = weekStartSunday ? Calendar.SUNDAY : Calendar.SATURDAY;
		int weekdayoffset1 = weekStartSunday ? 2 : 1;
		int weekdayoffset2 = weekStartSunday ? 3 : 2;
		int nMaxDay =  pCalendar_FirstDay.getActualMaximum(Calendar.DAY_OF_MONTH);		
		// Month minus one also works for January, because the lenient Calendar rolls it into
		// December of the previous year.
		pCalendar_FirstDay.set(m_currentDate.get(Calendar.YEAR), m_currentDate.get(Calendar.MONTH) - 1, 1);	
		int nLastMonthMaxDay =  pCalendar_FirstDay.getActualMaximum(Calendar.DAY_OF_MONTH);

		// iDisplayBtnCount counts the days of the shown month placed so far, and iDisplayBtnCount1
		// counts the trailing days of the next month.
		int iDisplayBtnCount = 0;
		int iDisplayBtnCount1 = 0;

		int dayToDisplay;

		for (int i = 0; i < 6; ++i)
		{
			for (int j = 0; j < 7; ++j)
			{
				// When the first weekday falls in column 6, the six cells before it show the last
				// six days of the previous month, for example 26 to 31 after a 31-day month.
				if ((firstDayWeekDay == nWeekDay) && (i == 0) && (j < 6))
				{
					m_pBtnDay[i][j].setTextColor(Color.parseColor("#D3D3D3"));
					m_pBtnDay[i][j].setText(Integer.toString(nLastMonthMaxDay + j	- 5));
					dayToDisplay = nLastMonthMaxDay + j - 5;
					m_pBtnDay[i][j].setEnabled(true);
					m_monthBuffer[i][j] = m_currentDate.get(Calendar.MONTH) - 1;
				}
				else if ((i == 0) && (j < (firstDayWeekDay - weekdayoffset1) ))
				{
					m_pBtnDay[i][j].setTextColor(Color.parseColor("#D3D3D3"));
					m_pBtnDay[i][j].setText(Integer.toString(nLastMonthMaxDay - firstDayWeekDay + j + weekdayoffset2));
					dayToDisplay = nLastMonthMaxDay - firstDayWeekDay + j + weekdayoffset2;
					m_pBtnDay[i][j].setEnabled(true);
					m_monthBuffer[i][j] = m_currentDate.get(Calendar.MONTH) - 1;
				}
				else if (iDisplayBtnCount > (nMaxDay - 1))
				{
					m_pBtnDay[i][j].setTextColor(Color.parseColor("#D3D3D3"));
					dayToDisplay = ++iDisplayBtnCount1;
					m_pBtnDay[i][j].setText(Integer.toString(iDisplayBtnCount1));
					m_pBtnDay[i][j].setEnabled(true);
					m_monthBuffer[i][j] = m_currentDate.get(Calendar.MONTH) + 1;

				}
				else
				{
					m_pBtnDay[i][j].setTextColor(Color.parseColor("#000000"));
					dayToDisplay = ++iDisplayBtnCount;
					m_pBtnDay[i][j].setText(Integer.toString(iDisplayBtnCount));
					m_pBtnDay[i][j].setEnabled(true);
					m_monthBuffer[i][j] = m_currentDate.get(Calendar.MONTH);


				}
				// In today's month of the current year only today's cell is highlighted; in any
				// other month the cell for day 1 of the shown month is. Leading and trailing cells
				// never qualify because their month differs from the shown one. The chosen cell is
				// remembered as the previous selection.
				Calendar cal = Calendar.getInstance();
				boolean bToHighLight = false;
				Date currentDateHiLght = new Date();
				int iDayToHighLight = currentDateHiLght.getDate();

				if (m_monthBuffer[i][j] == cal.get(Calendar.MONTH) && m_currentDate.get(Calendar.YEAR) == cal.get(Calendar.YEAR))
				{

					if (dayToDisplay == iDayToHighLight && m_monthBuffer[i][j] == m_currentDate.get(Calendar.MONTH))
					{
						bToHighLight = true;
						m_iPrevSelectedDayRow = i;
						m_iPrevSelectedDayCol = j;
					}
				}
				else if (dayToDisplay == 1 && m_monthBuffer[i][j] == m_currentDate.get(Calendar.MONTH))
				{
					bToHighLight = true;
					m_iPrevSelectedDayRow = i;
					m_iPrevSelectedDayCol = j;
				}
				// Each cell's date is built at midnight from the shown year, the cell's month and
				// its day number.
				Calendar calDtThisDate = Calendar.getInstance();
				calDtThisDate.set(m_currentDate.get(Calendar.YEAR), m_monthBuffer[i][j], dayToDisplay);
				calDtThisDate.set(Calendar.HOUR_OF_DAY, 0);
				calDtThisDate.set(Calendar.MINUTE, 0);
				calDtThisDate.set(Calendar.SECOND, 0);
				calDtThisDate.set(Calendar.MILLISECOND, 0);

				Date dtThisDate = calDtThisDate.getTime();
				// setDayButtonAttributes styles stage codes 0 to 5 and leaves the button as it is
				// for negative codes.
				int enStage = CycleManager.getSingletonObject().getCycleStage(dtThisDate);

				m_iArrCycleStage[i][j] = enStage;
				// These getters take no date; they are called straight after getCycleStage for
				// this cell's date, so keep them next to that call for their values to belong to
				// this cell.
				m_iDayOfCycle[i][j] = CycleManager.getSingletonObject().getDayOfCycle();
				m_actualCycleLength[i][j] = (int) CycleManager.getSingletonObject().getActualCycleLength();
				m_cycleValid[i][j] = CycleManager.getSingletonObject().getCycleValid();
				m_notesBuffer[i][j] = CycleManager.getSingletonObject().getNote(dtThisDate);
				m_weightsBuffer[i][j] = CycleManager.getSingletonObject().getWeight(dtThisDate);
				m_temperaturesBuffer[i][j] = CycleManager.getSingletonObject().getTemp(dtThisDate);

				m_loveBuffer[i][j] = CycleManager.getSingletonObject().getLove(dtThisDate);
				m_sdFormatter = new SimpleDateFormat("dd-MMM-yyyy");
				
				// When CycleManager has no note, the note is looked up in the private
				// myPreferences store under the dd-MMM-yyyy key and, if one is found, saved into
				// CycleManager for that date.
				if( m_notesBuffer[i][j].equals("") )
				{
					SharedPreferences preferences = getSharedPreferences("myPreferences",MODE_PRIVATE);
					m_notesBuffer[i][j] = preferences.getString(m_sdFormatter.format(calDtThisDate.getTime()), "");
					if( m_notesBuffer[i][j].length() > 0 )
					{
						CycleManager.getSingletonObject().saveNotes(0, dtThisDate, m_notesBuffer[i][j]);
					}					
				}
				// The highlighted cell's note is shown in the notes label at once.
				if (bToHighLight)
				{			
					m_txtNotes.setText(m_notesBuffer[i][j].toString());
					m_txtNotes.setTypeface(m_face);
				}			
				setDayButtonAttributes(i, j, bToHighLight);
			}
		}
		return true;
	}

	/**
	 * Chooses one cell's background from its cached stage, highlight state and data. Each stage 0
	 * to 5 has a plain and a clicked family; within each, the love flag wins, then a cell with no
	 * note, weight or temperature gets the bare drawable, and any of those gives the notes
	 * drawable. For a negative stage it returns false without touching the button or the status
	 * label.
	 */
	public boolean setDayButtonAttributes(int iRow, int iCol, boolean bToHighLight)
	{
		int iStage = m_iArrCycleStage[iRow][iCol];	
		int iStrLength = m_notesBuffer[iRow][iCol].length();
		int iStrWeightLength = m_weightsBuffer[iRow][iCol].length();
		int iStrTempLength = m_temperaturesBuffer[iRow][iCol].length();
		boolean loveCheck = m_loveBuffer[iRow][iCol];
		if (iStage < 0)
		{
			return false;
		}
		else
		{
			switch (iStage)
			{
			case 0:
				if (bToHighLight)
				{
					if( loveCheck )
					{
						m_pBtnDay[iRow][iCol].setBackgroundResource(R.drawable.but_active_clicked_love);
					}
					else if( iStrLength <= 0 &&  iStrWeightLength <= 0 &&  iStrTempLength <= 0 )
					{
						m_pBtnDay[iRow][iCol].setBackgroundResource(R.drawable.but_active_clicked);
					}
					else
					{
						m_pBtnDay[iRow][iCol].setBackgroundResource(R.drawable.but_active_clicked_notes);
					}
				}
				else
				{
					if( loveCheck )
					{
						m_pBtnDay[iRow][iCol].setBackgroundResource(R.drawable.but_active_love);
					}
					else if( iStrLength <= 0 && iStrWeightLength <= 0 && iStrTempLength <= 0 && !loveCheck )
					{
						m_pBtnDay[iRow][iCol].setBackgroundResource(R.drawable.but_active);
					}
					else
					{
						m_pBtnDay[iRow][iCol].setBackgroundResource(R.drawable.but_active_notes);
					}
				}
				break;
			case 1:
				// Alpha 00 hides the day number for this stage; displayDay sets a visible colour
				// again on the next redraw.
				m_pBtnDay[iRow][iCol].setTextColor(Color.parseColor("#00000000"));
				if (bToHighLight)
				{
					if( loveCheck )
					{
						m_pBtnDay[iRow][iCol].setBackgroundResource(R.drawable.but_start_clicked_love);
					}
					else if( iStrLength <= 0 && iStrWeightLength <= 0 && iStrTempLength <= 0 && !loveCheck )
					{
						m_pBtnDay[iRow][iCol].setBackgroundResource(R.drawable.but_start_clicked);
					}
					else
					{
						m_pBtnDay[iRow][iCol].setBackgroundResource(R.drawable.but_start_clicked_notes);
					}
				}
				else
				{
					if( loveCheck )
					{
						m_pBtnDay[iRow][iCol].setBackgroundResource(R.drawable.but_start_love);
					}
					else if( iStrLength <= 0 &&  iStrWeightLength <= 0 &&  iStrTempLength <= 0 && !loveCheck )
					{
						m_pBtnDay[iRow][iCol].setBackgroundResource(R.drawable.but_start);
					}
					else
					{
						m_pBtnDay[iRow][iCol].setBackgroundResource(R.drawable.but_start_notes);
					}
				}
				break;
			case 2:
				if (bToHighLight)
				{
					if( loveCheck )
					{
						m_pBtnDay[iRow][iCol].setBackgroundResource(R.drawable.but_cycle_clicked_love);
					}
					else if( iStrLength <= 0  && iStrWeightLength <= 0  && iStrTempLength <= 0 && !loveCheck )
					{
						m_pBtnDay[iRow][iCol].setBackgroundResource(R.drawable.but_cycle_clicked);
					}
					else
					{
						m_pBtnDay[iRow][iCol].setBackgroundResource(R.drawable.but_cycle_clicked_notes);
					}
				}

				else
				{
					if( loveCheck )
					{
						m_pBtnDay[iRow][iCol].setBackgroundResource(R.drawable.but_cycle_love);
					}
					else if( iStrLength <= 0  && iStrWeightLength <= 0  && iStrTempLength <= 0 && !loveCheck )
					{
						m_pBtnDay[iRow][iCol].setBackgroundResource(R.drawable.but_cycle);
					}
					else
					{
						m_pBtnDay[iRow][iCol].setBackgroundResource(R.drawable.but_cycle_notes);
					}
				}
				break;
			case 3:
				if (bToHighLight)
				{
					if( loveCheck )
					{
						m_pBtnDay[iRow][iCol].setBackgroundResource(R.drawable.but_safe_clicked_love);
					}
					else if( iStrLength <= 0 && iStrWeightLength <= 0 && iStrTempLength <= 0 && !loveCheck )
					{
						m_pBtnDay[iRow][iCol].setBackgroundResource(R.drawable.but_safe_clicked);
					}
					else
					{
						m_pBtnDay[iRow][iCol].setBackgroundResource(R.drawable.but_safe_clicked_notes);
					}
				}
				else
				{
					if( loveCheck )
					{
						m_pBtnDay[iRow][iCol].setBackgroundResource(R.drawable.but_safe_love);
					}
					else if( iStrLength <= 0 &&  iStrWeightLength <= 0 &&  iStrTempLength <= 0 && !loveCheck )
					{
						m_pBtnDay[iRow][iCol].setBackgroundResource(R.drawable.but_safe);
					}
					else
					{
						m_pBtnDay[iRow][iCol].setBackgroundResource(R.drawable.but_safe_notes);
					}

				}

				break;
			case 4:
				if (bToHighLight)
				{
					if( loveCheck )
					{
						m_pBtnDay[iRow][iCol].setBackgroundResource(R.drawable.but_unsafe_clicked_love);
					}
					else if( iStrLength <= 0 && iStrWeightLength <= 0 && iStrTempLength <= 0 && !loveCheck )
					{
						m_pBtnDay[iRow][iCol].setBackgroundResource(R.drawable.but_unsafe_clicked);
					}
					else
					{
						m_pBtnDay[iRow][iCol].setBackgroundResource(R.drawable.but_unsafe_clicked_notes);
					}
				}
				else
				{
					if( loveCheck )
					{
						m_pBtnDay[iRow][iCol].setBackgroundResource(R.drawable.but_unsafe_love);
					}
					else if( iStrLength <= 0 &&  iStrWeightLength <= 0 &&  iStrTempLength <= 0 && !loveCheck )
					{
						m_pBtnDay[iRow][iCol].setBackgroundResource(R.drawable.but_unsafe);
					}
					else
					{
						m_pBtnDay[iRow][iCol].setBackgroundResource(R.drawable.but_unsafe_notes);
					}

				}

				break;

			case 5:
				if (bToHighLight)
				{
					if( loveCheck )
					{
						m_pBtnDay[iRow][iCol].setBackgroundResource(R.drawable.but_fertile_clicked_love);
					}
					else if( iStrLength <= 0 &&  iStrWeightLength <= 0 &&  iStrTempLength <= 0 && !loveCheck )
					{
						m_pBtnDay[iRow][iCol].setBackgroundResource(R.drawable.but_fertile_clicked);
					}
					else
					{
						m_pBtnDay[iRow][iCol].setBackgroundResource(R.drawable.but_fertile_clicked_notes);
					}
				}
				else
				{
					if( loveCheck )
					{
						m_pBtnDay[iRow][iCol].setBackgroundResource(R.drawable.but_fertile_love);
					}
					else if( iStrLength <= 0 &&  iStrWeightLength <= 0 &&  iStrTempLength <= 0 && !loveCheck )
					{
						m_pBtnDay[iRow][iCol].setBackgroundResource(R.drawable.but_fertile);
					}
					else
					{
						m_pBtnDay[iRow][iCol].setBackgroundResource(R.drawable.but_fertile_notes);
					}
				}
				break;
			// Any other code keeps the current background but still updates the status label when
			// the cell is highlighted.
			default:
				break;
			}
		}

		if (bToHighLight)
		{
			setStatusLabel(iRow, iCol);
		}
		return true;
	}

	/**
	 * Fills the status and notes labels for one cell. Stages 1 and 2 share the flow text, and
	 * stage 0 shows only its own text. Returns false and changes nothing for a negative stage.
	 */
	public boolean setStatusLabel(int iRow, int iCol)
	{
		int iStage = m_iArrCycleStage[iRow][iCol];
		if (iStage < 0)
		{
			return false;
		}

		String strStatus = null;

		switch (iStage)
		{
		case 0:
			strStatus = m_res.getString(R.string.calendar_enstage_none_text);
			break;
		case 1:
			strStatus = m_res.getString(R.string.calendar_enstage_flow_text);
			break;
		case 2:
			strStatus = m_res.getString(R.string.calendar_enstage_flow_text);
			break;
		case 3:
			strStatus = m_res.getString(R.string.calendar_enstage_safe_text);
			break;
		case 4:
			strStatus = m_res.getString(R.string.calendar_enstage_unsafe_text);
			break;
		case 5:
			strStatus = m_res.getString(R.string.calendar_enstage_fertile_text);
			break;
		default:
			break;
		}

		// For stages above 0, an invalid cycle replaces the whole text; otherwise a line break and
		// the day position follow, for example day 12 of a 28-day cycle gives text1, 12, text2, 28
		// and a dot. Day 1 uses its own sentence.
		if (iStage > 0)
		{

			if (m_cycleValid[iRow][iCol] == false)
			{
				strStatus = m_res.getString(R.string.invalid_text);
			}
			else
			{
				if (m_iDayOfCycle[iRow][iCol] == 1)
				{
					strStatus += Html.fromHtml("<br>") + m_res.getString(R.string.calendar_status_text3) + m_res.getString(R.string.punctuation_name_dot);

				}
				else
				{
					strStatus += Html.fromHtml("<br>")
							+ m_res.getString(R.string.calendar_status_text1)
							+ " " + m_iDayOfCycle[iRow][iCol]
							+ " "
							+ m_res.getString(R.string.calendar_status_text2)
							+ " "
							+ m_actualCycleLength[iRow][iCol]
									+ m_res.getString(R.string.punctuation_name_dot);
				}
			}
		}
		m_txtStatus.setTypeface(m_face);
		m_txtStatus.setText(strStatus);
		m_txtNotes.setText(m_notesBuffer[iRow][iCol].toString());
		m_txtNotes.setTypeface(m_face);
		return true;
	}

	/**
	 * Event X is relative to the touched button. The ACTION_DOWN value is kept in m_downXValue for
	 * ACTION_UP. The next month appears only when the finger moves left and lifts left of the
	 * button's left edge, and the previous month only when it moves right and lifts more than 100
	 * pixels to its right.
	 */
	public boolean onTouch(View v, MotionEvent e)
	{
		float m_currentX;
		
		switch(e.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			m_downXValue = e.getX();
			break;
		case MotionEvent.ACTION_UP:
			m_currentX = e.getX(); 
			if ( m_downXValue >  m_currentX)
			{

				if(m_currentX < 0)
				{
					ViewFlipper vf = (ViewFlipper)findViewById(R.id.flipview);
					vf.setInAnimation(AnimationUtils.loadAnimation(CalendarActivity.this,R.anim.alpha));	
					vf.setInAnimation(CalendarActivity.inFromRightAnimation());
					vf.setOutAnimation(CalendarActivity.outToLeftAnimation());
					vf.showNext();		
					displayNextMonth();
					displayDay();
				}
			}
			if ( m_downXValue < m_currentX)
			{			
				if(  m_currentX > 100 )
				{
					ViewFlipper vf = (ViewFlipper)findViewById(R.id.flipview);
					vf.setInAnimation(AnimationUtils.loadAnimation(CalendarActivity.this,R.anim.alpha));
					vf.setInAnimation(CalendarActivity.inFromLeftAnimation());
					vf.setOutAnimation(CalendarActivity.outToRightAnimation());
					vf.showPrevious();
					displayPreviousMonth();
					displayDay();
				}				
			}
			break;			
		}

		// Every touch records the button and is passed to the gesture detector; when the detector
		// returns false, the button's own handling still runs and delivers onClick and
		// onLongClick.
		m_btnSelected = (Button) v;
		return m_gestureDectector.onTouchEvent(e);
	}

	/**
	 * Slides in from one parent width to the right to its place in 200 ms, speeding up; paired
	 * with outToLeftAnimation for the next month.
	 */
	public static Animation inFromRightAnimation()
	{
		Animation inFromRight = new TranslateAnimation( TranslateAnimation.RELATIVE_TO_PARENT,  +1.0f, TranslateAnimation.RELATIVE_TO_PARENT,  0.0f, TranslateAnimation.RELATIVE_TO_PARENT,  0.0f,TranslateAnimation.RELATIVE_TO_PARENT,   0.0f);
		inFromRight.setDuration(200);
		inFromRight.setInterpolator(new AccelerateInterpolator());
		return inFromRight;
	}

	/**
	 * Slides out from its place to one parent width to the left in 200 ms.
	 */
	public static Animation outToLeftAnimation() 
	{
		Animation outtoLeft = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT,  0.0f,TranslateAnimation.RELATIVE_TO_PARENT, -1.0f,TranslateAnimation.RELATIVE_TO_PARENT,  0.0f,TranslateAnimation.RELATIVE_TO_PARENT,  0.0f);
		outtoLeft.setDuration(200);
		outtoLeft.setInterpolator(new AccelerateInterpolator());
		return outtoLeft;
	}

	/**
	 * Slides in from one parent width to the left; paired with outToRightAnimation for the
	 * previous month.
	 */
	public static Animation inFromLeftAnimation() 
	{
		Animation inFromLeft = new TranslateAnimation(	TranslateAnimation.RELATIVE_TO_PARENT,  -1.0f,TranslateAnimation.RELATIVE_TO_PARENT,   0.0f,TranslateAnimation.RELATIVE_TO_PARENT,  0.0f, TranslateAnimation.RELATIVE_TO_PARENT,   0.0f);
		inFromLeft.setDuration(200);
		inFromLeft.setInterpolator(new AccelerateInterpolator());
		return inFromLeft;
	}


	/**
	 * Slides out to one parent width to the right in 200 ms.
	 */
	public static Animation outToRightAnimation()
	{
		Animation outtoRight = new TranslateAnimation( TranslateAnimation.RELATIVE_TO_PARENT,  0.0f,TranslateAnimation.RELATIVE_TO_PARENT,  +1.0f,TranslateAnimation.RELATIVE_TO_PARENT,  0.0f,TranslateAnimation.RELATIVE_TO_PARENT,   0.0f);
		outtoRight.setDuration(200);
		outtoRight.setInterpolator(new AccelerateInterpolator());
		return outtoRight;
	}

	/**
	 * Only the double-tap callback acts. It relies on m_btnSelected, set by onTouch, and
	 * m_strPreviousSelection, set by onClick on the first tap.
	 */
	public void onCallBackGestureDetector()
	{	
		m_gestureDectector.setOnDoubleTapListener(new OnDoubleTapListener()
		{
			public boolean	 onDoubleTap(MotionEvent e)
			{
				// The match is by the button's displayed text, and the callback returns false
				// either way.
				if(  m_strPreviousSelection.equals(m_btnSelected.getText().toString() ))
				{
					onDoubleClickEvent();	
				}
				return false;
			}
			
			public boolean onDoubleTapEvent(MotionEvent arg0)
			{
				return false;
			}
			
			public boolean onSingleTapConfirmed(MotionEvent e)
			{
				return false;
			}										
		});		
	}
	
	
	/**
	 * Moves the highlight. The previously highlighted cell is redrawn plain first and then the
	 * clicked one is highlighted, which also refreshes the status label. Because the highlighting
	 * call comes last, clicking the same cell again leaves it highlighted.
	 */
	public void onClick(View v)
	{
		m_btnSelected = (Button) v;
		m_strPreviousSelection = m_btnSelected.getText().toString();
		m_pRowCol = (CalendarActivity) m_btnSelected.getTag();
		m_txtNotes.setTypeface(m_face);
		m_txtNotes.setText(m_notesBuffer[m_pRowCol.m_rowPosition][m_pRowCol.m_colPosition]);
		setDayButtonAttributes(m_iPrevSelectedDayRow, m_iPrevSelectedDayCol, false);
		setDayButtonAttributes(m_pRowCol.m_rowPosition, m_pRowCol.m_colPosition, true);
		m_iPrevSelectedDayRow = m_pRowCol.m_rowPosition;
		m_iPrevSelectedDayCol = m_pRowCol.m_colPosition;
	}

	/**
	 * Builds the tapped cell's date from the shown year, the cell's month (lenient, so -1 and 12
	 * roll over) and the number on the button. It formats the date as dd-MMM-yyyy, clears two
	 * CycleManager flags and opens NotesActivity with the date in the Date extra.
	 */
	public void onDoubleClickEvent()
	{

		CalendarActivity pRowCol = (CalendarActivity) m_btnSelected.getTag();
	    String selected_date;
		Calendar btnSelectedDt = Calendar.getInstance();
		btnSelectedDt.set(m_currentDate.get(Calendar.YEAR), m_monthBuffer[pRowCol.m_rowPosition][pRowCol.m_colPosition], Integer.parseInt(m_btnSelected.getText().toString()));
		btnSelectedDt.set(Calendar.HOUR_OF_DAY, 0);
		btnSelectedDt.set(Calendar.MINUTE, 0);
		btnSelectedDt.set(Calendar.SECOND, 0);
		btnSelectedDt.set(Calendar.MILLISECOND, 0);
		m_sdFormatter = new SimpleDateFormat("dd-MMM-yyyy");
		selected_date = m_sdFormatter.format(btnSelectedDt.getTime());
		CycleManager.getSingletonObject().setSaveReminders(false);
		CycleManager.getSingletonObject().setAllNotesActivity(false);
		Intent intent = new Intent(CalendarActivity.this, NotesActivity.class);
		intent.putExtra("Date",selected_date);
		startActivity(intent);

	}

	/**
	 * Vibrates for 100 ms, asks isDateOkForHistory how the pressed date may be used and shows a
	 * matching dialog. Status 0 shows an error with OK and help; 1, 2 and 4 offer setHistoryDate,
	 * 3 offers removeHistoryDate and 5 offers setEndDate. Each confirm redraws the grid and
	 * dismisses, and other codes show nothing. Returning true consumes the long press, so no click
	 * follows it.
	 */
	public boolean onLongClick(View v)
	{
		final Date dtSelDate;
		final Button btnSelected = (Button) v;
		m_pRowCol = (CalendarActivity) btnSelected.getTag();

		Vibrator v1 = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		v1.vibrate(100);
		Calendar calInstance = Calendar.getInstance();
		calInstance.set(m_currentDate.get(Calendar.YEAR), m_monthBuffer[m_pRowCol.m_rowPosition][m_pRowCol.m_colPosition], Integer.parseInt(btnSelected.getText().toString()));
		calInstance.set(Calendar.HOUR_OF_DAY, 0);
		calInstance.set(Calendar.MINUTE, 0);
		calInstance.set(Calendar.SECOND, 0);
		calInstance.set(Calendar.MILLISECOND, 0);
		dtSelDate = calInstance.getTime();

		final String selected_date;
		// A new dialog for each long press; the field keeps the latest one so onPause can dismiss
		// it.
		cycle_monitoring_dialog = new Dialog(CalendarActivity.this);
		cycle_monitoring_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		cycle_monitoring_dialog.getWindow().setBackgroundDrawableResource(R.drawable.img_monitoring_dialog);
		Context mContext1 = getApplicationContext();
		LayoutInflater inflater1 = (LayoutInflater) mContext1.getSystemService(LAYOUT_INFLATER_SERVICE);
		// The same layout is inflated twice: layout1 holds the confirm prompts and layout2 the
		// error with OK and help. Only one of them becomes the dialog content.
		View layout1 = inflater1.inflate(R.layout.custom_dialog1, (ViewGroup) findViewById(R.id.layout_root));
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		final TextView cycle_monitoring_dialog_desc = (TextView)layout1.findViewById(R.id.txt_dialog_desc);
		cycle_monitoring_dialog_desc.setTypeface(m_face);
		TextView txt_title_msg = (TextView)layout1.findViewById(R.id.txt_title_msg);
		txt_title_msg.setTypeface(m_faceHeader);
		final Button btnPositive = (Button)layout1.findViewById(R.id.btn_positive);
		btnPositive.setTypeface(m_face);

		final Button btnNegative = (Button)layout1.findViewById(R.id.btn_negative);
		btnNegative.setTypeface(m_face);
	
		Context mContext2 = getApplicationContext();
		LayoutInflater inflater2 = (LayoutInflater) mContext2.getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout2 = inflater2.inflate(R.layout.custom_dialog1, (ViewGroup) findViewById(R.id.layout_root));		
		TextView txt_title_msg1 = (TextView)layout2.findViewById(R.id.txt_title_msg);
		txt_title_msg1.setTypeface(m_faceHeader);
		final TextView error_cycle_monitoring_dialog_desc = (TextView)layout2.findViewById(R.id.txt_dialog_desc);
		error_cycle_monitoring_dialog_desc.setTypeface(m_face);
		final Button btnOk = (Button)layout2.findViewById(R.id.btn_positive);		
		btnOk.setTypeface(m_face);
		btnOk.setText(m_res.getString(R.string.btn_positive_text1));
		final Button btnFaq = (Button)layout2.findViewById(R.id.btn_negative);
		btnFaq.setTypeface(m_face);
		btnFaq.setText(m_res.getString(R.string.help_menu_text));		
		m_sdFormatter = new SimpleDateFormat("dd-MMM-yyyy");
		selected_date = m_sdFormatter.format(dtSelDate);
		// The status code decides the branch below; the date text is built first because every
		// branch shows it.
		int TRACKING_STATUS = CycleManager.getSingletonObject().isDateOkForHistory(dtSelDate);

		switch (TRACKING_STATUS)
		{
		case 0:

			txt_title_msg1.setText(m_res.getString(R.string.incorrect_start_date_dialog_title_text));
			txt_title_msg1.setPadding(0, 10, 0, 0);
			error_cycle_monitoring_dialog_desc.setText(Html.fromHtml(m_res.getString(R.string.incorrect_start_date_dialog_desc1) + 
					" " + selected_date + m_res.getString(R.string.punctuation_name_dot) + "<br>" + m_res.getString(R.string.incorrect_start_date_dialog_desc2)));	
			error_cycle_monitoring_dialog_desc.setPadding(20, 0, 20, 0);
			cycle_monitoring_dialog.setContentView(layout2);

			cycle_monitoring_dialog.show();
			btnOk.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{				
					cycle_monitoring_dialog.dismiss();
				}
			});
			btnFaq.setOnClickListener(new View.OnClickListener()
			{				
				public void onClick(View v)
				{
					CycleManager.getSingletonObject().setSaveReminders(false);
					Intent intentH = new Intent(CalendarActivity.this, HelpActivity.class);
					CalendarActivity.this.startActivity(intentH);	
					cycle_monitoring_dialog.dismiss();
				}
			});
		break;

		case 1:
			txt_title_msg.setText(m_res.getString(R.string.calendar_monitoring_dialog_title_text));
			
			// Only these exact small resolutions get the narrower side padding, 30 instead of 45.
			if( ( ( (dm.widthPixels == 240) && (dm.heightPixels == 320) )  || ( (dm.widthPixels == 240)&& (dm.heightPixels == 400) ) ) 
					|| ( (dm.widthPixels == 320 ) && (dm.heightPixels == 480) ) )
			{
				cycle_monitoring_dialog_desc.setPadding(30, 0, 30, 0);
				cycle_monitoring_dialog_desc.setText(Html.fromHtml(	m_res.getString(R.string.calendar_monitoring_dialog_desc_text)
						+ " " + selected_date + m_res.getString(R.string.punctuation_name_question)));
			}
			else
			{
				cycle_monitoring_dialog_desc.setPadding(45, 0, 45, 0);
				cycle_monitoring_dialog_desc.setText(Html.fromHtml(	m_res.getString(R.string.calendar_monitoring_dialog_desc_text)
						+ " " + selected_date + m_res.getString(R.string.punctuation_name_question)));
			}
			cycle_monitoring_dialog.setContentView(layout1);
			cycle_monitoring_dialog.show();
			btnPositive.setOnClickListener(new View.OnClickListener()
			{				
				public void onClick(View v)
				{
					// The grid is redrawn before dismissing, so the new history shows as soon as
					// the dialog closes.
					CycleManager.getSingletonObject().setHistoryDate(dtSelDate);
					displayDay();
					cycle_monitoring_dialog.dismiss();
				}
			});
			btnNegative.setOnClickListener(new View.OnClickListener()
			{				
				public void onClick(View v)
				{
					cycle_monitoring_dialog.dismiss();
				}
			});
		break;
		
		case 2:
			txt_title_msg.setText(m_res.getString(R.string.calendar_confirm_dialog_title));
			if( ( ( (dm.widthPixels == 240) && (dm.heightPixels == 320) )  || ( (dm.widthPixels == 240)&& (dm.heightPixels == 400) ) ) 
					|| ( (dm.widthPixels == 320 ) && (dm.heightPixels == 480) ) )
			{
				cycle_monitoring_dialog_desc.setPadding(30, 0, 30, 0);
			}
			else
			{
				cycle_monitoring_dialog_desc.setPadding(45, 0, 45, 0);
			}
			cycle_monitoring_dialog_desc.setText(Html.fromHtml(	m_res.getString(R.string.calendar_monitoring_dialog_desc_text)
					+ " " + selected_date + m_res.getString(R.string.punctuation_name_question)));
			cycle_monitoring_dialog.setContentView(layout1);
			cycle_monitoring_dialog.show();
			btnPositive.setOnClickListener(new View.OnClickListener()
			{				
				public void onClick(View v)
				{
					CycleManager.getSingletonObject().setHistoryDate(dtSelDate);
					displayDay();
					cycle_monitoring_dialog.dismiss();
				}
			});
			btnNegative.setOnClickListener(new View.OnClickListener()
			{				
				public void onClick(View v)
				{			
					cycle_monitoring_dialog.dismiss();
				}
			});
		break;

		case 3:
			txt_title_msg.setText(m_res.getString(R.string.calendar_delete_dialog_title_text));
			// The delete case tests a different set of sizes: 240×320, 240×400 and 240×432.
			if( ( ( (dm.widthPixels == 240) && (dm.heightPixels == 320) )  
					|| ( (dm.widthPixels == 240) && (dm.heightPixels == 400) ) 
					|| ( (dm.widthPixels == 240 ) && (dm.heightPixels == 432) ) ) )
			{
				cycle_monitoring_dialog_desc.setText(Html.fromHtml(	m_res.getString(R.string.calendar_delete_dialog_desc_text)
						+ " " + selected_date + m_res.getString(R.string.punctuation_name_question)));
				cycle_monitoring_dialog_desc.setPadding(20, 0, 20, 0);
			}		
			else
			{
				cycle_monitoring_dialog_desc.setText(Html.fromHtml(	m_res.getString(R.string.calendar_delete_dialog_desc_text)
						+ " " + selected_date + m_res.getString(R.string.punctuation_name_question)));
				cycle_monitoring_dialog_desc.setPadding(35, 0, 35, 0);
			}
			cycle_monitoring_dialog.setContentView(layout1);
			cycle_monitoring_dialog.show();
			btnPositive.setOnClickListener(new View.OnClickListener()
			{				
				public void onClick(View v)
				{
					// Removing the date is the only branch that takes history away; the redraw
					// shows the change.
					CycleManager.getSingletonObject().removeHistoryDate(dtSelDate);
					displayDay();
					cycle_monitoring_dialog.dismiss();
				}
			});
			btnNegative.setOnClickListener(new View.OnClickListener()
			{				
				public void onClick(View v)
				{
					cycle_monitoring_dialog.dismiss();
				}
			});
		break;

		case 4:
			txt_title_msg.setText(m_res.getString(R.string.calenadr_addhist_dialog_title_text));

			if( ( ( (dm.widthPixels == 240) && (dm.heightPixels == 320) )
					|| ( (dm.widthPixels == 240) && (dm.heightPixels == 400) ) 
					|| ( (dm.widthPixels == 240 ) && (dm.heightPixels == 432) ) ) )

			{
				cycle_monitoring_dialog_desc.setText(Html.fromHtml(m_res.getString(R.string.calenadr_addhist_dialog_desc_text) + 
						" " + selected_date + m_res.getString(R.string.punctuation_name_question)));
				cycle_monitoring_dialog_desc.setPadding(30, 0, 30, 0);
			}		
			else
			{
				cycle_monitoring_dialog_desc.setText(Html.fromHtml(m_res.getString(R.string.calenadr_addhist_dialog_desc_text) + 
						" " + selected_date + m_res.getString(R.string.punctuation_name_question)));
				cycle_monitoring_dialog_desc.setPadding(40, 0, 40, 0);
			}
			cycle_monitoring_dialog.setContentView(layout1);
			cycle_monitoring_dialog.show();
			btnPositive.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					CycleManager.getSingletonObject().setHistoryDate(dtSelDate);
					displayDay();
					cycle_monitoring_dialog.dismiss();
				}
			});
			btnNegative.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					cycle_monitoring_dialog.dismiss();
				}
			});

		break;

		case 5:

			txt_title_msg.setText(m_res.getString(R.string.calendar_monitoring_end_date_title_text));

			if( ( ( (dm.widthPixels == 240) && (dm.heightPixels == 320) )  || ( (dm.widthPixels == 240)&& (dm.heightPixels == 400) ) ) 
					|| ( (dm.widthPixels == 320 ) && (dm.heightPixels == 480) ) )
			{
				cycle_monitoring_dialog_desc.setPadding(30, 0, 30, 0);
				cycle_monitoring_dialog_desc.setText(Html.fromHtml(	m_res.getString(R.string.calendar_monitoring_end_date_desc_text)
					+ " " + selected_date + m_res.getString(R.string.punctuation_name_question)));
			}
			else
			{
				cycle_monitoring_dialog_desc.setPadding(45, 0, 45, 0);
				cycle_monitoring_dialog_desc.setText(Html.fromHtml(	m_res.getString(R.string.calendar_monitoring_end_date_desc_text)
					+ " " + selected_date + m_res.getString(R.string.punctuation_name_question)));
			}
			cycle_monitoring_dialog.setContentView(layout1);
			cycle_monitoring_dialog.show();
			btnPositive.setOnClickListener(new View.OnClickListener()
			{				
				public void onClick(View v)
				{
					// Setting the end date also redraws at once so the stage styling updates.
					CycleManager.getSingletonObject().setEndDate(dtSelDate);
					displayDay();	
					cycle_monitoring_dialog.dismiss();
				}
			});
			btnNegative.setOnClickListener(new View.OnClickListener()
			{				
				public void onClick(View v)
				{
					cycle_monitoring_dialog.dismiss();
				}
			});		
		break;	
		default:
		break;
		}
		return true;	
	}
	
	
	/**
	 * Touches outside the day buttons are not consumed by the activity; swipes are detected in
	 * onTouch instead.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{

		return false;
	}
	/**
	 * The gesture callbacks from here on return false or do nothing; the detector is kept for its
	 * double-tap listener.
	 */
	@Override
	public boolean onDown(MotionEvent e)
	{

		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) 
	{

		return false;
	}

	@Override
	public void onLongPress(MotionEvent e)
	{

		
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,float distanceY) 
	{

		return false;
	}


	@Override
	public void onShowPress(MotionEvent e)
	{


	}




	@Override
	public boolean onSingleTapUp(MotionEvent e) 
	{
		
		return false;
	}

	
}
