/*
 * Runs the login jobs through the app's real screens. The Account helpers open each started
 * screen, type into fields and click. They wait for toasts because replies arrive asynchronously.
 * account() reads the backend's copy of the user to check what the screens saved. Each test clears
 * the login state first with loggedOut or freshStart, since LoginManager and the login screen keep
 * that state in static fields.
 */
package jobs.account;

import static jobs.account.Account.*;
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

import android.view.KeyEvent;
import android.view.View;
import activity.common.MainMyself;
import activity.my.UserBind;
import activity.my.UserBindThree;
import activity.my.UserBindTow;
import activity.my.UserLogin;
import cn.evvivel.nce.R;
import cn.evvivel.nce.testhost.App;
import cn.evvivel.nce.testhost.AppTestRunner;
import core.module.LoginManager;

/** Jobs 7-10: log in with an account, stay logged in, QQ login, binding a phone after it. */
@RunWith(AppTestRunner.class)
public class LoginTest {
	@Test
	public void logInFromTheMyselfHeader() {
		App.loggedOut();
		String mobile = App.register("secret1");
		MainMyself my = myself();
		assertEquals(View.VISIBLE, my.findViewById(R.id.my_iv_login).getVisibility());
		click(my, R.id.rl_user_login);
		UserLogin login = open(my);
		type(login, R.id.user_login_account, mobile);
		click(login, R.id.user_login_btn);
		// The empty password is refused before any request, so the toast is already there without
		// waiting.
		assertEquals("密码不能为空", toast());
		type(login, R.id.user_login_password, "wrong1");
		click(login, R.id.user_login_btn);
		// The wrong password goes to the backend, so its toast is awaited.
		toastIs("密码错误");
		assertFalse(login.isFinishing());
		type(login, R.id.user_login_password, "secret1");
		click(login, R.id.user_login_btn);
		App.waitFor(login::isFinishing);
		// The default username is the prefix plus the last four digits of the mobile.
		assertEquals("欢迎学员" + mobile.substring(7) + "回来", toast());
		my = backToMyself();
		assertEquals(View.VISIBLE, my.findViewById(R.id.rl_user).getVisibility());
		assertEquals("学员" + mobile.substring(7), text(my, R.id.tv_username));
		assertEquals("学号:#" + account(mobile, "secret1").optString("snumber"), text(my, R.id.tv_studentid));
	}

	@Test
	public void staysLoggedInWhenTheAppStartsAgain() {
		String mobile = App.login();
		// Only the in-memory state goes, so starting Main again must restore the login from what
		// was saved.
		App.loggedOut(); // the process ends: what was in memory is gone, the saved login stays
		MainMyself my = myself();
		assertTrue(LoginManager.userIsLogin);
		assertEquals("学员" + mobile.substring(7), text(my, R.id.tv_username));
	}

	@Test
	public void qqLoginAsksToBindAPhoneAndBindsIt() {
		freshStart();
		MainMyself my = myself();
		click(my, R.id.rl_user_login);
		UserLogin login = open(my);
		click(login, R.id.ll_qq_login);
		App.waitFor(login::isFinishing);
		// The login screen has finished and started UserBind, which open follows.
		UserBind bind = open(login);
		String name = LoginManager.userInfo.get("username");
		assertTrue(name.startsWith("QQ"));
		assertEquals("欢迎您 ！ " + name, text(bind, R.id.tv_username));
		// Back on the bind screen is caught and shows a dialog asking to bind instead of leaving.
		bind.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("亲，为了您能正常使用请绑定信息", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

		// the app starts again before the phone is bound: the QQ login is not kept
		freshStart();
		my = myself();
		assertFalse(LoginManager.userIsLogin);
		assertEquals(View.VISIBLE, my.findViewById(R.id.my_iv_login).getVisibility());

		click(my, R.id.rl_user_login);
		login = open(my);
		click(login, R.id.ll_qq_login);
		App.waitFor(login::isFinishing);
		bind = open(login);
		// A number that is already registered is refused at the first step.
		type(bind, R.id.user_bind_one_phone_number, App.register("secret1"));
		click(bind, R.id.bt_next);
		toastIs("您的手机号已注册");
		String mobile = newMobile();
		type(bind, R.id.user_bind_one_phone_number, mobile);
		click(bind, R.id.bt_next);
		waitStarted(bind);
		UserBindTow two = open(bind);
		String code = smsCode(mobile);
		// Types a code sure to differ from the real one: 0001 when the real code happens to be
		// 0000.
		type(two, R.id.user_bind_two_identify_code, code.equals("0000") ? "0001" : "0000");
		click(two, R.id.user_bind_two_btn);
		toastIs("验证失败");
		type(two, R.id.user_bind_two_identify_code, code);
		click(two, R.id.user_bind_two_btn);
		waitStarted(two);
		UserBindThree three = open(two);
		type(three, R.id.user_pwd, "secret2");
		click(three, R.id.user_register_three_btn);
		App.waitFor(three::isFinishing);
		assertEquals("绑定成功", toast());
		// Each earlier bind screen finishes itself when the user comes back to it.
		comeBack(two);
		comeBack(bind);
		assertTrue(two.isFinishing() && bind.isFinishing());
		assertEquals(name, account(mobile, "secret2").optString("username"));
		// The bound account keeps the social login's username and no longer reports need_bind.
		assertEquals("0", account(mobile, "secret2").optString("need_bind"));

		// once bound, QQ login logs straight in (after logging out as Settings does)
		LoginManager.logout(bind);
		my = myself();
		click(my, R.id.rl_user_login);
		login = open(my);
		click(login, R.id.ll_qq_login);
		App.waitFor(login::isFinishing);
		assertTrue(LoginManager.userIsLogin);
		// This time nothing is started from the login screen, so no bind step follows.
		assertNull(started(login));
	}

	/**
	 * A local shadowOf for AlertDialog that returns ShadowAlertDialog and so gives getTitle; this
	 * class has no static import of Shadows.
	 */
	private static org.robolectric.shadows.ShadowAlertDialog shadowOf(android.app.AlertDialog d) {
		return org.robolectric.Shadows.shadowOf(d);
	}
}
