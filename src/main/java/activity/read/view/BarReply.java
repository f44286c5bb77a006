/*
 * A reply bar for a morning-read talk that sends either typed text or a recorded voice clip, which
 * is scored by a speech evaluator. The host first calls initView, which supplies the Activity, the
 * talk id and a Handler; the host Handler then gets numbered messages on mode switches, recording
 * starts and successful sends. A recording runs from bt_record through startRecord, the
 * evaluator's onResult, the internal handler and combineRecord's worker thread, which turns the
 * evaluator's PCM file into an mp3. The mp3 reaches mp3File through MSG_TEXT_ORAL_SAVE_FINISH, and
 * doSendMsg then uploads the clip or the text. The reply target in isReplyTeacher, use_id and
 * comment_id, together with score, time and mp3File, is shared state read by every one of these
 * steps.
 */
package activity.read.view;

import activity.my.UserLogin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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
import core.module.ReqInternet;
import core.module.StringManager;
import core.module.XmlResultParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import other.FileManager;

/**
 * Description：早读 回复框
 */

public class BarReply extends LinearLayout implements View.OnClickListener{
    /**
     * LayoutInflater.inflate with a non-null root attaches the layout and returns that root, so
     * this holds the bar itself, and show() and hide() toggle the whole bar.
     */
    private View mView = null;
    /**
     * Set only by initView. Toasts, the keyboard calls, the evaluator and the preference reads all
     * use it, so initView must run before any click or recording.
     */
    private Activity mAct = null;
    /**输入框是否显示*/
    private boolean isMusic = false;
    /**标记录音图标状态*/
    public boolean isLuYin = false;
    /**是否处于录音状态*/
    private boolean isRecord = false;
    /**是否回复老师（标记）*/
    private boolean isReplyTeacher = true;

    /*****录音相关*****/
    private  SpeechEvaluator mSpeechEvaluator;
    /**
     * Preference file that setParams reads the evaluator settings from; every key falls back to a
     * default there.
     */
    private static final String PREFER_NAME = "ise_settings";
    /*****录音相关*****/
    private  LameUtil lameUtil;
    /**
     * Null whenever no playback session exists. bt_play creates it lazily, and completion,
     * bt_reset, a successful voice send and detaching from the window each release it and set it
     * back to null.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Non-null only after an encode succeeds. doSendMsg uploads the clip whenever it is set and
     * ignores the typed text in that case.
     */
    private File mp3File;
    /**
     * Talk id given to initView; it is sent with every text or voice reply.
     */
    private String talk_id;
    private String mLastResult;
    /**
     * Id of the student being replied to. Show sets it, and show(name, ...) clears it; it is sent
     * as reply_id only when isReplyTeacher is false.
     */
    private String use_id="";
    private String comment_id;
    /**
     * language and category are read from preferences in setParams. They build both the
     * evaluator's ise_audio_path and the input path in combineRecord, so the two paths match only
     * if setParams has run during startRecord first.
     */
    private String language;
    private String category;
    /**评分函数所需变量*/
    private long timeStart = 0;
    private long timeEnd = 0;
    private  String resultPar;
    /**
     * Evaluator score scaled by 20 in onResult. It is sent with voice uploads, shown for teacher
     * replies, and set back to 0 after a successful voice send.
     */
    private int score=0;
    private String  result_level;
    /**
     * eval评分结果监听类。
     */
    private EvaluatorListener mEvaluatorListener = new EvaluatorListener() {
        @Override
        public void onResult(EvaluatorResult result, boolean isLast) {

            // Only the final chunk is used; earlier partial results are ignored.
            if (isLast)
            {
                StringBuilder builder = new StringBuilder();
                builder.append(result.getResultString());
                if (!TextUtils.isEmpty(builder)) {
                    System.out.println(builder.toString());
                }
                // Kept in mLastResult; an empty string here means the evaluator returned no result
                // to score.
                mLastResult = builder.toString();
                if(!TextUtils.isEmpty(mLastResult)){
                    XmlResultParser resultParser = new XmlResultParser();
                    // XmlResultParser turns the XML result into an object whose toString is the
                    // numeric total as text.
                    resultPar = resultParser.parse(mLastResult).toString();

                    // The parsed total is multiplied by 20 and truncated. For example, "4.2"
                    // becomes 84.0 and then 84, and "2.49" becomes 49.8 and then 49.
                    score = (int) (Float.parseFloat(resultPar) *20) ;
                    // time is still 0 only when no whole second has been counted, through a tick
                    // or the stop button, before the result arrived. In that case the timer is
                    // stopped here and the panel is switched to the finished state directly.
                    if(time==0){
                        timer.stop();
                        time = (SystemClock.elapsedRealtime()-timer.getBase())/1000;
                        isRecord=false;
                        stopRecord();
                        bt_record.setVisibility(View.INVISIBLE);
                        bt_play.setVisibility(View.VISIBLE);
                        progress_hecheng.setVisibility(View.GONE);
                        tv_record_hint.setText("录音完成");


                    }
                    // Both outcomes lead to saveRecord in the internal handler. With an empty
                    // result the clip is still saved, but score keeps whatever value it had
                    // before.
                    handler.sendEmptyMessage(MSG_TEXT_ORAL_REC_FINISH);
                }else{
                    handler.sendEmptyMessage(MSG_TEXT_ORAL_REC_MP3);
                }

            }
        }

        @Override
        public void onError(SpeechError arg0) {
            // Every evaluator error, network or otherwise, gets the same toast and a full reset of
            // the recording panel.
            Toast.makeText(mAct,"网络异常请重试",Toast.LENGTH_SHORT).show();
            progress_hecheng.setVisibility(View.GONE);
            bt_record.setVisibility(View.VISIBLE);
            bt_record.setBackgroundResource(R.drawable.morningread_barreply_luyin);
            isRecord=false;
            bt_play.setVisibility(View.GONE);
            bt_reset.setVisibility(View.GONE);
            // Setting the base to now makes the chronometer read 00:00 again before it is stopped.
            timer.setBase(SystemClock.elapsedRealtime());
            timer.stop();
            my_score.setText("0");
            my_score.setVisibility(View.GONE);
            tv_record_hint.setText("点击开始录音");
            time = 0;
            // A clip saved earlier is deleted, so after an error nothing can be played or
            // uploaded.
            if (mp3File != null) {
                FileManager.delete(mp3File);
                mp3File = null;
            }
        }

        @Override
        public void onBeginOfSpeech() {
            // 此回调表示：sdk内部录音机已经准备好了，用户可以开始语音输入

        }

        @Override
        public void onEndOfSpeech() {
            // 此回调表示：检测到了语音的尾端点，已经进入识别过程，不再接受语音输入

        }

        @Override
        public void onVolumeChanged(int arg0) {

        }

        @Override
        public void onEvent(int arg0, int arg1, int arg2, Bundle arg3) {

        }
    };

