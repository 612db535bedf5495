/*
 * Serializable holder for one team's id, name and icon address.
 */
package com.renmelio.data;

import java.io.Serializable;

/**
 * The opponent of a match. Serializable so that Match can write it into a Parcel.
 */
public class Team implements Serializable
{
	/**
	 * An int that Goal.teamId is compared against, unlike TranslationEvent.teamId, which stays a
	 * string.
	 */
	private int id;
	private String name;
	private String icon;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
}
