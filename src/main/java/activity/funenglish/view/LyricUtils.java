package activity.funenglish.view;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads an .lrc lyric file. Each line carries one or more [mm:ss.xx] time tags before its text.
 * The first text at a time becomes the lyric's content and a second text at the same time its
 * content2 (the translation line). Tags that are not times ([ti:...], [ar:...]) are skipped.
 * timePoint is in milliseconds, like the player position; sleepTime is the time until the next
 * line (0 for the last one).
 */
public class LyricUtils {

	private static final Pattern TIME = Pattern.compile("\\[(\\d+):(\\d+)(?:[.:](\\d+))?\\]");

	private ArrayList<Lyric> lyrics = new ArrayList<Lyric>();

	public ArrayList<Lyric> getLyrics() {
		return lyrics;
	}

	public void readLyricFile(File file) {
		lyrics = new ArrayList<Lyric>();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				parseLine(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
		// 按时间排序
		Collections.sort(lyrics, new Comparator<Lyric>() {
			@Override
			public int compare(Lyric l, Lyric r) {
				return Long.compare(l.getTimePoint(), r.getTimePoint());
			}
		});
		for (int i = 0; i < lyrics.size(); i++) {
			Lyric lyric = lyrics.get(i);
			if (lyric.getContent2() == null) {
				lyric.setContent2("");
			}
			if (i + 1 < lyrics.size()) {
				lyric.setSleepTime(lyrics.get(i + 1).getTimePoint() - lyric.getTimePoint());
			}
		}
	}

	private void parseLine(String line) {
		if (line.startsWith("\uFEFF")) {
			line = line.substring(1);
		}
		Matcher m = TIME.matcher(line);
		ArrayList<Long> times = new ArrayList<Long>();
		int end = 0;
		while (m.find() && m.start() == end) {
			long time = (Long.parseLong(m.group(1)) * 60 + Long.parseLong(m.group(2))) * 1000;
			String frac = m.group(3);
			if (frac != null) {
				// .xx 是百分之一秒, .xxx 是毫秒
				time += frac.length() == 2 ? Long.parseLong(frac) * 10
						: (long) (Long.parseLong(frac) * Math.pow(10, 3 - frac.length()));
			}
			times.add(time);
			end = m.end();
		}
		String text = line.substring(end).trim();
		for (Long time : times) {
			Lyric lyric = findAt(time);
			if (lyric == null) {
				lyric = new Lyric();
				lyric.setTimePoint(time);
				lyric.setContent(text);
				lyrics.add(lyric);
			} else if (lyric.getContent2() == null) {
				lyric.setContent2(text);
			}
		}
	}

	private Lyric findAt(long time) {
		for (Lyric lyric : lyrics) {
			if (lyric.getTimePoint() == time) {
				return lyric;
			}
		}
		return null;
	}
}
