/*
 * Shows one morning-reading topic. onCreate sets the title and readType from the intent extras,
 * then requests the topic, the first page of student comments and a related-topic list. The topic
 * reply fills the header, starts the audio and lyric downloads, and sets up the teacher summary,
 * reply bar and player; the download callbacks pass control back through `handler` with
 * REMARK_PLAY and 17. That same handler is shared with the adapter, reply bar and child views,
 * which post codes to it to pause other players, pick a reply target, append advice to a comment
 * or open the full reply list. talk_id keys every request and can be replaced by the topic reply,
 * so the comment and recommendation requests wait for it when onCreate had none.
 */
package activity.read1;

import activity.read.share.Share;
import activity.read.view.ShareIsfirstDialog;
import activity.read1.Adapter.NewMorningReadAdapter1;
import activity.read1.viewone.CallTeacherViewInMorningRead;
import activity.read1.viewone.LrcListForMorningRead;
import activity.read1.viewone.MediaPlayerForReadDetailTwo;
import activity.read1.viewone.MorningReadForVideoPlayScroll;
import activity.read1.viewone.NewBarReply1;
import activity.read1.viewone.TeacherSummary;
import activity.read1.viewone.VideoViewWithStar;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.evvivel.nce.R;

import core.container.AllActivity;
import core.module.LoginManager;
import core.module.MobStringId;
import core.module.ReqInternet;
import core.module.StringManager;
import core.module.Tools;
import core.widget.RoundedImageView;
import core.widget.ScrollViewListview;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import other.FileManager;

/**
 * 
 * 详情界面
 */
public class ReadDetailTwo extends AllActivity {
	
	/**
	 * Built over listDataInfo and given handler and last_day, so list rows can post play and reply
	 * messages back to this screen.
	 */
	private NewMorningReadAdapter1 adapter;
	/**
	 * Staging list: parseInfo appends raw comment maps here, and getInfo copies them into
	 * listDataInfo and then clears it.
	 */
	private List<Map<String, String>> list;
	/**
	 * Rows the comment list shows, one flattened map per comment with "playQuan" and "play"
	 * starting at "0"; handler case 12 edits entries in place.
	 */
	private List<Map<String, String>> listDataInfo;
	private ScrollViewListview activity_read_detail_lv;
	private MorningReadForVideoPlayScroll morningreadforvideoscroll;
	private TeacherSummary teachersummary;
	/**
	 * Sent with every request; null when there are no extras or they lack the id, and then
	 * overwritten by the topic reply's talk_id.
	 */
	private String talk_id;
	private VideoViewWithStar video;
	
	private NewBarReply1 barReply;
	private LinearLayout tuijian;
	/**
	 * "1" for today, "2" when opened from a list, "0" otherwise; passed to the reply bar and the
	 * share dialog.
	 */
	private String readType;
	private LinearLayout replyTitle;
	private View tvView;
	private RelativeLayout changehight;
	private View mediaView;
	private MediaPlayerForReadDetailTwo media;
	private LrcListForMorningRead lrclistformorningread;
	private RelativeLayout mymorningread_lead;
	private RelativeLayout look_more;
	private CallTeacherViewInMorningRead callteacherview;
	/**
	 * Set to "0" in every branch of onCreate; sent as last_day with the topic request and given to
	 * the adapter.
	 */
	private String last_day;
	//用来存储播放器的数据
	private Map<String,String> mapLrc;
	/**
	 * Set by downloadMp3 before REMARK_PLAY is posted; that message hands it to the player view.
	 */
	public File mp3File;
	/**
	 * Set by downloadLrc before message 17; every load writes the same fixed path, so a newer
	 * topic overwrites the older file.
	 */
	private File lrcFile;
	/**
	 * Message codes for handler; the other codes it handles (7, 9 to 14, 17 to 23) appear as bare
	 * numbers in handleMessage.
	 */
	public static final int REPLY = 1;			//回复
	public static final int REPLY_USER = 2;		//回复人
	public static final int STOP_USER_PLAY = 3;
	public static final int ADAPTER_PLAY = 4;	//回复人点击播放，悬浮窗停止播放
	public static final int SENLRC = 5;
	public static final int LUYIN = 6;
	public static final int REMARK_PLAY = 15; 	//预览声音
	public static final int REMARK_LOAD = 16;
	/**
	 * Last text received through SENLRC, forwarded to StudentReplyList by case 23; null until a
	 * SENLRC message arrives.
	 */
	private String lrcChenDu;
	/**
	 * Reset to 0 by messages 9 and 10.
	 */
	private int reply = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initActivity("", 2, 0,
				R.layout.view_bar_title, R.layout.activity_read1_readdetailtwo);
		
