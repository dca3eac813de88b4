/*
 * A lazily inflated panel that shows the playlist through PlaylistAdpater and scrolls it so the
 * current song sits a few rows from the top. init adds a ViewStub and registers with Playlist2,
 * and the first show inflates the stub and wires up the list and adapter. Showing the panel, a
 * playlist change and a play position change each post MSG_LOCATE. The handler then refreshes the
 * adapter count, switches between the list and the empty text, and either scrolls to the current
 * song or retries after LOCATE_INTERVAL while the user is scrolling or touching a row. onDestroy
 * removes the Playlist2 registration made in init.
 */
package com.baidu.music.pad.minibar;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.music.audio.model.Playable2;
import com.baidu.music.audio.model.Playlist2;
import com.baidu.music.common.log.LogUtil;
import com.baidu.music.common.utils.WindowUtil;
import com.baidu.music.pad.R;

public class PlaylistView extends RelativeLayout implements AbsListView.OnScrollListener, Playlist2.PlaylistListener,
        PlaylistAdpater.OnItemTouchListener{
    private static final String TAG = PlaylistView.class.getSimpleName();
    private static final int MSG_LOCATE = 1;
    private static final int MSG_SET_SELECTION = 2;

    /**
     * Delay in milliseconds before another locate attempt, used after a scroll ends or while the
     * user is busy with the list.
     */
    private static final long LOCATE_INTERVAL = 5000;

    private View mContentView;
    private ListView mListView;
    private PlaylistAdpater mAdapter;

    private ViewStub mViewStub;
    private TextView mTxtTitle;
    private TextView mTxtEmpty;

    /**
     * Set once by inflate; show uses it so the stub is inflated only one time.
     */
    private boolean inflated;
    /**
     * While true, MSG_LOCATE is deferred instead of scrolling the list.
     */
    private boolean scrolling;
    /**
     * Set on a row ACTION_DOWN and cleared on ACTION_UP or ACTION_CANCEL. While set, locating is
     * deferred.
     */
    private boolean touching;

    /**
     * A Handler created with no Looper binds to the constructing thread's Looper, so both messages
     * are handled on the thread that built this view.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case MSG_LOCATE:
                    LogUtil.d(TAG, "handleMessage touching : " + touching);
                    if(mAdapter!=null) {
                        mAdapter.notifyDataSetChanged();
                    }
                    checkVisibility();
                    // For example, if a row is still held down when the message arrives, it is
                    // posted again 5000 ms later, and this repeats until both flags are false.
                    if ((!scrolling) && (!touching)) {
                        locate();
                    } else {
                        handler.sendEmptyMessageDelayed(MSG_LOCATE, LOCATE_INTERVAL);
                    }
                    break;

                case MSG_SET_SELECTION:
                    // The target row travels in arg1, as built by locate.
                    mListView.setSelection(msg.arg1);
                    break;
            }

        };
    };


    public PlaylistView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public PlaylistView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PlaylistView(Context context) {
        super(context);
        init();
    }


    public void init() {
        // The stub is inflated with attachToRoot false and then added explicitly, so it becomes a
        // direct child that inflate later replaces in place.
        mViewStub = (ViewStub) LayoutInflater.from(getContext()).inflate(R.layout.play_list_view, this, false);
        addView(mViewStub);
        Playlist2.addListener(this);
    }

    public void inflate() {
        mContentView = mViewStub.inflate();  // 因为root 就是本类,所以这里不用传root.
        // The flag is set before onPostInflate so that isInflated already reports true while the
        // views are being wired.
        inflated = true;
        onPostInflate();
    }

    public boolean isInflated() {
        return inflated;
    }

    public void show() {
        setVisibility(View.VISIBLE);
        if(isInflated() == false) {
            inflate();
        }
        // Every show, including the first, schedules a locate 500 ms later. That locate also
        // refreshes the count and the empty state.
        handler.sendEmptyMessageDelayed(MSG_LOCATE, 500);
    }

    private void onPostInflate() {
        // The content is rescaled first. The lookups below then search this layout, which now
        // holds the inflated content instead of the stub.
        WindowUtil.resizeChildrenRecursively(mContentView);
        mTxtTitle = (TextView) findViewById(R.id.play_list_txt_title);
        mListView = (ListView) findViewById(R.id.play_list);
        mTxtEmpty = (TextView) findViewById(R.id.play_list_txt_empty);

        mListView.setOnScrollListener(this);
        setAdapter();
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    public boolean toggle() {
        if(getVisibility() == View.VISIBLE) {
            hide();
        } else {
            show();
        }
        // Reports the visibility after the toggle: true when the call showed the panel.
        return getVisibility() == View.VISIBLE;
    }

    public void setAdapter() {
        // The first call creates the adapter, subscribes to its row touches and attaches it. Later
        // calls only post MSG_LOCATE to refresh the existing adapter.
        if(mAdapter == null) {
            mAdapter = new PlaylistAdpater();
            mAdapter.setOnItemTouchListener(this);
            mListView.setAdapter(mAdapter);
        }
        else {
            handler.sendEmptyMessage(MSG_LOCATE);
        }
        checkVisibility();
    }

    private void checkVisibility() {
        if(mAdapter != null) {
            // Uses the adapter's cached count, so an empty playlist shows the empty text only
            // after the count has been refreshed.
            if(mAdapter.getCount() <= 0) {
                showEmpty();
            } else {
                showList();
            }
        }
    }

    private void showList() {
        mListView.setVisibility(View.VISIBLE);
        mTxtEmpty.setVisibility(View.GONE);
    }

    private void showEmpty() {
        mListView.setVisibility(View.GONE);
        mTxtEmpty.setVisibility(View.VISIBLE);
    }

    public void onDestroy() {
        Playlist2.removeListener(this);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Any scroll state change cancels pending locates so the list does not jump under the
        // user. Reaching idle clears the flag and schedules a locate 5000 ms later.
        scrolling = true;
        handler.removeMessages(MSG_LOCATE);
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            scrolling = false;
            onScrollEnd();
        }
    }

    private void onScrollEnd() {
        handler.sendEmptyMessageDelayed(MSG_LOCATE, LOCATE_INTERVAL);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onChange() {
        // Posted right away. Extra copies are harmless, because locate removes pending MSG_LOCATE
        // messages.
        handler.sendEmptyMessage(MSG_LOCATE);
    }

    @Override
    public void onPlayPositionChange(int newposition) {
        handler.sendEmptyMessage(MSG_LOCATE);
    }

    @Override
    public void onUpdate(int position, Playable2 song) {

    }

    public void locate() {
        // Clearing pending MSG_LOCATE ends any retry chain once a locate has actually run.
        handler.removeMessages(MSG_LOCATE);
        LogUtil.d(TAG, "locate getVisibility() != View.VISIBLE : " + (getVisibility() != View.VISIBLE));
        // A hidden panel is not scrolled and nothing is rescheduled; the next show posts a new
        // locate.
        if (getVisibility() == View.VISIBLE) {
            // For example, current position 10 gives selection 7, leaving three rows above the
            // current song. Position 1 gives -2, which is clamped to 0.
            int offset = 3;
            int selection = Playlist2.getCurrentPosition() - offset;
            selection = Math.max(selection, 0);
            handler.sendMessage(handler.obtainMessage(MSG_SET_SELECTION, selection, 0));
        }
    }

    @Override
    public boolean onItemTouch(View v, MotionEvent event) {
        LogUtil.a(getClass(), "onItemTouch", event);
        // Only down, up and cancel change the flag; moves leave it as it is. Returning false never
        // consumes the touch.
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                break;
        }
        return false;
    }
}
