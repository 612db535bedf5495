/*
 * Renders league table rows: the place, team logo and name, games, draws, wins, defeats, balls and
 * points from each TableRow. A row whose isHighlighted value is "1" gets black text and the
 * highlight background, and every other row gets gray text and a white background. Binding a
 * highlighted row also records its table place in focusPosition, which callers read through
 * getFocusPosition. The gray colour and both backgrounds are loaded once in the constructor and
 * reused for every row, and row views are recycled through a ViewHolder in each view's tag.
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
import com.renmelio.data.TableRow;

import java.util.List;
import java.util.Vector;

public class TableListAdapter extends BaseAdapter {
	private Context context;
	protected List<TableRow> contentItems = new Vector<TableRow>();
	private int itemResourceId;
	private int grayColor;
	private Drawable highlightBackground;
	private Drawable whiteBackground;
	private LayoutInflater mInflater;

	/**
	 * Holds the table place of the last highlighted row bound by getView, not a list index, and
	 * stays 0 until such a row has been drawn.
	 */
	private int focusPosition = 0;
	public TableListAdapter(Context c, List<TableRow> contentItems) {
		context = c;
		mInflater = LayoutInflater.from(c);
		itemResourceId = R.layout.table_list_item;
		grayColor = c.getResources().getColor(R.color.gray);
		highlightBackground = c.getResources().getDrawable(R.drawable.home_tab_marker_2);
		whiteBackground = c.getResources().getDrawable(R.drawable.white_bg);

		this.contentItems = contentItems;
	}

	public void setContent(Vector<TableRow> contentItems) {
		this.contentItems = contentItems;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return contentItems != null && contentItems.size() > 0 ? contentItems
				.size() : 0;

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

			holder.layListItem = (LinearLayout) convertView
					.findViewById(R.id.layListItem);
			holder.lblPlace = (TextView) convertView
					.findViewById(R.id.lblPlace);
			holder.imgLogo = (ImageView) convertView
					.findViewById(R.id.imgLogo);
			holder.lblTeam = (TextView) convertView.findViewById(R.id.lblTeam);
			holder.lblGames = (TextView) convertView
					.findViewById(R.id.lblGames);
			holder.lblDraw = (TextView) convertView.findViewById(R.id.lblDraw);
			holder.lblWin = (TextView) convertView.findViewById(R.id.lblWin);
			holder.lblLoose = (TextView) convertView
					.findViewById(R.id.lblLoose);
			holder.lblBalls = (TextView) convertView
					.findViewById(R.id.lblBalls);
			holder.lblPoints = (TextView) convertView
					.findViewById(R.id.lblPoints);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		TableRow row = contentItems.get(position);

		// getPosition returns an int, and it is converted to text because setText(int) would treat
		// the number as a string resource id.
		holder.lblPlace.setText(Integer.toString(row.getPosition()));
		// The logo_blank drawable goes to the loader as its second argument, where the other
		// adapters pass null.
		AnjiApplication.lazyImageLoader.DisplayImage(row.getTeamIcon(), context.getResources().getDrawable(R.drawable.logo_blank),
				holder.imgLogo);

		holder.lblTeam.setText(row.getTeamName());
		holder.lblGames.setText(row.getTolalPlayCountl());
		holder.lblDraw.setText(row.getDrawCount());
		holder.lblWin.setText(row.getWinCount());
		holder.lblLoose.setText(row.getDefeatCount());
		holder.lblBalls.setText(row.getBalls());
		holder.lblPoints.setText(row.getPoints());

		// The flag is compared as a string, so only exactly "1" highlights a row; a null value
		// throws.
		if (row.isHighlighted().equals("1")) {
			holder.lblPlace.setTextColor(Color.BLACK);
			holder.lblTeam.setTextColor(Color.BLACK);
			holder.lblGames.setTextColor(Color.BLACK);
			holder.lblDraw.setTextColor(Color.BLACK);
			holder.lblWin.setTextColor(Color.BLACK);
			holder.lblLoose.setTextColor(Color.BLACK);
			holder.lblBalls.setTextColor(Color.BLACK);
			holder.lblPoints.setTextColor(Color.BLACK);
			holder.layListItem.setBackgroundDrawable(highlightBackground);
			// This is set only when a highlighted row is bound, so the value depends on which rows
			// the list has drawn so far.
			focusPosition = row.getPosition();
		} else {
			// a recycled row may still have the highlighted row's black text
			holder.lblPlace.setTextColor(grayColor);
			holder.lblTeam.setTextColor(grayColor);
			holder.lblGames.setTextColor(grayColor);
			holder.lblDraw.setTextColor(grayColor);
			holder.lblWin.setTextColor(grayColor);
			holder.lblLoose.setTextColor(grayColor);
			holder.lblBalls.setTextColor(grayColor);
			holder.lblPoints.setTextColor(grayColor);
			holder.layListItem.setBackgroundDrawable(whiteBackground);
		}

		return convertView;
	}

	/**
	 * Returns the last recorded highlighted place, or 0 if no highlighted row has been drawn yet,
	 * as is the case before the list first lays out.
	 */
	public int getFocusPosition() {
		return focusPosition;
	}
	
	static class ViewHolder {
		ImageView imgLogo;
		TextView lblPlace;
		TextView lblTeam;
		TextView lblGames;
		TextView lblDraw;
		TextView lblWin;
		TextView lblLoose;
		TextView lblBalls;
		TextView lblPoints;
		LinearLayout layListItem;
	}
}
