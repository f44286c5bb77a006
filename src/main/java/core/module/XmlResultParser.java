/*
 * Reads the XML once, front to back, with an XmlPullParser and acts only on start tags, so nesting
 * is inferred from their order: each sentence goes into the result's list, each word into the
 * sentence opened last and each syll into the word opened last. The inPaper flag, set at
 * rec_paper, tells the outer read_sentence, which creates the result, from the inner one that
 * carries the totals. Missing or empty numeric attributes read as 0 through getInt and getFloat.
 */
package core.module;

import activity.videoplayer.entity.Result;
import activity.videoplayer.entity.Sentence;
import activity.videoplayer.entity.Syll;
import activity.videoplayer.entity.Word;

import android.util.Xml;

import ifly.result.FinalResult;
import ifly.result.ReadSentenceResult;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 解析语音评测的XML结果. The short form (result_level plain)
 * <FinalResult><ret value=".."/><total_score value=".."/></FinalResult> gives a FinalResult. The
 * full form <xml_result><read_sentence lan=".."><rec_paper><read_chapter (cn: read_sentence)
 * content total_score time_len except_info is_rejected> with its sentence / word / syll elements
 * gives a ReadSentenceResult. Null when the text holds neither.
 */
public class XmlResultParser {

	public Result parse(String xml) {
		Result result = null;
		Sentence sentence = null;
		Word word = null;
		boolean inPaper = false;
		try {
			XmlPullParser p = Xml.newPullParser();
			p.setInput(new StringReader(xml));
			for (int event = p.getEventType(); event != XmlPullParser.END_DOCUMENT; event = p.next()) {
				if (event != XmlPullParser.START_TAG) {
					continue;
				}
				String name = p.getName();
				if ("FinalResult".equals(name)) {
					result = new FinalResult();
				} else if ("ret".equals(name) && result instanceof FinalResult) {
					((FinalResult) result).ret = getInt(p, "value");
				} else if ("total_score".equals(name) && result instanceof FinalResult) {
					((FinalResult) result).total_score = getFloat(p, "value");
				} else if ("rec_paper".equals(name)) {
					inPaper = true;
				} else if ("read_sentence".equals(name) && !inPaper) {
					result = new ReadSentenceResult();
					result.language = p.getAttributeValue(null, "lan");
				} else if (inPaper && result != null && ("read_chapter".equals(name) || "read_sentence".equals(name))) {
					// 总体结果
					result.content = p.getAttributeValue(null, "content");
					// Reached only inside rec_paper and after an outer read_sentence has created
					// the result; a read_chapter with no result before it is skipped.
					result.total_score = getFloat(p, "total_score");
					result.time_len = getInt(p, "time_len");
					result.except_info = p.getAttributeValue(null, "except_info");
					result.is_rejected = Boolean.parseBoolean(p.getAttributeValue(null, "is_rejected"));
					// A fresh list replaces whatever the result held, so sentences are collected
					// only from this element on.
					result.sentences = new ArrayList<Sentence>();
				} else if ("sentence".equals(name) && result != null && result.sentences != null) {
					sentence = new Sentence();
					sentence.content = p.getAttributeValue(null, "content");
					sentence.index = getInt(p, "index");
					sentence.beg_pos = getInt(p, "beg_pos");
					sentence.end_pos = getInt(p, "end_pos");
					sentence.time_len = getInt(p, "time_len");
					sentence.word_count = getInt(p, "word_count");
					sentence.total_score = getFloat(p, "total_score");
					sentence.words = new ArrayList<Word>();
					result.sentences.add(sentence);
				} else if ("word".equals(name) && sentence != null) {
					// A word before any sentence is ignored; otherwise it joins the last sentence
					// and receives the sylls that follow.
					word = new Word();
					word.content = p.getAttributeValue(null, "content");
					word.symbol = p.getAttributeValue(null, "symbol");
					word.index = getInt(p, "index");
					word.global_index = getInt(p, "global_index");
					word.beg_pos = getInt(p, "beg_pos");
					word.end_pos = getInt(p, "end_pos");
					word.time_len = getInt(p, "time_len");
					word.dp_message = getInt(p, "dp_message");
					word.total_score = getFloat(p, "total_score");
					word.sylls = new ArrayList<Syll>();
					sentence.words.add(word);
				} else if ("syll".equals(name) && word != null) {
					// A syll before any word is skipped.
					Syll syll = new Syll();
					syll.content = p.getAttributeValue(null, "content");
					syll.symbol = p.getAttributeValue(null, "symbol");
					syll.beg_pos = getInt(p, "beg_pos");
					syll.end_pos = getInt(p, "end_pos");
					syll.dp_message = getInt(p, "dp_message");
					word.sylls.add(syll);
				}
			}
		} catch (XmlPullParserException e) {
			// On a parse or read error the loop stops and the result built so far, possibly partly
			// filled or null, is returned.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Blank or missing attributes give 0, e.g. time_len="" gives 0 and "120" gives 120; text that
	 * is not an integer, such as "1.5", throws NumberFormatException, which parse does not catch.
	 */
	private static int getInt(XmlPullParser p, String attr) {
		String value = p.getAttributeValue(null, attr);
		return value == null || value.length() == 0 ? 0 : Integer.parseInt(value);
	}

	private static float getFloat(XmlPullParser p, String attr) {
		String value = p.getAttributeValue(null, attr);
		return value == null || value.length() == 0 ? 0 : Float.parseFloat(value);
	}
}
