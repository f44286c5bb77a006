/*
 * Stand-in for the Gensee live SDK (not available here): the view a live room's document would show in. No room is
 * joined, so it stays an empty view.
 */
package com.gensee.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class GSDocViewGx extends View {

	public GSDocViewGx(Context context) {
		super(context);
	}

	public GSDocViewGx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
