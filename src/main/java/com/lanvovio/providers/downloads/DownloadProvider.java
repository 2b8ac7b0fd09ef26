/*
 * Backs the downloads table that DownloadManager writes to. Insert stores a request as queued,
 * returns its row URI and starts one thread for that row. The thread moves the row to running and
 * then to done or failed through update. Every write notifies the URI, so cursors from query
 * follow the row's progress.
 */
package com.lanvovio.providers.downloads;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Holds the downloads in SQLite and fetches each new one in the background, into the public
 * directory that its request names.
 */
public class DownloadProvider extends ContentProvider {
	SQLiteOpenHelper mOpenHelper;

	@Override
	public boolean onCreate() {
		mOpenHelper = new SQLiteOpenHelper(getContext(), "downloads.db", null, 1) {

			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE downloads (_id INTEGER PRIMARY KEY AUTOINCREMENT, uri TEXT,"
						+ " dir_type TEXT, sub_path TEXT, mime_type TEXT, file_name TEXT, status TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// The uri picks no row here; the whole table is read with the caller's selection and
		// order.
		Cursor cursor = mOpenHelper.getReadableDatabase().query("downloads", projection, selection, selectionArgs, null, null, sortOrder);
		// Registering the URI lets the notifyChange calls in insert and update prompt the cursor
		// to requery, which DownloadList's auto-requery adapter relies on.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, final ContentValues values) {
		// Status is put into the caller's values before the insert, so the row starts as queued
		// and the thread gets the same values.
		values.put("status", "queued");
		// The new _id is appended to the table URI so that enqueue can parse it back.
		final Uri row = ContentUris.withAppendedId(uri, mOpenHelper.getWritableDatabase().insert("downloads", null, values));
		getContext().getContentResolver().notifyChange(uri, null);
		// The fetch runs off the caller's thread, so insert returns at once; each insert starts
		// its own thread.
		new Thread() {
			@Override
			public void run() {
				download(row, values);
			}
		}.start();
		return row;
	}

	/**
	 * Updates the row that uri names.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Selection is ignored: only the URI's last segment, the row id, chooses the row.
		int count = mOpenHelper.getWritableDatabase().update("downloads", values, "_id = ?", new String[] {uri.getLastPathSegment()});
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	/**
	 * Names the file from the URL's last path segment and the MIME type's extension, numbering it
	 * where that name is taken.
	 */
	void download(Uri row, ContentValues values) {
		ContentValues result = new ContentValues();
		result.put("status", "running");
		update(row, result, null, null);
		// Status is preset to failed once running is written, so a non-200 answer or an
		// IOException ends with failed in the final update.
		result.put("status", "failed");
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(values.getAsString("uri")).openConnection();
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				File dir = new File(Environment.getExternalStoragePublicDirectory(values.getAsString("dir_type")), values.getAsString("sub_path"));
				dir.mkdirs();
				// For a URI ending in /videoplayback and the type video/mp4, name is videoplayback
				// and extension is .mp4.
				String name = Uri.parse(values.getAsString("uri")).getLastPathSegment(), extension = "." + MimeTypeMap.getSingleton().getExtensionFromMimeType(values.getAsString("mime_type"));
				File file = new File(dir, name + extension);
				// createNewFile is false when the name is taken, so a second copy becomes
				// videoplayback-1.mp4, then -2 and so on.
				for (int i = 1; !file.createNewFile(); i++) {
					file = new File(dir, name + "-" + i + extension);
				}
				try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
					byte[] buffer = new byte[8192];
					// The copy stops when read returns -1 at the end of the stream.
					for (int n; (n = in.read(buffer)) > 0;) {
						out.write(buffer, 0, n);
					}
				}
				result.put("file_name", file.getName());
				result.put("status", "done");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Writes either done with file_name or failed, and notifies the row's watchers.
		update(row, result, null, null);
	}
}
