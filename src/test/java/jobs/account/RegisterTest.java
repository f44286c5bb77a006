/*
 * Drives phone sign-up and password recovery through the app's own screens. Both flows reach the
 * login screen from the MainMyself screen, then pass through the three register screens and back
 * again. The same three screens serve both flows: the first screen's title shows which flow is
 * running, and the flows end differently. Sign-up closes the login screen behind it; recovery
 * returns to the login screen. Each step types or taps through the Account helpers, then checks a
 * toast, a label or the server's record of the account.
 */
package jobs.account;

import static jobs.account.Account.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;

import android.os.Looper;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import activity.common.MainMyself;
import activity.my.UserAgreement;
import activity.my.UserLogin;
import activity.my.UserRegisterOne;
import activity.my.UserRegisterThree;
import activity.my.UserRegisterTwo;
import cn.evvivel.nce.R;
import cn.evvivel.nce.testhost.App;
import cn.evvivel.nce.testhost.AppTestRunner;
import core.module.LoginManager;

/** Jobs 11-13: register by phone, recover the password, the user agreement. */
@RunWith(AppTestRunner.class)
public class RegisterTest {
	/**
	 * Each test starts from freshStart and reaches the login screen by tapping the login row of
	 * the MainMyself screen, so every run begins from the same screens.
	 */
	private static UserLogin loginScreen() {
		freshStart();
		MainMyself my = myself();
		click(my, R.id.rl_user_login);
		return open(my);
	}

	@Test
	public void registerByPhoneWithTheCodeSentAndTheAgreement() {
		UserLogin login = loginScreen();
		click(login, R.id.user_tv_rigst);
		UserRegisterOne one = open(login);
		assertEquals("手机快速注册", text(one, R.id.title));
		click(one, R.id.tv_note);
		UserAgreement agreement = open(one);
		WebView web = agreement.findViewById(R.id.web_agreement);
		// The agreement HTML loads in the background, so its content is read only once the WebView
		// shadow has recorded a load.
		App.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("用户协议"));

		String mobile = newMobile();
		((CheckBox) one.findViewById(R.id.user_register_one_cb)).setChecked(false);
		type(one, R.id.user_register_one_phone_number, mobile);
		// With the box unchecked, Next stops at the agreement before the number is judged, so this
		// toast comes first even though the number is valid.
		click(one, R.id.bt_next);
		assertEquals("请先阅读学员注册协议", toast());
		((CheckBox) one.findViewById(R.id.user_register_one_cb)).setChecked(true);
		// Dropping the first character leaves the number one digit short, which the first screen
		// rejects with its own toast.
		type(one, R.id.user_register_one_phone_number, mobile.substring(1));
		click(one, R.id.bt_next);
		assertEquals("请输入正确手机号", toast());
		type(one, R.id.user_register_one_phone_number, mobile);
		click(one, R.id.bt_next);
		// Unlike the earlier taps, this Next starts the second screen only later, so open has to
		// wait for waitStarted.
		waitStarted(one);
		UserRegisterTwo two = open(one);
		assertEquals("拨打客服电话", text(two, R.id.tv_service)); // the link calls customer service

		// the resend button counts down 90 s
		Button resend = two.findViewById(R.id.user_register_two_send_request);
		// One simulated second into the countdown, the button shows the seconds left before
		// ")重新获取" and ignores taps. After 90 more seconds it returns to its idle label and takes
		// taps again, and a new tap restarts the countdown.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(resend.getText().toString().endsWith(")重新获取"));
		assertFalse(resend.isClickable());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
		assertEquals("重新获取验证码", resend.getText().toString());
		assertTrue(resend.isClickable());
		click(two, R.id.user_register_two_send_request);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(resend.isClickable());

		type(two, R.id.user_register_two_identify_code, "12");
		click(two, R.id.user_register_two_btn);
		assertEquals("请输入正确的验证码", toast());
		// smsCode gives the code issued for this number, so the second screen passes only with the
		// code actually sent.
		type(two, R.id.user_register_two_identify_code, smsCode(mobile));
		click(two, R.id.user_register_two_btn);
		waitStarted(two);
		UserRegisterThree three = open(two);
		click(three, R.id.user_register_three_btn);
		assertEquals("密码不能为空", toast());
		type(three, R.id.user_pwd, "secret3");
		click(three, R.id.user_register_three_btn);
		App.waitFor(three::isFinishing);
		assertTrue(LoginManager.userIsLogin);
		// the register screens and the login screen close behind it
		comeBack(two);
		comeBack(one);
		comeBack(login);
		assertTrue(two.isFinishing() && one.isFinishing() && login.isFinishing());
		// The default user name is "学员" plus the number from index 7 on, which for an 11-character
		// number is its last four characters; the screen and the server's record must agree.
		assertEquals("学员" + mobile.substring(7), text(backToMyself(), R.id.tv_username));
		assertEquals("学员" + mobile.substring(7), account(mobile, "secret3").optString("username"));
	}

	@Test
	public void recoverThePasswordOfARegisteredNumber() {
		// App.register creates the account and returns its number, so this flow recovers a number
		// that exists.
		String mobile = App.register("secret1");
		UserLogin login = loginScreen();
		click(login, R.id.tv_forget_password);
		UserRegisterOne one = open(login);
		assertEquals("找回密码", text(one, R.id.title));
		// The number from newMobile is expected to have no account, so recovery refuses it with a
		// toast.
		type(one, R.id.user_register_one_phone_number, newMobile());
		click(one, R.id.bt_next);
		toastIs("该手机号尚未注册");
		type(one, R.id.user_register_one_phone_number, mobile);
		click(one, R.id.bt_next);
		waitStarted(one);
		UserRegisterTwo two = open(one);
		assertEquals("请输入" + mobile + "收到的短信验证码", text(two, R.id.tv_phone));
		type(two, R.id.user_register_two_identify_code, smsCode(mobile));
		click(two, R.id.user_register_two_btn);
		waitStarted(two);
		UserRegisterThree three = open(two);
		type(three, R.id.user_pwd, "secret4");
		click(three, R.id.user_register_three_btn);
		App.waitFor(three::isFinishing);
		// the chain closes back to the login screen, where the new password works
		comeBack(two);
		comeBack(one);
		comeBack(login);
		// Unlike sign-up, recovery leaves the login screen open, and the new password must work
		// there at once.
		assertTrue(two.isFinishing() && one.isFinishing());
		assertFalse(login.isFinishing());
		type(login, R.id.user_login_account, mobile);
		type(login, R.id.user_login_password, "secret4");
		click(login, R.id.user_login_btn);
		App.waitFor(login::isFinishing);
		assertTrue(LoginManager.userIsLogin);
	}
}
