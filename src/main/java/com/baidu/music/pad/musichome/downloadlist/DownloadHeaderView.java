/*
 * Builds the download list header from an inflated layout and switches it between a browse mode
 * and an edit mode. Browse mode shows the edit button and the finished and in-progress tabs, while
 * edit mode shows select-all, delete and done. Each tap on a child view first updates local
 * activated state and is then passed to the one listener stored by setOnClickListener, so the
 * owner reacts to the tap after the tab highlight or select-all check has changed.
 */
package com.baidu.music.pad.musichome.downloadlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.music.common.utils.WindowUtil;
import com.baidu.music.pad.R;

public class DownloadHeaderView extends RelativeLayout implements View.OnClickListener {
	private static final String TAG = DownloadHeaderView.class.getSimpleName();
	
	private Button mBtnEdit;
	private View mAllitemsLayout;
	private ImageView mSelectedAllBtn;
	private Button mDelBtn;
	private Button mCompleteBtn;
	private View mTabLayout;
	private TextView mTxtTabComplete;
	private TextView mTxtTabDownloading;
	private TextView mDownloadTxtTitle;
	private TextView mTxtEmpty;
	private TextView mCount;
	/**
	 * Set only through the overridden setOnClickListener, and it must be set before the first tap
	 * because onClick calls it without a null check.
	 */
	private OnClickListener mClickListener;

	public DownloadHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DownloadHeaderView(Context context) {
		super(context);
		init();
	}

	/**
	 * Inflates the layout into this view itself, marks the finished tab as the starting selection
	 * and routes the six clickable children to onClick; both constructors call it.
	 */
	private void init() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		inflater.inflate(R.layout.download_list_header_layout, this);

		mDownloadTxtTitle = (TextView) findViewById(R.id.download_list_header_txt_title);
		mBtnEdit = (Button) findViewById(R.id.download_list_head_img_edit);
		mTxtTabComplete = (TextView) findViewById(R.id.download_list_header_tab_complete);
		mTxtTabDownloading = (TextView) findViewById(R.id.download_list_header_tab_downloading);
		mTxtEmpty = (TextView) findViewById(R.id.download_list_header_txt_empty);
		mCount = (TextView) findViewById(R.id.download_list_header_txt_count);
		mTxtTabComplete.setActivated(true);

		mTxtTabComplete.setOnClickListener(this);
		mTxtTabDownloading.setOnClickListener(this);
		mBtnEdit.setOnClickListener(this);

		mSelectedAllBtn = (ImageView) findViewById(R.id.recently_edit_allitems_choice);
		mAllitemsLayout = findViewById(R.id.recently_edit_allitems_layout);
		mAllitemsLayout.setOnClickListener(this);
		mDelBtn = (Button) findViewById(R.id.recently_edit_list_top_btn_delete);
		mDelBtn.setOnClickListener(this);
		mCompleteBtn = (Button) findViewById(R.id.recently_edit_list_top_btn_complete);
		mCompleteBtn.setOnClickListener(this);
		mTabLayout = findViewById(R.id.download_list_header_layout_tab);

		setEmptyViewHeight();
	}

	public void setCount(int count) {
		// Prefixing an empty string turns the number into text, because an int passed straight to
		// setText is read as a string resource id.
		mCount.setText("" + count);
	}

	public void showEditBtn(boolean isShow) {
		if (isShow) {
			mBtnEdit.setVisibility(View.VISIBLE);
		} else {
			mBtnEdit.setVisibility(View.GONE);
		}
	}

	/**
	 * Makes the empty-state text fill the window below the header and tab bars, e.g. an 800 px
	 * window with a 90 px header and a 60 px tab gives 800 - 150 = 650 px.
	 */
	private void setEmptyViewHeight() {
		int height = WindowUtil.getWindowHeight();
		int headerHeight = (int) WindowUtil
				.getHorizontalScaledDimen(R.dimen.artist_list_header_height);
		int tabHeight = (int) WindowUtil
				.getHorizontalScaledDimen(R.dimen.artist_list_tab_height);
		height -= (headerHeight + tabHeight);
		mTxtEmpty.setHeight(height);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tab taps leave exactly one tab activated before the listener runs, so the owner can read
		// the new selection from the tabs.
		case R.id.download_list_header_tab_complete:// 已下载
			mTxtTabDownloading.setActivated(false);
			mTxtTabComplete.setActivated(true);
			mClickListener.onClick(v);
			break;
		case R.id.download_list_header_tab_downloading:// 正在下载
			mTxtTabComplete.setActivated(false);
			mTxtTabDownloading.setActivated(true);
			mClickListener.onClick(v);
			break;
		case R.id.download_list_head_img_edit:
			mClickListener.onClick(v);
			break;
		// The new select-all state, the inverse of the old one, is put on the tapped view as a
		// Boolean tag so the listener can read it with getTag.
		case R.id.recently_edit_allitems_layout:
			if(mSelectedAllBtn.isActivated()){
				v.setTag(false);
				mSelectedAllBtn.setActivated(false);
			}else{
				v.setTag(true);
				mSelectedAllBtn.setActivated(true);
			}
			mClickListener.onClick(v);
			break;
		case R.id.recently_edit_list_top_btn_delete:
			mClickListener.onClick(v);
			break;
		// Leaving edit mode clears the select-all check, so the next edit session starts
		// unselected.
		case R.id.recently_edit_list_top_btn_complete:
			mSelectedAllBtn.setActivated(false);
			mClickListener.onClick(v);
			break;

		}
	}
	
    /**
     * Stores the listener instead of registering it on this view, so taps on the header background
     * are not forwarded and only the wired children reach it.
     */
    @Override 
    public void setOnClickListener(OnClickListener l) {
    	mClickListener = l;
    }
    
    public void loadShowView() {
    	mBtnEdit.setVisibility(View.VISIBLE);
    	mTabLayout.setVisibility(View.VISIBLE);
    	mDelBtn.setVisibility(View.GONE);
    	mCompleteBtn.setVisibility(View.GONE);
    	mAllitemsLayout.setVisibility(View.GONE);  	
    }
    
    /**
     * Shows exactly the opposite visibility to loadShowView for the same five views.
     */
    public void loadEditView() {
    	mBtnEdit.setVisibility(View.GONE);
    	mTabLayout.setVisibility(View.GONE);
    	mDelBtn.setVisibility(View.VISIBLE);
    	mCompleteBtn.setVisibility(View.VISIBLE);
    	mAllitemsLayout.setVisibility(View.VISIBLE);  	
    }
    
    public void setAllSelectedBtnActivated(boolean isActivated) {
    	mSelectedAllBtn.setActivated(isActivated);
    }
}
