/*
 * Draws a vertically scrolling transcript in which each entry has a first text and a second text,
 * both pre-wrapped to the view width. setLyrics turns each entry's texts into line lists and
 * stores the entry's height. showNextLyric then picks the active entry from the playback position
 * and redraws it. onDraw anchors that entry at mid-height with the others stacked above and below,
 * and shifts everything up in proportion to time elapsed in the entry. After setMediaPlayer, every
 * touch goes through two handlers: vertical drags scrub the player, and taps seek to the entry
 * under the finger using the index and the scroll offset left by the last draw.
 */
package activity.funenglish.view;

import activity.read1.viewone.MediaPlayerView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cn.evvivel.nce.R;

import java.util.ArrayList;

public class ShowLyricView extends TextView implements View.OnTouchListener {
    private TextPaint paint;//居中提示文字的画笔
    private TextPaint nocurrentPaint;//其余歌词的画笔
    private TextPaint nocurrentPaint2;//其余歌词第二部分的画笔
    private TextPaint currentPaint;//当前的画笔
    private int height;//控件高
    private int width;//控件宽
    private int minHeight;//每行歌词的基本高度
    /**
     * Playback span of the active entry, copied from the entry by showNextLyric; onDraw divides by
     * it.
     */
    private float sleepTime;//再某一句播放的时间
    private float timePoint;//再某一句开始的时间
    private float currentPosition;//目前播放到的位置
    /**
     * Starts at 0; written only by showNextLyric and read by onDraw and onSingleClick.
     */
    private int index;//歌词的遍历的坐标
    private float emptyWidth;//画笔的每个空格占的宽度

    /**
     * onDraw scrolls by exactly this distance over one entry's sleepTime, so entries appear to
     * move up one step per entry.
     */
    private float textHeight = sp2px(R.dimen.dp_60);//移动的距离
    private float dp_10 = sp2px(R.dimen.sp_10);//歌词左边距
    private float size = sp2px(R.dimen.sp_14);//文字所占大小
    private float minDiv = sp2px(R.dimen.dp_2);//歌词每句平常间距
    private float maxDiv =sp2px(R.dimen.dp_8);//歌词每句之间大间距
    /**
     * Passed into each entry's height and used by onSingleClick as the margin of the tap bands
     * around the active entry.
     */
    private float baseDiv =sp2px(R.dimen.dp_15);
    /**
     * Last non-zero scroll offset written by onDraw; onSingleClick subtracts it to turn a touch y
     * into the on-screen top of the active entry.
     */
    private float base = 0;

    private ArrayList<Lyric> lyrics;//存放歌词、时间的集合
    final float fontScale=getContext().getResources().getDisplayMetrics().scaledDensity;

    private static final String LOG_TAG = "tag";
    // 单机事件判定的最大时间间隔
    private static final int MAX_INTERVAL_FOR_CLICK = 250;
    // 双击事件中两次单击事件之间的最大时间间隔
    private static final int MAX_DOUBLE_CLICK_INTERVAL = MAX_INTERVAL_FOR_CLICK * 2;
    // 单机时间判定的按下和抬起之间的最大允许距离
    private static final int MAX_DISTANCE_FOR_CLICK = 100;
    // 单机判定 :: ACTION_DOWN和ACTION_UP之间事件的判定标记 false-已经触发(或无须判定) true-暂不触发(未超过判定值)
    boolean mIsWaitUpEvent = false;
    // 双击判定 :: 是否用户已经点击了第一下 false-未点第一下或点击时间大于500毫秒 true-第一下已点击
    boolean mIsWaitDoubleClick = false;
    // 用于单机处理的暂时参数
    int mDownX = 0;
    int mDownY = 0;
    int mTempX = 0;
    int mTempY = 0;
    // 单机事件还是双击事件判定 :: 一次ACTION_UP事件的等待时间
    Runnable mTimerForUpEvent = new Runnable() {
        @Override
        public void run() {
            if (mIsWaitUpEvent) {
                // 如果超过了是否在定时器等待的判定值(MAX_INTERVAL_FOR_CLICK)之后 还没触发的话
                Log.d(LOG_TAG, "The mTimerForUpEvent has executed, so set the mIsWaitUpEvent as false");

                mIsWaitUpEvent = false;
            } else {
                // 如果进入了UP事件 已判定为单机事件 此处无需操作
                Log.d(LOG_TAG, "The mTimerForUpEvent has executed, mIsWaitUpEvent is false,so do nothing");
            }
        }
    };
    // 单机事件还是双击事件判定 :: 进入了UP单机判定 又在MAX_DOUBLE_CLICK_INTERVAL之间内再次点击了！触发的是什么呢？没错！双击！
    Runnable mTimerForSecondClick = new Runnable() {
        @Override
        public void run() {
            if (mIsWaitDoubleClick) {
                //如果超过了等待判定值(MAX_DOUBLE_CLICK_INTERVAL)还未点击的话，那么就判定为单击
                Log.d(LOG_TAG, "The mTimerForSecondClick has executed,so as a singleClick");

                mIsWaitDoubleClick = false;
            }else{
                // 如果进入了DOWN事件 已判定为单机事件 此处无需操作
                Log.d(LOG_TAG, "The mTimerForSecondClick has executed, the doubleclick has executed ,so do thing" );
            }
        }
    };

