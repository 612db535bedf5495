/*
 * Plain holder for one commentary entry, with every value except the int id kept as the string
 * received.
 */
package com.renmelio.data;

/**
 * One entry of a match's text commentary. url is the address of the event's icon.
 */
public class Event 
{
	private int id;
	private String type;
	private String description;
	/**
	 * Kept as the server's string; nothing here parses or checks it.
	 */
	private String time;
	private String url;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
}
