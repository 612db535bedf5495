/*
 * Maps each url to a file in the app's cache directory named by the url's hash code, and decodes
 * that file into a Drawable when it exists.
 */
package com.renmelio.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.File;

/**
 * @purpose Keeps downloaded images as files in the application's cache directory, one file per
 * url, named after the url's hash code.
 *
 */
public class FileCache 
{
	private File cacheDir;
	
	public FileCache(Context context)
	{
		cacheDir = context.getCacheDir();
	}
	
	/**
	 * The cache file for the url. It need not exist yet: the loaders download into it.
	 */
	public File getFile(String url)
	{
		// hashCode may be negative, giving a name with a leading minus.
		String fileName = String.valueOf(url.hashCode());
		return new File(cacheDir, fileName);
	}
	
	/**
	 * Null while the url has no cache file, else the drawable decoded from it.
	 */
	public Drawable getDrawable(String url)
	{
		File f = getFile(url);
		if (!f.exists())
		{
			return null;
		}
		return Drawable.createFromPath(f.getAbsolutePath());
	}
}
