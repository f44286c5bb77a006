/*
 * Shows the lines of a spoken exercise colored by score and plays back a recorded audio file with
 * one toggle button. onCreate reads the file, lines and scores from the intent, then initWeight
 * fills the list, prepares a single MediaPlayer and attaches the button and completion listeners
 * to it. The isPlay flag is shared by the button, the completion listener and onPause. onPause
 * pauses the player and onDestroy releases it.
 */
package activity.videoplayer;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.evvivel.nce.R;

import core.container.AllActivity;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

public class LanguageMySound extends AllActivity {

	private ListView activity_videoplayer_language_mysound_lv;
	private Button bt_play;

	private Adapter adapter;
	private MediaPlayer mediaPlayer;// 声音播放器
	private File mp3File;// 音频文件
	private String ta_id;
	private List<Map<String, String>> lrcList;
	/**
	 * Static and overwritten on each onCreate; getView indexes it by row, so it needs at least as
	 * many entries as lrcList.
	 */
	public static List<Integer> listScore;
	private int CurrentTime = 0;
	private int CountTime = 0;
	private int index = 0;

	boolean isPlay = true;

	class Adapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Equivalent to lrcList.size(); lrcList must be non-null by the time the list first
			// asks for its count.
			return lrcList.size() != 0 ? lrcList.size() : 0;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(LanguageMySound.this).inflate(R.layout.activity_videoplayer_language_mysound_adapter_item, null);
				viewHolder.activity_videoplayer_mysound_item_tv = (TextView) convertView.findViewById(R.id.activity_videoplayer_mysound_item_tv);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			System.out.println("lrc"+lrcList.size());

			// Each row shows the entry's "lrc" value.
			viewHolder.activity_videoplayer_mysound_item_tv.setText(lrcList.get(position).get("lrc"));


			System.out.println("score"+listScore.size());

			// Scores 1 to 4 pick colors a to d; any other score leaves the text color unchanged.
			switch (listScore.get(position)) {
				case 1:
					viewHolder.activity_videoplayer_mysound_item_tv.setTextColor(getResources().getColor(R.color.activity_languagetext_a));
					break;
				case 2:
					viewHolder.activity_videoplayer_mysound_item_tv.setTextColor(getResources().getColor(R.color.activity_languagetext_b));
					break;
				case 3:
					viewHolder.activity_videoplayer_mysound_item_tv.setTextColor(getResources().getColor(R.color.activity_languagetext_c));
					break;
				case 4:
					viewHolder.activity_videoplayer_mysound_item_tv.setTextColor(getResources().getColor(R.color.activity_languagetext_d));
					break;
			}
			return convertView;
		}
	}

	class ViewHolder {
		TextView activity_videoplayer_mysound_item_tv;
	}

	@SuppressWarnings({ "unchecked", "static-access" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActivity("口语练习", 4, 0, R.layout.view_bar_title, R.layout.activity_videoplayer_language_mysound);

		mp3File = (File) getIntent().getSerializableExtra("File");
		progressBar.setVisibility(View.GONE);
		ta_id = getIntent().getStringExtra("id");
		lrcList = (List<Map<String, String>>) getIntent().getSerializableExtra("lrclist");
		listScore = (List<Integer>) getIntent().getSerializableExtra("listScore");

		initWeight();

	}

	private void initWeight() {

		activity_videoplayer_language_mysound_lv = (ListView) findViewById(R.id.activity_videoplayer_language_mysound_lv);
		adapter = new Adapter();
		activity_videoplayer_language_mysound_lv.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		bt_play = (Button) findViewById(R.id.bt_play);
		mediaPlayer = new MediaPlayer();

		mediaPlayer.reset();
		// The button stays disabled until prepare() succeeds, so a file that fails to open leaves
		// it disabled.
		bt_play.setEnabled(false);
		try {
			mediaPlayer.setDataSource(mp3File.getAbsolutePath());
			mediaPlayer.prepare();
			bt_play.setEnabled(true);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// The choice between start and pause follows isPlay rather than the player's state; the
		// flag starts true, so the first tap starts playback.
		bt_play.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isPlay) {
					mediaPlayer.start();
					bt_play.setBackgroundResource(R.drawable.activity_language_mysound_stop);
					isPlay = false;
				} else {
					mediaPlayer.pause();
					bt_play.setBackgroundResource(R.drawable.activity_language_mysound_start);
					isPlay = true;
				}
			}
		});

		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// After playback ends the player is reset and prepared again so the next tap
				// replays from the start; isPlay returns to true to match the start icon.
				isPlay = true;
				bt_play.setBackgroundResource(R.drawable.activity_language_mysound_start);
				mp.reset();
				try {
					mp.setDataSource(mp3File.getAbsolutePath());
					mp.prepare();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pausing when the screen leaves the foreground also restores the start icon and flag, so
		// the next tap resumes.
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			bt_play.setBackgroundResource(R.drawable.activity_language_mysound_start);
			isPlay = true;

		}

	}

	@Override
	protected void onDestroy() {
		// stop() runs only while playing, and release() then frees the player in any state;
		// nulling the field makes the null checks treat it as gone.
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}
}
