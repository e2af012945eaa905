package com.galtefen.model;

import android.content.Context;

import com.example.autolistview.utils.PhotoAlbum;
import com.example.autolistview.utils.PhotoImage;
import com.galtefen.hy88.Gl;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The user's photo albums on the portal. Every call is synchronous (Gl.sharedSyncClient(), which
 * shares the login cookies) and must run on a worker thread. Answers are {"state":bool,"info":...};
 * the writes need the login session.
 */
public class albumUtil {
	private static final String BASE = "http://api.portal.example/android/";
	private static final String SEC = "?sec=YOUR_API_SECRET";

	/** The user's albums (id, name, photo count); empty when they cannot be read. */
	public static List<PhotoAlbum> getphotoMenuList(Context context) {
		final List<PhotoAlbum> albums = new ArrayList<PhotoAlbum>();
		RequestParams params = new RequestParams();
		params.put("uid", User.shareInstance().getUid());
		JSONArray info = getInfo("albumlist.do", params);
		for (int i = 0; info != null && i < info.length(); i++) {
			JSONObject item = info.optJSONObject(i);
			if (item == null) {
				continue;
			}
			PhotoAlbum album = new PhotoAlbum();
			album.albumId = item.optString("album_id");
			album.albunName = item.optString("album_name");
			album.total = item.optInt("total");
			albums.add(album);
		}
		return albums;
	}

	/** Appends page (1-based, 16 photos a page) of the album's photos to list; false on failure. */
	public static boolean getPhotoList(String albumId, int page, final List<PhotoImage> list) {
		RequestParams params = new RequestParams();
		params.put("uid", User.shareInstance().getUid());
		params.put("album_id", albumId);
		params.put("page", page);
		JSONArray info = getInfo("photolist.do", params);
		if (info == null) {
			return false;
		}
		for (int i = 0; i < info.length(); i++) {
			JSONObject item = info.optJSONObject(i);
			if (item == null) {
				continue;
			}
			PhotoImage image = new PhotoImage();
			image.id = item.optString("id");
			image.imageBigUrl = item.optString("imageBigUrl");
			image.imageSmallUrl = item.optString("imageSmallUrl");
			image.imageName = item.optString("imageName");
			image.album_id = item.optString("album_id");
			list.add(image);
		}
		return true;
	}

	/** Uploads an image file into the album. */
	public static boolean saveFile(File file, String albumId) {
		RequestParams params = new RequestParams();
		params.put("uid", User.shareInstance().getUid());
		params.put("album_id", albumId);
		try {
			params.put("file", file, "image/jpeg");
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return post("uploadphoto.do", params);
	}

	/** Renames a photo. */
	public static boolean updatePhoto(String photoId, String name) {
		RequestParams params = new RequestParams();
		params.put("id", photoId);
		params.put("name", name);
		return post("updatephoto.do", params);
	}

	/** Moves a photo into another album. */
	public static boolean movePhoto(String photoId, String albumId) {
		RequestParams params = new RequestParams();
		params.put("id", photoId);
		params.put("album_id", albumId);
		return post("movephoto.do", params);
	}

	public static boolean deletePhoto(String photoId) {
		RequestParams params = new RequestParams();
		params.put("id", photoId);
		return post("delphoto.do", params);
	}

	private static SyncHttpClient client() {
		return Gl.sharedSyncClient();
	}

	/** GETs the call with params and answers its "info" array; null when "state" is false or the call fails. */
	private static JSONArray getInfo(String call, RequestParams params) {
		final JSONArray[] info = { null };
		client().get(BASE + call + SEC, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				info[0] = response.optBoolean("state") ? response.optJSONArray("info") : null;
			}
		});
		return info[0];
	}

	/** POSTs params to the call and answers its "state". */
	private static boolean post(String call, RequestParams params) {
		final boolean[] ok = { false };
		client().post(BASE + call + SEC, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				ok[0] = response.optBoolean("state");
			}
		});
		return ok[0];
	}
}
