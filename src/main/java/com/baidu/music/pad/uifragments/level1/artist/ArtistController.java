/*
 * Loads artist data from the online service in Jobs and hands each result to the registered
 * ArtistListener. Each public method builds a Job whose run fetches and shapes the data, and whose
 * onPostRun reads the current controller listener and calls the matching callback. If no listener
 * is set, the callback is skipped. The plaza loader also turns an index map of artists into a flat
 * list of header rows and chunked content rows, plus a tag list and a lookup from position to
 * header row.
 */
package com.baidu.music.pad.uifragments.level1.artist;

import com.baidu.music.common.BaseApplication;
import com.baidu.music.common.config.WebConfig;
import java.util.HashMap;
import com.baidu.music.common.log.LogUtil;
import com.baidu.music.common.model.AlbumList;
import com.baidu.music.common.model.Artist;
import com.baidu.music.common.model.ArtistIndex;
import com.baidu.music.common.model.ArtistList;
import com.baidu.music.common.model.ArtistPlaza;
import com.baidu.music.common.model.MusicList;
import com.baidu.music.common.online.OnlineDataHelper;
import com.baidu.music.common.thread.pool.Job;
import com.baidu.music.pad.R;
import com.baidu.music.pad.base.view.BaseController;
import com.baidu.music.pad.uifragments.level2.artistlist.ArtistListFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressWarnings("all")
public class ArtistController extends BaseController {

	private static final String TAG = ArtistController.class.getSimpleName();

	/**
	 * Upper bound on artists per content row; a letter group larger than this is split across
	 * several rows.
	 */
	public static final int MAX_SIZE_ITEM = 24;

	final String singerListUrl = WebConfig.URL_PRE
			+ "method=baidu.ting.artist.getList" + "&format=json"
			+ "&offset=0&limit=10&order=1&";

	/**
	 * Ten hot-artist queries by area and sex, each of whose results lands at the same position in
	 * mSingerlist.
	 */
	private String[] listUrls = { singerListUrl + "area=1&sex=1",
			singerListUrl + "area=1&sex=2", singerListUrl + "area=1&sex=3",
			singerListUrl + "area=3&sex=1", singerListUrl + "area=3&sex=2",
			singerListUrl + "area=3&sex=3", singerListUrl + "area=4&sex=1",
			singerListUrl + "area=4&sex=2", singerListUrl + "area=4&sex=3",
			singerListUrl + "area=5&sex=4" };

	/**
	 * Sized to match listUrls and filled slot by slot by loadSingerHeads; a slot stays null until
	 * its job has run.
	 */
	private ArtistList[] mSingerlist = new ArtistList[listUrls.length];

	final String singerNameUrl = WebConfig.URL_PRE
			+ "method=baidu.ting.plaza.getArtistPlaza&format=json&";

	/**
	 * Chosen by the index passed to fetchArtistPlaza.
	 */
	private String[] nameUrls = { singerNameUrl + "area=0&sex=0",
			singerNameUrl + "area=0&sex=1", singerNameUrl + "area=0&sex=2",
			singerNameUrl + "area=2&sex=0", singerNameUrl + "area=2&sex=1",
			singerNameUrl + "area=2&sex=2", singerNameUrl + "area=3&sex=0",
			singerNameUrl + "area=3&sex=1", singerNameUrl + "area=3&sex=2",
			singerNameUrl + "area=4&sex=3" };

	public interface ArtistListener extends IControllerListener {
		public void onGetArtistPlazaData(List<ArtistListFragment.DataListHead> data1,
				List<ArtistListFragment.DataListItem> data2,
				Map<Integer, ArtistListFragment.DataListItem> indexData, List<String> tags);

		public void onGetArtistHeads(int index, ArtistList artistList,int total);

		void onGetArtist(Artist artist);

		void onGetArtistMusicList(MusicList musicList);

		void onGetArtistAlbumList(AlbumList albumList);

	}

	public ArtistController() {
		super();
	}

