/*
 * A reply bar lets the user answer either with typed text or with a recorded, scored voice clip,
 * and uploads the answer as a comment. A voice take starts at the record button and goes to the
 * iFlytek SpeechEvaluator, which scores the reading of lrcText and writes raw PCM. A worker thread
 * then copies that PCM and encodes it to MP3 with LameUtil, and the private handler brings the
 * clip and score back for playback and sending. Text and voice modes are swapped through setmusic,
 * and mode switches, sends and list requests notify the host through integer codes on the
 * mainHandler given to initView. The bar starts hidden and needs initView before any click,
 * recording or send, because the activity, host handler, encoder and evaluator are set only there.
 */
package activity.read1.viewone;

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

import com.iflytek.cloud.EvaluatorListener;
import com.iflytek.cloud.EvaluatorResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechEvaluator;

import core.module.LameUtil;
import core.module.LoginManager;
import core.module.MobStringId;
import core.module.ReqInternet;
import core.module.StringManager;
import core.module.Tools;
import core.module.ToolsMedia;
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
 * Separate drafts are kept for replying to the teacher and to a student, so switching targets does
 * not lose typed text.
 */
public class NewBarReply1 extends LinearLayout implements View.OnClickListener {

    /**
     * Because inflate is given this view as parent, it attaches the layout and returns that
     * parent, so mView is this bar itself.
     */
    private View mView = null;
    private Activity mAct = null;
    private ImageButton is_show_editText;
    private EditText et_reply;
    private LinearLayout show_mic_reply;
    private Button btn_reply;
    /**
     * True while the text box is the active input: setmusic(false) sets it, setmusic(true) clears
     * it, and addMusic reads it to pick which way to switch.
     */
    private boolean isMusic = false;//是否显示编辑框
    /**
     * True while the recording panel rl_mic is open; the mic button inverts it through setLuYin.
     */
    public boolean isLuYin = false;//是否显示录音
    /**
     * Flips on each record click, so the bt_record case knows whether to start or stop; every
     * recorder reset path sets it back to false.
     */
    private boolean isRecord = false;//是否正在录音
    private LinearLayout score_ll;
    private LinearLayout reset_ll;
    /**
     * Chooses which draft the text box belongs to, whether uploads carry reply_id and parent_id,
     * whether the score badge is shown, and which host code follows a successful send.
     */
    private boolean isReplyTeacher=true;//是否是回复老师,true为老师
    /**
     * Drafts start null and are only filled when show saves the box text before switching targets.
     */
    private String replyStudentText;
    private String replyTeacherText;
    /**
     * Both ids are cleared by show and set by Show, and are sent only when isReplyTeacher is
     * false.
     */
    private String use_id="";//回复的人的ID
    private String comment_id="";//回复的评论ID
    public RelativeLayout rl_mic;
    private final ImageView goReplyIv;
    public static File fBaseDir;
    public static List<Integer> listScore = new ArrayList<>();
    private String cast_id;
    private TextView tv_record_hint;
    private Chronometer timer;
    private ImageButton bt_record;
    private Button bt_reset;
    private ImageButton bt_play;
    private TextView my_score;
    private TextView reply_who;
    private ProgressBar progress_hecheng;
    private ProgressBar send_progressBar;

    private long timeStart=0;
    private long timeEnd=0;

    private LameUtil lameUtil;

    /**
     * Set only by the MSG_TEXT_ORAL_SAVE_FINISH case. While non-null it enables playback and makes
     * doSendMsg upload voice instead of text; every reset path deletes the file and nulls it.
     */
    private File mp3File;
    private MediaPlayer mediaPlayer;

    public static final int MSG_TEXT_ORAL_REC_FINISH = 52;//录音评分完成,可以播放
    public static final int MSG_TEXT_ORAL_REC_FAILED = 53;//录音失败
    public static final int MSG_TEXT_ORAL_SAVE_FAILED = 51;//合成音频失败
    public static final int MSG_TEXT_ORAL_SAVE_FINISH = 55;//合成音频完成
    public static final int MSG_TEXT_ORAL_REC_MP3 = 60;//评分结果为空

    private SpeechEvaluator mSpeechEvaluator;//讯飞录音评分类

    private static final String PREFER_NAME = "ise_settings";
    private RelativeLayout snackbar_rl;
    private final TextView replyNum;
    /**
     * Evaluator result times 20, set in onResult, sent with a voice upload and zeroed after a
     * successful one.
     */
    private int score=0;
    /**
     * Only the exact value "1" enables the low-score snackbar and its hiding on reset, cancel and
     * send.
     */
    private String mReadType;

