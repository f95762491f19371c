/*
 * Shows a help screen as a one-row list whose row holds intro text, version and FAQ text, a legend
 * of styled checkboxes, and two link buttons: one opens a web address, the other opens a dialog
 * for picking a mail app. The lifecycle methods and the link handlers share state through flags on
 * the CycleManager singleton. onStart sets clickHelpLink to true, and following either link clears
 * it, so onStop (and onPause when a password is enabled) finishes the page unless the user left
 * through a link. A back press sets flags that onPause reads, and every pause writes reminders to
 * file.
 */
package in.ralnolin.lovecycles;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.List;

public class HelpActivity extends OptionsActivity {
	//ListView
	private ListView m_helpListView;

	//Resources
	private Resources m_res;
	/**
	 * Holds the latest dialog opened by the second bottom button so onStop and onPause can dismiss
	 * it before finish(); it stays null until that button is clicked.
	 */
	private Dialog m_emailDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView; the framework rejects it once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.help_activity);
		//Animation
		this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		// A fresh visit starts with back not pressed and reminder saving on, so onPause pushes
		// alerts unless onBackPressed turns this off first.
		CycleManager.getSingletonObject().setBackPressed(false);
		CycleManager.getSingletonObject().setSaveReminders(true);
		displayHelp();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
		// Runs every time the page becomes visible, including on return from the browser or mail
		// app, so the next stop without a link click closes the page.
		CycleManager.getSingletonObject().setClickHelpLink(true);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
		//Close the page unless one of its links was followed
		if(CycleManager.getSingletonObject().getClickHelpLink()) {
			// Dismissing first keeps a showing dialog from outliving its finished activity's
			// window.
			if(m_emailDialog != null)
				m_emailDialog.dismiss();
			finish();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// onBackPressed is the only code here that sets backPressed to true, so any other kind of
		// pause sets showPassword to true.
		if(CycleManager.getSingletonObject().getBackPressed()) {
			CycleManager.getSingletonObject().setShowPassword(false);
		}else {
			CycleManager.getSingletonObject().setShowPassword(true);
		}
		//With a password set, close the page unless one of its links was followed
		if(CycleManager.getSingletonObject().getPassWordEnabled() && CycleManager.getSingletonObject().getClickHelpLink()) {
			if(m_emailDialog != null)
				m_emailDialog.dismiss();
			finish();
		}
		// saveReminders is false only after a back press, which skips setAlertOnDevice; the file
		// write below still runs on every pause.
		if(CycleManager.getSingletonObject().getSaveReminders()) {
			CycleManager.getSingletonObject().setAlertOnDevice(this);
		}
		CycleManager.getSingletonObject().writeRemindersToFile(this, false);
	}
	
	@Override
	public void onBackPressed() {
		// These flags are set before finish() because finishing triggers onPause, which reads
		// backPressed and saveReminders.
		CycleManager.getSingletonObject().setBackPressed(true);
		CycleManager.getSingletonObject().setShowStartUpDialog(false);
		CycleManager.getSingletonObject().setSaveReminders(false);
		finish();
	}
	
	/**
	 * Each intro string is wrapped in a one-element array, so the adapter count is 1 and the list
	 * shows a single row; getView indexes both arrays by the same position, so they must match in
	 * length.
	 */
	public void displayHelp() {
		//Get resources
		m_res = getResources();
		String[] helpIntro1 = {m_res.getString(R.string.help_intro1)};
		String[] helpIntro2 = {m_res.getString(R.string.help_intro2)};
		HelpAdapter adapter = new HelpAdapter(this, helpIntro1, helpIntro2);
		Typeface font = Typeface.createFromAsset(getAssets(), "fonts/Peasnow.otf");
		TextView txt_header = (TextView) findViewById(R.id.txt_header);
		txt_header.setTypeface(font);
		//Set listview
		m_helpListView = (ListView) findViewById(R.id.help_list_view);
		m_helpListView.setAdapter(adapter);
	}
	
	/**
	 * Builds the single help row and wires its two link buttons; sendMail is called from the email
	 * dialog's Yes button.
	 */
	class HelpAdapter extends BaseAdapter {
		/**
		 * Caches the row's child views on the row's tag so a recycled row skips the findViewById
		 * lookups.
		 */
		public class ViewHolder {
			TextView txt_helpIntro1, help_bottom_text2, help_bottom_text1, faqNumberText1, faqNumberText2, faqNewVersionText1, faqNewVersionText2, newVersionText, help_1, help_2,versionText;
			Button btn_bottom1, btn_bottom2;
			CheckBox txtNotMonitoring, txtStart, txtCycle, txtSafe, txtUnsafe, txtFertile, txtSelectedDate, txtHasNote, txtHasLoveNote;
			TextView txt_helpIntro2;	
		}
		public LayoutInflater inflater;
		public Activity context;
		public String[] m_helpIntro1,m_helpIntro2;
		
		public HelpAdapter(Activity activity, String[] helpIntro1, String[] helpIntro2) {
			super();
			context = activity;
			m_helpIntro1 = helpIntro1;
			m_helpIntro2 = helpIntro2;
			inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// The count comes from the first array alone, and m_helpIntro2 is read at the same
			// positions.
			return m_helpIntro1.length;
		}

		@Override
		public Object getItem(int position) {
			// getView reads its text straight from the arrays by position, so items and ids are
			// not used here.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new Typeface is loaded from assets on every getView call, and all row widgets
			// below share it.
			Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/Cicle Semi.otf");
			final Resources res = context.getResources();
			// Only a new row is inflated and looked up; a recycled row reuses the holder stored in
			// its tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.help_list, null);
				holder.txt_helpIntro1 = (TextView) convertView.findViewById(R.id.help_intro1);
				holder.help_1 = (TextView) convertView.findViewById(R.id.help_1);
				holder.help_2 = (TextView) convertView.findViewById(R.id.help_2);
				holder.help_bottom_text1 = (TextView) convertView.findViewById(R.id.help_bottom_txt1);
				holder.btn_bottom1 = (Button) convertView.findViewById(R.id.btn_bottom1);
				holder.help_bottom_text2 = (TextView) convertView.findViewById(R.id.help_bottom_txt2);
				holder.btn_bottom2 = (Button) convertView.findViewById(R.id.btn_bottom2);
				holder.versionText = (TextView) convertView.findViewById(R.id.versionText);
				holder.newVersionText = (TextView) convertView.findViewById(R.id.new_version_text);
				holder.faqNumberText1 = (TextView) convertView.findViewById(R.id.faq_number_text1);
				holder.faqNewVersionText1 = (TextView) convertView.findViewById(R.id.faq_new_version_text1);
				holder.faqNumberText2 = (TextView) convertView.findViewById(R.id.faq_number_text2);
				holder.faqNewVersionText2 = (TextView) convertView.findViewById(R.id.faq_new_version_text2);
				holder.txtNotMonitoring = (CheckBox) convertView.findViewById(R.id.txt_not_monitoring);
				holder.txtStart = (CheckBox) convertView.findViewById(R.id.txt_start);
				holder.txtCycle = (CheckBox) convertView.findViewById(R.id.txt_cycle);
				holder.txtSafe = (CheckBox) convertView.findViewById(R.id.txt_safe);
				holder.txtUnsafe = (CheckBox) convertView.findViewById(R.id.txt_unsafe);
				holder.txtFertile = (CheckBox) convertView.findViewById(R.id.txt_fertile);
				holder.txtSelectedDate = (CheckBox) convertView.findViewById(R.id.txt_selected_date);
				holder.txtHasNote = (CheckBox) convertView.findViewById(R.id.txt_has_note);
				holder.txtHasLoveNote = (CheckBox) convertView.findViewById(R.id.txt_has_love_note);
				holder.txt_helpIntro2 = (TextView) convertView.findViewById(R.id.help_intro2);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Every widget is set on each call because a recycled row may still carry values from
			// an earlier bind.
			holder.txt_helpIntro1.setText(Html.fromHtml(m_helpIntro1[position]));
			holder.txt_helpIntro1.setTypeface(font);
			holder.help_bottom_text1.setText(Html.fromHtml(res.getString(R.string.help_bottom_text1)));
			holder.help_bottom_text1.setTypeface(font);
			holder.help_bottom_text2.setText(Html.fromHtml(res.getString(R.string.help_bottom_text2)));
			holder.help_bottom_text2.setTypeface(font);
			// If the package lookup throws, versionText is left unstyled with whatever text it
			// already had.
			String versionName = null;
			try {
				versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
				holder.versionText.setTypeface(font);
				holder.versionText.setTextColor(Color.parseColor("#e89192"));
				// The parts join as app_name, a space, version_text1, the version name, a space,
				// then version_text2; no space is added between version_text1 and the version
				// name, so that string must end with any separator it needs.
				holder.versionText.setText(res.getString(R.string.app_name)+ " " + res.getString(R.string.version_text1) + versionName + " " + res.getString(R.string.version_text2));
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			holder.newVersionText.setTypeface(font);
			holder.newVersionText.setTextColor(Color.parseColor("#121212"));
			holder.newVersionText.setText(Html.fromHtml(HelpActivity.this.getResources().getString(R.string.new_version_added_text)));
			holder.faqNumberText1.setTypeface(font);
			holder.faqNumberText1.setTextColor(Color.parseColor("#121212"));
			// Both FAQ number views show the same faq_number_text string.
			holder.faqNumberText1.setText(Html.fromHtml(HelpActivity.this.getResources().getString(R.string.faq_number_text)));
			holder.faqNewVersionText1.setTypeface(font);
			holder.faqNewVersionText1.setTextColor(Color.parseColor("#121212"));
			holder.faqNewVersionText1.setText(Html.fromHtml(HelpActivity.this.getResources().getString(R.string.faq_new_version_text1)));
			holder.faqNumberText2.setTypeface(font);
			holder.faqNumberText2.setTextColor(Color.parseColor("#121212"));
			holder.faqNumberText2.setText(Html.fromHtml(HelpActivity.this.getResources().getString(R.string.faq_number_text)));
			holder.faqNewVersionText2.setTypeface(font);
			holder.faqNewVersionText2.setTextColor(Color.parseColor("#121212"));
			holder.faqNewVersionText2.setText(Html.fromHtml(HelpActivity.this.getResources().getString(R.string.faq_new_version_text2)));
			holder.help_1.setText(Html.fromHtml(res.getString(R.string.help_1_text)));
			holder.help_1.setTypeface(font);
			// help_2 only gets the font, so its text comes from the help_list layout.
			holder.help_2.setTypeface(font);
			holder.txtNotMonitoring.setTypeface(font);
			holder.txtStart.setTypeface(font);
			holder.txtCycle.setTypeface(font);
			holder.txtSafe.setTypeface(font);
			holder.txtUnsafe.setTypeface(font);
			holder.txtFertile.setTypeface(font);
			holder.txtSelectedDate.setTypeface(font);
			holder.txtHasNote.setTypeface(font);
			holder.txtHasLoveNote.setTypeface(font);
			holder.txt_helpIntro2.setText(Html.fromHtml(m_helpIntro2[position]));
			holder.txt_helpIntro2.setTypeface(font);
			// The <u> tags are turned by Html.fromHtml into an underlined label.
			holder.btn_bottom1.setText(Html.fromHtml("<u>"+res.getString(R.string.btn_bottom_text1)+"</u>"));
			holder.btn_bottom1.setTypeface(font);
			holder.btn_bottom1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Clearing the flag before leaving keeps onStop from finishing this page while
					// the browser is in front; onStart sets it back on return.
					CycleManager.getSingletonObject().setClickHelpLink(false);
					CycleManager.getSingletonObject().setShowStartUpDialog(false);
					// startActivity throws ActivityNotFoundException if no installed app can view
					// the website_text URI.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(res.getString(R.string.website_text)));
					context.startActivity(intent);
				}
			});
			holder.btn_bottom2.setText(Html.fromHtml("<u>"+res.getString(R.string.btn_bottom_text2)+"</u>"));
			holder.btn_bottom2.setTypeface(font);
			holder.btn_bottom2.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {
					// Cleared here as well, so the dialog and page survive while the mail app or
					// chooser covers them.
					CycleManager.getSingletonObject().setClickHelpLink(false);
					CycleManager.getSingletonObject().setShowStartUpDialog(false);
					Typeface faceHeader = Typeface.createFromAsset(getAssets(), "fonts/Peasnow.otf");
		        	Typeface face = Typeface.createFromAsset(getAssets(), "fonts/Cicle Semi.otf");
		        	final Dialog emailDialog = new Dialog(HelpActivity.this);
		        	// A later click replaces the reference, so only the newest dialog is dismissed
		        	// by onStop and onPause.
		        	m_emailDialog = emailDialog;
		        	emailDialog.getWindow();
		        	// Like the activity window, the dialog's feature request comes before its
		        	// setContentView below.
		        	emailDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				    emailDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				    LayoutInflater emailinflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
				    View emailLayout = emailinflater.inflate(R.layout.email_dialog,(ViewGroup) findViewById(R.id.layout_email_dialog));  
				    TextView textTitle = (TextView) emailLayout.findViewById(R.id.txt_title);
					textTitle.setTypeface(faceHeader);
					TextView textDesc = (TextView) emailLayout.findViewById(R.id.txt_desc);
					textDesc.setTypeface(face);
					textDesc.setText(getResources().getString(R.string.help_email_dialog_title_desc));
					final CheckBox gmailCheckBox = (CheckBox) emailLayout.findViewById(R.id.checkbox_gmail);
					gmailCheckBox.setTypeface(face);
					// Gmail starts checked, so pressing Yes without changing anything calls
					// sendMail("gmail").
					gmailCheckBox.setChecked(true);
					final CheckBox emailCheckBox = (CheckBox) emailLayout.findViewById(R.id.checkbox_email);
					emailCheckBox.setTypeface(face);
					Button yesButton = (Button) emailLayout.findViewById(R.id.button_yes);
					yesButton.setTypeface(face);
					Button noButton = (Button) emailLayout.findViewById(R.id.button_no);
					noButton.setTypeface(face);
					emailDialog.setContentView(emailLayout);
					emailDialog.show();
					
					// The two checkboxes act as a pair: a click on either forces it checked and
					// the other unchecked, and swaps the button drawables by hand, since the
					// drawables change only in these handlers.
					gmailCheckBox.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							gmailCheckBox.setChecked(true);
							emailCheckBox.setChecked(false);
							emailCheckBox.setButtonDrawable(R.drawable.but_checkbox);
							gmailCheckBox.setButtonDrawable(R.drawable.but_checkbox_checked);
						}
					});
					
					emailCheckBox.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							gmailCheckBox.setChecked(false);
							emailCheckBox.setChecked(true);
							gmailCheckBox.setButtonDrawable(R.drawable.but_checkbox);
							emailCheckBox.setButtonDrawable(R.drawable.but_checkbox_checked);
						}
					});
					
					yesButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							CycleManager.getSingletonObject().setClickHelpLink(false);
							// The dialog closes only when sendMail finds a matching app; otherwise
							// it stays open behind the error toast.
							if(gmailCheckBox.isChecked()) {
								boolean mailSent = sendMail("gmail");
								if(mailSent)
									emailDialog.dismiss();
							} else if(emailCheckBox.isChecked()) {
								boolean mailSent = sendMail("email");
								if(mailSent)
									emailDialog.dismiss();
							}
						}
					});
					
					noButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							emailDialog.dismiss();
						}
					});
				}
			});
			return convertView;
		}
		
		/**
		 * Lists every activity that handles ACTION_SEND with text/plain and takes the first whose
		 * package name or class name, lowercased, contains type. For example, type "email" matches
		 * a package name ending in ".email", but not one that contains only "gmail", because
		 * "gmail" does not contain "email".
		 */
		public boolean sendMail(String type) {
			boolean isEmailFound = false;
			Intent intent = new Intent(android.content.Intent.ACTION_SEND);
	    	intent.setType("text/plain");
	    	
	    	final PackageManager pm = getPackageManager();
	    	final List<ResolveInfo> matches = pm.queryIntentActivities(intent, 0);
	    	ResolveInfo best = null;
	    	// The break keeps the first match in the order the PackageManager returns, even when
	    	// later entries also match.
	    	for (final ResolveInfo info : matches) {
	            if (info.activityInfo.packageName.toLowerCase().contains(type) || 
	            		info.activityInfo.name.toLowerCase().contains(type)) {
	                best = info;
	                break;
	            }
	    	}
	    	
	    	if (best != null) {
	            // Recipient, subject and body are added only after a match is found, since the
	            // intent is sent only in that case.
	            intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.email_text)});
	            intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "subject");
	            intent.putExtra(android.content.Intent.EXTRA_TEXT, "mail body");
	            // setPackage limits the intent to the matched app, so the chooser below lists only
	            // that app's send activities.
	            intent.setPackage(best.activityInfo.packageName);
	            isEmailFound = true;
	    	}
	    	
	    	// When no app name contains type, a short toast is shown and nothing is launched.
	    	if(!isEmailFound) {
	    		Toast toast = Toast.makeText(getApplicationContext(), R.string.share_error_text, Toast.LENGTH_SHORT);
				toast.show();
	    	} else {
	    		startActivity(Intent.createChooser(intent, getResources().getString(R.string.share_title_txt)));
	    	}
	    	
			// true means the chooser was started, not that a message was actually sent.
			return isEmailFound;
		}
	}
}
