/*
 * Lists up to 200 stored notes, each row showing its date, note text and a coloured cycle-stage
 * marker, and opens NotesActivity for a tapped row or for a date chosen in a dialog. onCreate sets
 * up fonts, the calendar and views in initialize, then displayNotes pulls the count, dates, stages
 * and note texts from the CycleManager singleton into three parallel arrays that the inner adapter
 * renders. onResume repeats that rebuild so edits made in NotesActivity appear on return. Either
 * path passes the date to NotesActivity as a dd-MMM-yyyy string under the "Date" extra and clears
 * the save-reminders and on-stop flags in CycleManager.
 */
package in.ralnolin.lovecycles;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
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

public class AllNotesActivity extends OptionsActivity implements Utilities
{

    private AllNotesAdapter m_adapter;
    /**
     * Reused by the date dialog; its time fields are zeroed once in initialize and never changed
     * afterwards, so every chosen date lands at midnight.
     */
    private Calendar m_cal;
    private SimpleDateFormat formator;
    private Button m_btnAddNotes;
    private Typeface m_face,m_faceHeader;
    private ListView m_allNotesList;
    /**
     * Note text per row, parallel to m_notesdateDisplay and m_enStage by index.
     */
    private String[] m_notesDisplay;
    /**
     * Formatted note dates per row; read again at click time to build the Date extra.
     */
    private String[] m_notesdateDisplay;
    private Resources m_res;
    /**
     * Stage code per row, filled in displayNotes and read by the adapter's getView through the
     * outer instance.
     */
    private int m_enStage[];
    private TextView txtFooter;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Has to precede setContentView, because Android rejects window feature requests once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.all_notes_activity);
        // Set before initialize, which reads the button label from it, and before displayNotes,
        // which reads the footer strings.
        m_res = getResources();
        initialize();
        // Depends on initialize having created txtFooter and formator.
        displayNotes();

    }

    @Override
    public void onResume()
    {
        super.onResume();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        // Rebuilds all three arrays and the adapter each time the activity comes back, such as
        // after a note is edited; on first launch this follows onCreate's own call.
        displayNotes();
    }

    @Override
    public void onStart() {
        super.onStart();
        EasyTracker.getInstance().activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance().activityStop(this);
    }

    @Override
    public void onBackPressed()
    {
        // Finishes without calling super.onBackPressed, after setting the back-pressed flag and
        // clearing the startup-dialog and save-reminders flags in CycleManager.
        CycleManager.getSingletonObject().setBackPressed(true);
        CycleManager.getSingletonObject().setShowStartUpDialog(false);
        CycleManager.getSingletonObject().setSaveReminders(false);
        finish();
    }

    /**
     * Initializing the Layout
     */

    public void initialize()
    {
        m_cal = Calendar.getInstance();
        // With all time fields cleared, each Date later taken from m_cal is at local midnight.
        m_cal.set(Calendar.HOUR_OF_DAY,0);
        m_cal.set(Calendar.MINUTE,0);
        m_cal.set(Calendar.SECOND,0);
        m_cal.set(Calendar.MILLISECOND,0);

        formator = new SimpleDateFormat("dd-MMM-yyyy");
        m_faceHeader = Typeface.createFromAsset(getAssets(), "fonts/Peasnow.otf");
        m_face = Typeface.createFromAsset(getAssets(), "fonts/Cicle Semi.otf");
        txtFooter = (TextView)(findViewById(R.id.txt_footer));
        txtFooter.setTypeface(m_face);
        m_btnAddNotes = (Button)findViewById(R.id.btn_add_notes);
        // The label is an HTML string resource, so Html.fromHtml turns its markup into styled
        // text.
        m_btnAddNotes.setText(Html.fromHtml(m_res.getString(R.string.history_but_add_new_text)));
        m_btnAddNotes.setTypeface(m_face);
        m_btnAddNotes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                displayDatepickerDialog();
            }
        });

    }

    /**
     * Displays the Date Picker Dialog
     */

    public void displayDatepickerDialog() {
        final Dialog datePickerDialog=new Dialog(AllNotesActivity.this);
        datePickerDialog.getWindow();
        // The dialog's title feature must be dropped before setContentView is called on it.
        datePickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        datePickerDialog.getWindow().setBackgroundDrawableResource(R.drawable.img_monitoring_dialog);

        LayoutInflater layoutInflater = (LayoutInflater)getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = layoutInflater.inflate(R.layout.datepicker_custom_dialog, (ViewGroup) findViewById(R.id.layout_root));
        TextView txt_title_msg = (TextView)layout.findViewById(R.id.txt_title_msg);
        txt_title_msg.setTypeface(m_faceHeader);
        final DatePicker datetPicker = (DatePicker)layout.findViewById(R.id.date_picker);
        // Disables the text children inside the picker; the date is still read from the picker's
        // getters.
        setDisabledTextViews(datetPicker);
        final Button btnPositive = (Button) layout.findViewById(R.id.btn_positive);
        btnPositive.setTypeface(m_face);
        final Button btnNegative = (Button) layout.findViewById(R.id.btn_negative);
        btnNegative.setTypeface(m_face);

        datePickerDialog.setContentView(layout);
        datePickerDialog.show();

        btnPositive.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // DatePicker and Calendar both number months from zero, so getMonth goes in
                // unchanged; the time of day stays at the zero values from initialize.
                m_cal.set(datetPicker.getYear(), datetPicker.getMonth(), datetPicker.getDayOfMonth());
                Date date = m_cal.getTime();
                String selectedDate = formator.format(date);
                Intent intent = new Intent(AllNotesActivity.this,NotesActivity.class);
                // Same dd-MMM-yyyy format as the list rows, so NotesActivity receives one string
                // format from either path.
                intent.putExtra("Date",selectedDate);
                startActivity(intent);
                CycleManager.getSingletonObject().setSaveReminders(false);
                CycleManager.getSingletonObject().setOnStopActivity(false);
                // The dialog closes after NotesActivity is started; the negative button only
                // closes it.
                datePickerDialog.dismiss();

            }
        });

        btnNegative.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                datePickerDialog.dismiss();
            }
        });
    }

    /**
     * Disables the text views inside the given view group, recursively
     */

    private void setDisabledTextViews(ViewGroup dp) {
        int n = dp.getChildCount();
        for (int x = 0; x < n; x++) {
            final View v = dp.getChildAt(x);
            // Checked first: TextView subclasses such as Button and EditText are disabled too;
            // only non-TextView groups are recursed into, and any other view is left alone.
            if (v instanceof TextView) {
                v.setEnabled(false);
            } else if (v instanceof ViewGroup) {
                setDisabledTextViews((ViewGroup) v);
            }
        }
    }

    /**
     * Displays all the Notes
     */

    public void displayNotes()
    {
        m_allNotesList = (ListView)findViewById(R.id.notes_list_view);
        int iNoteCount = CycleManager.getSingletonObject().getNotesCount();
        txtFooter.setText("");

        // Footer states: txt_footer1 when there are no notes, txt_footer when rows are cut off,
        // and blank otherwise.
        if(iNoteCount==0)
        {
            txtFooter.setText(m_res.getString(R.string.txt_footer1));
        }

        else if(iNoteCount>200)
        {
            // Caps the rows: with 250 stored notes, only indices 0 to 199 are read and shown.
            iNoteCount =200;
            txtFooter.setText(m_res.getString(R.string.txt_footer));
        }

        else
        {
            txtFooter.setText("");
        }

        m_notesdateDisplay  = new String[iNoteCount];
        m_notesDisplay = new String[iNoteCount];
        m_enStage = new int[iNoteCount];

        for(int i=0;i<iNoteCount;i++)
        {
            m_notesdateDisplay[i] = "";
            // Relies on getNoteDate accepting every index below getNotesCount; the stage and the
            // note text are then looked up by that date.
            Date dtNoteDate = CycleManager.getSingletonObject().getNoteDate(i);
            m_enStage[i]  =  CycleManager.getSingletonObject().getCycleStage(dtNoteDate);
            // getTime gives epoch milliseconds, which SimpleDateFormat formats as a Number just as
            // it would the Date.
            m_notesdateDisplay[i] = formator.format(dtNoteDate.getTime());
            m_notesDisplay[i] = "";
            // The note text is fetched by date, not by index, so it has to follow the date lookup
            // for index i.
            m_notesDisplay[i] = CycleManager.getSingletonObject().getNote(dtNoteDate);
        }

        // A new adapter on every call holds both string arrays, while stages are read from
        // m_enStage, so all three arrays are replaced together here.
        m_adapter = new AllNotesAdapter(AllNotesActivity.this, m_notesdateDisplay, m_notesDisplay);
        m_allNotesList.setAdapter(m_adapter);

        m_allNotesList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // Reads the field when the row is tapped, so it uses the latest array; the row
                // position i equals the array index.
                String selectedDate = m_notesdateDisplay[i];
                Intent intent = new Intent(AllNotesActivity.this,NotesActivity.class);
                intent.putExtra("Date",selectedDate);
                startActivity(intent);
                CycleManager.getSingletonObject().setSaveReminders(false);
                CycleManager.getSingletonObject().setOnStopActivity(false);
            }
        });
    }

    /**
     * Renders one row per note date; as a non-static inner class it reads the outer m_enStage in
     * getView.
     */
    class AllNotesAdapter extends BaseAdapter
    {
        public String[] m_notesdateDisplay;
        public String[] m_notesDisplay;
        public Activity m_context;
        public LayoutInflater m_inflater;

        public AllNotesAdapter(Activity context, String[] Notesdisplay, String[] llNotesdisplay)
        {

            m_context = context;
            m_notesdateDisplay = Notesdisplay;
            m_notesDisplay = llNotesdisplay;
            m_inflater = (LayoutInflater) m_context.getSystemService(m_context.LAYOUT_INFLATER_SERVICE);

        }

        /**
         * Leaves all fields null, so getCount and getView depend on the three-argument constructor
         * having been used.
         */
        public AllNotesAdapter()
        {

        }

        @Override
        public int getCount()
        {
            // Row count follows the date array, which displayNotes has already capped at 200 and
            // sized the same as the note array.
            return m_notesdateDisplay.length;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup)
        {
            ViewHolder holder;

            Typeface face = Typeface.createFromAsset(m_context.getAssets(), "fonts/Cicle Semi.otf");

            // With no recycled row, one is inflated and its three TextViews cached in a ViewHolder
            // tag; a recycled row reuses its holder instead.
            if (view == null)
            {
                holder = new ViewHolder();
                view = m_inflater.inflate(R.layout.all_notes_list, null);
                holder.txt_notesdate_display = (TextView)view.findViewById(R.id.txt_notesdate_display);
                holder.txt_notestext_display = (TextView)view.findViewById(R.id.txt_notestext_display);
                holder.txt_stage_display = (TextView)view.findViewById(R.id.txt_stage_display);
                view.setTag(holder);
            }
            else
            {
                holder = (ViewHolder)view.getTag();
            }

            // Stage codes: 1 start, 2 flow, 3 safe, 4 unsafe, 5 fertile
            if(m_enStage[i] == 1)
            {
                holder.txt_stage_display.setBackgroundResource(R.drawable.rounded_edges_start);
            }

            else if (m_enStage[i] == 2)
            {
                holder.txt_stage_display.setBackgroundResource(R.drawable.rounded_edges_flow);
            }

            else if (m_enStage[i] == 3)
            {
                holder.txt_stage_display.setBackgroundResource(R.drawable.rounded_edges_safe);
            }

            else if (m_enStage[i] == 4)
            {

                holder.txt_stage_display.setBackgroundResource(R.drawable.rounded_edges_unsafe);
            }

            else if (m_enStage[i] == 5)
            {
                holder.txt_stage_display.setBackgroundResource(R.drawable.rounded_edges_fertile);
            }

            else
            {
                // Any code outside 1 to 5 gets the null background; every branch sets one, so
                // recycled rows never keep an old colour.
                holder.txt_stage_display.setBackgroundResource(R.drawable.rounded_edges_null);

            }

            holder.txt_notesdate_display.setText(m_notesdateDisplay[i]);
            holder.txt_notesdate_display.setTypeface(face);
            // Note text comes from the array at the same index as the date, so both TextViews
            // always describe the same entry.
            holder.txt_notestext_display.setText(m_notesDisplay[i]);
            holder.txt_notestext_display.setTypeface(face);

            return view;

        }

        /**
         * Caches a row's three TextViews so recycled rows skip findViewById.
         */
        public class ViewHolder
        {
            TextView txt_notesdate_display;
            TextView txt_notestext_display;
            TextView txt_stage_display;

        }

    }
}
