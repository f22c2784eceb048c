/*
 * Stand-in for the leaderboard service's user record (see README): just a name.
 */
package com.openfeint.api.resource;

public class User {

	public final String name;

	public User(String name) {
		this.name = name;
	}
}
