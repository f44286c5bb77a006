/*
 * Shows the header of a word PK match: the local user's and the opponent's avatar, name, right and
 * wrong counts and progress bar, plus a countdown clock. The constructor inflates the layout,
 * caches the child views, sets every counter to "0" and the clock to "10", then fills in the local
 * user from LoginManager.userInfo. startClock or reStartClock builds a Clock that writes the
 * remaining seconds into the clock text and, when it runs out, calls the FinishClock listener it
 * captured when it was built. Each right or wrong call plays a one-second pulse on its icon and
 * adds one to the matching counter when the pulse ends. Both progress bars always receive the same
 * max and progress.
 */
package activity.wordpk.pkview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.evvivel.nce.R;

import core.module.LoginManager;
import core.module.Tools;
import core.widget.RoundedImageView;

/**
 * 描述 PK头部自定义view 单词个数，正确数，系统用时
 */

public class PKHeadView extends RelativeLayout {
    private Context mContext;
    private View headView;
    private RoundedImageView avatar_my;
    private TextView my_name;
    private ImageView right_iv_my;
    private TextView right_tv_my;
    private ImageView wrong_iv_my;
    private TextView wrong_tv_my;
    private ProgressBar progress_my, progress_pk;
    private RoundedImageView avatar_pk;
    private TextView pk_name;
    private ImageView right_iv_pk;
    private TextView right_tv_pk;
    private ImageView wrong_iv_pk;
    private TextView wrong_tv_pk;
    private TextView clock;
    /**
     * Null until startClock or reStartClock creates a Clock.
     */
    private Clock timeClock;

    public interface FinishClock{
         void clockFinish();
    }
    /**
     * Copied into each Clock when it is built, so setOnFinishClock must come before startClock or
     * reStartClock to take effect for that clock.
     */
    private FinishClock finishClock;

    public void setOnFinishClock(FinishClock finishClock){
       this.finishClock = finishClock;
    }


    public PKHeadView(Context context) {
        this(context, null);
    }

    public PKHeadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PKHeadView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        headView = inflate(context, R.layout.wordpk_head_view, this);
        avatar_my = (RoundedImageView) headView.findViewById(R.id.avatar_my);
        my_name = (TextView) headView.findViewById(R.id.my_name);
        right_iv_my = (ImageView) headView.findViewById(R.id.right_iv_my);
        right_tv_my = (TextView) headView.findViewById(R.id.right_tv_my);
        wrong_iv_my = (ImageView) headView.findViewById(R.id.wrong_iv_my);
        wrong_tv_my = (TextView) headView.findViewById(R.id.wrong_tv_my);
        progress_my = (ProgressBar) headView.findViewById(R.id.progress_my);

        avatar_pk = (RoundedImageView) headView.findViewById(R.id.avatar_pk);
        pk_name = (TextView) headView.findViewById(R.id.pk_name);
        right_iv_pk = (ImageView) headView.findViewById(R.id.right_iv_pk);
        right_tv_pk = (TextView) headView.findViewById(R.id.right_tv_pk);
        wrong_iv_pk = (ImageView) headView.findViewById(R.id.wrong_iv_pk);
        wrong_tv_pk = (TextView) headView.findViewById(R.id.wrong_tv_pk);
        progress_pk = (ProgressBar) headView.findViewById(R.id.progress_pk);

        clock = (TextView) headView.findViewById(R.id.clock);

        // Counters must start as numeric text because each increment parses the current text with
        // Integer.parseInt.
        right_tv_my.setText("0");
        right_tv_pk.setText("0");

        wrong_tv_my.setText("0");
        wrong_tv_pk.setText("0");

        // Shown until the first onTick replaces it.
        clock.setText("10");

