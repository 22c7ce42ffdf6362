/*
 * Plain holder of a playlist's id, name, description, cover image and online flag.
 * PlaylistTable.queryDBAll fills it from each row's _id, title and image, a song-count description
 * and online set to false.
 */
package com.fenberen.mengwen.model;

/**
 * A user playlist: a local one (albumId is its _id in PlaylistTable) or an online album.
 */
public class PlaylistInfo {
	private int albumId;
	private String albumName;
	private String description;
	private String image;
	/**
	 * Defaults to false until setOnline is called.
	 */
	private boolean online;

	public int getAlbumId() {
		return albumId;
	}

	public void setAlbumId(int albumId) {
		this.albumId = albumId;
	}

	public String getAlbumName() {
		return albumName;
	}

	public void setAlbumName(String albumName) {
		this.albumName = albumName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public boolean isOnline() {
		return online;
	}

	public void setOnline(boolean online) {
		this.online = online;
	}
}
