/*
 * Stand-in for the Testin crash-reporting agent (not available here): does nothing.
 */
package com.testin.agent;

import android.content.Context;

public class TestinAgent {

	public static void onResume(Context context) {
	}

	public static void onStop(Context context) {
	}
}