        loadMyInfo();
    }

    /**
     * Runs only when the shared userInfo map has entries; the avatar is loaded only when its value
     * is non-null and non-empty, so otherwise the layout's default image stays.
     */
    private void loadMyInfo() {
        if (LoginManager.userInfo.size() > 0) {
            String name = LoginManager.userInfo.get("username");
            String avatarImg = LoginManager.userInfo.get("avatar");
            my_name.setText(name);
            if (null != avatarImg && !"".equals(avatarImg)) {
               Tools.setViewImage(avatar_my,avatarImg);
            }
        }
    }

    /**
     * The name is always set, even to null; the avatar is replaced only for a non-empty value,
     * otherwise the previous image is kept.
     */
    public void loadPkInfo(String userName, String avatar) {
        pk_name.setText(userName);
        if (null != avatar && !"".equals(avatar)) {
            Tools.setViewImage(avatar_pk,avatar);
        }
    }

    /**
     * Inner class so its callbacks can write straight into the outer view's clock text.
     */
    private class Clock extends CountDownTimer {

        private FinishClock finishClock;
        public Clock(long millisInFuture, long countDownInterval,FinishClock finishClock) {
            super(millisInFuture, countDownInterval);
            this.finishClock = finishClock;
        }
        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates to whole seconds, e.g. 9500 ms gives 9 and shows "09",
            // while 12300 ms gives 12 and shows "12".
            long time = millisUntilFinished / 1000;
            // 个位数秒补零显示
            if (millisUntilFinished / 1000 < 10) {
                clock.setText("0" +time);
            } else {
                clock.setText(""+time);
            }
        }

        @Override
        public void onFinish() {
            clock.setText("00");
            // The listener is optional; when none was set, the clock only shows "00".
            if (finishClock!=null){
                finishClock.clockFinish();
            }
        }
    }

    /**
     * Builds a new Clock with the listener registered at this moment and starts it.
     */
    public void startClock(long millisInFuture, long countDownInterval) {
         timeClock = new Clock(millisInFuture, countDownInterval,finishClock);
         timeClock.start();
    }

    public void cancleClock(){
          timeClock.cancel();
    }

    /**
     * When a clock already exists, CountDownTimer.start() runs it again for its original duration,
     * and the arguments passed here are not used; they apply only when no clock exists yet.
     */
    public void reStartClock(long millisInFuture, long countDownInterval){
        if (timeClock!=null){
            timeClock.start();
        }else {
            timeClock = new Clock(millisInFuture, countDownInterval,finishClock);
            timeClock.start();
        }

    }

    /**
     * Pulses the local right icon from scale 1.0 to 1.5 and back over 1000 ms; the counter goes up
     * by one only when the pulse ends, so a call made while a pulse is running still adds exactly
     * one when its own set ends.
     */
    public void setMyRight(){
        ObjectAnimator animator = ObjectAnimator.ofFloat(right_iv_my,"scaleX",new float[]{1.0f,1.5f,1.0f});
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(right_iv_my,"scaleY",new float[]{1.0f,1.5f,1.0f});
        final AnimatorSet set = new AnimatorSet();
        set.play(animator).with(animator1);
        set.setDuration(1000);
        set.setInterpolator(new AccelerateInterpolator());
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                String right =  right_tv_my.getText().toString();
                int m = Integer.parseInt(right)+1;
                right_tv_my.setText(m+"");
                // Listeners are removed before cancel so that the cancel cannot deliver another
                // end callback and count the answer twice.
                set.removeAllListeners();
                set.cancel();
            }
        });
        set.start();
    }

    /**
     * Same pulse-then-increment sequence as setMyRight, applied to the local wrong icon and
     * counter.
     */
    public void setMyWrong(){
        ObjectAnimator animator = ObjectAnimator.ofFloat(wrong_iv_my,"scaleX",new float[]{1.0f,1.5f,1.0f});
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(wrong_iv_my,"scaleY",new float[]{1.0f,1.5f,1.0f});
        final AnimatorSet set = new AnimatorSet();
        set.play(animator).with(animator1);
        set.setDuration(1000);
        set.setInterpolator(new AccelerateInterpolator());
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                String right =  wrong_tv_my.getText().toString();
                int m = Integer.parseInt(right)+1;
                wrong_tv_my.setText(m+"");
                set.removeAllListeners();
                set.cancel();
            }
        });
        set.start();
    }

    /**
     * Only the exact string "0" counts as a wrong answer; any other value, including "1" or null,
     * counts as right.
     */
    public void setPKRightOrWrong(String oponent_right){
        if ("0".equals(oponent_right)){
            setPkWrong();
        }else {
            setPkRight();
        }
    }

    /**
     * Same pulse-then-increment sequence, on the opponent's right icon and counter.
     */
    private void setPkRight(){
        ObjectAnimator animator = ObjectAnimator.ofFloat(right_iv_pk,"scaleX",new float[]{1.0f,1.5f,1.0f});
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(right_iv_pk,"scaleY",new float[]{1.0f,1.5f,1.0f});
        final AnimatorSet set = new AnimatorSet();
        set.play(animator).with(animator1);
        set.setDuration(1000);
        set.setInterpolator(new AccelerateInterpolator());
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                String right =  right_tv_pk.getText().toString();
                int m = Integer.parseInt(right)+1;
                right_tv_pk.setText(m+"");
                set.removeAllListeners();
                set.cancel();
            }
        });
        set.start();
    }

    /**
     * Same pulse-then-increment sequence, on the opponent's wrong icon and counter.
     */
    private void setPkWrong(){
        ObjectAnimator animator = ObjectAnimator.ofFloat(wrong_iv_pk,"scaleX",new float[]{1.0f,1.5f,1.0f});
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(wrong_iv_pk,"scaleY",new float[]{1.0f,1.5f,1.0f});
        final AnimatorSet set = new AnimatorSet();
        set.play(animator).with(animator1);
        set.setDuration(1000);
        set.setInterpolator(new AccelerateInterpolator());
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                String right =  wrong_tv_pk.getText().toString();
                int m = Integer.parseInt(right)+1;
                wrong_tv_pk.setText(m+"");
                set.removeAllListeners();
                set.cancel();
            }
        });
        set.start();
    }

    /**
     * Both bars share one maximum, so they move on the same scale.
     */
    public void setProgressMax(int max){
        progress_my.setMax(max);
        progress_pk.setMax(max);
    }

    /**
     * Sets the same progress on both bars, so they always show equal values.
     */
    public void setProgressGress(int progress){
        progress_my.setProgress(progress);
        progress_pk.setProgress(progress);
    }
}
