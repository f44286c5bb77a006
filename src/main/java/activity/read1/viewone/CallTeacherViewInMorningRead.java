/*
 * Shows a floating plus button that expands into a small menu of three entries: the remark rules,
 * the user's own remarks, and a teacher's remarks. setData must run first, because it stores the
 * host activity and talk_id and wires the plus icon, and the animations and every menu click need
 * that activity. Opening hides the plus icon, shows the dialog and runs plusToAnim, which rotates
 * the icon, plays a frame background and reveals the entries one after another. Closing plays the
 * reverse animations and brings the plus icon back after a delay. The two remark entries send a
 * user who has no auth_code to the login screen instead.
 */
package activity.read1.viewone;

import activity.my.UserLogin;
import activity.read.MyMorningReadCommentWithTeacher;
import activity.read.ReadRemarkRule;
import activity.read.TeacherRemark;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.evvivel.nce.R;

import core.container.AllActivity;
import core.module.LoginManager;

public class CallTeacherViewInMorningRead extends RelativeLayout implements View.OnClickListener{
	private final ImageView plus_icon_iv;
	private final RelativeLayout read_detail_remark_dlg;
	private final ImageView read_plus_icon_iv;
	private final RelativeLayout plus_rl;
	private final ImageView my_remark_iv;
	private final ImageView teacher_remark_iv;
	private final ImageView remark_rule_iv;
	private final LinearLayout my_remark_ll;
	private final LinearLayout teacher_remark_ll;
	private final LinearLayout remark_rule_ll;
	
	private AllActivity mAct;
	private final View view;
	/**
	 * Assigned only in plusToAnim, and the plus_rl click stops it, so the dialog must have been
	 * opened through plusToAnim before plus_rl is tapped.
	 */
	private AnimationDrawable animPlusToBg;
	private AnimationDrawable animPlusToBg2;
	private String auth;
	private String talk_id;
	
	public CallTeacherViewInMorningRead(Context context, AttributeSet attrs) {
		super(context, attrs);
        // Inflating with this as root attaches the layout and returns this widget itself, so hide
        // and show toggle the whole widget.
        view = View.inflate(context, R.layout.callteacherviewinmorningread, this);
        plus_icon_iv = (ImageView) findViewById(R.id.plus_icon_iv);
        read_detail_remark_dlg = (RelativeLayout) findViewById(R.id.read_detail_remark_dlg);
        read_plus_icon_iv = (ImageView) findViewById(R.id.read_plus_icon_iv);
        plus_rl = (RelativeLayout) findViewById(R.id.plus_rl);
        plus_rl.setOnClickListener(this);
        
        // Each entry registers both its icon and its row, so a tap on either one reaches the same
        // case in onClick.
        remark_rule_iv = (ImageView) findViewById(R.id.remark_rule_iv);
        remark_rule_iv.setOnClickListener(this);
        remark_rule_ll = (LinearLayout) findViewById(R.id.remark_rule_ll);
        remark_rule_ll.setOnClickListener(this);
        teacher_remark_iv = (ImageView) findViewById(R.id.teacher_remark_iv);
        teacher_remark_iv.setOnClickListener(this);
        teacher_remark_ll = (LinearLayout) findViewById(R.id.teacher_remark_ll);
        teacher_remark_ll.setOnClickListener(this);
        my_remark_iv = (ImageView) findViewById(R.id.my_remark_iv);
        my_remark_iv.setOnClickListener(this);
        my_remark_ll = (LinearLayout) findViewById(R.id.my_remark_ll);
        my_remark_ll.setOnClickListener(this);
    }
	
	public void hide(){
		view.setVisibility(View.GONE);
	}
	public void show(){
		view.setVisibility(View.VISIBLE);
	}
	
