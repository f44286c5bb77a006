/*
 * A filter panel that slides a list of three options (all, teacher, mine) up over a dimmed
 * backdrop and reports taps to an OnItemSelect listener. The shared state is selectItem (0 all, 1
 * teacher, 2 mine) and the isLogin flag. show(), setSelect() and onClick() repaint the three
 * labels from that state, giving the chosen label the title-bar color. The mine option works only
 * while LoginManager holds a non-empty auth_code. Every tap except mine while logged out ends in
 * hide().
 */
package activity.collect.videoview;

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

public class SelectTypeForReadCollectList extends RelativeLayout implements
        View.OnClickListener {
    /**
     * The layout is inflated into this view, so view is this layout itself and changing its
     * visibility shows or hides the whole panel.
     */
    private final View view;
    private final RelativeLayout alpha;
    private final LinearLayout layout;
    private final RelativeLayout all, mine, teacher;
    private final TextView allTv, tea_tv, mine_tv;
    private OnItemSelect select;
    /**
     * Public flag for callers. The hide animation reads it when it ends, so a show() that arrives
     * during hiding keeps the panel visible.
     */
    public boolean isShow;
    /**
     * Distance in pixels that the option list slides in and out. It is measured once in the
     * constructor.
     */
    private int dimen;
    /**
     * 0 = all, 1 = teacher, 2 = mine. It starts on all, which matches the label color set at the
     * end of the constructor.
     */
    private int selectItem = 0;
    /**
     * Refreshed from auth_code by show() and setSelect(). onClick reads it, so it stays false
     * until one of those runs.
     */
    private boolean isLogin;

    public SelectTypeForReadCollectList(Context context) {
        this(context, null);
    }

    public SelectTypeForReadCollectList(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelectTypeForReadCollectList(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        view = View.inflate(context, R.layout.select_type_for_read_collect, this);

        alpha = (RelativeLayout) findViewById(R.id.alpha);
        layout = (LinearLayout) findViewById(R.id.linearlayout);
        all = (RelativeLayout) findViewById(R.id.all);
        mine = (RelativeLayout) findViewById(R.id.mine);
        teacher = (RelativeLayout) findViewById(R.id.teacher);
        allTv = (TextView) findViewById(R.id.all_tv);
        tea_tv = (TextView) findViewById(R.id.tea_tv);
        mine_tv = (TextView) findViewById(R.id.mine_tv);

        all.setOnClickListener(this);
        mine.setOnClickListener(this);
        teacher.setOnClickListener(this);
        alpha.setOnClickListener(this);
        view.setVisibility(View.GONE);
        isShow = false;
        // UNSPECIFIED specs give the list's natural height before any layout pass. If that height
        // is 0, a 120dp resource is used so the slide still covers a visible distance.
        int widthMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        layout.measure(widthMeasureSpec, heightMeasureSpec);
        dimen = layout.getMeasuredHeight();

        if (dimen == 0) {
            dimen = Tools.getDimen(context, R.dimen.dp_120);
        }
        allTv.setTextColor(getResources().getColor(R.color.app_common_titlebar));//默认选择全部
    }

    public void setOnClick(OnItemSelect select) {
        this.select = select;
    }

    /**
     * Resets the selection to all when teacher (1) or mine (2) is chosen, repainting the labels
     * and re-reading login state. When all is already selected it changes nothing. The mine label
     * ends gray when auth_code is null or empty, and black otherwise.
     */
    public void setSelect() {
        if (selectItem == 1) {
            mine_tv.setTextColor(Color.BLACK);
            allTv.setTextColor(getResources().getColor(R.color.app_common_titlebar));
            tea_tv.setTextColor(Color.BLACK);
            String code = LoginManager.userInfo.get("auth_code");
            if (code == null || "".equals(code)) {
                isLogin = false;
                mine_tv.setTextColor(Color.GRAY);
            } else {
                isLogin = true;
                mine_tv.setTextColor(Color.BLACK);
            }

            selectItem = 0;
        } else if (selectItem == 2) {
            tea_tv.setTextColor(Color.BLACK);
            allTv.setTextColor(getResources().getColor(R.color.app_common_titlebar));
            mine_tv.setTextColor(Color.BLACK);
            String code = LoginManager.userInfo.get("auth_code");

            if (code == null || "".equals(code)) {
                isLogin = false;
                mine_tv.setTextColor(Color.GRAY);
            } else {
                isLogin = true;
                mine_tv.setTextColor(Color.BLACK);
            }
            selectItem = 0;
        }
    }


    /**
     * Clears isShow before animating, so the animation's end listener knows it may set the view
     * GONE.
     */
    public void hide() {
        isShow = false;
        showHideAnimation();
    }

    public void show() {
        isShow = true;
        // The view becomes visible before the animation starts, because the slide and fade would
        // otherwise run on a GONE view.
        view.setVisibility(View.VISIBLE);
        showAnimation();

        String code = LoginManager.userInfo.get("auth_code");//每次显示时重新判断登录状态

        if (code == null || "".equals(code)) {
            isLogin = false;
            mine_tv.setTextColor(Color.GRAY);
        } else {
            isLogin = true;
            mine_tv.setTextColor(Color.BLACK);
        }

        // Repaints the labels from selectItem. The chosen label gets the title-bar color, and mine
        // is gray while logged out unless it is the selected item.
        if (selectItem == 0) {
            allTv.setTextColor(getResources().getColor(R.color.app_common_titlebar));
            tea_tv.setTextColor(Color.BLACK);

            if (isLogin) {
                mine_tv.setTextColor(Color.BLACK);
            } else {
                mine_tv.setTextColor(Color.GRAY);
            }
        } else if (selectItem == 1) {
            if (isLogin) {
                mine_tv.setTextColor(Color.BLACK);
            } else {
                mine_tv.setTextColor(Color.GRAY);
            }
            allTv.setTextColor(Color.BLACK);
            tea_tv.setTextColor(getResources().getColor(R.color.app_common_titlebar));
        } else {
            // selectItem 2 is set only by a logged-in tap on mine, so this label takes the
            // highlight color over the login-based color set above.
            mine_tv.setTextColor(getResources().getColor(R.color.app_common_titlebar));
            allTv.setTextColor(Color.BLACK);
            tea_tv.setTextColor(Color.BLACK);
        }
    }

    private void showAnimation() {
        // Moves the list from dimen pixels below its resting place to 0 while fading the backdrop
        // from transparent to opaque, together over 300 ms with a decelerating curve.
        ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(layout, "translationY", dimen, 0);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(alpha, "alpha", 0, 1);
        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(translateAnimator).with(alphaAnimator);
        animatorSet.setDuration(300);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        translateAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animation.cancel();
                animatorSet.cancel();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });

        alphaAnimator.addListener(new Animator.AnimatorListener() {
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
        animatorSet.start();
    }

    private void showHideAnimation() {
        // Reverses showAnimation: the list moves down by dimen and the backdrop fades out over 300
        // ms with an accelerating curve.
        ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(layout, "translationY", 0, dimen);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(alpha, "alpha", 1, 0);

        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(300);
        animatorSet.play(translateAnimator).with(alphaAnimator);
        animatorSet.setInterpolator(new AccelerateInterpolator());
        translateAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Sets GONE only if no show() came in during the 300 ms. Otherwise a panel
                // reopened mid-hide would vanish as this animation finished.
                if (!isShow) {
                    view.setVisibility(View.GONE);
                }

                animation.cancel();
                animatorSet.cancel();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });

        alphaAnimator.addListener(new Animator.AnimatorListener() {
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

        animatorSet.start();
    }


    /**
     * The three option callbacks receive a fixed label string for the chosen option. hideClick
     * fires only when the backdrop is tapped.
     */
    public interface OnItemSelect {
        void allClick(String str);

        void teacherClick(String str);

        void mineClick(String str);

        void hideClick();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.all:
                selectItem = 0;
                allTv.setTextColor(getResources().getColor(R.color.app_common_titlebar));
                if (isLogin) {
                    mine_tv.setTextColor(Color.BLACK);
                    tea_tv.setTextColor(Color.BLACK);
                }
                // The listener is optional. Without one, the panel still updates its labels and
                // hides.
                if (select != null)
                    select.allClick("按热门");
                hide();
                break;
            case R.id.mine:
                // Mine needs login. When logged out, a toast is shown, selectItem is left
                // unchanged and the panel stays open.
                if (isLogin) {
                    selectItem = 2;
                    mine_tv.setTextColor(getResources().getColor(R.color.app_common_titlebar));
                    allTv.setTextColor(Color.BLACK);
                    tea_tv.setTextColor(Color.BLACK);
                    if (select != null)
                        select.mineClick("我的作品");
                    hide();
                } else {
                    Toast.makeText(getContext(), "登录后可见", Toast.LENGTH_SHORT).show();
                    mine_tv.setTextColor(Color.GRAY);
                }
                break;
            case R.id.teacher:
                selectItem = 1;
                tea_tv.setTextColor(getResources().getColor(R.color.app_common_titlebar));
                allTv.setTextColor(Color.BLACK);
                if (isLogin) {
                    mine_tv.setTextColor(Color.BLACK);
                } else {
                    mine_tv.setTextColor(Color.GRAY);
                }
                if (select != null)
                    select.teacherClick("按最新");

                hide();
                break;
            // A tap on the dimmed backdrop closes the panel and leaves the selection as it was.
            case R.id.alpha:
                if (select != null)
                    select.hideClick();
                hide();
                break;
        }
    }
}
