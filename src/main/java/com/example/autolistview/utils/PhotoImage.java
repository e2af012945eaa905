/*
 * Serializable holder for one image: its id, large and small image URLs, display name and the id
 * of the album it belongs to. Being Serializable lets it travel in an Intent extra or a Bundle.
 * The fields are public and also have plain getters and setters.
 */
package com.example.autolistview.utils;

import java.io.Serializable;

public class PhotoImage implements Serializable{
	public String id;
	public String imageBigUrl;
	public String imageSmallUrl;
	public String imageName;
	public String  album_id;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getImageBigUrl() {
		return imageBigUrl;
	}
	public void setImageBigUrl(String imageBigUrl) {
		this.imageBigUrl = imageBigUrl;
	}
	public String getImageSmallUrl() {
		return imageSmallUrl;
	}
	public void setImageSmallUrl(String imageSmallUrl) {
		this.imageSmallUrl = imageSmallUrl;
	}
	public String getImageName() {
		return imageName;
	}
	public void setImageName(String imageName) {
		this.imageName = imageName;
	}
	public String getAlbum_id() {
		return album_id;
	}
	public void setAlbum_id(String album_id) {
		this.album_id = album_id;
	}
	
}
