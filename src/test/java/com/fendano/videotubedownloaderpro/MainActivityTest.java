/*
 * Drives the app end to end under Robolectric through MainActivity: search, paging, sorting, the
 * format dialog, the preview and downloads through the provider. Results arrive on other threads,
 * so each step polls with waitFor until the expected state appears. The helpers build on each
 * other: openDownloadDialog searches and then clicks the first result, and openDownloadList opens
 * the Downloads menu item and waits for the newest row.
 */
package com.fendano.videotubedownloaderpro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.fendano.videotubedownloaderpro.activity.MainActivity;
import com.fendano.videotubedownloaderpro.activity.VideoViewActivity;
import com.fendano.videotubedownloaderpro.util.YoutubeDownloader;
import com.lanvovio.providers.DownloadManager;
import com.lanvovio.providers.downloads.ui.DownloadList;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

/**
 * The app's jobs through MainActivity, against stubs/youtube.py.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * This is the URL given for the first format of the first result. The preview must play it,
	 * and downloaded files must match its bytes.
	 */
	static final String FIRST_FORMAT = "https://www.youtube.com/videoplayback?id=yt000000000&itag=22";
	MainActivity activity;
	RecyclerView grid;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		grid = (RecyclerView) activity.findViewById(R.id.rcv_list_video);
	}

	/**
	 * Each idleFor of 20 ms runs the main-thread tasks that are due, such as posted responses.
	 * After 10000 ms the assert fails with "timed out".
	 */
	static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Waits for both the item count and a laid-out child, since titles() and clicks read child
	 * views.
	 */
	void search(String keyword, int count) {
		((EditText) activity.findViewById(R.id.et_search)).setText(keyword);
		activity.findViewById(R.id.btn_search).performClick();
		waitFor(() -> grid.getCount() == count && grid.getChildCount() > 0);
	}

	/**
	 * Reads only the children currently laid out, not every item of the adapter.
	 */
	List<String> titles() {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < grid.getChildCount(); i++) {
			titles.add(text(grid.getChildAt(i), R.id.tv_title));
		}
		return titles;
	}

	Dialog openDownloadDialog() {
		search("music cat", 6);
		grid.getChildAt(0).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.lv_download_quality) != null);
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Robolectric records the started Intent instead of launching it, so the test builds
	 * DownloadList from it. Row 0 is the newest because the list sorts by _id DESC.
	 */
	ListView openDownloadList(int count, String status) {
		shadowOf(activity).clickMenuItem(R.id.action_list_download);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(DownloadList.class.getName(), intent.getComponent().getClassName());
		ListView list = Robolectric.buildActivity(DownloadList.class, intent).setup().get().getListView();
		waitFor(() -> list.getCount() == count && text(list.getAdapter().getView(0, null, list), android.R.id.text2).equals(status));
		return list;
	}

	@Test
	public void startShowsSearchScreenAndMenu() {
		assertTrue(activity.findViewById(R.id.et_search).isShown());
		assertTrue(activity.findViewById(R.id.btn_search).isShown());
		assertTrue(grid.isShown());
		Menu menu = new RoboMenu(activity);
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		assertEquals("Filter", menu.findItem(R.id.action_filter).getTitle());
		assertEquals("Downloads", menu.findItem(R.id.action_list_download).getTitle());
	}

	@Test
	public void searchShowsMatchingTitlesAndThumbnails() {
		search("Music cat", 6);
		assertEquals(Arrays.asList("Music Cat lesson 0", "Music Cat lesson 10", "Music Cat lesson 20", "Music Cat lesson 30",
				"Music Cat lesson 40", "Music Cat lesson 50"), titles());
		ImageView thumbnail = (ImageView) grid.getChildAt(0).findViewById(R.id.iv_thumnail);
		waitFor(() -> thumbnail.getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void lastRowLoadsNextPageUntilLastPage() {
		search("music", 25);
		ImageView thumbnail = (ImageView) grid.getChildAt(0).findViewById(R.id.iv_thumnail);
		waitFor(() -> thumbnail.getDrawable() instanceof BitmapDrawable);
		// Rebinding the first child to position 20 must clear its bitmap, so a reused row can't
		// keep another video's thumbnail.
		grid.getAdapter().getView(20, grid.getChildAt(0), grid);
		assertFalse(thumbnail.getDrawable() instanceof BitmapDrawable);
		// Selecting 24, the last of 25 rows, must load a further page, bringing the count to 30.
		// Selecting 29 afterwards must leave the number of shown dialogs unchanged.
		grid.setSelection(24);
		waitFor(() -> grid.getCount() == 30);
		int shown = ShadowDialog.getShownDialogs().size();
		grid.setSelection(29);
		waitFor(() -> grid.getLastVisiblePosition() == 29);
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void filterReordersTheSearch() {
		search("music", 25);
		shadowOf(activity).clickMenuItem(R.id.action_filter);
		ShadowDialog.getLatestDialog().findViewById(R.id.rb_title).performClick();
		// The reorder follows the dialog click, so the test waits for it before checking that the
		// visible titles are in string order.
		waitFor(() -> titles().get(1).equals("Music Cat lesson 10"));
		List<String> sorted = new ArrayList<String>(titles());
		sorted.sort(null);
		assertEquals(sorted, titles());
	}

	@Test
	public void punctuationOnlyKeywordSendsNothing() {
		((EditText) activity.findViewById(R.id.et_search)).setText("?!.");
		activity.findViewById(R.id.btn_search).performClick();
		// The keyword has no letters or digits, and no dialog may appear.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void videoShowsFormatsAndPreviewPlaysTheFirst() {
		Dialog dialog = openDownloadDialog();
		assertEquals("Music Cat lesson 0", text(dialog.getWindow().getDecorView(), R.id.tv_title));
		ListView formats = (ListView) dialog.findViewById(R.id.lv_download_quality);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < formats.getCount(); i++) {
			rows.add(((TextView) formats.getAdapter().getView(i, null, formats)).getText().toString());
		}
		// Each row is quality, then type, as ListDownloadAdapter writes it.
		assertEquals(Arrays.asList("HD720 mp4", "MEDIUM webm", "SMALL mp4"), rows);
		// The thumbnail starts VideoViewActivity, and its Intent must carry the first format's
		// title and URL.
		dialog.findViewById(R.id.iv_thumnail).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		VideoViewActivity preview = Robolectric.buildActivity(VideoViewActivity.class, intent).setup().get();
		assertEquals("Music Cat lesson 0", preview.getTitle());
		VideoView video = (VideoView) ((ViewGroup) preview.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(FIRST_FORMAT, shadowOf(video).getVideoURIString());
		assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
	}

	@Test
	public void unknownVideoHasNoFormats() throws Exception {
		// An unknown id gets a non-200 status, and the early return leaves videos empty.
		JSONObject answer = new YoutubeDownloader().getYouTubeVideoUri("nosuchvideo", 32);
		assertNotEquals(HttpURLConnection.HTTP_OK, answer.getInt("statusCode"));
		assertEquals(0, answer.getJSONArray("videos").length());
	}

	@Test
	public void formatDownloadsIntoPublicDownloadsAndIsListed() throws Exception {
		ListView formats = (ListView) openDownloadDialog().findViewById(R.id.lv_download_quality);
		// Row 0 is the first format, so its file must match the bytes of FIRST_FORMAT.
		formats.performItemClick(null, 0, 0);
		ListView list = openDownloadList(1, "done");
		// The name comes from the URL's last segment plus the extension of video/mp4.
		assertEquals("videoplayback.mp4", text(list.getAdapter().getView(0, null, list), android.R.id.text1));
		File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		byte[] format = new URL(FIRST_FORMAT).openStream().readAllBytes();
		assertArrayEquals(format, Files.readAllBytes(new File(downloads, "videoplayback.mp4").toPath()));
		// The same format again finds the name taken, so the newest row gets the -1 suffix.
		formats.performItemClick(null, 0, 0);
		waitFor(() -> list.getCount() == 2 && text(list.getAdapter().getView(0, null, list), android.R.id.text2).equals("done"));
		assertEquals("videoplayback-1.mp4", text(list.getAdapter().getView(0, null, list), android.R.id.text1));
		assertArrayEquals(format, Files.readAllBytes(new File(downloads, "videoplayback-1.mp4").toPath()));
	}

	@Test
	public void downloadThatAnswers404IsListedAsFailed() {
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse("https://www.youtube.com/videoplayback?id=nosuchvideo&itag=22"));
		// A sub_path of "/" puts the file directly in the public Downloads directory.
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/");
		request.setMimeType("video/mp4");
		new DownloadManager(activity.getContentResolver(), activity.getPackageName()).enqueue(request);
		// The URL answers 404, so the row must end as failed and not done.
		openDownloadList(1, "failed");
	}
}
