/*
 * Lists the stored weight records, one row per date, showing the date, the weight, a cycle-stage
 * colour badge and a bar whose length scales the weight between the stored minimum and maximum.
 * displayWeights copies up to 200 records from the CycleManager singleton into parallel arrays of
 * dates, weights and stage codes and gives them to a new AllWeightsAdapter, which reads them back
 * by row position. Tapping a row, or confirming a date in the dialog opened by the add button,
 * opens NotesActivity with that date in dd-MMM-yyyy form in the "Date" extra. The list is rebuilt
 * in onCreate and on every onResume.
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

public class AllWeightsActivity extends OptionsActivity implements Utilities 
{
	private Resources 			m_res;
	private Typeface 			m_face;
	private Typeface 			m_faceHeader;
	/**
	 * The dialog reuses this calendar; its time fields are zeroed once in initialize and are not
	 * changed when year, month and day are set.
	 */
	private Calendar				m_cal;
	private Button				m_btnAddWeight;
	private TextView			txtFooter;
	/**
	 * Both the row list and the date picker format through this, so NotesActivity receives one
	 * text form from either path, with the month name in the default locale.
	 */
	private SimpleDateFormat 	formator;
	/**
	 * m_weightDisplay, m_weightsdateDisplay and m_enStage are filled in the same loop, so a shared
	 * index refers to one record.
	 */
	private String[] m_weightDisplay;			
	private String[] m_weightsdateDisplay;			
	private ListView m_allWeightsList;
	/**
	 * The adapter reads this array from the activity, so it must match the length of the arrays
	 * given to the adapter.
	 */
	private int[] m_enStage;
	
	private AllWeightsAdapter m_adapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{			
		super.onCreate(savedInstanceState);
		
		// The no-title feature must be requested before setContentView, otherwise Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.all_weights_activity);
        
		// initialize needs this to load the add button's label, so it is set first.
		m_res = getResources();

		// Initialize All the Controls on this page
		initialize();
		// Displaying All the recorded Weights
		displayWeights();
	}
	
	@Override
	public void onResume() 
	{		
		super.onResume();
		//Animation for Activity Switch
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);	
        // Because onResume follows onCreate, the list is built twice on launch, and it is
        // refreshed on every return to the foreground.
        displayWeights();
	}
	
	@Override
	public void onStart() 
	{	
		super.onStart();
		// Starts the analytics session for this screen; onStop ends it.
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
		// Updates the shared CycleManager flags before finishing, so screens that read them see
		// the back press.
		CycleManager.getSingletonObject().setBackPressed(true);
		CycleManager.getSingletonObject().setShowStartUpDialog(false);
		CycleManager.getSingletonObject().setSaveReminders(false);
		finish();
	}
		
	/* Initializing the Components. */
	public void initialize()
	{
		m_face = Typeface.createFromAsset(getAssets(), "fonts/Cicle Semi.otf");
		// The header face is only applied to the dialog's title text.
		m_faceHeader = Typeface.createFromAsset(getAssets(), "fonts/Peasnow.otf");
		m_cal = Calendar.getInstance();
		
		// Midnight is set only here; the picker later replaces only the calendar's date fields.
		m_cal.set(Calendar.HOUR_OF_DAY, 0);
		m_cal.set(Calendar.MINUTE, 0);
		m_cal.set(Calendar.SECOND, 0);
		m_cal.set(Calendar.MILLISECOND, 0);
		
		formator = new SimpleDateFormat("dd-MMM-yyyy");
		
		txtFooter = (TextView)findViewById(R.id.txt_footer);
		txtFooter.setTypeface(m_face);
		
		m_btnAddWeight = (Button)findViewById(R.id.btn_add_weight);
		 // fromHtml makes any markup in the string resource show as formatting on the button.
		 m_btnAddWeight.setText(Html.fromHtml(m_res.getString(R.string.history_but_add_new_text)));
		m_btnAddWeight.setTypeface(m_face);
		
		m_btnAddWeight.setOnClickListener(new View.OnClickListener() 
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
	 * Shows a custom dialog with a date picker; OK turns the chosen date into text and opens
	 * NotesActivity with it, and Cancel just closes the dialog.
	 */
	public void displayDatepickerDialog()
	{
		final Dialog datePickerDialog = new Dialog(this);
		datePickerDialog.getWindow();
		// The dialog needs its title removed before its content view is set, the same rule as for
		// the activity.
		datePickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		datePickerDialog.getWindow().setBackgroundDrawableResource(R.drawable.img_monitoring_dialog);
		LayoutInflater inflater = (LayoutInflater)this.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.datepicker_custom_dialog, (ViewGroup)findViewById(R.id.layout_root));
		
		TextView txt_title_msg=(TextView)layout.findViewById(R.id.txt_title_msg);
		txt_title_msg.setTypeface(m_faceHeader);
		final DatePicker datetPicker = (DatePicker) layout.findViewById(R.id.date_picker);
		// Stops typing into the picker's fields, so dates change only through its controls.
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
				// The picker's month is zero-based, the same as Calendar's, so it is passed
				// through as is.
				m_cal.set(datetPicker.getYear(), datetPicker.getMonth(), datetPicker.getDayOfMonth());
				Date date = m_cal.getTime();
				String selectedDate = formator.format(date);
				Intent intent = new Intent(AllWeightsActivity.this, NotesActivity.class);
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
	 * Recurses into nested groups and disables every TextView it finds; as EditText extends
	 * TextView, the editable fields are disabled too.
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
	
	/*Function to display all the Weights saved by the User */
	public void displayWeights()
	{
		// Looked up on each call, before the count, then given a fresh adapter further down.
		m_allWeightsList = (ListView)findViewById(R.id.weight_list_view);
		int iWeightCount = CycleManager.getSingletonObject().getWeightCount();
		txtFooter.setText("");
		// No records shows one footer message, more than 200 caps the count and shows another, and
		// any other count clears the footer.
		if(iWeightCount == 0)
		{
			txtFooter.setText(m_res.getString(R.string.txt_footer1));
		}
		else if(iWeightCount > 200)
		{
			iWeightCount = 200;
			txtFooter.setText(m_res.getString(R.string.txt_footer));
		}
		else
		{
			txtFooter.setText("");
		}
		
		// Array length is the capped count; zero records give a list with no rows.
		m_weightsdateDisplay = new String[iWeightCount];		
		m_weightDisplay = new String[iWeightCount];
		m_enStage = new int[iWeightCount];
		
		// Obtain the records till the max number specified and populating all lists
		for(int i=0; i<iWeightCount; i++)
		{
			m_weightsdateDisplay[i] = "";
			Date dtWeightDate = CycleManager.getSingletonObject().getWeightDate(i);
			
			// The stage code comes from the record's date and later picks the row's badge
			// background.
			m_enStage[i] = CycleManager.getSingletonObject().getCycleStage(dtWeightDate);
			m_weightsdateDisplay[i] = formator.format(dtWeightDate.getTime());
			
			m_weightDisplay[i] = "";
			m_weightDisplay[i] = CycleManager.getSingletonObject().getWeight(dtWeightDate);
		}
		// Set the weight date details using custom adapter
		m_adapter = new AllWeightsAdapter(AllWeightsActivity.this, m_weightsdateDisplay, m_weightDisplay);	
		m_allWeightsList.setAdapter(m_adapter);
		
		m_allWeightsList.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
	        	@Override
	        	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
	        	{
				// The click position indexes the array the adapter drew that row from, so the date
				// sent matches the row tapped.
				String selectedDate = m_weightsdateDisplay[position]; 
				Intent intent = new Intent(AllWeightsActivity.this,NotesActivity.class);
				intent.putExtra("Date",selectedDate);   		
				startActivity(intent);
				CycleManager.getSingletonObject().setSaveReminders(false);
				CycleManager.getSingletonObject().setOnStopActivity(false);
			}
		});			
	}
	
	/**
	 * Builds each row from the passed date and weight arrays plus the activity's m_enStage, all
	 * indexed by row position.
	 */
	class AllWeightsAdapter extends BaseAdapter 
	{
		public LayoutInflater m_inflater;
		public String[] m_weightsDateDisplay;
		public String[] m_weightsDisplay;		
		public Activity m_context;
		
		public AllWeightsAdapter(Activity context,String[] strDate,String[] strWeight) 
		{
			m_context = context;			
			m_weightsDateDisplay = strDate;
			m_weightsDisplay = strWeight;
			m_inflater = (LayoutInflater) m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		public AllWeightsAdapter() 
		{
		}
		
		 // Class to hold values for each row
		 public class ViewHolder 
		 {
	         TextView txt_weightdate_display;
	         TextView txt_weight_display;
	         TextView txt_width_display;
	         TextView txt_stage_display;
	     }
		 
		@Override
	     public int getCount() 
	     {
	         // The date array's length sets the row count, so the weight and stage arrays must be
	         // at least this long.
	         return m_weightsDateDisplay.length;
	     }
	     @Override
	     public Object getItem(int position) 
	     {
	    	 // The click listener uses only the position, so the null item and zero id here are
	    	 // never read.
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
	         // The typeface is recreated from assets for every row drawn.
	         final Typeface face = Typeface.createFromAsset(m_context.getAssets(), "fonts/Cicle Semi.otf");
	         // Rows are inflated once and their views cached in the tag; when the list hands back
	         // a recycled row, the cached holder is reused.
	         if (convertView == null)
	         {
	        	 holder = new ViewHolder();
	        	 convertView = m_inflater.inflate(R.layout.all_weights_list, null);
	        	 holder.txt_weightdate_display = (TextView)convertView.findViewById(R.id.txt_weightdate_display);
	        	 holder.txt_weight_display = (TextView)convertView.findViewById(R.id.txt_weight_display);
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
	         
	         holder.txt_weightdate_display.setText(m_weightsDateDisplay[position]);	         
	         holder.txt_weightdate_display.setTypeface(face);
	         
	         holder.txt_weight_display.setText(m_weightsDisplay[position]);	         
	         holder.txt_weight_display.setTypeface(face);
	         	           
	         // The bar scale uses the extremes of every stored weight, not only of the rows shown.
	         double max = CycleManager.getSingletonObject().getMaxWeight();
	         double min = CycleManager.getSingletonObject().getMinWeight();	         
	         
	         Display display = getWindowManager().getDefaultDisplay(); 
	         // Screen width in pixels; half of it becomes the longest bar.
	         int iWidth = display.getWidth();  
	         
	         // calculate the width of longest weight btw min n max weight
	         // taking 40 as the width of the lowest weight
	         double dBorderWidth;
	         // dWidth is half of screen display width
	         double dWidth = iWidth/2;
	         
	         // The heaviest weight gets the whole half-width.
	         if(Double.parseDouble(m_weightsDisplay[position]) == max)
	         {
	        	 dBorderWidth = dWidth;	        	 
	         }
	         else
	         {
	        	 // The lightest weight gets 40 pixels; for example, a 720-pixel screen gives
	        	 // dWidth 360 and a 320-pixel span, and with min 50 and max 70 a weight of 60 gets
	        	 // 360 - 16 * 10 = 200.
	        	 double dRange_Weight = dWidth - 40; 
	        	 // above line difference in this will be the width of the longest weight
	        	 
	        	 double dbyn = dRange_Weight / (max - min);
	        	 double dtemp = (max - Double.parseDouble(m_weightsDisplay[position]));
	        	 dBorderWidth = dWidth - (dbyn * dtemp);
	        	 
	         }
	         
	         // The int cast truncates, and setting the width on every draw resizes recycled rows.
	         holder.txt_width_display.setWidth((int)dBorderWidth);	    	      	         
	         holder.txt_width_display.setBackgroundResource(R.drawable.rounded_edges);
	         holder.txt_width_display.setTypeface(face);
	         
	         return convertView;        
	     }
	 }
}
