/*
 * Declares a table type whose column class only inherits BaseColumns' _ID and _COUNT.
 */
package com.baidu.music.common.database.table;

import android.provider.BaseColumns;

public class MusicInfoTable extends Table {
    public static class MediaColumns implements BaseColumns {
    }
}
