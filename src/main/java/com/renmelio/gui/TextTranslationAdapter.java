/*
 * Lists match events as rows of the translation_item layout, each with the event's time, its
 * description text and an icon loaded from the event's URL. setContent swaps in a new event list
 * and refreshes the list, and a null list shows no rows. Row views are reused through a ViewHolder
 * kept in each view's tag.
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
import com.renmelio.data.Event;

import java.util.List;
import java.util.Vector;

public class TextTranslationAdapter extends BaseAdapter {
    /**
     * The constructor always overwrites this value, so the list in use is the one passed in, which
     * may be null.
     */
    protected List<Event> contentItems = new Vector<>();
    private Context context;
    private LayoutInflater mInflater;
    private int itemResourceId;

    public TextTranslationAdapter(Context c, List<Event> contentItems) {
        context = c;
        mInflater = LayoutInflater.from(c);
        itemResourceId = R.layout.translation_item;

        this.contentItems = contentItems;
    }

	public void setContent(Vector<Event> matchEvents) {
		this.contentItems = matchEvents;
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

			holder.imgEventIcon = (ImageView) convertView.findViewById(R.id.imgEventIcon);
			holder.lblEventTime = (TextView) convertView.findViewById(R.id.lblEventTime);
			holder.lblComment = (TextView) convertView.findViewById(R.id.lblEventComment);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The list view asks only for positions below getCount, so position indexes the current
		// contentItems directly.
		Event event = contentItems.get(position);

		holder.lblEventTime.setText(event.getTime());
		holder.lblComment.setText(event.getDescription());

		// The icon is requested again on every bind, recycled rows included, and no placeholder
		// drawable is passed.
		AnjiApplication.lazyImageLoader.DisplayImage(event.getUrl(),
				null, holder.imgEventIcon);

		return convertView;
	}

	static class ViewHolder {
		 ImageView imgEventIcon;
		 TextView lblEventTime;
		 TextView lblComment;
	}


}
