/*
 * Startup screen that loads standings, news and matches in a background LoadTask, then opens
 * Dashbord and closes itself. If the standings or news load fails, a short error toast is shown.
 * The dashboard still opens as long as Settings holds at least one main-team standings row;
 * otherwise an error dialog appears, and its OK button closes the screen.
 */
package com.renmelio.forms;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

import com.renmelio.R;
import com.renmelio.core.ApiManager;
import com.renmelio.core.Settings;

public class Splash extends Activity {
	Context context;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);		
		setContentView(R.layout.splash);
        
        context = this;
 		
		new LoadTask().execute(this.context);
        		
	}
	
	private void launchMain() {
		Intent i = new Intent(this.context, Dashbord.class);
		startActivity(i);
		finish();
    }
	
	private class LoadTask extends AsyncTask<Context, Void, Void> {
		private boolean result = true;
		public LoadTask() {}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();			
		}
		
		protected Void doInBackground(Context ... args) {
			try {
				// result stays true only when both loadStandingsTable and loadNews return true and
				// nothing throws; the outcome of loadMatches is ignored, and Settings is committed
				// only on success.
				result = ApiManager.loadStandingsTable(false);
				// Both loads decide the commit and the error toast.
				result = ApiManager.loadNews() && result;
				ApiManager.loadMatches();
				if (result)
					Settings.getInstance().commit();
			} catch (Exception e) {
				result = false;
			}
			
			return null;
		}
		
		protected void onPostExecute(Void v) {
			super.onPostExecute(v);
			try {
				if (!result)
					Toast.makeText(context, R.string.error_loading_data, Toast.LENGTH_SHORT).show();

				// Whatever the load result, navigation depends only on whether Settings holds any
				// main-team standings.
				if (Settings.getInstance().settingsModel.mainTeamStandings.size() < 1)
					alertError(context.getString(R.string.cached_data_abcent));
				else 
					launchMain();
			} catch (Exception e) {}
		}
	}
	
	/**
	 * Info dialog whose OK button finishes the splash, so the user leaves without reaching
	 * Dashbord.
	 */
	private void alertError(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setTitle(R.string.error);
		builder.setMessage(msg);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		
		builder.show();
	}
}
