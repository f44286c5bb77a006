/*
 * Password-recovery screen. It sets its title and layout, then looks up the phone, code and two
 * password fields plus the send and submit buttons into public fields. No listeners are attached
 * in this class.
 */
package activity.my;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import cn.evvivel.nce.R;

import core.container.LoginActivity;

public class UserFindPWD extends LoginActivity {
	/**
	 * These fields are public, so code outside this class can reach them.
	 */
	public Button send_request,user_submit;
	public EditText user_new_pwd,user_ensure_pwd,identify_code_ed,phone_number_ed;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActivity("找回密码", 3, R.color.app_common_titlebar,
				R.layout.view_bar_title, R.layout.activity_my_user_find_pwd);
		
		// init must follow initActivity, which is given the layout that holds these views.
		init();
		
	}
	private void init() {
		phone_number_ed=(EditText) findViewById(R.id.user_find_phone_number);
		user_new_pwd=(EditText) findViewById(R.id.user_find_new_pwd);
		user_ensure_pwd=(EditText) findViewById(R.id.user_find_ensure_pwd);
		identify_code_ed=(EditText) findViewById(R.id.user_find_identify_code);
		user_submit=(Button) findViewById(R.id.user_find_submit);
		send_request=(Button) findViewById(R.id.user_find_send_request);
		
	}
	
	
	
}
