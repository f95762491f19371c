/*
 * Lock screen that compares the text typed in the password field, when Enter is pressed, with the
 * password held by CycleManager. A match starts ActivityManager and finishes this screen, so back
 * does not return here. A mismatch shows an error, empties the field and sets m_flag. The text
 * watcher uses that flag to clear the error once the user types again.
 */
package in.ralnolin.lovecycles;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

public class PasswordActivity extends Activity
{
	private EditText m_passwrdEditText;
	private TextView m_passwrdErrorText;
	private Resources m_res = null;
	/**
	 * True while the error message is showing; the next text change clears it.
	 */
	private boolean m_flag=false; 
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);     
		setContentView(R.layout.password_activity);
        
		overridePendingTransition(R.anim.fade_in,R.anim.fade_out);	
		
		m_res = getResources();
        final Typeface face = Typeface.createFromAsset(getAssets(), "fonts/Cicle Semi.otf");
        
        m_passwrdErrorText = (TextView)findViewById(R.id.txt_error_message);
        m_passwrdErrorText.setTypeface(face);
  		m_passwrdEditText = (EditText)findViewById(R.id.txt_edit_passwrd);
  		m_passwrdEditText.setOnClickListener(new View.OnClickListener() 
  		{		
  			@Override
  			public void onClick(View v) 
  			{
  				// Tapping the field removes the retry hint that a wrong entry puts there.
  				m_passwrdEditText.setHint("");
  				m_passwrdEditText.setTypeface(face);
  			}
  		});
        
        m_passwrdEditText.setTypeface(face);
        
        m_passwrdEditText.setOnKeyListener(new View.OnKeyListener() 
        {				
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// If the event is a key-down event on the "enter" button
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER))
				{
					String strPassEntered = m_passwrdEditText.getText().toString();
		        	String strPassSaved = CycleManager.getSingletonObject().getPassWord();	        	
		        		
		        	// The whole entered text must equal the saved password exactly, including
		        	// letter case.
		        	if (strPassSaved.equals(strPassEntered))
		        	{
		        		Intent intent = new Intent(PasswordActivity.this, ActivityManager.class);
		        		startActivity(intent);
		        		finish();
		        	}
		        	else
		        	{
		        		m_passwrdErrorText.setText(m_res.getString(R.string.passwrd_error_text));	        		
		        		m_passwrdEditText.setFocusable(true);
		        		m_passwrdEditText.setHint(m_res.getString(R.string.passwrd_hint_text));
		    			// setText("") itself fires onTextChanged, so m_flag is set only
		    			// afterwards. In the other order the watcher would erase the error message
		    			// at once.
		    			m_passwrdEditText.setText("");	
		        		m_flag=true;
		        	}
				}
				// Returning false lets the field still handle every key normally, Enter included.
				return false;
			}
        });	
        
        m_passwrdEditText.addTextChangedListener(new TextWatcher() 
        {	 
			public void onTextChanged(CharSequence s, int start, int before, int count) 
			{
				if(m_flag)
				{
					m_passwrdErrorText.setText("");
					m_flag=false;
				}
					
			}
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) 
			{
			}			
			public void afterTextChanged(Editable s) {
			}
		});
	}	
			
	/**
	 * Analytics tracking starts and stops with the activity's visible lifetime.
	 */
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
}
