package com.fendano.videotubedownloaderpro.vo;

/**
 * One download format of a video: its quality, its URL and its file type, such as mp4.
 */
public class Download {
	public String quality;
	public String url;
	public String type;

	/**
	 * No checks: any field may be null.
	 */
	public Download(String quality, String url, String type) {
		this.quality = quality;
		this.url = url;
		this.type = type;
	}
}
