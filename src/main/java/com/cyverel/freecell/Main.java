/*
 * Runs the main menu of a FreeCell game: it sets up the menu view, the game state and two score
 * profiles, handles Play Games sign-in, and sends menu taps to the game, statistics, options,
 * leaderboard, achievement and cloud-sync actions. Cloud sync runs as a chain of asynchronous
 * steps: selectSnapshot finds the newest saved snapshot, onActivityResult passes it to
 * loadFromSnapshot, readSavedGame imports it into sProfileCloud, and syncCloud compares it with
 * the local sProfile. syncCloud then either adopts the cloud data or writes the local profile back
 * through saveSnapshot. A non-null mSnapshotsClient marks the signed-in state that most cloud
 * paths check. On the first resume after an app update, a progress view measures the screen, and
 * its callback stores the measurements.
 */
package com.cyverel.freecell;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesClientStatusCodes;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataBuffer;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Implements two callbacks: MainGLView reports menu taps to onObjectClicked as numeric ids, and
 * ProgressGLView hands its measured screen values to OnConfigEnd after an upgrade.
 */
public class Main extends Activity implements MainGLView.OnObjectClickListener, ProgressGLView.OnConfigEndListener
{
	private final String LOG_TAG = "javamaze";
	
	// For GPGS - Google Play Games
	private SnapshotsClient mSnapshotsClient = null;
	/**
	 * Built in onConnected, or earlier in doFirstSignIn, and set back to null in onDisconnected,
	 * so a caller must be signed in before using these clients.
	 */
	private AchievementsClient mAchievementsClient;
	private LeaderboardsClient mLeaderboardsClient;
	
	/**
	 * Created once in onCreate and used for silent sign-in, interactive sign-in and sign-out.
	 */
	private GoogleSignInClient mGoogleSignInClient;
	/**
	 * Request codes that pick the branch in onActivityResult; resolveSnapshotConflict and the
	 * selectSnapshotItem methods also call onActivityResult directly with these codes.
	 */
	private final static int RC_SIGN_IN = 9001;
	private final static int RC_LIST_SAVED_GAMES = 9002;
	private final static int RC_SELECT_SNAPSHOT = 9003;
	private final static int RC_SAVE_SNAPSHOT = 9004;
	private final static int RC_LOAD_SNAPSHOT = 9005;
	/**
	 * RC_UNUSED is passed when starting the leaderboard and achievement screens; onActivityResult
	 * has no branch for it, so those results only reach the superclass.
	 */
	private final int RC_RESOLVE = 5000;
    private final int RC_UNUSED = 5001;
    
    /**
     * Extra key under which selectSnapshotItem_Normal, selectSnapshotItem_Conflict and
     * resolveSnapshotConflict put the chosen SnapshotMetadata for onActivityResult.
     */
    private static final String SNAPSHOT_METADATA = "snapshotmeta";
    /**
     * Default read for the "retrycount" extra when a result intent does not carry it.
     */
    private static final int MAX_SNAPSHOT_RESOLVE_RETRIES = 50;
    
    /**
     * Backed by the "gameinfo" preference store; its FreeCellStatus and GameNumber decide what the
     * new-game, resume and select-game taps do.
     */
    private GameInfo gameinfo;
    /**
     * sProfile holds the local scores; sProfileCloud receives the bytes imported from a snapshot
     * in readSavedGame. Both are built with the same context and season.
     */
    private SecureProfile2 sProfile;
    private SecureProfile2 sProfileCloud;
    private Shuffler shuffler;
    
    /**
     * Dismissed and cleared in onStop if it is set.
     */
    ProgressDialog mLoadingDialog = null;
    
	private Intent intent;
	private SharedPreferences pref_default;
	private SharedPreferences pref_system;
	private SharedPreferences pref_VER;
	
	/**
	 * Exclusive upper bound for random game numbers, so a new game gets a number from 0 to 999999.
	 */
	public final int MAX_GAME_NUM = 1000000;
	/**
	 * Values stored in gameinfo.FreeCellStatus; any value other than FREECELL_STATUS_ENDGAME makes
	 * onResume treat a game as started.
	 */
	public final int FREECELL_STATUS_ENDGAME = 0;
	public final int FREECELL_STATUS_ONGAME  = 1;
	
	/**
	 * Ids passed to showDialog; onCreateDialog builds one dialog for each id, and onPrepareDialog
	 * refreshes the two discard dialogs.
	 */
	private final int ALERT_DIALOG_INPUTGAME = 1;
	private final int ALERT_DIALOG_DISCARD_FROM_NEWGAME = 9;
	private final int ALERT_DIALOG_DISCARD_FROM_SELECTGAME = 10;
	private final int ALERT_DIALOG_NOTICE = 3;
	private final int ALERT_DIALOG_LEADERBOARD_ERROR = 4;
	private final int ALERT_DIALOG_ACHIEVEMENT_ERROR = 5;
	private final int ALERT_DIALOG_CLOUDSYNC_ERROR = 6;
	private final int ALERT_DIALOG_NEEDUUID2 = 7;
	private final int ALERT_DIALOG_DEBUG_LOGIN_NEEDED = 8;
	
	/**
	 * Set only while the post-upgrade progress view is on screen; OnConfigEnd removes the view and
	 * sets this back to null.
	 */
	private ProgressGLView glProgressViewFirstTime;
	/**
	 * Raised by doFirstTime_Step1 when it detects an upgrade; OnConfigEnd runs doFirstTime_Step2
	 * once and then lowers it.
	 */
	private Boolean Flag_DoFirstTime_Step2 = false;
	
	/**
	 * Snapshot names are this prefix followed by the save time in milliseconds. removeOldSnapshots
	 * and both selectSnapshotItem methods strip it with substring(9), which matches the prefix's
	 * nine characters, so the prefix and those calls must change together.
	 */
	private static final String saveNamePrefix = "snapshot-";
	/**
	 * Current season number given to both SecureProfile2 instances; onCreate sets it again before
	 * building them.
	 */
	private int season = 2;
	
	/**
	 * Counts back-key presses since the last onResume; see onKeyUp.
	 */
	private int backKeyCount;
	private MainGLView glview;
	private FrameLayout framelayout;
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // Three stores: the default one holds flags such as "NeedSync" and "NoticePopUp", "system"
        // holds the screen values written by doFirstTime_Step2, and "VER" holds the version
        // bookkeeping read by doFirstTime_Step1 and doFirstSignIn.
        pref_default = PreferenceManager.getDefaultSharedPreferences(this);
        pref_system  = getSharedPreferences("system", MODE_PRIVATE);        
        pref_VER = getSharedPreferences("VER", MODE_PRIVATE);
        
        gameinfo = new GameInfo(getSharedPreferences("gameinfo", MODE_PRIVATE));
        // Loads every section of the stored game state before onResume or any click handler reads
        // it.
        gameinfo.update(GameInfo.Section.ALL);
        
        season = 2;
        sProfile = new SecureProfile2(this, season);
        sProfileCloud = new SecureProfile2(this, season);
        shuffler = new Shuffler();
        
        setContentView(R.layout.main);
        
        framelayout = (FrameLayout) findViewById(R.id.mainlayout_main);
        glview = new MainGLView(this);
        glview.setOnObjectClickListener(this);
        // The menu starts out showing the signed-out name; onConnected replaces it once a sign-in
        // succeeds.
        glview.setUserIconAndName(false, getString(R.string.signing_out_name));
        framelayout.addView(glview);
        
        glProgressViewFirstTime = null;
        
        // Create the client used to sign in to Google services.        
        mGoogleSignInClient = GoogleSignIn.getClient(this,
            new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                                   .requestScopes(new Scope("https://www.googleapis.com/auth/drive.appdata"))
                                   .requestId()
                                   .requestProfile()
                                   .build());
        
