/*
 * Data holder for one scored sentence: its text, positions, timing, score and Word list.
 */
package activity.videoplayer.entity;

import java.util.ArrayList;

public class Sentence {
    public String content;
    public int index;
    public int beg_pos;
    public int end_pos;
    public int time_len;
    public int word_count;
    public float total_score;
    public ArrayList<Word> words;
}
