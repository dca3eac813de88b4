/*
 * Backs the artist list with two kinds of rows: index headers (type 0) and content rows that show
 * artist names in a TableTextView. Each row is built once per position from a ViewStub-based
 * holder and cached in holderMap, and getView returns the cached view. loadFirstViews appends the
 * data, then runs an AsyncTask that builds every row in the background and sends "show" to the
 * callback. Section lookups use mTags, whose first entry is the hot tag and whose last is the
 * other tag, together with mIndexList, which maps index-row positions to their items. release
 * cancels the task and drops the data under the same lock the task takes for each row.
 */
package com.baidu.music.pad.online.artist;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.baidu.music.common.BaseApplication;
import com.baidu.music.common.java.HashMap;
import com.baidu.music.common.log.LogUtil;
import com.baidu.music.common.model.ArtistIndex;
import com.baidu.music.common.utils.TextUtil;
import com.baidu.music.common.utils.WindowUtil;
import com.baidu.music.pad.R;
import com.baidu.music.pad.base.view.LayoutAdapterCallback;
import com.baidu.music.pad.view.TableTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 艺人列表适配器，列表项的 UI 按位置缓存在 {@link #holderMap} 中
 */
@SuppressLint("UseSparseArrays")
class ArtistListAdapter extends BaseAdapter implements SectionIndexer {

    private static final boolean DEBUG_MODE = false;
    private final ArtistListFragment artistListFragment;
    /**
     * Row holders by position; in the shown code they are removed only by release, so each
     * position is inflated once.
     */
    private Map<Integer, ViewHolder> holderMap = new HashMap<Integer, ArtistListAdapter.ViewHolder>();
    private List<ArtistListFragment.DataListItem> mDataListItems;
	private List<String> mTags;
	private AsyncTask<Void, Void, Void> mLoadTask;

	/**
	 * Index-row positions mapped to their items, searched by getIndexPosition for section jumps.
	 */
	private Map<Integer, ArtistListFragment.DataListItem> mIndexList;
	private LayoutAdapterCallback mCallback;

	ArtistListAdapter(ArtistListFragment artistListFragment) {
        this.artistListFragment = artistListFragment;
		mDataListItems = new ArrayList<ArtistListFragment.DataListItem>();
		mIndexList = new HashMap<Integer, ArtistListFragment.DataListItem>();
		mTags = new ArrayList<String>();
	}

	@Override
	public int getCount() {
		// mDataListItems is null after release, and the count is then 0.
		return mDataListItems != null ? mDataListItems.size() : 0;
	}

	@Override
	public ArtistListFragment.DataListItem getItem(int position) {
		// An out-of-range position gives null, which getView and the load task treat as nothing to
		// build.
		return (position >= 0 && position < getCount()) ? mDataListItems.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Type 0 marks an index header row; any other type is built as a content row.
	 */
	public boolean isIndexPosition(int position) {
		ArtistListFragment.DataListItem item = getItem(position);
        return item != null && item.type == 0;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        log("TEST MEASURE: artist getview position = " + position, true);
        ArtistListFragment.DataListItem oneItem = getItem(position);

        // With no item, the convertView passed in is returned unchanged.
        if (oneItem == null) {
			log("convertView is null!! position = " + position);
		} else if (!holderMap.containsKey(position)) {
            log("new position = " + position);
            convertView = loadOneListItem(position, oneItem);
		} else {
            // 已经缓存过
            convertView = holderMap.get(position).convertView;
            log("old position = " + position);
		}
		return convertView;
	}

    /**
     * 加载列表项的 UI
     */
    private View loadOneListItem(int position, ArtistListFragment.DataListItem oneItem) {
        // A row that is already built is returned as it is, so the background task and getView
        // reuse one holder per position.
        if (holderMap.containsKey(position)) {
            return holderMap.get(position).convertView;
        } else {
            ViewHolder holder = new ViewHolder(this);
			final View view = holder.create(isIndexPosition(position), oneItem);
            holderMap.put(position, holder);
            return view;
        }
    }

	private void performContentView(final ViewHolder holder, final ArtistListFragment.DataListItem oneItem) {
		// Only one of the two stubs is used and the other is hidden; a ViewStub can be inflated
		// only once, which is one reason each holder is built a single time.
		holder.itemIndexView.setVisibility(View.GONE);
		final View view = holder.itemContentView.inflate();
		final TableTextView tableTextView = (TableTextView) view.findViewById(R.id.singer_item_of_content);
		// Null when the row has no names.
		String[] texts = obtainNames(oneItem.contentNames);
        tableTextView.setTexts(texts);
        // The fragment gets the view's clicks, while the cell callback stores the clicked artist's
        // id as the view's tag.
        tableTextView.setOnClickListener(artistListFragment);
        tableTextView.setOnTextCellClick(new TableTextView.OnTextCellClicker() {
			@Override
			public void onTextCellClick(int position, String text) {
				log("position = " + position + " text = " + text);
				// The cell position indexes contentNames directly, because obtainNames built the
				// texts from that list in the same order.
				ArtistIndex artist = oneItem.contentNames.get(position);
				String artistId = artist.mArtistId;
                tableTextView.setTag(artistId);
            }
        });
	}

	/**
	 * Returns null for a null or empty list; otherwise it returns the names in list order.
	 */
	private String[] obtainNames(List<ArtistIndex> names) {
		String[] texts = null;
		if (names != null && !names.isEmpty()) {
			texts = new String[names.size()];
			for (int i = 0; i < texts.length; i++) {
				texts[i] = names.get(i).mName;
				log("texts[" + names.get(i).mFirstChar + "][" + i + "] = " + texts[i]);
			}
		}
		return texts;
	}

	private void performIndexView(final ViewHolder holder, ArtistListFragment.DataListItem oneItem) {
		holder.itemContentView.setVisibility(View.GONE);
		View view = holder.itemIndexView.inflate();
		WindowUtil.resizeWithPadding(view);
		TextView indexName = (TextView) view.findViewById(R.id.singer_list_item_of_index_name);
		WindowUtil.resizeWithPadding(indexName);
		String index = oneItem.indexName;
		// A row named "other" shows the last tag instead; with tags [hot, A, B, others] it shows
		// "others".
		if ("other".equals(index)) {
			index = mTags.get(mTags.size() - 1);
		}
		indexName.setText(index);
	}

	private void log(String message, boolean mode) {
		// Messages are written only when mode is true, and the one-argument form passes false, so
		// those calls log nothing.
		if (mode) {
			LogUtil.d(this.getClass().getSimpleName(), "[" + getClass().getSimpleName() + "] " + message);
		}
	}

	private void log(String message) {
		log(message, false);
	}

	public static class ViewHolder {
		int position;

		View convertView;
		ViewStub itemIndexView;
		ViewStub itemContentView;

        ArtistListAdapter mAdapter;

        public ViewHolder(ArtistListAdapter adapter) {
            mAdapter = adapter;
		}

		public View create(boolean isIndexView, ArtistListFragment.DataListItem oneItem) {
			Context context = BaseApplication.getAppContext();
			convertView = LayoutInflater.from(context).inflate(R.layout.singer_list_item_layout, null);
			itemIndexView = (ViewStub) convertView.findViewById(R.id.singer_list_item_of_index);
			itemContentView = (ViewStub) convertView.findViewById(R.id.singer_list_item_of_content);

			if (isIndexView) {
                mAdapter.log("create index view");
                mAdapter.performIndexView(this, oneItem);
            } else {
                mAdapter.log("create content view");
                mAdapter.performContentView(this, oneItem);
            }
			return convertView;
		}
	}

	@Override
	public Object[] getSections() {
		// Sections leave out the first (hot) and last (other) tags: tags [H, A, B, O] give [A, B].
		// At least two tags are needed for the subList bounds.
		return mTags.subList(1, mTags.size() - 1).toArray();
	}

	@Override
	public int getPositionForSection(int section) {
		int position;
		// The section number here indexes all of mTags: 0 (hot) goes to the first row, the last
		// (other) to the last row, and any other looks up that tag's index row.
		if (section == 0) {
			position = 0;
		} else if (section == mTags.size() - 1) {
			position = getCount() - 1;
		} else {
			String tag = mTags.get(section);
			// -1 when no index row matches the tag.
			position = getIndexPosition(tag);
		}

		return position;
	}

	private int getIndexPosition(String tag) {
		Collection<ArtistListFragment.DataListItem> collection = mIndexList.values();
		Set<Integer> set = mIndexList.keySet();
		Iterator<Integer> keyIterator = set.iterator();
		// Key and value iterators are advanced together, so each item is paired with the key taken
		// at the same step. The result is the row after the matching index header, so a header at
		// 5 gives 6.
		Iterator<ArtistListFragment.DataListItem> itemIterator = collection.iterator();
		while (itemIterator.hasNext()) {
			ArtistListFragment.DataListItem dataListItem = itemIterator.next();
			int p = keyIterator.next();
			if (dataListItem.indexName.equalsIgnoreCase(tag)) {
				return p + 1;
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Always section 0.
		return 0;
	}

	/**
	 * Returns an index into mTags. An empty or hot tag gives 0 and the other tag gives the last
	 * index; any other tag gives its binary-search result in the sections plus one. With tags [H,
	 * A, B, C, O], "B" gives 1 + 1 = 2. A missing "BB" gives -3 + 1 = -2, and its absolute value 2
	 * also points to B. The search uses case-sensitive ordering and expects the sections to be
	 * sorted.
	 */
	public int getSectionByTag(String tag) {
		if (TextUtil.isEmpty(tag) || tag.equalsIgnoreCase(getHotTag())) {
			return 0;
		}
		if (tag.equalsIgnoreCase(getOtherTag())) {
			return mTags.size() - 1;
		}

		int retIndex = Arrays.binarySearch(getSections(), tag) + 1;
		if (retIndex < 0) {
			retIndex = Math.abs(retIndex);
		}
		return retIndex;

	}

	private String getHotTag() {
		return mTags.get(0);
	}

	private String getOtherTag() {
		return mTags.get(mTags.size() - 1);
	}

	/**
	 * Position 0 always yields the hot tag, mTags[0]. Other positions map through their item's
	 * indexName, and the result is null for an out-of-range item or when mTags is empty.
	 */
	public String getTagByPostion(int firstVisibleItem) {

		String tag = null;

		int firstVisible = 0;

		if (firstVisibleItem != firstVisible) {
			ArtistListFragment.DataListItem item = getItem(firstVisibleItem);
			log("firstVisibleItem = " + firstVisibleItem);
			if (item == null) {
				return tag;
			}
			String indexName = item.indexName;
			log("indexName = " + indexName);

			firstVisible = getSectionByTag(indexName);
		}

		if (mTags.size() != 0) {
			tag = mTags.get(firstVisible);
		}
		return tag;
	}

	/**
     * 加载列表项的 UI，加载完成后通知回调显示
     */
    public void loadFirstViews(List<ArtistListFragment.DataListItem> allItemList, Map<Integer, ArtistListFragment.DataListItem> indexList, List<String> tags) {
		// The data is added to what the lists already hold, not put in their place.
		mDataListItems.addAll(allItemList);
		mIndexList.putAll(indexList);
		mTags.addAll(tags);

		// mLoadTask is assigned under the adapter's lock, which release also holds when it cancels
		// the task.
		synchronized (this) {
			mLoadTask = new AsyncTask<Void, Void, Void>() {
                @Override
				protected Void doInBackground(Void... params) {
                    // Builds every row's holder on the background thread, so later getView calls
                    // find them cached. "show" is sent on the UI thread only after all rows exist.
                    // Each row is built under the adapter's lock, so a release in between leaves
                    // the rest of the rows empty.
                    int totalCount = getCount();
                    for (int i = 0; i < totalCount; i++) {
                        synchronized (ArtistListAdapter.this) {
                            ArtistListFragment.DataListItem oneItem = getItem(i);
                            if (oneItem != null) {
                                loadOneListItem(i, oneItem);
                            }
                        }
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    // "show" is sent only if a callback has been set.
                    if (mCallback != null) {
                        mCallback.onCallback("show");
                    }
                }
            }.execute();
        }
    }

	public void setCallback(LayoutAdapterCallback callback) {
		this.mCallback = callback;
	}

    /**
     * 应用释放，释放内存
     */
    public synchronized void release() {
        // holderMap is emptied but kept; the other collections are set to null. The row-building
        // task is cancelled, so it no longer sends "show".
        if (mLoadTask != null) {
            mLoadTask.cancel(false);
        }
        if (holderMap != null) {
            holderMap.clear();
        }
        if (mDataListItems != null) {
            mDataListItems.clear();
            mDataListItems = null;
        }
        if (mIndexList != null) {
            mIndexList.clear();
            mIndexList = null;
        }
        if (mTags != null) {
            mTags.clear();
            mTags = null;
        }
    }
}
