/*
 * Binds the artist detail header inside a parent view. The constructor looks up the background,
 * avatar, text and tab views and wires their clicks to this object. setArtist then fills the
 * title, the area, a birthday-or-company line and both images from one Artist. setText,
 * setBirthday and setCompany read mArtist directly, so they need setArtist to have stored a
 * non-null artist first. The music and album tabs share one activated state and pass each click on
 * to the listener given to setOnTabClickListener, while the play button plays the list held by the
 * adapter given to setMusicAdapter.
 */
package com.baidu.music.pad.uifragments.level3.artistdetail;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.music.common.helper.TipHelper;
import com.baidu.music.common.log.LogUtil;
import com.baidu.music.common.model.Artist;
import com.baidu.music.common.model.Music;
import com.baidu.music.common.utils.CollectionUtil;
import com.baidu.music.common.utils.TextUtil;
import com.baidu.music.pad.R;
import com.baidu.music.pad.base.server.AudioPlayHelper;
import com.google.example.android.bitmapfun.ImageFetcherParams;
import com.google.example.android.bitmapfun.ImageFetcherUseHelper;

import java.util.List;

public class ArtistDetailHeaderView implements View.OnClickListener {

    private static final String TAG = ArtistDetailHeaderView.class.getSimpleName();

    private Context mContext;
    // 艺人信息
    private Artist mArtist;

    // 父View
    private View mParentView;
    // 背景
    private ImageView mBackground;
    // 头像
    private ImageView mAvatar;
    // 标题
    private TextView mTxtTitle;
    // 地区
    private TextView mTxtArea;
    // 生日或公司
    private TextView mTxtBirthday;
    // 音乐Tab
    private TextView mTxtTabMusic;
    // 专辑Tab
    private TextView mTxtTabAlbum;
    // Tab点击事件
    private android.view.View.OnClickListener mTabClickListener;

    // 顶部播放按钮
    private ImageView mBtnPlay;

    private ArtistMusicListAdapter mArtistDetailAdapter;

    /**
     * Shared by both image loads: centre-cropped, with the large default background shown while
     * loading; loadAvatar changes its mark key before each load.
     */
    private ImageFetcherParams params;

    public ArtistDetailHeaderView(Context context, View parentView) {
        mContext = context;
        mParentView = parentView;
        init();
    }

