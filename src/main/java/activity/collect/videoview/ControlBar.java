/*
 * A compound input bar for posting replies to an activity, either as typed text or as a scored
 * voice recording with typed text. The host calls initView first and then switches between the
 * general mode with show(String, boolean) and the mode that replies to one comment with Show. A
 * recording starts the speech evaluator, and the evaluator's final result posts message 30 to the
 * private handler, which has the recording combined into an MP3. Message 32 then publishes that
 * file as mp3File. doSendMsg sends text alone to the commit endpoint when a comment id is set, and
 * otherwise uploads the MP3 as multipart, reporting outcomes through the host's mainHandler.
 */
package activity.collect.videoview;

import activity.my.UserLogin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.evvivel.nce.R;

import com.iflytek.cloud.EvaluatorListener;
import com.iflytek.cloud.EvaluatorResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechEvaluator;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import core.module.LameUtil;
import core.module.LoginManager;
import core.module.ReqInternet;
import core.module.StringManager;
import core.module.Tools;
import core.module.ToolsMedia;
import core.module.XmlResultParser;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import other.FileManager;

/**
 * Every click path uses mAct, mainHandler, lameUtil or mSpeechEvaluator, and these are only set in
 * initView, so the host must call initView before the bar receives any click.
 */
public class ControlBar extends LinearLayout implements View.OnClickListener {

    private boolean isCompleat;
    private ImageButton is_show_editText;
    private LinearLayout show_mic_reply;
    private Button btn_reply;
    private ProgressBar send_progressBar;
    private ImageButton bt_record;
    private RelativeLayout snackbar_rl;
    private ImageView cancel_iv;
    private EditText et_reply;
    private RelativeLayout rl_mic;
    private TextView tv_record_hint;
    private ProgressBar progress_hecheng;
    private ImageButton bt_play;
    private Button bt_reset;
    private TextView reply_who;
    private LinearLayout reset_ll;
    private Activity mAct = null;
    private boolean isReplyTeacher = true;
    private String use_id = "";
    private String act_id = "";
    private View mView;
    public boolean isLuYin = false;
    private boolean isMusic = false;
    private boolean isRecord = false;
    private Handler mainHandler;
    private LameUtil lameUtil;
    private MediaPlayer mediaPlayer;
    private File mp3File;
    private File savingMp3File;
    private String comment_id;
    private String count;
    private String talk_id;

    /**
     * The layout is inflated with this view as its root, so the children below are looked up in
     * the bar itself. The bar then starts hidden until show() is called.
     */
    public ControlBar(Context context, AttributeSet attr) {
        super(context, attr);
        LayoutInflater inflater = LayoutInflater.from(context);
        mView = inflater.inflate(R.layout.activity_collect_videoview_controlbar, this);
        is_show_editText = (ImageButton) mView.findViewById(R.id.is_show_editText);
        show_mic_reply = (LinearLayout) mView.findViewById(R.id.show_mic_reply);
        btn_reply = (Button) mView.findViewById(R.id.btn_reply);
        send_progressBar = (ProgressBar) mView.findViewById(R.id.send_progressBar);
        timer = (Chronometer) mView.findViewById(R.id.timer);
        bt_record = (ImageButton) mView.findViewById(R.id.bt_record);
        snackbar_rl = (RelativeLayout) mView.findViewById(R.id.snackbar_rl);
        cancel_iv = (ImageView) mView.findViewById(R.id.cancel_iv);
        et_reply = (EditText) mView.findViewById(R.id.et_reply);
        et_reply.setHint("请输入内容");
        rl_mic = (RelativeLayout) mView.findViewById(R.id.rl_mic);
        tv_record_hint = (TextView) mView.findViewById(R.id.tv_record_hint);
        progress_hecheng = (ProgressBar) mView.findViewById(R.id.progress_hecheng);
        bt_play = (ImageButton) mView.findViewById(R.id.bt_play);
        bt_reset = (Button) mView.findViewById(R.id.bt_reset);
        reply_who = (TextView) mView.findViewById(R.id.reply_who);
        reset_ll = (LinearLayout) mView.findViewById(R.id.reset_ll);
        // Both draft slots start unset, with the teacher slot marked as current, so the first
        // show(String, boolean) call saves the editor text into replyTeacherText.
        isReplyTeacher = true;
        hide();//刚开始的时候隐藏编辑栏
    }

