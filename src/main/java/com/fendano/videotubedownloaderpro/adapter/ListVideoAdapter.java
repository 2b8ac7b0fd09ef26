/*
 * Shows a list of videos in a RecyclerView, one item per Video, with its title and a thumbnail
 * fetched through the application's shared Volley ImageLoader from a URL built from the video id.
 * Binding the final position fires the last-item listener, which the owner can use to fetch
 * another page. Tapping an item reports its adapter position to the click listener. Both listeners
 * start as no-op objects, so the adapter works before any setter is called. The list is held by
 * reference, so the owner's changes appear once it calls notifyDataSetChanged.
 */
package com.fendano.videotubedownloaderpro.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.fendano.videotubedownloaderpro.R;
import com.fendano.videotubedownloaderpro.application.VideoDownloaderApplication;
import com.fendano.videotubedownloaderpro.vo.Video;

import java.util.ArrayList;

public class ListVideoAdapter extends RecyclerView.Adapter<ListVideoAdapter.ViewHolder>{
	Context context;
	ArrayList<Video> videos;
	/**
	 * No-op default, so a tap before setOnItemClickListener does nothing instead of throwing.
	 */
	OnItemClickListener onItemClickListener = new OnItemClickListener() {
		
		@Override
		public void onItemClick(View v, int position) {
			
		}
	};
	OnLastItemListener onLastItemListener = new OnLastItemListener() {
		
		@Override
		public void onLastItem() {
			
		}
	};
	/**
	 * Used only to turn a clicked item view back into its adapter position.
	 */
	RecyclerView rcv_list_video;
	

	public ListVideoAdapter(Context context, RecyclerView rcv_list_video,
			ArrayList<Video> videos) {
		this.context = context;
		this.videos = videos;
		this.rcv_list_video = rcv_list_video;
	}
	
	/**
	 * Replaces the backing list without notifying, so the caller must call notifyDataSetChanged
	 * for the grid to update.
	 */
	public void setVideos(ArrayList<Video> videos) {
		this.videos = videos;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(context).inflate(R.layout.item_video, null);
		return new ViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		// Runs on every bind of the final position, so scrolling back and forth near the end can
		// call the listener more than once.
		if (position == videos.size() - 1) {
			onLastItemListener.onLastItem();
		}
		holder.setTitle(videos.get(position).title);
		holder.setImageByUrl("http://img.youtube.com/vi/" + videos.get(position).youtube_id + "/sddefault.jpg");
	}

	@Override
	public int getItemCount() {
		return videos.size();
	}
	
	class ViewHolder extends RecyclerView.ViewHolder {
		TextView tv_title;
		ImageView iv_thumnail;
		ImageLoader.ImageContainer imageContainer;
		public ViewHolder(View itemView) {
			super(itemView);
			tv_title = (TextView) itemView.findViewById(R.id.tv_title);
			iv_thumnail = (ImageView) itemView.findViewById(R.id.iv_thumnail);
			itemView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// getChildAdapterPosition maps the tapped view to its current position, which
					// is RecyclerView.NO_POSITION (-1) while the item is being removed.
					onItemClickListener.onItemClick(v, rcv_list_video.getChildAdapterPosition(v));
				}
			});
		}
		
		public void setTitle(String title) {
			tv_title.setText(title);
		}
		
		/**
		 * A recycled holder cancels its earlier request and clears its image, so no late or old
		 * bitmap shows on another video.
		 */
		public void setImageByUrl(String url) {
			if (imageContainer != null) {
				imageContainer.cancelRequest();
			}
			iv_thumnail.setImageResource(R.drawable.thumbnail);
			imageContainer = VideoDownloaderApplication.getImageLoader().get(url, new ImageLoader.ImageListener() {
				
				@Override
				public void onErrorResponse(VolleyError error) {
					
				}
				
				@Override
				public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
					// Volley can deliver a null bitmap first, such as the immediate call before
					// the image has loaded, so the placeholder stays until a real bitmap arrives.
					if(response.getBitmap() != null) {
						iv_thumnail.setImageBitmap(response.getBitmap());
					}
				}
			});
		}
	}
	
	public interface OnItemClickListener {
		public void onItemClick(View v, int position);
	}
	
	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}
	
	public interface OnLastItemListener {
		public void onLastItem();
	}
	
	public void setOnLastItemListener(OnLastItemListener onLastItemListener) {
		this.onLastItemListener = onLastItemListener;
	}
}
