/*
 * Turns parsed speech-evaluation results into readable text. Both formatters walk sentences, then
 * words; the English one gives each word's read state and score, the Chinese one each word's
 * symbol and duration, then each syllable's read state. getDpMessage supplies the read-state label
 * for both.
 */
package core.module;

import activity.videoplayer.entity.Sentence;
import activity.videoplayer.entity.Syll;
import activity.videoplayer.entity.Word;

import java.util.ArrayList;

/**
 * 评测结果的朗读详情 as text: each sentence with its score, then each word (Chinese: each
 * character with its pinyin) with how it was read.
 */
public class ResultFormatUtil {

	/** 朗读情况 from dp_message: 0 正常, 16 漏读, 32 增读, 64 回读, 128 替换 */
	private static String getDpMessage(int dp_message) {
		// Only the five listed codes get a label; any other value, such as 48, yields an empty
		// string.
		switch (dp_message) {
		case 0:
			return "正常";
		case 16:
			return "漏读";
		case 32:
			return "增读";
		case 64:
			return "回读";
		case 128:
			return "替换";
		default:
			return "";
		}
	}

	public static String formatDetails_EN(ArrayList<Sentence> sentences) {
		StringBuffer buffer = new StringBuffer();
		// A null list gives an empty string rather than an exception.
		if (sentences == null) {
			return "";
		}
		for (Sentence sentence : sentences) {
			// index is printed one-based: sentence index 0 shows as 句子[1].
			buffer.append("\n句子[" + (sentence.index + 1) + "] " + sentence.content + " 得分：" + sentence.total_score + "\n");
			// A sentence without a word list still prints its own line.
			if (sentence.words == null) {
				continue;
			}
			for (Word word : sentence.words) {
				buffer.append("\t词语[" + word.content + "] 朗读：" + getDpMessage(word.dp_message) + " 得分：" + word.total_score + "\n");
			}
		}
		return buffer.toString();
	}

	public static String formatDetails_CN(ArrayList<Sentence> sentences) {
		StringBuffer buffer = new StringBuffer();
		if (sentences == null) {
			return "";
		}
		for (Sentence sentence : sentences) {
			buffer.append("\n句子[" + (sentence.index + 1) + "] " + sentence.content + " 得分：" + sentence.total_score + "\n");
			if (sentence.words == null) {
				continue;
			}
			for (Word word : sentence.words) {
				// A null symbol prints as nothing rather than the text null.
				buffer.append("\t词语[" + word.content + "] " + (word.symbol == null ? "" : word.symbol) + " 时长：" + word.time_len + "\n");
				if (word.sylls == null) {
					continue;
				}
				for (Syll syll : word.sylls) {
					buffer.append("\t\t单字[" + syll.content + "] " + (syll.symbol == null ? "" : syll.symbol) + " 朗读："
							+ getDpMessage(syll.dp_message) + "\n");
				}
			}
		}
		return buffer.toString();
	}
}
