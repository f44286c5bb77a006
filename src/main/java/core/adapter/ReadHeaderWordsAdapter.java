/*
 * Binds a list of word entries to rows that show the word and, when a row's speaker area is
 * tapped, play that word's audio. One MediaPlayer is shared by all rows. A cached copy in a fixed
 * external-storage folder, named by the MD5 of the audio URL, is played directly; otherwise
 * ReqInternet downloads the audio, FileManager saves it to that folder, and then it plays. Before
 * each start the host's Handler gets message 6, and the tapped row's background animation runs
 * until playback completes or setPause is called.
 */
package core.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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

public class ReadHeaderWordsAdapter extends BaseAdapter {

	/**
	 * Each entry is read by key: "word" for the displayed text and "mp3" for the audio URL, which
	 * is also the source of the cache file name.
	 */
	List<Map<String, String>> list;
	private Context context;
	private Handler handler;
	private AnimationDrawable animationDrawable;

	public ReadHeaderWordsAdapter(List<Map<String, String>> list,
			Context context, Handler handler) {
		super();
		this.list = list;
		this.context = context;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		return list.size() != 0 ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The holder is final so the click listener created below can reach this row's speaker
		// ImageView.
		final viewHolder holder;
		if (convertView == null) {
			holder = new viewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.read_header_word_adapter_item, null);
			holder.words_tv = (TextView) convertView
					.findViewById(R.id.words_tv);
			holder.words_iv = (ImageView) convertView
					.findViewById(R.id.words_iv);
			holder.words_iv_re = (RelativeLayout) convertView
					.findViewById(R.id.words_iv_re);

			convertView.setTag(holder);
		} else {
			holder = (viewHolder) convertView.getTag();
		}

		holder.words_tv.setText(list.get(position).get("word"));
		// A new listener is attached on every bind, so a recycled row plays the entry at its
		// current position rather than the one it was first inflated for.
		holder.words_iv_re.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				MediaPlayer(list.get(position).get("mp3"), holder.words_iv);
			}
		});

		return convertView;
	}

	class viewHolder {
		TextView words_tv;
		ImageView words_iv;
		RelativeLayout words_iv_re;
	}

	private List<Map<String, String>> parseInfo(String json) {
		List<Map<String, String>> listInfo = StringManager
				.getListMapByJson(json);
		return listInfo;
	}

	/**
	 * Shared by every row and created on the first tap. setDestroy sets it back to null, and the
	 * download callback checks for that before playing.
	 */
	MediaPlayer player;

	/**
	 * 播放单词音频，本地没有缓存时先下载再播放
	 */
	private void MediaPlayer(final String mp3Url, final ImageView iv) {
		// The cache name depends only on the URL, so the same URL always maps to the same file:
		// the MD5 hex string followed by ".mp3".
		final String md5Url = StringManager.toMD5(mp3Url, false);

		final File mp3 = getMP3(md5Url + ".mp3");
		if (player == null) {
			player = new MediaPlayer();
		}

		if (mp3 != null) {
			// Anything still playing is paused first so its row animation stops before the shared
			// animationDrawable is replaced. reset then puts the player into the idle state that
			// setDataSource requires.
			if (player.isPlaying()) {
				setPause();
			}
			player.reset();
			try {
				player.setDataSource(mp3.getAbsolutePath());
				player.prepare();
				// The host is sent message 6 after prepare succeeds and before the animation and
				// playback start.
				handler.sendEmptyMessage(6);
				setAnimPlay(iv);

				player.start();
				// On completion the animation is stopped and returned to its first frame.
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
				// A cached file that cannot be read is deleted, so the next tap downloads it again
				// instead of failing on the same file.
				mp3.delete();
				Toast.makeText(context, "播放失败，请重试",
						Toast.LENGTH_SHORT).show();
			}
		} else {
			// There is no cached copy, so the audio is fetched as a stream. The callback treats a
			// flag above 1 as success and shows a network-error toast for anything else.
			ReqInternet.getMp3InputStream(mp3Url,
					new ReqInternet.InternetCallback() {
						@Override
						public void loaded(int flag, String url,
								Object returnObj) {
							if (flag > 1) {
								// The stream is written to the same path getMP3 looks up, so later
								// taps on this word play from the cache.
								File mp3File = FileManager
										.saveFileToCompletePath(Environment
												.getExternalStorageDirectory()
												.getAbsolutePath()
												+ "/wytd/MR_MP3/"
												+ md5Url
												+ ".mp3",
												(InputStream) returnObj, false);
								// The page was left while the word downloaded.
								if (player == null) {
									return;
								}
								if (player.isPlaying()) {
									setPause();
								}
								player.reset();
								try {
									player.setDataSource(mp3File
											.getAbsolutePath());
									player.prepare();
									handler.sendEmptyMessage(6);
									setAnimPlay(iv);
									player.start();
									player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
										@Override
										public void onCompletion(
												MediaPlayer mp) {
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
								Toast.makeText(context, "网络异常，请稍后重试",
										Toast.LENGTH_SHORT).show();
							}
						}
					});
		}
	}

	/**
	 * Returns the cached file for the given name, or null when it is missing; a null result sends
	 * the caller down the download path. On a miss, if FileManager reports the folder size as at
	 * least 20, delSDFile is called on the cache folder with 10 before null is returned.
	 */
	private File getMP3(String mp3) {
		File file;
		File parentPath = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/wytd/MR_MP3/");
		// The existence check is on the parent of the cache folder; when that parent is absent,
		// the lookup counts as a miss with no cleanup.
		if (!parentPath.getParentFile().exists()) {
			file = null;
		} else {
			try {
				file = new File(parentPath, mp3);

				if (!file.exists()) {
					long size = FileManager.getFileSize(parentPath);

					if (size >= 20) {
						FileManager.delSDFile("MR_MP3/", 10);
					}

					file = null;
				}
			} catch (Exception e) {
				long size = FileManager.getFileSize(parentPath);

				if (size >= 20) {
					FileManager.delSDFile("MR_MP3/", 10);
				}

				file = null;
			}
		}

		return file;
	}

	/**
	 * Does nothing when no player exists or it is idle; otherwise it pauses playback and resets
	 * the current animation.
	 */
	public void setPause() {
		if (player != null && player.isPlaying()) {
			player.pause();
			setAnimPause();
		}
	}

	/**
	 * Releases the shared player when the page is left; a later tap creates a new one.
	 */
	public void setDestroy() {
		if (player != null) {
			player.release();
			player = null;
		}
	}

	/**
	 * Stops the most recently started row animation and shows its first frame; only one animation
	 * is tracked at a time.
	 */
	private void setAnimPause() {
		if (animationDrawable != null) {
			animationDrawable.stop();
			animationDrawable.selectDrawable(0);
		}
	}

	/**
	 * The image's background must be an AnimationDrawable or the cast throws. The reference is
	 * kept so setAnimPause can stop it later.
	 */
	private void setAnimPlay(ImageView iv) {
		animationDrawable = (AnimationDrawable) iv.getBackground();
		animationDrawable.start();
	}
}
