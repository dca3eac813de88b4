/*
 * Shows a grid of artist categories, where each cell pairs a name from the singer_item_names array
 * with up to three avatars from the ArtistList stored at the same position. onDataLoad shows the
 * loading view, resets the arrival counter and asks the controller for every group of heads. Each
 * group comes back through onGetArtistHeads and is stored in mAllItems by position, and the
 * adapter is refreshed once all of them have arrived. When the grid reports it has inflated, the
 * cells are rendered and the loading view gives way to the content. A click records the cell's
 * position and passes its title and index through nextLevel, and onCreateNextFragment turns that
 * into an ArtistListFragment.
 */
package com.baidu.music.pad.uifragments.level1.artist;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.music.common.BaseApplication;
import com.baidu.music.common.log.LogUtil;
import com.baidu.music.common.model.AlbumList;
import com.baidu.music.common.model.Artist;
import com.baidu.music.common.model.ArtistList;
import com.baidu.music.common.model.BaseObject;
import com.baidu.music.common.model.MusicList;
import com.baidu.music.common.utils.WindowUtil;
import com.baidu.music.pad.R;
import com.baidu.music.pad.base.WorkFragment;
import com.baidu.music.pad.base.view.BaseController;
import com.baidu.music.pad.uifragments.level2.artistlist.ArtistListFragment;
import com.baidu.music.pad.widget.SoloGridAdapter;
import com.baidu.music.pad.widget.SoloGridItemHolder;
import com.baidu.music.pad.widget.SoloGridLayout;
import com.baidu.music.uiaction.UIIntentEntry;
import com.google.example.android.bitmapfun.ImageFetcherParams;
import com.google.example.android.bitmapfun.ImageFetcherUseHelper;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class ArtistFragment extends WorkFragment implements SoloGridLayout.OnSoloInflatedListener, ArtistController.ArtistListener {
    protected static final String TAG = ArtistFragment.class.getSimpleName();

    private SoloGridLayout mGridLayout;
    private ArtistController mController;
    private GridViewAdapter mAdapter;
    private String[] mItemNames;
    /**
     * Category position to its artist group; the adapter's count is this map's size, so the grid
     * only has cells for groups that have already arrived.
     */
    private Map<Integer, ArtistList> mAllItems;

    /**
     * Successful group results received since the last onDataLoad, compared against the total
     * length the controller reports.
     */
    private int mGetArtistHeadCount;
    /**
     * Position of the last clicked cell; it selects both the title and the plaza index passed to
     * the next level.
     */
    private int mClickPosition;

    public static ArtistFragment newInstance() {
        ArtistFragment singerFragment = new ArtistFragment();
        singerFragment.initFragment(singerFragment);
        return singerFragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("test", "I Love You");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            log("saved test string = " + savedInstanceState.getString("test"));
        }
        mItemNames = getResources().getStringArray(R.array.singer_item_names);
        // Sized to the number of category names, because a cell's position indexes both this map
        // and mItemNames.
        mAllItems = new Hashtable<Integer, ArtistList>(mItemNames.length);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected WorkFragment onCreateNextFragment(UIIntentEntry entry) {
        WorkFragment fragment = ArtistListFragment.newInstance();
        fragment.setArguments(entry.getDataBundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.singer_gridlayout, container, false);
    }

    @Override
    public void onViewSetup(View view, Bundle saveInstanceState) {
        super.onViewSetup(view, saveInstanceState);
        initGridView(view);
    }

    @Override
    public void onDataLoad(Bundle savedInstanceState) {
        super.onDataLoad(savedInstanceState);
        log(" onDataLoad");
        showLoading();
        // Reset before each load so that the equality check in onGetArtistHeads can fire again for
        // this round of results.
        mGetArtistHeadCount = 0;
        // Relies on createController having already set mController.
        mController.loadSingerHeads();
    }

    @Override
    protected BaseController createController() {
        // Keeps an existing controller, but sets the listener again on every call.
        if (mController == null) {
            mController = new ArtistController();
        }
        log(" createController");
        mController.setControllerListener(this);
        return mController;
    }

    private void initGridView(View view) {
        mGridLayout = (SoloGridLayout) view.findViewById(R.id.singer_gridlayout);
        mAdapter = new GridViewAdapter();
        mGridLayout.setAdapter(mAdapter);
        // Registered so the grid calls onSoloInflated once its cells are built.
        mGridLayout.setOnInflatedListener(this);
    }

    @Override
    public void onSoloInflated(SoloGridLayout layout) {
        // Renders the cells first, then hides the loading and network-failure views and shows the
        // grid.
        mAdapter.renderToView();
        onDataLoadSuccess();
    }

    @Override
    public void onGetArtistHeads(int position, ArtistList artistList, int length) {
        log(" onGetArtistHeads");
        // One unusable group is enough to switch the screen to the network-failure state, even if
        // other groups arrive later.
        if (!BaseObject.isAvailable(artistList)) {
            onDataLoadFail();
        } else {
            LogUtil.d(TAG, "onSingerHeads || position = " + position);
            LogUtil.d(TAG, "onSingerHeads || mGetArtistHeadCount = " + mGetArtistHeadCount);
            LogUtil.d(TAG, "onSingerHeads || length = " + length);
            mGetArtistHeadCount++;
            // With length 4 and groups arriving at positions 2, 0, 3 and 1, the counter reaches 4
            // on the last call, and only then is the adapter notified.
            mAllItems.put(position, artistList);
            // refresh only once every head group has arrived
            if (mGetArtistHeadCount == length) {
                log("start to add all");
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onGetArtistPlazaData(List<ArtistListFragment.DataListHead> headList, List<ArtistListFragment.DataListItem> allItemList, Map<Integer, ArtistListFragment.DataListItem> indexList, List<String> tags) {

    }

    @Override
    public void onGetArtist(Artist artist) {

    }

    @Override
    public void onGetArtistMusicList(MusicList musicList) {

    }

    @Override
    public void onGetArtistAlbumList(AlbumList albumList) {

    }

    private void hideContent() {
        mGridLayout.setVisibility(View.GONE);
    }

    private void showContent() {
        mGridLayout.setVisibility(View.VISIBLE);
    }

    private void onDataLoadSuccess() {
        LogUtil.d(TAG, "onDataLoadSuccess");
        hideLoading();
        hideNetworkFail();
        showContent();
    }

    /**
     * Mirrors onDataLoadSuccess: the loading view is hidden and the failure view shown, but the
     * grid is hidden rather than shown.
     */
    private void onDataLoadFail() {
        LogUtil.d(TAG, "onDataLoadFail");
        hideLoading();
        showNetworkFail();
        hideContent();
    }

    /**
     * Reads straight from mAllItems, so getItem returns null for a position whose group has not
     * arrived, and every id is 0.
     */
    private class GridViewAdapter extends SoloGridAdapter {

        @Override
        public int getCount() {
            return mAllItems.size();
        }

        @Override
        public ArtistList getItem(int position) {
            return mAllItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public SoloGridItemHolder createGridItemHolder() {
            return new ViewHolder(ArtistFragment.this);
        }

    }

    /**
     * Static, so it reaches the fragment's names, adapter and click position through the mFragment
     * reference that each holder receives.
     */
    static class ViewHolder extends SoloGridItemHolder implements View.OnClickListener {

        /**
         * Created by the first holder and shared by all of them; setMarkKey changes this one
         * object before every image load.
         */
        private static ImageFetcherParams params;

        ImageView headOne;
        ImageView headTwo;
        ImageView headThree;
        TextView itemName;

        private ArtistFragment mFragment;

        public ViewHolder(ArtistFragment fragment) {
            mFragment = fragment;
            if (params == null) {
                params = new ImageFetcherParams.Builder()
                        .setLoadingScaleType(ImageView.ScaleType.CENTER_INSIDE)
                        .setLoadedScaleType(ImageView.ScaleType.FIT_XY)
                        .setLoadingBitmap(R.drawable.default_bg_middle)
                        .build();
            }
        }

        @Override
        public View create(int position) {
            // Inflated with the application context and no parent, so the item layout's root
            // layout parameters are not applied here.
            View convertView = LayoutInflater.from(BaseApplication.getAppContext()).inflate(
                    R.layout.singer_gridview_item_layout,
                    null);
            convertView.setOnClickListener(this);
            headOne = (ImageView) convertView.findViewById(R.id.singer_head_one);
            headTwo = (ImageView) convertView.findViewById(R.id.singer_head_two);
            headThree = (ImageView) convertView.findViewById(R.id.singer_head_three);
            itemName = (TextView) convertView.findViewById(R.id.singer_item_name);

            WindowUtil.resizeWithPadding(headOne);
            WindowUtil.resizeWithPadding(headTwo);
            WindowUtil.resizeWithPadding(headThree);
            WindowUtil.resizeWithPadding(itemName);
            WindowUtil.resizeWithPadding(convertView);

            return convertView;
        }

        @Override
        public void update(int position) {
            // A position past the end of the name array keeps whatever text the layout already
            // had.
            if (position < mFragment.mItemNames.length) {
                itemName.setText(mFragment.mItemNames[position]);
            }
            ArtistList item = mFragment.mAdapter.getItem(position);
            if (item != null) {
                List<Artist> artists = item.getItems();
                // Avatars load only when a group has at least three artists: the first gets the
                // big avatar and the next two the middle one. A group of two loads nothing.
                if (artists.size() >= 3) {
                    params.setMarkKey(1, artists.get(0).mName);
                    ImageFetcherUseHelper.loadImage(
                            artists.get(0).mAvatarBig,
                            headOne,
                            params);
                    params.setMarkKey(1, artists.get(1).mName);
                    ImageFetcherUseHelper.loadImage(
                            artists.get(1).mAvatarMiddle,
                            headTwo,
                            params);
                    params.setMarkKey(1, artists.get(2).mName);
                    ImageFetcherUseHelper.loadImage(
                            artists.get(2).mAvatarMiddle,
                            headThree,
                            params);
                }
            }
        }

        @Override
        public void onClick(final View v) {
            // Depends on the clicked view carrying its ViewHolder as a tag under tag_viewholder.
            // That position must also lie within mItemNames, or the title lookup below fails.
            mFragment.mClickPosition = ((ViewHolder) v.getTag(R.id.tag_viewholder)).position;
            UIIntentEntry entry = new UIIntentEntry();
            entry.setDataType(1);
            Bundle args = new Bundle();
            args.putString("param_title", mFragment.mItemNames[mFragment.mClickPosition]);
            args.putInt("param_plaza_index", mFragment.mClickPosition);
            entry.setDataBundle(args);
            mFragment.nextLevel(entry);
        }

    }
}
