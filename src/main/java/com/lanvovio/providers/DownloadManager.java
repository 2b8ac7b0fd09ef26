package com.lanvovio.providers;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;

/**
 * The app's download manager: enqueue records a download in the downloads provider of the
 * package, which fetches it in the background.
 */
public class DownloadManager {
	ContentResolver mResolver;
	String mPackageName;

	public DownloadManager(ContentResolver resolver, String packageName) {
		mResolver = resolver;
		mPackageName = packageName;
	}

	/**
	 * The downloads of a package, each with its uri, dir_type, sub_path, mime_type, file_name and
	 * status (queued, running, done or failed).
	 */
	public static Uri getDownloadsUri(String packageName) {
		// The provider must be registered under the authority packageName + ".downloads", or
		// insert and query find no provider.
		return Uri.parse("content://" + packageName + ".downloads/downloads");
	}

	public static class Request {
		ContentValues mValues = new ContentValues();

		public Request(Uri uri) {
			mValues.put("uri", uri.toString());
		}

		/**
		 * The file goes into subPath under the public directory dirType; the manager names it.
		 */
		public Request setDestinationInExternalPublicDir(String dirType, String subPath) {
			// subPath is stored as given, e.g. "/"; the provider resolves it against the public
			// directory.
			mValues.put("dir_type", dirType);
			mValues.put("sub_path", subPath);
			return this;
		}

		/**
		 * The file's type, such as "video/mp4"; its name ends with the type's extension.
		 */
		public Request setMimeType(String mimeType) {
			mValues.put("mime_type", mimeType);
			return this;
		}
	}

	/**
	 * Returns the id of the download's row.
	 */
	public long enqueue(Request request) {
		// The provider answers the row uri, e.g. ".../downloads/3", and parseId reads its trailing
		// 3.
		return ContentUris.parseId(mResolver.insert(getDownloadsUri(mPackageName), request.mValues));
	}
}
