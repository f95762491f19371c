/*
 * A tabbed home screen whose calendar, history and statistics tabs each host another activity, and
 * which saves and reloads shared cycle data around its lifecycle. All state lives in the
 * CycleManager singleton: onStart reinitializes it, reads it from file, computes averages and
 * resets its flags, and onPause writes it back. The backPressed flag marks an exit made through
 * the app itself. onPause turns that flag into showPassword, and onResume then sends the user to
 * PasswordActivity when a password is enabled. Home-screen widgets are refreshed after every start
 * and pause, so they reflect the latest data.
 */
package in.ralnolin.lovecycles;

import android.app.TabActivity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

@SuppressWarnings("deprecation")
public class ActivityManager extends TabActivity
{
	private Intent m_intent;
	private TabHost m_tabHost;
	
	/**
	 * Static because the static createTabView compares tab tags against its strings, so it must be
	 * assigned before createTabHost runs.
	 */
	private static Resources m_res;
	
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		   
        setContentView(R.layout.main);
        
        CycleManager.getSingletonObject().initialize();
        
        m_res = getResources();
		// Must follow the m_res assignment above, or createTabView would dereference a null m_res.
		createTabHost();		
	}
	
	@Override
	public void onStart() 
	{
		super.onStart();
		
		CycleManager.getSingletonObject().initialize();
		CycleManager.getSingletonObject().readFromFile(this);
		CycleManager.getSingletonObject().ComputeAverages();		
		
		/*initialize the variables*/		
		CycleManager.getSingletonObject().setBackPressed(false);
		// These defaults mean a pause with no in-app exit arms the password screen and schedules
		// reminders.
		CycleManager.getSingletonObject().setSaveReminders(true);	
		
		updateAllWidgets();
	}	
	
	@Override
	public void onPause() 
	{
		super.onPause();
		
		// backPressed true means the exit went through an in-app path, so no password is asked on
		// return. Any other pause, such as pressing Home, sets showPassword so the next onResume
		// redirects.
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
		
		CycleManager.getSingletonObject().setShowStartUpDialog(true);
		
		CycleManager.getSingletonObject().writeToFile(this);
		
		updateAllWidgets();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		if(!CycleManager.getSingletonObject().getShowStartUpDialog())
		{
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		}
				
		// finish() only schedules the pause, so these two flags are set before onPause runs. That
		// onPause sees backPressed true and clears showPassword instead of re-arming it.
		if(CycleManager.getSingletonObject().getPassWordEnabled() == true 
				&& CycleManager.getSingletonObject().getShowPassword() == true)
		{
			Intent intent = new Intent(this,PasswordActivity.class);
			startActivity(intent);
			finish();			
			CycleManager.getSingletonObject().setShowPassword(false);
			CycleManager.getSingletonObject().setBackPressed(true);
		}		
	}
	
	private void updateAllWidgets()
	{		
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this.getApplicationContext());
		// Widget.onUpdate is called directly on a fresh instance, and only when at least one
		// widget is placed.
		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(this,Widget.class));
		
		if(appWidgetIds.length > 0)
		{
			new Widget().onUpdate(this, appWidgetManager, appWidgetIds);
		}
	}
	
	public void createTabHost()
	{
		m_tabHost = (TabHost)findViewById(android.R.id.tabhost);
		m_tabHost.setup();
		
		m_intent = new Intent().setClass(this,CalendarActivity.class);
		m_tabHost.setBackgroundResource(R.drawable.back_image);
        setupTab(new TextView(this), m_res.getString(R.string.calendar_tab_text), m_intent);
        
        // m_intent is rebuilt per tab. History and Statistics get CLEAR_TOP, and Calendar does
        // not.
        m_intent = new Intent().setClass(this,HistoryActivity.class);
        m_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        setupTab(new TextView(this),m_res.getString(R.string.History_tab_text), m_intent);
        
        m_intent= new Intent().setClass(this,StatisticsActivity.class);
        m_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        setupTab(new TextView(this), m_res.getString(R.string.statistics_tab_text), m_intent);        
	}
	
	private void setupTab(final View view, final String tag, Intent intent) 
	{
        View tabview = createTabView(m_tabHost.getContext(),tag);	        
        
		TabSpec setContent = m_tabHost.newTabSpec(tag).setIndicator(tabview).setContent(intent);
		m_tabHost.addTab(setContent);
    }

	private static View createTabView(final Context context,final String tag)
	{
		// This calendar_tab view is the fallback, returned unlabelled when the tag matches none of
		// the three strings.
		View view = (View)LayoutInflater.from(context).inflate(R.layout.calendar_tab, null);
		Typeface myFace = Typeface.createFromAsset(context.getAssets(),"fonts/Peasnow.otf");
		// The layout is chosen by comparing the tag with the resource strings, and the first match
		// wins if two strings were equal.
		if(tag.equals(m_res.getString(R.string.calendar_tab_text)))
		{
			view = (View)LayoutInflater.from(context).inflate(R.layout.calendar_tab, null);
			TextView tv = (TextView)view.findViewById(R.id.tabsText);
			tv.setTypeface(myFace);
			tv.setText(tag);
		}
		else if(tag.equals(m_res.getString(R.string.History_tab_text)))
		{
			view =(View)LayoutInflater.from(context).inflate(R.layout.history_tab, null);
			TextView tv = (TextView)view.findViewById(R.id.tabsText);
			tv.setTypeface(myFace);
			tv.setText(tag);
		}		
		else if(tag.equals(m_res.getString(R.string.statistics_tab_text)))
		{
			view = (View)LayoutInflater.from(context).inflate(R.layout.statistics_tab,null);
			TextView tv = (TextView)view.findViewById(R.id.tabsText);
			tv.setTypeface(myFace);
			tv.setText(tag);
		}
		
		return view;
	}	
}
