/*
 * Shows news categories as filter tabs and keeps the selection in a Vector of flags that runs
 * parallel to the list. setFocus selects one tab and clears the rest. setContent resets every flag
 * for the new list. getView styles each tab from its flag, so any change to the flags is followed
 * by notifyDataSetChanged.
 */
package com.renmelio.gui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renmelio.R;
import com.renmelio.data.NewsCategory;

import java.util.List;
import java.util.Vector;

public class NewsCategoryAdapter extends BaseAdapter {

	static class ViewHolder {
		TextView lblName;
	}

	private List<NewsCategory> contentItems = new Vector<NewsCategory>();
	/**
	 * One flag per position, filled by clearSelectedState with one more entry than there are
	 * items.
	 */
	private Vector<Boolean> selectedStates;

	private Context context;
	private LayoutInflater mInflater;
	private int itemResourceId;
	
	public NewsCategoryAdapter(Context context, List<NewsCategory> contentItems) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.itemResourceId = R.layout.news_filter_item;
		// Must not be null, because clearSelectedState below calls size() on it.
		this.contentItems = contentItems;
		selectedStates = new Vector<Boolean>();
		clearSelectedState();
	}

	public void setContent(Vector<NewsCategory> contentItems) {
		this.contentItems = contentItems;
		// Flags are reset because the old selection refers to positions in the previous list.
		clearSelectedState();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return contentItems.size();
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
			viewHolder.lblName = (TextView) holder.findViewById(R.id.lblName);
			holder.setTag(viewHolder);
		} else {
			holder = convertView;
			viewHolder = (ViewHolder) holder.getTag();
		}

		NewsCategory newsCategory = contentItems.get(position);
		viewHolder.lblName.setText(newsCategory.getName());
		
		// Both branches set the background and the text style, because a recycled tab may still
		// carry the other look.
		if (this.selectedStates.get(position).booleanValue()) {
			viewHolder.lblName.setBackgroundResource(R.drawable.news_nav_tab_selector);
			viewHolder.lblName.setTextAppearance(context, R.style.newsFilerTextSelected);
		}
		else			{
			viewHolder.lblName.setBackgroundResource(R.drawable.news_nav_tab_selector_tr);
			viewHolder.lblName.setTextAppearance(context, R.style.newsFilerText);
		}
		
		return holder;
	}
	
	private void clearSelectedState() {
		selectedStates.clear();
		
		// The loop runs to size inclusive, so the vector has size + 1 entries and setFocus accepts
		// positions 0 to size.
		for (int i = 0; i <= contentItems.size(); i++)
			selectedStates.add(new Boolean(false));
	}

	/**
	 * Single selection: all flags go false and then only position turns true; setFocus(2) on four
	 * tabs leaves only the third one highlighted after the refresh.
	 */
	public void setFocus(int position) {
		clearSelectedState();
		selectedStates.set(position, new Boolean(true));
		notifyDataSetChanged();
	}

}
