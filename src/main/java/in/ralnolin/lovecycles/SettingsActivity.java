/*
 * Shows the settings screen as a list with a single row. From that row the user sets, changes or
 * clears a password, adjusts the cycle and flow lengths, picks Monday as the week start, and
 * resets all data with a long press. Every choice is read from and written to the shared
 * CycleManager singleton. onCreate and onBackPressed set flags on that singleton, and onPause
 * reads them to choose whether the password screen shows next and whether reminders are scheduled,
 * then saves the state to a file. The inner adapter keeps the row's widgets in fields, and the
 * dialog listeners use those fields to keep the row in step with what they store.
 */
package in.ralnolin.lovecycles;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

/**
 * The settings screen. It holds no state of its own: everything it shows or changes lives in the
 * CycleManager singleton, which outlives this activity.
 */
public class SettingsActivity extends  OptionsActivity implements Utilities
{

@Override
public void onCreate(Bundle savedInstanceState) 
{
	// requestWindowFeature must run before setContentView, because Android refuses window features
	// once content has been added. That fixes the order of the next three calls.
	super.onCreate(savedInstanceState); 
      requestWindowFeature(Window.FEATURE_NO_TITLE);
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    setContentView(R.layout.settings_activity);
    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    // The singleton keeps its flags between visits, so both are reset on every creation. A back
    // press on an earlier visit may have left saveReminders false and backPressed true, and
    // onPause would read those stale values.
    CycleManager.getSingletonObject().setSaveReminders(true);
    CycleManager.getSingletonObject().setBackPressed(false);
    displaySetting();
}

@Override
public void onStart() {
  super.onStart();
  // Starts the analytics session for this screen. It is paired with activityStop in onStop.
  EasyTracker.getInstance().activityStart(this);
}

@Override
public void onStop() {
  super.onStop();
  // Ends the analytics session. The activity then finishes, so leaving the screen (for example
  // with the home button) destroys it instead of keeping it in the back stack.
  EasyTracker.getInstance().activityStop(this);
    finish();
}

@Override
public void onPause() 
{ 
	super.onPause();
	// onBackPressed sets this flag before it calls finish, and finish leads into onPause. A back
	// press therefore turns off the password prompt. Any other way of leaving, such as the home
	// button, asks for the prompt the next time the app is shown.
	if (CycleManager.getSingletonObject().getBackPressed()) 
  {
		CycleManager.getSingletonObject().setShowPassword(false);
	}
	else 
  {
	    CycleManager.getSingletonObject().setShowPassword(true);
	}
  // While a password is enabled, the screen is closed whenever it loses focus, so returning to the
  // app cannot land back on settings.
  if (CycleManager.getSingletonObject().getPassWordEnabled()) 
  {
      finish();
    }
  // saveReminders is true from onCreate and is cleared only by onBackPressed. Reminders are
  // therefore pushed to the device when the user leaves by any route except the back button.
  if (CycleManager.getSingletonObject().getSaveReminders())
  {
      CycleManager.getSingletonObject().setAlertOnDevice(this);
  }
  // Runs on every pause, after the flags above are settled, so the saved file includes any change
  // made in the dialogs.
  CycleManager.getSingletonObject().writeToFile(this);
}

@Override
public void onBackPressed() // set flag if user has pressed back button
{
  // super.onBackPressed is not called. finish below closes the screen, and the flags set here are
  // read by onPause during that close.
  CycleManager.getSingletonObject().setBackPressed(true);
  CycleManager.getSingletonObject().setShowStartUpDialog(false);
  // Makes onPause skip setAlertOnDevice on this exit. The file is still written.
  CycleManager.getSingletonObject().setSaveReminders(false); 
  finish();
}

public void displaySetting() // Display the setting data
{  
   
  // A one-element array makes the adapter report exactly one row. The whole settings panel is that
  // row, built in getView. The array's content is never shown.
  String[] m_settingText = { " " };
  settingAdapter adapter = new settingAdapter(this,m_settingText);
  // Loads the header font from the app's assets folder. The same file is loaded again in the
  // adapter for dialog titles.
  Typeface face=Typeface.createFromAsset(getAssets(),"fonts/Peasnow.otf"); // setting header typeface
  TextView txt_header = (TextView) findViewById(R.id.txt_setting_header);
  txt_header.setTypeface(face);
  final ListView m_settingListView = (ListView)findViewById(R.id.setting_list_view); 
  m_settingListView.setAdapter(adapter);
}
		
/**
 * The adapter for the single settings row. getView fills it from CycleManager and wires its
 * listeners. Each listener is a field, created with the adapter, and reads the widget fields only
 * when clicked. By then getView has assigned them, because the buttons being clicked exist only
 * after it has run.
 */
class settingAdapter extends BaseAdapter 
{
  /**
   * The activity that owns the list. The adapter uses it for assets, resources and the inflater
   * service.
   */
  public Activity context;
  public LayoutInflater inflater;
  /**
   * Used only for its length, which sets the row count.
   */
  public String[] m_settingText;
		
