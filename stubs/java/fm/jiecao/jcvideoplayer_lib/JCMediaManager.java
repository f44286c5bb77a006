/*
 * Stand-in for the JieCao video player library (not available here), part of its small
 * replacement: holds the one android.media.MediaPlayer that the playing JCVideoPlayer uses
 * (null when none plays).
 */
package fm.jiecao.jcvideoplayer_lib;

import android.media.MediaPlayer;

public class JCMediaManager {
	private static JCMediaManager sInstance;

	public MediaPlayer mediaPlayer;

	private JCMediaManager() {
	}

	public static synchronized JCMediaManager instance() {
		if (sInstance == null)
			sInstance = new JCMediaManager();
		return sInstance;
	}
}
