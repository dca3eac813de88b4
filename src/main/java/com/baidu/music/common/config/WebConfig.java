/*
 * Builds the request URLs for a music REST service by joining a server address, a fixed base query
 * string and a per-call method fragment. The server and base parameters are fixed once, during
 * class initialization, and stored in BASE_URL and URL_PRE. URL_PRE is the prefix every getter
 * reads. Static fields initialize in text order, and getMD5OemParams runs during that pass, so
 * field order matters. For OEM builds, an MD5 of the channel and phone-type parameters is added to
 * every URL, and the version-check URL also gets those parameters unhashed.
 */
package com.baidu.music.common.config;

import com.baidu.music.common.phone.App;
import com.baidu.music.common.sapi.AccountManager;
import com.baidu.music.common.utils.DeviceUtil;
import com.baidu.music.common.utils.MD5Util;
import com.baidu.music.common.utils.ProductChannelHelper;

import java.net.URLEncoder;

public class WebConfig {

	/**
	 * AND separates query parameters; every URL here is assembled by plain string concatenation
	 * with it, so no other escaping or ordering is done.
	 */
	public static final String AND = "&";
	public static final String SEMICOLON = ":";

	public static final String APP_DNA = "androidpad";
	
	public static final String PREFIX_HTTP = "http://";
	/**
	 * A small picture URL is formed as PICTURE_SMALL_PREFIX + picture id + PICTURE_SMALL_POSTFIX.
	 */
	public static final String PICTURE_SMALL_PREFIX = PREFIX_HTTP + "a.hiphotos.baidu.com/ting/pic/item/";
	public static final String PICTURE_SMALL_POSTFIX = ".jpg";
	public static final String POSTFIX_JPG = ".jpg";
	public static final String POSTFIX_BMP = ".bmp";
	public static final String POSTFIX_PNG = ".png";

	public static final String HYBRID_HTTP = "http://";
	public static final String HYBRID_HTTPS = "https://";
	public static final String HYBRID_BROWSER = "browser://";
	public static final String HYBRID_URI = "uri";
	public static final String URL = "url";
	public static final String HYBRID_ARGS = "args";
	public static final String HYBRID_ACTION = "action";
	public static final String HYBRID_TYPE = "type";
	public static final String IMAGE = "image";

	public static final String PROTOCOL_SMS = "sms";
	public static final String PROTOCOL_TEL = "tel";
	public static final String PROTOCOL_MAIL = "mailto";
	public static final String PROTOCOL_GEO = "geo";

	/**
	 * Each mail key ends with "=" so the caller appends the value right after it.
	 */
	public static final String MAIL_TO = "to=";
	public static final String MAIL_SUBJECT = "subject=";
	public static final String MAIL_BODY = "body=";

	/**
	 * All three server addresses end with "?" so the base query string can follow directly.
	 */
	public static final String QA_SERVER = "http://203.0.113.82/v1/restserver/ting?";
	public static final String RD_SERVER = "http://ting-apptest.example:8889/v1/restserver/ting?";
	/**
	 * The system property is read once, when the class initializes; setting musicpad.server later
	 * does not change this value.
	 */
	public static final String OL_SERVER = System.getProperty("musicpad.server", "http://tingapi.ting.baidu.com") + "/v1/restserver/ting?";

	/**
	 * Evaluated once at class initialization, so the version is fixed for the life of the loaded
	 * class.
	 */
	public static final String PARAM_VERSION = "version=" + App.getVersionName();
	/**
	 * Mutable cache for the hashed OEM parameter. It must be declared and set to "" above
	 * BASE_PARAM: static initializers run in text order, and if this came later, getMD5OemParams
	 * would see null. For an OEM build, "".equals(null) is false, so it would return null and
	 * BASE_PARAM would contain the text "null".
	 */
	public static String PARAM_OEM = "";
	/**
	 * The account token is read once, when the class initializes, so a later login or logout does
	 * not change this string.
	 */
	public static final String PARAM_BDUSS = "bduss=" + AccountManager.getInstance().getBduss();
	public static final String PARAM_FROM = "from=" + APP_DNA;
	public static final String PARAM_FORMAT = "format=json";
	
