/*
 * Order confirmation screen for buying a course. onCreate reads the course map, courseType and
 * type1 from the intent, binds the views, builds the two-entry payment list, then posts to the buy
 * endpoint. That callback stores the first parsed entry in mapBuy and sends message 2 to mHandler,
 * which calls setWeight to show the price, discount and image. The commit button posts to getorder
 * with the selected payment index listItem and the coin flag isChecked. It then opens PaySuccess
 * for a "0.00" price, otherwise OnlinePay or BankPay according to listItem. Both listItem and
 * mapOrder are static fields.
 */
package activity.curriculum;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.evvivel.Main;
import cn.evvivel.nce.R;

import core.adapter.MakeOutOrderAdapter;
import core.container.AllActivity;
import core.module.JsonUtil;
import core.module.LoginManager;
import core.module.ReqInternet;
import core.widget.ScrollViewListview;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 购买课程
 */
public class MakeOutOrder extends AllActivity {
	/**
	 * Index of the chosen payment method, 0 for online and 1 for bank transfer; being static it is
	 * shared across instances, and it is reset to 0 in every onResume.
	 */
	public static int listItem = 0;
	private CheckBox activity_makeoutorder_cb;
	private ScrollViewListview activity_makeoutorder_lv;
	private TextView activity_makeoutorder_tv_goods_name;
	private TextView activity_makeoutorder_tv_goods_Price;
	private TextView activity_makeoutorder_tv_goods_Price1;
	private TextView activity_makeoutorder_tv_gold_nmb;
	private ImageView activity_makeoutorder_iv;
	private TextView activity_makeoutorder_tv_goodsprice;
	private TextView activity_makeoutorder_tv_gold;
	private TextView activity_makeoutorder_tv_amount_payable;
	private RelativeLayout activity_makeoutorder_rl_gold;
	private RelativeLayout activity_makeoutorder_rl_cb;
	private Button activity_makeoutorder_bt_commit;
	private Handler mHandler;
	private List<String> list;
	private Map<String, Object> mapBuy;
	/**
	 * Holds the first entry of the latest getorder reply; it is read right after being set in the
	 * same callback.
	 */
	static Map<String, Object> mapOrder;
	private int courseType;
	private Map<String, Object> map;
	/**
	 * Coin-use flag sent as use_coin, 1 to use coins and 0 not to; it starts at 1, matching the
	 * discounted total that setWeight shows first.
	 */
	private int isChecked = 1;
	/**
	 * Payable amount after the coin discount, recomputed each time the checkbox is ticked.
	 */
	private float pay;
	private String type1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The extras must exist and "map" must hold the course data with a course_id key; neither
		// is checked before use.
		map = (Map<String, Object>) getIntent().getExtras().get("map");
		courseType = getIntent().getExtras().getInt("courseType");
		type1 = getIntent().getStringExtra("type1");
		Log.e("1", "courseType" + courseType);
		initActivity("填写订单", 20, 0,
				R.layout.view_bar_title, R.layout.activity_makeoutorder);
		initWeight();
		setListData();
		setAdapter();
		// The handler is created before sendRequest so that mHandler is set by the time the
		// callback uses it; message 2 triggers setWeight, and every other message is ignored.
		mHandler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case 2:
					progressBar.setVisibility(View.GONE);
					setWeight();
					break;
				default:
					break;
				}
				return false;
			}
		});
		sendRequest();
		setCommitOrder();

	}

	@Override
	protected void onResume() {
		super.onResume();
		listItem = 0;
		// When Main.colse_level equals 20, the same number passed to initActivity, the screen
		// finishes as soon as it resumes.
		if (Main.colse_level == 20) {
			finish();
		}
	}

	// 提交订单
	private void setCommitOrder() {
		activity_makeoutorder_bt_commit
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {

						// use_coin and payment are read when the button is clicked, so they
						// reflect the user's latest checkbox and list choices.
						String param = "auth="
								+ LoginManager.userInfo.get("auth_code")
								+ "&type="
								+ courseType
								+ "&id="
								+ map.get("course_id")
								+ "&use_coin="
								+ isChecked
								+ // 是否使用金币 0，否，1，是
								"&payment="
								+ listItem
								+ "&channel="
								+ getResources().getString(R.string.UMENG_CHANNEL);
						ReqInternet.doPost("https://api.lesson-app.example/nce4bill/getorder", param,
								new ReqInternet.InternetCallback() {

									@Override
									public void loaded(int flag, String url,
											Object returnObj) {
										// A flag of 1 or below leaves the screen unchanged with no
										// message.
										if (flag > 1) {
											mapOrder = JsonUtil.getOrder(
													returnObj).get(0);
											// The reply's code must be a numeric string, since
											// Integer.parseInt throws on anything else.
											if (200 == Integer
													.parseInt((String) mapOrder
															.get("code"))) {
												// A price of exactly "0.00" skips payment and opens
												// PaySuccess directly, with ischeck set to "yes" and
												// the bill details.
												if (("0.00").equals(mapOrder
														.get("price"))) {

			
													String desc = (String) mapOrder
															.get("desc");
													String bill_id = (String) mapOrder
															.get("bill_id");
	
													Intent intent = new Intent(
															MakeOutOrder.this,
															PaySuccess.class);
													intent.putExtra("desc",
															desc);
													intent.putExtra("bill_id",
															bill_id);
													intent.putExtra(
															"type",
															(String) mapOrder
																	.get("type"));
													intent.putExtra(
															"ischeck",
															"yes");
													intent.putExtra(
															"price",
															(String) mapOrder
																	.get("price"));
													intent.putExtra(
															"type1",
															type1);
													startActivity(intent);

												} else {

													// Online payment (listItem 0) passes price, bill_id,
													// desc and type1 to OnlinePay; bank transfer opens
													// BankPay with no extras.
													if (listItem == 0) {

														Intent intent = new Intent(
																MakeOutOrder.this,
																OnlinePay.class);
														intent.putExtra(
																"price",
																(String) mapOrder
																		.get("price"));
														intent.putExtra(
																"bill_id",
																(String) mapOrder
																		.get("bill_id"));
														intent.putExtra(
																"desc",
																(String) mapOrder
																		.get("desc"));
														intent.putExtra(
																"type1",
																type1);
														startActivity(intent);
													} else {
														Intent intent = new Intent(
																MakeOutOrder.this,
																BankPay.class);
														startActivity(intent);
													}
												}
											} else {
												// Duration 0 is Toast.LENGTH_SHORT.
												Toast.makeText(
														MakeOutOrder.this,
														(CharSequence) mapOrder
																.get("msg"), 0)
														.show();
											}
										}
									}
								});
					}
				});
	}

	private void setAdapter() {
		final MakeOutOrderAdapter adapter = new MakeOutOrderAdapter(this, list);
		activity_makeoutorder_lv.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		// Each tap stores the position as listItem and refreshes the adapter so its rows are
		// redrawn.
		activity_makeoutorder_lv
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						// The list has only positions 0 and 1; any other position leaves the
						// selection unchanged.
						switch (position) {
						case 0:
							listItem = 0;
							break;
						case 1:
							listItem = 1;
							break;
						default:
							break;
						}
						adapter.notifyDataSetChanged();
					}
				});
	}

	private void setListData() {
		// The entry order fixes the payment index: online payment at 0, bank transfer at 1.
		list = new ArrayList<String>();
		list.add("在线支付");
		list.add("银行汇款");
	}

	private void initWeight() {
		activity_makeoutorder_lv = (ScrollViewListview) findViewById(R.id.activity_makeoutorder_lv);
		activity_makeoutorder_tv_goods_name = (TextView) findViewById(R.id.activity_makeoutorder_tv_goods_name);
		activity_makeoutorder_tv_goods_Price = (TextView) findViewById(R.id.activity_makeoutorder_tv_goods_Price);
		activity_makeoutorder_tv_goods_Price1 = (TextView) findViewById(R.id.activity_makeoutorder_tv_goods_Price1);
		activity_makeoutorder_iv = (ImageView) findViewById(R.id.activity_makeoutorder_iv);
		activity_makeoutorder_tv_goodsprice = (TextView) findViewById(R.id.activity_makeoutorder_tv_goodsprice);
		activity_makeoutorder_tv_gold = (TextView) findViewById(R.id.activity_makeoutorder_tv_gold);
		activity_makeoutorder_cb = (CheckBox) findViewById(R.id.activity_makeoutorder_cb);
		activity_makeoutorder_tv_amount_payable = (TextView) findViewById(R.id.activity_makeoutorder_tv_amount_payable);
		activity_makeoutorder_rl_gold = (RelativeLayout) findViewById(R.id.activity_makeoutorder_rl_gold);
		activity_makeoutorder_rl_cb = (RelativeLayout) findViewById(R.id.activity_makeoutorder_rl_cb);
		activity_makeoutorder_bt_commit = (Button) findViewById(R.id.activity_makeoutorder_bt_commit);
		activity_makeoutorder_tv_gold_nmb = (TextView) findViewById(R.id.activity_makeoutorder_tv_gold_nmb);
	}

	/**
	 * Runs via the handler after mapBuy is set. It needs title, price, origin_price, sprice and
	 * image, and price and sprice must parse as floats.
	 */
	private void setWeight() {
		activity_makeoutorder_tv_goods_name
				.setText((CharSequence) mapBuy.get("title"));
		activity_makeoutorder_tv_goods_Price.setText("￥"
				+ (CharSequence) mapBuy.get("price"));
		// An origin price of "0" hides the original-price view; any other value is shown struck
		// through.
		if (mapBuy.get("origin_price").equals("0")) {
			activity_makeoutorder_tv_goods_Price1.setVisibility(View.GONE);
		} else {
			activity_makeoutorder_tv_goods_Price1.setVisibility(View.VISIBLE);
			activity_makeoutorder_tv_goods_Price1.setText("￥"
					+ (CharSequence) mapBuy.get("origin_price"));
			TextPaint paint = activity_makeoutorder_tv_goods_Price1.getPaint();
			paint.setColor(getResources().getColor(R.color.gray_333333));
			// setFlags replaces every paint flag with the strike-through flag alone.
			paint.setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		}
		// The initial total assumes coins are used: for example, price 99.00 minus sprice 10.00
		// gives 89.00 after the "0.00" pattern below.
		float pay1 = Float.parseFloat((String) mapBuy.get("price"))
				- Float.parseFloat((String) mapBuy.get("sprice"));
		DecimalFormat df = new DecimalFormat();
		String style = "0.00";
		df.applyPattern(style);
		// The image loads asynchronously with the "cache" option; on failure the logo drawable is
		// shown instead.
		ReqInternet.loadImageFromUrl((String) mapBuy.get("image"),
				new ReqInternet.InternetCallback() {

					@Override
					public void loaded(int flag, String url, Object returnObj) {
						if (flag > 1) {
							activity_makeoutorder_iv.setImageBitmap((Bitmap) returnObj);
						} else {
							activity_makeoutorder_iv.setImageResource(R.drawable.logo);
						}
					}
				}, "cache");
		activity_makeoutorder_tv_goodsprice.setText("￥" + mapBuy.get("price"));
		// With a coin discount of "0.00", the coin rows are hidden and no checkbox listener is
		// attached, so isChecked stays 1.
		if ("0.00".equals(mapBuy.get("sprice"))) {
			activity_makeoutorder_rl_gold.setVisibility(View.GONE);
			activity_makeoutorder_rl_cb.setVisibility(View.GONE);
		} else {
			activity_makeoutorder_tv_gold.setText("-￥"
					+ (CharSequence) mapBuy.get("sprice"));
			activity_makeoutorder_tv_gold_nmb.setText("- " + mapBuy.get("score")
					+ "金币");
			activity_makeoutorder_cb
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton arg0,
								boolean isCheck) {
							if (isCheck) {
								isChecked = 1;
								activity_makeoutorder_cb
										.setBackgroundResource(R.drawable.user_reigiest_checked);
								pay = Float.parseFloat((String) mapBuy
										.get("price"))
										- Float.parseFloat((String) mapBuy
												.get("sprice"));
								activity_makeoutorder_tv_amount_payable
										.setText("￥"
												+ df.format(pay));
							} else {
								// Unticking shows the price string exactly as the server sent it
								// and sets use_coin to 0 for the next commit.
								activity_makeoutorder_cb
										.setBackgroundResource(R.drawable.user_reigiest_no_checked);
								activity_makeoutorder_tv_amount_payable
										.setText("￥"
												+ (CharSequence) mapBuy
														.get("price"));
								isChecked = 0;
							}
						}
					});
		}
		// Set last, so the discounted total shows whether or not the coin rows were hidden; with
		// sprice "0.00" it equals the price.
		activity_makeoutorder_tv_amount_payable.setText("￥" + df.format(pay1));
	}

	/**
	 * Posts the auth code, course type and course id. Only a success flag stores the result and
	 * notifies the handler, so after a failed request setWeight never runs and the progress bar
	 * stays visible.
	 */
	private void sendRequest() {
		String param = "auth=" + LoginManager.userInfo.get("auth_code")
				+ "&type=" + courseType + "&id=" + map.get("course_id");
		ReqInternet.doPost("https://api.lesson-app.example/nce4bill/buy", param, new ReqInternet.InternetCallback() {

			@Override
			public void loaded(int flag, String url, Object returnObj) {
				if (flag > 1) {
					mapBuy = JsonUtil.buy(returnObj).get(0);
					mHandler.sendEmptyMessage(2);
				}

			}
		});
	}
}
