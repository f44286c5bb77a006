/*
 * Formats a sentence-reading evaluation as readable text, with separate layouts for Chinese and
 * other languages, and hands the per-sentence details to ResultFormatUtil.
 */
package ifly.result;

import activity.videoplayer.entity.Result;

import core.module.ResultFormatUtil;

public class ReadSentenceResult extends Result {
	public ReadSentenceResult() {
		// The category is fixed here rather than set by callers.
		this.category = "read_sentence";
	}

	@Override
	public String toString() {
		StringBuffer resultSb = new StringBuffer();
		// Any language other than "cn", null included, takes the English branch, which omits the
		// reading time but may add a rejection notice.
		if ("cn".equals(language)) {
			resultSb.append("[总体结果]\n").append("评测内容：" + content + "\n")
					.append("朗读时长：" + time_len + "\n")
					.append("总分：" + total_score + "\n\n").append("[朗读详情]")
					.append(ResultFormatUtil.formatDetails_CN(sentences));
		} else {
			if (is_rejected)
				resultSb.append("检测到乱读，").append(
						"except_info:" + except_info + "\n\n");
			resultSb.append("[总体结果]\n").append("评测内容：" + content + "\n")
					.append("总分：" + total_score + "\n\n").append("[朗读详情]")
					.append(ResultFormatUtil.formatDetails_EN(sentences));
		}
		return resultSb.toString();
	}

}
