package com.engine.core.social;

/**
 * Stand-in for the social service SDK's high score, an online service that can't be had here:
 * submit prints what it was given.
 */
public class HighScore {
	private final int score;
	public User user;

	public HighScore(int score) {
		this.score = score;
	}

	public void submit(LeaderboardId leaderboard, Callback callback) {
		System.out.println("HighScore.submit " + score + " to " + leaderboard.id + " by "
				+ (user != null ? user.getId() : "no user"));
	}

	public interface Callback {
	}
}
