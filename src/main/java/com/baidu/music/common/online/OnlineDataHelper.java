/*
 * Static entry points that turn a request URL into a parsed model object. Most getters return null
 * (or false) for an empty URL, create a fresh empty model, and hand it to a DataAcquirer or
 * DataJsonAcquirer, sometimes with a cache lifetime in milliseconds, an explicit cache key, a
 * cache-only flag or a POST parameter list. Every acquirer call passes the static mContext, so
 * setContext must run before any request. Alongside them sit small helpers: parsing an id string,
 * stripping em tags from search text, and building a signed avatar lookup whose first hit is
 * returned.
 */
package com.baidu.music.common.online;

import android.content.Context;

import com.baidu.music.common.config.WebConfig;
import com.baidu.music.common.log.LogUtil;
import com.baidu.music.common.model.Album;
import com.baidu.music.common.model.AlbumList;
import com.baidu.music.common.model.Artist;
import com.baidu.music.common.model.ArtistList;
import com.baidu.music.common.model.ArtistPlaza;
import com.baidu.music.common.model.Avatar;
import com.baidu.music.common.model.AvatarList;
import com.baidu.music.common.model.BaseObject;
import com.baidu.music.common.model.Channel;
import com.baidu.music.common.model.DownloadEntry;
import com.baidu.music.common.model.FavoriteLists;
import com.baidu.music.common.model.FocusList;
import com.baidu.music.common.model.HomeDescriptionList;
import com.baidu.music.common.model.LyricLinkList;
import com.baidu.music.common.model.LyricPic;
import com.baidu.music.common.model.Music;
import com.baidu.music.common.model.MusicList;
import com.baidu.music.common.model.OPActivity;
import com.baidu.music.common.model.PlaylistInfo;
import com.baidu.music.common.model.PlaylistList;
import com.baidu.music.common.model.PlaylistTagList;
import com.baidu.music.common.model.RadioList;
import com.baidu.music.common.model.SaveFavoriteListResult;
import com.baidu.music.common.model.SearchHotArtistList;
import com.baidu.music.common.model.SearchResult;
import com.baidu.music.common.model.SearchSuggestion;
import com.baidu.music.common.model.SoftwareRecommend;
import com.baidu.music.common.model.TagList;
import com.baidu.music.common.model.TopLists;
import com.baidu.music.common.model.Topic;
import com.baidu.music.common.model.TopicList;
import com.baidu.music.common.model.User;
import com.baidu.music.common.network.HttpHelper;
import com.baidu.music.common.phone.App;
import com.baidu.music.common.utils.DeviceUtil;
import com.baidu.music.common.utils.StringUtils;
import com.baidu.music.common.utils.TextUtil;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class OnlineDataHelper {

	public static final int NETORK_TYPE_2G = 0;

	public static final int NETORK_TYPE_3G = 1;

	public static final int NETORK_TYPE_WIFI = 2;

	public static final int NETORK_TYPE_OTHER = 3;

	// 实时性要求极高的
	private static final int CACHE_TIME_NONE = -1;
	// 10秒内有效
	private static final int CACHE_TIME_TEN_SECONDS = 10 * 1000;
	// 半小时内有效
	private static final int CACHE_TIME_HALF_AN_HOUR = 30 * 60 * 1000;
	// 一个小时内有效
	private static final int CACHE_TIME_AN_HOUR = 60 * 60 * 1000;

	/**
	 * Shared by every request method in this class and null until setContext is called; it is held
	 * statically, so whatever Context is set here lives as long as the class.
	 */
	private static Context mContext;

	private static final String TAG = "OnlineDataHelper";

	/**
	 * Call this once before any fetch or post; a later call simply replaces the Context for all
	 * subsequent requests.
	 */
	public static void setContext(Context context) {
		mContext = context;
	}

	public static User getUserInfo(String url) {
		if (TextUtil.isEmpty(url))
			return null;

		// Goes through DataJsonAcquirer with no lifetime argument, so whatever default that
		// acquirer applies decides caching for user info.
		DataJsonAcquirer<User> acquirer = new DataJsonAcquirer<User>();
		return acquirer.acquire(mContext, url, new User());
	}

	public static LyricLinkList getLyricLinkList(String url) {
		if (TextUtil.isEmpty(url))
			return null;

		DataAcquirer<LyricLinkList> acquirer = new DataAcquirer<LyricLinkList>();
		return acquirer.acquire(mContext, url, new LyricLinkList(), CACHE_TIME_AN_HOUR);
	}

	public static LyricPic getLyricPic(String url, String cacheKey) {
		if (TextUtil.isEmpty(url))
			return null;

		// The caller supplies the cache key separately from the URL, so the cached entry is found
		// by that key rather than by the request address.
		LogUtil.d(TAG, "getLyricPic, cacheKey=" + cacheKey);

		DataJsonAcquirer<LyricPic> acquirer = new DataJsonAcquirer<LyricPic>();
		return acquirer.acquire(mContext, url, new LyricPic(), cacheKey, CACHE_TIME_TEN_SECONDS);
	}

	/***
	 * 获取软件升级配置
	 * 
	 * @param url
	 * @return
	 */
	public static SoftwareRecommend getSoftwareRecommend(String url) {
		if (TextUtil.isEmpty(url))
			return null;

		LogUtil.d(TAG, "getSoftwareRecommend");

		DataJsonAcquirer<SoftwareRecommend> acquirer = new DataJsonAcquirer<SoftwareRecommend>();
		// The URL itself doubles as the cache key, together with the ten-second lifetime.
		return acquirer.acquire(mContext, url, new SoftwareRecommend(), url, CACHE_TIME_TEN_SECONDS);
	}

	public static SearchResult search(String url, boolean parseSongOnly) {
		if (TextUtil.isEmpty(url))
			return null;

		// The parseSongOnly flag is not passed on, so every search is parsed into the same
		// SearchResult shape.
		DataAcquirer<SearchResult> acquirer = new DataAcquirer<SearchResult>();
		// 搜索结果只缓存半小时
		return acquirer.acquire(mContext, url, new SearchResult(), CACHE_TIME_HALF_AN_HOUR);
	}

	public static Artist getArtist(String url) {
		if (TextUtil.isEmpty(url))
			return null;
		// No lifetime argument is given, so the acquirer's default caching applies; the same holds
		// for every other getter that passes only context, URL and model.
		DataAcquirer<Artist> acquirer = new DataAcquirer<Artist>();
		return acquirer.acquire(mContext, url, new Artist());
	}

	public static ArtistPlaza getArtistPlaza(String url) {
		if (TextUtil.isEmpty(url))
			return null;
		DataAcquirer<ArtistPlaza> acquirer = new DataAcquirer<ArtistPlaza>();
		return acquirer.acquire(mContext, url, new ArtistPlaza());
	}

	/**
	 * 查询下载列表信息
	 * 
	 * @param url
	 * @return
	 */
	public static DownloadEntry getDownloadEntry(String url) {
		if (TextUtil.isEmpty(url))
			return null;
		DataAcquirer<DownloadEntry> acquirer = new DataAcquirer<DownloadEntry>();
		// Download entries, single songs and cloud saves all pass CACHE_TIME_NONE (-1), the value
		// this class reserves for data that must be current.
		return acquirer.acquire(mContext, url, new DownloadEntry(), CACHE_TIME_NONE);
	}

	/**
	 * 根据songId获得Music信息
	 * 
	 * @param url
	 * @return
	 */
	public static Music getMusic(String url) {
		if (TextUtil.isEmpty(url))
			return null;
		DataAcquirer<Music> acquirer = new DataAcquirer<Music>();
		return acquirer.acquire(mContext, url, new Music(), CACHE_TIME_NONE);
	}

	public static BaseObject saveMusicToCloud(String url) {
		if (TextUtil.isEmpty(url))
			return null;
		DataAcquirer<BaseObject> acquirer = new DataAcquirer<BaseObject>();
		return acquirer.acquire(mContext, url, new BaseObject(), CACHE_TIME_NONE);
	}

	/**
	 * Posts a new favorite list. Title is always sent, while res and resid are added only when
	 * non-empty; the URL is not checked for emptiness here.
	 */
	public static SaveFavoriteListResult saveFavoriteList(String url, String title, long[] songids, String res,
			String resid) {
		ArrayList<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
		parameters.add(new BasicNameValuePair("title", title));
		if (!StringUtils.isEmpty(res)) {
			parameters.add(new BasicNameValuePair("res", res));
		}
		if (!StringUtils.isEmpty(resid)) {
			parameters.add(new BasicNameValuePair("resid", resid));
		}

		// This check comes after the parameter list is built, but returning here means nothing is
		// posted; a null or empty id array yields null, not an error.
		if (songids == null || songids.length == 0)
			return null;

		StringBuilder songStrs = new StringBuilder();
		for (int i = 0; i < songids.length; i++) {
			songStrs.append(songids[i]).append(",");
		}
		// Drops the trailing comma left by the loop: ids {3, 7} build "3,7," and become "3,7",
		// which is sent as the songId field.
		String str = songStrs.substring(0, songStrs.length() - 1);

		parameters.add(new BasicNameValuePair("songId", str));

		DataJsonAcquirer<SaveFavoriteListResult> acquirer = new DataJsonAcquirer<SaveFavoriteListResult>();
		// Sent as a POST through DataJsonAcquirer, so the form parameters, not the URL, carry the
		// list contents.
		return acquirer.post(mContext, url, parameters, new SaveFavoriteListResult());
	}

	/**
	 * 获取收藏列表
	 * 
	 * @param url
	 * @return
	 */
	public static FavoriteLists getFavoriteListList(String url) {
		if (TextUtil.isEmpty(url))
			return null;

		LogUtil.d(TAG, "getFavoriteListList");

		// 不做缓存
		DataJsonAcquirer<FavoriteLists> acquirer = new DataJsonAcquirer<FavoriteLists>();
		// Uses the URL as the cache key with CACHE_TIME_NONE, so the favorite lists are requested
		// again on every call.
		return acquirer.acquire(mContext, url, new FavoriteLists(), url, CACHE_TIME_NONE);
	}

	/**
	 * 从媒体库总删除歌曲
	 * 
	 * @param url
	 * @return
	 */
	public static boolean removeMusicFromCloud(String url) {
		if (TextUtil.isEmpty(url))
			return false;
		DataAcquirer<BaseObject> acquirer = new DataAcquirer<BaseObject>();
		BaseObject obj = acquirer.acquire(mContext, url, new BaseObject(), CACHE_TIME_NONE);

		// Success requires both a parsed response and isAvailable(); a null response from the
		// acquirer counts as a failed removal.
		return obj != null && obj.isAvailable();
	}

	/**
	 * 从媒体库总删除歌单
	 * 
	 * @param url
	 * @return
	 */
	public static boolean removeFavoriteList(String url) {
		if (TextUtil.isEmpty(url))
			return false;
		DataAcquirer<BaseObject> acquirer = new DataAcquirer<BaseObject>();
		// Unlike removeMusicFromCloud, no lifetime is passed here, so the acquirer's default
		// applies to this deletion request.
		BaseObject obj = acquirer.acquire(mContext, url, new BaseObject());
		// 错误码22679也视为已删除
		return obj != null && ( obj.isAvailable() || obj.getErrorCode() == 22679 );
	}

	public static FocusList getFocusList(String url,boolean onlyFromCache) {
		if (TextUtil.isEmpty(url))
			return null;
		DataAcquirer<FocusList> acquirer = new DataAcquirer<FocusList>();
		// 缓存
		return acquirer.acquire(mContext, url, new FocusList(), CACHE_TIME_TEN_SECONDS, onlyFromCache);
	}

	public static MusicList getTopMusicList(String url) {
		if (TextUtil.isEmpty(url))
			return null;
		DataAcquirer<MusicList> acquirer = new DataAcquirer<MusicList>();
		return acquirer.acquire(mContext, url, new MusicList());
	}

	public static TopLists getTopLists(String url) {
		if (TextUtil.isEmpty(url))
			return null;
		DataAcquirer<TopLists> acquirer = new DataAcquirer<TopLists>();
		return acquirer.acquire(mContext, url, new TopLists());
	}

	public static TopicList getTopicList(String url) {
		if (TextUtil.isEmpty(url))
			return null;
		DataAcquirer<TopicList> acquirer = new DataAcquirer<TopicList>();
		return acquirer.acquire(mContext, url, new TopicList());
	}

	public static Topic getTopic(String url) {
		if (TextUtil.isEmpty(url))
			return null;
		DataAcquirer<Topic> acquirer = new DataAcquirer<Topic>();
		return acquirer.acquire(mContext, url, new Topic());
	}

	public static AlbumList getAlbumList(String url) {
		if (TextUtil.isEmpty(url))
			return null;
		DataAcquirer<AlbumList> acquirer = new DataAcquirer<AlbumList>();
		return acquirer.acquire(mContext, url, new AlbumList());
	}

	public static Album getAlbum(String url) {
		if (TextUtil.isEmpty(url))
			return null;
		DataAcquirer<Album> acquirer = new DataAcquirer<Album>();
		return acquirer.acquire(mContext, url, new Album());
	}

	public static TagList getHotTagList(String url) {
		if (TextUtil.isEmpty(url))
			return null;
		DataAcquirer<TagList> acquirer = new DataAcquirer<TagList>();
		return acquirer.acquire(mContext, url, new TagList());
	}

	public static ArtistList getHotArtistList(String url) {
		if (TextUtil.isEmpty(url))
			return null;
		DataAcquirer<ArtistList> acquirer = new DataAcquirer<ArtistList>();
		return acquirer.acquire(mContext, url, new ArtistList());
	}

	public static MusicList getMusicList(String url) {
		if (TextUtil.isEmpty(url))
			return null;
		DataAcquirer<MusicList> acquirer = new DataAcquirer<MusicList>();
		return acquirer.acquire(mContext, url, new MusicList());
	}

	/**
	 * 获取musiclist,不缓存。
	 * 
	 * @param url
	 * @return
	 */
	public static MusicList getMusicListNoCache(String url) {
		if (TextUtil.isEmpty(url))
			return null;
		DataAcquirer<MusicList> acquirer = new DataAcquirer<MusicList>();
		// The literal -1 equals CACHE_TIME_NONE, which is the only thing separating this from
		// getMusicList.
		return acquirer.acquire(mContext, url, new MusicList(), -1);
	}

	public static RadioList getRadioList(String url) {
		if (TextUtil.isEmpty(url))
			return null;
		DataAcquirer<RadioList> acquirer = new DataAcquirer<RadioList>();
		return acquirer.acquire(mContext, url, new RadioList());
	}

	public static Channel getChannel(String url) {
		if (TextUtil.isEmpty(url))
			return null;
		DataAcquirer<Channel> acquirer = new DataAcquirer<Channel>();
		return acquirer.acquire(mContext, url, new Channel(), CACHE_TIME_NONE);
	}

	public static SearchSuggestion getSearchSuggestion(String url) {
		if (TextUtil.isEmpty(url))
			return null;
		DataAcquirer<SearchSuggestion> acquirer = new DataAcquirer<SearchSuggestion>();
		return acquirer.acquire(mContext, url, new SearchSuggestion());
	}

	public static SearchHotArtistList getTopSearchedArtistList(String url) {
		if (TextUtil.isEmpty(url))
			return null;
		DataAcquirer<SearchHotArtistList> acquirer = new DataAcquirer<SearchHotArtistList>();

		return acquirer.acquire(mContext, url, new SearchHotArtistList());
	}

	public static AvatarList getAvatarList(String url) {
		if (TextUtil.isEmpty(url))
			return null;
		DataAcquirer<AvatarList> acquirer = new DataAcquirer<AvatarList>();
		return acquirer.acquire(mContext, url, new AvatarList());
	}

	public static HomeDescriptionList getHomeDescriptionList(String url) {
		if (TextUtil.isEmpty(url))
			return null;
		DataAcquirer<HomeDescriptionList> acquirer = new DataAcquirer<HomeDescriptionList>();
		return acquirer.acquire(mContext, url, new HomeDescriptionList());
	}

	public static OPActivity getOPActivity() {
		DataAcquirer<OPActivity> acquirer = new DataAcquirer<OPActivity>();
		// Takes no argument and uses the fixed WebConfig URL with no lifetime caching (-1), so
		// there is no empty-URL guard.
		return acquirer.acquire(mContext, WebConfig.URL_OP_ACTIVITY, new OPActivity(), -1);
	}

	/**
	 * Builds the feedback form from device and app details. Email is included only when non-empty,
	 * and the version is prefixed, so a version name of 5.0 is sent as "android_5.0". The request
	 * is posted with the static mContext.
	 */
	public static BaseObject postFeedback(Context context, String feedback, String email) {

		String phoneType = DeviceUtil.getPhoneVersion();
		String sysVersion = DeviceUtil.getSdkVersion();
		String version = App.getVersionName();
		ArrayList<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
		parameters.add(new BasicNameValuePair("content", feedback));
		if (!TextUtil.isEmpty(email)) {
			parameters.add(new BasicNameValuePair("email", email));
		}
		parameters.add(new BasicNameValuePair("phone_type", phoneType));
		parameters.add(new BasicNameValuePair("sys_version", sysVersion));
		parameters.add(new BasicNameValuePair("version", "android_" + version));
		DataAcquirer<BaseObject> acquirer = new DataAcquirer<BaseObject>();
		return acquirer.post(mContext, WebConfig.URL_FEEDBACK, parameters, new BaseObject());
	}

	/**
	 * Empty or null input yields 0, while any other non-numeric text makes Long.parseLong throw
	 * NumberFormatException to the caller.
	 */
	public static long parseLong(String str) {
		if (TextUtil.isEmpty(str))
			return 0;

		return Long.parseLong(str);
	}

	/**
	 * 过滤搜索结果中的<em></em>类型标志
	 * 
	 * @param filterString
	 * @return
	 */
	public static String filterEmTag(String filterString) {
		if (StringUtils.isEmpty(filterString)) {
			return "";
		}
		// The pattern <.em> matches a closing tag such as </em> (any single character before em),
		// and <em> matches the opening tag, so "<em>Jay</em> Chou" becomes "Jay Chou".
		filterString = filterString.replaceAll("(<.em>)|(<em>)", "");
		return filterString;
	}

	/**
	 * 根据艺术家和唱片名称查询图片,默认图片的高和宽为120*120
	 * 
	 * @param artist
	 * @param album
	 * @return
	 */
	public static String searchAvatar(String artist, String album) {
		// Defaults the requested image to 120 by 120.
		return searchAvatar(artist, album, 120, 120);
	}

	public static String searchAvatar(String artist, String album, int height, int width) {
		final String querySplit = "$$";
		// The "<unknown>" placeholder is treated as missing, so it never becomes part of a search
		// query.
		if ("<unknown>".equals(artist)) {
			artist = "";
		}
		if ("<unknown>".equals(album)) {
			album = "";
		}

		String query = null;
		int type = -1;
		// With both names, the query is album, then "$$", then artist, with type 1 (album cover):
		// "Blue" and "Ann" give "Blue$$Ann".
		if (!TextUtil.isEmpty(artist) && !TextUtil.isEmpty(album)) {
			// 专辑，歌手
			query = album + querySplit + artist;
			type = 1;
		}
		// With only an artist, the artist name alone is the query, with type 0 (artist photo). If
		// only the album is known, or neither, query stays null and the overload below returns
		// null without a request.
		if (!TextUtil.isEmpty(artist) && TextUtil.isEmpty(album)) {
			query = artist;
			type = 0;
		}

		return searchAvatar(query, type, height, width);
	}

	/**
	 * 
	 * @param q
	 *            语词
	 * @param type
	 *            表示对谁取头像. 0:歌手头像; 1:专辑封面
	 * @param imgHeight
	 * @param imgWidth
	 * @return
	 */
	public static String searchAvatar(String q, int type, int imgHeight, int imgWidth) {
		// Builds a signed lookup URL and returns the first avatar's URL, or null when the query is
		// empty, signing fails or no result comes back.
		if (TextUtil.isEmpty(q))
			return null;

		String url = WebConfig.getLocalPersonPhotoUrl();
		StringBuilder urlsb = new StringBuilder();
		urlsb.append(url);

		// The query is URL-encoded for the address, but the signature below is computed over the
		// raw query. Both use the same ts, so the signed string and the sent parameters match.
		String mq = HttpHelper.encodeURL(q);
		long ts = System.currentTimeMillis();
		String objUrlStringEncode = "query=" + mq + "&ts=" + ts;
		// The base URL is joined with "&", so the parameters are appended to whatever query string
		// it already carries.
		urlsb.append("&").append(objUrlStringEncode);

		String objStr = "query=" + q + "&ts=" + ts;
		String objStrMD5 = HttpHelper.encrypt(objStr);
		// An empty value from HttpHelper.encrypt aborts the lookup instead of sending an unsigned
		// request.
		if (StringUtils.isEmpty(objStrMD5)) {
			return null;
		}
		urlsb.append("&e=").append(objStrMD5);
		urlsb.append("&height=").append(imgHeight);
		urlsb.append("&width=").append(imgWidth);
		urlsb.append("&type=").append(type);

		// Goes through getAvatarList, so the lookup shares that method's default caching; because
		// ts changes each call, each URL differs.
		AvatarList al = getAvatarList(urlsb.toString());
		// Only the first item is used; an empty or missing item list, or a null first item, falls
		// through to null.
		if (al != null && al.mItems != null && al.mItems.size() > 0) {
			Avatar data = al.mItems.get(0);
			if (data != null) {
				return data.mUrl;
			}
		}

		return null;
	}

	public static PlaylistList getPlaylist(String url) {
		if (TextUtil.isEmpty(url))
			return null;
		DataAcquirer<PlaylistList> acquirer = new DataAcquirer<PlaylistList>();
		return acquirer.acquire(mContext, url, new PlaylistList());
	}

	public static PlaylistTagList getPlaylistTag(String url) {
		if (TextUtil.isEmpty(url))
			return null;
		DataAcquirer<PlaylistTagList> acquirer = new DataAcquirer<PlaylistTagList>();
		// 一小时后过期
		return acquirer.acquire(mContext, url, new PlaylistTagList(), CACHE_TIME_AN_HOUR);
	}

	public static PlaylistInfo getPlaylistInfo(String url) {
		if (TextUtil.isEmpty(url))
			return null;
		// Playlist details come through DataJsonAcquirer with no lifetime argument.
		DataJsonAcquirer<PlaylistInfo> acquirer = new DataJsonAcquirer<PlaylistInfo>();
		return acquirer.acquire(mContext, url, new PlaylistInfo());
	}

	public static BaseObject sendGedanPlay(String url) {
		if (TextUtil.isEmpty(url))
			return null;
		DataAcquirer<BaseObject> acquirer = new DataAcquirer<BaseObject>();
		// Passes -1 so each such request is sent rather than served from cache.
		return acquirer.acquire(mContext, url, new BaseObject(), -1);
	}

}
