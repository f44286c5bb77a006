/*
 * Stand-in for the Gensee live SDK (not available here): the view a live room's video would play in. No room is
 * joined, so it stays an empty view.
 */
package com.gensee.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class GSVideoView extends View {

	public GSVideoView(Context context) {
		super(context);
	}

	public GSVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
