/*
 * Shows a paged ranking of each user's cumulative read-along count, with a pinned bar for the
 * current user's own rank. onCreateView must run before init, because init reads mView and
 * loadManager. init attaches the list listeners and fetches page 1. getOrderData posts the auth
 * code and page number, unpacks the nested JSON reply, appends rows to listDt (the same list the
 * inner adapter reads) and fills the pinned bar through initMyRank. A scroll callback hides that
 * bar while the user's own rank falls inside the visible range. Avatars load by URL, and the
 * ImageView tag holds the requested URL so that late callbacks can be dropped.
 */
package activity.read.view;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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

/**
 * 朗读排行榜跟读累计
 */
public class ReadRankTotal {
    private AllActivity mAct;
    private View mView;
    private DownRefreshList lv_total;
    private TextView tv_rank_chart;// 我的排名
    private RoundedImageView iv_head_chart;// 我的头像
    private TextView tv_username_chart;// 我的名称
    private TextView tv_username_id;// 我的ID
    private TextView tv_time_chart;
    private ReadRankTotalAdapter1 adapterTotal;
    private List<Map<String, String>> listDt;
    private RelativeLayout rl_userinfo_chart;
    /**
     * Holds the user's rank parsed from "myrank"; while it is 0 the scroll callback leaves the
     * pinned bar alone.
     */
    private int orderInt;// 我的排名
    private boolean isOne = false;// 判断是不是第一次进入
    private LoadManager loadManager;
    private int currentPageTabNew = 0;// 页数
    /**
     * Stays 0 until the first response arrives, then keeps that response's row count; e.g. if page
     * 1 returns 20 rows, every later page is judged against 20.
     */
    private int everyPageTabNew = 0;// 每页条数
    /**
     * Guards initLd so the list listeners are attached once per created view; onCreateView sets it
     * back to false.
     */
    public boolean LoadOver = false;
    private ToolList toolList;

    public ReadRankTotal(AllActivity act) {
	mAct = act;
    }

    public void onCreate() {
	isOne = true;
    }

    public View onCreateView() {
	mView = LayoutInflater.from(mAct).inflate(R.layout.read_rank_total,
		null);
	// 每次进入都恢复加载列表
	currentPageTabNew = 0;
	everyPageTabNew = 0;
	toolList = new ToolList();
	// 使用LoadManager处理加载状态
	loadManager = new LoadManager(mAct);
	LoadOver = false;
	return mView;
    }

    public void init() {
	lv_total = (DownRefreshList) mView.findViewById(R.id.lv_total);
	// 我的排名
	tv_rank_chart = (TextView) mView.findViewById(R.id.tv_rank_chart_my);
	iv_head_chart = (RoundedImageView) mView
		.findViewById(R.id.iv_head_chart);
	tv_username_chart = (TextView) mView
		.findViewById(R.id.tv_username_chart);
	tv_username_id = (TextView) mView.findViewById(R.id.tv_username_id);
	tv_time_chart = (TextView) mView.findViewById(R.id.tv_time_total);

	// 排行榜的用户信息展示
	rl_userinfo_chart = (RelativeLayout) mView
		.findViewById(R.id.rl_userinfo_chart);

	// The adapter holds this very list instance, so getOrderData only has to mutate it and call
	// notifyDataSetChanged.
	listDt = new ArrayList<Map<String, String>>();
	adapterTotal = new ReadRankTotalAdapter1(listDt, mAct);
	// The listeners are attached before the first fetch, which runs as a refresh (page 1 with a
	// cleared list).
	initLd(0);

	getOrderData(true);

    }

    // 设置监听加载更多效果
    private void initLd(int type) {
	// Only the first call after onCreateView gets past this check; later calls do nothing.
	if (!LoadOver) {
	    mAct.progressBar.setVisibility(View.VISIBLE);
	    loadManager.setLoading(lv_total, adapterTotal, true,
		    new View.OnClickListener() {
		        @Override
		        public void onClick(View arg0) {
			    // 本页更多
			    getOrderData(false);
		        }
		    }, new View.OnClickListener() {
		        @Override
		        public void onClick(View arg0) {
			    // 重试
			    getOrderData(true);
		        }
		    }, new ReadRankContinuous.OnScrollItem() {
		        @Override
		        public void onitem(int firstVisibleItem, int visibleItemCount) {
			    // Compares the rank number against the visible range; e.g. first=10 and count=8
			    // give last=18, so rank 15 hides the bar and rank 30 shows it.
			    int first = firstVisibleItem;
			    int last = firstVisibleItem + visibleItemCount;
			    if (orderInt != 0) {
				if (orderInt >= first && orderInt <= last) {
				    rl_userinfo_chart.setVisibility(View.GONE);
				} else {
				    rl_userinfo_chart.setVisibility(View.VISIBLE);
				}
			    }
		        }
		    });
	    LoadOver = true;
	}
    }

