/*
 * A reply bar for a post thread that lets the user answer the teacher's post or another student's
 * comment, either with typed text or with a recorded voice take that is scored by a speech
 * evaluator. The host activity supplies a Handler through initView. The bar reports layout and
 * list changes to it as numbered messages, while the host drives the bar through show, Show,
 * setmusic and the keyboard methods. A voice take goes from the record button through startRecord
 * to the evaluator, whose final result sets score and triggers saveRecord. combineRecord then
 * copies the evaluator's PCM file and encodes it to MP3 on a worker thread, reporting back through
 * the private handler. doSendMsg uploads the MP3 if one is ready and otherwise the typed text.
 * initView must run before the other calls, since it sets mAct, mainHandler and the evaluator that
 * they use.
 */
package activity.read1.viewone;

import activity.my.UserLogin;

import android.annotation.SuppressLint;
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
 * Two draft slots and two target ids let the user switch between replying to the teacher and
 * replying to a student without losing typed text. isReplyTeacher decides which draft slot, which
 * upload fields and which host messages apply.
 */
@SuppressLint("HandlerLeak")
public class NewBarReply extends LinearLayout implements View.OnClickListener {
	
	private View mView = null;
	private Activity mAct = null;
	/**
	 * Draft kept for the teacher while the bar targets a student. show and Show swap it in and out
	 * of et_reply, and a successful text send to the teacher clears it.
	 */
	private String replyTeacherText;
	private String replyStudentText;
	
	/**
	 * True while the text-field layout is showing, as set by setmusic(false). addMusic reads it to
	 * decide whether the button opens the keyboard or returns to the voice layout.
	 */
	private boolean isMusic = false;
	/**
	 * True while the recording panel rl_mic is shown; clicking show_mic_reply toggles it through
	 * setLuYin.
	 */
	public boolean isLuYin = false;
	
	private LinearLayout show_mic_reply;
	private EditText et_reply;
	private RelativeLayout btn_reply_re;
	private Button btn_reply;
	private ImageButton is_show_editText;
	public RelativeLayout rl_mic;
	
	// 录音
	private MediaPlayer mediaPlayer;
	private TextView my_score;
	private TextView tv_record_hint;
	private ImageButton bt_record, bt_play;
	private LinearLayout bt_reset;
	private Chronometer timer;
	private ProgressBar progress_hecheng, send_progressBar;
	
	private ImageView cancel_iv;
	
	private final ImageView sengIv;// 加载发送图片的布局
	private final ImageView goReplyIv;// 回复箭头
	private final RelativeLayout btn_reply_all;// 去回复列表的点击条
	private final TextView replyNum;
	private final TextView replyNum2;
	private final TextView tv_reset;// 重录
	/**
	 * True between starting and stopping a take; the record button uses it to choose between start
	 * and stop.
	 */
	private boolean isRecord = false;
	// 录音相关
	private File mp3File;

