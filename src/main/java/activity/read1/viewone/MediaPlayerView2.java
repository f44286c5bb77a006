/*
 * A compound view that plays one audio file, with a play/pause area, a loop toggle and a seek bar
 * showing the time left. setData must run first. It stores the activity used for toasts, prepares
 * a MediaPlayer from the file and wires the click and seek listeners. While the track plays,
 * updateThread reposts itself every 100 ms to move the seek bar and refresh the remaining-time
 * text. When the track ends, the completion listener prepares the same file again and either
 * restarts it (loop on) or stops the refresh. The host calls setPause and setDestroy to pause or
 * release the player.
 */
package activity.read1.viewone;

import activity.funenglish.ClazzTextActivity2;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.evvivel.nce.R;

import core.container.AllActivity;

import java.io.File;
import java.io.IOException;

public class MediaPlayerView2 extends RelativeLayout {
    private AllActivity mAct;
    private boolean isLoop = false;// 是否循环
    private boolean isPlay = false;
    private int mIndex=-1;

    public MediaPlayer player;
    // False until setPlay has prepared player. A player that failed to prepare is never started.
    private boolean prepared = false;
    /**
     * Total length in milliseconds from the last setPlay. The seek listener uses it to work out
     * the time left while the bar moves.
     */
    int duration;
    Handler refreshHandler=new Handler();
    /**
     * Runs on the thread that owns refreshHandler. Each run schedules the next one, so the loop
     * ends only when player is null or the callbacks are removed.
     */
    Runnable updateThread=new Runnable() {
        @Override
        public void run() {
            if(player!=null){
                int currPosition=player.getCurrentPosition();
                int duration=player.getDuration();
                // Passing true shows the time left: at 30000 ms of a 95000 ms track the text reads
                // 01:05.
                updateTextViewWithTimeFormat(progress_time,  currPosition,duration,true);
                progress_seek.setMax(duration);
                progress_seek.setProgress(currPosition);

                refreshHandler.postDelayed(updateThread, 100);

            }
        }
    };
    private final ImageView media_play_start;
    public final SeekBar progress_seek;
    private final TextView progress_time;
    private final TextView progress_time_all;
    private final RelativeLayout rl_teacher;
    private final TextView activity_read_teacher_time_tv;
    private final RelativeLayout relativeLayoutre1;
    private final ImageView single_or_loop;
    private final RelativeLayout re1;
    private final View view;