    // 获得跟读累计
    private void getOrderData(final boolean isForward) {
	// A refresh or retry restarts at page 1; load-more advances one page, so after page 2 it
	// requests p=3.
	if (isForward) {
	    currentPageTabNew = 1;
	} else {
	    currentPageTabNew++;
	}
	loadManager.changeMoreBtn("排行", 2, -1, -1, currentPageTabNew);
	// The auth_code from the logged-in user info is sent as the "auth" parameter.
	String userId = (String) LoginManager.userInfo.get("auth_code");
	String params = "auth=" + userId + "&type=" + "1" + "&p="
		+ currentPageTabNew;
	String url = "https://api.example/nce4talk/rank1";
	ReqInternet.doPost(url, params, new ReqInternet.InternetCallback() {
	    public void loaded(int resultCode, String url, Object msg) {
		int countLoad = 0;
		// Only result codes above 1 are treated as success; anything else shows a toast, and no
		// rows are added.
		if (resultCode > 1) {
		    // Only a refresh clears the list, so load-more appends after the existing rows.
		    if (isForward) {
			// 是刷新加载先清空列表
			listDt.clear();
		    }
		    // The reply is nested: the first element's "msg" is itself a JSON string, whose first
		    // element carries "rank" and "myrank" as JSON strings again.
		    List<Map<String, String>> mapList = StringManager
			    .getListMapByJson(msg);
		    Map<String, String> getmap = mapList.get(0);
		    String kk = (String) getmap.get("msg");
		    ArrayList<Map<String, String>> mapLists = StringManager
			    .getListMapByJson(kk);

		    ArrayList<Map<String, String>> mapListRank = StringManager
			    .getListMapByJson(mapLists.get(0).get("rank"));
		    ArrayList<Map<String, String>> mapMyRank = StringManager
			    .getListMapByJson(mapLists.get(0).get("myrank"));
		    // 我的排行数据
		    initMyRank(mapMyRank);

		    for (int i = 0; i < mapListRank.size(); i++) {
			countLoad++;
			Map<String, String> map = new HashMap<String, String>();
			map.put("order", mapListRank.get(i).get("order"));
			map.put("user_id", mapListRank.get(i).get("user_id"));
			map.put("username", mapListRank.get(i).get("username"));
			map.put("snumber", mapListRank.get(i).get("snumber"));
			map.put("avatar", mapListRank.get(i).get("avatar"));
			// The server's "daycount" is stored under "count", which is the key the adapter reads.
			map.put("count", mapListRank.get(i).get("daycount"));
			listDt.add(map);
		    }
		    adapterTotal.notifyDataSetChanged();

		} else {
		    Toast.makeText(mAct, "网络异常", Toast.LENGTH_SHORT).show();
		}

		if (everyPageTabNew == 0) {
		    everyPageTabNew = countLoad;
		}
		// changeMoreBtn returns the page number to continue from, and that value replaces the
		// counter.
		currentPageTabNew = loadManager.changeMoreBtn("排行累计",
			resultCode, everyPageTabNew, countLoad,
			currentPageTabNew);
		// 刷新完成
		lv_total.onRefreshComplete();
	    }
	});
    }

    // 我的排行数据
    private void initMyRank(ArrayList<Map<String, String>> mapMyRank) {
	// An empty "myrank" hides the bar, but orderInt keeps whatever value it already had.
	if (mapMyRank.size() != 0) {
	    rl_userinfo_chart.setVisibility(View.VISIBLE);
	    Map<String, String> map = mapMyRank.get(0);
	    // Expects a numeric "order"; Integer.parseInt throws on any other text.
	    orderInt = Integer.parseInt(map.get("order"));
	    tv_rank_chart.setText(map.get("order"));
	    tv_username_chart.setText(map.get("username"));
	    tv_username_id.setText("#" + map.get("snumber"));
	    tv_time_chart.setText(map.get("daycount"));
	    setViewImage(iv_head_chart, map.get("avatar"));
	} else {
	    rl_userinfo_chart.setVisibility(View.GONE);
	}
    }

    private void setViewImage(ImageView v, String value) {
	// Only values starting with "http" are loaded; any other value leaves the image unchanged.
	if (value.indexOf("http") == 0) {// 网络
	    // Skips the request when the view already carries this URL, so rebinding the same row does
	    // not reload the image.
	    if (v.getTag() == null || !v.getTag().equals(value)) {
		v.setScaleType(ImageView.ScaleType.CENTER_CROP);
		v.setTag(value);
		ReqInternet.loadImageFromUrl(value, getCallback(v), "cache");
	    }
	}
    }

    // 获得回调用的函数
    public ReqInternet.InternetCallback getCallback(final ImageView v) {
	return new ReqInternet.InternetCallback() {
	    public void loaded(int flag, String url, Object bitmapObj) {
		if (flag > 1) {
		    ImageView v1 = null;
		    // If the view's tag was changed to another URL before this load finished, the bitmap
		    // is discarded and not painted onto the wrong row.
		    if (v.getTag().equals(url)) {// tag中存放的图片地址
			v1 = v;
		    }
		    if (v1 != null && bitmapObj != null) {
			v.setImageBitmap((Bitmap) bitmapObj);
		    }
		}
	    }
	};
    }

    // 跟读累计
    public class ReadRankTotalAdapter1 extends BaseAdapter {
	private List<Map<String, String>> list;
	private AllActivity mAct;

