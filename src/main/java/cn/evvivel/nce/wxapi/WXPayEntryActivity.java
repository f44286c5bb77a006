/*
 * Shows the payment result screen that the WeChat SDK opens at its payment entry point. onCreate
 * sets the layout, hands the launching intent to the SDK, then init binds the views and registers
 * an order listener with ToolPayWeixin. When that listener fires, setPaySuccess fills in the order
 * number and price, keeps the two type codes, and posts an order check whose reply switches the
 * screen between its success and failure states. The go-study button then reads the kept type
 * codes to pick where to go. The static Main.colse_level is set to 20 before each such finish, and
 * onResume closes the screen when it reads 10000.
 */
package cn.evvivel.nce.wxapi;

import activity.my.MyCurricukum;
import activity.my.MyLiveLesson;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.evvivel.Main;
import cn.evvivel.nce.R;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import core.container.AllActivity;
import core.module.JsonUtil;
import core.module.LoginManager;
import core.module.ReqInternet;
import core.module.ToolPayWeixin;
import core.module.Tools;

import java.util.Map;

public class WXPayEntryActivity extends AllActivity implements IWXAPIEventHandler, View.OnClickListener {

	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";

	/**
	 * Type code kept by setPaySuccess: "0" and "2" lead to the course list, "3" to live lessons,
	 * and null or any other value makes the go-study button do nothing.
	 */
	private String type;
	/**
	 * Only consulted for type "0" or "2", where "1" means just close without opening the course
	 * list.
	 */
	private String type1;
	private TextView title;
	private ImageView common_titleBar_ico;
	private LinearLayout ll_back;

	// 订单号
	private TextView activity_curriculm_success_tv_order_id;
	// 应付金额
	private TextView activity_curriculm_success_tv_price;
	// 支付成功
	private Button activity_curriculm_success_bt_go_study;
	// 未成功界面显示支付未成功
	private TextView activity_curriculm_no_success_tv;
	private TextView activity_curriculm_success_tv;
	private Button pay_faild_to_call;
	private ImageView activity_curriculm_bankpay_iv;
	private IWXAPI api;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_titleBar_ico:// 返回
			finish();
			break;
		case R.id.activity_curriculm_success_bt_go_study:// 支付成功
			// For "0" or "2", a type1 of "1" only closes this screen; otherwise it closes, starts
			// MyCurricukum and calls Main.settab(4). For "3" it starts MyLiveLesson before
			// finishing.
			if ("0".equals(type)) {
				if (type1 != null && type1.equals("1")) {
					Main.colse_level = 20;
					finish();
				} else {
					Main.colse_level = 20;
					finish();
					Intent intent = new Intent(this, MyCurricukum.class);
					startActivity(intent);
					Main.settab(4);
				}
			} else if ("2".equals(type)) {
				if (type1 != null && type1.equals("1")) {
					Main.colse_level = 20;
					finish();
				} else {
					Main.colse_level = 20;
					finish();
					Intent intent = new Intent(this, MyCurricukum.class);
					startActivity(intent);
					Main.settab(4);
				}
			} else if ("3".equals(type)) {
				Intent intent = new Intent(this, MyLiveLesson.class);
				startActivity(intent);
				Main.settab(4);
				Main.colse_level = 20;
				finish();
			} 
			break;
		case R.id.pay_faild_to_call:// 拨打电话
			Tools.Call("4000000000", this, true);
			break;
		case R.id.title:// 返回
			finish();
			break;
		case R.id.ll_back:// 返回
			finish();
			break;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// 收到关闭标记时关闭本页面
		if(Main.colse_level==10000)
		{
			finish();
			Main.colse_level=1000;
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉顶部的程序名称
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pay_result);
		// api must exist before onNewIntent runs, since that method reuses it.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");

