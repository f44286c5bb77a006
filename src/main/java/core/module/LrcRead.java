package core.module;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 读取lrc歌词. A line is one or more [mm:ss.xx] time tags and its text; the first text at a time is
 * the English line (lrcEg), a second text at the same time its Chinese line (lrcCn). Tags that
 * are not times ([ti:...]) are skipped. Read(File) gives the timed lines sorted by time, lrcTime
 * in milliseconds, lrc the English line again (the row 我的录音 shows); Read(List) gives the same
 * lines as display rows, without the time.
 */
public class LrcRead {

	private static final Pattern TIME = Pattern.compile("\\[(\\d+):(\\d+)(?:[.:](\\d+))?\\]");

	private List<Map<String, String>> lrcList = new ArrayList<Map<String, String>>();

	public List<Map<String, String>> getLrcList() {
		return lrcList;
	}

	public List<Map<String, String>> Read(File file) {
		lrcList = new ArrayList<Map<String, String>>();
		Map<Long, Map<String, String>> byTime = new HashMap<Long, Map<String, String>>();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.startsWith("\uFEFF")) {
					line = line.substring(1);
				}
				Matcher m = TIME.matcher(line);
				List<Long> times = new ArrayList<Long>();
				int end = 0;
				while (m.find() && m.start() == end) {
					long time = (Long.parseLong(m.group(1)) * 60 + Long.parseLong(m.group(2))) * 1000;
					String frac = m.group(3);
					if (frac != null) {
						// .xx 百分之一秒, .xxx 毫秒
						time += frac.length() == 1 ? Long.parseLong(frac) * 100
								: frac.length() == 2 ? Long.parseLong(frac) * 10 : Long.parseLong(frac.substring(0, 3));
					}
					times.add(time);
					end = m.end();
				}
				String text = line.substring(end).trim();
				for (Long time : times) {
					Map<String, String> map = byTime.get(time);
					if (map == null) {
						map = new HashMap<String, String>();
						map.put("lrcTime", String.valueOf(time));
						map.put("lrcEg", text);
						map.put("lrc", text);
						byTime.put(time, map);
						lrcList.add(map);
					} else if (!map.containsKey("lrcCn")) {
						map.put("lrcCn", text);
					}
				}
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
		Collections.sort(lrcList, new Comparator<Map<String, String>>() {
			@Override
			public int compare(Map<String, String> l, Map<String, String> r) {
				return Long.compare(Long.parseLong(l.get("lrcTime")), Long.parseLong(r.get("lrcTime")));
			}
		});
		return lrcList;
	}

	/** 显示用的行: lrcEg, and lrcCn where the line has one */
	public List<Map<String, String>> Read(List<Map<String, String>> list) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> map : list) {
			Map<String, String> row = new HashMap<String, String>();
			row.put("lrcEg", map.get("lrcEg"));
			if (map.containsKey("lrcCn")) {
				row.put("lrcCn", map.get("lrcCn"));
			}
			rows.add(row);
		}
		return rows;
	}
}
