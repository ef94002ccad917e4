/*
 * Stand-in for the Play Games achievements client (see Games): unlocked achievements are kept;
 * the achievements screen is an intent the host would show.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class AchievementsClient {
	private final Games.Player player;

	AchievementsClient(Games.Player player) {
		this.player = player;
	}

	public Task<Intent> getAchievementsIntent() {
		return Tasks.forResult(new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS"));
	}

	public void unlock(String id) {
		synchronized (player) {
			player.achievements.add(id);
		}
	}
}
