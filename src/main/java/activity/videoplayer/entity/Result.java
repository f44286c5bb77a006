package activity.videoplayer.entity;

import java.util.ArrayList;

/**
 * 评测结果：题型、语种、评测内容、总分及各句详情
 */
public class Result {
	// 语种：en（英文）、cn（中文）
	public String language;
	// 题型：read_syllable、read_word、read_sentence
	public String category;
	// 评测内容
	public String content;
	// 朗读时长
	public int time_len;
	// 总分
	public float total_score;
	// 是否乱读
	public boolean is_rejected;
	// 异常信息
	public String except_info;
	// 各句详情
	public ArrayList<Sentence> sentences;
}
