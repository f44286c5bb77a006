/*
 * An activity that shows a word annotation list for one talk or cast. onCreate reads cast_id and
 * from, then initView, init and getInfo run in that order: the list must exist before the adapter
 * is bound, and the adapter before data arrives. getInfo posts to the talk words endpoint with
 * talk_id when from is "0", otherwise to the cast words endpoint with cast_id. A response with
 * code 200 and a non-empty "msg" list is appended to the adapter's data; other outcomes show a
 * toast.
 */
package activity.read1;

import activity.read1.Adapter.WordMediaPlayerAdapter;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import cn.evvivel.nce.R;

import core.container.AllActivity;
import core.module.ReqInternet;
import core.module.StringManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

//单词注解列表
public class WordMediaPlayer extends AllActivity{

	private ListView wordList;
	private List<Map<String,String>> data;
	private WordMediaPlayerAdapter adapter;
	private String cast_id = "";
	private String from;//from内容的来源 0 nce4talk id
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initActivity("单词注解", 2, 0, R.layout.view_bar_title, R.layout.activity_read1_wordmediaplayer);
		Bundle bundle = getIntent().getExtras();
		// With extras present, "from" is overwritten from the bundle; if the key is absent it
		// becomes null and the cast branch is taken.
		from = "0";
		if(bundle!=null){
			cast_id = bundle.getString("cast_id");
			from = bundle.getString("from");
		}
		initView();
		init();
		getInfo(false);
	}
	private void initView(){
		wordList = (ListView) findViewById(R.id.wordlist);
	}
	private void init(){
		data = new ArrayList<Map<String,String>>();
		adapter = new WordMediaPlayerAdapter(WordMediaPlayer.this, data);
		wordList.setAdapter(adapter);
	}
	public void getInfo(final boolean isForward) {
		String parm;
		String url;
		// For example, from "0" and cast_id "12" posts talk_id=12 to the talk endpoint; any other
		// from posts cast_id=12 to the cast endpoint.
		if ("0".equals(from)) {
			parm = "talk_id="+cast_id;
			url = "https://api.reading.example/nce4talk/words";
		}else {
			parm = "cast_id="+cast_id;
			url = "https://api.reading.example/nce4cast/words";
		}
		ReqInternet.doPost(url, parm, new ReqInternet.InternetCallback() {
			
			@Override
			public void loaded(int flag, String url, Object returnObj) {
				// A reply of 10 characters or fewer is treated like a failed request:
				// network-error toast and hidden list.
				if (flag>1 &&returnObj.toString().length()>10) {
					ArrayList<Map<String, String>> datas = StringManager.getListMapByJson(returnObj);
					if (datas.size()>0) {
						// The code field is parsed as an integer, so it must be numeric.
						if (Integer.parseInt(datas.get(0).get("code")) == 200) {
								ArrayList<Map<String, String>> jieDian = StringManager.getListMapByJson(datas.get(0).get("msg"));
								if (jieDian.size()>0) {
									parsInfo(jieDian,isForward);
								}else {
									Toast.makeText(WordMediaPlayer.this, "暂无单词", Toast.LENGTH_SHORT).show();
								}
							} 
						}
					// Runs for any long-enough response, even when code is not 200, so the list is
					// shown with whatever data it holds.
					adapter.notifyDataSetChanged();
					wordList.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.GONE);
				}else {
					Toast.makeText(WordMediaPlayer.this, "网络异常", Toast.LENGTH_SHORT).show();
					progressBar.setVisibility(View.GONE);
					wordList.setVisibility(View.GONE);
				}
			}
		});
	}
	/**
	 * Appends the rows to the adapter's list without clearing it first.
	 */
	private int parsInfo(ArrayList<Map<String, String>> jieDian,boolean isForward) {
		int count = 0;
		data.addAll(jieDian);
		return count;
	}
	
	
}
