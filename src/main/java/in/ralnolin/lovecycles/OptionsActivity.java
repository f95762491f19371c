/*
 * Base activity that gives the screens extending it, such as the reminders and statistics screens,
 * a shared options menu, menu-key timing and an optional menu-item styling hook. Choosing a menu
 * entry starts the matching screen and then sets flags on the CycleManager singleton, which those
 * screens read in their own pause handlers. Menu-key presses are timed through one static
 * timestamp that key-down sets and key-up clears, so every instance shares that timing state.
 */
package in.ralnolin.lovecycles;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

public class OptionsActivity extends Activity
{
	/**
	 * Gap in milliseconds between two menu key-down events; a gap larger than this counts as a
	 * long press.
	 */
	private static final long m_longPressTime = 200;
	/**
	 * Time of the last menu key-down in milliseconds, or 0 when no press is being timed. It is
	 * static, so every screen built on this class shares it.
	 */
	private static long m_timer = 0;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		
        MenuInflater menuInflater=getMenuInflater();
        menuInflater.inflate(R.menu.menu,menu);

        return true;
	}
	
	/**
	 * Installs a layout factory that catches icon-menu item views, builds them with the activity's
	 * own inflater and paints each one black. Any other view name returns null, so the inflater
	 * builds that view its usual way. The factory only affects views inflated after it is set.
	 */
	protected void setMenuBackGround() 
	{

	    getLayoutInflater().setFactory(new LayoutInflater.Factory() 
	    {

	        @Override
	        public View onCreateView(String name, Context context, AttributeSet attrs) 
	        {
	            if (name.equalsIgnoreCase("com.android.internal.view.menu.IconMenuItemView")) 
	            {
	                try 
	                { // Ask our inflater to create the view

	                    LayoutInflater f = getLayoutInflater();
	                    // With a null prefix, createView takes the name as the full class name.
	                    final View view = f.createView(name, null, attrs);
	                    // The background change is posted so it runs after the view is set up
	                    new Handler().post(new Runnable() 
	                    {
	                        public void run() 
	                        {

	                            // sets the background color of this menu item
	                            view.setBackgroundColor(Color.parseColor("#000000"));

	                        }
	                    });
	                    return view;
	                }
	                catch (InflateException e){  }
	                catch (ClassNotFoundException e) {  }

	            }
	            // Reached for every other view name and whenever creation throws, so the default
	            // inflation path takes over.
	            return null;

	        }
	    });

	}
	
	@Override  
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// Each navigation case starts its target screen first. It then clears the save-reminders
		// flag and sets the on-stop and all-notes flags on CycleManager, so the current screen's
		// pause handling skips saving reminders. Returning true marks the item as handled.
		switch(item.getItemId()) 
		{
	        case R.id.reminderOpt:      
	        	Intent intentR = new Intent(this, RemindersActivity.class);
	        	startActivity(intentR);	
	        	CycleManager.getSingletonObject().setSaveReminders(false);
	        	CycleManager.getSingletonObject().setOnStopActivity(true);
        		CycleManager.getSingletonObject().setAllNotesActivity(true);
	        	return true;  

	        case R.id.settingOpt:    
	        	Intent intent = new Intent(this, SettingsActivity.class);
	        	startActivity(intent);	       	
	        	CycleManager.getSingletonObject().setSaveReminders(false);
	        	CycleManager.getSingletonObject().setOnStopActivity(true);
        		CycleManager.getSingletonObject().setAllNotesActivity(true);
	        	return true;        
	        	
	        case R.id.notesOpt:
	        	Intent intentNotes = new Intent(this, NotesManager.class);
	        	startActivity(intentNotes);
	        	CycleManager.getSingletonObject().setSaveReminders(false);
	        	CycleManager.getSingletonObject().setOnStopActivity(true);
        		CycleManager.getSingletonObject().setAllNotesActivity(true);
        		return true;
	        	
	        case R.id.backupOpt:
	        	Intent intentBackup = new Intent(this, BackupActivity.class);
	        	startActivity(intentBackup);
	        	CycleManager.getSingletonObject().setSaveReminders(false);
	        	CycleManager.getSingletonObject().setOnStopActivity(true);
	        	CycleManager.getSingletonObject().setAllNotesActivity(true);
	        	return true;
	        	
	        case R.id.helpOpt:      
	        	Intent intentH = new Intent(this, HelpActivity.class);
	        	startActivity(intentH);	       
	        	CycleManager.getSingletonObject().setSaveReminders(false);
	        	CycleManager.getSingletonObject().setOnStopActivity(true);
        		CycleManager.getSingletonObject().setAllNotesActivity(true);
	        	return true;
	        
	        case R.id.reviewOpt:	 
	        	
	        	try
	        	{
	        		// Opens this app's own store page through the market URI scheme. If no
	        		// installed app handles it, the catch returns early and no flag changes.
	        		startActivity(new Intent(Intent.ACTION_VIEW, 
	        				Uri.parse("market://details?id="+getPackageName())));
	        	}
	        	catch(ActivityNotFoundException e)
	        	{
	        		// No app handles store links: nothing opens and no flag changes.
	        		return true;
	        	}
	        	
	        	// Unlike the other entries, this one also sets the back-pressed flag, so
	        	// RemindersActivity's pause handling turns password display off.
	        	CycleManager.getSingletonObject().setOnStopActivity(true);
	        	CycleManager.getSingletonObject().setBackPressed(true);  
	        	CycleManager.getSingletonObject().setSaveReminders(false);	       
	        	CycleManager.getSingletonObject().setAllNotesActivity(true);
        		return true;
	     
	        default:        
         
		}
		// Unknown item ids go to the platform's default handling.
		return super.onOptionsItemSelected(item);
	}	
	
	/**
	 * Times repeated menu key-downs to detect a held key. The first down stores the time. A later
	 * down more than 200 ms after the stored time returns true, and a quicker one restarts the
	 * timer and returns false. For example, downs at 1000, 1150 and 1400 ms reset the timer at
	 * 1150, then 250 > 200 gives true. Menu key-downs never reach the superclass, while all other
	 * keys go straight to it.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		boolean longPress = false;
		
		if (keyCode == KeyEvent.KEYCODE_MENU) 
		{
			// Set a timer to help discover long press
			if(m_timer == 0)
			{
				m_timer = System.currentTimeMillis();
			}
			else
			{
				// Check to see if key as been hold for more than the longPressTime
				if((System.currentTimeMillis() - m_timer) > m_longPressTime) 
				{
					longPress = true;
				}
				else
				{
					m_timer = System.currentTimeMillis();
				}
			}
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
		
		if(longPress) 
		{
			return true;
		}
		else  
		{			
			return false ;
		}

	}
	
	/**
	 * Clearing the timer on menu key-up makes the next press start timing afresh.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_MENU) 
		{
			m_timer = 0;
		}
		
		return super.onKeyUp(keyCode, event);
	}

}
