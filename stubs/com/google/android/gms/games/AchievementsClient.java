// Stand-in for com.google.android.gms.games.AchievementsClient (Play Games services): records unlocks and increments.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Records calls locally; the real client sends unlocks and increments to Play Games.
 */
public class AchievementsClient {

	public final List<String> unlocked = new ArrayList<String>();
	public final Map<String, Integer> increments = new HashMap<String, Integer>();

	public void unlock(String id) {
		unlocked.add(id);
	}

	public void incrementImmediate(String id, int amount) {
		Integer steps = increments.get(id);
		increments.put(id, (steps == null ? 0 : steps) + amount);
	}

	public Task<Intent> getAchievementsIntent() {
		return Tasks.forResult(new Intent("games.SHOW_ACHIEVEMENTS"));
	}
}
