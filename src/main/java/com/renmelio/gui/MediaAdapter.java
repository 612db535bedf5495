/*
 * Binds a list of media categories to rows that show a thumbnail, title, date, item count and view
 * count. getView reuses row views through a ViewHolder kept in the view tag and builds the count
 * texts with Russian plural forms. setContent swaps the list and the isPhoto flag together and
 * then refreshes the list. isPhoto decides whether the count reads as photos or as a plain number
 * of videos.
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
import com.renmelio.data.MediaCategory;

import java.util.List;
import java.util.Vector;

public class MediaAdapter extends BaseAdapter {

	/**
	 * Caches a row's child views on the row through setTag, so a recycled row skips findViewById.
	 */
	static class ViewHolder {
		ImageView imgIcon;
		TextView lblHeader;
		TextView lblTime;
		TextView lblCount;
		TextView lblViews;
	}

	private List<MediaCategory> contentItems = new Vector<MediaCategory>();

	private Context context;
	private LayoutInflater mInflater;
	private int itemResourceId;
	
	/**
	 * Russian forms for one, for a few (last digit 2 to 4) and for many, at indexes 0, 1 and 2 for
	 * getForm and getFormViews.
	 */
	private String[] pluralPhoto = {"фотография", "фотографии", "фотографий"};
	private String[] pluralViews = {"просмотр", "просмотра", "просмотров"};

	private boolean isPhoto = true;
	
	
	public MediaAdapter(Context context, List<MediaCategory> contentItems) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.itemResourceId = R.layout.media_item;
		// The list is kept by reference, so the caller and the adapter share it.
		this.contentItems = contentItems;
	}
	
	public void setContent(Vector<MediaCategory> contentItems, boolean isPhoto) {
		this.contentItems = contentItems;
		this.isPhoto = isPhoto;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as no rows.
		return (contentItems == null) ? 0 : (contentItems.size() > 0) ? contentItems.size() : 0;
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
		View holder = null;
		ViewHolder viewHolder;

		if (convertView == null) {
			holder = mInflater.inflate(itemResourceId, null);

			viewHolder = new ViewHolder();
			viewHolder.imgIcon = (ImageView) holder.findViewById(R.id.imgIcon);
			viewHolder.lblHeader = (TextView) holder.findViewById(R.id.lblHeader);
			viewHolder.lblTime = (TextView) holder.findViewById(R.id.lblTime);
			viewHolder.lblCount = (TextView) holder.findViewById(R.id.lblCount);
			viewHolder.lblViews = (TextView) holder.findViewById(R.id.lblViews);
			holder.setTag(viewHolder);
		} else {
			holder = convertView;
			viewHolder = (ViewHolder) holder.getTag();
		}

		MediaCategory category = contentItems.get(position);

		// отображение картинки
		AnjiApplication.lazyImageLoader.DisplayImage(category.getThumbnail(), null, viewHolder.imgIcon);

		viewHolder.lblHeader.setText(category.getTitle());
		viewHolder.lblTime.setText(category.getDate());

		int counts = category.getItems();
		String strCounts = "";

		// Photo mode gives text such as "21 фотография"; video mode gives "N видео" with no plural
		// change.
		if (isPhoto)
			strCounts = getForm(counts);
		else
			strCounts = Integer.toString(counts) + " видео";
		
		viewHolder.lblCount.setText(strCounts);
		
		int views = category.getViews();
		
		String strViews = getFormViews(views);
		viewHolder.lblViews.setText(strViews);
		return holder;
	}
	
	/**
	 * Picks the form from the last two digits. Values 11 to 19 take the many form; otherwise a
	 * last digit of 1 takes the first form, 2 to 4 the second and the rest the third. So 1, 3, 12
	 * and 22 give "фотография", "фотографии", "фотографий" and "фотографии". A negative input is
	 * printed as its absolute value.
	 */
	public String getForm(int digit) {
		// Outside photo mode it uses the view words, which makes it the same as getFormViews.
		String[] temp = isPhoto ? pluralPhoto : pluralViews;
		StringBuilder sb = new StringBuilder();
		
		if (digit < 0)
			digit = digit * (-1);
		
		int digitNew = digit % 100;
		sb.append(Integer.toString(digit));
		sb.append(" ");
		
		int lastFigure = digitNew % 10;
		
		if (digitNew > 10 && digitNew < 20) {
			sb.append(temp[2]);
		} 
		else {
			if (lastFigure == 1)
				sb.append(temp[0]);
			else if (lastFigure > 1 && lastFigure < 5) 
				sb.append(temp[1]);
			else 
				sb.append(temp[2]);
		}
		
		return sb.toString();
	}
	
	/**
	 * Same rule as getForm, but it always uses the view words: 101 gives "101 просмотр" and 14
	 * gives "14 просмотров".
	 */
	public String getFormViews(int digit) {
		StringBuilder sb = new StringBuilder();
		
		if (digit < 0)
			digit = digit * (-1);
		
		int digitNew = digit % 100;
		sb.append(Integer.toString(digit));
		sb.append(" ");
		
		int lastFigure = digitNew % 10;
		
		if (digitNew > 10 && digitNew < 20) {
			sb.append(pluralViews[2]);
		} 
		else {
			if (lastFigure == 1)
				sb.append(pluralViews[0]);
			else if (lastFigure > 1 && lastFigure < 5) 
				sb.append(pluralViews[1]);
			else 
				sb.append(pluralViews[2]);
		}
		
		return sb.toString();
	}
}
