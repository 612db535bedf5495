/*
 * Groups the players of one match into four lists: a main list and a backup list for each of two
 * teams. Each list starts empty, not null. The setters replace the stored reference, so anyone
 * holding a list from a getter can change what this object holds.
 */
package com.renmelio.data;

import java.util.Vector;

public class MatchPlayers 
{
	private Vector<Player> firstTeamMain = new Vector<Player>();
	private Vector<Player> firstTeamBackup = new Vector<Player>();
	
	private Vector<Player> secondTeamMain = new Vector<Player>();
	private Vector<Player> secondTeamBackup = new Vector<Player>();
	
	public Vector<Player> getFirstTeamMain() {
		return firstTeamMain;
	}
	public void setFirstTeamMain(Vector<Player> firstTeamMain) {
		this.firstTeamMain = firstTeamMain;
	}
	public Vector<Player> getFirstTeamBackup() {
		return firstTeamBackup;
	}
	public void setFirstTeamBackup(Vector<Player> firstTeamBackup) {
		this.firstTeamBackup = firstTeamBackup;
	}
	public Vector<Player> getSecondTeamMain() {
		return secondTeamMain;
	}
	public void setSecondTeamMain(Vector<Player> secondTeamMain) {
		this.secondTeamMain = secondTeamMain;
	}
	public Vector<Player> getSecondTeamBackup() {
		return secondTeamBackup;
	}
	public void setSecondTeamBackup(Vector<Player> secondTeamBackup) {
		this.secondTeamBackup = secondTeamBackup;
	}	
}
