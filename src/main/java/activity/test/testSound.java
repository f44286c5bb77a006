/*
 * Fetches one talk topic from the server, takes the mp3 link from its first message, and plays
 * that audio at normal, double or half speed. onCreate wires the four buttons, then starts the
 * request. The request callback hands the link to downloadMp3, which uses a cached file named by
 * the link's MD5 or else downloads one. initSound then replaces the shared SoundPool and stores
 * the new sample id in vId, which every button click plays.
 */
package activity.test;

import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.evvivel.nce.R;

import core.container.AllActivity;
import core.module.LoginManager;
import core.module.ReqInternet;
import core.module.StringManager;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import other.FileManager;

public class testSound extends AllActivity implements View.OnClickListener {

    private TextView nom,fast,slow,play;
    private Map<String,String> mapLrc;
    private SoundPool soundPool;
    /**
     * Sample id returned by the latest load; it is valid only for the pool created in the same
     * initSound call.
     */
    private int vId;
    /**
     * Local copy of the topic audio; it must be set before initSound runs, because load reads its
     * path.
     */
    public File mp3File;
    private float rate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.test_sound);

        init();
        reqTalkTopData();
    }

    private void init() {
        nom = (TextView) findViewById(R.id.nom);
        fast = (TextView) findViewById(R.id.fast);
        slow = (TextView) findViewById(R.id.slow);
        play = (TextView) findViewById(R.id.play);
        mapLrc = new HashMap<>();
        nom.setOnClickListener(this);
        fast.setOnClickListener(this);
        slow.setOnClickListener(this);
        play.setOnClickListener(this);
        // One simultaneous stream on the music channel; this first pool holds no sample and is
        // replaced by initSound once a file is ready.
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
    }

    private void reqTalkTopData() {
        String auth = LoginManager.userInfo.get("auth_code");
        // The talk id is fixed at 81, and the auth code comes from the logged-in user's info map.
        String param = "auth=" + auth + "&talk_id=" +81;
        ReqInternet.doPost("https://api.example/nce4talk/topic4", param, new ReqInternet.InternetCallback() {
            @Override
            public void loaded(int i, String s, Object o) {
                // Parsing runs only when the status value exceeds 1. The reply must be a list
                // whose first map has code 200 and a msg list, and the first entry of that msg
                // list becomes mapLrc.
                if(i > 1){
                    ArrayList<Map<String,String>> list = StringManager.getListMapByJson(o);
                    if(list.size() > 0){
                        Map<String ,String> map = list.get(0);
                        if (map.get("code").equals("200")) {
                            ArrayList<Map<String,String>> listMsg = StringManager.getListMapByJson(map.get("msg"));
                            if(listMsg.size() > 0){
                                mapLrc = listMsg.get(0);
                                String mp3Path = mapLrc.get("mp3");
                                Toast.makeText(testSound.this, "请求了", Toast.LENGTH_SHORT).show();
                                downloadMp3(mp3Path);
                            }
                        }
                    }
                }
            }
        });
    }

    private void downloadMp3(String mp3Path) {
        // The MD5 of the link names the cached file, so the same link always maps to the same file
        // name.
        final String md5Url = StringManager.toMD5(mp3Path, false);
        final File mp3 = getMP3(md5Url + ".mp3");
        // A cached file is loaded at once. Otherwise the stream is saved under the same name and
        // loaded after the write, and a failed save leaves mp3File and vId unchanged.
        if (mp3 != null) {
            mp3File = mp3;
            vId = initSound();
        }else{
            ReqInternet.getMp3InputStream(mp3Path, new ReqInternet.InternetCallback() {
                @Override
                public void loaded(int i, String s, Object o) {
                    if (i > 1) {
                        try {
                            mp3File = FileManager.saveFileToCompletePath(
                                    Environment.getExternalStorageDirectory().getAbsolutePath()
                                            + "/wytd/MR_MP3/" + md5Url + ".mp3", (InputStream) o, false);
                            Toast.makeText(testSound.this, "下载完成", Toast.LENGTH_SHORT).show();
                            vId = initSound();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    private File getMP3(String mp3) {
        File file = null;
        String cachePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/wytd/MR_MP3/";
        File parentPath = new File(cachePath);
        // Returns null when the parent of the cache folder is missing, which skips both the lookup
        // and the cleanup.
        if (!parentPath.getParentFile().exists()) {
            return file;
        }

        try {
            File mp = new File(parentPath, mp3);
            if (mp.exists()) {
                return mp;
            } else {
                // On a miss, the folder size from FileManager.getFileSize is checked, and at 20 or
                // more delSDFile is called on MR_MP3 with 10; the method still returns null.
                long size = FileManager.getFileSize(parentPath);
                if (size >= 20)
                    FileManager.delSDFile("MR_MP3/", 10);
            }
        } catch (Exception e) {
            // The same size check and cleanup run if the lookup throws.
            long size = FileManager.getFileSize(parentPath);
            if (size >= 20)
                FileManager.delSDFile("MR_MP3/", 10);
        }

        return file;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.nom:
                Toast.makeText(this, "正常速度", Toast.LENGTH_SHORT).show();
                // The click plays the loaded sound at once, and the listener plays it when a later
                // load completes on the current pool.
                soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                    @Override
                    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                        Toast.makeText(testSound.this, "正常速度返回", Toast.LENGTH_SHORT).show();
                        soundPool.play(vId, 1, 1, 0, 0,1);
                    }
                });
                // The last two arguments are loop 0, meaning a single play, and the rate. Rate 1
                // is normal speed, 2f doubles it and 0.5f halves it, which are the ends of the
                // range SoundPool accepts.
                soundPool.play(vId, 1, 1, 0, 0, 1);
                break;
            case R.id.fast:
                Toast.makeText(this, "快速度", Toast.LENGTH_SHORT).show();
                // Same pattern as the nom branch, with rate 2f for both the immediate play and the
                // play after a later load.
                soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                    @Override
                    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                        Toast.makeText(testSound.this, "快速度返回", Toast.LENGTH_SHORT).show();
                        soundPool.play(vId, 1, 1, 0, 0, 2f);

                    }
                });
                soundPool.play(vId, 1, 1, 0, 0, 2f);
                break;
            case R.id.slow:
                Toast.makeText(this, "慢速度", Toast.LENGTH_SHORT).show();
                // Same pattern again with rate 0.5f, so a later load also replays at half speed.
                soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                    @Override
                    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                        Toast.makeText(testSound.this, "慢速度返回", Toast.LENGTH_SHORT).show();

                        soundPool.play(vId, 1, 1, 0, 0, 0.5f);

                    }
                });
                soundPool.play(vId, 1, 1, 0, 0, 0.5f);
                break;
            case R.id.play:
                Toast.makeText(this, "播放", Toast.LENGTH_SHORT).show();
                // Identical to the nom branch apart from the toast text.
                soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                    @Override
                    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                        Toast.makeText(testSound.this, "播放返回", Toast.LENGTH_SHORT).show();
                        soundPool.play(vId, 1, 1, 0, 0, 1);
                    }
                });
                soundPool.play(vId, 1, 1, 0, 0, 1);
                break;
        }
    }

    private int initSound() {
        if (soundPool != null) {
            // The old pool is released first, so any listener set by an earlier click is dropped
            // with it, and the previous vId no longer refers to a loaded sample.
            soundPool.release();
        }
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        // load works asynchronously, so the id is returned before the sample is ready, and a play
        // call made before loading finishes may produce no sound.
        int id = soundPool.load(mp3File.getAbsolutePath(), 1);
        // 返回load()方法所加载的音频ID

        return id;
    }

    @Override
    protected void onDestroy() {
        // Releases the current pool and its loaded sample before the activity is torn down.
        if (soundPool != null) {
            soundPool.release();
        }
        super.onDestroy();
    }

}
