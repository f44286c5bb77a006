package cn.evvivel;

import java.util.HashMap;
import java.util.Map;

import activity.common.MainCurriculum;
import activity.common.MainHomePage;
import activity.common.MainIndex;
import activity.common.MainMyself;
import activity.common.MainRead;
import activity.common.MainTopic;
import activity.guide.FirstInstallActivity;
import activity.message.receiver.UmNotificationReceiver;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Window;
import android.widget.TabHost;

import cn.evvivel.nce.R;

import core.container.AllActivity;

/**
 * 主界面: the tab host. Tabs 0 首页 MainHomePage, 1 课程 MainCurriculum, 2 话题 MainTopic, 3 晨读 MainRead,
 * 4 我的 MainMyself, 5 精选 MainIndex (the older index). The first run shows the guide first.
 */
@SuppressWarnings("deprecation")
public class Main extends TabActivity {
	public static TabHost tabHost;
	/** The tabs register themselves here: MainHomePage, MainGroup, MainRead, MainMyself. */
	public static Map<String, AllActivity> allTab = new HashMap<String, AllActivity>();
	/** The tab that resumed last. */
	public static AllActivity mainActivity;
	/** Which screens close themselves on resume: 3 after login, 5 after bind, 20 after payment, 1000 none. */
	public static int colse_level = 1000;
	private static Main main;
	/** A push's payload that started the app on its first run: routed once the guide comes back to Main. */
	private static Bundle pushed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// each tab shows its own title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		SharedPreferences guide = getSharedPreferences("guide", 0);
		if (!guide.getBoolean("installed", false)) {
			guide.edit().putBoolean("installed", true).commit();
			pushed = getIntent().getBundleExtra("bundle");
			startActivity(new Intent(this, FirstInstallActivity.class));
			finish();
			return;
		}
		main = this;
		tabHost = getTabHost();
		addTab("MainHomePage", R.string.main_tab_home, MainHomePage.class);
		addTab("MainCurriculum", R.string.main_tab_curriculum, MainCurriculum.class);
		addTab("MainGroup", R.string.main_tab_topic, MainTopic.class);
		addTab("MainRead", R.string.main_tab_read, MainRead.class);
		addTab("MainMyself", R.string.main_tab_myself, MainMyself.class);
		// 旧版首页 (MainIndex) keeps its own tab: its Back and mainActivity work as a tab's do
		addTab("MainIndex", R.string.main_tab_index, MainIndex.class);
		tabHost.setCurrentTab(0);
		// a push tapped while the app was not running: route its payload as the receiver does
		Bundle bundle = getIntent().hasExtra("bundle") ? getIntent().getBundleExtra("bundle") : pushed;
		pushed = null;
		if (bundle != null && bundle.getString("custom") != null)
			new UmNotificationReceiver().onReceive(this, new Intent().putExtra("custom", bundle.getString("custom")));
	}

	private void addTab(String tag, int label, Class<? extends Activity> tab) {
		tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(getString(label)).setContent(new Intent(this, tab)));
	}

	public static void settab(int index) {
		if (tabHost != null)
			tabHost.setCurrentTab(index);
	}

	/** Back on a tab: asks before leaving when ask is true, else leaves at once. */
	public static void doExit(Activity act, boolean ask) {
		if (!ask) {
			exit();
			return;
		}
		new AlertDialog.Builder(act).setMessage(R.string.exit)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						exit();
					}
				}).setNegativeButton(android.R.string.cancel, null).show();
	}

	private static void exit() {
		if (main != null)
			main.finish();
		allTab.clear();
		tabHost = null;
		main = null;
	}
}
