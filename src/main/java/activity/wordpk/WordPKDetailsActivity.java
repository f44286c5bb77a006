/*
 * Shows the result of one finished word PK, fetched by the log id passed in the intent.
 * requestData posts the login auth and log id; on success the callback fills in both players'
 * elapsed times, the win or loss state, names and avatars, per-player hit percentages and the
 * per-word list. On failure it offers a retry dialog that calls requestData again. After a loss,
 * the revenge button starts StartPK with this record's counts and log id, then closes this screen
 * and the stored result screen.
 */
package activity.wordpk;

import activity.my.UserLogin;
import activity.wordpk.adapter.PkDetailsListViewAdapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.evvivel.nce.R;

import core.container.AllActivity;
import core.module.LoginManager;
import core.module.ReqInternet;
import core.module.StringManager;
import core.module.Tools;
import core.widget.RoundedImageView;

import java.util.ArrayList;
import java.util.Map;

/**
 * 详情主页面
 */
public class WordPKDetailsActivity extends AllActivity implements View.OnClickListener {

	private Button bt_revenge;
	private ImageView iv_my_win;
	private ImageView iv_my_lost;
	private ListView pK_details_list_view;
	private RoundedImageView my_user_iv_ico;
	private TextView my_result;
	private TextView other_result;
	private TextView my_elapsed_time;
	private TextView other_elapsed_time;
	private TextView pk_Result_tv_username;
	private TextView pk_Result_other_tv_username;
	private RoundedImageView other_user_iv_ico;
	/**
	 * 对阵记录id
	 */
	private String logid;
	/**
	 * The detail record from the last successful response; it stays null until then, and the
	 * revenge click reads it.
	 */
	private Map<String, String> msgMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActivity("", 2, 0, -1, R.layout.activity_word_pkdetails);
		StatusBarCompat.compat(this, 0xFF22D3B6);

		// 获取activity传递过来的信息
		Intent intent = getIntent();
		// A missing extra leaves this null, which the request then sends as the text null.
		logid = intent.getStringExtra("log_id");