	private boolean isReplyTeacher = true;
	public static List<Integer> listScore = new ArrayList<Integer>();
	/**
	 * Sent as reply_id and parent_id, but only for student replies. show clears both and Show sets
	 * them.
	 */
	private String use_id = "";
	private String comment_id;
	
   
    private static final String PREFER_NAME = "ise_settings";
    private SpeechEvaluator mSpeechEvaluator;
    private String language;
    private String category;
    private String result_level;
    /**
     * Receives the evaluator's output for a take and uses only the final chunk. Both a parsed
     * result and an empty one end in saveRecord through the handler, so the audio is kept even
     * without a score.
     */
    private EvaluatorListener mEvaluatorListener = new EvaluatorListener() {
        @Override
        public void onResult(EvaluatorResult result, boolean isLast) {
        	if (!isLast) {
        		return;
        	}
			StringBuilder builder = new StringBuilder();
			builder.append(result.getResultString());
			if (!TextUtils.isEmpty(builder)) {
				System.out.println(builder.toString());
			}
			mLastResult = builder.toString();
			if (!TextUtils.isEmpty(mLastResult)) {
				// 解析评测结果，换算为百分制分数
				XmlResultParser resultParser = new XmlResultParser();
				// Example: a parsed value of 3.5 gives score 3.5 × 20 = 70, which the handler
				// later places in the 70–84 band.
				resultPar = resultParser.parse(mLastResult).toString();
				score = (int) (Float.parseFloat(resultPar) * 20);
				// time is still 0 when neither a tick nor a stop has recorded a whole second, for
				// example a take under one second. This branch then stops the chronometer and
				// switches the buttons as a manual stop would.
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
				handler.sendEmptyMessage(MSG_TEXT_ORAL_REC_FINISH);
			} else {
				handler.sendEmptyMessage(MSG_TEXT_ORAL_REC_MP3);
			}
        }
        
        @Override
        public void onBeginOfSpeech() {
        	// 此回调表示：sdk内部录音机已经准备好了，用户可以开始语音输入
        }

        // On any evaluator error the recorder returns to idle. The record button is shown, play
        // and re-record are hidden, the timer and score are zeroed, and any saved MP3 is deleted,
        // the same reset the re-record button performs.
        @Override
        public void onError(SpeechError error) {
        	Toast.makeText(mAct, "网络异常请重试", 0).show();
			progress_hecheng.setVisibility(View.GONE);
			// 显示录音图标
			bt_record.setVisibility(View.VISIBLE);
			bt_record.setBackgroundResource(R.drawable.click_luyin);
			isRecord = false;
			bt_play.setVisibility(View.GONE);
			bt_reset.setVisibility(View.GONE);
			timer.setBase(SystemClock.elapsedRealtime());
			timer.stop();
			my_score.setText("0");
			my_score.setVisibility(View.GONE);
			tv_record_hint.setText("点击开始录音");
			time = 0;
			// 清空录音文件
			if (mp3File != null) {
				FileManager.delete(mp3File);
				mp3File = null;
			}
        }
        @Override
        public void onEndOfSpeech() {
            // 此回调表示：检测到了语音的尾端点，已经进入识别过程，不再接受语音输入
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }

		@Override
		public void onVolumeChanged(int arg0) {
		}
    };
    private long timeStart = 0, timeEnd = 0;
    private String resultPar;
    private int score = 0;
    private String mLastResult;
	public static final int MSG_TEXT_ORAL_SAVE_FAILED = 51;
	public static final int MSG_TEXT_ORAL_REC_FINISH = 52;
	public static final int MSG_TEXT_ORAL_REC_FAILED = 53;
	public static final int MSG_TEXT_ORAL_SAVE_FINISH = 55;
	public static final int MSG_TEXT_ORAL_REC_MP3 = 60;
    /**
     * Runs on the Looper of the thread that created the view, so the worker thread in
     * combineRecord hands its result back here before any view is touched.
     */
    @SuppressWarnings("unused")
	private Handler handler = new Handler() {
    	@Override
    		public void handleMessage(android.os.Message msg) {
    		super.handleMessage(msg);
    		switch (msg.what) {
    		// Encoding failed or threw. This applies the same idle reset as onError, so the user
    		// must record again.
    		case MSG_TEXT_ORAL_SAVE_FAILED:
    			Toast.makeText(mAct, "保存音频文件失败", 0).show();
    			progress_hecheng.setVisibility(View.GONE);
    			// 显示录音图标
    			bt_record.setVisibility(View.VISIBLE);
    			bt_record.setBackgroundResource(R.drawable.click_luyin);
    			isRecord = false;
    			bt_play.setVisibility(View.GONE);
    			bt_reset.setVisibility(View.GONE);
    			timer.setBase(SystemClock.elapsedRealtime());
    			timer.stop();
    			my_score.setText("0");
    			my_score.setVisibility(View.GONE);
    			tv_record_hint.setText("点击开始录音");
    			time = 0;
    			// 清空录音文件
    			if (mp3File != null) {
    				FileManager.delete(mp3File);
    				mp3File = null;
    			}
    			break;
    		// msg.obj is the encoded MP3 file. Storing it here is what makes the play button and
    		// doSendMsg use it.
    		case MSG_TEXT_ORAL_SAVE_FINISH:
    			mp3File = (File) msg.obj;
    			bt_play.setVisibility(View.VISIBLE);
    			bt_reset.setVisibility(View.VISIBLE);
    			my_score.setVisibility(View.GONE);
    			progress_hecheng.setVisibility(View.GONE);
    			bt_record.setVisibility(View.INVISIBLE);
    			// 播放暂停
    			bt_play.setBackgroundResource(R.drawable.click_play);
				bt_play.setVisibility(View.VISIBLE);
    			if (isReplyTeacher) {
    				my_score.setVisibility(View.GONE);
    				my_score.setText(""+score);
        	        // Bands are below 50 no_pass, 50–69 pass, 70–84 good, and anything else
        	        // very_good; a score of 70 takes good_morningread. The text and background are
        	        // set while the view stays GONE.
        	        if (score >=0 && score<50) {
        	        	my_score.setBackgroundResource(R.drawable.no_pass_morningread);
        			}else if (score >=50 && score<70) {
        				my_score.setBackgroundResource(R.drawable.pass_morningread);
        			}else if (score >=70 && score<85) {
        				my_score.setBackgroundResource(R.drawable.good_morningread);
        			}else {
        				my_score.setBackgroundResource(R.drawable.very_good_morningread);
        			}
				}else {
					my_score.setVisibility(View.GONE);
				}
    			break;
    		// REC_FINISH (scored) and REC_MP3 (no result text) both go on to encode the recording;
    		// only the first has just updated score.
    		case MSG_TEXT_ORAL_REC_FINISH:
    			saveRecord();
    			break;
    		case MSG_TEXT_ORAL_REC_FAILED:
    			Toast.makeText(mAct, "录音失败，请重试", 0).show();
    			break;
    		case MSG_TEXT_ORAL_REC_MP3:
    			saveRecord();
    			break;

    		default:
    			break;
    		}
    	}
    };
   
