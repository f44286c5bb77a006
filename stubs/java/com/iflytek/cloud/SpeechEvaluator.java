/*
 * Stand-in for the iFlytek speech evaluation SDK (not available here). It records the
 * microphone (16 kHz, 16-bit mono PCM, as the app's MP3 step expects) into the file given as
 * "ise_audio_path", from startEvaluating to stopEvaluating. There is no scoring service behind
 * it: the result it then reports is XML in the SDK's form, built from the text given to
 * startEvaluating and the length of the recording, with a neutral score (the middle of the
 * scale) for the whole text and for each sentence and word. With "result_level" "plain" the
 * result is the short FinalResult form.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SpeechEvaluator {
	/** Error code reported when the microphone cannot be recorded. */
	public static final int ERROR_AUDIO_RECORD = 20006;

	private static final int SAMPLE_RATE = 16000;
	/** Bytes of 16-bit mono PCM per 10 ms frame, the unit of the result's positions. */
	private static final int FRAME_BYTES = SAMPLE_RATE * 2 / 100;
	private static final Pattern SENTENCE = Pattern.compile("[^.!?。！？;；\\n]+[.!?。！？;；]*");
	private static final Pattern WORD = Pattern.compile("\\p{IsHan}|[\\p{L}\\p{N}'&&[^\\p{IsHan}]]+");

	private final Map<String, String> params = new HashMap<String, String>();
	/** The recording under way; null when none. */
	private volatile Object session;

	private SpeechEvaluator() {
	}

	/** initListener is not used: the stand-in is ready at once. */
	public static SpeechEvaluator createEvaluator(Context context, Object initListener) {
		return new SpeechEvaluator();
	}

	public boolean setParameter(String key, String value) {
		if (value == null)
			params.remove(key);
		else
			params.put(key, value);
		return true;
	}

	/** extraParams is not used; the parameters come from setParameter. */
	public int startEvaluating(final String text, String extraParams, final EvaluatorListener listener) {
		session = null;
		final String language = params.get("language");
		final String level = params.get("result_level");
		final String audioPath = params.get("ise_audio_path");
		final AudioRecord record = openRecord();
		if (record == null) {
			post(new Runnable() {
				public void run() {
					listener.onError(new SpeechError(ERROR_AUDIO_RECORD, "录音失败"));
				}
			});
			return ERROR_AUDIO_RECORD;
		}
		final Object mine = new Object();
		session = mine;
		new Thread("SpeechEvaluator") {
			@Override
			public void run() {
				long bytes = 0;
				OutputStream out = null;
				try {
					if (audioPath != null) {
						File file = new File(audioPath);
						if (file.getParentFile() != null)
							file.getParentFile().mkdirs();
						out = new FileOutputStream(file);
					}
					record.startRecording();
					post(new Runnable() {
						public void run() {
							listener.onBeginOfSpeech();
						}
					});
					long start = System.currentTimeMillis();
					byte[] buf = new byte[FRAME_BYTES * 10];
					while (session == mine) {
						int n = record.read(buf, 0, buf.length);
						if (n > 0) {
							if (out != null)
								out.write(buf, 0, n);
							bytes += n;
						}
						// never get ahead of real time (a read that returns at once)
						long ahead = bytes * 1000 / (SAMPLE_RATE * 2) - (System.currentTimeMillis() - start);
						if (ahead > 0 || n <= 0)
							Thread.sleep(Math.max(ahead, 10));
					}
				} catch (IOException e) {
					// the part written stays
				} catch (InterruptedException e) {
					// ends like a stop
				} finally {
					try {
						record.stop();
					} catch (IllegalStateException e) {
						// never started
					}
					record.release();
					if (out != null) {
						try {
							out.close();
						} catch (IOException e) {
							// the part written stays
						}
					}
				}
				final String xml = "plain".equals(level) ? plainResult(language)
						: completeResult(text, language, bytes / FRAME_BYTES);
				post(new Runnable() {
					public void run() {
						listener.onEndOfSpeech();
						listener.onResult(new EvaluatorResult(xml), true);
					}
				});
			}
		}.start();
		return 0;
	}

	/** Ends the recording; the listener then gets onEndOfSpeech and the result. */
	public void stopEvaluating() {
		session = null;
	}

	private static AudioRecord openRecord() {
		try {
			int min = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT);
			AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
					AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, Math.max(min, FRAME_BYTES * 20));
			if (record.getState() == AudioRecord.STATE_INITIALIZED)
				return record;
			record.release();
		} catch (RuntimeException e) {
			// no microphone, or no permission to record
		}
		return null;
	}

	private static boolean isChinese(String language) {
		return language != null && language.startsWith("zh");
	}

	/** The middle of the score scale: 0-5 for English, 0-100 for Chinese. */
	private static String neutralScore(String language) {
		return isChinese(language) ? "50.000000" : "2.500000";
	}

	private static String plainResult(String language) {
		return "<?xml version=\"1.0\" ?>\n<FinalResult>\n<ret value=\"0\"/>\n<total_score value=\""
				+ neutralScore(language) + "\"/>\n</FinalResult>";
	}

	/**
	 * One sentence entry per sentence of text, one word entry per word, their positions (10 ms
	 * frames) spread evenly over the recording.
	 */
	private static String completeResult(String text, String language, long frames) {
		String lan = isChinese(language) ? "cn" : "en";
		String score = neutralScore(language);
		if (text == null)
			text = "";
		List<String> sentences = new ArrayList<String>();
		List<List<String>> words = new ArrayList<List<String>>();
		int wordCount = 0;
		Matcher s = SENTENCE.matcher(text);
		while (s.find()) {
			String sentence = s.group().trim();
			List<String> list = new ArrayList<String>();
			Matcher w = WORD.matcher(sentence);
			while (w.find())
				list.add(w.group());
			if (list.isEmpty())
				continue;
			sentences.add(sentence);
			words.add(list);
			wordCount += list.size();
		}
		long perWord = wordCount == 0 ? 0 : frames / wordCount;
		String paper = isChinese(language) ? "read_sentence" : "read_chapter";
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" ?>\n<xml_result>\n<read_sentence lan=\"")
				.append(lan).append("\" type=\"study\" version=\"1\">\n<rec_paper>\n<").append(paper)
				.append(" content=\"").append(escape(text.trim())).append("\" beg_pos=\"0\" end_pos=\"")
				.append(frames).append("\" time_len=\"").append(frames).append("\" except_info=\"0\" is_rejected=\"false\" total_score=\"")
				.append(score).append("\" word_count=\"").append(wordCount).append("\">\n");
		int global = 0;
		for (int i = 0; i < sentences.size(); i++) {
			List<String> list = words.get(i);
			long beg = global * perWord;
			long end = (global + list.size()) * perWord;
			xml.append("<sentence content=\"").append(escape(sentences.get(i))).append("\" index=\"").append(i)
					.append("\" beg_pos=\"").append(beg).append("\" end_pos=\"").append(end)
					.append("\" time_len=\"").append(end - beg).append("\" total_score=\"").append(score)
					.append("\" word_count=\"").append(list.size()).append("\">\n");
			for (int j = 0; j < list.size(); j++, global++) {
				xml.append("<word content=\"").append(escape(list.get(j))).append("\" index=\"").append(j)
						.append("\" global_index=\"").append(global).append("\" beg_pos=\"").append(global * perWord)
						.append("\" end_pos=\"").append((global + 1) * perWord).append("\" time_len=\"")
						.append(perWord).append("\" total_score=\"").append(score)
						.append("\" dp_message=\"0\"/>\n");
			}
			xml.append("</sentence>\n");
		}
		return xml.append("</").append(paper).append(">\n</rec_paper>\n</read_sentence>\n</xml_result>").toString();
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
