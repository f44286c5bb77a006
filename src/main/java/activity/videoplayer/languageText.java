/*
 * Runs a sentence-by-sentence speaking drill: after a login check it downloads a lesson's audio
 * and timed lyric file, lists each English line with its Chinese text, plays the audio for the
 * current line, and records and scores the user's reading of it. The download response starts two
 * file downloads; getData then parses the lyric file and prepares the MediaPlayer, and draw builds
 * the list. Holding the speak icon records through the speech evaluator, and each final result
 * becomes a star count in listScore. A handler message then advances index to the next line or,
 * after the last one, joins all per-line recordings into one mp3. index, listScore and the static
 * folder and file fields are shared by the activity, the adapter and the static folder helpers, so
 * getBaseDir must run before getOralDir or getReciteDir.
 */
package activity.videoplayer;

import activity.my.UserLogin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.evvivel.nce.R;

import com.iflytek.cloud.EvaluatorListener;
import com.iflytek.cloud.EvaluatorResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechEvaluator;
import com.iflytek.cloud.SpeechRecognizer;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import core.container.AllActivity;
import core.module.JsonUtil;
import core.module.LameUtil;
import core.module.LoginManager;
import core.module.LrcRead;
import core.module.ReqInternet;
import core.module.StringManager;
import core.module.XmlResultParser;
import core.widget.BounceScrollView;
import core.widget.ScrollViewListview;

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