	private Handler mainHandler;
	/**
	 * Length of the current take in whole seconds, taken from the chronometer base. It is sent as
	 * mp3_time and reset to 0 whenever the recorder resets.
	 */
	private long time = 0;
	/**
	 * Reference sentence passed to the evaluator; setLrcText replaces it.
	 */
	private String lrcText = "goodmorning";

	private RelativeLayout snackbar_rl;
	/**
	 * Inflates the layout into this LinearLayout and looks up its child views. The input and
	 * recording listeners are attached later in initView, and the bar starts hidden.
	 */
	public NewBarReply(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 加载bar_reply布局
		mView = LayoutInflater.from(context).inflate(R.layout.view_bar_reply_new, this);
		is_show_editText = (ImageButton) mView.findViewById(R.id.is_show_editText);// 是否显示键盘or语音回复
		et_reply = (EditText) mView.findViewById(R.id.et_reply);
		et_reply.setHint("回复：老师");
		show_mic_reply = (LinearLayout) mView.findViewById(R.id.show_mic_reply);
		btn_reply_re = (RelativeLayout) mView.findViewById(R.id.btn_reply_re);
		btn_reply = (Button) mView.findViewById(R.id.btn_reply);
		rl_mic = (RelativeLayout) mView.findViewById(R.id.rl_mic);
		sengIv = (ImageView) findViewById(R.id.send_iv);
		goReplyIv = (ImageView) findViewById(R.id.go_reply_iv);
		// 录音相关
		tv_record_hint = (TextView) mView.findViewById(R.id.tv_record_hint);
		timer = (Chronometer) mView.findViewById(R.id.timer);
		bt_record = (ImageButton) mView.findViewById(R.id.bt_record);
		bt_reset = (LinearLayout) mView.findViewById(R.id.bt_reset);
		bt_play = (ImageButton) mView.findViewById(R.id.bt_play);
		tv_reset = (TextView) mView.findViewById(R.id.tv_reset);
		my_score = (TextView) mView.findViewById(R.id.my_score);
		reply_who = (TextView) mView.findViewById(R.id.reply_who);
		progress_hecheng = (ProgressBar) mView.findViewById(R.id.progress_hecheng);
		send_progressBar = (ProgressBar) findViewById(R.id.send_progressBar);
		isReplyTeacher = true;
		
		snackbar_rl = (RelativeLayout) mView.findViewById(R.id.snackbar_rl);
		cancel_iv = (ImageView) mView.findViewById(R.id.cancel_iv);
		cancel_iv.setOnClickListener(this);

		// 去回复按钮
		btn_reply_all = (RelativeLayout) findViewById(R.id.btn_reply_all);
		Button btn_go_reply = (Button) findViewById(R.id.btn_go_reply);
		btn_reply_all.setOnClickListener(this);
		btn_go_reply.setOnClickListener(this);

		// 回复数
		replyNum = (TextView) findViewById(R.id.reply_num);
		replyNum2 = (TextView) findViewById(R.id.reply_num2);

		// 录音按钮初始化
		bt_record.setBackgroundResource(R.drawable.click_luyin);
		// 播放
		bt_play.setBackgroundResource(R.drawable.click_play);
		hide();
	}
	
	public void hideGoReplyList() {
		btn_reply_all.setVisibility(GONE);
	}
	public void showGoReplyList() {
		btn_reply_all.setVisibility(VISIBLE);
	}

	private TextView reply_who;

	/**
	 * Switches the reply target to name without ids. The typed draft is saved into the old
	 * target's slot, read from this.isReplyTeacher before that field is overwritten at the end.
	 * Example: targeting the teacher with "hi" typed, show(name, false) stores "hi" in
	 * replyTeacherText and fills the field from replyStudentText.
	 */
	public void show(String name, boolean isReplyTeacher) {
		if (et_reply.getVisibility() == VISIBLE) {
			if (this.isReplyTeacher) {
				replyTeacherText = et_reply.getText().toString();
			}else {
				replyStudentText = et_reply.getText().toString();
			}
			// The draft of the chosen target is put back into the field.
			et_reply.setText(isReplyTeacher?replyTeacherText:replyStudentText);
			et_reply.setHint("回复:" + name);
			reply_who.setText("回复:" + name);
			hideKeyBord();
			// Only the text-layout branch hides the keyboard and posts 14 to the host.
			mainHandler.sendEmptyMessage(14);
		} else {
			// 普通回复
			reply_who.setText("回复:" + name);
			et_reply.setHint("回复:" + name);
			
			if (this.isReplyTeacher) {
				replyTeacherText = et_reply.getText().toString();
			}else {
				replyStudentText = et_reply.getText().toString();
			}
			et_reply.setText(isReplyTeacher?replyTeacherText:replyStudentText);
		}
		use_id = "";
		comment_id = "";
		this.isReplyTeacher = isReplyTeacher;
	}
	
