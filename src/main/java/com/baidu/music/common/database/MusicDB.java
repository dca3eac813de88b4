/*
 * Declares the column names, code values and content URIs shared by the app's music content
 * provider and its callers. Each nested class groups the columns of one table or view, inherits
 * _ID and _COUNT from BaseColumns, and returns its URI under the same provider authority. Callers
 * put these names into ContentValues and selections and pass the URIs to a ContentResolver;
 * MusicInfoOperator does this for the local music info table. PlaylistMemberColumns.moveItem is
 * the only method here that calls the resolver; every other method only parses a fixed or id-built
 * string into a Uri. The directory fields in CacheItemColumns are computed once, when that class
 * is first initialized.
 */
package com.baidu.music.common.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.BaseColumns;

import com.baidu.music.common.utils.EnvironmentUtilities;

public class MusicDB {

	/**
	 * MusicInfoOperator writes this value into title, album or artist when the file gives none, so
	 * those columns and their pinyin keys are never left empty by a local scan.
	 */
	public static final String UNKNOWN_STRING = "<unknown>";

	// 合并后的歌曲数据
	public static Uri getMusicMergeUri() {
		// Merged song data. Unlike the per-table URIs below, this one has no "local" segment, and
		// Uri.parse builds a new Uri on every call.
		return Uri.parse("content://com.baidu.music.pad.provider/music_merge");
	}

	/**
	 * Storage directories, each with a count of the tracks saved under it.
	 */
	public static final class MusicPathColumns implements BaseColumns {
		// 保存路径
		public static final String SAVE_PATH = "save_path";
		// 歌曲数
		public static final String NUMBER_OF_TRACKS = "number_of_tracks";

		public static Uri getContentUri() {
			// Addresses the local music path rows.
			return Uri.parse("content://com.baidu.music.pad.provider/local/musicpath");
		}
	}

	/**
	 * 专辑类型
	 * 
	 */
	public static final class AlbumColumns implements BaseColumns {
		// 专辑名称
		public static final String ALBUM = "album";
		// 专辑图片
		public static final String ALBUM_IMAGE = "album_image";
		// 专辑歌手
		public static final String ARTIST = "artist";
		// 歌曲数
		public static final String NUMBER_OF_TRACKS = "number_of_tracks";
		// 专辑名称对应拼音
		public static final String ALBUM_KEY = "album_key";

		public static Uri getContentUri() {
			// Album rows keep the same ALBUM, ARTIST and ALBUM_KEY names as MusicInfoColumns, so
			// one projection string works against either URI.
			return Uri.parse("content://com.baidu.music.pad.provider/local/album");
		}
	}
	
	/**
	 * 歌手类型
	 * 
	 */
	public static final class ArtistColumns implements BaseColumns {
		// 歌手名称
		public static final String ARTIST = "artist";
		// 歌手图片
		public static final String ARTIST_IMAGE = "artist_image";
		// 歌曲数
		public static final String NUMBER_OF_TRACKS = "number_of_tracks";
		// 歌手名称对应拼音
		public static final String ARTIST_KEY = "artist_key";

		public static Uri getContentUri() {
			// Artist rows; ARTIST and ARTIST_KEY match the names used in MusicInfoColumns.
			return Uri.parse("content://com.baidu.music.pad.provider/local/artist");
		}
	}

