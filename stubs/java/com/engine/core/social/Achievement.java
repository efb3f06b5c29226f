package com.engine.core.social;

/**
 * Stand-in for the social service SDK's achievement, an online service that can't be had here:
 * unlock prints what it was given.
 */
public class Achievement {
	private final String id;

	public Achievement(String id) {
		this.id = id;
	}

	public void unlock(Callback callback) {
		System.out.println("Achievement.unlock " + id);
	}

	public interface Callback {
	}
}
