/*
 * Holds one player's id, last name and number, plus a type string, with no methods.
 */
package com.renmelio.data;

public class SheduleEventItem
{
	private int playerId;
	private String type;
	private String lastName;
	private String playerNumber;
}
