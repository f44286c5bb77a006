/*
 * Binds word rows to a list and plays each row's pronunciation audio when its sound area is
 * tapped, showing a progress bar while audio loads and an animation while it plays. Each row's
 * playback state lives in its own map under the "play" key, and mPosition holds the one row that
 * is loading or playing, or -1 when none is. A tap goes through the click listener in getView to
 * mediaPlayer, which plays a cached MP3 from external storage if one exists, or else downloads it
 * through ReqInternet, saves it, and plays it if that row is still selected. Download and playback
 * callbacks report back through playHandler messages, so list edits and notifyDataSetChanged run
 * on the thread whose Looper created the adapter. Owners call stop() to halt playback and
 * destroy() to also drop any pending messages.
 */
package activity.funenglish.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import cn.evvivel.nce.R;

import core.module.ReqInternet;
import core.module.StringManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import other.FileManager;

public class FunEnglishWordAdapter extends SimpleAdapter
{
    /**
     * Used only to show the failure toast.
     */
    private Context mContext;
    /**
     * Index of the single row that is loading or playing, or -1 for none; at most one row is
     * active at a time.
     */
    private int mPosition = -1;
    /**
     * One MediaPlayer, created lazily on first playback and reused through reset() for every later
     * clip.
     */
    public MediaPlayer player;
    /**
     * The same list handed to super, so edits to a row map show on the next notifyDataSetChanged;
     * the cast assumes every row map holds String values, including "play" and "pron".
     */
    private List<Map<String, String>> mData;
    /**
     * Holds the animation of the most recently bound playing row; each such bind replaces it.
     */
    private AnimationDrawable anim;