    /**
     * Only finds views and wires the cancel and comment-list listeners; the other click listeners,
     * the encoder and the evaluator are attached later in initView. The bar ends hidden.
     */
    public NewBarReply1(Context context, AttributeSet attrs) {
        super(context, attrs);
        mView = LayoutInflater.from(context).inflate(R.layout.view_bar_reply_new1, this);
        is_show_editText = (ImageButton) mView.findViewById(R.id.is_show_editText);
        et_reply = (EditText) mView.findViewById(R.id.et_reply);
        et_reply.setHint("回复：老师");
        show_mic_reply = (LinearLayout) mView.findViewById(R.id.show_mic_reply);
        btn_reply_re = (RelativeLayout) mView.findViewById(R.id.btn_reply_re);
        btn_reply = (Button) mView.findViewById(R.id.btn_reply);
        score_ll = (LinearLayout) mView.findViewById(R.id.score_ll);
        reset_ll = (LinearLayout) mView.findViewById(R.id.reset_ll);
        rl_mic = (RelativeLayout) mView.findViewById(R.id.rl_mic);
        goReplyIv= (ImageView) findViewById(R.id.go_reply_iv);
        tv_record_hint = (TextView) mView.findViewById(R.id.tv_record_hint);
        timer = (Chronometer) mView.findViewById(R.id.timer);
        bt_record = (ImageButton) mView.findViewById(R.id.bt_record);
        bt_reset = (Button) mView.findViewById(R.id.bt_reset);
        bt_play = (ImageButton) mView.findViewById(R.id.bt_play);
        my_score = (TextView) mView.findViewById(R.id.my_score);
        reply_who= (TextView) mView.findViewById(R.id.reply_who);
        progress_hecheng= (ProgressBar) mView.findViewById(R.id.progress_hecheng);
        send_progressBar= (ProgressBar) findViewById(R.id.send_progressBar);
        isReplyTeacher=true;
        snackbar_rl= (RelativeLayout) mView.findViewById(R.id.snackbar_rl);
        cancel_iv= (ImageView) mView.findViewById(R.id.cancel_iv);
        cancel_iv.setOnClickListener(this);
        btn_reply_all= (RelativeLayout) findViewById(R.id.comment_info_rl);
        btn_reply_all.setOnClickListener(this);
        replyNum= (TextView) findViewById(R.id.count_tv);
        hide();
    }
    public void hideGoReplyList(){
        btn_reply_all.setVisibility(View.GONE);
    }
    public void showGoReplyList(){
        btn_reply_all.setVisibility(View.VISIBLE);
    }

    /**
     * 对句子进行回复
     *
     * @param username
     * @param isReplyTeacher
     */
    public void show(String username, boolean isReplyTeacher) {
        // The current draft is stored under the mode that was active before this call, so this
        // must run before isReplyTeacher is overwritten at the end. The box is then refilled with
        // the draft of the new mode.
        if (et_reply.getVisibility() == View.VISIBLE) {
            if(this.isReplyTeacher==true){
                replyTeacherText = et_reply.getText().toString();
            }else{
                replyStudentText=et_reply.getText().toString();
            }
            et_reply.setText(isReplyTeacher ? replyTeacherText : replyStudentText);
            et_reply.setHint("回复:" + username);
            reply_who.setText("回复:" + username);
            hideKeyBord();
            // Only this branch, where the text box is shown, hides the keyboard and sends code 14
            // to the host.
            mainHandler.sendEmptyMessage(14);
        } else {
            reply_who.setText("回复:" +username);
            et_reply.setHint("回复:" +username);
            if(this.isReplyTeacher==true){
                replyTeacherText = et_reply.getText().toString();
            }else{
                replyStudentText=et_reply.getText().toString();
            }
            et_reply.setText(isReplyTeacher ? replyTeacherText : replyStudentText);
        }
        // A reply to the sentence itself has no target user or comment, so the ids are cleared;
        // Show is the variant that sets them.
        use_id="";
        comment_id="";
        this.isReplyTeacher=isReplyTeacher;
    }

    /**
     * 对评论内容进行回复
     */
    public void Show(String username, String use_id, String comment_id, boolean isReplyTeacher) {
        // Unlike show, this variant does not save the current box text into a draft; it only loads
        // the stored draft of the new target, and only when the target actually changes.
        mainHandler.sendEmptyMessage(13);
        if (et_reply.getVisibility() == View.VISIBLE) {
            et_reply.setHint("回复:" + username);
            reply_who.setText("回复:" + username);
            if(this.isReplyTeacher==true&&isReplyTeacher==false){
                et_reply.setText("".equals(replyStudentText) ? "" : replyStudentText);
                mainHandler.sendEmptyMessage(13);
            }else if(this.isReplyTeacher==false&&isReplyTeacher==true){
                et_reply.setText("".equals(replyTeacherText) ? "" : replyTeacherText);
                mainHandler.sendEmptyMessage(14);
            }
            // keybroadShow(true) also switches to text mode, so the host receives 14 from setmusic
            // and then 13.
            keybroadShow(true);
        } else {
            reply_who.setText("回复:" +username);
            et_reply.setHint("回复:" +username);
            if(this.isReplyTeacher==true&&isReplyTeacher==false){
                et_reply.setText("".equals(replyStudentText) ? "" : replyStudentText);
            }else if(this.isReplyTeacher==false&&isReplyTeacher==true){
                et_reply.setText("".equals(replyTeacherText) ? "" : replyTeacherText);
            }
            // With the text box hidden, the recording panel is opened instead of the keyboard.
            rl_mic.setVisibility(View.VISIBLE);
            isLuYin = true;
        }

        this.use_id = use_id;
        this.comment_id = comment_id;
        this.isReplyTeacher=isReplyTeacher;
    }

