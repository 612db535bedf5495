/*
 * Backs the match list. Each row shows both teams with icons and scores, and either the start date
 * or a current-match label. For matches that have not started, a days and hh:mm:ss countdown is
 * driven by a per-row CountDownTimer. Month headers and per-match banner tags are built by
 * updateHeaders whenever the list is set. The same pass records the index of the match nearest to
 * now, which getCurrentMatch returns. The stop flag is shared by every row timer.
 */
package com.renmelio.gui;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renmelio.R;
import com.renmelio.core.AnjiApplication;
import com.renmelio.data.Match;
import com.renmelio.data.Team;
import com.renmelio.util.Log;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class MatcherAdapter extends BaseAdapter {

	/**
	 * A match whose title equals this, ignoring case, gets a single space as its title text.
	 */
	private static String MATH_TITLE_TRESHHOLD = "Чемпионат России";
	/**
	 * The own club's icon, drawn with ANJI_TEAM_NAME on the side chosen by getIsGuest.
	 */
	private static String ANJI_IMAGE_URL = "http://club.example/media/command/0fb0351a1e41373c56a4e47ad071c97f.png";
	private static String ANJI_TEAM_NAME = "Клуб";
	/**
	 * Checked by every MyCount of this adapter in onFinish.
	 */
	private boolean stop = false;

	private Context context;
	private List<Match> contentItems = new Vector<Match>();
	private LayoutInflater mInflater;
	private int itemResourceId;
	/**
	 * One entry per match, in list order. An entry holds the header text for the first match of
	 * each month run and is empty for the others.
	 */
	private Vector<String> headers = new Vector<String>();
	/**
	 * Filled in step with headers: "over", "current" or an empty string for each match.
	 */
	private Vector<String> banners = null;
	/**
	 * Cleared once an "over" tag has been given, or when the very first match is already over.
	 */
	private boolean firstOver = true;
	private boolean firstWill = true;
	/**
	 * The month text of the previous match during updateHeaders; a header is added only when this
	 * changes.
	 */
	private String lastHeader = "";
	/**
	 * Maps genitive month names to nominative ones for headers. A month text not found here is
	 * used unchanged.
	 */
	private Hashtable<String, String> monthConversionTable = new Hashtable<String, String>();
	/**
	 * Index of the match whose start is nearest to now, past or future. It keeps its old value
	 * when no date parses.
	 */
	private int currentMatch = 0;
	private boolean showHeader = true;

	public MatcherAdapter(Context context, List<Match> contentItems) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		itemResourceId = R.layout.matches_item;
		this.contentItems = contentItems;
		monthConversionTable.put("апреля", "Апрель");
		monthConversionTable.put("мая", "Май");
		monthConversionTable.put("марта", "Март");
		monthConversionTable.put("февраля", "Февраль");
		monthConversionTable.put("января", "Январь");
		monthConversionTable.put("ноября", "Ноябрь");
		monthConversionTable.put("октября", "Октябрь");
		monthConversionTable.put("сентября", "Сентябрь");
		monthConversionTable.put("августа", "Август");
		monthConversionTable.put("июля", "Июль");
		monthConversionTable.put("июня", "Июнь");
		monthConversionTable.put("декабря", "Декабрь");
		updateHeaders();
	}

	/**
	 * Headers are rebuilt before the redraw is requested, because getView reads them by position.
	 */
	public void setContent(Vector<Match> contentItems) {
		this.contentItems = contentItems;
		updateHeaders();
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return contentItems == null ? 0 : contentItems.size();
	}

	@Override
	public Object getItem(int position) {
		return contentItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Does not measure real time itself. Each tick steps the holder's Calendar back one minute and
	 * redraws hh:mm:ss. The day count falls by one when the clock wraps from 00:00 to 23:59.
	 */
	public class MyCount extends CountDownTimer {

		ViewHolder holder;
		NumberFormat myFormat;

		/**
		 * Set by onTick once days, hours and minutes all reach zero. The next onFinish then
		 * cancels instead of starting another hour.
		 */
		boolean needExit = false;

		public MyCount(long millisInFuture, long countDownInterval,
				ViewHolder holder) {
			super(millisInFuture, countDownInterval);
			this.holder = holder;
			myFormat = NumberFormat.getInstance();
			myFormat.setMinimumIntegerDigits(2);
		}

		@Override
		public void onFinish() {
			if (stop) {
				return;
			}
			if (needExit) {
				cancel();
				return;
			}
			// A new one-hour timer with one-minute ticks is started each time, so the countdown
			// keeps going until stop() is called or it reaches zero.
			holder.counter = new MyCount(60 * 60 * 1000, 60 * 1000, holder);
			holder.counter.start();
			// The day label is refreshed at every hour boundary as well as when a day is used up.
			String suffix = lastDigitToWord(holder.days);
			holder.day.setText(String.valueOf(holder.days) + suffix);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Only minutes are stepped, so seconds stay fixed. For example, 02:10:05 with 3 days
			// left becomes 02:09:05.
			holder.c.add(Calendar.MINUTE, -1);

			if (holder.days == 0 && holder.c.get(Calendar.HOUR_OF_DAY) == 0
					&& holder.c.get(Calendar.MINUTE) == 0) {
				needExit = true;
			}

			// Going from 00:00 to 23:59 uses up a whole day.
			if (holder.c.get(Calendar.HOUR_OF_DAY) == 23
					&& holder.c.get(Calendar.MINUTE) == 59) {
				holder.days--;
				holder.day.setText(String.valueOf(holder.days) + lastDigitToWord(holder.days));
			}

			holder.tick.setText(myFormat.format(holder.c
					.get(Calendar.HOUR_OF_DAY))
					+ ":"
					+ myFormat.format(holder.c.get(Calendar.MINUTE))
					+ ":"
					+ myFormat.format(holder.c.get(Calendar.SECOND)));
		}
	}

	/**
	 * Besides view references, holds the row's countdown state (c and days) and its timer. This
	 * lets a recycled row cancel the timer of the match it showed before.
	 */
	static class ViewHolder {
		TextView matchDate;
		TextView matchScoreHome;
		TextView matchScoreGuest;
		TextView matchDesc;
		TextView day;
		TextView tick;
		LinearLayout layScores;
		LinearLayout layTill;
		LinearLayout layScoreHolder;
		LinearLayout layHeader;
		TextView lblHeader;
		ImageView homeTeamIcon;
		ImageView guestteamIcon;
		TextView homeTeamName;
		TextView guestTeamName;
		Calendar c;
		MyCount counter;
		int days;
		int position;
		ImageView imbMatchesBanner;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;

		if (convertView == null) {
			convertView = mInflater.inflate(itemResourceId, null);

			viewHolder = new ViewHolder();
			viewHolder.homeTeamIcon = (ImageView) convertView
					.findViewById(R.id.imgHomeTeamIcon);
			viewHolder.guestteamIcon = (ImageView) convertView
					.findViewById(R.id.imgGuestTeamIcon);
			viewHolder.homeTeamName = (TextView) convertView
					.findViewById(R.id.lblHomeTeamName);
			viewHolder.guestTeamName = (TextView) convertView
					.findViewById(R.id.lblGuestTeamName);
			viewHolder.matchDate = (TextView) convertView
					.findViewById(R.id.lblMatchDate);
			viewHolder.matchScoreHome = (TextView) convertView
					.findViewById(R.id.lblLeftScore);
			viewHolder.matchScoreGuest = (TextView) convertView
					.findViewById(R.id.lblRightScore);
			viewHolder.matchDesc = (TextView) convertView
					.findViewById(R.id.lblMatchTitle);

			viewHolder.layScores = (LinearLayout) convertView
					.findViewById(R.id.layScores);
			viewHolder.layScoreHolder = (LinearLayout) convertView
					.findViewById(R.id.layScoreHolder);
			viewHolder.layTill = (LinearLayout) convertView
					.findViewById(R.id.layTill);
			viewHolder.day = (TextView) convertView.findViewById(R.id.day);
			viewHolder.tick = (TextView) convertView.findViewById(R.id.lblTick);
			viewHolder.layHeader = (LinearLayout) convertView
					.findViewById(R.id.layHeader);
			viewHolder.lblHeader = (TextView) convertView
					.findViewById(R.id.lblHeader);
			viewHolder.imbMatchesBanner = (ImageView) convertView
					.findViewById(R.id.imgMatchesBanner);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.position = position;

		Match match = contentItems.get(position);

		String status = match.getStatus();

		Team guestTeam = match.getOpponentTeam();
		String homeTeamResult = match.getCurrentTeamResult();
		String guestTeamResult = match.getOpponentTeamResult();
		String guestTeamIcon = guestTeam.getIcon();
		String guestTeamName = guestTeam.getName();
		String matchRound = Integer.toString(match.getRound());
		String matchDateString = match.getStartDate();

		String outDate = "";
		Date matchDate = new Date();

		// If parsing fails, matchDate stays at roughly now, so every countdown part comes out 0
		// and outDate stays empty.
		try {
			SimpleDateFormat currentFormat = new SimpleDateFormat(
					"dd-MM-yyyy HH:mm:ss Z");
			matchDate = currentFormat.parse(matchDateString);
			SimpleDateFormat postFormater = new SimpleDateFormat(
					"dd MMMM HH:mm");
			outDate = postFormater.format(matchDate);
		} catch (Exception e) {
			Log.d("club", e.getMessage());
		}

		// "active", "break" and "ready" count as live and show the current-match label on the
		// greenish background. Any other status shows the formatted start date.
		if (status.equals("active") || status.equals("break")
				|| status.equals("ready")) {
			viewHolder.matchDesc.setText(context.getString(R.string.current_match));
			viewHolder.layScoreHolder
					.setBackgroundResource(R.drawable.gradient_bg_greenish);
		} else {
			viewHolder.matchDesc.setText(outDate);
			viewHolder.layScoreHolder.setBackgroundResource(R.drawable.gradient_bg);
		}

		long currentDate = System.currentTimeMillis();
		long diffInMis = matchDate.getTime() - currentDate;

		NumberFormat myFormat = NumberFormat.getInstance();
		myFormat.setMinimumIntegerDigits(2);

		// The time left is split into whole days plus the remaining hours, minutes and seconds.
		// For example, 90061000 ms gives 1 day, 1 hour, 1 minute and 1 second. For a past start,
		// Java's signed division and remainder make every part zero or negative.
		int iDay = (int) (diffInMis / 1000 / 86400);
		int iSec = (int) (diffInMis / 1000) % 60;
		int iMin = (int) (diffInMis / 60000 % 60);
		int iHour = (int) (diffInMis / 3600000 % 24);

		// Started or finished matches show scores. Every other status, including unlisted ones,
		// shows the countdown block. The countdown texts and timer below are set in both cases.
		if (status.equals("over") || status.equals("active")
				|| status.equals("break") || status.equals("ready")) {
			viewHolder.layScores.setVisibility(LinearLayout.VISIBLE);
			viewHolder.layTill.setVisibility(LinearLayout.GONE);
		} else {
			viewHolder.layScores.setVisibility(LinearLayout.GONE);
			viewHolder.layTill.setVisibility(LinearLayout.VISIBLE);
		}

		String suffix = lastDigitToWord(iDay);
		viewHolder.day.setText(iDay + suffix);
		viewHolder.tick.setText(myFormat.format(iHour) + ":"
				+ myFormat.format(iMin) + ":"
				+ myFormat.format(iSec));

		// A fresh Calendar on each bind; the timer reaches it through the holder.
		viewHolder.c = Calendar.getInstance();
		viewHolder.c.clear(); // start from a cleared calendar so only the
								// fields set below carry a value

		viewHolder.c.set(Calendar.HOUR_OF_DAY, iHour);
		viewHolder.c.set(Calendar.MINUTE, iMin);
		viewHolder.c.set(Calendar.SECOND, iSec);
		viewHolder.days = iDay;

		// A recycled row may still run the timer of its previous match. Cancelling it here stops
		// that timer from overwriting this match's countdown.
		if (viewHolder.counter != null) {
			try {
				viewHolder.counter.cancel();
			} catch (Exception ex) {

			}
		}
		// The first timer runs out the minutes to the next whole hour, also when under an hour
		// is left.
		viewHolder.counter = new MyCount(iMin * 60 * 1000, 60 * 1000,
				viewHolder);
		viewHolder.counter.start();


		String matchTitle = match.getTitle();
		
		Log.d("prm", match.getTitle());
		
		if (!matchTitle.equalsIgnoreCase(MATH_TITLE_TRESHHOLD)) {
			viewHolder.matchDate.setText(matchTitle);
		} else {
			viewHolder.matchDate.setText(" ");
		}

		// что за матч - домашний или в гостях

		if (match.getIsGuest().equals("0")) {
			AnjiApplication.lazyImageLoader.DisplayImage(ANJI_IMAGE_URL, null,
					viewHolder.homeTeamIcon);
			AnjiApplication.lazyImageLoader.DisplayImage(guestTeamIcon, null,
					viewHolder.guestteamIcon);

			viewHolder.homeTeamName.setText(ANJI_TEAM_NAME);
			viewHolder.guestTeamName.setText(guestTeamName);
			viewHolder.matchScoreHome.setText(homeTeamResult);
			viewHolder.matchScoreGuest.setText(guestTeamResult);
		} else {
			AnjiApplication.lazyImageLoader.DisplayImage(ANJI_IMAGE_URL, null,
					viewHolder.guestteamIcon);
			AnjiApplication.lazyImageLoader.DisplayImage(guestTeamIcon, null,
					viewHolder.homeTeamIcon);

			viewHolder.homeTeamName.setText(guestTeamName);
			viewHolder.guestTeamName.setText(ANJI_TEAM_NAME);

			viewHolder.matchScoreHome.setText(guestTeamResult);
			viewHolder.matchScoreGuest.setText(homeTeamResult);
		}

		String header = "";

		// Vector.get throws when position is past the end, for example after the early return in
		// updateHeaders. The row then shows no header.
		try {
			header = headers.get(position);
		} catch (Exception e) {
		}

		if (!header.equals("")) {
			if (showHeader) {
				viewHolder.layHeader.setVisibility(LinearLayout.VISIBLE);
				viewHolder.lblHeader.setText(header);
			} else {
				viewHolder.layHeader.setVisibility(LinearLayout.GONE);
			}
		} else {
			viewHolder.layHeader.setVisibility(LinearLayout.GONE);
			viewHolder.lblHeader.setText("");
		}

		// The banner view is hidden on every bind, whatever the banners entry is.
		viewHolder.imbMatchesBanner.setVisibility(ImageView.INVISIBLE);
		
		if (!showHeader) {
			viewHolder.layHeader.setVisibility(LinearLayout.GONE);
		}

		return convertView;

	}

	/**
	 * Running timers keep ticking; the flag only takes effect when a timer next reaches onFinish,
	 * which then starts no new hour.
	 */
	public void stop() {
		stop = true;
	}

	// Russian plural form of "day" for the given number
	private String lastDigitToWord(int digit) {
		StringBuilder sb = new StringBuilder();
		int lastFigure = digit % 10;
		// 11 to 14, also as the last two digits (111), always take "дней". Otherwise the last
		// digit decides: 21 gives "день", 22 gives "дня", 25 gives "дней". A negative count has a
		// negative last digit, matches no branch and gets no word.
		if (digit % 100 >= 11 && digit % 100 < 15) {
			sb.append(" дней");
		} else {
			if (lastFigure == 1) {
				sb.append(" день");
			}
			if (lastFigure > 1 && lastFigure < 5) {
				sb.append(" дня");
			}
			if (lastFigure == 0 || lastFigure >= 5) {
				sb.append(" дней");
			}
		}
		return sb.toString();
	}

	/**
	 * Walks the matches once, adding exactly one headers entry and one banners entry per match,
	 * and tracks the match nearest to now. A null or empty list returns early and keeps the
	 * previous headers, banners and currentMatch.
	 */
	private void updateHeaders() {
		if (contentItems == null || contentItems.size() <= 0) {
			return;
		} else {
			lastHeader = "";
			headers = new Vector<String>(contentItems.size());
			banners = new Vector<String>(contentItems.size());
			firstOver = true;
			firstWill = true;
			int pos = 0;
			long maxDiff = Long.MAX_VALUE;

			long currentDate = System.currentTimeMillis();

			for (Match match : contentItems) {
				String outDate = "";
				try {
					// A start date that fails to parse leaves outDate empty and is not considered
					// for currentMatch. An empty outDate at the start matches the initial
					// lastHeader, so it gets no header.
					SimpleDateFormat currentFormat = new SimpleDateFormat(
							"dd-MM-yyyy HH:mm:ss");
					Date matchDate = currentFormat.parse(match.getStartDate());
					SimpleDateFormat postFormater = new SimpleDateFormat(
							"MMMM, yyyy");
					outDate = postFormater.format(matchDate);

					// The distance is absolute, so a match 2 hours ago beats one 3 hours ahead.
					// Only a strictly smaller distance replaces the best, so on ties the earlier
					// position wins.
					long diffInMis = matchDate.getTime() - currentDate;
					if (diffInMis < 0) {
						diffInMis = diffInMis * -1;
					}
					if (maxDiff > diffInMis) {
						maxDiff = diffInMis;
						currentMatch = pos;
					}
				} catch (Exception e) {

				}
				String status = match.getStatus();

				// If the first match is already over, no match gets the "over" tag. Otherwise the
				// first over match after it does.
				if (status.equals("over") && banners.size() == 0) {
					firstOver = false;
				}

				if (status.equals("over") && firstOver) {
					firstOver = false;
					banners.add("over");
				} else if (status.equals("current") || status.equals("break")
						|| status.equals("active") || status.equals("ready")) {
					banners.add("current");
				} else {
					banners.add("");
				}

				// For three matches dated March, March and April, only the first and the third get
				// a header.
				if (!lastHeader.equals(outDate)) {
					lastHeader = outDate;

					// The text before the comma is the month name to convert; the comma and year
					// after it are kept as they are. Text without a comma, such as the empty
					// outDate of an unparsed date, is added unchanged.
					int coma = outDate.indexOf(',');

					if (coma > -1) {
						String beforeComa = outDate.substring(0, coma);
						String afterComa = outDate.substring(coma,
								outDate.length());
						String convertedMonth = monthConversionTable
								.get(beforeComa);
						if (convertedMonth != null
								&& convertedMonth.length() > 0) {
							headers.add(convertedMonth + afterComa);
						} else {
							headers.add(outDate);
						}
					} else {
						headers.add(outDate);
					}

				} else {
					headers.add("");
				}
				pos++;
			}
		}
	}

	/**
	 * Meaningful only after updateHeaders has run on a non-empty list; until then it is 0.
	 */
	public int getCurrentMatch() {
		return currentMatch;
	}

	/**
	 * Takes effect for rows bound after the next redraw; this method does not call
	 * notifyDataSetChanged itself.
	 */
	public void setHeaderVisible(boolean visible) {
		showHeader = visible;
	}
}
