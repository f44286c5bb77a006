/*
 * A header view that hosts one VideoShowTitleFullScreen player. It stays hidden until setVideo()
 * loads a URL, and it forwards pause and resume requests to the player's start button. Player
 * callbacks record a seek percentage, and the next playback jumps to that share of the duration.
 * When playback starts it also posts a message with what 18 to the caller's Handler.
 */
package activity.collect.videoview;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import cn.evvivel.nce.R;

import fm.jiecao.jcvideoplayer_lib.JCMediaManager;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

public class VideoHeadView extends RelativeLayout {

    private View view;
    private VideoShowTitleFullScreen video;
    private int duration;
    private int seek;
    private Handler handler;

    public VideoHeadView(Context context) {
        this(context, null);
    }

    public VideoHeadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoHeadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        view = View.inflate(context, R.layout.videoheadview_jc, this);
        seek = 0;
        hide();
    }

    public void setVideo(String url, String title, final Handler handler) {
        this.handler = handler;
        String s = "http://media.example/1/nce//2454.mp4";
        // Falls back to the built-in URL when url is null, empty or the literal text "null".
        if (!(url == null || "".equals(url) || "null".equals(url))) {
            s = url;
        }
        video = (VideoShowTitleFullScreen) view.findViewById(R.id.video);
        video.setUp(s, title);
        show();
        video.setFullscreenVisible(false);
        video.setOnJCVideoCallBack(new JCVideoPlayerStandard.JCVideoCallBack() {
            @Override
            public void playCallBack(int duartion) {
                if (handler != null) {
                    handler.obtainMessage(18).sendToTarget();
                }
                // seek is read as a percentage of the duration. For example, seek 25 with duration
                // 200000 gives 50000. seek is then cleared so the jump happens only once.
                if (seek != 0) {
                    duration = duartion;
                    final int temp = (int) ((seek * 1.0f) * duration / 100f);
                    seek = 0;
                    JCMediaManager.instance().mediaPlayer.seekTo(temp);
                }
            }

            @Override
            public void normalCallBack(int second) {
                // A value of 100 is treated as the end, leaving nothing to resume, so it clears
                // seek instead of storing it.
                if (second == 100) {
                    seek = 0;
                } else {
                    seek = second;
                }
            }

            @Override
            public void prepareingCallBack() {

            }

            @Override
            public void pauseCallBack() {

            }

            @Override
            public void errorCallBack() {
                seek = 0;//reset
            }

            @Override
            public void autoCompleteCallBack() {
                seek = 0;//reset
            }

            @Override
            public void playingBufferingStartCallBack() {

            }
        });
    }

    public void setVideoPause() {
        //暂停视频播放
        if (video != null && video.isPlaying()) {
            // The start button toggles playback, so it is clicked only while playing; clicking it
            // otherwise would start the video.
            video.startButton.performClick();
        }
    }

    public void setVideoRestart() {
        //唤醒暂停后的视频播放
        if (video != null && !video.isPlaying()) {
            // Resumes only when a resume position has been recorded, that is when seek is above 0.
            if (seek > 0) {
                video.startButton.performClick();
            }
        }
    }

    public void setVideoChange() {
        //切换播放/暂停状态
        video.startButton.performClick();
    }


    public void hide() {
        view.setVisibility(View.GONE);
    }

    public void show() {
        view.setVisibility(View.VISIBLE);
    }

    public void onPause() {
        // releaseAllVideos is static, so it acts on every player of the library and not only on
        // this view's player.
        JCVideoPlayer.releaseAllVideos();//release jc resource
    }
}
