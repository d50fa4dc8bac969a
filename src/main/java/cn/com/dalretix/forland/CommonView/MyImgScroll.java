/*
 * Cycles a ViewPager through the caller's views on a timer and keeps a row of indicator dots in
 * step with the page shown. start installs everything: it cancels any pending scroll, builds one
 * dot per view, sets an adapter over the same list and arms the timer. The timer is a Runnable
 * reposted on a Handler. mRunning records whether that Runnable is queued, so startTimer never
 * queues it twice. Touch, attach and detach events stop and restart it.
 */
package cn.com.dalretix.forland.CommonView;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 自动轮播的图片 ViewPager，下方带指示圆点。
 * 每隔 scrollTime 毫秒翻到下一页，最后一页之后回到第一页；手指按住时暂停。
 */
public class MyImgScroll extends ViewPager {

    private Activity mActivity;
    private List<View> mListViews;
    private int mScrollTime = 0;
    private List<View> mOvals = new ArrayList<View>();
    private int mFocusedId;
    private int mNormalId;
    /**
     * Bound to the looper of the thread that builds the view, so the scroll task runs on that
     * thread.
     */
    private final Handler mHandler = new Handler();
    private boolean mRunning = false;

    private final Runnable mScrollTask = new Runnable() {
        @Override
        public void run() {
            // The task ends itself when the activity is gone or there is nothing to cycle, and
            // clears mRunning so a later startTimer can arm it again.
            if (mActivity == null || mActivity.isFinishing() || mListViews == null
                    || mListViews.size() < 2) {
                mRunning = false;
                return;
            }
            // Wraps past the last page: with three views, page 2 goes to page 0.
            setCurrentItem((getCurrentItem() + 1) % mListViews.size());
            mHandler.postDelayed(this, mScrollTime);
        }
    };

    public MyImgScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param mainActivity   所在的 Activity
     * @param imgList        要轮播的 View
     * @param scrollTime     自动翻页间隔（毫秒），0 表示不自动翻页
     * @param ovalLayout     放圆点的容器，可为 null
     * @param ovalLayoutId   单个圆点的布局
     * @param ovalLayoutItemId 圆点布局中用来设置背景的 View 的 id
     * @param focusedId      当前页圆点的背景
     * @param normalId       其他页圆点的背景
     */
    public void start(Activity mainActivity, List<View> imgList, int scrollTime,
                      LinearLayout ovalLayout, int ovalLayoutId, int ovalLayoutItemId,
                      int focusedId, int normalId) {
        // Cancelling first means a second call to start never leaves two tasks posted.
        stopTimer();
        mActivity = mainActivity;
        mListViews = imgList;
        mScrollTime = scrollTime;
        mFocusedId = focusedId;
        mNormalId = normalId;

        // Cleared even when there is no container, so selectOval then does nothing.
        mOvals.clear();
        if (ovalLayout != null) {
            ovalLayout.removeAllViews();
            LayoutInflater inflater = LayoutInflater.from(mainActivity);
            for (int i = 0; i < imgList.size(); i++) {
                // Inflated against the container for its layout params, but attached by the
                // explicit addView.
                View item = inflater.inflate(ovalLayoutId, ovalLayout, false);
                ovalLayout.addView(item);
                View oval = item.findViewById(ovalLayoutItemId);
                oval.setBackgroundResource(normalId);
                mOvals.add(oval);
            }
        }

        setAdapter(new MyPagerAdapter());
        setOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectOval(position);
            }
        });
        // The dot for page 0 is set directly rather than relying on the listener to fire for the
        // first page.
        setCurrentItem(0);
        selectOval(0);
        startTimer();
    }

    private void selectOval(int position) {
        for (int i = 0; i < mOvals.size(); i++) {
            mOvals.get(i).setBackgroundResource(i == position ? mFocusedId : mNormalId);
        }
    }

    private void startTimer() {
        // Arms only with a positive interval and at least two pages; an interval of 0 leaves the
        // pager still.
        if (!mRunning && mScrollTime > 0 && mListViews != null && mListViews.size() > 1) {
            mRunning = true;
            mHandler.postDelayed(mScrollTask, mScrollTime);
        }
    }

    private void stopTimer() {
        mRunning = false;
        mHandler.removeCallbacks(mScrollTask);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 手指按下时停止轮播，抬起后重新计时
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                stopTimer();
                break;
            // After a release, the full interval runs again before the next automatic page.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                startTimer();
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startTimer();
    }

    /**
     * Stopping on detach keeps the Handler from paging a view that is no longer on screen;
     * attaching rearms it.
     */
    @Override
    protected void onDetachedFromWindow() {
        stopTimer();
        super.onDetachedFromWindow();
    }

    /**
     * Pages are the very View objects in mListViews, each added to the container when shown and
     * removed when released.
     */
    private class MyPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mListViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = mListViews.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