    /**
     * Releases the player created by the play button and resets its icon; the next play tap then
     * prepares a new player from mp3File.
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
     * Does nothing while the text box is hidden; keyboardControl needs mAct and mainHandler, so
     * initView must have run.
     */
    public void hideKeyBord() {
        if (et_reply.getVisibility() == View.VISIBLE) {
            keyboardControl(false,mAct,et_reply);
        }
    }

    private Handler mainHandler;
    private RelativeLayout btn_reply_re;
    private String comment_count;
    private final RelativeLayout btn_reply_all;
    private ImageView cancel_iv;

    /**
     * 初始化view
     */
    public void initView(Activity activity,String cast_id, Handler mainHandler,String readType, String comment_count) {
        this.mAct = activity;
        this.mainHandler=mainHandler;
        this.cast_id=cast_id;
        this.comment_count=comment_count;
        if (!"0".equals(comment_count)) {
            replyNum.setVisibility(VISIBLE);
            replyNum.setText(comment_count);
        } else {
            replyNum.setVisibility(GONE);
        }
        is_show_editText.setOnClickListener(this);
        btn_reply.setOnClickListener(this);
        show_mic_reply.setOnClickListener(this);
        bt_record.setOnClickListener(this);
        bt_play.setOnClickListener(this);
        bt_reset.setOnClickListener(this);
        lameUtil=new LameUtil();
        mSpeechEvaluator=SpeechEvaluator.createEvaluator(mAct,null);
        this.mReadType=readType;
    }

