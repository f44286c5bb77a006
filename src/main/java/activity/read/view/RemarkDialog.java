/*
 * Confirmation dialog for a paid teacher remark, shown over TeacherRemark with a price, a free
 * flag and an enough-balance flag. init shows one of two panels: a confirm panel that calls back
 * into goPay, or a recharge panel that opens MyGoldRecharge. Every button path dismisses the
 * dialog and resets the static isShow through destro.
 */
package activity.read.view;

import activity.my.MyGoldRecharge;
import activity.read.TeacherRemark;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.evvivel.nce.R;

public class RemarkDialog extends Dialog implements android.view.View.OnClickListener{
	
	private TeacherRemark mContext;
	private String mNum;
	private String mFree;
	private String mEnough;
	
	/**
	 * Shared by all instances; this class sets it only to 1, in the constructor and in destro.
	 */
	public static int isShow = 1;
	public static void destro(){
		isShow = 1;
	}
	
	private TextView remark_dialog_coin;
	private TextView remark_enter_tv;
	private TextView remark_cancel_tv;
	private TextView pay_cancel_tv;
	private TextView pay_enter_tv;
	private RelativeLayout remark_rl;
	private LinearLayout remark_dialog_coin_ll;
	private TextView remark_dialog_coin1;
	private RelativeLayout go_pay_rl;
	private TextView tv2;
	private View vw_bg;
	
	public RemarkDialog(TeacherRemark context,String num,String free,String enough) {
		super(context);
		mContext = context;
		mNum = num;
		mFree = free;
		mEnough = enough;
		isShow = 1;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		getWindow().setBackgroundDrawableResource(android.R.color.transparent); 
		setContentView(R.layout.remark_dialog);
		init();
	}

	private void init() {
		remark_dialog_coin = (TextView)findViewById(R.id.remark_dialog_coin);
		remark_enter_tv = (TextView)findViewById(R.id.remark_enter_tv);
		remark_enter_tv.setOnClickListener(this);
		remark_cancel_tv = (TextView)findViewById(R.id.remark_cancel_tv);
		remark_cancel_tv.setOnClickListener(this);
		pay_cancel_tv = (TextView)findViewById(R.id.pay_cancel_tv);
		pay_cancel_tv.setOnClickListener(this);
		pay_enter_tv = (TextView)findViewById(R.id.pay_enter_tv);
		pay_enter_tv.setOnClickListener(this);
		remark_rl = (RelativeLayout)findViewById(R.id.remark_rl);
		remark_dialog_coin_ll = (LinearLayout)findViewById(R.id.remark_dialog_coin_ll);
		vw_bg = findViewById(R.id.vw_bg);
		remark_dialog_coin1 = (TextView)findViewById(R.id.remark_dialog_coin1);
		go_pay_rl = (RelativeLayout)findViewById(R.id.go_pay_rl);
		tv2 = (TextView)findViewById(R.id.tv2);
		// Three cases: free "0" with enough "1" gives the confirm panel with the price; free "0"
		// with any other enough value gives the recharge panel; any free value other than "0"
		// (null included) gives the confirm panel with the price struck through.
		if("0".equals(mFree)){
			if("1".equals(mEnough)){
				remark_rl.setVisibility(View.VISIBLE);
				go_pay_rl.setVisibility(View.GONE);
				remark_dialog_coin.setText(mNum);
				tv2.setVisibility(View.GONE);
			}else{
				go_pay_rl.setVisibility(View.VISIBLE);
				remark_dialog_coin1.setText(mNum);
				remark_rl.setVisibility(View.GONE);
			}
		}else{
			remark_rl.setVisibility(View.VISIBLE);
			go_pay_rl.setVisibility(View.GONE);
			remark_dialog_coin.setText(mNum);
			// 免费时给价格加删除线
			TextPaint tp = remark_dialog_coin.getPaint();
			tp.setColor(mContext.getResources().getColor(R.color.gray_333333));
			// Keep the existing paint flags and add the strike-through one.
			tp.setFlags(tp.getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.remark_cancel_tv:
			dismiss();
			destro();
			break;
		// Dismisses first, then hands control to the activity's payment step.
		case R.id.remark_enter_tv:
			dismiss();
			destro();
			mContext.goPay();
			break;
		case R.id.pay_cancel_tv:
			dismiss();
			destro();
			break;
		// Opens the recharge screen and closes the dialog, without calling goPay.
		case R.id.pay_enter_tv:
			Intent intent = new Intent(mContext,MyGoldRecharge.class);
			mContext.startActivity(intent);
			dismiss();
			destro();
			break;

		default:
			break;
		}
		
	}
	
}
