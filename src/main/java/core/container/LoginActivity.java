/*
 * Base for screens in the login, registration and binding flow. On each resume it finishes itself
 * when Main.colse_level, its own level and the static flags below meet one of four conditions;
 * otherwise it resets colse_level to 1000. It also offers a helper that makes a view place a phone
 * call, and 90-second countdowns for verification-code buttons, which onDestroy cancels.
 */
package core.container;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

import cn.evvivel.Main;
import cn.evvivel.nce.R;

import core.module.LoginManager;
import core.module.Tools;

public class LoginActivity extends AllActivity {

	/**
	 * These statics are shared by all instances, so a flag set on one screen is read by the others
	 * when they resume.
	 */
	public static int isChoice;
	
	//用户绑定成功，则关闭
	public static  boolean bindSuccess=false;
	
	public static String isBind="0";
	
	public static  boolean isFind=false;
	
	public static  boolean isUserFind=false;
	
	public static boolean isRegister=false;
	
	private final List<TimeCount> timers = new ArrayList<TimeCount>();
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		// 关闭还是打开
		if (Main.colse_level >= level && LoginManager.userIsLogin&&isUserFind) {
			finish();
			System.out.println("对不起被我关闭了");
		}else if (Main.colse_level <= level&&isFind&&isUserFind) {
			finish();
			System.out.println("对不起第二次被我干掉了");	
		} else if (Main.colse_level ==level&&LoginManager.userIsLogin&&bindSuccess) {
			finish();
			System.out.println("这次是被我干掉的");	
		} 
		else if (Main.colse_level ==level&&LoginManager.userIsLogin&&isRegister) {
			finish();	
	   
		}else {
			// With 1000 the >= test holds for any level below 1000, and the <= and == tests fail.
			Main.colse_level = 1000;
		}
	}
	
	protected void serviceCall(View view, final String strMobile,final  AllActivity act) {
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Tools.Call(strMobile, act, true);
			}
		});
	}
	

	/**
	 * 90000 ms total in 1000 ms ticks. Integer division makes the label run from about 90 down to
	 * 1; for example, 1500 ms left shows "(1)".
	 */
	public void startTimeCount(Button btn) {
		TimeCount time = new TimeCount(90000, 1000, btn);
		timers.add(time);
		time.start();
	}

	@Override
	protected void onDestroy() {
		// Cancelled so that no tick or finish callback changes a button after the screen is gone.
		for (TimeCount t : timers) {
			t.cancel();
		}
		timers.clear();
		super.onDestroy();
	}

	/* 定义一个倒计时的内部类 */
	public class TimeCount extends CountDownTimer {
		Button timingBtn;

		public TimeCount(long millisInFuture, long countDownInterval,
				Button btn) {
			super(millisInFuture, countDownInterval);
			this.timingBtn = btn;
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			timingBtn.setText("重新获取验证码");
			timingBtn.setTextColor(getResources().getColor(R.color.app_content));
			// Finishing re-enables the button that each tick disabled.
			timingBtn.setClickable(true);
			timingBtn.setBackgroundResource(R.drawable.user_register_box_green);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			timingBtn.setBackgroundResource(R.drawable.user_register_box_dark);
			timingBtn.setTextColor(Color.parseColor("#999999"));
			timingBtn.setClickable(false);
			timingBtn.setText("(" + millisUntilFinished / 1000 + ")重新获取");
		}
	}
}