	/**
	 * 单曲类型
	 * 
	 */
	public static final class MusicInfoColumns implements BaseColumns {
		/**
		 * Title as stored; when the tag has none, a scanned file gets its file name without the
		 * extension, or UNKNOWN_STRING.
		 */
		public static final String TITLE = "title";
		/**
		 * Pinyin form of the title, built with StringUtils.getPinyinString, for sorting and
		 * search.
		 */
		public static final String TITLE_KEY = "title_key";
		/**
		 * Row id of the same file in the platform MediaStore, copied from DecodeFile.mediaStoreId.
		 */
		public static final String MEDIASTORE_ID = "mediastore_id";
		/**
		 * Single letter taken from the first character of TITLE_KEY through
		 * StringUtils.formatFirstLetter.
		 */
		public static final String TITLE_LETTER = "title_letter";
		/**
		 * The underscore-prefixed names _display_name, _size and _data are the ones the platform
		 * MediaStore uses for the same fields.
		 */
		public static final String DISPLAY_NAME = "_display_name";
		public static final String MIME_TYPE = "mime_type";
		public static final String SIZE = "_size";
		/**
		 * A local scan fills DATE_MODIFIED from the file's modify time; DATE_ADDED is not set in
		 * that insert.
		 */
		public static final String DATE_ADDED = "date_added";
		public static final String DATE_MODIFIED = "date_modified";
		/**
		 * Full file path of the track on the device.
		 */
		public static final String DATA = "_data";
		public static final String TRACK = "track";
		public static final String DURATION = "duration";
		public static final String BOOKMARK = "bookmark";
		// 保存路径
		public static final String SAVE_PATH = "save_path";
		// 艺术家
		public static final String ARTIST = "artist";
		// 艺术家图片
		public static final String ARTIST_IMAGE = "artist_image";
		// 艺术家名称对应拼音
		public static final String ARTIST_KEY = "artist_key";
		// 专辑名称
		public static final String ALBUM = "album";
		// 专辑图片
		public static final String ALBUM_IMAGE = "album_image";
		// 专辑名称对应拼音
		public static final String ALBUM_KEY = "album_key";
		// 专辑小图
		public static final String ALBUM_ART = "album_art";
		// 专辑艺术家
		public static final String ALBUM_ARTIST = "album_artist";
		// 歌词
		public static final String LYRIC_PATH = "lyric_path";
		// 歌曲id
		public static final String SONG_ID = "song_id";

		/**
		 * Codes for the DATA_FROM column; a local scan always stores FROM_LOCAL, which is 0.
		 */
		public static final int FROM_LOCAL = 0;
		public static final int FROM_DOWNLOAD_LIST = 1;
		public static final int FROM_DOWNLOAD_SEARCH = 2;
		public static final int FROM_DOWNLOAD_PLAY = 3;
		public static final int FROM_PLAY_LIST = 4;
		public static final int FROM_PLAY_SEARCH = 5;
		public static final int FROM_OFFLINE_CACHED = 6;
		/**
		 * Holds one of the FROM_* integers above.
		 */
		public static final String DATA_FROM = "data_from";
		
		public static final String IS_FAVED= "is_faved";//是否被收藏
		public static final String HAVE_HIGH= "have_high";//是否有高品质的歌曲
		public static final String IS_LOSSLESS= "is_lossless";//是否是无损格式
		public static final String YEAR= "year";//年代
		public static final String IS_OFFLINE_CACHE= "is_offline_cache";//是否是离线缓存
		
		// 均衡滑杆
		public static final String EQULIZER_LEVEL = "equalizer_level";
		/**
		 * Stored next to EQULIZER_LEVEL; the same column name recurs in the download, offline
		 * caching and recent play tables.
		 */
		public static final String REPLAY_GAIN_LEVEL = "replay_gain_level";
		
		public static final String IS_PLAYED= "is_played";//是否被播放过
		public static final String LAST_PLAYTIME= "last_playtime";//最后播放时间
		public static final String PLAY_TIMES= "play_times";//播放次数
		public static final String COMPOSER = "composer";//作者
		public static final String ALL_RATES = "all_rates";//所有码率
		

		public static Uri getContentUri() {
			// Local single-track rows; the target of every insert and delete that
			// MusicInfoOperator builds.
			return Uri.parse("content://com.baidu.music.pad.provider/local/musicInfo");
		}
	}	

	/**
	 * 缓存项
	 * 
	 */
	public static final class CacheItemColumns implements BaseColumns {

		/**
		 * Column names for the cache table. SEPARATOR is the semicolon string declared alongside
		 * them, and the *_PATH fields further down are directories rather than columns.
		 */
		public static final String TEMP_PATH = "temp";
		public static final String CACHE_NAMES = "cache_names";
		public static final String CACHE_SIZES = "cache_sizes";
		public static final String DELETE_NAMES = "delete_names";

