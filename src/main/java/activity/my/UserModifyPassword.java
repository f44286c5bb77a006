/*
 * Runs the change-password screen for a logged-in user. onCreate builds the layout, then init
 * wires the two password fields, and then sendRequest attaches the submit handler. init must run
 * first, because sendRequest uses the button that init looks up. On submit, both fields are read
 * and checked with isEqual, and commit posts them with the stored auth code. The first map of the
 * parsed reply decides whether the screen shows the server's msg and closes, or shows it and stays
 * open.
 */
package activity.my;

import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.evvivel.nce.R;

import core.container.AllActivity;
import core.module.LoginManager;
import core.module.ReqInternet;
import core.module.ReqInternet.InternetCallback;
import core.module.StringManager;

import java.util.List;
import java.util.Map;

public class UserModifyPassword extends AllActivity {
	/**
	 * The views come in old/new pairs, and each pair's listeners in init touch only their own
	 * field, icon, checkbox and border.
	 */
	private EditText my_user_modify_old_password_ed ,my_user_modify_new_password_ed;
	private ImageView my_user_modify_old_password_iv ,my_user_modify_new_password_iv;
	private CheckBox my_user_modify_new_password_cb, my_user_modify_old_password_cb;
	private View  my_user_modify_old_password_vw ,my_user_modify_new_password_vw;
	private Button user_my_modify_password_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//设置标题栏
		initActivity("修改密码", 3,R.color.app_common_titlebar, R.layout.view_bar_title,	R.layout.activity_my_user_modify_password);
		// The progress bar is hidden at once because nothing loads when the screen opens; the only
		// network call happens on submit.
		progressBar.setVisibility(View.GONE);//隐藏加载图像
		// 初始化视图
		init();
		// 设置提交按钮监听
		sendRequest();
	}

	/**
	 * This looks up views in the content view, so it runs after initActivity in onCreate. The two
	 * fields get the same four behaviours: show/hide toggle, focus border, clear icon and icon
	 * visibility.
	 */
	private void init() {
		// 旧密码输入框
		my_user_modify_old_password_ed = (EditText) findViewById(R.id.my_user_modify_old_password_ed);
		// 新密码输入框
		my_user_modify_new_password_ed = (EditText) findViewById(R.id.my_user_modify_new_password_ed);
		// 旧密码输入框内x图标
		my_user_modify_old_password_iv = (ImageView) findViewById(R.id.my_user_modify_old_password_iv);
		// 新密码输入框内x图标
		my_user_modify_new_password_iv = (ImageView) findViewById(R.id.my_user_modify_new_password_iv);
		// 新密码输入框是否显示密码
		my_user_modify_new_password_cb = (CheckBox) findViewById(R.id.my_user_modify_new_password_cb);
		// 旧密码输入框是否显示密码
		my_user_modify_old_password_cb = (CheckBox) findViewById(R.id.my_user_modify_old_password_cb);
		// 旧密码输入框边框
		my_user_modify_old_password_vw = findViewById(R.id.my_user_modify_old_password_vw);
		// 新密码输入框边框
		my_user_modify_new_password_vw = findViewById(R.id.my_user_modify_new_password_vw);
		// 提交按钮
		user_my_modify_password_btn = (Button) findViewById(R.id.user_my_modify_password_btn);
		 
		
		//新密码输入框是否显示密码监听
		my_user_modify_new_password_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// setInputType replaces the whole type, so TYPE_CLASS_TEXT is OR'd in
						// again each time. Checked gives
						// TYPE_CLASS_TEXT|TYPE_TEXT_VARIATION_VISIBLE_PASSWORD (plain text), and
						// unchecked gives TYPE_CLASS_TEXT|TYPE_TEXT_VARIATION_PASSWORD (masked).
						if (isChecked) {
							// 显示密码
							my_user_modify_new_password_cb.setBackgroundResource(R.drawable.my_user_psw_cb_visible);
							my_user_modify_new_password_ed.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
						} else {
							// 隐藏密码
							my_user_modify_new_password_cb.setBackgroundResource(R.drawable.my_user_psw_cb_gone);
							my_user_modify_new_password_ed.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
						}
					}
				});
		
		//旧密码输入框是否显示密码监听
		my_user_modify_old_password_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// This mirrors the new-password toggle, but for the old-password field and
						// its own checkbox.
						if (isChecked) {
							// 显示密码
							my_user_modify_old_password_cb.setBackgroundResource(R.drawable.my_user_psw_cb_visible);
							my_user_modify_old_password_ed.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
						} else {
							// 隐藏密码
							my_user_modify_old_password_cb.setBackgroundResource(R.drawable.my_user_psw_cb_gone);
							my_user_modify_old_password_ed.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
						}
					}
				});
		
		//旧密码输入框获得焦点时显示绿色边框
		my_user_modify_old_password_ed.setOnFocusChangeListener(new OnFocusChangeListener() {
					@Override
					public void onFocusChange(View view,boolean hasFocus) {
						// The border is a separate view behind the field, so its background is
						// swapped rather than the EditText's own background.
						if (hasFocus) {
							my_user_modify_old_password_vw.setBackgroundResource(R.drawable.edit_login_background_green);
						} else {
							my_user_modify_old_password_vw.setBackgroundResource(R.drawable.edit_login_background_dark);
						}
					}
				});
		
		//新密码输入框获得焦点时显示绿色边框
		my_user_modify_new_password_ed.setOnFocusChangeListener(new OnFocusChangeListener() {
					@Override
					public void onFocusChange(View view,boolean hasFocus) {
						// This mirrors the old-password border logic for the new-password field.
						if (hasFocus) {
							my_user_modify_new_password_vw.setBackgroundResource(R.drawable.edit_login_background_green);
						} else {
							my_user_modify_new_password_vw.setBackgroundResource(R.drawable.edit_login_background_dark);
						}
					}
				});

		//添加文本变化监听器，my_user_modify_new_password_ed是一个EditText控件，TextWatcher是一个文本变化监听器，
		//my_user_modify_new_password_iv是一个用户可以点击来清除文本框内容的ImageView控件。
		my_user_modify_new_password_ed.addTextChangedListener(new TextWatcher() {
			
			//当文本框的内容即将发生变化之前调用。
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			// 当文本框的内容正在发生变化时调用。
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Every keystroke shows the icon and installs a fresh click listener.
				// setOnClickListener replaces the earlier one, so only one listener is active.
				// afterTextChanged runs after this and has the final say on visibility.
				my_user_modify_new_password_iv.setVisibility(View.VISIBLE);
				my_user_modify_new_password_iv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Setting empty text fires this watcher again, and afterTextChanged then
						// hides the icon.
						my_user_modify_new_password_ed.setText("");
					}
				});
			}
			
			// 当文本框的内容刚刚发生变化后调用。
			@Override
			public void afterTextChanged(Editable s) {
				// Visibility follows whether the field is empty. Typing "a" shows the icon, and
				// deleting that last character leaves "" and hides it.
				if (my_user_modify_new_password_ed.getText().toString() != null && !my_user_modify_new_password_ed.getText().toString().equals("")) {
					my_user_modify_new_password_iv.setVisibility(View.VISIBLE);
				} else {
					my_user_modify_new_password_iv.setVisibility(View.GONE);
				}
			}
		});

		// 添加文本变化监听器，my_user_modify_old_password_ed是一个EditText控件，TextWatcher是一个文本变化监听器，
		// my_user_modify_old_password_iv是一个用户可以点击来清除文本框内容的ImageView控件。
		my_user_modify_old_password_ed.addTextChangedListener(new TextWatcher() {
			// 当文本框的内容即将发生变化之前调用。
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {
			}

			// 当文本框的内容正在发生变化时调用。
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Same scheme as the new-password field: show the icon and replace its click
				// listener on every change.
				my_user_modify_old_password_iv.setVisibility(View.VISIBLE);
				my_user_modify_old_password_iv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Clearing retriggers the watcher, which hides the icon through
						// afterTextChanged below.
						my_user_modify_old_password_ed.setText("");
					}
				});
			}

			// 当文本框的内容刚刚发生变化后调用。
			@Override
			public void afterTextChanged(Editable s) {
				//如果文本框的内容不为空
				if (my_user_modify_old_password_ed.getText().toString() != null 
						&& !my_user_modify_old_password_ed.getText().toString().equals("")) {
					// Non-empty text keeps the clear icon visible; the else branch hides it once
					// the field is empty.
					my_user_modify_old_password_iv.setVisibility(View.VISIBLE);
				//如果文本框的内容为空
				} else {
					my_user_modify_old_password_iv.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * This sends nothing by itself; it only registers the submit listener, and the request is
	 * built in commit.
	 */
	private void sendRequest() {
		//提交按钮监听器
		user_my_modify_password_btn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View vId) {
						//将用户输入的旧密码和新密码分别保存在oldPassword和newPassword字符串中
						String oldPassword = my_user_modify_old_password_ed.getText().toString();
						// Both values are read at click time, not when the listener is registered.
						// With &&, if the old-password check returns false, the new-password check
						// is not evaluated.
						String newPassword = my_user_modify_new_password_ed.getText().toString();
						//如果旧密码非空，如果新密码非空
						if (isEqual(true,oldPassword, 0, "旧密码不能为空") 
								&& isEqual(true,newPassword, 0, "新密码不能为空")) {
							//调用commit函数，并将赋值给它的oldPassword和newPassword的文本作为参数传递给它
							commit(oldPassword, newPassword);
						}
					}
				});
	}

	// 异步请求
	protected void commit(String oldPassword, String newPassword) {
		//LoginManager 登录用户信息
		//userInfo 用户信息
		//auth_code 用户网络授权码
		String postDate = "auth="+LoginManager.userInfo.get("auth_code") +"&old_password="+Uri.encode(oldPassword)+"&password="+Uri.encode(newPassword);
		//post提交数据
		ReqInternet.doPost("https://api.lessons.example/nce4user/passwd", postDate, new InternetCallback() {
					// The parameters are key=value pairs joined with &, the passwords
					// URL-encoded. Auth code abc, old p1 and new p2 give
					// auth=abc&old_password=p1&password=p2.
					@Override
					public void loaded(int flag, String url, Object returnObj) {
						// Only flag values above 1 are handled. For any other flag the callback
						// does nothing and the screen stays open.
						if (flag > 1) {
							// Only the first map of the parsed list is read. Its code is compared
							// as the string "200", and its msg is shown in both branches.
							List<?> objList = StringManager.getListMapByJson(returnObj);
							@SuppressWarnings("unchecked")
							Map<String,String> topic = (Map<String, String>)objList.get(0);
							//code 请求是否成功
							if ("200".equals(topic.get("code"))) {
								//msg 请求提示
								Toast.makeText(UserModifyPassword.this, topic.get("msg").toString(), Toast.LENGTH_SHORT).show();
								//关闭该活动
								UserModifyPassword.this.finish();
							} else{
								// On any other code the server's msg is shown and the screen stays
								// open, with both fields unchanged, so the user can retry.
								Toast.makeText(UserModifyPassword.this, topic.get("msg").toString(), Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
	}
}