    //初始化控件
    public void initView(Activity mAct, Handler mainHandler, String act_id) {
        // Stores the host activity, its handler and the activity id that goes with every
        // submission, then wires the six buttons to onClick. The evaluator is created here against
        // the activity, so startRecord and setParams depend on this call having run.
        this.mAct = mAct;
        this.act_id = act_id;
        this.mainHandler = mainHandler;
        this.count = count;

        //按钮事件初始化
        is_show_editText.setOnClickListener(this);
        btn_reply.setOnClickListener(this);
        show_mic_reply.setOnClickListener(this);
        bt_record.setOnClickListener(this);
        bt_play.setOnClickListener(this);
        bt_reset.setOnClickListener(this);
        lameUtil=new LameUtil();
        mSpeechEvaluator = SpeechEvaluator.createEvaluator(mAct, null);
    }

    /**
     * Dispatches the bar's buttons. bt_record toggles recording, bt_play cycles the player,
     * bt_reset discards the recording, btn_reply sends, and the two remaining ids switch between
     * the voice panel and the keyboard editor.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.is_show_editText://话筒图标，用于切换语音或键盘的输入
                // isCompleat is true once a recording has stopped, and it picks which left icon is
                // shown. addMusic then flips the panel in whichever direction isMusic indicates.
                if (isCompleat) {
                    is_show_editText.setImageResource(R.drawable.collect_controlbar_left_icon1);
                } else {
                    is_show_editText.setImageResource(R.drawable.collect_controlbar_left_icon);
                }
                addMusic();
                reply_who.setText("请输入内容");
                break;
            case R.id.show_mic_reply:
                show_mic_reply.setVisibility(View.GONE);
                et_reply.setVisibility(VISIBLE);
                et_reply.setHint("请输入回复内容");
                et_reply.requestFocus();
                Tools.keyboardControl(true, mAct, et_reply);
                rl_mic.setVisibility(GONE);
                isMusic = false;
                break;
            case R.id.btn_reply:
                doSendMsg();
                break;
            case R.id.bt_record:
                // isRecord chooses the direction of the toggle. The first click starts the
                // chronometer and the evaluator, and the second click stops both and shows the
                // combining spinner while the MP3 is produced.
                if (!isRecord) {
                    isRecord = true;
                    // Resetting the base to now makes the chronometer and the derived seconds
                    // count from zero for this take.
                    timer.setBase(SystemClock.elapsedRealtime());
                    timer.start();
                    startRecord();
                    isCompleat=false;
                    ToolsMedia.setRecordAnim(bt_record);
                    tv_record_hint.setText("点击停止录音");
                    // The tick listener is set again on every start, replacing the previous one,
                    // and it enforces an automatic stop on long takes.
                    timer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                        @Override
                        public void onChronometerTick(Chronometer chronometer) {
                            // The elapsed time is whole seconds by integer division. For example,
                            // with a base of 1,000,000 ms and a current time of 1,115,400 ms, the
                            // result is 115400 / 1000 = 115.
                            time = (SystemClock.elapsedRealtime() - chronometer.getBase()) / 1000;//SystemClock.elapsedRealtime()单位是毫秒
                            // At 115 seconds or more, the stop runs exactly as a manual second
                            // click would. Because time is already non-zero here, the evaluator's
                            // onResult will not repeat the stop.
                            if (time >= 115) {
                                timer.stop();
                                isRecord = false;
                                stopRecord();
                                isCompleat=true;
                                progress_hecheng.setVisibility(View.VISIBLE);
                                bt_record.setVisibility(View.INVISIBLE);
                            }
                        }
                    });
                } else {
                    timer.stop();
                    // time is computed before stopRecord on purpose. onResult treats a non-zero
                    // time as proof that the stop already happened, and it only stops the UI
                    // itself when time is still 0.
                    time = (SystemClock.elapsedRealtime() - timer.getBase()) / 1000;//SystemClock.elapsedRealtime()单位是毫秒
                    isRecord = false;
                    stopRecord();
                    progress_hecheng.setVisibility(View.VISIBLE);
                    bt_record.setVisibility(View.INVISIBLE);
                    tv_record_hint.setText("录音完成");
                    isCompleat=true;
                    is_show_editText.setImageResource(R.drawable.collect_controlbar_left_icon1);
                }
                break;
            case R.id.bt_play:
                // The player has three states. When it is null, a new player is prepared from
                // mp3File and started. When it is playing, a click pauses it. When it is paused, a
                // click resumes it. Only the null case falls through to the preparation code
                // below.
                if (mediaPlayer == null) {
                    mediaPlayer = new MediaPlayer();
                } else if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    bt_play.setBackgroundResource(R.drawable.click_play);
                    return;
                } else if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                    mediaPlayer.start();
                    bt_play.setBackgroundResource(R.drawable.click_stop);
                    return;
                }
                // reset puts the new player in the idle state so that setDataSource is accepted.
                // Each of the four exception types leaves prepared false.
                mediaPlayer.reset();
                boolean prepared = false;
                try {
                    mediaPlayer.setDataSource(mp3File.getAbsolutePath());
                    mediaPlayer.prepare();
                    prepared = true;
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (SecurityException e) {
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // When preparation fails, the player is released and nulled, so the next click
                // builds a fresh player instead of resuming one that was never prepared.
                if (!prepared) {
                    mediaPlayer.release();
                    mediaPlayer = null;
                    return;
                }
                mediaPlayer.start();


                // Message 6 is posted to the host's handler when playback starts. startRecord
                // posts the same code when recording starts.
                Message msg = mainHandler.obtainMessage();
                msg.what = 6;
                msg.sendToTarget();

                bt_play.setBackgroundResource(R.drawable.click_stop);
                // When playback completes, the player is released and nulled, so the next play
                // click prepares mp3File again from the start.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                mediaPlayer.stop();
                                mediaPlayer.release();
                                mediaPlayer = null;
                                bt_play.setBackgroundResource(R.drawable.click_play);
                            }
                        }
                );
                break;
            case R.id.bt_reset:
                // This discards the current take and returns every recording control to its idle
                // look. Deleting and nulling mp3File makes doSendMsg treat the bar as having no
                // recording.
                isCompleat=false;
                is_show_editText.setImageResource(R.drawable.collect_controlbar_left_icon);
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                progress_hecheng.setVisibility(View.GONE);
                bt_record.setVisibility(View.VISIBLE);
                bt_record.setBackgroundResource(R.drawable.click_luyin);
                isRecord = false;
                bt_play.setVisibility(View.GONE);
                reset_ll.setVisibility(View.GONE);
                timer.setBase(SystemClock.elapsedRealtime());
                timer.stop();
                tv_record_hint.setText("点击开始录音");
                time = 0;
                if (mp3File != null) {
                    FileManager.delete(mp3File);
                    mp3File = null;
                }
                break;
        }
    }

    /**
     * The handler is created without an explicit looper, so it runs on the looper of the thread
     * that constructs the view. It handles codes 30 to 34 for the MP3 pipeline.
     * ToolsMedia.combineRecord receives this handler, and nothing else in this class sends 31, 32
     * or 34.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case 30://合成MP3
                    // language and category are set by setParams, so this message is only
                    // meaningful after startRecord has run at least once. The file becomes mp3File
                    // once case 32 reports it saved.
                    savingMp3File = ToolsMedia.combineRecord("MR_MP3/", lameUtil, handler, language, category);
                    break;
                // Saving the MP3 failed. The server text in msg.obj is shown, and the controls are
                // reset exactly as bt_reset does, so the user can record again.
                case 31:
                    Toast.makeText(mAct, "保存音频文件失败" + msg.obj, Toast.LENGTH_SHORT).show();
                    progress_hecheng.setVisibility(View.GONE);
                    bt_record.setVisibility(View.VISIBLE);
                    bt_record.setBackgroundResource(R.drawable.click_luyin);
                    isRecord = false;
                    bt_play.setVisibility(View.GONE);
                    reset_ll.setVisibility(View.GONE);
                    timer.setBase(SystemClock.elapsedRealtime());
                    timer.stop();
                    tv_record_hint.setText("点击开始录音");
                    time = 0;
                    if (mp3File != null) {
                        FileManager.delete(mp3File);
                        mp3File = null;
                    }
                    break;
                case 32:
                    // mp3File is assigned only here, so playback and doSendMsg only see a
                    // recording after the combined file is reported saved. Before that, the file
                    // lives in savingMp3File.
                    mp3File = savingMp3File;
                    bt_play.setVisibility(View.VISIBLE);
                    reset_ll.setVisibility(View.VISIBLE);
                    progress_hecheng.setVisibility(View.GONE);
                    bt_record.setVisibility(View.INVISIBLE);
                    bt_play.setBackgroundResource(R.drawable.click_play);
                    bt_play.setVisibility(View.VISIBLE);
                    break;
                // Only a toast is shown for code 34. The recording controls keep whatever state
                // they were in.
                case 34:
                    Toast.makeText(mAct, "录音失败，请重试", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * Both branches keep the mic toggle row visible and hide the editor. They differ only in the
     * visibility of rl_mic and in the isLuYin flag.
     */
    private void setLuYin(boolean set) {
        if (set) {
            show_mic_reply.setVisibility(View.VISIBLE);
            et_reply.setVisibility(GONE);
            rl_mic.setVisibility(VISIBLE);
            isLuYin = true;
        } else {
            show_mic_reply.setVisibility(View.VISIBLE);
            et_reply.setVisibility(GONE);
            rl_mic.setVisibility(GONE);
            isLuYin = false;
        }
    }

