/*
 * Implements a reply bar for a reading talk, where the user either types a text reply or records
 * speech that a SpeechEvaluator scores against a reference text. Recording flows from the record
 * button through startRecord and the evaluator listener, which computes a score and posts message
 * 30 to the private handler. That handler turns the audio into mp3File and shows playback and
 * score controls. doSendMsg then uploads either that file (multipart, with time and score) or the
 * typed text. It reports outcomes to the host through numbered messages on the mainHandler given
 * to initView, which must be called before any click or show call. Reply drafts, the reply target
 * ids and the recording state are held in fields shared by all of these paths.
 */
package activity.read1.view;

import activity.my.UserLogin;
import activity.read1.StudentReplyList;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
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

import com.google.gson.JsonObject;
import com.iflytek.cloud.EvaluatorListener;
import com.iflytek.cloud.EvaluatorResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechEvaluator;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import core.module.LameUtil;
import core.module.LoginManager;
import core.module.ReadData;
import core.module.ReqInternet;
import core.module.StringManager;
import core.module.Tools;
import core.module.ToolsMedia;
import core.module.XmlResultParser;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import other.FileManager;

public class ReplyView extends LinearLayout implements View.OnClickListener {
    /**
     * True while the microphone panel rl_mic is the active input; set by setLuYin, setmusic and
     * Show, and cleared after a send.
     */
    public boolean isLuYin = false;
    private LameUtil lameUtil;
    private String talk_id;
    /**
     * True while the text field is the active input (setmusic(false) sets it, setmusic(true)
     * clears it); addMusic reads it to decide which way to toggle.
     */
    private boolean isMusic = false;
    /**
     * True between starting and stopping a recording, so the record button acts as a start/stop
     * toggle.
     */
    private boolean isRecord = false;
    private Activity mAct = null;
    private View mView;
    private ImageButton is_show_editText;
    private LinearLayout show_mic_reply;
    private Button btn_reply;
    private ProgressBar send_progressBar;
    private Chronometer timer;
    private ImageButton bt_record;
    private TextView my_score;
    private RelativeLayout snackbar_rl;
    private ImageView cancel_iv;
    private EditText et_reply;
    private RelativeLayout rl_mic;
    private TextView tv_record_hint;
    private ProgressBar progress_hecheng;
    private ImageButton bt_play;
    private Button bt_reset;
    private Handler mainHandler;
    /**
     * Recorded mp3 used by play, reset and send; non-null only after handler case 32 has promoted
     * savingMp3File, and nulled again by every reset path.
     */
    private File mp3File;
    /**
     * File returned by combineRecord while it is still being saved; it becomes mp3File only in
     * handler case 32, so playback and upload never see a half-written file.
     */
    private File savingMp3File;
    private MediaPlayer mediaPlayer;
    private TextView reply_who;
    private LinearLayout reset_ll;
    private LinearLayout score_ll;
    private RelativeLayout comment_info_rl;
    private String count;
    private TextView count_tv;
    private String mReadType;
    /**
     * Inflates reply_view with this layout as root and looks up every child view; no listeners or
     * evaluator exist until initView runs.
     */
    public ReplyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mView = LayoutInflater.from(context).inflate(R.layout.reply_view, this);
        is_show_editText = (ImageButton) mView.findViewById(R.id.is_show_editText);
        show_mic_reply = (LinearLayout) mView.findViewById(R.id.show_mic_reply);
        btn_reply = (Button) mView.findViewById(R.id.btn_reply);
        send_progressBar = (ProgressBar) mView.findViewById(R.id.send_progressBar);
        timer = (Chronometer) mView.findViewById(R.id.timer);
        bt_record = (ImageButton) mView.findViewById(R.id.bt_record);
        my_score = (TextView) mView.findViewById(R.id.my_score);
        snackbar_rl = (RelativeLayout) mView.findViewById(R.id.snackbar_rl);
        cancel_iv = (ImageView) mView.findViewById(R.id.cancel_iv);
        et_reply = (EditText) mView.findViewById(R.id.et_reply);
        et_reply.setHint("回复：老师");
        rl_mic = (RelativeLayout) mView.findViewById(R.id.rl_mic);
        tv_record_hint = (TextView) mView.findViewById(R.id.tv_record_hint);
        progress_hecheng = (ProgressBar) mView.findViewById(R.id.progress_hecheng);
        bt_play = (ImageButton) mView.findViewById(R.id.bt_play);
        bt_reset = (Button) mView.findViewById(R.id.bt_reset);
        reply_who = (TextView) mView.findViewById(R.id.reply_who);
        reset_ll = (LinearLayout) mView.findViewById(R.id.reset_ll);
        score_ll = (LinearLayout) mView.findViewById(R.id.score_ll);
        comment_info_rl = (RelativeLayout) mView.findViewById(R.id.comment_info_rl);
        count_tv = (TextView) mView.findViewById(R.id.count_tv);
        // Starts in teacher-reply mode, so a send before any show/Show call omits reply_id and
        // parent_id and uses the teacher-reply result handling.
        isReplyTeacher = true;
    }
    /**
     * Must run before any click, show or Show, because those paths dereference mAct and
     * mainHandler and the record path needs the evaluator and LameUtil created here. comment_count
     * is shown as-is and also kept in count.
     */
    public void initView(Activity mAct, String talk_id, Handler mainHandler, String mReadType, String comment_count) {
        this.mAct = mAct;
        this.mainHandler = mainHandler;
        this.talk_id = talk_id;
        count_tv.setText((comment_count));
        count = comment_count;
        is_show_editText.setOnClickListener(this);
        btn_reply.setOnClickListener(this);
        show_mic_reply.setOnClickListener(this);
        bt_record.setOnClickListener(this);
        bt_play.setOnClickListener(this);
        bt_reset.setOnClickListener(this);
        comment_info_rl.setOnClickListener(this);
        lameUtil = new LameUtil();
        // Created with the activity context; setParams, startRecord and stopRecord all call
        // straight into this instance.
        mSpeechEvaluator = SpeechEvaluator.createEvaluator(mAct, null);
        this.mReadType = mReadType;
    }
    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view id; every listener wired in initView routes here.
        switch (v.getId()) {
            case R.id.is_show_editText:
                addMusic();
                break;
            case R.id.show_mic_reply:
                setLuYin(!isLuYin);
                break;
            case R.id.btn_reply:
                doSendMsg();
                break;
            case R.id.bt_record:
                // First press starts a recording: the chronometer restarts from zero, evaluation
                // begins, and the tick listener enforces the length limit.
                if (!isRecord) {
                    isRecord = true;
                    timer.setBase(SystemClock.elapsedRealtime());
                    timer.start();
                    startRecord();
                    ToolsMedia.setRecordAnim(bt_record);
                    tv_record_hint.setText("点击停止录音");
                    // Each tick recomputes elapsed whole seconds into time; for example a base of
                    // 10000 ms and a current clock of 125500 ms gives 115500 / 1000 = 115, which
                    // meets the limit and stops the recording without a second press.
                    timer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                        @Override
                        public void onChronometerTick(Chronometer ch) {
                            time = (SystemClock.elapsedRealtime() - ch.getBase()) / 1000;
                            // The automatic stop mirrors the manual stop but leaves the hint text
                            // unchanged; the spinner stays until handler case 32, 31 or onError
                            // hides it.
                            if (time >= 115) {
                                timer.stop();
                                isRecord = false;
                                stopRecord();
                                progress_hecheng.setVisibility(View.VISIBLE);
                                bt_record.setVisibility(View.INVISIBLE);
                            }
                        }
                    });
                } else {
                    // Second press stops manually; time is computed before stopRecord, so onResult
                    // sees a non-zero time and skips its own stop-and-reset block unless the
                    // recording lasted under one second.
                    timer.stop();
                    time = (SystemClock.elapsedRealtime() - timer.getBase()) / 1000;
                    isRecord = false;
                    stopRecord();
                    progress_hecheng.setVisibility(View.VISIBLE);
                    bt_record.setVisibility(View.INVISIBLE);
                    tv_record_hint.setText("录音完成");
                }
                break;
            case R.id.bt_play:
                // With no player yet, one is created and falls through to load mp3File; with an
                // existing player the press only toggles pause and resume and breaks early.
                if (mediaPlayer == null) {
                    mediaPlayer = new MediaPlayer();
                } else {
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        bt_play.setBackgroundResource(R.drawable.click_play);
                        break;
                    } else if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                        mediaPlayer.start();
                        bt_play.setBackgroundResource(R.drawable.click_stop);
                        break;
                    }
                }
                // Loads the current mp3File from scratch; this relies on handler case 32 having
                // set it, which is also when bt_play is made visible.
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
                // Any exception from setDataSource or prepare leaves prepared false, so the player
                // is released and nulled and the next press starts over with a fresh one.
                if (!prepared) {
                    mediaPlayer.release();
                    mediaPlayer = null;
                    bt_play.setBackgroundResource(R.drawable.click_play);
                    break;
                }
                mediaPlayer.start();
                bt_play.setBackgroundResource(R.drawable.click_stop);
                // Playback that reaches its end releases the player and nulls the field, so the
                // next press reloads the file rather than resuming.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mediaPlayer.stop();
                        mediaPlayer.release();
                        mediaPlayer = null;
                        bt_play.setBackgroundResource(R.drawable.click_play);
                    }
                });
                break;
            // Returns the recorder to its idle state: the player is released, buttons, timer,
            // score and hint are reset, time goes back to 0 and the recorded file is deleted. The
            // same sequence appears after a voice send, in onError and in handler case 31.
            case R.id.bt_reset:
                // The snackbar shown for low scores in handler case 32 is only used when mReadType
                // is "1", so only then is it hidden again.
                if ("1".equals(mReadType)){
                    snackbar_rl.setVisibility(View.GONE);
                }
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
                my_score.setText("0");
                score_ll.setVisibility(View.GONE);
                tv_record_hint.setText("点击开始录音");
                time = 0;
                if (mp3File != null) {
                    FileManager.delete(mp3File);
                    mp3File = null;
                }
                break;
            case R.id.comment_info_rl:
                Intent intent = new Intent(mAct, StudentReplyList.class);
                // The talk id is passed under "talk_id", the key StudentReplyList reads it by.
                intent.putExtra("talk_id", talk_id);
                mAct.startActivity(intent);
                break;
        }
    }
    /**
     * Shows or hides the microphone panel; in both cases the text field stays hidden, and message
     * 17 or 16 is posted to the host for the shown or hidden state respectively.
     */
    private void setLuYin(boolean b) {
        if (b) {
            show_mic_reply.setVisibility(View.VISIBLE);
            et_reply.setVisibility(View.GONE);
            mainHandler.sendEmptyMessage(17);
            rl_mic.setVisibility(View.VISIBLE);
            isLuYin = true;
        } else {
            mainHandler.sendEmptyMessage(16);
            show_mic_reply.setVisibility(View.VISIBLE);
            et_reply.setVisibility(View.GONE);
            rl_mic.setVisibility(View.GONE);
            isLuYin = false;
        }
    }
    /**
     * Toggles between text entry and the microphone panel, using isMusic to tell which one is
     * currently showing.
     */
    private void addMusic() {
        if (!isMusic) {
            keybroadShow(true);
            mainHandler.sendEmptyMessage(17);
        } else {
            keybroadShow(false);
            mainHandler.sendEmptyMessage(16);
        }
    }
    /**
     * With true, switches to text entry and opens the keyboard on et_reply (mainHandler receives
     * 16 from setmusic, then 17). With false, closes the keyboard and posts 16, then switches back
     * to the microphone panel.
     */
    public void keybroadShow(boolean b) {
        if (b) {
                setmusic(false);
                mainHandler.sendEmptyMessage(17);
                Tools.keyboardControl(true, mAct, et_reply);
                et_reply.setFocusableInTouchMode(true);
                et_reply.requestFocus();
        } else {
            Tools.keyboardControl(false, mAct, et_reply);
            mainHandler.sendEmptyMessage(16);
            // The switch to the microphone panel runs 500 ms later on a Handler bound to the
            // calling thread, not immediately after the keyboard is closed.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setmusic(true);
                }
            }, 500);
        }
    }
    /**
     * true shows the microphone controls and hides the text field; false does the opposite. Both
     * isLuYin and isMusic are updated here so they stay opposite to each other.
     */
    public void setmusic(boolean b) {
        if (b) {
            rl_mic.setVisibility(View.VISIBLE);
            show_mic_reply.setVisibility(View.VISIBLE);
            et_reply.setVisibility(View.GONE);
            mainHandler.sendEmptyMessage(17);
            isLuYin = true;
            isMusic = false;
        } else {
            mainHandler.sendEmptyMessage(16);
            rl_mic.setVisibility(View.GONE);
            show_mic_reply.setVisibility(View.GONE);
            et_reply.setVisibility(View.VISIBLE);
            isLuYin = false;
            isMusic = true;
        }
    }
    /**
     * Separate unsent drafts for teacher replies and student replies; both start null, which
     * TextView.setText displays as empty.
     */
    private String replyTeacherText;
    private String replyStudentText;
    /**
     * Switches the reply target without ids: the current text is stored as the draft of the old
     * target (this.isReplyTeacher, before it is overwritten at the end), the new target's draft is
     * loaded, and the hint and label are updated.
     */
    public void show(String whoReplyed,boolean isReplyTeacher){
        // When the text field is visible the keyboard is also closed and message 16 posted;
        // otherwise only text and labels change.
        if (et_reply.getVisibility() == View.VISIBLE) {
            if(this.isReplyTeacher){
                replyTeacherText = et_reply.getText().toString();
            }else {
                replyStudentText = et_reply.getText().toString();
            }
            et_reply.setText(isReplyTeacher ? replyTeacherText : replyStudentText);
            et_reply.setHint("回复:" + whoReplyed);
            reply_who.setText("回复:"+whoReplyed);
            hideKeyBord();
            mainHandler.sendEmptyMessage(16);
        } else {
            reply_who.setText("回复:"+whoReplyed);
            et_reply.setHint("回复:" + whoReplyed);
            if(this.isReplyTeacher){
                replyTeacherText = et_reply.getText().toString();
            }else {
                replyStudentText = et_reply.getText().toString();
            }
            et_reply.setText(isReplyTeacher ? replyTeacherText : replyStudentText);
        }
        // Clearing the ids means a following student-reply send carries empty reply_id and
        // parent_id until Show supplies new ones.
        use_id = "";
        comment_id = "";
        this.isReplyTeacher = isReplyTeacher;
    }

    /**
     * Releases any player when the view leaves the window, so no MediaPlayer outlives the view.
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

    /**
     * Closes the keyboard only when the text field is the visible input.
     */
    public void hideKeyBord(){
        if (et_reply.getVisibility() == View.VISIBLE) {
            Tools.keyboardControl(false, mAct, et_reply);
        }
    }
    /**
     * Ids of the student being replied to and of the parent comment; they are sent as reply_id and
     * parent_id only when isReplyTeacher is false.
     */
    private String use_id = "";
    private String comment_id;
    private boolean isReplyTeacher = true;
    /**
     * Sets a reply target with ids. The text field is swapped to the other draft only when the
     * target type changes between teacher and student; unlike show, the current text is not saved
     * into a draft first. A visible text field gets the keyboard, and otherwise the microphone
     * panel is shown.
     */
    public void Show(String name, String use_id, String comment_id,boolean isReplyTeacher) {
        mainHandler.sendEmptyMessage(17);
        if (et_reply.getVisibility() == View.VISIBLE) {
            et_reply.setHint("回复:" + name);
            reply_who.setText("回复:"+name);
            if(this.isReplyTeacher&&!isReplyTeacher){
                et_reply.setText("".equals(replyStudentText) ? "" : replyStudentText);
                mainHandler.sendEmptyMessage(17);
            }else if(!this.isReplyTeacher&&isReplyTeacher){
                et_reply.setText("".equals(replyTeacherText) ? "" : replyTeacherText);
                mainHandler.sendEmptyMessage(16);
            }
            keybroadShow(true);
        } else {
            reply_who.setText("回复:"+name);
            et_reply.setHint("回复:" + name);
            if(this.isReplyTeacher&&!isReplyTeacher){
                et_reply.setText("".equals(replyStudentText) ? "" : replyStudentText);
            }else if(!this.isReplyTeacher&&isReplyTeacher){
                et_reply.setText("".equals(replyTeacherText) ? "" : replyTeacherText);
            }
            rl_mic.setVisibility(View.VISIBLE);
            isLuYin = true;
        }
        // The new target is stored last because the draft checks above compare it with the
        // previous isReplyTeacher.
        this.use_id = use_id;
        this.comment_id = comment_id;
        this.isReplyTeacher = isReplyTeacher;
    }
    /**
     * Reference text passed to startEvaluating; it keeps its previous value whenever setLrcText
     * receives nothing usable.
     */
    private String lrcText = "helloWorld";
    /**
     * Ignores null, the empty string and the literal text "null", so a missing value from parsed
     * data cannot replace the reference text.
     */
    public void setLrcText(String lrc){
        if (lrc != null && !"".equals(lrc) && !"null".equals(lrc)) {
            this.lrcText = lrc;
        }
    }
    /**
     * Decimal score string parsed from the evaluator XML in onResult; score is derived from it.
     */
    private String resultPar;
    /**
     * Sends the reply after three gates: some content, a logged-in user (an empty userInfo opens
     * UserLogin instead), then either the voice or the text upload. The progress bar replaces the
     * send button until a callback restores it.
     */
    private void doSendMsg() {

        // Content means non-empty text or a recorded file; either one is enough to proceed.
        if ("".equals(et_reply.getText().toString()) && mp3File == null) {
            Toast.makeText(mAct, "您还没有输入任何内容", Toast.LENGTH_SHORT).show();
        } else {
            if (LoginManager.userInfo.size() == 0) {
                Intent intent2 = new Intent(mAct, UserLogin.class);
                mAct.startActivity(intent2);
            } else {
                send_progressBar.setVisibility(View.VISIBLE);
                btn_reply.setVisibility(View.GONE);
                // A recorded file takes precedence, so any typed text stays in et_reply and is not
                // sent with the voice reply.
                if ((mp3File != null) && !("".equals(mp3File))) {
                    // Voice upload: auth, talk_id, mp3_time (seconds in time) and score go in the
                    // query string, and reply_id/parent_id are added only for student replies. For
                    // example, a 12-second teacher reply scoring 74 sends mp3_time=12 and score=74
                    // with the file in the "mp3" part.
                    Ion.with(
                            mAct).load(
                            "https://api.reading.example/nce4talk/commit1" + "?auth="
                                    + LoginManager.userInfo.get("auth_code") + "&talk_id="
                                    + talk_id + "&mp3_time=" + time
                                    + (isReplyTeacher ? "" : ("&reply_id=" + use_id + "&parent_id=" + comment_id))
                                    + "&score=" + score)
                            .setMultipartFile("mp3", mp3File)
                            .asJsonObject()
                            .setCallback(new FutureCallback<JsonObject>() {
                                @Override
                                public void onCompleted(Exception e, JsonObject result) {
                                    if (e != null) {
                                        Toast.makeText(mAct, "发表失败，请稍后重试", Toast.LENGTH_SHORT).show();
                                        send_progressBar.setVisibility(View.GONE);
                                        btn_reply.setVisibility(View.VISIBLE);
                                    } else {
                                        // Ion reports network or parse failures through e; only
                                        // after that check is result's "code" read.
                                        int code = result.get("code").getAsInt();
                                        if (200 == code) {
                                            ArrayList<Map<String, String>> arr = StringManager.getListMapByJson(result.toString());
                                            if (arr.size() > 0) {
                                                String msg = arr.get(0).get("msg");
                                                ArrayList<Map<String, String>> returnMsg = StringManager.getListMapByJson(msg);
                                                if (returnMsg.size() > 0) {
                                                    Map<String, String> map = returnMsg.get(0);
                                                    // The "msg" field is itself parsed as JSON. Teacher
                                                    // replies whose result carries daycount and total go
                                                    // to the host as message 20, and student replies
                                                    // carrying a comment go as message 12 with old_id
                                                    // set to the comment being answered.
                                                    if (isReplyTeacher && map.containsKey("daycount") && map.containsKey("total")) {
                                                        // The score is copied into the map before score is
                                                        // reset to 0 below, so the host receives the value
                                                        // that was uploaded.
                                                        map.put("score",score+"");
                                                        Message msg2 = mainHandler.obtainMessage();
                                                        msg2.what = 20;
                                                        msg2.obj = map;
                                                        msg2.sendToTarget();
                                                    } else {
                                                        if (!isReplyTeacher && map.containsKey("comment")) {
                                                            map.put("old_id", comment_id);
                                                            Message msg2 = mainHandler.obtainMessage();
                                                            msg2.what = 12;
                                                            msg2.obj = map;
                                                            msg2.sendToTarget();
                                                        }
                                                    }
                                                    // Clearing score keeps a later upload without a
                                                    // fresh evaluation from reusing this score.
                                                    score = 0;
                                                    if (isReplyTeacher) {
                                                        Message msg_fresh = mainHandler.obtainMessage();
                                                        msg_fresh.what = 9;
                                                        msg_fresh.sendToTarget();
                                                    }
                                                    send_progressBar.setVisibility(View.GONE);
                                                    btn_reply.setVisibility(View.VISIBLE);
                                                    if ("1".equals(mReadType)){
                                                        snackbar_rl.setVisibility(View.GONE);
                                                    }
                                                    Tools.keyboardControl(false, mAct, et_reply);
                                                    rl_mic.setVisibility(View.GONE);
                                                    isLuYin = false;
                                                }
                                            }
                                            // Whatever the nested result held, a 200 response
                                            // always resets the recorder and deletes the uploaded
                                            // file, as the reset button does.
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
                                            my_score.setText("0");
                                            score_ll.setVisibility(View.GONE);
                                            tv_record_hint.setText("点击开始录音");
                                            time = 0;
                                            if (mp3File != null) {
                                                FileManager.delete(mp3File);
                                            }
                                            mp3File = null;
                                        } else {
                                            ArrayList<Map<String, String>> arr = StringManager.getListMapByJson(result.toString());
                                            if (arr.size() > 0) {
                                                String msg = arr.get(0).get("msg");
                                                Toast.makeText(mAct, msg, Toast.LENGTH_SHORT).show();
                                            }
                                            send_progressBar.setVisibility(View.GONE);
                                            btn_reply.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }
                            });
                } else {
                    // The text path runs only with non-empty text; the earlier gate already
                    // guaranteed text is present when no file exists.
                    if (!("".equals(et_reply.getText().toString()))) {
                        // LinkedHashMap keeps the form fields in insertion order: auth, talk_id,
                        // the optional reply ids, then text. Text replies carry no score or
                        // mp3_time.
                        LinkedHashMap<String, String> m = new LinkedHashMap<String, String>();
                        m.put("auth", LoginManager.userInfo.get("auth_code"));
                        m.put("talk_id", talk_id);
                        if (!isReplyTeacher) {
                            m.put("reply_id", use_id);
                            m.put("parent_id", comment_id);
                        }
                        m.put("text", et_reply.getText().toString());
                        ReqInternet.doPost("https://api.reading.example/nce4talk/commit1", m, new ReqInternet.InternetCallback() {
                            @Override
                            public void loaded(int flag, String url, Object returnObj) {
                                ArrayList<Map<String, String>> data;
                                // flag values above 1 are handled as a received response; anything
                                // else is treated as a failure and shows the response's msg or a
                                // generic toast.
                                if (flag > 1) {
                                    data = StringManager.getListMapByJson(returnObj);
                                    if (data.size() > 0) {
                                        if (Integer.parseInt(data.get(0).get("code")) == 200) {
                                            et_reply.setText("");
                                            Toast.makeText(mAct, "上传成功", Toast.LENGTH_SHORT).show();
                                            String msg1 = data.get(0).get("msg");
                                            ArrayList<Map<String, String>> listMapByJson = StringManager.getListMapByJson(msg1);
                                            if (listMapByJson.size() > 0) {
                                                Map<String, String> map = listMapByJson.get(0);
                                                if (!isReplyTeacher && map.containsKey("comment")) {
                                                    map.put("old_id", comment_id);
                                                    Message msg2 = mainHandler.obtainMessage();
                                                    msg2.what = 12;
                                                    msg2.obj = map;
                                                    msg2.sendToTarget();
                                                }
                                            }
                                            if (isReplyTeacher) {
                                                Message msg = mainHandler.obtainMessage();
                                                msg.what = 9;
                                                msg.sendToTarget();
                                            }
                                            // After a successful send only the draft for the
                                            // current target is cleared, so the other target's
                                            // draft survives.
                                            if (isReplyTeacher){
                                                replyTeacherText = "";
                                            }else {
                                                replyStudentText = "";
                                            }
                                        } else {
                                            Toast.makeText(mAct, data.get(0).get("msg"), Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        Toast.makeText(mAct, returnObj.toString(), Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    data = StringManager.getListMapByJson(returnObj);
                                    if (data.size() > 0) {
                                        Toast.makeText(mAct, data.get(0).get("msg"), Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(mAct, "上传失败", Toast.LENGTH_SHORT).show();
                                    }
                                }
                                // Runs for every outcome: the send button returns, the keyboard
                                // closes and the view switches to the text-entry state flags
                                // (isLuYin false, isMusic true).
                                send_progressBar.setVisibility(View.GONE);
                                btn_reply.setVisibility(View.VISIBLE);
                                Tools.keyboardControl(false, mAct, et_reply);
                                rl_mic.setVisibility(View.GONE);
                                isLuYin = false;
                                isMusic = true;
                            }
                        });
                    }
                }
            }
        }
    }
    private SpeechEvaluator mSpeechEvaluator;
    /**
     * Receives the evaluation outcome; all of its callbacks update views directly.
     */
    private EvaluatorListener mEvaluatorListener = new EvaluatorListener() {
        @Override
        public void onResult(EvaluatorResult result, boolean isLast) {
            // Only the final result is used; its XML string is kept in mLastResult.
            if (isLast) {
                StringBuilder resultBuffer = new StringBuilder();
                resultBuffer.append(result.getResultString());
                if (!TextUtils.isEmpty(resultBuffer)) {
                    System.out.println(resultBuffer.toString());
                }
                mLastResult = resultBuffer.toString();
                if (!TextUtils.isEmpty(mLastResult)) {
                    XmlResultParser resultParser = new XmlResultParser();
                    resultPar =  resultParser.parse(mLastResult).toString();
                    // The parsed value is scaled by 20 and truncated; for example a parsed "3.7"
                    // gives (int)(3.7f * 20), which is 74.
                    score = (int)(Float.parseFloat(resultPar)*20);
                    // time is still 0 when the evaluation ended without the tick or button stop
                    // paths (or under one second), so recording is stopped and the completed state
                    // shown here.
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
                    /**
                     * 后台生成mp3文件
                     */
                    handler.sendEmptyMessage(30);
                } else {
                    // An empty result still posts 30, so the audio is converted whether or not a
                    // score was produced; score then keeps its previous value.
                    handler.sendEmptyMessage(30);
                }
            }
        }
        @Override
        public void onError(SpeechError error) {
            // A failed evaluation shows a toast and performs the same full reset as the reset
            // button, deleting any previous mp3File.
            Toast.makeText(mAct, "网络异常请重试", Toast.LENGTH_SHORT).show();
            progress_hecheng.setVisibility(View.GONE);
            bt_record.setVisibility(View.VISIBLE);
            bt_record.setBackgroundResource(R.drawable.click_luyin);
            isRecord = false;
            bt_play.setVisibility(View.GONE);
            reset_ll.setVisibility(View.GONE);
            timer.setBase(SystemClock.elapsedRealtime());
            timer.stop();
            my_score.setText("0");
            score_ll.setVisibility(View.GONE);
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
        @Override
        public void onEvent(int eventType, int value1, int value2, Bundle obj) {
        }
    };
    private String result_level;
    private String category;
    private static final String PREFER_NAME = "ise_settings";
    private String language;
    private String mLastResult;
    /**
     * Recording length in whole seconds; it is sent as mp3_time, and 0 marks that no stop path has
     * measured the current recording.
     */
    private long time = 0;
    /**
     * Posts message 13 to the host, then applies the evaluator parameters before starting, since
     * startEvaluating uses whatever parameters are set at that moment.
     */
    public void startRecord() {
        Message message = mainHandler.obtainMessage();
        message.what = 13;
        message.sendToTarget();
        setParams();
        mSpeechEvaluator.startEvaluating(lrcText, null, mEvaluatorListener);
        timeStart = System.currentTimeMillis();
        if (null == mSpeechEvaluator) {
        }
    }
    /**
     * Reads evaluator settings from the private "ise_settings" preferences, falling back to the
     * defaults shown when a key is missing. language and category are kept in fields because
     * handler case 30 passes them to combineRecord.
     */
    private void setParams() {
        SharedPreferences mSharedPreferences = this.mAct.getSharedPreferences(PREFER_NAME, Activity.MODE_PRIVATE);
        language = mSharedPreferences.getString("language", "en_us");
        category = mSharedPreferences.getString("category", "read_sentence");
        result_level = mSharedPreferences.getString("result_level", "plain");
        String vad_bos = mSharedPreferences.getString("vad_bos", "120000");
        String vad_eos = mSharedPreferences.getString("vad_eos", "120000");
        String speech_timeout = mSharedPreferences.getString("speech_timeout", "-1");
        mSpeechEvaluator.setParameter("language", language);
        mSpeechEvaluator.setParameter("category", category);
        mSpeechEvaluator.setParameter("text_encoding", "utf-8");
        mSpeechEvaluator.setParameter("vad_bos", vad_bos);
        mSpeechEvaluator.setParameter("vad_eos", vad_eos);
        mSpeechEvaluator.setParameter("speech_timeout", speech_timeout);
        mSpeechEvaluator.setParameter("result_level", result_level);
        // The raw audio path is built from language and category under the MR_MP3/ oral directory,
        // the same directory name and values later given to combineRecord.
        String saveFilePath = FileManager.getOralDir("MR_MP3/") + "/luyin/"
                + language + "_" + category + "_morningread.pcm";
        mSpeechEvaluator.setParameter("ise_audio_path", saveFilePath);
    }
    /**
     * Only requests the stop; the score and the conversion to mp3 follow asynchronously through
     * the listener's onResult or onError.
     */
    public void stopRecord() {
        timeEnd = System.currentTimeMillis();
        mSpeechEvaluator.stopEvaluating();
    }
    /**
     * Evaluation score from onResult, shown in case 32 and uploaded with a voice reply; reset to 0
     * after a successful voice send.
     */
    private int score = 0;
    /**
     * Wall-clock bounds of the last recording, set in startRecord and stopRecord.
     */
    private long timeStart = 0;
    private long timeEnd = 0;
    /**
     * Private handler for the audio conversion steps, created on the thread that constructs the
     * view. Case 30 starts the conversion and passes this handler along; 31, 32 and 34 handle its
     * outcomes.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 30:
                    // The returned file becomes mp3File, which play, reset and send all use, once
                    // case 32 reports it saved.
                    savingMp3File = ToolsMedia.combineRecord("MR_MP3/", lameUtil, handler, language, category);
                    break;
                // Saving failed: the toast appends msg.obj, and the recorder gets the same full
                // reset as the reset button.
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
                    my_score.setText("0");
                    score_ll.setVisibility(View.GONE);
                    tv_record_hint.setText("点击开始录音");
                    time = 0;
                    if (mp3File != null) {
                        FileManager.delete(mp3File);
                        mp3File = null;
                    }

                    break;
                // Saving succeeded: the saved file becomes mp3File and the play and reset controls
                // appear. The score is shown only for teacher replies and hidden for student
                // replies.
                case 32:
                    mp3File = savingMp3File;

                    bt_play.setVisibility(View.VISIBLE);
                    reset_ll.setVisibility(View.VISIBLE);
                    my_score.setVisibility(View.VISIBLE);
                    progress_hecheng.setVisibility(View.GONE);
                    bt_record.setVisibility(View.INVISIBLE);
                    bt_play.setBackgroundResource(R.drawable.click_play);
                    bt_play.setVisibility(View.VISIBLE);
                    if (isReplyTeacher){
                        // A score under 60 shows the snackbar only when mReadType is "1"; for
                        // example 59 shows it and 60 does not.
                        if (score<60&&"1".equals(mReadType)) {
                            snackbar_rl.setVisibility(View.VISIBLE);
                        }
                        score_ll.setVisibility(View.VISIBLE);
                        my_score.setText(score + "");
                        // getBgScore maps the score to a row of ReadData's scoreBg table, whose
                        // first entry is a text color and second a background resource.
                        int bgScore = ToolsMedia.getBgScore(score + "");
                        my_score.setTextColor(mAct.getResources().getColor(ReadData.getInstance().scoreBg[bgScore][0]));
                        my_score.setBackgroundResource(ReadData.getInstance().scoreBg[bgScore][1]);
                    }else {
                        my_score.setVisibility(View.GONE);
                    }
                    break;
                // Only a toast is shown here; the rest of the view is left unchanged.
                case 34:
                    Toast.makeText(mAct, "录音失败，请重试", Toast.LENGTH_SHORT).show();
                    break;
            }
        }

    };


}
