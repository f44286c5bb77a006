/*
 * Shows a list of word entries, each with its word and a note built from its chinese, example and
 * trans values, and plays the entry's audio when its row is tapped. All rows share one MediaPlayer
 * and one AnimationDrawable field, so a tap pauses and resets whatever is playing before starting
 * the new clip, and the tapped row's icon animates until the clip completes. Audio is looked up in
 * an external-storage cache named by the MD5 of the mp3 URL. On a miss, the clip is downloaded
 * through ReqInternet, saved under that name and then played. Hosts call setPause to stop
 * playback.
 */
package activity.read1.Adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.evvivel.nce.R;

import core.module.ReqInternet;
import core.module.StringManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import other.FileManager;

public class WordMediaPlayerAdapter extends BaseAdapter {

	/**
	 * The player is created on the first tap and reused for every later clip; animationDrawable
	 * holds the animation of the row that started last, which is the one setAnimPause stops.
	 */
	private Context mContext;
	private List<Map<String, String>> data;
	private AnimationDrawable animationDrawable;
	private MediaPlayer player;

	public WordMediaPlayerAdapter(Context context, List<Map<String, String>> data) {
		mContext = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Standard view-holder reuse: the layout is inflated and its views found only for a new
		// row, and recycled rows take the cached holder from the view tag.
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.wordmediaplayeradapter, null);
			holder.word = (TextView) convertView.findViewById(R.id.word);
			holder.play_iv = (ImageView) convertView.findViewById(R.id.play_iv);
			holder.zhuShi = (TextView) convertView.findViewById(R.id.zhuShi);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Map<String, String> map = data.get(position);
		String word = map.get("word");
		// Keys that are missing are skipped, and each present extra goes on a new line; with only
		// example present the note starts with a newline, and with chinese and trans present it
		// reads chinese, newline, trans.
		String chinese = "";
		if (map.containsKey("chinese"))
			chinese = map.get("chinese");
		holder.word.setText(word);
		if (map.containsKey("example"))
			chinese += "\n" + map.get("example");
		if (map.containsKey("trans"))
			chinese += "\n" + map.get("trans");
		holder.zhuShi.setText(chinese);

		// The anonymous listener needs a final copy of the holder so it can pass this row's icon
		// to MediaPlayer.
		final ViewHolder holder1 = holder;
		convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MediaPlayer(map.get("mp3"), holder1.play_iv);
			}
		});
		return convertView;
	}

	private static class ViewHolder {
		private TextView word, zhuShi;
		private ImageView play_iv;
	}

	private void MediaPlayer(String mp3Url, final ImageView iv) {
		// The cache file name is the MD5 of the URL plus ".mp3", so the same URL always maps to
		// the same file, both here and in the download callback.
		final String md5Url = StringManager.toMD5(mp3Url, false);
		File mp3 = getMP3(md5Url + ".mp3");
		if (player == null)
			player = new MediaPlayer();
		if (mp3 != null) {
			if (player.isPlaying())
				setPause();
			// reset returns the reused player to its idle state, which setDataSource needs after
			// an earlier clip.
			player.reset();
			try {
				player.setDataSource(mp3.getAbsolutePath());
				player.prepare();// 准备
				// The animation starts only once prepare has succeeded, so a failed prepare leaves
				// the icon still.
				setAnimPlay(iv);
				player.start();// 开始播放
				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						setAnimPause();
					}
				});
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				// Every failure path deletes the cached file, so the next tap for this word
				// downloads it again.
				onCachedPlayFailed(mp3);
			} catch (SecurityException e) {
				e.printStackTrace();
				onCachedPlayFailed(mp3);
			} catch (IllegalStateException e) {
				e.printStackTrace();
				onCachedPlayFailed(mp3);
			} catch (IOException e) {
				e.printStackTrace();
				onCachedPlayFailed(mp3);
			}
		} else {
			// 第一次播放
			Toast.makeText(mContext, "正在加载中...", Toast.LENGTH_SHORT).show();
			ReqInternet.getMp3InputStream(mp3Url, new ReqInternet.InternetCallback() {
				@Override
				public void loaded(int flag, String url, Object returnObj) {
					// A flag above 1 counts as a successful download; any other value only shows a
					// network error toast.
					if (flag > 1) {
						InputStream is = (InputStream) returnObj;
						File mp3 = FileManager.saveFileToCompletePath(Environment.getExternalStorageDirectory().getAbsolutePath()
								+ "/wytd/MR_MP3/" + md5Url + ".mp3", is, false);
						// The player was created before the download began, so it is non-null
						// here; a clip started in the meantime is paused first.
						if (player.isPlaying())
							setPause();
						player.reset();
						try {
							player.setDataSource(mp3.getAbsolutePath());
							player.prepare();// 准备
							setAnimPlay(iv);
							player.start();// 开始播放
							player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer mp) {
									setAnimPause();
								}
							});
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (SecurityException e) {
							e.printStackTrace();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					} else {
						Toast.makeText(mContext, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}

	/**
	 * Returns the cached file, or null when it has to be fetched. A miss also checks the cache
	 * folder, and when FileManager.getFileSize reports 20 or more it calls delSDFile with
	 * "MR_MP3/" and 10.
	 */
	private File getMP3(String mp3) {
		File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/wytd/MR_MP3/");
		// Only the parent of MR_MP3 is checked here; if MR_MP3 itself is absent, subFile.exists is
		// false and the miss path runs.
		if (!file.getParentFile().exists()) {
			return null;
		}
		try {
			File subFile = new File(file, mp3);
			if (!subFile.exists()) {
				long fileSize = FileManager.getFileSize(file);
				if (fileSize >= 20) {
					FileManager.delSDFile("MR_MP3/", 10);
				}
				return null;
			}
			return subFile;
		} catch (Exception e) {
			long fileSize = FileManager.getFileSize(file);
			if (fileSize >= 20) {
				FileManager.delSDFile("MR_MP3/", 10);
			}
		}
		return null;
	}

	private void onCachedPlayFailed(File mp3) {
		// The animation is stopped and the player reset before the file is deleted, so no state
		// from the failed clip remains.
		setAnimPause();
		player.reset();
		mp3.delete();
		Toast.makeText(mContext, "播放失败，请重试", Toast.LENGTH_SHORT).show();
	}

	private void setAnimPause() {
		if (animationDrawable != null) {
			animationDrawable.stop();
			// selectDrawable(0) puts the icon back on its first frame instead of leaving it on
			// whatever frame it stopped at.
			animationDrawable.selectDrawable(0);
		}
	}

	private void setAnimPlay(ImageView iv) {
		// The icon's background must be an AnimationDrawable, because the cast fails otherwise.
		animationDrawable = (AnimationDrawable) iv.getBackground();
		animationDrawable.start();
	}

	public void setPause() {
		// This does nothing unless a clip is playing, and the player is kept so the next tap can
		// reuse it.
		if (player != null && player.isPlaying()) {
			player.pause();
			setAnimPause();
		}
	}

}
