package com.openfeint.api.ui;

/**
 * Stand-in for the social service SDK's dashboard screen, an online service that can't be had
 * here: opening it prints which page was asked for.
 */
public class Dashboard {
	public static void a() {
		System.out.println("Dashboard.a");
	}

	public static void a(String leaderboardId) {
		System.out.println("Dashboard.a " + leaderboardId);
	}
}
