/*
 * Shows a morning-reading reward screen, where the day count passed in the launching Intent
 * appears in a list header and sets each award stage's progress. onCreate builds the header,
 * attaches the adapter and calls getInfo once. getInfo posts the user's auth code, and its
 * callback unwraps the "msg" payload and hands the first object to parsInfo, which fills the
 * shared data list the adapter draws. A help overlay grows open from the header's help icon and
 * shrinks shut on a tap or on the back key; it becomes GONE only when the shrink animation ends.
 */
package activity.read;

import activity.read.adapter.MorningreadAwardAdapter;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.evvivel.nce.R;

import core.container.AllActivity;
import core.module.LoginManager;
import core.module.ReqInternet;
import core.module.StringManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MorningReadAward extends AllActivity{
	private ListView list_award;
	private LinearLayout layout;
	private List<Map<String,String>> data;
	private MorningreadAwardAdapter adapter;
	/**
	 * Page counter, starting at 0 so the first getInfo(false) raises it to 1 before the request.
	 */
	private int currentPageTabNew=0;
	/**
	 * Page size taken from the first load that returns a nonzero count; while it is 0 it is
	 * replaced by the next load's count.
	 */
	private int everyPageTabNew = 0;
	private boolean isLoadOver;
	private RelativeLayout helpView;
	private Animation animation;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActivity("晨读活动奖励",2,0,R.layout.view_bar_title,R.layout.activity_read_award);
		Bundle bundle = getIntent().getExtras();
		// Defaults of "0" let Integer.parseInt further down succeed when the Intent carries no
		// extras.
		String day = "0",allDay = "0";
		if(bundle!=null){
			day = bundle.getString("day");
			allDay = bundle.getString("up_day");
			// A missing day, an empty one or the literal text "null" all become "0", so the
			// parseInt calls cannot fail on them.
			if("null".equals(day)||"".equals(day)||day==null){
				day="0";
			}
			if("null".equals(allDay)||"".equals(allDay)||allDay==null){
			}
		}
		
		helpView = (RelativeLayout)findViewById(R.id.help_view);
		helpView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Shrinks the overlay from full size to nothing about its own centre over 300 ms,
				// the reverse of the grow animation in addHeadView.
				animation = new ScaleAnimation(1.0f,0.0f,1.0f,0.0f,Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		        animation.setDuration(300);
		        animation.setInterpolator(new AccelerateInterpolator());
		        helpView.startAnimation(animation);
		        animation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// Hiding happens only in onAnimationEnd, so the shrink stays visible for
						// its whole length before the view disappears.
						helpView.clearAnimation();
						helpView.setVisibility(View.GONE);
						
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}
				});
			}
		}); 
		
		list_award = (ListView)findViewById(R.id.list_award);
		list_award.setVisibility(View.GONE);
		layout = new LinearLayout(this);
		// Header views inside a ListView need AbsListView.LayoutParams, so the container gets
		// those rather than LinearLayout ones.
		layout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		layout.setOrientation(LinearLayout.VERTICAL);
		// The header is added here, before init attaches the adapter, which is the order older
		// ListView versions require.
		list_award.addHeaderView(layout);
		layout.setVisibility(View.GONE);
		data = new ArrayList<Map<String,String>>(); 
		adapter = new MorningreadAwardAdapter(data, this,Integer.parseInt(day));
		addHeadView(day);
		init();
		getInfo(false,Integer.parseInt(day));
	}

	private void addHeadView(String day) {
		View inflate = LayoutInflater.from(this).inflate(R.layout.activity_morningread_headview, null);
		ImageView help = (ImageView)inflate.findViewById(R.id.help);
		TextView tv_day = (TextView)inflate.findViewById(R.id.tv_day);
		tv_day.setText(day);
		help.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The overlay must be VISIBLE before the grow animation starts, or the animation
				// would play on a hidden view.
				helpView.setVisibility(View.VISIBLE);
				animation = new ScaleAnimation(0.0f,1.0f,0.0f,1.0f,Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				animation.setInterpolator(new AccelerateInterpolator());
		        animation.setDuration(300);
		        helpView.startAnimation(animation);
			}
		});
		layout.addView(inflate);
		layout.setVisibility(View.VISIBLE);
	}

	private void init() {
		list_award.setAdapter(adapter);
		
	}

	/**
	 * isForward restarts at page 1 and otherwise moves to the next page, but only auth and type=0
	 * are sent, so the page number is not part of the request.
	 */
	public void getInfo(boolean isForward, final int day){
		if (isForward) {
			currentPageTabNew=1;
		}else{
			currentPageTabNew++;
		}
		String param="auth="+LoginManager.userInfo.get("auth_code")+"&type=0";
	
		loadManager.changeMoreBtn("晨读活动奖励",2,-1,-1,currentPageTabNew);
		
		ReqInternet.doPost("https://api.sample-host.example/nce4talk/reward",param,new ReqInternet.InternetCallback() {
			@Override
			public void loaded(int flag, String url, Object returnObj) {
				// A flag above 1 with a body longer than 10 characters counts as a response;
				// anything else shows the network-error toast.
				if(flag>1&&returnObj.toString().length()>10){
					int loadCount=0;
					ArrayList<Map<String, String>> datas = StringManager.getListMapByJson(returnObj);
					if(datas.size()>0){
						// The outer object holds a numeric "code" and a "msg" that is itself JSON,
						// so it is parsed a second time.
						int code = Integer.parseInt(datas.get(0).get("code"));
						if(code==200){
							String msg = datas.get(0).get("msg");
							ArrayList<Map<String, String>> jieDian = StringManager.getListMapByJson(msg);
							if(jieDian.size()>0){
								loadCount = parsInfo(jieDian,day,isForward);
							}
						}
					}
					adapter.notifyDataSetChanged();
					list_award.setVisibility(View.VISIBLE);
					if(everyPageTabNew==0){
						everyPageTabNew = loadCount;
					}
					// The return value of changeMoreBtn replaces the page counter.
					currentPageTabNew = loadManager.changeMoreBtn("晨读",flag,everyPageTabNew, loadCount,currentPageTabNew);
					progressBar.setVisibility(View.GONE);
				}else{
					Toast.makeText(MorningReadAward.this,"网络异常",Toast.LENGTH_SHORT).show();
					progressBar.setVisibility(View.GONE);
					list_award.setVisibility(View.VISIBLE);
				}
			}

		});

	}

	private int parsInfo(ArrayList<Map<String, String>> jieDian, int day, boolean isForWard) {
		int count = 0;
		Map<String,String> map = jieDian.get(0);
		String s;
		Map<String,String> map2;
		boolean isOne = false;
		if(isForWard){
			isOne = false;
			data.clear();
		}
		// award stages are keyed "1".."20"; only the first unreached stage gets partial progress
		int i=1;
		// Stages are read in key order and the loop stops at the first missing key, so at most 20
		// consecutive stages are shown and any after a gap are dropped.
		while(i<=20){
			boolean contains = map.containsKey(i+"");
			if(contains){
				count++;
				s = map.get(i+"");
				// Each stage value is a JSON string; only its first object becomes a row, with
				// "animotion" reset to "0".
				map2 = StringManager.getListMapByJson(s).get(0);
				map2.put("animotion", "0");
				int day1 = Integer.parseInt(map2.get("day"));
				// Example with day 5 and stage days 3, 7, 10: the first gets "100", the second
				// gets 5/7*100 ≈ 71.43 and sets isOne, and the third gets "0". With day 7, the
				// second stage gets "100" and sets isOne, so the third gets "0" and no partial
				// progress.
				if(day>=day1){
					map2.put("progress", "100");
					if(day==day1){
						isOne = true;
					}
				}else if(day<day1&&!isOne){
					isOne = true;
					// The progress is stored as the double's text, such as "71.42857142857143",
					// not as a rounded integer.
					double progress = ((double)day/(double)day1)*100;
					map2.put("progress", progress+"");
				}else{
					map2.put("progress", "0");
				}
				data.add(map2);
			}else{
				break;
			}
			i++;
		}
		return count;
	}
	 @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	        // 只重写返回键
	       boolean flag = true;
	       switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Only the first press, with repeat count 0, closes a visible overlay; flag stays
				// true so the key is consumed and the activity stays open. Any other back press
				// falls through to the default handling.
				if(event.getRepeatCount() == 0&&helpView!=null&&helpView.getVisibility()==View.VISIBLE) {
					animation = new ScaleAnimation(1.0f,0.0f,1.0f,0.0f,Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			        animation.setDuration(300);
			        animation.setInterpolator(new AccelerateInterpolator());
			        helpView.startAnimation(animation);
			        animation.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							helpView.clearAnimation();
							helpView.setVisibility(View.GONE);
							
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}
					});
				}else{
					flag = super.onKeyDown(keyCode, event);
				}
				break;

			default:
				flag = super.onKeyDown(keyCode, event);
				break;
			}
	        
	        return flag;
	 }
}
