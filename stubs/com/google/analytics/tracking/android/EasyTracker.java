/*
 * Stand-in for the analytics library's EasyTracker, which no package registry here serves. It
 * keeps the screens' calls compiling and running and sends nothing anywhere.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;

public class EasyTracker
{
	private static EasyTracker m_instance;

	public static EasyTracker getInstance()
	{
		if(m_instance == null)
		{
			m_instance = new EasyTracker();
		}
		return m_instance;
	}

	public void activityStart(Activity activity)
	{
	}

	public void activityStop(Activity activity)
	{
	}
}