		// Extras pick the screen: "today" gives readType 1, "list" gives 2 with the caller's
		// title, anything else gives 0. doGetItem restarts this same activity with "list" and a
		// talk_id.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			String read = bundle.getString("read");
			if(read.equals("today")){
				title = "今日晨读";
				last_day="0";
				readType = "1";
			}
			else if("list".equals(read)){
				title = bundle.getString("title");
				last_day="0";
				readType = "2";
			}
			else{
				title = "昨日晨读";
				last_day="0";
				readType = "0";
			}
			
			talk_id = bundle.getString("talk_id");
		}
		else{
			title = "今日晨读";
			last_day="0";
			readType = "1";
		}
		// Must run before any request: it creates the lists, adapter and views that the callbacks
		// write into.
		initView();
		
		reqTalkTopData();
		
		// Without an id from the extras, these two are sent once the topic reply supplies it.
		if(talk_id != null){
			getInfo(true);
			
			setTuiJianView();
		}
	}
	
	private void initView(){
		morningreadforvideoscroll = (MorningReadForVideoPlayScroll) findViewById(R.id.morningreadforvideoscroll);
		video = (VideoViewWithStar) findViewById(R.id.video);
		changehight = (RelativeLayout) findViewById(R.id.changehight);
		// The dp_140 dimension, converted to pixels, is passed with changehight to the scroll
		// view.
		int change = Tools.getDimen(this, R.dimen.dp_140);
		morningreadforvideoscroll.setScrollData(this,change, changehight,0);
		// Kept invisible until a successful topic reply makes it visible and scrolls it to the
		// top.
		morningreadforvideoscroll.setVisibility(View.INVISIBLE);
		media = (MediaPlayerForReadDetailTwo)findViewById(R.id.media);
		barReply = (NewBarReply1) findViewById(R.id.reply);
		tuijian = (LinearLayout)findViewById(R.id.tuijian);
		activity_read_detail_lv = (ScrollViewListview) findViewById(R.id.activity_read_detail_lv);
		teachersummary=(TeacherSummary)findViewById(R.id.teachersummary);
		
		lrclistformorningread=(LrcListForMorningRead)findViewById(R.id.lrclistformorningread);
		
		look_more=(RelativeLayout)findViewById(R.id.look_more);
		replyTitle=(LinearLayout)findViewById(R.id.reply_title);
		tvView=findViewById(R.id.tv_view);
		mediaView=findViewById(R.id.media_view);
		
		callteacherview=(CallTeacherViewInMorningRead)findViewById(R.id.callteacherview);
		// Hidden until the topic loads; doFirst hides it again while the guide overlay is up.
		callteacherview.hide();
		
		TextView shareTv = (TextView)findViewById(R.id.share_tv);
		// Shown when a share earns coins; tapping it dismisses it.
		share_back_rl = (RelativeLayout)findViewById(R.id.share_back_rl);
		share_back_rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				share_back_rl.setVisibility(View.GONE);
			}
		});
		shareTv.setText("分享");
		shareTv.setVisibility(View.VISIBLE);
		shareTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobStringId.onEvent(ReadDetailTwo.this, "share_click");
				// Type 0 shares the topic link by talk_id with an empty GetGold callback, so no
				// reward request is sent.
				doShareType(0, "");
			}
		});
		list = new ArrayList<Map<String, String>>();
		listDataInfo = new ArrayList<Map<String, String>>();
		// The adapter holds listDataInfo itself, so getInfo's changes to that list appear after
		// notifyDataSetChanged.
		adapter = new NewMorningReadAdapter1(this, listDataInfo, handler,last_day);
		activity_read_detail_lv.setAdapter(adapter);
		// Any touch on the scroll area resets the reply bar to answer the teacher; returning false
		// lets the scroll view still handle the touch.
		morningreadforvideoscroll.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				barReply.show("老师",true);
				return false;
			}
		});
		
		look_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Routed through handler case 23 so the new screen gets talk_id and lrcChenDu as
				// they are when the message is handled.
				Message message = handler.obtainMessage(23);
				message.sendToTarget();
				MobStringId.onEvent(ReadDetailTwo.this,"look_more_list_hot");				//统计一下看看用户有多少点击看更多
			}
		});
		// The player and its container stay gone until REMARK_PLAY shows them; video and tvView
		// are not made visible anywhere in this class.
		mediaView.setVisibility(View.GONE);
		media.setVisibility(View.GONE);
		video.setVisibility(View.GONE);
		tvView.setVisibility(View.GONE);
		mymorningread_lead=(RelativeLayout)findViewById(R.id.mymorningread_lead);
	}

	/**
	 * 主题接口
	 */
	private void reqTalkTopData() {
		// auth_code comes from LoginManager.userInfo; a null talk_id is concatenated as the text
		// "null".
		String param = "auth="+ (String) LoginManager.userInfo.get("auth_code")
				+ "&talk_id=" + talk_id + "&last_day=" + last_day;
		ReqInternet.doPost("https://napi.readapp.example/nce4talk/topic4", param,
				new ReqInternet.InternetCallback() {

					public void loaded(int flag, String url, Object returnObj) {
						// flag greater than 1 counts as success in every request callback here;
						// otherwise a network-error toast is shown and the reply bar hidden.
						if (flag > 1) {
							List<Map<String, String>> list = StringManager
									.getListMapByJson(returnObj);
							if (list.size() > 0) {
								Map<String, String> map = list.get(0);
								// The reply is a list whose first map holds code and msg, and msg
								// is itself JSON that is parsed again to get the topic fields.
								if (map.get("code").equals("200")) {
									List<Map<String, String>> listMsg = StringManager.getListMapByJson(map.get("msg"));
									if(listMsg.size()>0){
										// Kept as a field because messages REMARK_PLAY, 17 and 18
										// later pass it to the child views.
										mapLrc = listMsg.get(0);
										setTitleAndSomeMsg(mapLrc);
										String mp3Path=mapLrc.get("mp3");
										String comment_count=mapLrc.get("ccount");
										// The server's talk_id replaces the one from the extras.
										// getInfo and setTuiJianView are sent here only when
										// onCreate had no id to send them with.
										boolean sendLater = talk_id == null;
										talk_id = mapLrc.get("talk_id");
										if(sendLater){
											getInfo(true);
											setTuiJianView();
										}
										callteacherview.setData(ReadDetailTwo.this,talk_id);
										// Skipped when mp3 is missing, empty or the literal text
										// "null"; REMARK_PLAY is then never posted and the player
										// stays hidden.
										if(mp3Path!=null&&!"".equals(mp3Path)&&!"null".equals(mp3Path)){
											downloadMp3(mp3Path);
										}
										String lrcUrl = mapLrc.get("lrc");
										// The lyric URL is downloaded without the checks applied
										// to mp3.
										downloadLrc(lrcUrl);
										teachersummary.setData(ReadDetailTwo.this, mapLrc, handler);
										// ccount is given to the reply bar as the comment count.
										barReply.initView(ReadDetailTwo.this,talk_id,handler,readType,comment_count);
										barReply.show();
										
										morningreadforvideoscroll.setVisibility(View.VISIBLE);
										morningreadforvideoscroll.smoothScrollTo(0, 0);
										callteacherview.show();
										// Runs only after a successful load, so the guide overlay
										// covers filled content.
										doFirst();
									}
								}
								else{
									// On any code other than "200", the server's msg text is shown
									// as a toast and the reply bar is hidden.
									Toast toast=Toast.makeText(ReadDetailTwo.this, map.get("msg").toString(), Toast.LENGTH_SHORT);
									toast.show();
									barReply.hide();
			            		}
							}
						}
						else{
							Toast.makeText(ReadDetailTwo.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
							barReply.hide();
		            	}
					}
				});
	}
	
	/**第一次显示的引导页
	 */
	private void doFirst(){
		// When the stored isLead value equals the empty string, the guide is shown and "1" is
		// saved, so later visits take the else branch.
		String lead = (String)FileManager.loadShared(this,"lead","isLead");
		if("".equals(lead)){
			mymorningread_lead.setVisibility(View.VISIBLE);
			callteacherview.hide();
			Map<String,String> map = new HashMap<String, String>();
			map.put("isLead","1");
			FileManager.saveShared(ReadDetailTwo.this,"lead",map);
		}else {
			mymorningread_lead.setVisibility(View.GONE);
		}
		// The listener is set in both branches; closing the overlay restores the teacher-call view
		// and calls showFirst.
		mymorningread_lead.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mymorningread_lead.setVisibility(View.GONE);
				callteacherview.show();
				callteacherview.showFirst();
			}
		});
	}

	/**
	 * forward true clears listDataInfo before refilling it; both callers pass true, so each load
	 * replaces the rows.
	 */
	private void getInfo(final boolean forward) {
		String param = "auth=" + (String) LoginManager.userInfo.get("auth_code")
				+ "&talk_id="+talk_id+"&page=" + 4 + "&p=" + 1;
		ReqInternet.doPost("https://napi.readapp.example/nce4talk/comments2", param,
				new ReqInternet.InternetCallback() {
					
					public void loaded(int flag, String url, Object returnObj) {
						if (flag > 1) {
							if(forward){
								listDataInfo.clear();
							}
							List<Map<String, String>> listMsg = StringManager
									.getListMapByJson(returnObj);
							if(listMsg.size()>0){
								Map<String,String> mapListData = listMsg.get(0);
								// Integer.parseInt on code; any other value skips parsing and
								// leaves list empty.
								if(200 == Integer.parseInt(mapListData.get("code"))){
									String msgMap = mapListData.get("msg");
									ArrayList<Map<String, String>> listMapByJson = StringManager.getListMapByJson(msgMap);
									parseInfo(listMapByJson);
								}
								
							}
							// Each staged comment becomes a new map with only the listed keys.
							// comment_id is renamed to id, which case 12 matches on, and playQuan
							// and play start at "0". advice and at are copied only when present,
							// so later containsKey checks still tell them apart.
							for(int i = 0; i < list.size(); i++){
								Map<String,String> map = new HashMap<String,String>();
								map.put("id",list.get(i).get("comment_id"));
								map.put("user_id",list.get(i).get("user_id"));
								map.put("username", list.get(i).get("username"));
								map.put("avatar", list.get(i).get("avatar"));
								map.put("mp3", list.get(i).get("mp3"));
								map.put("mp3_time", list.get(i).get("mp3_time"));
								map.put("text", list.get(i).get("text"));
								map.put("created", list.get(i).get("created"));
								map.put("pcount", list.get(i).get("pcount"));
								map.put("score", list.get(i).get("score"));
								map.put("praise", list.get(i).get("praise"));
								map.put("level", list.get(i).get("level"));
								map.put("reward_id", list.get(i).get("reward_id"));
								map.put("playQuan", "0");
								map.put("play", "0");
								if(list.get(i).containsKey("advice")){
									map.put("advice", list.get(i).get("advice"));
								}
								if(list.get(i).containsKey("at")){
									map.put("at", list.get(i).get("at"));
								}
								listDataInfo.add(map);
							}
							// With nothing staged and no rows, the list, its title and look_more
							// are all hidden.
							if(list.size() == 0 && listDataInfo.size() == 0){
								look_more.setVisibility(View.GONE);
								replyTitle.setVisibility(View.GONE);
								activity_read_detail_lv.setVisibility(View.GONE);
							}
							
							// Example: 3 rows hide look_more, while 4 or more leave it as it was.
							if(listDataInfo.size() < 4){
								look_more.setVisibility(View.GONE);
							}
							// Cleared after copying so the next call starts from an empty staging
							// list.
							list.clear();
							adapter.notifyDataSetChanged();
							// Message 7 hides the progress bar; it is posted after every
							// successful reply, even an empty one.
							Message mes = handler.obtainMessage();
							mes.what = 7;
							mes.sendToTarget();
						}
					}
				});
	}
	
	/**
	 * Appends rather than replaces; getInfo empties list once it has copied the entries.
	 */
	protected void parseInfo(ArrayList<Map<String, String>> listMapByJson) {
		for(int i = 0; i < listMapByJson.size(); i++){
			list.add(listMapByJson.get(i));
		}
	}

	private void setTuiJianView() {
		// Sends only talk_id, with no auth parameter.
		String params = "talk_id="+talk_id;
		ReqInternet.doPost("https://napi.readapp.example/nce4talk/recommend", params, new ReqInternet.InternetCallback() {

			@Override
			public void loaded(int flag, String url, Object returnObj) {
				if (flag > 1) {
					List<Map<String, String>> listMapByJson = StringManager.getListMapByJson(returnObj);
					if(listMapByJson.size()>0){
						Map<String, String> map = listMapByJson.get(0);
						// A failed reply, non-200 code or empty msg leaves tuijian unchanged.
						if("200".equals(map.get("code"))){
							String msg = map.get("msg");
							List<Map<String, String>> msgList = StringManager.getListMapByJson(msg);
							if(msgList.size()>0){
								doGetItem(msgList);
							}
						}
					}
				}
			}
		});
	}
	private void doGetItem(List<Map<String, String>> msgList) {
		// Cleared first so repeated calls replace the header and items instead of stacking them.
		tuijian.removeAllViews();
		TextView textView = new TextView(ReadDetailTwo.this);
		LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Left margin dp_14 and top margin dp_10, both in pixels.
		lp.setMargins(Tools.getDimen(this, R.dimen.dp_14), Tools.getDimen(this, R.dimen.dp_10), 0, 0);
		textView.setText("推荐相关");
		textView.setTextColor(Color.parseColor("#909090"));
		textView.setLayoutParams(lp);
		tuijian.addView(textView);
		// One inflated row per recommended item, filled from image, cate_title, title,
		// teacher_avatar, teacher_name, day, play_count and comment_count.
		for(int i=0;i<msgList.size();i++){
			final Map<String, String> map = msgList.get(i);
			
			View view = View.inflate(this, R.layout.morningreadforvideoplay_tuijian_item, null);
			ImageView iv = (ImageView) view.findViewById(R.id.iv);
			TextView auth = (TextView) view.findViewById(R.id.auth);
			TextView title = (TextView) view.findViewById(R.id.title);
			RoundedImageView teacherIco = (RoundedImageView) view.findViewById(R.id.teacher_icon);
			TextView teacherName = (TextView) view.findViewById(R.id.teacher_name);
			TextView time = (TextView) view.findViewById(R.id.time);
			TextView playNum = (TextView) view.findViewById(R.id.playnum);
			TextView peopleNum = (TextView) view.findViewById(R.id.peoplenum);
			
			Tools.setViewImage(iv, map.get("image"));
			auth.setText(map.get("cate_title"));
			title.setText(map.get("title"));
			Tools.setViewImage(teacherIco, map.get("teacher_avatar"));
			teacherName.setText(map.get("teacher_name"));
			time.setText(map.get("day"));
			playNum.setText(map.get("play_count"));
			peopleNum.setText(map.get("comment_count"));
			
			// A tap opens a new ReadDetailTwo with read="list" and the item's talk_id, so that
			// screen loads the item directly.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(ReadDetailTwo.this,ReadDetailTwo.class);
					i.putExtra("talk_id", map.get("talk_id"));
					i.putExtra("read", "list");
					startActivity(i);
				}
			});
			tuijian.addView(view);
		}
	}

	/**
	 * Fills the header from the topic map; it uses pcount and ccount, whereas recommended items
	 * use play_count and comment_count.
	 */
	private void setTitleAndSomeMsg(final Map<String, String> mapLrc) {
		TextView smallTitle=(TextView)findViewById(R.id.small_title);
		TextView bigTitle=(TextView)findViewById(R.id.big_title);
		RoundedImageView teacherImg=(RoundedImageView)findViewById(R.id.read_header_teacher_head);
		TextView teacherName=(TextView)findViewById(R.id.teacher_name);
		TextView time=(TextView)findViewById(R.id.time);
		TextView playNum=(TextView)findViewById(R.id.playnum);
		TextView peopleNum=(TextView)findViewById(R.id.peoplenum);
		smallTitle.setText(mapLrc.get("cate_title"));
		bigTitle.setText(mapLrc.get("title"));
		Tools.setViewImage(teacherImg, mapLrc.get("teacher_avatar"));
		teacherName.setText(mapLrc.get("teacher_name"));
		time.setText(mapLrc.get("day"));
		playNum.setText(mapLrc.get("pcount"));
		peopleNum.setText(mapLrc.get("ccount"));
		final TextView word = (TextView)findViewById(R.id.word);
		// The word button shows only when have_word is present and not "0"; a tap opens
		// WordMediaPlayer with from "0" and the topic's talk_id as cast_id.
		if(mapLrc.containsKey("have_word")){
			String haveWord = mapLrc.get("have_word");
			if("0".equals(haveWord)){
				word.setVisibility(View.GONE);
			}else{
				word.setVisibility(View.VISIBLE);
				word.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ReadDetailTwo.this,WordMediaPlayer.class);
						intent.putExtra("from", "0");
						intent.putExtra("cast_id", mapLrc.get("talk_id"));
						startActivity(intent);
						MobStringId.onEvent(ReadDetailTwo.this,"word_click");
					}
				});
			}
		}else{
			word.setVisibility(View.GONE);
		}
		
	}

	@Override
	protected void onResume() {
		// Resume and pause reach only the video and teacher summary.
		super.onResume();
		video.onResume();
		teachersummary.setResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
		video.onPause();
	}
	@Override
	protected void onStop() {
		// Pauses all four players (video, teacher summary, media, adapter) when the screen is no
		// longer visible.
		super.onStop();
		video.onStop();
		teachersummary.setPause();
		media.setPause();
		adapter.setPause();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		video.onDestroy();
		teachersummary.setDestroy();
		media.setDestroy();
		adapter.setDestroy();
		// Drops messages already queued for handler, such as a REMARK_PLAY posted just before
		// destroy.
		handler.removeCallbacksAndMessages(null);
	}
	/**
	 * The cache name is the MD5 of the URL from toMD5 with false. A cached file is used at once;
	 * otherwise the stream is saved under that name in MR_MP3 before REMARK_PLAY is posted. A
	 * failed save only prints the exception and posts nothing.
	 */
	private void downloadMp3(final String mp3Path) {
		final String md5Url = StringManager.toMD5(mp3Path,false);
		File mp3 = getMP3(md5Url + ".mp3");
		if (mp3 != null) {
			mp3File = mp3;
			handler.sendEmptyMessage(REMARK_PLAY);
		} else {
			ReqInternet.getMp3InputStream(mp3Path,
					new ReqInternet.InternetCallback() {

						@Override
						public void loaded(int flag, String url,
								Object returnObj) {
							if (flag > 1) {
								try {
									mp3File = FileManager
											.saveFileToCompletePath(
													Environment
															.getExternalStorageDirectory()
															.getAbsolutePath()
															+ "/wytd/MR_MP3/"
															+ md5Url + ".mp3",
													(InputStream) returnObj,
													false);
									handler.sendEmptyMessage(REMARK_PLAY);
								} catch (Exception e) {
									e.printStackTrace();
								}

							}
						}
					});
		}
	}
	/**
	 * Not cached: each call fetches again, saves to the fixed lrcRead path and posts 17.
	 */
	private void downloadLrc(final String lrcPath){
		ReqInternet.getMp3InputStream(lrcPath,
				new ReqInternet.InternetCallback() {

					@Override
					public void loaded(int flag, String url,
							Object returnObj) {
						if (flag > 1) {
							try {
								lrcFile = FileManager
										.saveFileToCompletePath(
												Environment
														.getExternalStorageDirectory()
														.getAbsolutePath()
														+ "/wytd/lrc/lrcRead",
												(InputStream) returnObj,
												false);
								handler.sendEmptyMessage(17);
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					}
				});
	}
	/**
	 * Returns the cached file or null; it also returns null when the parent of MR_MP3 does not
	 * exist.
	 */
	private File getMP3(String mp3) {
		File file = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/wytd/MR_MP3/");
		if (!file.getParentFile().exists())
			return null;
		try {
			File mp3File = new File(file, mp3);
			// On a miss, the folder size is checked and delSDFile("MR_MP3/", 10) runs once it
			// reaches 20, before returning null.
			if (!mp3File.exists()) {
				long mb = FileManager.getFileSize(file);
				if (mb >= 20) { // 大于20M，删除
					FileManager.delSDFile("MR_MP3/", 10);
				}
				return null;
			}
			return mp3File;
		} catch (Exception e) {
			// Any exception gets the same size check and cleanup, then null.
			long mb = FileManager.getFileSize(file);
			if (mb >= 20) { // 大于20M，删除
				FileManager.delSDFile("MR_MP3/", 10);
			}
			return null;
		}
	}
	
	/**
	 * Created with no Looper argument, so it is bound to the thread that builds the activity.
	 * Child views and the adapter receive this instance and post the codes handled below.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			
			//直接学生回复
			case REPLY:
				// Teacher as target, with empty user and comment ids.
				barReply.Show("老师", "", "", true);
				break;
			
			case REPLY_USER:
				// obj must be a HashMap holding username, user_id and comment_id of the comment
				// being answered.
				HashMap<String, String> m = (HashMap<String, String>) msg.obj;
				barReply.Show(m.get("username"), m.get("user_id"), m.get("comment_id"),
						false);
				break;
				
			case STOP_USER_PLAY: 	// 点击停止播放音乐的操作
				adapter.setPause();
				break;
				
			// Pauses the teacher summary, video and media, so only the adapter's audio keeps
			// playing.
			case ADAPTER_PLAY:
				Log.i("@@@@@@@@@@@@@@@@@@", "ADAPTER_PLAY");
				teachersummary.setViewPause();
				teachersummary.setPause();
				video.setVideoPause();
				media.setPause();
				break;
			case SENLRC:
				// Also stored so case 23 can pass it on.
				lrcChenDu = (String) msg.obj;
				barReply.setLrcText(lrcChenDu);
				break;
				
			case LUYIN:
				Log.i("@@@@@@@@@@@@@@@@@@", "LUYIN");
				// Recording pauses every player, the adapter included.
				adapter.setPause();
				teachersummary.setViewPause();
				teachersummary.setPause();
				media.setPause();
				video.setVideoPause();
				break;
			// Posted by getInfo after each successful comment load.
			case 7:
				progressBar.setVisibility(View.GONE);
				break;
			case 9:				
				reply = 0;
				break ;
			case 10:
				reply = 0;
				break;
			case 11:
				// obj holds daycount, score, id, shared and ispass; shared must parse as an int.
				Map<String,String> map = (Map<String, String>) msg.obj;
				String s = map.get("daycount");
				String score = map.get("score");
				final String cid = map.get("id");
				int shared = Integer.parseInt(map.get("shared"));
				String s1 = map.get("ispass");
				// Confirming the dialog shares the comment link built from id. It then reports
				// success with succ; a coin value other than "0" shows share_back_rl, and "0"
				// shows a toast.
				ShareIsfirstDialog dialog= new ShareIsfirstDialog(ReadDetailTwo.this,false,score,shared,readType, barReply,new OnCustomDialogListener() {
					@Override
					public void back(String tiele) {
						Share share = Share.getShare(ReadDetailTwo.this);
						share.showShare("新概念英语——今日晨读",
								"http://www.readapp.example/wap/talk1?cid="+cid, "快来跟我一起参加晨读吧～～@V新概念英语",
								"http://www.readapp.example/vlogo.jpg", Share.IMG_TYPE_WEB, 
								new Share.GetGold() {
							@Override
							public void getGold(int isSucc) {
								String parm = "auth="+ (String)LoginManager.userInfo.get("auth_code") + "&succ="+isSucc+ "&talk_id="+talk_id;
								ReqInternet.doPost("https://napi.readapp.example/nce4talk/share",parm, new ReqInternet.InternetCallback() {
									@Override
									public void loaded(int flag, String url, Object returnObj) {
										if (flag > 1) {
											List<Map<String, String>> listMapByJson = StringManager.getListMapByJson(returnObj);
											if(listMapByJson!=null && listMapByJson.size()>0){
												Map<String, String> map = listMapByJson.get(0);
												if("200".equals(map.get("code"))){
													List<Map<String, String>>listMsg = StringManager.getListMapByJson(map.get("msg"));
													String coin = listMsg.get(0).get("coin");
													if(!"0".equals(coin)){
														share_back_rl.setVisibility(View.VISIBLE);
													}else{
														Toast.makeText(ReadDetailTwo.this, "分享成功", Toast.LENGTH_SHORT).show();
													}
												}
											}
										}
									}
								});
							}
						});
					}
				});
				dialog.show();
				break;
			case 12:
				// obj holds old_id and comment, the comment being a JSON object string.
				Map<String, String> map1 = (Map<String, String>) msg.obj;
				String old_id = map1.get("old_id");
				String comment = map1.get("comment");
				for(int i = 0; i < listDataInfo.size(); i++){
					// The first row whose id equals old_id gets the comment appended to its advice
					// JSON array, or a new one-element array. Example: advice "[{a}]" becomes
					// "[{a},{comment}]".
					if(listDataInfo.get(i).get("id").equals(old_id)){
						if(listDataInfo.get(i).containsKey("advice")){
							try {
								JSONObject jsonObject = new JSONObject(comment);
								String advice = listDataInfo.get(i).get("advice");
								JSONArray j = new JSONArray(advice);
								JSONArray put = j.put(jsonObject);
								listDataInfo.get(i).put("advice", put.toString());
								// When the adapter's adv map has old_id, the entry is removed and
								// the list refreshed; otherwise this branch does not refresh.
								if(adapter.adv.containsKey(old_id)){
									adapter.adv.remove(old_id);
									adapter.notifyDataSetChanged();
								}
	
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}else{
							try {
								JSONObject o = new JSONObject(comment);
								JSONArray	jsonArray=new JSONArray();
								JSONArray a = jsonArray.put(o);
								listDataInfo.get(i).put("advice", a.toString());
								adapter.notifyDataSetChanged();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						break;
					}
				}
				break;
			case 13:
				// Messages 13 and 14 hide and show the teacher-call view.
				callteacherview.setVisibility(View.GONE);
				break;
			case 14:
				callteacherview.setVisibility(View.VISIBLE);
				break;
			case REMARK_PLAY:
				// media receives lrcFile as it stands when this runs; message 17 gives the lyric
				// view the file separately once it is saved.
				media.setData(ReadDetailTwo.this, mapLrc, mp3File, lrcFile, handler,lrclistformorningread);
				mediaView.setVisibility(View.VISIBLE);
				media.setVisibility(View.VISIBLE);
				break;
			case 17:
				lrclistformorningread.setData(ReadDetailTwo.this,lrcFile,handler,mapLrc);
				break;
			case 18:
				// Re-runs the teacher summary setup with the current topic map.
				teachersummary.setData(ReadDetailTwo.this, mapLrc, handler);
				break;
			// Messages 19 to 22 each pause all players but one: 19 keeps video, 20 keeps media, 21
			// keeps the teacher summary, 22 keeps the adapter.
			case 19:
				teachersummary.setViewPause();
				teachersummary.setPause();
				media.setPause();
				adapter.setPause();
				break;
			case 20:
				teachersummary.setViewPause();
				teachersummary.setPause();
				video.setVideoPause();
				adapter.setPause();
				break;
			case 21:
				video.setVideoPause();
				media.setPause();
				adapter.setPause();
				break;
			case 22:
				teachersummary.setViewPause();
				teachersummary.setPause();
				video.setVideoPause();
				media.setPause();
				break;
			case 23:
				// Opens the full reply list with talk_id and the last SENLRC text, which may be
				// null.
				Intent intent = new Intent(ReadDetailTwo.this,StudentReplyList.class);
				intent.putExtra("talk_id", talk_id);
				intent.putExtra("lrc", lrcChenDu);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back on its first press closes the reply bar's mic panel if it is showing and clears
		// isLuYin, consuming the key; every other case uses the default handling.
		boolean re = false;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			if(barReply.rl_mic!=null){
				if(barReply.rl_mic.getVisibility() == View.VISIBLE){
					barReply.rl_mic.setVisibility(View.GONE);
					barReply.isLuYin = false;
					re = true;
				}else{
					re = super.onKeyDown(keyCode, event);
				}
			}else{
				re = super.onKeyDown(keyCode, event);
			}
			
		} else {
			re = super.onKeyDown(keyCode, event);
		}
		return re;
	}
	
	/**
	 * Type 0 shares the topic link with no reward step. Type 1 shares the comment link for id and
	 * then reports the result with succ; a coin value other than "0" shows share_back_rl, and "0"
	 * shows a toast.
	 */
	private void doShareType(int type,final String id) {
		Share share = Share.getShare(ReadDetailTwo.this);
		switch (type) {

		case 0:
			share.showShare("新概念英语——今日晨读",
					"http://www.readapp.example/wap/talk?talk_id="+talk_id, "快来跟我一起参加晨读吧～～@V新概念英语",
					"http://www.readapp.example/vlogo.jpg", Share.IMG_TYPE_WEB, new Share.GetGold() {
						@Override
						public void getGold(int isSucc) {
						}
					});
			break;
		
		case 1:
			share.showShare("新概念英语——今日晨读",
					"http://www.readapp.example/wap/talk1?cid="+id, "快来跟我一起参加晨读吧～～@V新概念英语",
					"http://www.readapp.example/vlogo.jpg", Share.IMG_TYPE_WEB, 
					new Share.GetGold() {
				@Override
				public void getGold(int isSucc) {
					String parm = "auth="+ (String)LoginManager.userInfo.get("auth_code") + "&succ="+isSucc+ "&talk_id="+talk_id;
					ReqInternet.doPost("https://napi.readapp.example/nce4talk/share",parm, new ReqInternet.InternetCallback() {
						@Override
						public void loaded(int flag, String url, Object returnObj) {
							if (flag > 1) {
								List<Map<String, String>> listMapByJson = StringManager.getListMapByJson(returnObj);
								if(listMapByJson!=null){
									Map<String, String> map = listMapByJson.get(0);
									if("200".equals(map.get("code"))){
										List<Map<String, String>>listMsg = StringManager.getListMapByJson(map.get("msg"));
										String coin = listMsg.get(0).get("coin");
										if(!"0".equals(coin)){
											share_back_rl.setVisibility(View.VISIBLE);
										}else{
											Toast.makeText(ReadDetailTwo.this, "分享成功", Toast.LENGTH_SHORT).show();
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
	 * Assigned in initView and shown by the share reward callbacks.
	 */
	private RelativeLayout share_back_rl;
	/**
	 * Callback passed to ShareIsfirstDialog; handler case 11 implements back to start the share.
	 */
	public interface OnCustomDialogListener {
		public void back(String tiele);
	}

}
