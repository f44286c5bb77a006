/*
 * Builds a paged, pull-to-refresh ranking list for consecutive reading days and shows the user's
 * own rank in a bottom bar. onCreate sets a flag so that the next onCreateView, which inflates the
 * view and resets the paging counters and loader, also binds the views and starts loading.
 * getOrderData posts the auth code and a page number, then parses the nested JSON reply. It fills
 * the shared listData bound to the adapter and fills the own-rank bar. A scroll callback hides
 * that bar while the user's own rank number lies within the visible item range.
 */
package activity.read.view;

import activity.read.adapter.ReadRankAdapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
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
import core.module.ToolList;
import core.widget.DownRefreshList;
import core.widget.RoundedImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReadRankContinuous {
	private AllActivity mAct;
	private View mView;
	private DownRefreshList lv_rank;
	private TextView tv_rank_chart,tv_username_chart,tv_username_id,tv_time_chart;
	private ReadRankAdapter adapter;
	private RoundedImageView iv_head_chart;
	private List<Map<String, String>> listData;
	int firstPosition;
	int lastPosition;
	private boolean isOne=false;
	/**
	 * Page number sent to the server. It is 1 after a refresh and moves forward by one for each
	 * more-request; the loader's return value can overwrite it.
	 */
	private int currentPageTabNew=0;
	/**
	 * Page size, taken from the item count of the first response that arrives while it is still 0.
	 */
	private int everyPageTabNew=0;
	private LoadManager loadManager;
	/**
	 * Makes initLd set up the loader only once per onCreateView, which resets it to false.
	 */
	public boolean LoadOver=false;
	private ToolList toolList;
	private RelativeLayout rl_userinfo_chart;
	/**
	 * The user's own rank from the last response. 0 means none has been received, and the scroll
	 * callback then leaves the bar's visibility unchanged.
	 */
	private int orderInt;
	
	public ReadRankContinuous(AllActivity act) {
		mAct = act;
	}

	public void onCreate(){
		isOne=true;
	}
	
	public View onCreateView() {
		mView = LayoutInflater.from(mAct).inflate(R.layout.read_rank_continuous, null);
		currentPageTabNew=0;
		everyPageTabNew=0;
		toolList=new ToolList();
		loadManager=new LoadManager(mAct);
		LoadOver=false;
		if(isOne){
			init();
			isOne=false;
		}
		return mView;
	}

	
	public void init(){
		lv_rank = (DownRefreshList) mView.findViewById(R.id.lv_rank);
		tv_rank_chart=(TextView) mView.findViewById(R.id.tv_rank_chart_my);
		iv_head_chart=(RoundedImageView) mView.findViewById(R.id.iv_head_chart);
		tv_username_chart=(TextView) mView.findViewById(R.id.tv_username_chart);
		tv_username_id=(TextView) mView.findViewById(R.id.tv_username_id);
		tv_time_chart=(TextView) mView.findViewById(R.id.tv_time_chart);
		rl_userinfo_chart=(RelativeLayout) mView.findViewById(R.id.rl_userinfo_chart);
		listData = new ArrayList<Map<String, String>>();
		adapter = new ReadRankAdapter(listData, mAct);
		// The loader is bound to the list and adapter before the first request is sent.
		initLd(0);
		getOrderData(true);
	}
	private void initLd(int tabId) {
		if (!LoadOver) {
			mAct.progressBar.setVisibility(View.VISIBLE);
			// The first click listener asks for the next page and the second restarts from page 1.
			loadManager.setLoading(lv_rank, adapter, true, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getOrderData(false);
				}
			}, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getOrderData(true);
				}
			}, new OnScrollItem() {
				@Override
				public void onitem(int firstVisible, int visibleCount) {
					int firstItemIndex=firstVisible;
					// The range is inclusive at both ends. For example, a first visible index of
					// 10 with 8 visible items gives 18, so a rank of 15 hides the bar and a rank
					// of 20 shows it. The rank number is compared directly with list indexes.
					int visibleLast=firstVisible+visibleCount;
					// 自己的排名在可见范围内时隐藏底部的个人信息栏
					if(orderInt!=0){
						if(orderInt>=firstItemIndex&&orderInt<=visibleLast){
							rl_userinfo_chart.setVisibility(View.GONE);
						}else{
							rl_userinfo_chart.setVisibility(View.VISIBLE);
						}
					}
				}
		
			});
			LoadOver=true;
		}
	}
	
	private void getOrderData(final boolean isForward) {
		if (isForward) {
			currentPageTabNew = 1;
		} else {
			currentPageTabNew = currentPageTabNew + 1;
		}
		loadManager.changeMoreBtn("排行", 2, -1, -1, currentPageTabNew);

		// The page number is appended last. A missing auth_code still builds a request, with the
		// text null in its place.
		final String param = "auth=" + (String) LoginManager.userInfo.get("auth_code")+"&type=0"+"&p=" + currentPageTabNew;
		ReqInternet.doPost("https://api.rank.example/nce4talk/rank1", param, new ReqInternet.InternetCallback() {
			@Override
			public void loaded(int flag, String url, Object returnObj) {
				int loadCount = 0;
				// A flag above 1 counts as success; any other value shows a network toast and adds
				// no rows.
				if (flag > 1) {
					if (isForward) {
						// Rows are cleared only after a successful refresh reply, so a failed
						// refresh keeps the rows already shown.
						listData.clear();
					}
					// The reply is nested JSON. The first object's msg field is itself JSON, and
					// its first element holds the rank and myrank arrays as JSON strings.
					Map<String, String> maps=StringManager.getListMapByJson(returnObj).get(0);
					String msg=maps.get("msg");
					ArrayList<Map<String, String>> listMsg = StringManager.getListMapByJson(msg);
					ArrayList<Map<String, String>> listRank= StringManager.getListMapByJson(listMsg.get(0).get("rank"));
					ArrayList<Map<String, String>> listMyRank=StringManager.getListMapByJson(listMsg.get(0).get("myrank"));
					initMyRank(listMyRank);
					for (int i = 0; i < listRank.size(); i++) {
						loadCount++;
						Map<String, String> map = new HashMap<String, String>();
						map.put("order", listRank.get(i).get("order"));
						map.put("user_id", listRank.get(i).get("user_id"));
						map.put("username", listRank.get(i).get("username"));
						map.put("snumber", listRank.get(i).get("snumber"));
						map.put("avatar", listRank.get(i).get("avatar"));
						// The server's daycount is stored under the key count for the adapter.
						map.put("count", listRank.get(i).get("daycount"));
						listData.add(map);
					}
					adapter.notifyDataSetChanged();// 重要
				} else {
					Toast.makeText(mAct, "网络异常", Toast.LENGTH_SHORT).show();
				}
				if (everyPageTabNew == 0) {
					// For example, a first page of 20 rows fixes the page size at 20. A failed
					// first load leaves it at 0, so the next reply sets it.
					everyPageTabNew = loadCount;
				}
				// 此处调用必须放在loadCount计算后面
				currentPageTabNew = loadManager.changeMoreBtn("排行", flag,
						everyPageTabNew, loadCount, currentPageTabNew);
				lv_rank.onRefreshComplete();// 重要
			}
		});
	}
	
	
	private void initMyRank(ArrayList<Map<String, String>> listMyRank) {
		if (listMyRank.size() != 0) {
			// Both branches hide the bar; when a rank is known, the scroll callback later decides
			// whether to show it.
			rl_userinfo_chart.setVisibility(View.GONE);
			Map<String, String> map = listMyRank.get(0);
			// parseInt throws if order is missing or is not a number.
			orderInt=Integer.parseInt(map.get("order"));
			tv_rank_chart.setText(map.get("order"));
			tv_username_chart.setText(map.get("username"));
			tv_username_id.setText("#"+map.get("snumber"));
			tv_time_chart.setText(map.get("daycount").toString());
			setViewImage(iv_head_chart, map.get("avatar"));
		}else{
			rl_userinfo_chart.setVisibility(View.GONE);
		}
	}
	
	private void setViewImage(ImageView v, String value) {
		// Only values starting with http are loaded. The tag check skips the request when the view
		// already holds that URL.
		if(value.indexOf("http")==0){
			if(v.getTag()==null||!v.getTag().equals(value)){
				v.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// The tag is set before the request so the callback can check that the view still
				// wants this URL.
				v.setTag(value);
				ReqInternet.loadImageFromUrl(value, getCallback(v), "cache");
			}
		}
	}
	
	public ReqInternet.InternetCallback getCallback(final ImageView v) {
		return new ReqInternet.InternetCallback() {
			@Override
			public void loaded(int flag, String url, Object returnObj) {
				if (flag > 1){
					ImageView img=null;
					// A bitmap whose URL no longer matches the view's tag is dropped, so a late
					// reply cannot overwrite a newer image.
					if(v.getTag().equals(url)){
						img=v;
					}
					if (img != null && returnObj != null){
					 	v.setImageBitmap((Bitmap) returnObj);
					}
				}
			}
		};
	}
	
	public interface OnScrollItem{
		public void onitem(int firstVisible, int visibleCount);
	}
	
	
}
