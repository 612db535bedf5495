/*
 * Fetches the club's data from an HTTP server as XML, parses it with pull parsers and keeps the
 * results either in the Settings model or in SharedPreferences. Each public load or get method
 * builds URL-encoded parameters and gets the body stream from processGetRequest or
 * processPostRequest. It hands that stream to a private parser. Several of them first read the
 * body into a string, store it under a per-id key and parse that stored text again when the
 * request throws. Each parser loops until the response end tag or the document end, using local
 * flags to route tag names shared by several sections. The static vectors are parser output
 * buffers, replaced at the start of each load.
 */
package com.renmelio.core;

import android.util.Xml;
import android.view.ViewTreeObserver;
import android.widget.ListView;

import com.renmelio.data.CurrentMatches;
import com.renmelio.data.Event;
import com.renmelio.data.Goal;
import com.renmelio.data.Match;
import com.renmelio.data.MatchPlayers;
import com.renmelio.data.MatchUpdate;
import com.renmelio.data.Matches;
import com.renmelio.data.MediaCategory;
import com.renmelio.data.MediaItem;
import com.renmelio.data.NewsCategory;
import com.renmelio.data.NewsItem;
import com.renmelio.data.Player;
import com.renmelio.data.PlayerMatchStats;
import com.renmelio.data.PlayerProfile;
import com.renmelio.data.TableRow;
import com.renmelio.data.Team;
import com.renmelio.data.TranslationEvent;
import com.renmelio.util.Log;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParser;

public class ApiManager
{

	/**
	 * Base address of the club's server, read once: the system property club.api.url, so that
	 * runs and tests can point the app at another host.
	 */
	private static final String API_URL = System.getProperty("club.api.url", "http://api.club.example/");

	/**
	 * Endpoint addresses, each a path appended to API_URL. processGetRequest adds a question mark
	 * and the encoded parameters after them, while the POST endpoints send their parameters in the
	 * body.
	 */
	private static final String GET_STANDINGS_TABLE_URL = API_URL + "get_standing_table";
	private static final String GET_TEAM_MEMBERS = API_URL + "get_current_team_members/";
	private static final String GET_PLAYER_PROFILE = API_URL + "get_player_profile/";
	private static final String GET_TRAINER_PROFILE = API_URL + "get_trainer_profile/";
	private static final String GET_MATCHES = API_URL + "get_matches/";
	private static final String GET_MATCH_UPDATE = API_URL + "get_info_match/";
	private static final String GET_NEWS_URL = API_URL + "get_news/";
	private static final String GET_MEDIA = API_URL + "get_media_categories/";
	private static final String GET_GALLERY = API_URL + "get_media_in_category/";
	private static final String GET_MATCH_PLAYERS = API_URL + "get_match_teams/";
	private static final String GET_MATCH_GRAPH = API_URL + "get_match_schedule/";
	private static final String GET_TXT_TRANSLATION = API_URL + "get_match_text_version/";
	
	
	/**
	 * Compared as a string with an event's team_id in parseMatchGraphResponse. After
	 * Integer.parseInt it is compared with the first team's id in parseMatchPlayersResponse. Both
	 * comparisons decide which side or which list the matching team's data lands in.
	 */
	public static final String ANJI_ID = "2";
	
	private static final int TABLE_AGE = 7;
	private static final int TEAM_MEMBERS_AGE = 7;
	private static final int PLAYER_PRILE_AGE = 7;
	
	/**
	 * Read from Settings once, when the class loads. It is overwritten whenever a team-members
	 * response carries a cache_time tag. The staleness checks divide it by 60, 60 and 24 to get
	 * whole days, so it counts seconds.
	 */
	private static int CACHE_TIME = Settings.getInstance().settingsModel.cache_time;
	
	/**
	 * Output buffers of parseStandingsTableResponce: rows under a first tag go to main, all others
	 * to youth. loadStandingsTable replaces both before each parse, since the parser only appends.
	 */
	private static Vector<TableRow> main = new Vector<TableRow>();
	private static Vector<TableRow> youth = new Vector<TableRow>();
	/**
	 * Output buffers of parseNewsResponce. loadNews replaces them before every request and merges
	 * them into Settings afterwards.
	 */
	private static Vector<NewsCategory> newsCategories = new Vector<NewsCategory>();
	private static Vector<NewsItem> news = new Vector<NewsItem>();
	/**
	 * Main-team players sorted by their type tag, filled by parseTeamMembersResponce and replaced
	 * by loadTeamMembers before each request. The youth vectors below mirror them for the youth
	 * team.
	 */
	private static Vector<Player> mainGoalkeeper = new Vector<Player>();
	private static Vector<Player> mainFullback = new Vector<Player>();
	private static Vector<Player> mainHalfback = new Vector<Player>();
	private static Vector<Player> mainForward = new Vector<Player>();
	
	private static Vector<Player> youthGoalkeeper = new Vector<Player>();
	private static Vector<Player> youthFullback = new Vector<Player>();
	private static Vector<Player> youthHalfback = new Vector<Player>();
	private static Vector<Player> youthForward = new Vector<Player>();
	
	/**
	 * Trainers of each team. The last first or youth tag seen before a trainer closes decides
	 * which of the two vectors it goes into.
	 */
	private static Vector<Player> mainTrainers = new Vector<Player>();
	private static Vector<Player> youthTrainers = new Vector<Player>();
	
	/**
	 * Converter for cached profile JSON. getPlayerProfile and getTrainerProfile each assign a new
	 * Gson here before using it.
	 */
	private static Gson gson;
	
	/**
	 * Fetches the match schedule events for a match id and keeps the raw XML under MATCH_GRAPH_
	 * plus the id. When the request throws it falls back to that stored text. Returns null only
	 * when there is neither a response nor a stored one. If parsing throws, the empty vector made
	 * at the start is returned instead.
	 */
	public static Vector<TranslationEvent> loadMatchGraph(String id, boolean atHome)
	{
		Vector<TranslationEvent> out = null;
		Vector<TranslationEvent> items = new Vector<TranslationEvent>();
		String responce = null;
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("id", id));
		// With one pair this gives id= followed by the value, URL-encoded as UTF-8.
		// processGetRequest puts it after a question mark.
		String paramString = URLEncodedUtils.format(params, "utf-8");
		try
		{
			// The whole body is read into a string first so the same text can both be stored for
			// offline use and be parsed below. If the request or the read throws, nothing is
			// stored and the cached copy is used.
			responce = streamToString(processGetRequest(paramString, GET_MATCH_GRAPH));
			String key = "MATCH_GRAPH_" + id;
			SharedPreferencesManager.PutString(key, responce);
		}
		catch (Exception e)
		{
			responce = SharedPreferencesManager.GetString("MATCH_GRAPH_" + id);
		}

