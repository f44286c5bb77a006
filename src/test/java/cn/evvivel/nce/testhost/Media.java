package cn.evvivel.nce.testhost;

import java.util.concurrent.TimeUnit;

import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import android.view.View;
import android.view.ViewGroup;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

/** The test device's media: audio and video that prepare, a microphone that hears a tone, the video player on a screen. */
public final class Media {
	private Media() {
	}

	/** Every audio or video the app plays prepares, ms long. */
	public static void lasting(int ms) {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(ms, 0));
	}

	/** The microphone hears a 440 Hz tone (16 kHz, 16-bit samples). */
	public static void mic() {
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			long n;

			@Override
			public int readInByteArray(byte[] b, int off, int len, boolean blocking) {
				for (int i = off; i + 1 < off + len; i += 2, n++) {
					short s = (short) (8000 * Math.sin(2 * Math.PI * 440 * n / 16000.0));
					b[i] = (byte) s;
					b[i + 1] = (byte) (s >> 8);
				}
				return len;
			}
		});
	}

	/** Speaks for two seconds (of the app's clock; the recorder runs for real meanwhile). */
	public static void speak() {
		try {
			Thread.sleep(600);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		App.idle();
	}

	/** The video player under v (or v itself), null if none. */
	public static JCVideoPlayer player(View v) {
		if (v instanceof JCVideoPlayer)
			return (JCVideoPlayer) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				JCVideoPlayer p = player(((ViewGroup) v).getChildAt(i));
				if (p != null)
					return p;
			}
		return null;
	}
}