	public void setData(AllActivity act,String talk_id) {
	    this.mAct = act;
	    this.talk_id = talk_id;
	    plus_icon_iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				read_detail_remark_dlg.setVisibility(View.VISIBLE);
				plus_icon_iv.setVisibility(View.GONE);
				plusToAnim();
			}
		});
	}
	
	/**
	 * Opens the menu at once, the same way a tap on the plus icon does; setData must have run,
	 * since plusToAnim loads its animation with mAct.
	 */
	public void showFirst(){
		read_detail_remark_dlg.setVisibility(View.VISIBLE);
		plus_icon_iv.setVisibility(View.GONE);
		plusToAnim();
	}
	
	/**
	 * Affects only the collapsed plus icon; an open dialog stays as it is.
	 */
	public void setVisible(boolean isShow){
		if(isShow){
			plus_icon_iv.setVisibility(View.VISIBLE);
		}else{
			plus_icon_iv.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onClick(View v) {
		Intent intent;
		Intent intentL;
		switch(v.getId()){
		case R.id.plus_rl:
			// Stops the opening frame animation before the closing one replaces the plus_rl
			// background.
			animPlusToBg.stop();
			xToplusAnim();
			// Waits 650 ms before hiding the dialog, so the closing animations started just above
			// can play while it is still visible.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					read_detail_remark_dlg.setVisibility(View.GONE);
					plus_icon_iv.setVisibility(View.VISIBLE);
				}
			}, 650);
			break;
		case R.id.remark_rule_iv:
		case R.id.remark_rule_ll:
			intent = new Intent(mAct, ReadRemarkRule.class);
			mAct.startActivity(intent);
			read_detail_remark_dlg.setVisibility(View.GONE);
			plus_icon_iv.setVisibility(View.VISIBLE);
			break;
		case R.id.my_remark_iv:
		case R.id.my_remark_ll:
			// A missing auth_code means the user is not logged in, so the login screen opens and
			// the menu stays open; otherwise the remarks screen opens and the menu collapses back
			// to the plus icon.
			auth = LoginManager.userInfo.get("auth_code");
			if(auth == null){
				intentL = new Intent(mAct, UserLogin.class);
				mAct.startActivity(intentL);
			}else{
				intent = new Intent(mAct, MyMorningReadCommentWithTeacher.class);
				mAct.startActivity(intent);
				read_detail_remark_dlg.setVisibility(View.GONE);
				plus_icon_iv.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.teacher_remark_iv:
		case R.id.teacher_remark_ll:
			auth = LoginManager.userInfo.get("auth_code");
			if(auth == null){
				intentL = new Intent(mAct, UserLogin.class);
				mAct.startActivity(intentL);
			}else{
				intent = new Intent(mAct, TeacherRemark.class);
				// The teacher remarks screen receives the talk_id that was given to setData.
				intent.putExtra("talk_id", talk_id);
				mAct.startActivity(intent);
				read_detail_remark_dlg.setVisibility(View.GONE);
				plus_icon_iv.setVisibility(View.VISIBLE);
			}
			break;
		}
	}
	
	private void plusToAnim() {
    	Animation plusToAnim = AnimationUtils.loadAnimation(mAct, R.anim.read_plus_btn_rot_anim); 
    	// Keeps the icon at the end state of its rotation once the animation finishes.
    	plusToAnim.setFillAfter(true);
    	read_plus_icon_iv.startAnimation(plusToAnim);
    	
    	plus_rl.setBackgroundResource(R.drawable.read_plus_bg_fream_anim);
    	animPlusToBg = (AnimationDrawable)plus_rl.getBackground();
    	animPlusToBg.start();
    	
    	// All entries are hidden first, so the delayed posts below can bring them in as a
    	// sequence.
    	remark_rule_iv.setVisibility(View.GONE);
    	remark_rule_ll.setVisibility(View.GONE);
    	my_remark_iv.setVisibility(View.GONE);
    	my_remark_ll.setVisibility(View.GONE);
    	teacher_remark_iv.setVisibility(View.GONE);
    	teacher_remark_ll.setVisibility(View.GONE);

    	// reveal the menu entries one after another
    	new Handler().postDelayed(new Runnable() {
			public void run() {
				remark_rule_iv.setVisibility(View.VISIBLE);
		    	remark_rule_ll.setVisibility(View.VISIBLE);
			}
		}, 100);
    	// The rule entries appear at 100 ms, the user's own remarks at 200 ms and the teacher
    	// remarks at 300 ms after opening.
    	new Handler().postDelayed(new Runnable() {
			public void run() {
				my_remark_iv.setVisibility(View.VISIBLE);
		    	my_remark_ll.setVisibility(View.VISIBLE);
			}
		}, 200);
    	new Handler().postDelayed(new Runnable() {
			public void run() {
				teacher_remark_iv.setVisibility(View.VISIBLE);
		    	teacher_remark_ll.setVisibility(View.VISIBLE);
			}
		}, 300);
    }
	
	 private void xToplusAnim() {
    	// Plays the closing pair: the reverse rotation, kept at its end state, and the second
    	// frame background on plus_rl.
    	Animation plusToAnim = AnimationUtils.loadAnimation(mAct, R.anim.read_plus_btn_rot_anim2);
    	plusToAnim.setFillAfter(true);
    	read_plus_icon_iv.startAnimation(plusToAnim);
    	
    	plus_rl.setBackgroundResource(R.drawable.read_plus_bg_fream_anim2);
    	animPlusToBg2 = (AnimationDrawable)plus_rl.getBackground();
    	animPlusToBg2.start();
   }
}
