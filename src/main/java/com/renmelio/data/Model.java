/*
 * Holds the whole user state that Settings writes as one JSON string: standings, news, matches and
 * squads, split into main and youth groups, plus update markers. Every collection starts empty.
 * The constructor adds one news category with id 0, so a fresh model starts with exactly one
 * category.
 */
package com.renmelio.data;

import java.util.HashMap;
import java.util.Vector;

public class Model
{
	// tables
	public Vector<TableRow> mainTeamStandings = new Vector<TableRow>();
	public Vector<TableRow> youthTeamStandings = new Vector<TableRow>();
	
	// news
	public String newsUpdateMarker;
	public Vector<NewsCategory> newsCategories = new Vector<NewsCategory>();
	public Vector<NewsItem> news = new Vector<NewsItem>();
	public int unreadedNews = 0;
	
	// matches
	Vector<Match> firstRoundMatches = new Vector<Match>();
	Vector<Match> secondRoundMatches = new Vector<Match>();
	Vector<Match> thirdRoundMatches = new Vector<Match>();
	
	// players
	public Vector<Player> mainGoalkeeper = new Vector<Player>();
	public Vector<Player> mainFullback = new Vector<Player>();
	public Vector<Player> mainHalfback = new Vector<Player>();
	public Vector<Player> mainForward = new Vector<Player>();
	
	public Vector<Player> youthGoalkeeper = new Vector<Player>();
	public Vector<Player> youthFullback = new Vector<Player>();
	public Vector<Player> youthHalfback = new Vector<Player>();
	public Vector<Player> youthForward = new Vector<Player>();
	
	public Vector<Player> mainTrainers = new Vector<Player>();
	public Vector<Player> youthTrainers = new Vector<Player>();
	
	public Vector<Match> mainMatches = new Vector<Match>();
	public Vector<Match> youthMatches = new Vector<Match>();
	
	public HashMap<String, Long> profileDates = new HashMap<String, Long>();
	
	/**
	 * -1 marks that no update has been recorded yet. Both update markers start this way.
	 */
	public long teamMembersLastUpdate = -1;
	public long tableLastUpdate = -1;
	
	public Model()
	{
		newsCategories.add(new NewsCategory(0, "Все"));
	}
	
	public int cache_time = 0;
}
