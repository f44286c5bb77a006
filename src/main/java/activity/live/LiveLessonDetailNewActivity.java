/*
 * Shows the detail page for one lesson, either a recorded playback or a live lesson, from a map
 * passed in the launching intent and a server reply. onCreate reads the intent map, binds the
 * views and wires the close button of the schedule overlay. onResume calls liveInfo every time the
 * screen returns; it posts the course id, parses the reply and fills the page according to the
 * lesson type. Clickable views all go through setClickListenerInventer, which picks an action from
 * one of the int constants. Schedule rows are shown by listContentAdapter, which shares the
 * activity's list instance, and recommended lessons are appended by addRecommendView.
 */
package activity.live;

import activity.common.MainConsult;
import activity.consult.Consult;
import activity.curriculum.MakeOutOrder;
import activity.my.MyCourseGridActivity;
import activity.my.UserLogin;
import activity.videoplayer.VideoPlayerActivity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.evvivel.nce.R;

import core.container.AllActivity;
import core.container.ShowWeb;
import core.container.ShowWebViewText;
import core.module.LoginManager;
import core.module.MobStringId;
import core.module.NetWorkUtil;
import core.module.ReqInternet;
import core.module.StringManager;
import core.module.Tools;
import core.widget.RoundedImageView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * @ClassName: LiveLessonDetailNewActivity
 * @Description: 直播、视频回放 详情页
 * 
 */
public class LiveLessonDetailNewActivity extends AllActivity {

	private TextView title_live_lesson;
	private TextView video_style;
	private TextView video_style1;
	private TextView lesson_anpai;
	private TextView lesson_jianjie;
	private RoundedImageView teacher_icon;
	private TextView teacher_name;
	private TextView teacher_jianjie;
	private LinearLayout ll_2;
	private LinearLayout jianjie_detail;
	private LinearLayout list_detail;
	private RelativeLayout lesson_anpai_re;
	private RelativeLayout apply;
	private TextView apply_num;
	private ImageView live_or_nolive;
	private RelativeLayout buy;
	private TextView adapter_mycurriculum_videoNumber;
	private TextView lesson_price;
	private TextView lesson_apply;
	/**
	 * Map read from the intent extra "mapList"; its title is shown before the reply arrives and
	 * the whole map is forwarded to the order screen.
	 */
	private Map<String, String> mapList;
	/**
	 * Backing list for the schedule overlay, owned here and handed to the adapter; the schedule
	 * click clears and refills this same instance.
	 */
	private List<Map<String, String>> list;
	/**
	 * course_id taken from the intent map, reused by each reload in onResume and passed to the
	 * player as VIDEO_ID.
	 */
	private String id;
	private RelativeLayout list_view;
	private Button bt_know;
	private TextView title_list;
	private ListView list_content;
	private listContentAdapter adapter;
	/**
	 * Holds whichever scale animation ran last; the open and close handlers each replace it with a
	 * new instance.
	 */
	private ScaleAnimation animation;
	private LinearLayout recommend_lesson_container;
	private RelativeLayout activityLayout;

	/**
	 * Action codes for setClickListenerInventer; being constant ints, they serve as case labels
	 * there, so each must stay distinct.
	 */
	private final int link = 0;
	private final int goConsult = 1;
	private final int doTelephone = 2;
	private final int lessonDetail = 3;
	private final int lessonJianJie = 4;
	private final int recommend_video = 5;
	private final int recommend_live = 6;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The launching intent must carry a serializable map under "mapList", as the
		// recommend_live case does; the cast to Map<String, String> is unchecked.
		mapList = (Map<String, String>) this.getIntent().getExtras().get("mapList");
		initActivity(mapList.get("title"), 2, R.color.app_common_titlebar, R.layout.view_bar_title, R.layout.activity_live_detail_new);

