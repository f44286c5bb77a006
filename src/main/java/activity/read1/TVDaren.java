/*
 * An activity that lists the entries of one category page by page, with a header card for the
 * category. It reads cate_id (default "1") and title from the intent, builds the screen, registers
 * two loading callbacks with loadManager, then requests page 1. getInfo posts cate_id and page;
 * its callback parses the JSON response, appends rows to the shared data list behind
 * TVDarenAdapter, and updates the page counter through loadManager.changeMoreBtn. On refresh
 * loads, parseInfo also rebuilds the header from the response's "cate" field. A title-bar button
 * opens MyReplyAll with a page extra derived from cate_id.
 */
package activity.read1;

import activity.read1.Adapter.TVDarenAdapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.evvivel.nce.R;

import core.container.AllActivity;
import core.module.ReqInternet;
import core.module.StringManager;
import core.module.Tools;
import core.widget.DownRefreshList;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TVDaren extends AllActivity{

	/**
	 * Sent with every list request and used to choose the MyReplyAll page extra.
	 */
	String cate_id;
	private List<Map<String,String>> data;
	private TVDarenAdapter adapter;
	private DownRefreshList list_award;
	private LinearLayout layout;//listview的headview
	/**
	 * Guards init() so the loading callbacks are registered only once.
	 */
	private boolean isLoadOver = false;
	/**
	 * Page last requested, starting at 1; everyPageTabNew is the page size taken from the first
	 * non-empty response.
	 */
	private int currentPageTabNew = 0;
	private int everyPageTabNew = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = getIntent().getExtras();
		String title = "影视达人";
		cate_id="1";
		if (bundle != null) {
			if(bundle.containsKey("cate_id")){
				cate_id = bundle.getString("cate_id");
			}
			if(bundle.containsKey("title")){
				title = bundle.getString("title");
			}
		}
		initActivity(title, 2,0, R.layout.view_bar_title, R.layout.activity_read1_tvdaren);

		ImageView genDu = (ImageView) findViewById(R.id.share_iv);
		genDu.setVisibility(View.VISIBLE);
		genDu.setImageResource(R.drawable.myreply);
		genDu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(TVDaren.this, MyReplyAll.class);
				// Category "1" opens MyReplyAll with page "0"; any other category opens it with
				// "1".
				intent.putExtra("page","1".equals(cate_id)?"0":"1");
				startActivity(intent);
			}
		});

		initView();
		init();
		getInfo(true);
	}

	private void initView(){
		list_award = (DownRefreshList) findViewById(R.id.list_read);
		list_award.setVisibility(View.GONE);

		layout = new LinearLayout(this);
		// AbsListView.LayoutParams is used because the layout becomes a ListView header.
		layout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		layout.setOrientation(LinearLayout.VERTICAL);
		list_award.addHeaderView(layout);
		// Stays hidden until a response carries category data for the header.
		layout.setVisibility(View.GONE);

		data = new ArrayList<Map<String,String>>();
		adapter = new TVDarenAdapter(this, data);

	}
	/**
	 * Clearing first makes a repeated refresh replace the header card rather than stacking a
	 * second one.
	 */
	private void addHeadView(Map<String,String> map1){
		layout.removeAllViews();
		String image = (String)map1.get("image");
		String titleString = (String)map1.get("title");
		String introString = (String)map1.get("intro");

		View inflate = LayoutInflater.from(this).inflate(R.layout.activity_tvdaren_headview, null);
		ImageView headview = (ImageView) inflate.findViewById(R.id.headview);
		TextView title = (TextView) inflate.findViewById(R.id.title);
		TextView midTitle = (TextView) inflate.findViewById(R.id.midtitle);

		Tools.setViewImage(headview, image);
		title.setText(titleString);
		midTitle.setText(introString);
		layout.addView(inflate);
		layout.setVisibility(View.VISIBLE);
	}

	private void init(){
		if(!isLoadOver){
			// The first listener calls getInfo(false) for the next page; the second calls
			// getInfo(true) to reload from page 1.
			loadManager.setLoading(list_award, adapter, false, new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					getInfo(false);

				}
			}, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getInfo(true);
				}
			});


			isLoadOver = true;
		}
	}
	/**
	 * A refresh resets the page to 1; otherwise it increments, e.g. after page 2 the next request
	 * asks for page 3.
	 */
	public void getInfo(final boolean isForward) {
		if (isForward) {
			currentPageTabNew = 1;
		} else {
			currentPageTabNew = currentPageTabNew + 1;
		}

		String parm = "cate_id="+cate_id+"&page=" + currentPageTabNew;
		loadManager.changeMoreBtn("晨读", 2, -1, -1,
				currentPageTabNew);
		ReqInternet.doPost("https://api.reading.example/nce4cast/list", parm, new ReqInternet.InternetCallback() {

			@Override
			public void loaded(int flag, String url, Object returnObj) {
				// flag above 1 is handled as a response; otherwise returnObj's text is shown in a
				// toast and the list is still revealed.
				if (flag > 1) {
					ArrayList<Map<String, String>> googleOut = StringManager.getListMapByJson(returnObj.toString());
					// The response is a JSON list whose first element has "code" and "msg", and
					// "msg" is itself a JSON list.
					if (googleOut.size() > 0) {
						Map<String, String> map = googleOut.get(0);
						if (map.get("code").equals("200")){
							String msg = map.get("msg");
							ArrayList<Map<String, String>> newdata = StringManager.getListMapByJson(msg);
							// An empty page passes a count of 0 to loadManager and returns without
							// touching data.
							if (newdata.size() == 0) {
								currentPageTabNew = loadManager.changeMoreBtn("晨读",
										flag, everyPageTabNew, 0,
										currentPageTabNew);
								list_award.onRefreshComplete();
								progressBar.setVisibility(View.GONE);
								list_award.setVisibility(View.VISIBLE);
								return;
							}
							// Old rows are cleared only once a non-empty refresh arrives, so an
							// empty refresh keeps what was shown.
							if(isForward)data.clear();
							int loadCount = 0;
							loadCount = parseInfo(newdata,isForward,currentPageTabNew);
							adapter.notifyDataSetChanged();
							// The first non-empty load fixes the page size: if page 1 gives 20
							// rows, 20 is passed on every later changeMoreBtn call.
							if (TVDaren.this.everyPageTabNew == 0) {
								everyPageTabNew = loadCount;
							}
							// The page counter takes loadManager's returned value.
							currentPageTabNew = loadManager.changeMoreBtn("晨读",
									flag, everyPageTabNew, loadCount,
									currentPageTabNew);

							list_award.onRefreshComplete();
							progressBar.setVisibility(View.GONE);
							list_award.setVisibility(View.VISIBLE);
						} else {
							Toast.makeText(TVDaren.this, map.get("msg"),
									Toast.LENGTH_SHORT).show();
							progressBar.setVisibility(View.GONE);
							list_award.onRefreshComplete();
							list_award.setVisibility(View.VISIBLE);
						}
						
					}
				} else {
					Toast.makeText(TVDaren.this, returnObj.toString(),
							Toast.LENGTH_SHORT).show();
					currentPageTabNew = loadManager.changeMoreBtn("晨读",
							flag, everyPageTabNew, 0,
							currentPageTabNew);
					list_award.onRefreshComplete();
					progressBar.setVisibility(View.GONE);
					list_award.setVisibility(View.VISIBLE);
				}
			}
		});

	}

	/**
	 * Reads "cate" and "list" from the first element of newdata; the header is built only on
	 * refresh loads, and the count of rows appended is returned, 0 when "list" is empty.
	 */
	private int parseInfo(ArrayList<Map<String, String>> newdata,boolean isForward, int currentPageTabNew) {
		int count =0;
		Map<String, String> map = newdata.get(0);
		if (map.containsKey("cate") && isForward) {
			String cate = map.get("cate");
			ArrayList<Map<String, String>> cateMap = StringManager.getListMapByJson(cate);
			Map<String, String> map1 = cateMap.get(0);
			addHeadView(map1);
		}
		String list = map.get("list");
		ArrayList<Map<String, String>> listArr = StringManager
				.getListMapByJson(list);
		if (listArr.size() != 0) {
			count = listArr.size();
			data.addAll(listArr);
		}
		return count;
	}
	/**
	 * Loads only values starting with "http", and the tag check skips a URL already set on this
	 * view.
	 */
	private void setViewImage(final ImageView v, String value){
		if(value.indexOf("http")==0&&(v.getTag()==null||!v.getTag().equals(value))){
			v.setScaleType(ImageView.ScaleType.CENTER_CROP);
			v.setTag(value);
			ReqInternet.InternetCallback callback=new ReqInternet.InternetCallback() {
				@Override
				public void loaded(int flag, String url, Object obj) {
					Bitmap bm=(Bitmap) obj;
					v.setImageBitmap(bm);
				}
			};
			ReqInternet.loadImageFromUrl(value, callback,"cache");
		}
	}
	
}