    /**
     * 切换语音或键盘的输入的按钮的处理
     */
    private void addMusic() {
        // Toggles on isMusic. When it is false, the voice panel and editor are shown and the
        // keyboard is hidden. When it is true, keybroadShow(false) collapses them after a delay.
        // setmusic flips isMusic each time, so repeated clicks alternate between the two.
        if (!isMusic) {
            keybroadShow(true);
            Tools.keyboardControl(false, mAct, et_reply);
        } else {
            keybroadShow(false);
        }
    }

    /**
     * 切换输入面板：true显示录音面板，false收起键盘后延时复位
     *
     * @param isShow
     */
    public void keybroadShow(boolean isShow) {
        // The hide direction asks the keyboard to close first and applies setmusic(true) 500 ms
        // later on a new handler for the current thread. A second click inside that window still
        // sees the old isMusic value, because the flag only changes when setmusic runs.
        if (isShow) {
            setmusic(false);
        } else {
            Tools.keyboardControl(false, mAct, et_reply);
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    setmusic(true);
                }
            }, 500);
        }
    }

    //True--隐藏录音面板和输入框，False--显示录音面板和输入框
    public void setmusic(boolean isMusic) {
        // The argument shadows the field and is stored inverted. For example, setmusic(false)
        // shows rl_mic and the editor and sets this.isMusic to true, so the next addMusic takes
        // the collapse branch.
        if (isMusic) {
            rl_mic.setVisibility(GONE);
            show_mic_reply.setVisibility(View.VISIBLE);
            et_reply.setVisibility(GONE);
            isLuYin = true;
            this.isMusic = false;
        } else {
            rl_mic.setVisibility(VISIBLE);
            show_mic_reply.setVisibility(View.VISIBLE);
            et_reply.setVisibility(VISIBLE);
            isLuYin = false;
            this.isMusic = true;
        }
    }

    //设置回复对象并收起键盘
    public void show(String replyWho, boolean isReplyTeacher) {
        // Keeps one draft per reply target. The editor text is first saved into the slot of the
        // current target (this.isReplyTeacher) and then replaced by the slot of the new target.
        // For example, if the current target is teacher with "abc" typed, calling show(x, false)
        // stores "abc" in replyTeacherText and loads replyStudentText.
        is_show_editText.setVisibility(View.VISIBLE);
        if (et_reply.getVisibility() == View.VISIBLE) {
            if (this.isReplyTeacher) {
                replyTeacherText = et_reply.getText().toString();
            } else {
                replyStudentText = et_reply.getText().toString();
            }
            et_reply.setText(isReplyTeacher ? replyTeacherText : replyStudentText);
        } else {
            reply_who.setText("回复:" + replyWho);
            et_reply.setHint("回复:" + replyWho);
            et_reply.setHint("请输入内容");
            reply_who.setText("请输入内容");
            if (this.isReplyTeacher) {
                replyTeacherText = et_reply.getText().toString();
            } else {
                replyStudentText = et_reply.getText().toString();
            }
            et_reply.setText(isReplyTeacher ? replyTeacherText : replyStudentText);
        }

        Tools.keyboardControl(false, mAct, et_reply);
        // Clearing comment_id sends the next doSendMsg down the recording upload path instead of
        // the text-only reply post.
        use_id = "";
        comment_id = "";
        this.isReplyTeacher = isReplyTeacher;
    }

    /**
     * 隐藏键盘
     */
    public void hideKeyBord() {
        // The keyboard is only dismissed when the editor is currently visible.
        if (et_reply.getVisibility() == View.VISIBLE) {
            Tools.keyboardControl(false, mAct, et_reply);
        }
    }

    /**
     * 弹出编辑框
     *
     * @param name
     * @param use_ID
     * @param commentID
     * @param isReplyTeacher
     */
    public void Show(String name, String use_ID, String commentID, boolean isReplyTeacher) {
        // Enters the mode that replies to one comment. setmusic(true) runs first and collapses the
        // voice panel. The editor text is swapped for the other draft only when the target kind
        // changes between teacher and student, and the current text is not saved into a draft
        // beforehand.
        setmusic(true);
        is_show_editText.setVisibility(View.GONE);
        if (et_reply.getVisibility() == View.VISIBLE) {
            et_reply.setHint("回复:" + name);
            reply_who.setText("回复:" + name);

            if (this.isReplyTeacher && !isReplyTeacher) {
                et_reply.setText("".equals(replyStudentText) ? "" : replyStudentText);
            } else if (!this.isReplyTeacher && isReplyTeacher) {
                et_reply.setText("".equals(replyTeacherText) ? "" : replyTeacherText);
            }
            Tools.keyboardControl(true, mAct, et_reply);
        } else {
            et_reply.setHint("回复:" + name);
            reply_who.setText("回复:" + name);
            if (this.isReplyTeacher && !isReplyTeacher) {
                et_reply.setText("".equals(replyStudentText) ? "" : replyStudentText);
            } else if (!this.isReplyTeacher && isReplyTeacher) {
                et_reply.setText("".equals(replyTeacherText) ? "" : replyTeacherText);
            }
            Tools.keyboardControl(true, mAct, et_reply);
        }
        // A non-empty commentID here makes doSendMsg require text and use the text-only reply
        // request.
        this.use_id = use_ID;
        this.comment_id = commentID;
        this.isReplyTeacher = isReplyTeacher;
    }

    //回复和发送界面代码块
    private void doSendMsg() {
        // The message is validated in order: emoji content is rejected, then something must be
        // present, then the user must be logged in, then the rule for the mode is checked. The
        // request is then chosen by comment_id. A non-empty id posts text alone, and otherwise a
        // present mp3File is uploaded as multipart with the text.
        boolean ss = Tools.containsEmoji(et_reply.getText().toString());//判断评论内容中是否存在emoji
        if (ss) {
            Toast.makeText(mAct, "不能上传表情", Toast.LENGTH_SHORT).show();
        } else {
            if (!"".equals(et_reply.getText().toString().trim()) || mp3File != null) {
                // An empty userInfo map opens the login screen and returns without sending,
                // leaving the text and recording in place.
                if (LoginManager.userInfo.size() == 0) {//登录验证,接下来是提交内容
                    Intent it = new Intent(mAct, UserLogin.class);
                    mAct.startActivity(it);
                } else {
                    // In reply mode, text is required and a recording is optional. Without a
                    // comment id, text and recording must both be present, and each one-sided case
                    // gets its own prompt. The outer condition has already rejected the case where
                    // both are empty.
                    if (comment_id != null && !"".equals(comment_id)) {//学生评论
                        if ("".equals(et_reply.getText().toString().trim())) {
                            Toast.makeText(mAct, "您还没有输入文本", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } else {
                        if ("".equals(et_reply.getText().toString().trim()) && mp3File!=null) {//老师评论，评论前必须输入文字
                            Toast.makeText(mAct, "您还没有输入文本", Toast.LENGTH_SHORT).show();
                            return;
                        }else if(!"".equals(et_reply.getText().toString().trim()) && mp3File==null){
                            Toast.makeText(mAct, "您还没有输入录音", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    // The progress bar replaces the send button until the request ends, which also
                    // prevents a second submission meanwhile. Every callback path below restores
                    // both views.
                    send_progressBar.setVisibility(View.VISIBLE);
                    btn_reply.setVisibility(View.GONE);
                    if(!"".equals(comment_id) && comment_id !=null) {       // 回复提交
                        // Only the content is URI-encoded. act_id, the auth code and comment_id
                        // are concatenated as they are, so they must not contain '&' or '='.
                        String postData = "act_id=" + act_id + "&auth=" + LoginManager.userInfo.get("auth_code")
                                + "&content=" + Uri.encode(et_reply.getText().toString()) + "&reply_id=" + comment_id;
                        ReqInternet.doPost("https://napi.app.example/nce4act/commit", postData, new ReqInternet.InternetCallback() {
                            @Override
                            public void loaded(int flag, String url, Object msgObj) {
                                // A flag greater than 1 is treated as a delivered response.
                                // Success additionally needs code 200 in the first object of the
                                // parsed JSON list.
                                if (flag > 1) {
                                    ArrayList<Map<String, String>> list = StringManager.getListMapByJson(msgObj);
                                    if (list.size() > 0) {
                                        if (Integer.parseInt(list.get(0).get("code")) == 200) {
                                            et_reply.setText("");
                                            Toast.makeText(mAct, "上传成功", Toast.LENGTH_SHORT).show();
                                            hideKeyBord();
                                            // The msg field of a successful response is itself
                                            // JSON. When a student reply comes back with a comment
                                            // key, that map, tagged with the replied-to id as
                                            // old_id, goes to the host as message 12.
                                            String msg = list.get(0).get("msg");
                                            ArrayList<Map<String, String>> listMap = StringManager.getListMapByJson(msg);
                                            if (listMap.size() > 0) {
                                                Map<String, String> map = listMap.get(0);
                                                if (!isReplyTeacher && map.containsKey("comment")) {
                                                    map.put("old_id", comment_id);
                                                    Message msg1 = mainHandler.obtainMessage();
                                                    msg1.what = 12;
                                                    msg1.obj = map;
                                                    msg1.sendToTarget();
                                                }
                                            }
                                            // comment_id is cleared before the draft reset, so
                                            // after a successful reply the bar falls back to
                                            // recording-upload mode until Show is called again.
                                            comment_id = "";
                                            if (isReplyTeacher) {
                                                Message m = mainHandler.obtainMessage();
                                                m.what = 9;
                                                m.sendToTarget();
                                            }
                                            if (isReplyTeacher) {
                                                replyTeacherText = "";
                                            } else {
                                                replyStudentText = "";
                                            }
                                        } else {
                                            Toast.makeText(mAct, list.get(0).get("msg"), Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        Toast.makeText(mAct, msgObj.toString(), Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    ArrayList<Map<String, String>> list = StringManager.getListMapByJson(msgObj);
                                    if (list.size() > 0) {
                                        Toast.makeText(mAct, list.get(0).get("msg"), Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(mAct, "上传失败", Toast.LENGTH_SHORT).show();
                                    }
                                }
                                // This reset runs whatever the outcome. The send button comes
                                // back, and the voice panel is collapsed with isMusic set so that
                                // the next addMusic reopens it.
                                send_progressBar.setVisibility(View.GONE);
                                btn_reply.setVisibility(View.VISIBLE);
                                rl_mic.setVisibility(GONE);
                                isLuYin = false;
                                isMusic = true;

                            }
                        });
                    }
                    else if (mp3File != null && !"".equals(mp3File)) {//老师评论，带文字和录音！！！
                        //http传服务器
                        RequestParams params = new RequestParams();
                        params.addBodyParameter("mp3", mp3File);
                        params.addQueryStringParameter("act_id", act_id);
                        params.addQueryStringParameter("reply_id", comment_id);
                        params.addQueryStringParameter("mp3_time", time + "");
                        params.addQueryStringParameter("auth", LoginManager.userInfo.get("auth_code"));
                        params.addBodyParameter("content", et_reply.getText().toString());
                        HttpUtils http = new HttpUtils();
                        http.send(HttpRequest.HttpMethod.POST, "https://napi.app.example/nce4act/commit", params, new RequestCallBack<String>() {
                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onLoading(long total, long current, boolean isUploading) {
                            }

                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                // code is null when the body parses to an empty list, so any such
                                // response falls to the failure branch below.
                                ArrayList<Map<String, String>> list = StringManager.getListMapByJson(responseInfo.result.toString());
                                String code = list.size() > 0 ? list.get(0).get("code") : null;
                                if ("200".equals(code)) {
                                    if (list.size() > 0) {
                                        String msg = list.get(0).get("msg");
                                        ArrayList<Map<String, String>> listMap = StringManager.getListMapByJson(msg);
                                        if (listMap.size() > 0) {
                                            Map<String, String> map = listMap.get(0);
                                            // For a teacher target, the host receives message 11
                                            // and then message 9. For a student target whose
                                            // response has a comment key, the host receives the
                                            // response map as message 12. The score is cleared
                                            // afterwards, so it belongs only to this recording.
                                            if (isReplyTeacher) {
                                                map.put("score", score + "");
                                                Message m = mainHandler.obtainMessage();
                                                m.what = 11;
                                                m.sendToTarget();
                                            } else if (!isReplyTeacher && map.containsKey("comment")) {
                                                Tools.showToast(mAct, "发布成功");
                                                map.put("old_id", comment_id);
                                                Message msg1 = mainHandler.obtainMessage();
                                                msg1.what = 12;
                                                msg1.obj = map;
                                                msg1.sendToTarget();
                                            }
                                            score = 0;
                                            if (isReplyTeacher) {
                                                Message m = mainHandler.obtainMessage();
                                                m.what = 9;
                                                m.sendToTarget();
                                            }
                                            send_progressBar.setVisibility(View.GONE);
                                            btn_reply.setVisibility(View.VISIBLE);
                                            Tools.keyboardControl(false, mAct, et_reply);
                                            rl_mic.setVisibility(GONE);
                                            isLuYin = false;
                                        } else if (isReplyTeacher) {//上传成功
                                            Tools.showToast(mAct, "发布成功");
                                            Message m = mainHandler.obtainMessage();
                                            m.what = 9;
                                            m.sendToTarget();
                                        }
                                    }
                                    // After any code-200 response, the take is discarded, as
                                    // bt_reset does: the player is released, the file is deleted,
                                    // the controls return to idle and the voice panel collapses.
                                    if (mediaPlayer != null) {
                                        mediaPlayer.stop();
                                        mediaPlayer.release();
                                        mediaPlayer = null;
                                    }

                                    progress_hecheng.setVisibility(View.GONE);
                                    bt_record.setVisibility(View.VISIBLE);
                                    bt_record.setBackgroundResource(R.drawable.click_luyin);
                                    isRecord = false;
                                    bt_play.setVisibility(View.GONE);
                                    reset_ll.setVisibility(View.GONE);
                                    send_progressBar.setVisibility(View.GONE);
                                    btn_reply.setVisibility(View.VISIBLE);

                                    timer.setBase(SystemClock.elapsedRealtime());
                                    timer.stop();
                                    tv_record_hint.setText("请输入内容");
                                    time = 0;
                                    if (mp3File != null) {
                                        FileManager.delete(mp3File);
                                    }
                                    mp3File = null;
                                    is_show_editText.setImageResource(R.drawable.collect_controlbar_left_icon);
                                    isCompleat=false;
                                    hideKeyBord();
                                    setmusic(true);
                                } else {
                                    if (list.size() > 0) {
                                        String msg = list.get(0).get("msg");
                                        Toast.makeText(mAct, msg, Toast.LENGTH_SHORT).show();
                                    }
                                    send_progressBar.setVisibility(View.GONE);
                                    btn_reply.setVisibility(View.VISIBLE);
                                    hideKeyBord();
                                }
                            }

                            // A transport failure only restores the send button. The recording and
                            // text stay in place for a retry.
                            @Override
                            public void onFailure(HttpException error, String msg) {
                                send_progressBar.setVisibility(View.GONE);
                                btn_reply.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                }
            } else if ("".equals(et_reply.getText().toString().trim())) {
                Toast.makeText(mAct, "您还没有输入任何内容", Toast.LENGTH_SHORT).show();
            }
        }
    }




    //***********************************语音评测相关*************************************//
    // 语音评测对象
    private SpeechEvaluator mSpeechEvaluator;
    // 评测语种
    private String language;
    // 评测题型
    private String category;
    // 结果等级
    private String result_level;
    // 评测设置的偏好文件名
    private static final String PREFER_NAME = "ise_settings";
    // 返回结果
    private String mLastResult;
    /**
     * Holds the string form of the value parsed from the evaluator's XML. onResult turns it into
     * score.
     */
    private String resultPar;
    /**
     * These are the per-target drafts that show(String, boolean) and Show swap in and out. Both
     * start as null, and a successful send clears only the current target's draft.
     */
    private String replyStudentText;
    private String replyTeacherText;

    /**
     * score is derived in onResult, put into the response map after a teacher upload, and reset to
     * 0 after each successful upload.
     */
    private int score = 0;// 获取评分
    //时间
    private long timeStart = 0;
    private long timeEnd = 0;
    //语音评测语段
    private String lrcText = "helloWorld";
    /**
     * time is the recording length in whole seconds, sent as mp3_time. It also acts as a flag: 0
     * means no stop has been recorded yet for the current take.
     */
    private long time = 0;
    /**
     * The chronometer is looked up in the constructor. Every stop or reset path freezes it, and
     * every reset path also sets its base back to now.
     */
    private Chronometer timer;

    /**
     * setParams must run before startEvaluating. It fills language and category, which case 30
     * later passes to combineRecord, and it sets the audio path for this session.
     */
    public void startRecord() {
        Message msg = mainHandler.obtainMessage();
        msg.what = 6;
        msg.sendToTarget();
        setParams();
        mSpeechEvaluator.startEvaluating(lrcText, null, mEvaluatorListener);
        timeStart = System.currentTimeMillis();
        if (mSpeechEvaluator == null) {
        }
    }

    //设置评测语段
    public void setLrcText(String txt){
        // Null, empty and the literal string "null" are ignored, so the previous text, initially
        // "helloWorld", stays as the reference text to evaluate.
        if(txt!=null && !"".equals(txt) && !"null".equals(txt) )
            this.lrcText = txt;
    }

    // 评测监听接口
    private EvaluatorListener mEvaluatorListener = new EvaluatorListener() {
        // Only the final callback, where isLast is true, is acted on. Both branches post message
        // 30, so MP3 combining starts whether or not result text arrived.
        @Override
        public void onResult(EvaluatorResult result, boolean isLast) {
            if (isLast) {
                StringBuilder builder = new StringBuilder();
                //获取结果
                builder.append(result.getResultString());
                if (!TextUtils.isEmpty(builder)) {
                    System.out.println(builder.toString());
                }
                mLastResult = builder.toString();
                if (!TextUtils.isEmpty(mLastResult)) {
                    XmlResultParser resultParser = new XmlResultParser();
                    //获取解析result_xml
                    resultPar = resultParser.parse(mLastResult).toString();
                    // The parsed value is scaled by 20 and truncated. For example, "4.5" gives 90,
                    // and "3.99" gives 79.8, which becomes 79. A value that is not numeric makes
                    // parseFloat throw.
                    score = (int)(Float.parseFloat(resultPar) * 20);
                    // A time of 0 means neither the click stop nor the automatic stop at 115
                    // seconds ran, so the evaluator ended the take on its own. The UI and recorder
                    // are stopped here instead, and the play button is shown directly.
                    if (time == 0) {
                        timer.stop();
                        time = (SystemClock.elapsedRealtime() - timer.getBase()) / 1000;
                        isRecord = false;
                        stopRecord();
                        bt_record.setVisibility(View.INVISIBLE);
                        bt_play.setVisibility(View.VISIBLE);
                        progress_hecheng.setVisibility(View.GONE);
                        tv_record_hint.setText("录音完成");
                    }
                    handler.sendEmptyMessage(30);
                } else {
                    handler.sendEmptyMessage(30);
                }
            }
        }

        @Override
        public void onEvent(int eventType, int isLast, int arg2, Bundle obj) {
        }

        // An evaluator error resets the controls exactly as bt_reset does. No MP3 is combined,
        // because message 30 is not sent.
        @Override
        public void onError(SpeechError error) {
            // A duration of 0 is Toast.LENGTH_SHORT.
            Toast.makeText(mAct, "网络异常请重试", 0).show();
            progress_hecheng.setVisibility(View.GONE);
            bt_record.setVisibility(View.VISIBLE);
            bt_record.setBackgroundResource(R.drawable.click_luyin);
            isRecord = false;
            bt_play.setVisibility(View.GONE);
            reset_ll.setVisibility(View.GONE);
            timer.setBase(SystemClock.elapsedRealtime());
            timer.stop();
            tv_record_hint.setText("点击开始录音");
            time = 0;
            if (mp3File != null) {
                FileManager.delete(mp3File);
                mp3File = null;
            }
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
    };
    // 设置测评参数
    private void setParams() {
        // 根据不同的应用场景自定义选择语种
        Activity activity = mAct;
        Activity otherActivity = mAct;
        // Settings come from the shared preferences named "ise_settings", the same value as
        // PREFER_NAME. The defaults are English, read_sentence, the plain result level, 120000 for
        // both silence timeouts and -1 for speech_timeout.
        SharedPreferences pref = activity.getSharedPreferences(
                "ise_settings", 0);

        // 设置测评语种
        this.language = pref.getString("language", "en_us"); // zh_cn-中文, en_us-英文
        // 设置评测题型
        this.category = pref.getString("category", "read_sentence");
        // 设置结果等级
        this.result_level = pref.getString("result_level", "plain");
        String session_begin = pref.getString("vad_bos", "120000"); // 前端点静音超时时间
        String vad_eos = pref.getString("vad_eos", "120000"); // 后端点静音检测时间
        String timeout = pref.getString("speech_timeout", "-1"); // 音频时长限制

        // 设置支持的语种
        mSpeechEvaluator.setParameter("language", language);
        // 设置题型
        mSpeechEvaluator.setParameter("category", category);
        // 设置字符编码
        mSpeechEvaluator.setParameter("text_encoding", "utf-8");
        // 设置前端点静音超时时间，单位为毫秒
        mSpeechEvaluator.setParameter("vad_bos", session_begin);
        // 设置后断点静音超时时问，单位为毫秒
        mSpeechEvaluator.setParameter("vad_eos", vad_eos);
        // 评测时长限制，单位毫秒
        mSpeechEvaluator.setParameter("speech_timeout",
                timeout);
        // 设置返回结果格式
        mSpeechEvaluator.setParameter("result_level", result_level);
        // 设置音频保存路径
        mSpeechEvaluator.setParameter("ise_audio_path",
                FileManager.getOralDir("MR_MP3/")+"/luyin"+"/"+language+"_"+category+"_morningread.pcm");
    }

    //结束录音
    public void stopRecord(){
        // The recording end time is noted and the evaluator is asked to stop. The final result
        // arrives later through mEvaluatorListener.onResult.
        timeEnd = System.currentTimeMillis();
        mSpeechEvaluator.stopEvaluating();
        isCompleat=true;
    }

    //显示
    public void show(){
        // This only changes the visibility of the whole bar. Unlike show(String, boolean), it
        // leaves drafts and reply state untouched.
        mView.setVisibility(VISIBLE);
    }

    //隐藏
    public void hide(){
        // The constructor calls this, so the bar stays invisible until show() is called.
        mView.setVisibility(GONE);
    }

    /**
     * Releasing the player when the view leaves its window frees the native player, and resetting
     * the icon means a later play click starts fresh from the null state.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
            bt_play.setBackgroundResource(R.drawable.click_play);
        }
    }
}