		id = mapList.get("course_id");
		ImageView apply_people = (ImageView) this.findViewById(R.id.apply_people);
		TextView apply_num = (TextView) this.findViewById(R.id.apply_num);
		// The learner count is shown only when the intent map has type "0"; a missing key or any
		// other value hides both views. For example, count "12" displays as 12 followed by the
		// suffix.
		if (mapList.containsKey("type")) {
			String type = mapList.get("type");
			if ("0".equals(type)) {
				apply_people.setVisibility(View.VISIBLE);
				apply_num.setVisibility(View.VISIBLE);
				apply_num.setText(mapList.get("count") + "人学过");
			} else {
				apply_people.setVisibility(View.GONE);
				apply_num.setVisibility(View.GONE);
			}
		} else {
			apply_people.setVisibility(View.GONE);
			apply_num.setVisibility(View.GONE);
		}

		title_live_lesson = (TextView) this.findViewById(R.id.title_live_lesson);
		video_style = (TextView) this.findViewById(R.id.video_style);
		apply_num = (TextView) this.findViewById(R.id.apply_num);
		lesson_anpai = (TextView) this.findViewById(R.id.lesson_anpai);
		lesson_jianjie = (TextView) this.findViewById(R.id.lesson_jianjie);
		teacher_icon = (RoundedImageView) this.findViewById(R.id.teacher_icon);
		teacher_name = (TextView) this.findViewById(R.id.teacher_name);
		teacher_jianjie = (TextView) this.findViewById(R.id.teacher_jianjie);
		live_or_nolive = (ImageView) this.findViewById(R.id.live_or_nolive);
		video_style1 = (TextView) this.findViewById(R.id.video_style);
		list_detail = (LinearLayout) this.findViewById(R.id.list_detail);
		jianjie_detail = (LinearLayout) this.findViewById(R.id.jianjie_detail);
		lesson_anpai_re = (RelativeLayout) this.findViewById(R.id.lesson_anpai_re);
		apply = (RelativeLayout) this.findViewById(R.id.apply);
		lesson_price = (TextView) this.findViewById(R.id.lesson_price);
		lesson_apply = (TextView) this.findViewById(R.id.lesson_apply);
		ll_2 = (LinearLayout) this.findViewById(R.id.ll_2);
		buy = (RelativeLayout) this.findViewById(R.id.buy);
		adapter_mycurriculum_videoNumber = (TextView) this.findViewById(R.id.adapter_mycurriculum_videoNumber);
		list_view = (RelativeLayout) this.findViewById(R.id.list_view);
		list_content = (ListView) this.findViewById(R.id.list_content);
		bt_know = (Button) this.findViewById(R.id.bt_know);
		title_list = (TextView) this.findViewById(R.id.title_list);
		// The list starts empty and is given to the adapter at once; later fills mutate it in
		// place.
		list = new ArrayList<Map<String, String>>();
		adapter = new listContentAdapter(this, list);
		list_content.setAdapter(adapter);
		recommend_lesson_container = (LinearLayout) this.findViewById(R.id.recommend_lesson_container);

