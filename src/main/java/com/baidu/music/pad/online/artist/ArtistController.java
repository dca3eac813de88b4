/*
 * Loads artist data from the online service in Jobs submitted through BaseController and reports
 * each result to the controller listener, cast to ArtistListener. fetchArtistPlaza turns one of
 * ten plaza queries into head items, an index-bar list and tags. loadSingerHeads runs one job per
 * hot-artist query and stores each result in its own slot of mSingerlist. The remaining load
 * methods fetch one artist, its songs or its albums by artist id. Each onPostRun reads the
 * listener at callback time and drops the result if none is set.
 */
package com.baidu.music.pad.online.artist;

import com.baidu.music.common.BaseApplication;
import com.baidu.music.common.config.WebConfig;
import com.baidu.music.common.java.HashMap;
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
import com.baidu.music.pad.online.artist.ArtistListFragment.DataListHead;
import com.baidu.music.pad.online.artist.ArtistListFragment.DataListItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * @Description: 艺术家界面 控制器
 */
public class ArtistController extends BaseController {

    private static final String TAG = ArtistController.class.getSimpleName();

    /**
     * Callback set; the isSelf argument receives the isShowProgress flag passed to the load
     * methods.
     */
    interface ArtistListener extends IControllerListener {
        public void onGetArtistHeads(int index, ArtistList artistList, int total);

        public void onGetArtistPlazaData(List<DataListHead> list, List<DataListItem> dataListItemList,
                Map<Integer, DataListItem> dataListItemMap, List<String> tags);

        public void onGetArtistMusicList(MusicList musicList, boolean isSelf);

        public void onGetArtistAlbumList(AlbumList albumList, boolean isSelf);

        public void onGetArtist(Artist artist);
    }

    /**
     * Shared hot-artist query with offset 0, limit 10 and order 1; each listUrls entry appends an
     * area and sex pair.
     */
    final String singerListUrl = WebConfig.URL_PRE + "method=baidu.ting.artist.getList&format=json"
            + "&offset=0&limit=10&order=1&";
    private String[] listUrls = {
            singerListUrl + "area=1&sex=1",
            singerListUrl + "area=1&sex=2",
            singerListUrl + "area=1&sex=3",
            singerListUrl + "area=3&sex=1",
            singerListUrl + "area=3&sex=2",
            singerListUrl + "area=3&sex=3",
            singerListUrl + "area=4&sex=1",
            singerListUrl + "area=4&sex=2",
            singerListUrl + "area=4&sex=3",
            singerListUrl + "area=5&sex=4"
    };

    /**
     * Plaza query; nameUrls appends area and sex, and the index given to fetchArtistPlaza picks
     * the entry.
     */
    final String singerNameUrl = WebConfig.URL_PRE + "method=baidu.ting.plaza.getArtistPlaza&format=json&";

    private String[] nameUrls = {
            singerNameUrl + "area=0&sex=0",
            singerNameUrl + "area=0&sex=1",
            singerNameUrl + "area=0&sex=2",
            singerNameUrl + "area=2&sex=0",
            singerNameUrl + "area=2&sex=1",
            singerNameUrl + "area=2&sex=2",
            singerNameUrl + "area=3&sex=0",
            singerNameUrl + "area=3&sex=1",
            singerNameUrl + "area=3&sex=2",
            singerNameUrl + "area=4&sex=3"
    };

    /**
     * One slot per listUrls entry, indexed the same way.
     */
    private ArtistList mSingerlist[] = new ArtistList[listUrls.length];

