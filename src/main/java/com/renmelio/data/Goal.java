/*
 * Plain serializable holder for one goal; Match puts a Vector of these into a Parcel through
 * writeSerializable, so this type and every field it holds must stay serializable.
 */
package com.renmelio.data;

import java.io.Serializable;

/**
 * One goal of a match. teamId is compared with the club's id as an int, while the player's id and
 * number and the minutes stay strings as received.
 */
public class Goal implements Serializable
{
	private int id;
	/**
	 * A string, so a value that is not a plain number is kept as received and must be parsed by
	 * any caller that computes with it.
	 */
	private String minutes;
	private int teamId;
	private String playerId;
	private String playerName;
	private String playerNumber;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getMinutes() {
		return minutes;
	}
	public void setMinutes(String minutes) {
		this.minutes = minutes;
	}
	public int getTeamId() {
		return teamId;
	}
	public void setTeamId(int teamId) {
		this.teamId = teamId;
	}
	public String getPlayerId() {
		return playerId;
	}
	public void setPlayerId(String playerId) {
		this.playerId = playerId;
	}
	public String getPlayerName() {
		return playerName;
	}
	public void setPlayerName(String playerName) {
		this.playerName = playerName;
	}
	public String getPlayerNumber() {
		return playerNumber;
	}
	public void setPlayerNumber(String playerNumber) {
		this.playerNumber = playerNumber;
	}
}
