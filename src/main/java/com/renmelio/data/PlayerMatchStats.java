/*
 * Holds one row of a player's match history: the match, the opponent as a Team and the player's
 * figures in it.
 */
package com.renmelio.data;

/**
 * One match in a player's statistics. All counts are strings as received, and date is
 * "dd-MM-yyyy".
 */
public class PlayerMatchStats 
{
	private int id;
	private String title;
	/**
	 * Has only a day and no time or zone, unlike Match.startDate, so it needs its own parse
	 * pattern.
	 */
	private String date;
	/**
	 * Strings, so an empty or non-numeric value passes through unchanged; parse before summing,
	 * and handle the failure.
	 */
	private String playedTime;
	private String grayBalls;
	private String redBalls;
	private String blueBalls;
	private String yellowCards;
	private String redCards;
	/**
	 * Kept as the received string, as in Match, rather than as a boolean.
	 */
	private String isGuest;
	/**
	 * The two sides' scores stay separate strings; which one belongs to the player's club is fixed
	 * by these names, not by isGuest.
	 */
	private String currentTeamResult;
	private String opponentTeamResult;
	private Team opponentTeam;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getPlayedTime() {
		return playedTime;
	}
	public void setPlayedTime(String playedTime) {
		this.playedTime = playedTime;
	}
	public String getGrayBalls() {
		return grayBalls;
	}
	public void setGrayBalls(String grayBalls) {
		this.grayBalls = grayBalls;
	}
	public String getRedBalls() {
		return redBalls;
	}
	public void setRedBalls(String redBalls) {
		this.redBalls = redBalls;
	}
	public String getBlueBalls() {
		return blueBalls;
	}
	public void setBlueBalls(String blueBalls) {
		this.blueBalls = blueBalls;
	}
	public String getYellowCards() {
		return yellowCards;
	}
	public void setYellowCards(String yellowCards) {
		this.yellowCards = yellowCards;
	}
	public String getRedCards() {
		return redCards;
	}
	public void setRedCards(String redCards) {
		this.redCards = redCards;
	}
	public String getIsGuest() {
		return isGuest;
	}
	public void setIsGuest(String isGuest) {
		this.isGuest = isGuest;
	}
	public String getCurrentTeamResult() {
		return currentTeamResult;
	}
	public void setCurrentTeamResult(String currentTeamResult) {
		this.currentTeamResult = currentTeamResult;
	}
	public String getOpponentTeamResult() {
		return opponentTeamResult;
	}
	public void setOpponentTeamResult(String opponentTeamResult) {
		this.opponentTeamResult = opponentTeamResult;
	}
	public Team getOpponentTeam() {
		return opponentTeam;
	}
	public void setOpponentTeam(Team opponentTeam) {
		this.opponentTeam = opponentTeam;
	}
}
