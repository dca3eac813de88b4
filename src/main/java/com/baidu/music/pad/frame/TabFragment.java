/*
 * Builds a strip of seven navigation tabs, reports tab choices to a registered callback and keeps
 * one tab highlighted. Tab items are inflated from ViewStubs in onViewCreated using three parallel
 * tables: stub ids, icons and a string array of names, all indexed 0 to 6, where index i matches
 * tab constant i+1. A login receiver is registered in onCreate and unregistered in onDestroy. It
 * swaps the home tab icon for the signed-in user's avatar or restores the default icon. Both the
 * receiver and the tab methods touch views, so they rely on onViewCreated having run.
 */
package com.baidu.music.pad.frame;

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

    /**
     * Tab ids start at 1, and setCurrentTab maps tab n to index n-1 of level_switch_items, so
     * these constants must follow that array's order.
     */
    public static final int TAB_HOME = 1;
    public static final int TAB_RECOMMEND = 2;
    public static final int TAB_RANK = 3;
    public static final int TAB_SINGER = 4;
    public static final int TAB_TOPIC = 5;
    public static final int TAB_SEARCH = 6;
    public static final int TAB_SETTING = 7;

    /**
     * Stub ids in tab order. The first item doubles as the avatar slot, and the last (settings) is
     * never highlighted.
     */
    static int[] level_switch_items = {
            R.id.framework_level_switch_home, R.id.framework_level_switch_recommend,
            R.id.framework_level_switch_rank, R.id.framework_level_switch_singer,
            R.id.framework_level_switch_topic, R.id.framework_level_switch_search,
            R.id.framework_level_switch_setting,
    };

    /**
     * Icons parallel to level_switch_items by index.
     */
    static int[] level_switch_item_icons = {
            R.drawable.index_ic_switcher_home_selector, R.drawable.index_ic_switcher_recommend_selector,
            R.drawable.index_ic_switcher_rank_selector, R.drawable.index_ic_switcher_artist_selector,
            R.drawable.index_ic_switcher_topic_selector, R.drawable.index_ic_switcher_search_selector,
            R.drawable.index_ic_switcher_setting_selector,
    };
    
    private LoginReceiver mLoginReceiver = new LoginReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Every other action the receiver gets resets the icon to the default.
            if (intent.getAction().equals("com.baidu.music.pad.login_action_in")) {
                // 显示用户头像
                showUserAvatar();
            } else {
                hideUserAvatar();
            }
        }
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLoginReceiver.registerScanReceiver(getActivity());
    }

    private ImageView mAvatarImage;
    /**
     * Loads the user's avatar into the home tab. run picks the big avatar URL and falls back to
     * the mini one. onPostRun starts the image load only when a URL was found, so with no user or
     * no URLs the icon is left as it is.
     */
    private void showUserAvatar() {
        new UIThread() {
            private ImageFetcherParams mParams;
            String avatarUrl = "";

            @Override
            public void run() {
                mParams = new ImageFetcherParams.Builder().setLoadingBitmap(
                        R.drawable.bt_index_mymusic_nor).setAutoShow(false).build();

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
                        public void onCompleted(ImageView view, Bitmap resultBitmap) {
                            // The fetched bitmap is masked with the default icon drawable. When
                            // that returns null, the view keeps whatever it already shows.
                            Bitmap mashBitmap = ImageUtil.setMashCover(resultBitmap,
                                    R.drawable.bt_index_mymusic_nor);
                            if (mashBitmap != null) {
                                view.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                view.setImageBitmap(mashBitmap);
                            }
                        }

                    });

                    // 注册一个标识，是为了如果之前已显示的mImageView就没必要显示Loading并加载图片了。
                    mParams.setMarkKey(TAB_SETTING, avatarUrl);
                    ImageFetcherUseHelper.loadImage(avatarUrl, mAvatarImage, mParams);
                }
            }
        }.start();
    }
    
    private void hideUserAvatar() {
        // Resets the home tab to its stock icon. mAvatarImage is set only in initViews, so this
        // needs the views to exist.
        mAvatarImage.setImageResource(R.drawable.index_ic_switcher_home_selector);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The view is inflated without a parent, so the root's XML layout parameters are not
        // applied, and the result of super.onCreateView is not used.
        View view = inflater.inflate(R.layout.level_tabs_layout, null);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        // Runs after initViews so the inflated tab items are included in the resize.
        WindowUtil.resizeRecursively(view);
    }

    private void initViews(View contentView) {
        // The names array must have at least as many entries as level_switch_items, because it is
        // read by the same index.
        String[] switchNames = getResources().getStringArray(R.array.framework_level_switch_names);
        for (int i = 0; i < level_switch_items.length; i++) {
            View stub = contentView.findViewById(level_switch_items[i]);
            View itemView = ((ViewStub) stub).inflate();
            TextView tv = (TextView) itemView.findViewById(R.id.framework_level_switch_item_name);
            tv.setText(switchNames[i]);
            ImageView iv = (ImageView) itemView.findViewById(R.id.framework_level_switch_item_icon);
            iv.setImageResource(level_switch_item_icons[i]);
            
            if(i == 0) { // save the home ImageView to show user avatar
                mAvatarImage = iv;
            }
            
            itemView.setOnClickListener(this);
            // Home (index 0) and settings (last index) keep their layout backgrounds, and only the
            // middle five get the selector.
            if (i != 0 && i != level_switch_items.length - 1) {
                itemView.setBackgroundResource(R.drawable.index_bg_switcher_item_selector);
            }
        }

    }

    /**
     * Receives the chosen tab as one of the TAB_ constants, from both clicks and setCurrentTab.
     */
    public static interface TabPerformCallback {
        public void onItemSelect(int position);
    }

    private TabPerformCallback mTabCallback;

    public void setTabPerformCallback(TabPerformCallback callback) {
        mTabCallback = callback;
    }

    public TabFragment() {
        super();
    }

    @Override
    public void onClick(View v) {
        // Highlighting happens first, then the clicked id is mapped to a tab constant. Ids outside
        // the seven tab ids fall to default and do nothing, and a null callback only skips the
        // notification.
        setTabHighlight(v);
        switch (v.getId()) {
            case R.id.framework_level_switch_home:
                if (null != mTabCallback) {
                    mTabCallback.onItemSelect(TAB_HOME);
                }
                break;
            case R.id.framework_level_switch_recommend:
                if (null != mTabCallback) {
                    mTabCallback.onItemSelect(TAB_RECOMMEND);
                }
                break;
            case R.id.framework_level_switch_rank:
                if (null != mTabCallback) {
                    mTabCallback.onItemSelect(TAB_RANK);
                }
                break;
            case R.id.framework_level_switch_singer:
                if (null != mTabCallback) {
                    mTabCallback.onItemSelect(TAB_SINGER);
                }
                break;
            case R.id.framework_level_switch_topic:
                if (null != mTabCallback) {
                    mTabCallback.onItemSelect(TAB_TOPIC);
                }
                break;
            case R.id.framework_level_switch_search:
                if (null != mTabCallback) {
                    mTabCallback.onItemSelect(TAB_SEARCH);
                }
                break;
            case R.id.framework_level_switch_setting:
                if (null != mTabCallback) {
                    mTabCallback.onItemSelect(TAB_SETTING);
                }
                break;
            default:
                break;
        }
    }

    private View mPreHighlightView;

    /**
     * Through this method at most one tab stays activated. The new view is activated, and the
     * previous one, if different, is deactivated and replaced. Clicking the active tab again
     * leaves it active.
     */
    private void setTabHighlight(View v) {
        // 设置按钮不参与高亮
        if (v.getId() != R.id.framework_level_switch_setting) {
            if (null == mPreHighlightView) {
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

    /**
     * Only 1 to 7 are accepted, and other values are ignored. For example, TAB_RANK (3) reads
     * index 2, the rank stub id, highlights that view and notifies the callback just as a click
     * would. getView() is used, so the view must already exist.
     */
    public void setCurrentTab(int startTab) {
        log("setCurrentTab = " + startTab);

        if (startTab >= TAB_HOME && startTab <= TAB_SETTING) {
            int viewId = level_switch_items[startTab - 1];
            View currentHighlightView = getView().findViewById(viewId);
            setTabHighlight(currentHighlightView);

            if (null != mTabCallback) {
                mTabCallback.onItemSelect(startTab);
            }
        }
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        mLoginReceiver.unregisterScanReceiver();
    }
}
