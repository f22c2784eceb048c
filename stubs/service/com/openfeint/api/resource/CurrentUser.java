/*
 * Stand-in for the leaderboard service's signed-in user (see README).
 */
package com.openfeint.api.resource;

public class CurrentUser extends User {

	public CurrentUser(String name) {
		super(name);
	}
}
