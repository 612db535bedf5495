/*
 * Shows football league standings, switching between senior and youth tables in a list and a
 * separate league page in a web view. UpdateTableTask asks ApiManager to load the standings in the
 * background, commits Settings on success, then refills the shared list adapter for the current
 * mode. The four button listeners share the mode string and swap each other's click listeners and
 * backgrounds so the active tab has no listener. A pause overlay is shown and hidden by posting
 * two runnables through handler around each load.
 */
package com.renmelio.forms;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import com.renmelio.R;
import com.renmelio.core.ApiManager;
import com.renmelio.core.Settings;
import com.renmelio.gui.TableListAdapter;

public class TableForm extends MasterForm{
	private final static String LE_URL = "http://football-club.example/media/matchs/index_comp.html";
	/**
	 * Current mode: "main" for senior standings, "youth" for junior standings, "le" for the web
	 * page.
	 */
	private String active = "main";
	private LinearLayout layPause,layTable,laySwitch;
	private WebView webView;
	private ScrollView wvHolder;
	private ListView list;
	private TableListAdapter standigsAdapter;
	private Button btnRpfl,btnLe;
	/**
	 * isLeContentLoaded lets loadLeData skip reloading a page already shown; isLoadError keeps
	 * onPageFinished from treating an error page as loaded content.
	 */
	private boolean isLeContentLoaded = false, isLoadError = false;
	
	/**
	 * Both runnables swallow exceptions, so posting one before layPause is assigned throws nothing
	 * out.
	 */
	final Runnable showDataLoad = new Runnable() {    	
		public void run() {  
			try{   				
				layPause.setVisibility(View.VISIBLE);				
			}
			catch(Exception e){}
		}
	};
	
