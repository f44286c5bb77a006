/*
 * Binds a list of read-aloud entries to rows that show an avatar, a name, level and medal icons, a
 * colour-coded score, a recording button sized by its length and a selection checkmark. Row data
 * comes from mList, while mListAnim holds a parallel pair of "play"/"playQuan" flags for each row
 * that getView turns into the sound icon's state. Click handlers change those flags and then
 * refresh the list, either directly or through playHandler. One shared MediaPlayer plays a row's
 * MP3, using a local file named by the URL's MD5 or downloading and saving it first. Selection
 * flags live in the static listChice and are read back through the static isItem().
 */
package activity.read.adapter;

import activity.read.MyMorningReadCommentWithTeacher;
import activity.read.ReadeDetail;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.evvivel.nce.R;

import core.module.ReqInternet;
import core.module.StringManager;
import core.module.Tools;
import core.widget.RoundedImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import other.FileManager;

/**
 * 详情点评
 */
public class TeacherRearkAdapter extends BaseAdapter {
	private static List isItem;
	
	/**
	 * One 0/1 flag per row, where 1 means selected; it is static, so each new adapter replaces it
	 * and isItem() reports on the most recently built adapter.
	 */
	private static List<Integer> listChice;
	
	private ArrayList<Map<String, String>> mList;
	private Context mContext;
	/**
	 * Must have an entry for every row of mList, each holding integer strings under "play" and
	 * "playQuan", or getView's parseInt fails.
	 */
	private List<Map<String,String>> mListAnim;
	
	/**
	 * Scratch counter for setCItem; it is reset on every click.
	 */
	int checkedCount;
	
	public TeacherRearkAdapter(ArrayList<Map<String, String>> list,Context context,List<Map<String,String>> listAnim)
	{
		mList = list;
		mContext = context;
		mListAnim = listAnim;
		
		// Starts with only the first row selected, e.g. three rows give [1, 0, 0]; an empty list
		// gives no flags.
		listChice = new ArrayList<Integer>();
		for (int i = 0; i < mList.size(); i++) {
			
			if (i == 0) {
				listChice.add(1);
			}else{
				listChice.add(0);
			}
		}
	}
	
