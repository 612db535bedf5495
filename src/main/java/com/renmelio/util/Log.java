/*
 * Passes debug messages to android.util.Log only when BuildConfig.DEBUG is true.
 */
package com.renmelio.util;

import com.renmelio.BuildConfig;

/**
 * @purpose Debug logging that is written only in debug builds.
 *
 */
public class Log 
{
	public static void d(String tag, String msg)
	{
		if (BuildConfig.DEBUG)
		{
			android.util.Log.d(tag, msg);
		}
	}
}
