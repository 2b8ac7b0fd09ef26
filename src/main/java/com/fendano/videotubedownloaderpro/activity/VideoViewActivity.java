package com.fendano.videotubedownloaderpro.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

/**
 * Previews a format: shows the title that the download dialog puts as "tileMovie" and plays
 * "urlMovie".
 */
public class VideoViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The key is spelled "tileMovie"; the sender must use the same spelling, or the title is
		// null.
		setTitle(getIntent().getStringExtra("tileMovie"));
		VideoView videoView = new VideoView(this);
		setContentView(videoView);
		videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("urlMovie")));
		// start may come before the video is prepared; VideoView begins playing once it is.
		videoView.start();
	}
}
