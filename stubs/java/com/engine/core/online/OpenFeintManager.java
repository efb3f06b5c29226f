package com.engine.core.online;

import com.engine.core.social.User;

/**
 * Stand-in for the social service SDK's session, an online service that can't be had here. The
 * player is offline, has not approved the service and is not signed in, until a test's own call
 * sets these fields.
 */
public class OpenFeintManager {
	private static final OpenFeintManager instance = new OpenFeintManager();
	public boolean online;
	public boolean approved;
	public User currentUser;

	public static OpenFeintManager getInstance() {
		return instance;
	}

	public boolean isOnline() {
		return online;
	}

	public boolean hasApprovedFeint() {
		return approved;
	}

	public User getCurrentUser() {
		return currentUser;
	}
}
