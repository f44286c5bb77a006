package activity.videoplayer.entity;

/**
 * A syllable's text, phonetic symbol, positions and read message.
 */
public class Syll {
	public String content;
	public String symbol;
	public int beg_pos;
	public int end_pos;
	public int dp_message;
}
