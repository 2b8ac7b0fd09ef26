package com.lanvovio.providers.downloads.ui;

import android.app.ListActivity;
import android.os.Bundle;
import android.widget.CursorAdapter;
import android.widget.SimpleCursorAdapter;

import com.lanvovio.providers.DownloadManager;

/**
 * Lists the downloads, newest first, each with its file name and its state, following the rows as
 * they change.
 */
public class DownloadList extends ListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// _id DESC puts the newest row first. FLAG_AUTO_REQUERY re-reads on the provider's
		// notifyChange. A null file_name shows as empty text.
		setListAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2,
				getContentResolver().query(DownloadManager.getDownloadsUri(getPackageName()), null, null, null, "_id DESC"),
				new String[] {"file_name", "status"}, new int[] {android.R.id.text1, android.R.id.text2},
				CursorAdapter.FLAG_AUTO_REQUERY));
	}
}