    /*****首页需要的信息*****/
    /**第一个输入框互动 回复框*/
    private ImageButton is_show_editText;
    /**回复老师或同学输入框*/
    private EditText et_reply;
    /**录音选择器*/
    private LinearLayout show_mic_reply;
    /**
     * Container around btn_reply; no code here reads it after the lookup.
     */
    private RelativeLayout btn_reply_re;
    private Button btn_reply;
    /**
     * Public so the host can read or change the mic panel; Show, setLuYin, setmusic and the send
     * callbacks toggle it together with isLuYin.
     */
    public RelativeLayout rl_mic;
    /*****录音界面需要的参数*****/
    private TextView tv_record_hint;
    /**计时器*/
    private Chronometer timer;
    private ImageButton bt_record;
    private Button bt_reset;
    private ImageButton bt_play;
    private TextView my_score;
    private TextView reply_who;
    /**
     * Spinner shown from the moment recording stops until the mp3 is saved or fails.
     */
    private ProgressBar progress_hecheng;
    private ProgressBar send_progressBar;
    /**
     * replyTeacherText and replyStudentText hold separate drafts, so switching targets puts back
     * the text that was being typed for that target.
     */
    private String replyTeacherText;
    private String replyStudentText;
    private RelativeLayout snackbar_rl;
    private ImageView cancel_iv;
    /**
     * Read type from initView; only the value "1" enables the low-score snackbar and the places
     * that hide it.
     */
    private String mReadType;

    /**录音成功标记*/
    public static final int MSG_TEXT_ORAL_REC_FINISH = 52;
    /**录音失败标记*/
    public static final int  MSG_TEXT_ORAL_REC_FAILED= 53;
    /**录音成功标记--运用MP3*/
    public static final int  MSG_TEXT_ORAL_REC_MP3 = 60;
    /**存储录音失败标记*/
    public static final int MSG_TEXT_ORAL_SAVE_FAILED =51;
    /**存储录音成功标记*/
    public static final int MSG_TEXT_ORAL_SAVE_FINISH = 55;
    /**录音工作目录*/
    public static File fBaseDir;
    /**分数数组*/
    public static List<Integer> listScore=new ArrayList<>();
    /**
     * Recording length in whole seconds. It is sent as mp3_time and set back to 0 by every reset
     * path.
     */
    private long time=0;
    /**
     * Reference text the evaluator scores against; setLrcText replaces it, and this default is
     * used until then.
     */
    private String lrcText = "goodmorning";
    /**
     * Inflates the layout into this bar and looks up the child views. Only cancel_iv gets a click
     * listener here; the other listeners are set in initView because their handlers need mAct and
     * mainHandler. The bar starts hidden.
     */
    public BarReply(Context context, AttributeSet attrs){
        super(context,attrs);
        mView = LayoutInflater.from(context).inflate(R.layout.view_bar_reply,this);
        is_show_editText= (ImageButton)mView.findViewById(R.id.is_show_editText);
        et_reply = (EditText)mView.findViewById(R.id.et_reply);
        et_reply.setHint("回复：老师");
        show_mic_reply = (LinearLayout) mView.findViewById(R.id.show_mic_reply);
        btn_reply_re = (RelativeLayout) mView.findViewById(R.id.btn_reply_re);
        btn_reply = (Button) mView.findViewById(R.id.btn_reply);
        rl_mic = (RelativeLayout) mView.findViewById(R.id.rl_mic);
        /*****录音界面需要的参数*****/
        tv_record_hint = (TextView) mView.findViewById(R.id.tv_record_hint);
        timer =(Chronometer) mView.findViewById(R.id.timer);
        bt_record = (ImageButton)mView.findViewById(R.id.bt_record);
        bt_reset = (Button)mView.findViewById(R.id.bt_reset);
        bt_play = (ImageButton)mView.findViewById(R.id.bt_play);
        my_score = (TextView)mView.findViewById(R.id.my_score);
        reply_who = (TextView)mView.findViewById(R.id.reply_who);
        progress_hecheng = (ProgressBar)mView.findViewById(R.id.progress_hecheng);
        // findViewById on this finds the same view as on mView, because mView is this bar.
        send_progressBar = (ProgressBar) findViewById(R.id.send_progressBar);
        isReplyTeacher = true;
        snackbar_rl = (RelativeLayout) mView.findViewById(R.id.snackbar_rl);
        cancel_iv = (ImageView) mView.findViewById(R.id.cancel_iv);
        cancel_iv.setOnClickListener(this);
        hide();
    }

