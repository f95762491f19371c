/*
 * Drives the backup screen and the help page through Robolectric as a user would. Each test opens
 * a screen from the menu with the AppHost helpers, clicks views and dialog buttons, and then
 * checks dialog text, toasts, data in the shared cycles() object, or the intents the screen
 * starts. Storage is switched to mounted through ShadowEnvironment only where a test needs it.
 * Mail apps exist only after installMailApp registers them, so the same click can be checked first
 * failing and then succeeding.
 */
package in.ralnolin.lovecycles;

import static in.ralnolin.lovecycles.AppHost.click;
import static in.ralnolin.lovecycles.AppHost.cycles;
import static in.ralnolin.lovecycles.AppHost.fromMenu;
import static in.ralnolin.lovecycles.AppHost.text;
import static in.ralnolin.lovecycles.AppHost.day;
import static in.ralnolin.lovecycles.AppHost.dialog;
import static in.ralnolin.lovecycles.AppHost.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;

/** Backup, restore and e-mail, and the help page. */
@RunWith(RobolectricTestRunner.class)
public class BackupAndHelpTest
{
	/**
	 * Called before every test, so each one starts from a fresh AppHost.newProcess call.
	 */
	@Before
	public void setUp() throws Exception
	{
		AppHost.newProcess();
	}

	/** A mail app that answers ACTION_SEND for text. */
	private static void installMailApp(String packageName, String activityName)
	{
		// Builds a resolve entry naming the package and activity and registers it with the shadow
		// package manager for an ACTION_SEND intent of type text/plain, so code that queries that
		// intent finds this app; calling it twice registers two apps for the same intent.
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = packageName;
		info.activityInfo.name = activityName;
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(send, info);
	}

	@Test
	public void backupNeedsDataAndStorage()
	{
		BackupActivity backup = fromMenu(R.id.backupOpt, BackupActivity.class).get();
		backup.findViewById(R.id.btn_backup).performClick();
		// With no cycle recorded, the backup button shows the error dialog with the backup error
		// text instead of a confirmation.
		assertEquals(backup.getString(R.string.backup_error_dialog_txt_desc), text(dialog(), R.id.txt_error_dialog_desc));
		click(dialog(), R.id.btn_error_positive);

		// Once a start exists five days back, the confirmation appears, but storage was never set
		// mounted in this test, so confirming leads to the storage error text.
		cycles().setHistoryDate(day(-5));
		backup.findViewById(R.id.btn_backup).performClick();
		click(dialog(), R.id.btn_positive);
		assertEquals(backup.getString(R.string.storage_error_dialog_txt_desc), text(dialog(), R.id.txt_error_dialog_desc));
	}

	@Test
	public void backupThenRestoreTheLastBackup()
	{
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		BackupActivity backup = fromMenu(R.id.backupOpt, BackupActivity.class).get();
		backup.findViewById(R.id.btn_restore).performClick();
		// Restoring before any backup has been written shows the storage error text, even with
		// storage mounted.
		assertEquals(backup.getString(R.string.storage_error_dialog_txt_desc), text(dialog(), R.id.txt_error_dialog_desc));
		click(dialog(), R.id.btn_error_positive);

		cycles().setHistoryDate(day(-5));
		cycles().saveNotes(0, day(-2), "backed up");
		backup.findViewById(R.id.btn_backup).performClick();
		click(dialog(), R.id.btn_positive);
		// A backup that succeeds closes its confirmation and leaves no dialog behind.
		assertNull(dialog());

		// initialize clears the data in memory and the reminder is switched off, so what the
		// restore brings back can be told apart from what was there before.
		cycles().initialize();
		cycles().setShowBackUpReminder(false);
		backup.findViewById(R.id.btn_restore).performClick();
		// The restore confirmation ends with the backup time as dd-MMM-yyyy, two spaces, then
		// kk:mm, where kk gives hours 1 to 24; this pattern has to match the screen's text exactly
		// for endsWith to pass.
		String stamp = new SimpleDateFormat("dd-MMM-yyyy  kk:mm").format(cycles().getBackUpTimeStamp());
		assertTrue(text(dialog(), R.id.txt_dialog_desc).endsWith(stamp + "."));
		click(dialog(), R.id.btn_positive);
		assertEquals(day(-5), cycles().getStartDate());
		assertEquals("backed up", cycles().getNote(day(-2)));
		// The restored reminder setting checks the box again, though it was switched off just
		// before the restore.
		assertTrue(((android.widget.CheckBox) backup.findViewById(R.id.backup_reminder_check)).isChecked());
	}

