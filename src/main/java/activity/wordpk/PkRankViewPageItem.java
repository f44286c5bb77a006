/*
 * Builds one page of a PK ranking list, with a pinned row for the current user that is shown only
 * while the user's own row is scrolled out of view. onCreate must run first: it inflates the view
 * and resets paging, and init then looks up child views, registers the load-more and refresh
 * handlers once, and requests a page. getInfo posts the auth code, the type id and the page
 * number, then parses the nested JSON reply. Ranked rows go into the data list shared with the
 * adapter, and the "me" block fills the pinned row through loadMyInfo.
 */
package activity.wordpk;

import activity.read.view.ReadRankContinuous;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.evvivel.nce.R;

import core.container.AllActivity;
import core.module.LoadManager;
import core.module.LoginManager;
import core.module.ReqInternet;
import core.module.StringManager;
import core.module.Tools;
import core.widget.DownRefreshList;
import core.widget.RoundedImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class PkRankViewPageItem {

	private AllActivity mAct;
	private View view;
	private LoadManager loadManager;
	private TextView num_tv, name, student_id, hint, win;
	private RoundedImageView avatar;
	private ImageView num_iv, more;
	private DownRefreshList list;
	private List<Map<String, String>> data;
	private PkRankViewPageItemAdapter adapter;
	public boolean isLoadOver;// 是否已经加载完成
	private int currentPageTabNew = 0;// 当前页码
	private int everyPageTabNew = 0;// 每页条目数
	private String id;
	private RelativeLayout myInfo;
	/**
	 * The current user's rank from the last "me" block; 0 means none has arrived yet, and the
	 * scroll callback then leaves the pinned row alone.
	 */
	private int orderInt;

	public PkRankViewPageItem (AllActivity mAct, String id) {
		this.mAct = mAct;
		this.id = id;
	}

	/**
	 * Resets paging so that the first getInfo(false) advances the page from 0 to 1.
	 */
	public View onCreate(){
		view = View.inflate(mAct, R.layout.pkrank_viewpage_item_view, null);
		loadManager = new LoadManager(mAct);
		currentPageTabNew = 0;
		everyPageTabNew = 0;
		isLoadOver = false;
		return view;
	}

	private void initView(){
		myInfo = (RelativeLayout) view.findViewById(R.id.my_info);
		// Hidden until the scroll callback finds the user's own row off screen.
		myInfo.setVisibility(View.GONE);
		num_tv = (TextView) myInfo.findViewById(R.id.num_tv);
		num_iv = (ImageView) myInfo.findViewById(R.id.num_iv);
		avatar = (RoundedImageView) myInfo.findViewById(R.id.avatar);
		name = (TextView) myInfo.findViewById(R.id.name);
		student_id = (TextView) myInfo.findViewById(R.id.student_id);
		win = (TextView) myInfo.findViewById(R.id.win);
		more = (ImageView) myInfo.findViewById(R.id.more);

		hint = (TextView) view.findViewById(R.id.hint);
		hint.setVisibility(View.GONE);
		list = (DownRefreshList) view.findViewById(R.id.list);

		data = new ArrayList<Map<String, String>>();
		// The adapter wraps this same list, so getInfo only has to change data and call
		// notifyDataSetChanged; rank and avatar are bound in the adapter's getView, not through
		// these keys.
		adapter = new PkRankViewPageItemAdapter (
			mAct,
			data,
			R.layout.pkrank_viewpage_item_view_adapter,
			new String[] {"username", "snumber", "win"},
			new int[] {R.id.name, R.id.student_id, R.id.win});
	}

	public void init() {
		initView();
		// Handlers are registered only once; isLoadOver is set right after, so later calls just
		// fetch.
		if( !isLoadOver ){
			//统一处理底部“加载更多”
			loadManager.setLoading (
				list, adapter, true,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Next page: keeps the current rows and advances the page number.
						getInfo(false);
					}
				},
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Refresh: restarts at page 1, and the reply then clears the rows.
						getInfo(true);
					}
				},
				new ReadRankContinuous.OnScrollItem() {
					@Override
					public void onitem(int firstItemIndex, int visibleLast) {
						// Turns the visible count into the last visible index: first 5 and count
						// 10 give 15, so rank 20 shows the pinned row and rank 12 hides it.
						visibleLast += firstItemIndex;
						if (orderInt == 0) {
							return;
						}
						if (orderInt < firstItemIndex || orderInt > visibleLast) {
							myInfo.setVisibility(View.VISIBLE);
						} else {
							myInfo.setVisibility(View.GONE);
						}
					}
				}
			);
			isLoadOver = true;
		}
		// Right after onCreate the page number is 0, so this requests page 1.
		getInfo(false);
	}

	public void getInfo(boolean isForward){
		if( isForward ){
			currentPageTabNew = 1;
			hint.setVisibility(View.GONE);
			mAct.progressBar.setVisibility(View.VISIBLE);
		} else{
			currentPageTabNew ++;
		}
		String parm = "auth=" + (String)LoginManager.userInfo.get("auth_code") +
			"&type=" + id +
			"&p=" + currentPageTabNew;
		loadManager.changeMoreBtn( "pk排行", 2, -1, -1, currentPageTabNew);
		ReqInternet.doPost("https://napi.app.example/nce4pk/rank", parm, new ReqInternet.InternetCallback(){

			@SuppressWarnings("unchecked")
			@Override
			public void loaded(int flag, String url, Object returnObj) {
				// A flag above 1 is handled as a server reply; otherwise returnObj is shown as the
				// error text.
				if( flag > 1 ){
					int loadCount = 0;
					String json = returnObj.toString();
					Map<String, String> map;
					// The outer object carries code and msg; msg is itself JSON whose "me" and
					// "rank" values are JSON strings again.
					ArrayList<Map<String, String>> listMapByJson = StringManager.getListMapByJson(json);
					if( listMapByJson.size() > 0 ){
						map = listMapByJson.get(0);
						String code = map.get("code");
						if( code.equals("200") ){
							String msg = map.get("msg");
							ArrayList<Map<String, String>> msgList = StringManager.getListMapByJson(msg);
							// Clearing waits for a 200 reply, so a failed refresh keeps the old
							// rows.
							if( isForward ){
								data.clear();
							}
							if( msgList.size() > 0 ){
								Map<String, String> map1 = msgList.get(0);
								// A reply without "me" hides the pinned row; an empty "me" leaves
								// it as it was.
								if ( map1.containsKey("me") ) {
									String me = map1.get("me");
									ArrayList<Map<String, String>> meList = StringManager.getListMapByJson(me);
									if (meList.size() > 0) {
										Map<String, String> map2 = meList.get(0);
										loadMyInfo(map2);
									}
								} else {
									myInfo.setVisibility(View.GONE);
								}
								if (  map1.containsKey("rank")) {
									String rank = map1.get("rank");
									ArrayList<Map<String, String>> rankList = StringManager.getListMapByJson(rank);
									if( rankList.size() > 0 ){
										loadCount = rankList.size();
										data.addAll(rankList);
									}
									else{
										// The empty hint appears only when no page has added rows;
										// an empty later page keeps the rows already shown.
										if( data.size() == 0 ){
											hint.setVisibility(View.VISIBLE);
										}
									}
								}
							}
							else{
								if( data.size() == 0 ){
									hint.setVisibility(View.VISIBLE);
								}
							}
							adapter.notifyDataSetChanged();

							// The page size is taken from the first reply that has rows, e.g. 20
							// rows on page 1 make it 20.
							if( everyPageTabNew == 0 ){
								everyPageTabNew = loadCount;
							}
							// The page number is replaced by what changeMoreBtn returns, given the
							// page size and this load's count.
							currentPageTabNew = loadManager.changeMoreBtn( "晨读", flag, everyPageTabNew, loadCount, currentPageTabNew);
							list.onRefreshComplete();
							mAct.progressBar.setVisibility(View.GONE);
						} else{
							// Non-200 reply: shows the server's msg and leaves data untouched.
							Toast.makeText(mAct, map.get("msg"), Toast.LENGTH_SHORT).show();
							mAct.progressBar.setVisibility(View.GONE);
							list.onRefreshComplete();
						}
					}
				} else{
					Toast.makeText(mAct, returnObj.toString(), Toast.LENGTH_SHORT).show();
					mAct.progressBar.setVisibility(View.GONE);
					list.onRefreshComplete();
				}
			}

		});
	}

	/**
	 * Fills the pinned row and stores the rank for the scroll check; rank must be a numeric string
	 * for parseInt. The totals go to the adapter so that a challenge started from any row carries
	 * them.
	 */
	private void loadMyInfo(Map<String, String> map){
		int rank = Integer.parseInt(map.get("rank"));
		orderInt = rank;
		String username = map.get("username");
		String snumber = map.get("snumber");
		String avatarUrl = map.get("avatar");
		String winnum = map.get("win");
		String totalWin = map.get("total_win");
		String totalLoss = map.get("total_loss");
		adapter.setWinLoss(totalWin, totalLoss);
		Tools.setViewImage(avatar, avatarUrl);
		name.setText(username);
		student_id.setText(snumber);
		win.setText(winnum);
		// INVISIBLE keeps the button's space but gives no way to open the challenge menu on the
		// user's own row.
		more.setVisibility(View.INVISIBLE);
		// Ranks 1–3 show a medal image; any higher rank is shown as text.
		if (rank <= 3) {
			num_iv.setVisibility(View.VISIBLE);
			num_tv.setVisibility(View.GONE);
			switch (rank) {
				case 1:
					num_iv.setImageResource(R.drawable.activity_read_rank1);
					break;
				case 2:
					num_iv.setImageResource(R.drawable.activity_read_rank2);
					break;
				case 3:
					num_iv.setImageResource(R.drawable.activity_read_rank3);
					break;
			}
		} else {
			num_iv.setVisibility(View.GONE);
			num_tv.setVisibility(View.VISIBLE);
			num_tv.setText("" + rank);
		}
	}
}