		/**
		 * Read and written through getContentUriForTotal rather than the per-item URI.
		 */
		public static final String TOTAL_CACHE_SIZE = "total_cache_size";// 缓存文件的总大小

		public static final String SEPARATOR = ";";
		public static final String FILE_NAME = "file_name";
		public static final String SONG = "song";
		public static final String SINGER = "singer";
		public static final String ALBUM = "album";
		public static final String DOWNLOAD_SIZE = "download_size";
		public static final String CONTENT_SIZE = "content_size";
		public static final String ENDDOWN_TIME = "enddown_time";
		public static final String STARTUP_TIME = "startup_time";
		public static final String POSTFIX = "postfix";
		public static final String COMPLETED = "completed";
		public static final String SCANNED = "scanned";
		public static final String URL = "url";
		public static final String URL_MD = "url_md";
		public static final String SAVE_NAME = "save_name";
		/**
		 * Unlike the "save_path" columns in the other classes, this is a directory string ending
		 * in the system separator. It is fixed when the class initializes, so it keeps the value
		 * EnvironmentUtilities returned at that moment.
		 */
		public static final String SAVE_PATH = EnvironmentUtilities
				.getTingMusicPath()
				+ EnvironmentUtilities.SYSTEM_SEPARATOR;
		/**
		 * Cache directory, also with a trailing separator, so a file name can be appended
		 * directly.
		 */
		public static final String CACHE_PATH = EnvironmentUtilities
				.getTingMusicCachePath()
				+ EnvironmentUtilities.SYSTEM_SEPARATOR;
		
		/**
		 * Directory for temporary online cache files, built the same way as the two paths above.
		 */
		public static final String ONLINE_TEMP_CACHE_PATH = EnvironmentUtilities
				.getTingMusicOnlineCachePath()
				+ EnvironmentUtilities.SYSTEM_SEPARATOR;

		public static Uri getContentUriForTotal() {
			// Single total-size row; TOTAL_CACHE_SIZE is its column.
			return Uri.parse("content://com.baidu.music.pad.provider/total_cache");
		}

		public static Uri getCacheItemsUri() {
			// Individual cache item rows.
			return Uri.parse("content://com.baidu.music.pad.provider/cache_items");
		}
	}

	// 下载歌曲信息
	public static final class DownloadItemColumns implements BaseColumns {
		// 保存名称
		public static final String SAVE_NAME = "save_name";
		// 保存路径
		public static final String SAVE_PATH = "save_path";
		/**
		 * File path column, using the same _data name as the music info table.
		 */
		public static final String _DATA = "_data";

		// 当前进度
		public static final String CURRENT_BYTES = "current_bytes";
		/**
		 * Used with CURRENT_BYTES to track how far a download has got.
		 */
		public static final String TOTAL_BYTES = "total_bytes";
		// 网络地址
		public static final String URL = "url";
		/**
		 * Stored beside URL; the pair appears in the cache, download and offline caching tables.
		 */
		public static final String URL_MD = "url_md";
		// 文件名
		public static final String FILE_NAME = "file_name";
		// 控制(Notification实现)
		public static final String CONTROL = "control";

		/**
		 * Values for CONTROL: 0 means run, 1 means paused by the user, and 2 means paused
		 * automatically after an error.
		 */
		public static final int CONTROL_RUN = 0;
		public static final int CONTROL_PAUSED = 1;
		public static final int CONTROL_ERROR_AUTO_PAUSED = 2;

		// 可视化
		public static final String VISIBILITY = "visibility";
		// 可见
		public static final int VISIBILITY_VISIBLE = 0;
		// 可见且通知完成
		public static final int VISIBILITY_VISIBLE_NOTIFY_COMPLETED = 1;
		// 不可见
		public static final int VISIBILITY_HIDDEN = 2;
		
		// 媒体库扫描是否完成
		public static final String MEDIA_SCANNED = "scanned";

