/*
 * Shows one morning-read lesson. It fetches the lesson's details by talk_id, fills the header,
 * downloads the lesson audio and its timed lyric file, and plays both the lesson audio and a
 * separate teacher voice note, keeping a lyric row highlighted as playback moves. Control runs
 * onCreate → initView and setPlayView → ReqData, whose response drives setUI and the two
 * downloads; the lyric download ends by posting DOWNCOMPLETE, which builds the lyric list and
 * prepares the content player from mp3File. The shared handler is the hub: it is passed to the
 * reply views, and numbered messages pause competing audio, toggle the floating plus button, open
 * the teacher dialog or refresh lists. updateThread polls the content player every 100 ms for the
 * countdown, seek bar and lyric row, while the play bar's offset is measured once the window has
 * focus and then follows the scroll view.
 */
package activity.read1;

import activity.my.UserLogin;
import activity.read.MyMorningReadCommentWithTeacher;
import activity.read.ReadRemarkRule;
import activity.read.TeacherRemark;
import activity.read.readDetail;
import activity.read.share.Share;
import activity.read.view.LetTeacherLookMeDialog;
import activity.read1.Adapter.LrcAdapter;
import activity.read1.Adapter.ReadAdviceAdapter;
import activity.read1.Adapter.ReadReplyViewAdapter;
import activity.read1.view.KeepTopScrollview;
import activity.read1.view.ReadRecommendView;
import activity.read1.view.ReadReplyView;
import activity.read1.view.ReplyView;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.evvivel.nce.R;

import core.container.AllActivity;
import core.module.LoginManager;
import core.module.LrcRead;
import core.module.ReqInternet;
import core.module.StringManager;
import core.module.Tools;
import core.module.ToolsMedia;
import core.widget.RoundedImageView;
import core.widget.ScrollViewListview;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import other.FileManager;

/**
 * Activity for a single lesson; also its own click listener for every tappable view registered in
 * initView except share_back_rl.
 */
public class ReadDetail extends AllActivity implements View.OnClickListener {
	private LinearLayout teacher_remark_ll, my_remark_ll, remark_rule_ll,
			view_ll, read_top_teacher_sound_rl;
	private RelativeLayout read_top_play, read_detail_remark_dlg, plus_rl;
	private ImageView teacher_remark_iv, my_remark_iv, remark_rule_iv;
	private ScrollViewListview read_top_lrc_lv;
	private LrcAdapter lrcAdapter;
	private TextView read_top_title1_tv, read_top_title2_tv,
			read_top_teacher_name_tv, read_top_date_tv, read_top_play_tv,
			read_top_person_tv, read_top_techer_note_tv;
	private LinearLayout read_top_note_ll;
	/**
	 * Distance in pixels from the top of the scroll content to the play bar. It is set by
	 * UICOMPLETE, restored in onResume, and used by the scroll listener to decide where the bar
	 * sits.
	 */
	private int topPlayY;
	/**
	 * Screen location [x, y] of read_top_play_rl. It is filled asynchronously by getViewLocation
	 * and read by UICOMPLETE.
	 */
	private int[] position;
	/**
	 * Top edge of the window's visible frame in pixels, subtracted so topPlayY is measured below
	 * it.
	 */
	private int rect;
	private RelativeLayout read_play_rl, read_top_play_rl, share_back_rl;
	private RoundedImageView read_top_teacher_head_riv;
	private AnimationDrawable animationDrawable;
	private ImageView media_play_start, read_top_sound_iv, plus_icon_iv,
			read_plus_icon_iv, single_or_loop;
	private ReadReplyView read_reply_view;
	private ReplyView barReply;
	private TextView progress_time;
	private ReadRecommendView recommendView;
	private SeekBar progress_seek;
	private int duration;
	private MediaPlayer player, playerTeacher;
	private String summary_mp3, summary_mp3_time, readType,
			summary_mp3_size;
	private TextView read_top_time_sound_tv;
	private List<Map<String, String>> list;
	/**
	 * Raw timed lyric entries from mLrcRead, each holding a "lrcTime" string. updateThread
	 * compares these against the player position. Being static, the list is shared by every
	 * instance of this activity.
	 */
	private static List<Map<String, String>> lrcList;
	private File mp3File, lrcFile;
	/**
	 * Lyric parser, recreated in initView; downloadLrc reads the saved file through it.
	 */
	private static LrcRead mLrcRead;
	/**
	 * isLoop picks whether OnCompletePlay restarts the lesson audio. isPlay blocks repeated taps
	 * on the teacher voice bar while downloadMp3 is loading or starting it. The two download flags
	 * record finished downloads.
	 */
	private boolean isLoop = false, isDownloadMp3, isDownloadLrc,
			isPlay = false;
	private String last_day, auth, talk_id;
	private KeepTopScrollview mScrollView;
	/**
	 * what codes for the shared handler; some further codes appear only as literals in
	 * handleMessage.
	 */
	public static final int UICOMPLETE = 1, DOWNCOMPLETE = 3,
			TEACHER_NOTE_LOAD = 5, TEACHER_NOTE_COMPLATE = 6,
			LRC_COMPLATE = 8, CONTENT_PLAY = 2, TEACHER_NOTE_PLAY = 15;

	
	
	/** 显示 总结思考*/
	private TextView read_detail_word;
	/**分享*/
	private TextView share_tv;
	/** 为 2 时 onResume 恢复播放栏的初始位置 */
	private int scrollState = 1, savedTopPlayY;
	/**
	 * Refers to the same R.id.sc view as mScrollView. The touch listener is attached through this
	 * reference.
	 */
	private KeepTopScrollview contentScrollView;
	@Override
	protected void onResume() {
		super.onResume();
		// scrollState becomes 2 after the first UICOMPLETE. Returning to the screen then puts the
		// bar back at its first measured offset and scrolls to the top, so bar and content line up
		// again.
		if (scrollState == 2) {
			setLayoutY(savedTopPlayY, read_top_play_rl);
			topPlayY = savedTopPlayY;
			mScrollView.smoothScrollTo(0, 0);
		}
	}

	protected void onStart() {
		super.onStart();
	}

