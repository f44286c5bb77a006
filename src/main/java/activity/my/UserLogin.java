/*
 * Account login screen. A single onClick dispatches the register, login, forgot-password and QQ
 * actions. Before navigating it sets the inherited isChoice to 2, 1 or 3. Login shows the progress
 * bar and hands the account and password to LoginManager.loginByAccount. onResume closes the
 * screen once the user is logged in and Main.colse_level has reached this screen's level. The
 * remaining listeners handle the password clear icon, password visibility, focus highlighting and
 * hiding the keyboard on touch.
 */
package activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.evvivel.Main;
import cn.evvivel.nce.R;

import core.container.LoginActivity;
import core.module.LoginManager;

/**
 * 账户登录
 */
public class UserLogin extends LoginActivity implements View.OnClickListener {
	private EditText user_login_account;// 用户帐号
	private EditText user_login_password;// 用户登录密码
	private ImageView user_login_cancl_iv;// 清空输入框
	private TextView user_tv_rigst; // 用户注册
	private TextView tv_forget_password;// 忘记密码
	private RelativeLayout ll_qq_login; // QQ登录
	private Button user_login_btn;// 登录按钮

	private CheckBox cb_chice_psw;

	private View my_user_login_account_vw;
	private View my_user_login_psw_vw;
	private Button btn_qq_login;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActivity("账户登录", 2, R.color.app_common_titlebar,
				R.layout.view_bar_title, R.layout.activity_my_user_login);
		// With pan mode, the window shifts to keep the focused field above the keyboard instead of
		// resizing.
		getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// For example, with a level of 5, a colse_level of 5 or more plus a logged-in user
		// finishes the screen. A colse_level of 3 instead resets it to 1000.
		if ((Main.colse_level >= level) && LoginManager.userIsLogin) {
			finish();
		} else {
			Main.colse_level = 1000;
		}
	}

	private void init() {
		// Hidden at start; it is shown again only when login begins.
		progressBar.setVisibility(View.GONE);
		user_login_account = (EditText) findViewById(R.id.user_login_account);
		user_login_password = (EditText) findViewById(R.id.user_login_password);
		user_login_cancl_iv = (ImageView) findViewById(R.id.user_login_cancl_iv);
		// Until the password first changes, clicks on the clear icon reach onClick below, whose
		// switch has no case for it. The watcher then replaces this listener with one that empties
		// the password.
		user_login_cancl_iv.setOnClickListener(this);
		user_tv_rigst = (TextView) findViewById(R.id.user_tv_rigst);
		user_tv_rigst.setOnClickListener(this);
		tv_forget_password = (TextView) findViewById(R.id.tv_forget_password);
		tv_forget_password.setOnClickListener(this);
		ll_qq_login = (RelativeLayout) findViewById(R.id.ll_qq_login);
		ll_qq_login.setOnClickListener(this);
		user_login_btn = (Button) findViewById(R.id.user_login_btn);
		user_login_btn.setOnClickListener(this);
		
		// 点击叉 字清空
		user_login_password.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each change shows the icon and installs the clearing listener again.
				user_login_cancl_iv.setVisibility(View.VISIBLE);
				user_login_cancl_iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						user_login_password.setText("");
					}
				});
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// afterTextChanged runs after onTextChanged, so this overrides the VISIBLE set
				// there and hides the icon once the text is empty.
				if (user_login_password.getText().toString() != null
						&& !user_login_password.getText().toString().equals("")) {
					user_login_cancl_iv.setVisibility(View.VISIBLE);
				} else {
					user_login_cancl_iv.setVisibility(View.GONE);
				}

			}
		});

		// 密码是否可见
		cb_chice_psw = (CheckBox) findViewById(R.id.cb_chice_psw);
		cb_chice_psw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// 如果选中，显示密码
				if (isChecked) {
					cb_chice_psw
							.setBackgroundResource(R.drawable.my_user_psw_cb_visible);
					// Visible mode combines the text class with the visible-password variation,
					// the same class used when masking.
					user_login_password
							.setInputType(InputType.TYPE_CLASS_TEXT
									| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					// 否则隐藏密码
					cb_chice_psw
							.setBackgroundResource(R.drawable.my_user_psw_cb_gone);
					user_login_password
							.setInputType(InputType.TYPE_CLASS_TEXT
									| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
			}

		});

		my_user_login_account_vw = findViewById(R.id.my_user_login_account_vw);
		my_user_login_psw_vw = findViewById(R.id.my_user_login_psw_vw);
		// Each field highlights its own container while focused and darkens it on blur.
		user_login_account.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					my_user_login_account_vw.setBackgroundResource(R.drawable.edit_login_background_green);
				} else {
					my_user_login_account_vw.setBackgroundResource(R.drawable.edit_login_background_dark);
				}
			}
		});
		user_login_password.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					my_user_login_psw_vw.setBackgroundResource(R.drawable.edit_login_background_green);
				} else {
					my_user_login_psw_vw.setBackgroundResource(R.drawable.edit_login_background_dark);
				}

			}
		});
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.user_tv_rigst:
			// Registration and password recovery both open UserRegisterOne. Only isChoice differs:
			// 2 here, 1 for recovery.
			isChoice = 2;
			Intent intent1 = new Intent(UserLogin.this, UserRegisterOne.class);
			startActivity(intent1);
			break;
		case R.id.user_login_btn:
			login();
			break;
		case R.id.tv_forget_password:// 找回密码
			isChoice = 1;
			Intent intent = new Intent(UserLogin.this, UserRegisterOne.class);
			startActivity(intent);
			break;
		case R.id.ll_qq_login:// 调用qq 授权登录 
			isChoice = 3;
			// QQ authorisation is started through LoginManager with this activity.
			LoginManager.loginByThird(this);
			break;

		}
	}

	/**
	 * 用户登录
	 */
	protected void login() {
		String account = user_login_account.getText().toString();
		String password = user_login_password.getText().toString();

		// The && skips the password check when the account check fails, so only one prompt
		// appears.
		if (isEqual(true, account, 0, "帐号不能为空")
				&& isEqual(true, password, 0, "密码不能为空")) {
			// The progress bar is shown before the login request starts.
			progressBar.setVisibility(View.VISIBLE);
			LoginManager.loginByAccount(this, account, password);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// onTouchEvent gets touches that no child view consumed, so tapping empty space hides the
		// keyboard for either field.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(user_login_account.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(user_login_password.getWindowToken(), 0);

		return super.onTouchEvent(event);
	}

}
