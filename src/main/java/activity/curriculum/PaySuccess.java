/*
 * Shows the outcome of a payment. An "ischeck" extra equal to "yes" selects the success layout
 * with a go-study button, and any other value selects the failure layout with call and back
 * buttons. The order number and price shown come straight from the extras. Each listener here that
 * finishes the screen first sets Main.colse_level to 20, and OnlinePay checks that value in
 * onResume to close itself. doShowDialog offers similar success and failure choices in an alert
 * dialog.
 */
package activity.curriculum;

import activity.my.MyCurricukum;
import activity.my.MyLiveLesson;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evvivel.Main;
import cn.evvivel.nce.R;

import core.container.AllActivity;
import core.module.Tools;

public class PaySuccess extends AllActivity {
	private TextView activity_curriculm_no_success_tv,title;
	private TextView activity_curriculm_success_tv_order_id,activity_curriculm_success_tv_price;
	private Button activity_curriculm_success_bt_go_study;
	private String isCheck,type, bill_id, desc, price;
	private String type1;
	private ImageView leftImgBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActivity("支付确认",20,0,R.layout.view_bar_title,R.layout.activity_cur_pay_success);
		// The ischeck extra is required: initWeight and doShowDialog both call equals on it, so a
		// missing extra throws there. The other extras may be null.
		isCheck=getIntent().getStringExtra("ischeck");
		type=getIntent().getStringExtra("type");
		bill_id=getIntent().getStringExtra("bill_id");
		desc=getIntent().getStringExtra("desc");
		price=getIntent().getStringExtra("price");
		type1=getIntent().getStringExtra("type1");
		progressBar.setVisibility(View.GONE);
		// The title and back-arrow views are looked up before initWeight because initWeight sets
		// the title text and the back-arrow listener.
		leftImgBtn = (ImageView) findViewById(R.id.leftImgBtn);
		title = (TextView) findViewById(R.id.title);
		initWeight();
	}
	private void initWeight() {
		activity_curriculm_no_success_tv = (TextView)findViewById(R.id.activity_curriculm_no_success_tv);
		activity_curriculm_success_tv_order_id = (TextView)findViewById(R.id.activity_curriculm_success_tv_order_id);		
		activity_curriculm_success_tv_price = (TextView)findViewById(R.id.activity_curriculm_success_tv_price);	
		TextView activity_curriculm_success_tv = (TextView)findViewById(R.id.activity_curriculm_success_tv);
		Button pay_faild_to_call = (Button) findViewById(R.id.pay_faild_to_call);
		ImageView activity_curriculm_bankpay_iv = (ImageView)findViewById(R.id.activity_curriculm_bankpay_iv);
		Button pay_faild_to_back = (Button) findViewById(R.id.pay_faild_to_back);
		activity_curriculm_success_tv_order_id.setText("订单号 : "+bill_id);
		activity_curriculm_success_tv_price.setText("应付金额 : ￥"+price);
		activity_curriculm_success_bt_go_study = (Button)findViewById(R.id.activity_curriculm_success_bt_go_study);
		// 返回按钮不做处理
		leftImgBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		pay_faild_to_call.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Dials the support number given here. The third argument is passed through to
				// Tools.Call as is.
				Tools.Call("4001234567", PaySuccess.this,true);
			}
		});
		pay_faild_to_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Setting 20 before finishing also makes OnlinePay finish when it resumes, so the
				// user does not land back on the payment choice.
				Main.colse_level = 20;
				PaySuccess.this.finish();
			}
		});

		// The success and failure branches each set the visibility of all three buttons and the
		// failure text, so the layout's defaults do not matter.
		if(isCheck.equals("yes")){
			title.setText("支付成功");
			activity_curriculm_success_tv.setText("您已支付成功 !");
			activity_curriculm_no_success_tv.setVisibility(View.GONE);
			pay_faild_to_call.setVisibility(View.GONE);
			pay_faild_to_back.setVisibility(View.GONE);
			activity_curriculm_success_bt_go_study.setVisibility(View.VISIBLE);
			activity_curriculm_bankpay_iv.setBackgroundResource(R.drawable.activity_cur_pay_img);
			activity_curriculm_success_bt_go_study.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener is only attached to the go-study button, so the default case is
					// never reached from this screen.
					switch (v.getId()) {
					case R.id.activity_curriculm_success_bt_go_study:
						// Types "0" and "2" behave the same way. With type1 "1" the screen only
						// closes; otherwise it closes, opens MyCurricukum and switches Main to tab
						// 4. Type "3" opens MyLiveLesson. Any other type, including null, makes
						// the click do nothing.
						if("0".equals(type)){
							if(type1!=null&&type1.equals("1")){
								Main.colse_level = 20;
								PaySuccess.this.finish();
							}else{
								Main.colse_level = 20;
								PaySuccess.this.finish();
								Intent intent = new Intent(PaySuccess.this,MyCurricukum.class);
								startActivity(intent);
								Main.settab(4);
							}
							
						}else if("2".equals(type)){
							if(type1!=null&&type1.equals("1")){
								Main.colse_level = 20;
								PaySuccess.this.finish();
							}else{
								Main.colse_level = 20;
								PaySuccess.this.finish();
								Intent intent = new Intent(PaySuccess.this,MyCurricukum.class);
								startActivity(intent);
								Main.settab(4);
							}
						}else if("3".equals(type)){
							// Here the next screen is started before colse_level is set and the
							// screen finishes. The other branches finish first, but the end state
							// is the same.
							Intent sd = new Intent(PaySuccess.this,MyLiveLesson.class);
							startActivity(sd);
							Main.settab(4);
							Main.colse_level = 20;
							PaySuccess.this.finish();
						}
						break;
					default:
						break;
					}
				}
			});
			
		}else{
			// Failure path: the go-study button is hidden, so the only ways out shown are the call
			// and back buttons.
			title.setText("支付失败");
			activity_curriculm_success_tv.setText("您的支付失败了 !");
			activity_curriculm_bankpay_iv.setBackgroundResource(R.drawable.activity_cur_pay_faild_img);
			activity_curriculm_no_success_tv.setVisibility(View.VISIBLE);
			pay_faild_to_call.setVisibility(View.VISIBLE);
			pay_faild_to_back.setVisibility(View.VISIBLE);
			activity_curriculm_success_bt_go_study.setVisibility(View.GONE);
		}
		
	}
	private void doShowDialog() {
		// In the success dialog the positive button acts only for type "0" (MyCurricukum) or "3"
		// (MyLiveLesson). For any other type the dialog simply closes and the screen stays open.
		if(isCheck.equals("yes")){
			AlertDialog ad =new AlertDialog.Builder(this)
			.setTitle("您已支付成功").setMessage("请点击查看课程")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {   
			@Override  
		    public void onClick(DialogInterface dialog, int which) {
				if("0".equals(type)){
					Intent intent = new Intent(PaySuccess.this,MyCurricukum.class);
					startActivity(intent);
					Main.settab(4);
					Main.colse_level = 20;
					PaySuccess.this.finish();
				}else if("3".equals(type)){
					Intent sd = new Intent(PaySuccess.this,MyLiveLesson.class);
					startActivity(sd);
					Main.settab(4);
					Main.colse_level = 20;
					PaySuccess.this.finish();
				}
			}}).create();
			ad.show();
		}else{
			AlertDialog ad =new AlertDialog.Builder(this)
			.setTitle("您的支付失败").setMessage("如有疑问请拨打咨询电话:400-123-4567")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {   
			@Override  
		    public void onClick(DialogInterface dialog, int which) {
				// In the failure dialog the positive button dials the same support number as the
				// call button. The negative button only dismisses the dialog.
				Tools.Call("4001234567", PaySuccess.this,true);
			}}).setNegativeButton("取消",   
					   new DialogInterface.OnClickListener() {   
					      @Override
					      public void onClick(DialogInterface dialog, int which) {   
					        dialog.cancel();   
					      }   
					   }).create();
			ad.show();
		}
	}
}
