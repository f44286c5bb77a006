/*
 * Keeps the signed-in user in static state shared by the whole app: userIsLogin, userInfo and
 * userBind, saved to shared preferences under "common" and "bind". Account login, phone
 * registration and binding each POST form parameters through ReqInternet.doPost and act on the
 * first map of the parsed JSON when its code is 200. A successful login runs loginSuccess, which
 * stores the profile and finishes the activity. The QQ path chains callbacks: loginByThird
 * authorizes, updateUserInfo fetches the profile, ThirdAuth posts it, then isBind decides whether
 * to open the bind screen. loginByAuto restores a saved session.
 */
package core.module;

import activity.my.UserBind;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import cn.evvivel.Main;
import cn.evvivel.nce.R;

import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.UmengRegistrar;

import core.container.LoginActivity;
import core.module.ReqInternet.InternetCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import other.FileManager;

public class LoginManager {// 用户登录及信息获取

    /**
     * saveUserInfo tests the literal 1 rather than this constant, so NAT_LOGIN must stay 1 for
     * account logins to be stored as bound.
     */
    public static final int NAT_LOGIN = 1;
    public static final int QQ_LOGIN = 2;
    public static boolean userIsLogin = false; // 是否已经登录（QQ或者本地都算）：true 成功
    /**
     * The logout methods and loginByAuto replace this with a different map, so read it through the
     * field rather than keeping a reference to it.
     */
    public static Map<String, String> userInfo = new HashMap<String, String>();
    public static Map<String, String> userBind = new HashMap<String, String>();// 绑定

