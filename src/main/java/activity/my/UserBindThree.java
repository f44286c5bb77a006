/*
 * Final bind step, where the user sets a password. Submitting gathers four things: the Umeng push
 * registration id, the typed password, the auth_code from LoginManager.userInfo and the number
 * stored statically by UserBind. All are passed to LoginManager.userBind. A checkbox toggles
 * whether the password is shown, and focus highlights the field's container.
 */
package activity.my;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import cn.evvivel.NCE;
import cn.evvivel.nce.R;

import com.umeng.message.UmengRegistrar;

import core.container.LoginActivity;
import core.module.LoginManager;

/**
 * 第三方登录后，设置密码并绑定手机
 */
public class UserBindThree extends LoginActivity {
    private TextView tv_service;//客服热线

    private CheckBox cb_chice_psw;
    private View my_user_login_psw_vw;
    private EditText user_pwd;
    private Button user_register_three_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_my_user_bind_three);
        level = 5;
        initWeight();
    }


    private void initWeight() {
        tv_service = (TextView) findViewById(R.id.tv_service);
        serviceCall(tv_service, "4000000000", this);

        cb_chice_psw = (CheckBox) findViewById(R.id.cb_chice_psw);
        user_pwd = (EditText) findViewById(R.id.user_pwd);
        my_user_login_psw_vw = findViewById(R.id.my_user_login_psw_vw);
        tv_service = (TextView) findViewById(R.id.tv_service);
        user_register_three_btn = (Button) findViewById(R.id.user_register_three_btn);
        my_user_login_psw_vw = findViewById(R.id.my_user_login_psw_vw);
        user_pwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean isCheck) {
                if (isCheck) {
                    my_user_login_psw_vw.setBackgroundResource(R.drawable.edit_login_background_green);
                } else {
                    my_user_login_psw_vw.setBackgroundResource(R.drawable.edit_login_background_dark);
                }
            }

        });
        cb_chice_psw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                //如果选中，显示密码
                if (isChecked) {
                    // Showing the password switches the input type to the visible-password
                    // variation.
                    cb_chice_psw.setBackgroundResource(R.drawable.my_user_psw_cb_visible);
                    user_pwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    //否则隐藏密码
                    cb_chice_psw.setBackgroundResource(R.drawable.my_user_psw_cb_gone);
                    // Hiding it restores text class plus password variation, which masks the
                    // characters.
                    user_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }

        });
        setUserBind();
    }

    private void setUserBind() {
        user_register_three_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Built as a ready "&push_id=" query fragment, so userBind receives it already
                // prefixed.
                String push_id = "&push_id="
                        + UmengRegistrar.getRegistrationId(NCE.context);
                String passWord = user_pwd.getText().toString();
                // The auth_code was stored in userInfo by the third-party login that led here.
                String auth = LoginManager.userInfo.get("auth_code");
                // Only this one isEqual check guards the call.
                if (isEqual(true, passWord, 0, "密码不能为空")) {
                    // The number comes from UserBind's static field, so this step relies on
                    // UserBind having set it.
                    LoginManager.userBind(auth, passWord, UserBind.phone_number, push_id, UserBindThree.this);
                }
            }
        });

    }
}
