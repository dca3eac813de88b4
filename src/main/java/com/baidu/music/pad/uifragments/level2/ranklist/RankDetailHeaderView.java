/*
 * Shows a rank-detail header with four background images from the list's song covers, a title, and
 * a play button. Every constructor runs init, which looks up the child views once and builds one
 * shared set of fetch params. setMusicList with a non-null list picks up to four distinct cover
 * urls and starts one image load per background. Before each load, the shared params are re-marked
 * with that song's title, artist and album. Tapping play plays the list last set.
 */
package com.baidu.music.pad.uifragments.level2.ranklist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.music.common.model.BaseObject;
import com.baidu.music.common.model.Music;
import com.baidu.music.common.model.MusicList;
import com.baidu.music.common.utils.CollectionUtil;
import com.baidu.music.common.utils.TextUtil;
import com.baidu.music.common.utils.WindowUtil;
import com.baidu.music.pad.R;
import com.baidu.music.pad.base.server.AudioPlayHelper;
import com.google.example.android.bitmapfun.ImageFetcherParams;
import com.google.example.android.bitmapfun.ImageFetcherUseHelper;

public class RankDetailHeaderView extends RelativeLayout 
implements View.OnClickListener{
    private ImageView mBackground1;
    private ImageView mBackground2;
    private ImageView mBackground3;
    private ImageView mBackground4;
    private TextView mTxtTitle;
    private ImageView mBtnPlay;
    private MusicList mMusicList;
    private ImageFetcherParams params;

    public RankDetailHeaderView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public RankDetailHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RankDetailHeaderView(Context context) {
        super(context);
        init();
    }

    /**
     * Inflates the layout into this view and scales it with WindowUtil before the child lookups.
     * The params get FIT_XY scaling and a transparent bitmap while loading.
     */
    private void init(){
        LayoutInflater.from(getContext()).inflate(R.layout.rank_detail_list_header_layout, this);
        WindowUtil.resizeRecursively(this);
        mBackground1 = (ImageView)findViewById(R.id.rank_detail_list_header_img_bg_1);
        mBackground2 = (ImageView)findViewById(R.id.rank_detail_list_header_img_bg_2);
        mBackground3 = (ImageView)findViewById(R.id.rank_detail_list_header_img_bg_3);
        mBackground4 = (ImageView)findViewById(R.id.rank_detail_list_header_img_bg_4);
        
        mTxtTitle =  (TextView)findViewById(R.id.rank_detail_list_header_txt_title);
        mBtnPlay = (ImageView)findViewById(R.id.rank_detail_list_header_img_play);
        mBtnPlay.setOnClickListener(this);
        params = new ImageFetcherParams.Builder()
        .setLoadedScaleType(ImageView.ScaleType.FIT_XY)
        .setLoadingBitmap(android.R.color.transparent)
	      .build();
    }
    
    /**
     * Slots with no url found keep a null url and null keys but are still passed to loadImage. For
     * example, songs giving only two distinct urls fill backgrounds 1 and 2 and send null for 3
     * and 4.
     */
    private void loadBackground(){
        String[] urls = new String[4];
        String[][] markKeys = new String[4][3];
        getImageUrls(urls, markKeys);
        loadImage(mBackground1, urls[0], markKeys[0][0], markKeys[0][1], markKeys[0][2]);
        loadImage(mBackground2, urls[1], markKeys[1][0], markKeys[1][1], markKeys[1][2]);
        loadImage(mBackground3, urls[2], markKeys[2][0], markKeys[2][1], markKeys[2][2]);
        loadImage(mBackground4, urls[3], markKeys[3][0], markKeys[3][1], markKeys[3][2]);
    }
    
    // Collects up to urls.length distinct cover urls, preferring the largest picture of each song
    private void getImageUrls(String[] urls, String[][] markKeys){
        // A missing, unavailable or empty list leaves every slot null.
        if(!BaseObject.isAvailable(mMusicList)||CollectionUtil.isEmpty(mMusicList.getItems())){
            return;
        }
        int imgIndext = 0;
        for (Music music : mMusicList.getItems()) {
            // Falls back from the big picture to the premium one, then to the small one, while the
            // field is empty.
            String url = music.mPicBig;
            if(TextUtil.isEmpty(url)){
                url = music.mPicPremium;
            }
            if(TextUtil.isEmpty(url)){
                url = music.mPicSmall;
            }
            // A song with no picture, or with a url already taken, uses no slot. For example, urls
            // A, A, B give [A, B, null, null].
            if(TextUtil.isEmpty(url)||contains(urls, url)){
                continue;
            }
            markKeys[imgIndext][0] = music.mTitle;
            markKeys[imgIndext][1] = music.mArtist;
            markKeys[imgIndext][2] = music.mAlbumTitle;
            urls[imgIndext] = url;
            imgIndext++;
            if(imgIndext == urls.length){
                break;
            }
        }
    }
    
    private boolean contains(String[] array, String value){
        if(TextUtil.isEmpty(value)){
            return false;
        }
        for (String string : array) {
            if(value.equals(string)){
                return true;
            }
        }
        return false;
    }
    
    private void loadImage(ImageView v, String url, String title, String artist, String album){
        // All four loads share this one params object, so its mark keys are overwritten just
        // before each request. The numeric keys are passed as they stand.
        params.setMarkKey(6, 
                params.getMarkKey(6, title),
                params.getMarkKey(1, artist),
                params.getMarkKey(2, album));
        ImageFetcherUseHelper.loadImage(url, v, params);
    }
    
    public void setTitle(String title){
        mTxtTitle.setText(title);
    }
    
    @Override
    public void onClick(View v) {
       AudioPlayHelper.playMusicList(mMusicList);
    }

    /**
     * A null list is stored but loads nothing, so the backgrounds keep their earlier images.
     */
    public void setMusicList(MusicList list) {
        this.mMusicList = list;
        if(mMusicList!=null){
            loadBackground();
        }
    }
    
}