    public static void loginByAccount(final LoginActivity mAct, final String uname, final String passwd) {
        // The push id comes from the "PUSHID" preferences. Only the password passes through
        // Uri.encode; the other values go into the body as given.
        String push_id = (String) FileManager.loadShared(mAct, "PUSHID", "PUSH_ID");
        String param = "uname=" + uname + "&passwd=" + Uri.encode(passwd) + "&push_id=" + push_id;
        String url = "https://api.learnapp.example/nce4user/login";
        InternetCallback callback = new InternetCallback() {
            @Override
            public void loaded(int flag, String url, Object returnObj) {
                // A flag above 1 is treated as a server reply; anything else gets the network
                // error toast. The reply's first map must carry a numeric "code": 200 means
                // success, and any other code shows the reply's "msg".
                if (flag > 1) {
                    List<Map<String, String>> list = StringManager.getListMapByJson(returnObj);
                    Map<String, String> result = list.get(0);
                    if (200 == Integer.parseInt(result.get("code"))) {
                        MobclickAgent.onEvent(mAct, "login", "输密码");
                        loginSuccess(mAct, returnObj, NAT_LOGIN);
                        Toast.makeText(mAct, "欢迎" + userInfo.get("username") + "回来", Toast.LENGTH_SHORT).show();
                    } else {
                        mAct.progressBar.setVisibility(View.GONE);
                        Toast.makeText(mAct, result.get("msg"), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    mAct.progressBar.setVisibility(View.GONE);
                    Toast.makeText(mAct, "连接异常，请检查网络", Toast.LENGTH_SHORT).show();
                }
            }
        };
        ReqInternet.doPost(url, param, callback);
    }

    /**
     * Sets the login flag, stores the profile and bind state, sets Main.colse_level to 3 and
     * finishes the calling activity, in that order.
     */
    protected static void loginSuccess(final LoginActivity mAct, Object returnObj, int type) {
        userIsLogin = true;
        saveUserInfo(mAct, returnObj, type);
        setUserOther(mAct);
        Main.colse_level = 3;
        mAct.finish();
    }

    private static void setUserOther(LoginActivity mAct) {

    }

    /**
     * An empty map from JsonUtil.login leaves memory and preferences untouched. Otherwise seven
     * profile keys are copied. Type 1 always records the account as bound. Any other type is bound
     * only when need_bind is "0", so a missing or "1" value stores "0". The bind flag is saved
     * before the profile.
     */
    public static void saveUserInfo(LoginActivity mAct, Object returnObj, int tpye) {
        Map<String, String> map = JsonUtil.login(returnObj, tpye);
        if (map.size() != 0) {
            userInfo.put("auth_code", map.get("auth_code"));
            userInfo.put("username", map.get("username"));
            userInfo.put("score", map.get("score"));
            userInfo.put("checked", map.get("checked"));
            userInfo.put("daycount", map.get("daycount"));
            userInfo.put("avatar", map.get("avatar"));
            userInfo.put("snumber", map.get("snumber"));
            if (tpye == 1) {//前端账户登录-----保存绑定信息
                LoginActivity.isBind = "1";
                userBind.put("isBind", "1");
                FileManager.saveShared(mAct, "bind", userBind);
            } else {//QQ登录，保存绑定信息
                userInfo.put("need_bind", map.get("need_bind"));
                String need_bind = map.get("need_bind");
                if ("0".equals(need_bind)) {
                    LoginActivity.isBind = "1"; //已绑定
                } else {
                    LoginActivity.isBind = "0";//未绑定
                }
                userBind.put("isBind", LoginActivity.isBind);
                FileManager.saveShared(mAct, "bind", userBind);
            }
            FileManager.saveShared(mAct, "common", userInfo);
        }
    }

    /**
     * Clears state the same way as logout but shows no toast. With an empty userInfo it does
     * nothing and leaves userIsLogin as it was. The in-memory userBind keeps its entries; only its
     * preferences are deleted.
     */
    public static void logOut(Activity mAct) {
        if (userInfo.size() != 0) {
            LoginActivity.isFind = false;
            LoginActivity.bindSuccess = false;
            LoginActivity.isUserFind = LoginActivity.isRegister = false;
            userIsLogin = false;
            userInfo = new HashMap<String, String>();
            FileManager.delShared(mAct, "common", "");
            FileManager.delShared(mAct, "bind", "");
        }
    }

    // 退出登录
    public static void logout(Activity mAct) {
        if (userInfo.size() != 0) {
            LoginActivity.isFind = false;
            LoginActivity.bindSuccess = false;
            LoginActivity.isUserFind = LoginActivity.isRegister = false;
            userIsLogin = false;
            userInfo = new HashMap<String, String>();
            FileManager.delShared(mAct, "common", "");
            FileManager.delShared(mAct, "bind", "");
            Toast.makeText(mAct, "已退出", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(mAct, "您还没有登录", Toast.LENGTH_SHORT).show();
        }
    }

    private static final String APPID = "YOUR_QQ_APP_ID";
    private static Tencent mTencent;
    private static QQAuth mQQAuth;
    /**
     * The authorization callback writes openid and access_token, and updateUserInfo writes
     * nickname and avatar; ThirdAuth reads openid, nickname and avatar. A field missing from a
     * later reply keeps the value from an earlier login.
     */
    private static String openid;
    private static String access_token;
    private static String nickname;
    private static String avatar;

    // 第三方登录 使用api-----腾讯
    public static void loginByThird(final LoginActivity act) {
        // Fresh SDK instances are created on every call; mTencent must be set here before
        // updateUserInfo asks it for a token.
        mQQAuth = QQAuth.createInstance(APPID, act.getApplicationContext());
        mTencent = Tencent.createInstance(APPID, act);

        if (!mQQAuth.isSessionValid()) {
            final IUiListener listener = new IUiListener() {
                @Override
                public void onError(UiError arg0) {

                }
                @Override
                public void onComplete(Object response) {
                    // On a JSONException the previous openid and access_token stay in place, and
                    // the flow still goes on to updateUserInfo.
                    JSONObject json = (JSONObject) response;
                    try {
                        openid = json.getString("openid");
                        access_token = json.getString("access_token");
                        System.out.println("openid" + openid);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    updateUserInfo(act);
                }
                @Override
                public void onCancel() {
                }
            };
            // 授权
            mTencent.login(act, "all", listener);
            mQQAuth.login(act, "all", listener);
        } else {
            // With a valid session, the QQAuth session is logged out and the profile is fetched at
            // once, bypassing the authorization listener.
            mQQAuth.logout(act);
            updateUserInfo(act);
        }
    }

    // step 2 ：使用QQ登录方式
    protected static void ThirdAuth(final LoginActivity act) {
        // Sends openid, nickname and avatar unencoded, with the Umeng push id and the build's
        // channel string. Only a 200 reply is acted on; other replies and network failures show no
        // message.
        String push_id = UmengRegistrar.getRegistrationId(act);
        String channel = act.getResources().getString(R.string.UMENG_CHANNEL);
        String param = "openid=" + openid + "&nickname=" + nickname + "&avatar=" + avatar + "&push_id=" + push_id + "&channel=" + channel;
        String url = "https://api.learnapp.example/nce4user/qqlogin";
        InternetCallback callback = new InternetCallback() {
            @Override
            public void loaded(int flag, String url, Object returnObj) {
                if (flag > 1) {
                    List<Map<String, String>> list = StringManager.getListMapByJson(returnObj);
                    Map<String, String> result = list.get(0);
                    if (200 == Integer.parseInt(result.get("code"))) {
                        // isBind runs after loginSuccess because it reads need_bind from the
                        // userInfo that saveUserInfo has just filled.
                        loginSuccess(act, returnObj, QQ_LOGIN);
                        isBind(act);
                    }
                }
            }
        };
        ReqInternet.doPost(url, param, callback);
    }

    // step 3：判断是否需要绑定
    protected static void isBind(final LoginActivity act) {
        // A need_bind of "1" opens UserBind, and a missing key shows the welcome toast. Any other
        // present value does nothing, so a reply with need_bind "0" ends with no toast.
        if (userInfo.get("need_bind") != null) {
            if ("1".equals(userInfo.get("need_bind"))) {
                Intent intent = new Intent(act, UserBind.class);
                act.startActivity(intent);
            }
        } else {
            Toast.makeText(act, "欢迎" + userInfo.get("username") + "回来", Toast.LENGTH_SHORT).show();
        }
    }

    protected static void updateUserInfo(final LoginActivity act) {
        // Needs mTencent from loginByThird. ThirdAuth is called on every completed profile
        // request, even when the reply has no nickname.
        UserInfo mInfo = new UserInfo(act, mTencent.getQQToken());
        mInfo.getUserInfo(new IUiListener() {

            @Override
            public void onError(UiError arg0) {
            }

            @Override
            public void onComplete(Object response) {
                JSONObject json = (JSONObject) response;
                if (json.has("nickname")) {
                    try {
                        nickname = json.getString("nickname");
                        if (json.has("figureurl_qq_1")) {
                            avatar = json.getString("figureurl_qq_1");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                ThirdAuth(act);
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * 手机号注册
     */
    public static void registerByPhone(final LoginActivity act, String phone_number, String push_id, String passWord) {
        // The push id sent is the one read from UmengRegistrar. On code 200, isRegister is set
        // before loginSuccess, and NAT_LOGIN makes the account stored as bound. A failed
        // connection shows nothing.
        String push_id2 = UmengRegistrar.getRegistrationId(act);
        String channel = act.getResources().getString(R.string.UMENG_CHANNEL);
        String param = "mobile=" + phone_number + "&passwd=" + Uri.encode(passWord) + "&push_id=" + push_id2 + "&channel=" + channel;
        String url = "https://api.learnapp.example/nce4user/reg";
        InternetCallback callback = new InternetCallback() {
            @Override
            public void loaded(int flag, String url, Object returnObj) {
                if (flag > 1) {
                    List<Map<String, String>> list = StringManager.getListMapByJson(returnObj);
                    Map<String, String> result = list.get(0);
                    if (200 == Integer.parseInt(result.get("code"))) {
                        MobclickAgent.onEvent(act, "新注册用户");
                        act.isRegister = true;//已经注册
                        loginSuccess(act, returnObj, NAT_LOGIN);
                    } else {
                        Toast.makeText(act, result.get("msg"), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };
        ReqInternet.doPost(url, param, callback);
    }

    // 自动登录
    public static void loginByAuto(Activity mAct) {// 自动登录(不需登录成功)
        // Loads the saved bind map. A stored isBind of "1" with an empty in-memory userInfo
        // restores the saved profile, and marks the user logged in only if it holds an auth_code.
        // Any other isBind value, or an already filled userInfo, goes through logOut and clears
        // the flag. For example, at startup userInfo is empty, so a QQ user saved with isBind "0"
        // stays logged out and logOut does nothing.
        userBind = (Map<String, String>) FileManager.loadShared(mAct, "bind", "");
        if (userBind != null && userInfo != null) {// 如果绑定和共用信息存在
            String isBind = userBind.get("isBind");
            if (isBind != null) {
                if (userInfo.size() == 0 && isBind.equals("1")) {//登录信息为空并且绑定成功
                    userInfo = (Map<String, String>) FileManager.loadShared(mAct, "common", "");
                    if (userInfo.get("auth_code") != null) {
                        userIsLogin = true;
                    }
                } else {
                    logOut(mAct);
                    userIsLogin = false;
                }
            }
        }
    }

    /**
     * 用户绑定
     */
    public static void userBind(String auth, String passWord, String phone_number, String push_id, final LoginActivity act) {
        String channel = act.getResources().getString(R.string.UMENG_CHANNEL);
        String param = "auth=" + auth + "&passwd=" + Uri.encode(passWord) + "&mobile=" + phone_number + "&push_id=" + push_id + "&channel=" + channel;
        String url = "https://api.learnapp.example/nce4user/bind";
        InternetCallback callback = new InternetCallback() {
            @Override
            public void loaded(int flag, String url, Object returnObj) {
                if (flag > 1) {
                    List<Map<String, String>> list = StringManager.getListMapByJson(returnObj);
                    Map<String, String> result = list.get(0);
                    // Success records the bind in memory and in the "bind" preferences, sets
                    // Main.colse_level to 5 and finishes the activity. An error reply shows its
                    // msg and leaves state unchanged.
                    if (200 == Integer.parseInt(result.get("code"))) {
                        Toast.makeText(act, result.get("msg"), Toast.LENGTH_SHORT).show();
                        act.bindSuccess = true;
                        act.isBind = "1";//绑定成功
                        userBind.put("isBind", act.isBind);
                        FileManager.saveShared(act, "bind", userBind);
                        Main.colse_level = 5;
                        act.finish();
                    } else {
                        Toast.makeText(act, result.get("msg"), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };
        ReqInternet.doPost(url, param, callback);
    }
}
