/*
 * Runs song searches and suggestion lookups against the web search service. search wraps one
 * request in a Job submitted to this controller. The Job's run builds the URL from the configured
 * base plus the encoded query, page number and page size, fetches the result and drops unusable
 * items. Its onPostRun then removes the job and hands the result, which may be null, to the
 * registered SearchListener. getSearchSuggestion is a static direct call that returns the parsed
 * suggestions or null.
 */
package com.baidu.music.pad.uifragments.level1.search;

import com.baidu.music.common.config.WebConfig;
import com.baidu.music.common.log.LogUtil;
import com.baidu.music.common.model.Music;
import com.baidu.music.common.model.SearchResult;
import com.baidu.music.common.model.SearchSuggestion;
import com.baidu.music.common.network.HttpHelper;
import com.baidu.music.common.online.OnlineDataHelper;
import com.baidu.music.common.thread.pool.Job;
import com.baidu.music.common.utils.TextUtil;
import com.baidu.music.pad.base.view.BaseController;

import java.util.ArrayList;

public class SearchController extends BaseController{
    public void search(final String keywords, final int pageNo, final int pageSize) {
        Job job = new Job() {
            SearchResult result;

            @Override
            protected void run() {
                // Every parameter is appended with "&", so the base URL must already hold a query
                // part. For example, page 2 and size 50 add &query=<encoded
                // keywords>&page_no=2&page_size=50.
                String url = WebConfig.getSearchUrl();
                StringBuilder keyUrl = new StringBuilder();
                keyUrl.append(url);
                String query = HttpHelper.encodeURL(keywords);
                keyUrl.append("&query=").append(query);
                keyUrl.append("&page_no=").append(pageNo);
                keyUrl.append("&page_size=").append(pageSize);
                LogUtil.d("SearchController", "keyUrl.toString() = " + keyUrl.toString());
                result = OnlineDataHelper.search(keyUrl.toString(), false);
                checkNullResult(result);
            }

            // Removes items whose title is empty or whose id is "0". i steps back after each
            // removal so the element that slides into that slot is checked: in [a, bad, c], bad is
            // removed at i=1 and the loop returns to i=1 to check c. A null result or item list is
            // left as is.
            private void checkNullResult(SearchResult result) {
                if (result == null || result.getItems() == null) {
                    return;
                }
                ArrayList<Music> list = result.getItems();
                for (int i=0; i<list.size(); i++) {
                    Music item = list.get(i);
                    if (TextUtil.isEmpty(item.mTitle) || "0".equals(item.getId())) {
                        list.remove(item);
                        i--;
                    }
                }
            }

            @Override
            protected void onPostRun() {
                // The registered listener is cast to SearchListener, so whatever registers with
                // this controller must implement that interface.
                SearchController.this.remove(this);
                IControllerListener listener = SearchController.this.getControllerListener();
                if (listener != null) {
                    ((SearchListener) listener).onSearch(result);
                }
            }
        };
        submit(job);
    }

    public static SearchSuggestion getSearchSuggestion(String keywords) {
        // Returns null without any network call when TextUtil.isEmpty reports no keywords.
        if (!TextUtil.isEmpty(keywords)) {
            String BASE_URL = WebConfig.getSearchSuggestionUrl();
            StringBuilder keyUrl = new StringBuilder();
            keyUrl.append(BASE_URL);
            String query = HttpHelper.encodeURL(keywords);
            keyUrl.append("&query=").append(query);
            return OnlineDataHelper.getSearchSuggestion(keyUrl.toString());
        }
        return null;
    }

    interface SearchListener extends IControllerListener{
        void onSearch(SearchResult result);
    }
}