		if(responce != null)
		{
			try
			{
				// Parsing works from the string's UTF-8 bytes whether it came from the network or
				// from SharedPreferences, so both paths share one parser.
				items = parseMatchGraphResponse(new ByteArrayInputStream(responce.getBytes("UTF-8")), atHome);
			}
			catch (Exception e)
			{
			}
			if(items != null)
				out = items;
		}
		return out;
	}
	
	/**
	 * Loads the text commentary events of a match. The id is sent only when it is non-null. A null
	 * id still builds the cache key by string concatenation, giving MATCH_TXT_TRANSLATION_null.
	 * Caching, fallback and return values follow loadMatchGraph. The difference is that a failure
	 * to read the cache is swallowed here; it leaves the response null, and the result is then
	 * null.
	 */
	public static Vector<Event> loadMatschEvents(String id)
	{
		Vector<Event> out = null;
		Vector<Event> items = new Vector<Event>();
		
		String responce = null;
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		if(id != null)
		{
			params.add(new BasicNameValuePair("id", id));
		}
		String paramString = URLEncodedUtils.format(params, "utf-8");
		try
		{
			responce = streamToString(processGetRequest(paramString, GET_TXT_TRANSLATION));
			String key = "MATCH_TXT_TRANSLATION_" + id;
			SharedPreferencesManager.PutString(key, responce);
		}
		catch (Exception e)
		{

			try
			{
				responce = SharedPreferencesManager.GetString("MATCH_TXT_TRANSLATION_" + id);
			}
			catch (Exception ee)
			{
				
			}
		}
		
		if(responce != null)
		{
			try
			{
				items = parseMatchTranslationResponse(new ByteArrayInputStream(responce.getBytes("UTF-8")));
			}
			catch (Exception e)
			{
			}
			if(items != null)
				out = items;
		}
		return out;
	}
	
	
	/**
	 * Loads both line-ups of a match with the same send, cache, fall back and parse steps as
	 * loadMatschEvents, using the key MATCH_PLAYERS_ plus the id. atHome is passed through to
	 * decide which team's players fill the first-team lists of the result.
	 */
	public static MatchPlayers loadMatchPlayers(String id, boolean atHome)
	{
		MatchPlayers out = null;
		MatchPlayers items = new MatchPlayers();
		String responce = null;
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		if(id != null)
		{
			params.add(new BasicNameValuePair("id", id));
		}
		String paramString = URLEncodedUtils.format(params, "utf-8");
		try
		{
			responce = streamToString(processGetRequest(paramString, GET_MATCH_PLAYERS));
			String key = "MATCH_PLAYERS_" + id;
			SharedPreferencesManager.PutString(key, responce);
		}
		catch (Exception e)
		{

			try
			{
				responce = SharedPreferencesManager.GetString("MATCH_PLAYERS_" + id);
			}
			catch (Exception ee)
			{
				
			}
		}
		
		if(responce != null)
		{
			try
			{
				items = parseMatchPlayersResponse(new ByteArrayInputStream(responce.getBytes("UTF-8")), atHome);
			}
			catch (Exception e)
			{
			}
			if(items != null)
				out = items;
		}
		return out;
	}
	
	/**
	 * Turns the schedule XML into one TranslationEvent per event element. Each event carries its
	 * time, its team id and the players listed in its item elements. The loop ends on the response
	 * end tag or the document end, and any parser or number error propagates to the caller.
	 */
	private static Vector<TranslationEvent> parseMatchGraphResponse(InputStream is, boolean atHome) throws Exception
	{
		Vector<TranslationEvent> out = new Vector<TranslationEvent>();

		TranslationEvent item = new TranslationEvent();
		XmlPullParser parser = Xml.newPullParser();
		InputStreamReader streamReader = new InputStreamReader(is);

		parser.setInput(streamReader);
		boolean done = true;
		// Starts true and is flipped before each use at an event end, so the first event's even
		// flag is false.
		boolean left = true;
		String teamId = null;
		// Holder for the player being read. A fresh one is made at each item start, so players
		// already attached keep their own fields.
		Player player = new Player();
		while (done)
		{
			int eventType = parser.next();
			String name = parser.getName();
			if (eventType == XmlPullParser.END_TAG && name.equalsIgnoreCase("response") || eventType == XmlPullParser.END_DOCUMENT)
			{
				done = false;
				break;
			}
			else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("event"))
			{
				item = new TranslationEvent();
			}
			else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("team_id"))
			{
				teamId = parser.nextText();
				item.setTeamId(teamId);
			}
			else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("time"))
			{
				item.setTime(parser.nextText());
			}
			else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("item"))
			{
				player = new Player();				
			}
			else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("icon"))
			{
				player.setPhoto(parser.nextText());
			}
			else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("number"))
			{
				player.setNumber(parser.nextText());
			}

			else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("last_name"))
			{
				player.setName(parser.nextText());
			}
			else if (eventType == XmlPullParser.END_TAG && name.equalsIgnoreCase("item"))
			{
				// The player is attached at the item end tag to the event opened by the last event
				// start tag.
				item.getPlayers().add(player);
			}
			else if (eventType == XmlPullParser.END_TAG && name.equalsIgnoreCase("event"))
			{
				
				item.setAtHome(atHome);
				// teamId comes from this event's <team_id> and is reset after every event, so each
				// event needs its own team_id tag.
				if(teamId.equalsIgnoreCase(ANJI_ID))
				{
					// A team_id equal to ANJI_ID puts the event on the left when atHome is true;
					// any other id puts it on the left when atHome is false. Example: atHome false
					// and team_id equal to ANJI_ID gives setLeft(false).
					if(atHome)
					{
						item.setLeft(true);
					}
					else
					{
						item.setLeft(false);
					}
				}
				else
				{
					if(atHome)
					{
						item.setLeft(false);
					}
					else
					{
						item.setLeft(true);
					}
				}
				// Example: with three events, the first gets setEaven(false), the second true and
				// the third false again, whatever their team.
				if (left)
				{
					left = false;
				}
				else
				{
					left = true;
				}
				item.setEaven(left);
				
				out.add(item);
				// A fresh event and a null teamId are set up after each event is stored. The event
				// start tag also makes a fresh event, so no field carries over into the next one.
				item = new TranslationEvent();
				teamId = null;
			}
		}

		if (done)
		{
			out = null;
		}
		return out;

	}

	
	/**
	 * Reads the text commentary. Each event element becomes an Event with its type, description
	 * and time, and its icon is stored as the event's url. The event is appended when its end tag
	 * is reached, and any parser error propagates.
	 */
	private static Vector<Event> parseMatchTranslationResponse(InputStream is) throws Exception
	{
		Vector<Event> out = new Vector<Event>();

		Event item = new Event();
		XmlPullParser parser = Xml.newPullParser();
		InputStreamReader streamReader = new InputStreamReader(is);

		parser.setInput(streamReader);
		boolean done = true;
		while (done)
		{
			int eventType = parser.next();
			String name = parser.getName();
			if (eventType == XmlPullParser.END_TAG && name.equalsIgnoreCase("response") || eventType == XmlPullParser.END_DOCUMENT)
			{
				done = false;
				break;
			}
			else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("event"))
			{
				item = new Event();
			}
			else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("type"))
			{
				item.setType(parser.nextText());
			}
			else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("description"))
			{
				item.setDescription(parser.nextText());
			}
			else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("time"))
			{
				item.setTime(parser.nextText());
			}
			else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("icon"))
			{
				item.setUrl(parser.nextText());
			}
			else if (eventType == XmlPullParser.END_TAG && name.equalsIgnoreCase("event"))
			{
				out.add(item);
			}
		}

		if (done)
		{
			out = null;
		}
		return out;

	}
	
	/**
	 * Splits the line-ups into four lists: first-team main and backup, and second-team main and
	 * backup. atHome and the id of the first team choose which team goes to the first-team lists.
	 * The latest first or second tag chooses main or backup. Each member is filed when its member
	 * element closes.
	 */
	private static MatchPlayers parseMatchPlayersResponse(InputStream is, boolean atHome) throws Exception
	{
		MatchPlayers out = new MatchPlayers();
		
		// houseTeam picks the first-team lists. Once the team id has been read, byId stops later
		// id tags, including member ids, from changing it.
		boolean houseTeam = true;
		boolean main = true;
		boolean byId = false;
		Player player = null;
		
		XmlPullParser parser = Xml.newPullParser();
		InputStreamReader streamReader = new InputStreamReader(is);

		parser.setInput(streamReader);
		boolean done = true;
		while (done)
		{
			int eventType = parser.next();
			String name = parser.getName();
			if (eventType == XmlPullParser.END_TAG && name.equalsIgnoreCase("response") || eventType == XmlPullParser.END_DOCUMENT)
			{
				done = false;
				break;
			}
			else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("first_team"))
			{
				houseTeam = true;
				byId = false;
			}
			else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("id"))
			{
				// Only the first id after first_team counts. houseTeam stays true only when atHome
				// is true and that id equals ANJI_ID, so in an away match first_team always starts
				// with houseTeam false.
				if(!byId)
				{
					int id = Integer.parseInt(parser.nextText());
					if(!atHome || id != Integer.parseInt(ANJI_ID))
					{
						houseTeam = false;
					}
					byId = true;
				}
				
				
			}
			else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("second_team"))
			{
				// The second team takes the lists opposite to the first. Example: in an away
				// match, first_team set houseTeam to false; here it flips to true, and the second
				// team's members fill the first-team lists. At home with a matching id, the first
				// team fills them and the second team gets the second-team lists.
				if(houseTeam)
				{
					houseTeam = false;
				}
				else
				{
					houseTeam = true;
				}
			}
			else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("first"))
			{
				main = true;
			}
			else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("second"))
			{
				main = false;
			}
			else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("member"))
			{
				// Marks the id as read, so an id inside a member is never taken for the team id.
				byId = true;
				player = new Player();
			}
			else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("number"))
			{
				player.setNumber(parser.nextText());
			}
			else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("name"))
			{
				player.setName(parser.nextText());
			}
			else if (eventType == XmlPullParser.END_TAG && name.equalsIgnoreCase("member"))
			{
				// Filing happens at the member end, so number and name are set by then. The team
				// and the main or backup choice are whatever the flags hold at this moment.
				if(houseTeam)
				{
					if(main)
					{
						out.getFirstTeamMain().add(player);
					}
					else
					{
						out.getFirstTeamBackup().add(player);
					}
				}
				else
				{
					if(main)
					{
						out.getSecondTeamMain().add(player);
					}
					else
					{
						out.getSecondTeamBackup().add(player);
					}
				}
			}
		}

		if (done)
		{
			out = null;
		}
		return out;

	}

	/**
	 * Fetches every match with an empty POST and sorts the main and youth lists by start date.
	 * Returns null when the request or the parse throws. A list is written to Settings only when
	 * it is non-empty, so an empty answer leaves the previously stored matches in place for
	 * getCurrentMatches.
	 */
	public static Matches loadMatches() throws Exception
	{
		Matches out = new Matches();
		try
		{
			InputStream is = processPostRequest(new ArrayList<NameValuePair>(), GET_MATCHES);
			parseMatchesResponce(is, out);
		}
		catch (Exception e1)
		{
			return null;
		}
		if (out.getMainMatches().size() > 0)
		{
			// Sorting happens in place, and the same vector is both stored in Settings and set
			// back on the result.
			Vector<Match> sorted = sortMatches(out.getMainMatches());
			Settings.getInstance().settingsModel.mainMatches = sorted;
			out.setMainMatches(sorted);
		}
		if (out.getYouthMatches().size() > 0)
		{
			Vector<Match> sorted = sortMatches(out.getYouthMatches());
			Settings.getInstance().settingsModel.youthMatches = sorted;
			out.setYouthMatches(sorted);
		}

		return out;
	}

	/**
	 * Sorts in place by start date, earliest first, with a new formatter per comparison. The
	 * pattern expects a zone offset after the seconds. Any exception thrown during the sort is
	 * swallowed, and the vector comes back as it stands.
	 */
	private static Vector<Match> sortMatches(Vector<Match> merged)
	{
		try
		{
			Collections.sort(merged, new Comparator<Match>()
			{
				@Override
				public int compare(Match arg0, Match arg1)
				{
					SimpleDateFormat curFormater = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss Z");
					Date dateObj1 = null;
					Date dateObj2 = null;
					try
					{
						dateObj1 = curFormater.parse(arg0.getStartDate());
						dateObj2 = curFormater.parse(arg1.getStartDate());
					}
					catch (Exception e)
					{

					}
					return dateObj1.compareTo(dateObj2);

				}

			});
		}
		catch (Exception e)
		{
		}
		return merged;
	}

	/**
	 * Sends match_id and event_id only when they are non-null. Falls back to the cache when
	 * offline on event 0. Returns null only when there is neither a response nor a cached one.
	 */
	public static MatchUpdate getMatchUpdate(String matchId, String eventId)
	{
		// This empty update is what gets returned when parsing throws here. It is also returned as
		// is on the offline path for events after 0.
		MatchUpdate out = new MatchUpdate();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		String responce = null;
		if (matchId != null)
		{
			params.add(new BasicNameValuePair("match_id", matchId));
		}
		if (eventId != null)
		{
			params.add(new BasicNameValuePair("event_id", eventId));
		}

		String paramString = URLEncodedUtils.format(params, "utf-8");
		try
		{
			responce = streamToString(processGetRequest(paramString, GET_MATCH_UPDATE));
			// A key of its own, since loadMatschEvents keeps another answer under
			// MATCH_TXT_TRANSLATION_. Only a full answer (from event 0) is kept for offline use,
			// since a later one holds just the newer events.
			String key = "MATCH_UPDATE_" + matchId;
			if ("0".equals(eventId))
				SharedPreferencesManager.PutString(key, responce);
		}
		catch (Exception e)
		{
			// The stored full answer stands in only for the request it answers (event 0); an
			// offline request for newer events gets no events.
			if (!"0".equals(eventId))
				return out;
			try
			{
				responce = SharedPreferencesManager.GetString("MATCH_UPDATE_" + matchId);
			}
			catch (Exception ee)
			{
				
			}
		}
		

		// parseMatchUpdateResponce turns any error inside its loop into null, so a malformed
		// response makes this method return null even though text was present.
		if (responce != null)
		{
			try
			{
				out = parseMatchUpdateResponce(new ByteArrayInputStream(responce.getBytes("UTF-8")));
			}
			catch (Exception e)
			{
			}
		}
		else
		{
			out = null;
		}
		return out;
	}

	/**
	 * Reads a single match with its opponent, goals and events. Flags record whether the parser is
	 * inside opponent_team, goal or event, so shared tag names such as id and icon go to the right
	 * object. The title flag lets only titles before the statistics tag set the match title. Any
	 * exception inside the loop is logged and turns the result into null.
	 */
	private static MatchUpdate parseMatchUpdateResponce(InputStream is) throws Exception
	{
		MatchUpdate out = new MatchUpdate();
		Match match = null;

		boolean title = true;
		boolean done = true;
		boolean isOpponentTeam = false;
		boolean isGoal = false;
		boolean isEvent = false;
		Team oppponentTeam = new Team();
		Goal goal = new Goal();
		Event event = new Event();
		Vector<Goal> goals = new Vector<Goal>();
		XmlPullParser parser = Xml.newPullParser();		
		InputStreamReader streamReader = new InputStreamReader(is);
		parser.setInput(streamReader);
		
		while (done)
		{
			try
			{
				int eventType = parser.next();
				String name = parser.getName();
				if (eventType == XmlPullParser.END_TAG && name.equalsIgnoreCase("response") || eventType == XmlPullParser.END_DOCUMENT)
				{
					done = false;
					break;
				}
				else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("match"))
				{
					match = new Match();
					isOpponentTeam = false;
				}
				else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("id"))
				{
					try
					{
						// A non-numeric id is swallowed by the inner catch and leaves the id
						// unset. Parse errors in step, round or team_id instead reach the outer
						// catch and discard the whole update.
						int id = Integer.parseInt(parser.nextText());

						// The flags decide where the id goes: event wins over goal, and goal over
						// opponent team; with none set, the id belongs to the match. Example: an
						// id read while both isGoal and isEvent are set goes to the event.
						if (!isOpponentTeam && !isGoal && !isEvent)
						{
							match.setId(id);
						}
						else if (isOpponentTeam && !isGoal && !isEvent)
						{
							oppponentTeam.setId(id);
						}
						else if (isGoal && !isEvent)
						{
							goal.setId(id);
						}
						else if (isEvent)
						{
							event.setId(id);
						}
					}
					catch (Exception e)
					{

					}
				}
				else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("step"))
				{
					match.setStep(Integer.parseInt(parser.nextText()));
				}
				else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("round"))
				{
					match.setRound(Integer.parseInt(parser.nextText()));
				}
				else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("start_date"))
				{
					match.setStartDate(parser.nextText());
				}
				else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("elapsed_time"))
				{
					// A missing or non-numeric elapsed time becomes 0 rather than aborting the
					// parse.
					String time = parser.nextText();
					int sec = 0;
					try
					{
						sec = Integer.parseInt(time);
					}
					catch (Exception ee)
					{
					}

					match.setElapsedTime(sec);
				}
				else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("title"))
				{
					// Once statistics has opened, later title tags are skipped, and their text
					// events fall through every branch because each condition checks the event
					// type first.
					if (title)
					{
						match.setTitle(parser.nextText());
					}
				}
				else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("statistics"))
				{
					title = false;
				}
				else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("place"))
				{
					match.setPlace(parser.nextText());
				}
				else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("status"))
				{
					match.setStatus(parser.nextText());
				}
				else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("judges"))
				{
					match.setJudge(parser.nextText());
				}
				else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("result"))
				{
					match.setResult(parser.nextText());
				}
				else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("current_team_result"))
				{
					match.setCurrentTeamResult(parser.nextText());
				}
				else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("opponent_team_result"))
				{
					match.setOpponentTeamResult(parser.nextText());
				}
				else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("opponent_team"))
				{
					isOpponentTeam = true;
				}
				else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("name"))
				{
					// Every name tag is taken as the opponent team's name, whatever flag is set.
					oppponentTeam.setName(parser.nextText());
				}
				else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("icon") && isOpponentTeam)
				{
					// This branch takes icon only inside opponent_team. An icon elsewhere fails
					// its condition and reaches the later icon branch, which stores it as the
					// current event's url, so the order of these branches matters.
					oppponentTeam.setIcon(parser.nextText());
				}
				else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("goal"))
				{
					goal = new Goal();
					isGoal = true;
				}
				else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("goals"))
				{
					// A new goals vector is made for each goals element. Goal elements add to it
					// at their end tag, and the match receives it when goals closes.
					goals = new Vector<Goal>();
				}
				else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("minutes"))
				{
					goal.setMinutes(parser.nextText());
				}
				else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("team_id"))
				{
					goal.setTeamId(Integer.parseInt(parser.nextText()));
				}
				else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("player_id"))
				{
					goal.setPlayerId(parser.nextText());
				}
				else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("player_name"))
				{
					goal.setPlayerName(parser.nextText());
				}
				else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("player_number"))
				{
					goal.setPlayerNumber(parser.nextText());
				}
				else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("has_text_version"))
				{
					match.setHasTextversion(parser.nextText());
				}
				else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("is_guest"))
				{
					match.setIsGuest(parser.nextText());
				}
				else if (eventType == XmlPullParser.END_TAG && name.equalsIgnoreCase("goal"))
				{
					goals.add(goal);
					// Clearing isGoal sends the next id outside a goal back to the match or the
					// opponent.
					isGoal = false;
				}
				else if (eventType == XmlPullParser.END_TAG && name.equalsIgnoreCase("goals"))
				{
					match.setGoals(goals);
				}
				else if (eventType == XmlPullParser.END_TAG && name.equalsIgnoreCase("opponent_team"))
				{
					match.setOpponentTeam(oppponentTeam);
					isOpponentTeam = false;
				}
				else if (eventType == XmlPullParser.END_TAG && name.equalsIgnoreCase("match"))
				{
					// The result holds one match: a second match element would replace the first.
					if(match != null)
					{
						out.setMatch(match);
					}
				}

				else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("event"))
				{
					event = new Event();
					isEvent = true;
				}
				else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("type"))
				{
					event.setType(parser.nextText());
				}
				else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("description"))
				{
					event.setDescription(parser.nextText());
				}
				else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("time"))
				{
					event.setTime(parser.nextText());

				}
				else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("icon"))
				{
					event.setUrl(parser.nextText());
				}
				else if (eventType == XmlPullParser.END_TAG && name.equalsIgnoreCase("event"))
				{
					// Events are appended straight to the result in document order. Clearing
					// isEvent returns id routing to the match.
					out.getEvents().add(event);
					isEvent = false;
				}

			}
			catch (Exception e)
			{
				// Any failure, from the parser or from a number, ends the loop and yields null
				// instead of a partial update.
				Log.d("club", "PARSER EXC :" + e.getMessage());
				done = false;
				out = null;
				break;
			}
		}

		return out;

	}

	/**
	 * Combines the main and youth matches stored by loadMatches and finds the one whose start is
	 * closest to now. It returns up to three matches around that one and the position within them
	 * to focus. Returns null when no start date parses.
	 */
	public static CurrentMatches getCurrentMatches()
	{
		
		boolean test = false;
		String testDateString = "13-05-2012 18:30:00 +0400";
		long now = 0;
		if(test)
		{
			SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss" );
			try
			{
				now = sdf.parse(testDateString).getTime();	
			}
			catch (Exception e)
			{
			}			
		}
		else
		{
			now = System.currentTimeMillis();
		}
		
		CurrentMatches out = new CurrentMatches();
		// The main list is copied, so appending the youth matches and sorting do not reorder the
		// vector kept in Settings; the youth vector is only read.
		Vector<Match> current = new Vector<Match>(Settings.getInstance().settingsModel.mainMatches);
		Vector<Match> youth = Settings.getInstance().settingsModel.youthMatches;
		current.addAll(youth);
		
		if (current != null)
		{
			try
			{
				// Sorting again is needed because the two lists were each sorted on their own.
				// This pattern has no zone, and parse(String) stops after the seconds, so a
				// trailing offset is not read and times are taken in the default time zone.
				Collections.sort(current, new Comparator<Match>()
				{
					@Override
					public int compare(Match arg0, Match arg1)
					{
						SimpleDateFormat curFormater = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
						Date dateObj1 = null;
						Date dateObj2 = null;
						try
						{
							dateObj1 = curFormater.parse(arg0.getStartDate());
							dateObj2 = curFormater.parse(arg1.getStartDate());
						}
						catch (Exception e)
						{

						}
						return dateObj1.compareTo(dateObj2);

					}

				});
			}
			catch (Exception e)
			{
			}

			int cmIndex = -1;

			long min = Long.MAX_VALUE;
			int index = 0;
			long diff = Long.MAX_VALUE; 
			
			if(current != null && current.size() > 0)
			{

				// Strict less-than keeps the earliest of equally close matches. A start date that
				// fails to parse gives Long.MAX_VALUE, which can never win. If none parse, cmIndex
				// stays -1 and null is returned.
				for (Match item : current)
				{
					diff = getDiff(item, now);
					if (min > diff)
					{
						min = diff;
						cmIndex = index;
					}
					index++;
				}

			}

			if (cmIndex != -1)
			{
				Log.d("club", "Current match = " + current.elementAt(cmIndex).getStartDate() + " status = " + current.elementAt(cmIndex).getStatus());
				Match cm = current.elementAt(cmIndex);
				String status = cm.getStatus();

				Vector<Match> matches = new Vector<Match>();
				
				
				// When the closest match is the first, the window is that match and up to two
				// following ones, with focus 0. Example: with four matches and index 0 closest,
				// the window is matches 0, 1 and 2 and the index is 0. With a single match, the
				// two extra reads throw and are skipped.
				if(cmIndex == 0)
				{
					try
					{
						matches.add(cm);
					}
					catch (Exception e)
					{
					}
					
					try
					{
						matches.add(current.elementAt(cmIndex + 1));
					}
					catch (Exception e)
					{

					}
					try
					{
						matches.add(current.elementAt(cmIndex + 2));
					}
					catch (Exception e)
					{
						
					}
					out.setMatches(matches);
					out.setIndex(0);
					return out;
					
				}
				
				// Here the closest match is neither first nor last. A finished one hands the focus
				// to its successor, which exists because cmIndex is below the last index. Example:
				// five matches, index 3 closest and over. cmIndex becomes 4 and the window is 3
				// and 4, since reading index 5 throws and is skipped; focus is 1.
				if (current.size() - 1 > cmIndex)
				{
					// a finished match moves the focus on to the next one
					if (status.equalsIgnoreCase("over"))
					{
						cmIndex++;
						try
						{
							cm = current.elementAt(cmIndex);
						}
						catch (Exception e)
						{
							cmIndex--;
						}

					}
					

					// The previous match always exists here because cmIndex is at least 1. The
					// window therefore holds two or three entries, and either branch below sets
					// the focus to 1, the position of cm.
					try
					{
						matches.add(current.elementAt(cmIndex - 1));
					}
					catch (Exception e)
					{

					}

					try
					{
						matches.add(cm);
					}
					catch (Exception e)
					{

					}
					try
					{
						matches.add(current.elementAt(cmIndex + 1));
					}
					catch (Exception e)
					{

					}

					if (matches.size() == 3)
					{
						out.setIndex(1);
					}
					else
					{
						int ind = matches.size() - 1;
						if(ind < 0)
						{
							ind = 0;
						}
						out.setIndex(ind);
					}
					
					out.setMatches(matches);
					return out;
				}
				else
				{
					// When the closest match is the last one, the window is up to two earlier
					// matches followed by it, with the focus on the last.
					try
					{
						// Example: two matches with index 1 closest. Reading index -1 throws and
						// is skipped, so the window is 0 and 1 with focus 1. The status is not
						// checked in this branch, so a finished last match keeps the focus.
						matches.add(current.elementAt(cmIndex - 2));
					}
					catch (Exception e)
					{
					}

					try
					{
						matches.add(current.elementAt(cmIndex - 1));
					}
					catch (Exception e)
					{
					}

					
					try
					{
						matches.add(cm);
					}
					catch (Exception e)
					{
					}

				
					out.setIndex(matches.size() - 1);
					out.setMatches(matches);
					return out;
				}

			}
		}

		return null;
	}

	/**
	 * Absolute distance in milliseconds between the match start and now, or Long.MAX_VALUE when
	 * the start date does not parse. Example: a start 90 minutes after now gives 5,400,000, and so
	 * does one 90 minutes before. Uses the same zone-less pattern as the sort in
	 * getCurrentMatches.
	 */
	private static long getDiff(Match item, long now)
	{
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss" );
		
		long diff = Long.MAX_VALUE;
		try
		{
			long startMatch = sdf.parse(item.getStartDate()).getTime();
			diff = startMatch - now;
			if(diff < 0)
			{
				diff *=-1;
			}
		}
		catch (Exception e)
		{
		}

		return diff;
	}

	/**
	 * Downloads the standings when isNeedTableDownload says they are stale or ignoreTime is set;
	 * otherwise it returns true without a request. Request and parse errors are swallowed, and
	 * rows parsed before an error are still kept.
	 */
	public static boolean loadStandingsTable(boolean ignoreTime) throws Exception
	{
		boolean out = true;
		if (isNeedTableDownload() ||ignoreTime)
		{
			main = new Vector<TableRow>();
			youth = new Vector<TableRow>();
			try
			{
				InputStream is = processPostRequest(new ArrayList<NameValuePair>(), GET_STANDINGS_TABLE_URL);
				parseStandingsTableResponce(is);
			}
			catch (Exception e1)
			{
			}

			// Each table replaces the stored one only when non-empty, so a failed download keeps
			// the old rows.
			if (main.size() > 0)
			{
				Settings.getInstance().settingsModel.mainTeamStandings = main;
			}
			if (youth.size() > 0)
			{
				Settings.getInstance().settingsModel.youthTeamStandings = youth;
			}

			// false only when neither table received a row.
			if (main.size() < 1 && youth.size() < 1)
			{
				out = false;
			}
			// The timestamp is recorded even after a failed download. isNeedTableDownload still
			// asks for a download while the stored main table is empty.
			long now = System.currentTimeMillis();
			Settings.getInstance().settingsModel.tableLastUpdate = now;
		}
		return out;
	}

	

	/**
	 * Builds a TableRow per row element and appends it to main or youth according to the last
	 * first or youth tag; rows before either tag go to youth. A non-numeric position throws out of
	 * the parse.
	 */
	private static void parseStandingsTableResponce(InputStream is) throws Exception
	{
		TableRow row = new TableRow();
		XmlPullParser parser = Xml.newPullParser();
		InputStreamReader streamReader = new InputStreamReader(is);

		boolean isMainTeam = false;
		parser.setInput(streamReader);
		boolean done = true;
		while (done)
		{
			int eventType = parser.next();
			String name = parser.getName();
			if (eventType == XmlPullParser.END_TAG && name.equalsIgnoreCase("response") || eventType == XmlPullParser.END_DOCUMENT)
			{
				done = false;
				break;
			}
			else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("first"))
			{
				isMainTeam = true;
			}
			else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("youth"))
			{
				isMainTeam = false;
			}

			else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("row"))
			{
				row = new TableRow();
			}
			else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("position"))
			{
				row.setPosition(Integer.parseInt(parser.nextText()));
			}
			else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("arrow_icon"))
			{
				row.setArrowIcon(parser.nextText());
			}
			else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("team_name"))
			{
				row.setTeamName(parser.nextText());
			}
			else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("team_icon"))
			{
				row.setTeamIcon(parser.nextText());
			}
			else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("is_highlighted"))
			{
				row.setHighlighted(parser.nextText());
			}
			else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("total_play_count"))
			{
				row.setTolalPlayCountl(parser.nextText());
			}
			else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("win_count"))
			{
				row.setWinCount(parser.nextText());
			}
			else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("defeat_count"))
			{
				row.setDefeatCount(parser.nextText());
			}
			else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("draw_count"))
			{
				row.setDrawCount(parser.nextText());
			}
			else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("balls"))
			{
				row.setBalls(parser.nextText());
			}
			else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("points"))
			{
				row.setPoints(parser.nextText());
			}

			else if (eventType == XmlPullParser.END_TAG && name.equalsIgnoreCase("row"))
			{

				if (isMainTeam)
				{
					main.add(row);
				}
				else
				{
					youth.add(row);
				}
			}

		}
	}
	
	/**
	 * Scrolls the list so the highlighted standings row sits at the middle. If several rows are
	 * highlighted the last one wins, and if none is highlighted it scrolls to position 0. The
	 * row's index in the list is used, since its position value counts from 1.
	 */
	public static void focusStandingsTable(final ListView list)
	{
		Vector<TableRow> rows = Settings.getInstance().settingsModel.mainTeamStandings;
		final int newPositon;
		if(rows != null)
		{
			int position = 0;  
			
			for(final TableRow row :rows)
			{
				// isHighlighted is compared with the exact string 1, and indexOf then gives that
				// row's index in the vector.
				if(row.isHighlighted().equals("1"))
				{
					position = rows.indexOf(row);
				}
				
			}
			
			newPositon = position;
			// The list's height is known only after layout, so the scroll waits for the next
			// global layout. The listener removes itself first so later layouts do not scroll
			// again. With no stored main table, no listener is added.
			list.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){

				@Override
				public void onGlobalLayout()
				{
					list.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					
					Log.d("club", "Position : " + newPositon);
					Log.d("club", "Height : " + list.getHeight());
					// Puts the row's top edge at half the list height. Example: a list 800 pixels
					// tall shows the row starting 400 pixels from the top.
					int center = list.getHeight()/2;
					Log.d("club", "center :" + center);
					list.requestFocus();
					list.setSelectionFromTop(newPositon, center);
				}
				
			});

			
		}
		
	}

	/**
	 * Fetches news published since the stored marker and merges it into the stored list. At most
	 * 20 items are kept, and the new ones are counted as unread. Returns false only when the
	 * request or the parse throws. A news date that does not parse throws out of this method
	 * during the merge.
	 */
	public static boolean loadNews() throws Exception
	{
		newsCategories = new Vector<NewsCategory>();
		news = new Vector<NewsItem>();
		boolean out = true;

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		String startDate = null;
		
		try
		{
			// The old marker is copied before the request because parseNewsResponce overwrites
			// Settings.newsUpdateMarker with the first item's date while parsing. The merge below
			// compares against this copy.
			startDate = Settings.getInstance().settingsModel.newsUpdateMarker;
		}
		catch (Exception e)
		{
		}
		
		try
		{
			if (startDate != null)
			{
				params.add(new BasicNameValuePair("start_date", startDate));
			}

			String paramString = URLEncodedUtils.format(params, "utf-8");
			InputStream response = processGetRequest(paramString, GET_NEWS_URL);
			// The category with id 0 is added before parsing so it is always first; parsed
			// categories follow it.
			newsCategories.add(new NewsCategory(0, "Все"));
			parseNewsResponce(response);

		}
		catch (Exception e)
		{
			out = false;
		}

		// The categories are stored only when at least one parsed category joined the fixed first
		// one.
		if (newsCategories.size() > 1)
		{
			Settings.getInstance().settingsModel.newsCategories = newsCategories;
		}

		// With nothing stored yet, the fresh list is taken whole, and unreadedNews is set to 20
		// however many items arrived.
		if (Settings.getInstance().settingsModel.news.size() < 1 && news.size() > 0)
		{
			Settings.getInstance().settingsModel.news = news;
			Settings.getInstance().settingsModel.unreadedNews = 20;
		}
		else
		{
			if (news.size() > 0)
			{
				Vector<NewsItem> merged = Settings.getInstance().settingsModel.news;

				Vector<NewsItem> forTimeCompare = new Vector<NewsItem>();
				
				SimpleDateFormat curFormater = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss Z");

				// If startDate is null or does not parse, dateObj1 keeps the current time, so only
				// items dated after now count as new.
				Date dateObj1 = new Date();
				Date dateObj2 = new Date();

				try
				{
					dateObj1 = curFormater.parse(startDate);
				}
				catch (Exception e)
				{

				}

				// Only items published strictly after the old marker count as new; an item dated
				// exactly at the marker is not.
				for (NewsItem item : news)
				{	
					dateObj2= curFormater.parse(item.getDatePublished());

					if (dateObj2.after(dateObj1))
					{
						forTimeCompare.add(item);
					}
				}

				// Unread is the count of new items, capped at 20. Example: 5 new items over 18
				// stored make 23 items; the first 20 are kept and unreadedNews becomes 5.
				int unredeed = 20;
				if (forTimeCompare.size() < 20)
				{
					unredeed = forTimeCompare.size();
				}

				// New items are placed ahead of the stored ones, and the marker is then taken from
				// the first element.
				forTimeCompare.addAll(merged);
				Vector<NewsItem> output = new Vector<NewsItem>();

				if (forTimeCompare.size() >= 20)
				{
					for (int i = 0; i < 20; i++)
					{
						output.add(forTimeCompare.elementAt(i));
					}
					
					Settings.getInstance().settingsModel.news = output;
					Settings.getInstance().settingsModel.newsUpdateMarker = output.elementAt(0).getDatePublished();
				}
				else
				{
					if (forTimeCompare.size() > 0)
					{
						Settings.getInstance().settingsModel.news = forTimeCompare;
						Settings.getInstance().settingsModel.newsUpdateMarker = forTimeCompare.elementAt(0).getDatePublished();
					}
				}
				Settings.getInstance().settingsModel.unreadedNews = unredeed;
			}

		}

		return out;
	}

	/**
	 * Reads categories and news items from one response. A category is added at its end tag when
	 * both an id and a name have been seen, and an item is appended at its end tag. The first
	 * item's date becomes Settings.newsUpdateMarker.
	 */
	private static void parseNewsResponce(InputStream is) throws Exception
	{
		XmlPullParser parser = Xml.newPullParser();
		InputStreamReader streamReader = new InputStreamReader(is);

		boolean first = true;
		parser.setInput(streamReader);
		boolean done = true;
		boolean isCategory = false;
		NewsCategory category = new NewsCategory();
		NewsItem item = new NewsItem();
		boolean isNews = false;
		int id = -1;
		String name = null;

		while (done)
		{
			int eventType = parser.next();
			String tgName = parser.getName();
			if (eventType == XmlPullParser.END_TAG && tgName.equalsIgnoreCase("response") || eventType == XmlPullParser.END_DOCUMENT)
			{
				done = false;
				break;
			}
			else if (eventType == XmlPullParser.START_TAG && tgName.equalsIgnoreCase("category"))
			{
				isCategory = true;
			}
			else if (eventType == XmlPullParser.START_TAG && tgName.equalsIgnoreCase("id"))
			{
				// The id is always kept for the enclosing category, and it is also set on the item
				// when inside one. A non-numeric id throws out of the parse.
				id = Integer.parseInt(parser.nextText());
				if (isNews)
				{
					item.setId(id);
				}
			}
			else if (eventType == XmlPullParser.START_TAG && tgName.equalsIgnoreCase("name"))
			{
				name = parser.nextText();
			}
			else if (eventType == XmlPullParser.END_TAG && tgName.equalsIgnoreCase("category"))
			{
				// Resetting id and name after each category stops a category without its own id or
				// name from reusing the previous one's.
				if (isCategory && id != -1 && name != null)
				{
					category = new NewsCategory(id, name);
					newsCategories.add(category);
					id = -1;
					name = null;
				}
			}
			else if (eventType == XmlPullParser.START_TAG && tgName.equalsIgnoreCase("item"))
			{
				isNews = true;
			}
			else if (eventType == XmlPullParser.START_TAG && tgName.equalsIgnoreCase("category_id"))
			{
				if (isNews)
				{
					item.setCategoryId(Integer.parseInt(parser.nextText()));
				}
			}
			else if (eventType == XmlPullParser.START_TAG && tgName.equalsIgnoreCase("date_published"))
			{
				if (isNews)
				{
					item.setDatePublished(parser.nextText());
				}
			}
			else if (eventType == XmlPullParser.START_TAG && tgName.equalsIgnoreCase("source_url"))
			{
				if (isNews)
				{
					item.setSourceUrl(parser.nextText());
				}
			}
			else if (eventType == XmlPullParser.START_TAG && tgName.equalsIgnoreCase("title"))
			{
				if (isNews)
				{
					item.setTitle(parser.nextText());
				}
			}
			else if (eventType == XmlPullParser.START_TAG && tgName.equalsIgnoreCase("short_description"))
			{
				if (isNews)
				{
					item.setShortDesc(parser.nextText());
				}
			}
			else if (eventType == XmlPullParser.START_TAG && tgName.equalsIgnoreCase("text"))
			{
				if (isNews)
				{
					item.setHtmlDesc(parser.nextText());
				}
				
			}
			else if (eventType == XmlPullParser.START_TAG && tgName.equalsIgnoreCase("image_small_url"))
			{
				if (isNews)
				{
					item.setImageUrl(parser.nextText());
				}
			}
			else if (eventType == XmlPullParser.END_TAG && tgName.equalsIgnoreCase("item"))
			{
				// A fresh NewsItem and a cleared isNews mean tags between items no longer write to
				// an item already stored.
				news.add(item);
				if (first)
				{
					Settings.getInstance().settingsModel.newsUpdateMarker = item.getDatePublished();
					first = false;
				}
				item = new NewsItem();
				isNews = false;
			}

		}
	}

	/**
	 * Runs a fresh loadMatches request and returns the first three main matches, which are the
	 * earliest by start date, or fewer when fewer exist. Returns null when the request fails or
	 * the list is empty. A null from loadMatches raises an exception that the catch absorbs.
	 */
	public static Vector<Match> getLastMatches()
	{
		Vector<Match> out = new Vector<Match>();
		Vector<Match> all = new Vector<Match>();

		try
		{
			all = ApiManager.loadMatches().getMainMatches();
		}
		catch (Exception e)
		{
		}
		
		if (all != null && all.size() > 0)
		{
			// i <= 2 limits the copy to indices 0, 1 and 2.
			for (int i = 0; i <= 2 && i < all.size(); i++)
			{
				out.add(all.elementAt(i));
			}
		}

		if (out.size() <= 0)
		{
			out = null;
		}

		return out;
	}

	/**
	 * Returns the first three stored news items, or all of them when there are fewer, without
	 * making a request; returns null when none are stored.
	 */
	public static Vector<NewsItem> getLastNews()
	{
		Vector<NewsItem> all = Settings.getInstance().settingsModel.news;
		Vector<NewsItem> out = new Vector<NewsItem>();

		if (all != null && all.size() > 0)
		{
			int end = 3;
			// With two items, reading index 2 throws and breaks the loop, so two are returned.
			// With one item, end is 1 and a single read is made.
			if(all.size() == 1)
			{
				end = 1;
			}
			for (int i = 0; i < end; i++)
			{
				try
				{
					out.add(all.elementAt(i));
				}
				catch (Exception e)
				{
					break;
				}
			}
		}

		if (out.size() <= 0)
		{
			out = null;
		}

		return out;
	}

	/**
	 * Downloads the line-ups of both teams with an empty POST. All ten buffers are replaced first
	 * because the parser only appends. Errors are swallowed, and each list is stored only when
	 * non-empty. The timestamp is always updated, and the result is always true.
	 */
	public static boolean loadTeamMembers() throws Exception
	{
		mainGoalkeeper = new Vector<Player>();
		mainFullback = new Vector<Player>();
		mainHalfback = new Vector<Player>();
		mainForward = new Vector<Player>();
		
		youthGoalkeeper = new Vector<Player>();
		youthFullback = new Vector<Player>();
		youthHalfback = new Vector<Player>();
		youthForward = new Vector<Player>();	
		
		mainTrainers = new Vector<Player>();		
		youthTrainers = new Vector<Player>();
		
		boolean out = true;

		try
		{
			InputStream is = processPostRequest(new ArrayList<NameValuePair>(), GET_TEAM_MEMBERS);
			parseTeamMembersResponce(is);
		}
		catch (Exception e1)
		{
		}

		if (mainGoalkeeper.size() > 0)
		{
			Settings.getInstance().settingsModel.mainGoalkeeper = mainGoalkeeper;
		}

		if (mainFullback.size() > 0)
		{
			Settings.getInstance().settingsModel.mainFullback = mainFullback;
		}

		if (mainHalfback.size() > 0)
		{
			Settings.getInstance().settingsModel.mainHalfback = mainHalfback;
		}

		if (mainForward.size() > 0)
		{
			Settings.getInstance().settingsModel.mainForward = mainForward;
		}

		if (youthGoalkeeper.size() > 0)
		{
			Settings.getInstance().settingsModel.youthGoalkeeper = youthGoalkeeper;
		}

		if (youthFullback.size() > 0)
		{
			Settings.getInstance().settingsModel.youthFullback = youthFullback;
		}

		if (youthHalfback.size() > 0)
		{
			Settings.getInstance().settingsModel.youthHalfback = youthHalfback;
		}

		if (youthForward.size() > 0)
		{
			Settings.getInstance().settingsModel.youthForward = youthForward;
		}
		
		if(mainTrainers.size() > 0)
		{
			Settings.getInstance().settingsModel.mainTrainers = mainTrainers;
		}
		
		if(youthTrainers.size() > 0)
		{
			Settings.getInstance().settingsModel.youthTrainers = youthTrainers;
		}
		
		long now = System.currentTimeMillis();
		Settings.getInstance().settingsModel.teamMembersLastUpdate = now;	

		return out;
	}
	
	/**
	 * Files players by their type tag and keeps trainers separately, into main or youth buffers
	 * according to the last first or youth tag. A cache_time tag updates CACHE_TIME and Settings
	 * as soon as it is read, so the new lifetime applies to the next staleness check.
	 */
	private static void parseTeamMembersResponce(InputStream is) throws Exception
	{
		Player player = new Player();
		Player trainer = new Player();
		
		
		boolean main = false;
		XmlPullParser parser = Xml.newPullParser();
		InputStreamReader streamReader = new InputStreamReader(is);
		boolean isTrainer = false;
		String type = "";
		
		parser.setInput(streamReader);
		boolean done = true;
		while (done)
		{
			int eventType = parser.next();
			String name = parser.getName();
			if (eventType == XmlPullParser.END_TAG && name.equalsIgnoreCase("response") || eventType == XmlPullParser.END_DOCUMENT)
			{
				done = false;
				break;
			}
			else if(eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("cache_time"))
			{
				CACHE_TIME = Integer.parseInt(parser.nextText());
				Settings.getInstance().settingsModel.cache_time = CACHE_TIME;
			}
			else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("first"))
			{
				main = true;
			}
			else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("youth"))
			{
				main = false;
			}
			else if(eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("member"))
			{
				player = new Player();
				// type is reset for each member, so a member without a type tag is left out at its
				// end rather than filed under the previous member's type.
				type = "";
			}
			else if(eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("trainers"))
			{
				// isTrainer is never cleared. Once a trainers tag appears, every later id, name,
				// photo and post goes to the current trainer, so member fields are read into
				// players only before it.
				isTrainer = true;
			}
			else if(eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("trainer"))
			{
				trainer = new Player();
			}
			else if(eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("id"))
			{
				if(isTrainer)
				{
					trainer.setId(Integer.parseInt(parser.nextText()));
				}
				else
				{
					player.setId(Integer.parseInt(parser.nextText()));
				}
			}
			else if(eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("number"))
			{
				// number and type always go to the player, even inside trainers.
				player.setNumber(parser.nextText());
			}
			
			else if(eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("type"))
			{
				type = parser.nextText();
				player.setType(type);
			}
			else if(eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("name"))
			{
				if(isTrainer)
				{
					trainer.setName(parser.nextText());
				}
				else
				{
					player.setName(parser.nextText());
				}
			}
			else if(eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("photo"))
			{
				if(isTrainer)
				{
					trainer.setPhoto(parser.nextText());
				}
				else
				{
					player.setPhoto(parser.nextText());
				}
			}
			else if(eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("post"))
			{
				if(isTrainer)
				{
					trainer.setPost(parser.nextText());
				}
				else
				{
					player.setPost(parser.nextText());
				}
			}
			else if(eventType == XmlPullParser.END_TAG && name.equalsIgnoreCase("member"))
			{
				// Only goalkeeper, fullback, halfback and forward are filed; any other type leaves
				// the player out.
				if(main)
				{
					if(type.equals("goalkeeper"))
					{
						mainGoalkeeper.add(player);
					}
					else if(type.equals("fullback"))
					{
						mainFullback.add(player);
					}
					else if(type.equals("halfback"))
					{
						mainHalfback.add(player);
					}
					else if(type.equals("forward"))
					{
						mainForward.add(player);
					}
				}
				else
				{
					if(type.equals("goalkeeper"))
					{
						youthGoalkeeper.add(player);
					}
					else if(type.equals("fullback"))
					{
						youthFullback.add(player);
					}
					else if(type.equals("halfback"))
					{
						youthHalfback.add(player);
					}
					else if(type.equals("forward"))
					{
						youthForward.add(player);
					}
				}
			}
			else if(eventType == XmlPullParser.END_TAG && name.equalsIgnoreCase("trainer"))
			{
				if(main)
				{
					mainTrainers.add(trainer);
				}
				else
				{
					youthTrainers.add(trainer);
				}
			}
		}

	}
	
	/**
	 * True when no timestamp has been stored, when the main table is empty, or when the whole days
	 * elapsed exceed CACHE_TIME in whole days. Example: CACHE_TIME 172800 gives 2, so a table 3
	 * days old reloads but one 2 days and 23 hours old does not. A CACHE_TIME under 86400 gives 0,
	 * so any table a full day old reloads.
	 */
	public static boolean isNeedTableDownload()
	{
		boolean isNeedLoad = false;
		long now = System.currentTimeMillis();
		long savedTime = -1;
		try
		{
			savedTime = Settings.getInstance().settingsModel.tableLastUpdate;
		}
		catch (Exception e)
		{
		}
		
		
		if (savedTime > 0)
		{
			long days = (now - savedTime) / (60 * 60 * 24 * 1000);
			
			if (days > CACHE_TIME / 60 / 60 / 24 || Settings.getInstance().settingsModel.mainTeamStandings.size() < 1)
			{
				isNeedLoad = true;
			}
		}
		else
		{
			isNeedLoad = true;
		}
		return isNeedLoad;
	}
	
	/**
	 * Same test as isNeedTableDownload, using teamMembersLastUpdate and the stored main forwards
	 * in place of the table's time and rows.
	 */
	public static boolean isNeedTeamDownload()
	{
		boolean isNeedLoad = false;
		long now = System.currentTimeMillis();
		long savedTime = -1;
		try
		{
			savedTime = Settings.getInstance().settingsModel.teamMembersLastUpdate;
		}
		catch (Exception e)
		{
			
		}
		
		
		if (savedTime > 0)
		{
			long days = (now - savedTime) / (60 * 60 * 24 * 1000);
			
			if (days > CACHE_TIME / 60 / 60 / 24 || Settings.getInstance().settingsModel.mainForward.size() < 1)
			{
				isNeedLoad = true;
			}
		}
		else
		{
			isNeedLoad = true;
		}
		return isNeedLoad;
	}
	
	/**
	 * path is a profile cache key, the same type-plus-id or trainer-plus-id string that the
	 * profile loaders use. A key with no recorded date unboxes null, which throws inside the try
	 * and leaves savedTime at -1, so a download is needed. A fresh date still needs the cached
	 * JSON to be present.
	 */
	public static boolean isNeedProfileDownload(String path)
	{
		boolean isNeedLoad = false;
		long now = System.currentTimeMillis();
		long savedTime = -1;
		try
		{
			savedTime = Settings.getInstance().settingsModel.profileDates.get(path);
		}
		catch (Exception e)
		{

		}
		if (savedTime > 0)
		{
			long days = (now - savedTime) / (60 * 60 * 24 * 1000);
			if (days > CACHE_TIME / 60 / 60 / 24 )
			{
				isNeedLoad = true;
			}
			else
			{
				String out = SharedPreferencesManager.GetString(path);
				if(out == null)
				{
					isNeedLoad = true;
				}
				else
				{
					return false;
				}				 
			}
		}
		else
		{
			isNeedLoad = true;
		}
		return isNeedLoad;
	}	
	
	

	/**
	 * Returns the profile from the JSON cached under type followed by the id when present, with no
	 * age check here. Otherwise it requests the profile, caches the JSON with its time in
	 * profileDates and commits Settings. Returns null when neither the cache nor the request gives
	 * a profile.
	 */
	public static PlayerProfile getPlayerProfile(int id, String type) throws Exception
	{
		PlayerProfile out = null;
		String key = type + id;		
		gson = new Gson();
		
		long now = System.currentTimeMillis();
		String profileJson = SharedPreferencesManager.GetString(key);
		
		
		if(profileJson != null)
		{
			out = gson.fromJson(profileJson, PlayerProfile.class);
		}
					
		if(out == null)
		{
			try
			{
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("id", Integer.toString(id)));
				InputStream is = processGetRequest(URLEncodedUtils.format(nvps, "utf-8"), GET_PLAYER_PROFILE);
				out = parsePlayerProfileResponse(is);
			}
			catch (Exception e)
			{
			}
					
			if (out != null)
			{
				String json = gson.toJson(out);
				SharedPreferencesManager.PutString(key, json);
				Settings.getInstance().settingsModel.profileDates.put(key, now);
				Settings.getInstance().commit();
			}
			else
			{
				out = null;
			}
		}
		return out;
	}

	private static PlayerProfile parsePlayerProfileResponse(InputStream is) throws Exception
	{
		PlayerProfile out = null;
		PlayerMatchStats match = null;
		// done becomes true when the loop reaches the response end or the document end. If out is
		// still null at that point, because no player_profile tag was seen, null is returned.
		boolean done = false;
		XmlPullParser parser = Xml.newPullParser();
		InputStreamReader streamReader = new InputStreamReader(is);
		// Until the statistic tag opens, id and name belong to the profile. After it they go to
		// the current match or, inside opponent_team, to the opponent.
		boolean isPlayerProfile = true; 
		boolean isOpponentTeam = false;
		Team oppponentTeam = null;

		parser.setInput(streamReader);
		boolean other = true;
		while (other)
		{
			int eventType = parser.next();
			String name = parser.getName();
			if (eventType == XmlPullParser.END_TAG && name.equalsIgnoreCase("response") || eventType == XmlPullParser.END_DOCUMENT)
			{			
				done = true;
				break;
			}
			else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("player_profile"))
			{		
				out = new PlayerProfile();			
			}
			else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("id"))
			{
				if (isPlayerProfile)
				{
					out.setId(Integer.parseInt(parser.nextText()));
				}
				else
				{
					if(!isPlayerProfile && !isOpponentTeam)
					{
						match.setId(Integer.parseInt(parser.nextText()));
					}
					else
					{
						if(isOpponentTeam)
						{
							oppponentTeam.setId(Integer.parseInt(parser.nextText()));
						}						
					}					
				}							
			}
			else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("number"))
			{
				out.setNumber(parser.nextText());				
			}
			else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("type"))
			{
				out.setType(parser.nextText());		
			}
			else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("name"))
			{
				if (isPlayerProfile)
				{
					out.setName(parser.nextText());
				}
				else
				{
					// In the statistics part, a name outside opponent_team is ignored.
					if(isOpponentTeam)
					{
						oppponentTeam.setName(parser.nextText());
					}
				}				
			}
			else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("age"))
			{				
				out.setAge(parser.nextText());
			}
			else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("height"))
			{
				out.setHeight(parser.nextText());
			}
			else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("weight"))
			{
				out.setWeight(parser.nextText());
			}
			else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("country"))
			{
				out.setCountry(parser.nextText());
			}
			else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("country_flag"))
			{
				out.setContryFlag(parser.nextText());
			}
			else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("photo"))
			{		
				out.setPhoto(parser.nextText());
			}
			else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("team_type"))
			{		
				out.setTeam_type(parser.nextText());
			}
			else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("biography"))
			{				
				out.setBiography(parser.nextText());
			}
			
			else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("statistic"))
			{	
				isPlayerProfile = false;				
			}
			else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("match"))
			{	
				match = new PlayerMatchStats();				
			}
			else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("title"))
			{
				match.setTitle(parser.nextText());
			}
			else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("date"))
			{		
				match.setDate(parser.nextText());
			}
			else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("played_time"))
			{		
				match.setPlayedTime(parser.nextText());
			}
			else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("gray_balls"))
			{			
				match.setGrayBalls(parser.nextText());
			}
			else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("red_balls"))
			{			
				match.setRedBalls(parser.nextText());
			}
			else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("blue_balls"))
			{			
				match.setBlueBalls(parser.nextText());
			}
			else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("yellow_cards"))
			{			
				match.setYellowCards(parser.nextText());
			}
			else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("red_cards"))
			{			
				match.setRedCards(parser.nextText());
			}
			else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("is_guest"))
			{			
				match.setIsGuest(parser.nextText());
			}
			else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("current_team_result"))
			{			
				match.setCurrentTeamResult(parser.nextText());
			}
			else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("opponent_team_result"))
			{			
				match.setOpponentTeamResult(parser.nextText());
			}
			else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("opponent_team"))
			{			
				isOpponentTeam = true;
				// A new Team is made for each opponent_team, so each match keeps its own opponent.
				oppponentTeam = new Team();
			}
			else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("icon"))
			{			
				if(isOpponentTeam)
				{
					oppponentTeam.setIcon(parser.nextText());
				}				
			}
			else if (eventType == XmlPullParser.END_TAG && name.equalsIgnoreCase("opponent_team"))
			{			
				match.setOpponentTeam(oppponentTeam);
				isOpponentTeam = false;
				
			}
			else if (eventType == XmlPullParser.END_TAG && name.equalsIgnoreCase("match"))
			{			
				// Matches are attached at their end tag, so title, date and statistics are
				// complete by then.
				out.getPlayedMatches().add(match);			
			}
		}

		if (out == null || !done)
		{
			out = null;
		}
		return out;

	}
	
	/**
	 * Same cache-then-request flow as getPlayerProfile, keyed by trainer followed by the id, using
	 * the trainer endpoint and parser.
	 */
	public static PlayerProfile getTrainerProfile(int id) throws Exception
	{
		PlayerProfile out = null;
		String key = "trainer" + id;
		String profileJson = SharedPreferencesManager.GetString(key);
		gson = new Gson();
		
		if(profileJson != null)
		{
			out = gson.fromJson(profileJson, PlayerProfile.class);
		}
					
		if(out == null)
		{
			try
			{
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("id", Integer.toString(id)));
				InputStream is = processGetRequest(URLEncodedUtils.format(nvps, "utf-8"), GET_TRAINER_PROFILE);
				out = parseTrainerProfileResponse(is);
			}
			catch (Exception e)
			{
			}
			
			
			long now = System.currentTimeMillis();
				
			if (out != null)
			{
				String json = gson.toJson(out);
				SharedPreferencesManager.PutString(key, json);
				Settings.getInstance().settingsModel.profileDates.put(key, now);				
			}
			else
			{
				out = null;
			}
		}
		return out;
	}

	/**
	 * Reads a flat trainer profile. Fields are set on the PlayerProfile created at the
	 * trainer_profile tag, and null is returned when that tag never appears.
	 */
	private static PlayerProfile parseTrainerProfileResponse(InputStream is) throws Exception
	{

		PlayerProfile out = null;
		boolean done = false;
		XmlPullParser parser = Xml.newPullParser();
		InputStreamReader streamReader = new InputStreamReader(is);

		parser.setInput(streamReader);
		boolean other = true;
		while (other)
		{
			int eventType = parser.next();
			String name = parser.getName();
			if (eventType == XmlPullParser.END_TAG && name.equalsIgnoreCase("response") || eventType == XmlPullParser.END_DOCUMENT)
			{			
				done = true;
				break;
			}
			else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("trainer_profile"))
			{		
				out = new PlayerProfile();			
			}
			else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("id"))
			{				
				out.setId(Integer.parseInt(parser.nextText()));						
			}
			else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("name"))
			{				
				out.setName(parser.nextText());		
			}
			else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("birthday"))
			{				
				out.setBirthday(parser.nextText());		
			}
			
			
			else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("country"))
			{
				out.setCountry(parser.nextText());
			}
			else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("country_flag"))
			{
				out.setContryFlag(parser.nextText());
			}
			else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("post"))
			{
				out.setPost(parser.nextText());
			}
			else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("photo"))
			{		
				out.setPhoto(parser.nextText());
			}
			else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("team_type"))
			{		
				out.setTeam_type(parser.nextText());
			}
			else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("biography"))
			{				
				out.setBiography(parser.nextText());
			}
			
		}

		if (out == null || !done)
		{
			out = null;
		}
		return out;

	}
	
	
	/**
	 * Fills the given Matches with main and youth matches, chosen by the last first or youth tag,
	 * with their opponent and goals attached. Returns true when the loop reaches the end. Any
	 * exception, such as a non-numeric id, step, round, elapsed_time or team_id, propagates, so
	 * loadMatches returns null.
	 */
	private static boolean parseMatchesResponce(InputStream is, Matches matches) throws Exception
	{

		Match match = new Match();

		boolean isMainTeam = false;
		boolean done = false;
		boolean isOpponentTeam = false;
		Team oppponentTeam = new Team();
		Goal goal = new Goal();
		Vector<Goal> goals = new Vector<Goal>();
		XmlPullParser parser = Xml.newPullParser();
		InputStreamReader streamReader = new InputStreamReader(is);
		parser.setInput(streamReader);
		boolean other = true;
		while (other)
		{
			int eventType = parser.next();
			String name = parser.getName();
			if (eventType == XmlPullParser.END_TAG && name.equalsIgnoreCase("response") || eventType == XmlPullParser.END_DOCUMENT)
			{			
				done = true;
				break;
			}
			else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("first"))
			{
				isMainTeam = true;
			}
			else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("youth"))
			{
				isMainTeam = false;
			}
			else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("match"))
			{
				match = new Match();
				// isOpponentTeam stays set from the opponent_team start until the next match
				// starts, so within a match the match id must come before the opponent_team
				// element.
				isOpponentTeam = false;
			}
			else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("id"))
			{
				if (!isOpponentTeam)
				{
					match.setId(Integer.parseInt(parser.nextText()));
				}
				else
				{
					oppponentTeam.setId(Integer.parseInt(parser.nextText()));
				}

			}

			else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("step"))
			{
				match.setStep(Integer.parseInt(parser.nextText()));
			}
			else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("round"))
			{
				match.setRound(Integer.parseInt(parser.nextText()));
			}
			else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("start_date"))
			{
				match.setStartDate(parser.nextText());
			}
			else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("elapsed_time"))
			{
				match.setElapsedTime(Integer.parseInt(parser.nextText()));
			}
			else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("title"))
			{
				match.setTitle(parser.nextText());
			}
			else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("place"))
			{
				match.setPlace(parser.nextText());
			}
			else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("status"))
			{
				match.setStatus(parser.nextText());
			}
			else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("judges"))
			{
				match.setJudge(parser.nextText());
			}
			else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("result"))
			{
				match.setResult(parser.nextText());
			}
			else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("current_team_result"))
			{
				match.setCurrentTeamResult(parser.nextText());
			}
			else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("opponent_team_result"))
			{
				match.setOpponentTeamResult(parser.nextText());
			}
			else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("opponent_team"))
			{
				isOpponentTeam = true;

			}
			else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("name"))
			{
				// name and icon always go to the opponent team; no flag is checked.
				oppponentTeam.setName(parser.nextText());
			}
			else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("icon"))
			{
				oppponentTeam.setIcon(parser.nextText());
			}
			else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("goal"))
			{
				goal = new Goal();
			}
			else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("goals"))
			{
				goals = new Vector<Goal>();
			}
			else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("minutes"))
			{
				goal.setMinutes(parser.nextText());
			}
			else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("team_id"))
			{
				goal.setTeamId(Integer.parseInt(parser.nextText()));
			}
			else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("player_id"))
			{
				goal.setPlayerId(parser.nextText());
			}
			else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("player_name"))
			{
				goal.setPlayerName(parser.nextText());
			}
			else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("player_number"))
			{
				goal.setPlayerNumber(parser.nextText());
			}
			else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("has_text_version"))
			{
				match.setHasTextversion(parser.nextText());
			}
			else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("is_guest"))
			{
				match.setIsGuest(parser.nextText());
			}
			else if (eventType == XmlPullParser.END_TAG && name.equalsIgnoreCase("goal"))
			{
				goals.add(goal);
			}
			else if (eventType == XmlPullParser.END_TAG && name.equalsIgnoreCase("goals"))
			{
				match.setGoals(goals);
			}
			else if (eventType == XmlPullParser.END_TAG && name.equalsIgnoreCase("opponent_team"))
			{
				match.setOpponentTeam(oppponentTeam);
				// A fresh Team follows each opponent block, so matches do not share one opponent
				// object.
				oppponentTeam = new Team();
			}
			else if (eventType == XmlPullParser.END_TAG && name.equalsIgnoreCase("match"))
			{
				// Matches that come before any first or youth tag are filed as youth.
				if (isMainTeam)
				{
					matches.getMainMatches().add(match);
				}
				else
				{
					matches.getYouthMatches().add(match);
				}

			}

		}
		return done;
	}
	
	/**
	 * Sends limit=20 and caches the raw category XML under MEDIA_CATEGORIES, falling back to it
	 * when the request fails. Returns null when there is no text, when parsing throws, or when no
	 * category was found.
	 */
	public static Vector<MediaCategory> loadMediaCategories()
	{
		Vector<MediaCategory> out = null;
		Vector<MediaCategory> items = new Vector<MediaCategory>();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		String responce = null;
		params.add(new BasicNameValuePair("limit", "20"));
		String paramString = URLEncodedUtils.format(params, "utf-8");
		try
		{
			responce = streamToString(processGetRequest(paramString, GET_MEDIA));
			String key = "MEDIA_CATEGORIES";
			SharedPreferencesManager.PutString(key, responce);
		}
		catch (Exception e)
		{

			responce = SharedPreferencesManager.GetString("MEDIA_CATEGORIES");
		}

		if(responce != null)
		{
			try
			{
				items = parseMediaCategoriesResponse(new ByteArrayInputStream(responce.getBytes("UTF-8")));
			}
			catch (Exception e)
			{
			}
			if(items != null && items.size() > 0)
				out = items;
		}
		return out;
	}

	/**
	 * Builds one MediaCategory per category element. A non-numeric views or preview becomes 0,
	 * while a non-numeric items count throws. Returns null instead of an empty vector.
	 */
	private static Vector<MediaCategory> parseMediaCategoriesResponse(InputStream is) throws Exception
	{

		Vector<MediaCategory> out = new Vector<MediaCategory>();
		MediaCategory category = new MediaCategory();

		boolean done = true;
		XmlPullParser parser = Xml.newPullParser();
		InputStreamReader streamReader = new InputStreamReader(is);
		parser.setInput(streamReader);
		while (done)
		{
			int eventType = parser.next();
			String name = parser.getName();
			if (eventType == XmlPullParser.END_TAG && name.equalsIgnoreCase("response") || eventType == XmlPullParser.END_DOCUMENT)
			{
				done = false;
				break;
			}
			else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("category"))
			{
				category = new MediaCategory();
			}
			else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("id"))
			{
				category.setId(parser.nextText());
			}
			else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("title"))
			{
				category.setTitle(parser.nextText());
			}
			else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("date"))
			{
				category.setDate(parser.nextText());
			}
			else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("date_of_capture"))
			{
				category.setDateOfCapture(parser.nextText());
			}
			else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("items"))
			{
				category.setItems(Integer.parseInt(parser.nextText()));
			}
			else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("views"))
			{
				int views = 0;
				try
				{
					views = Integer.parseInt(parser.nextText());
				}
				catch (Exception e)
				{

				}
				category.setViews(views);
			}
			else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("preview"))
			{
				int pr = 0;
				try
				{
					pr = Integer.parseInt(parser.nextText());
				}
				catch (Exception e)
				{

				}
				category.setPreview(pr);
			}
			else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("type"))
			{
				category.setType(parser.nextText());
			}
			else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("tag"))
			{
				// Every tag element is appended, so a category can carry several tags.
				category.getTags().add(parser.nextText());
			}
			else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("thumbnail"))
			{
				category.setThumbnail(parser.nextText());
			}
			else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("thumbnail_hires"))
			{
				category.setThumbnailHiRes(parser.nextText());
			}
			else if (eventType == XmlPullParser.END_TAG && name.equalsIgnoreCase("category"))
			{
				out.add(category);
			}
		}
		if(out.size() <= 0)
		{
			out = null;
		}
		return out;
	}
	
	/**
	 * Loads the media of one category, caching it under MEDIA_GALLERY_ plus the id, and sorts the
	 * items by numeric id, smallest first. Returns null when there is no text or no item. If the
	 * parser returns null, sorting it throws, and the catch leaves items null.
	 */
	public static Vector<MediaItem> loadGallery(String categoryId)
	{
		Vector<MediaItem> out = null;
		String responce = null;
		
		Vector<MediaItem> items = new Vector<MediaItem>();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("id", categoryId));
		String paramString = URLEncodedUtils.format(params, "utf-8");
		try
		{
			responce = streamToString(processGetRequest(paramString, GET_GALLERY));
			SharedPreferencesManager.PutString("MEDIA_GALLERY_" + categoryId, responce);
		}
		catch (Exception e)
		{
			responce = SharedPreferencesManager.GetString("MEDIA_GALLERY_" + categoryId);
		}
		if(responce != null)
		{
			try
			{
				items = parseGalleryResponse(new ByteArrayInputStream(responce.getBytes("UTF-8")));
				Collections.sort(items, new Comparator<MediaItem>()
				{

					@Override
					public int compare(MediaItem m1, MediaItem m2)
					{
						int id1 = -1;
						int id2 = -1;
						try
						{
							id1 = Integer.parseInt(m1.getId());
							id2 = Integer.parseInt(m2.getId());
						}
						catch (Exception e)
						{
							
						}						
						// Returns -1 when m1's id is smaller, so the order is ascending by number,
						// not by text. Example: ids 12 and 3 give 1, so 3 sorts before 12. If the
						// first id fails to parse, both stay -1 and compare equal.
						return id2 > id1 ? -1 : id2 == id1 ? 0 : 1;
					}
				});
				
			}
			catch (Exception e)
			{
			}
			if(items != null && items.size() > 0)
				out = items;
		}		
		return out;
	}
	
	/**
	 * video and photo elements each become a MediaItem, added at their end tag; other tags fill
	 * the current item. Returns null when none were found.
	 */
	private static Vector<MediaItem> parseGalleryResponse(InputStream is) throws Exception
	{

		Vector<MediaItem> out = new Vector<MediaItem>();
		MediaItem item = new MediaItem();

		boolean done = true;
		XmlPullParser parser = Xml.newPullParser();
		InputStreamReader streamReader = new InputStreamReader(is);
		parser.setInput(streamReader);
		while (done)
		{
			int eventType = parser.next();
			String name = parser.getName();
			if (eventType == XmlPullParser.END_TAG && name.equalsIgnoreCase("response") || eventType == XmlPullParser.END_DOCUMENT)
			{
				done = false;
				break;
			}
			else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("video"))
			{
				item = new MediaItem();
			}
			else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("photo"))
			{
				item = new MediaItem();
			}
			else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("id"))
			{
				item.setId(parser.nextText());
			}
			else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("title"))
			{
				item.setTitle(parser.nextText());
			}
			else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("parent_gal_id"))
			{
				item.setParentgalId(parser.nextText());
			}
			else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("photo_url"))
			{
				item.setPhotoUrl(parser.nextText());
			}		
			else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("video_url"))
			{
				item.setVideoUrl(parser.nextText());
			}
			else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("parent_gal_title"))
			{
				item.setParentGalTitle(parser.nextText());
			}
			else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("tag"))
			{
				item.getTags().add(parser.nextText());
			}
			else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("thumbnail"))
			{
				item.setThumbnail(parser.nextText());
			}
			else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("thumbnail_hires"))
			{
				item.setThumbnailHires(parser.nextText());
			}
			else if (eventType == XmlPullParser.END_TAG && name.equalsIgnoreCase("video"))
			{
				out.add(item);
			}
			else if (eventType == XmlPullParser.END_TAG && name.equalsIgnoreCase("photo"))
			{
				out.add(item);
			}
		}		
		if(out.size() <= 0)
		{
			out = null;
		}	
		
		return out;
	}
	

	/**
	 * Sends params as a UTF-8 form body and returns the response body stream for the caller to
	 * read and parse. Any failure is printed and rethrown as a plain Exception that carries only a
	 * fixed message.
	 */
	private static InputStream processPostRequest(List<NameValuePair> params, String url) throws Exception
	{
		try
		{
			HttpClient httpclient = ConnectionManager.getHttpClient();
			HttpPost httppost = new HttpPost(url);
			httppost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			httppost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			return entity.getContent();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new Exception("Ошибка соединения с сервером");
		}

	}

	/**
	 * Builds the address from url, a question mark and params when params is non-null. Example:
	 * params id=15 on the match schedule endpoint give that path followed by ?id=15. An empty
	 * parameter list still adds the question mark, since format returns an empty string. Failures
	 * are rethrown as in processPostRequest.
	 */
	private static InputStream processGetRequest(String params, String url) throws Exception
	{
		try
		{
			String finalUrl;
			if (params != null)
			{
				finalUrl = url + "?" + params;
			}
			else
			{
				finalUrl = url;
			}
			HttpClient httpclient = ConnectionManager.getHttpClient();
			HttpGet httpget = new HttpGet(finalUrl);

			HttpResponse response = httpclient.execute(httpget);
			HttpEntity entity = response.getEntity();
			return entity.getContent();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new Exception("Ошибка соединения с сервером");
		}

	}

	/**
	 * Reads the body line by line and joins the lines with no separator, so line breaks are
	 * dropped. The reader uses the platform's default charset.
	 */
	private static String streamToString(InputStream responce) throws Exception
	{
		StringBuilder stringBuilder = new StringBuilder();
		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(responce));
		while (true)
		{
			String line = bufferedReader.readLine();
			if (line == null)
			{
				break;
			}
			stringBuilder.append(line);
		}
		return stringBuilder.toString();
	}

}
