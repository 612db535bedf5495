/*
 * Holds state shared across the whole process. onCreate stores the application instance and builds
 * two image loaders. The other static fields carry values passed between screens, such as the
 * media type set by the dashboard buttons.
 */
package com.renmelio.core;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Matrix;

import com.renmelio.data.Match;
import com.renmelio.util.LazyImageLoader;
import com.renmelio.util.LazyImageLoaderReverse;

/**
 * @purpose App level configuration class.
 */
public class AnjiApplication extends Application 
{
	public static AnjiApplication app;
	public static LazyImageLoader lazyImageLoader;
	public static LazyImageLoaderReverse lazyImageLoaderReverse;
	public static Matrix matrix;
	public static int currentNewsPosition = 0;
	public static boolean isScaled = false;
	public static String mediaType = "photo";
	public static Match sharedMatch;
	
	@Override
	public void onCreate() 
	{
		super.onCreate();
		app = this;
		lazyImageLoader = new LazyImageLoader(getApplicationContext());
		lazyImageLoaderReverse = new LazyImageLoaderReverse(getApplicationContext());
	}
	
	public static SharedPreferences getProperties()
	{
		// Needs app to have been set in onCreate, because before that the static field is null and
		// this call throws.
		return app.getSharedPreferences("data.dat", Context.MODE_PRIVATE);
	}
}
