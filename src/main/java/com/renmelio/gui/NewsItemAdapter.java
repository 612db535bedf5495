/*
 * Binds a list of NewsItem objects to rows of the news_item layout, showing the image, title,
 * short description and a reformatted publish date. It also keeps one Boolean flag per row to mark
 * a single selected row. setFocus clears every flag, sets one and refreshes the list, and getView
 * picks the row background from that flag. The constructor and setContent rebuild the flags
 * whenever the list is replaced, so a new list drops any selection. Row views are recycled through
 * a ViewHolder stored as the view's tag.
 */
package com.renmelio.gui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renmelio.R;
import com.renmelio.core.AnjiApplication;
import com.renmelio.data.NewsItem;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Vector;

public class NewsItemAdapter extends BaseAdapter {
	private Context context;
	private List<NewsItem> contentItems = new Vector<NewsItem>();
	/**
	 * Selection flags indexed like contentItems; rebuilt by clearSelectedState and reset, read by
	 * getView to choose a background.
	 */
	private Vector<Boolean> selectedStates;
	private int itemResourceId;

	private LayoutInflater mInflater;

	public NewsItemAdapter(Context c, List<NewsItem> contentItems) {
		context = c;
		mInflater = LayoutInflater.from(c);
		itemResourceId = R.layout.news_item;
		this.contentItems = contentItems;
		this.selectedStates = new Vector<Boolean>();
		// With a null list the flag vector stays empty until setContent or reset fills it.
		if (contentItems != null)
			clearSelectedState();
		
	}

	public void setContent(Vector<NewsItem> contentItems) {
		this.contentItems = contentItems;
		clearSelectedState();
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
			holder.layNewsItemBg = (LinearLayout) convertView
					.findViewById(R.id.layNewsItemBg);
			holder.imgIcon = (ImageView) convertView.findViewById(R.id.imgIcon);
			holder.lblHeader = (TextView) convertView
					.findViewById(R.id.lblHeader);
			holder.lblDesc = (TextView) convertView.findViewById(R.id.lblDesc);
			holder.lblTime = (TextView) convertView.findViewById(R.id.lblTime);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		NewsItem newsItem = contentItems.get(position);
		
		AnjiApplication.lazyImageLoader.DisplayImage(newsItem.getImageUrl(), null,
				holder.imgIcon);

		holder.lblHeader.setText(newsItem.getTitle());
		String desc = newsItem.getShortDesc();
		holder.lblDesc.setText(desc);
		String time = newsItem.getDatePublished();
		
		// The publish string is parsed as day-month-year with time and zone offset, then shown as
		// day, full month name and year, with the month name taken from the default locale.
		try {
			SimpleDateFormat currentFormat = new SimpleDateFormat(
					"dd-MM-yyyy HH:mm:ss Z");
			Date publishedDate = currentFormat.parse(time);
			SimpleDateFormat postFormater = new SimpleDateFormat(
					"dd MMMM yyyy");
			String outDate = postFormater.format(publishedDate);
			holder.lblTime.setText(outDate);
		} catch (Exception ex) {
			// a recycled row must not keep the previous item's date
			holder.lblTime.setText("");
		}
		
		// The flag vector must hold at least position + 1 entries; only the row marked by setFocus
		// gets news_item_bg, and every other row gets gradient_bg.
		if (selectedStates.get(position).booleanValue()) {
			holder.layNewsItemBg.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.news_item_bg));

		} else {
			holder.layNewsItemBg.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.gradient_bg));
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView imgIcon;
		TextView lblHeader;
		TextView lblDesc;
		TextView lblTime;
		LinearLayout layNewsItemBg;

	}

	/**
	 * Replaces the flags with contentItems.size() + 1 false values, so a list of 3 items gets 4
	 * flags.
	 */
	private void clearSelectedState() {
		selectedStates = new Vector<Boolean>();
		for (int i = 0; i <= contentItems.size(); i++) {
			selectedStates.add(new Boolean(false));
		}
	}
	
	/**
	 * Builds value + 1 false flags whatever the current list holds, and does not call
	 * notifyDataSetChanged, so visible rows keep their backgrounds until they are next bound.
	 */
	public void reset(int value) {
		selectedStates = new Vector<Boolean>();
		for (int i = 0; i <= value; i++) {
			selectedStates.add(new Boolean(false));
		}
	}
	
	/**
	 * Clears every flag first so that at most one row is selected, then marks this position and
	 * asks the list to rebind its rows; position must lie between 0 and contentItems.size() or
	 * Vector.set throws.
	 */
	public void setFocus(int position) {
		clearSelectedState();
		selectedStates.set(position, new Boolean(true));
		notifyDataSetChanged();
	}
}
