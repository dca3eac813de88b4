/*
 * Builds the recommendation screen: on data load it asks RecommendController for focus items, new
 * albums, hot playlists and hot artists, and the controller answers through the RecommendListener
 * callbacks. Each successful callback caches its list and builds an adapter around the shared
 * RecommendViewHolder, passing this fragment in as well. onCallback counts reports and, on the
 * fourth, attaches the holder's content view and reveals it after a short delay. Failures of the
 * focus, album and artist loads accumulate in a bit mask, and the network error shows only when
 * all three have failed. Play and redirect intents from the adapters go to AudioPlayHelper or to a
 * next-level fragment chosen by data type.
 */
package com.baidu.music.pad.uifragments.level1.recommend;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.music.common.handler.UiThreadHandler;
import com.baidu.music.common.log.LogUtil;
import com.baidu.music.common.model.Album;
import com.baidu.music.common.model.AlbumList;
import com.baidu.music.common.model.Artist;
import com.baidu.music.common.model.ArtistList;
import com.baidu.music.common.model.BaseObject;
import com.baidu.music.common.model.FocusList;
import com.baidu.music.common.model.Playlist;
import com.baidu.music.common.model.PlaylistList;
import com.baidu.music.common.model.Tag;
import com.baidu.music.common.model.TagList;
import com.baidu.music.common.utils.CollectionUtil;
import com.baidu.music.common.utils.ToastUtil;
import com.baidu.music.common.utils.WindowUtil;
import com.baidu.music.pad.R;
import com.baidu.music.pad.base.WorkFragment;
import com.baidu.music.pad.base.server.AudioPlayHelper;
import com.baidu.music.pad.base.view.BaseController;
import com.baidu.music.pad.base.view.LayoutAdapterCallback;
import com.baidu.music.pad.uifragments.level2.playlist.PlaylistDetailFragment;
import com.baidu.music.pad.uifragments.level2.topiclist.TopicDetailFragment;
import com.baidu.music.pad.uifragments.level3.albumdetail.AlbumDetailFragment;
import com.baidu.music.pad.uifragments.level3.artistdetail.ArtistDetailFragment;
import com.baidu.music.pad.webview.WebViewFragment;
import com.baidu.music.pad.widget.ComboGalleryAdapter;
import com.baidu.music.pad.widget.ComboGalleryHelper;
import com.baidu.music.pad.widget.IComboGalleryItem;
import com.baidu.music.pad.widget.LevelLayout;
import com.baidu.music.uiaction.OnUIIntentListener;
import com.baidu.music.uiaction.UIIntentEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐主界面 ui层实现
 * 
 */