	/**
	 * For a non-OEM build this is "from=androidpad&version=<version>&format=json". For an OEM
	 * build, "&oem=<md5>" follows it.
	 */
	private static final String BASE_PARAM = PARAM_FROM + AND + PARAM_VERSION + AND + PARAM_FORMAT + getMD5OemParams();
	private static final String BASE_URL = (App.isQATest() ? QA_SERVER : OL_SERVER) + BASE_PARAM + AND;

	/**
	 * Public and non-final: every getter below reads it at call time, so reassigning it redirects
	 * them. URL_OP_ACTIVITY and URL_FEEDBACK were built from BASE_URL and do not follow such a
	 * change.
	 */
	public static String URL_PRE = BASE_URL;
	
	/**
	 * Returns "&oem=<MD5 of getOemcParams()>" for OEM builds and "" otherwise, storing the result
	 * in PARAM_OEM. It is first called while BASE_PARAM is being initialized.
	 */
	public static String getMD5OemParams() {
		if (App.isOemcApp()) {
			// The hash is computed only while PARAM_OEM is empty, so channel or phone-type values
			// read on later calls are ignored once a hash is cached.
			if ("".equals(PARAM_OEM)) {
				String params = getOemcParams();
				String md5Str = MD5Util.encode(params);
				PARAM_OEM = "&oem=" + md5Str;
			}
		} else {
			// A non-OEM build always clears the cached value, so the base parameters carry no oem
			// key.
			PARAM_OEM = "";
		}
		return PARAM_OEM;
	}
	
	
	public static String getUrlPre() {
		return URL_PRE;
	}

	public static final String ENCRYPT_CODE = "YOUR_ENCRYPT_CODE";

	public static final String APP_DOWNLOAD_URL = "http://music.baidu.com/cms/mobile/static/apk/BaiduMusicPad.apk";

	/**
	 * Uses BASE_PARAM after "?" with no trailing "&", giving e.g.
	 * "...ting-android.apk?from=androidpad&version=<v>&format=json".
	 */
	public static final String APP_UPDATE_URL = "http://ting.baidu.com/mobile/app/ting-android.apk" + "?" + BASE_PARAM;

	private static final String CHECK_APP_VERSION_URL = "method=baidu.ting.user.checkSuggestVersion";

	private static final String ARTIST_CHANNEL_URL = "method=baidu.ting.radio.getArtistChannelSong";

	private static final String FAV_CHANNEL_URL = "method=baidu.ting.radio.getFavoriteSong";

	private static final String PERSONAL_CHANNEL_URL = "method=baidu.ting.radio.serv";

	private static final String GET_ARTIST_ALBUM_URL = "method=baidu.ting.artist.getAlbumList&order=1";

	private static final String GET_ARTIST_MUSIC_URL = "method=baidu.ting.artist.getSongList&order=2";

	private static final String GET_ARTIST_URL = "method=baidu.ting.artist.getinfo";

	private static final String SEARCH_URL = "method=baidu.ting.search.common";

	private static final String SEARCH_LYRIC_URL = "method=baidu.ting.search.lrcys";

	private static final String SEARCH_SUGGESTION_URL = "method=baidu.ting.search.catalogSug";

	private static final String SEARCH_HOTLIST_URL = "method=baidu.ting.artist.getList&order=1&offset=0&limit=5";

	/**
	 * Built from BASE_URL at class initialization rather than from URL_PRE at call time.
	 */
	public static final String URL_OP_ACTIVITY = BASE_URL + "method=baidu.ting.plaza.active";

	public static final String URL_FEEDBACK = BASE_URL + "method=baidu.ting.feedback.info";

