/*
 * Shows the activity_main layout on start and fills the options menu from the main menu resource,
 * so the menu items are there for the hosted fragment to answer.
 */
package com.fendano.videotubedownloaderpro.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;

import com.fendano.videotubedownloaderpro.R;

/**
 * The launcher: holds SearchVideoFragment, which answers the menu's items.
 */
public class MainActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true is what lets the inflated menu be shown.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
}