		// 下载类型
		public static final String IS_FAV_DOWNLOAD = "is_favdownload";
		/**
		 * Values for IS_FAV_DOWNLOAD: 0 is an ordinary download and 1 is a favourite download.
		 */
		public static final int NOR_DOWNLOAD = 0;
		public static final int FAV_DOWNLOAD = 1;

		// song其他信息
		/* 歌曲id */
		public static final String SONG_ID = "song_id";
		/* 歌词 */
		public static final String LYRIC_URL = "lyric_url";
		/* 歌手名 */
		public static final String ARTIST = "artist";
		/* 专辑名 */
		public static final String ALBUM = "album";
		/* 轨道名 */
		public static final String TRACK_TITLE = "track_title";
		/* 比特率 */
		public static final String BITRATE = "bitrate";
		/* 品质 */
		public static final String QUALITY = "quality";
		/* postfix */
		public static final String POSTFIX = "postfix";
		/* 最后修改时间 */
		public static final String LAST_MOD = "last_mod";
		/* 专辑大图 */
		public static final String ALBUM_IMG = "album_img";
		/* 歌手大图 */
		public static final String SINGER_IMG = "singer_img";
		/* 添加时间 */
		public static final String ADDED_TIME = "added_time";
		/* 数据来源 */
		public static final String SONG_FROM = "song_from";
		/* 数据来源2 */
		public static final String SONG_FROM2 = "song_from2";

		// 均衡滑杆
		public static final String EQULIZER_LEVEL = "equalizer_level";
		/**
		 * Carried with the download so the track keeps its equalizer and replay gain settings.
		 */
		public static final String REPLAY_GAIN_LEVEL = "replay_gain_level";

		/**
		 * The name of the column containing the current status of the download.
		 * Applications can read this to follow the progress of each download.
		 * See the STATUS_* constants for a description of the possible values.
		 * 
		 */
		public static final String STATUS = "status";

		/**
		 * This download hasn't started yet
		 */
		public static final int STATUS_PENDING = 190;

		/**
		 * Download has started
		 */
		public static final int STATUS_RUNNING = 192;

		/**
		 * This download has been paused *by the owning app*.
		 */
		public static final int STATUS_RUNNING_PAUSED = 193;
		/**
		 * Pending-paused is 191, one above pending (190), in the same way that running-paused
		 * (193) is one above running (192).
		 */
		public static final int STATUS_PENDING_PAUSED = 191;

		/**
		 * Base for the finished states: success is 100 + 100 = 200 and canceled is 100 + 101 =
		 * 201.
		 */
		public static final int STATUS_BASE_1 = 100;
		/**
		 * This download has successfully completed.
		 */
		public static final int STATUS_SUCCESS = STATUS_BASE_1 + 100;

		/**
		 * This download has been canceled.
		 */
		public static final int STATUS_CANCELED = STATUS_BASE_1 + 101;

		/**
		 * Base of the reading and error status values.
		 */
		public static final int STATUS_BASE_2 = 300;
		/**
		 * Reading is 300 + 1 = 301, and STATUS_ERROR is 300 + 100 = 400.
		 */
		public static final int STATUS_READING = STATUS_BASE_2 + 1;
		/**
		 * The error codes below are offsets from 400. For example, unknown error is 491, file
		 * error 492, device not found 499, and network not available 400 + 600 = 1000.
		 */
		public static final int STATUS_ERROR = STATUS_BASE_2 + 100;

		// 错误块 未知，下载出错
		public static final int STATUS_UNKNOWN_ERROR = STATUS_ERROR + 91;
		// 文件错误
		public static final int STATUS_FILE_ERROR = STATUS_ERROR + 92;
		// http异常（包括判断文件是否存在失败)
		public static final int STATUS_HTTP_EXCEPTION = STATUS_ERROR + 96;
		// http请求碰到破坏返回的请求(与文件存在失败分开)
		public static final int STATUS_HTTP_DATA_ERROR = STATUS_ERROR + 95;

