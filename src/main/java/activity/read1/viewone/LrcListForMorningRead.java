/*
 * Shows the lesson's lyric lines in a list and, optionally, a link to word lookup. setData reads
 * the lyric file through LrcRead and hands the parsed lines to the list adapter. It also sends the
 * host handler a message with what = 5 that carries the start of the English text, up to 179
 * characters. The word link appears only when map holds have_word with a value other than "0".
 */
package activity.read1.viewone;

import activity.read1.WordMediaPlayer;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.evvivel.nce.R;

import core.adapter.ReadHanderLrcAdapter;
import core.container.AllActivity;
import core.module.LrcRead;
import core.widget.ScrollViewListview;

import java.io.File;
import java.util.List;
import java.util.Map;

public class LrcListForMorningRead extends RelativeLayout {
	
	public ReadHanderLrcAdapter adapter;
	private final ScrollViewListview lrc_list;
	
	private AllActivity mAct;
	private Handler handler;
	private final TextView type;
	private LrcRead mLrcRead;
	public List<Map<String,String>> lrcList;
	List<Map<String,String>> list;
	private TextView word;
	
	public LrcListForMorningRead(Context context, AttributeSet attrs) {
		super(context, attrs);
        View view = View.inflate(context, R.layout.lrclistformorningread, this);
        lrc_list = (ScrollViewListview) view.findViewById(R.id.lrc_list);
        word = (TextView) view.findViewById(R.id.word);
        type = (TextView)findViewById(R.id.type);
        
        RelativeLayout r = (RelativeLayout) findViewById(R.id.title_lrc);
        // The layout's own title row is hidden here, and this class never shows it again.
        r.setVisibility(View.GONE);
    }
	public void setData(AllActivity act,File lrcFile,Handler handler, final Map<String, String> map) {
	    this.mAct = act;
	    this.handler = handler;
	    mLrcRead = new LrcRead();
        mLrcRead.Read(lrcFile);
        lrcList = mLrcRead.getLrcList();
        list = mLrcRead.Read(lrcList);
        // An empty result sends no message to the handler, and the adapter still gets the empty
        // list.
        if(list.size()>0){
        	doSendTextToBarReply(list);
        }
        adapter = new ReadHanderLrcAdapter(mAct, list);
        lrc_list.setAdapter(adapter);
	    adapter.notifyDataSetChanged();
	    
	    /**
		 * 判断是否显示单词查询
		 */
		if(map.containsKey("have_word")){
			String haveWord = map.get("have_word");
			if("0".equals(haveWord)){
				word.setVisibility(View.GONE);
			}else{
				word.setVisibility(View.VISIBLE);
				word.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mAct,WordMediaPlayer.class);
						intent.putExtra("from", "0");
						// The lookup screen receives this lesson's talk_id as cast_id, with from
						// set to "0".
						intent.putExtra("cast_id", map.get("talk_id"));
						mAct.startActivity(intent);
					}
				});
			}
		}else{
			word.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Joins the lrcEg text of each line in order and stops at the first line that would push the
	 * total past 179 characters, so later, shorter lines are not tried. With lines of 100 and 90
	 * characters, 100 fits, 100 + 90 = 190 is over the limit, and the message carries the first
	 * 100 characters.
	 */
	private void doSendTextToBarReply(List<Map<String, String>> list) {
		String txt ="";
    	for(int i=0;i<list.size();i++){
    		String lrc = list.get(i).get("lrcEg");
    		int lrcLen = lrc.length();
    		int sbLen = txt.length();
    		if(lrcLen+sbLen>179){
    			break;
    		}
    		txt+=lrc;
    	}
    	Message msg = handler.obtainMessage();
    	msg.what = 5;
		msg.obj = txt;
		msg.sendToTarget();
    }
}
