package com.fendano.videotubedownloaderpro.vo;

/**
 * One search result: the YouTube id, which also names its thumbnail, and the title.
 */
public class Video {
	public String youtube_id;
	public String title;

	/**
	 * No checks: either field may be null.
	 */
	public Video(String youtube_id, String title) {
		this.youtube_id = youtube_id;
		this.title = title;
	}
}
