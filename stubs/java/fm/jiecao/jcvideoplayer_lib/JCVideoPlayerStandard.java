/*
 * Stand-in for the JieCao video player library (not available here), part of its small
 * replacement: the player with a title line on top (setUp's first object) and the callback
 * interface this app's version of the library has, told of each state change.
 */
package fm.jiecao.jcvideoplayer_lib;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class JCVideoPlayerStandard extends JCVideoPlayer {

	/** Told of the player's state changes. */
	public interface JCVideoCallBack {
		/** Playing began (or went on after a pause); duration in ms. */
		void playCallBack(int duration);

		/** Back to normal (released); second is the percent of the video reached, 100 at its end. */
		void normalCallBack(int second);

		void prepareingCallBack();

		void pauseCallBack();

		void errorCallBack();

		void autoCompleteCallBack();

		void playingBufferingStartCallBack();
	}

	public TextView titleTextView;
	private JCVideoCallBack callBack;

	public JCVideoPlayerStandard(Context context) {
		this(context, null);
	}

	public JCVideoPlayerStandard(Context context, AttributeSet attrs) {
		super(context, attrs);
		titleTextView = new TextView(context);
		titleTextView.setTextColor(Color.WHITE);
		titleTextView.setBackgroundColor(0x99000000);
		titleTextView.setSingleLine(true);
		titleTextView.setPadding(16, 8, 16, 8);
		addView(titleTextView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
	}

	@Override
	public boolean setUp(String url, Object... objects) {
		if (!super.setUp(url, objects))
			return false;
		titleTextView.setText(objects != null && objects.length > 0 && objects[0] != null ? objects[0].toString() : "");
		return true;
	}

	public void setFullscreenVisible(boolean visible) {
		fullscreenButton.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setOnJCVideoCallBack(JCVideoCallBack callBack) {
		this.callBack = callBack;
	}

	@Override
	protected void onStateChanged(int state, int value) {
		if (callBack == null)
			return;
		switch (state) {
		case CURRENT_STATE_NORMAL:
			callBack.normalCallBack(value);
			break;
		case CURRENT_STATE_PREPAREING:
			callBack.prepareingCallBack();
			break;
		case CURRENT_STATE_PLAYING:
			callBack.playCallBack(value);
			break;
		case CURRENT_STATE_PLAYING_BUFFERING_START:
			callBack.playingBufferingStartCallBack();
			break;
		case CURRENT_STATE_PAUSE:
			callBack.pauseCallBack();
			break;
		case CURRENT_STATE_AUTO_COMPLETE:
			callBack.autoCompleteCallBack();
			break;
		case CURRENT_STATE_ERROR:
			callBack.errorCallBack();
			break;
		}
	}
}
