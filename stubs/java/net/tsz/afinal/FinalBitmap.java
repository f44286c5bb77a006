/*
 * Stand-in for the afinal library (not available here): FinalBitmap as the download adapters use
 * it. They only create one and never display an image through it, so it has nothing more.
 */
package net.tsz.afinal;

import android.content.Context;

public class FinalBitmap {

	private FinalBitmap() {
	}

	public static FinalBitmap create(Context context) {
		return new FinalBitmap();
	}
}