	/**
	 * Targets a specific student or comment and stores use_id and comment_id for the upload. It
	 * swaps the draft only when the target kind changes, so staying on the same kind keeps the
	 * current text. In the text layout it opens the keyboard; in the voice layout it opens the
	 * recording panel.
	 */
	public void Show(String name, String use_id, String comment_id, boolean isReplyTeacher) {
		mainHandler.sendEmptyMessage(13);
		if (et_reply.getVisibility() == VISIBLE) {
			// 在去回复列表中 源头 或者专家跟帖 状态中
			et_reply.setHint("回复:" + name);
			reply_who.setText("回复:" + name);
			
			// Each direction of change posts 13 or 14 to the host, in addition to the 13 sent on
			// entry.
			if (this.isReplyTeacher && !isReplyTeacher) {
				et_reply.setText("".equals(replyStudentText)?"":replyStudentText);
				mainHandler.sendEmptyMessage(13);
			}else if (!this.isReplyTeacher && isReplyTeacher){
				et_reply.setText("".equals(replyTeacherText)?"":replyTeacherText);
				mainHandler.sendEmptyMessage(14);
			}
			keybroadShow(true);
		} else {
			// 在普通跟帖 状态中
			reply_who.setText("回复:" + name);
			et_reply.setHint("回复:" + name);
			if (this.isReplyTeacher && !isReplyTeacher) {
				et_reply.setText("".equals(replyStudentText)?"":replyStudentText);
			}else if (!this.isReplyTeacher && isReplyTeacher){
				et_reply.setText("".equals(replyTeacherText)?"":replyTeacherText);
			}
			
			rl_mic.setVisibility(View.VISIBLE);
			isLuYin = true;
		}
		this.use_id = use_id;
		this.comment_id = comment_id;
		this.isReplyTeacher = isReplyTeacher;
	}

	/**
	 * Hides the soft keyboard only while the text field is the visible input.
	 */
	public void hideKeyBord() {
		if (et_reply.getVisibility() == VISIBLE) {
			keyboardControl(false, mAct, et_reply);
		}
	}

	// 初始化
	public void initView(Activity mAct, String cast_id, Handler mainHandler, String lrcText_out, String comment_count) {
		// These fields, and the evaluator created below, are dereferenced by the show, keyboard
		// and recording methods, so this call must come first.
		this.mAct = mAct;
		this.mainHandler = mainHandler;
		this.cast_id = cast_id;
		this.comment_count = comment_count;
		
		// comment_count is expected to be "0", a short form containing k or w, or an integer.
		// "1.2k" and "150" go to replyNum2, "37" goes to replyNum, and "0" hides both; any other
		// text makes parseInt throw.
		if (!"0".equals(comment_count)) {
			if (comment_count.contains("k") || comment_count.contains("w")) {
				replyNum2.setVisibility(VISIBLE);
				replyNum2.setText(comment_count);
			}else {
				if (Integer.parseInt(comment_count) >= 100) {
					replyNum2.setVisibility(VISIBLE);
					replyNum2.setText(comment_count);
				} else {
					replyNum.setVisibility(VISIBLE);
					replyNum.setText(comment_count);
				}
			}
		} else {
			replyNum.setVisibility(View.GONE);
			replyNum2.setVisibility(View.GONE);
		}

		is_show_editText.setOnClickListener(this);// 键盘or语音
		btn_reply.setOnClickListener(this);// 回复
		show_mic_reply.setOnClickListener(this);// 录音键盘
		// 录音
		bt_record.setOnClickListener(this);
		bt_play.setOnClickListener(this);
		bt_reset.setOnClickListener(this);

		lameUtil = new LameUtil();
		// Created once here; startRecord and stopRecord reuse this evaluator for each take.
		mSpeechEvaluator = SpeechEvaluator.createEvaluator(mAct, null);
	}
	private String cast_id;
	private String comment_count;

