package com.engine.core.social;

/**
 * Stand-in for the social service SDK's leaderboard name.
 */
public class LeaderboardId {
	final String id;

	public LeaderboardId(String id) {
		this.id = id;
	}
}
