/*
 * Runs the matchmaking screen that comes before a word PK match. onCreate reads optional record
 * and id extras, then loadMyInfo slides the player's panel in and getPKInfo posts to the server
 * for an opponent. On success, loadPkNameAndAvatar fills in the opponent and prefetches media for
 * up to five words. About seven seconds later loadPkInfo slides the opponent panel in, and one
 * second after that doSomeThing animates both panels out and opens PKING. Every step checks the
 * shared isExit flag, so once the screen is left, any delayed or asynchronous step still pending
 * stops there.
 */
package activity.wordpk;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.evvivel.nce.R;

import core.container.AllActivity;
import core.module.LoginManager;
import core.module.ReqInternet;
import core.module.StringManager;
import core.module.Tools;
import core.module.ToolsMedia;
import core.widget.RoundedImageView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

public class StartPK extends AllActivity implements View.OnClickListener {
    /**
     * Shared stop flag, set on error, on the exit button and in onDestroy; it is the only thing
     * that lets onBackPressed through, and every later step checks it.
     */
    private boolean isExit;

    // 我的信息
    private RelativeLayout my_info;
    private RoundedImageView avatar_my;
    private TextView my_name;
    private TextView success_my;
    private TextView loss_my;

    // pk方信息
    private RelativeLayout pk_info;
    private RoundedImageView avatar_pk;
    private TextView pk_name;
    private TextView pk_success;
    private TextView pk_loss;

    // 对手匹配
    private TextView loading;
    private ImageView pk_exit;
    /**
     * Screen width in pixels, used as the off-screen offset; with a width of 1080 a panel slides
     * from -1080 or 1080 to 0.
     */
    private int windowWidth;
    /**
     * The player's win count passed in by the caller; shown only when it is not empty and not the
     * text null.
     */
    private String win;

    private String loss;

