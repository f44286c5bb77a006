/*
 * Main home screen: it shows the last cached home-page JSON at once, then requests a fresh copy
 * and redraws only if the text differs. Parsing fills a rotating banner, an event banner, three
 * card grids chosen by cate_id, and the class id and title used by the lesson entry. Card "new"
 * badges are worked out from the server flag together with a per-cast_id record in the "ISNEW"
 * shared store. A click on a card updates that record and parses the whole response again, so
 * every section is rebuilt. onResume decides whether the lesson entry is shown: it uses the cached
 * class data when there is no auth code, and otherwise asks the server.
 */
package activity.common;

import activity.collect.ReadCollectActivity;
import activity.curriculum.LessonDetail;
import activity.funenglish.FunEnglishList;
import activity.read1.MorningReadForVideoPlay;
import activity.read1.MorningReadTabViewPager;
import activity.read1.ReadDetailTwo;
import activity.read1.ReadIndex;
import activity.read1.TVDaren;
import activity.wordpk.WordPKIndex;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.evvivel.Main;
import cn.evvivel.nce.R;

import core.adapter.AdapterSimpleWithStar;
import core.container.AllActivity;
import core.container.ShowWeb;
import core.module.CacheUtils;
import core.module.LoginManager;
import core.module.MobStringId;
import core.module.NetWorkUtil;
import core.module.ReqInternet;
import core.module.ReqInternet.InternetCallback;
import core.module.SetDataView;
import core.module.StringManager;
import core.module.Tools;
import core.widget.GalleryViewPager;
import core.widget.GalleryViewPager.Helper;
import core.widget.MainHomePageScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import other.FileManager;

/**
 * 首页activity
 */
public class MainHomePage extends AllActivity implements OnClickListener {

	/**
	 * Receives the title bar views and a 200dp distance in initView, and changes their look as the
	 * page scrolls.
	 */
	private MainHomePageScrollView mainhomepage_scrollview;

	// tableLayout
	private TableLayout homepage_tableLayout_tvdaren;
	private TableLayout homepage_tableLayout_genjdushu;
	private TableLayout homepage_tableLayout_chenduzhuanji;
	private LinearLayout tab_all;
	// 每日晨读
	private ImageView everyday_morningread;
	// 单词PK
	private ImageView words_pk;

	private ImageView common_titleBar_ico;