	@Override
	public int getCount() {
		return mList.size()==0?0:mList.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Recycled rows reuse the holder stored in the tag instead of looking the child views up
		// again.
		if (convertView==null) {
			convertView=LayoutInflater.from(mContext).inflate(R.layout.activity_read_teacher_remark_item, null);
			holder=new ViewHolder();
			holder.read_teacher_remark_head_iv=(RoundedImageView)convertView.findViewById(R.id.read_teacher_remark_head_iv);
			holder.student_lv_list=(ImageView)convertView.findViewById(R.id.student_lv_list);//学生等级
			holder.read_remark_study_name_item_tv=(TextView)convertView.findViewById(R.id.read_remark_study_name_item_tv);
			holder.read_teacher_remark_score_tv=(TextView)convertView.findViewById(R.id.read_teacher_remark_score_tv);
			holder.readdetail_adapter_item_sound_ll=(LinearLayout)convertView.findViewById(R.id.readdetail_adapter_item_sound_ll);
			holder.readdetail_adapter_item_sound_iv=(ImageView)convertView.findViewById(R.id.readdetail_adapter_item_sound_iv);
			holder.readdetail_adapter_item_sound_tv=(TextView)convertView.findViewById(R.id.readdetail_adapter_item_sound_tv);
			holder.readdetail_adapter_item_tv=(TextView)convertView.findViewById(R.id.readdetail_adapter_item_tv);
			holder.student_medal_list=(ImageView)convertView.findViewById(R.id.student_medal_list);//学生勋章
			holder.remark_choice_iv=(ImageView)convertView.findViewById(R.id.remark_choice_iv);
			holder.tv_remark=(TextView)convertView.findViewById(R.id.tv_remark);
			holder.dividerView=convertView.findViewById(R.id.vw);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		Map<String, String> map=mList.get(position);
		final String have_comment = map.get("have_comment");
		// The listener is rebound on every call, so a recycled row opens the comment screen for
		// its current entry and passes have_comment as the "page" extra.
		holder.tv_remark.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, MyMorningReadCommentWithTeacher.class);
				intent.putExtra("page", have_comment);
				mContext.startActivity(intent);				
			}
		});
		
		holder.read_remark_study_name_item_tv.setText(map.get("username"));
		
		holder.readdetail_adapter_item_sound_tv.setText(map.get("mp3_time"));
		holder.readdetail_adapter_item_tv.setText(map.get("created"));
		
		if (map.containsKey("level")) {
			holder.student_lv_list.setVisibility(View.VISIBLE);
			setStudentLv(holder.student_lv_list,map.get("level"));
		}else{
			holder.student_lv_list.setVisibility(View.GONE);
		}
		
		if (map.containsKey("reward_id")) {
			holder.student_medal_list.setVisibility(View.VISIBLE);
			setStudentMedal(holder.student_medal_list,map.get("reward_id"));
		}else{
			holder.student_medal_list.setVisibility(View.GONE);
			
		}
		// mp3_time, score and avatar must be present: setViewSize and setBgScore parse them as
		// integers, and setViewImage calls indexOf on the avatar.
		setViewSize(map.get("mp3_time"),holder.readdetail_adapter_item_sound_ll);
		
		setBgScore(holder.read_teacher_remark_score_tv,map.get("score"));
		
		setViewImage(holder.read_teacher_remark_head_iv,map.get("avatar"));
		
		int play=Integer.parseInt(mListAnim.get(position).get("play"));
		int playQuan=Integer.parseInt(mListAnim.get(position).get("playQuan"));
		
		// playQuan 0 shows the static sound icon; playQuan 1 animates it, with play 0 meaning
		// loading (read_load) and play 1 meaning playing (read_sound_play); other values leave the
		// previous background.
		switch (playQuan) {
		case 0:
			holder.readdetail_adapter_item_sound_iv.setBackgroundResource(R.drawable.activity_videoplayer_dialogue_sound_icon2);
			break;
		case 1:
			
			if (play==0) {
				holder.readdetail_adapter_item_sound_iv.setBackgroundResource(R.drawable.read_load);
				AnimationDrawable animationDrawable=(AnimationDrawable)holder.readdetail_adapter_item_sound_iv.getBackground();
				animationDrawable.start();
				
			}else {
				holder.readdetail_adapter_item_sound_iv.setBackgroundResource(R.drawable.read_sound_play);
				AnimationDrawable animationDrawable=(AnimationDrawable)holder.readdetail_adapter_item_sound_iv.getBackground();
				animationDrawable.start();
			}
			break;

		default:
			break;
		}
		
		setOnMediaPlay(map.get("mp3"), holder.readdetail_adapter_item_sound_ll, position);
		
		// The checkmark reflects listChice; the click handler set right after this toggles it.
		switch (listChice.get(position)) {
		case 0:
			holder.remark_choice_iv.setBackgroundResource(R.drawable.teacher_false);
			break;
		case 1:
			holder.remark_choice_iv.setBackgroundResource(R.drawable.teacher_true);
			break;
		}
		
		setCItem(holder.remark_choice_iv, position);
		
		// have_comment 0不显示  1 老师召唤中  2 已有老师点评  
		if ("0".equals(map.get("have_comment")) ) {
			holder.tv_remark.setVisibility(View.GONE);
			holder.dividerView.setVisibility(View.GONE);
		}else if("1".equals(map.get("have_comment"))) {
			holder.dividerView.setVisibility(View.VISIBLE);
			holder.tv_remark.setVisibility(View.VISIBLE);
			holder.tv_remark.setText("老师召唤中 查看>");
		}else if("2".equals(map.get("have_comment"))) {
			holder.dividerView.setVisibility(View.VISIBLE);
			holder.tv_remark.setVisibility(View.VISIBLE);
			holder.tv_remark.setText("已有老师点评 查看>");
		}
		
		return convertView;
	}
	
	/**
	 * A single player shared by all rows and created lazily in mediaPlayer; starting one row stops
	 * whatever another row was playing.
	 */
	private MediaPlayer player;
	
	private void setOnMediaPlay(final String mp3Url ,LinearLayout soundLayout,final int position)
	{
		// A tap stops current playback and clears every row's flags before starting this row's
		// playback.
		soundLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (null!=player) {
					if (player.isPlaying()) {
						player.stop();
					}
				}
				
				for (int i = 0; i < mListAnim.size(); i++) {
					mListAnim.get(i).put("playQuan", "0");
					mListAnim.get(i).put("play", "0");
				}
				
				notifyDataSetChanged();
				mediaPlayer(mp3Url,position);				
			}
		});
		
	}
	
	private void mediaPlayer(String mp3Url ,final int position)
	{
		// The local cache file name is the MD5 of the URL plus ".mp3"; a null result from getMP3
		// takes the download branch.
		final String md5Url=StringManager.toMD5(mp3Url, false);
		File mp3= FileManager.getMP3(md5Url+".mp3");
		
		if (null==player) {
			player=new MediaPlayer();
		}
		
		
		if (null!=mp3) {
			mListAnim.get(position).put("play", "1");
			mListAnim.get(position).put("playQuan", "1");
			notifyDataSetChanged();
			// reset() returns the shared player to its idle state, so a new data source can be set
			// even after an earlier track.
			player.reset();
			try {
				player.setDataSource(mp3.getAbsolutePath());
				player.prepare();
				
				player.start();
				
				// When the track ends, only this row's flags are cleared and the list is redrawn.
				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					
					@Override
					public void onCompletion(MediaPlayer mp) {
						mListAnim.get(position).put("playQuan", "0");
						mListAnim.get(position).put("play", "0");
						notifyDataSetChanged();
					}
				});
			} catch (IllegalArgumentException e) {
				// Any failure to set, prepare or start the source clears this row's flags through
				// resetPlay.
				e.printStackTrace();
				resetPlay(position);
			} catch (SecurityException e) {
				e.printStackTrace();
				resetPlay(position);
			} catch (IllegalStateException e) {
				e.printStackTrace();
				resetPlay(position);
			} catch (IOException e) {
				e.printStackTrace();
				resetPlay(position);
			}
			
		}else {
			
			// Marks the row as loading while the MP3 is fetched.
			mListAnim.get(position).put("playQuan", "1");
			mListAnim.get(position).put("play", "0");
			
			ReqInternet.getMp3InputStream(mp3Url, new ReqInternet.InternetCallback() {
				
				@Override
				public void loaded(int flag, String url, Object returnObj) {
					// A flag above 1 is treated as a successful download, and returnObj is then
					// read as an InputStream.
					if (flag>1) {
						
						// Saves the stream under the same MD5-based name in wytd/MR_MP3 on
						// external storage before playing it.
						File mp3File= FileManager.saveFileToCompletePath(Environment.getExternalStorageDirectory().getAbsolutePath()+"/wytd/MR_MP3/"+md5Url+".mp3", (InputStream)returnObj, false);
						player.reset();
						try {
							player.setDataSource(mp3File.getAbsolutePath());
							player.prepare();
							
							player.start();
							
							mListAnim.get(position).put("playQuan", "1");
							mListAnim.get(position).put("play", "1");
							
							// The refresh is posted through playHandler rather than made by
							// calling notifyDataSetChanged directly, so it runs on the thread
							// whose Looper the handler is bound to.
							Message msg = playHandler.obtainMessage();
							msg.what = 0;
							msg.sendToTarget();
							
							player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								
								@Override
								public void onCompletion(MediaPlayer mp) {
									mListAnim.get(position).put("playQuan", "0");
									mListAnim.get(position).put("play", "0");
									Message msg = playHandler.obtainMessage();
									msg.what = 0;
									msg.sendToTarget();
								}
							});
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
							resetPlay(position);
						} catch (SecurityException e) {
							e.printStackTrace();
							resetPlay(position);
						} catch (IllegalStateException e) {
							e.printStackTrace();
							resetPlay(position);
						} catch (IOException e) {
							e.printStackTrace();
							resetPlay(position);
						}
						
					}else{
						// On a failed download the row goes back to idle.
						mListAnim.get(position).put("playQuan", "0");
						mListAnim.get(position).put("play", "0");
						
						notifyDataSetChanged();
						Message msg = playHandler.obtainMessage();
						msg.what = 0;
						msg.sendToTarget();
					}
				}
			});
		}
		
	}
	
	/**
	 * Clears one row's flags and asks playHandler to redraw the list.
	 */
	private void resetPlay(int position) {
		mListAnim.get(position).put("playQuan", "0");
		mListAnim.get(position).put("play", "0");
		playHandler.sendEmptyMessage(0);
	}
	
	/**
	 * Returns the positions whose flag is 1, in ascending order; e.g. [1, 0, 1] gives [0, 2].
	 */
	public static List isItem(){
		List list = new ArrayList();
		for (int i = 0; i < listChice.size(); i++) {
			if (listChice.get(i) == 1) {
				list.add(i);
			}
			
		}
		return list;
	}
	
	private void setCItem(ImageView iv,final int position){
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Selecting is always allowed, but deselecting only when two or more rows are
				// selected; e.g. with [1, 0, 1], tapping row 0 counts 2 and clears it to give [0,
				// 0, 1], and tapping row 2 after that does nothing.
				checkedCount = 0;
				if (listChice.get(position) == 0) {
					listChice.set(position, 1);
					notifyDataSetChanged();
				}else {
					for (int i = 0; i < listChice.size(); i++) {
						
						if (listChice.get(i) == 1) {
							checkedCount++;
						}
					}
					
					// at least one item stays selected
					if (checkedCount >=2) {
						listChice.set(position, 0);
						notifyDataSetChanged();
					}
				}
			}
		});
	}
	
	private void setViewImage(ImageView v,String value) {   
       // The tag stores the last URL requested for this view: a recycled view showing the same URL
       // skips reloading, and getCallback uses the tag to drop images that arrive for a URL the
       // view no longer shows. A value not starting with "http" clears the image.
       if(value.indexOf("http")==0){
           if(v.getTag()==null||!v.getTag().equals(value)){
               v.setScaleType(ImageView.ScaleType.CENTER_CROP);
               v.setTag(value);
               ReqInternet.loadImageFromUrl(value, getCallback(v), "cache");
           }
       }else{
           v.setTag(value);
           v.setImageDrawable(null);
       }
   }
   /**
    * The callback applies the bitmap only when flag is above 1, the result is non-null and the
    * view's tag still equals the loaded URL.
    */
   public ReqInternet.InternetCallback getCallback(final ImageView v){
       return new ReqInternet.InternetCallback(){
           @Override
           public void loaded(int flag, final String url, final Object returnObj)
           {
               if(flag>1){
                   ImageView img=null;
                   if(v.getTag().equals(url))img=v;
                   if(img!=null&&returnObj!=null)v.setImageBitmap((Bitmap)returnObj);
               }
           }
       };
   }
   
   /**
    * Created during adapter construction, so it is bound to that thread's Looper; message 0
    * redraws the list.
    */
   Handler playHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				notifyDataSetChanged();
				break;

			default:
				break;
			}
		}
	};
   
   //分数背景
   private void setBgScore(TextView tv,String score)
   {
	   // The score must be an integer string. The bands 0–49, 50–69, 70–84 and 85–100 each get
	   // their own colour and background; e.g. 72 gets the good_morningread pair. Values outside
	   // 0–100 match no band and keep the view's previous styling.
	   int scoreInt=Integer.parseInt(score);
	   tv.setText(score);
	   
	    if(scoreInt>=0&&scoreInt<50){  
	    	
	    	tv.setTextColor(mContext.getResources().getColor(R.color.very_good_morningread));
	    	tv.setBackgroundResource(R.drawable.very_good_morningread);
	    	   
	       }else if(scoreInt>=50&&scoreInt<70){
	    	   
	    	   tv.setBackgroundResource(R.drawable.no_pass_morningread);
	    	   tv.setTextColor(mContext.getResources().getColor(R.color.no_pass_morningread));
	      }else if(scoreInt>=70&&scoreInt<85){
	    	  tv.setTextColor(mContext.getResources().getColor(R.color.good_morningread));
	    	  tv.setBackgroundResource(R.drawable.good_morningread);	    	   
	      }else if(scoreInt>=85&&scoreInt<=100){
	    	  
	    	  tv.setBackgroundResource(R.drawable.pass_morningread);
	    	  tv.setTextColor(mContext.getResources().getColor(R.color.pass_morningread));
	     }  	   
   }
   
   private void setStudentLv(ImageView student_lv_list,String level){
	   String levels=level;
	   // An empty or "null" level falls back to 1, and any level outside 1–6 also shows the
	   // newhand icon.
	   if ("".equals(levels) || "null".equals(levels)) {
		   levels = "1";
	   }
	   int lv=Integer.parseInt(levels);
	   switch (lv) {
		case 1:
			student_lv_list.setImageResource(R.drawable.student_lv_newhand);
			break;
		case 2:
			student_lv_list.setImageResource(R.drawable.student_lv_headman);
			break;
		case 3:
			student_lv_list.setImageResource(R.drawable.student_lv_studies);
			break;
		case 4:
			student_lv_list.setImageResource(R.drawable.student_lv_monitor);
			break;
		case 5:
			student_lv_list.setImageResource(R.drawable.student_lv_assistant);
			break;
		case 6:
			student_lv_list.setImageResource(R.drawable.student_lv_teacher);
			break;

		default:
			student_lv_list.setImageResource(R.drawable.student_lv_newhand);
			break;
		}
      
   }
   
   private void setStudentMedal(ImageView student_medal_list,String reward_id){
       int medal=Integer.parseInt(reward_id);
       // reward_id 0 hides the medal even though getView has just made it visible; unknown ids
       // show the same icon as 1.
       switch (medal) {
		case 0:
			student_medal_list.setVisibility(View.GONE);
			break;
		case 1:
			student_medal_list.setImageResource(R.drawable.lmedal1);
			break;
		case 2:
			student_medal_list.setImageResource(R.drawable.medal2);
			break;
		case 3:
			student_medal_list.setImageResource(R.drawable.medal3);
			break;

		default:
			student_medal_list.setImageResource(R.drawable.lmedal1);
			break;
		}
       // Tapping a medal opens ReadeDetail.
       student_medal_list.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent i=new Intent(mContext,ReadeDetail.class);
			mContext.startActivity(i);
		}
	});
   }
   public void setViewSize(String time,LinearLayout layout)
   {
		
	   // Right padding grows with the recording length, which is capped at 120. A length of 2 or
	   // less gives only a left padding of 15. Lengths 3–10 give (t-2)*5 dp, e.g. 6 gives 20 dp.
	   // Lengths 11–120 give (t/10 + 8) dp, converted to pixels and then multiplied by 5; e.g. 45
	   // gives 4+8 = 12 dp, times 5. Left paddings are raw pixels.
	   int timeInt=Integer.parseInt(time);
	   if (timeInt>120) {
		   timeInt=120;
	   	}
	   if (2>=timeInt) {
		   layout.setPadding(15, 0, 0, 0);
	   }else if (timeInt>2 && timeInt<=10) {
		   int size=(timeInt-2)*5;
		   int sizePx=Tools.dp2px(mContext,size);
		   layout.setPadding(10,0, sizePx, 0);
	   }else if (timeInt>10 && timeInt<=120) {
		   int floor=(int)Math.floor(timeInt/10)+8;
		   int floorPx=Tools.dp2px(mContext,floor);
		   layout.setPadding(15, 0, floorPx*5, 0);
	   }
	 
   }
	
	/**
	 * Child views of one row, cached in the row view's tag.
	 */
	class ViewHolder
	{
		
		private RoundedImageView read_teacher_remark_head_iv;
		private ImageView student_lv_list;
		private TextView read_remark_study_name_item_tv;
		private TextView read_teacher_remark_score_tv;
		private LinearLayout readdetail_adapter_item_sound_ll;
		private ImageView readdetail_adapter_item_sound_iv;
		private TextView readdetail_adapter_item_sound_tv;
		private TextView readdetail_adapter_item_tv;
		private ImageView student_medal_list;
		private ImageView remark_choice_iv;
		private TextView tv_remark;
		private View dividerView;
	}
}
