/*
 * Stand-in for the Gensee live SDK (not available here): a user in the live room. The stand-in
 * room has no other users, so none is ever made.
 */
package com.gensee.entity;

public class UserInfo {
	private UserInfo() {
	}
}
