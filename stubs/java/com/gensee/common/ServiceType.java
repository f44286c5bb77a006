/*
 * Stand-in for the Gensee live SDK (not available here): the kind of live room to join.
 */
package com.gensee.common;

public enum ServiceType {
	ST_TRAINING
}
