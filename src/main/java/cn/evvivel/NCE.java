package cn.evvivel;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.umeng.message.UmengRegistrar;

import net.tsz.afinal.FinalDb;
import other.FileManager;

/**
 * 应用: holds the app context, the download database (afinal FinalDb: VideoInfo, VideoName, NceThreeVideo,
 * DownloadItem rows) and the base folder; registers with push and hands push messages on as "UFO".
 */
public class NCE extends Application {
	/** Action under which the push stand-in delivers a message; extra "custom" carries its payload. */
	public static final String ACTION_PUSH_MESSAGE = "cn.evvivel.nce.PUSH_MESSAGE";
	public static Context context;
	public static FinalDb db;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		db = FinalDb.create(this, "nce.db");
		// LoginManager and UserRegisterThree read the push id from PUSHID/PUSH_ID
		Map<String, String> push = new HashMap<String, String>();
		push.put("PUSH_ID", UmengRegistrar.getRegistrationId(this));
		FileManager.saveShared(this, "PUSHID", push);
		registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				// AllActivity shows the new-message icon on "UFO"
				sendBroadcast(new Intent("UFO").setPackage(getPackageName()));
			}
		}, new IntentFilter(ACTION_PUSH_MESSAGE), Context.RECEIVER_NOT_EXPORTED);
	}

	/** 应用的根目录: recordings, images and downloads live below it. */
	public static File getBaseDir() {
		File dir = context.getExternalFilesDir(null);
		if (dir == null)
			dir = context.getFilesDir();
		dir.mkdirs();
		return dir;
	}
}
