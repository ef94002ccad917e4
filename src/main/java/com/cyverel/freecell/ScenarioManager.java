/*
 * On each update, clears objList and refills it with the indices of goList entries that are not
 * hidden, and returns score unchanged. init must run first, and it fixes goListSize, so entries
 * added to goList later are never scanned.
 */
package com.cyverel.freecell;

import java.util.ArrayList;
import java.util.HashMap;

public class ScenarioManager
{
	protected ArrayList<GraphicsObject> goList;
	protected int goListSize;
	protected ArrayList<Integer> objList;
	protected int screen_mode;

	protected float height;
	protected HashMap<String, Integer> hash_map;

	public void init(ArrayList<GraphicsObject> goList, ArrayList<Integer> objList, HashMap<String, Integer> hash)
	{
		this.goList = goList;
		this.objList = objList;
		goListSize = goList.size();
		hash_map = hash;
	}

	public int update(int score, int game_state)
	{
		objList.clear();

		for (int n = 0; n < goListSize; n++)
		{
			if (!goList.get(n).getHidden())
				objList.add(n);
		}

		return score;
	}

	public void updateScreen(int mode, float h)
	{
		screen_mode = mode;
		height = h;
	}
}
