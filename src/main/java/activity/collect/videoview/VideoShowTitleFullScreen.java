/*
 * Extends the library's standard player so the title shows only in fullscreen, and so callers can
 * ask whether it is playing.
 */
package activity.collect.videoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

public class VideoShowTitleFullScreen extends JCVideoPlayerStandard {
    public VideoShowTitleFullScreen(Context context) {
        super(context);
    }

    public VideoShowTitleFullScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean setUp(String url, Object... objects) {
        // Title visibility changes only when the parent setUp succeeds. INVISIBLE keeps the
        // title's space in the small view.
        if (super.setUp(url, objects)) {
            if (mIfCurrentIsFullscreen) {
                titleTextView.setVisibility(View.VISIBLE);
            } else {
                titleTextView.setVisibility(View.INVISIBLE);
            }
            return true;
        } else {
            return false;
        }
    }

    public boolean isPlaying() {
        switch (mCurrentState) {
            case 2: // playing
                return true;
            default:
                return false;
        }
    }
}