    public FunEnglishWordAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to)
    {
        super(context, data, resource, from, to);
        this.mContext = context;
        this.mData = (List<Map<String, String>>) data;
    }

    /**
     * Because of the field initializer, the Handler binds to the Looper of the thread that
     * constructs the adapter. Returning false lets Handler's own handleMessage run after this
     * callback.
     */
    private Handler playHandler = new Handler(new Handler.Callback()
    {

        @Override
        public boolean handleMessage(Message msg)
        {
            switch (msg.what)
            {
                // Playback started: mark the row as playing; -1 is ignored.
                case 0:
                {
                    int position = (Integer) msg.obj;
                    if (position == -1)
                    {
                        break;
                    }
                    mData.get(position).put("play", "1");
                    notifyDataSetChanged();
                    break;
                }
                // Playback finished: clear the row and free the active slot.
                case 1:
                {
                    int position = (Integer) msg.obj;
                    if (position == -1)
                    {
                        break;
                    }
                    mData.get(position).remove("play");
                    mPosition = -1;
                    notifyDataSetChanged();
                    break;
                }
                case 2:
                    // Failure: clear the row, but free mPosition only if it still points at this
                    // row, so a newer selection is kept; the toast shows even for -1.
                    int position = (Integer) msg.obj;
                    if (position != -1)
                    {
                        mData.get(position).remove("play");
                        if (mPosition == position)
                        {
                            mPosition = -1;
                        }
                        notifyDataSetChanged();
                    }
                    Toast.makeText(mContext, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
                    break;
                // Turns the active row back to the loading state and frees the slot; does nothing
                // when no row is active.
                case 3:
                    if (mPosition == -1)
                    {
                        break;
                    }
                    mData.get(mPosition).put("play", "0");
                    mPosition = -1;
                    notifyDataSetChanged();
                    break;
                // Redraws only, changing no state.
                case 5:

                    notifyDataSetChanged();
                    break;

            }
            return false;
        }
    });

    /**
     * Clears state before stopping audio; the empty catch covers a list that shrank so that get
     * throws IndexOutOfBoundsException. The player is kept for reuse.
     */
    public void stop()
    {
        if (mPosition != -1)
        {
            int position = mPosition;
            mPosition = -1;
            try
            {
                mData.get(position).remove("play");
            }
            catch (Exception e)
            {
            }
            notifyDataSetChanged();
        }

        if (player != null && player.isPlaying())
        {
            player.stop();
        }
    }

    /**
     * Same as stop(), and also removes every queued handler message so late callbacks cannot touch
     * the list afterwards.
     */
    public void destroy()
    {
        if (mPosition != -1)
        {
            int position = mPosition;
            mPosition = -1;
            try
            {
                mData.get(position).remove("play");
            }
            catch (Exception e)
            {
            }
            notifyDataSetChanged();
        }

        if (player != null && player.isPlaying())
        {
            player.stop();
        }
        playHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        // Views may be recycled, so each branch below sets the visibility of the spinner and the
        // icon explicitly instead of relying on earlier state.
        View view = super.getView(position, convertView, parent);
        final Map<String, String> map = mData.get(position);
        RelativeLayout mSoundClickRelativelayout = (RelativeLayout) view.findViewById(R.id.sound_click_relativelayout);
        ProgressBar mLoadSoundProgress = (ProgressBar) view.findViewById(R.id.load_sound_progress);
        ImageView mPlaySoundIv = (ImageView) view.findViewById(R.id.play_sound_iv);
        // "play": "0" = loading, "1" = playing, absent = idle
        if (map.containsKey("play"))
        {
            String play = map.get("play");
            try
            {
                // A non-numeric value throws here; it is swallowed, and the icon views are left as
                // they were bound.
                switch (Integer.parseInt(play))
                {
                    case 0:
                        mPlaySoundIv.setVisibility(View.GONE);
                        mLoadSoundProgress.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        mLoadSoundProgress.setVisibility(View.GONE);
                        mPlaySoundIv.setVisibility(View.VISIBLE);
                        mPlaySoundIv.setBackgroundResource(R.drawable.activity_word_practice_adapter_sound_anim);
                        // The cast needs the drawable resource to be an animation list.
                        anim = (AnimationDrawable) mPlaySoundIv.getBackground();
                        anim.start();
                        break;

                }
            }
            catch (Exception e)
            {
            }
        }
        else
        {
            mLoadSoundProgress.setVisibility(View.GONE);
            mPlaySoundIv.setVisibility(View.VISIBLE);
            mPlaySoundIv.setBackgroundResource(R.drawable.word_sound_icon3);
        }

        // A new listener is made on each bind and captures this row's position and map.
        mSoundClickRelativelayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (map.containsKey("play"))
                {
                    String play = map.get("play");
                    try
                    {
                        switch (Integer.parseInt(play))
                        {
                            // Tapping a loading row cancels it; clearing mPosition makes the
                            // pending download callback's check fail, so the clip is saved but
                            // never played.
                            case 0:
                                mPosition = -1;
                                mData.get(position).remove("play");
                                notifyDataSetChanged();
                                if (player != null && player.isPlaying())
                                {
                                    player.stop();
                                }
                                break;
                            // Tapping a playing row stops it and frees the slot.
                            case 1:
                                mData.get(position).remove("play");
                                notifyDataSetChanged();
                                if (player != null && player.isPlaying())
                                {
                                    player.stop();
                                }
                                mPosition = -1;
                                break;

                        }
                    }
                    catch (Exception e)
                    {
                    }
                }
                else
                {
                    if (mPosition != -1)
                    {
                        // Tapping the active row again, while it has no "play" key, just stops it.
                        if (mPosition == position)
                        {
                            mData.get(position).remove("play");
                            notifyDataSetChanged();
                            if (player != null && player.isPlaying())
                            {
                                player.stop();
                            }
                            mPosition = -1;
                        }
                        else
                        {
                            // Switching rows: clear the old row and stop its audio, then select
                            // this row, mark it loading and start its clip.
                            int mPosition1 = mPosition;
                            mData.get(mPosition1).remove("play");
                            if (mData.get(mPosition1).containsKey("play"))
                            {
                                mData.get(mPosition1).remove("play");
                            }
                            notifyDataSetChanged();
                            if (player != null && player.isPlaying())
                            {
                                player.stop();
                            }
                            mPosition = position;
                            mData.get(position).put("play", "0");
                            notifyDataSetChanged();
                            mediaPlayer(mData.get(position).get("pron"), position);
                        }
                    }
                    else
                    {
                        // Nothing is active: select this row, mark it loading and start playback.
                        mData.get(position).put("play", "0");
                        mPosition = position;
                        mediaPlayer(mData.get(position).get("pron"), position);
                        notifyDataSetChanged();
                    }
                }
            }
        });
        return view;
    }

    /**
     * The cache file name is the MD5 of the URL plus ".mp3", so the same URL always maps to the
     * same file.
     */
    private void mediaPlayer(String mp3Url, final int position)
    {
        final String md5Url = StringManager.toMD5(mp3Url, false);
        final File mp3 = getMP3(md5Url + ".mp3");
        if (player == null)
        {
            player = new MediaPlayer();
        }
        // Cache hit: mark the row playing at once and play on the calling thread, where prepare()
        // blocks until the file is ready.
        if (mp3 != null)
        {
            mData.get(position).put("play", "1");
            notifyDataSetChanged();
            player.reset();
            try
            {
                player.setDataSource(mp3.getAbsolutePath());
                player.prepare();
                player.start();
                // The listener is set after start() and clears the row when the clip ends.
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
                {
                    @Override
                    public void onCompletion(MediaPlayer mp)
                    {
                        mData.get(position).remove("play");
                        mPosition = -1;
                        notifyDataSetChanged();
                    }
                });
            }
            catch (IllegalArgumentException e)
            {
                e.printStackTrace();
                sendFailed(position);
            }
            catch (SecurityException e)
            {
                e.printStackTrace();
                sendFailed(position);
            }
            catch (IllegalStateException e)
            {
                e.printStackTrace();
                sendFailed(position);
            }
            catch (IOException e)
            {
                e.printStackTrace();
                sendFailed(position);
            }
        }
        else
        {
            // Cache miss: the row stays in the loading state until the download callback posts
            // message 0 or 2.
            ReqInternet.getMp3InputStream(mp3Url, new ReqInternet.InternetCallback()
            {
                @Override
                public void loaded(int flag, String url, Object returnObj)
                {
                    // A flag above 1 is treated as a successful download; anything else posts
                    // failure message 2.
                    if (flag > 1)
                    {
                        // Saving under the MD5 name means a later tap on this word hits the cache.
                        File mp3File = FileManager.saveFileToCompletePath(Environment.getExternalStorageDirectory().getAbsolutePath() + "/wytd/MR_MP3/" + md5Url + ".mp3", (InputStream) returnObj, false);
                        // Plays only if this row is still the selected one; after a cancel or a
                        // switch the file is kept but nothing plays and no message is posted.
                        if (mPosition != -1 && mPosition == position)
                        {
                            try
                            {
                                player.reset();
                                player.setDataSource(mp3File.getAbsolutePath());
                                player.prepare();
                                player.start();
                                // Sent only after start() succeeds; a prepare failure is reported
                                // through message 2.
                                Message msg = playHandler.obtainMessage();
                                msg.what = 0;
                                msg.obj = position;
                                msg.sendToTarget();
                                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
                                {
                                    @Override
                                    public void onCompletion(MediaPlayer mp)
                                    {
                                        // Completion posts message 1 instead of editing the list
                                        // directly, so the change runs on the handler's thread.
                                        Message msg = playHandler.obtainMessage();
                                        msg.what = 1;
                                        msg.obj = position;
                                        msg.sendToTarget();
                                    }
                                });
                            }
                            catch (IllegalArgumentException e)
                            {

                                e.printStackTrace();
                                sendFailed(position);
                            }
                            catch (SecurityException e)
                            {

                                e.printStackTrace();
                                sendFailed(position);
                            }
                            catch (IllegalStateException e)
                            {

                                e.printStackTrace();
                                sendFailed(position);
                            }
                            catch (IOException e)
                            {

                                e.printStackTrace();
                                sendFailed(position);
                            }
                        }
                    }
                    else
                    {
                        Message msg = playHandler.obtainMessage();
                        msg.what = 2;
                        msg.obj = position;
                        msg.sendToTarget();
                    }
                }
            });
        }
    }

    /**
     * Routes every playback exception to handler case 2, which resets the row and shows the toast.
     */
    private void sendFailed(int position)
    {
        Message msg = playHandler.obtainMessage();
        msg.what = 2;
        msg.obj = position;
        msg.sendToTarget();
    }

    /**
     * 从SD卡中获取mp3（如果存在返回file对象。否则返回null）
     */
    private File getMP3(String mp3)
    {
        // Checks that the parent of MR_MP3 exists, not MR_MP3 itself; if it is missing, null is
        // returned and the caller downloads.
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/wytd/MR_MP3/");
        File f = null;
        if (!file.getParentFile().exists())
        {
            return null;
        }
        else
        {
            try
            {
                f = new File(file, mp3);
                if (!f.exists())
                {
                    // On a miss, the cache folder is trimmed with delSDFile when getFileSize
                    // reports at least 20, using FileManager's own units and arguments.
                    long mb = FileManager.getFileSize(file);
                    if (mb >= 20)
                    {
                        FileManager.delSDFile("MR_MP3/", 10);
                    }
                    f = null;
                }
            }
            catch (Exception e)
            {
                // Any error in the lookup gets the same trimming and returns null, so the caller
                // falls back to downloading.
                long mb = FileManager.getFileSize(file);
                if (mb >= 20)
                {
                    FileManager.delSDFile("MR_MP3/", 10);
                }
                f = null;
            }
        }
        return f;
    }
}
