// Stand-in for the YouTube player library (com.keyes.youtube), which no package registry serves.
package com.keyes.youtube;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Started with the data Uri "ytv://VIDEO_ID"; shows only the video id.
 */
public class OpenYouTubePlayerActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Uri data = getIntent().getData();
		String videoId = data == null ? "" : data.toString();
		if (videoId.startsWith("ytv://"))
		{
			videoId = videoId.substring("ytv://".length());
		}
		// The library plays the video; this stub only shows its id.
		TextView text = new TextView(this);
		text.setText("YouTube: " + videoId);
		setContentView(text);
	}
}
