package activity.funenglish.view;

import core.module.LrcRead;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

/**
 * Reads an .lrc lyric file through LrcRead: each timed line becomes a Lyric, its English line the
 * content and its second line at the same time the content2 (the translation line, "" if none).
 * timePoint is in milliseconds, like the player position; sleepTime is the time until the next
 * line (0 for the last one).
 */
public class LyricUtils {

	private ArrayList<Lyric> lyrics = new ArrayList<Lyric>();

	public ArrayList<Lyric> getLyrics() {
		return lyrics;
	}

	public void readLyricFile(File file) {
		lyrics = new ArrayList<Lyric>();
		for (Map<String, String> map : new LrcRead().Read(file)) {
			Lyric lyric = new Lyric();
			lyric.setTimePoint(Long.parseLong(map.get("lrcTime")));
			lyric.setContent(map.get("lrcEg"));
			lyric.setContent2(map.containsKey("lrcCn") ? map.get("lrcCn") : "");
			lyrics.add(lyric);
		}
		for (int i = 0; i + 1 < lyrics.size(); i++) {
			Lyric lyric = lyrics.get(i);
			lyric.setSleepTime(lyrics.get(i + 1).getTimePoint() - lyric.getTimePoint());
		}
	}
}
