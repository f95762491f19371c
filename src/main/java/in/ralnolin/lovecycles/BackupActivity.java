/*
 * Runs the backup screen, where three buttons open dialogs that back up the cycle data, restore it
 * from the last backup, or send a summary of it through a mail app, and a checkbox toggles the
 * backup reminder. All data and flags live in the shared CycleManager singleton, which this
 * activity only reads and sets. onCreate loads the layout, and onIntialization then loads the
 * fonts and wires every control to one shared click listener, which builds each dialog inline
 * according to the clicked view's id. shareData picks a send target, builds an HTML body from the
 * stored records and opens a chooser. The lifecycle callbacks use singleton flags so that leaving
 * the screen by any route except the share chooser finishes it, and onPause always writes the data
 * to file.
 */
package in.ralnolin.lovecycles;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class BackupActivity extends OptionsActivity{

    //Class Variables
    private Button       m_buttonBackup;
    /**
     * Together with the backup button above, these buttons are kept in fields so the shared click
     * listener can tell which one was clicked by comparing view ids.
     */
    private Button       m_buttonRestore;
    private Button       m_buttonEmail;
    /**
     * Body and header fonts are loaded once in onIntialization and reused by every dialog the
     * listener builds, so the listener relies on that method having run first.
     */
    private Typeface     m_face;
    private Typeface     m_faceHeader;
    /**
     * Its checked state is copied into the singleton on each click and is reloaded from the
     * singleton after a restore.
     */
    private CheckBox     m_BackUpReminder;

     /**
     * Initializes the Activity.
     **/
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.backup_activity);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        // Reminders are saved by default, and only onBackPressed clears this flag, which makes
        // onPause skip setAlertOnDevice on the way out.
        CycleManager.getSingletonObject().setSaveReminders(true);
        // Cleared here so that onPause can tell a back press, which sets this flag, from any other
        // way of leaving.
        CycleManager.getSingletonObject().setBackPressed(false);
        onIntialization();
    }

     /**
     * Called when the OS sends the Activity to Background.
     **/
    @Override
    public void onPause(){
        super.onPause();
        // ShowPassword ends up as the inverse of BackPressed: false after onBackPressed and true
        // after any other pause.
        if(CycleManager.getSingletonObject().getBackPressed())
            CycleManager.getSingletonObject().setShowPassword(false);
        else
            CycleManager.getSingletonObject().setShowPassword(true);
        // ClickHelpLink is true from onStart until shareData clears it. With a password enabled,
        // this finishes the screen on every pause except the one caused by opening the share
        // chooser.
        if(CycleManager.getSingletonObject().getPassWordEnabled() && CycleManager.getSingletonObject().getClickHelpLink())
            finish();
        // SaveReminders is false only after onBackPressed, so setAlertOnDevice runs on every other
        // pause.
        if(CycleManager.getSingletonObject().getSaveReminders())
            CycleManager.getSingletonObject().setAlertOnDevice(this);
        // Runs on every pause, the back-press path included, so the singleton's state is handed to
        // writeToFile however the screen is left.
        CycleManager.getSingletonObject().writeToFile(this);
    }

    /**
    * Function will be called everytime when activity gets visible.
    **/
    @Override
    public void onStart() {
        super.onStart();
        // Analytics tracking starts here and is paired with activityStop in onStop.
        EasyTracker.getInstance().activityStart(this);
        // Set on each start. shareData clears it just before launching the chooser, and onPause
        // and onStop read it to decide whether to finish.
        CycleManager.getSingletonObject().setClickHelpLink(true);
    }

    /**
     * Function is called when the activity is no longer visible on Screen.
     **/
    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance().activityStop(this);
        // Finishes the screen when it is hidden for any reason other than the share chooser, so
        // the activity is not kept behind whatever comes to the front.
        if(CycleManager.getSingletonObject().getClickHelpLink())
            finish();
    }

    /**
     * Called when the back key is pressed.
     **/
    @Override
    public void onBackPressed()
    {
        // These flags are set before finish so that the onPause which follows sees the back press
        // and sets no password flag and no reminder alert.
        CycleManager.getSingletonObject().setBackPressed(true);
        CycleManager.getSingletonObject().setShowStartUpDialog(false);
        CycleManager.getSingletonObject().setSaveReminders(false);
        finish();
    }

    /**
     * Initializes all the GUI Elements for the Backup Screen.
     **/
    public void onIntialization(){
        //Loads the Required fonts from Assets
        m_faceHeader = Typeface.createFromAsset(getAssets(), "fonts/Peasnow.otf");
        // The header font goes to the screen title and every dialog title, and the body font goes
        // to all other texts.
        m_face = Typeface.createFromAsset(getAssets(), "fonts/Cicle Semi.otf");

        //Set the Typeface of the screen texts
        TextView txtHeader = (TextView)findViewById(R.id.txt_backup_header);
        txtHeader.setTypeface(m_faceHeader);

        TextView txtBackup = (TextView)findViewById(R.id.txt_backup);
        txtBackup.setTypeface(m_face);

        m_buttonBackup = (Button)findViewById(R.id.btn_backup);
        m_buttonBackup.setTypeface(m_face);
        // All four clickable views share mBtnClickListener, which tells them apart by id.
        m_buttonBackup.setOnClickListener(mBtnClickListener);

        TextView txtRestore = (TextView)findViewById(R.id.txt_restore);
        txtRestore.setTypeface(m_face);

        m_buttonRestore = (Button)findViewById(R.id.btn_restore);
        m_buttonRestore.setTypeface(m_face);
        m_buttonRestore.setOnClickListener(mBtnClickListener);

        TextView txtEmail = (TextView)findViewById(R.id.txt_email);
        txtEmail.setTypeface(m_face);

        m_buttonEmail = (Button)findViewById(R.id.btn_email);
        m_buttonEmail.setTypeface(m_face);
        m_buttonEmail.setOnClickListener(mBtnClickListener);

        m_BackUpReminder = (CheckBox)findViewById(R.id.backup_reminder_check);
        m_BackUpReminder.setTypeface(m_face);
        // The initial state comes from the singleton, so the box matches the stored setting.
        m_BackUpReminder.setChecked(CycleManager.getSingletonObject().getShowBackUpReminder());
        // A click listener is used rather than a checked-change listener, so the setChecked calls
        // made after a restore do not write back to the singleton.
        m_BackUpReminder.setOnClickListener(mBtnClickListener);
    }

    /**
     * This single listener serves the backup, restore and email buttons and the reminder checkbox.
     * It compares the clicked view's id with each field in turn, so the ids must differ. Each
     * dialog is built fresh on every click, and its buttons are wired after show().
     */
    View.OnClickListener mBtnClickListener = new View.OnClickListener(){
        public void onClick(View v) {
            if(v.getId() == m_buttonBackup.getId()){
                //Creating the Dialog
                final Dialog backupDialog = new Dialog(BackupActivity.this);
                backupDialog.getWindow();
                // The no-title feature has to be requested before setContentView is called on this
                // dialog below.
                backupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                backupDialog.getWindow().setBackgroundDrawableResource(R.drawable.img_monitoring_dialog);
                final Context mContext = getApplicationContext();
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(LAYOUT_INFLATER_SERVICE);
                CycleManager cycleManagerObject = CycleManager.getSingletonObject();
                int historyCount = cycleManagerObject.getHistoryCount();
                int loveCount = cycleManagerObject.getLoveCount();
                int temperatureCount = cycleManagerObject.getTempCount();
                int weightCount = cycleManagerObject.getWeightCount();
                int noteCount = cycleManagerObject.getNotesCount();
                // The confirm dialog is offered only when at least one of the five record kinds
                // has entries. With 0 history, 0 love, 0 temperature, 0 weight and 0 notes, an
                // error dialog with the backup error text is shown instead, and nothing is backed
                // up.
                if(historyCount == 0 && loveCount == 0 && temperatureCount == 0 && weightCount == 0 && noteCount == 0){
                    // custom_dialog2 is the one-button error layout used for every failure in this
                    // listener; its view ids differ from those of custom_dialog1.
                    View layout = inflater.inflate(R.layout.custom_dialog2, (ViewGroup) findViewById(R.id.layout_root));
                    layout.setBackgroundResource(R.drawable.img_monitoring_dialog);
                    TextView txt_dialog_title = (TextView) layout.findViewById(R.id.txt_title_msg1);
                    txt_dialog_title.setTypeface(m_faceHeader);
                    txt_dialog_title.setText(getResources().getString(R.string.storage_error_dialog_txt_title));
                    txt_dialog_title.setPadding(0, 5, 0, 0);
                    final TextView txt_dialog_desc = (TextView) layout.findViewById(R.id.txt_error_dialog_desc);
                    txt_dialog_desc.setTypeface(m_face);
                    txt_dialog_desc.setPadding(30, 0, 30, 0);
                    String text = getResources().getString(R.string.backup_error_dialog_txt_desc);
                    txt_dialog_desc.setText(Html.fromHtml(text));
                    final Button buttonYes = (Button) layout.findViewById(R.id.btn_error_positive);
                    buttonYes.setTypeface(m_face);
                    backupDialog.setContentView(layout);
                    backupDialog.show();
                    buttonYes.setOnClickListener(new android.view.View.OnClickListener(){
                        public void onClick(View v){
                            backupDialog.dismiss();
                        }
                    });
                }else{
                    // custom_dialog1 is the two-button confirm layout, which the restore branch
                    // also uses.
                    View layout = inflater.inflate(R.layout.custom_dialog1, (ViewGroup) findViewById(R.id.layout_root));
                    layout.setBackgroundResource(R.drawable.img_monitoring_dialog);
                    TextView txt_dialog_title = (TextView) layout.findViewById(R.id.txt_title_msg);
                    txt_dialog_title.setTypeface(m_faceHeader);
                    txt_dialog_title.setText(getResources().getString(R.string.backup_menu_text));
                    txt_dialog_title.setPadding(0, 5, 0, 0);
                    final TextView txt_dialog_desc = (TextView) layout.findViewById(R.id.txt_dialog_desc);
                    txt_dialog_desc.setTypeface(m_face);
                    txt_dialog_desc.setPadding(30, 0, 30, 0);
                    String text = getResources().getString(R.string.backup_dialog_txt_desc);
                    txt_dialog_desc.setText(Html.fromHtml(text));
                    final Button buttonYes = (Button) layout.findViewById(R.id.btn_positive);
                    buttonYes.setTypeface(m_face);
                    final Button buttonNo = (Button) layout.findViewById(R.id.btn_negative);
                    buttonNo.setTypeface(m_face);
                    backupDialog.setContentView(layout);
                    backupDialog.show();
                    buttonYes.setOnClickListener(new android.view.View.OnClickListener(){
                        public void onClick(View v){
                             // performBackUp gets the activity as its context and reports success
                             // as a boolean. The confirm dialog is dismissed either way.
                             boolean backupDone = CycleManager.getSingletonObject().performBackUp(BackupActivity.this);
                             backupDialog.dismiss();
                             // On failure, the same Dialog object is reused: the error layout
                             // replaces the confirm layout through setContentView, and the dialog
                             // is shown again, this time with the storage error text rather than
                             // the empty-data text.
                             if(backupDone == false) {
                                 LayoutInflater inflater;
                                 inflater = (LayoutInflater) mContext.getSystemService(LAYOUT_INFLATER_SERVICE);
                                 View layout = inflater.inflate(R.layout.custom_dialog2, (ViewGroup) findViewById(R.id.layout_root));
                                 layout.setBackgroundResource(R.drawable.img_monitoring_dialog);
                                 TextView txt_dialog_title = (TextView) layout.findViewById(R.id.txt_title_msg1);
                                 txt_dialog_title.setTypeface(m_faceHeader);
                                 txt_dialog_title.setText(getResources().getString(R.string.storage_error_dialog_txt_title));
                                 txt_dialog_title.setPadding(0, 5, 0, 0);
                                 final TextView txt_dialog_desc = (TextView) layout.findViewById(R.id.txt_error_dialog_desc);
                                 txt_dialog_desc.setTypeface(m_face);
                                 txt_dialog_desc.setPadding(30, 0, 30, 0);
                                 String text = getResources().getString(R.string.storage_error_dialog_txt_desc);
                                 txt_dialog_desc.setText(Html.fromHtml(text));
                                 final Button buttonYes = (Button) layout.findViewById(R.id.btn_error_positive);
                                 buttonYes.setTypeface(m_face);
                                 backupDialog.setContentView(layout);
                                 backupDialog.show();
                                 buttonYes.setOnClickListener(new android.view.View.OnClickListener() {
                                     public void onClick(View v) {
                                         backupDialog.dismiss();
                                     }
                                 });
                             }
                        }
                    });
                    // Declining closes the dialog without calling performBackUp.
                    buttonNo.setOnClickListener(new android.view.View.OnClickListener(){
                        public void onClick(View v){
                            backupDialog.dismiss();
                        }
                    });
                }
            }
            else if(v.getId() == m_buttonRestore.getId()) {
                //Creating the Dialog
                final Dialog restoreDialog = new Dialog(BackupActivity.this);
                restoreDialog.getWindow();
                restoreDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                restoreDialog.getWindow().setBackgroundDrawableResource(R.drawable.img_monitoring_dialog);
                final Context mContext = getApplicationContext();
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(LAYOUT_INFLATER_SERVICE);
                // The pattern kk gives hours from 1 to 24, so a backup taken in the first hour
                // after midnight shows 24 as its hour.
                SimpleDateFormat sdFormatter = new SimpleDateFormat("dd-MMM-yyyy  kk:mm");
                Date backUpTimeStamp = CycleManager.getSingletonObject().getBackUpTimeStamp();
                // getDefaultDate serves as the "no backup" marker. Because millisecond values are
                // compared, only a timestamp exactly equal to it leads to the error dialog in the
                // else branch. A null timestamp would throw here.
                if (backUpTimeStamp.getTime() != CycleManager.getSingletonObject().getDefaultDate().getTime()) {
                    View layout = inflater.inflate(R.layout.custom_dialog1, (ViewGroup) findViewById(R.id.layout_root));
                    layout.setBackgroundResource(R.drawable.img_monitoring_dialog);
                    TextView txt_dialog_title = (TextView) layout.findViewById(R.id.txt_title_msg);
                    txt_dialog_title.setTypeface(m_faceHeader);
                    txt_dialog_title.setText(getResources().getString(R.string.restore_dialog_txt_title));
                    txt_dialog_title.setPadding(0, 5, 0, 0);
                    final TextView txt_dialog_desc = (TextView) layout.findViewById(R.id.txt_dialog_desc);
                    txt_dialog_desc.setTypeface(m_face);
                    txt_dialog_desc.setPadding(30, 0, 30, 0);
                    String text = getResources().getString(R.string.restore_dialog_txt_desc);
                    txt_dialog_desc.setText(Html.fromHtml(text) + " " + sdFormatter.format(backUpTimeStamp) + getResources().getString(R.string.punctuation_name_dot));
                    final Button buttonYes = (Button) layout.findViewById(R.id.btn_positive);
                    buttonYes.setTypeface(m_face);
                    final Button buttonNo = (Button) layout.findViewById(R.id.btn_negative);
                    buttonNo.setTypeface(m_face);
                    restoreDialog.setContentView(layout);
                    restoreDialog.show();
                    buttonYes.setOnClickListener(new android.view.View.OnClickListener() {
                        public void onClick(View v) {
                            // restoreFromBackUp replaces the singleton's data, so the reminder
                            // checkbox is resynced from it afterwards.
                            CycleManager.getSingletonObject().restoreFromBackUp(BackupActivity.this);
                            // Both branches copy the checked state from the singleton. They differ
                            // only in the button drawable, which is set by hand to match the
                            // state.
                            if(CycleManager.getSingletonObject().getShowBackUpReminder()){
                                m_BackUpReminder.setChecked(CycleManager.getSingletonObject().getShowBackUpReminder());
                                m_BackUpReminder.setButtonDrawable(R.drawable.but_checkbox_checked);
                            }
                            else{
                                m_BackUpReminder.setChecked(CycleManager.getSingletonObject().getShowBackUpReminder());
                                m_BackUpReminder.setButtonDrawable(R.drawable.but_checkbox);
                            }
                            restoreDialog.dismiss();
                        }
                    });
                    buttonNo.setOnClickListener(new android.view.View.OnClickListener() {
                        public void onClick(View v) {
                            restoreDialog.dismiss();
                        }
                    });
                }else{
                    // Reached when no backup timestamp exists; the dialog shows the storage error
                    // text.
                    View layout = inflater.inflate(R.layout.custom_dialog2, (ViewGroup) findViewById(R.id.layout_root));
                    layout.setBackgroundResource(R.drawable.img_monitoring_dialog);
                    TextView txt_dialog_title = (TextView) layout.findViewById(R.id.txt_title_msg1);
                    txt_dialog_title.setTypeface(m_faceHeader);
                    txt_dialog_title.setText(getResources().getString(R.string.storage_error_dialog_txt_title));
                    txt_dialog_title.setPadding(0, 5, 0, 0);
                    final TextView txt_dialog_desc = (TextView) layout.findViewById(R.id.txt_error_dialog_desc);
                    txt_dialog_desc.setTypeface(m_face);
                    txt_dialog_desc.setPadding(30, 0, 30, 0);
                    String text = getResources().getString(R.string.storage_error_dialog_txt_desc);
                    txt_dialog_desc.setText(Html.fromHtml(text));
                    final Button buttonYes = (Button) layout.findViewById(R.id.btn_error_positive);
                    buttonYes.setTypeface(m_face);
                    restoreDialog.setContentView(layout);
                    restoreDialog.show();
                    buttonYes.setOnClickListener(new android.view.View.OnClickListener() {
                        public void onClick(View v) {
                            restoreDialog.dismiss();
                        }
                    });
                }
            }
            else if(v.getId() == m_buttonEmail.getId()) {

                //Creating the Dialog
                final Dialog emailDialog = new Dialog(BackupActivity.this);
                emailDialog.getWindow();
                emailDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // A transparent window background is used, so only the email_dialog layout's own
                // drawing shows.
                ColorDrawable cd = new ColorDrawable(0x00000000);
                emailDialog.getWindow().setBackgroundDrawable(cd);

                final Context emailContext = getApplicationContext();
                LayoutInflater emailinflater = (LayoutInflater) emailContext.getSystemService(LAYOUT_INFLATER_SERVICE);
                View emailLayout = emailinflater.inflate(R.layout.email_dialog, (ViewGroup) findViewById(R.id.layout_email_dialog));

                TextView textTitle = (TextView) emailLayout.findViewById(R.id.txt_title);
                textTitle.setTypeface(m_faceHeader);

                TextView textDesc = (TextView) emailLayout.findViewById(R.id.txt_desc);
                textDesc.setTypeface(m_face);

                final CheckBox  gmailCheckBox = (CheckBox) emailLayout.findViewById(R.id.checkbox_gmail);
                gmailCheckBox.setTypeface(m_face);
                // Gmail starts as the selected target, and the two boxes then behave as a radio
                // pair.
                gmailCheckBox.setChecked(true);

                final CheckBox  emailCheckBox = (CheckBox) emailLayout.findViewById(R.id.checkbox_email);
                emailCheckBox.setTypeface(m_face);

                final Button yesButton = (Button) emailLayout.findViewById(R.id.button_yes);
                yesButton.setTypeface(m_face);

                final Button noButton = (Button) emailLayout.findViewById(R.id.button_no);
                noButton.setTypeface(m_face);

                emailDialog.setContentView(emailLayout);
                emailDialog.show();

                // A click toggles the box before this listener runs, so the listener forces the
                // clicked box back to checked. One box therefore stays checked, and the yes
                // handler always has a target.
                gmailCheckBox.setOnClickListener(new android.view.View.OnClickListener() {
                    public void onClick(View v) {
                        gmailCheckBox.setChecked(true);
                        emailCheckBox.setChecked(false);
                        // The drawables are set explicitly in both listeners so each box's image
                        // follows the forced state.
                        emailCheckBox.setButtonDrawable(R.drawable.but_checkbox);
                        gmailCheckBox.setButtonDrawable(R.drawable.but_checkbox_checked);
                    }
                });

                emailCheckBox.setOnClickListener(new android.view.View.OnClickListener() {
                    public void onClick(View v) {
                        gmailCheckBox.setChecked(false);
                        emailCheckBox.setChecked(true);
                        gmailCheckBox.setButtonDrawable(R.drawable.but_checkbox);
                        emailCheckBox.setButtonDrawable(R.drawable.but_checkbox_checked);
                    }
                });

                // The dialog stays open when shareData finds no matching app, so the other option
                // can be tried; shareData shows a toast in that case.
                yesButton.setOnClickListener(new android.view.View.OnClickListener() {
                    public void onClick(View v) {
                        if(gmailCheckBox.isChecked()) {
                            // The type string is matched as a substring of the lowercased package
                            // and activity names.
                            boolean found = shareData("gmail");
                            if (found)
                                emailDialog.dismiss();
                        }
                        else if(emailCheckBox.isChecked()) {
                            boolean found = shareData("email");
                            if(found)
                                emailDialog.dismiss();
                        }
                    }
                });

                noButton.setOnClickListener(new android.view.View.OnClickListener() {
                    public void onClick(View v) {
                        emailDialog.dismiss();
                    }
                });
            }
            else if(v.getId() == m_BackUpReminder.getId()){
                // Copies the new checked state, already toggled by the click, into the singleton.
                if(m_BackUpReminder.isChecked())
                    CycleManager.getSingletonObject().setShowBackUpReminder(true);
                else
                    CycleManager.getSingletonObject().setShowBackUpReminder(false);
            }
        }
    };

    /**
     * Searches the installed activities that accept a plain-text ACTION_SEND for the first one
     * whose package name or activity class name, lowercased, contains type. It then builds the
     * message body and opens a chooser limited to that app's package. Returns whether a match was
     * found, and callers keep their dialog open on false.
     */
    public boolean shareData(String type) {
        boolean found = false;
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        // Flags of 0 return every matching activity. Their order decides which app wins when
        // several match, for example two packages whose names both contain the type.
        List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(intent, 0);
        ResolveInfo info ;
        for (Iterator<ResolveInfo> j = resInfo.iterator(); j.hasNext(); ) {
            info = j.next();
            // type has to be lowercase already, since only the app's names are lowercased. The
            // string "email" matches any name that merely contains it.
            if (info.activityInfo.packageName.toLowerCase().contains(type) || info.activityInfo.name.toLowerCase().contains(type)) {

                // The body is built only once a match is found, and the loop then breaks, so at
                // most one app is targeted.
                intent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_subjext_txt));
                SimpleDateFormat sdFormatter = new SimpleDateFormat("dd-MMM-yyyy");
                Date dtHist, dtWeightDate, dtTempDate, dtLoveDate, dtNoteDate;

                // The body is written as HTML text, which Html.fromHtml later turns into styled
                // text for EXTRA_TEXT.
                StringBuffer sb = new StringBuffer();
                //Adding HISTORY events to the body.
                sb.append("<font color=#808080>_______________________________</font><br><br><b><font color=#e89192>HISTORY</font></b><br><br>");
                // History dates are all listed, with no cap.
                for (int i = 0; i < CycleManager.getSingletonObject().getHistoryCount(); i++) {
                    dtHist = CycleManager.getSingletonObject().getHistoryDate(i);
                    sb.append(sdFormatter.format(dtHist)).append("<br>");
                }

                //Adding NOTES events to the body.
                sb.append("<font color=#808080>_______________________________</font><b><br><br><font color=#e89192>NOTES</b><br><br>");

                sb.append("<b><font color=#e89192>Love</b><br><br>");
                for (int i = 0; i < CycleManager.getSingletonObject().getLoveCount(); i++) {
                    // Only indices 0 to 399 are added. With 450 love entries, the loop still runs
                    // 450 times, but the last 50 are left out. The weight, temperature and notes
                    // loops use the same cap.
                    if (i < 400) {
                        dtLoveDate = CycleManager.getSingletonObject().getLoveDate(i);
                        sb.append(sdFormatter.format(dtLoveDate)).append("<br>");
                    }
                }

                sb.append("<br><b><font color=#e89192>Weight</b><br><br>");
                for (int i = 0; i < CycleManager.getSingletonObject().getWeightCount(); i++) {
                    if (i < 400) {
                        dtWeightDate = CycleManager.getSingletonObject().getWeightDate(i);
                        // Weight and temperature strings are looked up by date and inserted
                        // without HTML escaping.
                        String m_weightDisplay = CycleManager.getSingletonObject().getWeight(dtWeightDate);
                        sb.append(sdFormatter.format(dtWeightDate) + " | " + m_weightDisplay + "<br>");
                    }
                }

                sb.append("<br><b><font color=#e89192>Temperature</b><br><br>");

                for (int i = 0; i < CycleManager.getSingletonObject().getTempCount(); i++) {
                    if (i < 400) {
                        dtTempDate = CycleManager.getSingletonObject().getTempDate(i);
                        String m_tempsDisplay = CycleManager.getSingletonObject().getTemp(dtTempDate);
                        sb.append(sdFormatter.format(dtTempDate) + " | " + m_tempsDisplay + "<br>");
                    }
                }

                sb.append("<br><b><font color=#e89192>Notes</b><br><br>");
                for (int i = 0; i < CycleManager.getSingletonObject().getNotesCount(); i++) {
                    if (i < 400) {
                        dtNoteDate = CycleManager.getSingletonObject().getNoteDate(i);
                        // Notes are HTML-escaped, so a note containing < or & shows literally
                        // instead of being read as markup by fromHtml.
                        String notesDisplay = TextUtils.htmlEncode(CycleManager.getSingletonObject().getNote(dtNoteDate));
                        sb.append(sdFormatter.format(dtNoteDate) + " | " + notesDisplay + "<br>");
                    }
                }

                sb.append("<font color=#808080>_______________________________</font><br><br>");

                sb.append("www.sample-app.example<a href=\"http://sample-app.example/\"></a>");

                intent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(sb.toString()));
                // setPackage on the base intent narrows the chooser to the matched app.
                intent.setPackage(info.activityInfo.packageName);
                found = true;
                break;
            }
        }
        if (!found){
            // A short toast tells the user that no app was found; nothing is launched, and false
            // is returned.
            Toast toast1 = Toast.makeText(getApplicationContext(), R.string.share_error_text, Toast.LENGTH_SHORT);
            toast1.show();
        }
        else{
            // This must be cleared before the chooser starts, or onPause and onStop would finish
            // this screen as it comes up. With no app found it stays set, as the screen stays.
            CycleManager.getSingletonObject().setClickHelpLink(false);
            // createChooser wraps the intent, and because the package is set, the chooser lists
            // only that app's activities.
            startActivity(Intent.createChooser(intent, getResources().getString(R.string.share_title_txt)));
        }
        return found;
    }

}