	/**
	 * initActivity must run first so the layout exists before initView looks up views. The order
	 * initView → setPlayView → ReqData matters because ReqData's callback writes into those views.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActivity("", 3, 0, R.layout.view_bar_title,
				R.layout.activity_read_detail);

		isDownloadMp3 = false;
		isDownloadLrc = false;
		Bundle bundle = getIntent().getExtras();

		// The "read" extra picks the title and readType: "today" gives type 1, "list" gives type 2
		// with the caller's title, anything else gives type 0. last_day is "0" in every branch.
		if (bundle != null) {
			String read = bundle.getString("read");
			if (read.equals("today")) {
				title = "今日晨读";
				last_day = "0";
				readType = "1";
			} else if ("list".equals(read)) {
				title = bundle.getString("title");
				last_day = "0";
				readType = "2";
			} else {
				title = "昨日晨读";
				last_day = "0";
				readType = "0";
			}
			// talk_id is only read from the extras. Without extras it stays null and is sent as
			// "null" in the request string.
			talk_id = bundle.getString("talk_id");
		} else {
			title = "今日晨读";
			last_day = "0";
			readType = "1";
		}
		initView();
		setPlayView();
		
		ReqData();
	}

	/**
	 * Posts the auth code, talk_id and last_day as a form string. On success it fills the header
	 * and starts both downloads, so the audio and lyric files depend on this one response.
	 */
	private void ReqData() {		
		String params = "auth=" + LoginManager.userInfo.get("auth_code")+ "&talk_id=" + talk_id + "&last_day=" + last_day;
		ReqInternet.doPost("https://api.morningread.example/nce4talk/topic4",params, new ReqInternet.InternetCallback() {

			@Override
			public void loaded(int flag, String url, Object returnObj) {
				// A flag above 1 is treated as a delivered response; anything else shows the
				// network-error toast.
				if (flag > 1) {
					ArrayList<Map<String, String>> listMapByJson = StringManager
							.getListMapByJson(returnObj);
					// The response is parsed into a list and only its first map is used. Its
					// "code" and "msg" keys carry the status and the payload, which is itself
					// JSON.
					Map<String, String> map = listMapByJson.get(0);
					String code = map.get("code");
					if ("200".equals(code)) {
						ArrayList<Map<String, String>> msg = StringManager.getListMapByJson(map.get("msg"));
						Map<String, String> msgMap = msg.get(0);
						
						//添加录音
						summary_mp3_size = msgMap.get("summary_mp3_size");
						summary_mp3_time = msgMap.get("summary_mp3_time");
						
						// setUI must run before the downloads. It stores summary_mp3, which the
						// teacher voice bar later hands to downloadMp3.
						setUI(msgMap);
						downloadMp3Content(msgMap.get("mp3"));
						downloadLrc(msgMap.get("lrc"));
					} else {
						Toast.makeText(ReadDetail.this, map.get("msg"), Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(ReadDetail.this, "网络异常", Toast.LENGTH_SHORT).show();
				}

			}
		});
	}

	/**
	 * Copies the lesson fields into the header and picks which teacher-note parts show. It also
	 * sizes the voice bar by its length and hands the reply bar its context.
	 */
	private void setUI(Map<String, String> map) {
		read_top_title1_tv.setText(map.get("cate_title"));
		read_top_title2_tv.setText(map.get("title"));
		read_top_teacher_name_tv.setText(map.get("teacher_name"));
		read_top_date_tv.setText(map.get("day"));
		read_top_play_tv.setText(map.get("pcount"));
		read_top_person_tv.setText(map.get("ccount"));
		
		String summary = map.get("summary");
		summary_mp3 = map.get("summary_mp3");
		// Missing values arrive as the literal text "null", so these checks compare strings. The
		// four branches cover every mix: neither part present hides the note block, text only
		// hides the sound bar, sound only hides the text, and both present shows both.
		if(summary.equals("null")&&summary_mp3.equals("null")){
			read_top_note_ll.setVisibility(View.GONE);
		}else if(!summary.equals("null")&&summary_mp3.equals("null")){
			read_top_techer_note_tv.setText(map.get("summary"));
			read_top_techer_note_tv.setVisibility(View.VISIBLE);
			read_top_teacher_sound_rl.setVisibility(View.GONE);
		}else if(summary.equals("null")&&!summary_mp3.equals("null")){
			read_top_techer_note_tv.setVisibility(View.GONE);
			read_top_teacher_sound_rl.setVisibility(View.VISIBLE);
		}else if(!summary.equals("null")&&!summary_mp3.equals("null")){
			read_top_teacher_sound_rl.setVisibility(View.VISIBLE);
			read_top_techer_note_tv.setText(map.get("summary"));
			read_top_techer_note_tv.setVisibility(View.VISIBLE);
		}
		setViewImage(read_top_teacher_head_riv, map.get("teacher_avatar"));

		
		//老师语音长度
		read_top_time_sound_tv.setText(map.get("summary_mp3_time")+"”");
		
		//老师语音长度大小设置
		//测定老师语音条显示的dp
		int mp3Dp =ToolsMedia.setViewSizeToRight(map.get("summary_mp3_time"));
		// setViewSizeToRight turns the clip length into a dp width, converted here to pixels for
		// the right padding. A longer clip therefore gives a wider voice bar; the left padding is
		// a fixed 20 px.
		int mp3Px =Tools.dp2px(ReadDetail.this, mp3Dp);
		read_top_teacher_sound_rl.setPadding(20, 0, mp3Px,0);
		
		
		// 设置barReplay初始化
		barReply.initView(this, talk_id, handler, readType,map.get("ccount"));
	}

	/**
	 * Places the play bar at its current offset and then keeps it tied to the scroll position.
	 */
	private void setPlayView() {
		setLayoutY(topPlayY, read_top_play_rl);
		// 设置播放布局可见性联动
		mScrollView.setOnScrollListener(new KeepTopScrollview.OnScrollListener() {

			@Override
			public void onScroll(int scrollY) {
				// The bar tracks its place in the content until that place scrolls off the top,
				// then stays pinned at 0. For example, with topPlayY 400 and scrollY 150 the
				// margin is 250; at scrollY 500 it is 0.
				int a = topPlayY - scrollY;
				if (a > 0) {
					setLayoutY(a, read_top_play);
				} else if (a <= 0) {
					setLayoutY(0, read_top_play);
				}

			}
		});
	}

	/**
	 * Moves a view vertically by rebuilding its layout params with top margin y and 14dp side
	 * margins. The result is a RelativeLayout.LayoutParams, so the view must sit inside a
	 * RelativeLayout.
	 */
	public void setLayoutY(int y, View view) {
		ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(
				view.getLayoutParams());
		int i = core.module.Tools.dp2px(ReadDetail.this, 14);
		margin.setMargins(i, y, i, 0);
		// Only the size copied from the old params and the new margins carry into the params built
		// here.
		RelativeLayout.LayoutParams la = new RelativeLayout.LayoutParams(margin);
		view.setLayoutParams(la);

	}

	/**
	 * Looks up views and wires listeners. talk_id and handler must already be set, because the
	 * recommend and reply views receive them here.
	 */
	private void initView() {
		mLrcRead = new LrcRead();
		read_detail_word = (TextView) findViewById(R.id.read_detail_word);
		read_detail_word.setOnClickListener( this );
		view_ll = (LinearLayout) findViewById(R.id.view_ll);
		read_top_play = (RelativeLayout) findViewById(R.id.read_top_play);
		read_top_play_rl = (RelativeLayout) findViewById(R.id.read_top_play_rl);
		mScrollView = (KeepTopScrollview) findViewById(R.id.sc);

		read_top_title1_tv = (TextView) findViewById(R.id.read_top_title1_tv);
		read_top_title2_tv = (TextView) findViewById(R.id.read_top_title2_tv);
		read_top_teacher_name_tv = (TextView) findViewById(R.id.read_top_teacher_name_tv);
		read_top_date_tv = (TextView) findViewById(R.id.read_top_date_tv);
		read_top_play_tv = (TextView) findViewById(R.id.read_top_play_tv);
		read_top_person_tv = (TextView) findViewById(R.id.read_top_person_tv);
		read_top_techer_note_tv = (TextView) findViewById(R.id.read_top_techer_note_tv);

		read_top_note_ll = (LinearLayout) findViewById(R.id.read_top_note_ll);
		read_top_teacher_sound_rl = (LinearLayout) findViewById(R.id.read_top_teacher_sound_rl);
		read_top_teacher_head_riv = (RoundedImageView) findViewById(R.id.read_top_teacher_head_riv);

		read_top_lrc_lv = (ScrollViewListview) findViewById(R.id.read_top_lrc_lv);

		read_play_rl = (RelativeLayout) findViewById(R.id.read_play_rl);

		read_top_sound_iv = (ImageView) findViewById(R.id.read_top_sound_iv);

		media_play_start = (ImageView) findViewById(R.id.media_play_start);
		progress_seek = (SeekBar) findViewById(R.id.progress_seek);
		progress_time = (TextView) findViewById(R.id.progress_time);
		single_or_loop = (ImageView) findViewById(R.id.single_or_loop);
		recommendView = (ReadRecommendView) findViewById(R.id.read_recommend_view);
		// The recommend view is given talk_id at creation time, before ReqData runs.
		recommendView.initView(talk_id);
		read_top_time_sound_tv = (TextView) findViewById(R.id.read_top_time_sound_tv);

		read_reply_view = (ReadReplyView) findViewById(R.id.read_reply_view);

		// Passes the shared handler so the reply list can post play, pause and bar messages back
		// to this activity.
		read_reply_view.init(talk_id, handler, last_day);
		barReply = (ReplyView) findViewById(R.id.reply);

		share_back_rl = (RelativeLayout) findViewById(R.id.share_back_rl);
		share_tv = (TextView) findViewById(R.id.share_tv);
		share_tv.setVisibility(View.VISIBLE);
		share_tv.setOnClickListener(this);
		contentScrollView = (KeepTopScrollview) findViewById(R.id.sc);
		plus_icon_iv = (ImageView) findViewById(R.id.plus_icon_iv);

		read_detail_remark_dlg = (RelativeLayout) findViewById(R.id.read_detail_remark_dlg);
		read_plus_icon_iv = (ImageView) findViewById(R.id.read_plus_icon_iv);
		plus_rl = (RelativeLayout) findViewById(R.id.plus_rl);
		plus_rl.setOnClickListener(this);
		remark_rule_iv = (ImageView) findViewById(R.id.remark_rule_iv);
		remark_rule_iv.setOnClickListener(this);
		remark_rule_ll = (LinearLayout) findViewById(R.id.remark_rule_ll);
		remark_rule_ll.setOnClickListener(this);
		teacher_remark_iv = (ImageView) findViewById(R.id.teacher_remark_iv);
		teacher_remark_iv.setOnClickListener(this);
		teacher_remark_ll = (LinearLayout) findViewById(R.id.teacher_remark_ll);
		teacher_remark_ll.setOnClickListener(this);
		my_remark_iv = (ImageView) findViewById(R.id.my_remark_iv);
		my_remark_iv.setOnClickListener(this);
		my_remark_ll = (LinearLayout) findViewById(R.id.my_remark_ll);
		my_remark_ll.setOnClickListener(this);

		plus_icon_iv.setOnClickListener(this);

		read_play_rl.setOnClickListener(this);
		single_or_loop.setOnClickListener(this);
		read_top_teacher_sound_rl.setOnClickListener(this);

		share_back_rl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				share_back_rl.setVisibility(View.GONE);
			}
		});
		// Any touch on the content shows the reply bar. Returning false lets the scroll view still
		// handle the touch and scroll.
		contentScrollView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				barReply.show("老师", true);
				return false;
			}
		});

	}

	/**
	 * 获取View相对于屏幕的位置
	 * 
	 * @param view
	 * @return
	 */
	public int[] getViewLocation(final View view) {
		// A new array is returned at once and filled only when the posted runnable runs on the UI
		// thread. The caller must not read it until after that point.
		position = new int[2];
		view.post(new Runnable() {

			@Override
			public void run() {
				view.getLocationOnScreen(position);
			}
		});
		return position;
	}

	/**
	 * On each focus change the play bar's screen position and the visible-frame top are measured,
	 * and then UICOMPLETE is sent. The location runnable is queued before the message, so position
	 * is filled by the time the handler reads it.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		position = getViewLocation(read_top_play_rl);
		Rect ret = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(ret);
		rect = ret.top;
		handler.sendEmptyMessage(1);
	}

	/**
	 * Runs on the main thread and serves both messages sent from this class and those from the
	 * reply views it was passed to. It returns false for every code.
	 */
	Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case UICOMPLETE:
				// Converts the bar's screen y into a content offset by removing a 50dp allowance
				// and the frame top. For example, with y 600, 50dp = 150 px at density 3 and a
				// frame top of 75, topPlayY is 375.
				topPlayY = position[1] - Tools.dp2px(ReadDetail.this, 50) - rect;
				setLayoutY(topPlayY, read_top_play);
				// Only the first measurement is kept as savedTopPlayY; later focus changes move
				// the bar but leave the restore point alone.
				if (scrollState != 2) {
					savedTopPlayY = topPlayY;
					scrollState = 2;
				}
				break;
			// Sent once the lyric file is parsed. It binds the display lines, then prepares the
			// content player from mp3File, which stays null if the audio download has not finished
			// yet; in that case setPlay does nothing.
			case DOWNCOMPLETE:
				lrcAdapter = new LrcAdapter(ReadDetail.this, list);
				read_top_lrc_lv.setAdapter(lrcAdapter);
				lrcAdapter.notifyDataSetChanged();

				setPlay(mp3File);

				media_play_start.setImageResource(R.drawable.morningread_medioplay_start);
				break;
			case LRC_COMPLATE:
				String text = (String) msg.obj;
				barReply.setLrcText(text);
				break;
			// Sent before the lesson audio starts. It silences the teacher note and the reply
			// audio so only one source plays.
			case CONTENT_PLAY:
				setAnimPause(read_top_sound_iv);
				playerTeacherPause();
				read_reply_view.stePause();
				read_reply_view.refAdapter();
				break;
			// Shows the loading animation while the teacher note downloads.
			case TEACHER_NOTE_LOAD:
				setAnimPlay(read_top_sound_iv,2);
				break;
			case TEACHER_NOTE_COMPLATE:
				setAnimPause(read_top_sound_iv);
				break;
			// Codes 10 and 11 stop the lesson audio and teacher note before a comment or reply
			// clip plays. Each also clears the play state of the other adapter.
			case 10: // 评论的点击播放
				setAnimPause(read_top_sound_iv);
				playerTeacherPause();
				playerPause(media_play_start);
				ReadAdviceAdapter.setPause();
				read_reply_view.refAdapter();
				break;
			case 11: // 回复的点击播放
				setAnimPause(read_top_sound_iv);
				playerTeacherPause();
				playerPause(media_play_start);
				ReadReplyViewAdapter.setPause();
				read_reply_view.refAdapter();
				break;
			case 12: // 点击用户刷新缩回的bar
				// obj must be a HashMap with username, user_id and comment_id; it reopens the
				// reply bar addressed to that user.
				HashMap<String, String> m = (HashMap<String, String>) msg.obj;
				barReply.Show(m.get("username"), m.get("user_id"),
						m.get("comment_id"), false);
				break;
			case 13: // pause
				ReadReplyViewAdapter.setPause();
				ReadAdviceAdapter.setPause();
				playerPause(media_play_start);
				playerTeacherPause();
				read_reply_view.refAdapter();
				break;
			// Sent by downloadMp3 when the teacher note starts. It pauses the lesson audio and
			// reply audio and switches the icon to the playing animation.
			case 14: // 名师语音play
				playerPause(media_play_start);
				setAnimPlay(read_top_sound_iv,1);
				read_reply_view.stePause();
				read_reply_view.refAdapter();
				
				break;
			case TEACHER_NOTE_PLAY: // pause刷新
				read_reply_view.refAdapter();
				break;
			// Codes 16 and 17 show and hide the floating plus button; 19 reveals the content once
			// loading is done.
			case 16:
				plus_icon_iv.setVisibility(View.VISIBLE);
				break;
			case 17:
				plus_icon_iv.setVisibility(View.GONE);
				break;
			case 19:
				view_ll.setVisibility(View.VISIBLE);
				plus_icon_iv.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				read_top_play.setVisibility(View.VISIBLE);
				break;
			// obj is a map of the reader's result. "shared" is parsed as an int, so a non-numeric
			// value throws here. The dialog's back callback opens the teacher remark screen for
			// this talk.
			case 20:
				Map<String, String> infos = (Map<String, String>) msg.obj;
				String daycount = infos.get("daycount");
				String score = infos.get("score");
				String id = infos.get("id");
				int rscore = Integer.parseInt(infos.get("shared"));
				String isPass = infos.get("ispass");
				LetTeacherLookMeDialog dialog = new LetTeacherLookMeDialog(ReadDetail.this,false,score,rscore,isPass,readType,barReply,new readDetail.OnCustomDialogListener() {
					
					@Override
					public void back(String date) {
						Intent goTeacherRemark = new Intent(ReadDetail.this,TeacherRemark.class);
						goTeacherRemark.putExtra("talk_id", talk_id);
						startActivity(goTeacherRemark);
					}
				});
				dialog.show();
				
				break;
			default:
				break;
			}
			return false;
		}
	});

	/**
	 * 设置头像
	 * 
	 * @param v
	 * @param value
	 */
	private void setViewImage(ImageView v, String value) {
		// Only values starting with "http" are loaded; anything else leaves the image as it is.
		if (value.indexOf("http") == 0) {
			// The tag remembers the URL last requested for this view, so the same URL is not
			// fetched twice.
			if (v.getTag() == null || !v.getTag().equals(value)) {
				v.setScaleType(ImageView.ScaleType.CENTER_CROP);
				v.setTag(value);
				ReqInternet.loadImageFromUrl(value, getCallback(v), "cache");
			}
		}
	}

	/**
	 * Builds an image callback for one view. The bitmap is applied only if the view's tag still
	 * equals the loaded URL, so an older response cannot overwrite a newer request.
	 */
	public ReqInternet.InternetCallback getCallback(final ImageView v) {
		ReqInternet.InternetCallback c = new ReqInternet.InternetCallback() {
			public void loaded(int flag, String url, Object o) {
				if (flag > 1) {
					ImageView img = null;
					if (v.getTag().equals(url)) {
						img = v;
					}
					if (img != null && o != null) {
						v.setImageBitmap((Bitmap) o);
					}
				}
			}
		};
		return c;
	}

	/**
	 * Index of the lyric row last highlighted; -1 means none yet. It stops updateThread from
	 * refreshing the adapter when nothing changed.
	 */
	private int lrcIndex = -1;
	Handler refreshHandler = new Handler();
	/**
	 * Polling loop for the content player. It refreshes the remaining time and seek bar, and picks
	 * the lyric row, then reposts itself every 100 ms as long as player is non-null; onDestroy
	 * removes it.
	 */
	Runnable updateThread = new Runnable() {
		public void run() {
			int currPosition;
			if (player != null) {
				currPosition = player.getCurrentPosition();
				int duration = player.getDuration();
				updateTextViewWithTimeFormat(progress_time, currPosition,
						duration, true);
				progress_seek.setMax(duration);
				progress_seek.setProgress(currPosition);
				for (int i = 0; lrcList != null && lrcAdapter != null && i < lrcList.size(); i++) {
					int lrcTime = Integer.parseInt(lrcList.get(i).get("lrcTime"));
					if (currPosition > lrcTime) {
						// Past the last line's time, and only when that line was the highlighted
						// one, the index moves to size(), one beyond the last row.
						if (i == lrcList.size() - 1) {
							int tt = Integer.parseInt(lrcList.get(i).get("lrcTime"));
							if (currPosition >= tt && lrcIndex == i) {
								lrcAdapter.lrcTime = i + 1;
								lrcIndex = i + 1;
								lrcAdapter.notifyDataSetChanged();
								break;
							}
						}
					} else {
						// The adapter is refreshed only when the row changes. The loop stops at
						// the first line not yet reached either way.
						if (lrcIndex != i) {
							lrcAdapter.lrcTime = i;
							lrcIndex = i;
							lrcAdapter.notifyDataSetChanged();
							break;
						}
						break;
					}
				}
				refreshHandler.postDelayed(updateThread, 100);
			}
		}
	};
	/**
	 * While dragging, the countdown follows the thumb using the duration stored by setPlay. The
	 * player seeks only when the drag ends.
	 */
	SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			updateTextViewWithTimeFormat(progress_time, progress, duration,
					true);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			int iseekPos = seekBar.getProgress();
			if (player != null) {
				player.seekTo(iseekPos);
			}
		}
	};

	/**
	 * 疑问和回复暂停播放
	 * 
	 * @param view
	 */
	public void playerPause(ImageView view) {
		// Pauses the lesson audio only if it is playing, and resets the given icon to the play
		// image.
		if (player != null) {
			if (player.isPlaying()) {
				player.pause();
				view.setImageResource(R.drawable.morningread_medioplay_start);
			}
		}
	}

	/**
	 * 老师播放声音开始
	 * @param i 1的时候动画播放
	 * 		    2 的时候是加载中
	 */
	private void setAnimPlay(ImageView iv,int i) {
		// i selects the animation: 1 plays the sound-wave frames, 2 the loading frames; any other
		// value changes nothing. The drawable is kept in animationDrawable so setAnimPause can
		// stop it.
		if(i==1){
			iv.setBackgroundResource(R.drawable.read_sound_play_a);
			animationDrawable = (AnimationDrawable) iv.getBackground();
			animationDrawable.start();
		}else if(i==2){
			iv.setBackgroundResource(R.drawable.read_load);
			animationDrawable = (AnimationDrawable) iv.getBackground();
			animationDrawable.start();
			
		}
	}
	
	/**
	 * 老师语音暂停
	 * @param iv
	 */
	private void setAnimPause(ImageView iv) {
		// Shows the still sound icon and stops whichever animation setAnimPlay last started.
		iv.setBackgroundResource(R.drawable.activity_read_sound_3);
		if(animationDrawable!=null){
			animationDrawable.stop();
		}
	}
	
	/**
	 * 老师语音暂停
	 */
	public void playerTeacherPause(){
		// Pauses the teacher player without releasing it, so the next tap on the voice bar can
		// resume it.
		if (playerTeacher != null) {
			playerTeacher.pause();

		}
	}

	/**
	 * Toggles the teacher voice note. It uses a cached file when one exists and is whole,
	 * otherwise it downloads first. The lesson audio is paused and isPlay is cleared so later taps
	 * get through again.
	 */
	private void downloadMp3(final String mp3Path, final ImageView iv, String mp3_time, String summary_mp3_size) {
		// The MD5 of the URL names the cache file, so the same URL maps to the same file. The same
		// naming is used in downloadMp3Content.
		final String md5Url = StringManager.toMD5(mp3Path, false);
		File mp3 = ToolsMedia.getMP3Bymd5url(md5Url + ".mp3");
		//大小判断，补机制
		if(mp3!=null){
			// A cached file whose byte size differs from the server's summary_mp3_size is treated
			// as missing and downloaded again. A non-numeric size makes parseLong throw.
			long fileSizeNotM = FileManager.getFileSizeNotM(mp3.getPath());
			if(fileSizeNotM!=Long.parseLong(summary_mp3_size)){
				mp3=null;
			}
		}
		if (mp3 != null) {
			//播放
			//如果朗读暂停
			if(player!=null&&player.isPlaying()){
				player.pause();
				media_play_start.setImageResource(R.drawable.morningread_medioplay_start);
			}
			isPlay=false;
			// The teacher player is created once and then reused, so later taps toggle that same
			// player between start and pause.
			if (playerTeacher!= null) {
				//如果播放暂停
				if(!playerTeacher.isPlaying()){
					playerTeacher.start();
					
					Message obtainMessage2 = handler.obtainMessage();
					obtainMessage2.what=14;
					obtainMessage2.sendToTarget();
					
				}else{
					playerTeacher.pause();
					setAnimPause(iv);
				
				}
			} else {
				// First play prepares synchronously from the local file. Argument or I/O errors
				// release the player and return, leaving it null so the next tap tries again.
				playerTeacher = new MediaPlayer();
				playerTeacher.reset();
				try {
					playerTeacher.setDataSource(mp3.getAbsolutePath());
					playerTeacher.prepare();

				} catch (IllegalArgumentException e) {
					e.printStackTrace();
					playerTeacher.release();
					playerTeacher = null;
					return;
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
					playerTeacher.release();
					playerTeacher = null;
					return;
				}
				// Starting is followed by message 14, which pauses the other audio sources and
				// starts the wave animation.
				playerTeacher.start();
				
				Message obtainMessage2 = handler.obtainMessage();
				obtainMessage2.what=14;
				obtainMessage2.sendToTarget();
				//播放完毕
				isPlay=false;
				// On completion TEACHER_NOTE_COMPLATE returns the icon to its still state.
				playerTeacher.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					
					@Override
					public void onCompletion(MediaPlayer mp) {
						Log.i("@@@@@@@@@@@@@@@@@@", "本地播放完成回调音乐====================停止");
					
						Message obtainMessage = handler.obtainMessage();
						obtainMessage.what=TEACHER_NOTE_COMPLATE;
						obtainMessage.sendToTarget();
					}
				});
			}
		} else {
			//老师播放开始加载动画
			Message obtainMessage2 = handler.obtainMessage();
			// The loading animation runs until message 14 or TEACHER_NOTE_COMPLATE replaces it.
			obtainMessage2.what=TEACHER_NOTE_LOAD;
			obtainMessage2.sendToTarget();
			// 网络下载
			ReqInternet.getMp3InputStream(mp3Path, new ReqInternet.InternetCallback() {

				// Saves the stream under the MD5 name on external storage, then starts or toggles
				// the teacher player as in the cached path. Any failure clears isPlay and stops
				// the animation.
				public void loaded(int flag, String url, Object returnObj) {
					try {
						if (flag > 1) {
							File mp3File = FileManager
									.saveFileToCompletePath(
											Environment.getExternalStorageDirectory()
													.getAbsolutePath()
													+ "/wytd/MR_MP3/" + md5Url+ ".mp3", (InputStream) returnObj, false);
							if (playerTeacher != null) {
								if (!playerTeacher.isPlaying()) {
									playerTeacher.start();

									Message obtainMessage2 = handler.obtainMessage();
									obtainMessage2.what=14;
									obtainMessage2.sendToTarget();
									isPlay=false;
								} else {
									setAnimPause(iv);
									playerTeacher.pause();
								}
							} else {
								// Here prepare errors are only logged; execution still reaches
								// message 14 and the completion listener.
								playerTeacher = new MediaPlayer();
								playerTeacher.reset();
								try {
									playerTeacher.setDataSource(mp3File.getAbsolutePath());
									playerTeacher.prepare();
									playerTeacher.start();
								} catch (IllegalArgumentException e) {
									e.printStackTrace();
								} catch (SecurityException e) {
									e.printStackTrace();
								} catch (IllegalStateException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}
								Message obtainMessage2 = handler.obtainMessage();
								obtainMessage2.what=14;
								obtainMessage2.sendToTarget();
								isPlay=false;
								playerTeacher.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
									
									@Override
									public void onCompletion(MediaPlayer mp) {
										isPlay=false;
										Message obtainMessage = handler.obtainMessage();
										obtainMessage.what=TEACHER_NOTE_COMPLATE;
										obtainMessage.sendToTarget();
									}
								});
							}
						} else {
							// A failed download stops the loading animation and re-enables the
							// voice bar.
							isPlay=false;
							handler.sendEmptyMessage(TEACHER_NOTE_COMPLATE);
						}
					} catch (Exception e) {
						e.printStackTrace();
						isPlay=false;
						handler.sendEmptyMessage(TEACHER_NOTE_COMPLATE);
					}
				}
			});
		}
	}

	/**
	 * Only resolves mp3File from the cache or a download; playback is set up later by DOWNCOMPLETE
	 * or a tap on the play area.
	 */
	private void downloadMp3Content(String mp3Path) {
		final String md5Url = StringManager.toMD5(mp3Path, false);
		File mp3 = ToolsMedia.getMP3Bymd5url(md5Url + ".mp3");
		if (mp3 != null) {
			mp3File = mp3;
		} else {
			// 网络下载
			ReqInternet.getMp3InputStream(mp3Path, new ReqInternet.InternetCallback() {
				// mp3File stays null if the download or save fails, and then setPlay does nothing.
				public void loaded(int flag, String url, Object returnObj) {
					if (flag > 1) {
						try {
							mp3File = FileManager
									.saveFileToCompletePath(
											Environment.getExternalStorageDirectory()
													.getAbsolutePath()
													+ "/wytd/MR_MP3/" + md5Url+ ".mp3", (InputStream) returnObj, false);
							isDownloadMp3 = true;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
	}

	/**
	 * Downloads the lyric file to one fixed path, so each load overwrites the previous one. It
	 * parses the file, feeds a text preview to the reply bar and posts DOWNCOMPLETE.
	 */
	private void downloadLrc(String lrcPath) {
		ReqInternet.getMp3InputStream(lrcPath, new ReqInternet.InternetCallback() {

			public void loaded(int flag, String url, Object returnObj) {
				if (flag > 1) {
					try {
						lrcFile = FileManager.saveFileToCompletePath(Environment.getExternalStorageDirectory().getAbsolutePath() + "/wytd/lrc/lrcRead", (InputStream) returnObj, false);
						mLrcRead.Read(lrcFile);
						// lrcList keeps the timed entries for updateThread; list holds the rows
						// shown by LrcAdapter.
						lrcList=mLrcRead.getLrcList();
						list = mLrcRead.Read(lrcList);
						doSendTextToReplyView(list);
						isDownloadLrc = true;
						handler.sendEmptyMessage(DOWNCOMPLETE);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Joins the "lrcEg" text of the lines in order and stops at the first line that would push the
	 * total past 179 characters. For lengths 100, 70 and 20 the result is 170 characters. An empty
	 * list still sends an empty string.
	 */
	private void doSendTextToReplyView(List<Map<String, String>> list2) {
		String text = "";
		for (int i = 0; i < list2.size(); i++) {
			String lrc = list2.get(i).get("lrcEg");
			int lrcLen = lrc.length();
			int sbLen = text.length();
			if (lrcLen + sbLen > 179) {
				break;
			}
			text = text + lrc;
		}
		Message msg = handler.obtainMessage();
		msg.what = LRC_COMPLATE;
		msg.obj = text;
		msg.sendToTarget();
	}

	/**
	 * Dispatches every click registered in initView. The remark entries need a login: without an
	 * auth code they open the login screen instead.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.read_detail_word:
			/**启动查词功能*/
			Intent intentWord = new Intent( this ,WordMediaPlayer.class );
			/**cast_id talk_id*/
			intentWord.putExtra("cast_id", talk_id);
			intentWord.putExtra("from", "0");
			startActivity(intentWord);
			break;
		case R.id.read_top_teacher_sound_rl:
			// isPlay blocks a second tap until downloadMp3 clears it; until then a toast asks the
			// user to wait.
			if(!isPlay){
				isPlay=true;
				downloadMp3(summary_mp3, read_top_sound_iv,  summary_mp3_time,summary_mp3_size);
			}else{
				Toast.makeText(ReadDetail.this, "正在下载，请稍后", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.read_play_rl:
			// Uses the mp3File field, which is null until the audio is cached or downloaded.
			setPlayContent(mp3File);
			break;
		case R.id.single_or_loop:
			if (isLoop) {
				single_or_loop.setImageResource(R.drawable.play_single);
				isLoop = false;
			} else {
				single_or_loop.setImageResource(R.drawable.play_loop);
				isLoop = true;
			}
			Toast.makeText(ReadDetail.this, (isLoop ? "循环播放" : "单曲播放"),Toast.LENGTH_SHORT).show();
			break;
		// Opens the remark menu and plays its open animation.
		case R.id.plus_icon_iv:
			read_detail_remark_dlg.setVisibility(View.VISIBLE);
			plus_icon_iv.setVisibility(View.GONE);
			plusToAnim();
			break;
		case R.id.teacher_remark_iv:
			auth = (String) LoginManager.userInfo.get("auth_code");
			if(auth==null){
				Intent intentL = new Intent(this,UserLogin.class);
				startActivity(intentL);
			}else{
			Intent intent2 = new Intent(ReadDetail.this,TeacherRemark.class);
			intent2.putExtra("talk_id", talk_id);
			startActivity(intent2);
			read_detail_remark_dlg.setVisibility(View.GONE);
			plus_icon_iv.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.my_remark_iv:
			auth = (String) LoginManager.userInfo.get("auth_code");
			if(auth==null){
				Intent intentL = new Intent(this,UserLogin.class);
				startActivity(intentL);
			}else{
			Intent intent5 = new Intent(ReadDetail.this,MyMorningReadCommentWithTeacher.class);
			startActivity(intent5);
			read_detail_remark_dlg.setVisibility(View.GONE);
			plus_icon_iv.setVisibility(View.VISIBLE);
				}
			break;
		case R.id.teacher_remark_ll:
			auth = (String) LoginManager.userInfo.get("auth_code");
			if(auth==null){
				Intent intentL = new Intent(this,UserLogin.class);
				startActivity(intentL);
			}else{
			Intent intent2 = new Intent(ReadDetail.this,TeacherRemark.class);
			intent2.putExtra("talk_id", talk_id);
			startActivity(intent2);
			read_detail_remark_dlg.setVisibility(View.GONE);
			plus_icon_iv.setVisibility(View.VISIBLE);
				}
			break;
		case R.id.remark_rule_iv:
			Intent intent = new Intent(this,ReadRemarkRule.class);
			startActivity(intent);
			read_detail_remark_dlg.setVisibility(View.GONE);
			plus_icon_iv.setVisibility(View.VISIBLE);
			break;
		case R.id.my_remark_ll:
			auth = (String) LoginManager.userInfo.get("auth_code");
			if(auth==null){
				Intent intentL = new Intent(this,UserLogin.class);
				startActivity(intentL);
			}else{
			Intent intent5 = new Intent(ReadDetail.this,MyMorningReadCommentWithTeacher.class);
			startActivity(intent5);
			read_detail_remark_dlg.setVisibility(View.GONE);
			plus_icon_iv.setVisibility(View.VISIBLE);
				}
			break;
		case R.id.remark_rule_ll:
			Intent intent1 = new Intent(this,ReadRemarkRule.class);
			startActivity(intent1);
			read_detail_remark_dlg.setVisibility(View.GONE);
			plus_icon_iv.setVisibility(View.VISIBLE);
			break;
		// Closes the menu. The 650 ms delay lets the reverse animation finish before the menu
		// layout is hidden.
		case R.id.plus_rl:
			plus_icon_iv.setVisibility(View.VISIBLE);
			animPlusToBg.stop();
			xToplusAnim();
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					read_detail_remark_dlg.setVisibility(View.GONE);
				}
			}, 650);
			
			break;
		case R.id.share_tv:
			// Asks the server which share to use. A "msg" of "0", a non-200 code, or any failed
			// response leads to the page share; any other msg is passed on as the share id.
			String auth_code = (String) LoginManager.userInfo.get("auth_code");
			String parms = "auth=" + auth_code;
			ReqInternet.doPost("https://api.morningread.example/nce4talk/sharetype", parms, new ReqInternet.InternetCallback() {
				public void loaded(int flag, String url, Object returnObj) {
					if (flag > 1) {
						ArrayList<Map<String, String>> listMapByJson = StringManager.getListMapByJson(returnObj);
						if (listMapByJson.size() > 0) {
							Map<String, String> map = listMapByJson.get(0);
							String code = map.get("code");
							if ("200".equals(code)) {
								String msg = map.get("msg");
								if ("0".equals(msg)) {
									doShareType(0, msg);
									return;
								}
								doShareType(1, msg);
								return;
							}
						}
					}
					doShareType(0, "0");
				}
			});
			break;
		default:
			break;
		}
		

	}

	/**
	 * 0 分享晨读页面，1 按 id 分享并在成功后领取奖励
	 */
	private void doShareType(final int i,final String id) {
		// i selects the share: 0 shares the lesson page by talk_id with no reward step; 1 shares
		// by the given id and then reports the result to the server.
		Share share = Share.getShare(this);
		switch (i) {
		case 0:
			share.showShare("新概念英语——今日晨读",
					"http://www.morningread.example/wap/talk?talk_id="+talk_id,
					"快来跟我一起参加晨读吧～～@晨读小助手",
					"http://www.morningread.example/vlogo.jpg", Share.IMG_TYPE_WEB,
					new Share.GetGold() {
						
						@Override
						public void getGold(int isSucc) {
						
							
						}
					});
			break;
		case 1:
			share.showShare("新概念英语——今日晨读",
					"http://www.morningread.example/wap/talk1?cid="+id,
					"快来跟我一起参加晨读吧～～@晨读小助手",
					"http://www.morningread.example/vlogo.jpg", Share.IMG_TYPE_WEB,
					new Share.GetGold() {
						
						@Override
						public void getGold(int isSucc) {
							// Reports whether the share succeeded. A non-"0" coin value shows the
							// reward overlay, which is hidden again when tapped; otherwise a toast
							// is shown.
							String auth_code = (String) LoginManager.userInfo.get("auth_code");
							String parms = "auth=" + auth_code+ "&succ=" + isSucc + "&talk_id=" + talk_id;
							ReqInternet.doPost("https://api.morningread.example/nce4talk/share",parms, new ReqInternet.InternetCallback() {

								public void loaded(int flag, String url,Object returnObj) {
									if (flag > 1) {
										ArrayList<Map<String, String>> listMapByJson = StringManager
												.getListMapByJson(returnObj);
										if (listMapByJson != null) {
											Map<String, String> map = listMapByJson.get(0);
											String code = map.get("code");
											if ("200".equals(code)) {
												ArrayList<Map<String, String>> listMsg = StringManager.getListMapByJson(map.get("msg"));
												String coin = listMsg.get(0).get("coin");
												if (!"0".equals(coin)) {
													share_back_rl.setVisibility(View.VISIBLE);
												} else {
													Toast.makeText(ReadDetail.this, "分享成功", Toast.LENGTH_SHORT).show();
												}
											}
										}
									}
								}
							});
						}
					});
			break;

		default:
			break;
		}
	}

	/**
	 * Toggles the lesson audio. With no player yet it only prepares one through setPlay, which
	 * does not start playback; a later call then starts it.
	 */
	private void setPlayContent(File mp3File) {
		if (player != null) {
			if (!player.isPlaying()) {
				// CONTENT_PLAY goes out before start so the teacher note and reply audio are
				// paused first.
				Message obtainMessage = handler.obtainMessage();
				obtainMessage.what = CONTENT_PLAY;
				obtainMessage.sendToTarget();

				player.start();
				media_play_start.setImageResource(R.drawable.morningread_medioplay_stop);
				refreshHandler.post(updateThread);
			} else {
				player.pause();
				media_play_start.setImageResource(R.drawable.morningread_medioplay_start);
			}
			// The completion listener is attached again on every toggle; it reads the player and
			// mp3File fields at completion time.
			OnCompletePlay();
		} else {
			setPlay(mp3File);

			Message obtainMessage = handler.obtainMessage();
			obtainMessage.what = CONTENT_PLAY;
			obtainMessage.sendToTarget();
		}
		// The seek listener is attached here, so dragging the bar has no effect on playback until
		// the play area has been tapped once.
		progress_seek.setOnSeekBarChangeListener(seekBarListener);

	}

	/**
	 * 更新播放时间显示
	 * 
	 * @param view
	 * @param second
	 */
	private void updateTextViewWithTimeFormat(TextView view, int second,
			int allSecond, boolean isCut) {
		// isCut shows the time remaining rather than the total. For example, with a total of 95000
		// ms and a position of 30000 ms, 95 − 30 = 65 s shows as 01:05. Both inputs are in
		// milliseconds despite the parameter name.
		if (isCut) {
			int time = allSecond / 1000;

			int time2 = second / 1000;

			int time3 = time - time2;

			int mm2 = time3 / 60;
			int ss2 = time3 % 60;
			String strTemp = String.format("%02d:%02d", mm2, ss2);
			view.setText(strTemp);
		} else {
			// Shows the total length; second is ignored in this branch.
			int time = allSecond / 1000;

			int mm = time / 60;
			int ss = time % 60;
			String strTemp = String.format("%02d:%02d", mm, ss);
			view.setText(strTemp);
		}

	}

	/**
	 * Creates and prepares a new content player from the file, shows the full length, and starts
	 * polling. A null file leaves player unchanged.
	 */
	private void setPlay(File mp3File) {
		if (mp3File != null) {
			player = new MediaPlayer();
			player.reset();
			try {
				player.setDataSource(mp3File.getAbsolutePath());
				player.prepare();
				int currPosition = player.getCurrentPosition();
				duration = player.getDuration();
				updateTextViewWithTimeFormat(progress_time, currPosition,
						duration, false);
				progress_seek.setMax(duration);
				progress_seek.setProgress(currPosition);
				media_play_start.setImageResource(R.drawable.morningread_medioplay_stop);
				// Polling starts here even though playback has not; progress stays at 0 until the
				// player is started.
				refreshHandler.post(updateThread);
				OnCompletePlay();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Requires a non-null player. On completion the player is reset and re-prepared from mp3File
	 * so it can play again; in loop mode it restarts at once, otherwise it stops with the full
	 * time shown and the seek bar back at 0.
	 */
	private void OnCompletePlay() {
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				player.reset();
				int currPosition;
				try {
					player.setDataSource(mp3File.getAbsolutePath());
					player.prepare();
					media_play_start.setImageResource(R.drawable.morningread_medioplay_start);
					if (isLoop) {
						currPosition = player.getCurrentPosition();
						int duration = player.getDuration();
						updateTextViewWithTimeFormat(progress_time,
								currPosition, duration, false);
						progress_seek.setMax(duration);
						progress_seek.setProgress(currPosition);
						player.start();
						media_play_start.setImageResource(R.drawable.morningread_medioplay_stop);
					} else {
						currPosition = player.getCurrentPosition();
						int duration = player.getDuration();
						updateTextViewWithTimeFormat(progress_time,
								currPosition, duration, false);
						progress_seek.setMax(duration);
						progress_seek.setProgress(currPosition);
					}
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		});
	}



	/**
	 * Frame animations on the plus button's background, for opening and closing the menu.
	 */
	private AnimationDrawable animPlusToBg;
	private AnimationDrawable animPlusToBg2;

	/**
	 * Rotates the plus icon, runs the background animation, and reveals the three menu entries one
	 * after another.
	 */
	private void plusToAnim() {
		// 先加载动画文件
		Animation plusToAnim = AnimationUtils.loadAnimation(this,
				R.anim.read_plus_btn_rot_anim);
		plusToAnim.setFillAfter(true);
		read_plus_icon_iv.startAnimation(plusToAnim);

		plus_rl.setBackgroundResource(R.drawable.read_plus_bg_fream_anim);
		animPlusToBg = (AnimationDrawable) plus_rl.getBackground();
		animPlusToBg.start();
		remark_rule_iv.setVisibility(View.GONE);
		remark_rule_ll.setVisibility(View.GONE);
		my_remark_iv.setVisibility(View.GONE);
		my_remark_ll.setVisibility(View.GONE);
		teacher_remark_iv.setVisibility(View.GONE);
		teacher_remark_ll.setVisibility(View.GONE);

		// The entries reappear 100 ms apart (rule, then my remarks, then teacher remark) for the
		// staggered effect.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {

				remark_rule_iv.setVisibility(View.VISIBLE);
				remark_rule_ll.setVisibility(View.VISIBLE);

			}
		}, 100);
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				my_remark_iv.setVisibility(View.VISIBLE);
				my_remark_ll.setVisibility(View.VISIBLE);
			}
		}, 200);
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				teacher_remark_iv.setVisibility(View.VISIBLE);
				teacher_remark_ll.setVisibility(View.VISIBLE);
			}
		}, 300);
	}

	/**
	 * Reverse of plusToAnim. The menu itself is hidden by the delayed runnable in the plus_rl
	 * click.
	 */
	private void xToplusAnim() {
		// 先加载动画文件
		Animation plusToAnim = AnimationUtils.loadAnimation(this,
				R.anim.read_plus_btn_rot_anim2);
		plusToAnim.setFillAfter(true);
		read_plus_icon_iv.startAnimation(plusToAnim);

		plus_rl.setBackgroundResource(R.drawable.read_plus_bg_fream_anim2);
		animPlusToBg2 = (AnimationDrawable) plus_rl.getBackground();
		animPlusToBg2.start();

	}

	/**
	 * Leaving the screen pauses the lesson audio, the teacher note and both reply adapters.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		playerPause(media_play_start);
		ReadReplyViewAdapter.setPause();
		ReadAdviceAdapter.setPause();
		playerTeacherPause();
	}

	/**
	 * The same pausing as onStop, so audio stops once another screen covers this one.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		playerPause(media_play_start);
		ReadReplyViewAdapter.setPause();
		ReadAdviceAdapter.setPause();
		playerTeacherPause();
	}

	/**
	 * Besides pausing, it stops the polling loop before releasing both players. updateThread is
	 * removed first, and after release player is null, so a pending run would do nothing anyway.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		playerPause(media_play_start);
		ReadReplyViewAdapter.setPause();
		ReadAdviceAdapter.setPause();
		playerTeacherPause();
		refreshHandler.removeCallbacks(updateThread);
		if (player != null) {
			player.release();
			player = null;
		}
		if (playerTeacher != null) {
			playerTeacher.release();
			playerTeacher = null;
		}
	}

}