	// 获取云收藏音乐列表
	private static final String URL_GET_CLOUD_FAVORITE_MUSIC_LIST = "method=baidu.ting.favorite.getCollectSong";
	private static final String URL_GET_USER_INFO = "method=baidu.ting.user.getUserBaseInfo";
	// 收藏音乐
	private static final String URL_ADD_MUSIC_TO_FAVORITES = "method=baidu.ting.favorite.addSongFavorites&listId=0";
	// 删除云收藏音乐
	private static final String URL_REMOVE_MUSIC_FROM_FAVORITES = "method=baidu.ting.favorite.delCollectSong&listId=0";
	private static final String URL_REMOVE_MUSIC_FROM_FAVORITES_LIST = "method=baidu.ting.diy.delListSong";
	private static final String URL_REMOVE_FAVORITES_LIST = "method=baidu.ting.diy.delList";
	private static final String URL_SAVE_FAVORITES_LIST = "method=baidu.ting.diy.saveList";
	private static final String URL_GET_CUSTOM_MUSIC = "method=ting.baidu.diy.getPlaylist&with_song=1";
	// 获取歌单
	private static final String URL_GET_CUSTOM_MUSIC_LIST = "method=ting.baidu.diy.getPlaylists&with_song=0&&page_size=20";
	private static final String URL_GET_PLAYLISTS = "method=baidu.ting.diy.gedan";
	/**
	 * The fragments ending in "=" expect their value to be concatenated immediately after them, as
	 * the playlist getters do.
	 */
	private static final String URL_GET_PLAYLIST_INFO = "method=baidu.ting.diy.gedanInfo&listid=";
	private static final String URL_GET_PLAYLIST_TAGS = "method=baidu.ting.diy.category";
	private static final String URL_GET_HOT_PLAYLISTS = "method=baidu.ting.diy.gedanHot&num=";
	private static final String URL_SEARCH_PLAYLIST_TAG = "method=baidu.ting.diy.search&query=";
	private static final String URL_SEARCH_SIMILAR_PLAYLIST = "method=baidu.ting.diy.getSimilarGedan&listid=";
	private static final String URL_ADD_PLAYLIST_PLAYED_COUNT = "method=baidu.ting.diy.addListenCount&listid=";

	/**
	 * num is appended without a sentinel check, so any value, including -1, is sent as given.
	 */
	public static String getHotPlaylists(int num) {
		String url = URL_PRE + URL_GET_HOT_PLAYLISTS + num;
		return url;
	}

	public static String getPlaylists() {
		return getPlaylists(-1, -1, -1);
	}

	/**
	 * Each argument equal to -1 leaves its parameter out. For example, getPlaylists(2, 20, -1)
	 * yields URL_PRE + "method=baidu.ting.diy.gedan&page_no=2&page_size=20". The no-argument
	 * overload omits all three.
	 */
	public static String getPlaylists(int page_no, int page_size, int scale) {
		String url = URL_PRE + URL_GET_PLAYLISTS;
		if (page_no != -1) {
			url += "&page_no=" + page_no;
		}
		if (page_size != -1) {
			url += "&page_size=" + page_size;
		}
		if (scale != -1) {
			url += "&num=" + scale;
		}
		return url;
	}

	public static String getPlaylistInfo(int listid) {
		String url = URL_PRE + URL_GET_PLAYLIST_INFO + listid;
		return url;
	}

	public static String getPlaylistTags() {
		return getPlaylistTags(-1);
	}

	/**
	 * A scale of -1 omits num, which is how the no-argument overload requests the default.
	 */
	public static String getPlaylistTags(int scale) {
		String url = URL_PRE + URL_GET_PLAYLIST_TAGS;
		if (scale != -1) {
			url += "&num=" + scale;
		}
		return url;
	}

	public static String queryPlaylistsByTag(String tag) {
		return queryPlaylistsByTag(tag, -1, -1);
	}

	public static String queryPlaylistsByTag(String tag, int page_no, int page_size) {
		// The tag is form-encoded with the single-argument URLEncoder.encode, which uses the
		// platform default charset and turns spaces into "+". The optional paging parameters
		// follow the same -1 rule as getPlaylists.
		String url = URL_PRE + URL_SEARCH_PLAYLIST_TAG + URLEncoder.encode(tag);
		if (page_no != -1) {
			url += "&page_no=" + page_no;
		}
		if (page_size != -1) {
			url += "&page_size=" + page_size;
		}
		return url;
	}

	public static String querySimilarPlaylists(int listId) {
		return querySimilarPlaylists(listId, -1);
	}

	/**
	 * A num of -1 leaves the count parameter out.
	 */
	public static String querySimilarPlaylists(int listId, int num) {
		String url = URL_PRE + URL_SEARCH_SIMILAR_PLAYLIST + listId;
		if (num != -1) {
			url += "&num=" + num;
		}
		return url;
	}

