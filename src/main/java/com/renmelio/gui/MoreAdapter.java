/*
 * Adapts a Vector of MoreItem to a list: each row is a single TextView built in code, with the
 * item's drawable drawn to the left of its name through compound drawables.
 */
package com.renmelio.gui;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renmelio.data.MoreItem;

import java.util.Vector;

/**
 * Adapter for the "more" menu. Each row is a single TextView built in code: the item's name with
 * its icon on the left.
 */
public class MoreAdapter extends BaseAdapter
{
	private Context context;
	private Vector<MoreItem> contentItems;

	public MoreAdapter(Context context, Vector<MoreItem> contentItems)
	{
		this.context = context;
		this.contentItems = contentItems;
	}

	@Override
	public int getCount()
	{
		// A null Vector counts as empty, so the list shows nothing instead of failing on getCount.
		return contentItems == null ? 0 : contentItems.size();
	}

	@Override
	public Object getItem(int position)
	{
		return contentItems.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The position doubles as the id, so ids shift when the Vector changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		TextView row;
		// Any TextView handed back is reused, since all rows share this one shape.
		if (convertView instanceof TextView)
		{
			row = (TextView) convertView;
		}
		else
		{
			// 10 dp turned into pixels for the screen's density, used for both the padding and the
			// gap between icon and text.
			int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
					context.getResources().getDisplayMetrics());
			row = new TextView(context);
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setPadding(padding, padding, padding, padding);
			row.setCompoundDrawablePadding(padding);
			row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		}

		MoreItem item = contentItems.get(position);
		row.setText(item.getName());
		// Set on every call, since a reused row still shows the icon of the item it held before; 0
		// for the other three sides clears them.
		row.setCompoundDrawablesWithIntrinsicBounds(item.getDrawableId(), 0, 0, 0);
		return row;
	}
}