  // variables for storing the sub objects of setting_adapter
  private TextView m_txtSetpasswrd, m_txtTweak, m_txtReset;
  /**
   * The set and reset password buttons are shown one at a time. Which one is visible shows whether
   * a password is enabled, and every dialog updates both buttons together.
   */
  private Button m_setPasswordButton, m_resetPasswordButton, m_resetButton, m_tweakButton; 
  private CheckBox m_weekStartMonday;
  /**
   * Set in getView, and set again in the reset long-click listener before it builds its dialog.
   */
  private Resources m_res;
		
  // variables for Typeface of the text of all the options of setting
  private Typeface m_face;
  /**
   * The typefaces are set in getView and shared by all the dialogs. The dialogs can only open from
   * the row, so getView has always run first.
   */
  private Typeface m_faceHeader;
		
  public settingAdapter(Activity context, String[] m_settingText) 
  {
    this.context = context;
    this.m_settingText = m_settingText;
    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }
		
  public int getCount() 
  {
    // This is 1 for the array passed in by displaySetting.
    return m_settingText.length; //number of items supplied by adapter
  }

  public Object getItem(int position) 
  {
    // The list holds no data items. The row is built from CycleManager state, so there is nothing
    // to return here or for the id.
    return null; 
  }

  public long getItemId(int position) 
  {		
    return 0;
  }

  public View getView(int position, View convertView, ViewGroup parent) 
  {
    // Both fonts and the resources are reloaded on every call, so the fields always hold current
    // objects before any listener uses them.
    m_face=Typeface.createFromAsset(context.getAssets(),"fonts/Cicle Semi.otf"); // create Typeface from assets folder
    m_faceHeader = Typeface.createFromAsset(context.getAssets(), "fonts/Peasnow.otf"); // header typeface
    m_res = context.getResources(); // get resources
    // The widget lookups run only when a new row is inflated. A recycled row keeps the references
    // from its first build, which is the same row here, since there is only one.
    if (convertView == null) // View has been created or not? If not create it with defined settings
    {
      convertView = inflater.inflate(R.layout.setting_list, null); // inflate the setting_list file
      m_txtSetpasswrd = (TextView) convertView.findViewById(R.id.txt_setpasswrd);
		  m_txtReset = (TextView) convertView.findViewById(R.id.txt_reset);
		  m_txtTweak = (TextView) convertView.findViewById(R.id.txt_tweak);
		  m_setPasswordButton = (Button) convertView.findViewById(R.id.edit_text_set_password1);
		  m_resetPasswordButton = (Button) convertView.findViewById(R.id.edit_text_set_password2);
      m_tweakButton = (Button) convertView.findViewById(R.id.btn_tweak);
      m_resetButton = (Button) convertView.findViewById(R.id.btn_reset);
      m_weekStartMonday = (CheckBox) convertView.findViewById(R.id.pcheck_weekdays);
    }
    m_txtSetpasswrd.setTypeface(m_face); // set Typeface
    m_txtTweak.setTypeface(m_face);
		m_txtReset.setTypeface(m_face);
    m_setPasswordButton.setTypeface(m_face);
    m_resetPasswordButton.setTypeface(m_face);
    m_tweakButton.setTypeface(m_face);
    m_resetButton.setTypeface(m_face);
    // The string resource holds HTML markup, which fromHtml turns into styled text for the button.
    m_resetButton.setText(Html.fromHtml(m_res.getString(R.string.btn_reset_text))); // html text for reset button
    m_weekStartMonday.setTypeface(m_face);
    m_weekStartMonday.setChecked(CycleManager.getSingletonObject().getWeekStartMonday());
		// Exactly one of the two password buttons is shown. With no password, the set button is
		// shown. With a password, the reset button is shown, labelled with the string returned by
		// getPassWord.
		if (!CycleManager.getSingletonObject().getPassWordEnabled()) //if  password disabled
    {  
      m_setPasswordButton.setVisibility(View.VISIBLE); //SetPassword button visible
      m_resetPasswordButton.setVisibility(View.GONE); // reset password button visibility
      m_setPasswordButton.setText(m_res.getString(R.string.btn_set_passwrd_text)); // setPassword Button text
    }
    else
    {
      m_setPasswordButton.setVisibility(View.GONE); //SetPassword button hidden
      m_resetPasswordButton.setVisibility(View.VISIBLE); // reset password button visibility
      m_resetPasswordButton.setText(CycleManager.getSingletonObject().getPassWord()); // reset password button text
    }

    // The checkbox uses a click listener, not a checked-change listener. Calling setChecked above
    // therefore doesn't write anything back to CycleManager.
    m_weekStartMonday.setOnClickListener(mBtnClickListener);
    m_setPasswordButton.setOnClickListener(mSetPasswordEditTextClickListener);
    m_resetPasswordButton.setOnClickListener(mResetPasswordEditTextClickListener);
    m_tweakButton.setOnClickListener(mTweakButtonClickListener);
    // The reset button reacts only to a long press, which makes a full reset harder to trigger by
    // accident.
    m_resetButton.setOnLongClickListener(mBtnLongClickListener);
    return convertView;
  }
		
