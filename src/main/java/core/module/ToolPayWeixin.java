/*
 * Starts WeChat payments through the WeChat SDK. The eight-argument constructor sends a PayReq at
 * once from values the caller already has. The Context-only constructor just prepares the API
 * handle for payWwixin. payWwixin checks the installed WeChat, posts the bill id to the server,
 * builds a PayReq from the reply and sends it. It then stores the order details in static fields,
 * which setOrder later passes to a WXPayEntryActivity listener.
 */
package core.module;

import android.content.Context;
import android.widget.Toast;

import cn.evvivel.nce.wxapi.WXPayEntryActivity;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.Map;

public class ToolPayWeixin {

	/**
	 * These static order fields are shared by every instance, and each new order overwrites the
	 * last. setOrder reads them, so before the first successful reply they are still null.
	 */
	public static String bill_id;
	public static String desc;
	public static String price;
	public static String type;
	public static String type1;
	private IWXAPI api;
	/**
	 * Only the single-argument constructor sets this. payWwixin shows its Toasts with it, so call
	 * payWwixin only on an instance built that way.
	 */
	private Context context;
	/**
	 * Used only to create and register the API handle; the appId inside each PayReq comes from the
	 * caller or the server reply instead.
	 */
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";




	// 进行支付
	public ToolPayWeixin(Context context, String bill_id,
			String appid,
			String partnerid, String prepay_id,
			String nonce_str, String timestamp,
			String sign) {

		// 通过WXAPIFactory工厂，获得IWXAPI的实例
		api = WXAPIFactory.createWXAPI(context, APP_ID,
				false);

		// 将该app注册到微信
		api.registerApp(APP_ID);

		// This path sends the request straight from the constructor, with no WeChat version check
		// and no server round trip.
		PayReq req = new PayReq();

		// Although written through this, bill_id is static, so this changes the value seen by
		// every instance and by setOrder.
		this.bill_id = bill_id;
		req.appId = appid;
		req.partnerId = partnerid;
		req.prepayId = prepay_id;
		req.nonceStr = nonce_str;
		req.timeStamp = timestamp;
		// Both paths fill packageValue with this fixed literal rather than a value from the caller
		// or the server.
		req.packageValue = "Sign=WXPay";
		req.sign = sign;
		api.sendReq(req);
	}

	public ToolPayWeixin(Context context) {
		// 通过WXAPIFactory工厂，获得IWXAPI的实例
		api = WXAPIFactory.createWXAPI(context, ToolPayWeixin.APP_ID, false);

		// 将该app注册到微信
		api.registerApp(ToolPayWeixin.APP_ID);

		this.context = context;

	}

	/**
	 * 先向服务器获取订单参数，再调起微信支付
	 *
	 * @param billid
	 * @param text
	 * @param price
	 * @param type_pay
	 */
	public void payWwixin(final String billid, final String text,
			final String price, final String type_pay) {

		// Compares the supported API level reported by the installed WeChat against a fixed
		// minimum; below it, only a Toast is shown and nothing is sent.
		int wxSdkVersion = api.getWXAppSupportAPI();
		boolean isPaySupported;
		if (wxSdkVersion >= 0x22000001)
			isPaySupported = true;
		else {
			isPaySupported = false;
		}
		if (isPaySupported) {

			Toast.makeText(context, "获取订单中...", Toast.LENGTH_SHORT).show();

			try {
				// Final so the callback can fill the request once the server reply arrives.
				final PayReq req;
				req = new PayReq();
				String params = "bill_id=" + billid;
				ReqInternet.doPost("https://api.example/nce4bill/weixinpay", params,
						new ReqInternet.InternetCallback() {

							@Override
							public void loaded(int flag, String url,
									Object returnObj) {

								// A null or empty parsed reply ends the callback silently, with no
								// Toast and no change to the static fields.
								ArrayList<Map<String, String>> listMapByJson = StringManager
										.getListMapByJson(returnObj);
								if (listMapByJson == null
										|| listMapByJson.size() == 0) {
									return;
								}
								Map<String, String> map = listMapByJson.get(0);
								// On code "200", msg is itself JSON whose first entry holds the
								// payment parameters; any other code shows msg as a Toast instead.
								if ("200".equals(map.get("code"))) {
									Map<String, String> map1 = (Map<String, String>) StringManager
											.getListMapByJson(
													map.get("msg")).get(0);

									req.appId = map1.get("appid");
									req.partnerId = map1.get("partnerid");
									req.prepayId = map1.get("prepay_id");
									req.nonceStr = map1.get("nonce_str");
									req.timeStamp = map1.get("timestamp");
									req.packageValue = "Sign=WXPay";
									req.sign = map1.get("sign");

									api.sendReq(req);

									// These are written only after sendReq. item_type comes from
									// the server reply, while type1 is the caller's type_pay.
									ToolPayWeixin.bill_id = billid;
									ToolPayWeixin.desc = text;
									ToolPayWeixin.price = price;
									ToolPayWeixin.type = map1.get("item_type");
									ToolPayWeixin.type1 = type_pay;

								} else {

									Toast.makeText(context,
											map.get("msg").toString(),
											Toast.LENGTH_SHORT).show();
								}

							}
						});
			} catch (Exception e) {
				Toast.makeText(context, "异常：" + e.getMessage(),
						Toast.LENGTH_SHORT).show();
			}

		} else {
			Toast.makeText(context, "您的微信版本不支持支付", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Passes the stored values in the order bill_id, desc, price, type, type1.
	 */
	public static void setOrder(WXPayEntryActivity.OnOrderListener listener) {
		listener.OnOrder(bill_id, desc, price, type, type1);

	}

}
