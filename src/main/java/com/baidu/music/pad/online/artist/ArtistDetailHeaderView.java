/*
 * Binds the artist header widgets found inside a view supplied by the fragment, fills them from an
 * Artist, and handles the play button and the two tab labels. Tab state lives only in the
 * activated flag of the two labels: the songs tab starts active, and each tab click activates one,
 * deactivates the other, then forwards the click to the listener set through
 * setOnTabClickListener. The play button plays the list of the song adapter passed to
 * setMusicAdapter, and isAlbumShown reports the album tab's flag.
 */
package com.baidu.music.pad.online.artist;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.music.audio.controller.AudioPlayHelper;
import com.baidu.music.common.helper.TipHelper;
import com.baidu.music.common.log.LogUtil;
import com.baidu.music.common.model.Artist;
import com.baidu.music.common.model.BaseObject;
import com.baidu.music.common.model.MusicList;
import com.baidu.music.common.utils.CollectionUtil;
import com.baidu.music.common.utils.TextUtil;
import com.baidu.music.pad.R;
import com.google.example.android.bitmapfun.ImageFetcherParams;
import com.google.example.android.bitmapfun.ImageFetcherUseHelper;

public class ArtistDetailHeaderView implements View.OnClickListener {

    private static final String TAG = ArtistDetailHeaderView.class.getSimpleName();

    private Context mContext;

    private View mParentView;

    private ImageView mBackground;

    private ImageView mAvatar;

    private TextView mTxtTitle;

    private TextView mTxtArea;

    private TextView mTxtBirthday;

    private ImageView mBtnPlay;

    private TextView mTxtTabMusic;

    private TextView mTxtTabAlbum;

    /**
     * Source of the list the play button plays; null until setMusicAdapter is called, and while
     * null a play click does nothing.
     */
    private ArtistMusicListAdapter mArtistDetailAdapter;

    private View.OnClickListener mTabClickListener;

    /**
     * Image options shared by both image loads; loadAvatar sets the mark key on them before each
     * load.
     */
    private ImageFetcherParams params;

    private Artist mArtist;

    public ArtistDetailHeaderView(Context context, View view) {
        mContext = context;
        mParentView = view;
        init();
    }

    /**
     * An OutOfMemoryError while decoding the default background is caught and printed, leaving the
     * view without that drawable instead of failing construction.
     */
    private void init() {
        mBackground = (ImageView) mParentView.findViewById(R.id.artist_detail_list_header_img_bg);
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

        // isAlbumShown reads false from here until the album tab is clicked or activateAlbum runs.
        mTxtTabMusic.setActivated(true);
        mTxtTabMusic.setOnClickListener(this);
        mTxtTabAlbum.setOnClickListener(this);
        mBtnPlay.setOnClickListener(this);

        params = new ImageFetcherParams.Builder().setLoadedScaleType(
                ImageView.ScaleType.CENTER_CROP).setLoadingBitmap(R.drawable.default_bg_big).build();

    }

    /**
     * The background and the small avatar both get the same mAvatar500 URL; an empty URL skips
     * loading and leaves the view's current image. mArtist must be set first, which setArtist
     * ensures.
     */
    private void loadAvatar(ImageView iv, String artistName) {
        String url = mArtist.mAvatar500;
        if (!TextUtil.isEmpty(url)) {

            params.setMarkKey(1, artistName);
            ImageFetcherUseHelper.loadImage(url, iv, params);
        }
    }

    public void setText() {
        String title = mArtist.mName;
        mTxtTitle.setText(title);
        mTxtArea.setText(mContext.getResources()
                .getString(R.string.common_area, mArtist.mCountry));
    }

    /**
     * Missing parts of a dash-separated date fall back to defaults, so "1985-07" gives year 1985,
     * month 07 and the default day 01.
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

            mTxtBirthday.setText(mContext.getResources().getString(
                    R.string.common_birthday, year, month, day));
        }
    }

    /**
     * Writes into the birthday text view; setArtist uses it when the birthday fails
     * isValidBirthday.
     */
    public void setCompany() {
        mTxtBirthday.setText(mContext.getResources().getString(
                R.string.common_company, mArtist.mCompany));
    }

    /**
     * Rejects an empty value, one starting with "0000", and one containing the marker text shown.
     */
    private boolean isValidBirthday() {
        String birthday = mArtist.mBirthday;

        LogUtil.d(TAG, "isValidBirthday : " + birthday);

        return !TextUtil.isEmpty(birthday) && !birthday.startsWith("0000")
                && !birthday.contains("未知");
    }

    /**
     * A null artist is stored but leaves the views unchanged; otherwise name and area are set, the
     * birthday line shows either the date or the company, and both images load.
     */
    public void setArtist(Artist artist) {
        mArtist = artist;
        if (artist != null) {
            setText();

            if (isValidBirthday()) {
                setBirthday();
            } else {
                setCompany();
            }

            loadAvatar(mBackground, artist.mName);
            loadAvatar(mAvatar, artist.mName);
        }
    }

    /**
     * Play ignores the click without an adapter, and shows a toast instead of playing when the
     * list is unavailable or empty.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.artist_detail_list_header_img_play:
                if (mArtistDetailAdapter != null) {
                    MusicList musicList = mArtistDetailAdapter.getMusicList();
                    if (!BaseObject.isAvailable(musicList)
                            || CollectionUtil.isEmpty(musicList.mItems)) {
                        TipHelper.showToastTip(R.string.artist_music_empty);
                        return;
                    }

                    AudioPlayHelper.playMusicList(mArtistDetailAdapter.getMusicList());
                }
                break;
            case R.id.artist_detail_list_header_tab_music:
                mTxtTabAlbum.setActivated(false);
                mTxtTabMusic.setActivated(true);
                if (mTabClickListener != null) {
                    mTabClickListener.onClick(v);
                }
                break;
            case R.id.artist_detail_list_header_tab_album:
                mTxtTabMusic.setActivated(false);
                mTxtTabAlbum.setActivated(true);
                if (mTabClickListener != null) {
                    mTabClickListener.onClick(v);
                }
                break;
            default:
                break;
        }
    }

    public void setOnTabClickListener(View.OnClickListener listener) {
        mTabClickListener = listener;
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
     * Switches the highlight to the album tab without notifying the tab listener, so no list is
     * loaded.
     */
    public void activateAlbum() {
        this.mTxtTabAlbum.setActivated(true);
        this.mTxtTabMusic.setActivated(false);
    }

}
