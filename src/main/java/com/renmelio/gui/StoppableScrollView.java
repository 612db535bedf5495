package com.renmelio.gui;

/**
 * Lets a holder turn scrolling of a view on and off.
 */
public interface StoppableScrollView {

	public void allowScrolling();
	
	public void stopScrolling();
	
	public boolean isScrollingAllowed();
	
}
