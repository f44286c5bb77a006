/*
 * Middle step of the phone flow: it shows the verification-code screen, titled by the shared
 * isChoice mode, and starts the resend timer on the send button as soon as the screen opens. The
 * send button asks the server to text a code to the number from the phone_number intent extra. The
 * confirm button posts the typed code with UserRegisterOne.phone_number and, on a 200 reply, opens
 * UserRegisterThree for the password step.
 */
package activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.evvivel.nce.R;

import core.container.LoginActivity;
import core.module.ReqInternet;
import core.module.StringManager;

import java.util.Map;

/**
 * 功能描述 二级界面
 * 
 */

public class UserRegisterTwo extends LoginActivity {

	private String phone_number;
	private EditText user_register_two_identify_code;
	private Button user_register_two_send_request;
	private Button user_register_two_btn;
	private String forgetPSW;
	private TextView tv_service;
	private TextView tv_phone;
	private View activity_my_user_register_two_vw;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);//forgetPSW为找回密码标志
		init();

	}

	private void init()
	{
		// Mode 1 also shows which number the code went to, read from the static field set by
		// UserRegisterOne.
		if (1==isChoice){
			initActivity("找回密码", 3, R.color.app_common_titlebar, R.layout.view_bar_title, R.layout.activity_my_user_register_two);
			tv_phone = (TextView) findViewById(R.id.tv_phone);
			tv_phone.setVisibility(View.VISIBLE);
			tv_phone.setText("请输入" + UserRegisterOne.phone_number + "收到的短信验证码");
		}else if (2==isChoice)
		{
			initActivity("手机快速注册", 3, R.color.app_common_titlebar, R.layout.view_bar_title, R.layout.activity_my_user_register_two);
		}else if (3==isChoice){
			initActivity("手机绑定", 3, R.color.app_common_titlebar, R.layout.view_bar_title, R.layout.activity_my_user_register_two);
		}
		if (progressBar != null)
		{
			progressBar.setVisibility(View.GONE);
		}
		activity_my_user_register_two_vw = findViewById(R.id.activity_my_user_register_two_vw);
		user_register_two_identify_code = (EditText) findViewById(R.id.user_register_two_identify_code);
		phone_number = getIntent().getStringExtra("phone_number");
		user_register_two_send_request = (Button) findViewById(R.id.user_register_two_send_request);
		// The countdown starts when the screen opens, and sendRequest restarts it on each resend.
		startTimeCount(user_register_two_send_request);
		user_register_two_btn = (Button) findViewById(R.id.user_register_two_btn);

		user_register_two_btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
           sendCode();
			}
		});
		user_register_two_send_request.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
               sendRequest();
			}
		});
		tv_service = (TextView) findViewById(R.id.tv_service);
		serviceCall(tv_service,"4000000000",UserRegisterTwo.this);
		user_register_two_identify_code.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus)
				{
					activity_my_user_register_two_vw.setBackgroundResource(R.drawable.edit_login_background_green);
				}else
				{
					activity_my_user_register_two_vw.setBackgroundResource(R.drawable.edit_login_background_dark);
				}
			}
		});
	}
	/**
	 * The reply is not read: the timer restarts before the post, so the button's countdown runs
	 * whatever the server answers.
	 */
	protected void sendRequest() {
		String params="mobile="+phone_number;
		startTimeCount(user_register_two_send_request);
		ReqInternet.doPost("https://api.example/nce4user/sendcode", params, new ReqInternet.InternetCallback() {
			@Override
			public void loaded(int resultCode, String url, Object returnObj) {
			}
		});
	}
	protected void sendCode() {
		String identifyCode = user_register_two_identify_code.getText().toString();

		// Both isEqual checks must pass before anything is posted: first with 0 and the
		// empty-input message, then with 4 and the wrong-code message.
		if (isEqual(true, identifyCode, 0, "请输入验证码") && isEqual(false, identifyCode, 4, "请输入正确的验证码"))
		{
			String params="mobile="+UserRegisterOne.phone_number+"&code="+identifyCode;
			ReqInternet.doPost("https://api.example/nce4user/checkcode", params, new ReqInternet.InternetCallback() {
				@Override
				public void loaded(int resultCode, String url, Object returnObj) {
					// Results of 1 or below are dropped without a message. Above 1, the first
					// record's code is read: 200 moves on to the password screen, and any other
					// code shows a failure toast.
					if (resultCode > 1) {
						Map<String, String> map = StringManager.getListMapByJson(returnObj).get(0);
						int code = Integer.parseInt(map.get("code"));
						if (200 == code) {
							Intent intent = new Intent(UserRegisterTwo.this,
									UserRegisterThree.class);
							// The forgetPSW extra is attached only when the field holds text.
							if (forgetPSW!=null&&forgetPSW!="") {
								intent.putExtra("forgetPSW", "找回密码");
							}
							startActivity(intent);
						} else {
							Toast.makeText(UserRegisterTwo.this, "验证失败",Toast.LENGTH_SHORT).show();
						}

					}
				}
			});
		}
	}
}
