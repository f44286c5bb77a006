/*
 * Drives the app's coin-recharge, ordering, online-payment, bank-transfer and order-management
 * screens under Robolectric by clicking their views. Each test then checks both what the screens
 * show and the order records the test server returns. shown and walk flatten every visible text of
 * a window into one pipe-delimited string, which assertions search for runs of adjacent texts.
 * orders, getorder and course talk to the server through App.post with the logged-in auth code,
 * while server, coins and paid change stubs.server.Users state directly by reflection. Each test
 * begins with App.login or App.loggedOut, and every server helper depends on the login state that
 * auth reads.
 */
package jobs.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import activity.common.MainCurriculum;
import activity.common.MainMyself;
import activity.curriculum.BankExplain;
import activity.curriculum.BankPay;
import activity.curriculum.LessonDetail;
import activity.curriculum.MakeOutOrder;
import activity.curriculum.OnlinePay;
import activity.curriculum.PaySuccess;
import activity.my.BankInfo;
import activity.my.MyCourseGridActivity;
import activity.my.MyCurricukum;
import activity.my.MyGoldRecharge;
import activity.my.MyGoldRecordQueryList;
import activity.my.MyOrder;
import activity.my.OrderPayState;
import activity.my.OrderRemitEnter;
import activity.my.UserLogin;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import cn.evvivel.Main;
import cn.evvivel.nce.R;
import cn.evvivel.nce.testhost.App;
import cn.evvivel.nce.testhost.AppTestRunner;
import cn.evvivel.nce.wxapi.WXPayEntryActivity;
import core.module.LoginManager;
import core.module.ToolPayWeixin;

/** Jobs 21-27: gold coins, orders and payment; payment stand-ins answer unpaid. */
@RunWith(AppTestRunner.class)
public class PayJobsTest {

	/** The visible texts of a screen, joined by "|". */
	static String shown(Activity a) {
		// The leading pipe puts a pipe on both sides of every text, so a test can match whole
		// adjacent fields. For the texts "0" and "60" the result is "|0|60|", and "|60|" can never
		// match inside "|600|".
		StringBuilder b = new StringBuilder("|");
		// Starting at the decor view covers the whole window, not just the content layout.
		walk(a.getWindow().getDecorView(), b);
		return b.toString();
	}

