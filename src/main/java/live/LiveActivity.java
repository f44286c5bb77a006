/*
 * Runs a live training session screen: it reads the room domain, number, password, title and
 * nickname from the launching intent, joins through the player and plays the video into the video
 * view. One frame container holds doc, chat and vote fragments, each created once and swapped with
 * hide/show transactions. The bottom icons are repainted from isSelection after every click.
 * Player callbacks drive the join and leave messages, the hand-raise and microphone invitation
 * flow, and roll-call countdowns. View work from callbacks is posted through runOnUiThread or the
 * main-thread handler. The requested orientation decides whether back or the title arrow asks for
 * confirmation or only rotates the screen.
 */
package live;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.livelibrary.R;
import com.gensee.common.ServiceType;
import com.gensee.entity.InitParam;
import com.gensee.entity.UserInfo;
import com.gensee.fragement.ChatFragment;
import com.gensee.fragement.DocFragment;
import com.gensee.fragement.VoteFragment;
import com.gensee.player.OnPlayListener;
import com.gensee.player.Player;
import com.gensee.player.VideoRate;
import com.gensee.taskret.OnTaskRet;
import com.gensee.view.GSDocViewGx;
import com.gensee.view.GSVideoView;

/**
 * Serves as its own player listener and its own click listener, so most buttons are routed through
 * the single onClick dispatcher below.
 */
public class LiveActivity extends FragmentActivity implements OnPlayListener, View.OnClickListener {

