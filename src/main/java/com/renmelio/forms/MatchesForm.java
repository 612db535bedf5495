/*
 * Shows the match list for the senior or junior team and narrows it with a row of selector buttons
 * ("all", "rpfl", "le") plus a round switch. The data is loaded off the UI thread through
 * ApiManager.loadMatches. Each button listener updates the shared state fields team,
 * selectorState, oldSelectorState and round, swaps button backgrounds and re-wires listeners, then
 * calls filterMatches, which rebuilds filteredMatches and hands it to the MatcherAdapter.
 * GetDataTask loads and then filters; on the first load it starts GetCurrentTask, which finds the
 * row whose start time is nearest to now and scrolls it to mid-list. Tapping a row passes the
 * match through AnjiApplication.sharedMatch to MatchResultForm, and a RESULT_CODE_UPDATE result,
 * like the refresh menu item, reloads everything.
 */
package com.renmelio.forms;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.renmelio.R;
import com.renmelio.core.AnjiApplication;
import com.renmelio.core.ApiManager;
import com.renmelio.data.Match;
import com.renmelio.data.Matches;
import com.renmelio.gui.MatcherAdapter;
import com.renmelio.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

public class MatchesForm extends MasterForm
{
    /**
     * MatchResultForm may return this result code; onActivityResult reloads the data when it sees
     * this value.
     */
    public static final int RESULT_CODE_UPDATE = -2;
    private Button btnAll;
    private Button btnLe;
    private Button btnRpfl;
    private Button btnSwitch;
    
    private LinearLayout layPause;
    private RelativeLayout laySelector;
    private ListView lstMatches;
    private MatcherAdapter matcherAdapter;
    
    /**
     * Either "1st" or "2nd". It only matters while selectorState is "rpfl", where it picks matches
     * whose getStep() is 1 or 2.
     */
    private String round = "1st";
    /**
     * Titles equal to this text, ignoring case, are left out of the rpfl lists for both teams.
     */
    private final String filterTreshold = "Товарищеский матч"; 
    /**
     * Senior rpfl lists drop any match whose title contains this text anywhere; this is a
     * case-sensitive substring test, not an equality test.
     */
    private final String youthTreshold = "Молодежное первенство";
    /**
     * The le selector keeps only titles equal to this text, ignoring case, and both rpfl lists
     * drop them.
     */
    private final String leTreshold = "Лига Европы";
    /**
     * One of "all", "rpfl" or "le". It starts at "all", which matches the pressed All button and
     * the disabled round switch set up in onCreate.
     */
    private String selectorState = "all";
    /**
     * Holds the selector that was active before "le" was chosen, so a team switch can return to
     * it; it is empty when there is nothing to restore.
     */
    private String oldSelectorState = "";
    /**
     * Either "senior" or "junior"; it picks which list of the loaded Matches feeds the filter,
     * both in the listeners and in GetDataTask.
     */
    private String team = "senior";
    
    /**
     * The current team's matches before filtering; replaced on each load and each team switch.
     */
    private Vector<Match> matches = new Vector<Match>();
    /**
     * The whole last loaded result, kept so that a team switch takes the other team's list without
     * a new network load.
     */
    private Matches match = new Matches();
    /**
     * The adapter shows this vector, and list view positions index into it. In the "all" state it
     * is the same Vector object as matches.
     */
    private Vector<Match> filteredMatches = new Vector<Match>();
    
    /**
     * GetCurrentTask's constructor clears this, so the scroll to the nearest match happens after
     * the first load only, not after refreshes.
     */
    private boolean firstTime = true;
    

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        setContentLayout(R.layout.matches);
        this.laySenJun.setVisibility(View.VISIBLE);
        lblCaption.setText( R.string.matches);
               
        laySelector = (RelativeLayout) findViewById(R.id.laySelector);
        btnRpfl = (Button) findViewById(R.id.btnRpfl);
        btnLe = (Button) findViewById(R.id.btnLe);
        btnAll = (Button) findViewById(R.id.btnAll);
        btnSwitch = (Button) findViewById(R.id.btnRoundSelector);
        layPause = (LinearLayout) findViewById(R.id.layPause);
        lstMatches = (ListView) findViewById(R.id.lstMatches);
        
