/*
 * Checks a song and hands its id to the shared download controller; a null song or an empty id
 * shows a short error toast instead.
 */
package com.baidu.music.common.download;

import com.baidu.music.common.BaseApplication;
import com.baidu.music.common.R;
import com.baidu.music.common.model.Music;
import com.baidu.music.common.utils.TextUtil;
import com.baidu.music.common.utils.ToastUtil;

public class AudioDownloadHelper {

    public static void download(final Music song) {
        if(song == null || TextUtil.isEmpty(song.getId())){
            ToastUtil.showShortToast(R.string.common_data_abnormal);
            return;
        }
        // Integer.valueOf throws NumberFormatException when the id is not a decimal int, such as
        // "12a" or a value above 2147483647.
        DownloadController.getInstance(BaseApplication.getAppContext()).addDownload(Integer.valueOf(song.getId()));

    }

}
