/*
 * Feeds a Gallery with one view per Player, showing the player's name, number and photo. Item
 * views are inflated from R.layout.player once and then recycled. A ViewHolder is kept in each
 * view's tag, so later binds skip the findViewById lookups. setContent keeps the given list itself
 * and tells the gallery to redraw.
 */
package com.renmelio.gui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.renmelio.R;
import com.renmelio.core.AnjiApplication;
import com.renmelio.data.Player;

import java.util.List;
import java.util.Vector;

public class GalleryController extends BaseAdapter {

	protected Context context;
	/**
	 * The constructor replaces this with the caller's list, which may be null. A null list gives
	 * getCount 0, but getItem and getView index into it directly.
	 */
	private List<Player> contentItems = new Vector<Player>();
	protected LayoutInflater mInflater;
	protected int itemResourceId;
	private Gallery.LayoutParams coverParams;

	public GalleryController(Context context, List<Player> list,
			Gallery.LayoutParams coverParams) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		itemResourceId = R.layout.player;

		this.contentItems = list;
		this.coverParams = coverParams;
	}

	public void setContent(List<Player> items) {
		this.contentItems = items;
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
		// Ids are plain positions, so an item's id changes whenever the list is reordered or
		// replaced.
		return position;
	}

	static class ViewHolder {
		TextView lblName;
		ImageView imgPlayer;
		TextView numberPlayer;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;

		// A null convertView means there is no view to recycle, so one is inflated and its
		// children are cached in a new ViewHolder. Otherwise the holder stored in the tag earlier
		// is reused.
		if (convertView == null) {
			convertView = mInflater.inflate(itemResourceId, null);

			// Inflating with a null parent drops the layout's own root params, so without coverParams the
			// item gets the default params of its parent.
			if (coverParams != null) {
				convertView.setLayoutParams(coverParams);
			}
			viewHolder = new ViewHolder();

			viewHolder.lblName = (TextView) convertView
					.findViewById(R.id.lblPlayer);
			viewHolder.imgPlayer = (ImageView) convertView
					.findViewById(R.id.imgPlayer);

			viewHolder.numberPlayer = (TextView) convertView
					.findViewById(R.id.numberPlayer);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Player data = contentItems.get(position);

		// Every field is set again on each bind, because a recycled view still shows the previous
		// player.
		viewHolder.lblName.setSingleLine();
		viewHolder.lblName.setText(data.getName());
		viewHolder.numberPlayer.setText(data.getNumber());

		// The application-wide lazyImageLoader is handed the recycled ImageView on every bind, so
		// the image target follows the view and not the player.
		AnjiApplication.lazyImageLoader.DisplayImage(data.getPhoto(), null,
				viewHolder.imgPlayer);
		return convertView;

	}
}
