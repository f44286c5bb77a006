/*
 * Drop-down selector with three choices, all, mine and teacher, over a dimmed backdrop. show makes
 * the view visible, slides the panel down from -dimen and fades the backdrop in, and hide runs the
 * reverse and sets the view GONE at the end. Taps report to the OnItemSelect listener and close
 * the panel. selectItem (0 all, 1 mine) and isLogin decide which label is highlighted. The mine
 * choice needs a non-empty auth_code, which is read from LoginManager only in show, so isLogin
 * reflects the last show.
 */
package activity.read1.viewone;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.evvivel.nce.R;

import core.module.LoginManager;
import core.module.Tools;

public class StudentReplyViewSelectStype extends RelativeLayout implements
        View.OnClickListener {
    private final RelativeLayout teacher;
    private final RelativeLayout all;
    private final RelativeLayout mine;
    private final TextView mine_tv;
    private final TextView allTv;
    private final View view;
    private final RelativeLayout alpha;
    private final LinearLayout layout;
    /**
     * Slide distance in pixels. It is the panel's height measured with unspecified specs, or dp_90
     * when that measurement gives 0.
     */
    private int dimen;
    /**
     * True between show and hide. The hide animation reads it when it ends.
     */
    public boolean isShow;
    private OnItemSelect select;
    /**
     * 0 when all is selected and 1 when mine is. Teacher does not change it.
     */
    private int selectItem = 0;
    private boolean isLogin;

    public StudentReplyViewSelectStype(Context context, AttributeSet attrs) {
        super(context, attrs);
        view = inflate(context, R.layout.studentreplyviewselectstypeview, this);
        alpha = (RelativeLayout) findViewById(R.id.alpha);
        layout = (LinearLayout) findViewById(R.id.linearlayout);
        all = (RelativeLayout) findViewById(R.id.all);
        mine = (RelativeLayout) findViewById(R.id.mine);
        teacher = (RelativeLayout) findViewById(R.id.teacher);
        allTv = (TextView) findViewById(R.id.all_tv);
        mine_tv = (TextView) findViewById(R.id.mine_tv);
        all.setOnClickListener(this);
        mine.setOnClickListener(this);
        teacher.setOnClickListener(this);
        alpha.setOnClickListener(this);
        // Starts hidden until show makes it visible.
        view.setVisibility(View.GONE);
        isShow = false;
        // Measuring here, before any layout pass, gives the panel's natural height for the slide.
        int w = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int h = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        layout.measure(w, h);
        dimen = layout.getMeasuredHeight();
        if (dimen == 0)
            dimen = Tools.getDimen(context, R.dimen.dp_90);
        allTv.setTextColor(getResources().getColor(
                R.color.app_common_titlebar));
    }

    /**
     * Only one listener is kept, and a later call replaces it.
     */
    public void setOnClick(OnItemSelect select) {
        this.select = select;
    }

    /**
     * Returns the highlight to all when mine was selected, without notifying the listener.
     * Otherwise it does nothing.
     */
    public void setSelect() {
        if (selectItem == 1) {
            mine_tv.setTextColor(0xff000000);
            allTv.setTextColor(Color.parseColor("#22D3B6"));
            selectItem = 0;
        }
    }

    public void hide() {
        isShow = false;
        showHideAnimation();
    }

    public void show() {
        isShow = true;
        view.setVisibility(View.VISIBLE);
        showAnimation();
        String auth_code = (String) LoginManager.userInfo
                .get("auth_code");
        // A null or empty auth code counts as logged out and greys the mine label.
        if (auth_code == null || "".equals(auth_code)) {
            isLogin = false;
            mine_tv.setTextColor(0xFF888888);
        } else {
            isLogin = true;
            mine_tv.setTextColor(0xff000000);
        }
        if (selectItem == 0) {
            allTv.setTextColor(getResources().getColor(
                    R.color.app_common_titlebar));
            if (isLogin) {
                mine_tv.setTextColor(0xff000000);
            } else {
                mine_tv.setTextColor(0xFF888888);
            }
        } else if (selectItem == 1) {
            if (isLogin)
                mine_tv.setTextColor(getResources().getColor(
                        R.color.app_common_titlebar));
            allTv.setTextColor(0xff000000);
        }
    }

    /**
     * Slides the panel in and fades the backdrop from 0 to 1 together over 300 ms with a
     * decelerating curve.
     */
    private void showAnimation() {
        ObjectAnimator ani = ObjectAnimator.ofFloat(layout, "translationY",
                new float[] {-dimen, 0});
        ObjectAnimator alpha1 = ObjectAnimator.ofFloat(alpha, "alpha",
                new float[] {0, 1f});
        final AnimatorSet set = new AnimatorSet();
        set.play(ani).with(alpha1);
        set.setDuration(300);

        set.setInterpolator(new DecelerateInterpolator());
        ani.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Each listener cancels its animator when it ends, and the translation listener
                // also cancels the whole set.
                animation.cancel();
                set.cancel();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });
        alpha1.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animation.cancel();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });
        set.start();
    }

    // 隐藏特效
    private void showHideAnimation() {
        // Runs the show animations in reverse over 300 ms with an accelerating curve.
        ObjectAnimator ani = ObjectAnimator.ofFloat(layout, "translationY",
                new float[] {0, -dimen});
        ObjectAnimator alpha1 = ObjectAnimator.ofFloat(alpha, "alpha",
                new float[] {1, 0f});
        final AnimatorSet set = new AnimatorSet();
        set.setDuration(300);
        set.play(ani).with(alpha1);
        set.setInterpolator(new AccelerateInterpolator());
        ani.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Checked at the end so that a show called during the hide animation keeps the
                // view visible.
                if (!isShow)
                    StudentReplyViewSelectStype.this.view
                            .setVisibility(View.GONE);
                animation.cancel();
                set.cancel();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });
        alpha1.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animation.cancel();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });
        set.start();
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.all:
                selectItem = 0;
                allTv.setTextColor(getResources().getColor(
                        R.color.app_common_titlebar));
                if (isLogin)
                    mine_tv.setTextColor(0xff000000);
                if (select != null)
                    select.allClick("全部回复");
                hide();
                break;
            case R.id.mine:
                // When logged out, the tap only shows a toast, and the selection, colours and
                // panel stay as they were.
                if (isLogin) {
                    selectItem = 1;
                    mine_tv.setTextColor(getResources().getColor(
                            R.color.app_common_titlebar));
                    allTv.setTextColor(0xff000000);
                    if (select != null)
                        select.mineClick("我的回复");
                    hide();
                } else {
                    Toast.makeText(getContext(), "登录后可见", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.teacher:
                // Teacher only notifies the listener and hides. selectItem and the label colours
                // keep their previous values.
                if (select != null)
                    select.teacherClick("老师回复");
                hide();
                break;
            case R.id.alpha:
                // Tapping the backdrop reports hideClick and closes the panel.
                if (select != null)
                    select.hideClick();
                hide();
                break;
            default:
                break;
        }
    }

    /**
     * Callbacks from onClick. The first three receive a fixed label string for the chosen item.
     */
    public interface OnItemSelect {
        void allClick(String paramString);

        void mineClick(String paramString);

        void teacherClick(String paramString);

        void hideClick();
    }
}