		// http请求403错误
		public static final int STATUS_HTTP_FORBID_ERROR = STATUS_ERROR + 95;

		// 下载到外存的时候失败，因为外存不存在
		public static final int STATUS_DEVICE_NOT_FOUND_ERROR = STATUS_ERROR + 99;
		// 空间不够
		public static final int STATUS_INSUFFICIENT_SPACE_ERROR = STATUS_ERROR + 98;

		// 网络链接无法使用
		public static final int STATUS_NETWORK_NOAVAILABLE = STATUS_ERROR + 600;
		/**
		 * 400 + 601 = 1001, one above the network-not-available code.
		 */
		public static final int STATUS_NETWORK_MOBILE_AND_ONLY_WIFI = STATUS_ERROR + 601;

		// trivial rename of HTTP codes with symbolic names
		public static final int STATUS_BAD_REQUEST = 401;
		/**
		 * Plain literals, not offsets from STATUS_ERROR like the codes above.
		 */
		public static final int STATUS_NOT_ACCEPTABLE = 406;
		public static final int STATUS_LENGTH_REQUIRED = 411;
		public static final int STATUS_PRECONDITION_FAILED = 412;

		// http返回异常码
		public static final int STATUS_UNHANDLED_HTTP_CODE = STATUS_ERROR + 94;
		// 非法的重定向接口
		public static final int STATUS_UNHANDLED_REDIRECT = STATUS_ERROR + 93;
		// 重定向的次数太多
		public static final int STATUS_TOO_MANY_REDIRECTS = STATUS_ERROR + 97;
		// 没有找到详细地址
		public static final int STATUS_DETAIL_NOT_FOUND = 502;
		// 屏蔽此ip地址所在地区
		public static final int STATUS_FOREIGN_IP = 501;
		// 没有找到下载地址
		public static final int STATUS_URL_NOT_FOUND = 500;

		// 禁止下载
		public static final int STATUS_FORBID_USER = STATUS_ERROR + 103;

		public static Uri getContentUri() {
			// Download rows, read through STATUS, CONTROL and VISIBILITY.
			return Uri.parse("content://com.baidu.music.pad.provider/download");
		}
	}
	
	// Offline Caching Download
	public static final class OfflineCachingItemColumns implements BaseColumns {
		// table name
		public static final String NAME = "offlinecachingdownload";
		// 保存名称
		public static final String SAVE_NAME = "save_name";
		// 保存路径
		public static final String SAVE_PATH = "save_path";
		/**
		 * Names the file path column for the offline caching table. NAME above gives the same
		 * string as the last segment of this class's URI.
		 */
		public static final String _DATA = "_data";

		// 总大小
		public static final String TOTAL_BYTES = "total_bytes";
		// 网络地址
		public static final String URL = "url";
		/**
		 * Stored beside URL, as in the download table.
		 */
		public static final String URL_MD = "url_md";
		
		// 文件名
		public static final String FILE_NAME = "file_name";

		// 是否在离线缓存列表之内
		public static final int IS_IN = 1;
		/**
		 * Values for OFFLINE_CACHE_TYPE: 1 when the song is in the offline cache list and 0 when
		 * it is not.
		 */
		public static final int IS_NOT_IN = 0;
		/**
		 * Holds IS_IN or IS_NOT_IN.
		 */
		public static final String OFFLINE_CACHE_TYPE = "offline_cache_type";		

		/* 歌曲id */
		public static final String SONG_ID = "song_id";
		/* 歌词 */
		public static final String LYRIC_URL = "lyric_url";
		/* 歌手名 */
		public static final String ARTIST = "artist";
		/* 专辑名 */
		public static final String ALBUM = "album";
		/* 轨道名*/
		public static final String TRACK_TITLE = "track_title";
		/* postfix */
		public static final String POSTFIX = "postfix";
		/* 最后修改时间 */
		public static final String LAST_MOD = "last_mod";
		/* 专辑大图 */
		public static final String ALBUM_IMG = "album_img";
		/* 歌手大图 */
		public static final String SINGER_IMG = "singer_img";
		/* 添加时间 */
		public static final String ADDED_TIME = "added_time";
		/* 数据来源 */
		public static final String SONG_FROM = "song_from";
		/* 列表id */
		public static final String LIST_ID = "list_id";
		
