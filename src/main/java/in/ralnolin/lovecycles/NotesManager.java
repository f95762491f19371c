/*
 * Hosts four tabs (love, weight, temperature and notes), each running its list activity from an
 * intent flagged FLAG_ACTIVITY_CLEAR_TOP. createTabHost builds them in that order through
 * setupTab, which takes its indicator view from createTabView by matching the tab's title string.
 * The lifecycle shares CycleManager flags with NotesActivity: onCreate resets backPressed and
 * enables saveReminders, onPause derives showPassword, may finish, pushes alerts and writes the
 * notes and reminders files, and onStop finishes when the singleton's onStopActivity flag is set.
 */
package in.ralnolin.lovecycles;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;

public class NotesManager extends TabActivity 
{
    private TabHost m_tabHost;
    /**
     * Static so the static createTabView can read strings. It is assigned in onCreate before
     * createTabHost runs, which it must be.
     */
    private static Resources m_res;
    private Intent m_intent;
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.notes_tab_manager);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        CycleManager.getSingletonObject().setBackPressed(false);
        CycleManager.getSingletonObject().setSaveReminders(true);
        m_res = getResources();
        createTabHost();
    }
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
        // Closes only when a password is enabled and the singleton's onStopActivity flag is also
        // set, unlike NotesActivity, which checks the password alone.
        if(CycleManager.getSingletonObject().getPassWordEnabled() && CycleManager.getSingletonObject().getOnStopActivity())
        {
            finish();
        }
        if(CycleManager.getSingletonObject().getSaveReminders())
        {
            CycleManager.getSingletonObject().setAlertOnDevice(this);
        }
        CycleManager.getSingletonObject().writeNotesToFile(this, false);
        CycleManager.getSingletonObject().writeRemindersToFile(this, false);
    }
    public void onStop()
    {
        super.onStop();
        if(CycleManager.getSingletonObject().getOnStopActivity())
        {
            finish();
        }
    }
    public void createTabHost()
    { 
        m_tabHost = (TabHost)findViewById(android.R.id.tabhost);
        m_tabHost.setup();
        m_tabHost.setBackgroundResource(R.drawable.back_image);
        // One field is reused for all four intents, and each is passed to setupTab before the next
        // is built.
        m_intent = new Intent().setClass(this, AllLoveActivity.class);
        m_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        setupTab(new ImageView(this),m_res.getString(R.string.love_tab_text),m_intent);
        m_intent = new Intent().setClass(this, AllWeightsActivity.class);
        m_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        setupTab(new ImageView(this),m_res.getString(R.string.weight_tab_text),m_intent);
        m_intent = new Intent().setClass(this, AllTempsActivity.class);
        m_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        setupTab(new ImageView(this),m_res.getString(R.string.temperature_tab_text),m_intent);
        m_intent = new Intent().setClass(this, AllNotesActivity.class);
        m_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        setupTab(new ImageView(this),m_res.getString(R.string.note_tab_text),m_intent);        
    }
    private void setupTab(final View view, final String tag, final Intent intent) 
    {
        // The indicator is inflated from the tab host's context and chosen by the tag, which is
        // also the tab's identifier.
        View tabview = createTabView(m_tabHost.getContext(), tag);
        TabSpec setContent = m_tabHost.newTabSpec(tag).setIndicator(tabview)
        .setContent(intent);
        m_tabHost.addTab(setContent);
    }
    // Picks the tab indicator layout matching the tab's title; defaults to the notes layout
    private static View createTabView(final Context context, final String text) 
    {
        View view = LayoutInflater.from(context).inflate(R.layout.notes_tab, null);
        if(text.equals(m_res.getString(R.string.notes_menu_text )))
        {
            view = LayoutInflater.from(context).inflate(R.layout.notes_tab, null);
        }
        else if(text.equals(m_res.getString(R.string.weight_tab_text)))
        {
            view = LayoutInflater.from(context).inflate(R.layout.weight_tab, null);
        }
        else if(text.equals(m_res.getString(R.string.temperature_tab_text)))
        {
            view = LayoutInflater.from(context).inflate(R.layout.temp_tab, null);
        }
        else if(text.equals(m_res.getString(R.string.love_tab_text)))
        {
            view = LayoutInflater.from(context).inflate(R.layout.love_tab, null);
        }
        return view;
    }
}
