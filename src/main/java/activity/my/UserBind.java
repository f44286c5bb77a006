/*
 * Runs the first step of binding a phone to an account that signed in through a third party. The
 * screen shows the account's name and avatar from LoginManager.userInfo. The Next button checks
 * the typed number against getbymobile. Any code other than 200 leads to sendRequest, which posts
 * sendcode and, on 200, opens UserBindTow. The number is also kept in the static phone_number,
 * which UserBindTow and UserBindThree read later. Pressing Back shows a dialog asking the user to
 * bind.
 */
package activity.my;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.evvivel.nce.R;

import core.container.LoginActivity;
import core.module.LoginManager;
import core.module.ReqInternet;
import core.module.StringManager;
import core.widget.RoundedImageView;

import java.util.List;
import java.util.Map;

/**
 * 第三方登录后，检查用户是否绑定手机
 */
public class UserBind extends LoginActivity {
	private RoundedImageView iv_third_head;	//第三方账户头像
	private TextView tv_username;			//第三方账户用户名
	private TextView tv_service;			//客服热线
	
	
	
	private Button bt_next;					//下一步
	private View user_bind_one;				
	private CheckBox user_bind_one_cb;
	private EditText user_bind_one_phone_number;
	/**
	 * Mirrors the agreement checkbox and starts true. sendRequest refuses to send a code while it
	 * is false.
	 */
	private boolean isChecked=true;
	/**
	 * Static so the later bind steps can read it. It is overwritten on each Next click and again
	 * in sendRequest.
	 */
	static String phone_number;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_user_bind);
		level=5;
		initWeight();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void initWeight(){
		iv_third_head = (RoundedImageView) findViewById(R.id.iv_third_head);
		tv_username = (TextView) findViewById(R.id.tv_username);
		tv_service = (TextView) findViewById(R.id.tv_service);
		bt_next=(Button) findViewById(R.id.bt_next);
		user_bind_one=findViewById(R.id.user_bind_one);
		user_bind_one_cb=(CheckBox) findViewById(R.id.user_bind_one_cb);
		user_bind_one_phone_number=(EditText) findViewById(R.id.user_bind_one_phone_number);
		
		tv_username.setText("欢迎您 ！ " + LoginManager.userInfo.get("username"));
		String url = LoginManager.userInfo.get("avatar");
		// 加载头像
		if (url != null) {
			// The avatar is only set when the flag is above 1, and the result is cast to Bitmap.
			ReqInternet.loadImageFromUrl(url,
				new ReqInternet.InternetCallback() {
					@Override
					public void loaded(int flag, String url, Object result) {
						if (flag > 1) {
							iv_third_head.setImageBitmap((Bitmap) result);
						}
					}
				}, "cache");
		}
		// Keeps isChecked in step with the checkbox and swaps its drawable to match.
		user_bind_one_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isCheck) {
				if (isCheck) {
					isChecked=true;
					user_bind_one_cb.setBackgroundResource(R.drawable.user_reigiest_checked);
				} else {
					user_bind_one_cb.setBackgroundResource(R.drawable.user_reigiest_no_checked);
					isChecked=false;
				}
			}
		});
		// Highlights the number's container while the field has focus.
		user_bind_one_phone_number.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View view, boolean isCheck) {
				if (isCheck) {
					user_bind_one.setBackgroundResource(R.drawable.edit_login_background_green);
				} else {
					user_bind_one.setBackgroundResource(R.drawable.edit_login_background_dark);
				}
			}
		});

		// This only attaches the Next listener; no request is made until the button is clicked.
		isRegiseter();
		serviceCall(tv_service, "4000000000",this);
	}
	
	//判断用户输入的手机号是否已经注册可以进行网络请求
	private void isRegiseter() {
		bt_next.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				phone_number=user_bind_one_phone_number.getText().toString();
				// Both isEqual checks, each with its own prompt, must pass before any request. The
				// && stops at the first one that fails.
				if (isEqual(true,phone_number, 0, "请输入手机号")&&
					isEqual(false, phone_number, 11, "请输入正确手机号")) {
					String param = "mobile=" + phone_number;
					ReqInternet.doPost("https://napi.example/nce4user/getbymobile", param, new ReqInternet.InternetCallback() {
							@Override
							public void loaded(int flag, String url,Object returnObj) {
								if (flag > 1) {
									List<Map<String, String>> isRegister = StringManager.getListMapByJson(returnObj);
									Map<String, String> map = isRegister.get(0);
									// Integer.parseInt throws NumberFormatException if code is
									// missing or not numeric.
									int status = Integer.parseInt(map.get("code"));
									// A getbymobile reply of 200 means the number is already
									// registered, so only a toast is shown. Any other code goes on
									// to send the verification code.
									if (200!= status) {
 										 sendRequest();
									}else{
										Toast.makeText(UserBind.this, "您的手机号已注册", Toast.LENGTH_SHORT).show();
									}
								}
							}
						});
				}
			}
		});
	}
	

	 private void sendRequest() {
		 // The field is read and validated again here because the user can edit it between the
		 // click and the asynchronous reply.
		 phone_number = user_bind_one_phone_number.getText().toString();
		 if (isChecked) {
			if (isEqual(true,phone_number, 0, "请输入手机号")&&
					isEqual(false, phone_number, 11, "请输入正确手机号")) {
				 String param = "mobile =" + phone_number;
				  ReqInternet.doPost("https://napi.example/nce4user/sendcode", param, new ReqInternet.InternetCallback() {
						@Override
						public void loaded(int flag, String url,Object returnObj) {
							if (flag > 1) {
								List<Map<String, String>> returnSta = StringManager.getListMapByJson(returnObj);
								Map<String, String> map = returnSta.get(0);
								int status = Integer.parseInt(map.get("code"));
								// On 200 the second step opens with the number as an extra. Other
								// codes with a good flag do nothing, and a flag of 1 or less shows
								// the failure toast.
								if (200== status) {
									Intent intent = new Intent(UserBind.this,UserBindTow.class);
									intent.putExtra("phone_number",phone_number);
									startActivity(intent);
								}
							} else {
								Toast.makeText(UserBind.this, "发送失败",Toast.LENGTH_SHORT).show();
							}
						}
					});
			}
		 } else {
			 Toast.makeText(this, "请先阅读学员注册协议", Toast.LENGTH_SHORT).show();
		 }
	  }
	
    //绑定信息提示
	DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
		// The negative button cancels the dialog. The positive case ends the whole process through
		// System.exit(0).
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {

			case AlertDialog.BUTTON_NEGATIVE:
				dialog.cancel();
				break;
			case AlertDialog.BUTTON_POSITIVE:
				System.exit(0);
				break;
			default:
				break;
			}
		}
	};
	
	//按返回键时提示绑定信息
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AlertDialog isExit = new AlertDialog.Builder(this).create();
			isExit.setTitle("亲，为了您能正常使用请绑定信息");
			// setButton2 registers this as BUTTON_NEGATIVE, so pressing it routes to the cancel
			// branch of the listener.
			isExit.setButton2("绑定信息", listener);
			isExit.show();
		}

		// The key is still passed to the superclass after the dialog is shown, so the default Back
		// handling runs as well.
		return super.onKeyDown(keyCode, event);
	}
}