    /**
     * Both ids are sent with the find request; if either is set, findView shows the data-loading
     * text instead of the matching text.
     */
    private String pk_log_id;
    private String user_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActivity("", 2, 0, 0, R.layout.activity_wordpk_startpk);
        // Every extra is optional, and a missing key leaves its field null.
        Bundle mBundleExtras = getIntent().getExtras();
        if (mBundleExtras != null) {
            if (mBundleExtras.containsKey("win")) {
                win = mBundleExtras.getString("win");
            }
            if (mBundleExtras.containsKey("loss")) {
                loss = mBundleExtras.getString("loss");
            }
            if (mBundleExtras.containsKey("pk_log_id")) {
                pk_log_id = mBundleExtras.getString("pk_log_id");
            }
            if (mBundleExtras.containsKey("user_id")) {
                user_id = mBundleExtras.getString("user_id");
            }
        }
        isExit = false;
        progressBar.setVisibility(View.GONE);
        windowWidth = Tools.getWindowPx(this).widthPixels;
        findView();
        // findView must run first, because both loaders write into the views it looks up.
        loadMyInfo();
        getPKInfo();
    }

    private void findView() {
        my_info = findViewById(R.id.my_info);
        my_info.setVisibility(View.INVISIBLE);
        avatar_my = findViewById(R.id.avatar_my);
        my_name = findViewById(R.id.my_name);
        success_my = findViewById(R.id.success_my);
        loss_my = findViewById(R.id.loss_my);

        pk_info = findViewById(R.id.pk_info);
        pk_info.setVisibility(View.INVISIBLE);
        avatar_pk = findViewById(R.id.avatar_pk);
        pk_name = findViewById(R.id.pk_name);
        pk_success = findViewById(R.id.pk_success);
        pk_loss = findViewById(R.id.pk_loss);

        loading = findViewById(R.id.loading);
        // && binds tighter than ||, so this holds when either id is a real value.
        if (pk_log_id != null && !"".equals(pk_log_id) && !"null".equals(pk_log_id)
                || user_id != null && !"".equals(user_id) && !"null".equals(user_id)) {
            loading.setText("数据加载中...");
        } else {
            loading.setText("对手匹配中...");
        }
        pk_exit = findViewById(R.id.pk_exit);
        pk_exit.setOnClickListener(this);
    }

    private void loadMyInfo() {
        // An empty login map counts as an error: it sets isExit and leaves the screen.
        if (LoginManager.userInfo.size() > 0) {// 个人信息
            String my_name_value = LoginManager.userInfo.get("username");
            String my_avatar = LoginManager.userInfo.get("avatar");
            my_name.setText(my_name_value);

            if (my_avatar != null && !"".equals(my_avatar)) {
                Tools.setViewImage(avatar_my, my_avatar);
            }
            if (win != null && !"".equals(win) && !"null".equals(win)) {
                success_my.setText(win);
            }
            if (loss != null && !"".equals(loss) && !"null".equals(loss)) {
                loss_my.setText(loss);
            }

            my_info.setVisibility(View.VISIBLE);
            // Starts one full screen width to the left and ends at the panel's laid-out position.
            ObjectAnimator animator = ObjectAnimator.ofFloat(my_info, "translationX", -windowWidth, 0);
            animator.setDuration(1000);
            animator.setInterpolator(new AccelerateInterpolator());
            animator.start();
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Drops this listener once the slide-in ends; cancelling an animation that has
                    // already ended changes nothing visible.
                    animation.removeAllListeners();
                    animation.cancel();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
        } else {
            Tools.showToast(StartPK.this, "个人信息错误");
            // isExit must be set before onBackPressed, because the override ignores back while it
            // is false.
            isExit = true;
            onBackPressed();
        }
    }

    private void getPKInfo() {
        if (LoginManager.userInfo.size() == 0) {
            Tools.showToast(StartPK.this, "个人信息错误");
            isExit = true;
            onBackPressed();
        } else {
            String auth_code = LoginManager.userInfo.get("auth_code");
            // String concatenation turns a null id into the text null, and the values are not
            // URL-encoded.
            String parm = "auth=" + auth_code + "&log_id=" + pk_log_id + "&pk_user_id=" + user_id;
            String url = "https://napi.example/nce4pk/find";
            ReqInternet.doPost(url, parm, new ReqInternet.InternetCallback() {

                @Override
                public void loaded(int i, String s, Object o) {
                    // A status above 1 counts as success; the body is JSON whose first object has
                    // a code, and its msg is JSON again, whose first object describes the
                    // opponent.
                    if (i > 1) {
                        ArrayList<Map<String, String>> maps = StringManager.getListMapByJson(o);
                        // 请求成功
                        if (maps.size() > 0) {
                            Map<String, String> map = maps.get(0);
                            if ("200".equals(map.get("code"))) {
                                String data = map.get("msg");
                                ArrayList<Map<String, String>> token_data = StringManager.getListMapByJson(data);
                                if (token_data.size() > 0) {
                                    // pk方的信息
                                    Map<String, String> msgMap = token_data.get(0);
                                    loadPkNameAndAvatar(msgMap);
                                    return;
                                }
                            }
                        }
                    }
                    // Every path that does not reach the return lands here: the toast is shown,
                    // isExit is set and the screen closes.
                    Tools.showToast(StartPK.this, "匹配失败");
                    isExit = true;
                    onBackPressed();
                }
            });
        }
    }

    private void loadPkNameAndAvatar(final Map<String, String> msgMap) {
        // The response can arrive after the player has left, so nothing is touched once isExit is
        // set.
        if (!isExit) {
            String pk_username = msgMap.get("username");
            String pk_avatar = msgMap.get("avatar");
            String pk_win = msgMap.get("win");
            String pk_loss_value = msgMap.get("loss");

            pk_name.setText(pk_username);
            Tools.setViewImage(avatar_pk, pk_avatar);
            pk_success.setText(pk_win);
            pk_loss.setText(pk_loss_value);

            // Without a words entry, no delayed step is scheduled and the screen stays on the
            // loading text.
            if (msgMap.containsKey("words")) {
                String words = msgMap.get("words");
                final ArrayList<Map<String, String>> listMapByJson = StringManager.getListMapByJson(words);

                doLoadImageAndMP3(listMapByJson);

                Handler handler = new Handler();
                // After 7000 ms the opponent panel slides in, unless the screen was left in the
                // meantime.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isExit) {
                            loadPkInfo(msgMap);
                        }
                    }
                }, 1000 * 7);
            }
        }
    }

    private void doLoadImageAndMP3(ArrayList<Map<String, String>> listMapByJson) {
        if (!isExit) {
            // Prefetches at most five words: a list of 8 loads items 0 to 4, and a list of 3 loads
            // all three.
            int loadMax = 5;
            if (listMapByJson.size() <= 5) {
                loadMax = listMapByJson.size();
            }
            for (int i = 0; i < loadMax; i++) {
                if (isExit) {
                    break;
                }
                Map<String, String> map = listMapByJson.get(i);
                String content = map.get("content");
                // A word with no content text is treated as an image item and only its image is
                // saved; otherwise its pronunciation audio is fetched.
                if (content == null || "".equals(content) || "null".equals(content)) {
                    String imgUrl = map.get("image");
                    Tools.setSaveImage(imgUrl);
                } else {
                    String pron = map.get("pron");
                    File file = ToolsMedia.getMP3(pron);
                    // Downloads only when ToolsMedia.getMP3 finds no local file for this pron
                    // value.
                    if (file == null) {
                        ToolsMedia.downLoadMp3(pron);
                    }
                }
            }
        }
    }

    /**
     * The parameter is the opponent's map (not a list), later handed on to doSomeThing.
     */
    private void loadPkInfo(final Map<String, String> listMapByJson) {
        if (!isExit) {
            loading.setVisibility(View.GONE);

            pk_info.setVisibility(View.VISIBLE);
            // Mirrors loadMyInfo: the opponent panel enters from one screen width to the right.
            ObjectAnimator animator = ObjectAnimator.ofFloat(pk_info, "translationX", windowWidth, 0);
            animator.setDuration(1000);
            animator.setInterpolator(new AccelerateInterpolator());
            animator.start();
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    animation.cancel();
                    // Holds both panels on screen for 1000 ms before the exit animation starts.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!isExit) {
                                doSomeThing(listMapByJson);
                                animator.removeAllListeners();
                                animator.cancel();
                            }
                        }
                    }, 1000 * 1);
                }
            });
        }
    }

    private void doSomeThing(final Map<String, String> listMapByJson) {
        if (!isExit) {
            // All four animators run together for 1000 ms: each panel slides off on its own side
            // and fades to half opacity.
            ObjectAnimator pkInfoAnimator = ObjectAnimator.ofFloat(pk_info, "translationX", 0, windowWidth);
            ObjectAnimator myInfoAnimator = ObjectAnimator.ofFloat(my_info, "translationX", 0, -windowWidth);
            ObjectAnimator pkInfo_AlphaFader = ObjectAnimator.ofFloat(pk_info, "alpha", 1.0f, 0.5f);
            ObjectAnimator myInfo_AlphaFader = ObjectAnimator.ofFloat(my_info, "alpha", 1.0f, 0.5f);
            final AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.play(pkInfoAnimator).with(myInfoAnimator).with(pkInfo_AlphaFader).with(myInfo_AlphaFader);
            animatorSet.setDuration(1000);
            animatorSet.setInterpolator(new AccelerateInterpolator());
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    animatorSet.removeAllListeners();
                    animatorSet.cancel();
                    if (!isExit) {
                        // This screen finishes before PKING starts, so back from the match does
                        // not return here.
                        finish();
                        Intent intent = new Intent(StartPK.this, PKING.class);
                        // The whole opponent map, including its words entry, is passed to PKING
                        // under the key words.
                        intent.putExtra("words", (Serializable) listMapByJson);
                        startActivity(intent);
                    }
                }
            });
            animatorSet.start();
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored unless an error path, the exit button or onDestroy has set isExit.
        if (isExit) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Setting the flag here stops pending runnables and animation callbacks from opening PKING
        // after destruction.
        isExit = true;
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pk_exit:
                // The exit button is the user's way out, since plain back is ignored.
                isExit = true;
                onBackPressed();
                break;
        }
    }
}