	public static String addPlaylistPlayedCount(int listId) {
		// Adds an "id" parameter holding the device id after the list id, e.g.
		// "...addListenCount&listid=7&id=<device id>".
		String url = URL_PRE + URL_ADD_PLAYLIST_PLAYED_COUNT + listId + AND + "id=" + DeviceUtil.getInstance().getDeviceId();
		return url;
	}

	public static String getSearchUrl() {
		return URL_PRE + SEARCH_URL;
	}

	public static String getSearchLyricUrl() {
		return URL_PRE + SEARCH_LYRIC_URL;
	}

	public static String getSearchSuggestionUrl() {
		return URL_PRE + SEARCH_SUGGESTION_URL;
	}

	public static String getSearchHotlistUrl() {
		return URL_PRE + SEARCH_HOTLIST_URL;
	}

	public static String getAppUpdateUrl() {
		return APP_UPDATE_URL;
	}

	public static String getAppDownloadUrl() {
		return APP_DOWNLOAD_URL;
	}

	/**
	 * OEM builds get the raw "&aqudao=...&atype=..." pair after the method, on top of the hashed
	 * oem value already in URL_PRE. Other builds get only the method. Because the pair is re-read
	 * on each call, it reflects current channel and phone values, unlike the cached hash.
	 */
	public static String getCheckAppVersionUrl() {
		String oemcStr = "";
		if (App.isOemcApp()) {
			oemcStr = getOemcParams();
			return URL_PRE + CHECK_APP_VERSION_URL + oemcStr;
		} else {
			return URL_PRE + CHECK_APP_VERSION_URL;
		}
	}

	private static final String GET_FOCUS_LIST_URL = "method=baidu.ting.plaza.getFocusPic";

	private static final String GET_ALBUM_URL = "method=baidu.ting.album.getAlbumInfo";

	private static final String GET_HOT_ARTIST_URL = "method=baidu.ting.artist.getList&order=1";
	private static final String GET_HOT_CATEGORY_URL = "method=baidu.ting.tag.getHotTag&order=1";
	// 获取TOPLIST列表URL
	private static final String GET_TOP_LIST_URL = "method=baidu.ting.billboard.catalog";
	// 获取TOP项目URL
	private static final String GET_TOP_ITEM_URL = "method=baidu.ting.billboard.billList";
	// 获取歌曲信息URL
	private static final String GET_MUSIC_URL = "method=baidu.ting.song.getInfos";
	private static final String GET_DOWNLOAD_ENTRY_URL = "method=baidu.ting.song.down";
	private static final String GET_NEW_ALBUM_LIST_URL = "method=baidu.ting.plaza.getRecommendAlbum";
	private static final String GET_FRESH_MUSIC_URL = "method=baidu.ting.plaza.getNewSongs";
	private static final String GET_TINGPLAZA_HOMEPAGE_LIST_URL = "method=baidu.ting.plaza.getPartDesc";
	private static final String GET_TOPIC_LIST_URL = "method=baidu.ting.diy.getOfficialDiyList&ver=2&type=4";
	private static final String GET_TOPIC_URL = "method=baidu.ting.diy.getSongFromOfficalList&ver=2";

	// 获得电台列表
	private static final String RADIO_LIST_URL = "method=baidu.ting.radio.getCategoryList";
	// 获得公共电台歌曲
	private static final String PUBLIC_CHANNEL_URL = "method=baidu.ting.radio.getChannelSong";

	private static final String ADD_TING_AGE_URL = "method=baidu.ting.user.listenAge";

	private static final String LOCAL_PERSON_PHOTO_URL = "method=baidu.ting.search.getPhotoInfos";

	private static final String SEARCH_LYRIC_PIC = "method=baidu.ting.search.lrcpic";

	private static final String URL_GET_SOFTWARE_RECOMMEND = "method=baidu.ting.plaza.recommend";

	public static String getGetTingplazaHomepageListUrl() {
		return URL_PRE + GET_TINGPLAZA_HOMEPAGE_LIST_URL;
	}

	public static String getGetFreshMusicUrl() {
		return URL_PRE + GET_FRESH_MUSIC_URL;
	}

	public static String getGetNewAlbumListUrl() {
		return URL_PRE + GET_NEW_ALBUM_LIST_URL;
	}

	public static String getGetFocusListUrl() {

		return URL_PRE + GET_FOCUS_LIST_URL;
	}

