/*
 * Runs the word PK home screen: it shows the signed-in user's name, avatar and PK stats, and
 * routes taps to the ranking, a new match, the match log or the help page. Each onResume reads
 * LoginManager.userInfo, and with an auth code present getInfo posts to the server. Its callback
 * fills the win-rate ring and counts and stores win and loss. onClick uses those stored values as
 * a gate: a match can only start once getInfo has delivered them, and they are passed to StartPK
 * as extras.
 */
package activity.wordpk;

import activity.my.UserLogin;
import activity.read.view.RoundProgressBar;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.evvivel.nce.R;

import core.container.AllActivity;
import core.module.LoginManager;
import core.module.NetWorkUtil;
import core.module.ReqInternet;
import core.module.StringManager;
import core.module.Tools;
import core.widget.RoundedImageView;

import java.util.ArrayList;
import java.util.Map;

public class WordPKIndex extends AllActivity implements View.OnClickListener {
	private RoundedImageView avatar;
	private TextView title;
	private RelativeLayout ranking_list;
	private RelativeLayout startPK;
	private RelativeLayout myPK;
	private RoundProgressBar roundProgressBar;

	private LinearLayout myPkInfo;

	private TextView success_num;
	private TextView all_success_num;
	private TextView fail_num;
	private TextView winning;

