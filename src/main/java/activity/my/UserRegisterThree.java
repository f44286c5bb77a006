/*
 * Final step of the phone flow: it takes a password and, depending on the shared isChoice mode,
 * resets a forgotten password, registers by phone or binds the phone. onCreate sets the title and
 * layout, then calls init(), which finds the password field and button. The mode's method then
 * attaches the one button handler. Each handler reads the phone number left in
 * UserRegisterOne.phone_number and the push id saved under PUSHID/PUSH_ID. Only the reset path
 * posts to the server directly, while registration and binding are passed to LoginManager.
 */
package activity.my;

import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.evvivel.Main;
import cn.evvivel.nce.R;

import core.container.LoginActivity;
import core.module.LoginManager;
import core.module.ReqInternet;
import core.module.StringManager;

import java.util.Map;

import other.FileManager;

/**
 *功能描述 三级界面
 */

public class UserRegisterThree extends LoginActivity {
	private EditText user_pwd;
	private Button user_register_three_btn;
	private CheckBox cb_chice_psw;
	private TextView tv_service;
	private TextView tv_pwd;
	private View my_user_login_psw_vw;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getIntent().getStringExtra("forgetPSW");
		// Mode 1 is the password-recovery case. initActivity must set the layout before any
		// findViewById, and init() must run before reset() because reset uses the button that init
		// finds.
		if(1==isChoice)//忘记密码处理
		{
			initActivity("找回密码", 3, R.color.app_common_titlebar, R.layout.view_bar_title, R.layout.activity_my_user_register_three);
			tv_pwd = (TextView) findViewById(R.id.tv_pwd);
			tv_pwd.setVisibility(View.VISIBLE);
			tv_pwd.setText("请设置新的登陆密码");
			init();
			reset();
		}
		else if (2==isChoice)//快速注册处理
		{
			initActivity("手机快速注册", 3, R.color.app_common_titlebar, R.layout.view_bar_title, R.layout.activity_my_user_register_three);
			init();
			setPassword();
		}
		else  if(3==isChoice)
		{
			initActivity("手机绑定", 3, R.color.app_common_titlebar, R.layout.view_bar_title, R.layout.activity_my_user_register_three);
			init();
			setUserBind();
		}
		        // user_pwd is assigned only in init(), so the listener setup below relies on
		        // isChoice being 1, 2 or 3.
		        progressBar.setVisibility(View.GONE);
			my_user_login_psw_vw = findViewById(R.id.my_user_login_psw_vw);
		// Swaps the underline view between the green and dark drawables as the password field
		// gains and loses focus.
		user_pwd.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if (hasFocus)
				{
			my_user_login_psw_vw.setBackgroundResource(R.drawable.edit_login_background_green);
				}
				else
				{
				my_user_login_psw_vw.setBackgroundResource(R.drawable.edit_login_background_dark);
				}
			}
		});
	}

	private void setUserBind() {
		user_register_three_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String push_id= (String) FileManager.loadShared(UserRegisterThree.this, "PUSHID", "PUSH_ID");
				String passWord=user_pwd.getText().toString();
				String auth="";//声明验证字段
				// The request goes out only when isEqual accepts the password; its message covers
				// the empty case.
				if (isEqual(true, passWord, 0, "密码不能为空"))
				{
					LoginManager.userBind(auth,passWord , UserRegisterOne.phone_number ,push_id,UserRegisterThree.this);
				}
			}
		});
	}

	private void setPassword() {
		user_register_three_btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				String pass = user_pwd.getText().toString();
				String push_id= (String) FileManager.loadShared(UserRegisterThree.this, "PUSHID", "PUSH_ID");
				if (isEqual(true, pass, 0, "密码不能为空"))
				{
					LoginManager.registerByPhone(UserRegisterThree.this, UserRegisterOne.phone_number, push_id, pass);
				}
			}
		});
	}

	private void reset() {
		user_register_three_btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				final String pass = user_pwd.getText().toString();
				// Only the password is percent-encoded, so a password like a&b is sent as a%26b
				// instead of starting a new form field. The body is built before the empty check
				// but is posted only if the check passes.
				String params="mobile="+UserRegisterOne.phone_number+"&passwd="+Uri.encode(pass)+"&push_id="+(String)(FileManager.loadShared(UserRegisterThree.this, "PUSHID", "PUSH_ID"));
				if (isEqual(true, pass, 0, "密码不能为空")) {
					ReqInternet.doPost("https://api.example/nce4user/reset",params, new ReqInternet.InternetCallback() {
						@Override
						public void loaded(int resultCode, String url, Object returnObj) {
							// Only result codes above 1 are parsed; for any other result the
							// screen stays as it is and shows no message. The first record's code
							// then decides: 200 ends recovery, and any other value shows a failure
							// toast.
							if (resultCode > 1) {
								Map<String, String> map = StringManager.getListMapByJson(returnObj).get(0);
								int code = Integer.parseInt(map.get("code"));
								if (200 == code) {
									// Records the outcome in static fields before finish() closes
									// this screen.
									Main.colse_level=3;
									isFind=true;
									isUserFind=true;
									finish();
								} else {
									Toast.makeText(UserRegisterThree.this, "提交失败", Toast.LENGTH_SHORT).show();
								}

							}
						}

					});
				}

			}
		});
	}

	private void init() {
		user_pwd = (EditText) findViewById(R.id.user_pwd);
		user_register_three_btn = (Button) findViewById(R.id.user_register_three_btn);
		cb_chice_psw = (CheckBox) findViewById(R.id.cb_chice_psw);
		// Checking the box shows the password as plain text and switches its icon; unchecking it
		// masks the password again.
		cb_chice_psw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					cb_chice_psw.setBackgroundResource(R.drawable.my_user_psw_cb_visible);
					user_pwd.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					cb_chice_psw.setBackgroundResource(R.drawable.my_user_psw_cb_gone);
					user_pwd.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
			}
		});
		tv_service = (TextView) findViewById(R.id.tv_service);
		serviceCall(tv_service,"4000000000",UserRegisterThree.this);
	}


}