	/**
	 * Home JSON read from the cache in onCreate. initData compares each fresh response with it so
	 * an unchanged response is not parsed again.
	 */
	private String msg;//头数据
	private GalleryViewPager gallery;//轮播图
	private RelativeLayout rl_act,lesson;//活动部分
	private ImageView iv_act;
	/**
	 * act_id is set by setAct and sent when rl_act is clicked. clazz_id_all and title_all come
	 * from the "clazz" block in parseInfo and are read by the lesson click handler when the user
	 * has no auth code.
	 */
	private String act_id,clazz_id_all,title_all;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_common_mainhomepage);

		Main.allTab.put("MainHomePage", this);

		// 标题栏样式设置
		initTitle(0, true, "Lumi新概念英语");
		setCommonStyle();

		progressBar.setVisibility(View.VISIBLE);
		level = 1;

		// The update check runs only when the network is usable, so an offline start skips it.
		if (NetWorkUtil.networkCanUse(this)) {
			// 调用自动更新
			VersionOp.getInstance().autoUpdate(this);
		}
		// 控件初始化
		initView();

		// The request URL is also the cache key. The cached copy is parsed before the network call
		// so the page shows content straight away. initView must run first, because parseInfo
		// writes into the views it looks up.
		msg = CacheUtils.getString(this, "https://napi.lesson-app.example/nce4index/home");
		if (msg != null && !TextUtils.isEmpty(msg)) {
			parseInfo(msg);
		}
		// 数据初始化
		initData();

	}

	private void initView() {

		mainhomepage_scrollview = (MainHomePageScrollView) findViewById(R.id.mainhomepage_scrollview);

		everyday_morningread = (ImageView) findViewById(R.id.everyday_morningread);
		words_pk = (ImageView) findViewById(R.id.words_pk);
		tab_all = (LinearLayout) findViewById(R.id.tab_all);

		rl_act=(RelativeLayout)findViewById(R.id.rl_act);
		rl_act.setOnClickListener(this);
		
		// The event banner stays hidden until setAct receives an act_id other than "0".
		rl_act.setVisibility(View.GONE);

		homepage_tableLayout_tvdaren = (TableLayout) findViewById(R.id.homepage_tableLayout);
		homepage_tableLayout_genjdushu = (TableLayout) findViewById(R.id.homepage_tableLayout_genjdushu);
		homepage_tableLayout_chenduzhuanji = (TableLayout) findViewById(R.id.homepage_tableLayout_chenduzhuanji);

		everyday_morningread.setOnClickListener(this);
		words_pk.setOnClickListener(this);
		iv_act=(ImageView)findViewById(R.id.iv_act);
		
		// The click targets are taken by child index 0 to 3 of tab_all, so the layout's child
		// order must match these four handlers.
		LinearLayout funEnglish = (LinearLayout) tab_all.getChildAt(0);// 偏离文化
		LinearLayout one = (LinearLayout) tab_all.getChildAt(1);// 影视达人
		LinearLayout two = (LinearLayout) tab_all.getChildAt(2);// 跟J读书
		LinearLayout three = (LinearLayout) tab_all.getChildAt(3);// 晨读
		funEnglish.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainHomePage.this, FunEnglishList.class);
				startActivity(intent);
			}
		});
		one.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(MainHomePage.this, TVDaren.class);
				i.putExtra("cate_id", "1");
				i.putExtra("title", "影视达人");
				startActivity(i);

				MobStringId.onEvent(MainHomePage.this, "tv_click_more");

			}
		});
		two.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(MainHomePage.this, TVDaren.class);
				i.putExtra("cate_id", "2");
				i.putExtra("title", "跟J读书");
				startActivity(i);
				MobStringId.onEvent(MainHomePage.this, "genjdushu_click_more");
			}
		});

		three.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainHomePage.this, MorningReadTabViewPager.class);
				startActivity(intent);
				MobStringId.onEvent(MainHomePage.this, "morningread_click_more");
			}
		});
		// The title bar starts fully transparent with its icon hidden, and the scroll view is left
		// to change it from then on.
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.rl);
		RelativeLayout root_title = (RelativeLayout) findViewById(R.id.root_title);
		ImageView common_titleBar_ico = (ImageView) findViewById(R.id.common_titleBar_ico);
		TextView common_titlebar_tv = (TextView) findViewById(R.id.common_titlebar_tv);
		rl.setBackgroundColor(this.getResources().getColor(R.color.transparent));
		root_title.setBackgroundColor((this.getResources().getColor(R.color.transparent)));
		common_titleBar_ico.setVisibility(View.GONE);
		common_titlebar_tv.setTextColor(this.getResources().getColor(R.color.transparent));
		
		int change=Tools.getDimen(this, R.dimen.dp_200);
		mainhomepage_scrollview.setScrollData(this, change, rl, common_titlebar_tv);
		
		// The lesson entry starts hidden, and onResume decides whether to show it.
		lesson=(RelativeLayout)findViewById(R.id.lesson);
		lesson.setVisibility(View.GONE);
	}

	/**
	 * The response is a JSON list whose first map carries "code" and "msg". Only a code of "200"
	 * leads to caching and parsing; any other code, or an empty list, just shows a toast.
	 */
	private void initData() {
		ReqInternet.doPost("https://napi.lesson-app.example/nce4index/home", "platform=android", new InternetCallback() {

			@Override
			public void loaded(int flag, String url, Object returnObj) {

				// A flag greater than 1 counts as a successful load. Anything else falls to the
				// retry branch.
				if (flag > 1) {
					List<Map<String, String>> list = StringManager.getListMapByJson(returnObj);
					if (list != null && list.size() > 0) {
						Map<String, String> map = list.get(0);
						if ("200".equals(map.get("code"))) {
							progressBar.setVisibility(View.GONE);

							String msg = map.get("msg");
							// Compared with the copy read from the cache in onCreate. If it
							// matches, the page already shows this data and nothing is redrawn.
							if (msg.equals(MainHomePage.this.msg)) {

								progressBar.setVisibility(View.GONE);
								return;
							}
							// Cached before parsing so that the next onCreate shows this version
							// at once.
							CacheUtils.putString(MainHomePage.this, "https://napi.lesson-app.example/nce4index/home", msg);
							parseInfo(msg);

						} else {
							Toast.makeText(MainHomePage.this, "网络连接失败，请检查您的网络连接。", Toast.LENGTH_SHORT).show();

						}

					} else {

						Toast.makeText(MainHomePage.this, "网络连接失败，请检查您的网络连接。", Toast.LENGTH_SHORT).show();

					}
				} else {

					progressBar.setVisibility(View.GONE);
					// The failure text becomes a retry button. Clicking it shows the spinner again
					// and calls initData once more.
					loadFaild.setText("未加载成功，点击刷新");
					loadFaild.setVisibility(View.VISIBLE);
					loadFaild.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							progressBar.setVisibility(View.VISIBLE);
							loadFaild.setVisibility(View.GONE);
							initData();
						}
					});
				}

				// Reached on every path except the early return, so the spinner is always cleared.
				progressBar.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Each value in the first map is itself a JSON string and is parsed again: "rotate" for the
	 * slides, "act" for the event, "casts" for the sections and "clazz" for the lesson. The full
	 * msg is passed to setAll so a card click can call this method again with the same text.
	 */
	protected void parseInfo(String msg) {
		ArrayList<Map<String, String>> listMsg = StringManager.getListMapByJson(msg);
		if (listMsg.size() > 0) {
			Map<String, String> map1 = listMsg.get(0);

			String rotate = map1.get("rotate");
			ArrayList<Map<String, String>> listMapByJson = StringManager.getListMapByJson(rotate);
			if (listMapByJson.size() > 0) {
				setGallery(listMapByJson);
			}

			String act = map1.get("act");
			ArrayList<Map<String, String>> actList = StringManager.getListMapByJson(act);
			if (actList.size() > 0) {
				Map<String, String> mapAct = actList.get(0);
				setAct(mapAct);
			}
			
			String casts = map1.get("casts");
			ArrayList<Map<String, String>> castsList = StringManager.getListMapByJson(casts);
			if (castsList.size() > 0) {
				for (int i = 0; i < castsList.size(); i++) {
					Map<String, String> section = castsList.get(i);

					// Mapping of cate_id to grid: "1" is the TV grid, "2" the reading grid and "0"
					// the morning-read grid. Any other cate_id is ignored, and a section with an
					// empty cast list leaves its grid as it was.
					if ("1".equals(section.get("cate_id"))) {
						ArrayList<Map<String, String>> cast = StringManager.getListMapByJson(section.get("cast"));
						if (cast.size() > 0) {
							setAll(cast, 1,msg);
						}
					} else if ("2".equals(section.get("cate_id"))) {

						ArrayList<Map<String, String>> cast = StringManager.getListMapByJson(section.get("cast"));
						if (cast.size() > 0) {
							setAll(cast, 2,msg);
						}
					} else if ("0".equals(section.get("cate_id"))) {

						ArrayList<Map<String, String>> cast = StringManager.getListMapByJson(section.get("cast"));
						if (cast.size() > 0) {
							setAll(cast, 0,msg);
						}
					}
				}
			}
			
			// When "clazz" is absent, the earlier clazz_id_all and title_all values stay in place.
			if(map1.containsKey("clazz")){
				String clazz = map1.get("clazz");
				ArrayList<Map<String, String>> clazzList = StringManager.getListMapByJson(clazz);
				if (clazzList.size() > 0) {
					Map<String, String> map2 = clazzList.get(0);
					clazz_id_all=map2.get("clazz_id");
					title_all=map2.get("title");
				}
			}

		}
	}

	/**
	 * An act_id of "0" hides the banner but leaves the earlier act_id field unchanged. Any other
	 * value shows the banner and stores the id for onClick.
	 */
	private void setAct(Map<String, String> mapAct) {
		if("0".equals(mapAct.get("act_id"))){
			rl_act.setVisibility(View.GONE);
		}else{
			rl_act.setVisibility(View.VISIBLE);
			act_id=mapAct.get("act_id");
			Tools.setViewImage(iv_act, mapAct.get("image"));
		}
	
		
	}

	/**
	 * type picks the grid (0, 1 or 2), clears it, connects its "more" header to onClick and makes
	 * the section visible. Any other type returns without doing anything. Then each item's is_new
	 * is replaced by "show" or "hide" for the adapter. An empty stored value counts as no record,
	 * "0" means shown as new but not yet opened, and "1" means opened.
	 */
	private void setAll(final ArrayList<Map<String, String>> tags, final int type,final String allMap) {
		TableLayout table = null;

		switch (type) {
		case 0:
			homepage_tableLayout_chenduzhuanji.removeAllViews();
			table = homepage_tableLayout_chenduzhuanji;
			RelativeLayout chendu = (RelativeLayout) findViewById(R.id.chenduzhuanji_more);
			chendu.setOnClickListener(MainHomePage.this);
			LinearLayout chenduzhuanji = (LinearLayout) findViewById(R.id.chenduzhuanji);
			chenduzhuanji.setVisibility(View.VISIBLE);
			break;
		case 1:
			homepage_tableLayout_tvdaren.removeAllViews();
			table = homepage_tableLayout_tvdaren;
			RelativeLayout yingshi = (RelativeLayout) findViewById(R.id.yingshidaren_more);
			yingshi.setOnClickListener(MainHomePage.this);
			LinearLayout yingshidaren = (LinearLayout) findViewById(R.id.yingshidaren);
			yingshidaren.setVisibility(View.VISIBLE);
			
			break;
		case 2:
			homepage_tableLayout_genjdushu.removeAllViews();
			table = homepage_tableLayout_genjdushu;
			RelativeLayout genjdushu = (RelativeLayout) findViewById(R.id.genjdushu_more);
			genjdushu.setOnClickListener(MainHomePage.this);
			LinearLayout genjdushull = (LinearLayout) findViewById(R.id.genjdushu);
			genjdushull.setVisibility(View.VISIBLE);
			break;
		default:
			return;
		}

		// Worked cases. With a server flag of "1": no record shows the badge and saves "0"; a
		// record of "1" hides it; any other record shows it. With a server flag of "0": any record
		// is deleted and the badge is hidden. With any other flag: no record or "1" hides it, and
		// other records show it. An item without an is_new key is hidden.
		for (int i = 0; i < tags.size(); i++) {
			Map<String, String> map = tags.get(i);
			if (map.containsKey("is_new")) {
				String is_new = map.get("is_new");
				String cast_id = map.get("cast_id");
				if ("1".equals(is_new)) {
					String isnew = (String) FileManager.loadShared(MainHomePage.this, "ISNEW", cast_id);
					if ("".equals(isnew)) {
						tags.get(i).put("is_new", "show");
						Map<String, String> m = new HashMap<String, String>();
						m.put(cast_id, "0");
						FileManager.saveShared(MainHomePage.this, "ISNEW", m);
					} else if ("1".equals(isnew)) {
						tags.get(i).put("is_new", "hide");
					} else {
						tags.get(i).put("is_new", "show");
					}
				} else if ("0".equals(is_new)) {
					String isnew = (String) FileManager.loadShared(MainHomePage.this, "ISNEW", cast_id);
					if (!"".equals(isnew)) {
						FileManager.delShared(MainHomePage.this, "ISNEW", cast_id);
					}
					tags.get(i).put("is_new", "hide");
				} else {
					String isnew = (String) FileManager.loadShared(MainHomePage.this, "ISNEW", cast_id);
					if ("".equals(isnew)) {
						tags.get(i).put("is_new", "hide");
					} else {
						if ("1".equals(isnew)) {
							tags.get(i).put("is_new", "hide");
						} else {
							tags.get(i).put("is_new", "show");
						}
					}
				}

			} else {
				tags.get(i).put("is_new", "hide");
			}
		}

		// The key array and the view id array pair up by position, so both must keep the same
		// length and order.
		AdapterSimpleWithStar simple = new AdapterSimpleWithStar(table, tags, R.layout.mainhomepage_item,
				new String[] { "image", "play_count", "comment_count", "title", "album_title", "teacher_avatar", "teacher_name", "is_new" }, new int[] { R.id.iv, R.id.play, R.id.people, R.id.title, R.id.content,
						R.id.teacher_icon, R.id.teacher_name, R.id.is_new });
		// The click opens a screen that depends on type. Type 0 opens ReadDetailTwo with the
		// cast_id sent as talk_id, and types 1 and 2 open MorningReadForVideoPlay with cast_id.
		SetDataView.view(table, 2, simple, null, new SetDataView.ClickFunc[] { new SetDataView.ClickFunc() {
			@Override
			public void click(int index, View view) {
				switch (type) {
				case 0:
					Intent cd = new Intent(MainHomePage.this, ReadDetailTwo.class);
					cd.putExtra("read", "list");
					cd.putExtra("talk_id", tags.get(index).get("cast_id"));
					startActivity(cd);
					break;
				case 1:
					Intent ys = new Intent(MainHomePage.this, MorningReadForVideoPlay.class);
					ys.putExtra("cast_id", tags.get(index).get("cast_id"));
					startActivity(ys);
					break;
				case 2:
					Intent gj = new Intent(MainHomePage.this, MorningReadForVideoPlay.class);
					gj.putExtra("cast_id", tags.get(index).get("cast_id"));
					startActivity(gj);
					break;
				default:
					break;
				}
				// If the record for this cast is "0", it becomes "1" and the full response is
				// parsed again, so the badge is hidden. Example: cast 42 arrives with is_new "1"
				// and no record, so it shows and "0" is saved. Clicking it saves "1", and the
				// redraw hides it.
				String cid = tags.get(index).get("cast_id");
				String isnew = (String) FileManager.loadShared(MainHomePage.this, "ISNEW", cid);
				if (!"".equals(isnew)) {
					if("0".equals(isnew)){
						Map<String, String> map = new HashMap<String, String>();
						map.put(cid, "1");
						FileManager.saveShared(MainHomePage.this, "ISNEW", map);
						parseInfo(allMap);
					}
				}

			}
		} }, -1, LayoutParams.WRAP_CONTENT);

	}

	/* 初始化滚动部分 */
	private void setGallery(final ArrayList<Map<String, String>> sliderList) {
		// There is one dot per slide, and the dots are added to the layout only when there is more
		// than one slide. Element 0 is read without a check, because parseInfo calls this only
		// with a non-empty list.
		final ImageView[] navImg = new ImageView[sliderList.size()];//导航图片

		final LinearLayout layout = (LinearLayout) findViewById(R.id.ll_gallery);

		layout.removeAllViews();

		for (int i = 0; i < navImg.length; ++i) {
			navImg[i] = new ImageView(this);
			navImg[i].setPadding(Tools.dp2px(this, 2.5f), 0, Tools.dp2px(this, 2.5f), 0);
			navImg[i].setBackgroundColor(Color.TRANSPARENT);
			navImg[i].setImageResource(R.drawable.index_point_bg);
			if (navImg.length > 1) {
				layout.addView(navImg[i]);
				navImg[i].getLayoutParams().width = Tools.dp2px(this, 12.5f);
				navImg[i].getLayoutParams().height = Tools.dp2px(this, 7.5f);
			}
		}

		navImg[0].setImageResource(R.drawable.index_green_point);

		gallery = (GalleryViewPager) findViewById(R.id.gallery);

		ArrayList<View> views = new ArrayList<View>();

		for (int i = 0; i < sliderList.size(); i++) {
			Map<String, String> map = sliderList.get(i);
			views.add(getGalleryView(map));
		}

		// With slides A, B and C the pages become C, A, B, C, A, so the pager can wrap around at
		// both ends. The Helper callbacks index sliderList and navImg directly, so they expect
		// positions within the original slide range.
		if (sliderList.size() > 1) {// 如果长度大于1就添加头尾
			views.add(0, getGalleryView(sliderList.get(sliderList.size() - 1)));
			views.add(getGalleryView(sliderList.get(0)));
		}

		gallery.init(views, 10000, new Helper() {
			@Override
			public void onChange(int position) {
				for (int i = 0; i < navImg.length; ++i) {
					if (i == position) {
						navImg[i].setImageResource(R.drawable.index_green_point);
					} else {
						navImg[i].setImageResource(R.drawable.index_point_bg);
					}
				}
			}

			@Override
			public void onClick(View view, int position) {
				// A topic_id that is null, empty or the text "null" opens the slide's url in
				// ShowWeb. Any other value switches the main tab host to tab index 2.
				String topicId = sliderList.get(position).get("topic_id");
				if (topicId == null || "".equals(topicId) || "null".equals(topicId)) {// 不是话题操作
					Intent intent = new Intent(MainHomePage.this, ShowWeb.class);
					intent.putExtra("title", sliderList.get(position).get("title"));
					intent.putExtra("url", sliderList.get(position).get("url"));
					startActivity(intent);
				} else {// 话题操作
					Main.tabHost.setCurrentTab(2);
				}

				MobStringId.onEvent(MainHomePage.this, "jiaodian_click");
			}
		});
	}

	/**
	 * Returns the ImageView at once. Its bitmap is filled in later by setGalleryView.
	 */
	private View getGalleryView(Map<String, String> map) {
		View view = new View(this);
		ImageView img = new ImageView(this);
		String imgUrl = map.get("img");
		setGalleryView(view, img, imgUrl);
		return img;
	}

	/**
	 * The image is loaded asynchronously. On failure, or a null result, the ImageView stays blank.
	 */
	private void setGalleryView(final View view, final ImageView iv, String imgUrl) {// 加载图片
		iv.setScaleType(ScaleType.CENTER_CROP);
		ReqInternet.loadImageFromUrl(imgUrl, new InternetCallback() {
			@Override
			public void loaded(int flag, String url, Object returnObj) {
				if (flag > 1 && returnObj != null) {
					iv.setImageBitmap((Bitmap) returnObj);
				}
			}
		}, "temp");
	}

	/**
	 * Records this screen as Main.mainActivity on every resume. With no auth code, the lesson
	 * entry is always shown, but a click opens LessonDetail only if parseInfo has stored a class
	 * id that is not empty or "null". With an auth code, the server decides.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Main.mainActivity = MainHomePage.this;
		
		String auth=LoginManager.userInfo.get("auth_code");
		if(auth==null||"".equals(auth)){
			lesson.setVisibility(View.VISIBLE);
			lesson.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (clazz_id_all != null && !"".equals(clazz_id_all) && !"null".equals(clazz_id_all)) {

						Intent intent = new Intent(MainHomePage.this, LessonDetail.class);
						intent.putExtra("title", title_all);
						intent.putExtra("clazz_id", clazz_id_all);
						startActivity(intent);
					}
				}
			});
		}else{
			//检测课堂是否出现
			doCheckLessonVisible();
		}
		
	}

	@Override
	public void onBackPressed() {
		// Back is handed to Main.doExit instead of the default finishing of the activity.
		Main.doExit(MainHomePage.this, true);
	}
	
	/**
	 * Posts the auth code and shows the lesson entry only when the code is "200" and the first msg
	 * entry's clazz_id is not "0". That branch returns early; every other outcome hides the entry.
	 */
	private void doCheckLessonVisible(){

		String parm;
			
		parm = "auth=" +LoginManager.userInfo.get("auth_code");
		ReqInternet.doPost("https://napi.lesson-app.example/nce4index/clazz", parm, new InternetCallback() {
			
			@Override
			public void loaded(int flag, String url, Object returnObj) {
				if (flag > 1) {
					ArrayList<Map<String,String>> listMapByJson = StringManager.getListMapByJson(returnObj);				
					if(listMapByJson.size()>0){
						Map<String, String> map = listMapByJson.get(0);
						String code =map.get("code");
						if("200".equals(code)){
							String msg=map.get("msg");
							ArrayList<Map<String, String>> msgList = StringManager.getListMapByJson(msg);
							if(msgList.size()>0){
								// Declared final so the click listener below can keep the class
								// data from this response.
								final Map<String, String> map1 = msgList.get(0);
								final String clazz_id=map1.get("clazz_id");
								if(!"0".equals(clazz_id)){
									lesson.setVisibility(View.VISIBLE);
									lesson.setOnClickListener(new OnClickListener() {
										
										@Override
										public void onClick(View v) {
											Intent intent=new Intent(MainHomePage.this,LessonDetail.class);
											intent.putExtra("title",map1.get("title"));
											intent.putExtra("clazz_id",clazz_id);
											startActivity(intent);
										}
									});
									return;
								}else{
									lesson.setVisibility(View.GONE);
								}
							}
						}
					}
				} else {
					lesson.setVisibility(View.GONE);
				}
				// Reached on every path except the early return, so failures and a clazz_id of "0"
				// all leave the entry hidden.
				lesson.setVisibility(View.GONE);
			}
		});
}

	/**
	 * Handles the views registered with this activity: the event banner, the two feature images,
	 * and the three "more" headers wired in setAll. The event click sends whatever act_id setAct
	 * stored last.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.rl_act:
			Intent intentAct = new Intent(this, ReadCollectActivity.class);
			intentAct.putExtra("act_id", act_id);
			startActivity(intentAct);
			break;
		case R.id.everyday_morningread:
			Intent intent = new Intent(this, ReadIndex.class);
			startActivity(intent);
			MobStringId.onEvent(this, "meirichendu_click");
			break;
		case R.id.words_pk:
			MobStringId.onEvent(this, "dancipk_click");
			Intent intent1 = new Intent(this, WordPKIndex.class);
			startActivity(intent1);
			break;
		case R.id.yingshidaren_more:
			Intent in = new Intent(this, TVDaren.class);
			in.putExtra("cate_id", "1");
			in.putExtra("title", "影视达人");
			startActivity(in);
			MobStringId.onEvent(this, "tv_click");
			break;

		case R.id.genjdushu_more:
			Intent i = new Intent(this, TVDaren.class);
			i.putExtra("cate_id", "2");
			i.putExtra("title", "跟J读书");
			startActivity(i);
			MobStringId.onEvent(this, "genjdushu_click");
			break;

		case R.id.chenduzhuanji_more:
			Intent ZJIntent = new Intent(this, MorningReadTabViewPager.class);
			startActivity(ZJIntent);
			MobStringId.onEvent(this, "morningread_click");
			break;
		default:
			break;
		}

	}
}
