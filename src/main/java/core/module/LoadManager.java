/*
 * Drives the loading indicators of an AllActivity: a progress dialog, the activity's progress bar,
 * shadow and failure views, and an optional "load more" footer button on a DownRefreshList. A list
 * screen calls setLoading to attach its adapter and footer. After each page request it calls
 * changeMoreBtn, or loadOver directly, which sets the button and views from the page number and
 * item counts. The total_num counter passed in is counted down on failed first loads and handed
 * back, so callers keep it between calls.
 */
package core.module;

import activity.read.adapter.ReadRankAdapter;
import activity.read.view.ReadRankContinuous;

import android.app.ProgressDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ListAdapter;

import cn.evvivel.nce.R;

import core.container.AllActivity;
import core.widget.DownRefreshList;

public class LoadManager {
    /**
     * Set only by setLoadMoreBtn, so it stays null on screens that never asked for paging;
     * changeMoreBtn and loadOver check it before use.
     */
    public Button loadMore = null;
    AllActivity act;

    public LoadManager(AllActivity act) {
        this.act = act;
    }

    public void startProgress(String message) {
        act.progressDialog = new ProgressDialog(act);
        act.progressDialog.setTitle(message);
        act.progressDialog.setIndeterminate(true);
        act.progressDialog.show();
    }

    /**
     * The dialog is dismissed and cleared while the activity is still running. A finishing
     * activity's window may already be gone, so its dialog is left alone.
     */
    public void dismissProgress() {
        if (act != null && act.progressDialog != null) {
            if (!act.isFinishing()) {
                act.progressDialog.dismiss();
                act.progressDialog = null;
            }
        }
    }

    public void setLoading(DownRefreshList lv_rank,
                           ReadRankAdapter adapterReadRankDouble, boolean isPaging,
                           OnClickListener clicker) {
    }

    /**
     * 控制加载更多 按钮可用状态
     *
     * @param name
     * @param loadPage
     * @param everyPageNum 每页显示的条数
     * @return
     */
    public int changeMoreBtn(String name, int loadPage, int everyPageNum,
                             int actPageNum, int total_num) {
        // Without a footer button nothing is updated and 0 is returned. Only pages after the first
        // change the button here. For example, everyPageNum 10 with actPageNum 10 gives an enabled
        // "load more", while actPageNum 3 with everyPageNum 3 gives a disabled "no more content",
        // because the count must also exceed 3.
        if (loadMore != null) {
            loadMore.setVisibility(View.VISIBLE);
            StringManager.print("d", "-----------------------" + loadPage);
            if (loadPage > 1) {
                StringManager.print("d", "actPageNum: " + actPageNum
                        + "  everyPageNum:" + everyPageNum);
                // When both counts are -1 the method returns early and skips loadOver. The button
                // is hidden if total_num is at most 1; otherwise it shows a loading text and stays
                // disabled.
                if (actPageNum == -1 && everyPageNum == -1) {
                    if (total_num <= 1) {
                        loadMore.setVisibility(View.GONE);
                    } else {
                        loadMore.setText("加载中...");
                    }
                    loadMore.setEnabled(false);
                    return total_num;
                }
                if (actPageNum >= everyPageNum && actPageNum > 3) {
                    loadMore.setText("加载更多");
                    loadMore.setEnabled(true);
                } else {
                    loadMore.setText("没有更多内容");
                    loadMore.setEnabled(false);
                    if (total_num <= 1) {
                        loadMore.setVisibility(View.GONE);
                    }
                }
                if (actPageNum <= 0 && total_num == 1) {
                    loadMore.setVisibility(View.GONE);
                }
            }
            total_num = loadOver(name, loadPage, total_num);
        } else {
            total_num = 0;
        }
        return total_num;
    }

    /**
     * Page numbers above 1 hide the progress bar, shadow and failure views and return total_num
     * unchanged. Page 1 or lower shows failure texts. With total_num 1, the static ReqInternet
     * timeout grows by 1000 on each such call, the progress bar gives way to the tap-to-refresh
     * view, and 1 becomes 0. With any other value and a footer present, the button shows a retry
     * text and the value drops by one, e.g. 3 becomes 2.
     */
    public int loadOver(String name, int loadPage, int total_num) {
        StringManager.print("d", "==============" + loadPage);
        if (loadPage > 1) {
            act.progressBar.setVisibility(View.GONE);
            act.shadowView.setVisibility(View.GONE);
            act.loadFaild.setVisibility(View.GONE);
        } else {
            if (total_num == 1) {
                ReqInternet.timeoutConnection += 1000;
                if (loadMore != null) {
                    loadMore.setEnabled(true);
                }
                if (act.progressBar.getVisibility() == View.VISIBLE) {
                    act.progressBar.setVisibility(View.GONE);
                    act.loadFaild.setText("未加载成功，点击刷新");
                    act.loadFaild.setVisibility(View.VISIBLE);
                }
                total_num--;
            } else {
                if (loadMore != null) {
                    act.progressBar.setVisibility(View.GONE);
                    loadMore.setText("加载失败，点击重试");
                    loadMore.setEnabled(true);
                    total_num--;
                }
            }
        }
        return total_num;
    }

    /**
     * 默认视图加载
     *
     * @param clicker
     * @param clickDown
     */
    public void setLoading(DownRefreshList lv_rank, ListAdapter adapterReadRankDouble, boolean isPaging,
                           OnClickListener clicker, OnClickListener clickDown) {
        // Attaching happens only while the list has no adapter, so later calls just show the
        // progress bar again. The footer is inflated only when isPaging is true; otherwise null is
        // passed and loadMore keeps its earlier value.
        if (lv_rank.getAdapter() == null) {
            ToolList.setAutoMoreListen(lv_rank,
                    isPaging ? setLoadMoreBtn(clicker) : null, clicker, clickDown);
            lv_rank.setAdapter(adapterReadRankDouble);
        }
        setLoading(clicker);
    }

    public void setLoading(DownRefreshList lv_rank, ListAdapter adapterReadRankDouble, boolean isPaging,
                           OnClickListener clicker, OnClickListener clickDown,  ReadRankContinuous.OnScrollItem onScrollItem) {
        if (lv_rank.getAdapter() == null) {
            ToolList.setAutoMoreListen(lv_rank,
                    isPaging ? setLoadMoreBtn(clicker) : null, clicker, clickDown,onScrollItem);
            lv_rank.setAdapter(adapterReadRankDouble);
        }
        setLoading(clicker);
    }

    public void setLoading(OnClickListener clicker) {
        act.progressBar.setVisibility(View.VISIBLE);
        // Each call replaces the failure view's listener. A tap shows the progress bar again,
        // hides the failure view and reruns the caller's load through clicker.
        act.loadFaild.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                act.progressBar.setVisibility(View.VISIBLE);
                act.loadFaild.setVisibility(View.GONE);
                clicker.onClick(v);
            }
        });

    }

    private View setLoadMoreBtn(OnClickListener clicker) {
        // The inflated layout is returned as the list footer, and the button inside it is kept in
        // loadMore with clicker as its listener.
        View reslayout = LayoutInflater.from(act).inflate(R.layout.load_more_list, null);
        loadMore = (Button) reslayout.findViewById(R.id.load);
        loadMore.setText("加载更多");
        loadMore.setBackgroundResource(R.drawable.btn_nocolor);
        loadMore.setOnClickListener(clicker);
        return reslayout;
    }
}
