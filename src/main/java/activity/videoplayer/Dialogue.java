/*
 * Runs a two-role spoken dialogue drill: after a login check it fetches a dialogue's audio and
 * timed lyric file and shows the lines as alternating left and right chat rows. It plays the
 * partner's lines while the learner holds a button to record and score the other rows, and
 * isChange picks which rows belong to the learner. Playback position is polled every 100 ms and
 * paused at the start time of the learner's next row. A finished evaluation posts to a handler
 * that moves index forward by two and plays the next partner row. The shared counters index, total
 * and combinSize tie together playback, recording, list highlighting and the last step, in which
 * the per-row pcm recordings are joined on a background thread and encoded to one mp3.
 */
package activity.videoplayer;

import activity.my.UserLogin;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.evvivel.nce.R;

import com.iflytek.cloud.EvaluatorListener;
import com.iflytek.cloud.EvaluatorResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechEvaluator;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import core.container.AllActivity;
import core.module.JsonUtil;
import core.module.LameUtil;
import core.module.LoginManager;
import core.module.LrcRead;
import core.module.ReqInternet;
import core.module.Tools;
import core.module.XmlResultParser;
import core.widget.RoundedImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import other.FileManager;

public class Dialogue extends AllActivity {
    /**
     * Message codes handled by handler: REC_FINISH is sent from the evaluator result callback, and
     * the two SAVE codes are sent from the worker thread in combineRecord.
     */
    public static final int MSG_TEXT_ORAL_REC_FINISH = 52;
    public static final int MSG_TEXT_ORAL_REC_FAILED = 53;
    public static final int MSG_TEXT_ORAL_SAVE_FINISH = 55;
    public static final int MSG_TEXT_ORAL_SAVE_FAILED = 51;
    /**
     * Static root folder chosen by getBaseDir; getOralDir and getReciteDir build their subfolders
     * from it, so getBaseDir must run before them, which getData does first.
     */
    public static File fBaseDir;
    /**
     * Set by the download callbacks; whichever download finishes second sees the other flag set
     * and calls getData.
     */
    private boolean mp3Downloaded = false;
    private boolean lrcDownloaded = false;
    private File mp3File;
    private File lrcFile;
    private TextView mTvBegin;
    private ProgressBar mProgressbar;
    private ListView mDialoguelv;
    /**
     * Rows shown in the list, each read through its "lrcEg" text; lrcList is the parallel list
     * whose "lrcTime" values are used as millisecond positions for seekTo and pause points,
     * matched to these rows by position.
     */
    public List<Map<String, String>> enAndCnList;
    private List<Map<String, String>> lrcList;
    private LrcRead mLrcRead;
    private Dialogue.Adapter dialogueAdapter;
    private static final String PREFER_NAME = "ise_settings";
    private String dialogueId;
    private int isChange = 0; // 角色切换标记，取值 0 或 1
    private ImageView lyImageView;
    /**
     * Row of the partner line being played: the learner's row is index + 1 in role 0 and index in
     * role 1. It moves forward by 2 after each finished recording and also becomes part of that
     * recording's pcm file name.
     */
    private int index = 0;
    private AnimationDrawable animationDrawable;
    private long timeStart = 0;
    private long timeEnd = 0;
    private boolean isStarting = false;// 是否正在录音
    private boolean isStoping = true;// 是否已停止录音
    private String mLastResult;
    private String resultPar;
    public static List<Integer> listScore = new ArrayList<Integer>();// 此处存放的是录音之后score的分数，是根据录音后存放在集合中的结果判断等级的依据
    /**
     * Grade from 1 to 4 for the last evaluation; if a parsed value falls outside every range it
     * keeps its previous value.
     */
    private int score;
    private int mp3Size;
    private int lrcSize;
    /**
     * Number of rows the learner speaks, used as the progress bar maximum.
     */
    private int max;
    private SpeechEvaluator mSpeechEvaluator;
    private String language;
    private String category;
    private String result_level;
    private int progress;
    private LinearLayout mLlBegin;
    private LinearLayout mLlSpeak;
    private LinearLayout mLlChange;
    private ImageView mIvBegin;// 开始按钮
    private LinearLayout mBeginLinearLayout;
    private LinearLayout mChangeLinearLayout;
    private LameUtil lameUtil;
    private List combinSize; // 已录音句子的序号，用于合并录音文件
    private int afterplay = 1;
    /**
     * Counts paused partner segments plus finished recordings; saveRecord starts combining when it
     * equals the row count.
     */
    private int total = 0;
    private TextView change_or_myfayin_tv;
    private ImageView change_or_myfayin_iv;
    private LinearLayout activity_videoplayer_dialogue_text_ll_btn;
    /**
     * Lets onResume tell a first visit without a login apart from a return from the login screen.
     */
    private boolean isGoLogin = false;
    private MediaPlayer mediaPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The "dialogue_id" extra feeds the download request and every file name. listScore is
        // cleared because it is static and would otherwise carry scores over from an earlier
        // instance, and isLoadOver is reset so the next onResume loads data.
        super.onCreate(savedInstanceState);
        dialogueId = getIntent().getStringExtra("dialogue_id");
        total = 0;
        initActivity("对话练习", 5, 0, R.layout.view_bar_title, R.layout.activity_videoplayer_dialogue);
        listScore.clear();
        isLoadOver = false;
    }

    /**
     * Combines only when total equals the row count. With 4 rows in role 0: pause after row 0 (1),
     * record row 1 (2), pause after row 2 (3), record row 3 (4), and the fourth call starts
     * combineRecord.
     */
    protected void saveRecord() {
        System.out.println("totle============>" + total);
        System.out.println("lrclist===================>" + lrcList.size());
        System.out.println(total + "totaltotal=========================");
        if (total == enAndCnList.size()) {
            Toast.makeText(this, "正在保存音频", Toast.LENGTH_SHORT).show();
            combineRecord();
        }
    }

    /**
     * Three cases: no auth code on the first visit opens the login screen; still no auth code
     * after coming back closes the activity; a logged-in user triggers the one-time load, guarded
     * by isLoadOver.
     */
    protected void onResume() {
        super.onResume();
        if (!isGoLogin && LoginManager.userInfo.get("auth_code") == null) {
            Intent it = new Intent(this, UserLogin.class);
            startActivity(it);
            isGoLogin = true;
        } else if (isGoLogin && LoginManager.userInfo.get("auth_code") == null) {
            finish();
        } else if (LoginManager.userInfo.get("auth_code") != null && !isLoadOver) {
            // initWeight must come first because requestData and getData use the player, the
            // parser and the views it creates.
            initWeight();
            requestData();
            getData();
            isLoadOver = true;
        }
    }

    /**
     * Copies the stored evaluator settings, or these defaults, into the evaluator. The audio path
     * includes the current index, so this must run just before startEvaluating; with the defaults
     * and index 2 the path ends in wytd/en_us_read_sentence_2.pcm, which is the same name
     * combineRecord later rebuilds from combinSize.
     */
    private void setParams() {
        SharedPreferences pref = getSharedPreferences(PREFER_NAME, MODE_PRIVATE);
        // 评测语言
        language = pref.getString("language", "en_us");
        // 评测题型
        category = pref.getString("category", "read_sentence");
        // 结果等级（保留字段）
        result_level = pref.getString("result_level", "plain");
        // 前端点
        String vad_bos = pref.getString("vad_bos", "5000");
        // 后端点
        String vad_eos = pref.getString("vad_eos", "1800");
        // 超时时间
        String speech_timeout = pref.getString("speech_timeout", "-1");
        // 设置评测语种
        mSpeechEvaluator.setParameter("language", language);
        // 设置评测题型
        mSpeechEvaluator.setParameter("category", category);
        mSpeechEvaluator.setParameter("text_encoding", "utf-8");
        // 设置前后端点
        mSpeechEvaluator.setParameter("vad_bos", vad_bos);
        mSpeechEvaluator.setParameter("vad_eos", vad_eos);
        mSpeechEvaluator.setParameter("speech_timeout", speech_timeout);
        // 设置结果等级
        mSpeechEvaluator.setParameter("result_level", result_level);
        // 音频保存路径
        mSpeechEvaluator.setParameter("ise_audio_path", getOralDir() + "/wytd" + "/" + language + "_"
                + category + "_" + index + ".pcm");
    }

    // 设置开始的监听
    private void clickBegin() {
        // The button label doubles as state: "开始" means not started. Starting relabels the second
        // button to "我的发音", and clickChange reads that label to choose its action.
        mLlBegin.setOnClickListener(new View.OnClickListener() {


            public void onClick(View view) {
                if (mTvBegin.getText().toString().equals("开始")) {
                    mLlChange.setVisibility(View.GONE);
                    mLlSpeak.setVisibility(View.VISIBLE);
                    mIvBegin.setBackgroundResource(R.drawable.activity_videoplayer_language_text_ll_angin);
                    mTvBegin.setText("重做");
                    change_or_myfayin_iv
                            .setBackgroundResource(R.drawable.activity_videoplayer_language_text_ll_synchronization);
                    change_or_myfayin_tv.setText("我的发音");
                    // Only role 0 plays on start, because in role 1 row 0 is the learner's and the
                    // learner speaks first.
                    if (isChange == 0) {
                        playMusic();
                        dialogueAdapter.notifyDataSetChanged();
                    }
                } else {
                    mLlChange.setVisibility(View.VISIBLE);
                    mLlSpeak.setVisibility(View.GONE);
                    mIvBegin.setBackgroundResource(R.drawable.activity_videoplayer_dialogue_begin);
                    mTvBegin.setText("开始");
                    change_or_myfayin_iv.setBackgroundResource(R.drawable.activity_videoplayer_dialogue_change);
                    change_or_myfayin_tv.setText("切换角色");
                    angin();
                    isPlaying = false;
                }
            }
        });
    }

    /**
     * 切换角色
     */
    private void clickChange() {
        // The label decides the action: "切换角色" flips the role before a session starts; otherwise
        // it opens the playback screen for the recordings.
        mLlChange.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                if (change_or_myfayin_tv.getText().toString().equals("切换角色")) {
                    if (1 == isChange) {
                        isChange = 0;
                    } else {
                        isChange = 1;
                    }
                    // Scores belong to rows of the old role, so they are dropped.
                    listScore.clear();
                    // Only odd counts need a new max, since with an even count each role has
                    // size/2 rows. With 7 rows, role 0 gets 3 and role 1 gets 4.
                    if (enAndCnList != null && enAndCnList.size() % 2 != 0) {
                        max = isChange == 0 ? (enAndCnList.size() - 1) / 2 : (enAndCnList.size() + 1) / 2;
                    }
                    isPlaying = false;
                    dialogueAdapter.notifyDataSetChanged();
                } else {
                    // mp3File is the downloaded lesson audio until combineRecord reassigns it to
                    // the joined recording.
                    Intent intent = new Intent(Dialogue.this, DialogueMySound.class);
                    intent.putExtra("File", mp3File);
                    intent.putExtra("isChange", isChange);
                    intent.putExtra("listScore", (Serializable) listScore);
                    intent.putExtra("id", dialogueId);
                    intent.putExtra("lrclist", (Serializable) enAndCnList);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Called once from onResume. It creates the player, evaluator, encoder and adapter and wires
     * the three button listeners. The button bar stays hidden until setAdapter shows it.
     */
    private void initWeight() {
        mediaPlayer = new MediaPlayer();
        activity_videoplayer_dialogue_text_ll_btn = (LinearLayout) findViewById(R.id.activity_videoplayer_dialogue_text_ll_btn);
        activity_videoplayer_dialogue_text_ll_btn.setVisibility(View.GONE);
        mLrcRead = new LrcRead();
        mLlChange = (LinearLayout) findViewById(R.id.activity_videoplayer_dialogue_ll_change);
        mProgressbar = (ProgressBar) findViewById(R.id.activity_videoplayer_dialogue_progressbar);
        mDialoguelv = (ListView) findViewById(R.id.activity_videoplayer_dialogue_lv);
        mLlBegin = (LinearLayout) findViewById(R.id.activity_videoplayer_dialogue_ll_begin);
        mLlSpeak = (LinearLayout) findViewById(R.id.activity_videoplayer_dialogue_ll_speak);
        mIvBegin = (ImageView) findViewById(R.id.activity_videoplayer_dialogue_iv_begin);
        mTvBegin = (TextView) findViewById(R.id.activity_videoplayer_dialogue_tv_begin);
        lyImageView = (ImageView) findViewById(R.id.activity_videoplayer_dialogue_iv);
        change_or_myfayin_iv = (ImageView) findViewById(R.id.change_or_myfayin_iv);
        change_or_myfayin_tv = (TextView) findViewById(R.id.change_or_myfayin_tv);
        mSpeechEvaluator = SpeechEvaluator.createEvaluator(this, null);
        lameUtil = new LameUtil();
        combinSize = new ArrayList<>();
        dialogueAdapter = new Dialogue.Adapter();
        clickChange();
        clickBegin();
        setSpeak();

    }

    /**
     * Posts the dialogue id and treats flag > 1 as success. Only the first parsed map is read;
     * code 200 starts both downloads and stores the expected sizes, and any other code shows the
     * server message.
     */
    private void requestData() {
        String param = "id=" + dialogueId;
        ReqInternet.doPost("https://api.dialogue-app.example/nce4dialogue/download", param, new ReqInternet.InternetCallback() {
            @Override
            public void loaded(int flag, String url, Object returnObj) {
                if (flag > 1) {
                    Map<String, String> map = JsonUtil.dialogueDownload(returnObj).get(0);
                    if (map != null) {
                        if (200 == Integer.parseInt(map.get("code"))) {
                            downloadMp3(map.get("mp3"));
                            downloadLrc(map.get("lrc"));
                            // The sizes are stored after the downloads have started; getData
                            // compares file lengths against them when the second download
                            // finishes.
                            mp3Size = Integer.parseInt(map.get("mp3size"));
                            lrcSize = Integer.parseInt(map.get("lrcsize"));

                        } else {
                            Toast.makeText(Dialogue.this, map.get("msg"), 0).show();
                        }
                    }
                }
            }
        });
    }

    /**
     * Writes into whatever lrcFile holds when this runs, which getData assigns. The done flag is
     * set even when e is non-null, and getData's size check then decides whether the file is
     * loaded.
     */
    protected void downloadLrc(String lrcPath) {
        Ion.with(getApplicationContext()).load(lrcPath).write(lrcFile).setCallback(new FutureCallback<File>() {
            @Override
            public void onCompleted(Exception e, File file) {
                lrcDownloaded = true;
                if (mp3Downloaded) {
                    getData();
                }
            }
        });
    }

    /**
     * Same pattern as downloadLrc, writing into the current mp3File.
     */
    protected void downloadMp3(String mp3Path) {
        Ion.with(getApplicationContext()).load(mp3Path).write(mp3File).setCallback(new FutureCallback<File>() {
            @Override
            public void onCompleted(Exception e, File file) {
                mp3Downloaded = true;
                if (lrcDownloaded) {
                    getData();
                }
            }
        });
    }

    /**
     * Called from onResume, from the second finished download and from angin. It loads only when
     * both files exist and their lengths equal the sizes the server reported, so a partial
     * download is not parsed.
     */
    protected void getData() {
        getBaseDir();
        mp3File = getMp3();
        lrcFile = getLrc();
        long mp3File_length = mp3File.length();
        long lrcFile_length = lrcFile.length();
        if (mp3File.exists() && lrcFile.exists() && mp3File_length == mp3Size && lrcFile_length == lrcSize) {
            try {
                // Read(File) fills the parser, getLrcList returns the timed rows, and Read(List)
                // builds the displayed rows from them.
                mLrcRead.Read(lrcFile);
                lrcList = mLrcRead.getLrcList();
                enAndCnList = mLrcRead.Read(lrcList);
                // 读取MP3文件
                mediaPlayer.reset();
                mediaPlayer.setDataSource(mp3File.getAbsolutePath());
                mediaPlayer.prepare();
                if (isChange == 0) {
                    // max is the number of rows the learner speaks, and it is used as the progress
                    // bar maximum. For 5 rows, role 0 gets rows 1 and 3 (2 rows) and role 1 gets
                    // rows 0, 2 and 4 (3 rows). It is computed from isChange when getData runs
                    // and again when the role changes.
                    if (enAndCnList.size() % 2 == 0) {
                        max = enAndCnList.size() / 2;
                    } else {
                        max = (enAndCnList.size() - 1) / 2;
                    }
                } else {
                    if (enAndCnList.size() % 2 == 0) {
                        max = enAndCnList.size() / 2;
                    } else {
                        max = (enAndCnList.size() + 1) / 2;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();

            }
            setAdapter();
        }

    }

    /**
     * Shows the list and the button bar, hides progressBar and starts the position polling in
     * mRunnable.
     */
    private void setAdapter() {
        mDialoguelv.setAdapter(dialogueAdapter);
        progressBar.setVisibility(View.GONE);
        activity_videoplayer_dialogue_text_ll_btn.setVisibility(View.VISIBLE);
        dialogueAdapter.notifyDataSetChanged();
        System.out.println("呵呵");
        mHandler.post(mRunnable);
    }

    /**
     * Scrolls first, then seeks to the partner row to play: row index in role 0, and row index - 1
     * in role 1, the row before the learner's. When role 1 has index == size, the second branch
     * plays the final partner row.
     */
    public void playMusic() {
        setSelec();
        try {
            if (enAndCnList.size() != 0 && index <= enAndCnList.size() - 1) {
                if (isChange == 0) {
                    mediaPlayer.seekTo(Integer.parseInt(lrcList.get(index).get("lrcTime")));
                } else {
                    mediaPlayer.seekTo(Integer.parseInt(lrcList.get(index - 1).get("lrcTime")));
                }
                mediaPlayer.start();
                mediaPlayer.setLooping(false);
                isPlaying = true;
            } else if (1 == isChange && enAndCnList.size() != 0 && index == enAndCnList.size()) {
                mediaPlayer.seekTo(Integer.parseInt(lrcList.get(index - 1).get("lrcTime")));
                mediaPlayer.start();
                mediaPlayer.setLooping(false);
                isPlaying = true;
            }
            // When neither branch matched, these lines still start playback from the player's
            // current position and set isPlaying.
            mediaPlayer.start();
            mediaPlayer.setLooping(false);
            isPlaying = true;
            lyImageView.setBackgroundResource(R.drawable.notspeak);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Called by the poller when playback reaches the learner's row. It counts the partner segment
     * in total, so total reaches the row count only after the rows of both roles are done.
     */
    public void pauseMusic() {
        isPlaying = false;
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            lyImageView.setBackgroundResource(R.drawable.language_text_speak_up);
        }
        dialogueAdapter.notifyDataSetChanged();
        total++;
        saveRecord();
    }

    /**
     * 对话录音
     **/
    private void setSpeak() {
        // Returning true consumes ACTION_DOWN so that the view keeps receiving ACTION_UP. While
        // audio plays, a press only shows a toast and a release does nothing.
        mLlSpeak.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (isPlaying) {
                        Toast.makeText(Dialogue.this, "播音中，请稍后", 0).show();
                    } else {
                        lyImageView.setBackgroundResource(R.drawable.language_text_speak_down);
                        startRecord();
                    }

                } else {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (!isPlaying) {
                            lyImageView.setBackgroundResource(R.drawable.language_text_speak_up);
                            stopRecord();
                        }

                    }
                }
                return true;
            }

        });
    }

    /**
     * 按住录音
     */
    public void startRecord() {
        if (isStarting) { // 若再次点击，提示再等一会
            Toast.makeText(this, "录音中，请稍后", 0).show();
        } else if (isPlaying) {
            Toast.makeText(this, "播音中,请稍后!", Toast.LENGTH_SHORT).show();
        } else {
            // The end checks differ by role. In role 0 the learner row is index + 1, so index at
            // the last row or beyond means nothing is left; with 5 rows, index 4 ends the session.
            // In role 1 the learner row is index itself, so index == size ends it.
            if (index > enAndCnList.size() - 1) {
                Toast.makeText(this, "录音结束,点击我的录音查看", 0).show();
            } else if (isChange == 0 && index == enAndCnList.size() - 1) {
                Toast.makeText(this, "录音结束,点击我的录音查看", 0).show();
            } else if (1 == isChange && index == enAndCnList.size()) {
                Toast.makeText(this, "录音结束,点击我的录音查看", 0).show();
            } else {
                // The learner's row text is passed as the reference sentence the evaluator scores
                // against.
                String lrcText = enAndCnList.get(isChange == 0 ? index + 1 : index).get("lrcEg").toString();
                // Must precede startEvaluating so that the recording file is named with this
                // index.
                setParams();
                System.out.println("走了");
                mSpeechEvaluator.startEvaluating(lrcText, null, mEvaluatorListener); // 开始评测
                System.out.println("走了2");
                timeStart = System.currentTimeMillis(); // 记录开始录音的时间
                isStarting = true; // 改变布尔值
                isStoping = false;
                if (mSpeechEvaluator == null) {
                }
            }
        }
    }

    /**
     * Acts only on the last result chunk. The XML is parsed into a number string and mapped to a
     * grade: [0,1.5) gives 1, [1.5,3) gives 2, [3,4.5) gives 3 and [4.5,5] gives 4, so 3.2 gives
     * 3. The grade is added to listScore and REC_FINISH moves index forward through handler.
     */
    private EvaluatorListener mEvaluatorListener = new EvaluatorListener() {
        public void onResult(EvaluatorResult result, boolean isLast) {
            if (isLast) {
                StringBuilder builder = new StringBuilder();
                builder.append(result.getResultString());

                if (!TextUtils.isEmpty(builder)) {
                    System.out.println(builder.toString());
                }

                mLastResult = builder.toString();
                if (!TextUtils.isEmpty(mLastResult)) {
                    XmlResultParser resultParser = new XmlResultParser();
                    resultPar = resultParser.parse(mLastResult).toString();
                    if (Float.parseFloat(resultPar) >= 0 && Float.parseFloat(resultPar) < 1.5) {
                        score = 1;
                    } else if (Float.parseFloat(resultPar) >= 1.5 && Float.parseFloat(resultPar) < 3) {
                        score = 2;
                    } else if (Float.parseFloat(resultPar) >= 3 && Float.parseFloat(resultPar) < 4.5) {
                        score = 3;
                    } else if (Float.parseFloat(resultPar) >= 4.5 && Float.parseFloat(resultPar) <= 5.0) {
                        score = 4;
                    }
                    listScore.add(score);
                    dialogueAdapter.notifyDataSetChanged();
                    new Message();
                    handler.sendEmptyMessage(MSG_TEXT_ORAL_REC_FINISH);
                }
            }
        }

        // Only a toast: no REC_FINISH is sent, so index stays put and the same row can be recorded
        // again.
        public void onError(SpeechError error) {
            Toast.makeText(Dialogue.this, "网络异常请检查", 0).show();

        }

        public void onBeginOfSpeech() {
        }

        public void onEndOfSpeech() {// 表示说话结束
        }

        // 以下为其他情况的回调
        public void onVolumeChanged(int volume) {
        }
        public void onEvent(int eventType, int isLast, int arg2, Bundle arg3) {

        }
    };

    /** 按住结束录音 **/
    public void stopRecord() {

        if (isStoping) {

        } else {
            dialogueAdapter.notifyDataSetChanged();
            timeEnd = System.currentTimeMillis();
            isStarting = false;
            isStoping = true;
            mSpeechEvaluator.stopEvaluating();
        }

    }

    /**
     * Created during activity construction on the main thread, so messages from combineRecord's
     * worker thread run their UI updates on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_TEXT_ORAL_REC_FAILED:
                    Toast.makeText(Dialogue.this, "录音失败，请重试", 0).show();
                    break;
                case MSG_TEXT_ORAL_SAVE_FAILED:
                    Toast.makeText(Dialogue.this, "保存音频文件失败", 0).show();
                    break;
                case MSG_TEXT_ORAL_REC_FINISH:
                    // index moves two rows per recording because the two roles alternate rows.
                    // combinSize collects the index values that setParams put into the pcm file
                    // names, in order, and combineRecord rebuilds those same names. Each index is
                    // added when its recording finishes.
                    combinSize.add(index);
                    // The index is added to combinSize before it advances, so the stored value
                    // matches the pcm name setParams used.
                    if (index < enAndCnList.size() - 1) {
                        index = index + 2;
                    } else {
                        index = index + 2;
                    }
                    dialogueAdapter.notifyDataSetChanged(); // 更新界面
                    // total is incremented before saveRecord so that the final recording triggers
                    // combining.
                    progress++;
                    total++;
                    setProgress();
                    saveRecord();
                    // Plays the next partner row if one is left; in role 1, index == size means
                    // the last row is a partner row, which playMusic reaches through index - 1.
                    if (index <= enAndCnList.size() - 1) {
                        playMusic();
                    }
                    if (1 == isChange && index == enAndCnList.size()) {
                        playMusic();
                    }
                    break;
                // After a successful save the role/recordings button comes back and the speak
                // button is hidden.
                case MSG_TEXT_ORAL_SAVE_FINISH:
                    mLlChange.setVisibility(View.VISIBLE);
                    mLlSpeak.setVisibility(View.GONE);
                    Toast.makeText(Dialogue.this, "保存音频文件成功", 0).show();
                    break;
            }

        }
    };

    /**
     * Set once data loading has started so that later onResume calls do not rebuild the screen.
     */
    private boolean isLoadOver = false;

    /**
     * Scrolls by the count of completed steps: in role 0 with total 6, row 4 goes to the top; in
     * role 1 with total 3, row 2 goes to the top; earlier steps stay at row 0.
     */
    private void setSelec() {
        switch (isChange) {
            case 0:
                if (total >= 4) {
                    int m = total - 2;
                    mDialoguelv.smoothScrollToPositionFromTop(m, 0, 300);
                } else {
                    mDialoguelv.smoothScrollToPosition(0);
                }
                break;
            case 1:
                if (total >= 3) {
                    int m = total - 1;
                    mDialoguelv.smoothScrollToPositionFromTop(m, 0, 300);
                } else {
                    mDialoguelv.smoothScrollToPosition(0);
                }
                break;
            default:
                break;
        }
    }

    /**
     * mkdir creates a single level, so fBaseDir itself must already exist for the folder to be
     * created.
     */
    public static File getOralDir() {
        File dir = new File(fBaseDir, "oral");
        if (!dir.exists()) {
            dir.mkdir();
        }
        return dir;
    }

    /**
     * 录音文件
     */
    public void getBaseDir() {
        // Prefers the app's external Downloads folder when external storage is mounted.
        if (android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState())) {
            fBaseDir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        }
        // Falls back to an internal Downloads path when the external folder is missing, cannot be
        // created or is not a folder; that fallback path is not created here.
        if (fBaseDir == null || (!fBaseDir.exists() && !fBaseDir.mkdir()) || !fBaseDir.isDirectory()) {
            fBaseDir = new File(getFilesDir(), Environment.DIRECTORY_DOWNLOADS);
        }
    }

    /**
     * The download target for the lesson audio, named from the dialogue id inside the recite
     * folder.
     */
    private File getMp3() {
        File fDir = getDir();
        String fileName = dialogueId + ".mp3";
        File fmp3 = new File(fDir, fileName);
        long fmp3_bytes = fmp3.length();
        if (fmp3_bytes > 0) {
        }
        return fmp3;
    }

    /**
     * Same as getMp3, for the timed lyric file.
     */
    private File getLrc() {
        File fDir = getDir();
        String fileName = dialogueId + ".lrc";
        File fLrc = new File(fDir, fileName);
        long fLrc_bytes = fLrc.length();
        if (fLrc_bytes > 0) {
        }
        return fLrc;
    }

    private File getDir() {
        return getReciteDir();
    }

    public static File getReciteDir() {
        File dir = new File(fBaseDir, "recite");
        if (!dir.exists()) {
            dir.mkdir();
        }
        return dir;
    }

    /**
     * progress is at least 1 once this runs. With max 3 and two recordings, the bar shows 2 of 3.
     */
    private void setProgress() {
        mProgressbar.setMax(max);
        if (progress == 0) {
            progress++;
        }
        mProgressbar.setProgress(progress);
    }

    /**
     * 将各句录音的 pcm 文件合并，再编码为 mp3
     **/
    public void combineRecord() {
        afterplay = 2;
        new Thread() {
            public void run() {
                try {
                    File combinedWavFile = new File(getOralDir(), "record_" + dialogueId + ".pcm");// 合成的pcm文件
                    // mp3File now points to the learner's joined recording, which the "我的发音"
                    // button passes on.
                    mp3File = new File(getOralDir(), "record_" + dialogueId + ".mp3");
                    combinedWavFile.createNewFile();
                    OutputStream outStream = null;
                    InputStream inStream = null;
                    try {
                        combinedWavFile.createNewFile();
                        outStream = new FileOutputStream(combinedWavFile);
                        byte[] x = new byte[2048];
                        // Pieces are appended in combinSize order, which is recording order, and
                        // each piece is deleted once it has been copied.
                        for (int i = 0; i < combinSize.size(); i++) {
                            File wavFilename = new File(getOralDir(), "/wytd" + "/" + language + "_" + category + "_"
                                    + combinSize.get(i) + ".pcm");
                            inStream = new FileInputStream(wavFilename);
                            int len;
                            while ((len = inStream.read(x)) > 0) {
                                outStream.write(x, 0, len);
                            }
                            inStream.close();
                            wavFilename.delete();
                        }
                        outStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Rethrown after the streams are closed in finally, so the outer catch
                        // sends SAVE_FAILED.
                        throw e;
                    } finally {
                        FileManager.closeQuietly(inStream);
                        FileManager.closeQuietly(outStream);
                    }
                    lameUtil.init(1, 16000, 256, 1, 2);
                    int result = lameUtil.encode(combinedWavFile.getAbsolutePath(), mp3File.getAbsolutePath());
                    // The joined pcm file is deleted whether or not encoding succeeded.
                    FileManager.delete(combinedWavFile);
                    System.out.println("result-------->" + result);
                    // A negative encoder result is reported as a failed save.
                    if (result < 0) {
                        Message message = new Message();
                        message.what = MSG_TEXT_ORAL_SAVE_FAILED;
                        handler.sendMessage(message);
                    } else {
                        Message message = new Message();
                        message.what = MSG_TEXT_ORAL_SAVE_FINISH;
                        handler.sendMessage(message);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Message message = new Message();
                    message.what = MSG_TEXT_ORAL_SAVE_FAILED;
                    System.out.println("catch里合成音频文件失败");
                    handler.sendMessage(message);
                }

            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        total = 0;
        // mRunnable is first posted on mHandler and then reposts itself on handler, so both queues
        // are cleared.
        mHandler.removeCallbacks(mRunnable);
        handler.removeCallbacks(mRunnable);
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        if (lameUtil != null) {
            lameUtil.destroy();
        }
    }

    /**
     * True from playMusic until pauseMusic, a redo or a role switch; it blocks recording and
     * enables the position checks.
     */
    private boolean isPlaying;
    Handler mHandler = new Handler();
    Runnable mRunnable = new Runnable() {
        public void run() {
            if (isPlaying) {
                int duration = mediaPlayer.getDuration();
                int current = mediaPlayer.getCurrentPosition();
                // The pause point is the start of the learner's row: row index + 1 in role 0 and
                // row index in role 1. In role 0 with index 2, playback pauses at row 3's lrcTime.
                if (index < enAndCnList.size() - 1) {
                    if (current >= Integer.parseInt(lrcList.get(isChange == 0 ? index + 1 : index).get("lrcTime"))) {
                        pauseMusic();
                        if (animationDrawable != null) {
                            animationDrawable.stop();
                        }
                        // Seeks to the current position so the player stays where it paused.
                        mediaPlayer.seekTo(current);
                    }
                } else if (isChange == 1 && index <= enAndCnList.size() - 1) {
                    if (current >= Integer.parseInt(lrcList.get(isChange == 0 ? index + 1 : index).get("lrcTime"))) {
                        pauseMusic();
                        if (animationDrawable != null) {
                            animationDrawable.stop();
                        }
                        mediaPlayer.seekTo(current);
                    }
                } else {
                    if (current >= duration - 200) {
                        pauseMusic();
                        mediaPlayer.stop();
                    }

                }

            }
            // Reposts itself, so the position check keeps polling every 100 ms while isPlaying is true.
            handler.postDelayed(mRunnable, 100);
        }
    };

    /**
     * Even rows go on the left and odd rows on the right; isChange decides which side is the
     * learner's, which gets the user's avatar, highlighting and score colours.
     */
    public class Adapter extends BaseAdapter {

        @Override
        public int getCount() {
            int size = 0;
            // A null or empty list gives zero rows, before getData has loaded anything.
            if (enAndCnList == null || enAndCnList.size() == 0) {
                size = 0;
            } else {
                System.out.println("这里走了吗");
                size = enAndCnList.size();
            }
            return size;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Each row inflates both halves and hides one; the ViewHolder stored in the tag saves the
         * view lookups when a row view is reused.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(Dialogue.this).inflate(
                        R.layout.activity_videoplay_dialogue_adapter_item, null);
                viewHolder.dialogue_item_left_re = (RelativeLayout) convertView
                        .findViewById(R.id.dialogue_item_left_re);
                viewHolder.dialogue_item_right_re = (RelativeLayout) convertView
                        .findViewById(R.id.dialogue_item_right_re);
                viewHolder.activity_videoplayer_dialogue_adapter_left_rl = (RelativeLayout) convertView
                        .findViewById(R.id.activity_videoplayer_dialogue_adapter_left_rl);
                viewHolder.activity_videoplayer_dialogue_adapter_right_rl = (RelativeLayout) convertView
                        .findViewById(R.id.activity_videoplayer_dialogue_adapter_right_rl);
                viewHolder.activity_videoplayer_dialogue_adapter_left_item_iv_head = (RoundedImageView) convertView
                        .findViewById(R.id.activity_videoplayer_dialogue_adapter_left_item_iv_head);
                viewHolder.activity_videoplayer_dialogue_adapter_right_item_iv_head = (RoundedImageView) convertView
                        .findViewById(R.id.activity_videoplayer_dialogue_adapter_right_item_iv_head);
                viewHolder.activity_videoplayer_dialogue_adapter_left_item_tv_lrc = (TextView) convertView
                        .findViewById(R.id.activity_videoplayer_dialogue_adapter_left_item_tv_lrc);
                viewHolder.activity_videoplayer_dialogue_adapter_right_item_tv_lrc = (TextView) convertView
                        .findViewById(R.id.activity_videoplayer_dialogue_adapter_right_item_tv_lrc);
                viewHolder.activity_videoplayer_dialogue_adapter_left_item_iv_sound = (ImageView) convertView
                        .findViewById(R.id.activity_videoplayer_dialogue_adapter_left_item_iv_sound);
                viewHolder.activity_videoplayer_dialogue_adapter_right_item_iv_sound = (ImageView) convertView
                        .findViewById(R.id.activity_videoplayer_dialogue_adapter_right_item_iv_sound);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();

            }
            switch (isChange) {
                case 0:
                    if (position % 2 == 0) {// 偶数行显示在左侧
                        viewHolder.dialogue_item_left_re.setVisibility(View.VISIBLE);
                        viewHolder.dialogue_item_right_re.setVisibility(View.GONE);
                        viewHolder.activity_videoplayer_dialogue_adapter_left_item_iv_head
                                .setImageResource(R.drawable.feedback_dialogue_bg_you_iv);
                        viewHolder.activity_videoplayer_dialogue_adapter_left_rl
                                .setBackgroundResource(R.drawable.activity_videoplayer_dialogue_teacher_bg_nm);
                        viewHolder.activity_videoplayer_dialogue_adapter_left_item_tv_lrc.setPadding(
                                Tools.getDimen(Dialogue.this, R.dimen.dp_5), 0,
                                Tools.getDimen(Dialogue.this, R.dimen.dp_30), 0);
                        viewHolder.activity_videoplayer_dialogue_adapter_left_item_tv_lrc.setTextColor(getResources()
                                .getColor(R.color.black));
                        viewHolder.activity_videoplayer_dialogue_adapter_left_item_iv_sound
                                .setVisibility(View.VISIBLE);
                        viewHolder.activity_videoplayer_dialogue_adapter_left_item_tv_lrc.setText(enAndCnList
                                .get(position).get("lrcEg"));
                        // Animates the partner row being played; the drawable is kept in
                        // animationDrawable so the poller can stop it on pause.
                        if (index == position && isPlaying) {
                            viewHolder.activity_videoplayer_dialogue_adapter_left_item_iv_sound
                                    .setBackgroundResource(R.drawable.activity_videoplayer_sound_anim);
                            animationDrawable = (AnimationDrawable) viewHolder.activity_videoplayer_dialogue_adapter_left_item_iv_sound
                                    .getBackground();
                            animationDrawable.start();
                        } else {
                            viewHolder.activity_videoplayer_dialogue_adapter_left_item_iv_sound
                                    .setBackgroundResource(R.drawable.activity_videoplayer_dialogue_sound_icon2);
                            viewHolder.activity_videoplayer_dialogue_adapter_left_item_iv_sound.clearAnimation();
                        }
                    } else {// 奇数行显示在右侧，按评分设置文字颜色
                        viewHolder.dialogue_item_left_re.setVisibility(View.GONE);
                        viewHolder.dialogue_item_right_re.setVisibility(View.VISIBLE);
                        String avatar = LoginManager.userInfo.get("avatar");
                        if (avatar != null) {
                            loadImageFromUrl(viewHolder.activity_videoplayer_dialogue_adapter_right_item_iv_head,
                                    avatar);
                        } else {
                            viewHolder.activity_videoplayer_dialogue_adapter_right_item_iv_head
                                    .setImageResource(R.drawable.feedback_dialogue_bg_you_iv);
                        }
                        viewHolder.activity_videoplayer_dialogue_adapter_right_item_iv_sound.setVisibility(View.GONE);
                        viewHolder.activity_videoplayer_dialogue_adapter_right_item_tv_lrc.setPadding(
                                Tools.getDimen(Dialogue.this, R.dimen.dp_5), 0,
                                Tools.getDimen(Dialogue.this, R.dimen.dp_5), 0);
                        // White marks the learner row to speak next (index + 1); a score colour
                        // below replaces it.
                        if ((index + 1) == position) {
                            viewHolder.activity_videoplayer_dialogue_adapter_right_item_tv_lrc.setTextColor(getResources()
                                    .getColor(R.color.white_ffffff));
                        } else {
                            viewHolder.activity_videoplayer_dialogue_adapter_right_item_tv_lrc.setTextColor(getResources()
                                    .getColor(R.color.gray_333333));
                        }
                        viewHolder.activity_videoplayer_dialogue_adapter_right_item_tv_lrc.setText(enAndCnList
                                .get(position).get("lrcEg"));
                        viewHolder.activity_videoplayer_dialogue_adapter_right_rl
                                .setBackgroundResource(R.drawable.activity_videoplayer_dialogue_study_bg_nm);
                        // Role 0 learner rows are odd, so row p uses score (p - 1) / 2; row 3 uses
                        // listScore[1]. resultPar is non-null once any result has been parsed.
                        if (listScore.size() != 0 && ((position - 1) / 2) < listScore.size() && resultPar != null) {
                            switch (listScore.get((position - 1) / 2)) {
                                case 1:
                                    viewHolder.activity_videoplayer_dialogue_adapter_right_item_tv_lrc.setTextColor(getResources()
                                            .getColor(R.color.activity_languagetext_a));
                                    break;
                                case 2:
                                    viewHolder.activity_videoplayer_dialogue_adapter_right_item_tv_lrc.setTextColor(getResources()
                                            .getColor(R.color.activity_languagetext_b));
                                    break;
                                case 3:
                                    viewHolder.activity_videoplayer_dialogue_adapter_right_item_tv_lrc.setTextColor(getResources()
                                            .getColor(R.color.activity_languagetext_c));
                                    break;
                                case 4:
                                    viewHolder.activity_videoplayer_dialogue_adapter_right_item_tv_lrc.setTextColor(getResources()
                                            .getColor(R.color.activity_languagetext_d));
                                    break;
                            }
                        }
                    }
                    break;
                case 1:
                    // In role 1 the even rows are the learner's.
                    if (position % 2 == 0) {
                        viewHolder.dialogue_item_left_re.setVisibility(View.VISIBLE);
                        viewHolder.dialogue_item_right_re.setVisibility(View.GONE);
                        String avatar = LoginManager.userInfo.get("avatar");
                        if (avatar != null) {
                            loadImageFromUrl(viewHolder.activity_videoplayer_dialogue_adapter_left_item_iv_head, avatar);
                        } else {
                            viewHolder.activity_videoplayer_dialogue_adapter_left_item_iv_head
                                    .setImageResource(R.drawable.feedback_dialogue_bg_you_iv);
                        }
                        viewHolder.activity_videoplayer_dialogue_adapter_left_item_tv_lrc.setPadding(
                                Tools.getDimen(Dialogue.this, R.dimen.dp_5), 0,
                                Tools.getDimen(Dialogue.this, R.dimen.dp_5), 0);
                        // The learner's row to speak next is index itself in this role.
                        if (index == position) {
                            viewHolder.activity_videoplayer_dialogue_adapter_left_item_tv_lrc.setTextColor(getResources()
                                    .getColor(R.color.white_ffffff));
                        } else {
                            viewHolder.activity_videoplayer_dialogue_adapter_left_item_tv_lrc.setTextColor(getResources()
                                    .getColor(R.color.gray_333333));
                        }
                        viewHolder.activity_videoplayer_dialogue_adapter_left_item_tv_lrc.setText(enAndCnList
                                .get(position).get("lrcEg"));
                        viewHolder.activity_videoplayer_dialogue_adapter_left_rl
                                .setBackgroundResource(R.drawable.activity_videoplayer_dialogue_study_bg);
                        viewHolder.activity_videoplayer_dialogue_adapter_left_item_iv_sound.setVisibility(View.GONE);
                        // Even row p uses score p / 2; row 4 uses listScore[2].
                        if (listScore.size() != 0 && (position / 2) < listScore.size() && resultPar != null) {
                            switch (listScore.get((position / 2))) {
                                case 1:
                                    viewHolder.activity_videoplayer_dialogue_adapter_left_item_tv_lrc.setTextColor(getResources()
                                            .getColor(R.color.activity_languagetext_a));
                                    break;
                                case 2:
                                    viewHolder.activity_videoplayer_dialogue_adapter_left_item_tv_lrc.setTextColor(getResources()
                                            .getColor(R.color.activity_languagetext_b));
                                    break;
                                case 3:
                                    viewHolder.activity_videoplayer_dialogue_adapter_left_item_tv_lrc.setTextColor(getResources()
                                            .getColor(R.color.activity_languagetext_c));
                                    break;
                                case 4:
                                    viewHolder.activity_videoplayer_dialogue_adapter_left_item_tv_lrc.setTextColor(getResources()
                                            .getColor(R.color.activity_languagetext_d));
                                    break;
                            }
                        }
                    } else {
                        viewHolder.dialogue_item_left_re.setVisibility(View.GONE);
                        viewHolder.dialogue_item_right_re.setVisibility(View.VISIBLE);
                        viewHolder.activity_videoplayer_dialogue_adapter_right_item_iv_head
                                .setImageResource(R.drawable.feedback_dialogue_bg_you_iv);
                        viewHolder.activity_videoplayer_dialogue_adapter_right_item_iv_sound
                                .setVisibility(View.VISIBLE);
                        viewHolder.activity_videoplayer_dialogue_adapter_right_item_tv_lrc.setPadding(
                                Tools.getDimen(Dialogue.this, R.dimen.dp_5), 0,
                                Tools.getDimen(Dialogue.this, R.dimen.dp_30), 0);
                        viewHolder.activity_videoplayer_dialogue_adapter_right_item_tv_lrc.setTextColor(getResources()
                                .getColor(R.color.black));
                        viewHolder.activity_videoplayer_dialogue_adapter_right_item_tv_lrc.setText(enAndCnList.get(
                                position).get("lrcEg"));
                        viewHolder.activity_videoplayer_dialogue_adapter_right_rl
                                .setBackgroundResource(R.drawable.activity_videoplayer_dialogue_teacher_bg);
                        // The partner row being played here is index - 1.
                        if ((index - 1) == position && isPlaying) {
                            viewHolder.activity_videoplayer_dialogue_adapter_right_item_iv_sound
                                    .setBackgroundResource(R.drawable.activity_videoplayer_sound_anim);
                            animationDrawable = (AnimationDrawable) viewHolder.activity_videoplayer_dialogue_adapter_right_item_iv_sound
                                    .getBackground();
                            animationDrawable.start();
                        } else {
                            viewHolder.activity_videoplayer_dialogue_adapter_right_item_iv_sound
                                    .setBackgroundResource(R.drawable.activity_videoplayer_dialogue_sound_icon2);
                            viewHolder.activity_videoplayer_dialogue_adapter_right_item_iv_sound.clearAnimation();
                        }
                    }
                    break;
            }

            return convertView;
        }

        /**
         * Loads the avatar through the cached loader and sets the bitmap only when flag > 1.
         */
        private void loadImageFromUrl(final RoundedImageView imageView, String avatar) {
            ReqInternet.loadImageFromUrl(avatar, new ReqInternet.InternetCallback() {
                @Override
                public void loaded(int flag, String url, Object returnObj) {
                    if (flag > 1) {
                        imageView.setImageBitmap((Bitmap) returnObj);
                    }
                }
            }, "cache");
        }
    }

    /**
     * Holds both halves' views for one row; getView shows one half according to parity and role.
     */
    static class ViewHolder {
        RelativeLayout dialogue_item_left_re;
        RelativeLayout dialogue_item_right_re;
        RoundedImageView activity_videoplayer_dialogue_adapter_left_item_iv_head;
        ImageView activity_videoplayer_dialogue_adapter_left_item_iv_sound;
        TextView activity_videoplayer_dialogue_adapter_left_item_tv_lrc;
        RelativeLayout activity_videoplayer_dialogue_adapter_left_rl;
        RoundedImageView activity_videoplayer_dialogue_adapter_right_item_iv_head;
        ImageView activity_videoplayer_dialogue_adapter_right_item_iv_sound;
        TextView activity_videoplayer_dialogue_adapter_right_item_tv_lrc;
        RelativeLayout activity_videoplayer_dialogue_adapter_right_rl;

    }

    /**
     * Resets every counter and list for a fresh run and calls getData to rebuild the rows. If
     * getData's file checks fail, the lists stay empty. isChange is kept, so the chosen role
     * survives a redo.
     */
    public void angin() {
        total = 0;
        listScore.clear();
        combinSize.clear();
        index = 0;
        enAndCnList.clear();
        lrcList.clear();
        progress = 0;
        mProgressbar.setProgress(0);
        getData();
        System.out.println("lrcList===================>" + lrcList.size());
        mDialoguelv.setSelection(0);
        mProgressbar.setProgress(0);
        lyImageView.setBackgroundResource(R.drawable.language_text_speak_up);
        dialogueAdapter.notifyDataSetChanged();
    }
}