  /**
   * Opens the dialog for setting a first password. It stores the password only when both fields
   * match and are not both empty. Otherwise it shows an error and keeps the dialog open.
   */
  View.OnClickListener mSetPasswordEditTextClickListener = new View.OnClickListener()
  {
    public void onClick(View v) // set password button clicked
    {
      final Dialog setPasswordDialog = new Dialog(SettingsActivity.this); // creating dialog ob ject
      setPasswordDialog.getWindow(); // setting dialog properties
      // A dialog's window features, like the activity's, must be requested before setContentView.
      setPasswordDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      setPasswordDialog.getWindow().setBackgroundDrawableResource(R.drawable.img_monitoring_dialog);
      // Create custom layout
      LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
      // Any view with the layout_root id found in the activity becomes the parent passed to
      // inflate.
      View layout = inflater.inflate(R.layout.set_password_dialog, (ViewGroup) findViewById(R.id.layout_root));
      final EditText passwrdInputEditText = (EditText) layout.findViewById(R.id.passwrd_input); //set typeface and custom image for dialog
      passwrdInputEditText.setTypeface(m_face);
      final EditText confirmPasswrdInputEditText = (EditText) layout.findViewById(R.id.confrm_passwrd_input);
      confirmPasswrdInputEditText.setTypeface(m_face);
      final TextView txtErrorMsg = (TextView) layout.findViewById(R.id.txt_error_msg); 
      txtErrorMsg.setTypeface(m_face);
      TextView txt_title_msg = (TextView) layout.findViewById(R.id.txt_title_msg);
      txt_title_msg.setTypeface(m_faceHeader);
      TextView txt_passwrd = (TextView) layout.findViewById(R.id.txt_passwrd);
      txt_passwrd.setTypeface(m_face);
      TextView txt_confrm_passwrd = (TextView) layout.findViewById(R.id.txt_confrm_passwrd);
      txt_confrm_passwrd.setTypeface(m_face);
      Button buttonYes = (Button) layout.findViewById(R.id.btn_positive); 
      buttonYes.setTypeface(m_face);
      Button buttonNo = (Button) layout.findViewById(R.id.btn_negative);
      buttonNo.setTypeface(m_face);
      setPasswordDialog.setContentView(layout);
      setPasswordDialog.show(); 

      // Touching the dialog's background hides the soft keyboard. Both fields sit in the same
      // dialog window, so one field's window token is enough. Returning false lets the touch carry
      // on to other handlers.
      layout.setOnTouchListener(new View.OnTouchListener()
      {
        public boolean onTouch(View v, MotionEvent event)
        {
          InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); // hide keyboard if user touches outer part of dialog
          imm.hideSoftInputFromWindow(confirmPasswrdInputEditText.getWindowToken(), 0);
          return false;
        }
      });

      buttonYes.setOnClickListener(new View.OnClickListener()  // called only when yes button is clicked
      {
        public void onClick(View v)
        {
          // The branches are checked in order. Both fields empty gives the first message. A filled
          // password with an empty confirm field gives the second. Equal, non-empty text saves the
          // password. Any other pair gives the second message: for example, password "" and
          // confirm "12" fails the first two tests, and "" differs from "12".
          if(passwrdInputEditText.getText().toString().equals("") && confirmPasswrdInputEditText.getText().toString().equals("")) // if password and confirm password both are empty
          {					
            passwrdInputEditText.requestFocus();
            txtErrorMsg.setText(m_res.getString(R.string.txt_password_error_msg1)); // set error message
            txtErrorMsg.setVisibility(View.VISIBLE); // visible error message
          }
          else if (confirmPasswrdInputEditText.getText().toString().equals("")) // if only password is enterned but not confirm password
          {
            confirmPasswrdInputEditText.requestFocus();
            txtErrorMsg.setText(m_res.getString(R.string.txt_password_error_msg2));
            txtErrorMsg.setVisibility(View.VISIBLE); 	
          }
          else if (passwrdInputEditText.getText().toString().equals(confirmPasswrdInputEditText.getText().toString())) // both are same, store the password
          {
            // Sets the enabled flag, stores the password and switches the row to the reset button,
            // matching the layout getView builds for an enabled password.
            CycleManager.getSingletonObject().setPassWordEnabled(true);
            m_resetPasswordButton.setText(passwrdInputEditText.getText().toString());
            CycleManager.getSingletonObject().setPassWord(passwrdInputEditText.getText().toString());
            m_resetPasswordButton.setVisibility(View.VISIBLE);
            m_setPasswordButton.setVisibility(View.GONE);
            setPasswordDialog.dismiss(); 
          }
          else // if password and confirm password both are not matched
          {
            confirmPasswrdInputEditText.requestFocus();
            txtErrorMsg.setText(m_res.getString(R.string.txt_password_error_msg2));
            txtErrorMsg.setVisibility(View.VISIBLE);
          }
        }
      });

      buttonNo.setOnClickListener(new View.OnClickListener() 
      {
        public void onClick(View v) 
        {
          setPasswordDialog.dismiss();
        }
      });

      // Any edit clears the error text. Its visibility stays VISIBLE, but an empty text shows
      // nothing.
      passwrdInputEditText.addTextChangedListener(new TextWatcher() // text wathcer for removing error message when user starts typing
      {
        @Override
        public void afterTextChanged(Editable s) {}

        @Override
        public void beforeTextChanged(CharSequence s, int start,int count, int after) {} 

        @Override
        public void onTextChanged(CharSequence s, int start, int before,int count)
        {
          txtErrorMsg.setText("");
        } 
      });
        
      confirmPasswrdInputEditText.addTextChangedListener(new TextWatcher() // same as last 
      {
        @Override
        public void afterTextChanged(Editable s) {}

        @Override
        public void beforeTextChanged(CharSequence s, int start,int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before,int count) 
        {					
          txtErrorMsg.setText("");
        }
      });

    }// end onClick
  }; // end mSetPasswordEditTextClickListener 	
		
