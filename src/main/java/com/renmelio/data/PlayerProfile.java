/*
 * Holds the full profile of a player or coach together with that person's match history as
 * PlayerMatchStats rows. Unlike Player, it is not Serializable, so it cannot travel through
 * writeSerializable.
 */
package com.renmelio.data;

import java.util.Vector;

/**
 * Profile of a player or a coach, cached as JSON by ApiManager. Age, height and weight are strings
 * as received. playedMatches starts empty, since the parser adds to it.
 */
public class PlayerProfile 
{
	private int id;
	/**
	 * Kept as strings, so they may hold units or be empty, as received.
	 */
	private String number;
	private String type;
	private String name;
	private String age;
	private String height;
	private String weight;
	private String country;
	/**
	 * Spelled contryFlag in the field and both accessors; a rename has to change all three
	 * together.
	 */
	private String contryFlag;
	private String photo;
	/**
	 * team_type is a string, kept apart from type, which holds the person's role.
	 */
	private String team_type;
	private String biography;
	private String birthday;
	private String post;
	/**
	 * There is no setter, so the Vector lives as long as the profile, and rows are added by
	 * calling add on the Vector that getPlayedMatches returns.
	 */
	private Vector<PlayerMatchStats> playedMatches = new Vector<PlayerMatchStats>();
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getNumber() {
		return number;
	}
	public void setNumber(String number) {
		this.number = number;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getAge() {
		return age;
	}
	public void setAge(String age) {
		this.age = age;
	}
	public String getHeight() {
		return height;
	}
	public void setHeight(String height) {
		this.height = height;
	}
	public String getWeight() {
		return weight;
	}
	public void setWeight(String weight) {
		this.weight = weight;
	}
	public String getCountry() {
		return country;
	}
	public void setCountry(String country) {
		this.country = country;
	}
	public String getContryFlag() {
		return contryFlag;
	}
	public void setContryFlag(String contryFlag) {
		this.contryFlag = contryFlag;
	}
	public String getPhoto() {
		return photo;
	}
	public void setPhoto(String photo) {
		this.photo = photo;
	}
	public String getTeam_type() {
		return team_type;
	}
	public void setTeam_type(String team_type) {
		this.team_type = team_type;
	}
	public String getBiography() {
		return biography;
	}
	public void setBiography(String biography) {
		this.biography = biography;
	}
	public String getBirthday() {
		return birthday;
	}
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
	public String getPost() {
		return post;
	}
	public void setPost(String post) {
		this.post = post;
	}
	public Vector<PlayerMatchStats> getPlayedMatches() {
		return playedMatches;
	}
}
