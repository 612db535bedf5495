/*
 * Reads and writes single string values in the application's shared preferences, reached through
 * AnjiApplication.getProperties(), with no instance state of its own.
 */
package com.renmelio.core;

import android.content.SharedPreferences;

/**
 * @purpose Reads and writes strings in the application's preferences (data.dat).
 *
 */
public class SharedPreferencesManager 
{
	/**
	 * Returns null when nothing is stored under the key.
	 */
	public static String GetString(String key)
	{
		return AnjiApplication.getProperties().getString(key, null);
	}
	
	/**
	 * The edit is committed at once, so a following GetString already sees the value.
	 */
	public static void PutString(String key, String value)
	{
		// Each call opens its own editor, so one PutString never carries along unfinished edits
		// from another.
		SharedPreferences.Editor editor = AnjiApplication.getProperties().edit();
		editor.putString(key, value);
		editor.commit();
	}
}
