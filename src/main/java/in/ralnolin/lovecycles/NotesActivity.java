/*
 * Shows and edits one day's record (a love checkbox, a note, a temperature and a weight) for the
 * date passed in the "Date" intent extra, reading and writing it all through the CycleManager
 * singleton. onInitialize parses that date with the dd-MMM-yyyy formatter, colours the title by
 * cycle stage, fills each field and then snapshots the loaded values into the *ToDisplay fields.
 * The positive button compares each field with its snapshot and calls the matching CycleManager
 * save method with a code of 0, 1 or 2, writes the files and finishes. onPause relies on singleton
 * flags that the back key and both buttons set: backPressed decides showPassword, and
 * saveReminders decides whether alerts are pushed to the device.
 */
package in.ralnolin.lovecycles;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.google.analytics.tracking.android.EasyTracker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NotesActivity extends Activity implements Utilities
{
    /**
     * Pattern "dd-MMM-yyyy" in the default locale. It parses the date extra before every
     * CycleManager call and re-formats it as the preference key removed when a value is cleared.
     */
    private SimpleDateFormat m_sdFormatter;
    /**
     * Checkbox state as loaded. saveLoves compares it with m_newLoveCheck to choose between saving
     * and removing.
     */
    private boolean m_LoveCheckToDisplay;
    /**
     * Weight text as loaded, set at the end of onInitialize. It is the baseline saveWeights
     * compares against.
     */
    private String m_weightsToDisplay;
    /**
     * Weight text read when the positive button is pressed.
     */
    private String m_newWeights;
    /**
     * Note text read when the positive button is pressed.
     */
    private String m_newNotes;
    /**
     * Note text as loaded. It is the baseline saveNotes compares against.
     */
    private String m_notesToDisplay;
    /**
     * Temperature text as loaded. It is the baseline saveTemperatures compares against.
     */
    private String m_tempsToDisplay;
    /**
     * Temperature text read when the positive button is pressed.
     */
    private String m_newTemps;
    /**
     * Temperature text captured in beforeTextChanged, so afterTextChanged can put it back when an
     * edit fails the pattern.
     */
    private String m_currentTemp;
    /**
     * Weight text captured before each edit so a rejected edit can be undone.
     */
    private String m_currentWeight;
    /**
     * Body font loaded from assets, applied to the checkbox, the three fields and the three
     * buttons.
     */
    private Typeface m_face;
    /**
     * Header font, used only for the title.
     */
    private Typeface m_faceHeader;
    private Resources m_res;
    private boolean m_newLoveCheck;
    /**
     * Sets saveReminders to true so a pause caused by leaving the app pushes alerts, and
     * backPressed to false so that pause sets showPassword. The back key and both buttons reverse
     * these flags before finishing.
     */
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.notes_activity);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        m_res = getResources();
        CycleManager.getSingletonObject().setSaveReminders(true);
        CycleManager.getSingletonObject().setBackPressed(false);
        onInitialize();

    }
    @Override
    public void onStart()
    {
        super.onStart();
        // Pairs with activityStop in onStop so analytics sees this screen's visible span.
        EasyTracker.getInstance().activityStart(this); 
    }
    @Override
    public void onStop()
    {
	    super.onStop();
	    EasyTracker.getInstance().activityStop(this); 
    }
    /**
     * Runs on every exit from the screen. A finish through back, cancel or save has already set
     * backPressed and cleared saveReminders, so the password is not requested and no alerts are
     * pushed; any other pause (for example the home key) requests the password and pushes alerts.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        if(CycleManager.getSingletonObject().getBackPressed())
        {
            CycleManager.getSingletonObject().setShowPassword(false);
        }
        else
        {
            CycleManager.getSingletonObject().setShowPassword(true);
        }
        if(CycleManager.getSingletonObject().getPassWordEnabled())
        {
            // With a password enabled the screen closes on every pause, including a pause without
            // back.
            finish();
        }
        if(CycleManager.getSingletonObject().getSaveReminders())
        {
            CycleManager.getSingletonObject().setAlertOnDevice(this);
        }
        // Written on every pause, whichever branch ran above.
        CycleManager.getSingletonObject().writeToFile(this);
    }
    /**
     * Marks this exit as deliberate for onPause, which runs after finish: no password prompt, no
     * startup dialog, no alerts pushed. Edits are discarded because no save method runs.
     */
    @Override
    public void onBackPressed()
    {
        CycleManager.getSingletonObject().setBackPressed(true);
        CycleManager.getSingletonObject().setShowStartUpDialog(false);
        CycleManager.getSingletonObject().setSaveReminders(false);
        finish();
    }
   
    public void onInitialize()
    {    
        m_res = getResources();
        m_face = Typeface.createFromAsset(getAssets(), "fonts/Cicle Semi.otf");
        m_faceHeader = Typeface.createFromAsset(getAssets(), "fonts/Peasnow.otf");
        m_sdFormatter = new SimpleDateFormat("dd-MMM-yyyy");
        m_newNotes = "";
        m_notesToDisplay = "";
        m_newWeights = "";
        m_weightsToDisplay = "";
        m_newTemps = "";
        m_tempsToDisplay = "";
        
        // Expected in dd-MMM-yyyy form. Each later step parses it again in its own try block, so a
        // parse failure only leaves that step's widget at its layout default.
        final String selectedDate = getIntent().getStringExtra("Date");
        TextView txt_title_msg = (TextView) findViewById(R.id.txt_title_msg);
        txt_title_msg.setTypeface(m_faceHeader);
        try {
            // Stage picks the colour of the date after the title text. Stage 3 gives the title, a
            // space and the date in #66B0CC, and stages 1 and 2 share #e89192. Any stage outside 0
            // to 5 leaves the title as the layout sets it.
            int enStage = CycleManager.getSingletonObject().getCycleStage(m_sdFormatter.parse(selectedDate));
            switch(enStage)
            {
                case 0 :
                    txt_title_msg.setText(Html.fromHtml
                            (m_res.getString(R.string.notes_dialog_title_text)+ " " +
                                    "<font color = "+"#808080>" + selectedDate + "</font>"));
                    break;
                case 1 :
                    txt_title_msg.setText(Html.fromHtml
                            (m_res.getString(R.string.notes_dialog_title_text)+ " " +
                                    "<font color = "+"#e89192>" + selectedDate + "</font>"));
                    break;
                case 2 :
                    txt_title_msg.setText(Html.fromHtml
                            (m_res.getString(R.string.notes_dialog_title_text) + " " +
                                    "<font color = "+"#e89192>" + selectedDate + "</font>"));
                    break;
                case 3 :
                    txt_title_msg.setText(Html.fromHtml
                            (m_res.getString(R.string.notes_dialog_title_text) + " " +
                                    "<font color = "+"#66B0CC>" + selectedDate + "</font>"));
                    break;
                case 4:
                    txt_title_msg.setText(Html.fromHtml
                            (m_res.getString(R.string.notes_dialog_title_text) + " " +
                                    "<font color = " + "#D8C627>" + selectedDate+ "</font>"));
                    break;
                case 5 :
                    txt_title_msg.setText(Html.fromHtml
                            (m_res.getString(R.string.notes_dialog_title_text) + " " +
                                    "<font color = "+"#67A05E>" + selectedDate + "</font>"));
                default :
                    break;
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
        
        final CheckBox pCheckSex = (CheckBox) findViewById(R.id.pCheckSex);
        pCheckSex.setTypeface(m_face);
        try {
            // Initial checkbox state comes from the stored love flag for the date.
            pCheckSex.setChecked(CycleManager.getSingletonObject().getLove(m_sdFormatter.parse(selectedDate)));
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        final EditText notesEditText = (EditText) findViewById(R.id.notes_edit_text);
        // The caret stays hidden until the field is touched. The touch listener returns false, so
        // the EditText still takes focus and opens the keyboard as usual.
        notesEditText.setCursorVisible(false);
        notesEditText.setTypeface(m_face);
        try {
            notesEditText.setText(CycleManager.getSingletonObject().getNote(m_sdFormatter.parse(selectedDate)));
        } catch (ParseException e2) {
            e2.printStackTrace();
        }
        // Places the caret after the loaded text instead of at its start.
        notesEditText.setSelection(notesEditText.getText().length());
        notesEditText.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                notesEditText.setCursorVisible(true);
                return false;
            }
        });
        
        final EditText tempEditText = (EditText) findViewById(R.id.temp_edit_text);
        tempEditText.setCursorVisible(false);
        tempEditText.setTypeface(m_face);
        try {
            // Set before the watcher below is attached, so a stored value is shown even if it
            // would fail that watcher's pattern.
            tempEditText.setText(CycleManager.getSingletonObject().getTemp(m_sdFormatter.parse(selectedDate)));
        } catch (ParseException e2) {
            e2.printStackTrace();
        }
        tempEditText.setSelection(tempEditText.getText().length());
        tempEditText.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                tempEditText.setCursorVisible(true);
                return false;
            }
        });
        // Reverts the input to its previous value unless it is a number with up to three digits and two decimals
        tempEditText.addTextChangedListener(new TextWatcher()
        {
           public void onTextChanged(CharSequence s, int start, int before, int count) {
                
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { 
                // Holds the text from before the current edit, the value restored on rejection.
                m_currentTemp = tempEditText.getText().toString();
                
            }
            public void afterTextChanged(Editable s) { 
                // The whole text must match. Empty is allowed so the field can be cleared, and the
                // first digit must be 1 to 9. "36.55" and "36." pass; "036", "1234" and "36.555"
                // are rejected.
                Pattern mPattern = Pattern.compile("^([1-9][0-9]{0,2}(\\.[0-9]{0,2}?)?)?$");
                Matcher matcher = mPattern.matcher(s.toString());
                if(!matcher.find())
                {
                    // setText re-enters this watcher with the restored text, which passes when
                    // that text was itself accepted before.
                    tempEditText.setText(m_currentTemp);
                    // setText moves the caret, so it is put back at the end.
                    tempEditText.setSelection(tempEditText.getText().length());
                }         
            }
        });
        
        final EditText weightEditText = (EditText) findViewById(R.id.weight_edit_text);
        weightEditText.setCursorVisible(false);
        weightEditText.setTypeface(m_face);
        try {
            weightEditText.setText(CycleManager.getSingletonObject().getWeight(m_sdFormatter.parse(selectedDate)));
        } catch (ParseException e2) {
            e2.printStackTrace();
        }
        weightEditText.setSelection(weightEditText.getText().length());
        // The keyboard's next action makes the caret visible in all three text fields, so the
        // field that receives focus shows one without a touch. Returning false lets the default
        // focus move still happen.
        weightEditText.setOnEditorActionListener(new OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
              if(actionId == EditorInfo.IME_ACTION_NEXT)
              {
                  weightEditText.setCursorVisible(true);
                  notesEditText.setCursorVisible(true);
                  tempEditText.setCursorVisible(true);
              }
              return false;
            }
          });
        weightEditText.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                weightEditText.setCursorVisible(true);
                return false;
            }
        });
        
        weightEditText.addTextChangedListener(new TextWatcher()
        {
           public void onTextChanged(CharSequence s, int start, int before, int count) {
                
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { 
                // Holds the weight text from before the current edit, the value restored if the
                // edit is rejected.
                m_currentWeight = weightEditText.getText().toString();
                
            }
            public void afterTextChanged(Editable s) { 
                // Same rule as the temperature field: "72.5" passes, while "1000", "072" and
                // "72.505" are reverted to the previous text.
                Pattern mPattern = Pattern.compile("^([1-9][0-9]{0,2}(\\.[0-9]{0,2}?)?)?$");
                Matcher matcher = mPattern.matcher(s.toString());
                if(!matcher.find())
                {
                    weightEditText.setText(m_currentWeight);
                    weightEditText.setSelection(weightEditText.getText().length());
                }         
            }
        });
        RelativeLayout layoutNotes = (RelativeLayout) findViewById(R.id.layout_root);
        // A touch on the background hides the soft keyboard. The notes field only supplies the
        // window token, which all fields share. Returning false leaves the touch unconsumed.
        layoutNotes.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) NotesActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(notesEditText.getWindowToken(), 0);
                return false;
            }
        });
        
        final Button btnClear = (Button) findViewById(R.id.btn_clear);
        btnClear.setTypeface(m_face);
        final Button btnPositive = (Button) findViewById(R.id.btn_positive);
        btnPositive.setTypeface(m_face);
        final Button btnNegative = (Button) findViewById(R.id.btn_negative);
        btnNegative.setTypeface(m_face);
        
        // Snapshots are taken after every field is filled and before the user can edit. The save
        // methods compare against them, so they must stay after the loads above.
        m_notesToDisplay = notesEditText.getText().toString();
        m_LoveCheckToDisplay = pCheckSex.isChecked(); 
        m_weightsToDisplay = weightEditText.getText().toString();
        m_tempsToDisplay = tempEditText.getText().toString();
                
        // Only empties the widgets; nothing is stored until the positive button. Against non-empty
        // snapshots the save methods then take their removal branches.
        btnClear.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                notesEditText.setText("");
                weightEditText.setText("");
                tempEditText.setText("");
                pCheckSex.setChecked(false);

            }
        });   
        // Saves notes, love, weight and temperature in that order, each writing its own file, then
        // closes. Only saveNotes sets the singleton flags, and it always runs first.
        btnPositive.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                saveNotes();
                saveLoves();
                saveWeights();
                saveTemperatures();
                NotesActivity.this.finish();              
            }
            
            // Three cases. An empty baseline with new text uses code 0. Changed, non-empty text
            // uses code 1. Text cleared from a non-empty baseline removes the date's preference
            // key, then uses code 2. Unchanged text, or empty before and after, stores nothing;
            // the notes file is written either way.
            public void saveNotes()
            {
                m_newNotes = notesEditText.getText().toString();
                if(m_notesToDisplay.equals("") && !m_newNotes.equals(""))
                {
                    try {
                        CycleManager.getSingletonObject().saveNotes(0,
                                m_sdFormatter.parse(selectedDate), 
                                notesEditText.getText().toString());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                else if(!m_notesToDisplay.equals(m_newNotes) && !m_newNotes.equals(""))
                {
                    try {
                        CycleManager.getSingletonObject().saveNotes(1,
                                m_sdFormatter.parse(selectedDate),
                                notesEditText.getText().toString());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                else if(!m_notesToDisplay.equals("") && m_newNotes.equals(""))
                {
                    SharedPreferences preferences = getSharedPreferences("myPreferences", MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    try {
                        // Parsing and re-formatting gives the key in the formatter's own form, for
                        // example a month spelled in any case comes out in one form.
                        String strEntry = m_sdFormatter.format(m_sdFormatter.parse(selectedDate));
                        editor.remove(strEntry);
                        editor.commit();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    try {
                        CycleManager.getSingletonObject().saveNotes(2,
                                m_sdFormatter.parse(selectedDate),
                                notesEditText.getText().toString());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                // Set here so the onPause that follows finish neither requests the password nor
                // pushes alerts, the same as the back key.
                CycleManager.getSingletonObject().setBackPressed(true);
                CycleManager.getSingletonObject().setSaveReminders(false);
                CycleManager.getSingletonObject().setShowStartUpDialog(false);
                CycleManager.getSingletonObject().writeNotesToFile(NotesActivity.this, false);
            }
            
			// Only two transitions store anything: unchecked to checked uses code 0, and checked
			// to unchecked removes the date's preference key and uses code 2. An unchanged box
			// only rewrites the love file.
			public void saveLoves()
            {
                m_newLoveCheck = pCheckSex.isChecked();
                if(!m_LoveCheckToDisplay && m_newLoveCheck)
               {
                    try {
                        CycleManager.getSingletonObject().saveLove(0,
                                m_sdFormatter.parse(selectedDate), pCheckSex.isChecked());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                else if(m_LoveCheckToDisplay && !m_newLoveCheck)
                {
                    SharedPreferences preferences = getSharedPreferences("myPreferences", MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    try {
                        String strEntry = m_sdFormatter.format(m_sdFormatter.parse(selectedDate));
                        editor.remove(strEntry);
                        editor.commit();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    try {
                        CycleManager.getSingletonObject().saveLove(2,
                                m_sdFormatter.parse(selectedDate), pCheckSex.isChecked());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                CycleManager.getSingletonObject().writeLoveToFile(NotesActivity.this, false);
            }
            // Same three-way rule as saveNotes. For example, a loaded "60" changed to "61.5" uses
            // code 1, and "60" cleared to empty removes the preference key and uses code 2.
            public void saveWeights()
            {
                m_newWeights = weightEditText.getText().toString();
                if(m_weightsToDisplay.equals("") && !m_newWeights.equals(""))
                {
                    try {
                        CycleManager.getSingletonObject().saveWeight(0,
                                m_sdFormatter.parse(selectedDate), 
                                weightEditText.getText().toString());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                else if(!m_weightsToDisplay.equals(m_newWeights) && !m_newWeights.equals(""))
                {
                    try {
                        CycleManager.getSingletonObject().saveWeight(1,
                                m_sdFormatter.parse(selectedDate),
                                weightEditText.getText().toString());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                else if(!m_weightsToDisplay.equals("") && m_newWeights.equals(""))
                {
                    // Removes the same date key from "myPreferences" that the clear branches of
                    // the note and love saves remove.
                    SharedPreferences preferences = getSharedPreferences("myPreferences", MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    try {
                        String strEntry = m_sdFormatter.format(m_sdFormatter.parse(selectedDate));
                        editor.remove(strEntry);
                        editor.commit();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    try {
                        CycleManager.getSingletonObject().saveWeight(2,
                                m_sdFormatter.parse(selectedDate),
                                weightEditText.getText().toString());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                CycleManager.getSingletonObject().writeWeightsToFile(NotesActivity.this, false);
            }
            // Same three-way rule as saveNotes, applied to the temperature field, then writes the
            // temperature file.
            public void saveTemperatures()
            {
                m_newTemps = tempEditText.getText().toString();
                if(m_tempsToDisplay.equals("") && !m_newTemps.equals(""))
                {
                    try {
                        CycleManager.getSingletonObject().saveTemp(0,
                                m_sdFormatter.parse(selectedDate), 
                                tempEditText.getText().toString());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                else if(!m_tempsToDisplay.equals(m_newTemps) && !m_newTemps.equals(""))
                {
                    try {
                        CycleManager.getSingletonObject().saveTemp(1,
                                m_sdFormatter.parse(selectedDate),
                                tempEditText.getText().toString());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                else if(!m_tempsToDisplay.equals("") && m_newTemps.equals(""))
                {
                    SharedPreferences preferences = getSharedPreferences("myPreferences", MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    try {
                        String strEntry = m_sdFormatter.format(m_sdFormatter.parse(selectedDate));
                        editor.remove(strEntry);
                        editor.commit();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    try {
                        CycleManager.getSingletonObject().saveTemp(2,
                                m_sdFormatter.parse(selectedDate),
                                tempEditText.getText().toString());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                CycleManager.getSingletonObject().writeTempToFile(NotesActivity.this, false);
            }  
        });
        
        // Cancel sets the same flags as the back key and closes without calling any save, so edits
        // since loading are dropped.
        btnNegative.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CycleManager.getSingletonObject().setBackPressed(true);
                CycleManager.getSingletonObject().setSaveReminders(false);
                CycleManager.getSingletonObject().setShowStartUpDialog(false);
                NotesActivity.this.finish();
            }
        });
    }
}
