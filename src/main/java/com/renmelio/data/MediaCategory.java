/*
 * Holds the descriptive values of one media category, each with a plain getter and setter that do
 * no checks or conversion. Dates stay unparsed strings. Tags start as an empty vector, and setTags
 * stores the caller's vector itself.
 */
package com.renmelio.data;

import java.util.Vector;

public class MediaCategory 
{
	private String id;
	private String title;
	private String date;
	private String dateOfCapture;
	/**
	 * items, views and preview are primitives, so when never set they read as 0, which cannot be
	 * told apart from a real zero.
	 */
	private int items;
	private int views;
	private int preview;
	private String type;
	/**
	 * Starts empty, so getTags returns null only if setTags was given null.
	 */
	private Vector<String> tags = new Vector<String>();	
	private String thumbnail;
	private String thumbnailHiRes;
	
	public String getId() {
		return id;
	}
	public String getTitle() {
		return title;
	}
	public String getDate() {
		return date;
	}
	public String getDateOfCapture() {
		return dateOfCapture;
	}
	public int getItems() {
		return items;
	}
	public int getViews() {
		return views;
	}
	public int getPreview() {
		return preview;
	}
	public String getType() {
		return type;
	}
	public Vector<String> getTags() {
		return tags;
	}
	public String getThumbnail() {
		return thumbnail;
	}
	public String getThumbnailHiRes() {
		return thumbnailHiRes;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public void setDateOfCapture(String dateOfCapture) {
		this.dateOfCapture = dateOfCapture;
	}
	public void setItems(int items) {
		this.items = items;
	}
	public void setViews(int views) {
		this.views = views;
	}
	public void setPreview(int preview) {
		this.preview = preview;
	}
	public void setType(String type) {
		this.type = type;
	}
	public void setTags(Vector<String> tags) {
		this.tags = tags;
	}
	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}
	public void setThumbnailHiRes(String thumbnailHiRes) {
		this.thumbnailHiRes = thumbnailHiRes;
	}	
}
