/*
 * Shows one row per PlayerMatchStats: the match date, both teams with icons and the score, the
 * match title and the player's per-match counters. The player's own team always appears under a
 * fixed name and image, and getIsGuest decides whether it fills the home side or the guest side.
 * The opponent fills the other side, and the two halves of the score are ordered to match. Rows
 * are recycled through a ViewHolder kept in the view's tag.
 */
package com.renmelio.gui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renmelio.R;
import com.renmelio.core.AnjiApplication;
import com.renmelio.data.PlayerMatchStats;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Vector;

public class PlayerStatsAdapter extends BaseAdapter {
	/**
	 * Icon shown for the player's own team in every row, on whichever side that team played.
	 */
	private static String ANJI_IMAGE_URL = "http://club-media.example/media/command/0fb0351a1e41373c56a4e47ad071c97f.png"; 
	/**
	 * Display name used for the player's own team in place of any name from the data.
	 */
	private static String ANJI_TEAM_NAME = "Команда"; 
			
	private Context context;
	private List<PlayerMatchStats> contentItems = new Vector<PlayerMatchStats>();
	private int itemResourceId;

	private LayoutInflater mInflater;

	public PlayerStatsAdapter(Context c, List<PlayerMatchStats> contentItems) {
		context = c;
		mInflater = LayoutInflater.from(c);
		itemResourceId = R.layout.player_stat_item;
		this.contentItems = contentItems;
	}

	public void setContent(Vector<PlayerMatchStats> contentItems) {
		this.contentItems = contentItems;
		notifyDataSetChanged();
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(itemResourceId, null);
			holder = new ViewHolder();

			holder.homeTeamIcon = (ImageView) convertView.findViewById(R.id.imgHomeTeamIcon);
			holder.guestteamIcon = (ImageView) convertView.findViewById(R.id.imgGuestTeamIcon);
			holder.homeTeamName = (TextView) convertView.findViewById(R.id.lblHomeTeamName);
			holder.guestTeamName = (TextView) convertView.findViewById(R.id.lblGuestTeamName);
			holder.matchDate = (TextView) convertView.findViewById(R.id.lblMatchDate);
			holder.matchScore = (TextView) convertView.findViewById(R.id.lblMatchScore);
			holder.matchDesc = (TextView) convertView.findViewById(R.id.lblMatchTitle);
			holder.playTime = (TextView) convertView.findViewById(R.id.lblPlayTime);
            holder.goals = (TextView) convertView.findViewById(R.id.lblGoals);
            holder.penalties = (TextView) convertView.findViewById(R.id.lblPenalties);
            holder.penaltiesMissed = (TextView) convertView.findViewById(R.id.lblPenaltiesMissed);
            holder.yellowCards = (TextView) convertView.findViewById(R.id.lblYellowCards);
            holder.redCards = (TextView) convertView.findViewById(R.id.lblRedCards);
            
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		 
		PlayerMatchStats matchStat = contentItems.get(position);
		String homeTeamResult = matchStat.getCurrentTeamResult();
		String guestTeamResult = matchStat.getOpponentTeamResult();
		String guestTeamIcon = matchStat.getOpponentTeam().getIcon();
		String guestTeamName = matchStat.getOpponentTeam().getName();
		String matchDate = matchStat.getDate();
		// Starts as the raw string, so a date that fails to parse as dd-MM-yyyy is still shown
		// unchanged; a parsed date is shown with the month name spelled out in the default locale.
		String outDate = matchDate;
		try {
            SimpleDateFormat currentFormat = new SimpleDateFormat("dd-MM-yyyy");
            Date currentDate = currentFormat.parse(matchDate);
            SimpleDateFormat postFormater = new SimpleDateFormat("dd MMMM yyyy");
            outDate = postFormater.format(currentDate);
        } catch (Exception ignored) {                      
        }

		holder.matchDate.setText(outDate);
		
		// A getIsGuest value of "0" puts the own team on the home side, and any other value
		// mirrors icons, names and score; a null value throws here.
		if (matchStat.getIsGuest().equals("0")) {
			AnjiApplication.lazyImageLoader.DisplayImage(ANJI_IMAGE_URL,
					null, holder.homeTeamIcon);
			AnjiApplication.lazyImageLoader.DisplayImage(guestTeamIcon,
					null, holder.guestteamIcon);
	
			holder.homeTeamName.setText(ANJI_TEAM_NAME);
			holder.guestTeamName.setText(guestTeamName);
			// The home side comes first, so an own result of 2 and an opponent result of 1 reads
			// "2 : 1".
			String result = homeTeamResult + " : " + guestTeamResult;
			holder.matchScore.setText(result);
			holder.matchDesc.setText(matchStat.getTitle());
		} else {
			AnjiApplication.lazyImageLoader.DisplayImage(ANJI_IMAGE_URL,
					null, holder.guestteamIcon);
			AnjiApplication.lazyImageLoader.DisplayImage(guestTeamIcon,
					null, holder.homeTeamIcon);
	
			holder.homeTeamName.setText(guestTeamName);
			holder.guestTeamName.setText(ANJI_TEAM_NAME);
			
			// When the own team was the guest, the opponent's result leads: own 2 and opponent 1
			// reads "1 : 2", which keeps the score lined up with the swapped names.
			String result = guestTeamResult + " : " + homeTeamResult;
			holder.matchScore.setText(result);
			holder.matchDesc.setText(matchStat.getTitle());
		}
		// These counters are written exactly as the getters return them, with no formatting,
		// whichever side the team played on.
		holder.playTime.setText(matchStat.getPlayedTime());
		holder.goals.setText(matchStat.getGrayBalls());
		holder.penalties.setText(matchStat.getBlueBalls());
		holder.penaltiesMissed.setText(matchStat.getRedBalls());
		holder.yellowCards.setText(matchStat.getYellowCards());
		holder.redCards.setText(matchStat.getRedCards());
		
		
		return convertView;
	}

	static class ViewHolder {
		 ImageView homeTeamIcon;
		 ImageView guestteamIcon;
		 TextView homeTeamName;
		 TextView guestTeamName;
		 TextView matchScore;
		 TextView matchDate;
		 TextView matchDesc;
		 TextView playTime;
		 TextView goals;
		 TextView penalties;
		 TextView penaltiesMissed;
		 TextView yellowCards;
		 TextView redCards;
	}

}
