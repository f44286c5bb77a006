/*
 * Plays the countdown before a PK match starts: one image pulses three times, scaling from 1.0 to
 * 1.5 and fading from 1.0 to 0.5 over one second. start() increases the round counter and runs the
 * shared animator set; when the set ends, its listener posts doSomeThing's work to the handler.
 * After the first round that work switches to the pk_ready_countdown_time2 image, after the second
 * to the pk_ready_countdown_time1 image, and each time it resets the image and calls start()
 * again. After the third round it hides the view, stops the set and calls the ReadyViewGone
 * listener. Callers invoke start() once, and the chain of rounds runs from there.
 */
package activity.wordpk.pkview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.evvivel.nce.R;

/**
 * 描述  pk开始前 倒计时闪图
 */

public class PKReadyView extends RelativeLayout {
    private Context mContext;
    private View view;
    private ImageView ready_iv;
    /**
     * Number of rounds started so far; it takes the values 1 to 3 during the countdown.
     */
    private int time = 0;
    private Handler handler;
    /**
     * Built once in the constructor and reused for each of the three rounds.
     */
    private AnimatorSet animatorSet;
    private ReadyViewGone readyViewGone;

    public interface ReadyViewGone{
        void gone();
    }

    public void setOnReadyViewGoneListener(ReadyViewGone readyViewGone){
        this.readyViewGone = readyViewGone;
    }

    public PKReadyView(Context context) {
        this(context, null);
    }

    public PKReadyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PKReadyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        view = inflate(context, R.layout.wordpk_ready_view, this);
        // Created on the constructing thread, so the posted round changes run on that thread's
        // looper.
        handler = new Handler();
        ready_iv = (ImageView)view.findViewById(R.id.ready_iv);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(ready_iv,"scaleX",new float[]{1.0f,1.5f});
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(ready_iv,"scaleY",new float[]{1.0f,1.5f});
        ObjectAnimator alpha = ObjectAnimator.ofFloat(ready_iv,"alpha",new float[]{1.0f,0.5f});
        animatorSet = new AnimatorSet();
        animatorSet.play(scaleX).with(scaleY).with(alpha);
        animatorSet.setDuration(1000);
        animatorSet.setInterpolator(new AccelerateInterpolator());
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                doSomeThing();
            }
        });

    }

    /**
     * Counts the round before starting it, so doSomeThing sees 1 after the first pulse ends.
     */
    public void start(){
        time++;
        animatorSet.start();
    }

    // 每轮动画结束后切换下一张倒计时图，第三轮结束后隐藏并回调
    private void doSomeThing(){
        // The next round is queued on the handler rather than started from inside the animator's
        // end callback.
        handler.post(new Runnable() {
            @Override
            public void run() {
                switch (time){
                    case 1:
                        ready_iv.setImageResource(R.drawable.pk_ready_countdown_time2);
                        break;
                    case 2:
                        ready_iv.setImageResource(R.drawable.pk_ready_countdown_time1);
                        break;
                    case 3:
                        view.setVisibility(GONE);
                        // Stopping the set and dropping its listener keep any further end callback
                        // from calling doSomeThing again.
                        animatorSet.cancel();
                        animatorSet.removeAllListeners();
                        handler.removeCallbacksAndMessages(null);
                        // The listener is optional; without one the view only hides itself.
                        if (readyViewGone!=null){
                            readyViewGone.gone();
                        }
                        return;
                }
                // Puts the image back at full size and opacity before the next round begins.
                ready_iv.setAlpha(1.0f);
                ready_iv.setScaleX(1.0f);
                ready_iv.setScaleY(1.0f);
                start();
            }
        });
    }

}
