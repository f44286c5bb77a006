/*
 * Stand-in for the Gensee live SDK (not available here): a video quality to ask for.
 */
package com.gensee.player;

public enum VideoRate {
	RATE_LOW, RATE_NORMAL
}
