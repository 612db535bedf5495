/*
 * Pairs a match list with a position in it. The index stays -1 until setIndex is called, and
 * setMatches keeps the caller's vector itself.
 */
package com.renmelio.data;

import java.util.Vector;

public class CurrentMatches 
{
	Vector<Match> matches = new Vector<Match>();
	int index = -1;
	
	public Vector<Match> getMatches() {
		return matches;
	}
	
	public int getIndex() {
		return index;
	}
	
	public void setMatches(Vector<Match> matches) {
		this.matches = matches;
	}
	
	public void setIndex(int index) {
		this.index = index;
	}
}
