package activity.funenglish.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Lyric row text (lrc_item); a plain TextView.
 */
public class HWTextView extends TextView {

	public HWTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
