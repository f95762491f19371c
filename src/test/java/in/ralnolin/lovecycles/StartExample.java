package in.ralnolin.lovecycles;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: runs the launcher activity under Robolectric as the host, opens the current tab's
 * screen from its tab intent (Robolectric's TabHost starts none) and prints what it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample
{
	@Test
	public void start() throws Exception
	{
		ActivityManager manager = Robolectric.buildActivity(ActivityManager.class).setup().get();
		Intent started = shadowOf(manager).getNextStartedActivity();
		Activity screen;
		if(started != null)
		{
			// The password gate took the place of the tabs.
			screen = Robolectric.buildActivity(PasswordActivity.class, started).setup().get();
		}
		else
		{
			TabHost tabHost = (TabHost) manager.findViewById(android.R.id.tabhost);
			// The tab tags are the tabs' titles; each tab shows its indicator view.
			StringBuilder tabs = new StringBuilder();
			for(int title : new int[] { R.string.calendar_tab_text, R.string.History_tab_text, R.string.statistics_tab_text })
			{
				tabs.append(tabs.length() > 0 ? " | " : "").append(describe(shadowOf(shadowOf(tabHost).getSpecByTag(manager.getString(title))).getIndicatorAsView()));
			}
			System.out.println(tabs);
			Intent tab = shadowOf(shadowOf(tabHost).getSpecByTag(tabHost.getCurrentTabTag())).getContentAsIntent();
			screen = Robolectric.buildActivity(Class.forName(tab.getComponent().getClassName()).asSubclass(Activity.class), tab).setup().get();
		}
		print(screen.getWindow().getDecorView());
		Dialog dialog = ShadowDialog.getLatestDialog();
		if(dialog != null && dialog.isShowing())
		{
			System.out.println("-- dialog --");
			print(dialog.getWindow().getDecorView());
		}
	}

	/** One line a text; a horizontal row of views on one line. */
	private static void print(View view)
	{
		if(view.getVisibility() != View.VISIBLE)
		{
			return;
		}
		if(view instanceof LinearLayout && ((LinearLayout) view).getOrientation() == LinearLayout.HORIZONTAL)
		{
			StringBuilder row = new StringBuilder();
			for(int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				row.append(describe(((ViewGroup) view).getChildAt(i))).append(' ');
			}
			if(row.toString().trim().length() > 0)
			{
				System.out.println(row.toString().trim());
			}
		}
		else if(view instanceof ViewGroup)
		{
			for(int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				print(((ViewGroup) view).getChildAt(i));
			}
		}
		else if(describe(view).length() > 0)
		{
			System.out.println(describe(view));
		}
	}

	/** A text, and for a day button the name of its background: its stage and marks. */
	private static String describe(View view)
	{
		if(!(view instanceof TextView) || view.getVisibility() != View.VISIBLE)
		{
			return "";
		}
		String text = ((TextView) view).getText().toString().replace('\n', ' ');
		if(view instanceof Button && view.getBackground() != null)
		{
			int resId = shadowOf(view.getBackground()).getCreatedFromResId();
			if(resId > 0 && view.getResources().getResourcePackageName(resId).equals(view.getContext().getPackageName()))
			{
				text += "[" + view.getResources().getResourceEntryName(resId) + "]";
			}
		}
		return text;
	}
}
