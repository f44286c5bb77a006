/*
 * Runs as a started Android service that downloads videos one at a time and keeps each one's
 * progress in a VideoInfo table. onStartCommand reads a vid/sid pair and an action code from the
 * intent, sets the matching row's status (0 on start or continue, 10 on stop; delete removes the
 * row), and calls getbuffervideo when no transfer is running. getbuffervideo starts one download
 * into the item's tmpFile. Its callbacks write progress to the row and broadcast it, set status 20
 * on success or 15 on failure, then pick the next status-0 row, so queued rows are downloaded one
 * after another. Command handling and the callbacks share curItem, isDownloading and handler1.
 */
package activity.videoplayer.download.service;

import activity.videoplayer.download.aa.DownLoadingActivity;
import activity.videoplayer.download.utils.FileUtil;
import activity.videoplayer.entity.NceThreeVideo;
import activity.videoplayer.entity.VideoInfo;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import cn.evvivel.NCE;

import java.io.File;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.HttpHandler;

public class DownLoadService extends Service {

    /**
     * Values for the ACTION extra; an intent without that extra is treated as ACTION_START.
     */
    public static final int ACTION_START = 0;
    public static final int ACTION_DELETE = 1;
    public static final int ACTION_STOP = 2;
    public static final int ACTION_CONTINUE = 3;

    public static final String ACTION = "action";

    public static final String VID = "vid";
    public static final String SID = "sid";
    private String vid, sid;
    private int action;

    /**
     * Row of the transfer in progress, read by every callback; onSuccess sets it to null before
     * choosing the next row.
     */
    private VideoInfo curItem = null;
    /**
     * Keeps getbuffervideo to one transfer at a time: set true before a download starts, and back
     * to false in onFailure and onSuccess.
     */
    private Boolean isDownloading = false;
    private FinalHttp httpClient;
    /**
     * Last total reported by onLoading, used by onSuccess as the final size and downloaded count.
     */
    private long fullSize;
    /**
     * Handle of the most recent download; DELETE and STOP call stop() on it to end the running
     * transfer.
     */
    public static HttpHandler handler1;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    // Doubles embedded double quotes so the value stays inside its quoted SQL literal.
    private static String escape(String value) {
        return value == null ? null : value.replace("\"", "\"\"");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A new client is made on every command, and the next chained download uses whichever
        // client is current.
        httpClient = new FinalHttp();

        // Android passes a null intent when it restarts a START_STICKY service, so the first
        // queued (status 0) row is resumed.
        if (intent == null) {
            List<VideoInfo> items = NCE.db.findAllByWhere(VideoInfo.class, "status=0");
            if (items != null && items.size() > 0) {
                curItem = items.get(0);
                getbuffervideo();
            }
        } else {
            sid = intent.getStringExtra(SID);
            vid = intent.getStringExtra(VID);
            NceThreeVideo video = NCE.db.findById(vid, NceThreeVideo.class);
            // A command is ignored unless vid names a stored NceThreeVideo.
            if (video != null) {
                action = intent.getIntExtra(ACTION, ACTION_START);
                switch (action) {
                    case ACTION_DELETE:
                        List<VideoInfo> items_cl = NCE.db.findAllByWhere(VideoInfo.class, "vid=\"" + escape(vid) + "\" and sid=\"" + escape(sid) + "\"");
                        VideoInfo itemCl = items_cl.size() > 0 ? items_cl.get(0) : null;
                        // Only a queued row is deleted. The row is removed before stop(), so if
                        // the stop ends in onFailure, that callback finds no row and deletes both
                        // files.
                        if (itemCl != null && itemCl.status == 0) {
                            NCE.db.deleteByWhere(VideoInfo.class, "vid=\"" + escape(vid) + "\" and sid=\"" + escape(sid) + "\"");
                            if (isDownloading && curItem != null && curItem.vid.equals(vid)) {
                                handler1.stop();
                            }
                        }
                        break;
                    case ACTION_STOP:
                        List<VideoInfo> itms = NCE.db.findAllByWhere(VideoInfo.class, "vid=\"" + escape(vid) + "\" and sid=\"" + escape(sid) + "\"");
                        VideoInfo item = itms.size() > 0 ? itms.get(0) : null;
                        if (item != null && item.status == 0) {
                            // Status 10 is set in both the table and curItem, so onFailure sees it
                            // on curItem and does not overwrite it with 15.
                            item.status = 10;
                            NCE.db.update(item);
                            if (curItem != null && curItem.vid.equals(vid)) {
                                curItem.status = 10;
                                handler1.stop();
                            }
                        }
                        break;
                    case ACTION_CONTINUE:
                        List<VideoInfo> itms_Re = NCE.db.findAllByWhere(VideoInfo.class, "vid=\"" + escape(vid) + "\" and sid=\"" + escape(sid) + "\"");
                        VideoInfo itemRe = itms_Re.size() > 0 ? itms_Re.get(0) : null;
                        // Any unfinished row goes back to status 0. If another transfer is
                        // running, the row waits until a callback picks the next status-0 row.
                        if (itemRe != null && itemRe.status != 20) {
                            itemRe.status = 0;
                            NCE.db.update(itemRe);
                            if (!isDownloading) {
                                curItem = itemRe;
                                getbuffervideo();
                            }
                        }
                        break;
                    case ACTION_START:
                    default:
                        List<VideoInfo> allByWhere = NCE.db.findAllByWhere(VideoInfo.class, "vid=\"" + escape(vid) + "\" and sid=\"" + escape(sid) + "\"");
                        VideoInfo itemDl = null;
                        if (allByWhere.size() != 0) {
                            itemDl = allByWhere.get(0);
                        }
                        // With no row yet, one is saved with status 0, so it is queued even while
                        // another download is running.
                        if (itemDl == null) {
                            VideoInfo newItem = VideoInfo.fromVideo(sid, video, 0);
                            NCE.db.save(newItem);
                            if (!isDownloading) {
                                curItem = newItem;
                                getbuffervideo();
                            }
                        } else {
                            // Finished rows (status 20) are left as they are, so starting a
                            // finished video again does nothing.
                            if (itemDl.status != 20) {
                                itemDl.status = 0;
                                NCE.db.update(itemDl);
                                if (!isDownloading) {
                                    curItem = itemDl;
                                    getbuffervideo();
                                }
                            }
                        }
                        break;
                }
            }
        }

        return START_STICKY;
    }

