/*
 * Backs the artist ListView with one row per DataListItem: rows of type 0 show a single index
 * letter, and other rows show a table of artist names. loadFirstViews copies the fragment's data,
 * then a background task builds and caches the view for each position. The "show" callback then
 * lets the fragment attach the adapter, and getView hands back the cached view instead of
 * recycling convertView. mTags holds the hot tag first, the letter tags in between and the other
 * tag last, and the section methods convert between tags, section numbers and list positions.
 */
package com.baidu.music.pad.uifragments.level2.artistlist;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.baidu.music.common.BaseApplication;
import java.util.HashMap;
import com.baidu.music.common.log.LogUtil;
import com.baidu.music.common.model.ArtistIndex;
import com.baidu.music.common.utils.TextUtil;
import com.baidu.music.common.utils.WindowUtil;
import com.baidu.music.pad.R;
import com.baidu.music.pad.base.view.LayoutAdapterCallback;
import com.baidu.music.pad.uifragments.level2.artistlist.ArtistListFragment.DataListItem;
import com.baidu.music.pad.widget.TableTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Both maps have Integer keys in a HashMap; the annotation silences the lint advice to use
 * SparseArray.
 */
@SuppressLint("UseSparseArrays")
class ArtistListAdapter extends BaseAdapter implements SectionIndexer {
	private static final boolean DEBUG_MODE = false;
	/**
	 * Rows in display order; release sets this to null, which getCount and getItem check for.
	 */
	private List<DataListItem> mDataListItems;
	/**
	 * Index rows keyed by an int supplied by the fragment; getIndexPosition searches it by name.
	 */
	private Map<Integer, ArtistListFragment.DataListItem> mIndexList;
	private List<String> mTags;
	private AsyncTask<Void, Void, Void> mLoadTask;

	/**
	 * Builds and refreshes one row view; holderMap keeps one holder per position, so a holder
	 * never moves to another row.
	 */
	public static class ViewHolder {
		View convertView;
		ArtistListAdapter mAdapter;
		View itemContentView;

		View itemIndexView;

		public ViewHolder(ArtistListAdapter adapter) {
			mAdapter = adapter;
		}

		/**
		 * The row layout holds both the index TextView and the name table, and the unused one is
		 * made INVISIBLE, so it still keeps its space. An index row named "other" shows the last
		 * tag in mTags instead of its own name.
		 */
		public View create(boolean isIndexView, final ArtistListFragment.DataListItem listItem) {
			convertView = LayoutInflater.from(BaseApplication.getAppContext()).inflate(R.layout.singer_list_item_layout, null);

			WindowUtil.resizeRecursively(convertView);

			final TableTextView tableTextView = (TableTextView) convertView.findViewById(R.id.singer_item_of_content);
			itemContentView = tableTextView;
			TextView indexView = (TextView) convertView.findViewById(R.id.singer_list_item_of_index_name);
			itemIndexView = indexView;

			if (isIndexView) {
				itemContentView.setVisibility(View.INVISIBLE);
				mAdapter.log("create index view");
				mAdapter.log("indexName = " + listItem.indexName);
				if ("other".equals(listItem.indexName)) {
					indexView.setText(mAdapter.mTags.get(mAdapter.mTags.size() - 1));
				} else {
					indexView.setText(listItem.indexName);
				}

			} else {
				itemIndexView.setVisibility(View.INVISIBLE);
				mAdapter.log("create content view");

				final String[] names = mAdapter.obtainNames(listItem.contentNames);
				tableTextView.setTexts(names);
				// Clicks on the table go to the fragment's onClick, which reads the view's tag as
				// the artist id to open; the cell listener below stores the tapped cell's artist
				// id in that tag.
				tableTextView.setOnClickListener(mAdapter.singerListFragment);
				tableTextView.setOnTextCellClick(new TableTextView.OnTextCellClicker() {

					@Override
					public void onTextCellClick(int position, String text) {
						mAdapter.log("position = " + position + " text = " + text);

						final String artistId = listItem.contentNames.get(position).mArtistId;

						tableTextView.setTag(artistId);
					}
				});
			}

			return convertView;
		}

