/*
 * Bundles one match with its event list. The event list starts empty, while match stays null until
 * setMatch is called.
 */
package com.renmelio.data;

import java.util.Vector;

public class MatchUpdate 
{
	private Match match;
	
	private Vector<Event> events = new Vector<Event>();

	public Match getMatch() {
		return match;
	}

	public Vector<Event> getEvents() {
		return events;
	}

	public void setMatch(Match match) {
		this.match = match;
	}

	public void setEvents(Vector<Event> events) {
		this.events = events;
	}	
}
