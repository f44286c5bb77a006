/*
 * Second bind step, where the user enters the SMS code that UserBind requested. The number arrives
 * as an intent extra, and the resend countdown starts at once. The resend button posts sendcode
 * again and restarts the countdown. The confirm button checks the code with checkcode and, on 200,
 * opens UserBindThree.
 */
package activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.evvivel.nce.R;

import core.container.LoginActivity;
import core.module.ReqInternet;
import core.module.StringManager;

import java.util.List;
import java.util.Map;

public class UserBindTow extends LoginActivity {

	private Button user_bind_two_btn;
	private Button user_bind_two_send_request;
	private EditText user_bind_two_identify_code;
	private TextView tv_service;
	private View activity_my_user_bind_two_vw;
	/**
	 * Taken from the intent extra and used only when resending. Verification reads
	 * UserBind.phone_number instead, which holds the same value when this screen is opened from
	 * UserBind.
	 */
	private String phone_number;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_user_bind_two);
		phone_number = getIntent().getStringExtra("phone_number");
		level=5;
		initWeight();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void initWeight() {
		user_bind_two_identify_code = (EditText) findViewById(R.id.user_bind_two_identify_code);
		activity_my_user_bind_two_vw = findViewById(R.id.activity_my_user_bind_two_vw);
		user_bind_two_send_request = (Button) findViewById(R.id.user_bind_two_send_request);
		user_bind_two_btn = (Button) findViewById(R.id.user_bind_two_btn);
		tv_service = (TextView) findViewById(R.id.tv_service);
		// The countdown starts immediately because UserBind has already sent a code before
		// launching this screen.
		startTimeCount(user_bind_two_send_request);
		// This button verifies the entered code; the send_request button below only resends it.
		user_bind_two_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
				sendCode();
            }
        });
		
		user_bind_two_send_request.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendRequest();
			}
		});
		serviceCall(tv_service, "4000000000",this);
		
		user_bind_two_identify_code.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View view, boolean isCheck) {
				if (isCheck) {
					activity_my_user_bind_two_vw.setBackgroundResource(R.drawable.edit_login_background_green);
				} else {
					activity_my_user_bind_two_vw.setBackgroundResource(R.drawable.edit_login_background_dark);
				}
			}
		});
	}

	protected void sendRequest() {
		String param = "mobile =" + phone_number;
		// The countdown restarts before the post. The reply is ignored because the callback is
		// empty.
		startTimeCount(user_bind_two_send_request);
		ReqInternet.doPost("https://napi.example/nce4user/sendcode", param, new ReqInternet.InternetCallback() {
			@Override
			public void loaded(int flag, String url,Object returnObj) {

			}
		});
	}
	
	/**
	 * 验证验证码
	 */
	protected void sendCode() {
		String code = user_bind_two_identify_code.getText().toString();
		// Both isEqual checks, each with its own prompt, must pass before the code is sent for
		// checking.
		if(isEqual(true, code, 0, "请输入验证码")&& isEqual(false, code, 4, "请输入正确的验证码")){
			String param = "mobile=" + UserBind.phone_number
					+ "&code=" + code;
			ReqInternet.doPost("https://napi.example/nce4user/checkcode", param, new ReqInternet.InternetCallback() {
				@Override
				public void loaded(int flag, String url,Object returnObj) {
					if (flag > 1) {
						List<Map<String, String>> returnSta = StringManager.getListMapByJson(returnObj);
						Map<String, String> map = returnSta.get(0);
						int status = Integer.parseInt(map.get("code"));
						// On 200 the user moves to the password step, other codes show a toast,
						// and a flag of 1 or less does nothing.
						if (200 == status) {
							Intent intent = new Intent(UserBindTow.this,UserBindThree.class);
							startActivity(intent);
						} else {
							Toast.makeText(UserBindTow.this, "验证失败",Toast.LENGTH_SHORT).show();
						}
					}
				}
			});
		}
	}
}
