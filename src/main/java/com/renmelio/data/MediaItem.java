/*
 * Serializable holder for one photo or video entry, with the ids of its parent gallery and its
 * image and video addresses kept as strings.
 */
package com.renmelio.data;

import java.io.Serializable;
import java.util.Vector;

/**
 * One photo or video of a media gallery. The id is a string; loadGallery parses it to sort. tags
 * starts empty, since the parser adds to it.
 */
public class MediaItem implements Serializable
{
	private String id;
	private String title;
	private String parentgalId;
	private String parentGalTitle;
	private String photoUrl;
	private String videoUrl;
	/**
	 * Starts as an empty Vector, so getTags returns null only after setTags(null); the Vector is
	 * handed out directly, so adding to it changes this item.
	 */
	private Vector<String> tags = new Vector<String>();
	private String thumbnail;
	/**
	 * A second thumbnail address kept beside thumbnail, so a caller can choose between the two per
	 * view.
	 */
	private String thumbnailHires;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setParentgalId(String parentgalId) {
		this.parentgalId = parentgalId;
	}
	public void setParentGalTitle(String parentGalTitle) {
		this.parentGalTitle = parentGalTitle;
	}
	public String getPhotoUrl() {
		return photoUrl;
	}
	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}
	public String getVideoUrl() {
		return videoUrl;
	}
	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}
	public Vector<String> getTags() {
		return tags;
	}
	public void setTags(Vector<String> tags) {
		this.tags = tags;
	}
	public String getThumbnail() {
		return thumbnail;
	}
	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}
	public String getThumbnailHires() {
		return thumbnailHires;
	}
	public void setThumbnailHires(String thumbnailHires) {
		this.thumbnailHires = thumbnailHires;
	}
}
