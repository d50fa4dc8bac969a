/*
 * Adds pull-to-refresh and load-more to a ListView by driving a header row's height from touch
 * moves. onTouchEvent tracks the raw Y of each move. While the list is at its top, downward moves
 * open the header by a fraction of the finger travel, and the release either starts a refresh or
 * collapses the header. mPullRefreshing and mPullLoading block repeat triggers until stopRefresh
 * or stopLoadMore clears them. The footer starts a load on click, or on a long upward drag at the
 * end of the list.
 */
package cn.com.dalretix.forland.CommonView.pull;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.dalretix.forland.R;

/**
 * 下拉刷新、上拉加载更多的 ListView。
 * 顶部有一个头部行（所以点击的 position 比数据下标大 1），下拉超过头部高度后松开即刷新；
 * 底部“加载更多”点击，或在列表底部继续上拉后松开，即加载更多。
 * 数据加载完后调用 stopRefresh() / stopLoadMore() 恢复。
 */
public class XListView extends ListView {

    /** 刷新、加载更多的回调 */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    // 手指移动距离与头部拉开距离之比
    private static final float OFFSET_RATIO = 1.8f;

    private IXListViewListener mListViewListener;

    // 头部：外层 mHeaderView 加入列表，内层 mHeaderContent 的高度随下拉变化
    private LinearLayout mHeaderView;
    /**
     * Its layout height is the visible header height, 0 when collapsed.
     */
    private View mHeaderContent;
    private TextView mHeaderHint;
    private TextView mHeaderTime;
    /**
     * The release threshold is 60 dp in pixels, so 180 px at density 3. It is also the drag
     * distance needed for load-more at the bottom.
     */
    private int mHeaderHeight;
    private boolean mPullRefreshing = false;

    private View mFooterView;
    private TextView mFooterHint;
    private boolean mEnablePullLoad = true;
    private boolean mPullLoading = false;
    private boolean mIsFooterReady = false;

    /**
     * -1 means no gesture is tracked; onTouchEvent takes the first event it sees as the start
     * point, even without an ACTION_DOWN.
     */
    private float mLastY = -1;
    /**
     * Where the gesture began, used to measure the upward drag at release.
     */
    private float mDownY = -1;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        mHeaderHeight = (int) (60 * context.getResources().getDisplayMetrics().density);

        mHeaderView = new LinearLayout(context);
        mHeaderContent = inflater.inflate(R.layout.xlistview_header, mHeaderView, false);
        // A height of 0 hides the header content until a pull opens it.
        mHeaderView.addView(mHeaderContent,
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
        mHeaderHint = (TextView) mHeaderContent.findViewById(R.id.xlistview_header_hint_textview);
        mHeaderTime = (TextView) mHeaderContent.findViewById(R.id.xlistview_header_time);
        // Added as non-selectable, so the header always occupies list position 0.
        addHeaderView(mHeaderView, null, false);

        mFooterView = inflater.inflate(R.layout.xlistview_footer, null);
        mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
        mFooterView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // 底部只加一次，并保证它在最后
        if (!mIsFooterReady) {
            mIsFooterReady = true;
            // Adding the footer before super.setAdapter lets ListView include it in the adapter it
            // wraps.
            addFooterView(mFooterView, null, false);
        }
        super.setAdapter(adapter);
    }

    public void setXListViewListener(IXListViewListener l) {
        mListViewListener = l;
    }

    /** 打开或关闭“加载更多” */
    public void setPullLoadEnable(boolean enable) {
        // Disabling only hides the hint; startLoadMore checks the flag and refuses to load.
        mEnablePullLoad = enable;
        if (enable) {
            mPullLoading = false;
            mFooterHint.setText("加载更多");
            mFooterHint.setVisibility(View.VISIBLE);
        } else {
            mFooterHint.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing unless a refresh is running; otherwise it collapses the header so pulling works
     * again.
     */
    public void stopRefresh() {
        if (mPullRefreshing) {
            mPullRefreshing = false;
            mHeaderHint.setText("下拉刷新");
            setHeaderHeight(0);
        }
    }

    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
            mFooterHint.setText("加载更多");
        }
    }

    public void setRefreshTime(String time) {
        mHeaderTime.setText(time);
    }

    private int getHeaderHeight() {
        return mHeaderContent.getLayoutParams().height;
    }

    private void setHeaderHeight(int height) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContent.getLayoutParams();
        // Clamped so an upward drag can shrink the header to nothing but not below.
        lp.height = Math.max(0, height);
        mHeaderContent.setLayoutParams(lp);
    }

    private void startLoadMore() {
        // Blocks a second load while one is pending, and any load while disabled.
        if (!mEnablePullLoad || mPullLoading) {
            return;
        }
        mPullLoading = true;
        mFooterHint.setText("正在加载...");
        if (mListViewListener != null) {
            mListViewListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mLastY == -1) {
            mLastY = ev.getRawY();
            mDownY = mLastY;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                mDownY = mLastY;
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // Opening needs the header row at the top and either a downward move or an already
                // open header; an upward move shrinks an open header. Nothing changes during a
                // refresh. The height grows by deltaY / 1.8, so a 90 px drag opens 50 px.
                if (!mPullRefreshing && getFirstVisiblePosition() == 0
                        && (getHeaderHeight() > 0 || deltaY > 0)) {
                    // 列表在顶部时下拉，拉开头部
                    setHeaderHeight(getHeaderHeight() + (int) (deltaY / OFFSET_RATIO));
                    mHeaderHint.setText(getHeaderHeight() > mHeaderHeight ? "松开刷新数据" : "下拉刷新");
                    // Keeps the list scrolled to the header so the growing header stays in view.
                    setSelection(0);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture can only collapse the header; refresh and load-more both
                // need a real release.
                boolean up = ev.getActionMasked() == MotionEvent.ACTION_UP;
                // Positive when the finger ends above where it went down.
                float pulledUp = mDownY - ev.getRawY();
                mLastY = -1;
                // An open header is settled first; load-more is considered only when the header is
                // closed. getCount includes the header and footer rows, so the last visible
                // position being getCount() - 1 means the footer is on screen, and the finger must
                // have risen more than mHeaderHeight.
                if (!mPullRefreshing && getHeaderHeight() > 0) {
                    // Released past the threshold: the header is held at exactly the threshold
                    // height and onRefresh is called; it stays open until stopRefresh.
                    if (up && getHeaderHeight() > mHeaderHeight) {
                        mPullRefreshing = true;
                        mHeaderHint.setText("正在刷新...");
                        setHeaderHeight(mHeaderHeight);
                        if (mListViewListener != null) {
                            mListViewListener.onRefresh();
                        }
                    } else {
                        mHeaderHint.setText("下拉刷新");
                        setHeaderHeight(0);
                    }
                } else if (up && getLastVisiblePosition() == getCount() - 1
                        && pulledUp > mHeaderHeight) {
                    // 在底部继续上拉
                    startLoadMore();
                }
                break;
        }
        // Always passed on, so the list keeps its own scrolling and clicks.
        return super.onTouchEvent(ev);
    }
}