    public MediaPlayerView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With this view as the root, inflate attaches the layout to this view and returns the
        // root, so view is this view itself.
        view = inflate(context, R.layout.mediaplayerbar, this);
        media_play_start = (ImageView) view.findViewById(R.id.media_play_start);
        progress_seek = (SeekBar) view.findViewById(R.id.progress_seek);
        progress_time = (TextView) view.findViewById(R.id.progress_time);
        progress_time_all = (TextView) view.findViewById(R.id.progress_time_all);
        rl_teacher =(RelativeLayout)view.findViewById(R.id.rl_teacher);
        activity_read_teacher_time_tv =(TextView) view.findViewById(R.id.activity_read_teacher_time_tv);
        // relativeLayoutre1 and re1 both look up R.id.re1, so they hold the same view; re1 carries
        // the play/pause click listener.
        relativeLayoutre1 =(RelativeLayout) view.findViewById(R.id.re1);
        single_or_loop =(ImageView) view.findViewById(R.id.single_or_loop);
        re1 =(RelativeLayout) view.findViewById(R.id.re1);
    }

    /**
     * Order matters: the loop toggle's toast needs mAct, and the play click listener captures
     * mp3File so it can prepare the file again later.
     */
    public void setData(AllActivity act, final File mp3File) {
        mAct = act;

        setListener();
        setPlay(mp3File);
        setListener(mp3File);

    }

    private void setListener(){
        single_or_loop.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isLoop){
                    single_or_loop.setImageResource(R.drawable.play_single);
                    isLoop=false;
                }else{
                    single_or_loop.setImageResource(R.drawable.play_loop);
                    isLoop=true;
                }
                Toast.makeText(mAct,  isLoop ? "循环播放" : "单曲播放", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void setListener(final File mp3File) {
        re1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // A prepared player toggles between start and pause. Starting posts the refresh
                // loop. Pausing does not remove it, so the display keeps refreshing at a frozen
                // position.
                if(player!=null && prepared){

                    if(!player.isPlaying()){
                        player.start();
                        if (!isPlay) {
                        }
                        media_play_start.setImageResource(R.drawable.morningread_medioplay_stop);
                        refreshHandler.post(updateThread);
                    }else{
                        player.pause();
                        media_play_start.setImageResource(R.drawable.morningread_medioplay_start);
                    }

                }else{
                    // The player is missing (for example after setDestroy) or failed to prepare,
                    // so the captured file is prepared again; if that still fails, the click does
                    // nothing.
                    setPlay(mp3File);
                    if(player==null || !prepared){
                        return;
                    }
                    player.start();
                    if (!isPlay) {
                    }
                    media_play_start.setImageResource(R.drawable.morningread_medioplay_stop);
                    refreshHandler.post(updateThread);
                }
            }
        });
        // Seeking is driven through osbc, which the seek bar also calls when the code sets its
        // progress.
        progress_seek.setOnSeekBarChangeListener(osbc);
    }
    /**
     * Releases any previous player and prepares a new one synchronously on the calling thread,
     * then shows the total duration. A null file leaves player untouched. Setup exceptions are
     * only printed, and the next play click prepares the file again.
     */
    private void setPlay(final File mp3File) {
        if(mp3File!=null){
            if(player!=null){
                // Any earlier player is released before a new one is created, so only one
                // MediaPlayer is held at a time.
                player.reset();
                player.release();
                player=null;
            }
            player = new MediaPlayer();
            player.reset();
            // Cleared before the attempt so that any exception below leaves the player marked
            // unprepared.
            prepared = false;
            try {
                player.setDataSource(mp3File.getAbsolutePath());
                player.prepare();
                prepared = true;

                int currPosition=player.getCurrentPosition();
                duration=player.getDuration();
                // Passing false shows the full length, e.g. 95000 ms gives 01:35, before playback
                // starts.
                updateTextViewWithTimeFormat(progress_time,  currPosition,duration,false);
                progress_seek.setMax(duration);
                progress_seek.setProgress(currPosition);

            } catch (IllegalArgumentException e1) {
                e1.printStackTrace();
            } catch (SecurityException e1) {
                e1.printStackTrace();
            } catch (IllegalStateException e1) {
                e1.printStackTrace();
            } catch (IOException e1) {
                e1.printStackTrace();
            }

            // The listener is attached even when prepare failed, but a player that was never
            // started does not reach completion.
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    try{
                        // The cast only succeeds when the host activity is ClazzTextActivity2;
                        // otherwise the exception is printed and the reset still runs.
                        ClazzTextActivity2 mActivity = (ClazzTextActivity2) getContext();
                        mActivity.showFirstLrc();
                    }catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The same file is prepared again so the next play click starts from the
                    // beginning without calling setPlay.
                    player.reset();
                    try {
                        player.setDataSource(mp3File.getAbsolutePath());
                        player.prepare();
                        media_play_start.setImageResource(R.drawable.morningread_medioplay_start);

                        mIndex = -1;
                        // With loop on, playback restarts at once from position 0. Otherwise the
                        // refresh loop is removed and the display rests at the full length with
                        // the bar at 0.
                        if (isLoop) {
                            int currPosition=player.getCurrentPosition();
                            int duration=player.getDuration();
                            updateTextViewWithTimeFormat(progress_time,  currPosition,duration,false);
                            progress_seek.setMax(duration);
                            progress_seek.setProgress(currPosition);

                            player.start();
                            media_play_start.setImageResource(R.drawable.morningread_medioplay_stop);
                        } else {
                            int currPosition=player.getCurrentPosition();
                            int duration=player.getDuration();
                            updateTextViewWithTimeFormat(progress_time,  currPosition,duration,false);
                            progress_seek.setMax(duration);
                            progress_seek.setProgress(currPosition);
                            refreshHandler.removeCallbacks(updateThread);


                        }
                        // Both branches already set these values; this repeats them after either
                        // one.
                        int currPosition=player.getCurrentPosition();
                        int duration=player.getDuration();
                        updateTextViewWithTimeFormat(progress_time,  currPosition,duration,false);
                        progress_seek.setMax(duration);
                        progress_seek.setProgress(currPosition);

                    } catch (IllegalArgumentException e1) {
                        e1.printStackTrace();
                    } catch (SecurityException e1) {
                        e1.printStackTrace();
                    } catch (IllegalStateException e1) {
                        e1.printStackTrace();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Only a playing player is paused. isPlay is cleared either way, and the refresh loop is left
     * running.
     */
    public void setPause() {
        Log.i("@@@@@@@@@@@@@@@@@@", "音乐====================停止");
        if (player!= null) {
            if (player.isPlaying()) {
                player.pause();
                media_play_start.setImageResource(R.drawable.morningread_medioplay_start);
            }
        }
        isPlay = false;
    }


    /**
     * Stops and releases the player and sets it to null. updateThread then stops posting on its
     * next run, and a later play click prepares a new player.
     */
    public void setDestroy() {
        if(player!=null){
            if (player.isPlaying()) {
                player.stop();
            }
            player.release();
            player=null;
        }
        isPlay=false;
    }
    public SeekBar.OnSeekBarChangeListener osbc = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The seek happens only when the user lets go. Progress is in milliseconds because the
            // bar's max was set to the duration.
            int iseekPos = seekBar.getProgress();
            if(player!=null){
                player.seekTo(iseekPos);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            // This fires for user drags and for programmatic setProgress alike, and recomputes the
            // time left from the stored duration.
            updateTextViewWithTimeFormat(progress_time,  progress,duration,true);
        }
    };

    /**
     * Both times are in milliseconds, cut to whole seconds. With isCut true it shows the remaining
     * time: (95000, 30500) gives 95 − 30 = 65 s, shown as 01:05. Minutes are not wrapped at 60, so
     * 3725 s shows as 62:05.
     */
    private void updateTextViewWithTimeFormat(TextView view, int second, int allSecond,boolean isCut) {

        if(isCut){
            // remaining time
            int mm,ss,time;
            time=allSecond/1000;
            mm=second/1000;
            time=time-mm;
            mm=time/60;
            ss=time%60;
            String strTemp = String.format("%02d:%02d", mm, ss);
            view.setText(strTemp);
        }else{
            int mm,ss,time;
            time=allSecond/1000;
            mm=time/60;
            ss=time%60;
            String strTemp = String.format("%02d:%02d",mm,ss);
            view.setText(strTemp);
        }
    }

}
