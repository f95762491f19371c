/*
 * Builds the widget's content on each update: it makes sure the shared CycleManager holds the
 * saved data, asks it for today's stage, turns the stage and the side results that call leaves
 * into a status text and a background, and sends both with a tap action to the given widget ids.
 */
package in.ralnolin.lovecycles;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.widget.RemoteViews;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Home-screen widget: today's date and cycle status from the saved data. A tap opens the app.
 */
public class Widget extends AppWidgetProvider
{
	/**
	 * Both arrays are indexed by the stage from getCycleStage, 0 to 5; a start day uses the flow
	 * text but has an image of its own.
	 */
	private static final int[] STAGE_TEXT = { R.string.calendar_enstage_none_text, R.string.calendar_enstage_flow_text,
			R.string.calendar_enstage_flow_text, R.string.calendar_enstage_safe_text,
			R.string.calendar_enstage_unsafe_text, R.string.calendar_enstage_fertile_text };
	private static final int[] STAGE_IMAGE = { R.drawable.rounded_edges_null, R.drawable.rounded_edges_start,
			R.drawable.rounded_edges_flow, R.drawable.rounded_edges_safe, R.drawable.rounded_edges_unsafe,
			R.drawable.rounded_edges_fertile };

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{
		CycleManager cycleManager = CycleManager.getSingletonObject();
		// Without a start in memory the app has not loaded the saved data in this process.
		if(cycleManager.getHistoryCount() == 0)
		{
			cycleManager.readFromFile(context);
			// readFromFile does not recount, so the averages are computed here before the stage is
			// asked.
			cycleManager.ComputeAverages();
		}

		Resources res = context.getResources();
		Date today = new Date();
		// Must come before getCycleValid and getDayOfCycle, which read what this call leaves.
		int iStage = cycleManager.getCycleStage(today);
		// Worded as the calendar's status line words it.
		String strStatus = res.getString(STAGE_TEXT[iStage]);
		// Stage 0 shows only the none text, with no day count.
		if(iStage > 0)
		{
			if(!cycleManager.getCycleValid())
			{
				strStatus = res.getString(R.string.invalid_text);
			}
			else if(cycleManager.getDayOfCycle() == 1)
			{
				strStatus += "\n" + res.getString(R.string.calendar_status_text3) + res.getString(R.string.punctuation_name_dot);
			}
			else
			{
				// The day of the cycle and the cycle length are inserted between the status texts,
				// for example 12 and 28.
				strStatus += "\n" + res.getString(R.string.calendar_status_text1) + " " + cycleManager.getDayOfCycle() + " "
						+ res.getString(R.string.calendar_status_text2) + " " + cycleManager.getActualCycleLength()
						+ res.getString(R.string.punctuation_name_dot);
			}
		}

		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
		views.setTextViewText(R.id.txt_date, new SimpleDateFormat("dd-MMM-yyyy").format(today));
		views.setTextViewText(R.id.txt_status, strStatus);
		views.setImageViewResource(R.id.backgroundImage, STAGE_IMAGE[iStage]);
		Intent intent = new Intent(context, ActivityManager.class);
		// Request code 0 with FLAG_IMMUTABLE: the tap only opens the activity and the intent
		// cannot be changed by others.
		views.setOnClickPendingIntent(R.id.widget, PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE));
		// Every widget id gets the same views.
		appWidgetManager.updateAppWidget(appWidgetIds, views);
	}
}
