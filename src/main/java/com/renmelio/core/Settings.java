package com.renmelio.core;

import com.renmelio.data.Model;
import com.google.gson.Gson;

/**
 * @purpose User settings class.
 *
 */
public class Settings 
{
	/**
	 * Object for holding user settings model
	 */
	public Model settingsModel;
		
	/**
	 * Current Object
	 */
	private static Settings instance = null;
	
	/**
	 * Lock object used while initializing class properties
	 */
	private final Object lock = new Object();
	
	/**
	 * Necessary for serialization and deserialization working with json strings
	 */
	private Gson gson;
	
	/**
	 * Initialisation
	 */
	private Settings()
	{
		synchronized (lock) 
		{
			gson = new Gson();
			// Reads the JSON that commit() writes under the same key, so both keys must match.
			String settingsString = SharedPreferencesManager.GetString("SettingsModel");

			// A missing entry yields a fresh Model, which already holds the default news category.
			if(settingsString!=null)
			{
				settingsModel = gson.fromJson(settingsString, Model.class);
			}
			else
			{
				settingsModel = new Model();
			}
		}
		
	}
	
	public static Settings getInstance() 
	{
		if(instance==null)
			instance = new Settings();
		
		return instance;
	}
	
	/**
	 * Commit Settings model to SharedPreferences
	 */
	public void commit()
	{		
		// Serializes the singleton's model, so changes to settingsModel persist only when commit
		// runs.
		Settings s = getInstance();

		String settingsString = s.gson.toJson(s.settingsModel);
		SharedPreferencesManager.PutString("SettingsModel", settingsString);		
	}
}
