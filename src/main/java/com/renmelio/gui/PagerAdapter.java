/*
 * Feeds Match objects to a ViewPager as MatcherFragment pages, and recreates the existing pages
 * after a data change until the last page has been built once. needUpdate starts true, getItem
 * clears it when it creates the final position, and setNeedUpdate can raise it again to force
 * fresh fragments on the next refresh.
 */
package com.renmelio.gui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.renmelio.data.Match;

import java.util.Vector;

public class PagerAdapter extends FragmentStatePagerAdapter {
	private Vector<Match> contentItems;
	  
	 private boolean needUpdate = true;

	public PagerAdapter(FragmentManager fm) {
		super(fm);	
	}
	
	public void setItems(Vector<Match> contentItems) {			 
		this.contentItems = contentItems;			
		notifyDataSetChanged();
	}

	@Override
	public Fragment getItem(int position) {
		Match match = contentItems.get(position);
		
		if (position == contentItems.size() - 1) {
			needUpdate = false;
		}
		return MatcherFragment.getInstance(match);
	}
	
	@Override
    public int getItemPosition(Object object){
        // POSITION_NONE makes the pager drop each page and request it again, while
        // POSITION_UNCHANGED keeps the fragments it already holds.
        return needUpdate ? POSITION_NONE : POSITION_UNCHANGED;
    }

	@Override
	public int getCount() {
		return contentItems != null ? contentItems.size() : 0;
	}
	
	public boolean isNeedUpdate() {
		return needUpdate;
	}
	
	public void setNeedUpdate(boolean needUpdate) {
		this.needUpdate = needUpdate;
	}
	


}
