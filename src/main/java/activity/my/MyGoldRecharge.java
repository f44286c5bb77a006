/*
 * Shows the user's gold balance and a grid of recharge packages, and starts a recharge through one
 * of two payment channels. onCreate lays out the screen and loads the package list, which replaces
 * the grid's placeholder entries and only then reveals the page. onResume fetches the current
 * balance each time the screen returns. A tap on a grid cell records `buyPosition`. A tap on a pay
 * button sends that package's `coin_id` to the buy endpoint, and the reply is passed to `ToolPay`
 * or `ToolPayWeixin`. `isBuy` stops a second buy request while one is pending.
 */
package activity.my;

import activity.common.MainConsult;
import activity.consult.Consult;
import activity.my.adapter.MyGoldRechargeAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.evvivel.Main;
import cn.evvivel.nce.R;

import core.container.AllActivity;
import core.module.LoginManager;
import core.module.ReqInternet;
import core.module.StringManager;
import core.module.ToolPay;
import core.module.ToolPayWeixin;
import core.module.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyGoldRecharge extends AllActivity implements View.OnClickListener {

	/**
	 * Balance label. It first shows the "gold" intent extra and is then overwritten by each
	 * balance reply in onResume.
	 */
	private TextView mygold;
	/**
	 * Backing list of the grid, shared with the adapter. Each entry carries an "isSelect" flag
	 * ("1" or "0"), and loaded entries also carry the "coin_id" sent on purchase.
	 */
	private List<Map<String, String>> data;
	private GridView gold_num;
	private MyGoldRechargeAdapter adapter;
	/**
	 * Index into `data` of the chosen package. -1 means nothing is chosen, and doGetPayData then
	 * refuses to order.
	 */
	private int buyPosition = -1;
	private ScrollView all_view;
	/**
	 * True from the start of a buy request until its callback runs. While true, both pay buttons
	 * only show a toast.
	 */
	private boolean isBuy;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActivity("账户金币充值", 2, 0, R.layout.view_bar_title,
				R.layout.activity_my_mygoldrecharge);
		// findView must run first, because it creates `data`, `adapter` and `all_view`, which the
		// initdata callback fills and reveals.
		findView();
		initdata();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, not only once, so the balance is reloaded after the user comes
		// back from a payment app.
		String parm = "auth="
				+ (String) LoginManager.userInfo.get("auth_code");
		ReqInternet.doPost("https://api.service.example/nce4user/info", parm,
				new ReqInternet.InternetCallback() {

					@Override
					public void loaded(int flag, String url, Object returnObj) {
						// A reply counts as usable only when `flag` is above 1 and its text is
						// longer than 10 characters. Anything shorter is ignored here without a
						// message.
						if (flag > 1 && returnObj.toString().length() > 10) {
							ArrayList<Map<String, String>> listMapByJson = StringManager
									.getListMapByJson(returnObj);
							if (listMapByJson.size() > 0) {
								Map<String, String> map = listMapByJson.get(0);
								// The outer JSON holds a status `code`, and on "200" its `msg`
								// field is itself JSON that is parsed a second time to reach the
								// fields.
								if ("200".equals(map.get("code"))) {
									String msg = map.get("msg");
									ArrayList<Map<String, String>> msgList = StringManager
											.getListMapByJson(msg);
									if (msgList.size() > 0) {
										Map<String, String> map1 = msgList
												.get(0);
										mygold.setText(map1.get("score"));
									}
								}
							}
						}
						// The progress bar is hidden on every reply, whether or not the balance
						// was parsed.
						progressBar.setVisibility(View.GONE);
					}
				});
	}

	private void findView() {
		all_view = (ScrollView) findViewById(R.id.all_view);
		// The scroll area stays hidden until initdata receives a non-empty package list.
		all_view.setVisibility(View.GONE);
		TextView share_tv = (TextView) findViewById(R.id.share_tv);
		share_tv.setText("记录查询");
		share_tv.setVisibility(View.VISIBLE);
		share_tv.setOnClickListener(this);
		mygold = (TextView) findViewById(R.id.mygold);
		if (getIntent().getExtras() != null)
			mygold.setText(getIntent().getStringExtra("gold"));
		gold_num = (GridView) findViewById(R.id.gold_num);
		LinearLayout pay_zhifubao = (LinearLayout) findViewById(R.id.pay_zhifubao);
		LinearLayout pay_weixin = (LinearLayout) findViewById(R.id.pay_weixin);
		pay_zhifubao.setOnClickListener(this);
		pay_weixin.setOnClickListener(this);
		LinearLayout gofeedback = (LinearLayout) findViewById(R.id.gofeedback);
		LinearLayout dotelephone = (LinearLayout) findViewById(R.id.dotelephone);
		gofeedback.setOnClickListener(this);
		dotelephone.setOnClickListener(this);

		buyPosition = -1;

		// Ten placeholder entries give the grid cells before the package list arrives. initdata
		// clears and replaces them.
		data = new ArrayList<Map<String, String>>();
		for (int i = 0; i < 10; i++) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("isSelect", "0");
			data.add(map);
		}
		adapter = new MyGoldRechargeAdapter(MyGoldRecharge.this, data);
		gold_num.setAdapter(adapter);
		gold_num.setNumColumns(3);
		gold_num.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Keeps a single selection. For example, tapping position 2 sets entry 2 to "1"
				// and every other entry to "0", and then the adapter is told to redraw.
				for (int i = 0; i < data.size(); i++) {
					if (i == position)
						data.get(i).put("isSelect", "1");
					else
						data.get(i).put("isSelect", "0");
				}
				buyPosition = position;
				adapter.notifyDataSetChanged();
			}
		});

	}

	private void initdata() {
		String parm = "auth="
				+ (String) LoginManager.userInfo.get("auth_code");
		ReqInternet.doPost("https://api.service.example/nce4coin/coins", parm,
				new ReqInternet.InternetCallback() {

					@Override
					public void loaded(int flag, String url, Object returnObj) {
						if (flag > 1 && returnObj.toString().length() > 10) {
							ArrayList<Map<String, String>> listMapByJson = StringManager
									.getListMapByJson(returnObj);
							if (listMapByJson.size() > 0) {
								Map<String, String> map = listMapByJson.get(0);
								if ("200".equals(map.get("code"))) {
									String msg = map.get("msg");
									ArrayList<Map<String, String>> msgList = StringManager
											.getListMapByJson(msg);
									if (msgList.size() > 0) {
										// Clears the list in place instead of assigning a new one,
										// because the adapter holds this same list object.
										data.clear();
										// Each fetched package starts unselected, so the grid
										// shows no choice until the user taps one.
										for (int i = 0; i < msgList.size(); i++)
											msgList.get(i).put("isSelect", "0");
										data.addAll(msgList);
										adapter.notifyDataSetChanged();
										all_view.setVisibility(View.VISIBLE);
									} else {
										Toast.makeText(MyGoldRecharge.this,
												"网络异常", Toast.LENGTH_SHORT).show();
									}
								} else {
									Toast.makeText(MyGoldRecharge.this,
											map.get("msg"), Toast.LENGTH_SHORT)
											.show();
								}
							}
						} else {
							// On a failed or too-short reply, the raw reply text is shown to the
							// user as the toast.
							Toast.makeText(MyGoldRecharge.this,
									returnObj.toString(), Toast.LENGTH_SHORT)
									.show();
						}
						progressBar.setVisibility(View.GONE);
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pay_zhifubao:
			// Both pay buttons share this guard. Only one order request can be in flight,
			// whichever channel started it.
			if (!isBuy)
				doGetPayData("alipay", 0);
			else
				Toast.makeText(MyGoldRecharge.this, "正在请求数据",
						Toast.LENGTH_SHORT).show();
			break;
		case R.id.pay_weixin:
			if (!isBuy)
				doGetPayData("weixin", 1);
			else
				Toast.makeText(MyGoldRecharge.this, "正在请求数据",
						Toast.LENGTH_SHORT).show();
			break;
		case R.id.gofeedback:
			Intent i = new Intent(MyGoldRecharge.this, Consult.class);
			// These static fields are set before the feedback screen starts, so that screen can
			// read them at launch.
			MainConsult.isConsult = 2;
			MainConsult.welcomeStr = "您学习中有任何意见和建议请在这里畅所欲言";
			startActivity(i);
			break;
		case R.id.dotelephone:
			Tools.Call("4000000000", MyGoldRecharge.this, false);
			break;
		case R.id.share_tv:
			startActivity(new Intent(MyGoldRecharge.this,
					MyGoldRecordQueryList.class));
			break;
		}
	}

	/**
	 * Creates an order for the selected package. `pay_method` is the channel name sent to the
	 * server, and `payType` picks how the reply is handled: 0 for alipay, 1 for weixin.
	 */
	private void doGetPayData(String pay_method, final int payType) {
		if (buyPosition == -1)
			Toast.makeText(MyGoldRecharge.this, "请选择充值金额",
					Toast.LENGTH_SHORT).show();
		else {
			isBuy = true;
			Toast.makeText(MyGoldRecharge.this, "正在获取订单,请稍后~",
					Toast.LENGTH_SHORT).show();
			// `coin_id` comes from the selected entry in `data`, so the package list must have
			// loaded. `channel` is read from a string resource.
			String parm = "auth="
					+ (String) LoginManager.userInfo.get("auth_code")
					+ "&coin_id="
					+ (String) data.get(buyPosition).get("coin_id")
					+ "&channel=" + getResources().getString(R.string.UMENG_CHANNEL)
					+ "&pay_method=" + pay_method;
			ReqInternet.doPost("https://api.service.example/nce4coin/buy", parm,
					new ReqInternet.InternetCallback() {

						@Override
						public void loaded(int flag, String url,
								Object returnObj) {
							if (flag > 1 && returnObj.toString().length() > 10) {
								ArrayList<Map<String, String>> listMapByJson = StringManager
										.getListMapByJson(returnObj);
								if (listMapByJson.size() > 0) {
									Map<String, String> map = listMapByJson
											.get(0);
									if ("200".equals(map.get("code"))) {
										String msg = map.get("msg");
										ArrayList<Map<String, String>> msgList = StringManager
												.getListMapByJson(msg);
										if (msgList.size() > 0) {
											// Each branch reads only the reply fields its payment
											// tool needs. `bill_id` is common to both.
											switch (payType) {
											case 0:
												Map<String, String> map1 = msgList
														.get(0);
												String billId = map1
														.get("bill_id");
												String price = map1
														.get("price");
												String type = map1.get("type");
												String id = map1.get("id");
												String itemId = map1
														.get("item_id");
												String desc = map1.get("desc");
												// The alipay branch passes just the bill id,
												// description and price. The other values read above
												// are not used.
												ToolPay
														.getGold(MyGoldRecharge.this,
																billId, desc,
																price);
												break;
											case 1:
												Map<String, String> msgMap = msgList
														.get(0);
												String billId1 = msgMap
														.get("bill_id");

												String appid = msgMap
														.get("appid");
												String partnerid = msgMap
														.get("partnerid");
												String prepay_id = msgMap
														.get("prepay_id");
												String nonce_str = msgMap
														.get("nonce_str");
												String timestamp = msgMap
														.get("timestamp");
												String sign = msgMap
														.get("sign");
												// The weixin branch builds a `ToolPayWeixin` from
												// the signed prepay fields in the reply, without
												// keeping a reference to it.
												new ToolPayWeixin(
														MyGoldRecharge.this,
														billId1, appid,
														partnerid, prepay_id,
														nonce_str, timestamp,
														sign);
												Main.colse_level = 10000;
												break;
											}
											isBuy = false;
										} else {
											Toast.makeText(MyGoldRecharge.this,
													"数据异常,请重试",
													Toast.LENGTH_SHORT).show();
										}
									} else {
										Toast.makeText(MyGoldRecharge.this,
												map.get("msg"),
												Toast.LENGTH_SHORT).show();
									}
								}
							} else {
								Toast.makeText(MyGoldRecharge.this,
										returnObj.toString(),
										Toast.LENGTH_SHORT).show();
							}
							progressBar.setVisibility(View.GONE);
							// Clearing `isBuy` here as well covers every error path, so a failed
							// request never leaves the pay buttons blocked.
							isBuy = false;
						}
					});
		}
	}

}
