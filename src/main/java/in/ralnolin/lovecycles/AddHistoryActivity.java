/*
 * A screen for entering a past cycle start date with a date picker; it always finishes when
 * paused. Save turns the picked day into a midnight date and asks CycleManager.isDateOkForHistory
 * for a status. Statuses 1, 2 and 4 store the date. Status 5 asks whether to store it as the end
 * date instead, and 0 and 3 show an error dialog with a help button. It shares CycleManager's
 * backPressed and saveReminders flags with the tab screen. In-app exits set backPressed so onPause
 * does not arm the password screen, and saveReminders decides whether onPause calls
 * setAlertOnDevice.
 */
package in.ralnolin.lovecycles;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AddHistoryActivity extends OptionsActivity implements Utilities
{
	private DatePicker m_datePicker;
	private Button m_buttonYes;
	private Button m_buttonNo;
	private Resources m_res;
	/**
	 * Header font is used for titles, and m_face is used for buttons and dialog body text.
	 */
	private Typeface m_faceHeader;
	private Typeface m_face;
	/**
	 * The last dialog built by the save listener, kept only so onPause can dismiss it.
	 */
	private Dialog m_histDialog;
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.add_history_activity);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);		
		m_res = getResources();
		
		m_faceHeader = Typeface.createFromAsset(getAssets(),"fonts/Peasnow.otf");
		m_face = Typeface.createFromAsset(getAssets(),"fonts/Cicle Semi.otf");
		
		m_datePicker = (DatePicker)findViewById(R.id.dt_picker);
		setDisabledTextViews(m_datePicker);
		
		TextView text_view = (TextView)findViewById(R.id.text_view);
		text_view.setTypeface(m_faceHeader);
		
		m_buttonYes  = (Button)findViewById(R.id.but_save);
		m_buttonYes.setTypeface(m_face);
		m_buttonNo  = (Button)findViewById(R.id.but_cancel);
		m_buttonNo.setTypeface(m_face);
		
		m_buttonYes.setOnClickListener(m_btnSaveOnClickListener);
		m_buttonNo.setOnClickListener(m_btnCancelOnClickListener);
		
		// Defaults for this screen: a pause with no in-app exit arms the password screen and
		// schedules reminders.
		CycleManager.getSingletonObject().setBackPressed(false);
		CycleManager.getSingletonObject().setSaveReminders(true);
	}
	
	@Override
    public void onStart() 
    {
        super.onStart();
        
        EasyTracker.getInstance().activityStart(this);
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
		// Same flag handling as the tab screen: only exits not marked by backPressed arm the
		// password screen.
		if(CycleManager.getSingletonObject().getBackPressed() == true)
		{			
			CycleManager.getSingletonObject().setShowPassword(false);			
		}
		else 
		{
			CycleManager.getSingletonObject().setShowPassword(true);
		}
		
		if(CycleManager.getSingletonObject().getSaveReminders())
		{
			CycleManager.getSingletonObject().setAlertOnDevice(this);
		}
		
		// Reminders are written on every pause, whatever saveReminders holds.
		CycleManager.getSingletonObject().writeRemindersToFile(this,false);
		
		// The screen never survives a pause; any pause, including opening the help screen, closes
		// it, with the dialog that is showing, if any.
		if(m_histDialog != null)
			m_histDialog.dismiss();
		this.finish();				
	}	
	
	View.OnClickListener m_btnSaveOnClickListener  = new View.OnClickListener() 
	{		
		public void onClick(View arg0) 
		{
			CycleManager.getSingletonObject().setShowStartUpDialog(false);
			Calendar calDtSelDate = Calendar.getInstance();			
			// Calendar.getInstance() carries the current time, and set(y,m,d) keeps it, so the
			// time fields are zeroed next. For example, a pick made at 14:32:10.250 becomes that
			// day at 00:00:00.000. DatePicker months are 0-based, like Calendar's.
			calDtSelDate.set(m_datePicker.getYear(),m_datePicker.getMonth(),m_datePicker.getDayOfMonth());
			calDtSelDate.set(Calendar.HOUR_OF_DAY, 0);
			calDtSelDate.set(Calendar.MINUTE, 0);
			calDtSelDate.set(Calendar.SECOND, 0);
			calDtSelDate.set(Calendar.MILLISECOND, 0);
			// A new dialog and layout are built on every click, even when the status needs no
			// dialog. m_histDialog then always points at the latest one.
			final Dialog addnew_hist_dialog = new Dialog(AddHistoryActivity.this);
			m_histDialog = addnew_hist_dialog;
			addnew_hist_dialog.getWindow();
			addnew_hist_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			addnew_hist_dialog.getWindow().setBackgroundDrawableResource(R.drawable.img_monitoring_dialog);
			
			Context mContext = getApplicationContext();
			   LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(LAYOUT_INFLATER_SERVICE);
			   View layout = inflater.inflate(R.layout.custom_dialog1, (ViewGroup) findViewById(R.id.layout_root));
			
			final Date dtSelDate = calDtSelDate.getTime();
			
			SimpleDateFormat m_sdFormatter;
			// Day, abbreviated month name in the default locale and four-digit year, used only in
			// dialog text.
			m_sdFormatter = new SimpleDateFormat("dd-MMM-yyyy");
			final String selected_date = m_sdFormatter.format(dtSelDate);
			
			// A status outside 0–5 matches no branch, so nothing happens and the screen stays
			// open.
			int TRACKING_STATUS = CycleManager.getSingletonObject().isDateOkForHistory(dtSelDate);
			
			if(TRACKING_STATUS == 1 || TRACKING_STATUS == 2 || TRACKING_STATUS == 4)
			{				
				// If setHistoryDate returns false, nothing is shown and the screen stays open.
				if(CycleManager.getSingletonObject().setHistoryDate(dtSelDate))
				{	
					// Marks the exit as in-app, so the onPause that follows does not arm the
					// password screen. Paths that keep the screen open leave it unset.
					CycleManager.getSingletonObject().setBackPressed(true);
					CycleManager.getSingletonObject().setSaveReminders(false);
					// Both the history and end-date files are written before finishing, and
					// reminders are skipped because saveReminders is now false.
					CycleManager.getSingletonObject().writeHistoryDateToFile(AddHistoryActivity.this,false);
					CycleManager.getSingletonObject().writeEndDateToFile(AddHistoryActivity.this,false);					
					AddHistoryActivity.this.finish();
				}			
			}
			else if(TRACKING_STATUS == 5)
			{
				 // Confirmation dialog text joins the description, a space, the formatted date and
				 // question punctuation, then passes through Html.fromHtml.
				 TextView txt_title_msg_error = (TextView)layout.findViewById(R.id.txt_title_msg);
				 txt_title_msg_error.setPadding(0, 10, 0, 0);
				 txt_title_msg_error.setTypeface(m_faceHeader);
				 txt_title_msg_error.setText(m_res.getString(R.string.calendar_monitoring_end_date_title_text));
				
				 TextView addnew_hist_dialog_desc_error = (TextView)layout.findViewById(R.id.txt_dialog_desc);
				 addnew_hist_dialog_desc_error.setTypeface(m_face);
				 addnew_hist_dialog_desc_error.setText(Html.fromHtml(m_res.getString(R.string.calendar_monitoring_end_date_desc_text) 
						 															+ " "	 + selected_date
						 															+ m_res.getString(R.string.punctuation_name_question)));				 				 
				 addnew_hist_dialog_desc_error.setPadding(20, 5, 20, 0);
				 
				 final Button btnYes = (Button)layout.findViewById(R.id.btn_positive);
				 btnYes.setTypeface(m_face);
				 btnYes.setText(m_res.getString(R.string.btn_positive_text1));				 
				 final Button btnNo = (Button)layout.findViewById(R.id.btn_negative);
				 btnNo.setTypeface(m_face);
				 btnNo.setText(m_res.getString(R.string.btn_negative_text));
				
				 addnew_hist_dialog.setContentView(layout);
				 addnew_hist_dialog.show();
				
				 btnYes.setOnClickListener(new View.OnClickListener() 
				 {					
					public void onClick(View v) 
					{
						// Yes stores the picked day as the end date and writes only the end-date
						// file. saveReminders stays true, so the onPause after finish still
						// schedules reminders.
						CycleManager.getSingletonObject().setBackPressed(true);
						CycleManager.getSingletonObject().setEndDate(dtSelDate);
						CycleManager.getSingletonObject().writeEndDateToFile(AddHistoryActivity.this,false);						
						AddHistoryActivity.this.finish();
						addnew_hist_dialog.dismiss();
					}				
				});
				 
				btnNo.setOnClickListener(new View.OnClickListener() 
				 {					
					public void onClick(View v) 
					{
						// No just closes the dialog, leaving the picker open for another choice.
						addnew_hist_dialog.dismiss();
					}				
				});
			}
			else if(TRACKING_STATUS == 0)
			{
				TextView txt_title_msg_error = (TextView)layout.findViewById(R.id.txt_title_msg);
				txt_title_msg_error.setPadding(0, 10, 0, 0);
				txt_title_msg_error.setTypeface(m_faceHeader);				
				
				TextView addnew_hist_dialog_desc_error = (TextView)layout.findViewById(R.id.txt_dialog_desc);
				addnew_hist_dialog_desc_error.setTypeface(m_face);
				// The "<br>" becomes a line break only because the text goes through
				// Html.fromHtml.
				addnew_hist_dialog_desc_error.setText(Html.fromHtml(
						 	m_res.getString(R.string.incorrect_start_date_dialog_desc1) + " "	 + selected_date
						 	+ m_res.getString(R.string.punctuation_name_dot) + "<br>"  + m_res.getString(R.string.incorrect_start_date_dialog_desc3)));
				txt_title_msg_error.setText(m_res.getString(R.string.hist_incorrect_start_date_dialog_title_text));
				addnew_hist_dialog_desc_error.setPadding(20, 5, 20, 0);
				
				final Button btnOk = (Button)layout.findViewById(R.id.btn_positive);
				btnOk.setTypeface(m_face);
				btnOk.setText(m_res.getString(R.string.btn_positive_text1));
				final Button btnFaq = (Button)layout.findViewById(R.id.btn_negative);
				btnFaq.setTypeface(m_face);
				btnFaq.setText(m_res.getString(R.string.help_menu_text));
				
				addnew_hist_dialog.setContentView(layout);
				addnew_hist_dialog.show();
				
				btnOk.setOnClickListener(new View.OnClickListener() 
				 {					
					public void onClick(View v) 
					{
						addnew_hist_dialog.dismiss();
					}				
				});
				 
				btnFaq.setOnClickListener(new View.OnClickListener() 
				 {					
					public void onClick(View v) 
					{
						// Help clears saveReminders and marks the exit as in-app before starting
						// HelpActivity. The pause that follows then finishes this screen, so
						// leaving help does not return here.
						CycleManager.getSingletonObject().setSaveReminders(false);
						CycleManager.getSingletonObject().setBackPressed(true);
						Intent intentH = new Intent(AddHistoryActivity.this,HelpActivity.class);
				        startActivity(intentH);				        
				        addnew_hist_dialog.dismiss();
					}				
				});
			}
			else if(TRACKING_STATUS == 3)
			{				
				// Same dialog as status 0 but with fixed text and no date. The title padding is
				// left at the layout's value, since the layout is inflated fresh on each click.
				TextView txt_title_msg_error = (TextView)layout.findViewById(R.id.txt_title_msg);
				txt_title_msg_error.setTypeface(m_faceHeader);				
				
				TextView addnew_hist_dialog_desc_error = (TextView)layout.findViewById(R.id.txt_dialog_desc);
				addnew_hist_dialog_desc_error.setTypeface(m_face);
				addnew_hist_dialog_desc_error.setText(m_res.getString(R.string.addhist_dialog_desc_text2));
				txt_title_msg_error.setText(m_res.getString(R.string.addhist_dialog_title_text2));
				addnew_hist_dialog_desc_error.setPadding(20, 5, 20, 0);
				
				final Button btnOk = (Button)layout.findViewById(R.id.btn_positive);
				btnOk.setTypeface(m_face);
				btnOk.setText(m_res.getString(R.string.btn_positive_text1));
				final Button btnFaq = (Button)layout.findViewById(R.id.btn_negative);
				btnFaq.setTypeface(m_face);
				btnFaq.setText(m_res.getString(R.string.help_menu_text));
				
				addnew_hist_dialog.setContentView(layout);
				addnew_hist_dialog.show();
				
				btnOk.setOnClickListener(new View.OnClickListener() 
				 {					
					public void onClick(View v) 
					{
						 addnew_hist_dialog.dismiss();
					}				
				});
				 
				btnFaq.setOnClickListener(new View.OnClickListener() 
				 {					
					public void onClick(View v) 
					{
						CycleManager.getSingletonObject().setSaveReminders(false);
						CycleManager.getSingletonObject().setBackPressed(true);
						Intent intentH = new Intent(AddHistoryActivity.this,HelpActivity.class);
				        startActivity(intentH);				        
				        addnew_hist_dialog.dismiss();
					}				
				});
			}			
		}
	};
	
	
	
	View.OnClickListener m_btnCancelOnClickListener = new View.OnClickListener() 
	{		
		public void onClick(View arg0) 
		{
			// Cancel shares the back-button path, so both exits set the same flags.
			onBackPressed();
		}
	};
	
	@Override
	public void onBackPressed()
	{
		// backPressed stops the password screen, showStartUpDialog false lets a screen that checks
		// it use the fade transition, and saveReminders false makes onPause skip setAlertOnDevice.
		CycleManager.getSingletonObject().setBackPressed(true);
		CycleManager.getSingletonObject().setShowStartUpDialog(false);
		CycleManager.getSingletonObject().setSaveReminders(false);
		AddHistoryActivity.this.finish();
	}
	
	/* disables every text field inside the given view tree, e.g. the date picker's inputs */
	private void setDisabledTextViews(final ViewGroup dp) 
	{
	    // Recurses into nested groups, so a TextView two levels deep inside the picker is disabled
	    // too. Other leaf views are left unchanged.
	    final int n = dp.getChildCount();
	    for (int x=0 ; x<n ; x++) 
	    { 
	        final View v = dp.getChildAt(x);
	         if (v instanceof TextView)
	            v.setEnabled(false);
	         else if (v instanceof ViewGroup)
	            setDisabledTextViews((ViewGroup)v);
	    }
	}
}