		/**
		 * Only index rows get their text set again, with the same "other" rule as create; name
		 * tables keep what create gave them.
		 */
		public void update(int position, DataListItem listItem) {
			boolean isSingerIndex = mAdapter.isIndexPosition(position);
			if (isSingerIndex) {
				TextView indexView = (TextView) itemIndexView.findViewById(R.id.singer_list_item_of_index_name);
				if ("other".equals(listItem.indexName)) {
					indexView.setText(mAdapter.mTags.get(mAdapter.mTags.size() - 1));
				} else {
					indexView.setText(listItem.indexName);
				}
			}

		}
	}

	private final ArtistListFragment singerListFragment;
	/**
	 * Cached holders by list position, filled by the background task or by getView and emptied by
	 * release.
	 */
	private Map<Integer, ViewHolder> holderMap = new HashMap<Integer, ViewHolder>();
	private LayoutAdapterCallback mCallback;

	ArtistListAdapter(ArtistListFragment fragment) {
		singerListFragment = fragment;
		mDataListItems = new ArrayList<DataListItem>();
		mIndexList = new HashMap<Integer, ArtistListFragment.DataListItem>();
		mTags = new ArrayList<String>();
	}

	@Override
	public int getCount() {
		return mDataListItems != null ? mDataListItems.size() : 0;
	}

