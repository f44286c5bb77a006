package jobs.read;

import java.time.Duration;

import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import cn.evvivel.nce.testhost.App;

/** A microphone that hears a 440 Hz tone, and media that prepares; reading aloud for a while. */
final class Mic {
	private Mic() {
	}

	static void on() {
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
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(2000, 0));
	}

	/** Speaks for two seconds (of the app's clock; the recorder runs for real meanwhile). */
	static void speak() {
		try {
			Thread.sleep(600);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
		App.idle();
	}

	static void idleFor(long ms) {
		ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(ms));
	}
}