    public ShowLyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * All four paints share one text size, so the line height and space width measured with the
     * centered paint also hold for the paints used to draw lines.
     */
    private void initView() {
        paint = new TextPaint();
        paint.setColor(0xff22d3b6);
        paint.setTextSize(size);
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);

        currentPaint = new TextPaint();
        currentPaint.setColor(0xff32d2b6);
        currentPaint.setTextSize(size);
        currentPaint.setAntiAlias(true);
        currentPaint.setTextAlign(Paint.Align.LEFT);

        nocurrentPaint = new TextPaint();
        nocurrentPaint.setColor(0xff505050);
        nocurrentPaint.setTextSize(size);
        nocurrentPaint.setAntiAlias(true);
        nocurrentPaint.setTextAlign(Paint.Align.LEFT);

        nocurrentPaint2 = new TextPaint();
        nocurrentPaint2.setColor(0xff909090);
        nocurrentPaint2.setTextSize(size);
        nocurrentPaint2.setAntiAlias(true);
        nocurrentPaint2.setTextAlign(Paint.Align.LEFT);

        minHeight = getStringHeight();
        float[] tramwidths = new float[1];
        paint.getTextWidths(" ", tramwidths);
        emptyWidth = tramwidths[0];
    }

    /**
     * Wrapping uses the width stored by onSizeChanged, so this should run after layout. Each text
     * goes through the shared buffers, which every wrap call clears and refills. The total line
     * count feeds setHeight with the line height and both spacings.
     */
    public void setLyrics(ArrayList<Lyric> lyrics) {
        this.lyrics = lyrics;
        for (Lyric lyrid : this.lyrics) {
            String content = lyrid.getContent();
            GetTextIfon(content, mString1);
            lyrid.setStrings1(mString1);
            String content2 = lyrid.getContent2();
            GetTextIfonEnglish(content2, mString2);
            lyrid.setStrings2(mString2);
            lyrid.setHeight(mString1.size() + mString2.size(), minHeight,minDiv,maxDiv,baseDiv);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The index check keeps drawing off entries that are no longer in a list shorter than the
        // old one; otherwise the placeholder text is drawn.
        if (lyrics != null && lyrics.size() > 0 && index < lyrics.size()) {
            float plush;
            // A zero span would divide by zero, so such entries do not scroll, and base keeps its
            // previous value.
            if (sleepTime == 0) {
                plush = 0;
            } else {
                //计算所划过的距离
                plush = ((currentPosition - timePoint) * textHeight) / sleepTime;
                base =plush;
            }
            // Everything drawn after this, including neighbouring entries, moves up by plush.
            canvas.translate(0, -plush);

            //中间
            ArrayList<String> content = lyrics.get(index).getStrings1();
            ArrayList<String> content2 = lyrics.get(index).getStrings2();
            // The active entry starts at mid-height. Each first-text line advances by
            // minHeight+minDiv, and the first second-text line adds maxDiv instead, separating the
            // two blocks. Example: height 800, minHeight 40, minDiv 4 gives the first baseline
            // 404+44 = 448.
            float tempY = (height / 2);
            float innertempY =tempY+minDiv;
            for (int i = 0; i < content.size(); i++) {
                innertempY = innertempY+minHeight+minDiv;
                canvas.drawText(content.get(i), dp_10, innertempY, currentPaint);
            }
            for (int i = 0; i < content2.size(); i++) {
                if(i==0){
                    innertempY = innertempY+minHeight+maxDiv;
                }else{
                    innertempY = innertempY+minHeight+minDiv;
                }
                canvas.drawText(content2.get(i), dp_10, innertempY, currentPaint);
            }

            //从第index行往上
            tempY = (height / 2);
            // Walks backwards, subtracting each earlier entry's stored height to find its top. It
            // stops once a top lies more than that entry's height above the view.
            for (int i = index-1; i >=0; i--) {
                ArrayList<String> preContent = lyrics.get(i).getStrings1();
                ArrayList<String> preContent2 = lyrics.get(i).getStrings2();
                tempY = tempY-lyrics.get(i).getHeight();
                innertempY =tempY;
                if(innertempY < -lyrics.get(i).getHeight()){
                    break;
                }
                for (int j = 0; j < preContent.size(); j++) {
                    innertempY = innertempY+minHeight+minDiv;
                    canvas.drawText(preContent.get(j), dp_10, innertempY, nocurrentPaint);
                }

                for (int j = 0; j < preContent2.size(); j++) {
                    if(j==0){
                        innertempY = innertempY+minHeight+maxDiv;
                    }else{
                        innertempY = innertempY+minHeight+minDiv;
                    }
                    canvas.drawText(preContent2.get(j), dp_10, innertempY, nocurrentPaint2);
                }
            }

            //从第index行往下
            tempY = (height / 2);
            // Each later entry starts where the previous one ended, using the previous entry's
            // stored height. The loop stops once a top falls below the view.
            for (int i = index+1; i < lyrics.size(); i++) {
                ArrayList<String> nextContent = lyrics.get(i).getStrings1();
                ArrayList<String> nextContent2 = lyrics.get(i).getStrings2();
                tempY = tempY+lyrics.get(i-1).getHeight();
                innertempY =tempY;
                if(innertempY > height){
                    break;
                }
                for (int j = 0; j < nextContent.size(); j++) {
                    innertempY = innertempY+minHeight+minDiv;
                    canvas.drawText(nextContent.get(j), dp_10, innertempY, nocurrentPaint);
                }

                for (int j = 0; j < nextContent2.size(); j++) {
                    if(j==0){
                        innertempY = innertempY+minHeight+maxDiv;
                    }else{
                        innertempY = innertempY+minHeight+minDiv;
                    }
                    canvas.drawText(nextContent2.get(j), dp_10, innertempY, nocurrentPaint2);
                }
            }
        } else {
            canvas.drawText("课文加载中",width / 2, height / 2, paint);
        }
    }

    public void showNextLyric(int currentPosition) {
        this.currentPosition = currentPosition;
        if (lyrics != null) {
            // index changes when the position lies between two consecutive time points or at or
            // after the last one. Before the first point, index, sleepTime and timePoint keep
            // their previous values.
            for (int i = 1; i <= lyrics.size(); i++) {
                // Example: time points 0, 3000 and 7000 with position 5000; only i=2 matches,
                // giving index 1 and timePoint 3000.
                if ((i == lyrics.size() || currentPosition < lyrics.get(i).getTimePoint()) && currentPosition >= lyrics.get(i - 1).getTimePoint()) {
                    index = i-1;
                    sleepTime = lyrics.get(i-1).getSleepTime();
                    timePoint = lyrics.get(i - 1).getTimePoint();
                }
            }
            //重新画歌词
            invalidate();
        }
    }

    /**
     * 无论哪种状态都切换
     */
    public boolean mOnTouchEvent(MotionEvent event){
        // Returns true for every event. Each MOVE works from values snapshotted at DOWN, not from
        // the previous MOVE, so the seek tracks total drag distance.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                eventY = event.getY();
                eventX =event.getX();
                max = mediaPlayer.progress_seek.getMax();
                now = mediaPlayer.progress_seek.getProgress();
                maxScreen = Math.max(height,width);
                // MOVE pauses the player; UP restarts it only if it was playing when the finger
                // went down.
                oldIsPlaying = mediaPlayer.player.isPlaying();
                break;
            case MotionEvent.ACTION_UP:
                if (oldIsPlaying) {
                    mediaPlayer.player.start();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float endY = event.getY();
                event.getX();
                // Dragging up gives a positive dY and seeks forward. Half the drag, over twice the
                // longer screen side, scales the seek range. Example: max 200000, maxScreen 1920
                // and a 960 px drag give dY 480 and chang 200000*480/3840 = 25000, clamped to
                // 0..max.
                int dY = (int) (eventY - endY);
                dY = dY /2;
                if(mediaPlayer.player.isPlaying()){
                    mediaPlayer.player.pause();
                }
                long chang = (max*dY)/(2*maxScreen);
                long pro = Math.min(Math.max(now + chang, 0), max);
                try {
                    mediaPlayer.player.seekTo((int)pro);
                    mediaPlayer.progress_seek.setProgress((int)pro);
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
        return true;
    }

    /**
     * Gesture state captured at ACTION_DOWN and read by the MOVE and UP branches.
     */
    private float eventY,eventX;
    private long maxScreen;
    private int now,max;
    private MediaPlayerView mediaPlayer;
    private boolean oldIsPlaying;

    /**
     * Touches are only routed here once a player is set, because both touch handlers dereference
     * mediaPlayer.
     */
    public void setMediaPlayer(MediaPlayerView mediaPlayer){
        this.mediaPlayer = mediaPlayer;
        this.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Both handlers see every event, scrubbing first. Exceptions from either are printed and
        // swallowed, and returning true keeps MOVE and UP events coming for the whole gesture.
        try {
            mOnTouchEvent(event);
            mOnClick(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Returns the resource's getDimension value in pixels, whatever unit the dimension was
     * declared in.
     */
    public float sp2px(int id) {
        float spValue = getContext().getResources().getDimension(id);
        return spValue;
    }

    //region 分开处理
    public boolean mOnClick(MotionEvent event) {
        // Once the wait flag is cleared by distance, timeout or cancel, events skip this switch
        // until the next DOWN. Example: a DOWN at (50,50) and an UP at (120,160) exceeds 100 on y,
        // so no click.
        if(mIsWaitUpEvent || event.getAction() == MotionEvent.ACTION_DOWN) {
            // 分别处理各类事件
            switch (event.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                    mDownX = (int)event.getX();
                    mDownY = (int)event.getY();
                    // 既然按下了 那么应该是等UP
                    mIsWaitUpEvent = true;

                    // 重要 :: 如果在点击的情况，没有移动 到MAX_INTERVAL_FOR_CLICK时间后 没有触发的话,那么久将状态设置为非判定状态false
                    postDelayed(mTimerForUpEvent , MAX_INTERVAL_FOR_CLICK);
                    break;

                case MotionEvent.ACTION_UP:
                    mTempX = (int)event.getX();
                    mTempY = (int)event.getY();

                    // 如果Down事件和UP事件的距离小于最大判定值 则进入单机事件处理 （距离可能抖动抖动） 计算距离用的是偏差绝对值
                    if (Math.abs(mTempX - mDownX) <= MAX_DISTANCE_FOR_CLICK &&
                        Math.abs(mTempY - mDownY) <= MAX_DISTANCE_FOR_CLICK)
                    {
                        // 满足单击事件 忽略其他事件标记
                        mIsWaitUpEvent = false;

                        // 并将已经执行的ACTION_UP计时线程终止
                        removeCallbacks(mTimerForUpEvent);

                        // 处理 单击 事件，赋予下一次双击判定
                        onSingleClick();

                        return super.onTouchEvent(event);
                    }
                    else
                    {
                        // 用户实际上为滑动的指令 取消点击判定
                        mIsWaitUpEvent = false;
                        removeCallbacks(mTimerForUpEvent);
                        Log.d(LOG_TAG, "The touch down and up distance too far:cancel the click");
                    }

                    return super.onTouchEvent(event);

                case MotionEvent.ACTION_MOVE:
                    mTempX = (int)event.getX();
                    mTempY = (int)event.getY();

                    //检测 按到滑到的距离，如果大于MAX_DISTANCE_FOR_CLICK则认为不是一个点击事件 设置不能监听其他事件，直接弹起
                    if( Math.abs(mTempX - mDownX) > MAX_DISTANCE_FOR_CLICK ||
                        Math.abs(mTempY - mDownY) > MAX_DISTANCE_FOR_CLICK)
                    {
                        mIsWaitUpEvent = false;
                        removeCallbacks( mTimerForUpEvent );
                        Log.d(LOG_TAG, "The move distance too far:cancel the click");
                    }
                    return super.onTouchEvent(event);

                case MotionEvent.ACTION_CANCEL:
                    mIsWaitUpEvent = false;
                    // 取消等待抬起的计时
                    removeCallbacks(mTimerForUpEvent);
                    Log.d(LOG_TAG, "The touch cancel state:cancel the click");
                    return super.onTouchEvent(event);

                default:
                    Log.d(LOG_TAG, "irrelevant MotionEvent state:"+event.getAction());
                    return super.onTouchEvent(event);
            }
        }

        // 主要处理滑动时的情况
        return super.onTouchEvent(event);
    }

    /**
     * The first tap seeks at once and arms the double-click window. A second tap within 500 ms
     * calls onDoubleClick and does not seek.
     */
    public void onSingleClick()
    {
        if(mIsWaitDoubleClick)
        {
            onDoubleClick();
            mIsWaitDoubleClick = false;
            removeCallbacks( mTimerForSecondClick );
        }
        else
        {
            // 等待双击的判定值
            mIsWaitDoubleClick = true;
            // 如果超过判定值(MAX_DOUBLE_CLICK_INTERVAL)还未点击的话，那么就判定为单击
            postDelayed(mTimerForSecondClick,MAX_DOUBLE_CLICK_INTERVAL);

            // Tap bands: up to baseDiv below the active entry's top selects an earlier entry, and
            // from baseDiv above its bottom a later one; between them, the active entry restarts.
            // A tap beyond the first or last entry seeks nowhere.
            float tempY = (height / 2)-base;//当前屏幕下 第一个的起点
            if(mTempY <=baseDiv+tempY){
                //重心点在index上 点击 向上~~~~~~
                for (int i = index-1; i >=0; i--){
                    // Example: height 800, base 20 and heights of 120 give a top of 380. A tap at
                    // y 300 reaches i=index-1 with tempY 260, and 300 ≥ 260 seeks to that entry.
                    tempY = tempY - lyrics.get(i).getHeight();
                    if(mTempY >= tempY){
                        long timePoint = lyrics.get(i).getTimePoint();
                        mediaPlayer.player.seekTo((int)timePoint);
                        mediaPlayer.progress_seek.setProgress((int)timePoint);
                        return;
                    }
                }
            }else if(mTempY >=lyrics.get(index).getHeight()+tempY-baseDiv){
                //重心点在index上 点击 向下~~~~~~
                tempY = (height / 2)-base+lyrics.get(index).getHeight();
                for (int i = index+1; i < lyrics.size(); i++) {
                    tempY = tempY+lyrics.get(i).getHeight();
                    if(mTempY <= tempY){
                        long timePoint = lyrics.get(i).getTimePoint();
                        mediaPlayer.player.seekTo((int)timePoint);
                        mediaPlayer.progress_seek.setProgress((int)timePoint);
                        return;
                    }
                }
            }else{
                //上下边距点击
                long timePoint = lyrics.get(index).getTimePoint();
                mediaPlayer.player.seekTo((int)timePoint);
                mediaPlayer.progress_seek.setProgress((int)timePoint);
            }
        }
    }

    // 处理双击事件
    public void onDoubleClick()
    {
    }
    //endregion

    public void GetTextIfon(String mStrText, ArrayList<String> mString) {
        // Greedy wrapping by character against the view width minus the sp_20 margin, with each
        // character width rounded up. A newline forces a break and is dropped. An empty string
        // yields no lines.
        mString.clear();
        int w = 0;
        int istart = 0;
        int count = mStrText.length();
        for (int i = 0; i < count; i++)//来遍历所输入的文字
        {
            char ch = mStrText.charAt(i);//取出当前字符并测量宽度
            float[] widths = new float[1];
            String str = String.valueOf(ch);
            paint.getTextWidths(str, widths);
            if (ch == '\n') {
                mRealLine++;
                mString.add(mStrText.substring(istart, i));
                istart = i + 1;
                w = 0;
            } else {
                w += (int) Math.ceil(widths[0]);//判断所用的宽度是否已到达控件的能容纳的最大宽度了
                // The i > istart check keeps at least one character per line, so a glyph wider
                // than the limit cannot loop forever. i-- measures the overflowing character again
                // as the first character of the new line.
                if (w > width - sp2px(R.dimen.sp_20) && i > istart)//　当在该行没有结束时，如果一个词未完成，但已接近边缘，即超出显示范围，则整行退到下一行
                {
                    mRealLine++;
                    mString.add(mStrText.substring(istart, i));
                    istart = i;
                    i--;
                    w = 0;
                } else {
                    if (i == count - 1)//未达到最大长度时且已是最后一个字，就那这一行结束作为这段文字的一行来
                    {
                        mRealLine++;
                        mString.add(mStrText.substring(istart, count));
                    }
                }
            }
        }
    }

    /**
     * Text that has no ASCII or full-width space once trimmed is wrapped by character. Otherwise
     * it is split on single ASCII spaces only, so runs of spaces yield empty words. Every line
     * produced here ends with one space.
     */
    public void GetTextIfonEnglish(String mStrText, ArrayList<String> mString) {
        mString.clear();
        if(!mStrText.trim().contains(" ") && !mStrText.trim().contains("　")){
            GetTextIfon(mStrText, mString);
        }else{
            int w = 0;
            int istart = 0;
            String[] split = mStrText.split(" ");
            String line = "";
            int count = split.length;
            float wordWidth;
            for (int i = 0; i < count; i++)//来遍历所输入的单词
            {
                float[] widths = new float[split[i].length()];
                paint.getTextWidths(split[i], widths);
                wordWidth = 0;
                for (int j = 0; j < widths.length; j++) {
                    wordWidth += Math.ceil(widths[j]);//累加单词的宽度
                }
                // Each word is charged one trailing space; the overflow test below subtracts one
                // space because the last word's space takes no room. Example: limit 300, space 5
                // and words of 100, 120 and 90 reach w 325. Since 320 > 300, the line is "w0 w1 "
                // and w2 starts the next line.
                w+= (int) Math.ceil(emptyWidth+wordWidth);//最后一个有空格
                if (w-emptyWidth > width - sp2px(R.dimen.sp_20) && i > istart)//　当在该行没有结束时，如果一个词未完成，但已接近边缘，即超出显示范围，则整行退到下一行
                {
                    // Joins the words before the overflowing one; i-- makes that word the first of
                    // the next line.
                    for (int j = istart; j < i; j++) {
                        line += " "+split[j];
                    }
                    mString.add(line.trim()+" ");
                    line = "";
                    istart = i;
                    i--;
                    w = 0;
                } else {
                    if (i == count - 1)//未达到最大长度时且已是最后一个字，就那这一行结束作为这段文字的一行来
                    {
                        for (int j = istart; j < count; j++) {
                            line += " "+split[j];
                        }
                        mString.add(line.trim()+" ");
                        line = "";
                    }
                }
            }
        }
    }

    private int getStringHeight(){
        Paint.FontMetrics fr = paint.getFontMetrics();
        // top is negative, so descent - top spans from the highest glyph to the lowest, rounded up
        // with 2 px of padding; this is minHeight for every line.
        return (int) Math.ceil(fr.descent - fr.top) + 2;
    }

    /**
     * Scratch buffers shared by setLyrics and the wrap methods, which clear them on every call.
     */
    private ArrayList<String> mString1 = new ArrayList<>();
    private ArrayList<String> mString2 = new ArrayList<>();
    /**
     * Incremented for each line GetTextIfon emits, across all calls; nothing in this class resets
     * it.
     */
    int mRealLine = 0;
    /**
     * Field initializers run before onSizeChanged, so this holds 0, the default value of width at
     * construction.
     */
    int mTextWidth = width;

}
