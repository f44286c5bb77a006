/*
 * Runs a phone-number entry screen in one of three modes chosen by the inherited isChoice: 1
 * recovers a password, 2 registers quickly, and 3 binds a phone to a third-party login. Modes 1
 * and 3 first post the number to getbymobile. Mode 1 continues to sendRequest only when the code
 * is 200, and mode 3 only when it is not. Mode 2 calls sendRequest directly. sendRequest requires
 * the agreement checkbox, posts the number to sendcode, and on code 200 opens UserRegisterTwo with
 * the number. The static phone_number is rewritten on each click.
 */
package activity.my;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.evvivel.nce.R;

import core.container.LoginActivity;
import core.module.LoginManager;
import core.module.ReqInternet;
import core.module.ReqInternet.InternetCallback;
import core.module.StringManager;
import core.widget.RoundedImageView;

import java.util.List;
import java.util.Map;

/**
 * 输入手机号界面
 */
public class UserRegisterOne extends LoginActivity {

	private EditText user_register_one_phone_number;
	private Button bt_next;
	//用户注册同意checkbox
	private CheckBox user_register_one_cb;
	//设置初始的checkbox的属性
	private boolean isChecked = true;
	//界面文本控件
	private TextView tv_note ,tv_username ,tv_service ,tv_hint;
	/**
	 * Read from the launching Intent. Only whether it is non-empty matters; the value passed on to
	 * UserRegisterTwo is fixed text.
	 */
	private String forgetPSW;
	//三方头像
	private RoundedImageView iv_third_head;
	//手机号输入框背景
	private View user_register_one ;
	/**
	 * Static, so it is shared by all instances. It is overwritten on every click and passed to
	 * UserRegisterTwo as the "phone_number" extra.
	 */
	static String phone_number ;
	// 注册/忘记密码
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);  
		// Read before init, so it is already set when a later sendcode reply builds the Intent.
		forgetPSW = getIntent().getStringExtra("forgetPSW");
		init();
	}
	/**
	 * Each branch calls initActivity with the same layout but a different title, and assigns the
	 * phone field and bt_next. The code after the branches relies on the phone field assigned in
	 * the branch.
	 */
	private void init() {
		//根据进入方式初始化界面
		if (1 == isChoice) {
			//设置活动标题栏为找回密码
			initActivity("找回密码", 3,R.color.app_common_titlebar, R.layout.view_bar_title, R.layout.activity_user_register_one);
			//EditText输入获取手机号
			user_register_one_phone_number  = (EditText) findViewById(R.id.user_register_one_phone_number);
			//下一步
			bt_next  = (Button) findViewById(R.id.bt_next);
			//设置输入提示
			user_register_one_phone_number.setHint("输入已验证手机号");
			// The int overload is the recovery path: it proceeds only when getbymobile answers
			// 200.
			isRegiseter(1);
		}
		// 手机快速注册
		else if (2 == isChoice) {
			//设置标题栏适应快速注册
			initActivity("手机快速注册", 3,R.color.app_common_titlebar, R.layout.view_bar_title, R.layout.activity_user_register_one);
			//协议界面
			tv_note = (TextView)findViewById(R.id.tv_note);
			//手机号输入
			user_register_one_phone_number  = (EditText) findViewById(R.id.user_register_one_phone_number);
			//获取下一步按钮信息
			bt_next = (Button) findViewById(R.id.bt_next);
			//点击监听事件
			bt_next.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					// Quick registration goes straight to sendRequest and skips the getbymobile
					// lookup.
					sendRequest();
				}
			});
			// Tapping the note opens UserAgreement without finishing this screen.
			tv_note.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent( UserRegisterOne.this ,UserAgreement.class  );
					UserRegisterOne.this.startActivity(intent);
				}
			});
		}
		// 三方绑定手机
		else if(3 == isChoice){
			//设置标题栏适应手机绑定界面
			initActivity("手机绑定", 3,R.color.app_common_titlebar, R.layout.view_bar_title, R.layout.activity_user_register_one);
			//获取用户头像
			iv_third_head = (RoundedImageView) findViewById(R.id.iv_third_head);
			//昵称
			tv_username = (TextView) findViewById(R.id.tv_username);
			//提示
			tv_hint = (TextView) findViewById(R.id.tv_hint);
			//显示三方登录用户信息
			iv_third_head.setVisibility(View.VISIBLE);
			// The avatar, name and hint views are made visible only in binding mode.
			tv_username.setVisibility(View.VISIBLE);
			tv_hint.setVisibility(View.VISIBLE);
			//向用户展示欢迎信息
			tv_username.setText("欢迎您 ！ "+LoginManager.userInfo.get("username"));
			//获取用户头像地址
			String avatar = LoginManager.userInfo.get("avatar");
			//如果用户存在头像
			if (avatar != null) {
				//加载用户头像
				ReqInternet.loadImageFromUrl(avatar, new InternetCallback() {
					@Override
					public void loaded(int flag, String url, Object bm) {
						// The image is set only for flag above 1, with the result cast to Bitmap.
						// Otherwise the avatar view keeps its current content.
						if (flag > 1) {
							iv_third_head.setImageBitmap((Bitmap) bm);
						}
					}
				}, "cache");
				
			}
			//获取用户手机登录号
			user_register_one_phone_number  = (EditText) findViewById(R.id.user_register_one_phone_number);
			//获取下一步按钮
			bt_next  = (Button) findViewById(R.id.bt_next);
			//三方信息布局
			RelativeLayout layout =  (RelativeLayout) findViewById(R.id.rl_third_info);
			// The no-arg overload is the binding path: it proceeds only when getbymobile does not
			// answer 200.
			isRegiseter();
		}
		// The progress bar is hidden only if it exists.
		if(null != progressBar ){
			progressBar.setVisibility(View.GONE);
		} 

		// This is wired in every mode. isChecked starts true, so sendRequest is allowed until the
		// user unchecks the box.
		user_register_one_cb = (CheckBox) findViewById(R.id.user_register_one_cb);
		//用户注册同意checkbox  set
		user_register_one_cb.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isCheck) {
				if (isCheck) {
					isChecked = true;
					user_register_one_cb.setBackgroundResource(R.drawable.user_reigiest_checked);
				}else {
					user_register_one_cb.setBackgroundResource(R.drawable.user_reigiest_no_checked);
					isChecked = false;
				}
			}
		});
		//活动界面咨询电话点击后拨打电话
		tv_service = (TextView) findViewById(R.id.tv_service);
		//拨打咨询电话事件
		serviceCall(tv_service ,"4000000000" ,UserRegisterOne.this );
		//输入手机号界面背景
		user_register_one = findViewById(R.id.user_register_one);
		//手机号输入框焦点变化时切换背景
		user_register_one_phone_number.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean isCheck) {
				// Focus gained gives the green border, and focus lost gives the dark one; the
				// border is the separate user_register_one view.
				if (isCheck) {
					user_register_one.setBackgroundResource(R.drawable.edit_login_background_green);
				} else {
					user_register_one.setBackgroundResource(R.drawable.edit_login_background_dark);
				}

			}
		});
	}
	/**
	 * 检查手机号是否已注册，未注册时发送验证码（手机绑定）
	 */
	private void isRegiseter() {
		// Example: code "200" shows the server's msg and stops. Any other numeric code calls
		// sendRequest.
		bt_next.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				phone_number = user_register_one_phone_number.getText().toString();
				// These are the same two isEqual checks that sendRequest repeats on the re-read
				// field before it posts.
				if (isEqual(true, phone_number ,0 ,"请输入手机号")&& isEqual(false, phone_number ,11 ,"请输入正确手机号")) {
					String postDate = "mobile="+phone_number;
					ReqInternet.doPost("https://api.lessons.example/nce4user/getbymobile",	postDate , new InternetCallback() {						
						@Override
						public void loaded(int flag, String url, Object returnObj) {
							if (flag > 1) {
								@SuppressWarnings("unchecked")
								List<Map<String,String>> topic = (List<Map<String, String>>) StringManager.getListMapByJson(returnObj);
								if (200 != Integer.parseInt(topic.get(0).get("code"))) {
									sendRequest();
								} else {
									Toast.makeText(UserRegisterOne.this, topic.get(0).get("msg"), Toast.LENGTH_SHORT).show();
								}
							}
						}
					});
				}
			}
		}
		);


	}


	/**
	 * 检查手机号是否已注册，已注册时发送验证码（找回密码）
	 */	
	private void isRegiseter(final int isFroget) {
		// This replaces any listener bt_next had. init always passes 1, so the isFroget test holds
		// whenever it is reached.
		bt_next.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				phone_number = user_register_one_phone_number.getText().toString();
				if (isEqual(true, phone_number ,0 ,"请输入手机号")&& isEqual(false, phone_number ,11 ,"请输入正确手机号")) {
					String postDate = "mobile="+phone_number;
					ReqInternet.doPost("https://api.lessons.example/nce4user/getbymobile",	postDate , new InternetCallback() {						
						@Override
						public void loaded(int flag, String url, Object returnObj) {
							if (flag > 1) {
								@SuppressWarnings("unchecked")
								List<Map<String,String>> topic = (List<Map<String, String>>) StringManager.getListMapByJson(returnObj);
								// This is the reverse of the binding check: code 200 continues to
								// sendRequest, and any other code shows msg.
								if (200 == Integer.parseInt(topic.get(0).get("code")) && isFroget == 1) {
									sendRequest();
								} else {
									Toast.makeText(UserRegisterOne.this, topic.get(0).get("msg"), Toast.LENGTH_SHORT).show();
								}
							}
						}
					});
				}
			}
		}
		);


	}
	/** 
	 * 发送验证码，成功后进入下一步
	 */
	private void sendRequest() {
		// The field is re-read here because mode 2 calls this directly, without going through the
		// isRegiseter listeners.
		phone_number = user_register_one_phone_number.getText().toString();
		// The agreement gate is checked before the number. An unchecked box gives the notice
		// below, whatever was typed.
		if (isChecked) {
			if (isEqual(true, phone_number ,0 ,"请输入手机号")&& isEqual(false, phone_number ,11 ,"请输入正确手机号")) {
				String postDate = "mobile="+phone_number;
				ReqInternet.doPost("https://api.lessons.example/nce4user/sendcode",	postDate , new InternetCallback() {					
					@Override
					public void loaded(int flag, String url, Object returnObj) {
						if (flag > 1) {
							List<?> objList = StringManager.getListMapByJson(returnObj);
							@SuppressWarnings("unchecked")
							Map<String,String> topic = (Map<String,String>)objList.get(0);
							// On 200 the next screen is started, but this one is not finished, so
							// going back returns here.
							if (200 == Integer.parseInt(topic.get("code"))) {
								Intent intent = new Intent( UserRegisterOne.this ,UserRegisterTwo.class  );
								// The forgetPSW extra is added only when this screen was opened
								// with a non-null, non-empty forgetPSW.
								if (forgetPSW != null && !forgetPSW.equals("")) {
									intent.putExtra("forgetPSW", "找回密码");
								}
								intent.putExtra("phone_number", phone_number);
								UserRegisterOne.this.startActivity(intent);
							} else {
								Toast.makeText(UserRegisterOne.this, topic.get("msg"), Toast.LENGTH_SHORT).show();
							}
						} else{
							// This message covers only a flag of 1 or below. A parsed response
							// with a code other than 200 shows the server's msg instead.
							Toast.makeText(UserRegisterOne.this, "发送失败", Toast.LENGTH_SHORT).show();		
						}
					}
				});
			}

		} else{
			// Shown instead of any request when the agreement box is unchecked.
			Toast.makeText(UserRegisterOne.this,"请先阅读学员注册协议",Toast.LENGTH_SHORT).show();
		}

	}
}
