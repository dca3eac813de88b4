/*
 * Shows a row of seven tab items, each inflated from a ViewStub. Tapping an item highlights it and
 * passes its TAB_ constant to the registered callback. A LoginReceiver registered in onCreate and
 * unregistered in onDestroy swaps the first item's icon. On login it becomes the user's avatar; on
 * any other broadcast it goes back to the home icon. setCurrentTab selects a tab from code, using
 * the same highlight-and-notify path as a tap.
 */
package com.baidu.music.pad.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.music.common.model.User;
import com.baidu.music.common.sapi.AccountManager;
import com.baidu.music.common.thread.UIThread;
import com.baidu.music.common.utils.ImageUtil;
import com.baidu.music.common.utils.TextUtil;
import com.baidu.music.common.utils.WindowUtil;
import com.baidu.music.pad.R;
import com.baidu.music.pad.UserFragment;
import com.baidu.music.pad.login.LoginReceiver;
import com.google.example.android.bitmapfun.ImageFetcherParams;
import com.google.example.android.bitmapfun.ImageFetcherUseHelper;

public class TabFragment extends UserFragment implements View.OnClickListener {
    //第一层 底部Tab
    public static final int TAB_HOME = 1;

    public static final int TAB_RECOMMEND = 2;

    public static final int TAB_RANK = 3;

    public static final int TAB_SINGER = 4;

    public static final int TAB_PLAYLIST = 5;

    public static final int TAB_SEARCH = 6;

    public static final int TAB_SETTING = 7;

    /**
     * Index i belongs to tab constant i + 1, so TAB_HOME (1) is index 0. This array, the icon
     * array and the name string array must keep the same order.
     */
    static int[] level_switch_items = {
        R.id.framework_level_switch_home, R.id.framework_level_switch_recommend, R.id.framework_level_switch_rank,
        R.id.framework_level_switch_singer, R.id.framework_level_switch_playlist, R.id.framework_level_switch_search,
        R.id.framework_level_switch_setting
    };

    static int[] level_switch_item_icons = {
        R.drawable.index_ic_switcher_home_selector, R.drawable.index_ic_switcher_recommend_selector,
        R.drawable.index_ic_switcher_rank_selector, R.drawable.index_ic_switcher_artist_selector,
        R.drawable.index_ic_switcher_playlist_selector, R.drawable.index_ic_switcher_search_selector,
        R.drawable.index_ic_switcher_setting_selector
    };

    /**
     * The tab view that is currently activated; the setting tab is never stored here.
     */
    private View mPreHighlightView;

    private TabPerformCallback mTabCallback;

    /**
     * The icon of the first (home) item, reused to show the avatar.
     */
    private ImageView mAvatarImage;

