/*
 * Searches YouTube through the Data API v3 search endpoint and shows the results in a two-column
 * grid, loading another page each time the last item is bound. A search starts from either the
 * search button or a new sort order in the filter dialog. Both paths clean the keyword, clear the
 * list and the paging state, and request the first page. Tapping a video looks up its formats on a
 * background thread through YoutubeDownloader and fills the shared downloads list. A dialog then
 * lists those formats, and picking one enqueues it in the download manager and shows an
 * interstitial ad.
 */
package com.fendano.videotubedownloaderpro.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.lanvovio.providers.DownloadManager;
import com.lanvovio.providers.downloads.ui.DownloadList;
import com.fendano.videotubedownloaderpro.R;
import com.fendano.videotubedownloaderpro.activity.VideoViewActivity;
import com.fendano.videotubedownloaderpro.adapter.ListDownloadAdapter;
import com.fendano.videotubedownloaderpro.adapter.ListVideoAdapter;
import com.fendano.videotubedownloaderpro.application.VideoDownloaderApplication;
import com.fendano.videotubedownloaderpro.util.YoutubeDownloader;
import com.fendano.videotubedownloaderpro.vo.Download;
import com.fendano.videotubedownloaderpro.vo.Video;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchVideoFragment extends Fragment {
	EditText et_search;
	ImageButton btn_search;
	RecyclerView rcv_list_video;
	RecyclerView.LayoutManager layoutManager;
	ArrayList<Video> videos;
	ListVideoAdapter listVideoAdapter;
	/**
	 * Empty means the first page. After each response it holds the API's nextPageToken, or empty
	 * when none came back.
	 */
	String pageToken;
	/**
	 * Set once a response has no next page token, which stops the last-item listener from
	 * requesting more.
	 */
	boolean isLast;
	/**
	 * Query values sent with every search. Only order changes, through the filter dialog.
	 */
	String keyword = "", type = "video", order = "relevance", key = "YOUR_YOUTUBE_API_KEY";
	int maxResults = 25;
	Dialog dialog_download_video, dialog_filter_video;
	ImageView iv_thumnail;
	TextView tv_title;
	ListView lv_download_quality;
	/**
	 * Shared by the format lookup task, the download dialog's adapter and its click handlers, and
	 * cleared before each lookup.
	 */
	ArrayList<Download> downloads = new ArrayList<Download>();
	ListDownloadAdapter listDownloadAdapter;

	DownloadManager mDownloadManager;
	InterstitialAd interstitialAdDownload;
	RadioGroup rg_filter;
	private YoutubeDownloader youtubeDownloader = new YoutubeDownloader();


	public SearchVideoFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_search_video, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Needs the hosting activity's content resolver and package name, so it is built here
		// rather than in a field initializer, where getActivity() would still be null.
		mDownloadManager = new DownloadManager(getActivity().getContentResolver(),getActivity().getPackageName());
		// Loaded ahead of time so an ad can be ready by the time the first format is picked.
		interstitialAdDownload = iniAds(R.string.inter_download);
		rcv_list_video = (RecyclerView) view.findViewById(R.id.rcv_list_video);
		et_search = (EditText) view.findViewById(R.id.et_search);
		btn_search = (ImageButton) view.findViewById(R.id.btn_search);

		layoutManager = new GridLayoutManager(getActivity(), 2);
		videos = new ArrayList<Video>();
		// The adapter holds this same list object, so later adds and clears show up after
		// notifyDataSetChanged.
		listVideoAdapter = new ListVideoAdapter(getActivity(), rcv_list_video, videos);
		rcv_list_video.setLayoutManager(layoutManager);
		rcv_list_video.setAdapter(listVideoAdapter);
		// The dialogs and listDownloadAdapter have to exist before a tap runs the listeners that
		// are set up next.
		createDownloadDialog();
		createFilterDialog();
		createListener();

		// Lets this fragment receive onOptionsItemSelected for the filter and download-list menu
		// items.
		setHasOptionsMenu(true);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The two menu items handled here return true; any other item gets the superclass result.
		boolean flag = true;

		if(item.getItemId() == R.id.action_filter){
			dialog_filter_video.show();
		}
		else if(item.getItemId() == R.id.action_list_download){
			showDownloadList();
		}
		else
			flag = super.onOptionsItemSelected(item);
		return flag;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	private void createListener() {
		btn_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				keyword = et_search.getText().toString();
				// Strips punctuation and symbols, then turns spaces into %20. For example, "cats &
				// dogs!" becomes "cats  dogs" and then "cats%20%20dogs".
				keyword = keyword.replaceAll("[`!@#$%^&*()_+\\[\\];',./\n~{}:\"<>?=]", "");
				keyword = keyword.replace(" ", "%20");
				// Text that is empty after cleaning sends no request and keeps the current
				// results.
				if(!keyword.equals("")){
					videos.clear();
					// Resetting the paging state makes the new search start over at the first
					// page.
					pageToken = "";
					isLast = false;
					getDataFromYT(keyword, type, order, pageToken, maxResults, key);
				}
				
			}
		});
		
		listVideoAdapter.setOnLastItemListener(new ListVideoAdapter.OnLastItemListener() {
			
			@Override
			public void onLastItem() {
				// Once the last page has arrived, binding the final item no longer fetches
				// anything.
				if(!isLast)
					getDataFromYT(keyword, type, order, pageToken, maxResults, key);
			}
		});
		
		listVideoAdapter.setOnItemClickListener(new ListVideoAdapter.OnItemClickListener() {
			
			@Override
			public void onItemClick(View v, int position) {
				// Old formats are cleared first so the dialog lists only this video's formats.
				downloads.clear();
				loadListDownload(videos.get(position).title,videos.get(position).youtube_id);
			}
		});
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void getDataFromYT(String keyword, String type, String order, String pageToken, int maxResults, String key) {
		// The modal progress dialog blocks further taps until the response or error listener
		// dismisses it.
		final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "Please wait ...", "Loading data ...", true);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		String api = "https://www.googleapis.com/youtube/v3/search?";
		
		// Values are joined as they are. For example, keyword cats with an empty token gives
		// ...&pageToken=&maxResults=25&q=cats.
		JsonObjectRequest request = new JsonObjectRequest(
				Request.Method.GET, 
				api + 
				"key=" + key +
				"&type=" + type + 
				"&part=snippet,id" +
				"&order=" + order + 
				"&pageToken=" + pageToken + 
				"&maxResults=" + maxResults + 
				"&q=" + keyword, 
				null, 
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						JSONArray jsonArray = null;
						try {
							jsonArray = response.getJSONArray("items");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						for(int i = 0; i < jsonArray.length(); i++){
							JSONObject jsonObject = null;
							try {
								jsonObject = jsonArray.getJSONObject(i);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							JSONObject jsonId = null;
							try {
								jsonId = jsonObject.getJSONObject("id");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							String videoId = "";
							try {
								// A missing videoId or title is logged and leaves an empty string
								// in the Video.
								videoId = jsonId.getString("videoId");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							JSONObject jsonSnippet = null;
							try {
								jsonSnippet = jsonObject.getJSONObject("snippet");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							String title = "";
							try {
								title = jsonSnippet.getString("title");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
							// Results are appended, so each later page extends the same list.
							videos.add(new Video(videoId, title));
						}
						listVideoAdapter.notifyDataSetChanged();
						
						// a missing next page token means this was the last page
						try {
							SearchVideoFragment.this.pageToken = response.getString("nextPageToken");
						} catch (JSONException e) {
							SearchVideoFragment.this.pageToken = "";
						}
						Log.d("YOUTUBE_TOKEN", SearchVideoFragment.this.pageToken);
						if(SearchVideoFragment.this.pageToken.equals("")) {
							Log.d("YOUTUBE_TOKEN", "END");
							isLast = true;
						}
						progressDialog.dismiss();
					}
				}, 
				new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// After an error only the dialog closes. The list, pageToken and isLast
						// stay unchanged, so binding the last item again retries the same page.
						progressDialog.dismiss();
					}
				});
		
		// Goes on the application's shared Volley queue, which delivers both listeners on the main
		// thread.
		VideoDownloaderApplication.getQueue().add(request);
		
	}

	private void createDownloadDialog() {
		dialog_download_video = new Dialog(getActivity(),android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
		dialog_download_video.setContentView(R.layout.dialog_download_video);
		iv_thumnail = (ImageView) dialog_download_video.findViewById(R.id.iv_thumnail);
		tv_title = (TextView) dialog_download_video.findViewById(R.id.tv_title);
		lv_download_quality = (ListView) dialog_download_video.findViewById(R.id.lv_download_quality);
		listDownloadAdapter = new ListDownloadAdapter(getActivity(), downloads);
		lv_download_quality.setAdapter(listDownloadAdapter);
		dialog_download_video.setCanceledOnTouchOutside(true);
		// Plays the first listed format in VideoViewActivity. With no formats the tap does
		// nothing.
		iv_thumnail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(), VideoViewActivity.class);
				Bundle b = new Bundle();
				b.putString("tileMovie", tv_title.getText() + "");
				if (downloads.size() > 0) {
					b.putString("urlMovie",downloads.get(0).url);
				} else if (downloads.size() == 0) {
					return;
				}
				intent.putExtras(b);
				startActivity(intent);
			}
		});
		lv_download_quality.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// The format's type is mapped to a MIME type through the platform table; for
				// example, mp4 gives video/mp4.
				startDownload(downloads.get(position).url,MimeTypeMap.getSingleton().getMimeTypeFromExtension(downloads.get(position).type));
				Log.d("urlYoutube",downloads.get(position).url);
				displayAds(interstitialAdDownload);
				// A new ad starts loading after each pick, so the next pick has its own.
				interstitialAdDownload = iniAds(R.string.inter_download);
			}
		});
	}
	
	/**
	 * Reuses the single download dialog and resets the title and placeholder before the new
	 * thumbnail loads.
	 */
	private void showDownloadDialog(String title, String youtube_id) {
		tv_title.setText(title);
		iv_thumnail.setImageResource(R.drawable.thumbnail);
		VideoDownloaderApplication.getImageLoader().get("http://img.youtube.com/vi/" + youtube_id + "/sddefault.jpg", new ImageLoader.ImageListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				
			}
			
			@Override
			public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
				if(response.getBitmap() != null) {
					iv_thumnail.setImageBitmap(response.getBitmap());
				}
			}
		});
		dialog_download_video.show();
	}

	/**
	 * The lookup runs off the main thread. The progress dialog opens in onPreExecute and the
	 * result is handled in onPostExecute, and both of those run on the main thread.
	 */
	private void loadListDownload(final String title,final String youtubeId){
		new AsyncTask<Void, Void, Void>(){

			ProgressDialog dialog;
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				dialog = ProgressDialog.show(getActivity(), "Please wait ...", "Loading data ...", true);
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			}

			@Override
			protected Void doInBackground(Void... voids) {
				try {
					// Only a statusCode of HttpURLConnection.HTTP_OK (200) adds entries; any other
					// status leaves the list empty.
					JSONObject obj = youtubeDownloader.getYouTubeVideoUri(youtubeId,32);
					if (obj.getInt("statusCode") == HttpURLConnection.HTTP_OK) {
						JSONArray videos = obj.getJSONArray("videos");

						for (int i = 0; i < videos.length(); i++) {
							JSONObject jsonObj = videos.getJSONObject(i);
							String quality = jsonObj.getString("quality").toUpperCase();
							String url = jsonObj.getString("url");
							String type = jsonObj.getString("type");
							// Reduces the type string to an extension by substring match, checking
							// mp4, then webm, then flv; anything else becomes mp4. For example,
							// video/webm; codecs=vp8 gives webm.
							if(type.contains("mp4")){type = "mp4";}
							else if(type.contains("webm")){type = "webm";}
							else if(type.contains("flv")){type = "flv";}
							else type = "mp4";
							// The adapter only sees these entries after onPostExecute notifies it.
							downloads.add(new Download(quality, url, type));
						}
					}
				}catch (Throwable throwable){
					// Any failure is logged and ends the lookup with whatever entries were already
					// added.
					throwable.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void aVoid) {
				super.onPostExecute(aVoid);
				dialog.dismiss();
				listDownloadAdapter.notifyDataSetChanged();
				// A failed or empty answer is told to the user instead of an empty quality list.
				if (downloads.isEmpty()) {
					Toast.makeText(getActivity(), "No formats found", Toast.LENGTH_SHORT).show();
					return;
				}
				showDownloadDialog(title,youtubeId);
			}
		}.execute();

	}

	/**
	 * Picking a sort order reruns the current search text from the first page with the new order.
	 */
	private void createFilterDialog(){
		dialog_filter_video = new Dialog(getActivity(),android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
		dialog_filter_video.setContentView(R.layout.dialog_filter_video);
		dialog_filter_video.setCanceledOnTouchOutside(true);
		rg_filter = (RadioGroup) dialog_filter_video.findViewById(R.id.rg_filter);
		rg_filter.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId){
					// Each radio button sets the API order value. An unknown id keeps the current
					// order but still reruns the search.
					case R.id.rb_date:order = "date";break;
					case R.id.rb_rating:order = "rating";break;
					case R.id.rb_relevance:order = "relevance";break;
					case R.id.rb_title:order = "title";break;
					case R.id.rb_viewcount:order = "viewcount";break;
					default:break;
				}
				dialog_filter_video.dismiss();
				// Reads the search field again rather than reusing the last keyword, so text typed
				// but not yet searched becomes the query.
				keyword = et_search.getText().toString();
				keyword = keyword.replaceAll("[`!@#$%^&*()_+\\[\\];',./\n~{}:\"<>?=]", "");
				keyword = keyword.replace(" ", "%20");
				if(!keyword.equals("")){
					videos.clear();
					pageToken = "";
					isLast = false;
					getDataFromYT(keyword, type, order, pageToken, maxResults, key);
				}
			}
		});
	}

	/**
	 * Creates an interstitial for the ad unit id held in the given string resource and starts
	 * loading it. The returned ad may still be loading.
	 */
	public InterstitialAd iniAds(int s_id) {
		InterstitialAd interstitial = new InterstitialAd(getActivity());
		interstitial.setAdUnitId(getResources().getString(s_id));
		interstitial.loadAd(new AdRequest.Builder().addTestDevice("31C55A6E1A9996AB14F697B3B45EBAA7").build());
		return interstitial;
	}

	public void displayAds(InterstitialAd interstitial) {
		// An ad that has not finished loading is skipped rather than waited for.
		if (interstitial.isLoaded()) {
			interstitial.show();
		}
	}
	
	 /**
	  * Enqueues the URL for the public Downloads directory with "/" as the sub-path and the given
	  * MIME type. The transfer then runs in the download manager, outside this fragment.
	  */
	 private void startDownload(String url,String mimeType) {
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/");
		request.setMimeType(mimeType);
		mDownloadManager.enqueue(request);
	}

	 /**
	  * Opens the DownloadList activity from the download-list menu action.
	  */
	 private void showDownloadList() {
		Intent intent = new Intent();
		intent.setClass(getActivity(), DownloadList.class);
		startActivity(intent);
	} 
}