public class RecommendFragment extends WorkFragment implements
        RecommendController.RecommendListener, OnUIIntentListener, LevelLayout.OnLevelChangedListener,LayoutAdapterCallback {

    private static final String TAG = RecommendFragment.class.getSimpleName();
    
    /**
     * The failure bits are 1, 16 and 256, so OR-ing them in any order reaches FAIL_MARK_ALL (273)
     * only after all three loads have failed.
     */
    private static final int FAIL_MARK_FOCUS = 1;
    private static final int FAIL_MARK_ALBUM = 1<<4;
    private static final int FAIL_MARK_ARTIST = 1<<8;
    private static final int FAIL_MARK_ALL = 1<<0 | 1<<4 | 1<<8;
    
    /**
     * Number of items requested for the new album, hot playlist and hot artist grids.
     */
    private static final int GRID_COUNT = 12;
    public static final int REQUEST_LOADER_TIMES = 4;// 数据请求总个数，在有积累的情况下，当请求成功达到该值时，表示可以渲染了
    /**
     * Accumulates FAIL_MARK_* bits across callbacks; onDataLoadFail compares it with
     * FAIL_MARK_ALL.
     */
    private int mFailMark = 0;

    // =============================ui
    private ViewGroup mRootView;
    /**
     * Shared holder of the inflated content layout; the adapters receive it so they reuse the same
     * views. It is null until onViewSetup runs.
     */
    private RecommendViewHolder mViewHolder;

    // adapter
    private ComboGalleryAdapter mComboGalleryAdapter; // 焦点视图适配器
    private NewAlbumGridAdapter mNewAlbumGridAdapter; // 新碟适配器
    private HotPlaylistGridAdapter mHotPlaylistGridAdapter; // 热门歌单
    private HotArtistGridAdapter mHotArtistGridAdapter; // 热门歌手

    // ==============================data
    private RecommendController mRecommendController;
    /**
     * Cached results from the controller callbacks. init reuses non-empty ones instead of
     * requesting again, so a recreated view is rebuilt without new requests.
     */
    private ArrayList<IComboGalleryItem> mFocusList; // 焦点list
    private List<Album> mAlbumList;
    private List<Playlist> mPlayList;
    private List<Artist> mArtistList;
    private List<Tag> mTagList;

    /**
     * 创建实例
     */
    public static  RecommendFragment newInstance() {
        RecommendFragment fragment = new RecommendFragment();
        fragment.initFragment(fragment);
        LogUtil.d(TAG,"onCallback render ui isRemoved() :  create new fragment : " + fragment);
        return fragment;
    }

    // 得到下一级的碎片，用于在碎片间跳转
    @Override
    protected WorkFragment onCreateNextFragment(UIIntentEntry data) {
        return getNextLevelFragment(data);
    }

    // =================fragment life

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // 初始化layout
        View rootView = inflater.inflate(R.layout.common_scroll_root_layout,
                container, false);
        return rootView;
    }

    @Override
    public void onViewSetup(View view, Bundle saveInstanceState) {
        super.onViewSetup(view, saveInstanceState);
        WindowUtil.resizeRecursively(view);

        // 初始化视图
        mRootView = (ViewGroup) view.findViewById(R.id.common_scroll_view);
        mViewHolder = new RecommendViewHolder(mRootView);

        // Registers for level changes so onChangedLevel can lock or unlock the gallery; the
        // listener is removed again in onDestroyView.
        super.addOnLevelChangedListener(this);
    }

    @Override
    public void onDataLoad(Bundle savedInstanceState) {
        super.onDataLoad(savedInstanceState);
        init();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The holder is created in onViewSetup, so a hidden-state change before that has nothing
        // to lock. Otherwise the gallery stays locked while the fragment is hidden and is unlocked
        // when it is shown.
        if (mViewHolder == null) {
            return;
        }
        if (hidden) {
            mViewHolder.lockGallery();
        } else {
            mViewHolder.unlockGallery();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        super.removeOnLevelChangedListener(this);
        mViewHolder.onDestroy();
    }

    // ================================================================
    // controller
    // ================================================================
    @Override
    protected BaseController createController() {
        // Reuses one controller across calls but sets the listener each time, so callbacks reach
        // this instance.
        if (mRecommendController == null) {
            mRecommendController = new RecommendController();
        }
        mRecommendController.setControllerListener(this);
        return mRecommendController;
    }

    // ================================================================
    // ui operation
    // ================================================================

    /**
     * 初始化，加载各种数据，并回调设置adapter
     */
    private void init() {
        // For each section, a non-empty cached list only rebuilds its adapter, while an empty or
        // null one triggers a request whose result arrives later in the matching onGet callback.
        // The loading indicator is shown at the end in every case; onDataLoadSuccess hides it, or
        // onDataLoadFail does once all tracked loads have failed.
        if (CollectionUtil.isEmpty(mFocusList)) {
            loadFocusList();
        } else {
            setFocusListAdapter();
        }
        if (CollectionUtil.isEmpty(mAlbumList)) {
            loadNewAlbumList();
        } else {
            setNewAlbumListAdapter();
        }
        if (CollectionUtil.isEmpty(mPlayList)) {
            loadHotPlayList();
        } else {
            setHotPlayListAdapter();
        }
        if (CollectionUtil.isEmpty(mArtistList)) {
            loadHotArtistList();
        } else {
            setHotArtistListAdapter();
        }
        if (CollectionUtil.isEmpty(mTagList)) {
            loadCategoryList();
        } else {
            setHotCategoryListAdapter();
        }
        showLoading();
    }

    // 加载焦点数据
    private void loadFocusList() {
        LogUtil.d(TAG, "loadFocusList..");
        mRecommendController.getFocusList(false);
    }

    // 加载新碟
    private void loadNewAlbumList() {
        LogUtil.d(TAG, "loadNewAlbumList..");
        // Requests GRID_COUNT (12) albums starting at offset 0.
        mRecommendController.getNewAlbumList(0, GRID_COUNT);
    }

    // 加载热门歌单
    private void loadHotPlayList() {
        LogUtil.d(TAG, "loadHotPlayList..");
        mRecommendController.getHotPlayList(GRID_COUNT);
    }

    // 加载热门歌手
    private void loadHotArtistList() {
        LogUtil.d(TAG, "loadHotArtistList..");
        mRecommendController.getHotArtistList(0, GRID_COUNT);
    }

    // 加载分类
    private void loadCategoryList() {
        LogUtil.d(TAG, "loadCategoryList..");
    }

    @Override
    public void onGetFocusList(FocusList list) {
        LogUtil.d(TAG, "onGetFocusList : " + list);
    	// 将焦点数据list转化为IComboGalleryItem列表
        ArrayList<IComboGalleryItem> n_list = ComboGalleryHelper.convert(list);
        if (CollectionUtil.isEmpty(n_list)) {
        	// Bits only add up: a focus failure gives 1, a later album failure makes it 17, and an
        	// artist failure then makes it 273, which equals FAIL_MARK_ALL and shows the network
        	// error.
        	mFailMark |= FAIL_MARK_FOCUS;
        	onDataLoadFail();
        } else {
        	mFocusList = n_list;
            setFocusListAdapter();
        }
    }

    @Override
    public void onGetAlbum(Album item) {
    }

    @Override
    public void onGetNewAlbumList(AlbumList list) {
        // A list that BaseObject rejects, or one with no items, counts as an album failure and
        // leaves any earlier cached albums in place.
        if (!BaseObject.isAvailable(list) || CollectionUtil.isEmpty(list.getItems())) {
        	mFailMark |= FAIL_MARK_ALBUM;
        	onDataLoadFail();
        	return;
        }
        LogUtil.d(TAG, "onGetNewAlbumList : " + list);
        mAlbumList = list.getItems();
        setNewAlbumListAdapter();
    }

    @Override
    public void onGetHotArtistList(ArtistList list) {
    	 if (!BaseObject.isAvailable(list) || CollectionUtil.isEmpty(list.getItems())) {
    		 	mFailMark |= FAIL_MARK_ARTIST;
             	onDataLoadFail();
             	return;
         }
        mArtistList = list.getItems();
        LogUtil.d(TAG, "onGetHotArtistList : " + list);
        setHotArtistListAdapter();
    }

    @Override
    public void onGetHotCategoryList(TagList list) {
    	LogUtil.d(TAG, "onGetHotCategoryList : " + list);
    	// Category and hot playlist failures return silently and never touch mFailMark, so they
    	// cannot bring up the network error view.
    	if (!BaseObject.isAvailable(list) || CollectionUtil.isEmpty(list.getItems())) {
    		return;
         }
        mTagList = list.getItems();
        setHotCategoryListAdapter();
    }

    @Override
    public void onGetHotPlayList(PlaylistList list) {
    	LogUtil.d(TAG, "onGetHotPlayList : " + list);
    	// Same silent handling as for categories: a failure here leaves mPlayList unchanged.
    	if (!BaseObject.isAvailable(list) || CollectionUtil.isEmpty(list.getList())) {
    		return;
         }
        mPlayList = list.getList();
        setHotPlayListAdapter();
    }

    /**
     * 设置焦点视图
     */
    private void setFocusListAdapter() {
    	// Only this setter guards against an empty list; the other setters rely on their callers
    	// having already checked for one.
    	if(!CollectionUtil.isEmpty(mFocusList)){
    		mComboGalleryAdapter = new ComboGalleryAdapter(mFocusList,mViewHolder, this, this);
    	}
    }

    /**
     * 为新碟grid设置适配器
     */
    private void setNewAlbumListAdapter() {
        mNewAlbumGridAdapter = new NewAlbumGridAdapter(mAlbumList, mViewHolder, this);
        // Registers this fragment for play and redirect intents coming from the grid items.
        mNewAlbumGridAdapter.setOnUIIntentListener(this);
    }

    /**
     * 为热门歌手grid设置适配器
     */
    private void setHotArtistListAdapter() {
        mHotArtistGridAdapter = new HotArtistGridAdapter(mArtistList, mViewHolder, this);
        mHotArtistGridAdapter.setOnUIIntentListener(this);
    }

    /**
     * 为热门分类grid设置适配器
     */
    private void setHotCategoryListAdapter() {
        CategoryGridAdapter adapter = new CategoryGridAdapter(mTagList);
        adapter.setOnUIIntentListener(this);
    }

    /**
     * 为热门歌单grid设置适配器
     */
    private void setHotPlayListAdapter() {
        mHotPlaylistGridAdapter = new HotPlaylistGridAdapter(mPlayList, mViewHolder, this);
        mHotPlaylistGridAdapter.setOnUIIntentListener(this);
    }
    
    /*
     * 数据加载成功
     */
    private void onDataLoadSuccess(){
    	LogUtil.d(TAG, "onDataLoadSuccess");
    	// Reached only from the delayed runnable in onCallback, after the content view has been
    	// attached.
    	hideLoading();
    	hideNetworkFail();
    	showContent();
    }
    
    /*
     * 数据加载失败
     */
    private void onDataLoadFail(){
    	LogUtil.d(TAG, "onDataLoadFail");
    	// Does nothing until every tracked section has failed, so a partial failure leaves the
    	// loading indicator showing while other requests may still succeed.
    	if(mFailMark == FAIL_MARK_ALL){
    		hideLoading();
    		showNetworkFail();
    		hideContent();
    	}
    }
    
    private void hideContent(){
    	// Hides the scroll container, including any attached content, so that only the
    	// network-failure view remains.
    	mRootView.setVisibility(View.GONE);
    }
    
    private void showContent(){
    	mRootView.setVisibility(View.VISIBLE);
    }
    // ====================================================================
    // ui intent operation
    // ====================================================================
    @Override
    public void onIntentPlay(UIIntentEntry intent) {
        // Data types 2, 1, 16, 7 and 3 select album, artist, playlist, category and topic
        // playback, keyed by getDataKey; any other type is ignored.
        int type = intent.getDataType();
        String keyword = intent.getDataKey();
        
        switch (type) {
        case 2:           
            AudioPlayHelper.playAlbum(keyword);
            break;
        case 1:
             AudioPlayHelper.playArtist(keyword);
            break;
        case 16:
             AudioPlayHelper.playPlaylist(keyword);
            break;
        case 7:
            AudioPlayHelper.playCategory(keyword);
            break;
        case 3:
            AudioPlayHelper.playTopic(keyword);
            break;
        default:
            break;
        }
    }

    @Override
    public void onIntentRedirect(UIIntentEntry intent) {
        nextLevel(intent);
    }

    @Override
    public void onChangedLevel(int index, int action) {
        LogUtil.d(TAG, "onChangedLevel : " + index);
        // Any level other than 0 locks the gallery; returning to level 0 unlocks it and activates
        // it again.
        if (index != 0) {
            mViewHolder.lockGallery();
        } else {
            mViewHolder.unlockGallery();
            mViewHolder.activeGallery();
        }
    }
    
    @Override
    public void onRemove(){
    	// Releases the holder's widgets and the four stored adapters. Each one is null-checked
    	// because removal can happen before its data has arrived.
    	super.onRemove();
    	
    	// 释放资源
    	if(mViewHolder != null){
    		mViewHolder.onDestroy();
    	}
    	if(mHotArtistGridAdapter != null){
    		mHotArtistGridAdapter.onDestroy();
    	}
    	if(mNewAlbumGridAdapter != null){
    		mNewAlbumGridAdapter.onDestroy();
    	}
    	if(mComboGalleryAdapter != null){
    		mComboGalleryAdapter.onDestroy();
    	}
    	if(mHotPlaylistGridAdapter != null){
    		mHotPlaylistGridAdapter.onDestroy();
    	}
    }
    
    // ===========================================================
    // 获取下一级界面
    // ===========================================================
    private WorkFragment getNextLevelFragment(UIIntentEntry intent) {
        int type = intent.getDataType();
        WorkFragment fragment = null;
        // Types 4 and 6 both open a WebViewFragment from the String in getDataExtra. Types with no
        // case, 7 included, yield null.
        switch (type) {
            case 3: {
                fragment = TopicDetailFragment.newInstance();
                break;
            }
            case 4:
            case 6: { // 加载web处理方式与url处理方式一致
                fragment =  WebViewFragment.newInstance((String)intent.getDataExtra());
            }
                break;
            case 1: {
                fragment = ArtistDetailFragment.newInstance();
            }
                break;
            case 2: {
                fragment = AlbumDetailFragment.newInstance();
            }
                break;
            case 16: {
                fragment = PlaylistDetailFragment.newInstance();
            }
                break;
        }
        return fragment;
    }

	@Override
	public void onCallback(Object... objects) {
		// Callers must pass at least one argument, and it must be a String; it is used only for
		// logging.
		String from = (String)objects[0];
		LogUtil.d(TAG,"onCallback from[" + from + "] render ui isRemoved() : " + isRemoved() + " fragment : " + this);
		// Reports that arrive after removal are ignored and do not advance the count.
		if(isRemoved()){
			return;
		}
		
		// Renders on every fourth accepted report: with REQUEST_LOADER_TIMES = 4, reports one to
		// three only increment count, and the fourth resets it to 0 and continues.
		count++;
		if(count < REQUEST_LOADER_TIMES){
			return;
		} else {
			LogUtil.d(TAG,"onCallback render ui yyyy..");
			count = 0;
			
			// The content view is attached only once; a later batch of four finds the container
			// non-empty and skips both the attach and the success handling.
			if(mRootView.getChildCount() <= 0){
				mRootView.addView(mViewHolder.getContentView());
				mViewHolder.activeGallery();
				// onDataLoadSuccess is posted with a 200 ms delay; it hides the loading and
				// network-fail views and shows the container.
				UiThreadHandler.postOnceDelayed(new Runnable() {
		            @Override
		            public void run() {
		            	onDataLoadSuccess();
		            }
		        }, 200l);
				
			}
		}
	}
	/**
	 * Report counter for onCallback. It is instance state, so a new fragment starts at 0.
	 */
	int count = 0;

	@Override
	public void handleNetworkChange(int oldType, boolean connected) {
		super.handleNetworkChange(oldType, connected);
		// Only a disconnect shows a toast; reconnecting does not reload data here.
		if(!connected){
			ToastUtil.showNetFailToast(getActivity());
		}
		
	}
}
