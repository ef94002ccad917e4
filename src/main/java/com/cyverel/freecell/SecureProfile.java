/*
 * Keeps a player profile in the private SharedPreferences file "profile": a name, five recent-game
 * slots, and four game counters stored as strings produced by the AES helper, each under its own
 * key. skey_list fixes which key belongs to which score index, and save, load and the cloud
 * methods all walk that list. checkDataValidation and convertLEVer8 move counters stored as plain
 * ints into the string form. For cloud sync, initCloudData or importCloud fills device_list,
 * exportCloud writes it out as versioned JSON, and importCloud adds the other devices' counts into
 * the local "Other" counters and saves.
 */
package com.cyverel.freecell;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SecureProfile
{
	private static final String LOG_TAG = "javamaze";

	private static final String SERIAL_VERSION = "1.1";
	private static final String JSON_TAG_VERSION = "version";
	private static final String JSON_TAG_UUID = "UUID";
	private static final String JSON_TAG_MODEL = "model";
	private static final String JSON_TAG_SCORE = "score";
	private static final String JSON_TAG_DEVICES = "devices";
	private static final String JSON_TAG_TOTALGAME = "TotalGame";
	private static final String JSON_TAG_WINGAME = "WinGame";
	private static final int NUM_LOCAL_SCORE = 4;
	/**
	 * Only the first two counters, this device's own totals, are written to or read from cloud
	 * data.
	 */
	private static final int NUM_SERVER_SCORE = 2;

	// For Local Profile
	private String uuid;
	private String model;
	private String name;
	/**
	 * Slots 0 to 4; -1 marks an empty slot after reset, or when the key is missing on load.
	 */
	private int[] recentLoseGame;
	/**
	 * Index matches skey_list position: 0 TotalGame, 1 WinGame, 2 OtherTotalGame, 3 OtherWinGame.
	 */
	private int[] score;
	/**
	 * level and rank are worked out from getWin by updateLevelRank and are never saved.
	 */
	private int level;
	private String rank;
	private AES aes;
	private SharedPreferences pref;

	// For Server Profile
	private ArrayList<DeviceInfo> device_list;
	/**
	 * After importCloud, device_list holds the other devices first and this device last;
	 * device_this is that last entry.
	 */
	private DeviceInfo device_this;

	/**
	 * The order of this list ties each preference key to its score index, so it must match the
	 * score layout.
	 */
	private ArrayList<String> skey_list;

    public SecureProfile(Context context)
    {
		// The arrays must exist before reset() writes into them. reset also sets model to
		// "Unknown", so the Build.MODEL assignment has to come after it. Nothing is read from
		// preferences until load is called.
		recentLoseGame = new int[5];
		score = new int[NUM_LOCAL_SCORE];

		device_list = new ArrayList<DeviceInfo>();

		pref = context.getSharedPreferences("profile", Context.MODE_PRIVATE);
		aes = new AES(context);
		reset();
		model = new String("" + Build.MODEL);

		skey_list = new ArrayList<String>();
		skey_list.add("TotalGame");
		skey_list.add("WinGame");
		skey_list.add("OtherTotalGame");
		skey_list.add("OtherWinGame");
    }

	/**
	 * Writes every persisted field in one editor and commits synchronously. level and rank are
	 * left out because load recomputes them.
	 */
	public void save()
	{
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("Name", name);
		editor.putString("model", model);
		editor.putInt("RecentLoseGame1", recentLoseGame[0]);
		editor.putInt("RecentLoseGame2", recentLoseGame[1]);
		editor.putInt("RecentLoseGame3", recentLoseGame[2]);
		editor.putInt("RecentLoseGame4", recentLoseGame[3]);
		editor.putInt("RecentLoseGame5", recentLoseGame[4]);
		for (int n = 0; n < skey_list.size(); n++)
		{
			String key = skey_list.get(n);
			// If encryption fails, encryptScore returns an empty string, and that is stored in
			// place of the counter.
			editor.putString(key, encryptScore(key, score[n]));
		}
		editor.commit();

		Log.i(LOG_TAG, "<SecureProfile::save()>"
			+ "\nUUID: " + uuid + "\nmodel: " + model + "\nName: " + name + "\nLevel: " + level + "\nRank: " + rank
			+ "\nTotalGame: " + score[0] + "\nWinGame: " + score[1]
			+ "\nOther TotalGame: " + score[2] + "\nOther WinGame: " + score[3]);
	}

	/**
	 * Returns bit flags: 1 means TotalGame is stored as an int, 2 means WinGame is stored as an
	 * int, and 4 or 8 mean the Other counters are not strings. 100 marks an unknown type. For
	 * example, an old profile with int TotalGame and int WinGame, and no Other keys, gives 3.
	 */
	public int checkDataValidation()
	{
		Log.i(LOG_TAG, "Check Data Validation...");
		int result = 0;

		try
		{
			// getString throws ClassCastException when the key holds a value that is not a String.
			// A missing key just returns the default, so it counts as valid.
			pref.getString("TotalGame", "EMPTY");
			// Check if it's string type data
		}
		catch (ClassCastException ece)
		{
			try
			{
				pref.getInt("TotalGame", 0);
				// Check if it's int type data
				result += 1;
				Log.i(LOG_TAG, "[TotalGame] - Old data format");
			}
			catch (ClassCastException ece2)
			{
				// 100 is assigned rather than added, but later flags still add to it: an unknown
				// TotalGame type plus an int WinGame gives 102. convertLEVer8 treats any value of
				// 100 or more as corrupted.
				result = 100;
				// Error: other unknown type data
				Log.i(LOG_TAG, "Failed. Data was corrupted");
			}
		}

		try
		{
			pref.getString("WinGame", "EMPTY");
		}
		catch (ClassCastException ece)
		{
			try
			{
				pref.getInt("WinGame", 0);
				result += 2;
				Log.i(LOG_TAG, "[WinGame] - Old data format");
			}
			catch (ClassCastException ece2)
			{
				Log.i(LOG_TAG, "Failed. Data was corrupted");
				// Error: other unknown type data
				result = 100;
			}
		}

		try
		{
			pref.getString("OtherTotalGame", "EMPTY");
		}
		catch (ClassCastException ece)
		{
			// The Other keys are flagged without any check for an int value.
			result += 4;
		}

		try
		{
			pref.getString("OtherWinGame", "EMPTY");
		}
		catch (ClassCastException ece)
		{
			result += 8;
		}

		return result;
	}

	/**
	 * Takes the flags from checkDataValidation. For example 3 converts WinGame, then TotalGame,
	 * then removes the obsolete keys and reloads. 100 or more converts nothing.
	 */
	public void convertLEVer8(int value)
	{
		Log.i(LOG_TAG, "##### Start Converting(" + value + ") #####");

		if (100 <= value)
		{
			Log.e(LOG_TAG, "User data is totally corrupted. Cannot restore user data.");
			return;
		}

		// Flags 8 and 4 are only logged and removed from value; nothing converts the Other
		// counters.
		if (8 <= value)
		{
			Log.e(LOG_TAG, "This must not happen - OtherWinGame data is invalid");
			value -= 8;
		}

		if (4 <= value)
		{
			Log.e(LOG_TAG, "This must not happen - OtherTotalGame data is invalid");
			value -= 4;
		}

		SharedPreferences.Editor editor = pref.edit();
		if (2 <= value)
		{
			// Convert WinGame
			Log.i(LOG_TAG, "Converting WinGame data...");
			// The old int is read before its key is removed, and the removal is committed before
			// the string is put.
			int old_score = pref.getInt("WinGame", 0);
			editor.remove("WinGame");
			editor.commit();

			try
			{
				editor.putString("WinGame", aes.encrypt("WinGame", "" + old_score));
				editor.commit();
			}
			catch(Exception e)
			{
				Log.e(LOG_TAG, "convertLEVer8():Value Ecryption Error - Key: WinGame, old_score: " + old_score);
				e.printStackTrace();
			}

			value -= 2;
		}
		// value will be 0 or 1
		if (1 <= value)
		{
			// Convert TotalGame
			Log.i(LOG_TAG, "Converting TotalGame data...");
			int old_score = pref.getInt("TotalGame", 0);
			editor.remove("TotalGame");
			editor.commit();

			try
			{
				editor.putString("TotalGame", aes.encrypt("TotalGame", "" + old_score));
				editor.commit();
			}
			catch (Exception e)
			{
				Log.e(LOG_TAG, "convertLEVer8():Value Ecryption Error - Key: TotalGame, old_score: " + old_score);
				e.printStackTrace();
			}
		}

		// Remove obsolete data
		editor.remove("LoseGame");
		// The obsolete keys are removed whatever the flags were.
		editor.remove("Rank");
		editor.remove("Level");
		editor.commit();

		Log.i(LOG_TAG, "##### After Converting ########");

		// Reloads the fields from the converted preferences, which also recomputes level and rank.
		load();
	}

	/**
	 * Converts without checking flags. getInt throws ClassCastException if TotalGame or WinGame is
	 * already a string. The Other counters start at 0.
	 */
	public void convertLEVer8()
	{
		Log.i(LOG_TAG, "##### Start Converting #####");

		int[] old_score = new int[4];
		old_score[0] = pref.getInt("TotalGame", 0);
		old_score[1] = pref.getInt("WinGame", 0);
		old_score[3] = old_score[2] = 0;

		SharedPreferences.Editor editor = pref.edit();

		// Remove obsolete data
		editor.remove("TotalGame");
		editor.remove("WinGame");
		editor.remove("LoseGame");
		editor.commit();

		// Save new data format
		for (int n = 0; n < skey_list.size(); n++)
		{
			String key = skey_list.get(n);
			try
			{
				// If encryption fails, that key is not written. Its old value has already been
				// removed, so the next load reports it as empty (1).
				editor.putString(key, aes.encrypt(key, "" + old_score[n]));
			}
			catch (Exception e)
			{
				Log.e(LOG_TAG, "convertLEVer8():Value Ecryption Error - Key: " + key + ", old_score[" + n + "]: " + old_score[n]);
				e.printStackTrace();
			}
		}
		editor.commit();
		editor.remove("Rank");
		editor.remove("Level");
		editor.commit();

		Log.i(LOG_TAG, "##### After Converting ########");

		load();
	}

	public boolean hasUUID()
	{
		String new_uuid = pref.getString("UUID", "EMPTY");
		// "EMPTY" is the default returned for a missing key, and the comparison ignores case.
		boolean hasUUID = !new_uuid.equalsIgnoreCase("EMPTY");
		Log.i(LOG_TAG, "########## hasUUID() - uuid: " + new_uuid);

		return hasUUID;
	}

	public void setUUID()
	{
		// Overwrites any existing id. The uuid field is refreshed only by the next load, while
		// getUUID reads preferences and sees the new id at once.
		String new_uuid = UUID.randomUUID().toString();
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("UUID", new_uuid);
		editor.commit();

		Log.i(LOG_TAG, "########## setUUID() - new_uuid: " + new_uuid);
	}

	public String getUUID()
	{
		return pref.getString("UUID", "EMPTY");
	}

	public ArrayList<DeviceInfo> getDeviceList()
	{
		// Returns the live list, so the caller sees every later clear and add.
		return device_list;
	}

	public int load()
	{
		// Later keys overwrite earlier codes, so the last problem found wins. A missing UUID (1)
		// followed by a WinGame decryption failure returns 2, but if OtherWinGame is then also
		// missing, 1 is returned.
		int result = 0; // 0: ok, 1: empty, 2: value decryption error, 3: value parse error

		uuid = pref.getString("UUID", "EMPTY");
		if (uuid.equalsIgnoreCase("EMPTY"))
		{
			result = 1;
			Log.e(LOG_TAG, "UUID is corrupted: ");
		}

		name = pref.getString("Name", "???");

		recentLoseGame[0] = pref.getInt("RecentLoseGame1", -1);
		recentLoseGame[1] = pref.getInt("RecentLoseGame2", -1);
		recentLoseGame[2] = pref.getInt("RecentLoseGame3", -1);
		recentLoseGame[3] = pref.getInt("RecentLoseGame4", -1);
		recentLoseGame[4] = pref.getInt("RecentLoseGame5", -1);

		for (int n = 0; n < skey_list.size(); n++)
		{
			String key = skey_list.get(n);
			String encrypted_value = pref.getString(key, "EMPTY");
			// A counter that is missing or fails to load keeps the value it already had, from
			// reset or an earlier load.
			if (encrypted_value.equalsIgnoreCase("EMPTY"))
			{
				Log.i(LOG_TAG, "SharedPreferences getString() is empty - Key: " + key);

				result = 1;
				// Error: no record
			}
			else
			{
				try
				{
					String plain_value = aes.decrypt(key, encrypted_value);

					try
					{
						// The parse sits inside the decrypt try block so that a parse failure (3)
						// is reported separately from a decryption failure (2).
						score[n] = Integer.parseInt(plain_value);
					}
					catch (Exception e)
					{
						Log.e(LOG_TAG, "load(): Your game data has corrupted.");
						Log.e(LOG_TAG, "load(): Value Parse Error - Key: " + key + ", Value: " + encrypted_value);

						result = 3;
					}
				}
				catch (Exception e)
				{
					Log.e(LOG_TAG, "load(): Your game data has corrupted.");
					Log.e(LOG_TAG, "load(): Value Decryption Error - Key: " + key + ", Value: " + encrypted_value);
					e.printStackTrace();

					result = 2;
				}
			}
		}

		updateLevelRank();

		return result;
	}

	/**
	 * Changes only the in-memory fields, not the preferences; uuid is left as it was.
	 */
	public void reset()
	{
		name = "???";
		model = "Unknown";
		level = 0;
		rank = "Bean";
		recentLoseGame[0] = recentLoseGame[1] = recentLoseGame[2] = recentLoseGame[3] = recentLoseGame[4] = -1;
		for (int n = 0; n < NUM_LOCAL_SCORE; n++)
		{
			score[n] = 0;
		}
	}

	public String getName()
	{
		return name;
	}

	public void setName(String n)
	{
		name = new String(n);
	}

	public int getTotal()
	{
		// Adds this device's counters and the other devices' counters: scores {12, 5, 30, 9} give
		// total 42, win 14 and lose 28.
		return score[0] + score[2];
	}

	public int getWin()
	{
		return score[1] + score[3];
	}

	public int getLose()
	{
		return getTotal() - getWin();
	}

	public void increaseWin()
	{
		// Changes only this device's counters, in memory. save persists them, and level and rank
		// stay stale until the next load.
		score[0]++;
		score[1]++;
	}

	public void increaseLose()
	{
		score[0]++;
	}

	public int getRecentGame(int n)
	{
		// Valid indices are 0 to 4. An out-of-range index returns -1, the same value as an empty
		// slot.
		if (n < 0 || 4 < n)
		{
			Log.e(LOG_TAG, "Cannot get. Wrong index number: " + n);
			return -1;
		}

		return recentLoseGame[n];
	}

	public void setRecentGame(int n, int val)
	{
		// An out-of-range index is logged and the value is dropped.
		if (n < 0 || 4 < n)
		{
			Log.e(LOG_TAG, "Cannot set. Wrong index number: " + n);
			return;
		}

		recentLoseGame[n] = val;
	}

	public int getLevel()
	{
		return level;
	}

	public String getRank()
	{
		return rank;
	}

	private void updateLevelRank()
	{
		// Maps win count to a band; for example, 45 wins fall in 40 to 69 and give "Sprout", level
		// 3. The lower bound in each else-if is already guaranteed by the branches before it.
		int win = getWin();
		if (win < 10)
		{
			rank = "Bean";
			level = 0;
		}
		else if (10 <= win && win < 20)
		{
			rank = "Diver Bean";
			level = 1;
		}
		else if (20 <= win && win < 40)
		{
			rank = "Little sprout";
			level = 2;
		}
		else if (40 <= win && win < 70)
		{
			rank = "Sprout";
			level = 3;
		}
		else if (70 <= win && win < 100)
		{
			rank = "Big sprout";
			level = 4;
		}
		else if (100 <= win && win < 150)
		{
			rank = "Beanstalk";
			level = 5;
		}
		else if (150 <= win && win < 200)
		{
			rank = "Little bean tree";
			level = 6;
		}
		else if (200 <= win && win < 300)
		{
			rank = "Bean tree";
			level = 7;
		}
		else if (300 <= win && win < 400)
		{
			rank = "Vivid bean tree";
			level = 8;
		}
		else if (400 <= win && win < 500)
		{
			rank = "Tall bean tree";
			level = 9;
		}
		else if (500 <= win && win < 600)
		{
			rank = "Taller bean tree";
			level = 10;
		}
		else if (600 <= win)
		{
			rank = "Huge bean tree";
			level = 11;
		}
		else
		{
			rank = "Bean";
			level = 0;
		}
	}

	/**
	 * Returns an empty string instead of throwing, so save and exportCloud carry on past a failed
	 * counter.
	 */
	private String encryptScore(String key, int value)
	{
		String result = new String();
		try
		{
			result = aes.encrypt(key, "" + value);
		}
		catch (Exception e)
		{
			Log.e(LOG_TAG, "save():Value Ecryption Error - Key: " + key);
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns 0 when decryption or parsing fails, so a bad entry counts as zero games.
	 */
	private int decryptScore(String key, String encrypted_value)
	{
		int value = 0;
		try
		{
			String plain_value = aes.decrypt(key, encrypted_value);
			try
			{
				value = Integer.parseInt(plain_value);
			}
			catch (Exception e)
			{
				Log.e(LOG_TAG, "decryptScore(): Your game data has corrupted.");
				Log.e(LOG_TAG, "decryptScore(): Value Parse Error - Key: " + key + ", Value: " + encrypted_value);
			}
		}
		catch (Exception e)
		{
			Log.e(LOG_TAG, "decryptScore(): Your game data has corrupted.");
			Log.e(LOG_TAG, "decryptScore(): Value Decryption Error - Key: " + key + ", Value: " + encrypted_value);
			e.printStackTrace();
		}
		return value;
	}

	public void initCloudData()
	{
		String fn = "SecureProfile::initCloudData() - ";
		Log.i(LOG_TAG, fn + "######################### Start");

		// Loads first so that uuid and the scores are current. device_list then holds only this
		// device, which is what exportCloud writes when nothing has been imported.
		load();

		device_list.clear();
		device_this = new DeviceInfo(uuid, model, score[0], score[1]);
		device_list.add(device_this);

		Log.i(LOG_TAG, "" + device_this);
	}

	public int importCloud(byte[] data)
	{
		String fn = "SecureProfile::importCloud() - ";
		Log.i(LOG_TAG, fn + "######################### Start");

		Log.i(LOG_TAG, "" + data);

		// load runs before the blank check, so blank data still refreshes the fields but leaves
		// device_list as it was and returns 0.
		load();
		// Decodes the bytes with the platform default charset.
		String text = new String(data);

		int result = 0;
		if (text.trim().equals(""))
		{
			Log.w(LOG_TAG, fn + "No cloud data");
			return 0;
		}

		int[] dev_score = new int[2];
		int[] total_score = new int[] {0, 0};
		device_list.clear();
		try
		{
			JSONObject jObj = new JSONObject(text);

			String version = jObj.getString(JSON_TAG_VERSION);
			// This exception is not one of the two caught below, so a version mismatch reaches the
			// caller as-is. Missing fields throw JSONException, which is rethrown together with
			// the text.
			if (!version.equals(SERIAL_VERSION))
				throw new RuntimeException("Unexpected loot format " + version);

			JSONArray devices = jObj.getJSONArray(JSON_TAG_DEVICES);

			for (int idx = 0; idx < devices.length(); idx++)
			{
				JSONObject json_obj = devices.getJSONObject(idx);

				String dev_uuid = json_obj.getString(JSON_TAG_UUID);
				String dev_model = json_obj.getString(JSON_TAG_MODEL);

				// Get score
				JSONObject json_score = json_obj.getJSONObject(JSON_TAG_SCORE);
				for (int n = 0; n < NUM_SERVER_SCORE; n++)
				{
					// The score object's keys come from the first two skey_list entries, which
					// match the tag names exportCloud writes.
					String key = skey_list.get(n);
					dev_score[n] = decryptScore(key, json_score.getString(key));
				}

				// The entry carrying this device's uuid is skipped and the local counters are
				// kept; a server total higher than the local one is only logged.
				if (dev_uuid.equalsIgnoreCase(uuid))
				{
					if (score[0] < dev_score[0])
						Log.e(LOG_TAG, fn + "Impossible Thing Happened!!! - local: " + score[0] + ", server: " + dev_score[0]);
				}
				else
				{
					total_score[0] += dev_score[0];
					total_score[1] += dev_score[1];

					DeviceInfo device = new DeviceInfo(dev_uuid, dev_model, dev_score[0], dev_score[1]);
					device_list.add(device);
				}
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

		// This device is appended last, with its local counts.
		device_this = new DeviceInfo(uuid, model, score[0], score[1]);
		device_list.add(device_this);

		boolean dirty = false;
		// Example: two other devices with totals 10 and 5 give total_score[0] = 15. If score[2]
		// was 12, the Other counters become 15 and the summed wins, and the profile is saved. If
		// the totals already match, score[3] is left unchanged.
		if (score[2] != total_score[0])
		{
			score[2] = total_score[0];
			score[3] = total_score[1];
			dirty = true;
		}

		if (dirty)
			save();

		return result;
	}

	public String exportCloud()
	{
		String fn = "SecureProfile::exportCloud() - ";
		Log.i(LOG_TAG, fn + "######################### Start");

		// Produces {"devices":[{"UUID", "model", "score":{"TotalGame", "WinGame"}}],
		// "version":"1.1"}, with each score encrypted under its tag name, the same key importCloud
		// decrypts with.
		JSONObject jObj = new JSONObject();
		JSONArray jArr = new JSONArray();

		try
		{
			Iterator<DeviceInfo> iter = device_list.iterator();
			while (iter.hasNext())
			{
				DeviceInfo device = iter.next();
				JSONObject json_obj = new JSONObject();
				json_obj.put(JSON_TAG_UUID, device.dev_uuid);
				json_obj.put(JSON_TAG_MODEL, device.dev_model);

				JSONObject json_score = new JSONObject();
				json_score.put(JSON_TAG_TOTALGAME, encryptScore(JSON_TAG_TOTALGAME, device.dev_score[0]));
				json_score.put(JSON_TAG_WINGAME, encryptScore(JSON_TAG_WINGAME, device.dev_score[1]));
				json_obj.put(JSON_TAG_SCORE, json_score);

				jArr.put(json_obj);
			}

			jObj.put(JSON_TAG_DEVICES, jArr);
			jObj.put(JSON_TAG_VERSION, SERIAL_VERSION);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			throw new RuntimeException(fn + "Save data has a syntax error: " + jObj.toString(), e);
		}

		String result = jObj.toString();

		Log.i(LOG_TAG, result);
		return result;
	}

	/**
	 * Holds one device's uuid, model and counters, with index 0 for total games and index 1 for
	 * wins.
	 */
	class DeviceInfo
	{
		String dev_uuid;
		String dev_model;
		int[] dev_score = new int[3];

		public DeviceInfo()
		{
			dev_uuid = new String();
			dev_model = new String();
			for (int n = 0; n < NUM_SERVER_SCORE; n++)
				dev_score[n] = 0;
		}

		public DeviceInfo(String uuid, String model, int total_game, int win_game)
		{
			dev_uuid = new String(uuid);
			dev_model = new String(model);
			dev_score[0] = total_game;
			dev_score[1] = win_game;
		}

		@Override
		public String toString()
		{
			String retstr = new String();
			retstr += "UUID: " + dev_uuid;
			retstr += "model: " + dev_model;
			retstr += "\n  " + JSON_TAG_TOTALGAME + ": " + dev_score[0];
			retstr += "\n  " + JSON_TAG_WINGAME + ": " + dev_score[1];

			return retstr;
		}

		/**
		 * Gives the uuid, then the model in brackets, then wins/total; 3 wins out of 7 games shows
		 * as "3/7".
		 */
		public String toSimpleString()
		{
			String retstr = new String();
			retstr += dev_uuid;
			retstr += "\n(" + dev_model + ") - ";
			retstr += dev_score[1] + "/" + dev_score[0];

			return retstr;
		}
	}
}
