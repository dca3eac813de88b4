/*
 * Loads a BaseObject model from a URL and fills the caller's object in place. get and post check
 * connectivity, reset the object and run the HTTP request through HttpHelper; read then either
 * parses the body into the object or sets an error code from the status. acquire puts DataCache in
 * front of get, keyed by an MD5 of the URL plus its parameter string. A hit returns the cached
 * object, while an expired or missing entry is fetched again unless onlyFromCache is set, then
 * stored with the given lifetime.
 */
package com.baidu.music.common.online;

import android.content.Context;

import com.baidu.music.common.BaseApplication;
import com.baidu.music.common.cache.CacheEntry;
import com.baidu.music.common.cache.DataCache;
import com.baidu.music.common.cache.exception.CacheExpiredException;
import com.baidu.music.common.cache.exception.CacheUncachedException;
import com.baidu.music.common.log.LogUtil;
import com.baidu.music.common.model.BaseObject;
import com.baidu.music.common.network.HttpHelper;
import com.baidu.music.common.network.NetworkUtil;
import com.baidu.music.common.utils.EntityUtil;
import com.baidu.music.common.utils.MD5Util;
import com.baidu.music.common.utils.TextUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.message.BasicNameValuePair;

public class DataAcquirer<T extends BaseObject>
{
  private static final String TAG = "DataAcquirer";
  /**
   * 7200000 ms is two hours; the first acquire overload passes this value as a literal.
   */
  private static final long VALID_TIME = 7200000L;

  private String createCacheKey(String url, HashMap<String, String> params)
  {
    return MD5Util.encode(url + HttpHelper.buildParamsString(params));
  }

  public T acquire(Context context, String url, T t)
  {
    return acquire(context, url, null, t, 7200000L, false);
  }

  public T acquire(Context context, String url, T t, long cacheValidTime)
  {
    return acquire(context, url, null, t, cacheValidTime, false);
  }

  public T acquire(Context context, String url, T t, long cacheValidTime, boolean onlyFromCache)
  {
    return acquire(context, url, null, t, cacheValidTime, onlyFromCache);
  }

  /**
   * A null t or an empty URL returns t untouched, and a lifetime of zero or less skips the cache
   * and goes straight to get.
   */
  public T acquire(Context context, String url, HashMap<String, String> params, T t, long cacheValidTime, boolean onlyFromCache)
  {
    if ((t == null) || (TextUtil.isEmpty(url)))
      return t;
    if (cacheValidTime <= 0L)
      return get(context, url, params, t);
    String cacheKey = createCacheKey(url, params);
    // The entry wraps t so that, after CacheExpiredException, the object it holds can be taken
    // back with getObject and used in place of t.
    CacheEntry entry = new CacheEntry(t);
    try
    {
      t = (T)DataCache.getInstance(context).get(cacheKey, entry);
      LogUtil.d("DataAcquirer", "load from cache key : " + url);
    }
    catch (CacheExpiredException e)
    {
      LogUtil.d("DataAcquirer", "CacheExpiredException : " + url);
      t = (T)entry.getObject();
      if (!onlyFromCache)
        t = get(context, url, params, t);
      DataCache.getInstance(context).put(cacheKey, t, cacheValidTime);
      // 50000 is set after put and overwrites whatever code get left, so a refetch that found no
      // network still reports 50000 rather than -900.
      if (t != null)
        t.setErrorCode(50000);
    }
    catch (CacheUncachedException e)
    {
      LogUtil.d("DataAcquirer", "CacheUncachedException : " + url);
      // DataCache.put stores only a cacheable (successful) result: not the unfilled template t of a
      // first lookup with onlyFromCache, nor a failed lookup, which is tried again.
      if (!onlyFromCache)
        t = get(context, url, params, t);
      DataCache.getInstance(context).put(cacheKey, t, cacheValidTime);
    }
    return t;
  }

  /**
   * Returns t itself. Exceptions from the request or the parse are printed and swallowed, so t
   * keeps whatever state resetState and any partial parse left.
   */
  public T get(Context context, String url, HashMap<String, String> params, T t)
  {
    if (t == null)
      return t;
    if (!NetworkUtil.isNetworkConnected(context))
    {
      t.setErrorCode(-900);
      return t;
    }
    t.resetState();
    LogUtil.d("DataAcquirer", "load from net key : " + url);
    try
    {
      if (context == null)
        context = BaseApplication.getAppContext();
      HttpResponse response = HttpHelper.execute(context, HttpHelper.appendParams(url, params), true);
      read(response, t);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return t;
  }

  /**
   * Only status 200 parses the body into t. 400 maps to -904, 401 to -905 and 408 to -901, and
   * every other status, for example 503, maps to -907.
   */
  private void read(HttpResponse response, T t)
    throws IOException
  {
    int statusCode = response.getStatusLine().getStatusCode();
    switch (statusCode)
    {
    case 200:
      String result = EntityUtil.toString(response.getEntity());
      LogUtil.d("HttpHelper", "response : " + result);
      if (t != null)
        t.parse(result);
      break;
    case 400:
      if (t != null)
        t.setErrorCode(-904);
      break;
    case 401:
      if (t != null)
        t.setErrorCode(-905);
      break;
    case 408:
      if (t != null)
        t.setErrorCode(-901);
      break;
    default:
      if (t != null)
        t.setErrorCode(-907);
      break;
    }
  }

  public T post(Context context, String url, ArrayList<BasicNameValuePair> params, T t)
  {
    if (t == null)
      return t;
    if (!NetworkUtil.isNetworkConnected(context))
    {
      t.setErrorCode(-900);
      return t;
    }
    t.resetState();
    try
    {
      if (context == null)
        context = BaseApplication.getAppContext();
      HttpResponse response = HttpHelper.post(context, url, params, true);
      read(response, t);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return t;
  }
}
