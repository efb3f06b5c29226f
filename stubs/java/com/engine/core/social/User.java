package com.engine.core.social;

/**
 * Stand-in for the social service SDK's signed-in player.
 */
public class User {
	private final String id;

	public User(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
}