	public ReadRankTotalAdapter1(List<Map<String, String>> list,
		AllActivity mAct) {
	    this.list = list;
	    this.mAct = mAct;
	}

	@Override
	public int getCount() {
	    // listDt and list are the same object here, so both checks see the same size.
	    if (listDt.size() != 0) {
		return list.size();
	    } else {
		return 0;
	    }
	}

	@Override
	public Object getItem(int position) {

	    return null;
	}

	@Override
	public long getItemId(int position) {

	    return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    ViewHolder holder = null;
	    // Inflates and caches the child views only for a fresh row; recycled rows reuse the holder
	    // stored in their tag.
	    if (convertView == null) {
		convertView = LayoutInflater.from(mAct).inflate(
			R.layout.read_rank_adapter, null);
		holder = new ViewHolder();
		holder.iv_head_adapter = (RoundedImageView) convertView
			.findViewById(R.id.iv_head_adapter);
		holder.tv_rank_adapter = (TextView) convertView
			.findViewById(R.id.tv_rank_adapter);
		holder.tv_time_chart = (TextView) convertView
			.findViewById(R.id.tv_time_adapter);
		holder.tv_user_id_adapter = (TextView) convertView
			.findViewById(R.id.tv_user_id_adapter);
		holder.tv_username_adapter = (TextView) convertView
			.findViewById(R.id.tv_username_adapter);
		holder.iv_icon_adapter = (ImageView) convertView
			.findViewById(R.id.iv_icon_adapter);
		convertView.setTag(holder);
	    } else {
		holder = (ViewHolder) convertView.getTag();
	    }
	    Map<String, String> map = list.get(position);
	    // 排名
	    holder.tv_rank_adapter.setText(map.get("order"));
	    holder.tv_user_id_adapter.setText("#" + map.get("snumber"));// 编号
	    holder.tv_username_adapter.setText(map.get("username"));// 用户名
	    holder.tv_time_chart.setText(map.get("count"));
	    setViewImage(holder.iv_head_adapter, map.get("avatar"));
	    // Ranks 1 to 3 show a medal icon in place of the number.
	    int b = Integer.parseInt(map.get("order"));// 排行
	    // 控制冠亚季
	    switch (b) {
	    case 1:
		holder.iv_icon_adapter.setVisibility(View.VISIBLE);
		holder.tv_rank_adapter.setVisibility(View.GONE);
		holder.iv_icon_adapter.setBackgroundDrawable(mAct.getResources()
			.getDrawable(R.drawable.activity_read_rank1));
		break;
	    case 2:
		holder.iv_icon_adapter.setVisibility(View.VISIBLE);
		holder.tv_rank_adapter.setVisibility(View.GONE);
		holder.iv_icon_adapter.setBackgroundDrawable(mAct.getResources()
			.getDrawable(R.drawable.activity_read_rank2));
		break;
	    case 3:
		holder.iv_icon_adapter.setVisibility(View.VISIBLE);
		holder.tv_rank_adapter.setVisibility(View.GONE);
		holder.iv_icon_adapter.setBackgroundDrawable(mAct.getResources()
			.getDrawable(R.drawable.activity_read_rank3));
		break;
	    // Both views are set back explicitly because rows are recycled; e.g. a row that showed
	    // rank 2 and is rebound to rank 7 gets its icon hidden and its number shown again.
	    default:
		holder.iv_icon_adapter.setVisibility(View.GONE);
		holder.tv_rank_adapter.setVisibility(View.VISIBLE);
		break;
	    }
	    return convertView;
	}

	// 设置图像
	private void setViewImage(ImageView v, String value) {
	    // Same URL-tag logic as the outer setViewImage, but it uses this adapter's own
	    // getCallback.
	    if (value.indexOf("http") == 0) {// 网络
		if (v.getTag() == null || !v.getTag().equals(value)) {
		    v.setScaleType(ImageView.ScaleType.CENTER_CROP);
		    v.setTag(value);
		    ReqInternet.loadImageFromUrl(value, getCallback(v),
			    "cache");
		}
	    }
	}

	// 获得回调用的函数
	public ReqInternet.InternetCallback getCallback(final ImageView v) {
	    return new ReqInternet.InternetCallback() {
		public void loaded(int flag, String url, Object bitmapObj) {
		    if (flag > 1) {
			ImageView v1 = null;
			if (v.getTag().equals(url)) {// tag中存放的图片地址
			    v1 = v;
			}
			if (v1 != null && bitmapObj != null) {
			    v.setImageBitmap((Bitmap) bitmapObj);
			}
		    }
		}
	    };
	}

	/**
	 * The cached child views of one row, stored as that row's tag.
	 */
	class ViewHolder {
	    private RoundedImageView iv_head_adapter;// 用户头像
	    private TextView tv_rank_adapter;// 排名
	    private TextView tv_username_adapter;// 用户名
	    private TextView tv_time_chart;// 累计时间
	    private TextView tv_user_id_adapter;// 用户编号
	    private ImageView iv_icon_adapter;// 冠亚季
	}
    }

}