		// 初始化布局
		bindViews();
		// 初始化数据
		initData();
	}

	private void initData() {
		// Catches only exceptions that escape requestData itself.
		try {
			// 请求数据
			requestData();
		} catch (Exception e) {
			Tools.showToast(this, "联网失败");
		}
	}

	private void requestData() {
		// An empty login map sends the user to the login screen and closes this one.
		if (LoginManager.userInfo.size() == 0) {
			Tools.showToast(WordPKDetailsActivity.this, "个人信息错误");
			Intent intent = new Intent(WordPKDetailsActivity.this, UserLogin.class);
			startActivity(intent);
			finish();
		} else {
			String auth_code = LoginManager.userInfo.get("auth_code");
			String parm = "auth=" + auth_code + "&log_id=" + logid;
			String url = "https://napi.example/nce4pk/detail";
			ReqInternet.doPost(url, parm, new ReqInternet.InternetCallback() {

				@Override
				public void loaded(int i, String s, Object o) {
					// Uses the same two-level parse as StartPK: the response's first object must
					// have code 200, and its msg holds the JSON with the record.
					if (i > 1) {
						ArrayList<Map<String, String>> maps = StringManager.getListMapByJson(o);
						if (maps.size() > 0) {
							Map<String, String> map = maps.get(0);
							if ("200".equals(map.get("code"))) {
								String data = map.get("msg");
								ArrayList<Map<String, String>> token_data = StringManager.getListMapByJson(data);
								if (token_data.size() > 0) {
									msgMap = token_data.get(0);
									try {

										// A missing duration becomes the text null, and parseInt
										// throws; both calls share one try, so if the first
										// throws, the opponent time is left unset.
										setTime("" + msgMap.get("duration"), my_elapsed_time);
										setTime(msgMap.get("oponent_duration"), other_elapsed_time);
									} catch (Exception e) {
										Log.e("TAG", "时间转换异常");
									}

									// 初始化结果...
									initResult(msgMap);

									// 对对碰-列表
									String log = msgMap.get("log");
									// The log entry holds the per-word results that drive both
									// percentages and the list.
									ArrayList<Map<String, String>> listData = StringManager.getListMapByJson(log);
									// An empty log leaves the percentages and list unset, but
									// still counts as success.
									if (listData.size() > 0) {

										showPercent(listData);
										pK_details_list_view.setAdapter(new PkDetailsListViewAdapter(WordPKDetailsActivity.this, listData));
									}
									// Returning here is the only way to skip the retry dialog
									// below.
									return;
								}
							} else {
								// Shows the server's msg, then falls through to the retry dialog.
								Tools.showToast(WordPKDetailsActivity.this, map.get("msg"));
							}
						}
					} else {
						Tools.showToast(WordPKDetailsActivity.this, o.toString());
					}

					// OK calls requestData again from the start, and Cancel closes the screen.
					new AlertDialog.Builder(WordPKDetailsActivity.this).setMessage("联网失败请检查网络").setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							requestData();
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					}).show();
				}
			});
		}
	}

	private void showPercent(ArrayList<Map<String, String>> listData) {
		// Counts entries whose me or oponent value is 1; for 7 of 9 hits, 700 / 9 gives 77%.
		int my = 0;
		int other = 0;
		for (int i = 0; i < listData.size(); i++) {
			Map<String, String> map = listData.get(i);
			if ("1".equals(map.get("me"))) {
				my++;
			}
			if ("1".equals(map.get("oponent"))) {
				other++;
			}
		}
		// Integer division truncates, and the caller guarantees a non-empty list, so there is no
		// division by zero.
		my_result.setText(my * 100 / listData.size() + "%");
		other_result.setText(other * 100 / listData.size() + "%");
	}

	/**
	 * Formats milliseconds. For example, 83456 gives "1分23.45", 456 gives "456毫秒", and 120000
	 * gives "2分0.00". Only two digits of the milliseconds are kept. A null or non-numeric value
	 * throws NumberFormatException.
	 */
	public void setTime(String str, TextView tv) {
		int time = Integer.parseInt(str);
		// Two digits for hundredths: 56 ms gives 05, and 456 ms gives 45.
		String string = (time % 1000 < 100 ? "0" : "") + time % 1000 / 10;
		String ss = time % 1000 + "";
		int num = time / 1000;
		String fen = num / 60 + "分";
		String sec = num % 60 + ".";
		if (num / 60 == 0) {
			fen = "";
		}
		if (num % 60 == 0) {
			sec = "";
		}

		// Whole minutes keep an explicit zero for seconds, as in 2分0.00.
		if (num / 60 != 0 && num % 60 == 0) {
			sec = 0 + ".";
		}
		// Under one second, the hundredths text is replaced by the full millisecond count.
		if (num == 0) {
			string = ss + "毫秒";
		}
		String quJian = fen + sec + string;
		tv.setText(quJian);
	}

	private void initResult(Map<String, String> msgMap) {
		String win = msgMap.get("is_win");
		// The record counts as the player's win only when is_win, trimmed, is 1.
		boolean isLeader = win.trim().equals("1");
		if (isLeader) {
			iWin();
		} else {
			iLost();
		}
		progressBar.setVisibility(View.GONE);
		setUserData(msgMap);
	}

	private void setUserData(Map<String, String> result) {

		if (LoginManager.userInfo.size() == 0) {
			Intent intent = new Intent(this, UserLogin.class);
			startActivity(intent);
		}
		// The player's own name and avatar come from the login map, not from the detail response.
		String avatar = LoginManager.userInfo.get("avatar");
		imageLoad(avatar, my_user_iv_ico);
		pk_Result_tv_username.setText(LoginManager.userInfo.get("username"));

		// The opponent's name and avatar come from the detail record.
		if (result != null && result.size() > 0) {
			// 其他被PK人的名字和头像
			pk_Result_other_tv_username.setText(result.get("username"));
			imageLoad(result.get("avatar"), other_user_iv_ico);
		}

	}

	// 如果本人输
	private void iLost() {
		iv_my_win.setVisibility(View.GONE);
		iv_my_lost.setVisibility(View.VISIBLE);
		bt_revenge.setVisibility(View.VISIBLE);
	}

	// 如果本人赢
	private void iWin() {
		bt_revenge.setVisibility(View.GONE);
		iv_my_win.setVisibility(View.VISIBLE);
		iv_my_lost.setVisibility(View.GONE);
	}

	/**
	 * 初始化布局
	 */
	private void bindViews() {
		bt_revenge = (Button) findViewById(R.id.bt_revenge);

		my_user_iv_ico = (RoundedImageView) findViewById(R.id.my_user_iv_ico);
		pk_Result_tv_username = (TextView) findViewById(R.id.pk_Result_tv_username);
		other_user_iv_ico = (RoundedImageView) findViewById(R.id.my_user_other_iv_ico);
		pk_Result_other_tv_username = (TextView) findViewById(R.id.pk_Result_other_tv_username);

		my_result = (TextView) findViewById(R.id.my_result);
		other_result = (TextView) findViewById(R.id.other_result);
		my_elapsed_time = (TextView) findViewById(R.id.my_elapsed_time);
		other_elapsed_time = (TextView) findViewById(R.id.other_elapsed_time);

		pK_details_list_view = (ListView) findViewById(R.id.PK_details_list_view);

		iv_my_win = (ImageView) findViewById(R.id.iv_my_win);
		iv_my_lost = (ImageView) findViewById(R.id.iv_my_lost);

		findViewById(R.id.leftImgBtn).setOnClickListener(this);
		bt_revenge.setOnClickListener(this);

	}

	private void imageLoad(String avatar, ImageView imageView) {
		Tools.setViewImage(imageView, avatar);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftImgBtn:
			finish();
			break;
		case R.id.bt_revenge:
			// Passes this record's win, loss and pk_log_id; a non-empty log id makes StartPK show
			// its data-loading text.
			Intent intent = new Intent(WordPKDetailsActivity.this, StartPK.class);
			Bundle mBundle = new Bundle();
			mBundle.putString("win", msgMap.get("win"));
			mBundle.putString("loss", msgMap.get("loss"));
			mBundle.putString("pk_log_id", msgMap.get("pk_log_id"));
			intent.putExtras(mBundle);
			startActivity(intent);
			finish();
			// Also closes the result screen stored in the static map, so neither screen is left
			// under the new match.
			if (WordPKResultActivity.activityMap != null) {
				if (WordPKResultActivity.activityMap.containsKey("WordPKResultActivity")) {
					WordPKResultActivity.activityMap.get("WordPKResultActivity").finish();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Returns false when there is no active network, and otherwise that network's connected state.
	 */
	public boolean isNetConnected(Context context) {
		boolean result = false;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
		if (activeNetworkInfo != null) {
			result = activeNetworkInfo.isConnected();
		}
		return result;
	}

	/**
	 * Formats milliseconds as mm:ss with optional hundredths; 83456 gives 01:23.45. Hours are
	 * computed but left out, so 3725000 gives 02:05.
	 */
	public String showTimeCount(String strTime) {

		int time = Integer.parseInt(strTime);
		Log.e("TAG", "time=" + time);

		long hourc = time / 3600000;
		String hour = "0" + hourc;
		Log.e("TAG", "hour=" + hour);
		// Keeping the last two characters of the zero-padded value gives two digits: 5 becomes 05.
		hour = hour.substring(hour.length() - 2, hour.length());
		Log.e("TAG", "hour2=" + hour);

		long minuec = (time - 3600000 * hourc) / 60000;
		String minue = "0" + minuec;
		Log.e("TAG", "minue=" + minue);
		minue = minue.substring(minue.length() - 2, minue.length());
		Log.e("TAG", "minue2=" + minue);

		long secc = (time - 3600000 * hourc - 60000 * minuec) / 1000;
		String sec = "0" + secc;
		Log.e("TAG", "sec=" + sec);
		sec = sec.substring(sec.length() - 2, sec.length());
		Log.e("TAG", "sec2=" + sec);

		String timeCount = minue + ":" + sec;
		int ms = time % 1000;
		// Hundredths are appended only when they are non-zero, so 5 ms adds nothing, while 56 ms
		// adds .05.
		if (ms / 10 != 0) {
			timeCount = timeCount + "." + (ms < 100 ? "0" : "") + ms / 10;
		}
		Log.e("TAG", "timeCount=" + timeCount);
		return timeCount;
	}
}