  /**
   * Opens the dialog for changing or removing the password. Leaving both fields empty turns the
   * password off. Matching, non-empty text replaces the password. A mismatch shows an error and
   * keeps the dialog open.
   */
  View.OnClickListener mResetPasswordEditTextClickListener = new View.OnClickListener() 
  {
    public void onClick(View v) 
    {
      final Dialog resetPasswrdDialog = new Dialog(SettingsActivity.this);
      resetPasswrdDialog.getWindow();
      resetPasswrdDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      resetPasswrdDialog.getWindow().setBackgroundDrawableResource(R.drawable.img_monitoring_dialog);
      LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
      View layout = inflater.inflate(R.layout.reset_password_dialog, (ViewGroup) findViewById(R.id.layout_root));
      final EditText newPasswrdInput = (EditText) layout.findViewById(R.id.new_passwrd_input1); 
      newPasswrdInput.setTypeface(m_face);
      final EditText confirmNewPasswrdInput = (EditText) layout.findViewById(R.id.new_passwrd_input2); 
      confirmNewPasswrdInput.setTypeface(m_face);
      final TextView txtErrorMsg = (TextView) layout.findViewById(R.id.txt_error_msg); //set typeface and custom image for dialog
      txtErrorMsg.setTypeface(m_face);
      Button buttonYes = (Button) layout.findViewById(R.id.btn_positive);
      buttonYes.setTypeface(m_face);
      Button buttonNo = (Button) layout.findViewById(R.id.btn_negative); 
      buttonNo.setTypeface(m_face);
      TextView txt_title_msg = (TextView) layout.findViewById(R.id.txt_title_msg);
      txt_title_msg.setTypeface(m_faceHeader);
      TextView txt_new_passwrd1 = (TextView) layout.findViewById(R.id.txt_new_passwrd1);
      txt_new_passwrd1.setTypeface(m_face);
      TextView txt_new_passwrd2 = (TextView) layout.findViewById(R.id.txt_new_passwrd2);
      txt_new_passwrd2.setTypeface(m_face);
      resetPasswrdDialog.setContentView(layout);
      resetPasswrdDialog.show();

      layout.setOnTouchListener(new View.OnTouchListener() 
      {
        public boolean onTouch(View v, MotionEvent event) 
        {
          InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); // hide keyboard if user touches outer part of dialog
          imm.hideSoftInputFromWindow(confirmNewPasswrdInput.getWindowToken(), 0);
          return false;
        }
      });

      buttonYes.setOnClickListener(new View.OnClickListener()  // called only when yes button is clicked
      {
        public void onClick(View v) 
        {
          // Empty fields mean "remove". Only the enabled flag is cleared. setPassWord is not
          // called, so the stored text keeps its old value, and the row goes back to the set
          // button.
          if(newPasswrdInput.getText().toString().equals("") && (confirmNewPasswrdInput.getText().toString().equals(""))) // if both password fields are empty
          {
            CycleManager.getSingletonObject().setPassWordEnabled(false); // password is disabled
            m_setPasswordButton.setText(m_res.getString(R.string.btn_set_passwrd_text));
            m_setPasswordButton.setVisibility(View.VISIBLE);
            m_resetPasswordButton.setVisibility(View.GONE);
            resetPasswrdDialog.dismiss();
          }
          else if(newPasswrdInput.getText().toString().equals(confirmNewPasswrdInput.getText().toString())) // both are matched and new password is entered
          {
            CycleManager.getSingletonObject().setPassWordEnabled(true); // password is enabled
            CycleManager.getSingletonObject().setPassWord(newPasswrdInput.getText().toString());
            m_resetPasswordButton.setText(newPasswrdInput.getText().toString());
            m_resetPasswordButton.setVisibility(View.VISIBLE);
            m_setPasswordButton.setVisibility(View.GONE);
            resetPasswrdDialog.dismiss(); 
          }	
          else // password mismatch
          {
            confirmNewPasswrdInput.requestFocus();
            txtErrorMsg.setText(m_res.getString(R.string.txt_password_error_msg2));
            txtErrorMsg.setVisibility(View.VISIBLE);
          }
        }
      });

      buttonNo.setOnClickListener(new View.OnClickListener() 
      {
        public void onClick(View v) 
        {
          resetPasswrdDialog.dismiss();
        }
      });

      newPasswrdInput.addTextChangedListener(new TextWatcher() 
      {
        @Override
        public void afterTextChanged(Editable s) {}

        @Override
        public void beforeTextChanged(CharSequence s, int start,int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before,int count) 
        {
          txtErrorMsg.setText("");
        }
      });
				
      confirmNewPasswrdInput.addTextChangedListener(new TextWatcher() 
      {	
        @Override
        public void afterTextChanged(Editable s) {}

        @Override
        public void beforeTextChanged(CharSequence s, int start,int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before,int count) 
        {					
          txtErrorMsg.setText("");
        }
      });
    }
  }; // end mResetPasswordEditTextClickListener
  /**
   * Opens the dialog for adjusting the cycle length (21 to 38 days) and the flow length (2 to 8
   * days). Shorter cycles allow a shorter maximum flow. The plus and minus buttons change only the
   * on-screen numbers. Nothing is stored until the positive button is pressed.
   */
  View.OnClickListener mTweakButtonClickListener = new View.OnClickListener() 
  {
    public void onClick(View v) 
    {
      final Dialog tweak_dialog = new Dialog(SettingsActivity.this); // creating dialog object
      tweak_dialog.getWindow(); // setting dialog properties
      tweak_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      tweak_dialog.getWindow().setBackgroundDrawableResource(R.drawable.img_monitoring_dialog);
      Context mContext = getApplicationContext();
      // Create custom layout
      LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      View layout = inflater.inflate(R.layout.tweak_custom_dialog, (ViewGroup) findViewById(R.id.layout_root));
      // Replaces the layout's own background with the tweak overlay image. The dialog window keeps
      // its monitoring background.
      layout.setBackgroundResource(R.drawable.img_layover_tweak);
	    TextView txt_title_msg = (TextView) layout.findViewById(R.id.txt_title_msg);
      txt_title_msg.setTypeface(m_faceHeader);
      TextView txt_cycle_length = (TextView) layout.findViewById(R.id.txt_cycle_length);
	    txt_cycle_length.setTypeface(m_face);
	    TextView txt_flow_length = (TextView) layout.findViewById(R.id.txt_flow_length);
	    txt_flow_length.setTypeface(m_face);
      TextView txt_cycle_length_desc = (TextView) layout.findViewById(R.id.txt_cycle_length_desc);
      txt_cycle_length_desc.setTypeface(m_face);
      TextView txt_flow_length_desc = (TextView) layout.findViewById(R.id.txt_flow_length_desc);
      txt_flow_length_desc.setTypeface(m_face);
      TextView cycle_length_textview_days = (TextView) layout.findViewById(R.id.cycle_length_textview_days);
      cycle_length_textview_days.setTypeface(m_face);
      TextView flow_length_textview_days = (TextView) layout.findViewById(R.id.flow_length_textview_days);
      flow_length_textview_days.setTypeface(m_face);
      Button btnPlusCyclelength = (Button) layout.findViewById(R.id.btn_plus_cycle_length);
      btnPlusCyclelength.setTypeface(m_face);
      Button btnMinusCyclelength = (Button) layout.findViewById(R.id.btn_minus_cycle_length);
      btnMinusCyclelength.setTypeface(m_face);
      Button btnPlusFlowlength= (Button) layout.findViewById(R.id.btn_plus_flow_length);
      btnPlusFlowlength.setTypeface(m_face);
      Button btnMinusFlowlength= (Button) layout.findViewById(R.id.btn_minus_flow_length);
      btnMinusFlowlength.setTypeface(m_face);
      final TextView cycleLengthTextviewValue = (TextView) layout.findViewById(R.id.cycle_length_textview_value); 
      cycleLengthTextviewValue.setTypeface(m_face);
      final TextView flowLengthTextviewValue = (TextView) layout.findViewById(R.id.flow_length_textview_value); 
      flowLengthTextviewValue.setTypeface(m_face);

      // The averages are recomputed first so that the valid-cycle count and the average read below
      // are current.
      CycleManager.getSingletonObject().ComputeAverages();
      // With more than one valid cycle, the cycle length comes from recorded data. Its buttons are
      // disabled, the description and colour change, and the computed average is shown instead of
      // the user's value.
      if(CycleManager.getSingletonObject().getNoOfValidCycle()  > 1)
      {
        btnPlusCyclelength.setEnabled(false);
        btnMinusCyclelength.setEnabled(false);
        btnPlusCyclelength.setBackgroundResource(R.drawable.but_tweak_disabled);
        btnMinusCyclelength.setBackgroundResource(R.drawable.but_tweak_disabled);
        txt_cycle_length_desc.setText(m_res.getString(R.string.txt_tweak_cyclelast_desc));
        txt_cycle_length_desc.setTextColor(Color.parseColor("#e89192"));
        // The average is a long but is shown as plain digits, so the plus and minus handlers can
        // still parse it back with Integer.parseInt.
        cycleLengthTextviewValue.setText(Long.toString(CycleManager.getSingletonObject().getAvgCycleTime()));
      }
      else
      {
        cycleLengthTextviewValue.setText(Integer.toString(CycleManager.getSingletonObject().getUserAverageCycleLength()));
      }
      flowLengthTextviewValue.setText(Integer.toString(CycleManager.getSingletonObject().getUserFlowLength()));

      Button buttonYes = (Button) layout.findViewById(R.id.btn_positive); 
      buttonYes.setTypeface(m_face);
      Button buttonNo = (Button) layout.findViewById(R.id.btn_negative);  
      buttonNo.setTypeface(m_face);
      tweak_dialog.setContentView(layout);
      tweak_dialog.show();
 
      btnPlusCyclelength.setOnClickListener(new View.OnClickListener() 
      {
        public void onClick(View v) 
        {
          // The displayed text is the only working copy of the value. Each click parses it,
          // changes it and writes it back. At 38 a click does nothing, so 37 becomes 38 and stays
          // there.
          int  userAverageCycleLength = Integer.parseInt(cycleLengthTextviewValue.getText().toString());
          if(userAverageCycleLength < 38)
          {
            userAverageCycleLength = userAverageCycleLength + 1;
            cycleLengthTextviewValue.setText(Integer.toString(userAverageCycleLength));
          }
        }
      });

      btnMinusCyclelength.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View v) 
        {
          int userAverageCycleLength = Integer.parseInt(cycleLengthTextviewValue.getText().toString());
          // 21 is the floor. For example, 22 becomes 21, and a further click leaves it at 21.
          if(userAverageCycleLength > 21) 
          {
            userAverageCycleLength = userAverageCycleLength - 1;
            cycleLengthTextviewValue.setText(Integer.toString(userAverageCycleLength));
          }
          // shorter cycles allow a shorter maximum flow length
          int userFlowLength = Integer.parseInt(flowLengthTextviewValue.getText().toString());
          // The flow cap is checked against the cycle value after the decrement, and it runs even
          // when the value was already at the floor. For example, cycle 22 and flow 8 become cycle
          // 21 and flow 5. Raising the cycle again does not raise the flow back.
          if (userAverageCycleLength == 21 && userFlowLength > 5)
          {
            userFlowLength = 5;
            flowLengthTextviewValue.setText(Integer.toString(userFlowLength));
          }
          else if (userAverageCycleLength == 22 && userFlowLength > 6)
          {
            userFlowLength = 6;
            flowLengthTextviewValue.setText(Integer.toString(userFlowLength));
          }
          else if (userAverageCycleLength == 23 && userFlowLength > 7)
          {	
            userFlowLength = 7;
            flowLengthTextviewValue.setText(Integer.toString(userFlowLength));
          }
        }
      });

      btnPlusFlowlength.setOnClickListener(new View.OnClickListener()
     {
        public void onClick(View v)
        {
          int userAverageCycleLength = Integer.parseInt(cycleLengthTextviewValue.getText().toString());
          int userFlowLength = Integer.parseInt(flowLengthTextviewValue.getText().toString());
          int maxUserFlowLength;
          // Uses the same caps as the cycle minus handler: 21 allows 5 days, 22 allows 6, 23
          // allows 7, and anything else allows 8. With cycle 22 and flow 6, a click does nothing.
          // With cycle 30 and flow 7, it gives 8.
          if (userAverageCycleLength == 21)
          {
            maxUserFlowLength = 5;
          }
          else if (userAverageCycleLength == 22)
          {
            maxUserFlowLength = 6;
          }
          else if (userAverageCycleLength == 23)
          {
            maxUserFlowLength = 7;
          }
          else
          {
            maxUserFlowLength = 8;
          }
					
          if(userFlowLength < maxUserFlowLength) 
          {
            userFlowLength = userFlowLength + 1;
            flowLengthTextviewValue.setText(Integer.toString(userFlowLength));
          }
        }
      });

      btnMinusFlowlength.setOnClickListener(new View.OnClickListener() 
      {
        public void onClick(View v)
        {
          int userFlowLength = Integer.parseInt(flowLengthTextviewValue.getText().toString());
          // 2 days is the floor for flow length. For example, 3 becomes 2 and then stays at 2.
          if(userFlowLength > 2)
          {
            userFlowLength = userFlowLength - 1;
            flowLengthTextviewValue.setText(Integer.toString(userFlowLength));
          }
        }
      });

      buttonYes.setOnClickListener(new View.OnClickListener() 
      {
        public void onClick(View v) 
        {
          // The edited cycle length is stored when there is at most one valid cycle, as the
          // buttons were enabled then. With more than one, they were disabled.
          if(CycleManager.getSingletonObject().getNoOfValidCycle() <= 1 ) 
          {
            int userAverageCycleLength = Integer.parseInt(cycleLengthTextviewValue.getText().toString());
            CycleManager.getSingletonObject().setUserAverageCycleLength(userAverageCycleLength);
          }
          int userFlowLength = Integer.parseInt(flowLengthTextviewValue.getText().toString());
          CycleManager.getSingletonObject().setUserFlowLength(userFlowLength); 									
          // The averages are recomputed after both values are stored, so later reads see the new
          // settings without waiting for another change.
          CycleManager.getSingletonObject().ComputeAverages(); 
          tweak_dialog.dismiss();
        }
      });

      buttonNo.setOnClickListener(new View.OnClickListener() 
      {
        public void onClick(View v) 
        {
          tweak_dialog.dismiss();
	      }
      });		   
    }
  }; // end mTweakButtonClickListener  	

  //seeting for ckeck boxes
  View.OnClickListener mBtnClickListener = new View.OnClickListener()
  {
    public void onClick(View v)
    {
      // The listener is attached only to the checkbox, so this id test always passes as things
      // stand. It guards against the listener being shared later.
      if(v.getId() == m_weekStartMonday.getId()) // only if user clicks on check box
      {
        // A click listener runs after the checkbox has toggled, so isChecked already gives the new
        // state to store.
        if (m_weekStartMonday.isChecked()) 
        {
          CycleManager.getSingletonObject().setWeekStartMonday(true); // set weekStartMonday to true
        }
        else
        {
          CycleManager.getSingletonObject().setWeekStartMonday(false); // set weekStartMonday to false
        }
      }
    }
  };
  
  /**
   * A long press on the reset button vibrates briefly and asks for confirmation. Confirming wipes
   * the user data through CycleManager and returns the row to its default look.
   */
  View.OnLongClickListener mBtnLongClickListener = new View.OnLongClickListener() 
	{
		public boolean onLongClick(View arg0) 
    {
			final Dialog reset_dialog = new Dialog(SettingsActivity.this);			
			Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			// Vibrates for 100 ms. The call needs the VIBRATE permission in the app manifest.
			v.vibrate(100);
			reset_dialog.getWindow();
			reset_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			reset_dialog.getWindow().setBackgroundDrawableResource(R.drawable.img_monitoring_dialog);		
			LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.custom_dialog1,(ViewGroup) findViewById(R.id.layout_root));
			layout.setBackgroundResource(R.drawable.img_monitoring_dialog); 
			// The resources are read again here. The fonts still come from the fields that getView
			// set.
			m_res = context.getResources();
			TextView txt_dialog_title = (TextView) layout.findViewById(R.id.txt_title_msg);
			txt_dialog_title.setTypeface(m_faceHeader);
			txt_dialog_title.setText(m_res.getString(R.string.reset_dialog_txt_title));
			txt_dialog_title.setPadding(0,5,0,0);		
			TextView txt_dialog_desc = (TextView) layout.findViewById(R.id.txt_dialog_desc);
			txt_dialog_desc.setTypeface(m_face);
			txt_dialog_desc.setPadding(30,0,30,0);
			txt_dialog_desc.setText(Html.fromHtml(m_res.getString(R.string.reset_dialog_txt_desc)));
			Button buttonYes = (Button) layout.findViewById(R.id.btn_positive);
			buttonYes.setTypeface(m_face);
			Button buttonNo = (Button) layout.findViewById(R.id.btn_negative);
			buttonNo.setTypeface(m_face);
			reset_dialog.setContentView(layout);
			reset_dialog.show();
			
			buttonYes.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View v) 
				{
					// The calendar events are removed through the content resolver first. Then the
					// password flag is cleared and initialize runs on the singleton. After that,
					// the reminder text and week-start defaults are set explicitly, followed by
					// the row's widgets.
					ContentResolver cr = getContentResolver();
					CycleManager.getSingletonObject().deleteCalendarEvent(cr);
					CycleManager.getSingletonObject().setPassWordEnabled(false);
					CycleManager.getSingletonObject().initialize();
					CycleManager.getSingletonObject().setReminderText(m_res.getString(R.string.input_edit_text));
					CycleManager.getSingletonObject().setWeekStartMonday(false);
					// Puts the row into the same state getView builds for a disabled password,
					// with the checkbox unticked, so the screen matches CycleManager without being
					// rebuilt.
					m_setPasswordButton.setText(m_res.getString(R.string.btn_set_passwrd_text));
					m_setPasswordButton.setVisibility(View.VISIBLE); //SetPassword button visible
      				m_resetPasswordButton.setVisibility(View.GONE); // reset password button visibility
					m_weekStartMonday.setChecked(false);
					reset_dialog.dismiss();
				}
			});
              
			buttonNo.setOnClickListener(new View.OnClickListener() 
			{			
				public void onClick(View v) 
				{	
					reset_dialog.dismiss();
				}
			});
			// Returning true consumes the long press, so no ordinary click is delivered to the
			// button afterwards.
			return true;	
		}
	 }; // end mBtnLongClickListener 	
} // end of class settingAdapter
}
