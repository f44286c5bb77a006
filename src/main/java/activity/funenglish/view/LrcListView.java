/*
 * Shows a list of timed lyric lines, each with two text rows, highlights the line whose time span
 * holds the playback position, and scrolls that line toward the vertical middle of the view.
 * setMediaPlayer2 must be called before setLyrics, because setLyrics hooks the player's seek bar
 * and forwards each seek event to the player's own listener before calling showNextLyric.
 * showNextLyric works out the current index and, when it differs from oldIndex, refreshes the
 * adapter and posts message 1 to the handler. Message 1 scrolls and posts message 2, which scrolls
 * again. Tapping a row seeks the player to that line, and finish drops the handler.
 */
package activity.funenglish.view;

import activity.read1.viewone.MediaPlayerView2;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.evvivel.nce.R;

import java.util.ArrayList;

public class LrcListView extends ListView implements AdapterView.OnItemClickListener {

    /**
     * Row to highlight, or -1 when no line has started yet; the adapter colours this row and the
     * handler scrolls to it.
     */
    public int index = 0;
    private Handler handler;
    private ArrayList<Lyric> lyrics;
    private MyAdapter adapter;
    private int width, height;
    private long sleepTime;
    private long timePoint;

    private MediaPlayerView2 mediaPlayer;
    private int currentPosition;
    /**
     * Index that message 1 last scrolled to; showNextLyric compares against it so that an
     * unchanged line posts no new scroll.
     */
    private int oldIndex = -1;

