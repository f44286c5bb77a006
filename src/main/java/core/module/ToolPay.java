/*
 * Runs Alipay payments and the order actions. pay builds the order string and calls PayTask off
 * the main thread, handing the raw result back through a Handler that goPay or getGold interprets.
 * For a course order a success status is provisional: checkOrder asks the server, then showResult
 * opens PaySuccess with ischeck "yes" or "no". cancelOrder and delOrder share one POST helper that
 * shows the server's message.
 */
package core.module;

import activity.curriculum.OnlinePay;
import activity.curriculum.PaySuccess;
import activity.my.MyGoldRecharge;
import activity.my.OrderPayState;
import activity.my.OrderRemitEnter;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;

import java.util.ArrayList;
import java.util.Map;

/**
 * 支付宝支付 and the order actions of the order page (cancel, delete, remittance confirmation).
 * The pay result is checked with the server before an order counts as paid.
 */
public class ToolPay {

	/** 支付宝: pays a course order; the result page is PaySuccess. */
	public static void goPay(OnlinePay act, String bill_id, String desc, String price) {
		goPay(act, bill_id, desc, price, null);
	}

	public static void goPay(final OnlinePay act, final String bill_id, final String desc, final String price, final String type1) {
		// The no-argument Handler binds to the calling thread's Looper, so goPay must be called
		// from a Looper thread such as the UI thread, and handleMessage runs there.
		pay(act, bill_id, desc, price, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String status = getValue((String) msg.obj, "resultStatus");
				// 9000, the status getGold treats as success, still goes to the server check; 8000
				// and 6001 only toast and open no page; any other status opens PaySuccess with
				// ischeck "no".
				if ("9000".equals(status)) {
					checkOrder(act, bill_id, desc, price, type1);
				} else if ("8000".equals(status)) {
					Toast.makeText(act, "支付结果确认中", Toast.LENGTH_SHORT).show();
				} else if ("6001".equals(status)) {
					Toast.makeText(act, "支付已取消", Toast.LENGTH_SHORT).show();
				} else {
					showResult(act, "no", null, bill_id, desc, price, type1);
				}
			}
		});
	}

	/** 支付宝充值金币 */
	public static void getGold(final MyGoldRecharge act, String bill_id, String desc, String price) {
		pay(act, bill_id, desc, price, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String result = (String) msg.obj;
				// Unlike goPay, recharge relies on the status alone with no server check; a
				// failure toast appends the result's memo.
				if ("9000".equals(getValue(result, "resultStatus"))) {
					Toast.makeText(act, "充值成功", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(act, "充值未成功：" + getValue(result, "memo"), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/** The order goes to the pay service on a worker thread; its answer comes to handler. */
	private static void pay(final Activity act, String bill_id, String desc, String price, final Handler handler) {
		// Example: bill_id 42, desc "Lesson", price 9.9 give
		// out_trade_no="42"&subject="Lesson"&body="Lesson"&total_fee="9.9"; desc fills both
		// subject and body.
		final String orderInfo = "out_trade_no=\"" + bill_id + "\"&subject=\"" + desc + "\"&body=\"" + desc + "\"&total_fee=\""
				+ price + "\"";
		new Thread() {
			@Override
			public void run() {
				// PayTask.pay blocks, hence the worker thread; the message with what 1 carries the
				// raw result string.
				String result = new PayTask(act).pay(orderInfo, true);
				handler.sendMessage(handler.obtainMessage(1, result));
			}
		}.start();
	}

	/** key={value} out of the pay result text */
	private static String getValue(String result, String key) {
		// The result splits on ';' into key={value} parts: resultStatus={9000};memo={} yields
		// "9000" for resultStatus. A missing key gives "", never null.
		for (String part : result.split(";")) {
			if (part.startsWith(key + "={") && part.endsWith("}")) {
				return part.substring(key.length() + 2, part.length() - 1);
			}
		}
		return "";
	}

	/** 检查订单: only the server's word makes the order paid. */
	private static void checkOrder(final OnlinePay act, final String bill_id, final String desc, final String price,
			final String type1) {
		String param = "auth=" + LoginManager.userInfo.get("auth_code") + "&bill_id=" + bill_id;
		ReqInternet.doPost(StringManager.CHECKORDER, param, new ReqInternet.InternetCallback() {
			@Override
			public void loaded(int flag, String url, Object returnObj) {
				// A flag above 1 marks a usable reply; otherwise null is parsed in its place.
				ArrayList<Map<String, String>> list = StringManager.getListMapByJson(flag > 1 ? returnObj : null);
				// Only code 200 in the first record counts as paid; the type from its msg goes to
				// PaySuccess, or null when msg has no record.
				if (list.size() > 0 && "200".equals(list.get(0).get("code"))) {
					ArrayList<Map<String, String>> msg = StringManager.getListMapByJson(list.get(0).get("msg"));
					showResult(act, "yes", msg.size() > 0 ? msg.get(0).get("type") : null, bill_id, desc, price, type1);
				} else {
					showResult(act, "no", null, bill_id, desc, price, type1);
				}
			}
		});
	}

	private static void showResult(Activity act, String ischeck, String type, String bill_id, String desc, String price,
			String type1) {
		Intent intent = new Intent(act, PaySuccess.class);
		intent.putExtra("ischeck", ischeck);
		intent.putExtra("type", type);
		intent.putExtra("bill_id", bill_id);
		intent.putExtra("desc", desc);
		intent.putExtra("price", price);
		intent.putExtra("type1", type1);
		act.startActivity(intent);
	}

	/** 取消订单 */
	public static void cancelOrder(String auth, int id, final OrderPayState act) {
		orderAction(StringManager.CANCEL, auth, id, act);
	}

	/** 删除订单 */
	public static void delOrder(String auth, int id, final OrderPayState act) {
		orderAction(StringManager.DEL, auth, id, act);
	}

	/** The server's msg is shown; on success the order page closes (the list reloads). */
	private static void orderAction(String url, String auth, int id, final OrderPayState act) {
		ReqInternet.doPost(url, "auth=" + auth + "&id=" + id, new ReqInternet.InternetCallback() {
			@Override
			public void loaded(int flag, String url, Object returnObj) {
				// At flag 1 or less the returned object is cast to String and shown as the error
				// text.
				if (flag > 1) {
					ArrayList<Map<String, String>> list = StringManager.getListMapByJson(returnObj);
					if (list.size() > 0) {
						Toast.makeText(act, list.get(0).get("msg"), Toast.LENGTH_SHORT).show();
						// The message toast shows whatever the outcome; only code 200 closes the
						// page.
						if ("200".equals(list.get(0).get("code"))) {
							act.finish();
						}
					}
				} else {
					Toast.makeText(act, (String) returnObj, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/** 汇款确认: the remittance form for the order. */
	public static void remittanceConfirmation(OrderPayState act, Map<String, Object> map) {
		Intent intent = new Intent(act, OrderRemitEnter.class);
		// String.valueOf turns a missing bill_id into the text "null" rather than failing.
		intent.putExtra("bill_id", String.valueOf(map.get("bill_id")));
		act.startActivity(intent);
	}
}
