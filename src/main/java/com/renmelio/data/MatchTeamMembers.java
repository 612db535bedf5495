/*
 * Pairs a team id with a player list for two main teams and two youth teams. It declares no
 * methods, so its private fields are reachable only through reflection.
 */
package com.renmelio.data;

import java.util.Vector;

public class MatchTeamMembers 
{
	private int firstTeamId;
	private Vector<Player> firstTeamPlayers = new Vector<Player>();
	
	private int secondTeamId;
	private Vector<Player> secondTeamPlayers = new Vector<Player>();
	
	private int firstYouthTeamId;
	private Vector<Player> firstYouthTeamPlayers = new Vector<Player>();
	
	private int secondYouthTeamId;
	private Vector<Player> secondYouthTeamPlayers = new Vector<Player>();
}
