/*
 * Wraps the server calls for the user's favourite playlists and favourite songs. Each request
 * method reads the login session (bduss) from AccountManager and returns null or false at once if
 * it is empty. Otherwise it builds the URL from a WebConfig base plus query parameters, logs it
 * with the session value masked, and hands it to OnlineDataHelper for the request and parsing.
 * getAllFavoritesSongs and getAllFavoritesLists loop over the paged fetchers to gather every page.
 */
package com.baidu.music.pad.uifragments.level2.favourlist;

import android.content.Context;

import com.baidu.music.common.config.WebConfig;
import com.baidu.music.common.exception.RequestException;
import com.baidu.music.common.log.LogUtil;
import com.baidu.music.common.model.FavoriteLists;
import com.baidu.music.common.model.Music;
import com.baidu.music.common.model.MusicList;
import com.baidu.music.common.model.SaveFavoriteListResult;
import com.baidu.music.common.online.OnlineDataHelper;
import com.baidu.music.common.sapi.AccountManager;
import com.baidu.music.common.utils.CollectionUtil;
import com.baidu.music.common.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class FavoriteOnlineHelper {

    private Context mContext;

    private static final String TAG = "FavoriteOnlineHelper";

    /**
     * Page size used by both getAll loops.
     */
    private static int ONE_PAGE_COUNT = 50;

    public FavoriteOnlineHelper(Context context) {
        mContext = context;
    }

    // ============================= 收藏列表相关---start ==================
    /** 获取我的收藏歌单 */
    public FavoriteLists getFavoritesOnlineLists(int page, int perpageCount) throws RequestException {
        // With no session, no request is made and the caller gets null.
        final String bduss = AccountManager.getInstance().getBduss();

        if (StringUtils.isEmpty(bduss)) {
            return null;
        }
        String url = WebConfig.getUrlGetCustomMusicList();

        StringBuilder strBuiler = new StringBuilder(url);
        // Every parameter starts with "&", so it is joined onto a query the base URL already
        // carries.
        strBuiler.append("&page_no=" + page);
        strBuiler.append("&page_size=" + perpageCount);
        strBuiler.append("&bduss=" + bduss);

        // Only the logged copy is masked; the request still carries the real session value.
        LogUtil.i("getFavoritesOnlineList from http,url: " + strBuiler.toString().replace(bduss, "***"));

        return OnlineDataHelper.getFavoriteListList(strBuiler.toString());
    }

    /**
     * Returns false without a session; otherwise returns the result of
     * OnlineDataHelper.removeFavoriteList for this list id.
     */
    public boolean delFavoriteOnlineList(int listid) {
        final String bduss = AccountManager.getInstance().getBduss();

        if (StringUtils.isEmpty(bduss)) {
            return false;
        }

        String url = WebConfig.getUrlRemoveFavoritesList();

        StringBuilder strBuiler = new StringBuilder(url);

        strBuiler.append("&listId=" + listid);
        strBuiler.append("&bduss=" + bduss);

        LogUtil.i("delFavoriteOnlineList from http,url: " + strBuiler.toString().replace(bduss, "***"));

        return OnlineDataHelper.removeFavoriteList(strBuiler.toString());
    }

    public FavoritesList saveToFavoriteList(String listName, long songIds[], String listId, String reference) {
        // The result stays null when there is no session, when saving fails with a code other than
        // the two handled below, or when a successful reply carries no list data.
        FavoritesList result = null;

        final String bduss = AccountManager.getInstance().getBduss();
        if (StringUtils.isEmpty(bduss)) {
            return result;
        }

        String url = WebConfig.getUrlSaveFavoritesList();

        StringBuilder strBuiler = new StringBuilder(url);
        strBuiler.append("&bduss=" + bduss);

        SaveFavoriteListResult saveResult = OnlineDataHelper.saveFavoriteList(strBuiler.toString(), listName,
                songIds, listId, reference);
        // On success, the returned FavoritesList is built from the arguments plus the server's
        // list id and song count. playlist_id takes the reference argument, and favTime is the
        // device clock at save time.
        if (saveResult != null && saveResult.isAvailable()) {
            if (saveResult.listData == null) {
                // 返回信息解析错误
                LogUtil.e(TAG, "parse error");
            } else {
                result = new FavoritesList();
                result.title = listName;
                result.playlist_id = reference;
                result.listid = saveResult.listData.listId;
                result.songCount = saveResult.listData.songCount;
                result.favTime = System.currentTimeMillis();
            }
        } else if (saveResult != null && saveResult.getErrorCode() == 22452) {
            result = new FavoritesList();
            result.mErrorCode = 22452;
        } else if (saveResult != null && saveResult.getErrorCode() == 22331) {
            result = new FavoritesList();
            result.mErrorCode = 22331;
        }

        return result;
    }

    // ============================= 收藏列表相关---end ====================

    // ============================= 收藏歌曲相关---start ==================

    /** 获取我的收藏歌曲 */
    public MusicList getFavoritesSongs(int page, int perpageCount) {
        final String bduss = AccountManager.getInstance().getBduss();

        if (StringUtils.isEmpty(bduss)) {
            return null;
        }
        String url = WebConfig.getUrlGetCloudFavoriteMusicList();

        StringBuilder strBuiler = new StringBuilder(url);
        // page is turned into an item offset: page 2 with 50 per page sends pn=100 and rn=50. A
        // negative page sends no paging parameters at all.
        if (page >= 0) {
            int offset = page * perpageCount;
            strBuiler.append("&pn=").append(offset);
            strBuiler.append("&rn=").append(perpageCount);
        }
        strBuiler.append("&bduss=" + bduss);
        LogUtil.i("FavoriteOnlineHelper", "getFavoritesSongs from http,url: " + strBuiler.toString().replace(bduss, "***"));
        return OnlineDataHelper.getMusicListNoCache(strBuiler.toString());
    }

    /** 获取定制歌单歌曲 */
    public MusicList getFavoratesOnlineListSongs(int listid) throws RequestException {
        final String bduss = AccountManager.getInstance().getBduss();

        if (StringUtils.isEmpty(bduss)) {
            return null;
        }
        String url = WebConfig.getUrlGetCustomMusic();

        StringBuilder strBuiler = new StringBuilder(url);
        strBuiler.append("&id=" + listid);
        strBuiler.append("&bduss=" + bduss);

        LogUtil.i("FavoriteOnlineHelper", "getFavoratesOnlineListSongs from http,url: " + strBuiler.toString().replace(bduss, "***"));

        return OnlineDataHelper.getMusicListNoCache(strBuiler.toString());
    }

    /** 取消收藏 */
    public boolean cancelFavorite(long songId) {
        // Negative song ids are rejected before the session is checked.
        if (songId < 0) {
            return false;
        }

        final String bduss = AccountManager.getInstance().getBduss();
        final String token = AccountManager.getInstance().getPtoken();
        if (StringUtils.isEmpty(bduss)) {
            return false;
        }

        String url = WebConfig.getUrlRemoveMusicFromFavorites();

        StringBuilder strBuiler = new StringBuilder(url);
        // This endpoint takes the session value as session_key, next to the ptoken, rather than as
        // bduss.
        strBuiler.append("&songId=").append(songId);
        strBuiler.append("&token=").append(token);
        strBuiler.append("&session_key=").append(bduss);

        LogUtil.d("FavoriteOnlineHelper", "cancelFavorite, songId:" + songId);

        return OnlineDataHelper.removeMusicFromCloud(strBuiler.toString());
    }
    
    
    public boolean deleteSongListFromList(int listid, long... songIds) {
        // A null or empty id array returns false without any request.
        if(songIds == null || songIds.length == 0)
            return false;
        final String bduss = AccountManager.getInstance().getBduss();
        AccountManager.getInstance().getPtoken();
        if (StringUtils.isEmpty(bduss)) {
            return false;
        }
        
        String url = WebConfig.getUrlRemoveMusicFromFavoritesList();
        // Ids are joined with commas, so {5, 7, 9} becomes "5,7,9".
        String ids = songIds[0] + "";
        for(int i = 1;i<songIds.length;i++){
            ids += ","+songIds[i];
        }

        StringBuilder strBuiler = new StringBuilder(url);
        strBuiler.append("&listId=").append(listid);
        strBuiler.append("&songId=").append(ids);
        strBuiler.append("&bduss=").append(bduss);
        
        LogUtil.d("FavoriteOnlineHelper", "deleteSongFromList, listid:" + listid + "songIds:"+ids);

        return OnlineDataHelper.removeMusicFromCloud(strBuiler.toString());
    }

    /**
     * 获取收藏的所有歌曲
     */
    public ArrayList<Music> getAllFavoritesSongs() {
        // Fetches pages from 0 until a page reports mFlippable false. A null or unavailable page
        // makes the whole result null and drops the pages already gathered, so callers get either
        // every song or nothing.
        ArrayList<Music> result = new ArrayList<Music>();
        boolean more = true;
        int page = 0;
        int count = ONE_PAGE_COUNT;
        while (more) {
            MusicList musicList = getFavoritesSongs(page, count);
            if (musicList == null) {// 服务器返回结果有问题
                result = null;
                break;
            }

            if (!musicList.isAvailable()) {
                result = null;
                break;
            }

            // page advances before items are added. A page whose item list is null adds nothing
            // but does not stop the loop.
            more = musicList.mFlippable;
            page++;

            if (musicList.getItems() != null) {
                result.addAll(musicList.getItems());
            }

        }

        return result;
    }

    /**
     * 获取收藏的所有列表
     */
    public ArrayList<FavoriteLists.FavoriteListsItem> getAllFavoritesLists()
            throws RequestException {
        // Unlike the songs loop, a null page ends the loop and returns what was gathered so far,
        // so with no session the result is an empty list. A page whose error code is not 50000
        // throws RequestException(5) and discards the gathered lists, and a RequestException from
        // the fetch also propagates.
        ArrayList<FavoriteLists.FavoriteListsItem> result = new ArrayList<FavoriteLists.FavoriteListsItem>();
        boolean more = true;
        int page = 0;
        int count = ONE_PAGE_COUNT;
        while (more) {
            FavoriteLists FavoriteLists = getFavoritesOnlineLists(page, count);
            if (FavoriteLists == null) { // 未拿到更多的数据，结束循环
                more = false;
            } else {
                if (FavoriteLists.getErrorCode() != 50000) {
                    throw new RequestException(5);
                }

                // Only havemore equal to 1 asks for another page.
                if (FavoriteLists.havemore == 1) {
                    more = true;
                } else {
                    more = false;
                }

                List<FavoriteLists.FavoriteListsItem> list = FavoriteLists.mItems;
                if (!CollectionUtil.isEmpty(list)) {
                    result.addAll(list);
                }
            }

            page++;
        }

        return result;
    }

    // ============================= 收藏歌曲相关---end ====================

}