public class languageText extends AllActivity implements View.OnClickListener {
    // 每句的评测得分（星数）
    public static List<Integer> listScore = new ArrayList<Integer>();
    private LinearLayout activity_videoplayer_language_text_ll_synchronization;
    private LinearLayout activity_videoplayer_language_text_ll_my_sound;
    private LinearLayout activity_videoplayer_language_text_ll_angin;
    private ScrollViewListview activity_videoplayer_language_text_lv;
    private ProgressBar activity_videoplayer_language_text_progressbar;
    private LrcRead mLrcRead;
    public List<Map<String, String>> enAndCnList;
    private LanguageAdapter adapter;
    private MediaPlayer mediaPlayer;
    private int index = 0;// 这个是播放音乐、语音识别最核心变量，所有按钮的触发、进度条的调节都需要此变量
    /**
     * Icon of the most recently inflated list row; getView reassigns it on every call, and the
     * finish handler passes it to playMusic.
     */
    ImageView listen;
    private List<Map<String, String>> lrcList;
    private AnimationDrawable animationDrawable;
    private File recordFile;
    private static final String PREFER_NAME = "ise_settings";
    private String language;
    private String category;
    private String result_level;
    private SpeechRecognizer mRecognizer;
    private String mLastResult;
    private SpeechEvaluator mSpeechEvaluator;
    private LameUtil lameUtil = new LameUtil();
    private File lrcFile;
    private String resultPar;
    private boolean isStarting = false;
    private int score;
    private int timeTotal = 0;
    private long timeStart = 0;
    private long timeEnd = 0;
    /**
     * Starts true so that stopRecord does nothing until startRecord has begun a recording.
     */
    private boolean isStoping = true;
    private String to_id;
    private boolean isDownloading = false;
    private Map<String, String> map;
    private List<Map<String, String>> list;
    private BounceScrollView activity_videoplayer_language_text_scroll;
    /**
     * Set when saving the joined recording ends, whether or not it succeeded; while true the
     * adapter hides the per-row icons and shows the three bottom buttons.
     */
    private boolean isComplate;
    private boolean isPlaying;
    /**
     * Number of handled evaluation results, shown by setProgress against a maximum of the line
     * count minus one.
     */
    private int progress;
    private String VIDEO_ID;
    /**
     * Byte sizes reported by the download response; getData builds the list only when the local
     * files have exactly these lengths.
     */
    private int mp3Size;
    private int lrcSize;
    /**
     * Holds the lesson audio until combineRecord replaces it with the joined recording; the "my
     * sound" screen and the upload both read that replacement, and getData points it back at the
     * lesson file.
     */
    public static File mp3File;
    private boolean mp3Downloaded = false;
    private boolean lrcDownloaded = false;
    /**
     * 1 makes the finish handler play the next line automatically; combineRecord sets 2 before its
     * thread starts, so the last result triggers no playback.
     */
    private int afterplay = 1;
    /**
     * Remembers that the login screen was already opened once, so that coming back still without
     * an auth code closes this screen instead of reopening login.
     */
    private boolean isGoLogin = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActivity("口语练习", 3, 0, R.layout.view_bar_title, R.layout.activity_videoplayer_language_text);
        // listScore is static and outlives this screen, so it is emptied here to keep scores from
        // an earlier lesson out of the colouring.
        listScore.clear();
        to_id = getIntent().getStringExtra("RID");
        VIDEO_ID = getIntent().getStringExtra("VIDEO_ID");
        isLoadOver=false;

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Three cases: no auth code on first resume opens login; still none after returning from
        // login finishes the activity; an auth code with nothing loaded yet sets up views and
        // starts loading exactly once.
        if (!isGoLogin && LoginManager.userInfo.get("auth_code") == null) {
            Intent it = new Intent(languageText.this, UserLogin.class);
            startActivity(it);
            isGoLogin = true;

        } else if (isGoLogin && LoginManager.userInfo.get("auth_code") == null) {
            finish();
        } else if (LoginManager.userInfo.get("auth_code") != null && isLoadOver==false) {
            initWeight();
            // getData runs right after the request is sent; it assigns mp3File and lrcFile, which
            // the two download callbacks later write into, and it draws the list at once if
            // matching files are already on disk.
            downloadFile();//这个方法还会触发获取其他数据的方法
            getData();
            isLoadOver=true;
        }
    }
    /**
     * Guards onResume so setup and loading happen only once, even though onResume runs again after
     * every return to this screen.
     */
    private boolean isLoadOver=false;

    /**
     * 初始化控件
     */
    private void initWeight() {
        mLrcRead = new LrcRead();
        mediaPlayer = new MediaPlayer();
        activity_videoplayer_language_text_lv = (ScrollViewListview) findViewById(R.id.activity_videoplayer_language_text_lv);
        activity_videoplayer_language_text_progressbar = (ProgressBar) findViewById(R.id.activity_videoplayer_language_text_progressbar);
        activity_videoplayer_language_text_ll_synchronization = (LinearLayout) findViewById(R.id.activity_videoplayer_language_text_ll_synchronization);
        activity_videoplayer_language_text_ll_synchronization.setOnClickListener(this);
        activity_videoplayer_language_text_ll_my_sound = (LinearLayout) findViewById(R.id.activity_videoplayer_language_text_ll_my_sound);
        activity_videoplayer_language_text_ll_my_sound.setOnClickListener(this);
        activity_videoplayer_language_text_ll_angin = (LinearLayout) findViewById(R.id.activity_videoplayer_language_text_ll_angin);
        activity_videoplayer_language_text_ll_angin.setOnClickListener(this);
        activity_videoplayer_language_text_scroll = (BounceScrollView) findViewById(R.id.activity_videoplayer_language_text_scroll);
        // The evaluator is created here, so startRecord and stopRecord must only run after
        // initWeight.
        mSpeechEvaluator = SpeechEvaluator.createEvaluator(this, null);
    }

    /**
     * 设置评测所需参数
     */
    private void setParams() {
        SharedPreferences pref = getSharedPreferences(PREFER_NAME,
                Context.MODE_PRIVATE);
        language = pref.getString("language", "en_us");
        category = pref.getString("category", "read_sentence");
        result_level = pref.getString("result_level", "plain");
        String vad_bos = pref.getString("vad_bos", "5000");
        String vad_eos = pref.getString("vad_eos", "1800");
        // Every setting comes from the "ise_settings" preferences, with the quoted defaults used
        // when a key is missing.
        String speech_timeout = pref.getString("speech_timeout", "-1");

        mSpeechEvaluator.setParameter("language", language);
        // 设置评测题型
        mSpeechEvaluator.setParameter("category", category);
        mSpeechEvaluator.setParameter("text_encoding", "utf-8");
        mSpeechEvaluator.setParameter("vad_bos", vad_bos);
        mSpeechEvaluator.setParameter("vad_eos", vad_eos);
        mSpeechEvaluator.setParameter("speech_timeout", speech_timeout);
        mSpeechEvaluator
                .setParameter("result_level", result_level);
        // 设置音频保存路径，保存音频格式支持pcm、wav，设置路径为sd卡请注意WRITE_EXTERNAL_STORAGE权限
        mSpeechEvaluator.setParameter("ise_audio_path", languageText.getOralDir() + "/wytd/" + language + "_" + category + "_" + index + ".pcm");
    }


    /**
     * 下载文件并且设置监听
     */
    private void downloadFile() {
        if (isDownloading == false) {
            String param = "id=" + to_id;
            ReqInternet.doPost("https://napi.nce-app.example/nce4oral/download", param, new ReqInternet.InternetCallback() {

                @Override
                public void loaded(final int flag, String url, Object returnObj) {
                    // A flag above 1 is taken as success; the first entry of the parsed response
                    // supplies both sizes and both file paths.
                    if (flag > 1) {
                        list = JsonUtil.nce4oralDownload(returnObj);
                        map = list.get(0);
                        // Integer.parseInt throws if a size field is missing or not numeric, and
                        // list.get(0) throws on an empty response list.
                        mp3Size = Integer.parseInt(map.get("mp3size"));
                        lrcSize = Integer.parseInt(map.get("lrcsize"));
                        String mp3Path = map.get("mp3");
                        String lrcPath = map.get("lrc");
                        downloadMp3(mp3Path);
                        downloadLrc(lrcPath);
                    } else {
                        Toast.makeText(languageText.this, "网络异常", Toast.LENGTH_SHORT)
                                .show();
                    }

                }
            });
        }
    }

    /**
     * 下载Lrc文件
     */
    private void downloadLrc(String lrcPath) {
        Ion.with(getApplicationContext())
                .load(lrcPath)
                .write(lrcFile)
                .setCallback(new FutureCallback<File>() {
                    @Override
                    public void onCompleted(Exception e, File file) {
                        // The exception argument is not examined; the flag is set either way, and
                        // getData's length check decides whether the file is usable.
                        lrcDownloaded = true;
                        // Whichever of the two downloads finishes second calls getData, so the
                        // list is built after both files are written, in either order.
                        if (mp3Downloaded) {
                            getData();
                        }
                    }
                });
    }

    /**
     * 下载mp3
     */
    private void downloadMp3(String mp3Path) {
        Ion.with(getApplicationContext())
                .load(mp3Path)
                .write(mp3File)
                .setCallback(new FutureCallback<File>() {
                    @Override
                    public void onCompleted(Exception e, File file) {
                        mp3Downloaded = true;
                        if (lrcDownloaded) {
                            getData();
                        }
                    }
                });
    }

    private void getData() {
        System.out.println("走了啊");
        getBaseDir();
        mp3File = getMp3();
        lrcFile = getLrc();
        long mp3File_length = mp3File.length();
        long lrcFile_length = lrcFile.length();
        // File.length returns 0 for a missing file, so the exists checks together with the size
        // match keep partial or absent downloads from being parsed.
        if (mp3File.exists() && lrcFile.exists()) {
            if (mp3File_length == mp3Size && lrcFile_length == lrcSize) {
                System.out.println("走了啊3");
                try {
                    mLrcRead.Read(lrcFile);
                    lrcList = mLrcRead.getLrcList();
                    // lrcList keeps the timed entries, whose "lrcTime" values are passed to seekTo
                    // as milliseconds; enAndCnList holds the "lrcEg" and "lrcCn" text used for
                    // display and as the evaluation text.
                    enAndCnList = mLrcRead.Read(lrcList);
                    mediaPlayer.reset();
                    mediaPlayer.setDataSource(mp3File.getAbsolutePath());
                    mediaPlayer.prepare();
                    progressBar.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // draw runs even if parsing or prepare threw inside the try, using whatever lists
                // were set before.
                draw();
            }
        }
    }

    /**
     * 画listView
     */
    private void draw() {
        // A new adapter is built on each call, so moving to the next line redraws every row with
        // the new highlight.
        adapter = new LanguageAdapter(this, enAndCnList, mediaPlayer);
        activity_videoplayer_language_text_lv.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // Starts the position watcher on mHandler; afterwards it reposts itself on handler, which
        // is why onDestroy removes it from both.
        mHandler.post(mRunnable);
    }

    public static final int MSG_TEXT_ORAL_REC_FINISH = 52;
    public static final int MSG_TEXT_ORAL_REC_FAILED = 53;
    public static final int MSG_TEXT_ORAL_SAVE_FINISH = 55;
    public static final int MSG_TEXT_ORAL_SAVE_FAILED = 51;
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                // saveRecord runs first, so index already points at the next line when playback
                // seeks here; after the last line combineRecord has already set afterplay to 2 and
                // nothing plays.
                case MSG_TEXT_ORAL_REC_FINISH:
                    saveRecord();
                    if (afterplay == 1) {
                        if (lrcList.size() != 0) {
                            if (index < lrcList.size()) {
                                mediaPlayer.seekTo(Integer.parseInt(lrcList.get(index).get("lrcTime")));
                                playMusic(listen);
                            }
                        }
                    }
                    progress++;
                    break;
                // Resets both flags so a new press of the speak icon can start recording again.
                case MSG_TEXT_ORAL_REC_FAILED:
                    Toast.makeText(languageText.this, "录音失败，请重试", Toast.LENGTH_SHORT).show();
                    isStarting = false;
                    isStoping = false;
                    break;
                case MSG_TEXT_ORAL_SAVE_FAILED:
                    isComplate = true;
                    Toast.makeText(languageText.this, "保存音频文件失败", Toast.LENGTH_LONG).show();
                    break;
                // isComplate must be set before notifyDataSetChanged so the redrawn rows hide
                // their icons and show the bottom buttons.
                case MSG_TEXT_ORAL_SAVE_FINISH:
                    isComplate = true;
                    adapter.notifyDataSetChanged();
                    Toast.makeText(languageText.this, "保存音频文件成功", Toast.LENGTH_LONG).show();

                    break;
                default:
                    break;
            }
        }

    };
    Handler mHandler = new Handler();
    Runnable mRunnable = new Runnable() {

        @Override
        public void run() {
            // Stops playback just before the next line begins: for example, with the next line's
            // lrcTime at 12000, audio pauses once the position reaches 11500.
            if (isPlaying) {
                int current = mediaPlayer.getCurrentPosition();
                if (index < enAndCnList.size() - 1) {
                    if (current >= Integer.parseInt(lrcList.get(index + 1).get("lrcTime")) - 500) {
                        pauseMusic();
                        if (animationDrawable != null)
                            animationDrawable.stop();
                        // Seeking back to the position just read keeps the player parked there
                        // after the pause.
                        mediaPlayer.seekTo(current);
                    }
                } else {
                    // The last line has no following time stamp, so it only stops when the
                    // position equals the full duration.
                    if (current == mediaPlayer.getDuration()) {
                        pauseMusic();
                    }
                }
            }
            // The check repeats every 100 ms, whether or not audio is playing.
            handler.postDelayed(mRunnable, 100);
        }
    };
    private EvaluatorListener mEvaluatorListener = new EvaluatorListener() {

        @Override
        public void onResult(EvaluatorResult result, boolean isLast) {
            // Only the final result is used; partial results are ignored.
            if (isLast) {
                {
                    StringBuilder resultBuffer = new StringBuilder();
                    // 获取评测结果
                    resultBuffer.append(result.getResultString());
                    if (!TextUtils.isEmpty(resultBuffer)) {
                        System.out.println(resultBuffer.toString());
                    }
                    mLastResult = resultBuffer.toString();
                    if (!TextUtils.isEmpty(mLastResult)) {
                        XmlResultParser resultParser = new XmlResultParser();
                        // The parser's result string is read as a number on a 0 to 5 scale and
                        // mapped to 1 to 4 stars; for example 3.2 falls in 3 to 4.5 and gives 3
                        // stars. A value outside 0 to 5 matches no branch, so score keeps its
                        // previous value and that is appended.
                        resultPar = resultParser.parse(mLastResult).toString();
                        // 计算星数
                        if (Float.parseFloat(resultPar) >= 0
                                && Float.parseFloat(resultPar) < 1.5) {
                            score = 1;
                        } else if (Float.parseFloat(resultPar) >= 1.5
                                && Float.parseFloat(resultPar) < 3) {
                            score = 2;
                        } else if (Float.parseFloat(resultPar) >= 3
                                && Float.parseFloat(resultPar) < 4.5) {
                            score = 3;
                        } else if (Float.parseFloat(resultPar) >= 4.5
                                && Float.parseFloat(resultPar) <= 5) {
                            score = 4;
                        }
                        // One entry is added per final result, so listScore position i matches
                        // line i as long as lines are recorded in order.
                        listScore.add(score);
                        adapter.notifyDataSetChanged();
                        Message msg = new Message();
                        handler.sendEmptyMessage(MSG_TEXT_ORAL_REC_FINISH);
                    }
                }

            }
        }

        @Override
        public void onError(SpeechError error) {
            // Evaluator errors are posted to the main-thread handler, which shows the retry toast
            // and resets the recording flags.
            handler.sendEmptyMessage(MSG_TEXT_ORAL_REC_FAILED);

        }

        @Override
        public void onBeginOfSpeech() {

        }

        @Override
        public void onEndOfSpeech() {

        }

        @Override
        public void onVolumeChanged(int volume) {

        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle arg3) {
        }

    };

    private void saveRecord() {
        String text_lrc = enAndCnList.get(index).get("lrcEg").toString();
        String words[] = text_lrc.split(" ");
        // Moves to the next line and redraws; only when the current line is the last does it start
        // joining the recordings.
        if (index < enAndCnList.size() - 1) {
            index++;
            draw();
        } else {
            combineRecord();
            Toast.makeText(this, "正在合成音频文件", Toast.LENGTH_SHORT).show();
        }
    }

    public void combineRecord() {
        // Set before the thread starts so the finish handler, running right after saveRecord,
        // skips automatic playback after the final line.
        afterplay = 2;
        new Thread() {
            public void run() {
                try {
                    File combinedWavFile = new File(getOralDir(),
                            "record_" + to_id + ".pcm");
                    // Reassigns the static mp3File to the joined recording, so later uploads and
                    // the "my sound" screen use it instead of the lesson audio.
                    mp3File = new File(getOralDir(), "record_" + to_id
                            + ".mp3");
                    combinedWavFile.createNewFile();
                    try {
                        File wavFilename;

                        combinedWavFile.createNewFile();
                        OutputStream outStream = new FileOutputStream(
                                combinedWavFile);
                        byte[] buffer = new byte[2048];
                        // Appends each line's recording in index order into one file and deletes
                        // each part after copying; a missing part throws into the inner catch,
                        // which stops the copying but still lets encoding go ahead.
                        for (int i = 0; i < enAndCnList.size(); i++) {
                            wavFilename = new File(getOralDir(),
                                    "/wytd/" + language + "_" + category + "_" + i
                                            + ".pcm");
                            InputStream inStream = new FileInputStream(
                                    wavFilename);
                            int c;
                            while ((c = inStream.read(buffer)) > 0) {
                                outStream.write(buffer, 0, c);

                            }
                            inStream.close();
                            wavFilename.delete();
                        }

                        outStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The joined recording is passed to the encoder with the mp3 path; a negative
                    // result posts the failure message and any other value posts success.
                    lameUtil.init(1, 16000, 256, 1, 2);
                    int result = lameUtil.encode(
                            combinedWavFile.getAbsolutePath(),
                            mp3File.getAbsolutePath());
                    FileManager.delete(combinedWavFile);
                    System.out.println("result-------->" + result);
                    if (result < 0) {
                        if (result < 0) {
                            Message msg = new Message();
                            msg.what = MSG_TEXT_ORAL_SAVE_FAILED;
                            handler.sendMessage(msg);
                        } else {
                            Message msg = new Message();
                            msg.what = MSG_TEXT_ORAL_SAVE_FINISH;
                            handler.sendMessage(msg);
                        }
                    } else {
                        Message msg = new Message();
                        msg.what = MSG_TEXT_ORAL_SAVE_FINISH;
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = MSG_TEXT_ORAL_SAVE_FAILED;
                    System.out.println("catch里合成音频文件失败");
                    handler.sendMessage(msg);
                }
            }

            ;
        }.start();
    }

    private File getMp3() {
        File fDir = getDir();
        String fileName = to_id + ".mp3";
        File fmp3 = new File(fDir, fileName);
        // Only the path is returned; the file may not exist yet, and getData checks that.
        long size = fmp3.length();
        return fmp3;
    }

    private File getLrc() {
        File fDir = getDir();
        String fileName = to_id + ".lrc";
        File fLrc = new File(fDir, fileName);
        long size = fLrc.length();

        return fLrc;
    }

    private File getDir() {
        return getReciteDir();
    }

    public static File fBaseDir;


    public void getBaseDir() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            fBaseDir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        }
        // Falls back to the app's internal files folder when external storage is not mounted, or
        // when the chosen folder cannot be created or is not a folder.
        if (fBaseDir == null
                || !((fBaseDir.exists() || fBaseDir.mkdir())
                && fBaseDir.isDirectory())) {
            fBaseDir = new File(getFilesDir(), Environment.DIRECTORY_DOWNLOADS);
        }
    }

    /**
     * 获得录音文件夹
     */
    public static File getOralDir() {
        File dir = new File(fBaseDir, "oral");
        if (!dir.exists()) {
            dir.mkdir();
        }
        return dir;
    }

    /**
     * 获得朗读文件夹
     */
    public static File getReciteDir() {
        File dir = new File(fBaseDir, "recite");
        if (!dir.exists())
            dir.mkdir();
        return dir;
    }

    /**
     * 开始录音，并设置评测参数
     */
    public void startRecord() {

        // A second press while a recording is running only shows a toast, so one evaluation runs
        // at a time.
        if (isStarting) {
            Toast.makeText(this, "录音中，请稍后", Toast.LENGTH_LONG).show();
        } else {
            // The English text of the current line is what the evaluator scores the speech
            // against.
            String lrcText = enAndCnList.get(index).get("lrcEg").toString();
            // Parameters are set before each start because the audio path includes the current
            // index.
            setParams();
            mSpeechEvaluator.startEvaluating(lrcText, null, mEvaluatorListener);
            timeStart = System.currentTimeMillis();
            isStarting = true;
            isStoping = false;
            if (mSpeechEvaluator == null) {
            }
        }
    }

    public void stopRecord() {
        // Runs only after a started recording, so a release without a matching start does not stop
        // the evaluator.
        if (!isStoping) {
            timeEnd = System.currentTimeMillis();
            isStarting = false;
            isStoping = true;
            mSpeechEvaluator.stopEvaluating();
        }
    }


    /**
     * 从当前句的时间点开始播放音乐
     */
    public void playMusic(ImageView iv) {
        // Always seeks to the start of the current line before playing, whatever view is passed
        // in; the watcher then pauses it at the next line.
        try {
            if (lrcList.size() != 0) {
                if (index < lrcList.size()) {

                    mediaPlayer.seekTo(Integer.parseInt(lrcList.get(index).get("lrcTime")));

                }
            }
            mediaPlayer.start();
            mediaPlayer.setLooping(false);
            isPlaying = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void pauseMusic() {
        // The flag is cleared first so the watcher stops checking the position even if the player
        // was not playing.
        isPlaying = false;
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    @Override
    protected void onDestroy() {
        // The watcher reposts itself on handler after first being posted on mHandler, so it is
        // removed from both to stop the loop.
        handler.removeCallbacks(mRunnable);
        mHandler.removeCallbacks(mRunnable);
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        lameUtil.destroy();
        super.onDestroy();
    }

    public class LanguageAdapter extends BaseAdapter {
        private Context context;
        /**
         * These fields shadow the activity's own list and player; the list passed in is the same
         * object that angin later clears.
         */
        private List<Map<String, String>> enAndCnList;
        private MediaPlayer mediaPlayer;

        public LanguageAdapter(Context context, List<Map<String, String>> enAndCnList, MediaPlayer mediaPlayer) {
            this.context = context;
            this.enAndCnList = enAndCnList;
            this.mediaPlayer = mediaPlayer;
        }

        @Override
        public int getCount() {

            if (enAndCnList.size() != 0) {
                return enAndCnList.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup group) {
            // A new row is inflated on every call without reusing convertView, so listeners and
            // colours are set fresh each time.
            View view = LayoutInflater.from(context).inflate(
                    R.layout.activity_videoplayer_language_item, null);
            TextView tv = (TextView) view
                    .findViewById(R.id.activity_videoplayer_language_item_tv);
            final ImageView speak = (ImageView) view
                    .findViewById(R.id.activity_videoplayer_language_item_iv_speak);
            listen = (ImageView) view
                    .findViewById(R.id.activity_videoplayer_language_item_iv_listen);
            final TextView tv_cn = (TextView) view
                    .findViewById(R.id.activity_videoplayer_language_item_tv_cn);
            tv.setText(enAndCnList.get(position).get("lrcEg"));
            tv_cn.setText(enAndCnList.get(position).get("lrcCn"));
            // Only the current line's row shows the speak and listen icons, gets their listeners
            // and the highlight colours.
            if (index == position) {
                speak.setVisibility(View.VISIBLE);
                listen.setVisibility(View.VISIBLE);
                setSpeak(speak, tv);
                setListen(listen);
                view.setBackgroundResource(R.drawable.a_videoplay_language_text_item_background);
                tv.setTextColor(getResources().getColor(R.color.activity_languagetext_white));
                tv_cn.setTextColor(getResources().getColor(R.color.activity_languagetext_white));
            } else {
                speak.setVisibility(View.GONE);
                listen.setVisibility(View.GONE);
            }

            if (isComplate) {
                speak.setVisibility(View.GONE);
                listen.setVisibility(View.GONE);
                view.setBackgroundResource(0);
                activity_videoplayer_language_text_ll_synchronization.setVisibility(View.VISIBLE);
                activity_videoplayer_language_text_ll_my_sound.setVisibility(View.VISIBLE);
                activity_videoplayer_language_text_ll_angin.setVisibility(View.VISIBLE);
            } else {
                activity_videoplayer_language_text_ll_synchronization.setVisibility(View.GONE);
                activity_videoplayer_language_text_ll_my_sound.setVisibility(View.GONE);
                activity_videoplayer_language_text_ll_angin.setVisibility(View.GONE);
            }
            // Rows that already have a score are coloured by star count, overriding the highlight
            // colour; rows without a score keep their default colour.
            if (listScore.size() != 0&&position<listScore.size()&& resultPar != null) {
                switch (listScore.get(position)) {
                    case 1:
                        tv.setTextColor(getResources().getColor(R.color.activity_languagetext_a));
                        tv_cn.setTextColor(getResources().getColor(R.color.activity_languagetext_a));
                        break;
                    case 2:
                        tv.setTextColor(getResources().getColor(R.color.activity_languagetext_b));
                        tv_cn.setTextColor(getResources().getColor(R.color.activity_languagetext_b));
                        break;
                    case 3:
                        tv.setTextColor(getResources().getColor(R.color.activity_languagetext_c));
                        tv_cn.setTextColor(getResources().getColor(R.color.activity_languagetext_c));
                        break;
                    case 4:
                        tv.setTextColor(getResources().getColor(R.color.activity_languagetext_d));
                        tv_cn.setTextColor(getResources().getColor(R.color.activity_languagetext_d));
                        break;

                    default:
                        break;
                }
            }
            return view;
        }

        private void setSpeak(final ImageView iv, TextView tv) {
            iv.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent e) {

                    // Press and hold records: touch down starts evaluating and release stops it
                    // and updates the progress bar; returning true keeps the follow-up events of
                    // the gesture coming to this listener.
                    if (e.getAction() == MotionEvent.ACTION_DOWN) {
                        startRecord();
                        iv.setBackgroundResource(R.drawable.language_text_speak_down);
                    } else if (e.getAction() == MotionEvent.ACTION_UP) {
                        stopRecord();
                        setProgress();
                        iv.setBackgroundResource(R.drawable.language_text_speak_up);
                    }
                    return true;
                }
            });
        }
    }

    private void setListen(final ImageView iv) {
        iv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Plays the current line from its start and runs the icon's frame animation; the
                // watcher stops the animation when the line ends.
                playMusic(listen);
                iv.setBackgroundResource(R.drawable.sound_text_img_anim);
                animationDrawable = (AnimationDrawable) iv
                        .getBackground();
                animationDrawable.start();
            }
        });
    }

    private void setProgress() {
        // The maximum is the line count minus one; for example with 10 lines the bar runs from 0
        // to 9.
        activity_videoplayer_language_text_progressbar.setMax(lrcList.size() - 1);
        activity_videoplayer_language_text_progressbar.setProgress(progress);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.activity_videoplayer_language_text_ll_my_sound:
                intent = new Intent(this, LanguageMySound.class);
                // Passes the joined recording, scores and timed lines to the playback screen; the
                // two lists go as Serializable extras.
                intent.putExtra("File", mp3File);
                intent.putExtra("listScore", (Serializable) listScore);
                intent.putExtra("id", to_id);
                intent.putExtra("lrclist", (Serializable) lrcList);
                startActivity(intent);
                break;
            case R.id.activity_videoplayer_language_text_ll_angin:
                angin();
                break;
            case R.id.activity_videoplayer_language_text_ll_synchronization:
                Toast.makeText(this, "正在上传", Toast.LENGTH_SHORT).show();
                CommitFuwuqi();
                break;
        }
    }

    public void CommitFuwuqi() {
        String params = "auth=" + LoginManager.userInfo.get("auth_code") + "&recite_id=" + to_id + "&section_id=" + VIDEO_ID;
        // Uploads mp3File, which after combineRecord is the joined recording; success needs both a
        // flag above 1 and "200" in the first response entry's code.
        ReqInternet.doPost("https://napi.nce-app.example/nce4oral/upload", params, mp3File, "mp3", new ReqInternet.InternetCallback() {

            @Override
            public void loaded(final int flag, String url, Object returnObj) {
                if (flag > 1) {
                    List<Map<String, String>> list = StringManager
                            .getListMapByJson(returnObj);
                    Map<String, String> map = list.get(0);
                    if ("200".equals(map.get("code"))) {
                        Toast.makeText(languageText.this, "上传成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(languageText.this, "上传失败", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(languageText.this, "上传失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 重新开始练习
     */
    public void angin() {
        // Resets index, scores, progress and the completion state so the drill restarts from the
        // first line with automatic playback.
        listScore.clear();
        index = 0;
        isComplate = false;
        afterplay = 1;
        lrcList.clear();
        enAndCnList.clear();
        progress = 0;
        activity_videoplayer_language_text_progressbar.setProgress(0);
        // getData points mp3File back at the lesson audio and reparses the lyric file, refilling
        // the cleared lists, but only when the lesson files still match their server sizes.
        getData();
        activity_videoplayer_language_text_scroll.setScrollY(0);
        adapter.notifyDataSetChanged();
    }
}