	/**
	 * 监听点击事件
	 */
	@Override
	public void onClick(View v) {
		// The record and play buttons each act as toggles, and their state lives in isRecord and
		// mediaPlayer.
		switch (v.getId()) {
		case R.id.is_show_editText:
			addMusic();
			break;
		case R.id.show_mic_reply:
			//如果语音框已弹出的话，收起来
			setLuYin(!isLuYin);
			break;
		case R.id.btn_reply:
			doSendMsg();
			break;
		case R.id.bt_record:
			if (!isRecord) {
				// The chronometer base is reset before startRecord so that time counts from the
				// start of this take.
				timer.setBase(SystemClock.elapsedRealtime());
				timer.start();
				isRecord = true;
				// 开始录音
				startRecord();
				// 录音动画设置
				ToolsMedia.setRecordAnim(bt_record);
				tv_record_hint.setText("点击停止录音");
				timer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
					@Override
					public void onChronometerTick(Chronometer chronometer) {
						// 获取使用时间
						time = (SystemClock.elapsedRealtime() - chronometer.getBase()) / 1000;
						// Takes are capped at 115 seconds. At base + 115 s, time becomes 115 and
						// the tick listener stops recording as the stop branch does; the
						// evaluator's result then leads to encoding.
						if (time >= 115) {
							timer.stop();
							isRecord = false;
							// 停止录音
							stopRecord();
							progress_hecheng.setVisibility(View.VISIBLE);
							bt_record.setVisibility(View.INVISIBLE);
						}
					}
				});
			} else {
				// time is captured before stopRecord. The spinner shows until the evaluator result
				// and the encoding finish through the handler.
				timer.stop();
				time = (SystemClock.elapsedRealtime() - timer.getBase()) / 1000;
				isRecord = false;
				// 结束录音
				stopRecord();
				progress_hecheng.setVisibility(View.VISIBLE);
				bt_record.setVisibility(View.INVISIBLE);
				tv_record_hint.setText("录音完成");
			}
			break;
		case R.id.bt_play:// 播放
			// A null player means nothing is loaded, so a new one is created and prepared from
			// mp3File. An existing player is paused if playing or resumed if paused, and the
			// method leaves early.
			if (mediaPlayer == null) {
				mediaPlayer = new MediaPlayer();
			} else if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
				bt_play.setBackgroundResource(R.drawable.click_play);
				break;
			} else if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
				mediaPlayer.start();
				bt_play.setBackgroundResource(R.drawable.click_stop);
				break;
			}
			// A prepare failure is logged and the player is released without starting.
			mediaPlayer.reset();
			// The player starts only after setDataSource and prepare have both succeeded.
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
			if (!prepared) {
				mediaPlayer.release();
				mediaPlayer = null;
				break;
			}
			mediaPlayer.start();
			bt_play.setBackgroundResource(R.drawable.click_stop);

			// When playback ends, the player is released and nulled, so the next click prepares
			// the file again from the start.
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
		// Releases any player, returns the recorder to idle and deletes the saved MP3, so a later
		// send falls back to text.
		case R.id.bt_reset:// 重录
			if (mediaPlayer != null) {
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
			}
			// 显示录音图标
			progress_hecheng.setVisibility(View.GONE);
			bt_record.setVisibility(View.VISIBLE);
			bt_record.setBackgroundResource(R.drawable.click_luyin);
			isRecord = false;
			bt_play.setVisibility(View.GONE);
			bt_reset.setVisibility(View.GONE);
			timer.setBase(SystemClock.elapsedRealtime());
			timer.stop();
			my_score.setText("0");
			my_score.setVisibility(View.GONE);
			tv_record_hint.setText("点击开始录音");
			time = 0;
			// 清空录音文件
			if (mp3File != null) {
				FileManager.delete(mp3File);
				mp3File = null;
			}
			break;
		// Both the bar and its button open the reply list by posting 23 to the host and logging an
		// analytics event.
		case R.id.btn_reply_all:
			// 去回复列表
			if (mainHandler != null) {
				mainHandler.sendEmptyMessage(23);
				MobStringId.onEvent(mAct, "look_more_list_key_jiemu");
			}
			break;
		case R.id.btn_go_reply:
			if (mainHandler != null) {
				mainHandler.sendEmptyMessage(23);
				MobStringId.onEvent(mAct, "look_more_list_key_jiemu");
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 点击发送按钮产生的事件
	 */
	private void doSendMsg() {
		// There is nothing to send only when the field is empty and no MP3 is ready.
		if ("".equals(et_reply.getText().toString()) && mp3File == null) {
			Toast.makeText(mAct, "您还没有输入任何内容", 0).show();
		} else {
			// 先检查登录
			if (LoginManager.userInfo.size() == 0) {
				// With no logged-in user the login screen opens and nothing is sent; the user has
				// to press send again afterwards.
				Intent intent = new Intent(mAct, UserLogin.class);
				mAct.startActivity(intent);
			} else {
				// 显示loading
				send_progressBar.setVisibility(View.VISIBLE);
				// Loading state: the send button and icon stay hidden until the upload callback
				// restores them.
				btn_reply.setVisibility(View.GONE);
				sengIv.setVisibility(View.GONE);
				// A ready MP3 takes priority. When both text and audio exist, only the audio is
				// uploaded and the typed text stays in the field.
				if (mp3File != null && !"".equals(mp3File)) {
					// Example for a student reply:
					// auth=<code>&cast_id=<id>&mp3_time=12&reply_id=<use_id>&parent_id=<comment_id>&score=70.
					// Teacher replies omit the reply_id and parent_id pair.
					String params = "auth=" + LoginManager.userInfo.get("auth_code") + "&cast_id=" + cast_id
							+ "&mp3_time=" + time + ((isReplyTeacher) ? "" : ("&reply_id=" + use_id + "&parent_id=" + comment_id)) + "&score=" + score;
					ReqInternet.doPost("https://api.reply-app.example/nce4cast/commit", params, mp3File, "mp3", new ReqInternet.InternetCallback() {
						@Override
						public void loaded(int flag, String url, Object returnObj) {
							// A flag above 1 is handled as a received response; any other flag is
							// treated as a network error, and the returnObj text is shown.
							if (flag > 1) {
								ArrayList<Map<String, String>> list = StringManager.getListMapByJson(returnObj);
								// Success requires a first element with code "200". Its msg field
								// holds a second JSON list, whose first map is passed to the host.
								if (list.size() > 0 && "200".equals(list.get(0).get("code"))) {
									Toast.makeText(mAct, "上传成功", 0).show();

									if (list.size() > 0) {
										Map<String, String> map0 = list.get(0);
										String str_msg = map0.get("msg");
										ArrayList<Map<String, String>> listMaps = StringManager.getListMapByJson(str_msg);

										if (listMaps.size() > 0) {
											Map<String, String> map = listMaps.get(0);
											// A teacher reply carrying daycount and total gets the
											// score added and is posted as 11. A student reply
											// carrying comment gets old_id set to the replied
											// comment id and is posted as 12.
											if (isReplyTeacher && map.containsKey("daycount") && map.containsKey("total")) {
												map.put("score", score+"");
												// 需要更新主界面的每日次数信息  的msg
												Message msg_morningReply_msg = mainHandler.obtainMessage();
												msg_morningReply_msg.what = 11;
												msg_morningReply_msg.obj = map;
												msg_morningReply_msg.sendToTarget();
											}else if (!isReplyTeacher && map.containsKey("comment")) {
												map.put("old_id", comment_id);
												Message msg_morningReply_student = mainHandler.obtainMessage();
												msg_morningReply_student.what = 12;
												msg_morningReply_student.obj = map;
												msg_morningReply_student.sendToTarget();
											}
											// score is cleared after a successful upload. A
											// teacher-thread send also posts 9 to the host, and
											// the input area is closed.
											score = 0;
											// 刷新列表
											if (isReplyTeacher) {
												// 如果滴是  跟帖专家 的话   刷新列表
												Message msg_fresh = mainHandler.obtainMessage();
												msg_fresh.what = 9;
												msg_fresh.sendToTarget();
											}
											
											send_progressBar.setVisibility(View.GONE);
											btn_reply.setVisibility(View.VISIBLE);
											sengIv.setVisibility(View.VISIBLE);
											keyboardControl(false, mAct, et_reply);
											rl_mic.setVisibility(View.GONE);
											isLuYin = false;
										}
									}
								
									// After a 200 response the recorder is reset and the MP3
									// deleted, so the next send starts with no take.
									if (mediaPlayer != null) {
										mediaPlayer.stop();
										mediaPlayer.release();
										mediaPlayer = null;
									}
									// 显示录音图标
									progress_hecheng.setVisibility(View.GONE);
									bt_record.setVisibility(View.VISIBLE);
									bt_record.setBackgroundResource(R.drawable.click_luyin);
									isRecord = false;
									bt_play.setVisibility(View.GONE);
									timer.setBase(SystemClock.elapsedRealtime());
									timer.stop();
									my_score.setText("0");
									tv_record_hint.setText("点击开始录音");
									time = 0;
									// 清空录音文件
									if (mp3File != null) {
										FileManager.delete(mp3File);
									}
									mp3File = null;
								} else {
									// Non-200 response: its msg is shown and the send button
									// returns.
									ArrayList<Map<String, String>> list1 = StringManager.getListMapByJson(returnObj);
									if (list1.size() > 0) {
										String str_msg = list.get(0).get("msg");
										Toast.makeText(mAct, str_msg, 0).show();
									}
									send_progressBar.setVisibility(View.GONE);
									btn_reply.setVisibility(View.VISIBLE);
								}
							} else {
								// 提示网络出错
								Tools.showToast(mAct, returnObj.toString());
								send_progressBar.setVisibility(View.GONE);
								btn_reply.setVisibility(View.VISIBLE);
								sengIv.setVisibility(View.VISIBLE);
							}

						}
					});
				} else {
					// Runs only for non-empty text and sends the fields as a map; student replies
					// add reply_id and parent_id.
					if (!"".equals(et_reply.getText().toString())) {
						LinkedHashMap<String, String> m = new LinkedHashMap<String, String>();
						m.put("auth", LoginManager.userInfo.get("auth_code"));
						
						m.put("cast_id", cast_id);
						if (!isReplyTeacher) {
							m.put("reply_id", use_id);
							m.put("parent_id", comment_id);
						}
						m.put("text", et_reply.getText().toString());
						
						ReqInternet.doPost("https://api.reply-app.example/nce4cast/commit", m, new ReqInternet.InternetCallback() {
							
							@Override
							public void loaded(int i, String url, Object o) {
								// 返回数据 json格式
								if (i > 1) {
									ArrayList<Map<String, String>> list = StringManager.getListMapByJson(o);
									if (list.size() > 0) {
										// 获取返回的code
										int code = Integer.parseInt(list.get(0).get("code"));
										if(code==200){
											et_reply.setText("");
											Toast.makeText(mAct, "上传成功", 0).show();
											
											String str_msg = list.get(0).get("msg");
											ArrayList<Map<String, String>> listMaps = StringManager.getListMapByJson(str_msg);
											if (listMaps.size() > 0) {
												Map<String, String> map = listMaps.get(0);
												if (!isReplyTeacher && map.containsKey("comment")) {
													map.put("old_id", comment_id);
													Message msg_morningReply_student = mainHandler.obtainMessage();
													msg_morningReply_student.what = 12;
													msg_morningReply_student.obj = map;
													msg_morningReply_student.sendToTarget();
												}
											}
											
											if (isReplyTeacher) {
												// 如果滴是  跟帖专家 的话   刷新列表
												Message msg = mainHandler.obtainMessage();
												msg.what = 9;
												msg.sendToTarget();
											}
											// Emptying the draft slot for the current target stops
											// a later show from bringing back text that was
											// already sent.
											if (isReplyTeacher) {
												replyTeacherText = "";
											}else {
												replyStudentText = "";
											}
										}else {
											Toast.makeText(mAct, list.get(0).get("msg"), 0).show();
										}
									} else {
										Toast.makeText(mAct, o.toString(), 0).show();
									}
								} else {
									// On a failed load the body is still parsed for a msg to show;
									// a generic message is used when none is found.
									ArrayList<Map<String, String>> list = StringManager.getListMapByJson(o);
									if (list.size() > 0) {
										Toast.makeText(mAct, list.get(0).get("msg"), 0).show();
									} else {
										Toast.makeText(mAct, "上传失败", 0).show();
									}
								}
								// Whatever the outcome, the text path restores the send button,
								// hides the keyboard and the mic panel, and sets isMusic to true.
								send_progressBar.setVisibility(View.GONE);
								btn_reply.setVisibility(View.VISIBLE);
								sengIv.setVisibility(View.VISIBLE);
								keyboardControl(false, mAct, et_reply);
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
	
	/**
	 * Both branches hide the text field and keep the mic toggle visible. Only rl_mic and isLuYin
	 * change, with 13 posted when opening and 14 when closing.
	 */
	private void setLuYin(boolean b) {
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
	 * isMusic false, the starting value, opens the keyboard, which also switches to the text
	 * layout. isMusic true hides the keyboard and later switches back to voice.
	 */
	private void addMusic() {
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
	 * true selects the voice layout: mic panel and toggle shown, text field hidden, isMusic false.
	 * false selects the text layout and closes the mic panel.
	 */
	public void setmusic(boolean isVisible) {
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
	 * Showing switches to the text layout first, then forces the soft keyboard and focuses the
	 * field.
	 */
	public void keybroadShow(boolean isShow) {
		if (isShow) {
			setmusic(false);
			mainHandler.sendEmptyMessage(13);
			InputMethodManager inputMethodManager = (InputMethodManager) mAct
					.getSystemService(Activity.INPUT_METHOD_SERVICE);
			inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_NOT_ALWAYS);
			et_reply.setFocusableInTouchMode(true);
			et_reply.requestFocus();
		} else {
			keyboardControl(false, mAct, et_reply);
			mainHandler.sendEmptyMessage(14);
			// The switch back to the voice layout is posted 500 ms after the keyboard is hidden
			// rather than applied at once.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					setmusic(true);
				}
			}, 500);
		}
	}

	/**
	 * Posts 13 to the host when showing and 14 before hiding.
	 */
	public void keyboardControl(boolean ifShow, Activity activity, View view) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (ifShow) {
			imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
			mainHandler.sendEmptyMessage(13);
		} else {
			mainHandler.sendEmptyMessage(14);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public void show() {
		mView.setVisibility(View.VISIBLE);
	}

	/**
	 * Releases any playback player when the bar leaves the window and resets the play icon.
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

	public void hide() {
		mView.setVisibility(View.GONE);
	}

	// 录音保存
	private LameUtil lameUtil;

	/**
	 * Encoding is asynchronous, and callers learn the outcome only through handler messages 51 or
	 * 55.
	 */
	@SuppressLint("SdCardPath")
	protected void saveRecord() {
		combineRecord();
	}

	// 保存文件
	public void combineRecord() {
		// Copies the evaluator's PCM output to a fixed intermediate file, deletes the source, then
		// encodes that copy to MP3 on this worker thread.
		Thread thread = new Thread() {
			public void run() {
				try {
					File combinedWavFile = new File(getOralDir(), "record_morningread.pcm");// 合并后wav文件名
					// The names are fixed, so every take overwrites the previous intermediate and
					// mp3 files. mp3File is assigned only after encoding succeeds.
					File newMp3File = new File(getOralDir(), "record_morningread.mp3");// lame编码后生成的mp3
																				// 文件名
					combinedWavFile.createNewFile();
					combinedWavFile.createNewFile();
					OutputStream outStream = new FileOutputStream(combinedWavFile);
					InputStream inStream = null;
					try {
					byte[] buffer = new byte[1024 * 2];
					int len;
					// This path must match the ise_audio_path set in setParams. It relies on
					// language and category still holding the values setParams read for this take;
					// with the defaults it is luyin/en_us_read_sentence_morningread.pcm.
					File wavFilename = new File(getOralDir(), "/luyin/" + language + "_" + category
							+ "_morningread.pcm");// pcm环境录音生成的文件名

					inStream = new FileInputStream(wavFilename);
					while ((len = inStream.read(buffer)) != -1) {
						outStream.write(buffer, 0, len);
					}
					inStream.close();
					// The source PCM is deleted after copying. A run that finds no source ends in
					// the catch below.
					wavFilename.delete();
					outStream.close();
					} finally {
						if (inStream != null) {
							inStream.close();
						}
						outStream.close();
					}

					lameUtil.init(1, 16000, 256, 1, 2);
					// 编码mp3
					int result = lameUtil.encode(combinedWavFile.getAbsolutePath(), newMp3File.getAbsolutePath());
					// 删除编译前文件
					FileManager.delete(combinedWavFile);
					// A negative encode result posts 51; otherwise 55 carries the new MP3 file.
					// The intermediate PCM copy is deleted in both cases.
					if (result < 0) {
						Message message = new Message();
						message.what = MSG_TEXT_ORAL_SAVE_FAILED;
						handler.sendMessage(message);
					} else {
						Message message = new Message();
						message.what = MSG_TEXT_ORAL_SAVE_FINISH;
						message.obj = newMp3File;
						handler.sendMessage(message);
					}

				} catch (Exception e) {
					// Any exception, including a missing PCM file, ends in 51, which resets the
					// recorder.
					e.printStackTrace();
					Message message = new Message();
					message.what = MSG_TEXT_ORAL_SAVE_FAILED;
					System.out.println("catch里合成音频文件失败");
					handler.sendMessage(message);
				}
			}

		};
		thread.start();
	}

	// 设置参数开始录音
	private void setParams() {
		// Unset preference keys fall back to en_us, read_sentence, plain, 120000 for both vad
		// values, and -1 for speech_timeout.
		SharedPreferences pref = mAct.getSharedPreferences(PREFER_NAME, Activity.MODE_PRIVATE);

		// 设置评测语言
		language = pref.getString("language", "en_us");
		category = pref.getString("category", "read_sentence");// 评测题型
		// 结果级别
		result_level = pref.getString("result_level", "plain");
		// 移动端点检测时间参数
		String vad_bos = pref.getString("vad_bos", "120000");
		String vad_eos = pref.getString("vad_eos", "120000");
		// 发音时间参数
		String speech_timeout = pref.getString("speech_timeout", "-1");

		// 评测参数设置
		mSpeechEvaluator.setParameter("language", language);
		mSpeechEvaluator.setParameter("category", category);
		mSpeechEvaluator.setParameter("text_encoding", "utf-8");
		// 移动端点检测时间
		mSpeechEvaluator.setParameter("vad_bos", vad_bos);
		mSpeechEvaluator.setParameter("vad_eos", vad_eos);
		// 发音时间
		mSpeechEvaluator.setParameter("speech_timeout", speech_timeout);
		mSpeechEvaluator.setParameter("result_level", result_level);
		// The evaluator writes its raw recording to this path, which combineRecord later reads.
		mSpeechEvaluator.setParameter("ise_audio_path", getOralDir() + "/luyin/" + language + "_"
                + category + "_morningread.pcm");

	}

	// 获取录音文件夹
	public static File getOralDir() {
		// mkdir creates only the last level, so the directory exists afterwards only if its parent
		// already does.
		File newDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/wytd/MR_MP3/");
		if (!newDir.exists()) {
			newDir.mkdir();
		}
		return newDir;
	}

	public static File fBaseDir;
	/**
	 * Sets the static fBaseDir, preferring the app's external downloads directory when storage is
	 * mounted. It falls back to a downloads folder in the internal files directory when the
	 * current value is null, cannot be created or is not a directory.
	 */
	public void getBaseDir() {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			fBaseDir = mAct.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
		}

		if (fBaseDir == null || (!fBaseDir.exists() && !fBaseDir.mkdir()) || !fBaseDir.isDirectory()) {
			fBaseDir = new File(mAct.getFilesDir(), Environment.DIRECTORY_DOWNLOADS);
		}
	}
	
	// 设置 句子
	public void setLrcText(String str) {
		// null, empty and the literal text "null" are ignored, which keeps the previous sentence.
		if (str != null && !"".equals(str) && !"null".equals(str)) {
			lrcText = str;
		}
	}
	/**
	 * Posts 6 to the host, applies the evaluator settings, then starts evaluating lrcText.
	 * setParams must run first because it sets the language and category that combineRecord uses.
	 */
	public void startRecord() {
		Message message = mainHandler.obtainMessage();
		message.what = 6;
		message.sendToTarget();
		//设置参数相当于定义页面
		setParams();
		mSpeechEvaluator.startEvaluating(lrcText, null, mEvaluatorListener);
		timeStart = System.currentTimeMillis();

		if (mSpeechEvaluator == null) {
		}

	}
	
    /**
     * Ends the evaluator's input. The score and the saved audio arrive later through
     * mEvaluatorListener.onResult.
     */
    public void stopRecord() {
    	timeEnd = System.currentTimeMillis();
    	mSpeechEvaluator.stopEvaluating();
    }
}