	@Override
	public DataListItem getItem(int position) {
		return (position >= 0 && position < getCount()) ? mDataListItems.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public boolean isIndexPosition(int position) {
		final DataListItem item = getItem(position);
		return item != null && item.type == 0;
	}

	/**
	 * If the background task has not reached this position yet, the row is built here before the
	 * cached view is returned. The passed convertView comes back only when the position has no
	 * row.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		log("TEST MEASURE: artist getview position = " + position);

		final DataListItem listItem = getItem(position);

		if (listItem == null) {
			log("convertView is null!! position = " + position);
		} else {
			if (!holderMap.containsKey(position)) {
				log("new position = " + position);
				loadOneListItem(position, listItem);
			}

			updateView(position, listItem);

			convertView = holderMap.get(position).convertView;
		}

		return convertView;
	}

	private void updateView(int position, DataListItem listItem) {
		final ViewHolder viewHolder = holderMap.get(position);
		viewHolder.update(position, listItem);
	}

	private View loadOneListItem(int position, DataListItem listItem) {
		View view;
		if (holderMap.containsKey(position)) {
			view = holderMap.get(position).convertView;
		} else {
			final ViewHolder viewHolder = new ViewHolder(this);
			viewHolder.create(isIndexPosition(position), listItem);
			holderMap.put(position, viewHolder);
			view = viewHolder.convertView;
		}

		return view;
	}

	/**
	 * A null or empty list gives null rather than an empty array.
	 */
	private String[] obtainNames(List<ArtistIndex> contentNames) {
		String[] texts = null;
		if (contentNames != null && !contentNames.isEmpty()) {
			texts = new String[contentNames.size()];
			for (int i = 0; i < texts.length; i++) {
				texts[i] = contentNames.get(i).mName;
				log("texts[" + contentNames.get(i).mFirstChar + "][" + i + "] = " + texts[i]);
			}
		}
		return texts;
	}

	/**
	 * Needs at least the hot and other tags; for mTags [hot, A, B, other] the sections are [A, B].
	 */
	@Override
	public Object[] getSections() {//首字母，不包含hot项
		return mTags.subList(1, mTags.size() - 1).toArray();
	}

	@Override
	public int getPositionForSection(int section) {
		// Section numbers index mTags directly: 0 maps to the top row, the last tag to the last
		// row, and any other tag is looked up among the index rows.
		int pos;
		if (section == 0) {//hot
			pos = 0;
		} else if (section == mTags.size() - 1) {//other
			pos = getCount() - 1;
		} else {
			final String tag = mTags.get(section);
			pos = getIndexPosition(tag);
		}

		return pos;
	}

	/**
	 * keySet and values of one unchanged HashMap iterate in the same order, so the two iterators
	 * stay paired. The result is the matching key plus one, or -1 when no index row has this name.
	 */
	private int getIndexPosition(String tag) {
		final Collection<DataListItem> list = mIndexList.values();
		final Iterator<Integer> keyIterator = mIndexList.keySet().iterator();

		final Iterator<DataListItem> itemIterator = list.iterator();
		int i = -1;
		while (itemIterator.hasNext()) {
			final DataListItem dataListItem = itemIterator.next();
			final int position = keyIterator.next();
			if (dataListItem.indexName.equalsIgnoreCase(tag)) {
				i = position + 1;
				break;
			}
		}

		return i;
	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}

	/**
	 * Returns an mTags index, and the search expects getSections to be sorted. For mTags [hot, A,
	 * B, C, other], "B" is found at 1, giving 2. A missing tag gives -(insertion point) - 1, so
	 * the result is the insertion point: the nearest tag before it, or 0 (hot) below "A".
	 */
	public int getSectionByTag(String tag) {
		int ret = 0;
		if (TextUtil.isEmpty(tag) || tag.equalsIgnoreCase(getHotTag())) {
			ret = 0;
		} else if (tag.equalsIgnoreCase(getOtherTag())) {
			ret = mTags.size() - 1;
		} else {
			ret = Math.abs(Arrays.binarySearch(getSections(), tag) + 1);
		}
		return ret;
	}

	private String getHotTag() {
		return mTags.get(0);
	}

	private String getOtherTag() {
		return mTags.get(mTags.size() - 1);
	}

	/**
	 * Position 0 maps to the hot tag, and any other position maps through its row's indexName; a
	 * missing row or an empty tag list gives null.
	 */
	public String getTagByPostion(int firstVisibleItem) {
		int section = 0;
		if (firstVisibleItem != 0) {
			DataListItem item = getItem(firstVisibleItem);
			log("firstVisibleItem = " + firstVisibleItem);
			if (item == null) {
				return null;
			}
			log("indexName = " + item.indexName);
			section = getSectionByTag(item.indexName);
		}
		return mTags.size() == 0 ? null : mTags.get(section);
	}

	/**
	 * Appends to whatever the adapter already holds; the background loop reads getCount once, when
	 * it starts.
	 */
	public void loadFirstViews(final List<DataListItem> allItemList, final Map<Integer, ArtistListFragment.DataListItem> indexList,
			final List<String> indexTags) {
		mDataListItems.addAll(allItemList);
		mIndexList.putAll(indexList);
		mTags.addAll(indexTags);

		// Every row's view is built off the UI thread before the adapter is shown. onPostExecute
		// runs on the UI thread, and the "show" callback lets the fragment attach the adapter.
		// After that, getView finds each position already cached. Each row is built under the
		// adapter's lock, so a release in between leaves the rest of the rows empty.
		synchronized (this) {
			mLoadTask = new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {
					int length = getCount();

					for (int i = 0; i < length; i++) {
						synchronized (ArtistListAdapter.this) {
							final DataListItem item = getItem(i);
							if (item != null) {
								loadOneListItem(i, item);
							}
						}
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					// mCallback is the fragment, whose onCallback posts the message that attaches
					// this adapter.
					if (mCallback != null) {
						mCallback.onCallback("show");
					}
				}
			}.execute();

		}
	}

	public void setCallback(LayoutAdapterCallback callback) {
		mCallback = callback;
	}

	/**
	 * The second argument decides whether anything is written, and DEBUG_MODE is false, so these
	 * calls log nothing.
	 */
	final void log(String msg) {
		log(msg, DEBUG_MODE);
	}

	private void log(String msg, boolean alwayShow) {
		if (alwayShow)
			LogUtil.d(getClass().getSimpleName(), "[" + getClass().getSimpleName() + "] " + msg);
	}

	/**
	 * After release, getCount returns 0 and getItem returns null, since both check for the nulled
	 * list. The row-building task is cancelled, so it no longer sends "show".
	 */
	public synchronized void release() {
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
