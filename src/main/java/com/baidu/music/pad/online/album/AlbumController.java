/*
 * Fetches one album's details by id as a pooled job and hands the result to the registered
 * listener. loadAlbum builds the request from the configured album URL plus the id. The job stores
 * what it fetched, and in onPostRun it removes itself from the controller before calling
 * onGetAlbum.
 */
package com.baidu.music.pad.online.album;

import com.baidu.music.common.config.WebConfig;
import com.baidu.music.common.log.LogUtil;
import com.baidu.music.common.model.Album;
import com.baidu.music.common.online.OnlineDataHelper;
import com.baidu.music.common.thread.pool.Job;
import com.baidu.music.pad.base.view.BaseController;

public class AlbumController extends BaseController {
	private static final String TAG = AlbumController.class.getSimpleName();

	/**
	 * 获取专辑详情
	 */
	public void loadAlbum(final String id) {
		LogUtil.d(TAG, "loadAlbum： " + id);
		Job job = new Job() {
			// Carries the fetch result from run() to onPostRun(); the listener decides whether it
			// is usable.
			Album album;

			@Override
			protected void run() {
				String url = new StringBuilder(
						String.valueOf(WebConfig.getGetAlbumUrl())).append("&album_id=")
						.append(id).toString();
				LogUtil.d("Job", "getAlbum url : " + url);
				album = OnlineDataHelper.getAlbum(url);
			}

			@Override
			protected void onPostRun() {
				AlbumController.this.remove(this);
				IControllerListener listener = AlbumController.this.getControllerListener();
				if (listener != null) {
					((AlbumListener) listener).onGetAlbum(album);
				}
			}
		};
		submit(job);
	}

	/**
	 * 专辑回调函数
	 * 
	 */
	interface AlbumListener extends IControllerListener {
		void onGetAlbum(Album album);
	}
}