    private LoginReceiver mLoginReceiver = new LoginReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the login-in action shows the avatar; every other action received resets the
            // icon.
            if (intent.getAction().equals("com.baidu.music.pad.login_action_in")) {
                showUserAvatar();
            } else {
                hideUserAvatar();
            }

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 注册登录状态广播：更新头像
        mLoginReceiver.registerScanReceiver(getActivity());
    }

    private void showUserAvatar() {
        // run picks the avatar URL, preferring mAvatarBig and falling back to mAvatarMini. If
        // there is no user, or both are empty, the URL stays empty and onPostRun leaves the icon
        // unchanged.
        new UIThread() {

            private ImageFetcherParams mParams;

            String avatarUrl = "";

            @Override
            public void run() {
                mParams = new ImageFetcherParams.Builder().setLoadingBitmap(R.drawable.bt_index_mymusic_nor)
                        .setAutoShow(false).build();

                User user = AccountManager.getInstance().getUserInfo();
                if (user != null) {
                    avatarUrl = user.mAvatarBig;
                    if (TextUtil.isEmpty(avatarUrl)) {
                        avatarUrl = user.mAvatarMini;
                    }

                }

            }

            @Override
            public void onPostRun() {
                if (!TextUtil.isEmpty(avatarUrl)) {
                    mParams.setCallback(new ImageFetcherParams.Callback() {

                        @Override
                        public void onCompleted(ImageView iv, Bitmap bitmap) {
                            // The avatar is combined with the default my-music drawable and shown
                            // with FIT_CENTER. If setMashCover returns null, the view is left
                            // untouched.
                            Bitmap mashedBm = ImageUtil.setMashCover(bitmap, R.drawable.bt_index_mymusic_nor);
                            if (mashedBm != null) {
                                iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                iv.setImageBitmap(mashedBm);
                            }

                        }
                    });
                    mParams.setMarkKey(7, avatarUrl);
                    ImageFetcherUseHelper.loadImage(avatarUrl, mAvatarImage, mParams);

                }
            };

        }.start();
    }

    private void hideUserAvatar() {
        // This is the same drawable as level_switch_item_icons[0], so a logout restores the
        // original home icon.
        mAvatarImage.setImageResource(R.drawable.index_ic_switcher_home_selector);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.level_tabs_layout, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        // Resizing runs after initViews so the items inflated from the stubs are included.
        WindowUtil.resizeRecursively(view);
    }

    /**
     * onClick and setCurrentTab look items up by the stub ids, so each inflated item must carry
     * the same id as its stub. Each stub can be inflated only once, so this runs once per created
     * view.
     */
    private void initViews(View view) {

        String[] level_switch_names = getResources().getStringArray(R.array.framework_level_switch_names);
        for (int i = 0; i < level_switch_items.length; i++) {
            ViewStub viewStub = (ViewStub) view.findViewById(level_switch_items[i]);
            View infalteView = viewStub.inflate();

            TextView nameTv = (TextView) infalteView.findViewById(R.id.framework_level_switch_item_name);
            nameTv.setText(level_switch_names[i]);

            ImageView iconIv = (ImageView) infalteView.findViewById(R.id.framework_level_switch_item_icon);
            iconIv.setImageResource(level_switch_item_icons[i]);
            if (i == 0) {
                mAvatarImage = iconIv;
            }

            infalteView.setOnClickListener(this);

            // 首尾两项不设置背景
            if (i != 0 && i != level_switch_items.length - 1) {
                infalteView.setBackgroundResource(R.drawable.index_bg_switcher_item_selector);
            }
        }

    }

    public void setTabPerformCallback(TabPerformCallback callback) {
        mTabCallback = callback;
    }

    @Override
    public void onClick(View v) {
        // The highlight changes even when no callback is registered.
        setTabHighlight(v);
        switch (v.getId()) {
            case R.id.framework_level_switch_home:
                if (mTabCallback != null) {
                    mTabCallback.onItemSelect(TAB_HOME);
                }
                break;
            case R.id.framework_level_switch_recommend:
                if (mTabCallback != null) {
                    mTabCallback.onItemSelect(TAB_RECOMMEND);
                }
                break;
            case R.id.framework_level_switch_rank:
                if (mTabCallback != null) {
                    mTabCallback.onItemSelect(TAB_RANK);
                }
                break;
            case R.id.framework_level_switch_singer:
                if (mTabCallback != null) {
                    mTabCallback.onItemSelect(TAB_SINGER);
                }
                break;
            case R.id.framework_level_switch_playlist:
                if (mTabCallback != null) {
                    mTabCallback.onItemSelect(TAB_PLAYLIST);
                }
                break;
            case R.id.framework_level_switch_search:
                if (mTabCallback != null) {
                    mTabCallback.onItemSelect(TAB_SEARCH);
                }
                break;
            case R.id.framework_level_switch_setting:
                if (mTabCallback != null) {
                    mTabCallback.onItemSelect(TAB_SETTING);
                }
                break;
        }

    }

    /**
     * The setting tab is never activated and leaves the current highlight alone. For example: tap
     * rank and rank is activated; tap setting and nothing changes; tap home and home is activated
     * while rank is deactivated. Tapping the activated tab again keeps it activated.
     */
    private void setTabHighlight(View v) {
        if (v.getId() != R.id.framework_level_switch_setting) {
            if (mPreHighlightView == null) {
                v.setActivated(true);
                mPreHighlightView = v;
            } else {
                v.setActivated(true);
                if (mPreHighlightView != v) {
                    mPreHighlightView.setActivated(false);
                    mPreHighlightView = v;
                }
            }
        }
    }

    public void setCurrentTab(int tab) {
        log("setCurrentTab = " + tab);
        // Only values 1 to 7 are accepted; anything else is silently ignored. For example, tab 3
        // uses index 2, the rank item. getView() must already exist, so this must be called after
        // onCreateView.
        if (tab >= TAB_HOME && tab <= TAB_SETTING) {
            int viewId = level_switch_items[tab - 1];
            View view = getView().findViewById(viewId);
            setTabHighlight(view);
            if (mTabCallback != null) {
                mTabCallback.onItemSelect(tab);
            }

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        mLoginReceiver.unregisterScanReceiver();
    }

    public interface TabPerformCallback {
        /**
         * Receives one of the TAB_ constants, 1 to 7.
         */
        public void onItemSelect(int index);
    }

}
