/*
 * Shows a team's roster as a cover-flow gallery, filtered by squad (main or youth) and by role,
 * and opens a profile screen for the tapped cover. The team, role and status strings are the
 * shared selection state: button handlers change them and call UpdatePlayers, which picks the
 * matching list from the Settings singleton's model, stores it in currentPlayers and posts it to
 * the gallery adapter. The tap handler copies currentPlayers into the profile intent, so the
 * profile screen receives the list most recently chosen. When ApiManager reports that a download
 * is needed, onCreate first runs UpdateTeamMembers in the background, which reloads and commits
 * the data and then calls UpdatePlayers.
 */
package com.renmelio.forms;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.LinearLayout;

import com.renmelio.R;
import com.renmelio.core.ApiManager;
import com.renmelio.core.Settings;
import com.renmelio.data.Player;
import com.renmelio.gui.CoverFlow;
import com.renmelio.gui.GalleryController;

import java.util.ArrayList;
import java.util.Vector;

public class TeamForm extends MasterForm
{
	private CoverFlow coverFlow;
	private GalleryController galleryController;
	/**
	 * Starts empty and is replaced, not filled, by UpdatePlayers, so it refers directly to one of
	 * the model's lists rather than to a copy.
	 */
	private Vector<Player> currentPlayers;
	
	/**
	 * Selection state read by UpdatePlayers: team is "main" or "youth", role is one of five role
	 * names, and status is "coach" only for the coach role and "player" otherwise. The defaults
	 * select main-team goalkeepers.
	 */
	private String team = "main";
	private String role = "goalkeeper";
	private String status = "player";
	
	/**
	 * Cover size handed to GalleryController, chosen once from the screen height in onCreate.
	 */
	private Gallery.LayoutParams coverParams;    
	private LinearLayout layPause;
	
	private Button btnGoalkeepers;
	private Button btnForwards;
	private Button btnHalfbacks;
	private Button btnDefenders;
	private Button btnCoaches;
	