		// 均衡滑杆
		public static final String EQULIZER_LEVEL = "equalizer_level";
		/**
		 * Same column names as the equalizer and replay gain fields in DownloadItemColumns.
		 */
		public static final String REPLAY_GAIN_LEVEL = "replay_gain_level";

		/**
		 * These status values repeat those in DownloadItemColumns but are declared on their own,
		 * so changing one class does not change the other.
		 */
		public static final String STATUS = "status";
		public static final int STATUS_PENDING = 190;
		public static final int STATUS_RUNNING = 192;
		public static final int STATUS_RUNNING_PAUSED = 193;
		public static final int STATUS_PENDING_PAUSED = 191;
		/**
		 * With base 100, success is 200 and canceled is 201, as for downloads.
		 */
		public static final int STATUS_BASE_1 = 100;

		public static final int STATUS_SUCCESS = STATUS_BASE_1 + 100;
		public static final int STATUS_CANCELED = STATUS_BASE_1 + 101;
		public static final int STATUS_BASE_2 = 300;
		/**
		 * 300 + 1 = 301.
		 */
		public static final int STATUS_READING = STATUS_BASE_2 + 1;		

		public static Uri getContentUri() {
			// Offline caching rows. The path segment equals NAME.
			return Uri.parse("content://com.baidu.music.pad.provider/offlinecachingdownload");
		}
	}	
	

	// 播放列表
	public static final class PlaylistColumns implements BaseColumns {
		// 播放列表的名称
		public static final String NAME = "name";

		// 播放列表相关数据的文件路径
		public static final String DATA = "_data";

		// 生成播放列表时间
		public static final String DATE_ADDED = "date_added";

		// 修改播放列表时间
		public static final String DATE_MODIFIED = "date_modified";

		public static Uri getContentUri() {
			// Top-level playlist rows; member rows are reached through PlaylistMemberColumns with
			// a playlist id.
			return Uri.parse("content://com.baidu.music.pad.provider/playlists");
		}
	}

	/**
	 * Rows that link a playlist to a music row and give its position.
	 */
	public static final class PlaylistMemberColumns implements BaseColumns {
		public static final String PLAYLIST_ID = "playlist_id";

		public static final String MUSIC_ID = "music_id";

		public static final String PLAY_ORDER = "play_order";

		/**
		 * Members are listed in PLAY_ORDER unless the caller passes another order.
		 */
		public static final String DEFAULT_SORT_ORDER = PLAY_ORDER;

		public static final Uri getContentUri(long playlistId) {
			return Uri.parse("content://com.baidu.music.pad.provider/playlists/" + playlistId
					+ "/members");
		}
		
		/**
		 * Adds the music id as one more path segment; playlist 7 and music 12 give
		 * .../playlists/7/members/12. Here the music id is an int, while moveItem takes long
		 * values.
		 */
		public static final Uri getItemContentUri(long playlistId,int music_id) {
			return Uri.parse("content://com.baidu.music.pad.provider/playlists/" + playlistId
					+ "/members/"+music_id);
		}

		/**
		 * Builds .../playlists/{playlistId}/members/{from}?move=true and sends one update that
		 * sets PLAY_ORDER to `to`. For example, playlist 7 with from 3 and to 0 updates
		 * .../playlists/7/members/3?move=true with play_order 0. Returns true when the resolver
		 * reports at least one changed row.
		 */
		public static final boolean moveItem(ContentResolver res, long playlistId, long from, long to) {
			Uri uri = getContentUri(playlistId).buildUpon().appendEncodedPath(String.valueOf(from))
					.appendQueryParameter("move", "true").build();
			ContentValues values = new ContentValues();
			values.put(PLAY_ORDER, to);
			return res.update(uri, values, null, null) != 0;
		}
	}