		// Close handler for the schedule overlay: it shrinks the overlay from full size to zero
		// around its centre over 300 ms.
		bt_know.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				animation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				animation.setDuration(300);
				animation.setInterpolator(new AccelerateInterpolator());
				list_view.startAnimation(animation);
				animation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// The animation is cleared before hiding, so the view does not keep its
						// shrunken transform the next time it is shown.
						list_view.clearAnimation();
						list_view.setVisibility(View.GONE);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}
				});
			}
		});
		// Root content view; liveInfo hides it while loading and shows it after a reply with code
		// "200".
		activityLayout = (RelativeLayout) findViewById(R.id.rootview);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume, so after returning from the login, order or player screens the
		// buttons reflect freshly fetched state such as bought.
		liveInfo(id);
	}

	/**
	 * @param id
	 * @ClassName: LiveLessonDetailNewActivity
	 * @Descripiton: 根据课程id 请求该课程详情
	 */
	private void liveInfo(final String id) {
		// Each load starts with the spinner showing and the content hidden.
		progressBar.setVisibility(View.VISIBLE);
		activityLayout.setVisibility(View.GONE);
		// Without a usable network no request is sent, and the else branch below shows the retry
		// text instead.
		if (NetWorkUtil.networkCanUse(getApplicationContext()))
			ReqInternet.doPost("https://napi.example/nce4live/info1", "auth=" + LoginManager.userInfo.get("auth_code") + "&id=" + id, new ReqInternet.InternetCallback() {

				@Override
				public void loaded(int flag, String url, Object returnObj) {
					// A callback flag above 1 counts as success; any other flag leads to the retry
					// branch.
					if (flag > 1) {
						// The reply is nested JSON: its first map holds code and msg, and msg is
						// parsed again, with its first map holding the lesson fields.
						ArrayList<Map<String, String>> listMapByJson = StringManager.getListMapByJson(returnObj);
						if (listMapByJson.size() > 0) {
							Map<String, String> map = listMapByJson.get(0);
							// A code other than "200" only toasts the message and leaves the
							// content hidden.
							if ("200".equals(map.get("code"))) {
								String msg = map.get("msg");
								ArrayList<Map<String, String>> msglist = StringManager.getListMapByJson(msg);
								if (msglist.size() > 0) {
									Map<String, String> msgMap = msglist.get(0);
									String t = msgMap.get("title");
									title_live_lesson.setText(t); // 课程title

									String type = msgMap.get("type"); // type
																		// = 0
																		// 视频回放
																		// 1
																		// 视频直播
									switch (Integer.parseInt(type)) {
										case 0:

											lesson_anpai_re.setVisibility(View.GONE);
											apply.setVisibility(View.GONE);
											buy.setVisibility(View.VISIBLE);

											live_or_nolive.setImageResource(R.drawable.activity_livelesson_detail_playback);
											video_style1.setText("视频回放");

											final String liveLessonUrl = msgMap.get("video");
											String lessonId = msgMap.get("id");
											String bought = msgMap.get("bought");
											// A missing, empty or "null" bought value counts as 0,
											// so the lesson is treated as not bought.
											if (null == bought || "".equals(bought) || "null".equals(bought)) {
												bought = "0";
											}
											int bt = Integer.parseInt(bought);
											// bought 0 shows the price and an order action, and
											// bought 1 shows a watch action; any other number
											// leaves the label and listener unchanged.
											if (bt == 0) {
												adapter_mycurriculum_videoNumber.setText("￥" + msgMap.get("price") + "  " + "购买观看回放");
												adapter_mycurriculum_videoNumber.setOnClickListener(new View.OnClickListener() {
													@Override
													public void onClick(View arg0) {
														MobStringId.onEvent(LiveLessonDetailNewActivity.this, MobStringId.lesson_free_price_id);

														// A null auth_code means not logged in, so the user
														// is sent to login instead of ordering.
														if (LoginManager.userInfo.get("auth_code") == null) {
															Intent it = new Intent(LiveLessonDetailNewActivity.this, UserLogin.class);// 当没有登录时，直接跳到登录界面
															LiveLessonDetailNewActivity.this.startActivity(it);
														} else {
															Intent intent = new Intent(LiveLessonDetailNewActivity.this, MakeOutOrder.class);
															// The order screen gets the map from the intent, not
															// the fetched msgMap, and courseType 3.
															intent.putExtra("map", (Serializable) mapList);
															intent.putExtra("courseType", 3);
															startActivity(intent);
														}
													}
												});

											} else if (bt == 1) {
												adapter_mycurriculum_videoNumber.setText("观看视频回放");
												adapter_mycurriculum_videoNumber.setOnClickListener(new View.OnClickListener() {
													@Override
													public void onClick(View arg0) {
														MobStringId.onEvent(LiveLessonDetailNewActivity.this, MobStringId.lesson_playback_id);
														if (LoginManager.userInfo.get("auth_code") == null) {
															Intent it = new Intent(LiveLessonDetailNewActivity.this, UserLogin.class);// 当没有登录时，直接跳到登录界面
															LiveLessonDetailNewActivity.this.startActivity(it);
														} else {
															// The player gets the outer course id, the intent
															// title and the video URL from the reply, with
															// IS_LIVE set to "1".
															Intent intent = new Intent(LiveLessonDetailNewActivity.this, VideoPlayerActivity.class);
															intent.putExtra("VIDEO_ID", id);
															intent.putExtra("VIDEO_TITLE", mapList.get("title"));
															intent.putExtra("URL_LIVE", liveLessonUrl);
															intent.putExtra("IS_LIVE", "1");
															startActivity(intent);
														}
													}
												});
											}
											break;
										case 1:

											lesson_anpai_re.setVisibility(View.VISIBLE);
											apply.setVisibility(View.VISIBLE);
											buy.setVisibility(View.GONE);

											// For live lessons, enroll opens the link page.
											// Children 0 and 2 of ll_2 get consult and call, so
											// this depends on the child order in the layout, with
											// index 1 skipped.
											setClickListenerInventer(lesson_apply, msgMap, link);
											setClickListenerInventer(ll_2.getChildAt(0), msgMap, goConsult);
											setClickListenerInventer(ll_2.getChildAt(2), msgMap, doTelephone);
											lesson_price.setText("￥" + msgMap.get("price"));
											live_or_nolive.setImageResource(R.drawable.activity_livelesson_detail_live);
											video_style1.setText("视频直播");
											break;
									}
									// The schedule row shows the first entry as time(title) and
									// opens the full overlay on click. If the key is absent,
									// list_detail keeps its current visibility.
									if (msgMap.containsKey("schedule")) {
										setClickListenerInventer(list_detail, msgMap, lessonDetail);
										String schedule = msgMap.get("schedule");
										ArrayList<Map<String, String>> ss = StringManager.getListMapByJson(schedule);
										if (ss.size() > 0) {
											list_detail.setVisibility(View.VISIBLE);
											Map<String, String> map1 = ss.get(0);
											lesson_anpai.setText(map1.get("time") + "(" + map1.get("title") + ")");
										} else {
											list_detail.setVisibility(View.GONE);
										}
									}

									if (msgMap.containsKey("intro")) {
										lesson_jianjie.setText(msgMap.get("intro"));
									}

									// The intro link shows only when desc is present, and its URL
									// is the desc value.
									if (msgMap.containsKey("desc")) {
										jianjie_detail.setVisibility(View.VISIBLE);
										setClickListenerInventer(jianjie_detail, msgMap, lessonJianJie);
									} else {
										jianjie_detail.setVisibility(View.GONE);
									}

									// The avatar loads asynchronously over a placeholder.
									setImageView(teacher_icon, teacher_icon, msgMap.get("teacher_avatar"));
									teacher_name.setText(msgMap.get("teacher_name"));
									teacher_jianjie.setText(msgMap.get("teacher_intro"));

									// Recommendations are appended; addRecommendView skips courses
									// already shown, so repeated resumes do not duplicate them.
									if (msgMap.containsKey("recommend")) {
										addRecommendView(msgMap.get("recommend"));
									}
								}

								// The content is shown for any code-200 reply, even when msg
								// parses to an empty list.
								activityLayout.setVisibility(View.VISIBLE);
							} else {
								Toast.makeText(LiveLessonDetailNewActivity.this, map.get("msg").toString(), Toast.LENGTH_SHORT).show();
							}
						}

					} else {
						// On a failed request the spinner is hidden and a tappable retry text
						// shown; the tap restarts the whole load.
						progressBar.setVisibility(View.GONE);
						loadFaild.setText("未加载成功，点击刷新");
						loadFaild.setVisibility(View.VISIBLE);
						loadFaild.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								progressBar.setVisibility(View.VISIBLE);
								loadFaild.setVisibility(View.GONE);
								liveInfo(id);
							}
						});
					}
					// The spinner is hidden after every reply, including code-200 and error paths.
					progressBar.setVisibility(View.GONE);
				}
			});
		else {
			progressBar.setVisibility(View.GONE);
			loadFaild.setText("未加载成功，点击刷新");
			loadFaild.setVisibility(View.VISIBLE);
			loadFaild.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The offline retry hides the text and calls liveInfo again, which shows the
					// spinner itself.
					loadFaild.setVisibility(View.GONE);
					liveInfo(id);
				}
			});
		}
	}

	/**
	 * Builds one card per recommended lesson. A card is added only if no child of the container
	 * already carries its course_id as tag.
	 */
	private void addRecommendView(String recommend) {
		ArrayList<Map<String, String>> recommendList = StringManager.getListMapByJson(recommend);
		if (recommendList.size() > 0) {
			for (int i = 0; i < recommendList.size(); i++) {
				final Map<String, String> recommendMap = recommendList.get(i);
				if (null == recommend_lesson_container.findViewWithTag(recommendMap.get("course_id"))) {
					View itemView = View.inflate(LiveLessonDetailNewActivity.this, R.layout.recommend_lesson_container_item, null);
					ImageView curriculum_img_id = (ImageView) itemView.findViewById(R.id.curriculum_img_id);
					TextView adapter_curriculum_name = (TextView) itemView.findViewById(R.id.adapter_curriculum_name);
					LinearLayout video_lesson = (LinearLayout) itemView.findViewById(R.id.video_lesson);
					TextView adapter_curriculum_videoNumber = (TextView) itemView.findViewById(R.id.adapter_curriculum_videoNumber);
					LinearLayout live_lesson = (LinearLayout) itemView.findViewById(R.id.live_lesson);
					TextView lesson_style = (TextView) itemView.findViewById(R.id.lesson_style);
					TextView apply_num = (TextView) itemView.findViewById(R.id.apply_num);
					TextView adapter_curriculum_price = (TextView) itemView.findViewById(R.id.adapter_curriculum_price);

					setImageView(curriculum_img_id, curriculum_img_id, recommendMap.get("img"));
					adapter_curriculum_name.setText(recommendMap.get("title"));
					adapter_curriculum_price.setText(recommendMap.get("desc"));
					String type = recommendMap.get("type");
					// Type "0" shows the video card with its count and routes clicks to
					// recommend_video. Any other type shows the playback card and routes to
					// recommend_live.
					if ("0".equals(type)) {
						video_lesson.setVisibility(View.VISIBLE);
						live_lesson.setVisibility(View.GONE);
						adapter_curriculum_videoNumber.setText(recommendMap.get("count") + "个人在学");
						setClickListenerInventer(itemView, recommendMap, recommend_video);
					} else {
						video_lesson.setVisibility(View.GONE);
						live_lesson.setVisibility(View.VISIBLE);
						lesson_style.setText("视频回放");
						apply_num.setText(recommendMap.get("count") + "人学过");
						setClickListenerInventer(itemView, recommendMap, recommend_live);
					}
					// The course_id tag is what the lookup above matches on later loads.
					itemView.setTag(recommendMap.get("course_id"));
					recommend_lesson_container.addView(itemView);
				}
			}
		}
	}

	/**
	 * 
	 * @Descriptiom: 设置 listener事件
	 */
	private void setClickListenerInventer(View view, final Map<String, String> msgMap, final int type) {
		// setOnClickListener replaces any earlier listener, so rebinding on every resume does not
		// stack handlers.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (type) {
					case goConsult: // 在线咨询
						MobStringId.onEvent(LiveLessonDetailNewActivity.this, MobStringId.lesson_detail_server_id);
						Intent i = new Intent(LiveLessonDetailNewActivity.this, Consult.class);
						// Static fields on MainConsult are set before Consult starts.
						MainConsult.isConsult = 2;
						MainConsult.welcomeStr = "您学习中有任何意见和建议请在这里畅所欲言";
						startActivity(i);
						break;
					case doTelephone: // 联系顾问
						Tools.Call("4001234567", LiveLessonDetailNewActivity.this, false);
						MobStringId.onEvent(LiveLessonDetailNewActivity.this, MobStringId.lesson_detail_Tel_id);
						break;
					case link: // 马上报名
						MobStringId.onEvent(LiveLessonDetailNewActivity.this, MobStringId.lesson_detail_enter_id);
						Intent intent = new Intent(LiveLessonDetailNewActivity.this, ShowWeb.class);
						intent.putExtra("title", msgMap.get("title"));
						intent.putExtra("url", msgMap.get("link"));
						startActivity(intent);
						break;
					// The schedule is re-parsed at click time. If it parses empty, the overlay
					// keeps its previous rows.
					case lessonDetail: // 课程安排的listener监听
						String schedule = msgMap.get("schedule");
						ArrayList<Map<String, String>> listMapByJson = StringManager.getListMapByJson(schedule);
						if (listMapByJson.size() > 0) {
							list.clear();
							list.addAll(listMapByJson);
							adapter.setList(list);
							adapter.notifyDataSetChanged();
						}
						title_list.setText("课程安排");
						// The overlay is made visible before the grow animation, which mirrors the
						// close animation in reverse.
						list_view.setVisibility(View.VISIBLE); // 显示view
						animation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
						animation.setInterpolator(new AccelerateInterpolator());
						animation.setDuration(300);
						list_view.startAnimation(animation);
						break;
					case lessonJianJie: // 课程简介 跳转
						Intent it = new Intent(LiveLessonDetailNewActivity.this, ShowWebViewText.class);
						it.putExtra("title", msgMap.get("title"));
						it.putExtra("url", msgMap.get("desc"));
						startActivity(it);
						break;
					// Opens a new instance of this screen with the recommended map as its mapList,
					// so that map's course_id becomes the new id.
					case recommend_live:
						Intent intent_live = new Intent(LiveLessonDetailNewActivity.this, LiveLessonDetailNewActivity.class);
						intent_live.putExtra("mapList", (Serializable) msgMap);
						startActivity(intent_live);
						break;
					// Opens the course grid with COURSE_TYPE 1 and the recommended map.
					case recommend_video:
						Intent intent_video = new Intent(LiveLessonDetailNewActivity.this, MyCourseGridActivity.class);
						Bundle bundle = new Bundle();
						bundle.putInt("COURSE_TYPE", 1);
						intent_video.putExtra("mapList", (Serializable) msgMap);
						intent_video.putExtras(bundle);
						startActivity(intent_video);
						break;
				}
			}
		});

	}

	private void setImageView(View view, final ImageView iv, String imgUrl) {
		// The placeholder is set as background, so it stays visible behind the bitmap until the
		// load succeeds; on failure only the placeholder shows.
		iv.setBackgroundResource(R.drawable.new_mainhome_noimg);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);

		ReqInternet.loadImageFromUrl(imgUrl, new ReqInternet.InternetCallback() {
			@Override
			public void loaded(int flag, String url, Object returnObj) {
				if (flag > 1 && returnObj != null) {
					iv.setImageBitmap((Bitmap) returnObj);
				}
			}
		}, "temp");
	}

	/**
	 * Adapter for the schedule overlay rows, reading the same list instance the activity fills.
	 */
	private class listContentAdapter extends BaseAdapter {

		private Context mContext;
		private List<Map<String, String>> list;

		/**
		 * Reassigns the reference only; the activity passes the same list, so a
		 * notifyDataSetChanged call is still needed to redraw.
		 */
		public void setList(List<Map<String, String>> list) {
			this.list = list;
		}

		private listContentAdapter(Context mContext, List<Map<String, String>> list) {
			this.mContext = mContext;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHold viewHold;
			// Recycled rows reuse the ViewHold stored in the view's tag, so the three lookups
			// happen only when a row is inflated.
			if (convertView == null) {
				viewHold = new ViewHold();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.livelessondetail_adapter_item, null);// 转化成view
				viewHold.lesson_item = (TextView) convertView.findViewById(R.id.lesson_item);
				viewHold.lesson_title = (TextView) convertView.findViewById(R.id.lesson_title);
				viewHold.lesson_time = (TextView) convertView.findViewById(R.id.lesson_time);
				convertView.setTag(viewHold);
			} else {
				viewHold = (ViewHold) convertView.getTag();
			}
			Map<String, String> map = list.get(position);
			// Rows without teacher_name are blanked, because a recycled view would otherwise keep
			// an earlier row's text.
			if (map.containsKey("teacher_name")) {
				viewHold.lesson_item.setText(map.get("title"));
				viewHold.lesson_title.setText(map.get("teacher_name"));
				viewHold.lesson_time.setText(map.get("time"));
			} else {
				viewHold.lesson_item.setText("");
				viewHold.lesson_title.setText("");
				viewHold.lesson_time.setText("");
			}
			return convertView;
		}

		private class ViewHold {
			TextView lesson_item; // title
			TextView lesson_title; // 讲师
			TextView lesson_time; // 时间
		}

	}

}