        lstMatches.setDividerHeight(0);
        // The adapter starts with no content; filterMatches fills it once the load finishes.
        matcherAdapter = new MatcherAdapter(context, null);
        lstMatches.setAdapter(matcherAdapter);
        lstMatches.setOnItemClickListener(new OnItemClickListener()
        {
            @Override            
            public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3)
            {
                if (filteredMatches != null)
                {
                    // The index comes from the list view, whose rows are the vector last passed to
                    // matcherAdapter.setContent, so it lines up with filteredMatches.
                    Match match = filteredMatches.get(index);
                    if (match != null)
                    {
                        Intent intent = new Intent(context, MatchResultForm.class);
                        
                        // The match is handed over in this static field rather than as an Intent
                        // extra.
                        AnjiApplication.sharedMatch = match;
                        
                        // The activity is started for a result so that onActivityResult can reload
                        // the list when it returns RESULT_CODE_UPDATE.
                        startActivityForResult(intent, 0);                        
                    }                    
                }                
            }            
        });
        
        btnSenior.setOnClickListener(senior);
        btnJunior.setOnClickListener(junior);
        btnRpfl.setOnClickListener(rpfl);
        btnLe.setOnClickListener(le);
        // "all" is the starting state, so its button starts pressed with no listener. The selector
        // listeners follow the same pattern: the active button gets a null listener, so a second
        // tap on it does nothing.
        btnAll.setOnClickListener(null);
        
        // The round switch is only live in the rpfl state, so it starts disabled.
        btnSwitch.setBackgroundResource(R.drawable.matches_switch_dis);
        btnSwitch.setOnClickListener(null);
        
        // The load runs off the UI thread; the list stays hidden behind layPause until
        // onPostExecute.
        new GetDataTask().execute();
    }
    
    @Override
    protected void onDestroy()
    {
        // the rows' countdowns chain no new timers once the screen is gone
        matcherAdapter.stop();
        super.onDestroy();
    }
    
    final OnClickListener senior = new OnClickListener()
    {
        @Override        
        public void onClick(View arg0)
        {
            team = "senior";
            
            btnSenior.setBackgroundResource(R.drawable.senior_team_burron_pressed);
            btnSenior.setOnClickListener(null);
            btnJunior.setBackgroundResource(R.drawable.junior_team_button);
            btnJunior.setOnClickListener(junior);
            
            btnLe.setVisibility(View.VISIBLE);
            btnLe.setBackgroundResource(R.drawable.matches_le);
            btnLe.setOnClickListener(le);
            
            // Coming back from le restores the selector that was active before it; for example,
            // rpfl, then le, then senior ends in rpfl with the round switch re-armed.
            if (selectorState.equals("le") && oldSelectorState.length() > 0)
            {
                selectorState = oldSelectorState;
                oldSelectorState = "";
            }
            if (selectorState.equals("rpfl"))
            {
                btnRpfl.setBackgroundResource(R.drawable.matches_btn_rfpl_a);
                btnRpfl.setOnClickListener(null);
                btnAll.setBackgroundResource(R.drawable.matches_all);
                btnAll.setOnClickListener(all);
            }
            else
            {
                btnRpfl.setBackgroundResource(R.drawable.matches_rpfl);
                btnAll.setBackgroundResource(R.drawable.matches_btn_all_a);
            }
            // Re-arms the round switch with the listener for the current round, because round1
            // advances to "2nd" and round2 goes back to "1st".
            if (selectorState.equals("rpfl"))
            {
                if (round.equals("1st"))
                {
                    btnSwitch.setBackgroundResource(R.drawable.matches_switch_1st);
                    btnSwitch.setOnClickListener(round1);
                }                
                else
                {
                    btnSwitch.setBackgroundResource(R.drawable.matches_switch_2nd);
                    btnSwitch.setOnClickListener(round2);
                }
            }
            // Takes the senior list from the already loaded Matches; no reload happens here, and
            // the filter is re-applied to the new list.
            matches = match.getMainMatches();
            dump();
            filterMatches();
        }
    };
    
    final OnClickListener junior = new OnClickListener()
    {
        @Override        
        public void onClick(View arg0)
        {
            team = "junior";
            
            btnSenior.setBackgroundResource(R.drawable.senior_team_button);
            btnSenior.setOnClickListener(senior);
            btnJunior.setBackgroundResource(R.drawable.junior_team_button_pressed);
            btnJunior.setOnClickListener(null);
            
            // The junior team hides the le button, so an le state is restored to the earlier
            // selector just below; for example, all, then le, then junior ends in all.
            btnLe.setVisibility(View.GONE);
            if (selectorState.equals("le") && oldSelectorState.length() > 0)
            {
                selectorState = oldSelectorState;
                oldSelectorState = "";
            }
            if (selectorState.equals("rpfl"))
            {
                btnRpfl.setBackgroundResource(R.drawable.matches_btn_rfpl_a);
                btnRpfl.setOnClickListener(null);
                btnAll.setBackgroundResource(R.drawable.matches_all);                
                btnAll.setOnClickListener(all);

                if (round.equals("1st"))
                {
                    btnSwitch.setBackgroundResource(R.drawable.matches_switch_1st);
                    btnSwitch.setOnClickListener(round1);
                }                
                else
                {
                    btnSwitch.setBackgroundResource(R.drawable.matches_switch_2nd);
                    btnSwitch.setOnClickListener(round2);
                }
            }
            else
            {
                btnRpfl.setBackgroundResource(R.drawable.matches_rpfl);
                btnRpfl.setOnClickListener(rpfl);
                btnAll.setBackgroundResource(R.drawable.matches_btn_all_a);
                btnAll.setOnClickListener(null);
            }
            
            // Takes the junior list from the cached Matches object.
            matches = match.getYouthMatches();
            dump();
            filterMatches();
        }
    };
    
    final OnClickListener all = new OnClickListener()
    {
        @Override        
        public void onClick(View arg0)
        {
            selectorState = "all";
            btnRpfl.setBackgroundResource(R.drawable.matches_rpfl);
            btnRpfl.setOnClickListener(rpfl);
            btnLe.setBackgroundResource(R.drawable.matches_le);
            btnLe.setOnClickListener(le);
            btnAll.setBackgroundResource(R.drawable.matches_btn_all_a);
            btnAll.setOnClickListener(null);
            
            // Leaving rpfl disables the round switch. round keeps its value, so returning to rpfl
            // shows the same round as before.
            btnSwitch.setBackgroundResource(R.drawable.matches_switch_dis);
            btnSwitch.setOnClickListener(null);
            
            dump();
            filterMatches();            
        }
    };
    
    final OnClickListener rpfl = new OnClickListener()
    {
        @Override        
        public void onClick(View arg0)
        {
            selectorState = "rpfl";
            btnRpfl.setBackgroundResource(R.drawable.matches_btn_rfpl_a);
            btnRpfl.setOnClickListener(null);
            btnLe.setBackgroundResource(R.drawable.matches_le);
            btnLe.setOnClickListener(le);
            btnAll.setBackgroundResource(R.drawable.matches_all);
            btnAll.setOnClickListener(all);
            
            // The switch's image and listener follow the remembered round.
            if (round.equals("1st"))
            {
                btnSwitch.setBackgroundResource(R.drawable.matches_switch_1st);
                btnSwitch.setOnClickListener(round1);
            }
            else
            {
                btnSwitch.setBackgroundResource(R.drawable.matches_switch_2nd);
                btnSwitch.setOnClickListener(round2);
            }
            dump();
            filterMatches();
        }
    };
    
    final OnClickListener le = new OnClickListener()
    {
        @Override        
        public void onClick(View arg0)
        {
            // Remembers the prior selector for a later team switch. The le button has no listener
            // while le is active, so this never stores "le" itself.
            oldSelectorState = selectorState;
            selectorState = "le";
            btnRpfl.setBackgroundResource(R.drawable.matches_rpfl);
            btnRpfl.setOnClickListener(rpfl);
            btnLe.setBackgroundResource(R.drawable.matches_btn_le_a);
            btnLe.setOnClickListener(null);
            btnAll.setBackgroundResource(R.drawable.matches_all);
            btnAll.setOnClickListener(all);
            
            btnSwitch.setBackgroundResource(R.drawable.matches_switch_dis);
            btnSwitch.setOnClickListener(null);
            
            dump();
            filterMatches();
        }
    };
    
    /**
     * Rebuilds filteredMatches from matches for the current team, selector and round, then pushes
     * it to the adapter; it does nothing while matches is null. For example, with senior, rpfl and
     * round "2nd", a step 2 league match is kept, but a step 2 match whose title contains
     * youthTreshold is dropped; for junior that same match would stay.
     */
    private void filterMatches()
    {
        if (matches != null)
        {
            if (selectorState.equals("rpfl") && team.equals("senior"))
            {
                if (round.equals("1st"))
                {
                    filteredMatches = new Vector<Match>();
                    for (Match match : matches) 
                    {
                        if (match.getStep() == 1 && !match.getTitle().equalsIgnoreCase(filterTreshold))
                        {
                            if (!match.getTitle().equalsIgnoreCase(leTreshold) && match.getTitle().indexOf(youthTreshold) == -1)
                            {
                                filteredMatches.add(match);
                            }
                        }                        
                    }
                }
                else if (round.equals("2nd"))
                {
                    filteredMatches = new Vector<Match>();
                    for (Match match : matches) 
                    {
                        if (match.getStep() == 2 && !match.getTitle().equalsIgnoreCase(filterTreshold))
                        {
                            if (!match.getTitle().equalsIgnoreCase(leTreshold) && match.getTitle().indexOf(youthTreshold) == -1)
                            {
                                filteredMatches.add(match);
                            }
                        }
                    }
                }
            }
            else if (selectorState.equals("le"))
            {
                filteredMatches = new Vector<Match>();
                for (Match match : matches) 
                {
                    // le ignores both team and round and keeps only exact title matches.
                    if (match.getTitle().equalsIgnoreCase(leTreshold))
                    {
                        filteredMatches.add(match);
                    }
                }
            }
            else if (selectorState.equals("rpfl") && team.equals("junior"))
            {
                if (round.equals("1st"))
                {
                    filteredMatches = new Vector<Match>();
                    for (Match match : matches) 
                    {
                        if (match.getStep() == 1 && !match.getTitle().equalsIgnoreCase(filterTreshold) && !match.getTitle().equalsIgnoreCase(leTreshold))
                        {
                            filteredMatches.add(match);
                        }                        
                    }
                }   
                else if (round.equals("2nd"))
                {
                    filteredMatches = new Vector<Match>();
                    for (Match match : matches) 
                    {
                        if (match.getStep() == 2 && !match.getTitle().equalsIgnoreCase(filterTreshold) && !match.getTitle().equalsIgnoreCase(leTreshold))
                        {
                            filteredMatches.add(match);
                        }                        
                    }
                }
            }
            else
            {
                // No copy is made, so the adapter gets the team's own list object.
                filteredMatches = matches;
            }
            
            Log.d("anji", "Set adapter content");
            Log.d("anji", "filteredMatches size: "+filteredMatches.size());
            matcherAdapter.setContent(filteredMatches);
        }
    }
    
    /**
     * This listener is installed while round is "1st". A tap moves to "2nd" and swaps itself for
     * round2, so the two listeners alternate on one button.
     */
    final OnClickListener round1 = new OnClickListener()
    {
        @Override        
        public void onClick(View arg0)
        {
            round = "2nd";
            
            btnSwitch.setBackgroundResource(R.drawable.matches_switch_2nd);
            btnSwitch.setOnClickListener(round2);
            
            dump();
            filterMatches();
        }
    };
    
    final OnClickListener round2 = new OnClickListener()
    {
        @Override        
        public void onClick(View arg0)
        {
            round = "1st";
            
            btnSwitch.setBackgroundResource(R.drawable.matches_switch_1st);
            btnSwitch.setOnClickListener(round1);
            
            dump();
            filterMatches();
        }
    };
    
    private void dump()
    {
    }
    
    /**
     * Returns the absolute distance in milliseconds between the match start, parsed as "dd-MM-yyyy
     * HH:mm:ss", and the given time. A match two hours ahead gives 7,200,000 and one three hours
     * past gives 10,800,000. If parsing throws, Long.MAX_VALUE is returned, so that match never
     * beats a parsed one in GetCurrentTask.
     */
    private static long getDiff(Match pmatch, long pcurrentTimeInMilis)
    {        
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        Date date = new Date();
        long diffInMilis = Long.MAX_VALUE;

        try 
        {
            date = sdf.parse(pmatch.getStartDate()); 
            diffInMilis = date.getTime() - pcurrentTimeInMilis;
            if (diffInMilis < 0)
                diffInMilis = diffInMilis * -1;
        } 
        catch (Exception e) {}
        
        return diffInMilis;
    }
    
    private class GetDataTask extends AsyncTask<Void, Void, String[]>
    {
        @Override        
        protected void onPreExecute()
        {
            super.onPreExecute();
            // Hides the list and selector and shows the pause view while loading; onPostExecute
            // reverses this.
            lstMatches.setVisibility(View.INVISIBLE);
            laySelector.setVisibility(View.INVISIBLE);
            layPause.setVisibility(View.VISIBLE);
        }
        
        @Override        
        protected String[] doInBackground(Void... params)
        {
            try 
            {
                // This runs on a worker thread. The results are written to the activity fields and
                // read by filterMatches in onPostExecute on the UI thread.
                Matches loaded = ApiManager.loadMatches();
                
                if (team.equals("senior"))
                {
                    matches = loaded.getMainMatches();
                }
                else
                {
                    matches = loaded.getYouthMatches();
                }
                // The whole Matches is kept so that later team switches can take the other list
                // from it.
                match = loaded;
            } 
            catch (Exception e) {}
            
            // On any exception, matches and match keep their previous values, so the list shows
            // the earlier data (the empty initial Vector on the first load).
            return null;
        }
        
        @Override        
        protected void onPostExecute(String[] result)
        {
            super.onPostExecute(result);
            // Filters the new data before the list becomes visible again.
            filterMatches();
            laySelector.setVisibility(View.VISIBLE);
            lstMatches.setVisibility(View.VISIBLE);           
            layPause.setVisibility(View.INVISIBLE);
            
            if (firstTime && filteredMatches != null)
            {
                // Passes the vector just built, so the scan sees the same rows the adapter shows.
                Vector<Match> matchesToFilter = filteredMatches;
                new GetCurrentTask(matchesToFilter).execute();
            }
        }        
    }
    
    // Finds the match closest in time to now and scrolls the list to it
    private class GetCurrentTask extends AsyncTask<Void, Void, String[]>
    {
        private Vector<Match> matchesToFilter;
        /**
         * Index of the nearest match. It stays -1 if the list is empty or no start date parses.
         */
        private int currentPosition = -1;
        
        public GetCurrentTask(Vector<Match> pFilteredMatches) 
        {
            matchesToFilter = pFilteredMatches;
            // Cleared at construction on the UI thread, so later GetDataTask completions see false
            // and start no further scans.
            firstTime = false;
        }
        
        @Override        
        protected void onPreExecute()
        {
            super.onPreExecute();
        }
        
        @Override        
        protected String[] doInBackground(Void... params)
        {
            // Every row is measured against the same reference time, so the distances compare
            // fairly.
            long currentTimeInMilis = System.currentTimeMillis();
            long maxDiff = Long.MAX_VALUE;
            long diffInMilis = Long.MAX_VALUE;
            int i = 0;
            
            if (matchesToFilter != null && matchesToFilter.size() > 0)
            {
                for (Match matchItem : matchesToFilter)
                {
                    diffInMilis = getDiff(matchItem, currentTimeInMilis);
                    // The strict comparison keeps the earlier row on ties; for example, distances
                    // of 3h, 1h and 1h give position 1.
                    if (maxDiff > diffInMilis)
                    {
                        currentPosition = i;
                        maxDiff = diffInMilis;
                    }
                    i++;
                }
            }
            
            return null;
        }
        
        @Override        
        protected void onPostExecute(String[] result)
        {
            super.onPostExecute(result);
            // Runs on the UI thread because calc touches the list view.
            calc();
        }
        
        private void calc() 
        {
            Log.d("anji", "Position : " + currentPosition);            
            int height = lstMatches.getHeight();
            Log.d("anji", "Height : " + height);            
            // For example, a height of 800 px places the top of the chosen row 400 px below the
            // list's top, about mid-screen.
            int center = height / 2;
            Log.d("anji", "center :" + center);
            
            lstMatches.requestFocus();
            lstMatches.setSelectionFromTop(currentPosition, center);
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) 
    {
        // Item id 2 is home and 1 is refresh; onOptionsItemSelected switches on these ids.
        MenuItem home = menu.add(Menu.FIRST, 2, 0, "Домой");
        home.setIcon(R.drawable.menu_home);
        MenuItem refresh = menu.add(Menu.FIRST, 1, 0, "Обновить");
        refresh.setIcon(R.drawable.menu_refresh);        
                
        return true; 
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    { 
        boolean rv = true;
        switch(item.getItemId())
        { 
            case 2: 
            {
                Intent i = new Intent(context, Dashbord.class);
                // REORDER_TO_FRONT brings a running Dashbord instance forward instead of stacking
                // a new one.
                i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(i);  
                break;
            }
            case 1:
            {
                // Refresh reloads all data; firstTime is already false by then, so the list is not
                // re-scrolled.
                new GetDataTask().execute();
                break;
            }
            default:
                // Other ids go to the superclass, and its return value is passed on.
                rv = super.onOptionsItemSelected(item);
        } 
        return rv;
    }
    
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        super.onActivityResult(requestCode, resultCode, data);
 
        // Only -2 triggers a reload; any other result code leaves the list as it is.
        if (resultCode == RESULT_CODE_UPDATE)
        {
            new GetDataTask().execute();
        }
    }
}