    public void getbuffervideo() {
        if (!isDownloading && curItem != null) {
            isDownloading = true;
            // The file is written to tmpFile; the true argument is FinalHttp's resume flag.
            handler1 = httpClient.download(curItem.url,
                    curItem.tmpFile, true, new AjaxCallBack() {

                @Override
                public void onFailure(Throwable t, String strMsg) {
                    super.onFailure(t, strMsg);
                    isDownloading = false;
                    // A failure after the current item was stopped (status 10) or its row deleted
                    // is taken as that command's result: no status is written, and action goes
                    // back to START for the next transfer.
                    VideoInfo tmpItem = NCE.db.findById(curItem.getId(), VideoInfo.class);
                    if (curItem.status == 10) {
                        action = ACTION_START;
                    } else if (tmpItem == null) {
                        action = ACTION_START;
                        FileUtil.delete(new File(curItem.tmpFile), true);
                        FileUtil.delete(new File(curItem.file), true);
                    } else {
                        // Status 15 keeps the failed row out of the status=0 query just below, so
                        // it is not retried at once in a loop.
                        tmpItem.status = 15;
                        NCE.db.update(tmpItem);
                    }
                    // Chains to the next queued row; isDownloading was cleared above, so
                    // getbuffervideo starts it.
                    List<VideoInfo> items = NCE.db.findAllByWhere(VideoInfo.class, "status=0");
                    if (items != null && items.size() > 0) {
                        curItem = items.get(0);
                        getbuffervideo();
                    }
                }

                @Override
                public void onLoading(long count, long current) {
                    Intent intent = new Intent();
                    intent.putExtra(DownLoadingActivity.DOWNLOADED, current);
                    intent.putExtra(DownLoadingActivity.FULLSIZE, count);
                    intent.setAction("course_receiver_action");

                    // Each progress tick writes size and downloaded count to the row and
                    // broadcasts them under DownLoadingActivity's extra keys.
                    curItem.size = count;
                    curItem.downloaded = current;
                    NCE.db.update(curItem);
                    sendBroadcast(intent);
                    fullSize = count;
                }

                @Override
                public void onSuccess(Object t) {
                    super.onSuccess(t);
                    isDownloading = false;
                    curItem.status = 20;
                    curItem.size = fullSize;
                    curItem.downloaded = fullSize;
                    NCE.db.update(curItem);

                    // The file appears under its final name only after the download is complete
                    // and status 20 is stored.
                    new File(curItem.tmpFile).renameTo(new File(curItem.file));
                    Intent intent = new Intent();
                    Log.e("DmPath", curItem.file);
                    intent.putExtra("mPath", curItem.file);
                    intent.putExtra(DownLoadingActivity.DOWNLOADED, fullSize);
                    intent.putExtra(DownLoadingActivity.FULLSIZE, fullSize);
                    intent.setAction("course_receiver_action");
                    sendBroadcast(intent);

                    // curItem is cleared first, so it stays null when no queued row remains.
                    curItem = null;
                    List<VideoInfo> items = NCE.db.findAllByWhere(VideoInfo.class, "status=0");
                    if (items != null && items.size() > 0) {
                        curItem = items.get(0);
                        getbuffervideo();
                    }
                }
            });
        }
    }
}