	public void fetchArtistPlaza(final int index) {
		// An out-of-range index returns without submitting a job, so the listener gets no callback
		// at all.
		if (index < 0 || index >= nameUrls.length) {
			return;
		}
		Job job = new Job() {
			// These job fields carry results from run to onPostRun; each stays null when the plaza
			// or its section is missing or empty, and the listener then receives those nulls.
			List<ArtistListFragment.DataListHead> list1;
			List<ArtistListFragment.DataListItem> list2;
			Map<Integer, ArtistListFragment.DataListItem> listIndex;
			List<String> tags;

			@Override
			protected void run() {
				ArtistPlaza artistPlaza = OnlineDataHelper
						.getArtistPlaza(nameUrls[index]);
				if (artistPlaza != null) {

					if (artistPlaza.mTopList != null
							&& artistPlaza.mTopList.size() != 0) {
						list1 = new ArrayList<ArtistListFragment.DataListHead>();
						for (int i = 0; i < artistPlaza.mTopList.size(); i++) {
							Artist artist = artistPlaza.mTopList.get(i);
							if (artist != null) {
								ArtistListFragment.DataListHead dataListHead = new ArtistListFragment.DataListHead();
								dataListHead.avatorUrl = artist.mAvatarBig;
								dataListHead.name = artist.mName;
								dataListHead.artistId = artist.mId;
								// The uuid joins id, name and avatar URL with dashes, e.g. id 7
								// and name A give "7-A-" followed by the avatar URL.
								dataListHead.uuid = artist.mId + "-"
										+ artist.mName + "-"
										+ artist.mAvatarBig;
								list1.add(dataListHead);
							}
						}
					}
					if (artistPlaza.mArtistIndexMap != null
							&& artistPlaza.mArtistIndexMap.size() != 0) {
						// tags starts with the hot label and then gains one entry per letter
						// present in the map, in the order of ArtistPlaza.mIndexFirstChar.
						tags = new ArrayList<String>();
						tags.add(BaseApplication.getAppContext().getString(
								R.string.indexbar_tag_hot));
						list2 = new ArrayList<ArtistListFragment.DataListItem>();
						listIndex = new HashMap<Integer, ArtistListFragment.DataListItem>();
						// tagCount counts letters skipped so far because the map lacks them;
						// cloumnCount counts the content rows added so far.
						int tagCount = 0;
						int cloumnCount = 0;
						for (int i = 0; i < ArtistPlaza.mIndexFirstChar.length; i++) {
							if (artistPlaza.mArtistIndexMap
									.containsKey(ArtistPlaza.mIndexFirstChar[i])) {

								String index = getTag(ArtistPlaza.mIndexFirstChar[i]);
								tags.add(index);

								List<ArtistIndex> cloumn = artistPlaza.mArtistIndexMap
										.get(ArtistPlaza.mIndexFirstChar[i]);
								int size = cloumn.size();

								// Chunking example: 50 artists give num 2 and mod 2, so getCount
								// returns 3 rows of 24, 24 and 2; exactly 48 give 2 full rows; 10
								// give a single row.
								int num = size / MAX_SIZE_ITEM;
								int mod = size % MAX_SIZE_ITEM;
								int contentNum = size <= MAX_SIZE_ITEM ? 1 : getCount(num, mod);

								// i - tagCount is the number of letters already emitted, which
								// equals the header rows before this one. Adding cloumnCount makes
								// the key this header's position in list2: two earlier letters
								// with 3 content rows put this header at 5.
								addIndexItem(i - tagCount, cloumnCount, index);
								// Advanced only after the header's key is computed, since that key
								// must count only the content rows of earlier groups.
								cloumnCount += contentNum;

								for (int j = 0; j < contentNum; j++) {

									ArtistListFragment.DataListItem item = new ArtistListFragment.DataListItem();
									// content row
									item.type = 1;
									item.indexName = index;

									if (cloumn != null) {
										item.contentNames = new ArrayList<>();

										// Only the last row of a group takes the remainder; every
										// other row takes a full window starting at j * 24.
										if(j == contentNum-1){
											if(mod != 0){
												item.contentNames.addAll(cloumn.subList(j * MAX_SIZE_ITEM, j*MAX_SIZE_ITEM + mod));
											}else{
												item.contentNames.addAll(cloumn.subList(j * MAX_SIZE_ITEM, (j+1) * MAX_SIZE_ITEM));
											}
										}else{
											item.contentNames.addAll(cloumn.subList(j * MAX_SIZE_ITEM, (j+1) * MAX_SIZE_ITEM));
										}
									}
									list2.add(item);
								}
							} else {
								tagCount++;
							}
						}
					}
				}
			}
			
			// Rounds size / MAX_SIZE_ITEM up, so a partial remainder adds one more row.
			private int getCount(int num, int mod) {
				int count = 0;
				if(mod != 0){
					count = num+1;
				}else{
					count = num;
				}
				return count;
			}
			
			private String getTag(String index) {
				String tag = "";
				// The map's "other" bucket is shown with a localized label; any other key is shown
				// as is.
				if("other".equals(index)){
					tag = BaseApplication.getAppContext().getString(
							R.string.indexbar_tag_other);
				}else{
					tag = index;
				}
				return tag;
			}

			// The key is the sum of the two ints, and the same header object goes into both list2
			// and listIndex.
			private void addIndexItem(int tagCount, int index,
					String indexValue) {
				ArtistListFragment.DataListItem item = new ArtistListFragment.DataListItem();
				// index row
				item.type = 0;
				item.indexName = indexValue;
				listIndex.put(Integer.valueOf(tagCount + index), item);
				list2.add(item);
			}

			@Override
			protected void onPostRun() {
				super.onPostRun();
				IControllerListener l = getControllerListener();
				if (l != null) {
					((ArtistListener) l).onGetArtistPlazaData(list1, list2,
							listIndex, tags);
				}
			 	// The lists are cleared and dropped right after the callback returns, so a
			 	// listener that keeps them must copy their contents during the call.
			 	if (list1 != null) {
					list1.clear();
					list1 = null;
				}
				if(list2 != null){
					list2.clear();
					list2 = null;
				}
				if(listIndex != null){
					listIndex.clear();
					listIndex = null;
				}
				if(tags != null){
					tags.clear();
					tags = null;
				}
			}
		};
		submit(job);
	}