    /**
     * 回复悬浮框显示(回复老师或者回复其他人)
     * @param name  给回复对象显示
     * @param isReplyTeacher  回复对象的身份
     */
    public void show(String name,boolean isReplyTeacher){
        // When the text field is visible, the current text is saved as the draft of the old target
        // and the keyboard is closed; otherwise the drafts are swapped in the same way without
        // touching the keyboard.
        if(et_reply.getVisibility()==View.VISIBLE){
            if(this.isReplyTeacher){
                replyTeacherText = et_reply.getText().toString();
            }else{
                replyStudentText = et_reply.getText().toString();
            }
            // The current text is first saved as the draft of whichever target was active. Then
            // the draft of the new target is put back.
            et_reply.setText(isReplyTeacher?replyTeacherText:replyStudentText);
            et_reply.setHint("回复:"+name);
            reply_who.setText("回复:"+name);
            hideKeyBord();
            // Message 14 goes to the host Handler each time this branch closes the keyboard.
            mainHandler.sendEmptyMessage(14);
        }else{
            reply_who.setText("回复:"+name);
            et_reply.setHint("回复:"+name);
            if(this.isReplyTeacher){
                replyTeacherText = et_reply.getText().toString();
            }else{
                replyStudentText = et_reply.getText().toString();
            }
            et_reply.setText(isReplyTeacher?replyTeacherText:replyStudentText);
        }
        // Both ids are cleared, so only Show can supply reply_id and parent_id for a later send.
        use_id="";
        comment_id="";
        // Assigned last because both branches above read the old target to decide which draft to
        // save.
        this.isReplyTeacher = isReplyTeacher;

    }

