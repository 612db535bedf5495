/*
 * Serializable holder for one news entry; the two ids are ints, and every other value stays the
 * string received, with no checks in the setters.
 */
package com.renmelio.data;

import java.io.Serializable;

/**
 * One news entry. datePublished stays the server's string ("dd-MM-yyyy HH:mm:ss Z"); callers parse
 * it themselves.
 */
public class NewsItem implements Serializable
{
	private int id;
	private int categoryId;
	private String datePublished;
	/**
	 * Address of the full article at its source, kept apart from imageUrl, the picture shown with
	 * the item.
	 */
	private String sourceUrl;
	private String title;
	/**
	 * Two forms of the body: a short plain summary and an HTML text, which a caller must render as
	 * HTML rather than show as is.
	 */
	private String shortDesc;
	private String htmlDesc;
	private String imageUrl;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getCategoryId() {
		return categoryId;
	}
	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}
	public String getDatePublished() {
		return datePublished;
	}
	public void setDatePublished(String datePublished) {
		this.datePublished = datePublished;
	}
	public String getSourceUrl() {
		return sourceUrl;
	}
	public void setSourceUrl(String sourceUrl) {
		this.sourceUrl = sourceUrl;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getShortDesc() {
		return shortDesc;
	}
	public void setShortDesc(String shortDesc) {
		this.shortDesc = shortDesc;
	}
	public String getHtmlDesc() {
		return htmlDesc;
	}
	public void setHtmlDesc(String htmlDesc) {
		this.htmlDesc = htmlDesc;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}
