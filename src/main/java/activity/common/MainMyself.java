/*
 * Builds the "我的" account tab: three groups of menu rows are inflated once at creation, and a
 * header shows the user's name, student number, gold and check-in state from the shared
 * LoginManager.userInfo map. Each row is tagged with a running index. Clicks go first to
 * onEventbranch, which sends logged-out users to the login screen for account-only rows, then to
 * onEventCommon for rows anyone may open. On each resume the header is drawn from cached user data
 * and a server refresh is posted. The refresh callback rewrites the shared map, saves it and
 * redraws the header.
 */
package activity.common;

import activity.consult.Consult;
import activity.my.MyCurricukum;
import activity.my.MyGoldRecharge;
import activity.my.MyLiveLesson;
import activity.my.MyOrder;
import activity.my.UserLogin;
import activity.my.UserSet;
import activity.my.checkIn;
import activity.read.MyMorningReadCommentWithTeacher;
import activity.read1.MyReplyAll;
import activity.videoplayer.download.aa.DownLoadVideo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.evvivel.Main;
import cn.evvivel.nce.R;

import com.umeng.analytics.MobclickAgent;

import core.container.AllActivity;
import core.module.JsonUtil;
import core.module.LoginManager;
import core.module.MobStringId;
import core.module.ReqInternet;
import core.module.StringManager;
import core.module.Tools;
import core.widget.RoundedImageView;

import java.util.HashMap;
import java.util.Map;

import other.FileManager;

/**
 * 主界面——我的
 */
public class MainMyself extends AllActivity implements View.OnClickListener {

	private LinearLayout myselfGourp1;

	private RelativeLayout rl_user_login, rl_ico, rl_user;
	private RoundedImageView myUserIvIco;
	private TextView tv_username, tv_studentid, tv_gold, my_tv_login,
			activity_common_my_checkin_tv;
	private ImageView my_iv_login;
	private Button activity_common_myself_bt_checkin;
	private LinearLayout activity_common_my_bottom_ll;
	private LinearLayout activity_common_my_checkin_ll;

	/**
	 * Labels of the first group; their positions become click tags 0 to 3, which match the cases
	 * in onEventbranch.
	 */
	public String[] groupOneNames = { "我的订单", "我的课程", "我的直播课", "我的下载" };

	// 一组图标id
	public int[] groupOneIcoId = { R.drawable.activity_common_my_order,
			R.drawable.activity_common_my_course,
			R.drawable.activity_common_my_live,
			R.drawable.activity_common_my_download

	};
	/**
	 * The second group gets tags 4 and 5 only because init inflates it after group one; reordering
	 * the itemInfalter calls would shift every tag.
	 */
	private String[] groupTwoNames = { "我的跟读回复", "我的点评记录" };
	// 二组图标id
	public int[] groupTwoIcoId = { R.drawable.activity_common_my_mymorningreadcommendtwo,
			R.drawable.activity_common_my_mymorningreadcommend
			 };

	/**
	 * The third group takes tags 6 to 8, and its last row also shows the phone number because init
	 * passes isNum true for it.
	 */
	private String[] groupThreeNames = { "给我们好评", "意见反馈", "我要咨询"};

	/**
	 * Needs at least as many entries as groupThreeNames, since itemInfalter reads both arrays with
	 * the same index.
	 */
	public int[] groupThreeIcoId = { R.drawable.activity_common_my_raise,
			R.drawable.activity_common_my_feekback,
			R.drawable.activity_common_my_consult};

	/**
	 * Running tag counter shared by all itemInfalter calls and never reset, so tags stay 0 to 8
	 * only if init runs once per instance.
	 */
	private int id = 0;

