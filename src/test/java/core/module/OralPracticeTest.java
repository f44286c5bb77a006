/*
 * Exercises three oral-practice helpers on inputs each test builds itself. XmlResultParser picks a
 * Result subtype from the XML root and fills it. LameUtil encodes a generated PCM tone to MP3 and
 * needs init before every encode. LrcRead turns time-tagged lyric lines into maps, read once as
 * timed entries and again as display rows.
 */
package core.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import activity.videoplayer.entity.Result;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;

import cn.evvivel.nce.testhost.AppTestRunner;
import ifly.result.FinalResult;
import ifly.result.ReadSentenceResult;

/** The helpers of oral practice: the evaluator's XML result, PCM to MP3, and lyric time tags. */
@RunWith(AppTestRunner.class)
public class OralPracticeTest {

	@Test
	public void plainResultGivesTheTotalScoreAsText() {
		// With only ret and total_score under FinalResult, the text form is the score without
		// trailing zeros: 4.250000 gives 4.25.
		Result r = new XmlResultParser().parse("<?xml version=\"1.0\" ?>\n<FinalResult>\n<ret value=\"0\"/>\n"
				+ "<total_score value=\"4.250000\"/>\n</FinalResult>");
		assertTrue(r instanceof FinalResult);
		assertEquals("4.25", r.toString());
	}

	@Test
	public void completeResultKeepsSentencesAndWords() {
		// The chapter attributes inside read_sentence and rec_paper become the result's fields,
		// and each sentence element becomes an entry with its own words.
		Result r = new XmlResultParser().parse("<?xml version=\"1.0\" ?><xml_result><read_sentence lan=\"en\" type=\"study\">"
				+ "<rec_paper><read_chapter content=\"Good morning. Hi\" time_len=\"300\" except_info=\"0\" is_rejected=\"false\""
				+ " total_score=\"3.5\"><sentence content=\"Good morning.\" index=\"0\" total_score=\"3.0\">"
				+ "<word content=\"Good\" index=\"0\" dp_message=\"0\" total_score=\"3.1\"/><word content=\"morning\" index=\"1\""
				+ " dp_message=\"16\" total_score=\"0\"/></sentence><sentence content=\"Hi\" index=\"1\" total_score=\"4.0\">"
				+ "<word content=\"Hi\" index=\"0\" total_score=\"4.0\"/></sentence></read_chapter></rec_paper>"
				+ "</read_sentence></xml_result>");
		assertTrue(r instanceof ReadSentenceResult);
		assertEquals("en", r.language);
		assertEquals("Good morning. Hi", r.content);
		assertEquals(3.5f, r.total_score, 0f);
		assertEquals(300, r.time_len);
		assertEquals(2, r.sentences.size());
		assertEquals("morning", r.sentences.get(0).words.get(1).content);
		assertEquals(16, r.sentences.get(0).words.get(1).dp_message);
		// The word with dp_message 16 is written out with its own reading label, while dp_message
		// itself stays the raw integer.
		assertTrue(r.toString().contains("词语[morning] 朗读：漏读"));
	}

	@Test
	public void pcmBecomesMp3FramesAndEachEncodeNeedsInit() throws Exception {
		File pcm = File.createTempFile("rec", ".pcm");
		File mp3 = File.createTempFile("rec", ".mp3");
		FileOutputStream out = new FileOutputStream(pcm);
		// 8000 samples at 16 kHz make half a second, and the amplitude 8000 stays inside the
		// 16-bit range.
		for (int i = 0; i < 8000; i++) { // 0.5 s of 440 Hz, 16 kHz 16-bit mono little-endian
			short s = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 16000.0));
			// write keeps only the low 8 bits of its argument, so the low byte goes first and s >>
			// 8 supplies the high byte, sign included.
			out.write(s & 0xff);
			out.write(s >> 8);
		}
		out.close();
		LameUtil lame = new LameUtil();
		lame.init(1, 16000, 256, 1, 2);
		int n = lame.encode(pcm.getAbsolutePath(), mp3.getAbsolutePath());
		assertTrue(n > 0);
		assertEquals(n, mp3.length());
		FileInputStream in = new FileInputStream(mp3);
		int b0 = in.read(), b1 = in.read();
		in.close();
		// For a header starting FF FB: 0xFF << 4 is 0xFF0, and 0xFB >> 4 & 0xE is 0xE, so the OR
		// gives 0xFFE. The mask leaves out bit 4 of b1, which is not part of the sync.
		assertEquals(0xFFE, (b0 << 4) | (b1 >> 4 & 0xE)); // frame sync: 11 bits set
		// Bits 2 and 1 of the second header byte hold the layer, 01 meaning layer III: 0xFB >> 1 &
		// 3 is 1.
		assertEquals(1, b1 >> 1 & 3); // layer III
		assertEquals(-1, lame.encode(pcm.getAbsolutePath(), mp3.getAbsolutePath()));
		lame.destroy();
	}

	@Test
	public void lyricTimeTagsGiveMillisecondsAndPairTranslations() throws Exception {
		File lrc = File.createTempFile("text", ".lrc");
		Writer w = new OutputStreamWriter(new FileOutputStream(lrc), "UTF-8");
		w.write("\uFEFF[ti:Lesson 1]\n[00:03.50]Excuse me!\n[00:03.50]对不起！\n[00:01.2]Hello.\n[01:02.345][01:10.00]Yes.\n");
		w.close();
		LrcRead read = new LrcRead();
		read.Read(lrc);
		List<Map<String, String>> timed = read.getLrcList();
		// The [ti:] line gives no entry, the two lines tagged 00:03.50 merge into one with its
		// translation, and the double-tagged line gives two. The entries come back sorted by time.
		assertEquals(4, timed.size());
		// The fraction counts as a decimal part of a second: 00:01.2 is 1200 ms, and 01:02.345 is
		// 62 × 1000 + 345 = 62345.
		assertEquals("1200", timed.get(0).get("lrcTime"));
		assertEquals("3500", timed.get(1).get("lrcTime"));
		assertEquals("Excuse me!", timed.get(1).get("lrcEg"));
		assertEquals("对不起！", timed.get(1).get("lrcCn"));
		assertEquals("62345", timed.get(2).get("lrcTime"));
		assertEquals("70000", timed.get(3).get("lrcTime"));
		List<Map<String, String>> rows = read.Read(timed);
		assertEquals(4, rows.size());
		assertFalse(rows.get(1).containsKey("lrcTime"));
		assertEquals("对不起！", rows.get(1).get("lrcCn"));
		assertFalse(rows.get(0).containsKey("lrcCn"));
	}
}
