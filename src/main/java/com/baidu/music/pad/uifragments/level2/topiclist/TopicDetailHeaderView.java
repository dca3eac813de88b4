/*
 * Header for the topic list that shows the topic description, a background image and a play
 * button. Every constructor runs init, which inflates and scales the layout. setTopic fills in the
 * text and starts the image load, and the play button plays the whole topic last passed to
 * setTopic.
 */
package com.baidu.music.pad.uifragments.level2.topiclist;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.music.common.model.Topic;
import com.baidu.music.common.utils.TextUtil;
import com.baidu.music.common.utils.WindowUtil;
import com.baidu.music.pad.R;
import com.baidu.music.pad.base.server.AudioPlayHelper;
import com.google.example.android.bitmapfun.ImageFetcherParams;
import com.google.example.android.bitmapfun.ImageFetcherUseHelper;

public class TopicDetailHeaderView extends RelativeLayout implements View.OnClickListener {

    private ImageView mBackground;
    private TextView mTxtDescription;
    private ImageView mBtnPlay;
    private Topic mTopic;
    private ImageFetcherParams params;

    public TopicDetailHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public TopicDetailHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TopicDetailHeaderView(Context context) {
        super(context);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.topic_detail_list_header_layout, this);
        WindowUtil.resizeRecursively(this);

        mBackground = (ImageView) findViewById(R.id.topic_detail_list_header_img_bg);
        mTxtDescription = (TextView) findViewById(R.id.topic_detail_list_header_txt_description);
        mBtnPlay = (ImageView) findViewById(R.id.topic_detail_list_header_img_play);
        mBtnPlay.setOnClickListener(this);
        // Shared fetch settings: loaded images are center-cropped, and a default drawable shows
        // while loading. loadBackground reuses and updates this one object.
        params = new ImageFetcherParams.Builder().setLoadedScaleType(ImageView.ScaleType.CENTER_CROP)
                .setLoadingBitmap(R.drawable.default_bg_middle).build();
    }

    private void loadBackground() {
        String bg = mTopic.mBackground;
        // In portrait the topic picture replaces the background image. If the chosen URL is empty,
        // no load starts and the view keeps its previous image.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            bg = mTopic.mPicture;
        if (!TextUtil.isEmpty(bg)) {
            params.setMarkKey(3, mTopic.mName);
            ImageFetcherUseHelper.loadImage(bg, mBackground, params);
        }
    }

    public void setDescription(String description) {
        mTxtDescription.setText(description);
    }

    public void setTopic(Topic topic) {
        mTopic = topic;
        // A null topic is stored but leaves the description and image as they were.
        if (topic != null) {
            setDescription(topic.mDescription);
            loadBackground();
        }
    }

    @Override
    public void onClick(View v) {
        // Before setTopic has run, mTopic is null and is passed as it is.
        AudioPlayHelper.playTopic(mTopic);
    }
}
