/*
 * Shows the player's statistics for a season-2 profile. The activity loads a SecureProfile2, hands
 * it and the clipboard service to a StatisticsGLView placed in the main layout, and pins a banner
 * ad to the bottom. Lifecycle callbacks pass pause and resume to the GL view and the ad, and the
 * profile is reloaded on each resume. The clear-stat menu item opens a confirmation dialog. Its Ok
 * button resets the profile, keeps the name and saves. onDestroy shuts the renderer down and
 * detaches drawable callbacks across the view tree.
 */
package com.cyverel.freecell;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class Statistics extends Activity {
	private AdView mAdView;
	private SecureProfile2 sProfile;
	private StatisticsGLView glview;
	private LinearLayout linearlayout;
	private int season;
	private ClipboardManager clipboard; 

	private final String TAG = "javamaze";
	private final int ALERT_DIALOG_CLEARSTAT = 1;
	private final String AD_UNIT_ID = "YOUR_AD_UNIT_ID";


	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The season must be set before the profile is built, because the constructor takes it.
		this.season = 2;

		this.sProfile = new SecureProfile2(this, this.season);
		this.sProfile.load();

		clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
		
		setContentView(R.layout.statistics);
		this.linearlayout = (LinearLayout) findViewById(R.id.statisticslayout_main);

		// The view gets this same profile object and the clipboard, so the renderer reads the
		// profile this activity loads and resets.
		this.glview = new StatisticsGLView(this, this.sProfile, clipboard);
		this.linearlayout.addView(glview);

		// Create the adView
		mAdView = new AdView(this);

		mAdView.setAdSize(AdSize.BANNER);
		mAdView.setAdUnitId(AD_UNIT_ID);

		RelativeLayout layout = (RelativeLayout)findViewById(R.id.statisticslayout);

		// Add the AdView to the view hierarchy.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		// Pins the banner to the bottom edge of the outer RelativeLayout, with full width and its
		// own height.
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layout.addView(mAdView, params);

		// Initiate a generic request to load it with an ad
		AdRequest adRequest = new AdRequest.Builder().build();

		// Check if the device is Test Device
		if (adRequest.isTestDevice(this)) {
			Log.w(TAG, "Ad Request : Test Ads");
		} else {
			Log.w(TAG, "Ad Request : Commercial Ads");
		}

		// Start loading the ad in the background.
		mAdView.loadAd(adRequest);
	}

	@Override
	public void onResume() {
		super.onResume();
		glview.onResume();

		// Resume the AdView.
		mAdView.resume();
		
		// Reloads the profile from storage each time the activity returns to the foreground, after
		// the GL view and ad have resumed.
		this.sProfile.load();
	}

	@Override
	public void onPause() {
		// Pause the AdView.
		mAdView.pause();
		// A GLSurfaceView must be paused here so its render thread stops and its GL context is
		// released while the activity is in the background.
		glview.onPause();
		
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Destroy the AdView.
		mAdView.destroy();
		super.onDestroy();

		// Stops the renderer before the view tree is taken apart and the fields are cleared.
		this.glview.releaseResources();

		unbindDrawables(this.glview);
		// The outer layout is looked up again and checked for null before its tree is unbound.
		if( findViewById( R.id.statisticslayout ) != null ) {
			unbindDrawables( findViewById( R.id.statisticslayout ) );
		}

		System.gc();

		this.linearlayout = null;
		this.sProfile = null;
		this.glview = null;
	}




	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater mi = getMenuInflater();
		mi.inflate(R.menu.statistics_menu, menu);

		// Icons are set by position, so statistics_menu must inflate at least two items, or
		// getItem throws.
		menu.getItem(0).setIcon(R.drawable.ic_menu_changeuser);
		menu.getItem(1).setIcon(R.drawable.ic_menu_clear_stat);

		return true;
	}


	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return true;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// Only the clear-stat item does anything. Any other item is still reported as handled.
		if(id == R.id.item_clear_stat) {
			// A managed dialog: Android calls onCreateDialog once for this id and then reuses the
			// result.
			showDialog(ALERT_DIALOG_CLEARSTAT);
			this.sProfile.load();
		}

		return true;
	}



	@Override
	protected Dialog onCreateDialog(int id) {
		super.onCreateDialog(id);
		Dialog dialog = null;
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);


		switch(id) {
		case ALERT_DIALOG_CLEARSTAT:
			dialogBuilder.setIcon( R.drawable.ic_menu_clear_stat);
			dialogBuilder.setTitle("Really?!! Do you 'REALLY' want to clear all the game stat?");
			dialogBuilder.setPositiveButton("Ok", 
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Clear the stats but keep the player's name
							String name = new String( Statistics.this.sProfile.getName() );
							Statistics.this.sProfile.reset();
							Statistics.this.sProfile.setName(name);
							Statistics.this.sProfile.save();
						}
					});
			dialogBuilder.setNegativeButton("Cancel", 
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

			dialog = dialogBuilder.create();
			// Dialog 밖을 터치 했을 때 Dialog 가 사라지는 것을 방지한다.
			dialog.setCanceledOnTouchOutside(false);
			break;
		}

		// Any id other than ALERT_DIALOG_CLEARSTAT returns null.
		return dialog;
	}



	@Override
	public void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
	}


	/**
	 * Walks the tree depth-first and drops each background's callback, so drawables no longer hold
	 * their views. Children are visited before removeAllViews, because after removal the child
	 * count would be zero.
	 */
	private void unbindDrawables(View view) {
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			((ViewGroup) view).removeAllViews();
		}
	}


}
