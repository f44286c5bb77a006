/*
 * A drop-down filter panel over a dimmed backdrop, offering three choices: all replies, teacher
 * reviews only, and the user's own replies. The "mine" choice works only when
 * LoginManager.userInfo holds a non-empty "auth_code". show() makes the widget visible, slides the
 * panel down and fades the backdrop in. hide() runs the reverse animation and sets the widget to
 * GONE when it finishes. The selectItem index (0 all, 1 teacher, 2 mine) is set by clicks and read
 * by show() and setSelect() to decide which label gets the highlight colour. Each choice notifies
 * the registered OnItemSelect and then closes the panel.
 */
package activity.read1;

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

public class StudentReplyViewSelectStype1 extends RelativeLayout implements View.OnClickListener {

	/**
	 * Root returned by View.inflate with this as parent, which is this widget itself, so hiding it
	 * hides the whole panel.
	 */
	private final View view;
	/**
	 * Dimmed backdrop behind the panel; tapping it closes the panel without changing the
	 * selection.
	 */
	private final RelativeLayout alpha;
	private final LinearLayout layout;
	private final RelativeLayout all, mine, teacher;
	private final TextView allTv, tea_tv, mine_tv;
	/**
	 * Refreshed from the auth code on show() and setSelect(); onClick uses it to gate the "mine"
	 * choice and grey its label.
	 */
	private boolean isLogin;
	private OnItemSelect select;
	/**
	 * 0 all, 1 teacher, 2 mine, as assigned in onClick; it survives hide() so the next show() can
	 * restore the highlight.
	 */
	private int selectItem = 0;
	/**
	 * Set before each animation starts; the hide animation's end listener reads it, so a show()
	 * during a running hide keeps the widget visible.
	 */
	public boolean isShow;
	/**
	 * Slide distance in pixels: the panel starts at translationY -dimen when opening and returns
	 * there when closing.
	 */
	private int dimen;

	public StudentReplyViewSelectStype1(Context context, AttributeSet attrs) {
		super(context, attrs);
		view = View.inflate(context, R.layout.studentreplyviewselectstypeview1, StudentReplyViewSelectStype1.this);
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
		view.setVisibility(GONE);
		isShow = false;
		// An UNSPECIFIED spec lets the panel report its natural height before any layout pass has
		// run.
		int w = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int h = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		layout.measure(w, h);
		dimen = layout.getMeasuredHeight();
		// If measuring gives 0, a fixed dimension from resources is used so the slide still has a
		// distance.
		if (dimen == 0) {
			dimen = Tools.getDimen(context, R.dimen.dp_90);
		}
		// Starts with "all" highlighted, matching selectItem 0.
		allTv.setTextColor(getResources().getColor(R.color.app_common_titlebar));
	}

	public void setOnClick(OnItemSelect select) {
		this.select = select;
	}

