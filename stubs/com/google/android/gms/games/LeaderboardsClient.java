// Stand-in for com.google.android.gms.games.LeaderboardsClient (Play Games services): records submitted scores.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class LeaderboardsClient {

	/** The last score submitted to each leaderboard. */
	public final Map<String, Long> scores = new HashMap<String, Long>();

	public void submitScore(String leaderboardId, long score) {
		// Any later score overwrites; the service keeps the best.
		scores.put(leaderboardId, score);
	}

	public Task<Intent> getAllLeaderboardsIntent() {
		return Tasks.forResult(new Intent("games.SHOW_LEADERBOARDS"));
	}

	public Task<Intent> getLeaderboardIntent(String leaderboardId) {
		return Tasks.forResult(new Intent("games.SHOW_LEADERBOARD").putExtra("leaderboardId", leaderboardId));
	}
}
