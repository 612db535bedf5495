/*
 * Immutable row of the "more" menu: both values are fixed by the constructor, and there are no
 * setters.
 */
package com.renmelio.data;

/**
 * One row of the "more" menu: its text and the id of its icon drawable.
 */
public class MoreItem 
{
	private String name;
	/**
	 * Handed to setCompoundDrawablesWithIntrinsicBounds by MoreAdapter, where 0 means no icon.
	 */
	private int drawableId;
	
	public MoreItem(String name, int drawableId)
	{
		this.name = name;
		this.drawableId = drawableId;
	}
	
	public String getName() {
		return name;
	}
	public int getDrawableId() {
		return drawableId;
	}
}
