/*
 * Shows the cycle start dates kept by the CycleManager singleton, each with the number of days
 * until the next start, and lets the user add or delete entries. displayHistory rebuilds two
 * parallel display arrays from the singleton and gives them to a new HistoryAdapter. It runs in
 * onCreate, again in every onResume so entries added in AddHistoryActivity appear, and again after
 * each delete. Each row's delete button opens a confirmation dialog, which parses the row's shown
 * date text back into a Date and removes it. initialize must run before displayHistory, which
 * writes to the notice view that initialize looks up.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class HistoryActivity extends OptionsActivity implements Utilities
{
	private ListView m_historyList;
	/**
	 * Parallel to m_durationDisplay: index i in both arrays describes history entry i as returned
	 * by getHistoryDate(i).
	 */
	private String[] m_startdtDisplay;
	private String[] m_durationDisplay;
	private TextView m_txtPeriodDisplay;
	private Button m_btnAddNew;
	
	private HistoryAdapter m_adapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.history_activity);
    	
        initialize();
    	displayHistory();
    }
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Clears the flag that onBackPressed sets before finishing, so it is false again while
		// this screen is shown.
		CycleManager.getSingletonObject().setBackPressed(false);
		
		displayHistory();
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		CycleManager.getSingletonObject().setShowStartUpDialog(false);
	}
	 
	@Override
	public void onBackPressed()
	{
		CycleManager.getSingletonObject().setBackPressed(true);
		finish();
	}
	
	public void initialize()
	{
		Typeface face = Typeface.createFromAsset(getAssets(), "fonts/Cicle Semi.otf");
		TextView txt_history_title = (TextView)findViewById(R.id.txt_history_title);
		txt_history_title.setTypeface(face);
		
		Resources res = getResources();
		m_btnAddNew = (Button)findViewById(R.id.but_add_new);
		m_btnAddNew.setText(Html.fromHtml(res.getString(R.string.history_but_add_new_text)));
		m_btnAddNew.setTypeface(face);
		
		Typeface face1 = Typeface.createFromAsset(getAssets(), "fonts/Peasnow.otf");
		TextView txt_strtdt = (TextView)findViewById(R.id.txt_strtdt);
		txt_strtdt.setTypeface(face1);
		TextView txt_duration= (TextView)findViewById(R.id.txt_duration);
		txt_duration.setTypeface(face1);
		
		m_txtPeriodDisplay = (TextView)findViewById(R.id.txt_star_display);
		// Hidden until displayHistory finds an out-of-range length. Once made visible it is never
		// hidden again, only emptied.
		m_txtPeriodDisplay.setVisibility(View.INVISIBLE);
		m_txtPeriodDisplay.setTypeface(face);
	}
	
	public void addNewHistory(View v)
	{
		CycleManager.getSingletonObject().setSaveReminders(false);
		
		Intent intent = new Intent(HistoryActivity.this, AddHistoryActivity.class);
		startActivity(intent);
	}
	
	public void displayHistory()
	{
		// Looked up on every call, since displayHistory also runs from onResume and from the
		// delete handler.
		m_historyList = (ListView)findViewById(R.id.history_list_view);
		
		int iHistCount = CycleManager.getSingletonObject().getHistoryCount();
		m_startdtDisplay = new String[iHistCount];
		m_durationDisplay = new String[iHistCount];
		
		Resources res = getResources();
		
		// Update the list view
        boolean bStarred = false;
        SimpleDateFormat sdFormatter = new SimpleDateFormat("dd-MMM-yyyy");
		for(int i = 0; i < iHistCount; i++)
		{
			m_startdtDisplay[i] = "";
			Date dtHist = CycleManager.getSingletonObject().getHistoryDate(i);
			// The delete handler later parses this shown text, so this pattern must match the
			// formatter used in getView.
			m_startdtDisplay[i] = " " + sdFormatter.format(dtHist.getTime());
			
			m_durationDisplay[i] = " ";
			// Entry 0 has no following start date, so it shows an in-progress label instead of a
			// count. The paused state of the cycle picks which label.
			if(i == 0)
			{
				if(CycleManager.getSingletonObject().isCyclePaused())
					m_durationDisplay[i] += res.getString(R.string.txt_duration_progress1);
				else
					m_durationDisplay[i] += res.getString(R.string.txt_duration_progress2);
			}
			else
			{
				// Days between this start date and the following one
				Date dtNextHist = CycleManager.getSingletonObject().getHistoryDate(i - 1);
				// Milliseconds are cut to whole hours, then one hour is added before dividing by
				// 24, so a span one hour short of whole days still rounds up. For example, 28 days
				// is 672 hours, and 673/24 gives 28. A span of 671 hours gives 672/24, which is
				// also 28, where 671/24 alone would give 27.
				long lDiff = ((((dtNextHist.getTime() - dtHist.getTime())/3600000L) + 1)/24L);
				m_durationDisplay[i] += Long.toString(lDiff);

				// Lengths outside 21 to 38 inclusive get an asterisk and turn on the notice. For
				// example, 20 and 39 are starred, but 21 and 38 are not.
				if(lDiff < 21L || lDiff > 38L)
				{
					m_durationDisplay[i] += res.getString(R.string.punctuation_name_asterisk);
					bStarred = true;
				}
			}
		}
		
		if(bStarred)
		{
			m_txtPeriodDisplay.setVisibility(View.VISIBLE);
			m_txtPeriodDisplay.setText(res.getString(R.string.history_invalid_text));
		}
		else
			m_txtPeriodDisplay.setText("");
		
		// A new adapter is built on each call instead of changing the old one, so the list always
		// reflects the arrays just built.
		m_adapter = new HistoryAdapter(this, m_startdtDisplay, m_durationDisplay);
		m_historyList.setAdapter(m_adapter);
	}
	
	class HistoryAdapter extends BaseAdapter
	{
		public Activity m_context;
		public LayoutInflater m_inflater;
		public String[]       m_startdtDisplay;
		public String[]       m_durationDisplay;
		
		/**
		 * Keeps the given array references rather than copies; displayHistory replaces the fields
		 * with new arrays instead of editing these.
		 */
		public HistoryAdapter(final Activity context, final String[] dates, final String[] duration) 
		{
			m_context              = context;
			m_startdtDisplay       = dates;
			m_durationDisplay      = duration;
			m_inflater             = (LayoutInflater)context. getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public int getCount() 
		{
			// The row count comes from the date array. displayHistory builds the duration array
			// with the same length, so each index in the duration array stays valid.
			return m_startdtDisplay.length;
		}

		@Override
		public Object getItem(final int position) 
		{
			return null;
		}

		@Override
		public long getItemId(final int position) 
		{
			return 0;
		}
		
		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) 
		{
			ViewHolder holder;
			final SimpleDateFormat formater = new SimpleDateFormat("dd-MMM-yyyy");
			final Typeface faceHeader   = Typeface.createFromAsset(m_context.getAssets(), "fonts/Peasnow.otf");
			final Typeface face         = Typeface.createFromAsset(m_context.getAssets(), "fonts/Cicle Semi.otf");
			final Resources res = m_context.getResources();
			// A recycled row reuses the holder stored in its tag, which skips inflating the layout
			// and looking up its views.
			if(convertView == null) 
			{
				holder = new ViewHolder();
				convertView = m_inflater.inflate(R.layout.history_list, null);
				holder.start_date_display = (TextView)convertView.findViewById(R.id.txt_startdt_display);
				holder.duration_display   = (TextView)convertView.findViewById(R.id.txt_duration_display);
				holder.btnDeleteHist      = (Button)convertView.findViewById(R.id.btn_delete);
				
				convertView.setTag(holder);
			} 
			else 
				holder = (ViewHolder)convertView.getTag();

			holder.start_date_display.setText(m_startdtDisplay[position]);
			holder.start_date_display.setTypeface(face);
			holder.duration_display.setText(m_durationDisplay[position]);
			holder.duration_display.setTypeface(face);
			
			// The date text is captured at bind time so the dialog names, and the delete removes,
			// the date this row shows now. Rows are recycled, so the listener is replaced on every
			// bind.
			final String selected_date = holder.start_date_display.getText().toString();

			holder.btnDeleteHist.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(final View view) 
				{
					// custom dialog
					final Dialog histDeleteDialog = new Dialog(m_context);
					histDeleteDialog.getWindow();
					histDeleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					histDeleteDialog.getWindow().setBackgroundDrawableResource(R.drawable.img_monitoring_dialog);
					
					View layoutDialog = m_inflater.inflate(R.layout.custom_dialog1, (ViewGroup)view.findViewById(R.id.layout_root));

					TextView txtDialogTitle = (TextView)layoutDialog.findViewById(R.id.txt_title_msg);
					txtDialogTitle.setTypeface(faceHeader);
					txtDialogTitle.setText(res.getString(R.string.calendar_delete_dialog_title_text));
					
					TextView txtDialogDesc = (TextView)layoutDialog.findViewById(R.id.txt_dialog_desc);
					txtDialogDesc.setTypeface(face);
					txtDialogDesc.setText(Html.fromHtml(res.getString(R.string.calendar_delete_dialog_desc_text) + " " + selected_date + res.getString(R.string.punctuation_name_dot)));
					txtDialogDesc.setPadding(20, 0, 20, 0);
					
					Button btnPositive = (Button)layoutDialog.findViewById(R.id.btn_positive);
					btnPositive.setTypeface(face);
					Button btnNegative = (Button)layoutDialog.findViewById(R.id.btn_negative);
					btnNegative.setTypeface(face);
					
					histDeleteDialog.setContentView(layoutDialog);
					histDeleteDialog.show();
					
					btnPositive.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(final View v)
						{
							try
							{
								// The shown text is turned back into a Date with the dd-MMM-yyyy
								// pattern. On a ParseException, nothing is removed and the list is
								// not refreshed, but the dialog still closes.
								CycleManager.getSingletonObject().removeHistoryDate(formater.parse(selected_date));
								// Rebuilds the outer activity's arrays and adapter so the deleted
								// row disappears and the lengths of the neighbouring entries are
								// recomputed.
								displayHistory();
							}
							catch(ParseException e)
							{
								e.printStackTrace();
							}
							
							histDeleteDialog.dismiss();
						}
					});
					
					btnNegative.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(final View v)
						{
							histDeleteDialog.dismiss();
						}
					});
				}
			});

			return convertView;
		}

		/**
		 * Caches the three views of one row so that getView can bind data without calling
		 * findViewById on each bind.
		 */
		public class ViewHolder 
		{
			TextView start_date_display;
			TextView duration_display;
			Button    btnDeleteHist;
		}
	}
}
