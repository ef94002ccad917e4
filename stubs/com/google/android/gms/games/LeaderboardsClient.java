/*
 * Stand-in for the Play Games leaderboards client (see Games): a submitted score is kept when it
 * is higher than the one the server has; the leaderboard screen is an intent the host would show.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class LeaderboardsClient {
	private final Games.Player player;

	LeaderboardsClient(Games.Player player) {
		this.player = player;
	}

	public Task<Intent> getAllLeaderboardsIntent() {
		return Tasks.forResult(new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS"));
	}

	public void submitScore(String leaderboardId, long score) {
		synchronized (player) {
			Long best = player.scores.get(leaderboardId);
			if (best == null || best < score)
				player.scores.put(leaderboardId, score);
		}
	}
}
