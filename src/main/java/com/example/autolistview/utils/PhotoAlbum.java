package com.example.autolistview.utils;

import java.io.Serializable;

/**
 * One of the user's server-side photo albums, as albumUtil.getphotoMenuList reads it: id, name
 * (the field keeps its "albun" spelling, which callers use) and number of photos.
 */
public class PhotoAlbum implements Serializable {
	public String albumId;
	public String albunName;
	public int total;

	public String getAlbumId() {
		return albumId;
	}

	public String getAlbunName() {
		return albunName;
	}

	public int getTotal() {
		return total;
	}
}
