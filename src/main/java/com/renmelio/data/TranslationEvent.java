/*
 * Holds one timeline row: a team id, a time and the players involved, plus three flags that only
 * steer how the row is drawn.
 */
package com.renmelio.data;

import java.util.Vector;

/**
 * One row of the match timeline. teamId stays the server's string. left tells on which side the
 * row's players are drawn, eaven marks every second row for striping.
 */
public class TranslationEvent 
{
	private String teamId;
	private String time;
	/**
	 * Has no setter; players are added through the Vector that getPlayers returns, and it is never
	 * null.
	 */
	private Vector<Player> players = new Vector<Player>();
	/**
	 * Set apart from left, so which side a row is drawn on need not follow the home team.
	 */
	private boolean atHome;
	private boolean left;
	private boolean eaven;
	
	public String getTeamId() {
		return teamId;
	}
	public void setTeamId(String teamId) {
		this.teamId = teamId;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public Vector<Player> getPlayers() {
		return players;
	}
	public boolean isAtHome() {
		return atHome;
	}
	public void setAtHome(boolean atHome) {
		this.atHome = atHome;
	}
	public boolean isLeft() {
		return left;
	}
	public void setLeft(boolean left) {
		this.left = left;
	}
	public boolean isEaven() {
		return eaven;
	}
	public void setEaven(boolean eaven) {
		this.eaven = eaven;
	}
}