    public void fetchArtistPlaza(final int index) {
        // Indices outside nameUrls are ignored with no callback.
        if (index < 0 || index >= nameUrls.length) {
            return;
        }
        Job mjob = new Job() {
            private List<DataListHead> list1;
            private List<DataListItem> list2;
            private Map<Integer, DataListItem> listIndex;
            private List<String> tags;

            @Override
            protected void run() {

                ArtistPlaza aplz;
                aplz = OnlineDataHelper.getArtistPlaza(nameUrls[index]);

                // A null plaza leaves all four results null, and they are still delivered in
                // onPostRun.
                if (aplz != null) {
                    // id name avatar

                    if (aplz.mTopList != null && aplz.mTopList.size() != 0) {
                        list1 = new ArrayList<DataListHead>();
                        for (int i = 0; i < aplz.mTopList.size(); i++) {
                            Artist item = aplz.mTopList.get(i);
                            if (item != null) {
                                DataListHead d = new DataListHead();
                                d.avatorUrl = item.mAvatarBig;
                                d.name = item.mName;
                                d.artistId = item.mId;
                                // The uuid concatenates id, name and big avatar URL with dashes.
                                d.uuid = item.mId + "-" + item.mName + "-" + item.mAvatarBig;
                                list1.add(d);
                            }
                        }
                    }

                    if (aplz.mArtistIndexMap != null && aplz.mArtistIndexMap.size() != 0) {
                        tags = new ArrayList<String>();
                        // The localized hot tag always comes first, before one tag per present
                        // first character.
                        tags.add(BaseApplication.getAppContext().getString(R.string.indexbar_tag_hot));
                        list2 = new ArrayList<DataListItem>();
                        listIndex = new HashMap<Integer, DataListItem>();

                        // m counts first characters absent from the map, so i - m is the position
                        // among present ones.
                        int m = 0;
                        for (int i = 0; i < ArtistPlaza.mIndexFirstChar.length; i++) {

                            if (aplz.mArtistIndexMap.containsKey(ArtistPlaza.mIndexFirstChar[i])) {

                                String str = getTag(ArtistPlaza.mIndexFirstChar[i]);
                                tags.add(str);

                                // Each present character adds two entries to list2, a header then
                                // its content, so the header key (i-m)*2 is its position; e.g. A
                                // present, B absent, C present gives headers at 0 and 2.
                                addIndexItem(i - m, str);

                                DataListItem item = new DataListItem();
                                // Type 1 marks a content entry; type 0 marks a header.
                                item.type = 1;
                                item.indexName = str;

                                List<ArtistIndex> tmpList = aplz.mArtistIndexMap.get(ArtistPlaza.mIndexFirstChar[i]);

                                // A null list for a present key leaves contentNames null.
                                if (tmpList != null) {
                                    item.contentNames = new ArrayList<ArtistIndex>();
                                    item.contentNames.addAll(tmpList);
                                }
                                list2.add(item);
                            } else {
                                m++;
                            }
                        }
                    }
                }
            }

            private String getTag(String tag) {
                // The literal "other" key is shown with a localized label.
                if ("other".equals(tag)) {
                    return BaseApplication.getAppContext().getString(R.string.indexbar_tag_other);
                }
                return tag;
            }

            private void addIndexItem(int i, String tag) {
                DataListItem item = new DataListItem();
                item.type = 0;
                item.indexName = tag;
                listIndex.put(i * 2, item);

                list2.add(item);
            }

            @Override
            protected void onPostRun() {
                super.onPostRun();

                IControllerListener l = getControllerListener();

                if (l != null) {
                    ((ArtistListener) l).onGetArtistPlazaData(list1, list2, listIndex, tags);
                }

                // Lists are cleared right after the callback, so the listener must copy what it
                // keeps during onGetArtistPlazaData.
                if (list1 != null) {
                    list1.clear();
                    list1 = null;
                }
                if (list2 != null) {
                    list2.clear();
                    list2 = null;
                }
                if (listIndex != null) {
                    listIndex.clear();
                    listIndex = null;
                }
                if (tags != null) {
                    tags.clear();
                    tags = null;
                }

            }
        };

        submit(mjob);

    }



    public void loadSingerHeads() {
        for (int i = 0; i < listUrls.length; i++) {
            final int index = i;
            // Each job writes only its own slot, and its callback reports that index with the
            // total of 10.
            Job mjob = new Job() {

                @Override
                protected void run() {
                    mSingerlist[index] = OnlineDataHelper.getHotArtistList(listUrls[index]);

                }

                @Override
                protected void onPostRun() {
                    IControllerListener l = getControllerListener();
                    if (l != null) {
                        ((ArtistListener) l).onGetArtistHeads(index, mSingerlist[index], mSingerlist.length);
                    }
                }
            };

            submit(mjob);
        }
    }


    public void loadArtist(final String id) {
        LogUtil.d(TAG, "loadArtist： " + id);
        submit(new Job() {
            Artist artist;

            @Override
            protected void run() {
                String url = WebConfig.getGetArtistUrl() + "&artistid=" + id;
                artist = OnlineDataHelper.getArtist(url);
            }

            @Override
            protected void onPostRun() {
                // The job passes itself to remove before notifying; the two plaza and head loaders
                // above do not.
                remove(this);
                IControllerListener l = getControllerListener();
                if (l != null) {
                    ((ArtistListener) l).onGetArtist(artist);
                }
            }
        });
    }

    public void loadArtistMusicList(final String id, final boolean isShowProgress) {
        // Defaults to offset 0 and count 100.
        loadArtistMusicList(id, 0, 100, isShowProgress);
    }

    public void loadArtistMusicList(final String id, final int offset, final int count, final boolean isShowProgress) {
        submit(new Job() {
            MusicList musicList;

            @Override
            protected void run() {
                // Count is sent as the "limits" parameter.
                String url = WebConfig.getGetArtistMusicUrl() + "&artistid=" + id + "&offset=" + offset + "&limits="
                        + count;
                LogUtil.d("Job", "loadMusicList url : " + url);
                musicList = OnlineDataHelper.getMusicList(url);
            }

            @Override
            protected void onPostRun() {
                remove(this);
                IControllerListener l = getControllerListener();
                if (l != null) {
                    ((ArtistListener) l).onGetArtistMusicList(musicList, isShowProgress);
                }
            }
        });
    }

    public void loadArtistAlbumList(final String id, final boolean isShowProgress) {
        submit(new Job() {
            AlbumList albumList;

            @Override
            protected void run() {
                // Album request takes only the artist id, with no offset or count.
                String url = WebConfig.getGetArtistAlbumUrl() + "&artistid=" + id;
                LogUtil.d("Job", "loadArtistAlbumList url : " + url);
                albumList = OnlineDataHelper.getAlbumList(url);
            }

            @Override
            protected void onPostRun() {
                remove(this);
                IControllerListener l = getControllerListener();
                if (l != null) {
                    ((ArtistListener) l).onGetArtistAlbumList(albumList, isShowProgress);
                }
            }
        });
    }

}
