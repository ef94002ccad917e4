/*
 * Keeps a player's profile in the Android "profile" shared preferences and exchanges its scores
 * with a cloud copy as JSON. The profile holds a name, six recent-lost-game slots and three score
 * counters: total games, wins and previous-season wins. The counters live under season-numbered
 * keys built by setSeason. Each counter is stored as the string aes.encrypt2 returns for the uuid2
 * field and its key, and decrypt2 reverses this. Only load and setUUID2Commit set that uuid2
 * field, and every score is encrypted with it. Level and rank are worked out from the win count
 * only when load runs.
 */
package com.cyverel.freecell;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SecureProfile2
{
	private static final String LOG_TAG = "javamaze";
	/**
	 * Length of score and of skey_list: index 0 is total games, 1 is wins, 2 is previous-season
	 * wins.
	 */
	private final static int NUM_SCORE = 3;
	private static final String JSON_TAG_VERSION = "version";
	private static final String SERIAL_VERSION = "1.1";
	private static final String JSON_TAG_UUID2 = "UUID2";
	private static final String JSON_TAG_SCORE = "score";
	private static final String JSON_TAG_TIMESTAMP = "time_stamp";
	/**
	 * Two rows of twelve names indexed by level 0 to 11; getRankName picks row season-1 for
	 * seasons 1 and 2, while updateLevelRank always reads row 1.
	 */
	private static final String[][] RankTable = {
		{
			"Bean",			// 0
			"Diver Bean",	// 1
			"Little Sprout",// 2
			"Sprout",		// 3
			"Bit Sprout",	// 4
			"Beanstalk",	// 5
			"Little Bean Tree", // 6
			"Bean Tree",	// 7
			"Vivid Bean Tree", // 8
			"Tall Bean Tree", // 9
			"Taller Bean Tree", // 10
			"Huge Been Tree" // 11
		},
		{
			"Carrot Seed",	// 0
			"Sprouted Seed",// 1
			"Little Sprout",// 2
			"Sprout",		// 3
			"Small Carrot",	// 4
			"Carrot",		// 5
			"Bit Carrot",	// 6
			"Great Carrot", // 7
			"Carrot?",		// 8
			"Ca-Carrot",	// 9
			"Wa-Ca-Carrot",	// 10
			"Carrot on Shelf", // 11
		},
	};
	
	private AES aes;
	private SharedPreferences pref;
	private String uuid2;
	private String name;
	private int level;
	private String rank;
	/**
	 * Six slots where -1 marks an unset entry; they are stored under RecentLoseGame1 to
	 * RecentLoseGame6.
	 */
	private int[] recentLoseGame;
	private int[] score;
	private int season;
	
	/**
	 * Preference keys in the same order as score, so skey_list.get(i) names the entry for score[i]
	 * in save, load, importCloud and exportCloud.
	 */
	private ArrayList<String> skey_list;
	
	private int preSeasonWin = 0;
	
	/**
	 * Values outside 1 to 9999 fall back to season 2, and a repeat of the current valid season
	 * returns early, keeping the keys. Example: season 12 gives keys TotSV0012, WinSV0012 and
	 * WinSV0011, so the third key belongs to the previous season; season 1 gives WinSV0000 for it.
	 */
	public void setSeason(int s)
	{
		if (1 <= s && s <= 9999)
		{
			if (season == s)
				return;
			season = s;
		}
		else
		{
			season = 2; // default
		}
		if (skey_list != null)
		{
			if (!skey_list.isEmpty())
			{
				skey_list.clear();
			}
		}
		skey_list = new ArrayList<String>();

		DecimalFormat df = new DecimalFormat("0000");
		skey_list.add("TotSV" + df.format(season));
		skey_list.add("WinSV" + df.format(season));
		skey_list.add("WinSV" + df.format(season - 1));
	}

	public int getSeason()
	{
		return season;
	}

	public SecureProfile2(Context context, int season)
	{
		// The arrays must exist before reset writes into them.
		recentLoseGame = new int[6];
		score = new int[NUM_SCORE];

		pref = context.getSharedPreferences("profile", Context.MODE_PRIVATE);
		aes = new AES(context);
		reset();
		// With season at 0, any valid argument differs from it, so setSeason never returns early
		// here and skey_list is always built.
		this.season = 0;
		setSeason(season);
	}

	/**
	 * Writes the name, the six slots and the three encrypted scores in one commit. If encryption
	 * throws, encryptScore yields an empty string, and that empty string is what gets stored for
	 * the key.
	 */
	public void save()
	{
		String str = null;
		String key = null;
		Editor editor = pref.edit();
		
		editor.putString("Name", name);
		editor.putInt("RecentLoseGame1", recentLoseGame[0]);
		editor.putInt("RecentLoseGame2", recentLoseGame[1]);
		editor.putInt("RecentLoseGame3", recentLoseGame[2]);
		editor.putInt("RecentLoseGame4", recentLoseGame[3]);
		editor.putInt("RecentLoseGame5", recentLoseGame[4]);
		editor.putInt("RecentLoseGame6", recentLoseGame[5]);
		for (int i=0; i<skey_list.size(); i++)
		{
			key = skey_list.get(i);
			editor.putString(key, encryptScore(key, score[i]));
		}

		editor.commit();

		str = new String(
				"<SecureProfile2::save()>\n" +
				"UUID2: " + uuid2 + "\n" +
				"Name: " + name + "\n" +
				"Level: " + level + "\n" +
				"Rank: " + rank + "\n" +
				skey_list.get(0) + ": " + score[0] + "\n" +
				skey_list.get(1) + ": " + score[1] + "\n" +
				skey_list.get(2) + ": " + score[2] + "\n"
				);
		for (int i=0; i<6; i++)
			str += "recentLoseGame[" + i + "]: " + recentLoseGame[i] + "\n";
		Log.i(LOG_TAG, str);
	}
	
	/**
	 * Removes six keys that no method here writes, all in one commit.
	 */
	public void convertToV12()
	{
		Editor editor = pref.edit();
		editor.remove("TotalGame");
		editor.remove("WinGame");
		editor.remove("OtherTotalGame");
		editor.remove("OtherWinGame");
		editor.remove("UUID");
		editor.remove("model");
		
		editor.commit();
	}

	/**
	 * True only when the stored value is not "EMPTY" (any case) and has exactly 32 characters, the
	 * length of md5's hex output.
	 */
	public boolean hasUUID2()
	{
		String tmp_str = pref.getString("UUID2", "EMPTY");
		boolean ret = !tmp_str.equalsIgnoreCase("EMPTY");
		if (!ret)
			return ret;

		if (tmp_str.length() != 32)
			ret = false;
		return ret;
	}
	
	/**
	 * Stores the 32-character md5 hex of val, or "EMPTY" for null, and copies it into the field so
	 * later score encryption uses it.
	 */
	public void setUUID2Commit(String val)
	{
		String tmp_str;
		if (val == null)
			tmp_str = new String("EMPTY");
		else
		{
			tmp_str = md5(val);
		}
		Editor editor = pref.edit();
		editor.putString("UUID2", tmp_str);
		editor.commit();
		uuid2 = new String(tmp_str);
		Log.i(LOG_TAG, "setUUID2() - New UUID2: " + tmp_str);
	}
	
	public String getUUID2()
	{
		return pref.getString("UUID2", "EMPTY");
	}
	
	/**
	 * Returns 1 and leaves every field unchanged when no UUID2 was stored. Otherwise it reads all
	 * values and returns 0, or the negative code from the last score that failed (-1 for
	 * decryption, -2 for parsing). A failed slot keeps its previous in-memory value, and a missing
	 * key decrypts to 0.
	 */
	public int load()
	{
		int ret = 0;
		String tmp_str = new String("load() - ");
		uuid2 = pref.getString("UUID2", "EMPTY");
		
		if (uuid2.equalsIgnoreCase("EMPTY"))
		{
			Log.e(LOG_TAG, "UUID2 wan never initialized - EMPTY");
			return 1;
		}
		
		name = pref.getString("Name", "???");
		recentLoseGame[0] = pref.getInt("RecentLoseGame1", -1);
		recentLoseGame[1] = pref.getInt("RecentLoseGame2", -1);
		recentLoseGame[2] = pref.getInt("RecentLoseGame3", -1);
		recentLoseGame[3] = pref.getInt("RecentLoseGame4", -1);
		recentLoseGame[4] = pref.getInt("RecentLoseGame5", -1);
		recentLoseGame[5] = pref.getInt("RecentLoseGame6", -1);

		String key = null;
		int value = 0;
		for (int i=0; i<skey_list.size(); i++)
		{
			key = skey_list.get(i);
			value = decryptScore(key, pref.getString(key, "EMPTY"));
			if (value < 0)
				ret = value;
			else
				score[i] = value;
		}
		
		// Level and rank are recomputed only here, so increaseWin or setScore do not change
		// getLevel or getRank until the next load.
		updateLevelRank();		

		return ret;
	}

	/**
	 * Also deletes UUID2, so the next load returns 1, though the uuid2 field keeps its value.
	 */
	public void clearCommit()
	{
		Editor editor = pref.edit();
		editor.clear();
		editor.commit();
	}

	/**
	 * Touches only memory; stored preferences are unchanged until save.
	 */
	public void reset()
	{
		name = "???";
		level = 0;
		// The first rank of the row that updateLevelRank uses.
		rank = RankTable[1][0];
		recentLoseGame[0] = -1;
		recentLoseGame[1] = -1;
		recentLoseGame[2] = -1;
		recentLoseGame[3] = -1;
		recentLoseGame[4] = -1;
		recentLoseGame[5] = -1;

		for (int i=0; i<NUM_SCORE; i++)
			score[i] = 0;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String str)
	{
		name = new String(str);
	}

	public int getTotal() { return score[0]; }

	public int getWin() { return score[1]; }

	public int getLastSeasonWin() { return score[2]; }

	/**
	 * Memory only; completeSeason both sets and persists this counter.
	 */
	public void setLastSeasonWin(int val) {
		score[2] = val;
	}
	
	/**
	 * Losses are derived because increaseLose bumps only the total, while increaseWin bumps both
	 * the total and the wins.
	 */
	public int getLose()
	{
		return getTotal() - getWin();
	}

	public void increaseWin()
	{
		score[0]++;
		score[1]++;
	}

	public void increaseLose()
	{
		score[0]++;
	}

	public void setScore(int a, int b)
	{
		score[0] = a;
		score[1] = b;
	}

	/**
	 * Valid indices are 0 to 5; an out-of-range index returns -1, the same value as an unset slot.
	 */
	public int getRecentGame(int idx)
	{ 
		if (idx < 0 || idx > 5)
		{
			Log.e(LOG_TAG, "Cannot get. Wrong index number: " + idx);
			return -1;
		}
		return recentLoseGame[idx]; 
	}

	public void setRecentGame(int idx, int val)
	{ 
		if (idx < 0 || idx > 5)
		{
			Log.e(LOG_TAG, "Cannot set. Wrong index number: " + idx);
			return;
		}
		recentLoseGame[idx] = val;
	}

	public int getLevel() { return level; }

	public String getRank() { return rank; }
	
	/**
	 * Commits only the previous-season key, leaving the other stored values as they were.
	 */
	public void completeSeason(int lastSeasonWin)
	{
		score[2] = lastSeasonWin;
		Editor editor = pref.edit();

		String key = skey_list.get(2);
		editor.putString(key, encryptScore(key, score[2]));

		editor.commit();
		Log.i(LOG_TAG, new String("<SecureProfile2::completeSeason()>\n" +
				skey_list.get(2) + ": " + score[2]));
	}

	/**
	 * Example: in season 2 with score[2] equal to 45, the level is 3 for season 1, giving
	 * RankTable[0][3]; in season 1 the lookup uses season 0 and yields "".
	 */
	public String getPrevRank()
	{
		if (getSeason() > 0)
			return getRankName(getSeason() - 1, getLevelWithWinScore(getSeason() - 1, score[2]));
		else
			return "";
	}
	
	/**
	 * Returns "" for any season other than 1 or 2 or any level outside 0 to 11, never throwing.
	 */
	public String getRankName(int season, int level)
	{
		if (1 <= season && season <= 2
			&&
			0 <= level && level <= 11)
		{
			return RankTable[season-1][level];
		}
		return "";
	}

	/**
	 * Win thresholds 10, 20, 40, 70, 100, 150, 200, 300, 400, 500 and 600 start levels 1 to 11.
	 * Example: 150 wins fails each test below 150 and gives level 6.
	 */
	private void updateLevelRank()
	{
		int wins = getWin();

		if (wins < 10)
		{
			rank = RankTable[1][0];
			level = 0;
		}
		else if (10 <= wins && wins < 20)
		{
			rank = RankTable[1][1];
			level = 1;
		}
		else if (20 <= wins && wins < 40)
		{
			rank = RankTable[1][2];
			level = 2;
		}
		else if (40 <= wins && wins < 70)
		{
			rank = RankTable[1][3];
			level = 3;
		}
		else if (70 <= wins && wins < 100)
		{
			rank = RankTable[1][4];
			level = 4;
		}
		else if (100 <= wins && wins < 150)
		{
			rank = RankTable[1][5];
			level = 5;
		}
		else if (150 <= wins && wins < 200)
		{
			rank = RankTable[1][6];
			level = 6;
		}
		else if (200 <= wins && wins < 300)
		{
			rank = RankTable[1][7];
			level = 7;
		}
		else if (300 <= wins && wins < 400)
		{
			rank = RankTable[1][8];
			level = 8;
		}
		else if (400 <= wins && wins < 500)
		{
			rank = RankTable[1][9];
			level = 9;
		}
		else if (500 <= wins && wins < 600)
		{
			rank = RankTable[1][10];
			level = 10;
		}
		else if (600 <= wins)
		{
			rank = RankTable[1][11];
			level = 11;
		}
		else // default level
		{
			rank = RankTable[1][0];
			level = 0;
		}
	}
	
	/**
	 * Any exception from encrypt2 is logged and turned into an empty string, so callers never see
	 * a failure.
	 */
	private String encryptScore(String key, int value)
	{
		String ret = new String();
		try
		{
			ret = aes.encrypt2(uuid2, key, "" + value);
		}
		catch (Exception e)
		{
			Log.e(LOG_TAG, "save():Value Encryption Error - Key: " + key);
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * A value of "EMPTY" (any case) counts as 0, a decryption failure returns -1 and text that is
	 * not an integer returns -2; callers treat a negative result as a failed slot.
	 */
	private int decryptScore(String key, String value)
	{
		int ret = 0;
		String tmp = new String();
		if (value.equalsIgnoreCase("EMPTY"))
		{
			Log.i(LOG_TAG, "decryptScore(): " + key + ": " + value);
			ret = 0;
		}
		else
		{
			try
			{
				tmp = aes.decrypt2(uuid2, key, value);
				try
				{
					ret = Integer.parseInt(tmp);
				}
				catch (Exception e)
				{
					Log.e(LOG_TAG, "decryptScore(): Your game data has corrupted.");
					Log.e(LOG_TAG, "decryptScore(): Value Parse Error - Key: " + key + ", Value: " + value);
					ret = -2;
				}	
			}
			catch (Exception e)
			{
				Log.e(LOG_TAG, "decryptScore(): Your game data has corrupted.");
				Log.e(LOG_TAG, "decryptScore(): Value Decryption Error - Key: " + key + ", Value: " + value);
				e.printStackTrace();
				ret = -1;
			}
		}
		return ret;
	}
	
	/**
	 * Runs load and drops its return code.
	 */
	public void initCloudData()
	{
		String fn = new String("SecureProfile::initCloudData() - ");
		Log.i(LOG_TAG, fn + "######################### Start");
		load();
	}

	/**
	 * Loads local data first so uuid2 and the scores are current; blank data returns 0 with no
	 * change. The version must be "1.1", or a RuntimeException is thrown. When the UUID2 values
	 * differ the method returns -3 and leaves the scores alone. On a match the scores change only
	 * in memory, with no save or rank update.
	 */
	public int importCloud(final byte[] data)
	{
		String dbg = null;
		String fn = new String("importCloud() - ");
		Log.i(LOG_TAG, fn);
		Log.i(LOG_TAG, fn + "init with local data");
		load();
		int ret = 0;
		// Bytes are decoded with the platform default charset.
		String text = new String(data);

		if (text.trim().equals("")) 
		{
			Log.w(LOG_TAG, fn + "cloud data is empty");
			return 0; 
		}
		
		int[] tmp_new_score = new int[NUM_SCORE];
		try
		{
			JSONObject jobj = new JSONObject(text);

			String version_readed = jobj.getString(JSON_TAG_VERSION);
			if (!version_readed.equals(SERIAL_VERSION))
			{
				throw new RuntimeException("Unexpected version format " + version_readed);
			}

			String uuid2_back = jobj.getString(JSON_TAG_UUID2);
			
			JSONObject jscore = jobj.getJSONObject(JSON_TAG_SCORE);
			// The cloud scores are decrypted with the local uuid2 under the current season's keys;
			// a missing key raises JSONException, rethrown as RuntimeException.
			for (int i=0; i<NUM_SCORE; i++)
			{
				String tmp_key = skey_list.get(i);
				tmp_new_score[i] = decryptScore(tmp_key, jscore.getString(tmp_key));
			}
						
			if (uuid2_back.equalsIgnoreCase(uuid2))
			{
				dbg = fn + "got cloud data\n" +
					skey_list.get(0) + ": " + score[0] + " -> " + tmp_new_score[0] + "\n" + 
					skey_list.get(1) + ": " + score[1] + " -> " + tmp_new_score[1] + "\n" + 
					skey_list.get(2) + ": " + score[2] + " -> " + tmp_new_score[2];
				Log.i(LOG_TAG, dbg);
				// As in load(), a slot that failed to decrypt (a negative code) keeps its local value.
				score[0] = tmp_new_score[0] < 0 ? score[0] : tmp_new_score[0];
				score[1] = tmp_new_score[1] < 0 ? score[1] : tmp_new_score[1];
				score[2] = tmp_new_score[2] < 0 ? score[2] : tmp_new_score[2];
			}
			else
			{
				Log.e(LOG_TAG, fn + "The UUID2 is different from yours. server UUID2: " + uuid2_back + ", your UUID2: " + uuid2);
				ret = -3;
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			throw new RuntimeException("Save data has a syntax error: " + text, e);
		}
		catch (NumberFormatException e)
		{
			e.printStackTrace();
			throw new RuntimeException("Save data has an invalid number in it: " + text, e);
		}

		return ret;
	}

	public String exportCloud()
	{
		String fn = new String("exportCloud() - ");
		// Checks the stored UUID2, yet the JSON is built from the uuid2 field.
		if (!hasUUID2())
		{
			Log.e(LOG_TAG, fn + "UUID2 is NOT valid. UUID2: " + uuid2);
			return null;
		}

		String ret = null;

		JSONObject json_out = new JSONObject();
		try
		{
			json_out.put(JSON_TAG_UUID2, uuid2);
			JSONObject json_score = new JSONObject();
			String tmp = null;
			tmp = encryptScore(skey_list.get(0), score[0]);
			json_score.put(skey_list.get(0), tmp);
			tmp = encryptScore(skey_list.get(1), score[1]);
			json_score.put(skey_list.get(1), tmp);
			tmp = encryptScore(skey_list.get(2), score[2]);
			json_score.put(skey_list.get(2), tmp);
			json_out.put(JSON_TAG_SCORE, json_score);
			// The timestamp is epoch milliseconds written as a string.
			json_out.put(JSON_TAG_TIMESTAMP, ""+System.currentTimeMillis());
			json_out.put(JSON_TAG_VERSION, SERIAL_VERSION);
			
			ret = json_out.toString();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			throw new RuntimeException(fn + "Save data has a syntax error: " + json_out.toString(), e);
		}

		Log.i(LOG_TAG, fn + "ret: " + ret);
		return ret;
	}
	
	public static String md5(String str)
	{
		String MD5 = null;

		try
		{
			MessageDigest mdm = MessageDigest.getInstance("MD5");
			mdm.update(str.getBytes("UTF-8"));
			byte[] digest = mdm.digest();
			StringBuffer hexString = new StringBuffer();

			for (int i = 0; i < digest.length; i++)
			{
				// Adding 0x100 forces three hex digits and substring(1) drops the leading one.
				// Example: byte 0x0A gives 0x10A, "10a", then "0a", so the 16 digest bytes make 32
				// lowercase characters.
				hexString.append(Integer.toString(
						(digest[i] & 0xFF) + 0x100, 16).substring(1));
			}
			MD5 = hexString.toString();
		}
		catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}

		// Null when MD5 or UTF-8 is unavailable.
		return MD5;
	}
	/**
	 * @param wins 시즌기록
	 */
	public int getLevelWithWinScore(int season, int wins)
	{
		// Same thresholds as updateLevelRank, but only seasons 1 and 2 can rise above level 0; for
		// any other season, or fewer than 10 wins, the result is 0.
		int ret = 0;
		if ((season == 1 || season == 2) && wins >= 10)
		{
			if (10 <= wins && wins < 20)
			{
				ret = 1;
			}
			else if (20 <= wins && wins < 40)
			{
				ret = 2;
			}
			else if (40 <= wins && wins < 70)
			{
				ret = 3;
			}
			else if (70 <= wins && wins < 100)
			{
				ret = 4;
			}
			else if (100 <= wins && wins < 150)
			{
				ret = 5;
			}
			else if (150 <= wins && wins < 200)
			{
				ret = 6;
			}
			else if (200 <= wins && wins < 300)
			{
				ret = 7;
			}
			else if (300 <= wins && wins < 400)
			{
				ret = 8;
			}
			else if (400 <= wins && wins < 500)
			{
				ret = 9;
			}
			else if (500 <= wins && wins < 600)
			{
				ret = 10;
			}
			else if (600 <= wins)
			{
				ret = 11;
			}
		}
		return ret;
	}
}
