package com.fendano.videotubedownloaderpro.util;

import android.net.Uri;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the download formats of a video from YouTube's video info.
 */
public class YoutubeDownloader {

	/**
	 * Answers statusCode, the HTTP status of the video info, and videos, the quality, url and type
	 * of each format it lists; timeout is in seconds, for connecting and for reading.
	 */
	public JSONObject getYouTubeVideoUri(String youtubeId, int timeout) throws IOException, JSONException {
		HttpURLConnection connection = (HttpURLConnection) new URL("https://www.youtube.com/get_video_info?video_id=" + youtubeId).openConnection();
		// Seconds to milliseconds: 32 gives 32000. A negative timeout throws
		// IllegalArgumentException.
		connection.setConnectTimeout(timeout * 1000);
		connection.setReadTimeout(timeout * 1000);
		JSONArray videos = new JSONArray();
		// getResponseCode connects and sends the request; the next call gives the same code
		// without sending again.
		JSONObject result = new JSONObject().put("statusCode", connection.getResponseCode()).put("videos", videos);
		if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
			return result;
		}
		// The delimiter \A makes next() return the whole body as one token; an empty body throws
		// NoSuchElementException.
		String info = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
		// The "?" prefix lets Uri parse the body as a query string and decode its values.
		String streams = Uri.parse("?" + info).getQueryParameter("url_encoded_fmt_stream_map");
		for (String stream : streams.split(",")) {
			// Each entry of the map is itself a query string holding quality, url and type.
			Uri format = Uri.parse("?" + stream);
			videos.put(new JSONObject()
					.put("quality", format.getQueryParameter("quality"))
					.put("url", format.getQueryParameter("url"))
					.put("type", format.getQueryParameter("type")));
		}
		return result;
	}
}