    /**
     * 点击事件
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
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
                // Stopping stores elapsed whole seconds, e.g. 7.3 s since the base gives 7 after
                // integer division, and shows the spinner; the evaluator's final result in
                // onResult then drives scoring and encoding.
                if (isRecord){
                    timer.stop();
                    time = (SystemClock.elapsedRealtime() - timer.getBase()) / 1000;
                    isRecord = false;
                    stopRecord();
                    progress_hecheng.setVisibility(View.VISIBLE);
                    bt_record.setVisibility(View.INVISIBLE);
                    tv_record_hint.setText("录音完成");
                }else {
                    // Starting resets the chronometer base to now, so time counts from this click;
                    // the tick listener keeps time current and ends the take on its own once it
                    // reaches 115 seconds.
                    timer.setBase(SystemClock.elapsedRealtime());
                    timer.start();
                    isRecord = true;
                    startRecord();
                    ToolsMedia.setRecordAnim(bt_record);
                    tv_record_hint.setText("点击停止录音");
                    timer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                        @Override
                        public void onChronometerTick(Chronometer chronometer) {
                            time = (SystemClock.elapsedRealtime() - chronometer.getBase()) / 1000;
                            // The automatic stop mirrors a manual stop except that the hint text
                            // is left unchanged.
                            if (time >= 115) {
                                timer.stop();
                                isRecord = false;
                                stopRecord();
                                progress_hecheng.setVisibility(View.VISIBLE);
                                bt_record.setVisibility(View.INVISIBLE);
                            }
                        }
                    });
                }

                break;
            case R.id.bt_play:
                // The first tap with a finished clip creates and prepares a player; later taps
                // only pause or resume it. With no clip the tap is ignored.
                if (mediaPlayer == null) {
                    if (mp3File == null) {
                        return;
                    }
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
                // A failed prepare releases the player at once, so the next tap starts over with a
                // fresh one.
                if (!prepared) {
                    mediaPlayer.release();
                    mediaPlayer = null;
                    return;
                }
                mediaPlayer.start();
                bt_play.setBackgroundResource(R.drawable.click_stop);
                // On completion the player is released and nulled, so playing again goes back
                // through setDataSource and prepare.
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
            case R.id.bt_reset:
                // Reset returns the recorder to its initial state: playback freed, score and
                // replay controls hidden, time zeroed and the MP3 deleted, so a later send falls
                // back to text.
                if("1".equals(mReadType)){
                    snackbar_rl.setVisibility(GONE);
                }



                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }

                progress_hecheng.setVisibility(View.GONE);
                bt_record.setVisibility(VISIBLE);
                bt_record.setBackgroundResource(R.drawable.click_luyin);
                isRecord = false;
                bt_play.setVisibility(View.GONE);
                reset_ll.setVisibility(View.GONE);
                timer.setBase(SystemClock.elapsedRealtime());
                timer.stop();
                my_score.setText("0");
                score_ll.setVisibility(View.GONE);
                tv_record_hint.setText("点击开始录音");
                time=0;
                if (mp3File != null) {
                    FileManager.delete(mp3File);
                    mp3File = null;
                }

                break;
            // Opening the comment list only sends code 23 to the host and logs an analytics event;
            // without a handler from initView the tap does nothing.
            case R.id.comment_info_rl:
                if(mainHandler!=null){
                    mainHandler.sendEmptyMessage(23);
                    MobStringId.onEvent(mAct, "look_more_list_key");
                }
                break;
            case R.id.cancel_iv:
                if("1".equals(mReadType)){
                    snackbar_rl.setVisibility(GONE);
                }
                break;
            case R.id.btn_go_reply:
                if(mainHandler!=null){
                    mainHandler.sendEmptyMessage(23);
                    MobStringId.onEvent(mAct, "look_more_list_key");
                }
                break;

        }

    }

    /**
     * 进行评论
     */
    private void doSendMsg() {
        // A send is refused when the box is empty and no clip exists, and an empty userInfo opens
        // UserLogin instead; the spinner replaces the send button only after both checks pass.
        if("".equals(et_reply.getText().toString())&&mp3File==null){
            Toast.makeText(mAct,"您还没有输入任何内容",Toast.LENGTH_SHORT).show();
            return;
        }else{
            //判断是否登录
            if(LoginManager.userInfo.size()==0){
                Intent intent = new Intent(mAct, UserLogin.class);
                mAct.startActivity(intent);
                return;
            }

            send_progressBar.setVisibility(VISIBLE);
            btn_reply.setVisibility(GONE);

            //有语音
            if (mp3File != null&&!"".equals(mp3File)) {
                // A finished clip takes precedence, so no text is sent even if the box has some.
                // For a student reply with a 7 second take scored 72 the body is
                // auth=A&talk_id=T&mp3_time=7&reply_id=U&parent_id=C&score=72; a teacher reply
                // omits reply_id and parent_id.
                String params = "auth=" + LoginManager.userInfo.get("auth_code") + "&talk_id=" + cast_id+"&mp3_time="+time;
                params+=isReplyTeacher?"":("&reply_id=" + use_id + "&parent_id=" + comment_id);
                params+="&score="+score;

                final String url = "https://napi.app.example/nce4talk/commit1";
                ReqInternet.doPost(url, params, mp3File,"mp3", new ReqInternet.InternetCallback() {
                    @Override
                    public void loaded(int i, String s, Object o) {
                        // A first callback argument above 1 is handled as a response; success
                        // further needs the first JSON entry to have code "200", and its msg field
                        // is parsed again as JSON to get the returned record.
                        if(i>1){
                            ArrayList<Map<String, String>> list = StringManager.getListMapByJson(o);
                            if(list.size()>0&&"200".equals(list.get(0).get("code"))){
                                Toast.makeText(mAct,"上传成功",Toast.LENGTH_SHORT).show();
                                if(list.size()>0){
                                    String msgStr = list.get(0).get("msg");
                                    ArrayList<Map<String, String>> msg = StringManager.getListMapByJson(msgStr);
                                    if (msg.size()>0){
                                        Map<String, String> map = msg.get(0);
                                        // A teacher reply forwards the record with the score added
                                        // as code 11 when it holds daycount and total; a student
                                        // reply forwards it with old_id set to the answered
                                        // comment as code 12.
                                        if(isReplyTeacher==true){
                                            if(map.containsKey("daycount")&&map.containsKey("total")){
                                                map.put("score", ""+score);
                                                Message shareMsg = mainHandler.obtainMessage();
                                                shareMsg.what = 11;
                                                shareMsg.obj = map;
                                                shareMsg.sendToTarget();
                                            }
                                        }else{
                                            if(map.containsKey("comment")){
                                                map.put("old_id", comment_id);
                                                Message replyStudent = mainHandler.obtainMessage();
                                                replyStudent.what = 12;
                                                replyStudent.obj = map;
                                                replyStudent.sendToTarget();
                                            }
                                        }
                                        // The score is cleared after a successful voice send, and
                                        // only a teacher reply then sends refresh code 9.
                                        score=0;
                                        if(isReplyTeacher){
                                            Message msg_fresh = mainHandler.obtainMessage();
                                            msg_fresh.what = 9;
                                            msg_fresh.sendToTarget();
                                        }
                                        send_progressBar.setVisibility(GONE);
                                        btn_reply.setVisibility(VISIBLE);
                                        if("1".equals(mReadType)){
                                            snackbar_rl.setVisibility(GONE);
                                        }
                                        keyboardControl(false, mAct, et_reply);
                                        rl_mic.setVisibility(View.GONE);
                                        isLuYin = false;
                                    }
                                }
                                // This reset runs on every code 200 response, even when msg yields
                                // no record, so the uploaded clip is deleted and the next voice
                                // send needs a new take.
                                if (mediaPlayer != null) {
                                    mediaPlayer.stop();
                                    mediaPlayer.release();
                                    mediaPlayer = null;
                                }
                                progress_hecheng.setVisibility(View.GONE);
                                bt_record.setVisibility(VISIBLE);
                                bt_record.setBackgroundResource(R.drawable.click_luyin);
                                isRecord = false;
                                bt_play.setVisibility(View.GONE);
                                reset_ll.setVisibility(View.GONE);
                                timer.setBase(SystemClock.elapsedRealtime());
                                timer.stop();
                                my_score.setText("0");
                                score_ll.setVisibility(View.GONE);
                                tv_record_hint.setText("点击开始录音");
                                time=0;

                                if (mp3File != null) {
                                    FileManager.delete(mp3File);
                                }
                                mp3File = null;
                            }else{
                                ArrayList<Map<String, String>> list1 = StringManager.getListMapByJson(o);
                                if(list1.size() > 0) {
                                    String err_msg = list.get(0).get("msg");
                                    Toast.makeText(mAct,err_msg+"1",Toast.LENGTH_SHORT).show();
                                }
                                // On a non-200 response only the send button returns; the clip and
                                // score stay, so the user can send again.
                                send_progressBar.setVisibility(GONE);
                                btn_reply.setVisibility(VISIBLE);
                            }
                        }else{
                            Tools.showToast(mAct, o.toString());
                            send_progressBar.setVisibility(GONE);
                            btn_reply.setVisibility(VISIBLE);
                        }
                    }
                });
            }else if(!"".equals(et_reply.getText().toString())){
                // The text path builds an ordered map and adds reply_id and parent_id only for a
                // student reply, as the voice path does.
                LinkedHashMap<String, String> m = new LinkedHashMap<String, String>();
                m.put("auth", LoginManager.userInfo.get("auth_code"));
                m.put("talk_id", cast_id);

                if (isReplyTeacher==false) {
                    m.put("reply_id", use_id);
                    m.put("parent_id", comment_id);
                }

                m.put("text", et_reply.getText().toString());
                String url =  "https://napi.app.example/nce4talk/commit1";
                ReqInternet.doPost(url, m, new ReqInternet.InternetCallback() {
                    public void loaded(int i, String s, Object o) {
                        if (i > 1) {
                            ArrayList<Map<String, String>> data = StringManager.getListMapByJson(o);
                            if(data.size()>0){
                                if(Integer.parseInt(data.get(0).get("code"))==200){
                                    // On success the box is emptied and the draft of the current
                                    // target is cleared below, so a later show or Show does not
                                    // restore the sent text.
                                    et_reply.setText("");
                                    Toast.makeText(mAct, "上传成功", Toast.LENGTH_SHORT).show();
                                    String msg = data.get(0).get("msg");
                                    ArrayList<Map<String, String>> listMapByJson = StringManager.getListMapByJson(msg);
                                    if(listMapByJson.size()>0){
                                        Map<String, String> map = listMapByJson.get(0);
                                        if( isReplyTeacher==false){
                                            if(map.containsKey("comment")){
                                                map.put("old_id", comment_id);
                                                Message replyStudent = mainHandler.obtainMessage();
                                                replyStudent.what = 12;
                                                replyStudent.obj = map;
                                                replyStudent.sendToTarget();
                                            }
                                        }
                                    }
                                    if(isReplyTeacher==true){
                                        Message msg_fresh = mainHandler.obtainMessage();
                                        msg_fresh.what = 9;
                                        msg_fresh.sendToTarget();
                                    }
                                    if(isReplyTeacher==true){
                                        replyTeacherText="";
                                    }else{
                                        replyStudentText="";
                                    }
                                }else{
                                    Toast.makeText(mAct, data.get(0).get("msg"), Toast.LENGTH_SHORT).show();
                                }
                            }else{
                                Toast.makeText(mAct, o.toString(), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            ArrayList<Map<String, String>> data = StringManager.getListMapByJson(o);
                            if(data.size()>0){
                                Toast.makeText(mAct, data.get(0).get("msg"), Toast.LENGTH_SHORT).show();
                            }else{
                                Toast.makeText(mAct, "上传失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                        // Whatever the outcome, the text path restores the send button, hides the
                        // keyboard and the recording panel, and marks text mode as current.
                        send_progressBar.setVisibility(GONE);
                        btn_reply.setVisibility(VISIBLE);
                        keyboardControl(false, mAct, et_reply);
                        rl_mic.setVisibility(View.GONE);
                        isLuYin = false;
                        isMusic=true;
                    }
                });
            }
        }
    }

    /**
     * 设置语音
     */
    private void setLuYin(boolean b) {
        // Both branches hide the text box and keep the mic button; only the recording panel and
        // the host code, 13 when opening and 14 when closing, differ.
        if (b) {
            show_mic_reply.setVisibility(View.VISIBLE);
            et_reply.setVisibility(View.GONE);
            mainHandler.sendEmptyMessage(13);
            rl_mic.setVisibility(View.VISIBLE);
            isLuYin = true;
        } else {
            mainHandler.sendEmptyMessage(14);
            show_mic_reply.setVisibility(View.VISIBLE);
            et_reply.setVisibility(View.GONE);
            rl_mic.setVisibility(View.GONE);
            isLuYin = false;
        }
    }

    /**
     * 添加编辑框
     */
    private void addMusic() {
        // Toggles input mode through isMusic: from voice mode keybroadShow(true) calls
        // setmusic(false), which sets isMusic, so the next tap takes the other branch, where
        // keybroadShow(false) returns to voice mode 500 ms later and clears it.
        if (!isMusic) {
            et_reply.setFocusableInTouchMode(true);
            et_reply.requestFocus();
            keybroadShow(true);
            mainHandler.sendEmptyMessage(13);
        } else {

            keybroadShow(false);

            mainHandler.sendEmptyMessage(14);
        }

    }

    /**
     * 设置是否显示编辑框
     */
    public void setmusic(boolean isVisible) {
        // true selects voice mode, with recording panel, mic button and text icon; false selects
        // text mode, with text box and voice icon. isMusic and isLuYin always end opposite to each
        // other here.
        if (isVisible) {
            rl_mic.setVisibility(View.VISIBLE);
            is_show_editText.setImageResource(R.drawable.reply_text);
            show_mic_reply.setVisibility(View.VISIBLE);
            et_reply.setVisibility(View.GONE);
            mainHandler.sendEmptyMessage(13);
            isLuYin = true;
            isMusic = false;
        } else {
            mainHandler.sendEmptyMessage(14);
            rl_mic.setVisibility(View.GONE);
            is_show_editText.setImageResource(R.drawable.reply_music);
            show_mic_reply.setVisibility(View.GONE);
            et_reply.setVisibility(View.VISIBLE);
            isLuYin = false;
            isMusic = true;
        }
    }

    /**
     * 设置键盘显示
     *
     * @param isShow
     */
    public void keybroadShow(boolean isShow) {
        if (isShow) {
            setmusic(false);

            // setmusic(false) has already sent 14, so the last code the host sees for a keyboard
            // opening is 13.
            mainHandler.sendEmptyMessage(13);

            InputMethodManager inputMethodManager = (InputMethodManager) mAct.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_NOT_ALWAYS);

            //输入框获取焦点
            et_reply.setFocusableInTouchMode(true);
            et_reply.requestFocus();
        } else {
            keyboardControl(false, mAct, et_reply);
            mainHandler.sendEmptyMessage(14);
            // new Handler() binds to the calling thread's looper, so this branch must be called
            // from a thread with a looper such as the UI thread; the switch to voice mode runs 500
            // ms after the hide request.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setmusic(true);
                }
            }, 500);

        }
    }

    /**
     * @param ifShow
     * @param activity
     * @param edView
     */
    public void keyboardControl(boolean ifShow, Activity activity, View edView) {
        // Each call also sends the host 13 when showing or 14 when hiding, so every keyboard
        // change made here is mirrored to the host.
        InputMethodManager m = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (ifShow == true) {
            m.showSoftInput(edView, InputMethodManager.SHOW_FORCED);
            mainHandler.sendEmptyMessage(13);
        } else {
            mainHandler.sendEmptyMessage(14);
            m.hideSoftInputFromWindow(edView.getWindowToken(), 0);
        }
    }

    /**
     * Since mView is this bar, show and hide toggle the whole bar rather than a child.
     */
    public void show() {
        mView.setVisibility(View.VISIBLE);
    }

    public void hide() {
        mView.setVisibility(View.GONE);
    }


    protected void saveRecord() {
        // 录音提交
        combineRecord();

    }

    /**
     * Runs on a new thread and reports only through the private handler, which the encoding thread
     * uses to reach the thread that built the view. It relies on setParams having set language and
     * category, which name the evaluator's PCM file.
     */
    public void combineRecord() {
        new Thread() {
            @Override
            public void run() {
                // The MP3 is encoded into a local file and handed to mp3File on the UI thread once
                // it is complete.
                File outMp3 = new File(getOralDir(), "record_morningread.mp3");
                try {
                    File combinedWavFile = new File(getOralDir(), "record_morningread.pcm");
                    combinedWavFile.createNewFile();
                    combinedWavFile.createNewFile();
                    OutputStream outStream = new FileOutputStream(combinedWavFile);
                    InputStream inStream = null;
                    try {
                    byte[] x = new byte[2048];
                    // Same path as ise_audio_path in setParams; the two must build the name the
                    // same way, or opening the file throws and MSG_TEXT_ORAL_SAVE_FAILED is
                    // reported. The source is deleted after copying.
                    File wavFilename = new File(getOralDir(), "/luyin/"+language+"_"+category+"_"+"morningread.pcm");
                    inStream = new FileInputStream(wavFilename);
                    int len;
                    while ((len = inStream.read(x)) != -1) {
                        outStream.write(x, 0, len);
                    }
                    inStream.close();
                    wavFilename.delete();
                    outStream.close();
                    } finally {
                        if (inStream != null) {
                            inStream.close();
                        }
                        outStream.close();
                    }


                    // Encodes into the fixed record_morningread.mp3, which each take overwrites; a
                    // negative result counts as failure, removes the MP3 and reports
                    // MSG_TEXT_ORAL_SAVE_FAILED.
                    lameUtil.init(1,16000,256,1,2);
                    int result = lameUtil.encode(combinedWavFile.getAbsolutePath(), outMp3.getAbsolutePath());
                    // The intermediate PCM copy is removed once encoding returns, whether or not
                    // it succeeded.
                    FileManager.delete(combinedWavFile);
                    if (result < 0) {
                        outMp3.delete();
                        Message message = new Message();
                        message.what = MSG_TEXT_ORAL_SAVE_FAILED;
                        handler.sendMessage(message);
                        return;
                    }
                    Message message = new Message();
                    message.what = MSG_TEXT_ORAL_SAVE_FINISH;
                    message.obj = outMp3;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    // Any exception while copying or encoding reports MSG_TEXT_ORAL_SAVE_FAILED,
                    // which resets the recorder; the partial MP3 is deleted here.
                    e.printStackTrace();
                    outMp3.delete();
                    Message message = new Message();
                    message.what = MSG_TEXT_ORAL_SAVE_FAILED;
                    System.out.println("catch里合成音频文件失败");
                    handler.sendMessage(message);
                }
            }
        }.start();



    }

    /**
     * Filled by setParams at each recording start and reused by combineRecord to find the PCM
     * file.
     */
    private String language;
    private String category;
    private String result_level;

    /**
     * Reads evaluator settings from the ise_settings preferences, using the defaults shown when a
     * key is absent, and points the evaluator's audio output at a file joining language and
     * category, e.g. en_us_read_sentence_morningread.pcm with the defaults.
     */
    private void setParams(){
        SharedPreferences pref = mAct.getSharedPreferences(PREFER_NAME, Activity.MODE_PRIVATE);

        // 设置评测语言
        language = pref.getString("language", "en_us");
        // 设置需要评测的类型
        category = pref.getString("category", "read_sentence");
        // 设置结果等级
        result_level = pref.getString("result_level", "plain");
        // 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
        String vad_bos = pref.getString("vad_bos", "120000");
        // 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入， 自动停止录音
        String vad_eos = pref.getString("vad_eos", "120000");
        String speech_timeout = pref.getString("speech_timeout", "-1");
        // 设置参数
        mSpeechEvaluator.setParameter("language", language);
        mSpeechEvaluator.setParameter("category", category);
        mSpeechEvaluator.setParameter("text_encoding", "utf-8");
        mSpeechEvaluator.setParameter("vad_bos", vad_bos);
        mSpeechEvaluator.setParameter("vad_eos", vad_eos);
        mSpeechEvaluator.setParameter("speech_timeout", speech_timeout);
        mSpeechEvaluator.setParameter("result_level", result_level);

        mSpeechEvaluator.setParameter("ise_audio_path",
                getOralDir()+"/luyin/"+language+"_"+category+"_"+"morningread.pcm");

    }

    /**
     * 自定义文件夹
     * @return
     */
    public static File getOralDir() {
        // Both setParams and the encoding thread call this, so the PCM and MP3 files share one
        // folder under external storage.
        File dir = new File(Environment.getExternalStorageDirectory()
                .getAbsolutePath()
                + "/wytd/" + "MR_MP3/");
        // mkdirs also creates any missing parent folders.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Prefers the app's external Downloads folder when storage is mounted and falls back to the
     * internal files dir when that is null, cannot be created or is not a directory; the result
     * goes to the static fBaseDir.
     */
    public void getBaseDir() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            fBaseDir = mAct.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        }
        if ((fBaseDir == null) || (!fBaseDir.exists() && !fBaseDir.mkdir()) || !fBaseDir.isDirectory()) {
            fBaseDir = new File(mAct.getFilesDir(), Environment.DIRECTORY_DOWNLOADS);
        }
    }

