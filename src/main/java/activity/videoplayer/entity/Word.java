/*
 * Data holder for one scored word: its text, positions, timing, score, symbol and Syll list.
 */
package activity.videoplayer.entity;

import java.util.ArrayList;

public class Word {
    public String content;
    public int index;
    public int beg_pos;
    public int end_pos;
    public int time_len;
    public float total_score;
    public int dp_message;
    public String symbol;
    public int global_index;

    public ArrayList<Syll> sylls;
}