	/**
	 * Stored GIS records, each with the time it was added.
	 */
	public static final class GisDataColumns implements BaseColumns {
		public static final String ADDED_TIME = "added_time";
		public static final String GIS_DATA = "gis_data";

		public static Uri getGisDataUri() {
			// GIS data rows.
			return Uri.parse("content://com.baidu.music.pad.provider/gis_datas");
		}
	}

	/**
	 * Log entries, each with an added time, an action and a payload column.
	 */
	public static final class LogDataColumns implements BaseColumns {
		public static final String ADDED_TIME = "added_time";
		public static final String ACTION = "action";
		public static final String LOG_DATA = "log_data";

		public static Uri getLogDataUri() {
			// Log data rows.
			return Uri.parse("content://com.baidu.music.pad.provider/log_datas");
		}
	}

	/**
	 * 电台历史播放表
	 * 
	 */
	public static final class RadioRecentlyListenItemColumns implements BaseColumns {

		/* 歌曲名称 */
		public static final String TRACKNAME = "trackname";

		/* 歌曲ID */
		public static final String MUSICINFOID = "musicinfoid";

		/* 频道名称 */
		public static final String CHANNELNAME = "channelname";

		/* 图片 */
		public static final String IMAGEURL = "imageurl";

		/* 收听时间 */
		public static final String DATE_LISENED = "date_listened";

		/* MID1 */
		public static final String MID1 = "mid1";

		/* MID2 */
		public static final String MID2 = "mid2";

		/**
		 * Recently listened radio items; the path segment is spelled exactly as the provider
		 * expects it.
		 */
		public static Uri getRadioRecentlyItemsUri() {
			return Uri.parse("content://com.baidu.music.pad.provider/radio_resently_items");
		}

		public static Uri getRadioRecentlyItemsIdUri() {
			// Same path as above with a trailing "deleteid" segment.
			return Uri.parse("content://com.baidu.music.pad.provider/radio_resently_items/deleteid");
		}
	}

	/**
	 * 电台
	 * 
	 */
	public static final class RadioSingerItemColumns implements BaseColumns {

		/* 歌手ID */
		public static final String SINGERID = "singerid";
		/* 歌手 */
		public static final String SINGERNAME = "singername";
		/* 图片URL */
		public static final String IMAGEURL = "imageurl";

		public static Uri getRadioSingerItemsUri() {
			// Singer entries used for radio, each with id, name and image URL.
			return Uri.parse("content://com.baidu.music.pad.provider/radio_singer_items");
		}
	}

	/**
	 * 历史播放表
	 * 
	 */
	public static final class MyRecentOnlinePlayItemColumns implements BaseColumns {

		// table name
		public static final String NAME = "my_recent_online_play_items";
		// 歌曲id
		public static final String SONG_ID = "song_id";
		// 所属专辑
		public static final String ALBUM = "album";
		// 歌手名
		public static final String ARTIST = "artist";
		// 轨道名
		public static final String TRACK_TITLE = "track_title";
		// 添加时间
		public static final String ADDED_TIME = "added_time";
		// 最近一次修改时间
		public static final String LAST_MOD = "last_mod";
		// 是否有高品质的歌曲
		public static final String HAVEHIGH = "havehigh";
		// 对应的MP3
		public static final String _DATA = "_data";
		/**
		 * File size and extension of the cached _DATA file.
		 */
		public static final String TOTAL_BYTES = "total_bytes";
		public static final String POSTFIX = "postfix";
		/* 数据来源 */
		public static final String SONG_FROM = "song_from";

		/**
		 * Column name for the song's charge type.
		 */
		public static final String CHARGE_TYPE = "charge_type";
		// 均衡滑杆
		public static final String EQULIZER_LEVEL = "equalizer_level";
		public static final String REPLAY_GAIN_LEVEL = "replay_gain_level";

		public static Uri getContentUri() {
			// Recently played online songs. The last path segment equals NAME.
			return Uri.parse("content://com.baidu.music.pad.provider/my_recent_online_play_items");
		}
	}
}
