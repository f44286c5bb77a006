/*
 * Adds no behavior; the constructor passes context and attributes straight to the parent ring
 * progress bar.
 */
package activity.read.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 与 core.view.RoundProgressBar 相同的圆环进度条，供布局以本包名引用。
 */
public class RoundProgressBar extends core.view.RoundProgressBar {

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