	public void loadSingerHeads() {
		// One job per URL is submitted in this loop; each reports its own index and passes the
		// array length, 10, as the total.
		for (int i = 0; i < listUrls.length; i++) {
			final int index = i;
			Job job = new Job() {
				@Override
				protected void run() {
					mSingerlist[index] = OnlineDataHelper
							.getHotArtistList(listUrls[index]);
				};

				@Override
				protected void onPostRun() {
					IControllerListener l = getControllerListener();
					if (l != null) {
						((ArtistListener) l).onGetArtistHeads(index,
								mSingerlist[index], mSingerlist.length);
					}
				}
			};
			submit(job);
		}
	}

	public void loadArtist(final String id) {
		LogUtil.d(TAG, "loadArtist： " + id);
		Job job = new Job() {
			Artist artist;

			@Override
			protected void run() {
				final String url = WebConfig.getGetArtistUrl() + "&artistid="
						+ id;
				artist = OnlineDataHelper.getArtist(url);
			}

			@Override
			protected void onPostRun() {
				// These single-request loaders call remove(this) before notifying, which
				// fetchArtistPlaza and loadSingerHeads do not.
				remove(this);
				IControllerListener l = getControllerListener();
				if (l != null) {
					((ArtistListener) l).onGetArtist(artist);
				}
			}
		};
		submit(job);
	}

	public void loadArtistMusicList(final String id, final int offset) {
		Job job = new Job() {
			MusicList musicList;

			@Override
			protected void run() {
				// Pages by offset with 50 per request, and the caller supplies the offset of the
				// next page.
				final String url = WebConfig.getGetArtistMusicUrl()
						+ "&artistid=" + id + "&offset=" + offset
						+ "&limits=50";
				LogUtil.i("Job", "loadMusicList url : " + url);
				musicList = OnlineDataHelper.getMusicList(url);
			};

			@Override
			protected void onPostRun() {
				remove(this);
				IControllerListener l = getControllerListener();
				if (l != null) {
					((ArtistListener) l).onGetArtistMusicList(musicList);
				}
			}
		};
		submit(job);
	}

	public void loadArtistAlbumList(final String id) {
		Job job = new Job() {
			AlbumList albumList;

			@Override
			protected void run() {
				final String url = WebConfig.getGetArtistAlbumUrl()
						+ "&artistid=" + id;
				LogUtil.d("Job", "loadArtistAlbumList url : " + url);
				albumList = OnlineDataHelper.getAlbumList(url);
			};

			@Override
			protected void onPostRun() {
				remove(this);
				IControllerListener l = getControllerListener();
				if (l != null) {
					((ArtistListener) l).onGetArtistAlbumList(albumList);
				}
			}
		};
		submit(job);
	}
}
