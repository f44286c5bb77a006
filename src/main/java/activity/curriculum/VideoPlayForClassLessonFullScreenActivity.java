/*
 * Plays one class video in a full-screen layout. onCreate reads the video id, class id, su_id,
 * section id and titles from the intent extras, keeps the player invisible, and calls getVideoById
 * to ask the server for the file URL. On success the player is shown, starts playing and receives
 * the download details. On failure a retry label appears that repeats the request when tapped.
 * Lifecycle calls are forwarded to the player, and its finishPlay callback is handled as a back
 * press.
 */
package activity.curriculum;

import activity.curriculum.viewone.VideoPlayForClassLessonFullScreen;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.evvivel.nce.R;

import core.container.AllActivity;
import core.module.LoginManager;
import core.module.ReqInternet;
import core.module.StringManager;
import core.module.Tools;

import java.util.ArrayList;
import java.util.Map;

public class VideoPlayForClassLessonFullScreenActivity extends AllActivity {
    /**
     * videoId defaults to an empty string when its extra is absent. The other ids stay null in
     * that case, and string concatenation then sends them as the text null in the request.
     */
    private String videoId = "";
    private VideoPlayForClassLessonFullScreen video;
    private String clazz_id;
    private String su_id;
    private String section_id;
    private String title;
    private String vTitle;
    private TextView fail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActivity("",2,0,0,R.layout.activity_curriculum_video_play_for_class_lesson_full_screen);
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            if(bundle.containsKey("video_id")){
                videoId = bundle.getString("video_id");
            }
            if(bundle.containsKey("clazz_id")){
                clazz_id = bundle.getString("clazz_id");
            }
            if(bundle.containsKey("title")){
                title = bundle.getString("title");
            }
            if(bundle.containsKey("vtitle")){
                vTitle = bundle.getString("vtitle");
            }
            if(bundle.containsKey("su_id")){
                su_id = bundle.getString("su_id");
            }
            if(bundle.containsKey("section_id")){
                section_id = bundle.getString("section_id");
            }
        }
        video = (VideoPlayForClassLessonFullScreen)findViewById(R.id.video);
        video.setData(videoId,clazz_id,su_id,section_id);
        fail  = (TextView)findViewById(R.id.fail);
        fail.setVisibility(View.GONE);
        // INVISIBLE keeps the player's space in the layout while hiding it until a file URL has
        // arrived.
        video.setVisibility(View.INVISIBLE);
        final int height = Tools.getDimen(this,R.dimen.dp_220);
        video.setVideoData(VideoPlayForClassLessonFullScreenActivity.this,"",height);
        TextView titleName = (TextView)findViewById(R.id.titleName);
        titleName.setText(title);
        video.setOnClickPlay(new VideoPlayForClassLessonFullScreen.ClickPlay() {
            @Override
            public void clickPlayButton() {

            }

            @Override
            public void finishPlay() {
                onBackPressed();
            }
        });
        getVideoById();
    }

    /**
     * Posts the auth code with the video id, su_id, section id and class id. Success needs flag
     * above 1, code "200", and a msg that parses to at least one object. That object's file field
     * is played and passed to setDownLoad together with the class id, video id and both titles. An
     * empty msg list, another code or a failed request calls doFailLoad. An empty top-level reply
     * does neither and only hides the progress bar.
     */
    private void getVideoById(){
        progressBar.setVisibility(View.VISIBLE);
        String auth = LoginManager.userInfo.get("auth_code");
        String parm = "auth=" + auth +
                "&video_id=" + videoId +
                "&su_id=" + su_id +
                "&section_id="+section_id+
                "&clazz_id="+clazz_id;
        String url="https://api.example/nce4clazz/getvideo1";
        ReqInternet.doPost(url, parm, new ReqInternet.InternetCallback() {
            @Override
            public void loaded(int flag, String url, Object returnObj) {
                if (flag > 1) {
                    ArrayList<Map<String,String>> listMapByJson = StringManager.getListMapByJson(returnObj);
                    if(listMapByJson.size()>0){
                        Map<String, String> map = listMapByJson.get(0);
                        if ("200".equals(map.get("code"))) {
                            String msg = map.get("msg");
                            ArrayList<Map<String,String>>msgList = StringManager.getListMapByJson(msg);
                            if(msgList.size()>0){
                                Map<String,String> detail =msgList.get(0);
                                String file = detail.get("file");
                                video.setVisibility(View.VISIBLE);
                                video.setUrlAndPlay(file);
                                video.setDownLoad(clazz_id,videoId,file,title,vTitle);
                            } else {
                                doFailLoad();
                            }
                        } else {
                            Toast.makeText(VideoPlayForClassLessonFullScreenActivity.this,map.get("msg"),Toast.LENGTH_SHORT).show();
                            doFailLoad();
                        }
                    }
                } else {
                    Toast.makeText(VideoPlayForClassLessonFullScreenActivity.this,returnObj.toString(),Toast.LENGTH_SHORT).show();
                    doFailLoad();
                }
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    private void doFailLoad() {
        fail.setVisibility(View.VISIBLE);
        // The retry listener is set on each failure, replacing the previous one. Tapping it hides
        // the label and sends the request again.
        fail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getVideoById();
                fail.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        video.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        video.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        video.onStop();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        video.onDestroy();
    }
}
