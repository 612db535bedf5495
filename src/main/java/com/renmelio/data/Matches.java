/*
 * Keeps matches split into a main list and a youth list. The constructor replaces the null
 * initialisers with empty vectors, so a getter returns null only after a setter was given null.
 */
package com.renmelio.data;

import java.util.Vector;

public class Matches
{
	private Vector<Match> mainMatches = null;
	private Vector<Match> youthMatches = null;
	
	public Matches()
	{
		mainMatches = new Vector<Match>();
		youthMatches = new Vector<Match>();
	}

	public Vector<Match> getMainMatches() {
		return mainMatches;
	}

	public Vector<Match> getYouthMatches() {
		return youthMatches;
	}

	public void setMainMatches(Vector<Match> manMatches) {
		this.mainMatches = manMatches;
	}

	public void setYouthMatches(Vector<Match> youthMatches) {
		this.youthMatches = youthMatches;
	}	
}
