/*
 * Shows a discount package for one course. onCreate reads the "data" map from the intent, shows
 * the original price struck through next to the current price, and wires the consult, phone and
 * buy actions. It then loads the package's course rows into a pull-to-refresh list through
 * FavorableLessonAdapter. The paging state in currentPageTabNew and everyPageTabNew is advanced by
 * getOrderData and passed to loadManager.changeMoreBtn, and the page number that call returns is
 * stored back. initView must run first, because initData and initLd use the views and the adapter
 * it creates.
 */
package activity.live;

import activity.common.MainConsult;
import activity.consult.Consult;
import activity.curriculum.MakeOutOrder;
import activity.my.UserLogin;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.evvivel.nce.R;

import core.container.AllActivity;
import core.module.LoginManager;
import core.module.MobStringId;
import core.module.ReqInternet;
import core.module.StringManager;
import core.module.Tools;
import core.widget.DownRefreshList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FavorableLessonListActivity extends AllActivity {

	private DownRefreshList favorablelesson_list;
	private FavorableLessonAdapter adapter;
	private List<Map<String, String>> listData;

	/**
	 * currentPageTabNew is the page counter; everyPageTabNew is the page size, fixed by the first
	 * reply that returns rows.
	 */
	private int currentPageTabNew = 0, everyPageTabNew = 0;
	private boolean loadOver;
	private RelativeLayout re_select;
	
	private TextView lesson_price,lesson_apply,origin_price;
	private LinearLayout ll_2;
	
	/**
	 * Action codes for setClickListenerInventer; they serve only as the switch labels.
	 */
	private final  int goConsult = 1;
	private final int doTelephone = 2;
	private final int goBuyLesson = 3;
	private String course_id;
	private RelativeLayout all;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The intent must carry a map under "data" holding title, course_id, price and
		// origin_price.
		Map<String, String> data = (Map<String, String>) getIntent().getExtras().get("data");
		String title = data.get("title");
		course_id = data.get("course_id");
		initActivity(title, 2, R.color.app_common_titlebar,
				R.layout.view_bar_title, R.layout.activity_live_favorablelessonlist);
		initView();
		initData(data);
		initLd();
		// This first call raises the counter from 0 to 1, so the initial load counts as page 1.
		getOrderData(false);
	}

	private void initView() {
		favorablelesson_list = (DownRefreshList) findViewById(R.id.favorablelesson_list);
		re_select = (RelativeLayout) findViewById(R.id.re_select);
		lesson_price = (TextView) findViewById(R.id.lesson_price);
		 lesson_apply  = (TextView) findViewById(R.id.lesson_apply);
		 ll_2 = (LinearLayout) findViewById(R.id.ll_2);
		 origin_price = (TextView) findViewById(R.id.origin_price);
		 all = (RelativeLayout) findViewById(R.id.all);
		 // The whole content stays hidden until the first reply arrives, whether it succeeds or
		 // fails.
		 all.setVisibility(View.GONE);
		listData = new ArrayList<Map<String, String>>();
		
		adapter = new FavorableLessonAdapter(this, listData);
		
	}

	private void initData(Map<String, String> data) {
		origin_price.setText("￥"+data.get("origin_price"));
		TextPaint paint = origin_price.getPaint();
		paint.setColor(getResources().getColor(R.color.gray_333333));
		// The strike-through marks the original price as replaced by the current price set below.
		paint.setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		lesson_price.setText("￥"+data.get("price"));
		lesson_price.setTextColor(getResources().getColor(R.color.app_common_titlebar));
		// Children 0 and 2 of ll_2 become the consult and phone actions; child 1 gets no listener
		// here.
		setClickListenerInventer(ll_2.getChildAt(0), data, goConsult);
		setClickListenerInventer(ll_2.getChildAt(2), data, doTelephone);
		setClickListenerInventer(lesson_apply, data, goBuyLesson);
		
	}

	private void initLd() {
		// loadOver makes sure the loading hooks are wired only once.
		if (!loadOver) {
			progressBar.setVisibility(View.VISIBLE);
			// The first listener requests the next page, and the second restarts from page 1 and
			// clears the old rows.
			loadManager.setLoading(favorablelesson_list, adapter, false,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							getOrderData(false);
						}
					}, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							getOrderData(true);// 请求完毕显示出列表
						}
					});
			loadOver = true;
		}
	}

	private void getOrderData(final boolean isForward) {
		// A restart resets the counter to 1; otherwise it advances, so page 2 becomes 3.
		if (isForward) {
			currentPageTabNew = 1;
		} else {
			currentPageTabNew++;
		}
		
		String param = "course_id="+course_id;
		loadManager.changeMoreBtn("订单", 2, -1, -1, currentPageTabNew);
		ReqInternet.doPost("https://napi.lessons.example/nce4course/packinfo", param,
				new ReqInternet.InternetCallback() {
					@Override
					public void loaded(int flag, String url, Object returnObj) {
						// loadCount stays 0 on a failed or empty reply, and changeMoreBtn receives
						// that 0.
						int loadCount = 0;
						if (flag > 1) {
							if (isForward) {
								// Rows are cleared only after a successful reply, so a failed
								// refresh keeps the old rows on screen.
								listData.clear();
							}
							ArrayList<Map<String, String>> listMapByJson = StringManager.getListMapByJson(returnObj);
							if (listMapByJson.size() > 0) {
								Map<String, String> map = listMapByJson.get(0);
								// The reply parses to a list whose first map carries "code" and
								// "msg"; on code "200", "msg" is itself a JSON array of rows and
								// is parsed a second time.
								if ("200".equals(map.get("code"))) {
									String msg = map.get("msg");
									ArrayList<Map<String, String>> msgList = StringManager.getListMapByJson(msg);
									if (msgList.size() > 0) {
										loadCount = msgList.size();
										listData.addAll(msgList);
									} else if (listData.size() == 0) {
										Toast.makeText(
												FavorableLessonListActivity.this,
												"没有相关内容", Toast.LENGTH_SHORT)
												.show();
									}
								} else {
									Toast.makeText(
											FavorableLessonListActivity.this,
											map.get("msg"),
											Toast.LENGTH_SHORT).show();
								}
							}
							adapter.notifyDataSetChanged();
							progressBar.setVisibility(View.GONE);
							if (isForward) {
								favorablelesson_list.setSelection(1);
							}
						} else {
							Toast.makeText(FavorableLessonListActivity.this,
									"网络异常", Toast.LENGTH_SHORT).show();
							progressBar.setVisibility(View.GONE);
						}
						all.setVisibility(View.VISIBLE);
						favorablelesson_list.setVisibility(View.VISIBLE);
						// The page size is taken from the first reply with rows; if the first
						// reply brings 10 rows, it stays 10 for every later page.
						if (everyPageTabNew == 0) {
							everyPageTabNew = loadCount;
						}
						// Whatever page number changeMoreBtn returns replaces the counter that the
						// next request will advance.
						currentPageTabNew = loadManager.changeMoreBtn("优惠套餐",
								flag, everyPageTabNew, loadCount,
								currentPageTabNew);
						favorablelesson_list.onRefreshComplete();
					}
				});
	}
	/**
	 * Attaches one shared click handler to a view and picks its action by type, with msgMap
	 * supplying the package data for the buy action.
	 */
	private void setClickListenerInventer(View view, final Map<String, String> msgMap, final int type) {
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (type) {
				case goConsult: //去咨询
					MobStringId.onEvent(FavorableLessonListActivity.this,MobStringId.lesson_detail_server_id); //友盟统计 课程详情 联系客服 
					Intent i = new Intent(FavorableLessonListActivity.this, Consult.class);
					// The consult mode and greeting are set as static fields on MainConsult before
					// the start, not passed as intent extras.
					MainConsult.isConsult = 2;
					MainConsult.welcomeStr = "您学习中有任何意见和建议请在这里畅所欲言";
					startActivity(i);
					break;
				case doTelephone://打电话
					Tools.Call("4001234567", FavorableLessonListActivity.this, false);
					MobStringId.onEvent(FavorableLessonListActivity.this,MobStringId.lesson_detail_Tel_id); //友盟统计 课程详情 打电话
					break;
				case goBuyLesson: //购买课程
					// A null auth_code means no one is logged in, so the tap opens the login
					// screen and no order is started.
					if (LoginManager.userInfo.get("auth_code") == null) {
						Intent it = new Intent(FavorableLessonListActivity.this, UserLogin.class);
						startActivity(it);
					} else {
						Intent intent = new Intent(FavorableLessonListActivity.this, MakeOutOrder.class);
						// The full package map from the intent goes to the order screen, together
						// with a courseType of 0.
						intent.putExtra("map", (Serializable)msgMap);
						intent.putExtra("courseType", 0);
						startActivity(intent);
					}
					break;
				default:
					break;
				}
			}
		});
	}

	
}
