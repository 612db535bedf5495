/*
 * Serializable holder for one player or coach; being Serializable, it can travel inside serialized
 * objects such as the players of a TranslationEvent.
 */
package com.renmelio.data;

import java.io.Serializable;

/**
 * A player or a coach. The number is kept as a string, and type is the position
 * (goalkeeper, fullback, halfback, forward).
 */
public class Player implements Serializable
{
	private int id;
	private String number;
	private String type;
	private String name;
	private String photo;
	/**
	 * A string that is set apart from type, so a coach can carry a post while players carry a
	 * position.
	 */
	private String post;
	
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
	public String getPhoto() {
		return photo;
	}
	public void setPhoto(String photo) {
		this.photo = photo;
	}
	public String getPost() {
		return post;
	}
	public void setPost(String post) {
		this.post = post;
	}
}
