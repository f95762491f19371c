/*
 * Screen that shows cycle statistics read from CycleManager: the expected next start date, the
 * current delay, the number of cycles, and the average, longest and shortest cycle lengths. Labels
 * get their fonts once in onCreate, and the values are computed in onCreate and again on every
 * resume, so they reflect changes made on other screens. When the stored start date equals
 * CycleManager's default date, the next-cycle field shows a placeholder and the three length
 * fields show 0.
 */
package in.ralnolin.lovecycles;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class StatisticsActivity extends OptionsActivity 
{
	private TextView m_txtNextVal;
	private TextView m_txtDelayVal;
	private TextView m_txtCycNumberVal;
	private TextView m_txtAverageVal;
	private TextView m_txtDelayLongVal;
	private TextView m_txtDelayShortVal;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.statistic_activity);		
		
		initialize();	
		// Must follow initialize, which looks up the value views this fills.
		displayStatistic();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Reset on every resume, so the flag is true only after a back press made on this screen.
		CycleManager.getSingletonObject().setBackPressed(false);
		
		displayStatistic();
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
	  }
    
	 public void onPause() 
	 {
		super.onPause();
		// The start-up dialog flag is cleared on every pause, including the one that follows a
		// back press.
		CycleManager.getSingletonObject().setShowStartUpDialog(false);	
	 }
	
	@Override
	public void onBackPressed()
	{
		// Marks the exit as a back press before finishing.
		CycleManager.getSingletonObject().setBackPressed(true);	
		finish();	
	}
	
	public void initialize()
	{
		Typeface face = Typeface.createFromAsset(getAssets(), "fonts/Cicle Semi.otf");
		
		TextView txt_statistic_view1 = (TextView) findViewById(R.id.txt_statistic_view1);
		txt_statistic_view1.setTypeface(face);
		
		TextView txt_statistic_view2 = (TextView) findViewById(R.id.txt_statistic_view2);
		txt_statistic_view2.setTypeface(face);
		
		TextView txt_statistic_view3 = (TextView) findViewById(R.id.txt_statistic_view3);
		txt_statistic_view3.setTypeface(face);
		
		TextView txt_statistic_view4 = (TextView) findViewById(R.id.txt_statistic_view4);
		txt_statistic_view4.setTypeface(face);
		
		TextView txt_statistic_view5 = (TextView) findViewById(R.id.txt_statistic_view5);
		txt_statistic_view5.setTypeface(face);
		
		TextView txt_statistic_view6 = (TextView) findViewById(R.id.txt_statistic_view6);
		txt_statistic_view6.setTypeface(face);
		
		m_txtNextVal = (TextView) findViewById(R.id.txt_next_val);
		m_txtNextVal.setTypeface(face);
		
		m_txtDelayVal = (TextView) findViewById(R.id.txt_delay_val);
		m_txtDelayVal.setTypeface(face);
		
		m_txtCycNumberVal = (TextView) findViewById(R.id.txt_cycNumber_val);
		m_txtCycNumberVal.setTypeface(face);
		
		m_txtAverageVal = (TextView) findViewById(R.id.txt_average_val);
		m_txtAverageVal.setTypeface(face);
		
		m_txtDelayLongVal = (TextView) findViewById(R.id.txt_delayLong_val);
		m_txtDelayLongVal.setTypeface(face);
		
		m_txtDelayShortVal = (TextView) findViewById(R.id.txt_delayShort_val);
		m_txtDelayShortVal.setTypeface(face);	      
	}
	
	// Displays all the statistics that are available.
	public void displayStatistic()
	{
		Date dtStart = null; // this date shound not get incremented.
		Calendar calInstance = Calendar.getInstance();		
		Resources res  = getResources();
		String strDays = res.getString(R.string.txt_statistic_view7);
		// Formats the next date as a two-digit day, a short month name and a four-digit year.
		SimpleDateFormat sdFormatter = new SimpleDateFormat("dd-MMM-yyyy");
		int iRetVal;
		
		dtStart = CycleManager.getSingletonObject().getStartDate();
		// Comparing milliseconds with the default date tests equal time values, not the same Date
		// object; a match puts placeholder text in the next-cycle field.
		if(dtStart.getTime() == CycleManager.getSingletonObject().getDefaultDate().getTime())
			m_txtNextVal.setText(res.getString(R.string.txt_statistic_nextcycle_value));
		else
		{
			iRetVal = CycleManager.getSingletonObject().getAvgCycleTime();
			calInstance.setTime(dtStart);
			// Next start is the start date plus the average cycle length in days. For example, a
			// start on day 5 with an average of 28 gives day 33, which Calendar rolls into the
			// following month.
			calInstance.add(Calendar.DATE, iRetVal);
			m_txtNextVal.setText(sdFormatter.format(calInstance.getTime()));
		}			
		
		// Returns the delay in cycle.
		iRetVal = CycleManager.getSingletonObject().getCycleStartDelay();
		// strDays is appended as a unit suffix to each count of days.
		m_txtDelayVal.setText(Integer.toString(iRetVal) + strDays);
		
		// Runs after both fields are set, so a paused cycle replaces the next date and the delay
		// with the same progress text.
		if(CycleManager.getSingletonObject().isCyclePaused())
		{
			m_txtNextVal.setText(res.getString(R.string.txt_duration_progress1));
			m_txtDelayVal.setText(res.getString(R.string.txt_duration_progress1));
		}
		
		// Returns the number of cycles.
		iRetVal = CycleManager.getSingletonObject().getNoOfCycles();
		// The cycle count is shown as returned, with no default-date check.
		m_txtCycNumberVal.setText(Integer.toString(iRetVal));
		
		// Returns the average of cycle.
		iRetVal = CycleManager.getSingletonObject().getAvgCycleTime();
		// The same default-date test forces 0 for the average, longest and shortest lengths,
		// whatever CycleManager returns.
		if(dtStart.getTime() == CycleManager.getSingletonObject().getDefaultDate().getTime())
			m_txtAverageVal.setText(Integer.toString(0) + strDays);
		else
			m_txtAverageVal.setText(Integer.toString(iRetVal) + strDays);
			
		// Returns the longest cycle.
		iRetVal = CycleManager.getSingletonObject().getLongestCycle();
		if(dtStart.getTime() == CycleManager.getSingletonObject().getDefaultDate().getTime())
			m_txtDelayLongVal.setText(Integer.toString(0) + strDays);
		else
			m_txtDelayLongVal.setText(Integer.toString(iRetVal) + strDays);
		// Returns the shortest cycle.
		iRetVal = CycleManager.getSingletonObject().getShortestCycle();
		if(dtStart.getTime() == CycleManager.getSingletonObject().getDefaultDate().getTime())
			m_txtDelayShortVal.setText(Integer.toString(0) + strDays);
		else
			m_txtDelayShortVal.setText(Integer.toString(iRetVal) + strDays);
	}
}