	@Test
	public void mailsASummaryThroughTheChosenApp()
	{
		cycles().setHistoryDate(day(-5));
		cycles().saveWeight(0, day(-1), "59");
		save();
		BackupActivity backup = fromMenu(R.id.backupOpt, BackupActivity.class).get();
		backup.findViewById(R.id.btn_email).performClick();
		// Before any mail app is installed, confirming shows the share error toast and the dialog
		// stays open, so it can be used again below.
		click(dialog(), R.id.button_yes);
		assertEquals(backup.getString(R.string.share_error_text), ShadowToast.getTextOfLatestToast());
		assertTrue(dialog() != null);

		installMailApp("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail");
		installMailApp("org.example.email", "org.example.email.Compose");
		// With both apps installed and the dialog's email checkbox clicked, confirming starts a
		// chooser whose wrapped intent is set to the second package, org.example.email.
		dialog().findViewById(R.id.checkbox_email).performClick();
		click(dialog(), R.id.button_yes);
		Intent chooser = shadowOf(backup).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("org.example.email", mail.getPackage());
		String body = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
		// The mailed summary carries the start date as dd-MMM-yyyy and the weight of 59 after a "
		// | " separator.
		assertTrue(body.contains(new SimpleDateFormat("dd-MMM-yyyy").format(day(-5))));
		assertTrue(body.contains(" | 59"));
		assertNull(dialog());
	}

	@Test
	public void reminderCheckBoxKeepsTheSetting()
	{
		BackupActivity backup = fromMenu(R.id.backupOpt, BackupActivity.class).get();
		backup.findViewById(R.id.backup_reminder_check).performClick();
		// A single click turns the reminder off, so the setting starts on and the box writes its
		// change straight to cycles().
		assertFalse(cycles().getShowBackUpReminder());
	}

	@Test
	public void helpShowsTheVersionTheWebsiteAndTheMailDialog()
	{
		HelpActivity help = fromMenu(R.id.helpOpt, HelpActivity.class).get();
		// Idling the main looper runs pending work so the list view has its first row for
		// getChildAt(0); that row holds the version text and both bottom buttons.
		shadowOf(Looper.getMainLooper()).idle();
		View page = ((ListView) help.findViewById(R.id.help_list_view)).getChildAt(0);
		assertEquals("Cycle Tracker version 1.0 installed.", ((TextView) page.findViewById(R.id.versionText)).getText().toString());

		// The first bottom button starts an activity whose data is the website URI from the string
		// resource.
		page.findViewById(R.id.btn_bottom1).performClick();
		Intent web = shadowOf(help).getNextStartedActivity();
		assertEquals(Uri.parse(help.getString(R.string.website_text)), web.getData());

		page.findViewById(R.id.btn_bottom2).performClick();
		// The first confirm fails with the share error toast because no app answers ACTION_SEND
		// yet; after installMailApp the same dialog, still showing, sends a chooser whose wrapped
		// intent names the email_text resource as first recipient.
		click(dialog(), R.id.button_yes);
		assertEquals(help.getString(R.string.share_error_text), ShadowToast.getTextOfLatestToast());
		installMailApp("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail");
		click(dialog(), R.id.button_yes);
		Intent mail = shadowOf(help).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(help.getString(R.string.email_text), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}
}
