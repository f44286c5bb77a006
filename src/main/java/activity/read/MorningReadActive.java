/*
 * Shows a morning-reading reward screen with two modes, consecutive (type 0) and cumulative (type
 * 1), chosen by two text tabs. onCreate reads both day counts from the intent extras. initData
 * then posts to the reward endpoint, and doInitView lays out up to fifteen reward nodes, each a
 * progress segment, a marker image and an award block, and wires their claim clicks to the receive
 * endpoint. At the same time getTabNewData pages the ranking list through LoadManager into
 * listDatas, which XueYuanAdapter shows. The field type_all holds the current mode, and ranking
 * and claim callbacks compare the type of their request with it before changing the screen.
 */
package activity.read;

import activity.read.adapter.XueYuanAdapter;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.evvivel.nce.R;

import core.container.AllActivity;
import core.module.LoadManager;
import core.module.LoginManager;
import core.module.ReqInternet;
import core.module.StringManager;
import core.module.TDevice;
import core.module.Tools;
import core.widget.DownRefreshList;
import core.widget.RoundedImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 晨读活动界面
 */
@SuppressWarnings("all")
public class MorningReadActive extends AllActivity {
	/**
	 * Page number handed to LoadManager: set to 1 on a forward load, incremented otherwise, then
	 * replaced by the value changeMoreBtn returns.
	 */
	private int currentPageTabNew = 0;
	/**
	 * Items per page, taken from the first reply that returns rows while this is still 0, and
	 * passed to changeMoreBtn with each reply's row count.
	 */
	private int everyPageTabNew = 0;
	private TextView my_rank_tv;// 我的排名的描述
	private TextView rank_type;// 连续晨读排行榜or累计晨读排行榜
	private TextView lianxu_select;// 连续晨读单选框
	private TextView leiji_select;// 累计晨读单选框
	private RoundedImageView ico_myself;// 我的头像
	private DownRefreshList xueyuan_list;
	private TextView my_rank_num;// 我的排名
	private RelativeLayout my_rank_re;// 我的头像的相对布局
	/**
	 * The same list instance is given to XueYuanAdapter, so it is cleared and appended in place
	 * rather than replaced.
	 */
	private List<Map<String, String>> listDatas;
	private ArrayList<Map<String, String>> day_coin;// 晨读几天,多少金币
	private XueYuanAdapter adapter;
	private int type_all = 0;// 晨读的类型 0 为连续 1为累计
	private LinearLayout my_rank_ll;// 我的排名显示
	// 包含十五个id
	private static int[] progress_ll_id = { R.id.progress_ll_1, R.id.progress_ll_2, R.id.progress_ll_3,
			R.id.progress_ll_4, R.id.progress_ll_5, R.id.progress_ll_6, R.id.progress_ll_7, R.id.progress_ll_8,
			R.id.progress_ll_9, R.id.progress_ll_10, R.id.progress_ll_11, R.id.progress_ll_12, R.id.progress_ll_13,
			R.id.progress_ll_14, R.id.progress_ll_15 };
	// 包含的创建的十五个空间
	private static LinearLayout progress_ll_1, progress_ll_2, progress_ll_3, progress_ll_4, progress_ll_5, progress_ll_6,
			progress_ll_7, progress_ll_8, progress_ll_9, progress_ll_10, progress_ll_11, progress_ll_12, progress_ll_13,
			progress_ll_14, progress_ll_15;
	// 存放十五个进度条的总体
	private LinearLayout[] progress_ll = { progress_ll_1, progress_ll_2, progress_ll_3, progress_ll_4,
			progress_ll_5, progress_ll_6, progress_ll_7, progress_ll_8, progress_ll_9, progress_ll_10, progress_ll_11,
			progress_ll_12, progress_ll_13, progress_ll_14, progress_ll_15 };
	// *****领奖按钮
	private static int[] award_button_array_id = { R.id.award_button_1, R.id.award_button_2, R.id.award_button_3,
			R.id.award_button_4, R.id.award_button_5, R.id.award_button_6, R.id.award_button_7, R.id.award_button_8,
			R.id.award_button_9, R.id.award_button_10, R.id.award_button_11, R.id.award_button_12, R.id.award_button_13,
			R.id.award_button_14, R.id.award_button_15 };
	/**
	 * These static fields are never assigned, so the array below starts as fifteen nulls.
	 */
	private static LinearLayout award_button_1, award_button_2, award_button_3, award_button_4, award_button_5,
			award_button_6, award_button_7, award_button_8, award_button_9, award_button_10, award_button_11,
			award_button_12, award_button_13, award_button_14, award_button_15;
	/**
	 * doInitView fills each entry by findViewById before using it, and the hide branch there
	 * checks for null because untouched entries are still empty.
	 */
	private LinearLayout[] award_button_array = { award_button_1, award_button_2, award_button_3, award_button_4,
			award_button_5, award_button_6, award_button_7, award_button_8, award_button_9, award_button_10,
			award_button_11, award_button_12, award_button_13, award_button_14, award_button_15 };
	// *****imageView
	private static int[] imageView_array_id = { R.id.iv_1, R.id.iv_2, R.id.iv_3, R.id.iv_4, R.id.iv_5, R.id.iv_6, R.id.iv_7,
			R.id.iv_8, R.id.iv_9, R.id.iv_10, R.id.iv_11, R.id.iv_12, R.id.iv_13, R.id.iv_14, R.id.iv_15 };
	/**
	 * Unassigned like the other view fields, so the array below also begins as nulls.
	 */
	private static ImageView iv_1, iv_2, iv_3, iv_4, iv_5, iv_6, iv_7, iv_8, iv_9, iv_10, iv_11, iv_12, iv_13, iv_14, iv_15;
	/**
	 * Entries are looked up by id in doInitView the first time their slot is shown.
	 */
	private ImageView[] imageView_array = { iv_1, iv_2, iv_3, iv_4, iv_5, iv_6, iv_7, iv_8, iv_9, iv_10, iv_11, iv_12,
			iv_13, iv_14, iv_15 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run after this, because the layout set here supplies every view it looks
		// up.
		initActivity("晨读活动奖励", 5, 0, R.layout.view_bar_title, R.layout.activity_read_morningreadactive);
		// "day" carries the consecutive count and "up_day" the cumulative count; without extras
		// both stay "0".
		Bundle bundle = getIntent().getExtras();
		// 0 是连续
		String day = "0";
		// 1 是累计
		String day1 = "0";
		if (bundle != null) {
			day = bundle.getString("day");
			day1 = bundle.getString("up_day");
			// The literal "null", an empty string and a real null all fall back to "0", so the
			// later Integer.parseInt calls get a number.
			if ("null".equals(day) || "".equals(day) || day == null) {
				day = "0";
			}
			if ("null".equals(day1) || "".equals(day1) || day1 == null) {
				day1 = "0";
			}
		}
		// 初始化
		initView();
		// 连续的打卡天数
		initData(Integer.parseInt(day), 0);
		// 排行榜的list
		initXueYuanList();
		// 对单选按钮进行设置
		setOnListener(day, day1);
	}

