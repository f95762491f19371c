/*
 * Screen for editing the reminder text and five alert switches, all kept on the CycleManager
 * singleton. Each checkbox click copies its state straight into CycleManager, while the reminder
 * text is stored on Enter, on back and on pause. On pause, the back-pressed and save-reminders
 * flags decide whether the password is shown next time and whether the text is stored and alerts
 * are scheduled on the device; the reminders are then always written to file. Entering sets
 * save-reminders to true, while back and every navigation entry in the inherited menu set it to
 * false, so only other ways of leaving trigger scheduling.
 */
package in.ralnolin.lovecycles;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

public class RemindersActivity extends OptionsActivity
{
	private CheckBox m_pCheckEnableNextCycleAlert;
	private CheckBox m_pCheckEnableSafeAlert;	
	private CheckBox m_pCheckEnableUnsafeAlert;	
	private CheckBox m_pCheckEnableFertileAlert;
	private CheckBox m_pCheckEnablePMSAlert;
	
	private EditText m_inputEditText;
	/**
	 * Set in onCreate before initialize runs; the pause, back and Enter handlers read the default
	 * reminder string from it.
	 */
	private Resources m_res = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.reminders_activity);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

		m_res = getResources();
		m_pCheckEnableNextCycleAlert = (CheckBox) findViewById(R.id.pCheckEnableNextCycleAlert);
		m_pCheckEnableSafeAlert = (CheckBox) findViewById(R.id.pCheckEnableSafeAlert);
		m_pCheckEnableUnsafeAlert = (CheckBox) findViewById(R.id.pCheckEnableUnsafeAlert);
		m_pCheckEnableFertileAlert = (CheckBox) findViewById(R.id.pCheckEnableFertileAlert);
		m_pCheckEnablePMSAlert = (CheckBox) findViewById(R.id.pCheckEnablePMSAlert);
		
		m_inputEditText = (EditText) findViewById(R.id.input_edit_text);		
		// Print the previous reminder text.
		m_inputEditText.setText(CycleManager.getSingletonObject().getReminderText());		
		// Puts the cursor after the restored text so typing appends to it.
		m_inputEditText.setSelection(m_inputEditText.getText().length());		
		m_inputEditText.setOnKeyListener(m_inputEditTextOnKeyListener);
				
		m_pCheckEnableNextCycleAlert.setOnClickListener(m_pCheckEnableNextCycleAlertOnClickListener);
		m_pCheckEnableSafeAlert.setOnClickListener(m_pCheckEnableSafeAlertOnClickListener);
		m_pCheckEnableUnsafeAlert.setOnClickListener(m_pCheckEnableUnsafeAlertOnClickListener);
		m_pCheckEnableFertileAlert.setOnClickListener(m_pCheckEnableFertileAlertOnClickListener);
		m_pCheckEnablePMSAlert.setOnClickListener(m_pCheckEnablePMSAlertOnClickListener);
		
		// Must run after the field and checkboxes are looked up, since it sets their fonts and
		// checked states.
		initialize();
		
		RelativeLayout layoutReminder = (RelativeLayout) findViewById(R.id.layout_reminder);
		layoutReminder.setOnTouchListener(new View.OnTouchListener() 
		{			
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				// Any touch on the background hides the soft keyboard. Returning false leaves the
				// touch unconsumed.
				InputMethodManager imm=(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	            imm.hideSoftInputFromWindow(m_inputEditText.getWindowToken(),0);
	            return false;
			}
		});
		
		// Starting values for this visit: not left by back, and reminders saved on pause unless
		// back or a menu entry clears the flag.
		CycleManager.getSingletonObject().setBackPressed(false);
		CycleManager.getSingletonObject().setSaveReminders(true);

	}

	/**
	 * Applies the header and body fonts, renders the HTML title and sets each checkbox from the
	 * alert value stored in CycleManager, so the screen opens showing the saved choices.
	 */
	public void initialize()
	{
		final Typeface faceHdr = Typeface.createFromAsset(getAssets(), "fonts/Peasnow.otf");
		TextView txt_header = (TextView) findViewById(R.id.txt_header);
		txt_header.setTypeface(faceHdr);
		
		Typeface face = Typeface.createFromAsset(getAssets(), "fonts/Cicle Semi.otf");
		final TextView txtTitle = (TextView) findViewById(R.id.txt_title);
		txtTitle.setText(Html.fromHtml(m_res.getString(R.string.txt_reminder_title)));
		txtTitle.setTypeface(face);
		
		m_inputEditText.setTypeface(face);
		m_pCheckEnableNextCycleAlert.setTypeface(face);
		m_pCheckEnableSafeAlert.setTypeface(face);
		m_pCheckEnableUnsafeAlert.setTypeface(face);
		m_pCheckEnableFertileAlert.setTypeface(face);
		m_pCheckEnablePMSAlert.setTypeface(face);
		
		boolean bAlertVal;
		
		bAlertVal = CycleManager.getSingletonObject().getNextCycleAlert();
		m_pCheckEnableNextCycleAlert.setChecked(bAlertVal);
		
		bAlertVal = CycleManager.getSingletonObject().getSafeAlert();
		m_pCheckEnableSafeAlert.setChecked(bAlertVal);		
		

		bAlertVal = CycleManager.getSingletonObject().getUnsafeAlert();
		m_pCheckEnableUnsafeAlert.setChecked(bAlertVal);			
		
		bAlertVal = CycleManager.getSingletonObject().getFertileAlert();
		m_pCheckEnableFertileAlert.setChecked(bAlertVal);
		
		bAlertVal = CycleManager.getSingletonObject().getPMSAlert();
		m_pCheckEnablePMSAlert.setChecked(bAlertVal);	
	}
    
    public void onStart() 
    {    	
        super.onStart();
        EasyTracker.getInstance().activityStart(this);
    }
    
    public void onStop() 
    {
        super.onStop();
        EasyTracker.getInstance().activityStop(this);
        // Finishing on stop means the next visit builds the screen again from CycleManager instead
        // of resuming this one.
        finish();
    }
	
	@Override
	public void onPause() 
	{
		super.onPause();
		// The password is marked to be shown next time only when the exit was not a back press.
		// Because onBackPressed sets the flag before finish, a back press turns password display
		// off.
		if(CycleManager.getSingletonObject().getBackPressed())
		{
			CycleManager.getSingletonObject().setShowPassword(false);
		}
		else
		{
			CycleManager.getSingletonObject().setShowPassword(true);
		}			
		
		// With a password enabled, the screen also finishes on every pause, so it is never resumed
		// from the background.
		if(CycleManager.getSingletonObject().getPassWordEnabled())		
		{
			finish();
		}

		if(CycleManager.getSingletonObject().getSaveReminders())
		{
			// An empty field is stored as the default text from resources rather than as an empty
			// string.
			if(m_inputEditText.getText().toString().equals(""))
			{
				CycleManager.getSingletonObject().setReminderText(m_res.getString(R.string.input_edit_text));
			}
			else
			{
				CycleManager.getSingletonObject().setReminderText(m_inputEditText.getText().toString());
			}
				

			// Alerts are scheduled only when saving is enabled, and only after the text has been
			// updated.
			CycleManager.getSingletonObject().setAlertOnDevice(RemindersActivity.this);
		}			
		
		// Written to file on every pause, whether or not the save branch ran.
		CycleManager.getSingletonObject().writeRemindersToFile(RemindersActivity.this, false);		
		
	}	
	
	/**
	 * Stores the text the same way as onPause. It then sets the flags so the pause after finish
	 * skips saving and alert scheduling and turns password display off. It also clears the
	 * start-up dialog flag.
	 */
	@Override
	public void onBackPressed()
	{
		if(m_inputEditText.getText().toString().equals(""))
		{
			CycleManager.getSingletonObject().setReminderText(m_res.getString(R.string.input_edit_text));
		}
		else
		{
			CycleManager.getSingletonObject().setReminderText(m_inputEditText.getText().toString());
		}
		
		CycleManager.getSingletonObject().setBackPressed(true);
		CycleManager.getSingletonObject().setShowStartUpDialog(false);
		CycleManager.getSingletonObject().setSaveReminders(false);
		finish();		
		
		
	}
	
	/**
	 * On an Enter key-down, an empty field is refilled with the default text with the cursor at
	 * its end, while other text is stored in CycleManager at once. Returning false lets the field
	 * process the key as usual.
	 */
	View.OnKeyListener m_inputEditTextOnKeyListener = new View.OnKeyListener()
	{		
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event)
		{
			if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER))
			{
				if(m_inputEditText.getText().toString().equals(""))
				{
					m_inputEditText.setText(m_res.getString(R.string.input_edit_text));
					m_inputEditText.setSelection(m_inputEditText.getText().length());
				}				
				else
				{
					CycleManager.getSingletonObject().setReminderText(m_inputEditText.getText().toString());				
				}		
				
			}
			return false;
		}
	};
	
	/**
	 * Copies this checkbox's new checked state into CycleManager. The else-if tests the negation
	 * of the first test, so one of the two branches always runs. The other four listeners do the
	 * same for their own alerts.
	 */
	View.OnClickListener m_pCheckEnableNextCycleAlertOnClickListener = new View.OnClickListener()
	{				
		@Override
		public void onClick(View v) {
			if(m_pCheckEnableNextCycleAlert.isChecked())
			{			
				CycleManager.getSingletonObject().setNextCycleAlert(true);				
			}
			else if(!m_pCheckEnableNextCycleAlert.isChecked())
			{			
				CycleManager.getSingletonObject().setNextCycleAlert(false);
			}
		}
	};
	
	View.OnClickListener m_pCheckEnableSafeAlertOnClickListener = new View.OnClickListener()
	{				
		@Override
		public void onClick(View v) {
			if(m_pCheckEnableSafeAlert.isChecked())
			{			
				CycleManager.getSingletonObject().setSafeAlert(true);
			}
			else if(!m_pCheckEnableSafeAlert.isChecked())
			{						
				CycleManager.getSingletonObject().setSafeAlert(false);

			}
		}
	};
	
	View.OnClickListener m_pCheckEnableUnsafeAlertOnClickListener = new View.OnClickListener()
	{				
		@Override
		public void onClick(View v) {
			if(m_pCheckEnableUnsafeAlert.isChecked())
			{			
				CycleManager.getSingletonObject().setUnsafeAlert(true);		
			}
			else if(!m_pCheckEnableUnsafeAlert.isChecked())
			{						
				CycleManager.getSingletonObject().setUnsafeAlert(false);	
			}
		}
	};
	
	View.OnClickListener m_pCheckEnableFertileAlertOnClickListener = new View.OnClickListener()
	{				
		@Override
		public void onClick(View v) {
			if(m_pCheckEnableFertileAlert.isChecked())
			{			
				CycleManager.getSingletonObject().setFertileAlert(true);
			}
			else if(!m_pCheckEnableFertileAlert.isChecked())
			{						
				CycleManager.getSingletonObject().setFertileAlert(false);		
			}
		}
	};
	
	View.OnClickListener m_pCheckEnablePMSAlertOnClickListener = new View.OnClickListener()
	{				
		@Override
		public void onClick(View v) {
			if(m_pCheckEnablePMSAlert.isChecked())
			{			
				CycleManager.getSingletonObject().setPMSAlert(true);
			}
			else if(!m_pCheckEnablePMSAlert.isChecked())
			{						
				CycleManager.getSingletonObject().setPMSAlert(false);
			}
		}
	};

}
