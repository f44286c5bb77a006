/*
 * Stand-in for ShareSDK (not available here): the platform a share went to (none here).
 */
package cn.sharesdk.framework;

public class Platform {
	public static final int ACTION_SHARE = 9;
}