    /**
     * Reference text the evaluator scores the reading against.
     */
    private String lrcText="goodmorning";

    /**
     * Ignores null, empty and the literal text "null", keeping the previous reference text.
     */
    public void setLrcText(String lrc){
        if(lrc!=null&&!"".equals(lrc)&&!"null".equals(lrc)){
            this.lrcText=lrc;
        }
    }

    /**
     * 开始录音评分
     */
    public void startRecord(){
        // Sends the host code 6, then applies settings before starting evaluation, so the audio
        // path and the language and category fields are ready for later encoding.
        Message message = mainHandler.obtainMessage();
        message.what = 6;
        message.sendToTarget();
        setParams();
        mSpeechEvaluator.startEvaluating(lrcText, null, mEvaluatorListener);
        timeStart=System.currentTimeMillis();
        if (mSpeechEvaluator == null) {

        }
    }

    /**
     * 停止录音评分
     */
    public void stopRecord() {
        // Ends evaluation; the final score then arrives asynchronously in
        // mEvaluatorListener.onResult.
        timeEnd=System.currentTimeMillis();
        mSpeechEvaluator.stopEvaluating();
    }

    /**
     * 评分结果监听器
     */
    private EvaluatorListener mEvaluatorListener = new EvaluatorListener() {

        @Override
        public void onResult(EvaluatorResult result, boolean isLast) {
            // Only the final result is used; intermediate results are ignored.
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
                    // The parsed value must be a numeric string; it is scaled by 20 and truncated,
                    // e.g. 3.6 gives 72 and 4.99 gives 99.
                    score=(int)(Float.parseFloat(resultPar)*20);
                    // time is still 0 only if neither a stop click nor a later chronometer tick
                    // has set it, so the listener finishes the take itself and updates the buttons
                    // as a manual stop would, also showing the play button.
                    if(time==0){
                        timer.stop();
                        time = (SystemClock.elapsedRealtime() - timer.getBase()) / 1000;
                        isRecord = false;
                        stopRecord();

                        bt_record.setVisibility(View.INVISIBLE);
                        bt_play.setVisibility(View.VISIBLE);
                        progress_hecheng.setVisibility(View.GONE);
                        tv_record_hint.setText("录音完成");
                    }
                    // Both outcomes go on to encoding; an empty result uses MSG_TEXT_ORAL_REC_MP3
                    // and leaves score at its previous value.
                    handler.sendEmptyMessage(MSG_TEXT_ORAL_REC_FINISH);
                }else{
                    handler.sendEmptyMessage(MSG_TEXT_ORAL_REC_MP3);
                }

            }
        }

        @Override
        public void onBeginOfSpeech() {
        }

        @Override
        public void onError(SpeechError error) {
            // Any evaluator error shows a network toast and runs the same recorder reset as the
            // reset button, deleting any finished clip.
            Toast.makeText(mAct,"网络异常请重试",Toast.LENGTH_SHORT).show();
            progress_hecheng.setVisibility(View.GONE);
            bt_record.setVisibility(VISIBLE);
            bt_record.setBackgroundResource(R.drawable.click_luyin);
            isRecord = false;
            bt_play.setVisibility(View.GONE);
            reset_ll.setVisibility(View.GONE);
            timer.setBase(SystemClock.elapsedRealtime());
            timer.stop();
            my_score.setText("0");
            score_ll.setVisibility(View.GONE);
            tv_record_hint.setText("点击开始录音");
            time=0;

            if (mp3File != null) {
                FileManager.delete(mp3File);
                mp3File = null;
            }
        }

        @Override
        public void onEndOfSpeech() {
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle arg3) {
        }

        @Override
        public void onVolumeChanged(int arg0) {

        }


    };
    private String mLastResult;
    private String resultPar;


    /**
     * 处理录音与合成音频的消息
     */
    private Handler handler = new Handler() {
        // 覆写这个方法，处理消息
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // These codes reach this handler only from the evaluator listener and the encoding
            // thread; failures reset the recorder, and success hands over the MP3.
            switch (msg.what) {
                // An encoding failure runs the full recorder reset after the save-failed toast.
                case MSG_TEXT_ORAL_SAVE_FAILED: // 合成音频失败
                    Toast.makeText(mAct,"保存音频文件失败",Toast.LENGTH_SHORT).show();
                    progress_hecheng.setVisibility(View.GONE);
                    bt_record.setVisibility(VISIBLE);
                    bt_record.setBackgroundResource(R.drawable.click_luyin);
                    isRecord = false;
                    bt_play.setVisibility(View.GONE);
                    reset_ll.setVisibility(View.GONE);
                    timer.setBase(SystemClock.elapsedRealtime());
                    timer.stop();
                    my_score.setText("0");
                    score_ll.setVisibility(View.GONE);
                    tv_record_hint.setText("点击开始录音");
                    time=0;

                    if (mp3File != null) {
                        FileManager.delete(mp3File);
                        mp3File = null;
                    }
                    break;
                case MSG_TEXT_ORAL_SAVE_FINISH: // 合成音频可以播放
                    // Takes over the encoded MP3 from the worker thread, which enables play and
                    // makes the next send a voice upload.
                    mp3File = (File) msg.obj;
                    bt_play.setVisibility(View.VISIBLE);
                    reset_ll.setVisibility(View.VISIBLE);
                    score_ll.setVisibility(View.GONE);

                    progress_hecheng.setVisibility(View.GONE);
                    bt_record.setVisibility(View.INVISIBLE);
                    bt_play.setBackgroundResource(R.drawable.click_play);
                    bt_play.setVisibility(View.VISIBLE);

                    // The score badge appears only for a teacher reply. For example, 72 falls in
                    // 70 to 84 and gets the good badge, while 55 gets the pass badge and, with
                    // read type "1", also the snackbar, which shows for any score below 60.
                    if(isReplyTeacher){
                        if(score < 60 && "1".equals(mReadType)){
                            snackbar_rl.setVisibility(VISIBLE);
                        }
                        score_ll.setVisibility(VISIBLE);
                        my_score.setText(score + "");
                        if(score >= 0 && score < 50){
                            my_score.setBackgroundResource(R.drawable.no_pass_morningread);
                        }else if(score >= 50 && score < 70){
                            my_score.setBackgroundResource(R.drawable.pass_morningread);
                        }else if(score >= 70 && score < 85){
                            my_score.setBackgroundResource(R.drawable.good_morningread);
                        }else{
                            my_score.setBackgroundResource(R.drawable.very_good_morningread);
                        }
                    }else{
                        score_ll.setVisibility(View.GONE);
                    }
                    break;
                case MSG_TEXT_ORAL_REC_FINISH:
                    saveRecord();

                    break;
                case MSG_TEXT_ORAL_REC_MP3:
                    saveRecord();
                    break;
                case MSG_TEXT_ORAL_REC_FAILED:
                    Toast.makeText(mAct,"录音失败，请重试"   ,Toast.LENGTH_SHORT).show();
                    break;

            }
        }
    };

    /**
     * Whole seconds of the current take from the chronometer, sent as mp3_time; the tick listener
     * stops the take once it reaches 115, and every reset sets it back to 0.
     */
    private long time=0;
}
