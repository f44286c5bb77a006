/*
 * Runs the profile jobs on UserSet and its sub-screens. profile() opens UserSet from the tab
 * header and waits until its nickname matches the cached user info, the sign that the profile has
 * loaded. The gallery and crop apps are replaced by results the test hands back through the shadow
 * activity. Each change is checked on screen, by toast and in the backend account read with
 * account().
 */
package jobs.account;

import static jobs.account.Account.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import activity.common.MainMyself;
import activity.my.ModifyNickName;
import activity.my.UserModifyPassword;
import activity.my.UserSet;
import cn.evvivel.nce.R;
import cn.evvivel.nce.testhost.App;
import cn.evvivel.nce.testhost.AppTestRunner;
import core.module.LoginManager;
import core.view.BarChooseImg;

/** Jobs 14-16: the profile (avatar, gender, birthday), the nickname, the password. */
@RunWith(AppTestRunner.class)
public class ProfileTest {
	/** The logged-in user taps the header of the "myself" tab. */
	private static UserSet profile() {
		MainMyself my = myself();
		click(my, R.id.rl_user_login);
		UserSet set = open(my);
		App.waitFor(() -> text(set, R.id.activity_my_userset_nickname_tv).equals(LoginManager.userInfo.get("username")));
		return set;
	}

	private static int shownWidth(ImageView v) {
		// Anything that is not a bitmap counts as width 0, so the wait below ends only with the
		// loaded picture.
		return v.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth() : 0;
	}

	@Test
	public void avatarPickedCroppedUploadedAndShown() throws Exception {
		String mobile = App.login();
		UserSet set = profile();
		click(set, R.id.rl_user_ico);
		BarChooseImg chooser = open(set);
		ArrayList<View> gallery = new ArrayList<>();
		// The gallery choice is found by its label text, not by an id.
		chooser.getWindow().getDecorView().findViewsWithText(gallery, "从相册选择", View.FIND_VIEWS_WITH_TEXT);
		gallery.get(0).performClick();
		Intent pick = shadowOf(chooser).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Answers the gallery pick with a media URI, after which the chooser starts the crop.
		shadowOf(chooser).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = shadowOf(chooser).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// the crop app writes the cropped picture where it is asked to
		File cut = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// A 100 × 100 picture, so the width checked at the end tells the cropped image apart from
		// any other.
		Bitmap img = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		img.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(cut)) {
			img.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(chooser).receiveResult(crop, Activity.RESULT_OK, new Intent());
		// The crop result alone finishes the chooser; the upload's toast follows once UserSet
		// resumes.
		assertTrue(chooser.isFinishing());
		comeBack(set);
		toastIs("头像更换成功");
		// The backend now stores an avatar URL under /upload/.
		assertTrue(account(mobile, "secret1").optString("avatar").contains("/upload/"));
		ImageView shown = set.findViewById(R.id.activity_my_userset_UserImg_iv);
		App.waitFor(() -> shownWidth(shown) == 100);
	}

	@Test
	public void genderAndBirthdayAreSavedAndShown() throws Exception {
		String mobile = App.login();
		UserSet set = profile();
		// A new account starts with the gender shown as 女.
		assertEquals("女", text(set, R.id.activity_my_userset_gender_tv));
		click(set, R.id.sex);
		// Item 0 of the gender dialog is 男, which the backend stores as gender "1".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		toastIs("修改成功");
		App.waitFor(() -> "男".equals(text(set, R.id.activity_my_userset_gender_tv)));
		assertEquals("1", account(mobile, "secret1").getString("gender"));
		click(set, R.id.rl_bothday);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from 0, so 4 is May: shown as 1990年5月3日 and stored as b_month
		// "5".
		picker.updateDate(1990, 4, 3);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		toastIs("生日修改成功");
		App.waitFor(() -> "1990年5月3日".equals(text(set, R.id.activity_my_userset_bothday_tv)));
		assertEquals("5", account(mobile, "secret1").getString("b_month"));
	}

	@Test
	public void changeTheNickname() {
		String mobile = App.login();
		// The username of another registered account, which a second user may not take.
		String taken = account(App.register("secret1"), "secret1").optString("username");
		UserSet set = profile();
		click(set, R.id.nickname);
		ModifyNickName nick = open(set);
		// The empty name is refused before any request, so the toast is there at once.
		click(nick, R.id.bt_sure);
		assertEquals("昵称不能为空", toast());
		type(nick, R.id.et_nickname, taken);
		click(nick, R.id.bt_sure);
		// The taken name fails at the backend and is reported as an upload failure.
		toastIs("上传失败");
		String name = "小明" + mobile.substring(7);
		type(nick, R.id.et_nickname, name);
		click(nick, R.id.bt_sure);
		toastIs("修改昵称成功");
		assertTrue(nick.isFinishing());
		App.waitFor(() -> name.equals(text(set, R.id.activity_my_userset_nickname_tv)));
		assertEquals(name, account(mobile, "secret1").optString("username"));
		MainMyself my = backToMyself();
		App.waitFor(() -> name.equals(text(my, R.id.tv_username)));
	}

	@Test
	public void changeThePassword() {
		String mobile = App.login();
		UserSet set = profile();
		click(set, R.id.rl_password);
		UserModifyPassword pw = open(set);
		// An empty old password is refused locally, without a request.
		click(pw, R.id.user_my_modify_password_btn);
		assertEquals("旧密码不能为空", toast());
		type(pw, R.id.my_user_modify_old_password_ed, "wrong1");
		type(pw, R.id.my_user_modify_new_password_ed, "secret5");
		click(pw, R.id.user_my_modify_password_btn);
		// The wrong old password fails at the backend, and the screen stays open.
		toastIs("原密码错误");
		assertFalse(pw.isFinishing());
		// Only the old password is retyped; the new field still holds secret5.
		type(pw, R.id.my_user_modify_old_password_ed, "secret1");
		click(pw, R.id.user_my_modify_password_btn);
		toastIs("密码修改成功");
		assertTrue(pw.isFinishing());
		// Logging in with secret5 proves the change. The username after its two-character prefix
		// is the mobile's last four digits.
		assertEquals(mobile.substring(7), account(mobile, "secret5").optString("username").substring(2));
	}
}