	private TextView tv_medal;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Main.allTab.put("MainMyself", this);
		setContentView(R.layout.activity_common_myself);
		level = 1;
		// init must follow setContentView because it looks up views in the inflated layout.
		init();

	}

	@Override
	protected void onResume() {

		super.onResume();
		Main.colse_level = 1000;
		Main.mainActivity = this;
		MobclickAgent.onEvent(this, MobStringId.main_my_id);

		// A non-empty userInfo map is the logged-in test used throughout this class.
		if (LoginManager.userInfo.size() != 0) {
			// The refresh is asynchronous, so setUserInfo first paints the cached values and the
			// callback paints again once fresh data arrives.
			OnRefurbish(this);

			setUserInfo();

		} else {
			my_iv_login.setVisibility(View.VISIBLE);
			myUserIvIco.setVisibility(View.GONE);
			rl_user.setVisibility(View.GONE);
			activity_common_my_bottom_ll.setVisibility(View.GONE);
		}

	}

	private void setUserInfo() {
		if (LoginManager.userInfo.size() != 0) {
			myUserIvIco.setVisibility(View.VISIBLE);
			rl_user.setVisibility(View.VISIBLE);
			my_iv_login.setVisibility(View.GONE);
			// 判断签到界面
			if (1 == Integer.parseInt(LoginManager.userInfo
					.get("checked"))) {
				activity_common_my_checkin_tv.setText("已签到");
			} else {
				activity_common_my_checkin_tv.setText("签到拿金币");
			}
			activity_common_my_bottom_ll.setVisibility(View.VISIBLE);
			tv_username.setText(LoginManager.userInfo.get("username"));
			tv_studentid.setText("学号:#"+LoginManager.userInfo.get("snumber"));
			tv_gold.setText(LoginManager.userInfo.get("score"));

			String avatar = LoginManager.userInfo.get("avatar");
			// The avatar is fetched only when an avatar URL is stored; the "cache" argument is
			// passed on to ReqInternet.
			if (avatar != null) {
				ReqInternet.loadImageFromUrl(avatar,
						new ReqInternet.InternetCallback() {

							@Override
							public void loaded(int flag, String url,
									Object returnObj) {
								// A flag above 1 is treated as a successful load, and only then is
								// returnObj cast to a Bitmap.
								if (flag > 1) {
									myUserIvIco.setImageBitmap((Bitmap) returnObj);
								}

							}
						}, "cache");
			}
		}
	}

	@SuppressWarnings("deprecation")
	private void init() {
		initTitle(4, true, "我的");
		myselfGourp1 = (LinearLayout) this.findViewById(R.id.myself_gourp1);
		// 添加第一组
		itemInfalter(myselfGourp1, groupOneNames, groupOneIcoId, false);
		LinearLayout myselfGourp2 = (LinearLayout) this
				.findViewById(R.id.myself_gourp2);
		itemInfalter(myselfGourp2, groupTwoNames, groupTwoIcoId, false);
		LinearLayout myselfGourp3 = (LinearLayout) this
				.findViewById(R.id.myself_gourp3);
		// Only the third group passes isNum true, so only its last row, the phone consulting
		// entry, shows the number on its right.
		itemInfalter(myselfGourp3, groupThreeNames, groupThreeIcoId, true);

		rl_user_login = (RelativeLayout) this.findViewById(R.id.rl_user_login);

		// The header is the only clickable view here without a tag, so onClick passes its view id
		// instead of a row index.
		rl_user_login.setOnClickListener(this);
		myUserIvIco = (RoundedImageView) this.findViewById(R.id.my_user_iv_ico);
		rl_user = (RelativeLayout) this.findViewById(R.id.rl_user);
		tv_username = (TextView) this.findViewById(R.id.tv_username);
		tv_studentid = (TextView) this.findViewById(R.id.tv_studentid);
		tv_gold = (TextView) this.findViewById(R.id.tv_gold);
		my_iv_login = (ImageView) this.findViewById(R.id.my_iv_login);
		activity_common_my_checkin_tv = (TextView) this
				.findViewById(R.id.activity_common_my_checkin_tv);
		activity_common_my_bottom_ll = (LinearLayout) this
				.findViewById(R.id.activity_common_my_bottom_ll);
		activity_common_my_checkin_ll = (LinearLayout) this
				.findViewById(R.id.activity_common_my_checkin_ll);

		// Tapping the check-in area opens the checkIn screen; it does not call checkin() directly.
		activity_common_my_checkin_ll
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(MainMyself.this,
								checkIn.class);
						startActivity(intent);
					}


				});
		//我的金币
		LinearLayout mygold = (LinearLayout) findViewById(R.id.mygold);
		mygold.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent toMyGoldRecharge = new Intent(MainMyself.this, MyGoldRecharge.class);
				// The current score string is handed to the recharge screen as the "gold" extra.
				toMyGoldRecharge.putExtra("gold", LoginManager.userInfo.get("score"));
				startActivity(toMyGoldRecharge);
			}
		});
	}

	/***
	 * 执行签到方法
	 */
	protected void checkin() {
		String param = "auth="
				+ (String) LoginManager.userInfo.get("auth_code");
		// The auth code from userInfo is the only request parameter; the callback updates the
		// check-in label on success.
		ReqInternet.doPost("https://napi.example/nce4user/checkin", param, new ReqInternet.InternetCallback() {

			@Override
			public void loaded(int flag, String url, Object returnObj) {
				if (flag > 1) {
					// Only the first map of the parsed list is read; code 200 marks the label as
					// signed in, and the server's msg is toasted in both branches.
					Map<String, String> map = StringManager
							.getListMapByJson(returnObj).get(0);
					if (200 == Integer.parseInt(map
							.get("code"))) {

						activity_common_my_checkin_tv.setText("已签到");
						Toast.makeText(MainMyself.this, map.get("msg"),
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(MainMyself.this, map.get("msg"),
								Toast.LENGTH_SHORT).show();
						;
					}
				}
			}
		});
	}

	/****
	 * 一个组的选项
	 * 
	 * @param groupNames
	 *            组名称
	 * @param groupIcoId
	 *            组图标
	 */
	@SuppressWarnings("deprecation")
	private void itemInfalter(LinearLayout parent, String[] groupNames,
			int[] groupIcoId, boolean isNum) {
		// Example: a group of three names yields a full-width top line, three rows, two inset
		// lines and a full-width bottom line, seven children in all.
		for (int i = 0; i < groupNames.length; i++) {
			if (i == 0) {
				View lineView = new View(this);
				lineView.setBackgroundResource(R.color.gray_dddddd);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, Tools.getDimen(this,
								R.dimen.dp_0_5));
				parent.addView(lineView, params);
				
			}
			View itemView = LayoutInflater.from(this).inflate(
					R.layout.common_myself_item, parent, false);
			ImageView ico = (ImageView) itemView.findViewById(R.id.ico_myself);
			// The tag is the global counter value before incrementing, stored as a string and
			// parsed back to an int in onClick.
			itemView.setTag("" + id++);
			itemView.setOnClickListener(this);

			ico.setImageResource(groupIcoId[i]);
			TextView text = (TextView) itemView.findViewById(R.id.text_myself);
			text.setText(groupNames[i]);
			if (isNum && i == groupNames.length - 1) {
				TextView text_right = (TextView) itemView
						.findViewById(R.id.text_right_myself);
				text_right.setText("4000000000");
			}
			parent.addView(itemView);
			// Dividers between rows are inset, while the line after the last row spans the full
			// width.
			if (i + 1 != groupNames.length) {
				View lineView = new View(this);
				lineView.setBackgroundColor(getResources().getColor(
						R.color.gray_eeebeb));
				// Width is the screen width minus 15dp, and right gravity leaves a 15dp gap on the
				// left.
				int width = Tools.getWindowPx(this).widthPixels
						- Tools.getDimen(this, R.dimen.dp_15);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						width, Tools.getDimen(this, R.dimen.dp_0_5));
				params.gravity = Gravity.RIGHT;
				parent.addView(lineView, params);
			} else {
				// Closing full-width divider that ends the group.
				View lineView = new ImageView(this);
				lineView.setBackgroundColor(getResources().getColor(
						R.color.gray_dddddd));
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, Tools.getDimen(this,
								R.dimen.dp_0_5));
				parent.addView(lineView, params);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Tagged rows try the login-aware branch first, and only indices it declines fall back to
		// onEventCommon.
		if (v.getTag() != null) {
			if (!onEventbranch(Integer.valueOf(v.getTag().toString())))
				onEventCommon(Integer.valueOf(v.getTag().toString()));
		} else {
			// The header has no fallback, so the result of onEventbranch is ignored here.
			onEventbranch(v.getId());
		}
	}
	
	private boolean onEventbranch(int index) {
		boolean b = true;
		// When logged out, the cases fall through to the login screen for rows 0, 1, 2, 4, 5 and
		// the header, and the method returns true.
		if (LoginManager.userInfo.size() == 0)
			switch (index) {
			case 0:
			case 1:
			case 2:
			case 4:
			case 5:

			case R.id.rl_user_login: {
				Intent intent = new Intent(this, UserLogin.class);
				startActivity(intent);
				break;
			}
			// Rows 3, 6, 7 and 8 return false here, so download, rating, feedback and calling
			// still work without login.
			default:
				b = false;
				break;
			}
		else {
			// When logged in, every index from 0 to 8 and the header is handled here, so
			// onEventCommon is not reached for these.
			switch (index) {
			case 0: {
				Intent it = new Intent(this, MyOrder.class);// 我的订单
				startActivity(it);
				break;
			}

			case 1: {
				Intent i = new Intent(this, MyCurricukum.class);// 我的课程
				startActivity(i);
				break;
			}
			case 2: {// 我的直播课
				Intent ii1 = new Intent(this, MyLiveLesson.class);
				startActivity(ii1);
				break;
			}
			case 3: {
				Intent ii = new Intent(this, DownLoadVideo.class);
				startActivity(ii);
				break;
			}
			case 4: {
				Intent intent1 = new Intent(this, MyReplyAll.class);// 我的回复-与老师互动
				startActivity(intent1);
				break;
			}
			case 5: {
				//我的晨读跟读记录
				Intent intentToMyMorningReadCommentWithTeacherLog = new Intent(
						this, MyMorningReadCommentWithTeacher.class);
				startActivity(intentToMyMorningReadCommentWithTeacherLog);
				break;
			}

			case 6:

				// Opens the store listing for this app's own package by building a market URI from
				// getPackageName.
				Uri uri = Uri.parse("market://details?id=" + getPackageName());
				Intent intent6 = new Intent(Intent.ACTION_VIEW, uri);
				intent6.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent6);
				break;
			case 7: {
				Intent intent = new Intent(this, Consult.class);
				// The MainConsult static fields are set before the screen is started, choosing
				// mode 2 and the feedback greeting.
				MainConsult.isConsult =2;
				MainConsult.welcomeStr="您学习中有任何意见和建议请在这里畅所欲言";
				startActivity(intent);
				break;
			}
			case 8:

				doTelephone();
				break;
			// When logged in, the header opens profile editing instead of the login screen.
			case R.id.rl_user_login:// 修改用户信息
				Intent set = new Intent(this, UserSet.class);
	
				startActivity(set);
				break;
			default:
				b = false;
				break;
			}
		}
		return b;
	}

	private void doTelephone() {
		// The same number is displayed on the third group's last row.
		Tools.Call("4000000000", this,false);
		
	}

	public void onEventCommon(int index) {
		switch (index) {

		// Receives only the indices onEventbranch declined, which in practice means rows 3, 6, 7
		// and 8 while logged out.
		case 3: {
			Intent ii = new Intent(this, DownLoadVideo.class);
			startActivity(ii);
			break;
		}

		case 6:

			Uri uri = Uri.parse("market://details?id=" + getPackageName());
			Intent intent6 = new Intent(Intent.ACTION_VIEW, uri);
			intent6.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent6);
			break;
		case 7: {
			Intent intent = new Intent(this, Consult.class);
			MainConsult.isConsult =2;
			MainConsult.welcomeStr="您学习中有任何意见和建议请在这里畅所欲言";
			startActivity(intent);
			break;
		}
		case 8:
			doTelephone();
			break;
		default:
			break;
		}
	}

	/**
	 * 获取用户信息时
	 * 
	 * @param context
	 */
	public void OnRefurbish(final Context context) {

		String param = "auth="
				+ (String) LoginManager.userInfo.get("auth_code");
		ReqInternet.doPost("https://napi.example/nce4user/getbyauth", param,
				new ReqInternet.InternetCallback() {

					@Override
					public void loaded(int flag, String url, Object returnObj) {

						if (flag > 1) {
							Map<String, String> map;
							// A null parse result becomes an empty map, so the code check below
							// returns without touching the cached user data.
							Object m = JsonUtil.getByAuth(returnObj);
							if (m == null)
								map = new HashMap<String, String>();
							else
								map = JsonUtil.getByAuth(returnObj).get(0);
							// Any response other than code 200 leaves userInfo and the saved copy
							// unchanged.
							if (!"200".equals(map.get("code")))
								return;
							if (map.size() == 0)
								return;
							// The map is cleared before being rebuilt, so after a refresh it holds
							// only the seven keys copied below.
							LoginManager.userInfo.clear();
							// The stored "common" data is deleted, then rewritten from the rebuilt
							// map by saveShared below.
							FileManager.delShared(context, "common",
									"");
							LoginManager.userInfo.put("auth_code",
									map.get("auth_code"));

							LoginManager.userInfo
									.put("username", map.get("username"));

							LoginManager.userInfo.put("score", map.get("score"));
							LoginManager.userInfo.put("checked",
									map.get("checked"));
							LoginManager.userInfo.put("daycount",
									map.get("daycount"));

							LoginManager.userInfo.put("avatar",
									map.get("avatar"));

							LoginManager.userInfo.put("snumber",
									map.get("snumber"));

							System.out.println("学号:再刷新里的"+LoginManager.userInfo.get("snumber"));
							FileManager
									.saveShared(context, "common",
											LoginManager.userInfo);
							// Redraws the header from the fresh values, including the check-in
							// label and the avatar.
							setUserInfo();
						}
					}
				});

	}

	@Override
	public void onBackPressed() {
		// Back does not simply close this tab; it is handed to Main.doExit with this activity.
		Main.doExit(this, true);

	}

}