    private void init() {
        mBackground = (ImageView) mParentView.findViewById(R.id.artist_detail_list_header_img_bg);
        // An OutOfMemoryError while decoding the default background is caught, so the rest of the
        // header views are still looked up; the background then lacks this drawable.
        try {
            mBackground.setImageDrawable(mContext.getResources().getDrawable(R.drawable.default_bg_big));
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        

        mAvatar = (ImageView) mParentView.findViewById(R.id.artist_detail_list_header_img_avatar);
        mTxtTitle = (TextView) mParentView.findViewById(R.id.artist_detail_list_header_txt_title);
        mTxtArea = (TextView) mParentView.findViewById(R.id.artist_detail_list_header_txt_area);
        mTxtBirthday = (TextView) mParentView.findViewById(R.id.artist_detail_list_header_txt_birthday);
        mBtnPlay = (ImageView) mParentView.findViewById(R.id.artist_detail_list_header_img_play);
        mTxtTabMusic = (TextView) mParentView.findViewById(R.id.artist_detail_list_header_tab_music);
        mTxtTabAlbum = (TextView) mParentView.findViewById(R.id.artist_detail_list_header_tab_album);

        // The music tab starts as the active one, so isAlbumShown returns false until the album
        // tab is clicked or activateAlbum runs.
        mTxtTabMusic.setActivated(true);

        mTxtTabMusic.setOnClickListener(this);
        mTxtTabAlbum.setOnClickListener(this);
        mBtnPlay.setOnClickListener(this);

        params = new ImageFetcherParams.Builder()
                .setLoadedScaleType(ImageView.ScaleType.CENTER_CROP)
                .setLoadingBitmap(R.drawable.default_bg_big)
                .build();
    }

    /**
     * Both the background and the avatar load the same 500-size avatar URL. When that URL is empty
     * nothing is loaded and the view keeps what it already shows, such as the default background
     * set in init.
     */
    private void loadAvatar(ImageView img, String name) {

        // 加载艺人头像
        String url = mArtist.mAvatar500;
        if (!TextUtil.isEmpty(url)) {
            // Mark key slot 1 is set to the artist name on the shared params, so it changes for
            // every load.
            params.setMarkKey(1, name);
            ImageFetcherUseHelper.loadImage(url, img, params);
        }
    }

    public void setText() {
        String title = mArtist.mName;
        mTxtTitle.setText(title);
        mTxtArea.setText(mContext.getResources().getString(R.string.common_area, mArtist.mCountry));
    }

    /**
     * Splits the birthday on '-' and fills the missing parts with defaults: "1985-07" gives year
     * 1985, month 07 and day 01.
     */
    public void setBirthday() {
        String publishTime = mArtist.mBirthday;
        if (!TextUtil.isEmpty(publishTime)) {
            String[] splits = publishTime.split("-");
            String year = "2000";
            if (splits.length > 0) {
                year = splits[0];
            }

            String month = "01";
            if (splits.length > 1) {
                month = splits[1];
            }

            String day = "01";
            if (splits.length > 2) {
                day = splits[2];
            }

            mTxtBirthday.setText(mContext.getResources().getString(R.string.common_birthday, year, month, day));
        }
    }

    public void setCompany() {
        mTxtBirthday.setText(mContext.getResources().getString(R.string.common_company, mArtist.mCompany));
    }

    /**
     * An empty value, one starting with "0000", or one containing 未知 counts as no usable birthday.
     */
    private boolean isValidBirthday() {
        String birthday = mArtist.mBirthday;
        LogUtil.d(TAG, "isValidBirthday : " + birthday);
        if (TextUtil.isEmpty(birthday) || birthday.startsWith("0000") || birthday.contains("未知")) {
            return false;
        }
        return true;
    }

    /**
     * A null artist is still stored, but nothing is rebound, so the views keep their previous
     * contents.
     */
    public void setArtist(Artist artist) {
        mArtist = artist;
        if (artist == null) {
            return;
        }
        
        setText();
        
        // The same text view shows either the birthday or, when the birthday is unusable, the
        // company.
        if (isValidBirthday()) {
            setBirthday();
        } else {
            setCompany();
        }

        loadAvatar(mBackground, artist.mName);
        loadAvatar(mAvatar, artist.mName);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Plays the adapter's whole list from index 0. Without an adapter the click does nothing,
        // and an empty list shows a toast instead.
        case R.id.artist_detail_list_header_img_play:
            if (mArtistDetailAdapter != null) {
                List<Music> musicList = mArtistDetailAdapter.getMusicList();
                if (CollectionUtil.isEmpty(musicList)) {
                    TipHelper.showToastTip(R.string.artist_music_empty);
                    return;
                }
                AudioPlayHelper.playMusicList(0, musicList);
            }
            break;
        case R.id.artist_detail_list_header_tab_music:
            // A tab click switches the activated state first, then forwards the same view, so the
            // listener can tell the tabs apart by id.
            mTxtTabAlbum.setActivated(false);
            mTxtTabMusic.setActivated(true);
            if (mTabClickListener != null)
                mTabClickListener.onClick(v);
            break;
        case R.id.artist_detail_list_header_tab_album:
            mTxtTabMusic.setActivated(false);
            mTxtTabAlbum.setActivated(true);
            if (mTabClickListener != null)
                mTabClickListener.onClick(v);
            break;
        }
    }

    public void setOnTabClickListener(android.view.View.OnClickListener clickListener) {
        mTabClickListener = clickListener;
    }

    public void setMusicAdapter(ArtistMusicListAdapter adapter) {
        mArtistDetailAdapter = adapter;
    }

    public void setAlbumAdapter(ArtistAlbumListAdapter adapter) {

    }

    public boolean isAlbumShown() {
        return mTxtTabAlbum.isActivated();
    }

    /**
     * Changes only the activated state; the tab listener is not called.
     */
    public void activateAlbum() {
        mTxtTabAlbum.setActivated(true);
        mTxtTabMusic.setActivated(false);
    }
}
