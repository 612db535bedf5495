/*
 * Backs a vertical timeline of match events. Each row shows the event time and a background chosen
 * by the event's isEaven flag. The event's players are stacked on the left or the right anchor,
 * depending on isLeft. Row frames are recycled through a ViewHolder. The player rows inside the
 * anchors are cleared and inflated again from the left or right template on every getView call,
 * through addView.
 */
package com.renmelio.gui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renmelio.R;
import com.renmelio.core.AnjiApplication;
import com.renmelio.core.ApiManager;
import com.renmelio.data.Player;
import com.renmelio.data.TranslationEvent;

import java.util.List;
import java.util.Vector;

public class GraphAdapter extends BaseAdapter {

	private Context context;

	/**
	 * Held by reference, not copied. A null list makes getCount return 0.
	 */
	protected List<TranslationEvent> contentItems = new Vector<TranslationEvent>();
	private LayoutInflater mInflater;
	private int itemResourceId;
	private int leftTemplate;
	private int rightTemplate;

	public GraphAdapter(Context context, List<TranslationEvent> contentItems) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		itemResourceId = R.layout.match_graph_item;
		leftTemplate = R.layout.match_graph_left_player;
		rightTemplate = R.layout.match_graph_right_player;
		this.contentItems = contentItems;
	}

	/**
	 * Accepts only a Vector, while the constructor takes any List. Both replace the list held, but
	 * only this one triggers a redraw.
	 */
	public void setContent(Vector<TranslationEvent> matchEvents) {
		this.contentItems = matchEvents;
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

	static class ViewHolder {
		LinearLayout layGraphBg;
		LinearLayout layGraphLeftAnchor;
		LinearLayout layGraphRghtAnchor;
		TextView lblGraphTime;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;

		if (convertView == null) {
			convertView = mInflater.inflate(itemResourceId, null);
			viewHolder = new ViewHolder();
			viewHolder.layGraphBg = (LinearLayout) convertView
					.findViewById(R.id.layGraphBg);
			viewHolder.layGraphLeftAnchor = (LinearLayout) convertView
					.findViewById(R.id.layGraphLeftAnchor);
			viewHolder.layGraphRghtAnchor = (LinearLayout) convertView
					.findViewById(R.id.layGraphRghtAnchor);
			viewHolder.lblGraphTime = (TextView) convertView
					.findViewById(R.id.lblGraphTime);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		TranslationEvent data = contentItems.get(position);

		// Both branches set a background, because a recycled row may still carry the one from its
		// previous event.
		if (data.isEaven()) {
			viewHolder.layGraphBg.setBackgroundResource(R.drawable.gradient_bg_2);
		} else {
			viewHolder.layGraphBg.setBackgroundColor(Color.WHITE);
		}

		viewHolder.lblGraphTime.setText(data.getTime());

		boolean isLeft = data.isLeft();

		// Every team id other than ApiManager.ANJI_ID marks its players with the guest icon.
		// getTeamId must not return null.
		boolean changeColor = false;

		if (!data.getTeamId().equals(ApiManager.ANJI_ID)) {
			changeColor = true;
		}

		// A recycled row still holds the player views of the event it showed before, so both
		// anchors are emptied first. Then only the anchor chosen by isLeft is filled.
		viewHolder.layGraphLeftAnchor.removeAllViews();
		viewHolder.layGraphRghtAnchor.removeAllViews();
		for (Player player : data.getPlayers()) {
			if (isLeft) {
				addView(viewHolder.layGraphLeftAnchor, leftTemplate, player,
						changeColor);
			} else {
				addView(viewHolder.layGraphRghtAnchor, rightTemplate, player,
						changeColor);
			}
		}

		return convertView;

	}

	/**
	 * Inflates one player row from the given template and fills in the name and number. It swaps
	 * in the guest icon when changeColor is set, loads the photo into imgPlayerIcon and appends
	 * the row to frameContent. Each call inflates a new view, so an event with three players costs
	 * three inflations on every bind.
	 */
	protected void addView(LinearLayout frameContent, int resource, Player player,
			boolean changeColor) {
		String name = player.getName();
		String number = player.getNumber();

		Drawable guestIcon = context.getResources().getDrawable(
				R.drawable.matches_guest_player_icon);

		View contentView = inflateView(resource);
		// The template is inflated without a parent, so these params make each row fill the
		// anchor's width and size its height to its content.
		contentView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		TextView playerName = (TextView) contentView
				.findViewById(R.id.lblPlayerName);
		TextView playerNumber = (TextView) contentView
				.findViewById(R.id.lblPlayerNumber);
		ImageView playerColor = (ImageView) contentView
				.findViewById(R.id.imgPlayerColor);
		ImageView typeIcon = (ImageView) contentView
				.findViewById(R.id.imgPlayerIcon);
		playerName.setText(name);
		playerNumber.setText(number);

		// When changeColor is false, imgPlayerColor keeps whatever the freshly inflated template
		// shows.
		if (changeColor) {
			playerColor.setImageDrawable(guestIcon);
		}
		AnjiApplication.lazyImageLoader.DisplayImage(player.getPhoto(), null,
				typeIcon);
		frameContent.addView(contentView);
	}

	/**
	 * No root is passed, so the template's own root layout params are dropped; addView sets them
	 * instead.
	 */
	private View inflateView(int resource) {
		return mInflater.inflate(resource, null);
	}
}