	/**
	 * Both counts are captured as final strings, so each tab always shows and uses the values read
	 * from the intent.
	 */
	private void setOnListener(final String day, final String day1) {
		// 连续晨读数据
		lianxu_select.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The spinner is hidden again by the ranking callback or by doProgressCompute.
				progressBar.setVisibility(View.VISIBLE);
				lianxu_select.setTextColor(getResources().getColor(R.color.app_common_titlebar));
				leiji_select.setTextColor(getResources().getColor(R.color.morning_read_active_text_black));
				// 顶部文字
				my_rank_tv.setText("您已连续完成晨读" + day + "天");
				// 底部文字
				rank_type.setText("连续晨读排行榜");
				int days = Integer.parseInt(day);
				initData(days, 0);
				// type_all changes before getTabNewData, so the new ranking request sends this
				// mode and replies from the other mode are dropped.
				type_all = 0;
				// A forward load resets the page to 1, and the reply clears the old rows before
				// adding new ones.
				getTabNewData(true);

			}
		});
		// 累计晨读数据
		leiji_select.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				progressBar.setVisibility(View.VISIBLE);
				lianxu_select.setTextColor(getResources().getColor(R.color.morning_read_active_text_black));
				leiji_select.setTextColor(getResources().getColor(R.color.app_common_titlebar));
				// 顶部文字
				my_rank_tv.setText("您已累积完成晨读" + day1 + "天");
				// 底部文字
				rank_type.setText("累积晨读排行榜");
				int days = Integer.parseInt(day1);
				initData(days, 1);
				type_all = 1;
				getTabNewData(true);
			}
		});
	}

	/**
	 * Resets paging and the row list, binds the adapter through a new LoadManager, then starts the
	 * first page.
	 */
	private void initXueYuanList() {
		currentPageTabNew = 0;
		everyPageTabNew = 0;
		if (listDatas == null) {
			listDatas = new ArrayList<Map<String, String>>();
		} else {
			listDatas.clear();
		}
		loadManager = new LoadManager(this);
		adapter = new XueYuanAdapter(MorningReadActive.this, listDatas);
		// The first listener loads the next page and the second reloads from page 1.
		loadManager.setLoading(xueyuan_list, adapter, false, new View.OnClickListener() {
			public void onClick(View v) {
				getTabNewData(false);
			}
		}, new View.OnClickListener() {
			public void onClick(View v) {
				getTabNewData(true);
			}
		});
		// Passing false turns page 0 into 1; listDatas is already empty, so nothing needs
		// clearing.
		getTabNewData(false);
	}

	private void getTabNewData(final boolean isForward) {
		if (isForward) {
			// 首次加载
			this.currentPageTabNew = 1;
		} else {
			// 不是首次加载的话就加1
			this.currentPageTabNew += 1;
		}
		// 获取排行榜所需要的参数 身份和type
		String param = "auth=" + (String) LoginManager.userInfo.get("auth_code") + "&type=" + type_all;

		// Called with flag 2 and -1 sizes before the request goes out; its return value is ignored
		// here.
		loadManager.changeMoreBtn("列表", 2, -1, -1, currentPageTabNew);
		// Snapshot of the mode this request is for, compared with type_all when the reply arrives.
		final int reqType = type_all;
		// 拿morning_read粗数据
		ReqInternet.doPost("https://api.example/nce4talk/rank", param, new ReqInternet.InternetCallback() {
			public void loaded(int flag, String url, Object returnObj) {
				// Example: tap cumulative, then consecutive before the cumulative reply returns;
				// type_all is 0, reqType is 1, so that reply is discarded.
				if (reqType != type_all)
					return;
				int getListSize = 0;
				if (flag > 1) {
					// Rows are cleared only once a reply has arrived, so a failed refresh keeps
					// the old list.
					if (isForward) {
						listDatas.clear();
					}
					// 多次解析json
					ArrayList<Map<String, String>> list = StringManager.getListMapByJson(returnObj);
					if (list.size() > 0) {
						if (Integer.parseInt(list.get(0).get("code")) == 200) {
							String msg = list.get(0).get("msg");
							list = StringManager.getListMapByJson(msg);
							if (list.size() > 0) {
								Map<String, String> map = list.get(0);
								String myrank = map.get("myrank");
								// A rank of "0" hides the user's own rank row.
								if ("0".equals(myrank)) {
									my_rank_ll.setVisibility(View.GONE);
								} else {
									my_rank_ll.setVisibility(View.VISIBLE);
									my_rank_num.setText(myrank);
								}
								list = StringManager.getListMapByJson(map.get("rank"));
								for (int i = 0; i < list.size(); i++) {
									getListSize += 1;
									Map<String, String> map_data = list.get(i);
									// The rank is the row's position within this reply's array,
									// starting at 1.
									map_data.put("rank", (i + 1) + "");
									// The label uses the type the request was made with.
									if (reqType == 1) {
										map_data.put("day_type", "累积");
									} else {
										map_data.put("day_type", "连续");
									}
									listDatas.add(map_data);
								}
								// Forward loads then scroll the list to position 1.
								adapter.notifyDataSetChanged();
							}
						} else {
							Toast.makeText(MorningReadActive.this, list.get(0).get("msg"), Toast.LENGTH_SHORT).show();
						}
					}
					progressBar.setVisibility(View.GONE);
					if (isForward)
						xueyuan_list.setSelection(1);
				} else {

					progressBar.setVisibility(View.GONE);
					Toast.makeText(MorningReadActive.this, "网络异常", Toast.LENGTH_SHORT).show();
				}
				xueyuan_list.setVisibility(View.VISIBLE);
				// 查图表中的每一页所显示的item
				if (everyPageTabNew == 0)
					everyPageTabNew = getListSize;
				// 列表的判断
				currentPageTabNew = loadManager.changeMoreBtn("晨读奖励", flag, everyPageTabNew, getListSize,
						currentPageTabNew);
				xueyuan_list.onRefreshComplete();
			}
		});
	}

	/**
	 * 处理数据
	 * 
	 * @param day
	 *            天数
	 * @param type
	 *            类型(累计还是连续)
	 */
	private void initData(final int day, final int type) {
		// The reward list is requested for the given mode; the reply is not checked against
		// type_all.
		String param = "auth=" + (String) LoginManager.userInfo.get("auth_code") + "&type=" + type;
		ReqInternet.doPost("https://api.example/nce4talk/reward", param, new ReqInternet.InternetCallback() {
			@Override
			public void loaded(int flag, String url, Object returnObj) {
				// A reply of ten characters or fewer is treated like a network failure.
				if (flag > 1 && returnObj.toString().length() > 10) {
					ArrayList<Map<String, String>> allData = StringManager.getListMapByJson(returnObj);
					if (allData.size() > 0) {
						int code = Integer.parseInt(allData.get(0).get("code"));
						if (code == 200) {
							allData = StringManager.getListMapByJson(allData.get(0).get("msg"));
							if (allData.size() > 0) {
								// Only code 200 with a non-empty msg rebuilds the nodes; other
								// codes are ignored without a message.
								doInitView(allData, day, type);
							}
						}
					}
				} else {
					Toast.makeText(MorningReadActive.this, "网络异常", Toast.LENGTH_SHORT).show();
				}
			}
		});
		// Runs at once, before the reply, so the header text updates even when the request fails.
		my_rank_tv.setText(type == 0 ? "您已连续完成晨读" + day + "天" : "您已累积完成晨读" + day + "天");
	}

	/**
	 * Rebuilds day_coin and the fifteen node slots from the reward reply, wires the claim clicks,
	 * then positions the progress.
	 */
	private void doInitView(ArrayList<Map<String, String>> allData, final int day2, final int type) {
		if (day_coin == null) {
			day_coin = new ArrayList<Map<String, String>>();
		} else {
			day_coin.clear();
		}
		ArrayList<Map<String, String>> data = allData;
		// This first map is keyed "1" to "15", one entry per node.
		Map<String, String> map = data.get(0);
		// 填充天数,金币数量,id ;
		for (int i = 1; i < 16; i++) {
			if (map.containsKey(i + "")) {
				// 处理数据
				data = StringManager.getListMapByJson(map.get(i + ""));
				Map<String, String> dayMap = data.get(0);
				day_coin.add(dayMap);
				// The slot is stored so later loops find the right views when keys are skipped;
				// with keys "1" and "3", day_coin[1] gets slot "2".
				dayMap.put("slot", String.valueOf(i - 1));
				String day = dayMap.get("day");
				String coin = dayMap.get("coin") + "金币";
				String status = dayMap.get("status");
				progress_ll[i - 1] = (LinearLayout) findViewById(progress_ll_id[i - 1]);
				progress_ll[i - 1].setVisibility(View.VISIBLE);
				// ProgressLine
				progress_ll[i - 1].setBackgroundColor(getResources().getColor(R.color.progress_no_bg));
				View view1 = (View) progress_ll[i - 1].getChildAt(0);
				ViewGroup.LayoutParams layoutParams = view1.getLayoutParams();
				// The fill width is reset to 0 here, and doProgressCompute widens it afterwards.
				layoutParams.width = 0;
				// imageView
				imageView_array[i - 1] = (ImageView) findViewById(imageView_array_id[i - 1]);
				imageView_array[i - 1].setVisibility(View.VISIBLE);
				imageView_array[i - 1].setImageResource(R.drawable.morningread_no_complete);
				// 领奖1
				award_button_array[i - 1] = (LinearLayout) findViewById(award_button_array_id[i - 1]);
				award_button_array[i - 1].setVisibility(View.VISIBLE);
				TextView tv_coin = (TextView) award_button_array[i - 1].getChildAt(0);
				TextView tv_day = (TextView) award_button_array[i - 1].getChildAt(1);
				tv_day.setTextColor(getResources().getColor(R.color.white_ffffff));
				Button button = (Button) award_button_array[i - 1].getChildAt(2);
				tv_coin.setText(coin);
				tv_day.setText(type == 0 ? "连续" + day + "天" : "累积" + day + "天");
				// Status "0" is shown as not yet claimable, "1" as claimable and "2" as claimed;
				// the click handler below uses the same three values.
				if ("0".equals(status)) {
					tv_day.setVisibility(View.VISIBLE);
					button.setVisibility(View.VISIBLE);
					button.setText("领取");
					button.setTextColor(getResources().getColor(R.color.progress_yes_bg));
					button.setBackgroundResource(R.drawable.morningread_award_get_yes);
				} else if ("1".equals(status)) {
					tv_day.setVisibility(View.VISIBLE);
					button.setVisibility(View.VISIBLE);
					button.setText("领取");
					button.setTextColor(getResources().getColor(R.color.progress_yes_bg));
					button.setBackgroundResource(R.drawable.morningread_award_get_no);
				} else if ("2".equals(status)) {
					tv_day.setVisibility(View.VISIBLE);
					button.setVisibility(View.VISIBLE);
					button.setText("已领取");
					button.setTextColor(getResources().getColor(R.color.award_jinbi));
					button.setBackgroundResource(R.drawable.morningread_award_get_yes);
				}
			} else {
				// 没有的隐藏
				if (progress_ll[i - 1] != null) {
					progress_ll[i - 1].setVisibility(View.GONE);
				}
				if (imageView_array[i - 1] != null) {
					imageView_array[i - 1].setVisibility(View.GONE);
				}
				if (award_button_array[i - 1] != null) {
					award_button_array[i - 1].setVisibility(View.GONE);
				}
			}
		}
		// Also shows the empty segment one past the last node's slot, when that index is below
		// 15, the length of the arrays.
		int next = day_coin.size() > 0 ? Integer.parseInt(day_coin.get(day_coin.size() - 1).get("slot")) + 1 : 0;
		// Example: with keys "1" to "5" the last slot is 4, so slot 5 shows as an empty trailing
		// segment; when slot 14 is last, next is 15 and nothing is added.
		if (next < progress_ll.length) {
			progress_ll[next] = (LinearLayout) findViewById(progress_ll_id[next]);
			progress_ll[next].setBackgroundColor(getResources().getColor(R.color.progress_no_bg));
			View view1 = (View) progress_ll[next].getChildAt(0);
			ViewGroup.LayoutParams layoutParams = view1.getLayoutParams();
			layoutParams.width = 0;
			progress_ll[next].setVisibility(View.VISIBLE);
		}
		// Without an avatar URL a built-in drawable is used.
		String avatar = LoginManager.userInfo.get("avatar");
		if (avatar != null) {
			setImageview(ico_myself, avatar);
		} else {
			ico_myself.setImageResource(R.drawable.feedback_dialogue_bg_you_iv);
		}

		// 为id动态设置点击事件(领取事件)
		for (int i = 0; i < day_coin.size(); i++) {
			// The index is captured, and the map is read from day_coin when the click happens, so
			// the status is the one from the latest reply.
			final int m = i;
			// 按钮的监听事件
			award_button_array[Integer.parseInt(day_coin.get(i).get("slot"))].setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Map<String, String> map = day_coin.get(m);
					// 0表示还没领取
					String status = map.get("status");
					String id = map.get("id");
					// 0状态已显示已领取(灰色的按钮)
					if ("0".equals(status)) {
						Toast.makeText(MorningReadActive.this, "您现在还不能领取这个奖励哦!", Toast.LENGTH_SHORT).show();
					}
					// 领取状态
					else if ("1".equals(status)) {
						Toast.makeText(MorningReadActive.this, "正在领取奖励,请稍后~", Toast.LENGTH_SHORT).show();
						// Only status "1" sends a claim request, using the mode this layout was
						// built for.
						doGetAward(type, id);
					} else if ("2".equals(status)) {
						Toast.makeText(MorningReadActive.this, "您已领过这个奖励了!", Toast.LENGTH_SHORT).show();
					}

				}

				// Posts the claim with the mode and the node's reward id, then shows the server's
				// message.
				private void doGetAward(int type, String id) {
					String param = "auth=" + (String) LoginManager.userInfo.get("auth_code") + "&type=" + type
							+ "&reward_id=" + id;
					ReqInternet.doPost("https://api.example/nce4talk/receive", param, new ReqInternet.InternetCallback() {
						@Override
						public void loaded(int flag, String url, Object returnObj) {
							if (flag > 1 && returnObj.toString().length() > 0) {
								ArrayList<Map<String, String>> data = StringManager.getListMapByJson(returnObj);
								if (data.size() > 0) {
									Toast.makeText(MorningReadActive.this, data.get(0).get("msg"),
											Toast.LENGTH_SHORT).show();
									// A successful claim reloads the nodes with the captured day
									// count, but only if the user is still on the same mode.
									if ("200".equals(data.get(0).get("code")) && type == type_all) {
										initData(day2, type);
									}
								}
							} else {
								// On failure the reply is still parsed in case it carries a server
								// message; otherwise a generic network error is shown.
								ArrayList<Map<String, String>> data = StringManager.getListMapByJson(returnObj);
								if (data.size() > 0) {
									Toast.makeText(MorningReadActive.this, data.get(0).get("msg"), Toast.LENGTH_SHORT)
											.show();
								} else {
									Toast.makeText(MorningReadActive.this, "网络异常", Toast.LENGTH_SHORT).show();
								}
							}
						}

					});
				}
			});
		}
		// 进度条的计算
		if (day2 > 0) {
			doProgressCompute(day2);
		}
	}

	/**
	 * 进度条的计算
	 * 
	 * @param day
	 *            已完成晨读的天数
	 */
	private void doProgressCompute(int day) {
		int i = TDevice.getRealScreenSize(MorningReadActive.this)[0];
		int iv_wid = Tools.getDimen(MorningReadActive.this, R.dimen.dp_15);
		int iv_wid_half = (int) (iv_wid / 2.0);
		int my_ico_wid = Tools.getDimen(MorningReadActive.this, R.dimen.dp_25);
		int my_ico_wid_half = (int) (my_ico_wid / 2.0);
		// All widths are in pixels, from the dp resources.
		int progress_ll_wid = Tools.getDimen(MorningReadActive.this, R.dimen.dp_70);
		// Running pixel width of the nodes fully passed so far.
		int goOutWid = 0;
		Map<String, String> map;
		int d;
		for (int i1 = 0; i1 < day_coin.size(); i1++) {
			map = day_coin.get(i1);
			d = Integer.parseInt(map.get("day"));
			int s = Integer.parseInt(map.get("slot"));
			// 已完成天数超过该节点的天数时,该节点的进度条走满,继续看下一个节点
			if (day > d) {
				progress_ll[s].setBackgroundColor(getResources().getColor(R.color.progress_yes_bg));
				imageView_array[s].setImageResource(R.drawable.morningread_yes_complete);
				// Each passed node adds its segment plus its marker to the offset.
				goOutWid += progress_ll_wid + iv_wid;
			}
			// 已完成天数等于该节点的天数时,该天的进度条走到了百分百
			else if (day == d) {
				progress_ll[s].setBackgroundColor(getResources().getColor(R.color.progress_yes_bg));
				imageView_array[s].setImageResource(R.drawable.morningread_yes_complete);
				// Centres the avatar over this node's marker: passed width, plus the segment, plus
				// half the marker, minus half the avatar.
				my_rank_re.setPadding(goOutWid + progress_ll_wid + iv_wid_half - my_ico_wid_half, 0, 0, 0);
				break;
			}
			// 已完成天数小于该节点天数的情况
			else if (day < d) {
				// n is the day count of the previous node, or 0 for the first node.
				int n = 0;
				if (i1 > 0) {
					Map<String, String> m = day_coin.get(i1 - 1);
					n = Integer.parseInt(m.get("day"));
				}
				// 设置进度条的走的百分比
				View view1 = (View) progress_ll[s].getChildAt(0);

				ViewGroup.LayoutParams layoutParams = view1.getLayoutParams();
				// Fill is the segment width divided by (d-n-1), times (day-n); for a 210 px
				// segment with n=3, d=7 and day=5 that gives 210/3*2 = 140 px, and day=6 fills all
				// 210.
				layoutParams.width = (int) (((double) progress_ll_wid) / ((double) (d - n - 1)) * (double) (day - n));
				// my_rank的头像的浮动
				int a = (int) (((double) progress_ll_wid) / ((double) (d - n - 1)) * (double) (day - n)) + goOutWid
						- my_ico_wid_half;
				// Clamped so an early position never gives a negative left padding.
				if (a <= 0)
					a = 0;
				my_rank_re.setPadding(a, 0, 0, 0);
				// Child 1 is the day label of the award block, coloured to mark the node being
				// worked toward.
				TextView coin = (TextView) award_button_array[s].getChildAt(1);
				coin.setTextColor(getResources().getColor(R.color.progress_yes_bg));
				coin.setVisibility(View.VISIBLE);
				break;
			}
		}
		progressBar.setVisibility(View.GONE);
	}

	// 为ImageView设置图片
	private void setImageview(final RoundedImageView imageview, String avatar) {
		// 获取头像, 先从本地拿
		ReqInternet.loadImageFromUrl(avatar, new ReqInternet.InternetCallback() {
			@Override
			public void loaded(int flag, String url, Object returnObj) {
				// Only a successful load replaces the image; on failure the view keeps what it
				// had.
				if (flag > 1) {
					imageview.setImageBitmap((Bitmap) returnObj);
				}
			}
		}, "cache");
	}

	/**
	 * Looks up the fixed views used by every other method, so it must run before initData and the
	 * ranking load.
	 */
	private void initView() {
		my_rank_ll = (LinearLayout) findViewById(R.id.my_rank_ll);
		rank_type = (TextView) findViewById(R.id.rank_type);
		my_rank_tv = (TextView) findViewById(R.id.my_rank_tv);
		lianxu_select = (TextView) findViewById(R.id.lianxu_select);
		leiji_select = (TextView) findViewById(R.id.leiji_select);
		ico_myself = (RoundedImageView) findViewById(R.id.ico_myself);
		my_rank_num = (TextView) findViewById(R.id.my_rank_num);
		my_rank_re = (RelativeLayout) findViewById(R.id.my_rank_re);
		xueyuan_list = (DownRefreshList) findViewById(R.id.xueyuan_list);
	}

}
