/*
 * Wires a DownRefreshList for pull-to-refresh and automatic paging. The refresh callback is
 * forwarded to downClick, and a scroll listener fires clicker with the footer's load view once
 * scrolling stops near the end of the list. Both overloads install the same logic; the second also
 * passes every scroll position to an OnScrollItem callback. Each installed listener keeps its own
 * last-visible index and a flag that blocks a second load for 500 ms.
 */
package core.module;

import activity.read.view.ReadRankContinuous;

import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;

import cn.evvivel.nce.R;

import core.widget.DownRefreshList;

/**
 * 处理 ListView 自动加载更多的工具
 */
public class ToolList {

    /**
     * 滚动条加载
     *
     * @param moreList  ListView
     * @param moreView  加载的更多视图
     * @param clicker   点击事件
     * @param downClick 下拉刷新监听
     */
    public static void setAutoMoreListen(final DownRefreshList moreList, View moreView, final View.OnClickListener clicker, final View.OnClickListener downClick) {
        // With no footer view, the list still gets the refresh and scroll listeners but never
        // auto-loads, because the trigger below requires moreView.
        if (moreView != null) {
            moreList.addFooterView(moreView);
        }
        moreList.setonRefreshListener(new DownRefreshList.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // downClick must be non-null. It receives null as its view argument, so it cannot
                // rely on the view it is given.
                downClick.onClick(null);
            }
        });
        moreList.setOnScrollListener(new AbsListView.OnScrollListener() {
            // One past the index of the last visible row, updated on each scroll; it starts at -1
            // before the first onScroll call.
            int visibleLast = -1;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads only when all of these hold: scrolling has settled, an adapter is
                // attached, the load view is enabled, and no load fired in the last 500 ms. The
                // visible end must also be within four rows of the adapter's count, so with 24
                // items a visibleLast of 20 or more triggers. moreView must contain a view with id
                // load.
                if ((moreView != null && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && moreList.getAdapter() != null && (moreList.getAdapter().getCount() - 4) <= visibleLast && moreView.findViewById(R.id.load).isEnabled()) && alowLoad) {
                    //自动加载更多
                    alowLoad = false;
                    clicker.onClick(moreView.findViewById(R.id.load));
                    // The Handler is created on the thread delivering scroll events and re-allows
                    // loading after 500 ms, so a burst of idle events starts only one load.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            alowLoad = true;
                        }
                    }, 500);
                }

            }


            boolean alowLoad = true;

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // This listener replaces any earlier one set with setOnScrollListener, so the
                // list's firstItemIndex is kept current here on every scroll.
                moreList.firstItemIndex = firstVisibleItem;
                visibleLast = firstVisibleItem + visibleItemCount;

            }
        });


    }

    /**
     * Same behavior as the four-argument version, plus a per-scroll callback. item must be
     * non-null because it is called on every onScroll.
     */
    public static void setAutoMoreListen(final DownRefreshList moreList, View moreView, final View.OnClickListener clicker, final View.OnClickListener downClick, final ReadRankContinuous.OnScrollItem item) {
        if (moreView != null) {
            moreList.addFooterView(moreView);
        }
        moreList.setonRefreshListener(new DownRefreshList.OnRefreshListener() {
            @Override
            public void onRefresh() {
                downClick.onClick(null);
            }
        });
        moreList.setOnScrollListener(new AbsListView.OnScrollListener() {
            int visibleLast = -1;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if ((moreView != null && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && moreList.getAdapter() != null && (moreList.getAdapter().getCount() - 4) <= visibleLast && moreView.findViewById(R.id.load).isEnabled()) && alowLoad) {
                    //自动加载更多
                    alowLoad = false;
                    clicker.onClick(moreView.findViewById(R.id.load));
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            alowLoad = true;
                        }
                    }, 500);
                }

            }


            boolean alowLoad = true;

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                moreList.firstItemIndex = firstVisibleItem;
                visibleLast = firstVisibleItem + visibleItemCount;
                // Passes the first visible position and the number of visible rows on every scroll
                // event, including events while the list is still moving.
                item.onitem(firstVisibleItem, visibleItemCount);
            }
        });


    }


}