	/**
	 * Walks depth-first in child order, so the joined texts follow the layout order. The
	 * visibility check returns before recursing, so a GONE or INVISIBLE group hides all its
	 * descendants even when they are VISIBLE themselves.
	 */
	static void walk(View v, StringBuilder b) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		// Buttons and EditTexts extend TextView, so their labels and typed text are included too.
		if (v instanceof TextView)
			b.append(((TextView) v).getText()).append('|');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				walk(((ViewGroup) v).getChildAt(i), b);
	}

	/**
	 * If the latest toast text is null, String.valueOf turns it into "null", so equals and
	 * startsWith checks inside waitFor simply fail until a toast appears.
	 */
	static String toast() {
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	/**
	 * If no auth_code is stored, string concatenation writes "auth=null" into every request built
	 * from this.
	 */
	static String auth() {
		return LoginManager.userInfo.get("auth_code");
	}

	/** What the server holds: my orders, newest first. */
	static JSONArray orders() {
		// Only page 1 is fetched. Tests read index 0 as the order made last and index 1 as the one
		// before it.
		return App.post("nce4bill/my", "auth=" + auth() + "&p=1").optJSONArray("msg");
	}

	/**
	 * Creates an order on the server without any screen. use_coin=0 leaves coins out, and payment
	 * picks the method: 0 here in the tests, and 1 for a bank order in the remittance test. Type
	 * "2" with id "3" is the 149.00 class that the order tests use.
	 */
	static JSONObject getorder(String type, String id, int payment) throws Exception {
		return App.post("nce4bill/getorder", "auth=" + auth() + "&type=" + type + "&id=" + id + "&use_coin=0&payment=" + payment)
				.getJSONObject("msg");
	}

	/** A course row of the courses tab (nce4course/list4), the map its screens are opened with. */
	static HashMap<String, String> course(int id) throws Exception {
		// Searches only page 1 of the type-0 list; if no row has the id, an empty map comes back
		// rather than a failure.
		JSONArray rows = App.post("nce4course/list4", "type=0&p=1").getJSONArray("msg");
		HashMap<String, String> row = new HashMap<>();
		// Every value is stored with toString because the course screens take a HashMap<String,
		// String>. If two rows shared the id, the later row's keys would overwrite the earlier
		// ones.
		for (int i = 0; i < rows.length(); i++)
			if (rows.getJSONObject(i).getInt("course_id") == id)
				for (String k : rows.getJSONObject(i).keySet())
					row.put(k, rows.getJSONObject(i).get(k).toString());
		return row;
	}

	/**
	 * The field must be static, since get is called with a null instance.
	 */
	static Object server(String field) throws Exception {
		Field f = Class.forName("stubs.server.Users").getDeclaredField(field);
		f.setAccessible(true);
		return f.get(null);
	}

	/** Test side: coins for the logged-in user (as the app's rewards would give). */
	static void coins(int n) throws Exception {
		// auths maps an auth code to the server's user object. When no user is stored under the
		// code, u is null and u.getClass() throws.
		Object u = ((Map<?, ?>) server("auths")).get(auth());
		// getDeclaredMethod matches parameter types exactly, so u's runtime class must be the
		// declared first parameter type of coin.
		Method coin = Class.forName("stubs.server.Users").getDeclaredMethod("coin", u.getClass(), int.class, String.class);
		coin.setAccessible(true);
		coin.invoke(null, u, n, "奖励");
	}

	/** Test side only: the order counts as paid on the server. */
	@SuppressWarnings("unchecked")
	static void paid(String billId) throws Exception {
		// Changes the server's order maps in place, setting status 1, the value a fully coin-paid
		// order reports. bill_id is compared as a string, so it matches whether it is stored as a
		// number or a text, and every matching order is changed.
		for (Map<String, Object> o : (List<Map<String, Object>>) server("orders"))
			if (billId.equals(String.valueOf(o.get("bill_id"))))
				o.put("status", 1);
	}

	/**
	 * Tab 4 holds the personal page, where the tests find MainMyself. App.idle lets the tab switch
	 * finish before the tab's activity is read from Main's LocalActivityManager.
	 */
	static Activity myself() {
		Main main = App.startMain();
		Main.tabHost.setCurrentTab(4);
		App.idle();
		return main.getLocalActivityManager().getCurrentActivity();
	}

	/**
	 * Waits until from has asked to start another activity, which may come only after a server
	 * reply, then App.follow starts it. T is inferred from the assignment, so the wrong screen
	 * shows up there as a ClassCastException.
	 */
	static <T extends Activity> T next(Activity from) {
		App.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		return App.follow(from);
	}

	/**
	 * The wait for all_view lets callers assert on the loaded amounts rather than on a screen
	 * still loading.
	 */
	static MyGoldRecharge goldRecharge() {
		Activity my = myself();
		my.findViewById(R.id.mygold).performClick();
		MyGoldRecharge gr = App.follow(my);
		App.waitFor(() -> gr.findViewById(R.id.all_view).getVisibility() == View.VISIBLE);
		return gr;
	}

	/**
	 * The view tagged "0" on the personal page is the orders entry. The wait keeps callers from
	 * clicking rows before the order list is shown.
	 */
	static MyOrder myOrders() {
		Activity my = myself();
		my.getWindow().getDecorView().findViewWithTag("0").performClick();
		MyOrder mo = App.follow(my);
		App.waitFor(() -> mo.findViewById(R.id.user_my_order_list).getVisibility() == View.VISIBLE);
		return mo;
	}

	/**
	 * A GONE progress bar marks the end of loading; returning mo lets this wrap App.start or
	 * App.follow.
	 */
	static MakeOutOrder loaded(MakeOutOrder mo) {
		App.waitFor(() -> mo.progressBar.getVisibility() == View.GONE);
		return mo;
	}

	// 21
	@Test
	public void rechargeGoldCoinsByAlipayOrWechatLeavesTheOrdersUnpaid() throws Exception {
		App.login();
		MyGoldRecharge gr = goldRecharge();
		// A fresh account shows balance 0, then each choice as coins and price, plus a discount
		// for the larger ones. The message argument prints the whole screen on failure.
		assertTrue(shown(gr), shown(gr).contains("|0|60|¥6.00|300|¥28.00|(9.3折)|1000|¥88.00|(8.8折)|"));
		// Paying before picking an amount only raises a toast and makes no order.
		gr.findViewById(R.id.pay_zhifubao).performClick();
		assertEquals("请选择充值金额", toast());
		((GridView) gr.findViewById(R.id.gold_num)).performItemClick(null, 1, 1);
		// Item 1 is the 300-coin choice, and the Alipay attempt ends with a toast that the
		// recharge did not succeed.
		gr.findViewById(R.id.pay_zhifubao).performClick();
		App.waitFor(() -> toast().startsWith("充值未成功"));
		gr.findViewById(R.id.pay_weixin).performClick();
		// Each attempt leaves one order, so the two methods give exactly two. The WeChat order
		// appears later, hence the wait.
		App.waitFor(() -> orders().length() == 2);
		// Both orders are for 300 coins and keep status "0", unpaid.
		for (int i = 0; i < 2; i++) {
			assertEquals("充值300金币", orders().getJSONObject(i).getString("title"));
			assertEquals("0", orders().getJSONObject(i).getString("status"));
		}
		// The balance stays 0 because neither order was paid.
		assertEquals("0", ((TextView) gr.findViewById(R.id.mygold)).getText().toString());
	}

	// 22
	@Test
	public void coinRecordsShowRechargesAndAllRecordsInTwoTabs() {
		App.login();
		// A check-in gives coins through a record that is not a recharge (+5 below), so it must
		// stay off the first tab.
		App.post("nce4user/checkin", "auth=" + auth());
		MyGoldRecharge gr = goldRecharge();
		gr.findViewById(R.id.share_tv).performClick();
		MyGoldRecordQueryList rec = App.follow(gr);
		// The first tab lists recharges only, so this account shows the empty-records text.
		App.waitFor(() -> shown(rec).contains("|暂无记录|"));
		assertFalse(shown(rec).contains("签到"));
		((LinearLayout) rec.findViewById(R.id.ll_cur)).getChildAt(1).performClick();
		// Child 1 of ll_cur is the all-records tab, where the check-in record appears with its +5
		// coins.
		App.waitFor(() -> shown(rec).contains("签到"));
		assertTrue(shown(rec), shown(rec).contains("|+5金币|"));

		// opened on the second tab, it shows all records at once
		MyGoldRecordQueryList.page = "1";
		try {
			MyGoldRecordQueryList all = App.start(MyGoldRecordQueryList.class, new Intent());
			App.waitFor(() -> shown(all).contains("签到"));
		} finally {
			MyGoldRecordQueryList.page = "0";
		}
	}

	// 23
	@Test
	public void orderForAClassLeadsToOnlinePay() throws Exception {
		App.login();
		// Opened directly with the class's title and clazz_id; the price appears once the detail
		// has loaded.
		LessonDetail ld = App.start(LessonDetail.class, new Intent().putExtra("title", "暑期口语班").putExtra("clazz_id", "3"));
		App.waitFor(() -> shown(ld).contains("¥149.00"));
		ld.findViewById(R.id.buy_lesson).performClick();
		MakeOutOrder mo = loaded(App.follow(ld));
		// The order screen uses the full-width ￥ sign, unlike the ¥ on the recharge screen, so
		// expected strings must copy the exact character.
		assertTrue(shown(mo), shown(mo).contains("|暑期口语班|￥149.00|￥199.00|"));
		mo.findViewById(R.id.activity_makeoutorder_bt_commit).performClick();
		OnlinePay op = next(mo);
		JSONObject o = orders().getJSONObject(0);
		assertTrue(shown(op).contains("|订单号 : " + o.getString("bill_id") + "|应付金额 : ￥149.00|"));
		// Status 0 is unpaid, and pay_type 0 is the online method that OnlinePay serves, at the
		// full 149.00.
		assertEquals("暑期口语班|0|0|149.00", o.getString("title") + "|" + o.getString("status") + "|" + o.getString("pay_type") + "|"
				+ o.getString("price"));
	}

	// 23: the coin offset; coins covering the whole price need no payment (PaySuccess, 去学习)
	@Test
	public void coinsOffsetThePriceAndAFullOffsetNeedsNoPayment() throws Exception {
		App.login();
		coins(200);
		// Main must be running so that the go-study button can switch its tab, which is checked at
		// the end.
		Main main = App.startMain();
		MyCourseGridActivity g = App.start(MyCourseGridActivity.class,
				new Intent().putExtra("mapList", course(6)).putExtra("COURSE_TYPE", 1));
		App.waitFor(() -> shown(g).contains("开通课程  ¥19.00"));
		g.findViewById(R.id.mycourse_top_paybtn).performClick();
		MakeOutOrder mo = loaded(App.follow(g));
		// With 200 coins the offset covers the whole ¥19.00, and the payable amount is ￥0.00.
		assertTrue(shown(mo), shown(mo).contains("|金币|-￥19.00|使用金币|- 200金币|应付金额|￥0.00|"));
		// Unticking the coin box restores the full ￥19.00; the second click ticks it again before
		// the commit.
		mo.findViewById(R.id.activity_makeoutorder_cb).performClick();
		assertTrue(shown(mo).contains("|应付金额|￥19.00|"));
		mo.findViewById(R.id.activity_makeoutorder_cb).performClick();
		mo.findViewById(R.id.activity_makeoutorder_bt_commit).performClick();
		// With nothing to pay, the commit leads straight to PaySuccess instead of OnlinePay.
		PaySuccess ps = next(mo);
		assertTrue(shown(ps), shown(ps).contains("|支付成功|您已支付成功 !|"));
		JSONObject o = orders().getJSONObject(0);
		// The order is paid (status 1) at price 0.00 and records 190 coins for the ¥19.00, while
		// the screen listed all 200 coins held.
		assertEquals("1|190|0.00", o.getString("status") + "|" + o.getString("coin") + "|" + o.getString("price"));
		ps.findViewById(R.id.activity_curriculm_success_bt_go_study).performClick();
		// Go-study starts MyCurricukum and switches Main to the personal tab.
		assertEquals(MyCurricukum.class.getName(), shadowOf(ps).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof MainMyself);
		// the course is now owned: a second order is refused with the server's msg
		mo.findViewById(R.id.activity_makeoutorder_bt_commit).performClick();
		App.waitFor(() -> "您已经拥有这门课程".equals(toast()));
	}

	// 24
	@Test
	public void payOnlineByAlipayOrWechatStaysUnpaidUntilTheServerSaysPaid() throws Exception {
		App.login();
		Main main = App.startMain();
		Main.colse_level = 1000; // static state an earlier WeChat coin recharge may have left
		JSONObject o = getorder("2", "3", 0);
		String bill = o.getString("bill_id");
		// OnlinePay is opened with the order's price, bill_id and desc, as the order screen would
		// open it.
		OnlinePay op = App.start(OnlinePay.class, new Intent().putExtra("price", o.getString("price")).putExtra("bill_id", bill)
				.putExtra("desc", o.getString("desc")).putExtra("type1", "0"));
		ListView ways = op.findViewById(R.id.activity_cur_online_ll);
		// Item 0 reports unpaid at once and opens PaySuccess in its failure state, without the
		// go-study button.
		ways.performItemClick(null, 0, 0);
		PaySuccess ps = next(op);
		assertTrue(shown(ps), shown(ps).contains("|支付失败|您的支付失败了 !|"));
		assertEquals(View.GONE, ps.findViewById(R.id.activity_curriculm_success_bt_go_study).getVisibility());
		// Item 1 is WeChat: it first fetches the order, shown by a toast, then stores this bill in
		// ToolPayWeixin.bill_id.
		ways.performItemClick(null, 1, 1);
		assertEquals("获取订单中...", toast());
		App.waitFor(() -> bill.equals(ToolPayWeixin.bill_id));
		// the WeChat app would open the result page; the stand-in sends nothing, so the order is unpaid
		WXPayEntryActivity wx = App.start(WXPayEntryActivity.class, new Intent());
		App.waitFor(() -> "订单尚未支付".equals(toast()));
		assertTrue(shown(wx).contains("|支付失败|"));
		assertEquals(View.GONE, wx.findViewById(R.id.activity_curriculm_success_bt_go_study).getVisibility());
		assertEquals("0", orders().getJSONObject(0).getString("status"));
		// test side: the order is paid on the server
		paid(bill);
		// A fresh result page now finds the order paid and offers go-study.
		WXPayEntryActivity ok = App.start(WXPayEntryActivity.class, new Intent());
		App.waitFor(() -> "支付成功".equals(toast()));
		ok.findViewById(R.id.activity_curriculm_success_bt_go_study).performClick();
		assertEquals(MyCurricukum.class.getName(), shadowOf(ok).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof MainMyself);
	}

	// 25
	@Test
	public void bankTransferForALiveCourseShowsTheOrderAndTheBankAccounts() throws Exception {
		App.login();
		// course(3) is opened as courseType 3, a live course.
		MakeOutOrder mo = loaded(App.start(MakeOutOrder.class, new Intent().putExtra("map", course(3)).putExtra("courseType", 3)));
		assertTrue(shown(mo), shown(mo).contains("|口语直播课：旅行英语|￥29.00|"));
		((ListView) mo.findViewById(R.id.activity_makeoutorder_lv)).performItemClick(null, 1, 1);
		// With list item 1, bank transfer, chosen, the commit leads to BankPay.
		mo.findViewById(R.id.activity_makeoutorder_bt_commit).performClick();
		BankPay bp = next(mo);
		JSONObject o = orders().getJSONObject(0);
		assertTrue(shown(bp).contains("|订单号 : " + o.getString("bill_id") + "|应付金额 : ￥29.00|"));
		// A bank order is unpaid with pay_type 1 and need_confirm 1, awaiting the remittance
		// confirmation that the remittance test clears.
		assertEquals("0|1|1", o.getString("status") + "|" + o.getString("pay_type") + "|" + o.getString("need_confirm"));
		bp.findViewById(R.id.activity_curriculum_bankpay_bt_bank_info).performClick();
		BankInfo bi = App.follow(bp);
		// The account details load asynchronously, hence the wait before checking them.
		App.waitFor(() -> shown(bi).contains("汇款公司名称 : 示例教育科技有限公司"));
		assertTrue(shown(bi).contains("|开户银行 : 示例银行 北京海淀支行|账号 : 6222 0201 0000 0000 001|"));
		// App.follow(bp) follows the newest start, so this checks the explain link and not the
		// bank info opened earlier.
		bp.findViewById(R.id.activity_curriculum_bankpay_tv_explain).performClick();
		assertTrue(App.follow(bp) instanceof BankExplain);
	}

	// 26
	@Test
	public void myOrdersPayAgainCancelDeleteAndAnEmptyListLeadsToCourses() throws Exception {
		App.login();
		// This class order is made first, so after the next order it sits at index 1 of orders().
		String bill = getorder("2", "3", 0).getString("bill_id");
		// an order made just now in MakeOutOrder must not show on another order's pay page
		MakeOutOrder made = loaded(App.start(MakeOutOrder.class, new Intent().putExtra("map", course(6)).putExtra("courseType", 0)));
		made.findViewById(R.id.activity_makeoutorder_bt_commit).performClick();
		next(made);
		MyOrder mo = myOrders();
		assertTrue(shown(mo), shown(mo).contains("|订单号:" + bill + "|等待付款|暑期口语班|"));
		((ListView) mo.findViewById(R.id.user_my_order_list)).performItemClick(null, 2, 2);
		OrderPayState st = App.follow(mo);
		App.waitFor(() -> shown(st).contains("订单号:" + bill));
		assertTrue(shown(st), shown(st).contains("|订单号:" + bill + "|") && shown(st).contains("|下单时间 : ") && shown(st).contains("|等待付款|"));
		for (String label : new String[] { "订单号", "下单时间" })
			assertEquals(shown(st), 2, shown(st).split(label, -1).length); // each label once, as the code writes it
		assertFalse(shown(st).contains("金币 : ")); // no coins used: no coin rows
		assertTrue(shown(st), shown(st).contains("|汇款银行信息|取消订单|去支付|")); // each button names what it does
		st.findViewById(R.id.activity_waitingforpayment_PayBtnId).performClick();
		// Pay opens the online page for this bill at 149.00, not for the course-6 order just made
		// in MakeOutOrder.
		assertTrue(shown(App.follow(st)).contains("|订单号 : " + bill + "|应付金额 : ￥149.00|"));
		st.findViewById(R.id.activity_myorderState_remittanceBtnId).performClick();
		assertTrue(App.follow(st) instanceof BankInfo);
		st.findViewById(R.id.activity_waitingforpayment_CancelBtnId).performClick();
		// Cancelling finishes the page and sets the server status to "2".
		App.waitFor(() -> "订单已取消".equals(toast()));
		assertTrue(st.isFinishing());
		assertEquals("2", orders().getJSONObject(1).getString("status"));
		// the cancelled order can be deleted
		MyOrder again = myOrders();
		((ListView) again.findViewById(R.id.user_my_order_list)).performItemClick(null, 2, 2);
		OrderPayState gone = App.follow(again);
		// Reopened, the cancelled order's cancel button reads as delete, and the pay button as buy
		// again.
		App.waitFor(() -> "删除订单".equals(((TextView) gone.findViewById(R.id.activity_waitingforpayment_CancelBtnId)).getText().toString()));
		// a cancelled order can be bought again
		TextView buyAgain = gone.findViewById(R.id.activity_waitingforpayment_PayBtnId);
		assertEquals(View.VISIBLE, buyAgain.getVisibility());
		assertEquals("再次购买", buyAgain.getText().toString());
		assertTrue(shown(gone).contains("|交易取消|"));
		gone.findViewById(R.id.activity_waitingforpayment_CancelBtnId).performClick();
		App.waitFor(() -> "订单已删除".equals(toast()));
		// Deleting leaves only the course-6 order.
		assertEquals(1, orders().length());
		// with no orders, "马上去选课" opens the courses tab
		App.post("nce4bill/cancel", "auth=" + auth() + "&id=" + orders().getJSONObject(0).getString("id"));
		App.post("nce4bill/del", "auth=" + auth() + "&id=" + orders().getJSONObject(0).getString("id"));
		MyOrder none = myOrders();
		// An empty order list shows goneOrVisibleL.
		App.waitFor(() -> none.findViewById(R.id.goneOrVisibleL).getVisibility() == View.VISIBLE);
		none.findViewById(R.id.orderOrCourseBtn).performClick();
		// The button switches Main to tab 1, the courses tab, and finishes MyOrder.
		assertTrue(Main.tabHost.getCurrentTab() == 1 && none.isFinishing());
		assertTrue(((Main) Main.tabHost.getContext()).getLocalActivityManager().getCurrentActivity() instanceof MainCurriculum);
	}

	// 26 + 27: a bank order's remittance confirmation opens the remittance form
	@Test
	public void remittanceDetailsAreEnteredFromTheOrderPage() throws Exception {
		App.login();
		App.post("nce4user/checkin", "auth=" + auth()); // five coins, spent on the order
		// use_coin=1 spends the five coins, and payment=1 makes it a bank order.
		String bill = App.post("nce4bill/getorder", "auth=" + auth() + "&type=2&id=3&use_coin=1&payment=1").getJSONObject("msg").getString("bill_id");
		MyOrder mo = myOrders();
		// A bank order is listed as awaiting remittance rather than payment.
		assertTrue(shown(mo).contains("|订单号:" + bill + "|等待汇款|"));
		((ListView) mo.findViewById(R.id.user_my_order_list)).performItemClick(null, 1, 1);
		OrderPayState st = App.follow(mo);
		App.waitFor(() -> shown(st).contains("|银行汇款|"));
		// The coin row shows 5, and "金币" appears once in the whole screen, since split gives 2
		// pieces.
		assertTrue(shown(st), shown(st).contains("|金币 : 5|") && shown(st).split("金币", -1).length == 2);
		// For a bank order the pay button reads as remittance confirmation.
		assertTrue(shown(st), shown(st).contains("|汇款银行信息|取消订单|汇款确认|"));
		st.findViewById(R.id.activity_waitingforpayment_PayBtnId).performClick();
		OrderRemitEnter re = App.follow(st);
		assertTrue(shown(re), shown(re).contains("|订单号:" + bill + "|") && shown(re).split("订单号", -1).length == 2);
		re.findViewById(R.id.bt_submit).performClick();
		// An empty submit is refused, naming the remitter field.
		assertEquals("汇款人不能为空", toast());
		((EditText) re.findViewById(R.id.order_remit_person)).setText("张三");
		((EditText) re.findViewById(R.id.order_remit_account_number)).setText("6222000011112222");
		((EditText) re.findViewById(R.id.order_remit_bank)).setText("示例银行");
		((EditText) re.findViewById(R.id.order_remit_price)).setText("149.00");
		re.findViewById(R.id.bt_submit).performClick();
		App.waitFor(() -> "提交成功".equals(toast()));
		// Success finishes the form and leaves the static isEnter at 2.
		assertTrue(re.isFinishing() && OrderRemitEnter.isEnter == 2);
		// Submitting the details clears need_confirm from 1 to 0.
		assertEquals("0", orders().getJSONObject(0).getString("need_confirm"));
		// the server refuses details for a cancelled order: the form says so
		App.post("nce4bill/cancel", "auth=" + auth() + "&id=" + orders().getJSONObject(0).getString("id"));
		OrderRemitEnter late = App.start(OrderRemitEnter.class, new Intent().putExtra("bill_id", bill));
		// Every field gets "1", so the form's empty-field check passes and only the server's
		// answer decides.
		for (int id : new int[] { R.id.order_remit_person, R.id.order_remit_account_number, R.id.order_remit_bank, R.id.order_remit_price })
			((EditText) late.findViewById(id)).setText("1");
		late.findViewById(R.id.bt_submit).performClick();
		App.waitFor(() -> "提交失败".equals(toast()));
		// On failure the form stays open.
		assertFalse(late.isFinishing());
	}

	// the login gate: orders and coins ask for login first
	@Test
	public void myOrdersAskForLoginFirst() {
		// With nobody logged in, the orders entry opens UserLogin instead of MyOrder.
		App.loggedOut();
		Activity my = myself();
		my.getWindow().getDecorView().findViewWithTag("0").performClick();
		assertTrue(App.follow(my) instanceof UserLogin);
	}
}