    private FragmentManager mFragmentManager;
    private Player player;
    private GSVideoView mVvVideo;
    private GSDocViewGx mGsDocView;
    private ImageButton mImgbtDefintion, mImgbtMatch;
    private LinearLayout mLlIcon;
    private FrameLayout mLlFragment;
    private RelativeLayout mRlGs;
    private FrameLayout mBntVote, mBntPublicChat, mBntDoc;
    private ImageView mIvDoc, mIvChat, mIvVote;
    private ChatFragment mChatFragment;
    private DocFragment mDocFragment;
    private VoteFragment mVoteFragment;
    /**
     * Selected bottom tab for selection(): 1 is set by the doc button, 2 by the vote button and 3
     * by the public chat button. It starts at 1 to match the doc fragment that initParams shows
     * first.
     */
    private int isSelection = 1;
    /**
     * True while the normal rate is playing; the definition button flips it and switches the
     * player rate to match.
     */
    private boolean isDefintion = true;
    /**
     * Pending hand-raise countdown posted on txtHand. It is kept so a second tap, an incoming
     * invitation or onDestroy can remove it.
     */
    private Runnable handRun = null;
    int isPause = 0;
    /**
     * Media type of the last opened invitation, set in postInvite and reused when acknowledging
     * microphone notifications.
     */
    private int inviteMediaType;
    private AlertDialog dialog;
    private Button txtMic;
    private FrameLayout txtHand;
    private ImageView iv4;
    /**
     * Whether the hand is currently raised; the hand button uses it to choose between raising and
     * lowering.
     */
    private boolean isSelected;
    private boolean isFull;
    private ImageView mLeftImgBtn;
    private RelativeLayout mRlWindow, mRlFinishDialog;
    private TextView mTvFinishLive, mTvStay, mTvCheckIn, mTvCheckTitle;
    private RelativeLayout mRlCheckIn;
    /**
     * Whether the roll-call panel is showing. The countdown runnable checks it so that only its
     * first tick starts the panel and the timer.
     */
    private boolean isCheck;
    private ImageView mIvLoading;
    private AnimationDrawable animationDrawable;
    private TextView mTitle;
    private LinearLayout mLlTitle;
    /**
     * Title bar visibility toggled by taps on the video; it starts false.
     */
    private boolean isShowTitle;
    private String live_number;
    private String live_join_pwd;
    private String live_domain;
    private String name;
    private String title;
    private String title1;
    private ImageView mIvLeaveBg;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen awake for as long as this window is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // requestWindowFeature must come before setContentView, or Android throws once content has
        // been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
        setContentView(R.layout.live_activity);
        // Extras are read before initView because initView puts title1 into the title view, and
        // initParams later uses the domain, number, password and name.
        live_domain = getIntent().getStringExtra("live_domain");
        live_number = getIntent().getStringExtra("live_number");
        live_join_pwd = getIntent().getStringExtra("live_join_pwd");
        title1 = getIntent().getStringExtra("title");
        name = getIntent().getStringExtra("name");
        // Order matters here: init needs mIvLoading from initView, and initParams needs the player
        // and fragment manager created in init.
        initView();
        init();
        initParams();

    }

    private void init() {
        player = new Player();
        mFragmentManager = getSupportFragmentManager();
        mIvLoading.setImageResource(R.drawable.anim_live_loading);
        // The animation is taken from the image after setImageResource, so the drawable resource
        // must be an animation list or this cast fails.
        animationDrawable = (AnimationDrawable) mIvLoading.getDrawable();
        animationDrawable.start();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initView() {
        mVvVideo = (GSVideoView) this.findViewById(R.id.vv_video);
        mVvVideo.setOnClickListener(this);
        mGsDocView = (GSDocViewGx) this.findViewById(R.id.gs_doc_view);
        mImgbtMatch = (ImageButton) findViewById(R.id.imgbt_match);
        mLlIcon = (LinearLayout) findViewById(R.id.ll_icon);
        mLlFragment = (FrameLayout) findViewById(R.id.ll_fragment);
        mRlGs = (RelativeLayout) findViewById(R.id.rl_gs);

        // Only flips the requested orientation; the layout change follows in
        // onConfigurationChanged when the rotation is reported.
        mImgbtMatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setFull();
            }
        });
        mBntVote = (FrameLayout) findViewById(R.id.bnt_vote);
        mBntPublicChat = (FrameLayout) findViewById(R.id.bnt_public_chat);
        mBntDoc = (FrameLayout) findViewById(R.id.bnt_doc);
        mBntDoc.setOnClickListener(this);
        mBntPublicChat.setOnClickListener(this);
        mBntVote.setOnClickListener(this);

        mImgbtDefintion = (ImageButton) findViewById(R.id.imgbt_defintion);
        mImgbtDefintion.setOnClickListener(this);


        mIvChat = (ImageView) findViewById(R.id.iv_chat);
        mIvDoc = (ImageView) findViewById(R.id.iv_doc);
        mIvVote = (ImageView) findViewById(R.id.iv_vote);

        mLeftImgBtn = (ImageView) findViewById(R.id.leftImgBtn);
        mLeftImgBtn.setOnClickListener(this);
        mTitle = (TextView) findViewById(R.id.title);
        mTitle.setText(title1);
        mTitle.setOnClickListener(this);
        mLlTitle = (LinearLayout) findViewById(R.id.ll_title);

        mRlWindow = (RelativeLayout) findViewById(R.id.rl_window);
        mRlFinishDialog = (RelativeLayout) findViewById(R.id.rl_finish_dialog);
        mTvFinishLive = (TextView) findViewById(R.id.tv_finish_live);
        mTvStay = ((TextView) findViewById(R.id.tv_stay));
        mTvStay.setOnClickListener(this);
        mTvFinishLive.setOnClickListener(this);
        mIvLoading = (ImageView) findViewById(R.id.iv_loading);
        mRlCheckIn = (RelativeLayout) findViewById(R.id.rl_check_in);
        mTvCheckIn = (TextView) findViewById(R.id.tv_check_in);
        mTvCheckTitle = (TextView) findViewById(R.id.tv_check_title);

        txtMic=(Button)findViewById(R.id.txtMic);
        txtHand=(FrameLayout)findViewById(R.id.txtHand);
        txtMic.setOnClickListener(this);
        txtHand.setOnClickListener(this);
        iv4 = ((ImageView) findViewById(R.id.iv4));
        // Starts with the hand lowered, matching the first branch taken by the hand button.
        isSelected = false;

        mIvLeaveBg = (ImageView) findViewById(R.id.iv_leave_bg);
    }

    /**
     * Builds the join parameters from the intent extras and joins as a training service, with the
     * join outcome reported to onJoin. It then binds the video view and opens the first fragment
     * transaction.
     */
    public void initParams() {
        InitParam initParam = new InitParam();
        initParam.setDomain(live_domain);
        initParam.setNumber(live_number);
        initParam.setNickName(name);
        initParam.setJoinPwd(live_join_pwd);
        initParam.setServiceType(ServiceType.ST_TRAINING);
        player.join(getApplicationContext(), initParam, this);

        player.setGSVideoView(mVvVideo);
        // No fragment exists yet, so hideFragment does nothing here, and processDocFragment adds
        // the doc fragment as the first visible panel.
        FragmentTransaction ftdoc = mFragmentManager.beginTransaction();
        hideFragment(ftdoc);
        processDocFragment(ftdoc);
        ftdoc.commit();

    }

    public void setVideoisOpen(){

    }

    @Override
    public void onClick(View v) {
        // Every branch falls through to selection(), so the tab icons are repainted even after
        // clicks that leave isSelection unchanged.
        int id = v.getId();
        if (id == R.id.gs_bnt_room_join) {
            // nothing to do for the join button
        } else if (id == R.id.bnt_vote) {

            // The vote button shows the chat fragment and marks tab 2.
            FragmentTransaction ftChat = mFragmentManager.beginTransaction();
            hideFragment(ftChat);
            processChatFragment(ftChat);
            ftChat.commit();
            hideSoftInputmethod();
            isSelection = 2;
        } else if (id == R.id.bnt_doc) {

            FragmentTransaction ftdoc = mFragmentManager.beginTransaction();
            hideFragment(ftdoc);
            processDocFragment(ftdoc);
            ftdoc.commit();
            isSelection = 1;
            hideSoftInputmethod();
        } else if (id == R.id.bnt_public_chat) {

            // The public chat button shows the vote fragment and marks tab 3.
            FragmentTransaction ftvote = mFragmentManager.beginTransaction();
            hideFragment(ftvote);
            processVoteFragment(ftvote);
            ftvote.commit();
            isSelection = 3;
            hideSoftInputmethod();
        } else if (id == R.id.imgbt_defintion) {
            // Example: on the first tap isDefintion is true, so the low rate is requested, the
            // low-rate icon is set and the flag becomes false; the next tap restores the normal
            // rate.
            if (isDefintion) {
                player.switchRate(VideoRate.RATE_LOW, null);
                mImgbtDefintion.setBackgroundResource(R.drawable.live_normal);
                Toast.makeText(this, "切换标清播放", Toast.LENGTH_SHORT).show();
                isDefintion = false;
            } else {
                player.switchRate(VideoRate.RATE_NORMAL, null);
                mImgbtDefintion.setBackgroundResource(R.drawable.live_high);
                Toast.makeText(this, "切换高清播放", Toast.LENGTH_SHORT).show();
                isDefintion = true;
            }
        } else if (id == R.id.vv_video) {
            if (isShowTitle) {
                mLlTitle.setVisibility(View.GONE);
                isShowTitle = false;
            } else {
                mLlTitle.setVisibility(View.VISIBLE);
                isShowTitle = true;
            }
        } else if (id == R.id.tv_finish_live) {
            leaveLive();
        } else if (id == R.id.tv_stay) {
            mRlFinishDialog.setVisibility(View.GONE);
        } else if (id == R.id.leftImgBtn) {
            // In portrait the back arrow shows the leave confirmation overlay. In any other
            // requested orientation leaveLive rotates back instead of closing.
            int orientation = getRequestedOrientation();
            if (orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT || orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                mRlFinishDialog.setVisibility(View.VISIBLE);
            } else {
                leaveLive();
            }
        } else if (id == R.id.txtMic) {
            if (player != null) {
                // The microphone is closed first, and then the invitation is refused using the
                // media type that onMicOpened stored as this button's tag.
                player.openMic(this, false, null);
                player.inviteAck((Integer) v.getTag(), false, null);
            }
        } else if (id == R.id.txtHand) {
            // Cancels any running countdown before either raising again or lowering, so at most
            // one countdown is ever pending.
            if (handRun != null) {
                txtHand.removeCallbacks(handRun);
            }
            if (!isSelected) {
                player.handUp(true, null);
                iv4.setBackgroundResource(R.drawable.live_bottom_icon4_b);
                toastMsg("举手中,等待老师邀请!");
                isSelected = true;
                // Countdown example: the first post runs at once with time 9, and each later run
                // decrements time and reposts after 1000 ms. The run about 10 seconds later brings
                // time to -1 and lowers the hand.
                handRun = new Runnable() {
                    private int time = 10;

                    @Override
                    public void run() {
                        time--;
                        if (time < 0) {
                            toastMsg("老师很忙,请稍后再试!");
                            handDown();
                        } else {
                            txtHand.postDelayed(this, 1000);
                        }
                    }
                };
                txtHand.post(handRun);
            } else {
                handDown();
            }
        }
        selection();
    }

    /**
     * Does nothing when no view has focus, because the window token is taken from the focused
     * view.
     */
    public void hideSoftInputmethod() {

        if (getCurrentFocus() != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Accepting starts the talking animation and disables the hand button while the mic is open.
     * Refusing restores the idle icon and enables the button again.
     */
    private void changeHand(boolean isAccept) {
        if (isAccept) {
            toastMsg("已连接,可以说活了");
            iv4.setBackgroundResource(R.drawable.handup_talk_anim);
            AnimationDrawable animationDrawable = ((AnimationDrawable) iv4.getBackground());
            animationDrawable.start();
            txtHand.setEnabled(false);
        } else {
            iv4.setBackgroundResource(R.drawable.live_bottom_icon4_c);
            txtHand.setEnabled(true);
        }
    }

    /**
     * Does not remove handRun. When the countdown calls it, that run simply does not repost. When
     * the hand button calls it, the callback was already removed in onClick.
     */
    private void handDown() {
        iv4.setBackgroundResource(R.drawable.live_bottom_icon4_c);
        player.handUp(false, null);
        isSelected = false;
    }

    /**
     * Called on the UI thread from onMicNotify once the microphone has closed; it hides the mic
     * button and resets the hand button.
     */
    public void onMicColesed() {
        txtMic.setVisibility(View.GONE);
        toastMsg("老师已关闭了对话,感谢您的提问");
        changeHand(false);
    }

    public void onMicOpened(int inviteMediaType) {
        // The type is kept as a tag so the mic button click can pass it to inviteAck; it is read
        // back as an Integer there.
        txtMic.setTag(inviteMediaType);
        txtMic.setVisibility(View.VISIBLE);
    }

    @Override
    public void onInvite(final int type, final boolean isOpen) {
        // The callback may arrive off the UI thread, so the countdown is cancelled, the hand is
        // lowered and the invitation is handled inside runOnUiThread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (handRun != null) {
                    txtHand.removeCallbacks(handRun);
                }
                player.handUp(false, null);
                postInvite(type, isOpen);
                isSelected = false;
            }
        });
    }

    /**
     * An open invitation prompts the user. A withdrawn one closes any showing prompt and runs
     * accept(false), which resets the hand button and closes the mic.
     */
    private void postInvite(int type, boolean isOpen) {
        if (isOpen) {
            inviteMediaType = type;
            String media;
            // Type 1 and type 2 get their own labels; any other value falls back to the combined
            // audio and video label.
            if (type == 1) {
                media = "音频";
            } else if (type == 2) {
                media = "视频";
            } else {
                media = "音视频";
            }

            // The dialog is built once and reused; each invitation only replaces the message
            // before it is shown.
            if (dialog == null) {
                dialog = new AlertDialog.Builder(this)
                        .setPositiveButton("接受", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                accept(true);
                            }
                        }).setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                accept(false);
                            }
                        }).create();
            }
            dialog.setMessage("老师邀请你打开" + media);
            dialog.show();
        } else {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            accept(false);
        }
    }

    /**
     * Updates the hand button first and then asks the player to open or close the mic. The outcome
     * comes back through onMicNotify.
     */
    private void accept(final boolean isAccept) {
        changeHand(isAccept);
        player.openMic(this, isAccept, null);
    }

    /**
     * Notification 1 shows the mic button and accepts the invite, 2 handles a closed mic and
     * refuses it, and 3 reports a failure, closes the mic and refuses. Other values are ignored.
     * Only the view work is posted to the UI thread; the player calls run on the calling thread.
     */
    @Override
    public void onMicNotify(int notify) {
        switch (notify) {
            case 1:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onMicOpened(inviteMediaType);
                    }
                });
                player.inviteAck(inviteMediaType, true, null);
                break;
            case 2:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onMicColesed();
                    }

                });
                player.inviteAck(inviteMediaType, false, null);
                break;
            case 3:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        toastMsg("麦克风打开失败，请重试并允许程序打开麦克风");
                    }

                });
                player.openMic(this, false, null);
                player.inviteAck(inviteMediaType, false, null);
                break;
        }
    }

    /**
     * Finishes the activity on the main thread through the handler; the matching toast is shown
     * separately by onJoin.
     */
    private void joinFail(String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                LiveActivity.this.finish();
            }
        });
    }

    /**
     * In portrait this closes the screen. Otherwise setFull requests sensor portrait and
     * videoLandscape runs, so the activity stays open after leaving landscape.
     */
    private void leaveLive() {
        int orientation = getRequestedOrientation();
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT || orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            finish();
        } else {
            setFull();
            videoLandscape();
        }
    }

    /**
     * Maps isSelection to drawables for the doc, vote and chat icons; any value outside 1 to 3
     * leaves the icons as they were.
     */
    private void selection() {
        switch (isSelection) {
            case 1:
                mIvDoc.setBackgroundResource(R.drawable.live_bottom_icon1_b);
                mIvVote.setBackgroundResource(R.drawable.live_bottom_icon2);
                mIvChat.setBackgroundResource(R.drawable.live_bottom_icon3_a);
                break;
            case 2:
                mIvDoc.setBackgroundResource(R.drawable.live_bottom_icon1_a);
                mIvVote.setBackgroundResource(R.drawable.live_bottom_icon2);
                mIvChat.setBackgroundResource(R.drawable.live_bottom_icon3_c);
                break;
            case 3:
                mIvDoc.setBackgroundResource(R.drawable.live_bottom_icon1_a);
                mIvVote.setBackgroundResource(R.drawable.live_bottom_icon2_b);
                mIvChat.setBackgroundResource(R.drawable.live_bottom_icon3_a);
                break;
            default:
                break;
        }
    }

    /**
     * Creates the vote fragment on first use and adds it to ll_fragment; later calls only show it.
     * It is paired with hideFragment so a single transaction leaves one fragment visible.
     */
    private void processVoteFragment(FragmentTransaction ft) {
        if (mVoteFragment == null) {
            mVoteFragment = new VoteFragment(player);
            ft.add(R.id.ll_fragment, mVoteFragment);
        } else {
            ft.show(mVoteFragment);
        }
    }

    /**
     * Same lazy create-or-show pattern for the doc fragment, which receives the same player
     * instance.
     */
    private void processDocFragment(FragmentTransaction ft) {
        if (mDocFragment == null) {
            mDocFragment = new DocFragment(player);
            ft.add(R.id.ll_fragment, mDocFragment);
        } else {
            ft.show(mDocFragment);
        }
    }

    /**
     * Same lazy create-or-show pattern for the chat fragment.
     */
    private void processChatFragment(FragmentTransaction ft) {
        if (mChatFragment == null) {
            mChatFragment = new ChatFragment(player);
            ft.add(R.id.ll_fragment, mChatFragment);
        } else {

            ft.show(mChatFragment);
        }
    }

    /**
     * Hides whichever of the three fragments already exist and skips any that have not been
     * created.
     */
    public void hideFragment(FragmentTransaction ft) {
        if (mVoteFragment != null) {
            ft.hide(mVoteFragment);
        }
        if (mChatFragment != null) {
            ft.hide(mChatFragment);
        }
        if (mDocFragment != null) {
            ft.hide(mDocFragment);
        }

    }

    /**
     * Portrait requests become sensor landscape, and every other value becomes sensor portrait. So
     * if the requested orientation is still unspecified, the first call asks for portrait.
     */
    private void setFull() {
        int orientation = getRequestedOrientation();
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT || orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
        } else {
            orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
        }
        setRequestedOrientation(orientation);
    }

    /**
     * Full-screen layout: hides the tab bar and fragment area, and stretches both the video view
     * and its container to fill the parent.
     */
    private void videoLandscape() {
        mLlIcon.setVisibility(View.GONE);
        mLlFragment.setVisibility(View.GONE);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mVvVideo.getLayoutParams();
        layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        mVvVideo.setLayoutParams(layoutParams);
        RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) mRlGs.getLayoutParams();
        layoutParams1.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        layoutParams1.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        mRlGs.setLayoutParams(layoutParams1);
    }

    /**
     * Restores the tab bar and fragment area and sets the video height from the dp_210 dimension.
     * getDimension returns pixels as a float, which the cast truncates.
     */
    private void videoPortrait() {
        mLlIcon.setVisibility(View.VISIBLE);
        mLlFragment.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mVvVideo.getLayoutParams();
        layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = (int) getResources().getDimension(R.dimen.dp_210);
        mVvVideo.setLayoutParams(layoutParams);
        RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) mRlGs.getLayoutParams();
        layoutParams1.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        layoutParams1.height = (int) getResources().getDimension(R.dimen.dp_210);
    }

    /**
     * Removes the hand countdown and every handler post (roll-call ticks, pending finish, toasts)
     * before releasing the player, so no posted runnable touches views after destroy.
     */
    @Override
    protected void onDestroy() {
        if (handRun != null) {
            txtHand.removeCallbacks(handRun);
        }
        handler.removeCallbacksAndMessages(null);
        releasePlayer();
        super.onDestroy();
    }

    /**
     * Leaves the session first and then releases the player with this activity as context.
     */
    private void releasePlayer() {
        if (player != null) {
            player.leave();
            player.release(this);
        }
    }

    /**
     * Never calls super, so back never closes the screen directly: portrait shows the confirmation
     * overlay, and other orientations go through leaveLive.
     */
    @Override
    public void onBackPressed() {
        int orientation = getRequestedOrientation();
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT || orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            mRlFinishDialog.setVisibility(View.VISIBLE);
        } else {
            leaveLive();
        }
    }

    /**
     * Relayouts only for landscape or portrait; any other reported orientation leaves the current
     * layout.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                videoLandscape();
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                videoPortrait();
                break;
            default:
                break;
        }
    }

    /**
     * Code 6 hides the waiting overlay, and 11 and 7 only show a toast. Codes 12, 8, 10 and any
     * unlisted code also finish the screen through joinFail. Every outcome ends with a toast
     * posted on the main thread.
     */
    @Override
    public void onJoin(int result) {
        String msg;
        switch (result) {
            case 6:
                msg = "加入成功";
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        mRlWindow.setVisibility(View.GONE);
                    }
                });

                break;
            case 11:
                msg = "直播还未开始";
                break;
            case 12:
                msg = "人数已满";
                joinFail(msg);
                break;
            case 8:
                msg = "连接失败";
                joinFail(msg);
                break;
            case 10:// 连接服务器失败
                msg = "连接服务器失败";
                joinFail(msg);
                break;
            case 7:
                msg = "正在加入";
                break;
            default:
                msg = "加入返回错误" + result;
                joinFail(msg);
                break;
        }
        showToast(msg);
    }

    @Override
    public void onUserJoin(UserInfo userInfo) {
    }

    @Override
    public void onUserLeave(UserInfo userInfo) {
    }

    @Override
    public void onUserUpdate(UserInfo userInfo) {
    }

    @Override
    public void onRosterTotal(int total) {
    }

    @Override
    public void onReconnecting() {
        showToast("正在重连。。。");
    }

    /**
     * Reason 4 also replaces the video with the leave background image. Any unlisted reason leaves
     * msg null, so no toast is shown.
     */
    @Override
    public void onLeave(int reason) {
        String msg = null;
        switch (reason) {
            case 1:
                msg = "您已经退出直播间";
                break;
            case 2:
                msg = "您已被踢出直播间";
                break;
            case 3:
                msg = "连接超时，您已经退出直播间";
                break;
            case 5:
                msg = "您已退出直播间，请检查网络、直播间等状态";
                break;
            case 4:
                msg = "直播已经结束";
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mIvLeaveBg.setVisibility(View.VISIBLE);
                        mVvVideo.setVisibility(View.GONE);
                    }
                });
                break;
        }
        if (null != msg) {
            showToast(msg);
        }

    }

    @Override
    public void onCaching(boolean isCache) {
    }

    /**
     * Every error shows a toast and closes the screen; unlisted codes share the network message.
     */
    @Override
    public void onErr(int err) {
        String msg;
        switch (err) {
            case -103:// 站点不可用
                msg = "站点不可用，请联系客服或相关人员";
                break;
            case -104://网络不可用
                msg = "网络不可用，请检查网络连接正常后再试";
                break;
            case -101://请求超时
                msg = "请求超时，稍后重试";
                break;
            default:
                msg = "网络不可用，请检查网络连接正常后再试";
                break;
        }
        showToast(msg);
        finish();
    }

    @Override
    public void onDocSwitch(int pageCount, String docPath) {
    }

    /**
     * Rebinds the video view each time video starts.
     */
    @Override
    public void onVideoBegin() {
        player.setGSVideoView(mVvVideo);
    }

    @Override
    public void onVideoEnd() {

    }

    @Override
    public void onVideoSize(int width, int height, boolean isLandscape) {

    }

    @Override
    public void onAudioLevel(int audioLevel) {
    }

    @Override
    public void onPublish(boolean isPublishing) {

    }

    @Override
    public void onSubject(String subject) {

    }

    @Override
    public void onPageSize(int pageCount, int width, int height) {

    }

    @Override
    public void onPublicMsg(long time, String content) {

    }

    @Override
    public void onLiveText(String nickName, String content) {

    }

    /**
     * Posts a self-repeating countdown on the handler. Example with timeOut 3: ticks at 0, 1, 2
     * and 3 seconds show 3, 2, 1 and 0. After showing 0 the counter reaches -1, the panel hides
     * and a not-checked-in acknowledgement is sent.
     */
    @Override
    public void onRollcall(final int timeOut) {
        handler.post(new Runnable() {
            // Counter for this roll call's countdown; it is copied from timeOut on the first tick.
            private int itimeOut;

            private void rollcallAck(final boolean isAccept) {
                // Removing this runnable stops the countdown, so tapping check-in ends the timer
                // before the acknowledgement goes out. The result toast is then posted through
                // showToast.
                handler.removeCallbacks(this);
                player.rollCallAck(isAccept, new OnTaskRet() {
                    @Override
                    public void onTaskRet(boolean success, int code, String message) {
                        showToast(success ? (isAccept ? "本次签到成功" : "您本次未签到") : "操作失败");
                    }
                });
            }

            @Override
            public void run() {
                // Only the first tick shows the panel and attaches the check-in listener; later
                // ticks skip this block because isCheck is already true.
                if (!isCheck) {
                    itimeOut = timeOut;
                    mRlCheckIn.setVisibility(View.VISIBLE);
                    isCheck = true;
                    mTvCheckIn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            rollcallAck(true);
                            mRlCheckIn.setVisibility(View.GONE);
                            isCheck = false;
                        }
                    });
                }
                mTvCheckTitle.setText("点名倒计时剩余秒数：" + itimeOut);
                itimeOut--;
                if (itimeOut < 0) {
                    mRlCheckIn.setVisibility(View.GONE);
                    rollcallAck(false);
                    isCheck = false;
                } else {
                    handler.postDelayed(this, 1000);
                }
            }
        });
    }

    @Override
    public void onLottery(int lottery, String nick) {
    }

    /**
     * Created while the activity is constructed on the main thread, so posts run on the UI thread.
     * It carries the join and leave view updates, toasts and the roll-call countdown, and
     * onDestroy clears it.
     */
    Handler handler = new Handler();


    @Override
    public void onFileShare(int i, String msg, String url) {

    }

    @Override
    public void onFileShareDl(int i, String msg, String url) {

    }

    /**
     * Ignores null messages. runOnUiThread runs at once when already on the UI thread and posts
     * otherwise.
     */
    private void toastMsg(final String msg) {
        if (msg != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Unlike toastMsg, this always posts through the handler and has no null check.
     */
    private void showToast(final String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

}
