/*
 * Stand-in for Play Games of Google Play services, a game server that Robolectric cannot reach.
 * Each running app has its own server in memory, with one record per account: saved games
 * (snapshots), submitted leaderboard scores and unlocked achievements. The clients answer from it.
 */
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.snapshot.SnapshotMetadata;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public final class Games {
	/**
	 * Weak keys: a new application context finds no data, so each Robolectric test starts with an
	 * empty server.
	 */
	private static final Map<Context, Map<String, Player>> servers = new WeakHashMap<Context, Map<String, Player>>();

	/** What the server keeps for one account. */
	static final class Player {
		final Map<String, SnapshotMetadata> snapshots = new LinkedHashMap<String, SnapshotMetadata>();
		final Map<String, byte[]> contents = new HashMap<String, byte[]>();
		final Map<String, Long> scores = new HashMap<String, Long>();
		final Set<String> achievements = new HashSet<String>();
	}

	private Games() {
	}

	private static synchronized Player player(Activity activity, GoogleSignInAccount account) {
		Map<String, Player> players = servers.get(activity.getApplicationContext());
		if (players == null) {
			players = new HashMap<String, Player>();
			servers.put(activity.getApplicationContext(), players);
		}
		Player player = players.get(account.getId());
		if (player == null) {
			player = new Player();
			players.put(account.getId(), player);
		}
		return player;
	}

	public static SnapshotsClient getSnapshotsClient(Activity activity, GoogleSignInAccount account) {
		return new SnapshotsClient(player(activity, account));
	}

	public static LeaderboardsClient getLeaderboardsClient(Activity activity, GoogleSignInAccount account) {
		return new LeaderboardsClient(player(activity, account));
	}

	public static AchievementsClient getAchievementsClient(Activity activity, GoogleSignInAccount account) {
		return new AchievementsClient(player(activity, account));
	}
}
