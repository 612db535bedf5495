/*
 * Holds one row of a standings table. Every value except the integer position is kept as a string,
 * and each has a plain getter and setter with no parsing or validation.
 */
package com.renmelio.data;

public class TableRow 
{
	private int position;
	private String arrowIcon;
	private String teamName;
	private String teamIcon;
	/**
	 * A string rather than a boolean, so callers receive the raw text and must decide themselves
	 * which values mean highlighted.
	 */
	private String isHighlighted;
	private String tolalPlayCountl;
	private String winCount;
	private String defeatCount;
	private String drawCount;
	private String balls;	
	private String points;
	
	/**
	 * Returns 0 when never set, since position is a primitive int.
	 */
	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public String getArrowIcon() {
		return arrowIcon;
	}

	public void setArrowIcon(String arrowIcon) {
		this.arrowIcon = arrowIcon;
	}

	public String getTeamName() {
		return teamName;
	}

	public void setTeamName(String teamName) {
		this.teamName = teamName;
	}

	public String getTeamIcon() {
		return teamIcon;
	}

	public void setTeamIcon(String teamIcon) {
		this.teamIcon = teamIcon;
	}

	/**
	 * Named like a boolean getter but returns String, so JavaBeans-style tools that only treat
	 * boolean is-methods as getters will not see it as a property.
	 */
	public String isHighlighted() {
		return isHighlighted;
	}

	public void setHighlighted(String isHighlighted) {
		this.isHighlighted = isHighlighted;
	}

	public String getTolalPlayCountl() {
		return tolalPlayCountl;
	}

	public void setTolalPlayCountl(String tolalPlayCountl) {
		this.tolalPlayCountl = tolalPlayCountl;
	}

	public String getWinCount() {
		return winCount;
	}

	public void setWinCount(String winCount) {
		this.winCount = winCount;
	}

	public String getDefeatCount() {
		return defeatCount;
	}

	public void setDefeatCount(String defeatCount) {
		this.defeatCount = defeatCount;
	}
	
	public String getDrawCount() {
		return drawCount;
	}
	
	public void setDrawCount(String drawCount) {
		this.drawCount = drawCount;
	}

	public String getBalls() {
		return balls;
	}

	public void setBalls(String balls) {
		this.balls = balls;
	}

	public String getPoints() {
		return points;
	}

	public void setPoints(String points) {
		this.points = points;
	}
	
}