	/**
	 * Resets a teacher (1) or mine (2) selection back to "all" (0) and re-greys "mine" when logged
	 * out; with selectItem already 0 it does nothing.
	 */
	public void setSelect() {
		if (selectItem == 1) {
			mine_tv.setTextColor(Color.BLACK);
			allTv.setTextColor(Color.parseColor("#22D3B6"));
			tea_tv.setTextColor(Color.BLACK);
			String auth_code = LoginManager.userInfo.get("auth_code");
			if (auth_code == null || "".equals(auth_code)) {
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
			String auth_code = LoginManager.userInfo.get("auth_code");
			if (auth_code == null || "".equals(auth_code)) {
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
	 * isShow must be false before the animation ends, or the end listener leaves the widget
	 * visible.
	 */
	public void hide() {
		isShow = false;
		showHideAnimation();
	}

	public void show() {
		isShow = true;
		// Visibility is set first so the slide-in is actually drawn.
		view.setVisibility(VISIBLE);
		showAnimation();
		// Login state is read again on every show, so logging in or out between openings changes
		// whether "mine" is greyed.
		String auth_code = LoginManager.userInfo.get("auth_code");
		if (auth_code == null || "".equals(auth_code)) {
			isLogin = false;
			mine_tv.setTextColor(Color.GRAY);
		} else {
			isLogin = true;
			mine_tv.setTextColor(Color.BLACK);
		}
		// Restores the highlight for the stored choice; for example selectItem 1 highlights the
		// teacher label and shows all in black.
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
			mine_tv.setTextColor(getResources().getColor(R.color.app_common_titlebar));
			allTv.setTextColor(Color.BLACK);
			tea_tv.setTextColor(Color.BLACK);
		}
	}

	private void showAnimation() {
		// Panel moves from -dimen to 0 while the backdrop alpha goes 0 to 1, both over 300 ms with
		// deceleration.
		ObjectAnimator animator = ObjectAnimator.ofFloat(layout, "translationY", -dimen, 0);
		ObjectAnimator alphaAnimation = ObjectAnimator.ofFloat(alpha, "alpha", 0, 1);
		final AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.play(animator).with(alphaAnimation);
		animatorSet.setDuration(300);
		animatorSet.setInterpolator(new DecelerateInterpolator());
		animator.addListener(new Animator.AnimatorListener() {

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
		alphaAnimation.addListener(new Animator.AnimatorListener() {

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
		// Reverse of showAnimation: panel back to -dimen and backdrop to alpha 0, accelerating
		// out.
		ObjectAnimator animator = ObjectAnimator.ofFloat(layout, "translationY", 0, -dimen);
		ObjectAnimator alphaAnimation = ObjectAnimator.ofFloat(alpha, "alpha", 1, 0);
		final AnimatorSet animatorSet = new AnimatorSet();

		animatorSet.setDuration(300);
		animatorSet.play(animator).with(alphaAnimation);
		animatorSet.setInterpolator(new AccelerateInterpolator());
		animator.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// Only hides if no show() arrived meanwhile; otherwise the just-reopened panel
				// would disappear.
				if (!isShow) {
					view.setVisibility(GONE);
				}
				animation.cancel();
				animatorSet.cancel();
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}

		});
		alphaAnimation.addListener(new Animator.AnimatorListener() {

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

	@Override
	public void onClick(View v) {

		// Each option updates selectItem and the label colours, passes a fixed label string to the
		// listener, then calls hide().
		switch (v.getId()) {
			case R.id.teacher:
				selectItem = 1;
				tea_tv.setTextColor(getResources().getColor(R.color.app_common_titlebar));
				allTv.setTextColor(Color.BLACK);
				// "mine" stays grey for a logged-out user so it still looks unavailable.
				if (isLogin) {
					mine_tv.setTextColor(Color.BLACK);
				} else {
					mine_tv.setTextColor(Color.GRAY);
				}
				if (select != null) {
					select.teacherClick("只看点评");
				}
				hide();
				break;
			case R.id.all:
				selectItem = 0;
				allTv.setTextColor(getResources().getColor(R.color.app_common_titlebar));
				if (isLogin) {
					mine_tv.setTextColor(Color.BLACK);
					tea_tv.setTextColor(Color.BLACK);
				}
				if (select != null) {
					select.allClick("全部回复");
				}
				hide();
				break;
			case R.id.alpha:
				if (select != null) {
					select.hideClick();
				}
				hide();
				break;
			case R.id.mine:
				// Logged out: a toast is shown, selectItem is kept and the panel stays open.
				if (isLogin) {
					selectItem = 2;
					mine_tv.setTextColor(getResources().getColor(R.color.app_common_titlebar));
					allTv.setTextColor(Color.BLACK);
					tea_tv.setTextColor(Color.BLACK);
					if (select != null) {
						select.mineClick("只看自己");
					}
					hide();
				} else {
					Toast.makeText(getContext(), "登录后可见", Toast.LENGTH_SHORT).show();
					mine_tv.setTextColor(Color.GRAY);
				}
					break;

			default:
				break;

		}

	}

	/**
	 * Callbacks for the three choices, each given its label text, plus hideClick for a backdrop
	 * tap.
	 */
	public interface OnItemSelect {
		public void allClick(String all);
		public void teacherClick(String teacher);
		public void mineClick(String mine);
		public void hideClick();
	}

}
