/*
 * Builds search and suggestion request URLs by appending the URL-encoded query, and for search the
 * paging values, to base URLs from WebConfig. search wraps the request in a Job and hands it to
 * BaseController's submit. The Job's run fetches the result and drops unusable items, and
 * onPostRun passes the result to the registered listener, which must be a SearchListener.
 * getSearchSuggestion does its request directly in the caller and returns null for an empty query.
 */
package com.baidu.music.pad.online.search;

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

public class SearchController extends BaseController {
    
    public void search(final String keywords, final int pageNo, final int pageSize) {
        Job job = new Job() {
            // Shared between run, which fills it, and onPostRun, which delivers it; it stays null
            // if the fetch gives nothing.
            SearchResult result;
            @Override
            protected void run() {
                String url = WebConfig.getSearchUrl();
                StringBuilder keyUrl = new StringBuilder();
                keyUrl.append(url);
                String query = HttpHelper.encodeURL(keywords);
                // For page 2 with size 50 the appended tail is
                // "&query=<encoded>&page_no=2&page_size=50"; each parameter starts with '&', so it
                // is added after the base URL's own parameters.
                keyUrl.append("&query=").append(query);
                keyUrl.append("&page_no=").append(pageNo);
                keyUrl.append("&page_size=").append(pageSize);
                LogUtil.d("SearchController", "keyUrl.toString() = "+keyUrl.toString());
                result = OnlineDataHelper.search(keyUrl.toString(), false);
                checkNullResult(result);
            }
            
            // Drops items without a title or with id "0"
            private void checkNullResult(SearchResult result) {
                if (result == null || result.getItems() == null) {
                    return;
                }
                ArrayList<Music> list = result.getItems();
                // Removes items in place and steps i back after each removal; if items 0 and 1 are
                // both invalid, i goes to -1 and then 0, so the former item 1 is still checked.
                for (int i=0; i<list.size(); i++) {
                    Music item = list.get(i);
                    if (TextUtil.isEmpty(item.mTitle) || "0".equals(item.getId())) {
                        list.remove(item);
                        i--;
                    }
                }
            }

            /**
            * {@inheritDoc}
            */
            @Override
            protected void onPostRun() {
                // Detaches the finished job before notifying the listener.
                remove(this);
                IControllerListener listener = getControllerListener();
                if (listener != null) {
                    ((SearchListener) listener).onSearch(result);
                }
            }
        };
        submit(job);
    }
    
    interface SearchListener extends IControllerListener {
        void onSearch(SearchResult result);
    }
    
    public static SearchSuggestion getSearchSuggestion(final String query) {
        // A null or empty query returns null without a request.
        if (TextUtil.isEmpty(query)) {
            return null;
        }
        
        String BASE_URL = WebConfig.getSearchSuggestionUrl();
        StringBuilder keyUrl = new StringBuilder();
        keyUrl.append(BASE_URL);
        String s = HttpHelper.encodeURL(query);
        keyUrl.append("&query=").append(s);
        SearchSuggestion suggestion = OnlineDataHelper.getSearchSuggestion(keyUrl
                .toString());
        return suggestion;
    }


}
