package com.fendano.videotubedownloaderpro.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fendano.videotubedownloaderpro.vo.Download;

import java.util.ArrayList;

/**
 * Rows of the download dialog: one format a row, with its quality and type; like
 * ListVideoAdapter it shows the caller's list, which the caller notifies it of.
 */
public class ListDownloadAdapter extends ArrayAdapter<Download> {

	public ListDownloadAdapter(Context context, ArrayList<Download> downloads) {
		super(context, android.R.layout.simple_list_item_1, downloads);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The root of simple_list_item_1 is a TextView, so the cast holds; super reuses
		// convertView when given.
		TextView view = (TextView) super.getView(position, convertView, parent);
		// Gives rows such as "HD720 mp4"; a null quality or type prints as "null".
		view.setText(getItem(position).quality + " " + getItem(position).type);
		return view;
	}
}
