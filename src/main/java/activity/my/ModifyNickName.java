/*
 * Lets the user change their nickname. init binds the views, tints the field's frame by focus, and
 * shows a clear icon only while the field holds text. sendRequset only attaches the confirm-button
 * handler. Each tap then posts the non-empty name together with the stored auth code. On a 200
 * reply it confirms with a toast, calls UserSet.onRefurbish and closes the screen.
 */
package activity.my;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import cn.evvivel.nce.R;

import core.container.AllActivity;
import core.module.JsonUtil;
import core.module.LoginManager;
import core.module.ReqInternet;
import core.widget.ContainsEmojiEditText;

import java.util.Map;

/**
 * 修改昵称
 */
public class ModifyNickName extends AllActivity {
    private Button bt_sure;
    private ContainsEmojiEditText etNickName;
    private ImageView imgEye;
    private View user_nick_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActivity("修改昵称", 3, R.color.app_common_titlebar,
                R.layout.view_bar_title, R.layout.activity_my_modify_nickname);
        init();
        // Nothing loads when the screen opens, so the progress bar is hidden at once.
        progressBar.setVisibility(View.GONE);
        // This only registers the click listener; a request goes out on each tap of bt_sure.
        sendRequset();
    }

    private void sendRequset() {
        bt_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String nickName = etNickName.getText().toString();
                // toString() on the field text does not give null here, so the empty-string test
                // is what rejects blank input; a name made only of spaces still passes.
                if (nickName != null && !nickName.equals("")) {
                    // Form-style body: the auth code comes from the shared LoginManager.userInfo
                    // map, and the name is appended as typed.
                    String param = "auth=" + LoginManager.userInfo.get("auth_code") + "&username=" + nickName;
                    ReqInternet.doPost("https://api.lessons.example/nce4user/username",
                            param, new ReqInternet.InternetCallback() {
                        @Override
                        public void loaded(int code, String url, Object object) {
                            // A callback code of 1 or below produces no toast and leaves the
                            // screen open.
                            if (code > 1) {
                                // Parses the reply, takes its first record and reads that record's
                                // "code" string as an int.
                                int responseCode = Integer.parseInt((String) ((Map) JsonUtil.userName(object).get(0)).get("code"));
                                if (responseCode == 200) {
                                    // A duration of 0 equals Toast.LENGTH_SHORT.
                                    Toast.makeText(ModifyNickName.this, "修改昵称成功", 0).show();
                                    // UserSet's static onRefurbish is called before finish(),
                                    // while this activity is still alive.
                                    UserSet.onRefurbish();
                                    ModifyNickName.this.finish();
                                } else {
                                    // Any status other than 200 in a loaded reply is reported as
                                    // an upload failure.
                                    Toast.makeText(ModifyNickName.this, "上传失败", 0).show();
                                }
                            }
                        }
                    });
                } else {
                    Toast.makeText(ModifyNickName.this, "昵称不能为空", 0).show();
                }
            }
        });
    }

    private void init() {
        bt_sure = (Button) findViewById(R.id.bt_sure);
        user_nick_view = findViewById(R.id.user_nick_view);
        etNickName = (ContainsEmojiEditText) findViewById(R.id.et_nickname);
        etNickName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // The surrounding user_nick_view frame, not the text field itself, switches to
                    // green while focused and back to dark when focus leaves.
                    user_nick_view.setBackgroundResource(R.drawable.edit_login_background_green);
                } else {
                    user_nick_view.setBackgroundResource(R.drawable.edit_login_background_dark);
                }
            }
        });
        imgEye = (ImageView) findViewById(R.id.img_eye);

        // Tapping imgEye empties the field, which also fires afterTextChanged below and hides the
        // icon again.
        imgEye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etNickName.setText("");
            }
        });

        etNickName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Icon visibility follows the content after every edit: it shows when text is
                // present and is gone when the field is empty.
                if (etNickName.getText().toString() != null && !etNickName.getText().toString().equals("")) {
                    imgEye.setVisibility(View.VISIBLE);
                } else {
                    imgEye.setVisibility(View.GONE);

                }
            }
        });
    }
}