	@Override
    protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);          
        
        currentPlayers = new Vector<Player>();
        setContentLayout(R.layout.team);
        
    	DisplayMetrics metrics = new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(metrics);
    	int height = metrics.heightPixels;   
    	       
    	// Picks the cover size by screen height in pixels. Up to 320 gives 80x120, up to 480 gives
    	// 120x180, up to 960 gives 160x240, and anything taller gives 240x360. For example, an
    	// 800-pixel-high screen falls in the third bucket and gets 160x240. Every size keeps a 2:3
    	// width-to-height ratio.
    	if (height <= 320)
    	{
    		coverParams = new Gallery.LayoutParams(80, 120);
    	}
    	else if (height > 320 && height <= 480)
    	{
    		coverParams = new Gallery.LayoutParams(120, 180);
    	}
    	else if (height > 480 && height <= 960)
    	{
    		coverParams = new Gallery.LayoutParams(160, 240);
    	}
    	else
    	{
    		coverParams = new Gallery.LayoutParams(240, 360);
    	}

    	lblCaption.setText(R.string.team);  
        
        
        layPause = (LinearLayout)findViewById(R.id.layPause);
        coverFlow = (CoverFlow)findViewById(R.id.coverFlow);   
               
        // The adapter starts with no content and is filled by the first UpdatePlayers call.
        galleryController = new GalleryController(context, null, coverParams);
                
        coverFlow.setAdapter(galleryController);
		coverFlow.setSpacing(10);
		coverFlow.setSelection(0, true);
		coverFlow.setAnimationDuration(1000);
		// A tap opens the profile screen with a copy of the current list and the tapped index. The
		// type extra joins team and role, so "youth" and "halfback" give "youthhalfback".
		coverFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View v, int position,
					long id) {				
			    Intent intent = new Intent(context, PlayerProfileForm.class);
			    intent.putExtra(PlayerProfileForm.PARAMETER_PLAYERS, new ArrayList<Player>(currentPlayers));
			    intent.putExtra(PlayerProfileForm.PARAMETER_POSITION, position);
			    intent.putExtra(PlayerProfileForm.PARAMETER_TYPE, team + role);
			    intent.putExtra(PlayerProfileForm.PARAMETER_STATUS, status);            
			    startActivity(intent);						
			}			
		});
        
        final Button btnMainTeam = (Button)findViewById(R.id.btnMainTeam);
        final Button btnYouthTeam = (Button)findViewById(R.id.btnYouthTeam);       
                
        // Team buttons act only when the team actually changes. They swap the pressed image
        // between the two buttons and reload the list for the current role.
        btnMainTeam.setOnClickListener(new Button.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			if (!team.equals("main"))
    			{
	    			btnMainTeam.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.main_team_button_pressed));
	    			btnYouthTeam.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.youth_team_button));
	    			team = "main";
	        		
	    			UpdatePlayers();
    			}
    		}    		
       	 });
        
        btnYouthTeam.setOnClickListener(new Button.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			if (!team.equals("youth"))
    			{
	    			btnMainTeam.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.main_team_button));
	    			btnYouthTeam.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.youth_team_button_pressed));
	    			team = "youth";
	    			UpdatePlayers();
    			}
    		}    		
       	 });
		
		// Each role button resets the other four buttons to their normal images, highlights
		// itself, sets role and status, and reloads the list. These handlers use buttons assigned
		// further down, which works because clicks can arrive only after onCreate has assigned all
		// five fields.
		btnGoalkeepers = (Button)findViewById(R.id.btnGoalkeeper);
		btnGoalkeepers.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				btnForwards.setBackgroundResource(R.drawable.forward_button);
				btnHalfbacks.setBackgroundResource(R.drawable.halfback_button);
				btnDefenders.setBackgroundResource(R.drawable.fullback_button);
				btnCoaches.setBackgroundResource(R.drawable.coach_button);
				
				btnGoalkeepers.setBackgroundResource(R.drawable.goalkeeper_button_selected);
				
				role = "goalkeeper";
				status = "player";
    			UpdatePlayers();
			}			
		});
		
		btnForwards = (Button)findViewById(R.id.btnForward);
		btnForwards.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				btnGoalkeepers.setBackgroundResource(R.drawable.goalkeeper_button);
				btnHalfbacks.setBackgroundResource(R.drawable.halfback_button);
				btnDefenders.setBackgroundResource(R.drawable.fullback_button);
				btnCoaches.setBackgroundResource(R.drawable.coach_button);
				
				btnForwards.setBackgroundResource(R.drawable.forward_button_selected);
				
				role = "forward";
				status = "player";
				UpdatePlayers();
			}			
		});
		
		btnHalfbacks = (Button)findViewById(R.id.btnHalfback);
		btnHalfbacks.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				btnGoalkeepers.setBackgroundResource(R.drawable.goalkeeper_button);
				btnForwards.setBackgroundResource(R.drawable.forward_button);
				btnDefenders.setBackgroundResource(R.drawable.fullback_button);
				btnCoaches.setBackgroundResource(R.drawable.coach_button);
				
				btnHalfbacks.setBackgroundResource(R.drawable.halfback_button_selected);
				
				role = "halfback";
				status = "player";
				UpdatePlayers();
			}			
		});
		
		btnDefenders = (Button)findViewById(R.id.btnFullback);
		btnDefenders.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				btnGoalkeepers.setBackgroundResource(R.drawable.goalkeeper_button);
				btnForwards.setBackgroundResource(R.drawable.forward_button);
				btnHalfbacks.setBackgroundResource(R.drawable.halfback_button);
				btnCoaches.setBackgroundResource(R.drawable.coach_button);
				
				btnDefenders.setBackgroundResource(R.drawable.fullback_button_selected);
				
				role = "fullback";
				status = "player";
				UpdatePlayers();
			}			
		});
		
		btnCoaches = (Button)findViewById(R.id.btnCoach);
		btnCoaches.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				btnGoalkeepers.setBackgroundResource(R.drawable.goalkeeper_button);
				btnForwards.setBackgroundResource(R.drawable.forward_button);
				btnHalfbacks.setBackgroundResource(R.drawable.halfback_button);
				btnDefenders.setBackgroundResource(R.drawable.fullback_button);
				
				// The coach button is the only one that sets status to "coach", and the profile
				// screen receives it in the status extra.
				btnCoaches.setBackgroundResource(R.drawable.coach_button_selected);
				
				role = "coach";
				status = "coach";
				UpdatePlayers();
			}			
		});
        
        // When a download is needed, the list is shown only after the background task finishes.
        // Otherwise the stored lists are shown right away.
        if (ApiManager.isNeedTeamDownload())
        {
        	new UpdateTeamMembers().execute(context);
        }
        else
        {
        	UpdatePlayers();
        }    
	}
	
	/**
	 * Maps the team and role pair to one of ten lists in the settings model; for example, main
	 * plus coach gives mainTrainers. An unknown team or role leaves currentPlayers and the gallery
	 * unchanged.
	 */
	private void UpdatePlayers()
	{       		
		if(team.equals("main"))
		{
			if (role.equals("forward"))
			{
				currentPlayers	= Settings.getInstance().settingsModel.mainForward;
				// The adapter change is posted to the CoverFlow's UI thread, not applied inline.
				coverFlow.post(new UpdateRunnable(currentPlayers));
			} 
			else if (role.equals("fullback"))
			{
				currentPlayers	= Settings.getInstance().settingsModel.mainFullback;
				coverFlow.post(new UpdateRunnable(currentPlayers));
			} 
			else if (role.equals("halfback"))
			{
				currentPlayers	= Settings.getInstance().settingsModel.mainHalfback;
				coverFlow.post(new UpdateRunnable(currentPlayers));
			} 
			else if (role.equals("goalkeeper"))
			{
				currentPlayers	= Settings.getInstance().settingsModel.mainGoalkeeper;
				coverFlow.post(new UpdateRunnable(currentPlayers));
			}
			else if(role.equals("coach"))
			{
				currentPlayers = Settings.getInstance().settingsModel.mainTrainers;
				coverFlow.post(new UpdateRunnable(currentPlayers));
			}
		}
		else if(team.equals("youth"))
		{
			if (role.equals("forward"))
			{
				currentPlayers	= Settings.getInstance().settingsModel.youthForward;
				coverFlow.post(new UpdateRunnable(currentPlayers));
			} 
			else if (role.equals("fullback"))
			{
				currentPlayers	= Settings.getInstance().settingsModel.youthFullback;
				coverFlow.post(new UpdateRunnable(currentPlayers));
			} 
			else if (role.equals("halfback"))
			{
				currentPlayers	= Settings.getInstance().settingsModel.youthHalfback;
				coverFlow.post(new UpdateRunnable(currentPlayers));
			} 
			else if (role.equals("goalkeeper"))
			{
				currentPlayers	= Settings.getInstance().settingsModel.youthGoalkeeper;
				coverFlow.post(new UpdateRunnable(currentPlayers));
			}
			else if (role.equals("coach"))
			{
				currentPlayers = Settings.getInstance().settingsModel.youthTrainers;
				coverFlow.post(new UpdateRunnable(currentPlayers));
			}
		}
	}
	
	private int getPlayerId(int pos)
	{		
		int id = -1;
		
		if(team.equals("main"))
		{
			if (role.equals("forward"))
			{
				id = Settings.getInstance().settingsModel.mainForward.get(pos).getId();				
			} 
			else if (role.equals("fullback"))
			{
				 id = Settings.getInstance().settingsModel.mainFullback.get(pos).getId();				
			} 
			else if (role.equals("halfback"))
			{
				id = Settings.getInstance().settingsModel.mainHalfback.get(pos).getId();				
			} 
			else if (role.equals("goalkeeper"))
			{
				id = Settings.getInstance().settingsModel.mainGoalkeeper.get(pos).getId();				
			}
		}
		else if (team.equals("youth"))
		{
			if (role.equals("forward"))
			{
				id = Settings.getInstance().settingsModel.youthForward.get(pos).getId();				
			} 
			else if (role.equals("fullback"))
			{
				id = Settings.getInstance().settingsModel.youthFullback.get(pos).getId();				
			} 
			else if (role.equals("halfback"))
			{
				id = Settings.getInstance().settingsModel.youthHalfback.get(pos).getId();				
			} 
			else if (role.equals("goalkeeper"))
			{
				id = Settings.getInstance().settingsModel.youthGoalkeeper.get(pos).getId();				
			}
		}	
		
		return id;
	}	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Adds two items: id 2 goes to the home dashboard and id 1 reloads the team data.
		menu.add(Menu.FIRST, 2, Menu.NONE,"Домой").setIcon(R.drawable.menu_home);
		menu.add(Menu.FIRST, 1, Menu.NONE,"Обновить").setIcon(R.drawable.menu_refresh);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean res = true;
		
		// Refresh reruns the same background load used at startup. Home brings an existing
		// Dashbord activity to the front rather than stacking a new one. Unknown ids go to the
		// superclass.
		switch (item.getItemId())
		{
		case 1:
			new UpdateTeamMembers().execute(context);
			break;
		case 2:
    		Intent intent = new Intent(context, Dashbord.class);
    		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    		startActivity(intent);
			break;
		default:
			res = super.onOptionsItemSelected(item);
			break;
				
		}
		
		return res;
	}
	
	/**
	 * Carries the list captured at posting time, so a later reassignment of currentPlayers does
	 * not change what this run hands to the adapter.
	 */
	private class UpdateRunnable implements Runnable
	{
		private Vector<Player> players;
		
		public UpdateRunnable(Vector<Player> list)
		{
			players = list;
		}
		
		@Override
		public void run() 
		{		
			galleryController.setContent(players);			
		}		
	}
	
	/**
	 * Shows the pause overlay, loads team members off the UI thread, and refreshes the gallery
	 * afterwards. The success flag only decides whether the settings are committed; onPostExecute
	 * refreshes the gallery and hides the overlay whether or not the load worked.
	 */
	private class UpdateTeamMembers extends AsyncTask<Context, Void, Void>
	{
		private boolean res = true;
		private boolean forced = false;
		
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			
			layPause.setVisibility(View.VISIBLE);			
		}

		@Override
		protected Void doInBackground(Context... params) 
		{
			// Any exception from loading or committing counts as failure, so nothing escapes the
			// background thread and the overlay is still hidden afterwards.
			try
	        {
	        	res = ApiManager.loadTeamMembers();
	        	
	        	if (res)
	        	{
					Settings.getInstance().commit();
	        	}
	        }
	        catch (Exception e) 
			{
				res = false;
			}
		
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) 
		{
			super.onPostExecute(result);
			
			// On the UI thread, which reads currentPlayers when a cover is tapped.
			UpdatePlayers();
			layPause.setVisibility(View.GONE);
		}		
	}	
}