    /**
     * 回复悬浮框显示(回复学生)
     * @param name 给回复对象显示
     * @param use_id 回复对象Id
     * @param comment_id 回复对象点评Id
     * @param isReplyTeacher 回复对象的身份
     */
    public void Show(String name, String use_id, String comment_id,boolean isReplyTeacher) {
        // Message 13 goes to the host Handler on every call, and again below when switching from a
        // teacher target to a student target with the text field visible.
        mainHandler.sendEmptyMessage(13);
        if(et_reply.getVisibility()==View.VISIBLE){
            et_reply.setHint("回复:"+name);
            reply_who.setText("回复:"+name);
            // Drafts are swapped only when the target role changes; a new student after another
            // student keeps the text already in the field.
            if(this.isReplyTeacher&&!isReplyTeacher){
                et_reply.setText("".equals(replyStudentText)?"":replyStudentText);
                mainHandler.sendEmptyMessage(13);
            }else if(!this.isReplyTeacher&&isReplyTeacher){
                et_reply.setText("".equals(replyTeacherText)?"":replyTeacherText);
                mainHandler.sendEmptyMessage(14);
            }
            // With the text field visible, the keyboard is raised again; keybroadShow(true) also
            // switches the bar to text mode through setmusic(false).
            keybroadShow(true);
        }else{
            reply_who.setText("回复:"+name);
            et_reply.setHint("回复:"+name);
            if(this.isReplyTeacher&&!isReplyTeacher){
                et_reply.setText("".equals(replyStudentText)?"":replyStudentText);
            }else if(!this.isReplyTeacher&&isReplyTeacher){
                et_reply.setText("".equals(replyTeacherText)?"":replyTeacherText);
            }
            // With the text field hidden, the mic panel is opened instead, and isLuYin records
            // that it is open.
            rl_mic.setVisibility(View.VISIBLE);
            isLuYin=true;

        }
        // The ids are stored after the draft swap; doSendMsg reads them only when isReplyTeacher
        // is false.
        this.use_id=use_id;
        this.comment_id=comment_id;
        this.isReplyTeacher = isReplyTeacher;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Playback is released when the bar leaves the window, and the play icon is reset so a
        // later press starts a new session.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
            bt_play.setBackgroundResource(R.drawable.player_btn_play);
        }
    }

    /**
     * 隐藏键盘
     */
    public void hideKeyBord() {
        // The keyboard call runs only in text mode, when the text field is visible;
        // keyboardControl also sends message 14.
        if(et_reply.getVisibility()==View.VISIBLE){
            keyboardControl(false,mAct,et_reply);
        }
    }


    /**
     * 重初始化
     * @param activity
     * @param talk_id
     * @param handler
     */
    public void initView(Activity activity,String talk_id,Handler handler,String readType){

        // Must run before the bar is used. It supplies the Activity, the host Handler and the
        // talk, and registers the click listeners.
        this.mAct = activity;
        this.mainHandler = handler;
        this.talk_id = talk_id;
        is_show_editText.setOnClickListener(this);
        btn_reply.setOnClickListener(this);
        show_mic_reply.setOnClickListener(this);

        bt_record.setOnClickListener(this);
        bt_play.setOnClickListener(this);
        bt_reset.setOnClickListener(this);


        // A new encoder and evaluator are created on each call, replacing any that existed before.
        lameUtil = new LameUtil();
        // 使用SpeechEvaluator录音
        mSpeechEvaluator = SpeechEvaluator.createEvaluator(mAct, null);
        mReadType = readType;
    }

    @Override
    public void onClick(View v) {
        //录音相关

        switch (v.getId()){
            case R.id.is_show_editText:
                addMusic();
                break;
            case R.id.show_mic_reply:
                // Toggles the mic panel open or closed, based on isLuYin.
                setLuYin(isLuYin?false:true);
                break;

            case R.id.btn_reply:
                doSendMsg();
                break;
            case R.id.bt_record:
                // isRecord decides whether this press starts or stops a recording.
                if(!isRecord){//未录音-->开始录音
                    // The base is set to now so that elapsed time counts from this press.
                    timer.setBase(SystemClock.elapsedRealtime());
                    timer.start();
                    isRecord=true;
                    startRecord();
                    bt_record.setBackgroundResource(R.drawable.morningread_barreply_luyin_over);
                    tv_record_hint.setText("点击停止录音");
                    // A new tick listener replaces the old one on each start. It recomputes time
                    // every tick and stops recording on its own at 115 seconds; for example, a
                    // tick at base plus 115000 ms gives 115, which stops the timer and the
                    // evaluator.
                    timer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                        @Override
                        public void onChronometerTick(Chronometer chronometer) {
                            time = (SystemClock.elapsedRealtime()-chronometer.getBase())/1000;
                            if(time>=115){
                                timer.stop();
                                isRecord=false;
                                stopRecord();
                                progress_hecheng.setVisibility(View.VISIBLE);
                                bt_record.setVisibility(View.INVISIBLE);
                            }
                        }
                    });
                }else{//录音中 -->停止录音

                        timer.stop();
                        // Elapsed milliseconds divided by 1000 and truncated, so a 7.9 second
                        // recording is sent as mp3_time 7.
                        time = (SystemClock.elapsedRealtime()-timer.getBase())/1000;
                        isRecord=false;
                        // Stopping the evaluator leads to its final onResult, which continues the
                        // save chain; the spinner stays up until SAVE_FINISH or SAVE_FAILED.
                        stopRecord();
                        progress_hecheng.setVisibility(View.VISIBLE);
                        bt_record.setVisibility(View.INVISIBLE);
                        tv_record_hint.setText("录音完成");
                }


                break;
            case R.id.bt_play:
                // The first press creates the player and falls through to load and start the clip.
                // Later presses only pause or resume and return early, until completion or a
                // failed prepare sets the player back to null.
                if(mediaPlayer==null){
                    mediaPlayer = new MediaPlayer();
                }else{
                    if(mediaPlayer!=null&&mediaPlayer.isPlaying()){//正在播放-->暂停
                        mediaPlayer.pause();
                        bt_play.setBackgroundResource(R.drawable.player_btn_play);
                        return;
                    }else if(mediaPlayer!=null&&!mediaPlayer.isPlaying()){
                        mediaPlayer.start();
                        bt_play.setBackgroundResource(R.drawable.player_btn_pause);
                        return;
                    }
                }
                mediaPlayer.reset();
                boolean prepared = false;

                try {
                    // Loads mp3File, the clip set by SAVE_FINISH.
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
                // After a failed prepare the player is released and cleared, so the next press
                // builds a fresh one.
                if (!prepared) {
                    mediaPlayer.release();
                    mediaPlayer = null;
                    return;
                }
                mediaPlayer.start();
                bt_play.setBackgroundResource(R.drawable.player_btn_pause);
                // On completion the player is fully released, so replaying goes through the
                // create-and-prepare path again.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mediaPlayer.stop();
                        mediaPlayer.release();
                        mediaPlayer = null;
                        bt_play.setBackgroundResource(R.drawable.player_btn_play);
                    }
                });
                break;
            case R.id.bt_reset:
                // Reset stops playback, deletes the saved clip and returns every recording control
                // to its idle state, matching what onError and SAVE_FAILED do.
                if("1".equals(mReadType)){
                    snackbar_rl.setVisibility(GONE);
                }
                if(mediaPlayer!=null){
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                progress_hecheng.setVisibility(View.GONE);
                bt_record.setVisibility(View.VISIBLE);
                bt_record.setBackgroundResource(R.drawable.morningread_barreply_luyin);
                isRecord=false;
                bt_play.setVisibility(View.GONE);
                bt_reset.setVisibility(View.GONE);
                timer.setBase(SystemClock.elapsedRealtime());
                timer.stop();
                my_score.setText("0");
                my_score.setVisibility(View.GONE);
                tv_record_hint.setText("点击开始录音");
                time = 0;
                // After deletion, doSendMsg falls back to sending typed text.
                if (mp3File != null) {
                    FileManager.delete(mp3File);
                    mp3File = null;
                }
                break;
            case R.id.cancel_iv:
                if("1".equals(mReadType)){
                    snackbar_rl.setVisibility(GONE);
                }
                break;
        }
    }

    /**
     * 发送消息
     */
    private void doSendMsg() {

        // Nothing is sent when the text is empty and no clip exists.
        if("".equals(et_reply.getText().toString())&&mp3File==null){
            Toast.makeText(mAct,"您还没有输入任何内容",Toast.LENGTH_SHORT).show();
            return ;
        }else if (LoginManager.userInfo.size()==0){
            Intent intent =new Intent(mAct, UserLogin.class);
            mAct.startActivity(intent);
        }else{
            // The send button stays hidden until a callback puts it back, which blocks a second
            // send while one is in flight.
            send_progressBar.setVisibility(View.VISIBLE);
            btn_reply.setVisibility(View.GONE);
            // A saved clip takes priority, and the typed text is not sent with it.
            if(mp3File!=null&&!"".equals(mp3File)){
                // The parameters go in the query string and the mp3 as a multipart part. For
                // example, a teacher reply with time 7 and score 84 ends in
                // "&mp3_time=7&score=84", while a student reply adds reply_id and parent_id before
                // the score.
                Ion.with(mAct).load("https://api.nce-talk.example/nce4talk/commit1" +
                        "?auth="+LoginManager.userInfo.get("auth_code")+"&talk_id="+talk_id
                        +"&mp3_time="+time+(isReplyTeacher?"":"&reply_id="+use_id+"&parent_id="+comment_id)+"&score="+score)
                        .setMultipartFile("mp3",mp3File).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // A transport error only restores the send button; the clip and score are
                        // kept so the user can try again.
                        if (e != null) {
                            Toast.makeText(mAct,"发表失败，请稍后重试",Toast.LENGTH_SHORT).show();
                            send_progressBar.setVisibility(View.GONE);
                            btn_reply.setVisibility(View.VISIBLE);

                        } else {
                            // A response without a "code" field would fail here, because
                            // get("code") would return null.
                            int code = result.get("code").getAsInt();
                            if (200 == code) {
                                // The response is turned into maps, and its "msg" value is itself
                                // JSON that is parsed a second time to get the reply details.
                                ArrayList<Map<String,String>> listMapByJson = StringManager.getListMapByJson(result.toString());
                                if(listMapByJson.size()>0){
                                    String string = listMapByJson.get(0).get("msg");
                                    ArrayList<Map<String,String>> msg=StringManager.getListMapByJson(string);
                                    if(msg.size()>0){
                                        Map<String,String> map = msg.get(0);
                                        // A teacher reply whose details carry daycount and total
                                        // goes to the host as message 11, with score added. A
                                        // student reply carrying comment goes as message 12, with
                                        // old_id set to the comment being answered.
                                        if(isReplyTeacher&&map.containsKey("daycount")&&map.containsKey("total")){
                                            map.put("score", score+"");
                                            Message shareMsg = mainHandler.obtainMessage();
                                            shareMsg.what = 11;
                                            shareMsg.obj = map;
                                            shareMsg.sendToTarget();
                                        }else if(!isReplyTeacher&&map.containsKey("comment")){
                                            map.put("old_id",comment_id);
                                            Message replyStudent = mainHandler.obtainMessage();
                                            replyStudent.what = 12;
                                            replyStudent.obj = map;
                                            replyStudent.sendToTarget();
                                        }
                                        // After a successful voice send, score is set back to 0;
                                        // message 9 then goes to the host, but only for teacher
                                        // replies.
                                        score = 0;
                                        if(isReplyTeacher){
                                            Message msg_fresh =mainHandler.obtainMessage();
                                            msg_fresh.what = 9;
                                            msg_fresh.sendToTarget();
                                        }
                                        send_progressBar.setVisibility(View.GONE);
                                        btn_reply.setVisibility(View.VISIBLE);
                                        if("1".equals(mReadType)){
                                            snackbar_rl.setVisibility(GONE);
                                        }
                                        keyboardControl(false,mAct,et_reply);
                                        rl_mic.setVisibility(View.GONE);
                                        isLuYin = false;
                                    }
                                }
                                // Whenever the code is 200, playback and the recording panel are
                                // reset and the clip is deleted, even if msg could not be parsed.
                                // The typed text is not cleared on this path.
                                if(mediaPlayer!=null){
                                    mediaPlayer.stop();
                                    mediaPlayer.release();
                                    mediaPlayer = null;
                                }
                                progress_hecheng.setVisibility(View.GONE);
                                bt_record.setVisibility(View.VISIBLE);
                                bt_record.setBackgroundResource(R.drawable.morningread_barreply_luyin);
                                isRecord=false;
                                bt_play.setVisibility(View.GONE);
                                bt_reset.setVisibility(View.GONE);
                                timer.setBase(SystemClock.elapsedRealtime());
                                timer.stop();
                                my_score.setText("0");
                                my_score.setVisibility(View.GONE);
                                tv_record_hint.setText("点击开始录音");
                                time = 0;
                                if (mp3File != null) {
                                    FileManager.delete(mp3File);
                                }
                                mp3File = null;


                            } else {
                                // For any code other than 200, the server's msg is shown and the
                                // send button comes back, while the clip stays available.
                                ArrayList<Map<String,String>> listMapByJson = StringManager.getListMapByJson(result.toString());
                                if(listMapByJson.size()>0){
                                    String string = listMapByJson.get(0).get("msg");
                                    Toast.makeText(mAct,string,Toast.LENGTH_SHORT).show();
                                }
                                send_progressBar.setVisibility(View.GONE);
                                btn_reply.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    // Posts the id and the current score as form parameters. When flag is above 1
                    // and the parsed code is 200, it clears score and sends message 9. When flag
                    // is above 1 with another code, or when flag is 1 or less, it shows the server
                    // msg and sends message 10. In every case it restores the send button and
                    // closes the keyboard and the mic panel.
                    private void doSendScore(String id) {
                        String param=null;
                        param = "id="+id+"&score="+score;
                        ReqInternet.doPost("https://api.nce-talk.example/nce4talk/score", param, new ReqInternet.InternetCallback() {
                            @Override
                            public void loaded(int flag, String url, Object returnObj) {
                                if(flag>1){
                                    ArrayList<Map<String,String>> listMapByJson = StringManager.getListMapByJson(returnObj);
                                    if(listMapByJson.size()>0){
                                        Map<String,String> map = listMapByJson.get(0);
                                        if(Integer.parseInt(map.get("code"))==200){
                                            score = 0;
                                            Message msg =mainHandler.obtainMessage();
                                            msg.what = 9;
                                            msg.sendToTarget();
                                        }else{
                                            Toast.makeText(mAct,map.get("msg"),Toast.LENGTH_SHORT).show();
                                            Message msg =mainHandler.obtainMessage();
                                            msg.what = 10;
                                            msg.sendToTarget();
                                        }
                                    }
                                }else{
                                    ArrayList<Map<String,String>> listMapByJson = StringManager.getListMapByJson(returnObj);
                                    if(listMapByJson.size()>0){
                                        Map<String,String> map = listMapByJson.get(0);
                                        Toast.makeText(mAct,map.get("msg"),Toast.LENGTH_SHORT).show();
                                    }
                                    Message msg =mainHandler.obtainMessage();
                                    msg.what = 10;
                                    msg.sendToTarget();
                                }
                                send_progressBar.setVisibility(View.GONE);
                                btn_reply.setVisibility(View.VISIBLE);
                                keyboardControl(false,mAct,et_reply);
                                rl_mic.setVisibility(View.GONE);
                                isLuYin = false;

                            }
                        });
                    }
                });

            }else if(!"".equals(et_reply.getText().toString())){

                // A LinkedHashMap keeps the parameters in the order they are put in.
                LinkedHashMap<String, String> m = new LinkedHashMap<>();
                m.put("auth", LoginManager.userInfo.get("auth_code"));
                m.put("talk_id", talk_id);

                // reply_id and parent_id are added only for student replies, matching the voice
                // upload.
                if(!isReplyTeacher){
                    m.put("reply_id", use_id);
                    m.put("parent_id", comment_id);
                }
                m.put("text", et_reply.getText().toString());
                ReqInternet.doPost("https://api.nce-talk.example/nce4talk/commit1", m, new ReqInternet.InternetCallback() {
                    @Override
                    public void loaded(int flag, String url, Object returnObj) {
                        // When flag is above 1, the body is parsed for code and msg; any other
                        // flag is shown as a failure.
                        if(flag>1){
                            ArrayList<Map<String,String>> data= StringManager.getListMapByJson(returnObj);
                            if(data.size()>0){
                                if(Integer.parseInt(data.get(0).get("code"))==200){
                                    // On code 200 the field is cleared, and so is the draft of the
                                    // current target, so switching targets does not bring the sent
                                    // text back.
                                    et_reply.setText("");
                                    Toast.makeText(mAct,"上传成功",Toast.LENGTH_SHORT).show();
                                    String msg1 = data.get(0).get("msg");
                                    ArrayList<Map<String,String>> listMapByJson = StringManager.getListMapByJson(msg1);
                                    if(listMapByJson.size()>0){
                                        Map<String,String> map1 = listMapByJson.get(0);
                                       // Only student replies are forwarded as message 12; the map
                                       // carries old_id so the host can find the comment being
                                       // answered.
                                       if(!isReplyTeacher&&map1.containsKey("comment")){
                                            map1.put("old_id",comment_id);
                                            Message replyStudent = mainHandler.obtainMessage();
                                            replyStudent.what = 12;
                                            replyStudent.obj = map1;
                                            replyStudent.sendToTarget();
                                        }
                                    }
                                    //刷新首页
                                    if(isReplyTeacher){
                                        Message msg =mainHandler.obtainMessage();
                                        msg .what = 9;
                                        msg.sendToTarget();
                                    }
                                    if(isReplyTeacher){
                                        replyTeacherText="";
                                    }else{
                                        replyStudentText="";
                                    }
                                }else{
                                    Toast.makeText(mAct,data.get(0).get("msg"),Toast.LENGTH_SHORT).show();
                                }
                            }else{
                                Toast.makeText(mAct,returnObj.toString(),Toast.LENGTH_SHORT).show();
                            }
                        }else{
                            ArrayList<Map<String,String>> data= StringManager.getListMapByJson(returnObj);
                            if(data.size()>0){
                                Toast.makeText(mAct,data.get(0).get("msg"),Toast.LENGTH_SHORT).show();
                            }else{
                                Toast.makeText(mAct,"上传失败",Toast.LENGTH_SHORT).show();
                            }
                        }
                        // Every text response, whether it succeeded or failed, restores the send
                        // button, closes the keyboard and the mic panel, and sets isMusic to true.
                        send_progressBar.setVisibility(View.GONE);
                        btn_reply.setVisibility(View.VISIBLE);
                        keyboardControl(false,mAct,et_reply);
                        rl_mic.setVisibility(View.GONE);
                        isLuYin = false;
                        isMusic = true;

                    }
                });
            }
        }
    }

    /**
     * 设置录音选择器
     */
    private void setLuYin(boolean b) {
        // Both branches keep the mic selector visible and the text field hidden. They differ only
        // in the mic panel, isLuYin and whether message 13 or 14 goes to the host.
        if(b){
            show_mic_reply.setVisibility(View.VISIBLE);
            et_reply.setVisibility(View.GONE);
            mainHandler.sendEmptyMessage(13);
            rl_mic.setVisibility(View.VISIBLE);
            isLuYin=true;
        }else{
            mainHandler.sendEmptyMessage(14);
            show_mic_reply.setVisibility(View.VISIBLE);
            et_reply.setVisibility(View.GONE);
            rl_mic.setVisibility(View.GONE);
            isLuYin=false;
        }

    }

    /**
     * 添加音乐
     */
    private void addMusic() {
        // isMusic is true while the text field is showing, so this press switches to the other
        // mode: text input when it is false, the mic panel when it is true.
        if(!isMusic){
            et_reply.setFocusableInTouchMode(true);
            et_reply.requestFocus();
            keybroadShow(true);
            mainHandler.sendEmptyMessage(13);

        }else {
            //录音
            keybroadShow(false);
            mainHandler.sendEmptyMessage(14);
        }

    }


    /**
     * true shows the mic panel and hides the text field; false does the reverse. isMusic always
     * ends up as the opposite of the argument, and isLuYin matches the argument.
     */
    public void setmusic(boolean isVisible) {
        if(isVisible){
            rl_mic.setVisibility(View.VISIBLE);
            is_show_editText.setImageResource(R.drawable.reply_text);
            show_mic_reply.setVisibility(View.VISIBLE);
            et_reply.setVisibility(View.GONE);
            mainHandler.sendEmptyMessage(13);
            isLuYin=true;
            isMusic=false;
        }else {
            mainHandler.sendEmptyMessage(14);
            rl_mic.setVisibility(View.GONE);
            is_show_editText.setImageResource(R.drawable.reply_music);
            show_mic_reply.setVisibility(View.GONE);
            et_reply.setVisibility(View.VISIBLE);
            isLuYin=false;
            isMusic=true;
        }
    }

    /**
     * 注意这边切换
     * @param isShow true 显示 false 不显示
     */
    public void keybroadShow(boolean isShow){//弹出软键盘的按钮等内容
        if(isShow){
            setmusic(false);
            mainHandler.sendEmptyMessage(13);
            InputMethodManager inputMethodManager = (InputMethodManager)mAct.getSystemService(mAct.INPUT_METHOD_SERVICE);
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED,InputMethodManager.HIDE_NOT_ALWAYS);
            et_reply.setFocusableInTouchMode(true);
            et_reply.requestFocus();
        }else{
            keyboardControl(false, mAct, et_reply);
            mainHandler.sendEmptyMessage(14);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    setmusic(true);



                }
            },500);
        }
    }
    /**
     * Sends message 13 when showing the keyboard and message 14 when hiding it, so callers that
     * also send one of these produce it twice.
     */
    public void keyboardControl(boolean ifShow, Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(activity.INPUT_METHOD_SERVICE);
        if (ifShow) {
            imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
            mainHandler.sendEmptyMessage(13);
        } else {
            mainHandler.sendEmptyMessage(14);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

    }
    /**
     * These overloads change only the bar's visibility and leave the reply target, drafts and
     * recording state unchanged.
     */
    public void show(){
        mView.setVisibility(VISIBLE);
    }

    public void hide(){
        mView.setVisibility(GONE);
    }

    /**
     * Called from the internal handler after onResult; encoding runs on a worker thread that
     * combineRecord starts.
     */
    protected void saveRecord() {
        combineRecord();
    }

    /**
     * On a background thread, copies the evaluator's PCM file to a fixed working file, deletes the
     * source, encodes it to mp3 and deletes the copy. It reports MSG_TEXT_ORAL_SAVE_FINISH with
     * the mp3 File or MSG_TEXT_ORAL_SAVE_FAILED. The file names are fixed, so each recording
     * overwrites the one before it.
     */
    public void combineRecord() {
        // encode sample to mp3
        Thread thread = new Thread() {
            @Override
            public void run() {
                File mp3Out = new File(getOralDir(), "record_morningread.mp3");
                OutputStream outStream = null;
                InputStream inStream = null;
                try {
                    File combinedWavFile = new File(getOralDir(), "record_morningread.pcm");
                    // The mp3 is written to a local path on the worker thread. mp3File is set on
                    // the UI thread only when SAVE_FINISH arrives.
                    // createNewFile returns false when the file already exists. The
                    // FileOutputStream opened next truncates it either way.
                    combinedWavFile.createNewFile();
                    combinedWavFile.createNewFile();
                    outStream = new FileOutputStream(combinedWavFile);
                    byte[] x = new byte[2048];
                    // Must match the ise_audio_path that setParams gave the evaluator; both are
                    // built from getOralDir, "/luyin/", language, category and the same suffix.
                    File wavFilename = new File(getOralDir(), "/luyin/" + language + "_" + category + "_morningread.pcm");
                    inStream = new FileInputStream(wavFilename);
                    int len;
                    while ((len = inStream.read(x)) != -1) {
                        outStream.write(x, 0, len);
                    }
                    inStream.close();
                    // The source PCM is deleted right after it is copied, so a second encode of
                    // the same recording fails to find its input.
                    wavFilename.delete();//删除录音机保留的临时音频文件
                    outStream.close();
                    // These settings are passed to LameUtil as they stand.
                    lameUtil.init(1, 16000, 256, 1, 2);
                    int result = lameUtil.encode(combinedWavFile.getAbsolutePath(), mp3Out.getAbsolutePath());
                    FileManager.delete(combinedWavFile);
                    // A negative result from encode counts as failure, and the partial mp3 is
                    // deleted before failure is reported.
                    if (result < 0) {
                        FileManager.delete(mp3Out);
                        Message message = new Message();
                        message.what = MSG_TEXT_ORAL_SAVE_FAILED;
                        handler.sendMessage(message);
                    } else {
                        Message message = new Message();
                        message.what = MSG_TEXT_ORAL_SAVE_FINISH;
                        message.obj = mp3Out;
                        handler.sendMessage(message);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    FileManager.closeQuietly(inStream);
                    FileManager.closeQuietly(outStream);
                    FileManager.delete(mp3Out);
                    Message message = new Message();
                    message.what = MSG_TEXT_ORAL_SAVE_FAILED;
                    System.out.println("catch里合成音频文件失败");
                    handler.sendMessage(message);
                }

            }
        };
        thread.start();
    }

    /**
     * Created when the field is set up, so its Looper is the one of the thread that built the
     * view. The worker thread posts here so that the view changes run on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_TEXT_ORAL_REC_FINISH:
                    saveRecord();
                    break;
                case MSG_TEXT_ORAL_SAVE_FAILED:
                    Toast.makeText(mAct,"保存音频文件失败",Toast.LENGTH_SHORT).show();
                    progress_hecheng.setVisibility(View.GONE);
                    bt_record.setVisibility(View.VISIBLE);
                    bt_record.setBackgroundResource(R.drawable.morningread_barreply_luyin);
                    isRecord=false;
                    bt_play.setVisibility(View.GONE);
                    bt_reset.setVisibility(View.GONE);
                    timer.setBase(SystemClock.elapsedRealtime());
                    timer.stop();
                    my_score.setText("0");
                    my_score.setVisibility(View.GONE);
                    tv_record_hint.setText("点击开始录音");
                    time = 0;
                    if (mp3File != null) {
                        FileManager.delete(mp3File);
                    }
                    mp3File = null;
                    break;
                // mp3File is set here on the handler thread; playback, reset and the score become
                // visible.
                case MSG_TEXT_ORAL_SAVE_FINISH:
                    mp3File = (File) msg.obj;
                    bt_play.setVisibility(View.VISIBLE);
                    bt_reset.setVisibility(View.VISIBLE);
                    my_score.setVisibility(View.VISIBLE);
                    progress_hecheng.setVisibility(View.GONE);
                    bt_record.setVisibility(View.INVISIBLE);
                    bt_play.setBackgroundResource(R.drawable.player_btn_play);
                    bt_play.setVisibility(View.VISIBLE);

                    // Scores are shown only for teacher replies. With read type "1", a score below
                    // 60 also opens the snackbar; for example, 55 opens it and gets the pass
                    // background.
                    if(isReplyTeacher){
                        if(score<60&&"1".equals(mReadType)){
                            snackbar_rl.setVisibility(VISIBLE);
                        }
                        my_score.setVisibility(View.VISIBLE);
                        my_score.setText(score+"");
                        // Backgrounds by band: 0–49, 50–69 and 70–84 each have their own, and
                        // every other value, such as 85 or 92, takes the last one.
                        if(score >= 0   && score < 50){
                            my_score.setBackgroundResource(R.drawable.no_pass_morningread);
                        }else if(score >= 50  && score < 70 ){
                            my_score.setBackgroundResource(R.drawable.pass_morningread);
                        }else if(score >= 70  && score < 85 ){
                            my_score.setBackgroundResource(R.drawable.good_morningread);
                        }else{
                            my_score.setBackgroundResource(R.drawable.very_good_morningread);
                        }
                    }else{
                        my_score.setVisibility(View.GONE);

                    }
                    break;
                case MSG_TEXT_ORAL_REC_MP3:
                    saveRecord();
                    break;
                case MSG_TEXT_ORAL_REC_FAILED:
                    Toast.makeText(mAct,"录音失败，请重试",Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * The host's Handler from initView; every host notification in this bar is sent through it by
     * numeric what code.
     */
    private Handler mainHandler;

    /**
     * Reads the evaluator settings from preferences, with defaults when a key is missing, and
     * passes them to the evaluator. It also points the evaluator's audio output at the PCM path
     * that combineRecord later reads.
     */
    private void setParams() {
        SharedPreferences pref = mAct.getSharedPreferences(PREFER_NAME, mAct.MODE_PRIVATE);
        // 设置评测语言
        language = pref.getString("language", "en_us");
        // 设置需要评测的类型
        category = pref.getString("category","read_sentence");
        // 设置结果等级（不同等级对应不同的详细程度）
        result_level = pref.getString("result_level", "plain");
        // 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
        String vad_bos = pref.getString("vad_bos", "120000");
        // 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入，
        // 自动停止录音
        String vad_eos = pref.getString("vad_eos", "120000");
        // 语音输入超时时间，即用户最多可以连续说多长时间；
        String speech_timeout = pref.getString("speech_timeout", "-1");
        // 设置音频保存路径
        mSpeechEvaluator.setParameter("language", language);
                mSpeechEvaluator.setParameter("category", category);
        mSpeechEvaluator.setParameter("text_encoding", "utf-8");
        mSpeechEvaluator.setParameter("vad_bos", vad_bos);
        mSpeechEvaluator.setParameter("vad_eos", vad_eos);
        mSpeechEvaluator.setParameter("speech_timeout",
                speech_timeout);
        mSpeechEvaluator.setParameter("result_level", result_level);
        // The evaluator writes the raw recording to this path, and combineRecord copies it from
        // there.
        mSpeechEvaluator.setParameter(
                "ise_audio_path",
                BarReply.getOralDir() + "/luyin/" + language + "_" + category + "_morningread" + ".pcm");

    }

    /**
     * The directory is built fresh on each call under the external storage root; mkdir runs only
     * when it does not exist, and the File is returned either way.
     */
    public static File getOralDir() {
        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/wytd/MR_MP3/");
        if (!dir.exists()) {
            dir.mkdir();
        }
        return dir;
    }
    /**
     * Sets the static fBaseDir, which all instances share. The app's external Downloads directory
     * is preferred when storage is mounted, and the internal files directory is the fallback.
     */
    public void getBaseDir() {
        //获取外部存储器的私有空间
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

            fBaseDir = mAct.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);

        }
        // && binds tighter than ||, so the fallback is taken when the directory is null, when it
        // is missing and mkdir fails, or when it is not a directory. The fallback itself is not
        // created here.
        if (fBaseDir == null || !fBaseDir.exists() && !fBaseDir.mkdir() || !fBaseDir.isDirectory()) {
            //获取内部存储器的私有空间
            fBaseDir = new File(mAct.getFilesDir(), Environment.DIRECTORY_DOWNLOADS);
        }

    }

    /**
     * Null, empty and the literal text "null" are ignored, so the previous reference text, at
     * first "goodmorning", stays in use.
     */
    public void setLrcText(String lrc) {
        if(lrc!=null&&!"".equals(lrc)&&!"null".equals(lrc)){
            lrcText = lrc;
        }
    }


    /**
     * Message 6 goes to the host before recording begins. setParams then runs before
     * startEvaluating, so the audio path and the language and category fields are up to date for
     * combineRecord.
     */
    public void startRecord() {

        Message message = mainHandler.obtainMessage();
        message.what=6;
        message.sendToTarget();

        setParams();
        mSpeechEvaluator.startEvaluating(lrcText, null, mEvaluatorListener);
        timeStart = System.currentTimeMillis();
        if (mSpeechEvaluator == null) {
        }
    }

    /**
     * Ends audio input; the final score comes later through mEvaluatorListener.onResult, not from
     * this call.
     */
    public void stopRecord() {
        timeEnd = System.currentTimeMillis();

        mSpeechEvaluator.stopEvaluating();
    }
}
