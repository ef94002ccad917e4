/*
 * Tests how SecureProfile2 keeps scores in Robolectric's "profile" shared preferences. Scores must
 * be stored in an encoded form, and a fresh instance must load them back. Cloud data is imported
 * only into a profile of the same account, and a slot that does not decrypt keeps its local value.
 * The older SecureProfile must leave a score of an unrecognized stored type unconverted. Each test
 * builds its players through newPlayer, which saves before returning.
 */
package com.cyverel.freecell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SecureProfile2Test {
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Builds and saves a profile for one account with wins + losses games. Wins and losses are
	 * added one call at a time through increaseWin and increaseLose, then written once by save.
	 */
	private SecureProfile2 newPlayer(String account, int wins, int losses) {
		SecureProfile2 profile = new SecureProfile2(context, 2);
		profile.clearCommit();
		profile.setUUID2Commit(account);
		profile.setName(account);
		for (int i = 0; i < wins; i++)
			profile.increaseWin();
		for (int i = 0; i < losses; i++)
			profile.increaseLose();
		profile.save();
		return profile;
	}

	@Test
	public void scoresAreStoredEncryptedAndLoadBack() {
		assertEquals("FreeCell", context.getString(R.string.app_name));
		SecureProfile2 saved = newPlayer("player-one", 12, 3);
		saved.setRecentGame(0, 1234);
		saved.save();

		String stored = context.getSharedPreferences("profile", Context.MODE_PRIVATE).getString("WinSV0002", "");
		// The raw preference value under WinSV0002 must differ from the plain count "12".
		assertNotEquals("12", stored);

		SecureProfile2 loaded = new SecureProfile2(context, 2);
		assertEquals(0, loaded.load());
		assertEquals(12, loaded.getWin());
		// The total is wins plus losses: 12 + 3 = 15.
		assertEquals(15, loaded.getTotal());
		assertEquals(1, loaded.getLevel());
		assertEquals(1234, loaded.getRecentGame(0));
		assertEquals("player-one", loaded.getName());
	}

	@Test
	public void cloudDataIsTakenOnlyFromTheSamePlayer() throws Exception {
		String cloud = newPlayer("player-one", 7, 2).exportCloud();

		SecureProfile2 same = newPlayer("player-one", 1, 0);
		// Same account, so the import takes the cloud scores: 1 local win becomes 7, and the total
		// becomes 9 (7 + 2).
		assertEquals(0, same.importCloud(cloud.getBytes()));
		assertEquals(7, same.getWin());
		assertEquals(9, same.getTotal());

		// A slot that does not decrypt keeps the stored local count.
		JSONObject damaged = new JSONObject(cloud);
		damaged.getJSONObject("score").put("WinSV0002", "xyz");
		same.importCloud(damaged.toString().getBytes());
		assertEquals(1, same.getWin());
		// The wins fall back to the local 1 while the total stays at the imported 9, so each slot
		// is taken or kept on its own.
		assertEquals(9, same.getTotal());

		SecureProfile2 other = newPlayer("player-two", 1, 0);
		// A different account is refused with -3, and the local 1 win of 1 game is unchanged.
		assertEquals(-3, other.importCloud(cloud.getBytes()));
		assertEquals(1, other.getWin());
		assertEquals(1, other.getTotal());
	}

	@Test
	public void oldScoresOfAnUnknownTypeAreLeftUnconverted() {
		context.getSharedPreferences("profile", Context.MODE_PRIVATE).edit().clear().putInt("TotalGame", 5).putFloat("WinGame", 3f).commit();
		SecureProfile old = new SecureProfile(context);
		// The old TotalGame int and WinGame float give 100 from checkDataValidation. Converting
		// with that result must leave TotalGame at 5.
		assertEquals(100, old.checkDataValidation());
		old.convertLEVer8(100);
		assertEquals(5, context.getSharedPreferences("profile", Context.MODE_PRIVATE).getInt("TotalGame", 0));
	}
}
