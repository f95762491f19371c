/*
 * Lists the stored temperature records, one row per date, showing the date, the value, a
 * cycle-stage colour badge and a bar whose length scales the value between the stored minimum and
 * maximum. displayTemps copies up to 200 records from the CycleManager singleton into three
 * parallel arrays of dates, values and stage codes, then builds a new AllTempsAdapter that reads
 * them by row position. Tapping a row, or confirming a date in the dialog opened by the add
 * button, starts NotesActivity with that date formatted as dd-MMM-yyyy in the "Date" extra. The
 * list is rebuilt in onCreate and again on every onResume.
 */
package in.ralnolin.lovecycles;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AllTempsActivity extends OptionsActivity implements Utilities 
{
	private Resources 			m_res;
	private Typeface 			m_face;
	private Typeface 			m_faceHeader;
	/**
	 * Reused for each date picked in the dialog; initialize zeroes its time fields once, and
	 * set(year, month, day) leaves them untouched.
	 */
	private Calendar			m_cal;
	private Button				m_btnAddTemp;
	private TextView			txtFooter;
	/**
	 * Shared by the list rows and the date picker, so NotesActivity gets the same day, short month
	 * name and four-digit year text from either path; with no locale given, the month name follows
	 * the default locale.
	 */
	private SimpleDateFormat 	formator;
	/**
	 * m_tempsDisplay, m_tempsdateDisplay and m_enStage are filled together in displayTemps, so
	 * index i in each refers to the same record.
	 */
	private String[] m_tempsDisplay;			
	private String[] m_tempsdateDisplay;			
	private ListView m_allTempsList;
	/**
	 * The adapter reads this array straight from the activity, not through its own fields, so it
	 * must stay the same length as the arrays passed to the adapter.
	 */
	private int[] m_enStage;
	
	private AllTempsAdapter m_adapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{			
		super.onCreate(savedInstanceState);
		
		// Android requires window features to be requested before setContentView, or it throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.all_temp_activity);
        
		// Must be set before initialize, which reads the add button's label through it.
		m_res = getResources();
		
		// Initialize All the Controls on this page
		initialize();
		// Displaying All the Temps
		displayTemps();
	}
	
	@Override
	public void onResume() 
	{		
		super.onResume();
		//Animation for Activity Switch
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);	
        // onResume also runs right after onCreate, so the list is built twice at launch, and it is
        // rebuilt each time the screen returns to the foreground.
        displayTemps();
	}
	
	@Override
	public void onStart() 
	{	
		super.onStart();
		// Paired with activityStop in onStop so analytics sees each visible period of this screen.
		EasyTracker.getInstance().activityStart(this);
	}
	
	@Override
	public void onStop() 
	{	
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}
	
	@Override
	public void onBackPressed()
	{
		// Sets shared CycleManager flags for other screens to read, then closes this one.
		CycleManager.getSingletonObject().setBackPressed(true);
		CycleManager.getSingletonObject().setShowStartUpDialog(false);
		CycleManager.getSingletonObject().setSaveReminders(false);
		finish();
	}
	
	/* Initializing the Components. */
	public void initialize()
	{
		m_face = Typeface.createFromAsset(getAssets(), "fonts/Cicle Semi.otf");

		// This header face is used only for the date-picker dialog title.
		m_faceHeader = Typeface.createFromAsset(getAssets(), "fonts/Peasnow.otf");
				
		m_cal = Calendar.getInstance();
		
		// Midnight is fixed once here because the dialog later changes only the year, month and
		// day of this calendar.
		m_cal.set(Calendar.HOUR_OF_DAY, 0);
		m_cal.set(Calendar.MINUTE, 0);
		m_cal.set(Calendar.SECOND, 0);
		m_cal.set(Calendar.MILLISECOND, 0);
		
		formator = new SimpleDateFormat("dd-MMM-yyyy");
		
		txtFooter = (TextView)findViewById(R.id.txt_footer);
		txtFooter.setTypeface(m_face);
		
		m_btnAddTemp = (Button)findViewById(R.id.btn_add_temp);
		 // fromHtml lets markup inside the string resource render as styled text on the button.
		 m_btnAddTemp.setText(Html.fromHtml(m_res.getString(R.string.history_but_add_new_text)));
		m_btnAddTemp.setTypeface(m_face);
		
		m_btnAddTemp.setOnClickListener(new View.OnClickListener() 
		{			
			@Override
			public void onClick(View v) 
			{	
				//Displaying the selected date and Notes page displayed for addition/edition
				displayDatepickerDialog();
			}
		});		
	}
	
	/**
	 * Builds and shows a custom date-picker dialog; OK formats the picked date and opens
	 * NotesActivity for it, and Cancel only dismisses.
	 */
	public void displayDatepickerDialog()
	{
		final Dialog datePickerDialog = new Dialog(this);
		datePickerDialog.getWindow();
		// As with the activity, the title-less feature has to be requested before setContentView
		// on the dialog.
		datePickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		datePickerDialog.getWindow().setBackgroundDrawableResource(R.drawable.img_monitoring_dialog);
		LayoutInflater inflater = (LayoutInflater)this.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.datepicker_custom_dialog, (ViewGroup)findViewById(R.id.layout_root));
		
		TextView txt_title_msg=(TextView)layout.findViewById(R.id.txt_title_msg);
		txt_title_msg.setTypeface(m_faceHeader);
		final DatePicker datetPicker = (DatePicker) layout.findViewById(R.id.date_picker);
		// Leaves the picker usable only through its step controls, because typing into its fields
		// is disabled.
		setDisabledTextViews(datetPicker);
		final Button btnPositive = (Button) layout.findViewById(R.id.btn_positive);
		btnPositive.setTypeface(m_face);
		final Button btnNegative = (Button) layout.findViewById( R.id.btn_negative);
		btnNegative.setTypeface(m_face);
	
		datePickerDialog.setContentView(layout);
		datePickerDialog.show();
		
		btnPositive.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)  
			{ 
				// DatePicker months are zero-based like Calendar months, so they pass through
				// unchanged.
				m_cal.set(datetPicker.getYear(), datetPicker.getMonth(), datetPicker.getDayOfMonth());
				Date date = m_cal.getTime();
				String selectedDate = formator.format(date);
				Intent intent = new Intent(AllTempsActivity.this, NotesActivity.class);
				intent.putExtra("Date",selectedDate);
				startActivity(intent);	
				CycleManager.getSingletonObject().setSaveReminders(false);
				CycleManager.getSingletonObject().setOnStopActivity(false);
				datePickerDialog.dismiss();
			}
		});
		
		btnNegative.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)  
			{ 
				datePickerDialog.dismiss();
			}
		});
	}
	/**
	 * Walks the view tree depth-first and disables every TextView; EditText is a TextView
	 * subclass, so the picker's editable fields are caught too.
	 */
	private void setDisabledTextViews(ViewGroup dp) 
	{
		int n = dp.getChildCount();
		for (int x = 0; x < n; x++) 
		{
		    View v = dp.getChildAt(x);
		    if (v instanceof TextView)
		    {
		        ((TextView)v).setEnabled(false);
		    } 
		    else if (v instanceof ViewGroup)
		    {
		        setDisabledTextViews((ViewGroup)v);
		    }
		}
	}
	/*Function to display all the Temps saved by the User*/ 
	public void displayTemps()
	{		
		int iTempCount = CycleManager.getSingletonObject().getTempCount();
		txtFooter.setText("");
		// With zero records the footer shows one message, with more than 200 the count is capped
		// and another message shows, and otherwise the footer is blank.
		if(iTempCount == 0)
		{
			txtFooter.setText(m_res.getString(R.string.txt_footer1));
		}
		else if(iTempCount > 200)
		{
			iTempCount = 200;
			txtFooter.setText(m_res.getString(R.string.txt_footer));
		}
		else
		{
			txtFooter.setText("");
		}
		
		// Sized to the capped count, so zero records give empty arrays and an empty list.
		m_tempsdateDisplay = new String[iTempCount];		
		m_tempsDisplay = new String[iTempCount];
		m_enStage = new int[iTempCount];
		
		// Obtain the records till the max number specified and populating all lists
		for(int i=0; i<iTempCount; i++)
		{
			m_tempsdateDisplay[i] = "";
			Date dtTempDate = CycleManager.getSingletonObject().getTempDate(i);
			
			// The stage code is looked up by the record's date and later chooses the row's badge
			// colour.
			m_enStage[i] = CycleManager.getSingletonObject().getCycleStage(dtTempDate);
			m_tempsdateDisplay[i] = formator.format(dtTempDate.getTime());
			
			m_tempsDisplay[i] = "";
			m_tempsDisplay[i] = CycleManager.getSingletonObject().getTemp(dtTempDate);
		}
		// Set the temp date details using custom adapter
		m_adapter = new AllTempsAdapter(AllTempsActivity.this, m_tempsdateDisplay, m_tempsDisplay);
		
		// A new adapter replaces the old one on each call, so the list always shows the newest
		// snapshot of the arrays.
		m_allTempsList = (ListView)findViewById(R.id.temp_list_view);
		
		m_allTempsList.setAdapter(m_adapter);
		
		m_allTempsList.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
	        	@Override
	        	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
	        	{
	        		// The click position indexes the same array the adapter draws from, so the
	        		// passed date matches the tapped row.
	        		String selectedDate = m_tempsdateDisplay[position];
				Intent intent = new Intent(AllTempsActivity.this,NotesActivity.class);
				intent.putExtra("Date",selectedDate);
				startActivity(intent);
				CycleManager.getSingletonObject().setSaveReminders(false);
				CycleManager.getSingletonObject().setOnStopActivity(false);
			}
		});			
	}
	
	/**
	 * Draws one row per record and gets its data only from the arrays passed in plus the outer
	 * m_enStage.
	 */
	class AllTempsAdapter extends BaseAdapter 
	{
		public LayoutInflater m_inflater;
		public String[] m_tempsDateDisplay;
		public String[] m_tempsDisplay;
		public Activity m_context;	
		
		public AllTempsAdapter(Activity context,String[] strDate,String[] strTemp) 
		{
			m_context = context;			
			m_tempsDateDisplay = strDate;
			m_tempsDisplay = strTemp;
			m_inflater = (LayoutInflater) m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		public AllTempsAdapter() 
		{
		}
		
		 // Class to hold values for each row
		 public class ViewHolder 
		 {
	         TextView txt_tempdate_display;
	         TextView txt_temp_display;
	         TextView txt_width_display;
	         TextView txt_stage_display;
	     }
		 		
	     @Override
	     public int getCount() 
	     {
	         // The row count comes from the date array, so all three arrays must have at least
	         // this many entries.
	         return m_tempsDateDisplay.length;
	     }
	     @Override
	     public Object getItem(int position) 
	     {
	    	 // The list's click handler works only from the position, so this item and the zero id
	    	 // below are never used.
	    	 return null;
	     }
	     @Override
	     public long getItemId(int position) 
	     {
	    	 return 0;
	     }
	    
	     @Override
	     public View getView(final int position, View convertView, ViewGroup parent)
	     {	    	
	     	final ViewHolder holder;
	         // The font is loaded from assets again on every row draw.
	         final Typeface face = Typeface.createFromAsset(m_context.getAssets(), "fonts/Cicle Semi.otf");
	         // A new row is inflated once and its views are cached in a tag; recycled rows reuse
	         // that holder instead of looking the views up again.
	         if (convertView == null)
	         {
	        	 holder = new ViewHolder();
	        	 convertView = m_inflater.inflate(R.layout.all_temp_list, null);
	        	 holder.txt_tempdate_display = (TextView)convertView.findViewById(R.id.txt_tempdate_display);
	        	 holder.txt_temp_display = (TextView)convertView.findViewById(R.id.txt_temp_display);
	        	 holder.txt_width_display = (TextView)convertView.findViewById(R.id.txt_width_display);
	        	 holder.txt_stage_display = (TextView)convertView.findViewById(R.id.txt_stage_display);
	        	 convertView.setTag(holder);
	         }
	         else
	         {
	        	 holder = (ViewHolder)convertView.getTag();
	         }
	         
	         // Stage codes: 1 start, 2 flow, 3 safe, 4 unsafe, 5 fertile
	         if(m_enStage[position] == 1)
	         {
	        	 holder.txt_stage_display.setBackgroundResource(R.drawable.rounded_edges_start);	           	
	         }
	         else if(m_enStage[position] == 2)
	         {
	        	 holder.txt_stage_display.setBackgroundResource(R.drawable.rounded_edges_flow);
	         }
	         else if(m_enStage[position] == 3)
	         {
	        	 holder.txt_stage_display.setBackgroundResource(R.drawable.rounded_edges_safe);
	         }
	         else if(m_enStage[position] == 4)
	         {
	        	 holder.txt_stage_display.setBackgroundResource(R.drawable.rounded_edges_unsafe);
	         }
	         else if(m_enStage[position] == 5)
	         {
	        	 holder.txt_stage_display.setBackgroundResource(R.drawable.rounded_edges_fertile);
	         }              
	         else
	         {
	        	 holder.txt_stage_display.setBackgroundResource(R.drawable.rounded_edges_null);
	         }
	         
	         holder.txt_tempdate_display.setText(m_tempsDateDisplay[position]);	         
	         holder.txt_tempdate_display.setTypeface(face);
	         
	         holder.txt_temp_display.setText(m_tempsDisplay[(position)]);	         
	         holder.txt_temp_display.setTypeface(face);
	         	           
	         // The bar is scaled against the extremes of all stored temperatures, not only the 200
	         // shown.
	         double maxTemp = CycleManager.getSingletonObject().getMaxTemp();
	         double minTemp = CycleManager.getSingletonObject().getMinTemp();	         
	         
	         Display display = getWindowManager().getDefaultDisplay(); 
	         int iWidth = display.getWidth();  // deprecated
	         
	         // calculate the width of longest temp btw min n max temperature
	         // taking 40 as the width of the lowest temperature
	         double dBorderWidth;
	         // Integer division, so an odd pixel width rounds down before the bar is sized.
	         double dWidth = iWidth/2;
	         
	         // The highest value gets the full half-screen bar.
	         if(Double.parseDouble(m_tempsDisplay[position]) == maxTemp)
	         {
	        	 dBorderWidth = dWidth;	        	 
	         }
	         else
	         {
	        	 // The lowest value ends up at 40 pixels; for example a 480-pixel screen gives
	        	 // dWidth 240 and a 200-pixel span, and with min 36.0 and max 37.5 the value 36.75
	        	 // gets 240 - (200 / 1.5) * 0.75 = 140.
	        	 double dRange_Temp = dWidth - 40; // difference in this will be the width of the longest Temp temperature
	        	 
	        	 double dbyn = dRange_Temp / (maxTemp - minTemp);
	        	 double dtemp = (maxTemp - Double.parseDouble(m_tempsDisplay[position]));
	        	 dBorderWidth = dWidth - (dbyn * dtemp);
	         }
	         
	         // Casting to int drops the fraction, and the width is set on every draw so recycled
	         // rows are resized.
	         holder.txt_width_display.setWidth((int)dBorderWidth);	    	      	         
	         holder.txt_width_display.setBackgroundResource(R.drawable.rounded_edges);
	         holder.txt_width_display.setTypeface(face);
	         
	         return convertView;        
	     }
	 }
		
}
