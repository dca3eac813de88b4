/*
 * Holds the constants for an image cache table: its name, three quality levels, four image type
 * codes and the column names, plus a helper that builds a content URI from a type code and a data
 * string.
 */
package com.baidu.music.common.database.table;

import android.net.Uri;
import android.provider.BaseColumns;

public class ImageCacheTable extends Table {

    public static final String TABLE_NAME = "imagecache";

    public static final int QUALITY_HIGH = 0;
    public static final int QUALITY_MIDDLE = 1;
    public static final int QUALITY_LOW = 2;

    public static final int TYPE_ARTIST = 1;
    public static final int TYPE_ALBUM = 2;
    public static final int TYPE_FOCUS = 3;
    public static final int TYPE_PLAYLIST = 4;

    public static final class ImageCacheColumns implements BaseColumns {

        public static final String TYPE = "type";
        public static final String WIDTH = "width";
        public static final String HEIGHT = "height";
        public static final String QUALITY = "quality";
        public static final String DATA = "data";
        public static final String PATH = "path";
    }

    public static Uri getContentUri(int type, String data) {
        // The type and data are joined as path segments without encoding. For example, type 2 and
        // data "abc" give .../image_cache/2/abc, while a data value holding '/' adds more
        // segments.
        return Uri.parse("content://com.baidu.music.pad.provider/image_cache/" + type + "/" + data);
    }
}
