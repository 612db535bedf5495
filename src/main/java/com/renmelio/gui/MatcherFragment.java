/*
 * Shows one match as a card: the teams with logos and names, the score for finished or live
 * matches, or a day and clock countdown for upcoming ones. getInstance puts the Match into the
 * fragment arguments, onCreate reads it back, and onCreateView fills the layout from it. For
 * status "will" onCreateView seeds the fields c and days and starts a MyCount. Each MyCount
 * removes a minute from c on every tick, updates the labels, and on finish starts the next timer,
 * unless stop() has set the stop flag. A tap stores the match in AnjiApplication and opens
 * MatchResultForm.
 */
package com.renmelio.gui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renmelio.R;
import com.renmelio.core.AnjiApplication;
import com.renmelio.data.Match;
import com.renmelio.data.Team;
import com.renmelio.forms.MatchResultForm;
import com.renmelio.util.Log;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MatcherFragment extends Fragment {

	/**
	 * Logo URL and display name of the club's own team, placed on whichever side isGuest marks as
	 * ours; the third string is the one match title that is blanked instead of shown.
	 */
	private static String ANJI_IMAGE_URL = "http://team.example/media/command/0fb0351a1e41373c56a4e47ad071c97f.png";
	private static String ANJI_TEAM_NAME = "Северяне";
	private static String MATH_TITLE_TRESHHOLD = "Чемпионат России";

	View view;

	private LinearLayout layScores;
	private LinearLayout layTill;

	// views
	private ImageView homeTeamIcon;
	private ImageView guestteamIcon;
	private TextView homeTeamName;
	private TextView lblGuestTeamName;
	private TextView lblMatchTitle;
	private TextView matchScoreHome;
	private TextView matchScoreGuest;
	private TextView matchDesc;
	private TextView day;
	private TextView tick;
	
	/**
	 * Countdown state shared with MyCount: c holds the hours, minutes and seconds left as a time
	 * of day, days holds the whole days left, and counter is the timer now running, replaced each
	 * time a new one is chained.
	 */
	private MyCount counter;
	private Calendar c;
	/**
	 * Two-digit formatter used by MyCount.onTick. MyCount's constructor sets it; the local of the
	 * same name in onCreateView shadows it and does not set it.
	 */
	private NumberFormat myFormat;
	private int days;
	
	private String suffix;

	/**
	 * Set by stop() and read in MyCount.onFinish, where it keeps a finished timer from chaining
	 * the next one.
	 */
	private boolean stop = false;

	private Handler handler = new Handler();
	private long mStartTime = 0;

	// data
	private Match match;

	/**
	 * Passes the match through the fragment arguments under the key "match", which onCreate reads
	 * back, so the Match must be Parcelable.
	 */
	static MatcherFragment getInstance(Match m) {
		MatcherFragment matcherFragment = new MatcherFragment();
		Bundle args = new Bundle();
		args.putParcelable("match", m);
		matcherFragment.setArguments(args);

		return matcherFragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    match = getArguments().getParcelable("match");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		view = null;
		// Any exception while inflating or filling is caught at the end and ignored, so the method
		// returns the view as far as it got, or null if inflation failed.
		try {
			view = inflater.inflate(R.layout.match_fragment_item, container,
					false);

			if (view != null) {
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Context context = getActivity();
						Intent intent = new Intent(context, MatchResultForm.class);
						intent.putExtra(MatchResultForm.PARAMETER_REFERRER, "dashbord");
						
						try {
							// The match reaches MatchResultForm through a static application
							// field, which is set before startActivity.
							AnjiApplication.sharedMatch = match;
						}
						catch (Exception e) {}
						
						MatcherFragment.this.startActivity(intent);
					}
				});

				// images
				homeTeamIcon = (ImageView) view
						.findViewById(R.id.imgHomeTeamIcon);
				guestteamIcon = (ImageView) view
						.findViewById(R.id.imgGuestTeamIcon);

				// labels
				homeTeamName = (TextView) view.findViewById(R.id.lblHomeTeamName);
				lblGuestTeamName = (TextView) view.findViewById(R.id.lblGuestTeamName);
				// The title goes into the view with id lblMatchDate, and the date or current-match
				// text (matchDesc) into the one with id lblMatchTitle.
				lblMatchTitle = (TextView) view.findViewById(R.id.lblMatchDate);
				matchScoreHome = (TextView) view.findViewById(R.id.lblLeftScore);
				matchScoreGuest = (TextView) view.findViewById(R.id.lblRightScore);
				matchDesc = (TextView) view.findViewById(R.id.lblMatchTitle);

				layScores = (LinearLayout) view.findViewById(R.id.layScores);
				layTill = (LinearLayout) view.findViewById(R.id.layTill);

				day = (TextView) view.findViewById(R.id.day);
				tick = (TextView) view.findViewById(R.id.lblTick);

				// теперь заполним данными
				if (match != null) {
					
					String status = match.getStatus();
					Team guestTeam = match.getOpponentTeam();
					String homeTeamResult = match.getCurrentTeamResult();
					String guestTeamResult = match.getOpponentTeamResult();
					String guestTeamIcon = guestTeam.getIcon();
					String guestTeamName = guestTeam.getName();
					String matchDateString = match.getStartDate();
					String outDate = "";
					// Defaults to now, so if the start date fails to parse, outDate stays empty
					// and the time difference below comes out near zero.
					Date matchDate = new Date();
					
					try {
						// Expects day-month-year, a time with seconds and a numeric zone offset,
						// and rewrites it as day, month name and hour:minute.
						SimpleDateFormat currentFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss Z");
						matchDate = currentFormat.parse(matchDateString);
					    SimpleDateFormat postFormater = new SimpleDateFormat("dd MMMM HH:mm");
					    outDate = postFormater.format(matchDate);
					}
					catch (Exception e) {
						Log.d("club", e.getMessage());
					}
					
					// Live statuses show the current-match string instead of the date; a null
					// status throws here, and the outer catch ends the filling.
					if (status.equals("active") || status.equals("break") || status.equals("ready"))
						matchDesc.setText(getString(R.string.current_match));
					else
						matchDesc.setText(outDate);
					
					long currentDate = System.currentTimeMillis();
					long diffInMis = matchDate.getTime() - currentDate;
					
					// формат часов
					NumberFormat myFormat = NumberFormat.getInstance();
					myFormat.setMinimumIntegerDigits(2);
					
					// Splits the time left; for 2 d 5 h 30 min 15 s left (192,615,000 ms) this
					// gives iDay 2, iHour 5, iMin 30, iSec 15. A start in the past gives negative
					// parts.
					int iDay = (int) (diffInMis / 1000 / 86400);
					int iSec = (int) (diffInMis / 1000) % 60;
					int iMin = (int) (diffInMis / (1000 * 60) % 60);
					int iHour = (int) (diffInMis / (60 * 60 * 1000) % 24);
					
					// Finished and live matches show the score block, and "will" shows the
					// countdown; any other status leaves both blocks as the layout sets them.
					if (status.equals("over") || status.equals("active") || status.equals("break") || status.equals("ready")) {
						layScores.setVisibility(LinearLayout.VISIBLE);
						layTill.setVisibility(LinearLayout.GONE);	
					}
					else if (status.equals("will")) {
						layScores.setVisibility(LinearLayout.GONE);
						layTill.setVisibility(LinearLayout.VISIBLE);	
						// With the numbers above, the day label reads "2 дня" and the tick label
						// "05:30:15".
						String suffix = lastDigitToWord(iDay);
						day.setText(iDay + suffix);
						tick.setText(myFormat.format(iHour) + ":" + myFormat.format(iMin) + ":" + myFormat.format(iSec));
						// c is cleared to the epoch and given only the time left as a time of day,
						// so MyCount can count it down a minute at a time and see it wrap past
						// midnight.
						c = Calendar.getInstance();
						c.clear();
						c.set(Calendar.HOUR_OF_DAY, iHour);
						c.set(Calendar.MINUTE, iMin);
						c.set(Calendar.SECOND, iSec);
						days = iDay;
						
						// A previous timer is cancelled first, so a rebuilt view does not leave
						// two timers writing to the labels.
						if (counter != null) {
							try {
								counter.cancel();
							} 
							catch (Exception e) {}
						}
						// The first timer runs out the minutes to the next whole hour, also when
						// under an hour is left.
						counter = new MyCount((iMin * 60) * 1000, 60 * 1000);
						// With iMin 0 the first timer has zero length and goes straight to
						// onFinish, which chains the hourly timer.
						counter.start();
					}
					
					// название матча (чемпионат России не показывается)
					String matchTitle = match.getTitle();
					// Compared ignoring case; a matching title becomes a single space rather than
					// empty text.
					if (!matchTitle.equalsIgnoreCase(MATH_TITLE_TRESHHOLD)) {
						lblMatchTitle.setText(matchTitle);
					} else {
						lblMatchTitle.setText(" ");
					}
					
					// определение какая команда гость
					if (match.getIsGuest().equals("0")) {
						// первая команда - наша, вторая - оппонент
						AnjiApplication.lazyImageLoader.DisplayImage(ANJI_IMAGE_URL, null, homeTeamIcon);
						AnjiApplication.lazyImageLoader.DisplayImage(guestTeamIcon, null, guestteamIcon);
						homeTeamName.setText(ANJI_TEAM_NAME);
						lblGuestTeamName.setText(guestTeamName);
						// Our team is on the left here, so the current team's result goes on the
						// left and the opponent's on the right.
						matchScoreHome.setText(homeTeamResult);
						matchScoreGuest.setText(guestTeamResult);

					} else {
						// первая команда - оппонент, вторая - наша
						AnjiApplication.lazyImageLoader.DisplayImage(ANJI_IMAGE_URL, null, guestteamIcon);
						AnjiApplication.lazyImageLoader.DisplayImage(guestTeamIcon, null, homeTeamIcon);
						
						homeTeamName.setText(guestTeamName);
						lblGuestTeamName.setText(ANJI_TEAM_NAME);
						
						// The sides are swapped: the opponent's result goes on the left under its
						// name and ours on the right.
						matchScoreHome.setText(guestTeamResult);
						matchScoreGuest.setText(homeTeamResult);

					}
				}
			}
		} catch (Exception e) {
		}

		return view;
	}

	/**
	 * The countdown stops with the card's view.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Only the latest timer is referenced, and onFinish keeps the field pointing at it when it
		// chains.
		if (counter != null)
			counter.cancel();
	}

	public void stop() {
		// Only stops chaining: the running timer ticks to its end, and then onFinish does nothing.
		stop = true;
	}
	
	/**
	 * Picks the Russian plural of "day": 1 gives "день", 3 gives "дня", 7 gives "дней". Counts 11
	 * to 14, also as the last two digits (111), always take "дней", and a negative count gets no
	 * suffix.
	 */
	private String lastDigitToWord(int digit) {
		StringBuilder sb = new StringBuilder();
		
		// For 21 the last figure is 1, giving "день"; for 112 the two-digit remainder is 12,
		// giving "дней". A negative count leaves a negative remainder, so among negatives only
		// multiples of ten get a suffix.
		int lastFigure = digit % 10;
		if (digit % 100 >= 11 && digit % 100 < 15) {
			sb.append(" дней");
		} 
		else {
			if (lastFigure == 1)
				sb.append(" день");
			if (lastFigure > 1 && lastFigure < 5) 
				sb.append(" дня");
			if (lastFigure == 0 || lastFigure >= 5) {
				sb.append(" дней");
			}
		}
		
		return sb.toString();
	}
	
	/**
	 * Drives the countdown labels. Each tick removes one minute from c, and on finish the timer
	 * restarts itself for another hour, until the countdown reaches zero, and refreshes the day
	 * label.
	 */
	public class MyCount extends CountDownTimer {
		/**
		 * Per-timer flag that onTick sets once no days are left and c reads 00:00; each chained
		 * timer starts with it false.
		 */
		boolean needExit = false;
		
        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            Log.d("club", "onStart with " + millisInFuture / (60*1000));
            // Sets the shared formatter before the timer can tick, because onTick reads it.
            myFormat = NumberFormat.getInstance();
            myFormat.setMinimumIntegerDigits(2);
        }
        
        @Override
        public void onFinish() {
        	Log.d("club", "onFinish");
        	if (!stop) {
	        	if (needExit) {
	        		cancel();
	        		return;
	        	}
	        	// Unless stop() was called or the countdown reached zero, a fresh one-hour timer
	        	// with one-minute ticks is chained.
	        	counter = new MyCount(1000 * 3600, 60 * 1000);
	            counter.start();
	            // The day label is refreshed once for every chained hour.
	            suffix = lastDigitToWord(days);
	            day.setText(days + suffix);
        	}
        }
        
        @Override
        public void onTick(long millisUntilFinished) {
          	// Only the minutes move: 05:00 becomes 04:59 through the calendar, and the seconds
          	// keep the value set in onCreateView.
          	c.add(Calendar.MINUTE, -1);
          	// Tested after the subtraction, so the exit flag is set on the tick that shows 00:00
          	// on the last day.
          	if (days == 0 && c.get(Calendar.HOUR_OF_DAY) == 0 && c.get(Calendar.MINUTE) == 0) {
          		needExit = true;
          	}

          	// Going from 00:00 to 23:59 uses up a whole day.
          	if (c.get(Calendar.HOUR_OF_DAY) == 23 && c.get(Calendar.MINUTE) == 59) {
          		// For example, with days at 2, the tick from 00:00 to 23:59 drops days to 1 and
          		// sets the label to "1 день".
          		days--;
          		day.setText(days + lastDigitToWord(days));
          	}
          	tick.setText(myFormat.format(c.get(Calendar.HOUR_OF_DAY)) + ":" + myFormat.format(c.get(Calendar.MINUTE)) + ":" + myFormat.format(c.get(Calendar.SECOND)));
        }
    }
}
