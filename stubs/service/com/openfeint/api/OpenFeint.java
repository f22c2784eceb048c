/*
 * Stand-in for the leaderboard and sign-in service, which is not rebuilt here (see README).
 * Signing in gives one local user; nothing leaves this process.
 */
package com.openfeint.api;

import com.openfeint.api.resource.CurrentUser;

public class OpenFeint {

	private static CurrentUser currentUser;

	/** The signed-in user, or null when nobody is signed in. */
	public static CurrentUser getCurrentUser() {
		return currentUser;
	}

	/** Signs the one local user in and returns it. */
	public static CurrentUser signIn() {
		if (currentUser == null) {
			currentUser = new CurrentUser("Player");
		}
		return currentUser;
	}

	public static void signOut() {
		currentUser = null;
	}
}