    public LrcListView(Context context) {
        super(context);
        // 1: scroll the current line towards the middle, 2: settle that scroll, NOTIFY: refresh the list
        handler = new Handler() {
            // To measure the current line, a fresh row is built with a null convertView, and its
            // first text is measured at the view's width; the row's top goes to height / 2 -
            // mHeight, e.g. 800 / 2 - 60 = 340 pixels from the top.
            public void handleMessage(android.os.Message msg) {
                if (index == -1) {
                    smoothScrollToPositionFromTop(0, 0, 200);
                } else {
                    View inflate = adapter.getView(index, null, LrcListView.this);
                    ViewHolder viewHolder = (ViewHolder) inflate.getTag();
                    int mHeight = measureTextViewHeight(viewHolder.tv_one, lyrics.get(index).getContent(), width);

                    if (msg.what == 1) {
                        smoothScrollToPositionFromTop(index, height / 2 - mHeight, 200);
                        // Pending messages are cleared so that only one settling scroll follows
                        // each message 1.
                        handler.removeCallbacksAndMessages(null);
                        handler.sendEmptyMessageDelayed(2, 200);
                        Log.e("mm1", System.currentTimeMillis() + "");
                        oldIndex = index;
                    } else if (msg.what == 2) {
                        Log.e("mm2", System.currentTimeMillis() + "");
                        smoothScrollToPositionFromTop(index, height / 2 - mHeight, 100);
                    } else if (msg.what == NOTIFY) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        };
    }

    private final int NOTIFY = 3;

    public LrcListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Same message handling as in the first constructor.
        handler = new Handler() {
            public void handleMessage(android.os.Message msg) {
                if (index == -1) {
                    smoothScrollToPositionFromTop(0, 0, 200);
                } else {
                    View inflate = adapter.getView(index, null, LrcListView.this);
                    ViewHolder viewHolder = (ViewHolder) inflate.getTag();
                    int mHeight = measureTextViewHeight(viewHolder.tv_one, lyrics.get(index).getContent(), width);

                    if (msg.what == 1) {
                        smoothScrollToPositionFromTop(index, height / 2 - mHeight, 200);
                        handler.removeCallbacksAndMessages(null);
                        handler.sendEmptyMessageDelayed(2, 200);
                        Log.e("mm1", System.currentTimeMillis() + "");
                        oldIndex = index;
                    } else if (msg.what == 2) {
                        Log.e("mm2", System.currentTimeMillis() + "");
                        smoothScrollToPositionFromTop(index, height / 2 - mHeight, 100);
                    } else if (msg.what == NOTIFY) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        };
    }

    public LrcListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Same message handling as in the first constructor.
        handler = new Handler() {
            public void handleMessage(android.os.Message msg) {
                if (index == -1) {
                    smoothScrollToPositionFromTop(0, 0, 200);
                } else {
                    View inflate = adapter.getView(index, null, LrcListView.this);
                    ViewHolder viewHolder = (ViewHolder) inflate.getTag();
                    int mHeight = measureTextViewHeight(viewHolder.tv_one, lyrics.get(index).getContent(), width);

                    if (msg.what == 1) {
                        smoothScrollToPositionFromTop(index, height / 2 - mHeight, 200);
                        handler.removeCallbacksAndMessages(null);
                        handler.sendEmptyMessageDelayed(2, 200);
                        Log.e("mm1", System.currentTimeMillis() + "");
                        oldIndex = index;
                    } else if (msg.what == 2) {
                        Log.e("mm2", System.currentTimeMillis() + "");
                        smoothScrollToPositionFromTop(index, height / 2 - mHeight, 100);
                    } else if (msg.what == NOTIFY) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        };
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // These sizes feed the centring offset and the text measurement in the handler; they stay
        // 0 until the first size change.
        super.onSizeChanged(w, h, oldw, oldh);
        this.width = w;
        this.height = h;
    }


    public void setMediaPlayer2(MediaPlayerView2 mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }

    /**
     * Both indexes reset to -1 so the list starts unhighlighted at the top, and the next position
     * reported always differs from oldIndex and triggers a scroll.
     */
    public void setLyrics(ArrayList<Lyric> lyrics) {
        this.lyrics = lyrics;
        index = -1;
        oldIndex = -1;
        setOnItemClickListener(this);
        adapter = new MyAdapter();
        setAdapter(adapter);
        setSelectionFromTop(0, 0);
        adapter.notifyDataSetChanged();
        mediaPlayer.progress_seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The player's own listener runs first, then the lyric for the new progress is
                // chosen.
                mediaPlayer.osbc.onProgressChanged(seekBar, progress, fromUser);
                showNextLyric(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mediaPlayer.osbc.onStartTrackingTouch(seekBar);
                // While the user drags, the player's actual position is used rather than the seek
                // bar progress; without a player nothing is updated.
                if (mediaPlayer.player != null) {
                    showNextLyric(mediaPlayer.player.getCurrentPosition());
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mediaPlayer.osbc.onStopTrackingTouch(seekBar);
                if (mediaPlayer.player != null) {
                    showNextLyric(mediaPlayer.player.getCurrentPosition());
                }
            }
        });
    }

    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return lyrics.size();
        }

        @Override
        public Object getItem(int position) {
            return lyrics.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(getContext(), R.layout.lrc_item, null);
                holder.tv_one = (HWTextView) convertView.findViewById(R.id.tv_one);
                holder.tv_two = (HWTextView) convertView.findViewById(R.id.tv_two);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Only the row at index gets the accent colour on both texts; every other row gets the
            // two grey tones.
            if (position == index) {
                holder.tv_one.setTextColor(0xff32d2b6);
                holder.tv_two.setTextColor(0xff32d2b6);
            } else {
                holder.tv_one.setTextColor(0xff505050);
                holder.tv_two.setTextColor(0xff909090);
            }
            holder.tv_one.setText(lyrics.get(position).getContent());
            holder.tv_two.setText(lyrics.get(position).getContent2());
            return convertView;
        }
    }

    public static class ViewHolder {
        HWTextView tv_one, tv_two;
    }

    /**
     * The last line wins for any position at or past its timePoint; otherwise the loop finds the
     * first later line whose timePoint is past the position and takes the one before it. For
     * timePoints 0, 3000 and 7000, position 5000 stops at i = 2 and gives index 1, and position
     * 8000 gives index 2.
     */
    public synchronized void showNextLyric(int currentPosition) {
        this.currentPosition = currentPosition;

        if (lyrics != null && !lyrics.isEmpty()) {
            if (currentPosition >= lyrics.get(lyrics.size() - 1).getTimePoint()) {
                index = lyrics.size() - 1;
                sleepTime = lyrics.get(lyrics.size() - 1).getSleepTime();
                timePoint = lyrics.get(lyrics.size() - 1).getTimePoint();
            } else {
                index = -1;
                for (int i = 1; i < lyrics.size(); i++) {
                    if (currentPosition < lyrics.get(i).getTimePoint()) {
                        int tempIndex = i - 1;
                        // A position before the first timePoint matches nothing and leaves index
                        // at -1.
                        if (currentPosition >= lyrics.get(tempIndex).getTimePoint()) {
                            index = tempIndex;
                            sleepTime = lyrics.get(tempIndex).getSleepTime();
                            timePoint = lyrics.get(tempIndex).getTimePoint();
                            break;
                        }
                    }
                }
            }

            // oldIndex changes only when message 1 runs, so calls within the 50 ms delay keep
            // reposting and pushing the scroll back.
            if (oldIndex != index) {
                adapter.notifyDataSetChanged();
                handler.removeCallbacksAndMessages(null);
                handler.sendEmptyMessageDelayed(1, 50);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row's timePoint is cast to int for both the player and the seek bar, then the lyric
        // state is updated at once instead of waiting for the next progress event.
        long pro = lyrics.get(position).getTimePoint();
        mediaPlayer.player.seekTo((int) pro);
        mediaPlayer.progress_seek.setProgress((int) pro);
        showNextLyric((int) pro);
    }

    /**
     * Removing any pending refresh before posting means several calls within 200 ms lead to one
     * refresh; the handler runs it only while index is not -1.
     */
    public void mNotify() {
        handler.removeMessages(NOTIFY);
        handler.sendEmptyMessageDelayed(NOTIFY, 200);
    }

    /**
     * Returns the height of the content wrapped at the given width with the text view's paint,
     * spacing multiplier 1, no extra spacing and no font padding, so view padding is not counted.
     */
    public static int measureTextViewHeight(TextView textView, String content, int width) {
        TextPaint textPaint = textView.getPaint();
        StaticLayout staticLayout = new StaticLayout(content, textPaint, width
                , Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
        return staticLayout.getHeight();
    }

    /**
     * Afterwards the handler is null, so showNextLyric and mNotify must not be called again.
     */
    public void finish() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }
}