        // Starts the ads SDK; the completion callback is empty, so nothing waits for
        // initialization to finish.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        
        // Ad requests from the devices in this list are served as test ads;
        // setRequestConfiguration applies the list to every later request.
        List<String> testDeviceIds = new ArrayList<>();
        testDeviceIds.add("B3EEABB8EE11C2BE770B684D95219ECB");
   		testDeviceIds.add("A90E798E9DD2F76326B6AFC2058002FB");
   		testDeviceIds.add("FB153751C438C13AE3AE6C58E1E3CDD5");
        RequestConfiguration requestConfiguration
                = new RequestConfiguration.Builder()
                .setTestDeviceIds(testDeviceIds)
                .build();
        MobileAds.setRequestConfiguration(requestConfiguration);
    }

	@Override
	public void onResume()
	{
		super.onResume();
		glview.onResume();

		// Silent sign-in completes asynchronously, so the menu reaches its final signed-in or
		// signed-out state later, in onConnected or onDisconnected.
		signInSilently();
		
		gameinfo.update(GameInfo.Section.ALL);
		
		// Re-read after gameinfo.update so that a status committed by the Freecell activity is
		// seen here.
		boolean alreadyStartedFreecell = (gameinfo.FreeCellStatus != FREECELL_STATUS_ENDGAME);
		// Arrow states: 0 when no account id is stored, 1 when a sync is pending ("NeedSync"
		// defaults to true), 2 after a sync; updateCloudArrow later sets "NeedSync" to false and
		// shows 2.
		int move_arrow = 1;
        if (sProfile.hasUUID2() == true)
        {
        	if (pref_default.getBoolean("NeedSync", true) == true)
        	{
        		move_arrow = 1;
        	} 
        	else
        	{
        		move_arrow = 2;
        	}
        }
        else
        {
        	move_arrow = 0;
        }
        
        // isSignedIn() reflects the connection left by earlier callbacks, because the silent
        // sign-in above has not finished yet.
        glview.init(alreadyStartedFreecell, isSignedIn(), sProfile.hasUUID2());
        glview.setMoveCloudArrow(move_arrow);
        glview.resetButton();
        
        pref_default = PreferenceManager.getDefaultSharedPreferences(this);
    	// Shows the notice if an earlier upgrade set the flag; the notice's negative button clears
    	// the flag, which stops it appearing on later resumes.
    	if (pref_default.getBoolean("NoticePopUp", false) == true)
            showDialog(ALERT_DIALOG_NOTICE);
    	
        // Runs on every resume but acts only when the stored version is lower than the installed
        // versionCode, and the stored value is raised as soon as it acts.
        doFirstTime_Step1();

        // Reset so that after each resume, the first back press only shows the exit toast and a
        // second press finishes.
        backKeyCount = 0;
        signInSilently();
        Log.d(LOG_TAG, "Main::onResume() - move_arrow: " + move_arrow);
	}
	
	@Override
	public void onPause()
	{
		// The GL view is paused before the activity's own pause handling.
		glview.onPause();
		super.onPause();
	}
	
	@Override
    public void onDestroy()
	{
		super.onDestroy();
		
		// Frees the GL view's resources, then unbindDrawables clears background callbacks and
		// removes child views, so drawables stop holding references to the dying views.
		glview.releaseResources();
		unbindDrawables(glview);
		
		if (findViewById(R.id.mainlayout) != null)
		{
			unbindDrawables(findViewById(R.id.mainlayout));
		}
        System.gc();

		// Dropping these references lets the profiles, game state and views be collected after
		// destroy.
		framelayout = null;
        sProfile = null;
        sProfileCloud = null;
        gameinfo = null;
        glview = null;
	}
	
	@Override
    protected void onStart()
    {
		super.onStart();

	}
	
	@Override
	protected void onStop()
	{
        // A dialog still showing after the activity stops would remain attached to its window, so
        // it is dismissed here.
        if(mLoadingDialog != null)
        {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
        
        super.onStop();
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
    	// For RC_SIGN_IN the returned task is already complete, so getResult either yields the
    	// account for onConnected or throws ApiException. In that case the UI is reset to signed
    	// out and the message is shown, with a generic string used when the exception has no text.
    	if (requestCode == RC_SIGN_IN)
    	{
    	    // The Task returned from this call is always completed, no need to attach
    	    // a listener.
    	    Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(intent);
    	    
    	    try
    	    {
    	      onConnected(task.getResult(ApiException.class));
    	    }
    	    catch (ApiException apiException)
    	    {
    	      String message = apiException.getMessage();
    	      if (message == null || message.isEmpty())
    	      {
    	        message = getString(R.string.signin_other_error);
    	      }

    	      onDisconnected();

    	      new AlertDialog.Builder(this).setMessage(message)
    	                                   .setNeutralButton(android.R.string.ok, null)
    	                                   .show();
    	    }
    	}
    	else if (requestCode == RC_LIST_SAVED_GAMES)
        {
    		// The snapshot list screen returns either a chosen snapshot, which is loaded, or a
    		// "new" request. A new snapshot is named from the current clock; for example, 1234 ms
    		// gives "snapshot-1234". resultCode is not checked here.
    		Log.d(LOG_TAG, "List saved games");
    		
        	String saveFileName = new String("");
        	if (intent != null)
            {
                if (intent.hasExtra(SnapshotsClient.EXTRA_SNAPSHOT_METADATA))
                {
                    // Load a snapshot.
                    SnapshotMetadata snapshotMetadata = (SnapshotMetadata) intent.getParcelableExtra(SnapshotsClient.EXTRA_SNAPSHOT_METADATA);
                    saveFileName = snapshotMetadata.getUniqueName();
                    loadFromSnapshot(snapshotMetadata);
                }
                else if (intent.hasExtra(SnapshotsClient.EXTRA_SNAPSHOT_NEW))
                {
                    // Create a new snapshot named with a unique string
                    Long cur = System.currentTimeMillis();
                    saveFileName = saveNamePrefix + Long.toString(cur);
                    Log.d(LOG_TAG, "RC_LIST_SAVED_GAMES saves snapshot" + saveFileName);
                    saveSnapshot(null, saveFileName);
                }

                Log.d(LOG_TAG, "saveFileName: " + saveFileName);
            }
        }
        else if (requestCode == RC_SELECT_SNAPSHOT)
        {
        	Log.d(LOG_TAG, "Selected a snapshot!");
        	
        	String saveFileName = new String("");
			// An intent carrying SNAPSHOT_METADATA comes from selectSnapshotItem_Normal with the
			// newest snapshot. A null intent means the cloud list was empty.
			if (resultCode == Activity.RESULT_OK)
			{
                // Get the SnapshotMetadata from extras.
                if (intent != null && intent.hasExtra(SNAPSHOT_METADATA))
                {
                    SnapshotMetadata snapshotMetadata = (SnapshotMetadata) intent.getParcelableExtra(SNAPSHOT_METADATA);
                    Log.d(LOG_TAG, "RC_SELECT_SNAPSHOT loads snapshot " + snapshotMetadata.getUniqueName());
                    loadFromSnapshot(snapshotMetadata);
                }
                else
                {
                	/* No snapshot yet: sync against an empty cloud profile */
                	Log.d(LOG_TAG, "snapshot is empty");
      					// For an empty cloud, sProfileCloud is loaded and its score set to 0
      					// through setScore(0, 0), so syncCloud compares the local profile against
      					// zero values.
      					sProfileCloud.load();
      					sProfileCloud.setScore(0, 0);
      					syncCloud();
                }
			}
        }
        else if (requestCode == RC_LOAD_SNAPSHOT)
        {
        	// A "conflictId" extra sends the result to resolveSnapshotConflict. The intents built
        	// in resolveSnapshotConflict and selectSnapshotItem carry no conflictId, so
        	// re-entering with them goes straight to loadFromSnapshot.
        	Log.d(LOG_TAG, "Loading a snapshot resultCode = " + resultCode);
			
            // Load a snapshot
            if (resultCode == Activity.RESULT_OK)
            {
                // Get the selected snapshot's metadata.
                if (intent != null)
                {
                    if (intent.hasExtra(SNAPSHOT_METADATA))
                    {                    
                        String conflictId = intent.getStringExtra("conflictId");
                        int retryCount = intent.getIntExtra("retrycount", MAX_SNAPSHOT_RESOLVE_RETRIES);
                        SnapshotMetadata snapshotMetadata = (SnapshotMetadata) intent.getParcelableExtra(SNAPSHOT_METADATA);
                        if (conflictId == null)
                        {
                            loadFromSnapshot(snapshotMetadata);
                        }
                        else
                        {
                        	Log.d(LOG_TAG, "resolving " + snapshotMetadata);
                            resolveSnapshotConflict(requestCode, conflictId, retryCount, snapshotMetadata);
                        }
                    }
                }
            }
        }
        else if (requestCode == RC_SAVE_SNAPSHOT)
        {
        	// Save a snapshot
        	if (resultCode == Activity.RESULT_OK)
            {
                // Get the selected snapshot's metadata.
                if (intent != null)
                {
                    // Same routing as the load branch: without a conflictId the metadata is saved
                    // to directly; with one, resolveSnapshotConflict reopens the snapshot and
                    // comes back here with RC_SAVE_SNAPSHOT.
                    if (intent.hasExtra(SNAPSHOT_METADATA))
                    {                    
                    	String conflictId = intent.getStringExtra("conflictId");
                        int retryCount = intent.getIntExtra("retrycount", MAX_SNAPSHOT_RESOLVE_RETRIES);
                        SnapshotMetadata snapshotMetadata = (SnapshotMetadata) intent.getParcelableExtra(SNAPSHOT_METADATA);
                        if (conflictId == null)
                        {
                            saveSnapshot(snapshotMetadata, null);
                        }
                        else
                        {
                        	Log.d(LOG_TAG, "resolving " + snapshotMetadata);
                            resolveSnapshotConflict(requestCode, conflictId, retryCount, snapshotMetadata);
                        }
                    }
                }
            }
        }
        
    	// Runs for every request code, including those handled above and RC_UNUSED.
    	super.onActivityResult(requestCode, resultCode, intent);
    }
    
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{		
		switch(keyCode)
		{
		case KeyEvent.KEYCODE_BACK:
			// The first back press is consumed and only shows a toast; any later press before the
			// next onResume finishes the activity.
			if (backKeyCount == 0)
			{
				backKeyCount++;
				Toast.makeText(getApplicationContext(), R.string.exit_message, Toast.LENGTH_SHORT).show();
			}
			else
			{
				finish();
			}
			return true;
		}
		
		return super.onKeyUp(keyCode, event);
	}
	
	@Override
    protected Dialog onCreateDialog(int id) {
        // showDialog caches the dialog for each id, so this builder runs once per id; text that
        // must change on each showing is set in onPrepareDialog.
        super.onCreateDialog(id);
        AlertDialog alertDialog = null;
        
        final AlertDialog.Builder build = new AlertDialog.Builder(this);
        // Used as the content view of the "Please Log In" dialogs.
        ImageView image = new ImageView(this);
        image.setImageResource(R.drawable.click_user_icon);
        
        switch (id)
        {
        case ALERT_DIALOG_INPUTGAME:
        	// Digits only with at most 8 characters, so any accepted value is between 0 and
        	// 99999999 and fits in an int.
        	final EditText input_game = new EditText(this);
        	input_game.setText("");
        	input_game.setInputType(InputType.TYPE_CLASS_NUMBER);
        	input_game.setFilters(new InputFilter[] {new InputFilter.LengthFilter(8)});
        	
        	build.setIcon(R.drawable.ic_menu_selectgame);
            build.setTitle("Select Game");
            build.setMessage("Type a game number\n(0 ~ 99999999)\n\n" +
            		"You can copy the recent lose game in 'Level' menu");
            build.setView(input_game);
            build.setPositiveButton("Ok", new DialogInterface.OnClickListener()
            {
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                    	String input_text = input_game.getText().toString().trim();
                    	
                    	try
                    	{
                    		// An empty field or an out-of-range value makes parseInt throw
                    		// NumberFormatException; the catch shows a toast and resets the menu
                    		// button.
                    		gameinfo.GameNumber = Integer.parseInt(input_text);
                    		
                    		// The deal is built from the number and the whole game state is
                    		// committed before Freecell starts, so the game activity reads the new
                    		// deal.
                    		shuffler.doShuffle2(gameinfo);
                    	
                    		gameinfo.commit(GameInfo.Section.ALL);

                			intent = new Intent(Main.this, Freecell.class);
                            startActivity(intent);
                    	}
                    	catch(java.lang.NumberFormatException exception)
                    	{
                    		Toast.makeText(getApplicationContext(), "Not a valid game number", Toast.LENGTH_SHORT).show();
                    		glview.resetButton();
                    	}
                    }
            });
            
            build.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            	
                public void onClick(DialogInterface dialog, int which)
                {
                	glview.resetButton();
                	dialog.dismiss();
                }
            });
            
            // A back press that ends with ACTION_UP and is not canceled resets the button and
            // dismisses. Returning true consumes the event so the default cancel does not also
            // run. The same listener is repeated in each dialog below.
            build.setOnKeyListener(new DialogInterface.OnKeyListener() {
            	
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP) && (!event.isCanceled()))
					{
						glview.resetButton();
		                dialog.dismiss();
		                return true;
					}
					return false;
				}
			});
            
            alertDialog = build.create();
            // With outside touches ignored, every dismissal goes through a button or the back key,
            // and each of these resets the menu button.
            alertDialog.setCanceledOnTouchOutside(false);
            break;
            
        case ALERT_DIALOG_NOTICE:
        	build.setIcon(R.mipmap.ic_launcher);
    		build.setTitle(getResources().getString(R.string.notice_title));
    		build.setMessage(getResources().getString(R.string.notice_message));
    		build.setPositiveButton(getResources().getString(R.string.notice_positive_button), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					glview.resetButton();
					dialog.dismiss();
				}
			});
    		build.setNegativeButton(getResources().getString(R.string.notice_negative_button), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Clearing "NoticePopUp" stops onResume and OnConfigEnd from showing this
					// notice again.
					SharedPreferences.Editor pref_edit = pref_default.edit();
					pref_edit.putBoolean("NoticePopUp", false);
					pref_edit.commit();					
					
					glview.resetButton();
					dialog.dismiss();
				}
			});
    		build.setOnKeyListener(new DialogInterface.OnKeyListener() {
            	
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP) && (!event.isCanceled()))
					{
						glview.resetButton();
		                dialog.dismiss();
		                return true;
					}
					return false;
				}
			});
    		alertDialog = build.create();
    		alertDialog.setCanceledOnTouchOutside(false);
    		break;
        
        // The four "Please Log In" dialogs (this one and the cloud-sync, leaderboard and
        // achievement ones) differ only in their message.
        case ALERT_DIALOG_NEEDUUID2:
        	build.setIcon(R.drawable.loggedin_user);
    		build.setTitle("Please Log In");
    		build.setMessage(getResources().getString(R.string.needuuid2_message));
    		build.setView(image);
    		build.setPositiveButton(getResources().getString(R.string.notice_positive_button), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					glview.resetButton();
					dialog.dismiss();
				}
			});
    		build.setOnKeyListener(new DialogInterface.OnKeyListener() {
            	
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP) && (!event.isCanceled()))
					{
						glview.resetButton();
		                dialog.dismiss();
		                return true;
					}
					return false;
				}
			});
    		alertDialog = build.create();
    		alertDialog.setCanceledOnTouchOutside(false);
    		break;
        	
        case ALERT_DIALOG_CLOUDSYNC_ERROR:
    		build.setIcon(R.drawable.loggedin_user);
    		build.setTitle("Please Log In");
    		build.setMessage(getResources().getString(R.string.cloudsync_not_available));
    		build.setView(image);
    		build.setPositiveButton(getResources().getString(R.string.notice_positive_button), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					glview.resetButton();
					dialog.dismiss();
				}
			});
    		build.setOnKeyListener(new DialogInterface.OnKeyListener() {
            	
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP) && (!event.isCanceled()))
					{
						glview.resetButton();
		                dialog.dismiss();
		                return true;
					}
					return false;
				}
			});
    		alertDialog = build.create();
    		alertDialog.setCanceledOnTouchOutside(false);        	
    		break;
        	
    	case ALERT_DIALOG_LEADERBOARD_ERROR:
			build.setIcon(R.drawable.loggedin_user);
			build.setTitle("Please Log In");
			build.setMessage(getResources().getString(R.string.leaderboards_not_available));
			build.setView(image);
			build.setPositiveButton(getResources().getString(R.string.notice_positive_button), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					glview.resetButton();
					dialog.dismiss();
				}
			});
			build.setOnKeyListener(new DialogInterface.OnKeyListener() {
            	
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP) && (!event.isCanceled()))
					{
						glview.resetButton();
		                dialog.dismiss();
		                return true;
					}
					return false;
				}
			});
			alertDialog = build.create();
			alertDialog.setCanceledOnTouchOutside(false);
			break;
			
    	case ALERT_DIALOG_ACHIEVEMENT_ERROR:
			build.setIcon(R.drawable.loggedin_user);
			build.setTitle("Please Log In");
			build.setMessage(getResources().getString(R.string.achievements_not_available));
			build.setView(image);
			build.setPositiveButton(getResources().getString(R.string.notice_positive_button), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					glview.resetButton();
					dialog.dismiss();
				}
			});
			build.setOnKeyListener(new DialogInterface.OnKeyListener() {
            	
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP) && (!event.isCanceled()))
					{
						glview.resetButton();
		                dialog.dismiss();
		                return true;
					}
					return false;
				}
			});
			alertDialog = build.create();
			alertDialog.setCanceledOnTouchOutside(false);       	
			break;
		// Informs that the snapshot list needs a signed-in session; its buttons only reset the
		// menu.
		case ALERT_DIALOG_DEBUG_LOGIN_NEEDED:
			build.setIcon(R.drawable.ic_menu_stop);
			build.setTitle("Debug - Show Snapshots");
			build.setMessage("You need to keep logged in to see all the saved snapshots");
			build.setPositiveButton(getResources().getString(R.string.notice_positive_button), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					glview.resetButton();
					dialog.dismiss();
				}
			});
			build.setOnKeyListener(new DialogInterface.OnKeyListener() {
            	
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP) && (!event.isCanceled()))
					{
						glview.resetButton();
		                dialog.dismiss();
		                return true;
					}
					return false;
				}
			});
			alertDialog = build.create();
			alertDialog.setCanceledOnTouchOutside(false);
			break;
        case ALERT_DIALOG_DISCARD_FROM_NEWGAME:
	        build.setIcon(R.drawable.ic_menu_discard);
            build.setTitle("Discard This Game?");
            build.setMessage("You will lose the current game!!!\n\n" +
            		"Game Number: #" + gameinfo.GameNumber);
            build.setPositiveButton("Ok", new DialogInterface.OnClickListener()
            {
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                    	// The profile is reloaded first, so the loss is added to the stored counts
                    	// and not to stale ones.
                    	sProfile.load();
                    	sProfile.increaseLose();
                    	
                    	// The recent-games list has six slots, 0 being the newest. t ends as the
                    	// last slot holding this game number, or -1 if the number is in no slot.
                    	int t = -1;
                    	for(int cnt=0; cnt<6; cnt++)
                    	{
                    		if (gameinfo.GameNumber == sProfile.getRecentGame(cnt))
                    		{
                    			t = cnt;
                    		}
                    	}
                    	
                    	if (t == -1)
                    	{
                    		// For a number not in the list, every entry moves down one slot, the
                    		// entry in slot 5 drops off, and the game goes to slot 0. For example,
                    		// [5,9,3,7,1,2] with game 4 becomes [4,5,9,3,7,1].
                    		sProfile.setRecentGame(5, sProfile.getRecentGame(4));
                    		sProfile.setRecentGame(4, sProfile.getRecentGame(3));
                    		sProfile.setRecentGame(3, sProfile.getRecentGame(2));
                    		sProfile.setRecentGame(2, sProfile.getRecentGame(1));
                    		sProfile.setRecentGame(1, sProfile.getRecentGame(0));
                       		sProfile.setRecentGame(0, gameinfo.GameNumber);
                    	}
                    	else if (t == 0)
                    	{
                    		// already the most recent game
                    	}
                    	else
                    	{
                    		// For a number found in slot t, the entries above it move down one
                    		// slot and the game goes to slot 0. For example, [5,9,3,7,1,2] with
                    		// game 3 (t = 2) becomes [3,5,9,7,1,2].
                    		for (int pos = t; pos > 0; pos--)
                        	{
                    			sProfile.setRecentGame(pos, sProfile.getRecentGame(pos - 1));
                        	}
                    		sProfile.setRecentGame(0, gameinfo.GameNumber);
                    	}
                    	sProfile.save();
                                        	
                    	// Only the status section is committed; marking the game ended is what
                    	// lets the following onObjectClicked call take its start-new-game path.
                    	gameinfo.FreeCellStatus = FREECELL_STATUS_ENDGAME;
                    	gameinfo.commit(GameInfo.Section.STATUS);
                    	
                    	glview.init(false, isSignedIn(), sProfile.hasUUID2());
                    	// With the status now ENDGAME, case 10 picks a random number and starts a
                    	// new game, provided an account id is stored.
                    	onObjectClicked(10); // new game button
                    }
            });
            
            build.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            	
                public void onClick(DialogInterface dialog, int which)
                {
                	glview.resetButton();
                	dialog.dismiss();
                }
            });
            
            build.setOnKeyListener(new DialogInterface.OnKeyListener() {
            	
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP) && (!event.isCanceled()))
					{
						glview.resetButton();
		                dialog.dismiss();
		                return true;
					}
					return false;
				}
			});
            
            alertDialog = build.create();
            alertDialog.setCanceledOnTouchOutside(false);
            break;
            
        case ALERT_DIALOG_DISCARD_FROM_SELECTGAME:
	        build.setIcon(R.drawable.ic_menu_discard);
            build.setTitle("Discard This Game?");
            build.setMessage("You will lose the current game!!!\n\n" +
            		"Game Number: #" + gameinfo.GameNumber);
            build.setPositiveButton("Ok", new DialogInterface.OnClickListener()
            {
                    public void onClick(DialogInterface dialogInterface, int i)
                    {

                    	// Same loss counting and recent-list update as the new-game discard; see
                    	// the trace above.
                    	sProfile.load();
                    	sProfile.increaseLose();
                    	
                    	int t = -1;
                    	for(int cnt=0; cnt<6; cnt++)
                    	{
                    		if (gameinfo.GameNumber == sProfile.getRecentGame(cnt))
                    		{
                    			t = cnt;
                    		}
                    	}
                    	
                    	if (t == -1)
                    	{
                    		sProfile.setRecentGame(5, sProfile.getRecentGame(4));
                    		sProfile.setRecentGame(4, sProfile.getRecentGame(3));
                    		sProfile.setRecentGame(3, sProfile.getRecentGame(2));
                    		sProfile.setRecentGame(2, sProfile.getRecentGame(1));
                    		sProfile.setRecentGame(1, sProfile.getRecentGame(0));
                       		sProfile.setRecentGame(0, gameinfo.GameNumber);
                    	}
                    	else if (t == 0)
                    	{
                    		// already the most recent game
                    	}
                    	else
                    	{
                    		for (int pos = t; pos > 0; pos--)
                        	{
                    			sProfile.setRecentGame(pos, sProfile.getRecentGame(pos - 1));
                        	}
                    		sProfile.setRecentGame(0, gameinfo.GameNumber);
                    	}
                    	sProfile.save();
                                                  			
                    	gameinfo.FreeCellStatus = FREECELL_STATUS_ENDGAME;
                    	gameinfo.commit(GameInfo.Section.STATUS);
                    	glview.init(false, isSignedIn(), sProfile.hasUUID2());
                    	
                    	// With the status now ENDGAME, case 12 opens the game-number input dialog.
                    	onObjectClicked(12); // select game button
                    }
            });
            
            build.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            	
                public void onClick(DialogInterface dialog, int which)
                {
                	glview.resetButton();
                	dialog.dismiss();
                }
            });
            
            build.setOnKeyListener(new DialogInterface.OnKeyListener() {
            	
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP) && (!event.isCanceled()))
					{
						glview.resetButton();
		                dialog.dismiss();
		                return true;
					}
					return false;
				}
			});
            
            alertDialog = build.create();
            alertDialog.setCanceledOnTouchOutside(false);
            break;
        }
        
        return alertDialog;
    }
	
	@Override
    public void onPrepareDialog(int id, Dialog dialog)
    {
        // Runs before every showing. The discard dialogs are cached after their first creation, so
        // their message is rewritten here to show the current game number.
        super.onPrepareDialog(id, dialog);
        sProfile.load();
        if ((id == ALERT_DIALOG_DISCARD_FROM_NEWGAME) || (id == ALERT_DIALOG_DISCARD_FROM_SELECTGAME)) {
            ((AlertDialog) dialog).setMessage("This will increase your lose game count!!!\n\nGame Number: #" + gameinfo.GameNumber);
        }
    }
	
	@Override
	public void OnConfigEnd(HashMap<String, Float> config)
	{
		// Stores the measured screen values only on the run that doFirstTime_Step1 flagged, then
		// lowers the flag so later callbacks skip it.
		if (Flag_DoFirstTime_Step2) {
			doFirstTime_Step2(config);
			Flag_DoFirstTime_Step2 = false;
			Log.i(LOG_TAG, "OnConfigEnd() is completed");
		}
		
		// Removing the progress view and showing the notice are posted to the UI thread, where the
		// view hierarchy and dialogs must be changed.
		if (glProgressViewFirstTime!=null) {
            Thread t = new Thread(new Runnable() {
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        	framelayout.removeView(glProgressViewFirstTime);
                        	glProgressViewFirstTime = null;
                            
                            if(pref_default.getBoolean("NoticePopUp", false) == true) {
                                showDialog(ALERT_DIALOG_NOTICE);
                            }
                        }
                    });
                }
            });
            t.start();
        }
	}
	
	@Override
	public void onObjectClicked(int id) {
		// Ids come from MainGLView: 10 new game, 11 resume, 12 select game, 13 statistics, 14
		// leaderboards, 15 achievements, 16 options, 6 cloud sync, 17 help, and 4 or 5 sign in or
		// out.
		switch (id) {
			case 10: // new game
				// Starting, resuming or choosing a game needs the account id that doFirstSignIn
				// stores; without it the login dialog is shown.
				if (sProfile.hasUUID2() == false) {
					runOnUiThread(new Runnable() {
						public void run() {
							showDialog(ALERT_DIALOG_NEEDUUID2);
						}
					});
				} else if (gameinfo.FreeCellStatus == FREECELL_STATUS_ONGAME) {
					runOnUiThread(new Runnable() {
						public void run() {
							showDialog(ALERT_DIALOG_DISCARD_FROM_NEWGAME);
						}
					});
				} else {
					// Math.random() is below 1, so the cast gives 0 to 999999; for example,
					// 0.4567891 gives game 456789.
					gameinfo.GameNumber = (int)(java.lang.Math.random() * MAX_GAME_NUM);
					shuffler.doShuffle2(gameinfo);
					gameinfo.commit(GameInfo.Section.ALL);
					intent = new Intent(Main.this, Freecell.class);
					startActivity(intent);
				}
				break;
			// Resume opens the game only when one is in progress; otherwise the tap does nothing.
			case 11: // resume
				if (sProfile.hasUUID2() == false) {
					runOnUiThread(new Runnable() {
						public void run() {
							showDialog(ALERT_DIALOG_NEEDUUID2);
						}
					});
				} else if (gameinfo.FreeCellStatus == FREECELL_STATUS_ONGAME) {
					intent = new Intent(Main.this, Freecell.class);
					startActivity(intent);
				}
				break;
			case 12: // select game
				if (sProfile.hasUUID2() == false) {
					runOnUiThread(new Runnable() {
						public void run() {
							showDialog(ALERT_DIALOG_NEEDUUID2);
						}
					});
				} else if (gameinfo.FreeCellStatus == FREECELL_STATUS_ONGAME) {
					runOnUiThread(new Runnable() {
						public void run() {
							showDialog(ALERT_DIALOG_DISCARD_FROM_SELECTGAME);
						}
					});
				} else {
					runOnUiThread(new Runnable() {
						public void run() {
							showDialog(ALERT_DIALOG_INPUTGAME);
						}
					});
				}
				break;
			case 13: // level / statistics
				intent = new Intent(Main.this, Statistics.class);
				startActivity(intent);
				break;
			// The leaderboard screen intent is fetched asynchronously and started on success;
			// failures are reported through handleException.
			case 14: // leaderboard
				if (isSignedIn())
				{
					mLeaderboardsClient.getAllLeaderboardsIntent().addOnSuccessListener(new OnSuccessListener<Intent>() {
						@Override
						public void onSuccess(Intent intent) {
							startActivityForResult(intent, RC_UNUSED);
						}
					}).addOnFailureListener(new OnFailureListener() {
						@Override
						public void onFailure(Exception e){
							handleException(e,getString(R.string.leaderboards_exception));
						}
					});
				}
				else
				{
					runOnUiThread(new Runnable() {
						public void run() {
							showDialog(ALERT_DIALOG_LEADERBOARD_ERROR);
						}
					});
				}
				break;
			case 15: // achievements
				if (isSignedIn())
				{
					mAchievementsClient.getAchievementsIntent().addOnSuccessListener(new OnSuccessListener<Intent>() {
						@Override
						public void onSuccess(Intent intent) {
							startActivityForResult(intent, RC_UNUSED);
						}
					}).addOnFailureListener(new OnFailureListener() {
						@Override
						public void onFailure(Exception e){
							handleException(e,getString(R.string.achievements_exception));
						}
					});
				}
				else
				{
					runOnUiThread(new Runnable() {
						public void run() {
							showDialog(ALERT_DIALOG_ACHIEVEMENT_ERROR);
						}
					});
				}
				
				break;
			case 16: // options
				intent = new Intent(Main.this, FreecellOptions.class);
				startActivity(intent);
				break;
			// The button is reset at once; the spinner shown by startSyncCloud stays until the
			// sync chain hides it.
			case 6: // cloud sync
				startSyncCloud();
				glview.resetButton();
				break;
			case 17: // help
				startActivity(new Intent(Intent.ACTION_VIEW, 
						Uri.parse("http://freecell-help.example/73")));
				break;
			// The spinner is shown first. A signed-in user is signed out and the menu reset;
			// otherwise the interactive sign-in screen opens, and its result arrives at
			// RC_SIGN_IN.
			case 4:
			case 5: // sign in / sign out
				runOnUiThread(new Runnable() {
					public void run() {
						glview.showSpinner();
					}
				});
				if (isSignedIn())
				{
					signOut();
					glview.setUserIconAndName(false, getString(R.string.signing_out_name));
					glview.resetButton();
				}
				else
				{
					Log.d(LOG_TAG, "Sign-in button clicked");
					startSignInIntent();
				}
			break;
		}
	}
	
	/**
	 * Begins cloud sync when signed in by showing the spinner and listing the snapshots; otherwise
	 * shows the cloud-sync login dialog.
	 */
	private void startSyncCloud()
	{
		if (isSignedIn())
		{
			runOnUiThread(new Runnable() {
				public void run() {
					glview.showSpinner();
				}
			});
			selectSnapshot();
		}
		else
		{
			runOnUiThread(new Runnable() {
				public void run() {
					showDialog(ALERT_DIALOG_CLOUDSYNC_ERROR);
				}
			});
		}
	}
	
	/**
	 * Decides the sync direction by comparing wins first and totals only when wins are equal. In
	 * every branch the larger last-season win is copied to whichever side is lower. Uploads write
	 * sProfile's export through saveSnapshot, whose completion marks the arrow as synced; paths
	 * with no upload call updateCloudArrow directly.
	 */
	private void syncCloud()
	{
		/**
		 * (1) Compare win game score and update local or cloud
		 * (2) Update the cloud with the last season win if needed
		 */
		sProfile.load();
		
		Log.i(LOG_TAG, "[local] - Win: " + sProfile.getWin() + ", Total: " + sProfile.getTotal() + ", Last Season Win: " + sProfile.getLastSeasonWin());
		Log.i(LOG_TAG, "[cloud] - Win: " + sProfileCloud.getWin() + ", Total: " + sProfileCloud.getTotal() + ", Last Season Win: " + sProfileCloud.getLastSeasonWin());
		// Local has more wins, so local goes up. For example, local 12 wins with last-season 3
		// against cloud 8 wins with last-season 5: local's last-season becomes 5 and is saved,
		// then the local export is uploaded.
		if (sProfileCloud.getWin() < sProfile.getWin()) {
			boolean updateCloud = true;
			int cloudLastSeasonWin = sProfileCloud.getLastSeasonWin();
			int localLastSeasonWin = sProfile.getLastSeasonWin();
			if (cloudLastSeasonWin < localLastSeasonWin) {
				sProfileCloud.setLastSeasonWin(localLastSeasonWin);
			} else {
				sProfile.setLastSeasonWin(cloudLastSeasonWin);
				sProfile.save();
			}
			
			if (updateCloud) {
				// The upload happens only when an account id exists and the export is non-null;
				// otherwise nothing is written and the arrow is left unchanged.
				if (sProfile.hasUUID2() && sProfile.exportCloud() != null) {
					Long cur = System.currentTimeMillis();
					String saveFileName = saveNamePrefix + Long.toString(cur);
					saveSnapshot(null, saveFileName);
					Log.i(LOG_TAG, "(1)(2) [local] -> [cloud]. Reason: Win");
				}
			}
		} else if (sProfile.getWin() < sProfileCloud.getWin()) {
			// Cloud has more wins, so cloud comes down: saving sProfileCloud and then reloading
			// sProfile is the step the log names cloud -> local. Both objects share the same
			// context and season.
			boolean updateLocal = true;
			boolean updateCloud = false;
			int cloudLastSeasonWin = sProfileCloud.getLastSeasonWin();
			int localLastSeasonWin = sProfile.getLastSeasonWin();
			if (cloudLastSeasonWin < localLastSeasonWin) {
				sProfileCloud.setLastSeasonWin(localLastSeasonWin);
				updateCloud = true;
			} else {
				sProfile.setLastSeasonWin(cloudLastSeasonWin);
			}
			
			if (updateLocal) {
				sProfileCloud.save();
				sProfile.load();
				Log.i(LOG_TAG, "(1) [cloud] -> [local]. Reason: Win");
			}
			if (updateCloud) {
				// writeSnapshot exports sProfile, which after the reload above holds the adopted
				// cloud values.
				if (sProfileCloud.hasUUID2() && sProfileCloud.exportCloud() != null) {
					Long cur = System.currentTimeMillis();
					String saveFileName = saveNamePrefix + Long.toString(cur);
					saveSnapshot(null, saveFileName);
					Log.i(LOG_TAG, "(2) [local] -> [cloud]. Reason: Last Season Win");
				}
			} else {
				// Nothing is uploaded in this case, so the sync is marked done here.
				updateCloudArrow();
			}
		} else {
			// Equal wins: the totals decide the direction, and the last-season comparison alone
			// decides whether the cloud still needs an upload.
			boolean updateLocal = false;
			boolean updateCloud = false;
			int cloudLastSeasonWin = sProfileCloud.getLastSeasonWin();
			int localLastSeasonWin = sProfile.getLastSeasonWin();
			if (cloudLastSeasonWin < localLastSeasonWin) {
				sProfileCloud.setLastSeasonWin(localLastSeasonWin);
				updateCloud = true;
			} else {
				sProfile.setLastSeasonWin(cloudLastSeasonWin);
			}
			
			// Local has more games in total; the local export is uploaded.
			if (sProfileCloud.getTotal() < sProfile.getTotal()) {
				updateCloud = true;
				if (updateCloud) {
					if (sProfile.hasUUID2() && sProfile.exportCloud() != null) {
						Long cur = System.currentTimeMillis();
						String saveFileName = saveNamePrefix + Long.toString(cur);
						saveSnapshot(null, saveFileName);
						Log.i(LOG_TAG, "(1)(2) [local] -> [cloud]. Reason: Total");
					}
				}
			} else if (sProfile.getTotal() < sProfileCloud.getTotal()) {
				// Cloud has more games in total; the cloud values are adopted as in the win case
				// above.
				updateLocal = true;
				if (updateLocal) {
					sProfileCloud.save();
					sProfile.load();
					Log.i(LOG_TAG, "(1) [cloud] -> [local]. Reason: Total");
				}
				if (updateCloud) {
					if (sProfileCloud.hasUUID2() && sProfileCloud.exportCloud() != null) {
						Long cur = System.currentTimeMillis();
						String saveFileName = saveNamePrefix + Long.toString(cur);
						saveSnapshot(null, saveFileName);
						Log.i(LOG_TAG, "(2) [local] -> [cloud]. Reason: Last Season Win");
					}
				} else {
					updateCloudArrow();
				}
			} else {
				// Wins and totals match. An upload happens only if local had the higher
				// last-season win; otherwise local is saved with any last-season value copied from
				// the cloud, and the sync is marked done.
				Log.i(LOG_TAG, "(1) local and cloud are same");
				if (updateCloud) {
					if (sProfileCloud.hasUUID2() && sProfileCloud.exportCloud() != null) {
						Long cur = System.currentTimeMillis();
						String saveFileName = saveNamePrefix + Long.toString(cur);
						saveSnapshot(null, saveFileName);
						Log.i(LOG_TAG, "(2) [local] -> [cloud]. Reason: Last Season Win");
					}
				} else {
					sProfile.save();
					updateCloudArrow();
				}
			}
		}
	}
	
	/**
	 * True only when both versions map to a real season (1 or more) and the old season is lower.
	 * For example, old 10 and new 12 give seasons 1 and 2, which returns true; old 8 gives season
	 * 0, which returns false.
	 */
	private boolean isSeasonCompleted(int OLD_VERSION, int VERSION)
	{
		int OLD_SEASON = calculateSeason(OLD_VERSION);
		if (OLD_SEASON < 1)
		{
			/**
			 * SecureProfile(season 0) made V8 and below. No Game Season
			 */
			Log.i(LOG_TAG, "Previous version is too old - OLD_VERSION: " + OLD_VERSION + ", OLD_SEASON: " + OLD_SEASON);
			return false;
		}
    	
    	int SEASON = calculateSeason(VERSION);
    	if (SEASON < 1)
    	{
    		/**
			 * this should work at least in version 9 or upper
			 */
    		Log.i(LOG_TAG, "New version is too low - NEW_VERSION: " + VERSION + ", NEW_SEASON: " + SEASON);
    		return false;
    	}
    	
    	boolean ret = (OLD_SEASON < SEASON) ? true : false;
    	return ret;
	}
	
	/**
	 * Closes a finished season by reporting its final win score. Season 1 also calls
	 * sProfile.completeSeason and uses the season-1 leaderboard; season 2 uses the season-2
	 * leaderboard; other seasons, and any score of 0 or less, do nothing. Achievements are
	 * unlocked up to the level the score reaches.
	 */
	private void completeSeason(int oldSeason, int oldWinScore)
	{
		Log.d(LOG_TAG, "completeSeason() - oldSeason: " + oldSeason + ", oldWinScore: " + oldWinScore);
		if (oldSeason <= 0)
		{
			Log.d(LOG_TAG, "oldSeason(" + oldSeason + ") is not greater than 1. Skipped.");
			return;
		}
		if (oldWinScore <= 0)
		{
			Log.d(LOG_TAG, "oldWinScore(" + oldWinScore + ") is not greater than 1. Skipped.");
			return;
		}
		
		Log.d(LOG_TAG, "##### completeSeason() - oldSeason: " + oldSeason + ", oldWinScore: " + oldWinScore +" is submitted.");
		switch (oldSeason)
		{
		case 1:
			sProfile.completeSeason(oldWinScore);
			mLeaderboardsClient.submitScore(getString(R.string.leaderboard_high_score_season1), oldWinScore);
			updateAchievement(1, getLevelWithWinScore(oldWinScore));
			break;
		case 2:
			mLeaderboardsClient.submitScore(getString(R.string.leaderboard_high_score_season2), oldWinScore);
			updateAchievement(2, getLevelWithWinScore(oldWinScore));
			break;
		}
	}
	
	/**
	 * Reads the win count stored by the previous version: versions 9 to 11 use the older
	 * SecureProfile, versions 12 and up use SecureProfile2 for that version's season, and anything
	 * below 9 gives 0.
	 */
	private int getWinScoretoCompleteSeason(int OLD_VERSION)
	{
		int ret = 0;
		
		if (OLD_VERSION >= 9)
		{
			if (9 <= OLD_VERSION && OLD_VERSION < 12)
			{
				SecureProfile sPrev = new SecureProfile(this);
				sPrev.load();
				ret = sPrev.getWin();
			}
			else if (12 <= OLD_VERSION)
			{
				SecureProfile2 sPrev = new SecureProfile2(this, calculateSeason(OLD_VERSION));
				sPrev.load();
				ret = sPrev.getWin();
			}
		}
		
		return ret;
	}
	
	/**
	 * Only data from version 12 and up has season snapshots to clear, so only that case deletes
	 * every snapshot.
	 */
	private void clearOldSeasonCloudData(int OLD_VERSION)
	{
		if (OLD_VERSION >= 9)
		{
			if (9 <= OLD_VERSION && OLD_VERSION < 12)
			{
			}
			else if (12 <= OLD_VERSION)
			{
				removeAllSnapshot();
			}
		}
	}
	
	/**
	 * Walks the view tree depth first; each child is visited before its parent's children are
	 * removed, so no drawable is left with a callback to a detached view.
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

	/**
	 * Detects the first run after an install or update by comparing the installed versionCode with
	 * the "version" stored in the VER store; 0 is read when nothing is stored.
	 */
	private void doFirstTime_Step1()
	{
		Log.i(LOG_TAG, "doFirstTime_Step1() start");
		
        PackageInfo pInfo = null;
        PackageManager pManager = getPackageManager();
        int VERSION = 0;
        int OLD_VERSION = 0;
        // If the package info cannot be read, pInfo stays null and the whole version check is
        // skipped for this resume.
        try {
        	pInfo = pManager.getPackageInfo(this.getPackageName(), 0);
        } catch(PackageManager.NameNotFoundException e) {
        	pInfo = null;
        	Log.e(LOG_TAG, "Cannot read package info. Failed to execute doFirstTime_Step1(): " + e.getMessage());
        	e.printStackTrace();
        }
        
        if (pInfo != null) {
        	VERSION = pInfo.versionCode;
        	OLD_VERSION = pref_VER.getInt("version", 0);
        	Log.i(LOG_TAG, "doFirstTime_Step1() - VERSION: " + VERSION + ", OLD_VERSION: " + OLD_VERSION);
        	
        	if (OLD_VERSION == VERSION) {
        		Log.i(LOG_TAG, "This is not the first run after updating. VERSION: " + VERSION + ", OLD_VERSION: " + pref_VER.getInt("old_version", 0));
        	}

        	// A stored version of 8 or less, including 0 on a first install, in a store that has no
        	// "old_version" means the profile predates the current format, so it is cleared. A store
        	// whose "version" was removed by "clear system config" keeps its profile.
        	if (OLD_VERSION <= 8 && !pref_VER.contains("old_version")) {
        		sProfile.clearCommit();
        	}
        	
        	// On an upgrade the progress view is added, whose OnConfigEnd callback later stores
        	// the screen values, and the preferences and version records are updated right away.
        	if (OLD_VERSION < VERSION) {
        		Log.i(LOG_TAG, "doFirstTime_Step1() detects version up");
        		
        		glProgressViewFirstTime = new ProgressGLView(this, pref_system, 0);
                glProgressViewFirstTime.setOnConfigEndListener(this);
        		framelayout.addView(glProgressViewFirstTime);
        		
                // Removes two obsolete preference keys and raises "NoticePopUp" so the notice
                // appears once the progress view is gone.
                SharedPreferences.Editor editor = pref_default.edit();
                if (pref_default.contains("useHighQuality")) {
                    editor.remove("useHighQuality");
                }
                
                if (pref_default.contains("SelectiveGame")) {
                    editor.remove("SelectiveGame");
                }
                
                editor.putBoolean("NoticePopUp", true);
                editor.commit();
                
                // "old_version" keeps the version the app is upgrading from; doFirstSignIn reads
                // it to decide whether a season has ended.
                SharedPreferences.Editor editor2 = pref_VER.edit();
                editor2.putInt("old_version", OLD_VERSION);
                editor2.putInt("version", VERSION);
                editor2.commit();
                
                // Lets the next OnConfigEnd run doFirstTime_Step2.
                Flag_DoFirstTime_Step2 = true;
        	}
        }
        
        Log.i(LOG_TAG, "doFirstTime_Step1() End");
	}
	
	/**
	 * Copies the screen values measured by the progress view into the "system" store, along with
	 * display facts read from the window.
	 */
	private void doFirstTime_Step2(HashMap<String, Float> config)
	{
		Log.i(LOG_TAG, "doFirstTime_Step2() start");
		
		SharedPreferences.Editor editor = pref_system.edit();
		String keys[] = {"screenWidth(w)", "screenHeight(h)",
		                 "width", "height", "scale", "contentHeight", "adjustHeight"};
		float value[] ={0, 0,
		                0, 0, 0, 0, 0};
		int len = keys.length;
		
		// A key missing from config is stored as 0, so all seven keys are always written.
		for (int i=0; i<len; i++) {
			if (config.containsKey(keys[i])) {
				value[i] = config.get(keys[i]);
			}
			Log.i(LOG_TAG, keys[i] + " : " + value[i]);
			editor.putFloat(keys[i], value[i]);
		}
		
		// It is note that StatusBarHeight is different from the indicator height
        Rect mContentFrame = new Rect();
        // The top of the window's visible frame is stored as "indicator_height".
        Window w = getWindow();
        w.getDecorView().getWindowVisibleDisplayFrame(mContentFrame);
        int top = mContentFrame.top;
        
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        
        editor.putInt("indicator_height", top);
        editor.putInt("density_dpi", metrics.densityDpi);
        // High quality is chosen for densities strictly above 120 dpi, the platform's low-density
        // value.
        editor.putBoolean("is_high_quality", (metrics.densityDpi>120) ? true : false);
        editor.commit();
        Log.i(LOG_TAG, "doFirstTime_Step2() end");
	}
	
	/**
	 * Formats as "yyyy-MM-dd HH:mm:ss" in the device's default time zone, used only in log output.
	 */
	private String getTimeFormat(long timestamp) {
    	Date currentTime = new Date(timestamp);
        SimpleDateFormat sdf1 = new SimpleDateFormat ("yyyy-MM-dd");
        SimpleDateFormat sdf2 = new SimpleDateFormat ("HH:mm:ss");
        return sdf1.format(currentTime) + " " + sdf2.format(currentTime);
	}
	
	private void startSignInIntent()
	{
		// The chosen account comes back through onActivityResult with RC_SIGN_IN.
		startActivityForResult(mGoogleSignInClient.getSignInIntent(), RC_SIGN_IN);
	}
	
	private void signInSilently()
	{
		Log.d(LOG_TAG, "signInSilently()");
		
		// The listener is tied to this activity, so it is dropped when the activity stops; a
		// success goes to onConnected and any failure to onDisconnected.
		mGoogleSignInClient.silentSignIn().addOnCompleteListener(this, new OnCompleteListener<GoogleSignInAccount>() {
			@Override
			public void onComplete(Task<GoogleSignInAccount> task) {
				if (task.isSuccessful())
				{
					Log.d(LOG_TAG, "signInSilently(): success");
					onConnected(task.getResult());
				}
				else
				{
					Log.d(LOG_TAG, "signInSilently(): failure", task.getException());
					onDisconnected();
				}
			}
		});
	}
	
	private void signOut()
	{
		Log.d(LOG_TAG, "signOut()");
		
		// onDisconnected runs whether or not sign-out succeeded, so the menu always shows the
		// signed-out state afterwards.
		mGoogleSignInClient.signOut().addOnCompleteListener(this, new OnCompleteListener<Void>() {
			@Override
			public void onComplete(Task<Void> task) {
				if (task.isSuccessful())
				{
					Log.d(LOG_TAG, "signOut(): success");
				}
				else
				{
					handleException(task.getException(), "signOut() failed!");
				}
				
				onDisconnected();
			}
		});
	}
	
	/**
	 * Handles the first sign-in on a device that has no stored account id: it first settles an
	 * ended season, then stores the account id and display name and converts the profile. Because
	 * hasUUID2 is true afterwards, onConnected does not call this again.
	 */
	private void doFirstSignIn(GoogleSignInAccount googleSignInAccount)
	{
		if (googleSignInAccount == null) {
			Log.w(LOG_TAG, "googleSignInAccount is NULL!");
			return;
		}
		
		// Uses the version pair recorded by doFirstTime_Step1; with nothing recorded both reads
		// are 0, and isSeasonCompleted returns false.
		int OLD_VERSION = pref_VER.getInt("old_version", 0);
		if (isSeasonCompleted(OLD_VERSION, pref_VER.getInt("version", 0)))
		{
			int oldSeason = calculateSeason(OLD_VERSION);
			int oldWinScore = getWinScoretoCompleteSeason(OLD_VERSION);
			
			/**
			 * Snapshots of an older season may remain,
			 * so on the first sign-in after a season change they are all removed
			 */
			mAchievementsClient = Games.getAchievementsClient(this, googleSignInAccount);
			// completeSeason needs these clients, and onConnected only builds them after this
			// method returns, so they are created here first.
			mLeaderboardsClient = Games.getLeaderboardsClient(this, googleSignInAccount);
			completeSeason(oldSeason, oldWinScore);
			
			clearOldSeasonCloudData(OLD_VERSION);
		}
		
		// The account id becomes UUID2; its presence is what the menu taps and syncCloud check
		// before starting games or uploading.
		String uuid = googleSignInAccount.getId();
		
		sProfile.setUUID2Commit(uuid);
		String displayName = googleSignInAccount.getDisplayName();
		// A null display name is stored as "Unknown".
		if (displayName == null) displayName = "Unknown";
		
		sProfile.setName(displayName);
		sProfile.save();
		
		sProfile.convertToV12();
		
		/**
		 * No need Up arrow in initial status
		 */
		int move_arrow = 1;
		
		// The arrow follows the same "NeedSync" rule as onResume, except that a missing account id
		// also gives 1.
		if (sProfile.hasUUID2() == true)
        {
        	if (pref_default.getBoolean("NeedSync", true) == true)
        	{
        		move_arrow = 1;
        	} 
        	else
        	{
        		move_arrow = 2;
        	}
        }
        else
        {
        	move_arrow = 1;
        }
		
		glview.setMoveCloudArrow(move_arrow);
	}
	
	/**
	 * Runs after silent or interactive sign-in. A missing account id triggers doFirstSignIn, then
	 * the three clients are built, and setting mSnapshotsClient is what makes isSignedIn() true.
	 */
	private void onConnected(GoogleSignInAccount googleSignInAccount) {
		Log.d(LOG_TAG, "onConnected(): connected to Google APIs");
		
		if (sProfile.hasUUID2() == false)
		{
			Log.i(LOG_TAG, "UUID2 is not yet created. doFirstSignIn().");
			doFirstSignIn(googleSignInAccount);
		}
		else
		{
			Log.i(LOG_TAG, "UUID2 exist.");
		}
		
		mSnapshotsClient = Games.getSnapshotsClient(this, googleSignInAccount);
		mAchievementsClient = Games.getAchievementsClient(this, googleSignInAccount);
		mLeaderboardsClient = Games.getLeaderboardsClient(this, googleSignInAccount);
		
		// Reloaded because doFirstSignIn may have just written the name and account id.
		sProfile.load();
		glview.setUserIconAndName(true, sProfile.getName());
		glview.hideSpinner();
	}
	
	/**
	 * Clearing mSnapshotsClient makes isSignedIn() false; the menu returns to the signed-out name,
	 * the button is reset and the spinner hidden.
	 */
	private void onDisconnected() {
		Log.d(LOG_TAG, "onDisconnected()");
		
		mSnapshotsClient = null;
		mAchievementsClient = null;
		mLeaderboardsClient = null;
		glview.setUserIconAndName(false, getString(R.string.signing_out_name));
		glview.resetButton();
		glview.hideSpinner();
	}
	
	/**
	 * Signed-in state is read from the snapshots client, so onConnected must set it and
	 * onDisconnected must clear it.
	 */
	private boolean isSignedIn() {
		return (mSnapshotsClient != null);
	}
	
	/**
	 * Shows details, status code and exception in one dialog. The status is 0 unless the exception
	 * is an ApiException. Three snapshot status codes also add a short toast.
	 */
	private void handleException(Exception e, String details) {
	    int status = 0;
	    
	    if (e instanceof ApiException) {
	      ApiException apiException = (ApiException) e;
	      status = apiException.getStatusCode();
	    }

	    String message = getString(R.string.status_exception_error, details, status, e);

	    new AlertDialog.Builder(this)
	        .setMessage(message)
	        .setNeutralButton(android.R.string.ok, null)
	        .show();
	    
	    if (status == GamesClientStatusCodes.SNAPSHOT_NOT_FOUND)
	    {
	    	Log.i(LOG_TAG, "Error: Snapshot not found");
	    	Toast.makeText(getBaseContext(), "Error: Snapshot not found", Toast.LENGTH_SHORT).show();
	    }
	    else if (status == GamesClientStatusCodes.SNAPSHOT_CONTENTS_UNAVAILABLE)
	    {
	    	Log.i(LOG_TAG, "Error: Snapshot contents unavailable");
	    	Toast.makeText(getBaseContext(), "Error: Snapshot contents unavailable", Toast.LENGTH_SHORT).show();
	    }
	    else if (status == GamesClientStatusCodes.SNAPSHOT_FOLDER_UNAVAILABLE)
	    {
	    	Log.i(LOG_TAG, "Error: Snapshot folder unavailable");
	    	Toast.makeText(getBaseContext(), "Error: Snapshot folder unavailable.", Toast.LENGTH_SHORT).show();
	    }
	  }
	
	/**
	 * Requests the snapshot list screen showing up to ten entries; its result comes back as
	 * RC_LIST_SAVED_GAMES.
	 */
	void showSnapshots(String title, boolean allowAddButton, boolean allowDelete) {
	    final int MAX_SNAPSHOT_NUM_TO_SHOW = 10;
	    SnapshotCoordinator.getInstance()
	            .getSelectSnapshotIntent(mSnapshotsClient, title, allowAddButton, allowDelete, MAX_SNAPSHOT_NUM_TO_SHOW)
	            .addOnCompleteListener(
	                    new OnCompleteListener<Intent>() {
	                        @Override
	                        public void onComplete(Task<Intent> task) {
	                            if (task.isSuccessful()) {
	                                // Show the snapshot list
	                                startActivityForResult(task.getResult(), RC_LIST_SAVED_GAMES);
	                            } else {
	                                handleException(task.getException(), getString(R.string.show_snapshots_error));
	                            }
	                        }
	                    });
	}
	
	/**
	 * Opens a snapshot only after SnapshotCoordinator reports that the same name is closed. The
	 * snapshot is opened by metadata when that has a unique name, otherwise by filename with the
	 * flag set to true. Failures in either step are shown through handleException.
	 */
	private Task<SnapshotsClient.DataOrConflict<Snapshot>> waitForClosedAndOpen(SnapshotMetadata snapshotMetadata, String filename)
	{
			final boolean useMetadata = snapshotMetadata != null && snapshotMetadata.getUniqueName() != null;
			if (useMetadata)
			{
				Log.i(LOG_TAG, "Opening snapshot using metadata: " + snapshotMetadata);
			}
			else
			{
				Log.i(LOG_TAG, "Opening snapshot using saveFileName: " + filename);
			}
			
			// One name is used both for waiting and for the by-name open; for a save of a new
			// snapshot it is the "snapshot-" plus milliseconds name built by the caller.
			final String finalFilename = useMetadata ? snapshotMetadata.getUniqueName() : filename;
			
			return SnapshotCoordinator.getInstance().waitForClosed(finalFilename).addOnFailureListener(new OnFailureListener() {
				@Override
				public void onFailure(Exception e) {
					handleException(e, "There was a problem waiting for the file to close!");
				}
			}).continueWithTask(new Continuation<Result, Task<SnapshotsClient.DataOrConflict<Snapshot>>>() {
				@Override
				public Task<SnapshotsClient.DataOrConflict<Snapshot>> then(Task<Result> task) throws Exception {
					// then() does not inspect the wait result, so the open is attempted even after
					// the wait fails.
					Task<SnapshotsClient.DataOrConflict<Snapshot>> openTask =
				             useMetadata
				                     ? SnapshotCoordinator.getInstance().open(mSnapshotsClient, snapshotMetadata)
				                     : SnapshotCoordinator.getInstance().open(mSnapshotsClient, finalFilename, true);

				    return openTask.addOnFailureListener(
				            new OnFailureListener()
				            {
				                @Override
				                public void onFailure(Exception e)
				                {
				                	handleException(e,
				                            useMetadata ?
				                                    getString(R.string.error_opening_metadata) :
				                                    getString(R.string.error_opening_filename));
				                }
				            });
				}
			});
	}
	
	/**
	 * Opens the snapshot, imports and syncs its contents through readSavedGame, then discards and
	 * closes it so the coordinator sees the name closed again.
	 */
	void loadFromSnapshot(SnapshotMetadata snapshotMetadata)
	{
		Log.i(LOG_TAG, "loadFromSnapshot()");
	    // Load the game data from the Snapshot
	    waitForClosedAndOpen(snapshotMetadata, null)
                .addOnSuccessListener(new OnSuccessListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
                    @Override
                    public void onSuccess(SnapshotsClient.DataOrConflict<Snapshot> result) {
                        // A conflict is settled by taking its base snapshot; see
                        // processOpenDataOrConflict.
                        Snapshot snapshot = processOpenDataOrConflict(RC_LOAD_SNAPSHOT, result, 0);
                        if (snapshot == null) {
                            Log.w(LOG_TAG, "Conflict was not resolved automatically, waiting for user to resolve.");
                        } else {
                        	try {
                        		readSavedGame(snapshot);
                                Log.i(LOG_TAG, "Snapshot loaded.");
                            } catch (IOException e) {
                                Log.e(LOG_TAG, "Error while reading snapshot contents: " + e.getMessage());
                                handleException(e, "There was a problem reading the snapshot!");
                                // The spinner is hidden here because a read failure stops the
                                // chain before syncCloud could hide it.
                                glview.hideSpinner();
                            }
                        }
                    	
                    	// The opened snapshot is discarded without committing, since loading only
                    	// reads it; closing it releases the name for later waitForClosed calls.
                    	final Snapshot toDiscard = snapshot;
                    	SnapshotCoordinator.getInstance().discardAndClose(mSnapshotsClient, toDiscard)
                    	.addOnFailureListener(new OnFailureListener() {
							@Override
							public void onFailure(Exception e) {
								 handleException(e, "There was a problem discarding the snapshot!");
							}
						});
                    }
                });
	}
	
	/**
	 * Imports the snapshot bytes into sProfileCloud, then syncCloud compares them against the
	 * local profile.
	 */
	private void readSavedGame(Snapshot snapshot) throws IOException
	{
		sProfileCloud.importCloud(snapshot.getSnapshotContents().readFully());
		syncCloud();
		return;
	}
	
	/**
	 * Returns the snapshot to work with: the opened data when there is no conflict, or the base
	 * snapshot of the conflict. The conflicting snapshot is not used.
	 */
	Snapshot processOpenDataOrConflict(int requestCode, SnapshotsClient.DataOrConflict<Snapshot> result, int retryCount)
	{
		/**
		 * Conflicted snapshots are ignored: the base snapshot of the conflict is used as is.
		 */
	    if (!result.isConflict()) {
	        // There was no conflict, return the snapshot.
	        return result.getData();
	    }
	    
	    Log.i(LOG_TAG, "******************** Open resulted in a conflict! ********************");

	    SnapshotsClient.SnapshotConflict conflict = result.getConflict();
	    Snapshot snapshot = conflict.getSnapshot();
	    Snapshot conflictSnapshot = conflict.getConflictingSnapshot();

	    ArrayList<Snapshot> snapshotList = new ArrayList<Snapshot>(2);
	    snapshotList.add(snapshot);
	    snapshotList.add(conflictSnapshot);
	    
	    return snapshot;
	}
	
	/**
	 * Reopens the snapshot, resolves the conflict with the newly opened data, and on success calls
	 * onActivityResult again with the same request code and the resolved metadata. That intent has
	 * no "conflictId", so the load or save then proceeds without resolving again.
	 */
	private Task<SnapshotsClient.DataOrConflict<Snapshot>> resolveSnapshotConflict(final int requestCode, final String conflictId, final int retryCount, final SnapshotMetadata snapshotMetadata)
	{
		Log.i(LOG_TAG, "Resolving conflict retry count = " + retryCount + " conflictid = " + conflictId);
	    
	    return waitForClosedAndOpen(snapshotMetadata, null)
            .continueWithTask(
                new Continuation<SnapshotsClient.DataOrConflict<Snapshot>, Task<SnapshotsClient.DataOrConflict<Snapshot>>>()
                {
                    @Override
                    public Task<SnapshotsClient.DataOrConflict<Snapshot>> then(Task<SnapshotsClient.DataOrConflict<Snapshot>> task)
                    	throws Exception
                    {
                    	// getResult is read without a success check; a failed open makes it throw,
                    	// which fails the continuation task.
                    	SnapshotsClient.DataOrConflict<Snapshot> result = task.getResult();
                        Snapshot snapshot = result.getData();
                        
                    	return SnapshotCoordinator.getInstance().resolveConflict(mSnapshotsClient, conflictId, snapshot)
    						.addOnCompleteListener(new OnCompleteListener<SnapshotsClient.DataOrConflict<Snapshot>>() {

    							@Override
    							public void onComplete(Task<SnapshotsClient.DataOrConflict<Snapshot>> task2) {
    			                    if (task2.isSuccessful())
    			                    {
    			                        SnapshotsClient.DataOrConflict<Snapshot> result2 = task2.getResult();
    			                        Snapshot resultSnapshot = processOpenDataOrConflict(requestCode, result2, retryCount);
    			                        Log.d(LOG_TAG, "resolved snapshot conflict - snapshot is " + resultSnapshot);
    			                        if (resultSnapshot != null)
    			                        {
    			                        	// The metadata is frozen before being put into the
    			                        	// intent, as SnapshotMetadata must be before it can
    			                        	// outlive the open snapshot.
    			                        	Intent intent = new Intent("");
    			                        	intent.putExtra(SNAPSHOT_METADATA, resultSnapshot.getMetadata().freeze());
    			                            onActivityResult(requestCode, Activity.RESULT_OK, intent);										
    			                        }
    			                    } else {
    			                        handleException(task2.getException(), "There was a problem opening a file for resolving the conflict!");
    			                    }
    							}
    						});
                    }
                }
            );
	}
	
	/**
	 * Writes the local profile to a snapshot chosen by metadata or by name. When the write
	 * succeeds, it trims old snapshots, submits the score and achievements, and marks the sync
	 * done. A failed open or write stops the chain after being reported.
	 */
	private void saveSnapshot(final SnapshotMetadata snapshotMetadata, String saveFileName)
	{
		Log.d(LOG_TAG, "[saveSnapshot()] Started...");
        waitForClosedAndOpen(snapshotMetadata, saveFileName)
            .addOnCompleteListener(new OnCompleteListener<SnapshotsClient.DataOrConflict<Snapshot>>()
            {
                @Override
                public void onComplete(Task<SnapshotsClient.DataOrConflict<Snapshot>> task)
                {
                	// A failed open has already been reported by waitForClosedAndOpen's failure
                	// listener, so there is nothing to write.
                	if (!task.isSuccessful())
                		return;
                	SnapshotsClient.DataOrConflict<Snapshot> result = task.getResult();
                    // A conflict is settled by writing into its base snapshot.
                    Snapshot snapshot = processOpenDataOrConflict(RC_SAVE_SNAPSHOT, result, 0);
                    
                    if (snapshot == null)
                    {
                    	Log.d(LOG_TAG, "\n[saveSnapshot()]\nThe snapshot to write is null");
                        return;
                    }
                    
                    Log.d(LOG_TAG, "\n[saveSnapshot()]" + 
	                    		"\nWriting data to snapshot: " + 
	                    		"\nDevice: " + Build.MODEL + 
	                    		"\nName: " + snapshot.getMetadata().getUniqueName() +
	                    		", Season: " + sProfile.getSeason() + 
	                    		"\nWinGame: " + sProfile.getWin() + ", TotalGame: " + sProfile.getTotal() + 
	                    		"\nSnapshot TimeStamp: " + getTimeFormat(snapshot.getMetadata().getLastModifiedTimestamp())
	                    		);
                    
                    // Follow-up work waits for the commit, so removeOldSnapshots sees the new
                    // snapshot among those it keeps.
                    writeSnapshot(snapshot).addOnCompleteListener(
                    		new OnCompleteListener<SnapshotMetadata>() {
                    			@Override
                    			public void onComplete(Task<SnapshotMetadata> task)
                    			{
                    				if (task.isSuccessful())
                    				{
                    					Log.i(LOG_TAG, "[saveSnapshot()] Completed");
                    					
                    					removeOldSnapshots();
                    					updateOtherCloudJob();
                    					updateCloudArrow();
                    				} else {
                    					handleException(task.getException(), getString(R.string.write_snapshot_error));
                    				}
                    			}
                    		});
                }
            });
	}
	
	/**
	 * Puts sProfile's export, as bytes in the platform default charset, into the snapshot, then
	 * commits and closes it with a description holding its name, wins and total.
	 */
	private Task<SnapshotMetadata> writeSnapshot(Snapshot snapshot)
	{
	    // Set the data payload for the snapshot
		snapshot.getSnapshotContents().writeBytes(sProfile.exportCloud().getBytes());
	    
	    SnapshotMetadataChange metadataChange = new SnapshotMetadataChange.Builder()
	        .setDescription(snapshot.getMetadata().getUniqueName() + "\nWinGame: " + sProfile.getWin() + ", TotalGame: " + sProfile.getTotal())
	        .build();
	    
	    return SnapshotCoordinator.getInstance().commitAndClose(mSnapshotsClient, snapshot, metadataChange);
	}
	
	/**
	 * Deletes every snapshot listed by the coordinator; the delete tasks are started without
	 * waiting for their results.
	 */
	private void removeAllSnapshot() 
	{
	    SnapshotCoordinator.getInstance().load(mSnapshotsClient, false)
        .addOnCompleteListener(new OnCompleteListener<AnnotatedData<SnapshotMetadataBuffer>>()
        {
            @Override
            public void onComplete(Task<AnnotatedData<SnapshotMetadataBuffer>> task)
            {
                if (!task.isSuccessful())
                {
                    handleException(task.getException(), "There was a problem selecting a snapshot!");
                } 
                else
                {
                    AnnotatedData<SnapshotMetadataBuffer> result = task.getResult();
                    if (result.isStale())
                    {
                        Log.w(LOG_TAG, "The selected snapshot result was stale!");
                    }
                    
                    ArrayList<SnapshotMetadata> snapshotList = new ArrayList<SnapshotMetadata>();
                    SnapshotMetadataBuffer  buffer = result.get();
                    if (buffer != null)
                    {
                    	for (SnapshotMetadata metaData : buffer)
                    	{
                    		SnapshotCoordinator.getInstance().delete(mSnapshotsClient, metaData);
                    	}
                    }
                }
                
                // Runs after both success and failure of the listing, so the spinner does not stay
                // up.
                glview.hideSpinner();
            }
        });
	}
	
	/**
	 * Lists the snapshots, sorts them by the save time in their names, and deletes all but the
	 * three newest. Every name must be the prefix followed by digits; any other name makes
	 * parseLong throw inside the sort.
	 */
	private void removeOldSnapshots()
	{
		SnapshotCoordinator.getInstance().load(mSnapshotsClient, false)
        .addOnCompleteListener(new OnCompleteListener<AnnotatedData<SnapshotMetadataBuffer>>()
        {
            @Override
            public void onComplete(Task<AnnotatedData<SnapshotMetadataBuffer>> task)
            {
                if (!task.isSuccessful())
                {
                    handleException(task.getException(), "There was a problem selecting a snapshot!");
                } 
                else
                {
                    AnnotatedData<SnapshotMetadataBuffer> result = task.getResult();
                    if (result.isStale())
                    {
                        Log.w(LOG_TAG, "The selected snapshot result was stale!");
                    }
                    
                    ArrayList<SnapshotMetadata> snapshotList = new ArrayList<SnapshotMetadata>();
                    SnapshotMetadataBuffer  buffer = result.get();
                    if (buffer != null)
                    {
                    	for (SnapshotMetadata metaData : buffer)
                    	{
                    		snapshotList.add(metaData);
                    	}
                    	
                    	// Sorted oldest first, so the entries to delete are at the front of the
                    	// list.
                    	Collections.sort(snapshotList, new Comparator<Object>(){

							@Override
							public int compare(Object t1, Object t2) {
								// skip the "snapshot-" prefix to get the save time
								Long val1 = Long.valueOf(Long.parseLong(((SnapshotMetadata) t1).getUniqueName().substring(9)));
								Long val2 = Long.valueOf(Long.parseLong(((SnapshotMetadata) t2).getUniqueName().substring(9)));
								return val1.compareTo(val2);
							}
                    	});
                    	
                    	Log.i(LOG_TAG, "[removeOldSnapshots()] All snapshot list");
                    	for (int i=0; i<snapshotList.size(); i++) {
                    		Log.i(LOG_TAG, "" + snapshotList.get(i).getUniqueName());
                    	}
                    	
                    	// keep only the newest snapshots
                    	int COUNT_MAX_TO_REMOVE = 3;
                    	// For example, with five snapshots, indices 0 and 1 (the two oldest) are
                    	// deleted and the three newest stay; three or fewer snapshots are all
                    	// kept.
                    	if (COUNT_MAX_TO_REMOVE < snapshotList.size()) {
                    		for (int i=0; i<snapshotList.size() - COUNT_MAX_TO_REMOVE; i++) {
                    			Log.i(LOG_TAG, "[removeOldSnapshots()] " + snapshotList.get(i).getUniqueName() + " - removed.");
                    			SnapshotCoordinator.getInstance().delete(mSnapshotsClient, snapshotList.get(i));
                    		}
                    	}
                    }
                }
            }
        });
	}
	
	/**
	 * Submits the current win count to the season-2 leaderboard and unlocks achievements up to the
	 * profile's current level.
	 */
	private void updateOtherCloudJob()
	{
		// Update leaderboard with your current points
		mLeaderboardsClient.submitScore(getString(R.string.leaderboard_high_score_season2), sProfile.getWin());
		
		// Update achievement
		updateAchievement(sProfile.getSeason(), sProfile.getLevel());
	}
	
	/**
	 * Maps a win score to a level from 0 to 11: under 10 gives 0, 10–19 gives 1, 20–39 gives 2,
	 * 40–69 gives 3, 70–99 gives 4, 100–149 gives 5, 150–199 gives 6, 200–299 gives 7, 300–399
	 * gives 8, 400–499 gives 9, 500–599 gives 10, and 600 or more gives 11. For example, 75 gives
	 * 4.
	 */
	private int getLevelWithWinScore(int winScore)
	{
		int ret = 0;
		
		if (winScore >= 10)
		{
			if (10 <= winScore && winScore < 20)
				ret = 1;
			else if (20 <= winScore && winScore < 40)
				ret = 2;
			else if (40 <= winScore && winScore < 70)
				ret = 3;
			else if (70 <= winScore && winScore < 100)
				ret = 4;
			else if (100 <= winScore && winScore < 150)
				ret = 5;
			else if (150 <= winScore && winScore < 200)
				ret = 6;
			else if (200 <= winScore && winScore < 300)
				ret = 7;
			else if (300 <= winScore && winScore < 400)
				ret = 8;
			else if (400 <= winScore && winScore < 500)
				ret = 9;
			else if (500 <= winScore && winScore < 600)
				ret = 10;
			else if (600 <= winScore)
				ret = 11;
			else
				ret = 0;
		}
		
		return ret;
	}
	
	/**
	 * Unlocks every achievement from index 0 up to level for the season's set. Each array has 12
	 * entries, so level must not be above 11; level -1 unlocks nothing, and season 1 uses the bean
	 * set while any other season uses the carrot set.
	 */
	private void updateAchievement(int season, int level)
	{
		if (season < 0 || level < -1)
			return;
		
		int bean_level_achievement[] = {
				/*  0 */ R.string.achievement_bean__level_0 ,
				/*  1 */ R.string.achievement_diver_bean__level_1 ,
				/*  2 */ R.string.achievement_little_sprout__level_2 ,
				/*  3 */ R.string.achievement_sprout__level_3 ,
				/*  4 */ R.string.achievement_big_sprout__level_4 ,
				/*  5 */ R.string.achievement_beanstalk__level_5 ,
				/*  6 */ R.string.achievement_little_bean_tree__level_6 ,
				/*  7 */ R.string.achievement_bean_tree__level_7 ,
				/*  8 */ R.string.achievement_vivid_bean_tree__level_8,
				/*  9 */ R.string.achievement_tall_bean_tree__level_9,
				/* 10 */ R.string.achievement_taller_bean_tree__level_10,
				/* 11 */ R.string.achievement_huge_bean_tree__level_11
		};
		
		int carrot_level_achievement[] = {
				/*  0 */ R.string.achievement_carrot_seed__level_0,
				/*  1 */ R.string.achievement_sprouted_carrot_seed__level_1,
				/*  2 */ R.string.achievement_little_carrot_sprout__level_2,
				/*  3 */ R.string.achievement_carrot_sprout__level_3,
				/*  4 */ R.string.achievement_small_carrot__level_4,
				/*  5 */ R.string.achievement_carrot__level_5,
				/*  6 */ R.string.achievement_big_carrot__level_6,
				/*  7 */ R.string.achievement_great_carrot__level_7,
				/*  8 */ R.string.achievement_carrot__level_8,
				/*  9 */ R.string.achievement_kacarrot__level_9,
				/* 10 */ R.string.achievement_wakacarrot__level_10,
				/* 11 */ R.string.achievement_carrot_on_market_shelf___level_11
		};
		
		int cur_achievement[] = bean_level_achievement;
		
		switch (season) {
		case 1: // Bean
			cur_achievement = bean_level_achievement;
			break;
		
		default: // Carrot
			cur_achievement = carrot_level_achievement;
			break;
		}
		
		// All lower levels are unlocked as well. For example, level 3 unlocks indices 0 through 3.
		for (int i=0; i<level+1; i++)
		{
			// Unlock the achievement
			mAchievementsClient.unlock(getString(cur_achievement[i]));
			Log.i(LOG_TAG, "unlock - " + i);
		}
		return;
	}
	
	/**
	 * Records that no sync is pending, which makes onResume show arrow state 2, and stops the
	 * spinner.
	 */
	private void updateCloudArrow()
	{
		SharedPreferences.Editor pref_edit = pref_default.edit();
		pref_edit.putBoolean("NeedSync", false);
		pref_edit.commit();
		
		glview.setMoveCloudArrow(2);
		glview.hideSpinner();
	}
	
	/**
	 * Lists the existing snapshots and hands the list to selectSnapshotItem_Normal, which
	 * continues with the newest one, or with an empty-cloud result, under RC_SELECT_SNAPSHOT.
	 */
	private void selectSnapshot()
	{
		SnapshotCoordinator.getInstance().load(mSnapshotsClient, false)
        .addOnCompleteListener(new OnCompleteListener<AnnotatedData<SnapshotMetadataBuffer>>()
        {
            @Override
            public void onComplete(Task<AnnotatedData<SnapshotMetadataBuffer>> task)
            {
                if (!task.isSuccessful())
                {
                    handleException(task.getException(), "There was a problem selecting a snapshot!");
                } 
                else
                {
                    AnnotatedData<SnapshotMetadataBuffer> result = task.getResult();
                    if (result.isStale())
                    {
                        Log.w(LOG_TAG, "The selected snapshot result was stale!");
                    }
                    
                    ArrayList<SnapshotMetadata> snapshotList = new ArrayList<SnapshotMetadata>();
                    SnapshotMetadataBuffer  buffer = result.get();
                    if (buffer != null)
                    {
                    	for (SnapshotMetadata metaData : buffer)
                    	{
                    		snapshotList.add(metaData);
                    	}
                    }
                    selectSnapshotItem_Normal(RC_SELECT_SNAPSHOT, snapshotList);
                }
            }
        });
	}
	
	/**
	 * Picks the snapshot whose name has the largest save time and passes its metadata to
	 * onActivityResult; an empty list passes a null intent instead.
	 */
	private void selectSnapshotItem_Conflict(int requestCode, ArrayList<Snapshot> snapshotList, String conflictId, int retryCount)
	{
		Log.d(LOG_TAG, "[selectSnapshotItem_Conflict()]*******************************************");
    	int idx = 0;
    	long latestSaveTime = 0;
    	int latestSaveIdx = 0;
    	
    	if (snapshotList.size() > 0)
    	{
    		long saveTime;
    		for (Snapshot snapshot : snapshotList)
    		{
    	    	saveTime = Long.parseLong(snapshot.getMetadata().getUniqueName().substring(9));
    	    	
    	        if (latestSaveTime < saveTime)
    	        {
    	        	latestSaveIdx = idx;
    	        	latestSaveTime = saveTime;
    	        }
    	        
	    		Log.d(LOG_TAG, 
		    				"\nIndex: " + idx + 
		    				"\nName: " + snapshot.getMetadata().getUniqueName() + 
		    				"\nDescription: " + snapshot.getMetadata().getDescription() + 
		    				"\nSnapshot TimeStamp: " + getTimeFormat(snapshot.getMetadata().getLastModifiedTimestamp()) + 
		    				"\nSaveTime: " + saveTime);
    	        idx++;
    	    }
    		Log.d(LOG_TAG, "latestSaveIndex: " + latestSaveIdx + ", latestSaveTime: " + latestSaveTime);
    		
    		SnapshotMetadata latestMetaData = snapshotList.get(latestSaveIdx).getMetadata();
            Intent intent = new Intent(Intent.ACTION_VIEW);
        	intent.putExtra(SNAPSHOT_METADATA, latestMetaData);
        	onActivityResult(requestCode, Activity.RESULT_OK, intent);
    	}
    	else
    	{
    		onActivityResult(requestCode, Activity.RESULT_OK, null);
    	}
	}
	
	/**
	 * Picks the metadata with the largest save time taken from its name and passes it to
	 * onActivityResult; an empty list passes a null intent, which the RC_SELECT_SNAPSHOT branch
	 * treats as an empty cloud.
	 */
	private void selectSnapshotItem_Normal(int requestCode, ArrayList<SnapshotMetadata> snapshotList)
	{
		Log.d(LOG_TAG, "[selectSnapshotItem_Normal()]");
    	int idx = 0;
    	long latestSaveTime = 0;
    	int latestSaveIdx = 0;
    	
    	if (snapshotList.size() > 0)
    	{
    		long saveTime;
    		for (SnapshotMetadata metaData : snapshotList)
    		{
    	    	saveTime = Long.parseLong(metaData.getUniqueName().substring(9));
    	    	
    	        // Only a strictly larger time replaces the pick, so on equal times the earlier
    	        // entry wins. For example, "snapshot-100", "snapshot-300", "snapshot-200" select
    	        // index 1.
    	        if (latestSaveTime < saveTime)
    	        {
    	        	latestSaveIdx = idx;
    	        	latestSaveTime = saveTime;
    	        }
    	        
	    		Log.d(LOG_TAG, 
		    				"\nIndex: " + idx + 
		    				"\nName: " + metaData.getUniqueName() + 
		    				"\nDescription: " + metaData.getDescription() + 
		    				"\nSnapshot TimeStamp: " + getTimeFormat(metaData.getLastModifiedTimestamp()) + 
		    				"\nSaveTime: " + saveTime);
    	        idx++;
    	    }
    		Log.d(LOG_TAG, "latestSaveIndex: " + latestSaveIdx + ", latestSaveTime: " + latestSaveTime);
    		
    		SnapshotMetadata latestMetaData = snapshotList.get(latestSaveIdx);
            Intent intent = new Intent(Intent.ACTION_VIEW);
        	intent.putExtra(SNAPSHOT_METADATA, latestMetaData);
        	onActivityResult(requestCode, Activity.RESULT_OK, intent);
    	}
    	else
    	{
    		onActivityResult(requestCode, Activity.RESULT_OK, null);
    	}
	}
	
	/**
	 * Maps an app version code to a season: 9 to 11 gives season 1, 12 and above gives season 2,
	 * and anything below 9 gives 0.
	 */
	private int calculateSeason(int version)
	{
		int ret = 0;
		
		if (9 <= version && version < 12)
		{
			ret = 1;
		}
		else if (12 <= version)
		{
			ret = 2;
		}
		return ret;
	}
}
