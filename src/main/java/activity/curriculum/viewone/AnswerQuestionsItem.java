/*
 * Loads a class's question list page by page from a POST request and shows the records in a
 * pull-to-refresh list. onCreatView must run first because it inflates the view and creates the
 * LoadManager. init then binds the widgets, registers the pull-up and pull-down handlers once
 * (guarded by isLoadOver) and requests the first page. Both handlers call getInfo, whose callback
 * appends parsed records to the adapter's shared data list through parseInfo. The paging counters
 * currentPageTabNew and everyPageTabNew carry state between requests.
 */
package activity.curriculum.viewone;

import activity.curriculum.adapter.AnswerQuestionsItemAdapter;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.evvivel.nce.R;

import core.container.AllActivity;
import core.module.LoadManager;
import core.module.LoginManager;
import core.module.ReqInternet;
import core.module.StringManager;
import core.widget.DownRefreshList;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** 问答列表
 */
public class AnswerQuestionsItem {
	private AllActivity act;
	/**
	 * currentPageTabNew is the page last requested; everyPageTabNew is taken from the record count
	 * of the first page that loads.
	 */
	private int currentPageTabNew = 0, everyPageTabNew = 0;
	public boolean isLoadOver;
	private View view;
	private DownRefreshList downRefreshList;
	private TextView hint;
	private LoadManager loadManager;
	private AnswerQuestionsItemAdapter adapter;
	private List<Map<String, String>> data;
	private String clazz_id;
	private int isMy;

	public AnswerQuestionsItem(AllActivity act, String clazz_id, int isMy) {
		this.act = act;
		this.clazz_id = clazz_id;
		this.isMy = isMy;
	}

	public View onCreatView() {
		view = View.inflate(act, R.layout.answerquestions_item_list, null);
		loadManager = new LoadManager(act);
		// Reset so that the first getInfo(false) increments to page 1.
		currentPageTabNew = 0;
		everyPageTabNew = 0;
		isLoadOver = false;
		return view;
	}

	private void initView() {
		downRefreshList = (DownRefreshList) view
				.findViewById(R.id.downrefreshlist);
		hint = (TextView) view.findViewById(R.id.hint);
		hint.setVisibility(View.GONE);
		// The adapter holds this same list, so appending to data and calling notifyDataSetChanged
		// updates the rows.
		data = new ArrayList<Map<String, String>>();
		adapter = new AnswerQuestionsItemAdapter(act, data,
				R.layout.answerquestions_item_adapter_item, new String[] {
						"username", "content", "created" }, new int[] {
						R.id.user_name, R.id.content, R.id.time }, clazz_id);
	}

	public void init() {
		initView();
		if (!isLoadOver) {
			loadManager.setLoading(downRefreshList, adapter, true,
					new View.OnClickListener() { // 表示上拉加载

						@Override
						public void onClick(View v) {
							getInfo(false);
						}

					}, new View.OnClickListener() { // 表示下拉刷新

						@Override
						public void onClick(View v) {
							getInfo(true);
						}

					});
			isLoadOver = true;
		}
		// With the counter at 0 this requests page 1.
		getInfo(false);
	}

	/**
	 * 获取数据
	 * 
	 * @param isForward
	 *            判断是否下拉刷新
	 */
	public void getInfo(final boolean isForward) {
		// A pull-down restarts at page 1 and any other call advances one page; for example, after
		// pages 1 and 2 have loaded, the next pull-up requests p=3.
		if (isForward) {
			currentPageTabNew = 1;
		} else {
			currentPageTabNew++;
		}

		String parm = "auth=" + LoginManager.userInfo.get("auth_code")
				+ "&clazz_id=" + clazz_id + "&my=" + isMy + "&p="
				+ currentPageTabNew;
		loadManager.changeMoreBtn("我的晨读", 2, -1, -1, currentPageTabNew);
		ReqInternet.doPost("https://napi.courses.example/nce4clazz/q", parm,
				new ReqInternet.InternetCallback() {

					@Override
					public void loaded(int flag, String url, Object returnObj) {
						// Only a flag above 1 is parsed; otherwise the returned object's text is
						// shown as a toast.
						if (flag > 1) {
							ArrayList<Map<String, String>> listMapByJson = StringManager
									.getListMapByJson(returnObj.toString());
							if (listMapByJson.size() > 0) {
								Map<String, String> map = listMapByJson.get(0);
								// The first parsed record carries a code and a msg; on "200" the
								// msg is itself a JSON list of records.
								if (map.get("code").equals("200")) {
									String msg = map.get("msg");
									ArrayList<Map<String, String>> msgList = StringManager
											.getListMapByJson(msg);
									// The empty hint appears only when this response has no
									// records and nothing was loaded before.
									if (msgList.size()==0&&data.size() == 0) {
										act.progressBar.setVisibility(View.GONE);
										downRefreshList
												.setVisibility(View.GONE);
										hint.setVisibility(View.VISIBLE);
									} else {
										// Clearing happens only once the response arrives, so the
										// old rows stay visible while a refresh is in flight.
										if (isForward) {
											data.clear();
										}
										int loadCount = parseInfo(msgList);
										adapter.notifyDataSetChanged();

										// Set once: if the first loaded page held 10 records, 10
										// is passed as the page size on every later call.
										if (everyPageTabNew == 0) {
											everyPageTabNew = loadCount;
										}
										// The page counter is replaced by whatever changeMoreBtn
										// returns.
										currentPageTabNew = loadManager
												.changeMoreBtn("晨读", flag,
														everyPageTabNew,
														loadCount,
														currentPageTabNew);

										downRefreshList
												.setVisibility(View.VISIBLE);
										downRefreshList.onRefreshComplete();
										act.progressBar
												.setVisibility(View.GONE);
										hint.setVisibility(View.GONE);
									}

								} else {
									Toast.makeText(act, map.get("msg"),
											Toast.LENGTH_SHORT).show();
									act.progressBar.setVisibility(View.GONE);
									hint.setVisibility(View.GONE);
									downRefreshList.setVisibility(View.VISIBLE);
									downRefreshList.onRefreshComplete();
								}

							}

						} else {
							Toast.makeText(act, returnObj.toString(),
									Toast.LENGTH_SHORT).show();
							act.progressBar.setVisibility(View.GONE);

							downRefreshList.setVisibility(View.VISIBLE);
						}

					}
				});
	}

	/**
	 * 解析数据
	 * 
	 * @param msgList
	 *            存放数据
	 * @return 此次加载的数据条数
	 */
	private int parseInfo(ArrayList<Map<String, String>> msgList) {
		// count always ends equal to msgList.size(), and the records are appended in their
		// original order.
		int count = 0;
		for (int i = 0; i < msgList.size(); i++) {
			count++;
			Map<String, String> map = msgList.get(i);
			data.add(map);
		}
		return count;
	}

}