	/**
	 * Win and loss counts from the last successful getInfo reply. They are null until then and are
	 * forwarded to StartPK.
	 */
	private String win;
	private String loss;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActivity("", 2, 0, R.layout.view_bar_title,
				R.layout.activity_wordpk_word_pk_index);
		findView();
	}

	private void findView() {
		avatar = (RoundedImageView) findViewById(R.id.avatar);
		// Avatar and title start hidden and are only shown by onResume once an auth code is found.
		avatar.setVisibility(View.GONE);
		title = (TextView) findViewById(R.id.title);
		title.setVisibility(View.GONE);
		ImageView shareIv = (ImageView) findViewById(R.id.share_iv);
		shareIv.setImageResource(R.drawable.read_index_rule_icon);
		shareIv.setVisibility(View.VISIBLE);
		shareIv.setOnClickListener(this);
		roundProgressBar = (RoundProgressBar) findViewById(R.id.roundProgressBar);
		winning = (TextView) findViewById(R.id.winning);
		success_num = (TextView) findViewById(R.id.success_num);
		all_success_num = (TextView) findViewById(R.id.all_success_num);
		fail_num = (TextView) findViewById(R.id.fail_num);

		ranking_list = (RelativeLayout) findViewById(R.id.ranking_list);
		ranking_list.setOnClickListener(this);
		startPK = (RelativeLayout) findViewById(R.id.start_pk);
		startPK.setOnClickListener(this);
		myPK = (RelativeLayout) findViewById(R.id.my_pk);
		myPK.setOnClickListener(this);
		myPkInfo = (LinearLayout) findViewById(R.id.my_pk_info);
		// The stats panel height is a third of the screen width by integer division, e.g. 1080 px
		// wide gives 360 px.
		int width = Tools.getWindowPx(this).widthPixels;
		int height = width / 3;
		ViewGroup.LayoutParams layoutParams = myPkInfo.getLayoutParams();
		layoutParams.height = height;
		myPkInfo.setLayoutParams(layoutParams);

	}

	@Override
	protected void onResume() {
		super.onResume();
		String auth_code = LoginManager.userInfo.get("auth_code");
		// A null or empty auth code is treated as signed out: no request is sent, so the progress
		// bar is hidden here instead of in the callback.
		if (auth_code != null && !"".equals(auth_code)) {
			String name = LoginManager.userInfo.get("username");
			String avatarImg = LoginManager.userInfo.get("avatar");
			title.setText(name);
			title.setVisibility(View.VISIBLE);
			if (avatarImg != null && !"".equals(avatarImg)) {
				Tools.setViewImage(avatar, avatarImg);
				avatar.setVisibility(View.VISIBLE);
			}
			getInfo();
		} else {
			avatar.setVisibility(View.GONE);
			title.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
		}
	}

	@SuppressWarnings("deprecation")
	private void getInfo() {
		String parms = "auth=" + LoginManager.userInfo.get("auth_code");
		ReqInternet.doPost("https://api.example/nce4pk/index", parms,
				new ReqInternet.InternetCallback() {
					@Override
					public void loaded(int flag, String url, Object returnObj) {
						// A flag above 1 is taken as a delivered reply; anything else shows
						// returnObj's text as a toast.
						if (flag > 1) {
							ArrayList<Map<String, String>> listMapByJson = StringManager
									.getListMapByJson(returnObj);
							if (listMapByJson.size() > 0) {
								Map<String, String> map = listMapByJson.get(0);
								String code = map.get("code");
								// The reply is unwrapped twice: the outer object's code must be
								// "200", then its msg field is parsed again as JSON to reach p,
								// win, max_win and loss. Any other code shows msg as a toast.
								if ("200".equals(code)) {
									String msg = map.get("msg");
									ArrayList<Map<String, String>> listMapByJson2 = StringManager
											.getListMapByJson(msg);
									if (listMapByJson2.size() > 0) {
										Map<String, String> msgMap = listMapByJson2
												.get(0);
										String p = msgMap.get("p");
										win = msgMap.get("win");
										String maxWin = msgMap.get("max_win");
										loss = msgMap.get("loss");
										// p is a whole-number percentage that drives the ring and
										// is shown with a "%" suffix, e.g. "65" becomes progress
										// 65 and the text "65%".
										roundProgressBar.setProgress(Integer
												.parseInt(p));
										winning.setText(p + "%");
										success_num.setText(win);
										all_success_num.setText(maxWin);
										fail_num.setText(loss);
									}
								} else {
									Tools.showToast(WordPKIndex.this,
											map.get("msg"));
								}
							}
						} else {
							Tools.showToast(WordPKIndex.this, returnObj.toString());
						}
						// Runs on every path through the callback, so the loading indicator clears
						// whether the request succeeded, failed or returned an empty list.
						progressBar.setVisibility(View.GONE);
					}
				});

	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.ranking_list://排行榜
			if (NetWorkUtil.networkCanUse(this)) {
				intent = new Intent(this, PkRankViewPage.class);
				startActivity(intent);
			} else {
				Tools.showToast(this, "请打开网络后进入");
			}
			break;
		case R.id.start_pk://开始PK
			// An empty userInfo map means not signed in, so the login screen opens instead.
			if (LoginManager.userInfo.size() == 0) {
				intent = new Intent(this, UserLogin.class);
				startActivity(intent);
			} else {
				if (NetWorkUtil.networkCanUse(this)) {
					// Both win and loss must be present and not the literal text "null". Until
					// getInfo has filled them, the user is asked to wait.
					if(!"".equals(win)&&win!=null&&!"null".equals(win)&&!"".equals(loss)&&loss!=null&&!"null".equals(loss)){
					//点击开始PK
					Intent startPkIntent = new Intent(this, StartPK.class);
					startPkIntent.putExtra("win", win);
					startPkIntent.putExtra("loss", loss);
					startActivity(startPkIntent);
					}else{
						Tools.showToast(this, "获取个人信息中,请稍后");
					}
				} else {
					Tools.showToast(this, "请打开网络后进入");
				}
			}
			break;
		case R.id.my_pk://我的PK
			if (LoginManager.userInfo.size() == 0) {
				intent = new Intent(this, UserLogin.class);
				startActivity(intent);
			} else {
				//点击我的PK
				Intent goMyPkLog = new Intent(this, MyPKLogList.class);
				startActivity(goMyPkLog);
			}
			break;
		case R.id.share_iv:
			//跳转PK说明
			Intent goHelp = new Intent(this, PKHelp.class);
			startActivity(goHelp);
			break;
		}
	}

}