	public static String getGetAlbumUrl() {
		return URL_PRE + GET_ALBUM_URL;
	}

	public static String getGetTopicListUrl() {
		return URL_PRE + GET_TOPIC_LIST_URL;
	}

	public static String getGetTopicUrl() {
		return URL_PRE + GET_TOPIC_URL;
	}

	public static String getGetTopListUrl() {
		return URL_PRE + GET_TOP_LIST_URL;
	}

	public static String getGetTopItemUrl() {
		return URL_PRE + GET_TOP_ITEM_URL;
	}

	public static String getGetHotArtistUrl() {
		return URL_PRE + GET_HOT_ARTIST_URL;
	}

	public static String getGetHotCategoryUrl() {
		return URL_PRE + GET_HOT_CATEGORY_URL;
	}

	public static String getGetArtistAlbumUrl() {
		return URL_PRE + GET_ARTIST_ALBUM_URL;
	}

	public static String getGetArtistMusicUrl() {
		return URL_PRE + GET_ARTIST_MUSIC_URL;
	}

	public static String getGetArtistUrl() {
		return URL_PRE + GET_ARTIST_URL;
	}

	public static String getGetMusicUrl() {
		return URL_PRE + GET_MUSIC_URL;
	}

	public static String getGetDownloadEntryUrl() {
		return URL_PRE + GET_DOWNLOAD_ENTRY_URL;
	}

	public static String getUrlGetUserInfo() {
		return URL_PRE + URL_GET_USER_INFO;
	}

	public static String getUrlGetCloudFavoriteMusicList() {
		return URL_PRE + URL_GET_CLOUD_FAVORITE_MUSIC_LIST;
	}

	public static String getUrlAddMusicToFavorites() {
		return URL_PRE + URL_ADD_MUSIC_TO_FAVORITES;
	}

	public static String getUrlRemoveMusicFromFavorites() {
		return URL_PRE + URL_REMOVE_MUSIC_FROM_FAVORITES;
	}

	public static String getUrlRemoveMusicFromFavoritesList() {
		return URL_PRE + URL_REMOVE_MUSIC_FROM_FAVORITES_LIST;
	}

	public static String getUrlRemoveFavoritesList() {
		return URL_PRE + URL_REMOVE_FAVORITES_LIST;
	}

	public static String getUrlSaveFavoritesList() {
		return URL_PRE + URL_SAVE_FAVORITES_LIST;
	}

	public static String getUrlGetCustomMusicList() {
		return URL_PRE + URL_GET_CUSTOM_MUSIC_LIST;
	}

	public static String getUrlGetCustomMusic() {
		return URL_PRE + URL_GET_CUSTOM_MUSIC;
	}

	public static String getRadioListUrl() {
		return URL_PRE + RADIO_LIST_URL;
	}

	public static String getPublicChannelUrl() {
		return URL_PRE + PUBLIC_CHANNEL_URL;
	}

	public static String getArtistChannelUrl() {
		return URL_PRE + ARTIST_CHANNEL_URL;
	}

	public static String getPersonalChannelUrl() {
		return URL_PRE + PERSONAL_CHANNEL_URL;
	}

	public static String getAddTingAgeUrl() {
		return URL_PRE + ADD_TING_AGE_URL;
	}

	public static String getFavChannelUrl() {
		return URL_PRE + FAV_CHANNEL_URL;
	}

	public static String getLocalPersonPhotoUrl() {
		return URL_PRE + LOCAL_PERSON_PHOTO_URL;
	}

	public static String getSearchLyricPic() {
		return URL_PRE + SEARCH_LYRIC_PIC;
	}

	public static String getSoftwareRecommendUrl() {
		return URL_PRE + URL_GET_SOFTWARE_RECOMMEND;
	}

	/**
	 * Produces "&aqudao=<channel id>&atype=<phone version>". The leading AND lets callers append
	 * it directly, and getMD5OemParams hashes this exact string, separators included.
	 */
	private static String getOemcParams() {
		String phoneType = DeviceUtil.getPhoneVersion();

		String channelId = ProductChannelHelper.getInstance().getChannelIdOfPackage();
		String aqudao_str = AND + "aqudao=" + channelId;
		String atype_str = AND + "atype=" + phoneType;

		return aqudao_str + atype_str;
	}
}