	final Runnable hideDataLoad = new Runnable() {    	
		public void run() {
    		try{
    			layPause.setVisibility(View.GONE);
   			}
    		catch(Exception e){}
		}
	};

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.table);
				
		// The task starts before the views are looked up; its onPreExecute only posts
		// showDataLoad, which is guarded against an unset layPause.
		new UpdateTableTask(true).execute();
				
		lblCaption.setText(R.string.table);
		laySenJun.setVisibility(View.VISIBLE);
		layPause = (LinearLayout)findViewById(R.id.layPause);	
		layTable = (LinearLayout)findViewById(R.id.layTable);
		webView = (WebView)findViewById(R.id.wvLe);
		wvHolder = (ScrollView)findViewById(R.id.wvHolder);
		laySwitch = (LinearLayout)findViewById(R.id.laySwitch);
		btnRpfl = (Button)findViewById(R.id.btnRpfl);
		btnLe = (Button)findViewById(R.id.btnLe);
		list = (ListView)findViewById(R.id.lstTable);
		// The adapter starts with the senior standings, matching the initial mode "main".
		standigsAdapter = new TableListAdapter(context,Settings.getInstance().settingsModel.mainTeamStandings);
		list.setAdapter(standigsAdapter);
		list.setDivider(getResources().getDrawable(R.drawable.table_list_divider));
		btnSenior.setOnClickListener(senior);
		btnJunior.setOnClickListener(junior);
		btnRpfl.setOnClickListener(rpfl);
		btnLe.setOnClickListener(le);
		webView.setBackgroundResource(R.drawable.tile_bg);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false); 
		webView.getSettings().setPluginsEnabled(true);
		webView.getSettings().setSupportMultipleWindows(false); 
		webView.getSettings().setSupportZoom(false);	
		webView.getSettings().setUserAgentString("Mozilla/5.0 (iPhone; U; CPU like Mac OS X; en) AppleWebKit/420+ (KHTML, like Gecko) Version/3.0 Mobile/1A543a Safari/419.3");
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);	
		// Consuming ACTION_MOVE keeps the page itself from scrolling, while taps (down and up
		// events) still reach it.
		webView.setOnTouchListener(new View.OnTouchListener() {
		      public boolean onTouch(View v, MotionEvent event) {
	              if (event.getAction() == MotionEvent.ACTION_MOVE) {
	                  return true; //To disable scrolling.
	              }
	              return false;
		      }
		});	
		webView.setWebViewClient(new WebViewClient(){
			
			@Override
			public void onPageFinished(WebView view, String url) {
				// After an error the page that finishes is the error page, so the flag is left
				// unset and the overlay stays until the dialog closes.
				if(!isLoadError){
					super.onPageFinished(view, url);
					isLeContentLoaded = true;
					handler.post(hideDataLoad);	
				}
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode,final String description, final String failingUrl) {
				// The dialog's retry button and the next LE load clear this flag again.
				isLoadError = true;
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(context.getString(R.string.error));
				builder.setIcon(android.R.drawable.ic_dialog_alert); 		
		    	builder.setMessage(R.string.data_load_error);	    		    							
		    	builder.setPositiveButton(context.getString(R.string.yes),new DialogInterface.OnClickListener() { 
		    		public void onClick(DialogInterface dialog, int which) { dialog.dismiss();
		    			isLoadError = false;
		    			// Reloads the failed address directly, without going through loadLeData's
		    			// loaded check.
		    			webView.loadUrl(failingUrl);
		    		}});
		    	builder.setNegativeButton(context.getString(R.string.no),new DialogInterface.OnClickListener() { 
		    		public void onClick(DialogInterface dialog, int which) { 
		    			dialog.dismiss();
		    			handler.post(hideDataLoad);
		    			// While the web page is shown, btnRpfl's listener is rpfl, so this click
		    			// returns to the senior table.
		    			btnRpfl.performClick();
		    		}});
				builder.show();	
			}
		});		
		
		ApiManager.focusStandingsTable(list);
	}
	
	/**
	 * Loads the page at most once until refresh clears isLeContentLoaded; the flag is set only by
	 * onPageFinished, so a failed load is tried again on the next visit.
	 */
	private void loadLeData(){
		if(!isLeContentLoaded){
			handler.post(showDataLoad);
			isLoadError = false;
			webView.loadUrl(LE_URL);
		}
	}
	/**
	 * Selecting senior disables its own button and the RPFL button, which both point at the
	 * current view, and re-arms junior and LE.
	 */
	final View.OnClickListener senior = new View.OnClickListener() {
		public void onClick(View v){ 
			layTable.setVisibility(View.VISIBLE);
			wvHolder.setVisibility(View.GONE);
			btnSenior.setBackgroundResource(R.drawable.senior_team_burron_pressed);
			btnSenior.setOnClickListener(null);
			btnJunior.setBackgroundResource(R.drawable.junior_team_button);	
			btnJunior.setOnClickListener(junior);
			btnRpfl.setBackgroundResource(R.drawable.tab_btn_rfpl_a);
			btnRpfl.setOnClickListener(null);
			btnLe.setBackgroundResource(R.drawable.le_button);
			btnLe.setOnClickListener(le);
			active = "main";						
			btnSenior.setBackgroundResource(R.drawable.senior_team_burron_pressed);
			btnJunior.setBackgroundResource(R.drawable.junior_team_button);
			try{
				standigsAdapter.setContent(Settings.getInstance().settingsModel.mainTeamStandings);
			}
			catch(Exception e){}
		}};
		
	/**
	 * Junior mode also disables the LE button, so the web page is reachable only from the senior
	 * view.
	 */
	final View.OnClickListener junior = new View.OnClickListener() {
			public void onClick(View v){
				layTable.setVisibility(View.VISIBLE);
				wvHolder.setVisibility(View.GONE);
				btnSenior.setBackgroundResource(R.drawable.senior_team_button);
				btnSenior.setOnClickListener(senior);				
				btnJunior.setBackgroundResource(R.drawable.junior_team_button_pressed);
				btnJunior.setOnClickListener(null);		
				btnRpfl.setBackgroundResource(R.drawable.tab_btn_rfpl_a);
				btnRpfl.setOnClickListener(null);
				btnLe.setBackgroundResource(R.drawable.tab_btn_le_o);
				btnLe.setOnClickListener(null);
				active = "youth";									
				try{
					standigsAdapter.setContent(Settings.getInstance().settingsModel.youthTeamStandings);
				}
				catch(Exception e){}									
			}};
			
	/**
	 * Coming from the web page ("le") or senior mode restores the senior table; in youth mode the
	 * youth list stays and only the buttons are redrawn.
	 */
	final View.OnClickListener rpfl = new View.OnClickListener() {
			public void onClick(View v){
				wvHolder.setVisibility(View.GONE);
				layTable.setVisibility(View.VISIBLE);
				btnRpfl.setBackgroundResource(R.drawable.tab_btn_rfpl_a);
				btnLe.setBackgroundResource(R.drawable.le_button);
				btnSenior.setOnClickListener(senior);
				btnJunior.setOnClickListener(junior);
				btnRpfl.setOnClickListener(null);
				btnLe.setOnClickListener(le);
				if((active.equals("main"))||(active.equals("le"))){
					
					active = "main";
					btnSenior.setBackgroundResource(R.drawable.senior_team_burron_pressed);
					btnJunior.setBackgroundResource(R.drawable.junior_team_button);
					try{
						standigsAdapter.setContent(Settings.getInstance().settingsModel.mainTeamStandings);
					}
					catch(Exception e){}
				}
				else{
					btnSenior.setBackgroundResource(R.drawable.senior_team_button);
					btnJunior.setBackgroundResource(R.drawable.junior_team_button_pressed);
				}
			}};
		
	/**
	 * Entering the web page marks senior as pressed and hides the table list; the page loads only
	 * if not already loaded.
	 */
	final View.OnClickListener le = new View.OnClickListener() {
			public void onClick(View v){
				wvHolder.setVisibility(View.VISIBLE);
				layTable.setVisibility(View.GONE);
				btnRpfl.setBackgroundResource(R.drawable.rpfl_button);
				btnRpfl.setOnClickListener(rpfl);
				btnLe.setBackgroundResource(R.drawable.tab_btn_le_a);
				btnLe.setOnClickListener(null);
				btnSenior.setBackgroundResource(R.drawable.senior_team_burron_pressed);
				btnSenior.setOnClickListener(null);
				btnJunior.setBackgroundResource(R.drawable.junior_team_button);
				btnJunior.setOnClickListener(junior);
				active = "le";				
				loadLeData();
			}};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Saves any standings loaded while the screen was open.
		Settings.getInstance().commit();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.FIRST,2,Menu.NONE,"Домой").setIcon(R.drawable.menu_home);	
		menu.add(Menu.FIRST,1,Menu.NONE,"Обновить").setIcon(R.drawable.menu_refresh);					
		return true;
	}	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Item 1 refreshes whichever view is active; item 2 brings the dashboard forward instead
		// of starting a new copy.
		switch (item.getItemId()) {	        	       	
		case 1:
			if(active.equals("le")){
				// Clearing the flag forces loadLeData to fetch the page again.
				isLeContentLoaded = false;
				loadLeData();
			}
			else
				new UpdateTableTask(true).execute(context);
			return true;
		case 2:
			Intent intent = new Intent(context,Dashbord.class);
        	intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);            
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Runs one standings load off the UI thread; res carries the outcome from doInBackground to
	 * onPostExecute.
	 */
	private class UpdateTableTask extends AsyncTask<Context, Void, Void>{
		private boolean res = true,force = false;
		
		public UpdateTableTask(boolean force){
			super();
			this.force = force;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			handler.post(showDataLoad);
		}
		
		@Override
		protected Void doInBackground(Context... params) {
			try {				
				// force is handed straight to ApiManager; both calls in this class pass true.
				res = ApiManager.loadStandingsTable(force);
				if(res)
					Settings.getInstance().commit();
				
			} catch (Exception e) {
				// Any exception counts as a failed load, so onPostExecute leaves the list as it
				// was.
				res = false;
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (res){				
				// "main" shows senior standings; any other mode fills the adapter with youth
				// standings.
				if(active.equals("main"))
					standigsAdapter.setContent(Settings.getInstance().settingsModel.mainTeamStandings);
				else
					standigsAdapter.setContent(Settings.getInstance().settingsModel.youthTeamStandings);
			}
			// Runs on success and failure alike, so the overlay shown in onPreExecute is always
			// removed.
			handler.post(hideDataLoad);
		}
	}
}