		// Passes the intent to the SDK, which dispatches it to onReq or onResp on this handler.
		api.handleIntent(getIntent(), this);
		init();
	}

	private void init() {
		title = (TextView) findViewById(R.id.title);
		title.setText("支付确认");
		title.setOnClickListener(this);
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setOnClickListener(this);
		common_titleBar_ico = (ImageView) findViewById(R.id.common_titleBar_ico);
		common_titleBar_ico.setOnClickListener(this);
		// 订单号
		activity_curriculm_success_tv_order_id = (TextView) findViewById(R.id.activity_curriculm_success_tv_order_id);
		// 应付金额
		activity_curriculm_success_tv_price = (TextView) findViewById(R.id.activity_curriculm_success_tv_price);
		// 支付成功
		activity_curriculm_success_bt_go_study = (Button) findViewById(R.id.activity_curriculm_success_bt_go_study);
		activity_curriculm_success_bt_go_study.setOnClickListener(this);
		// 未成功界面显示支付未成功
		activity_curriculm_no_success_tv = (TextView) findViewById(R.id.activity_curriculm_no_success_tv);
		activity_curriculm_success_tv = (TextView) findViewById(R.id.activity_curriculm_success_tv);
		pay_faild_to_call = (Button) findViewById(R.id.pay_faild_to_call);
		activity_curriculm_bankpay_iv = (ImageView) findViewById(R.id.activity_curriculm_bankpay_iv);
		pay_faild_to_call.setOnClickListener(this);
		// setPaySuccess runs only through this listener, so the order number, price and type codes
		// stay unset until it fires.
		ToolPayWeixin.setOrder(new OnOrderListener() {
			@Override
			public void OnOrder(String bill_id, String desc, String price, String type, String type1) {
				setPaySuccess(bill_id, desc, price, type, type1);
			}
		});
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent makes later getIntent calls return this newest one.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
	}

	/**
	 * Carries order id, description, price and two type codes; setPaySuccess does not display
	 * desc.
	 */
	public interface OnOrderListener {
		public void OnOrder(String bill_id, String desc, String price, String type, String type1);
	}

	private void setPaySuccess(String bill_id, String desc, String price, String type, String type1) {
		activity_curriculm_success_tv_order_id.setText("订单号 : " + bill_id);
		activity_curriculm_success_tv_price.setText("应付金额 : ￥" + price);
		this.type = type;
		this.type1 = type1;
		// If userInfo has no auth_code, concatenation sends the text "null" as auth.
		String param = "auth=" + LoginManager.userInfo.get("auth_code") + "&bill_id=" + bill_id;
		// 检查订单
		ReqInternet.doPost("https://napi.example/nce4bill/checkorder", param, new ReqInternet.InternetCallback() {
			@Override
			public void loaded(int flag, String url, Object returnObj) {
				// Only flag values above 1 are handled; for flag 1 or less the views stay as laid
				// out.
				if (flag > 1) {
					Map<String, String> CheckOrderStatuMap = JsonUtil.checkorder(returnObj);
					// Example: flag 2 with code "200" shows the go-study button and hides the
					// failure text and call button.
					if ("200".equals(CheckOrderStatuMap.get("code"))) {
						Toast.makeText(WXPayEntryActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
						activity_curriculm_success_bt_go_study.setVisibility(View.VISIBLE);
						activity_curriculm_no_success_tv.setVisibility(View.GONE);
						pay_faild_to_call.setVisibility(View.GONE);
					} else {
						Toast.makeText(WXPayEntryActivity.this, CheckOrderStatuMap.get("msg"), Toast.LENGTH_SHORT).show();
						activity_curriculm_success_bt_go_study.setVisibility(View.GONE);
						pay_faild_to_call.setVisibility(View.VISIBLE);
						activity_curriculm_success_tv.setText("支付失败");
						activity_curriculm_bankpay_iv.setBackground(getResources().getDrawable(R.drawable.activity_cur_pay_faild_img));
					}
				}
			}
		});
	}
}
