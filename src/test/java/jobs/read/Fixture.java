package jobs.read;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.robolectric.RuntimeEnvironment;

import activity.my.UserLogin;
import android.content.Intent;
import android.widget.EditText;
import cn.evvivel.nce.R;
import cn.evvivel.nce.testhost.App;
import core.module.LoginManager;
import core.module.ReqInternet;

/** Setting up state: a reading already posted, reading days already behind a student, a seeded student. */
final class Fixture {
	private Fixture() {
	}

	static String auth() {
		return LoginManager.userInfo.get("auth_code");
	}

	/** Posts a recorded reading of a talk as the app's uploader does (multipart, part "mp3"). */
	static void reading(String talk) throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "reading.mp3");
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(new byte[] { (byte) 0xff, (byte) 0xfb, 0x50, 0 });
		}
		AtomicBoolean done = new AtomicBoolean();
		ReqInternet.doPost("https://api.example/nce4talk/commit1", "auth=" + auth() + "&talk_id=" + talk + "&mp3_time=3&score=80", f, "mp3",
				(flag, url, o) -> done.set(true));
		App.waitFor(done::get);
	}

	/** The logged-in student also read on these earlier days (0 today, 1 yesterday ...). */
	@SuppressWarnings("unchecked")
	static void readOn(int... daysAgo) throws Exception {
		Class<?> users = Class.forName("stubs.server.Users");
		Field auths = users.getDeclaredField("auths");
		auths.setAccessible(true);
		Object user = ((Map<String, ?>) auths.get(null)).get(auth());
		Field days = user.getClass().getDeclaredField("readDays");
		days.setAccessible(true);
		java.lang.reflect.Method day = users.getDeclaredMethod("day", int.class);
		day.setAccessible(true);
		for (int d : daysAgo)
			((Set<String>) days.get(user)).add((String) day.invoke(null, -d));
	}

	/** Logs in through UserLogin as an account the data folder brings. */
	static void loginAs(String mobile) {
		App.loggedOut();
		UserLogin login = App.start(UserLogin.class, new Intent());
		((EditText) login.findViewById(R.id.user_login_account)).setText(mobile);
		((EditText) login.findViewById(R.id.user_login_password)).setText("secret1");
		login.findViewById(R.id.user_login_btn).performClick();
		App.waitFor(() -> LoginManager.userIsLogin);
	}
}
