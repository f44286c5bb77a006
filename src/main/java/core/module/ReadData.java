/*
 * Process-wide singleton holding lookup tables of drawable and color resources for reading levels,
 * score styles and medals, plus int constants used by the reading screens.
 */
package core.module;

import cn.evvivel.nce.R;

@SuppressWarnings("deprecation")
public class ReadData {
    private static ReadData readData;
    /**
     * Eight entries indexed by level; indexes 0, 1 and 7 all show the same newcomer drawable.
     */
    public int[] readLevel = {//级别
            R.drawable.student_lv_newhand,
            R.drawable.student_lv_newhand,
            R.drawable.student_lv_headman,
            R.drawable.student_lv_studies,
            R.drawable.student_lv_monitor,
            R.drawable.student_lv_assistant,
            R.drawable.student_lv_teacher,
            R.drawable.student_lv_newhand,
    };
    /**
     * Each of the four rows pairs a color resource at [i][0] with a background drawable at [i][1],
     * indexed 0 to 3.
     */
    public int[][] scoreBg = {//文字颜色
            {R.color.very_good_morningread, R.drawable.very_good_morningread},
            {R.color.no_pass_morningread, R.drawable.no_pass_morningread},
            {R.color.good_morningread, R.drawable.good_morningread},
            {R.color.pass_morningread, R.drawable.pass_morningread},
    };
    /**
     * Entry 0 holds 0 instead of a drawable id, so only indexes 1 to 3 map to real medal images.
     */
    public int[] Medal = {//勋章
            0,
            R.drawable.lmedal1,
            R.drawable.medal2,
            R.drawable.medal3,
    };
    public static final int PLAYSTOP = 1;
    public static final int PLAYING = 2;
    public static final int LOADFAIL = 3;
    public static final int LOADING = 4;
    public static final int PLAYREADY = 5;
    public static final int PLAYALLREPLY = 10;
    public static final int PLAYALLADVICEADAPTER = 11;
    public static final int REPLY_STUDY = 12;
    public static final int REPLY_START_RECORD = 13;
    public static final int TEACHER_NOTE_PLAY = 14;
    public static final int REF_HANDLER_READDETAIL = 15;
    public static final int PLUS_VISSBLE = 16;
    public static final int PLUS_GONE = 17;
    public static final int LOAD_FINISH = 19;
    public static final int REPLYVIEWTOSHARE = 20;

    public static final int MSG_TEXT_ORAL_REC_FINISH = 30;
    public static final int MSG_TEXT_ORAL_SAVE_FAILED = 31;
    public static final int MSG_TEXT_ORAL_SAVE_FINISH = 32;
    public static final int MSG_TEXT_ORAL_REC_FAILED = 34;

    private ReadData() {
    }

    /**
     * Synchronized so that two threads making the first call cannot each create an instance.
     */
    public static synchronized ReadData getInstance() {
        if (readData == null) {
            readData = new ReadData();
        }
        return readData;
    }
}
