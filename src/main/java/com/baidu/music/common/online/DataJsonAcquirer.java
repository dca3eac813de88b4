/*
 * Loads a BaseObject model from a URL as DataAcquirer does, but Gson turns a 200 body into a new
 * instance of t's runtime class, so callers must use the returned object rather than t. get and
 * post check connectivity, reset t and hand the response to read, which chooses parseObj or an
 * error code by status. The six-argument acquire caches through DataCache under an optional caller
 * key, and its expired branch always fetches again. The three-argument acquire goes to the network
 * directly, with no cache, no connectivity check and no reset.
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
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.message.BasicNameValuePair;

public class DataJsonAcquirer<T extends BaseObject>
{
  private static final String TAG = "DataJsonAcquirer";

  private String createCacheKey(String url, HashMap<String, String> params)
  {
    return MD5Util.encode(url + HttpHelper.buildParamsString(params));
  }

  /**
   * t serves as the Gson target class and as the carrier of -902 when the body is empty or not
   * valid JSON. On success a different object is returned and t is left untouched.
   */
  private T parseObj(String json, T t)
  {
    if (TextUtil.isEmpty(json))
    {
      t.setErrorCode(-902);
      return t;
    }
    T parsed;
    try
    {
      parsed = (T)new Gson().fromJson(json, t.getClass());
    }
    catch (JsonSyntaxException e)
    {
      t.setErrorCode(-902);
      return t;
    }
    // A WeakReference keeps the raw JSON reachable from the model without stopping the collector
    // from freeing the string.
    parsed.setmJsonReference(new WeakReference<>(json));
    HttpHelper.parseSeverError(parsed);
    return parsed;
  }

  /**
   * Returns the object to use: a new parsed instance on 200, otherwise t with -904 for 400, -905
   * for 401, -901 for 408 and -907 for any other status.
   */
  private T read(HttpResponse response, T t)
    throws IOException
  {
    switch (response.getStatusLine().getStatusCode())
    {
    case 200:
      String result = EntityUtil.toString(response.getEntity());
      LogUtil.i("HttpHelper", "response : " + result);
      if (t != null)
      {
        t = parseObj(result, t);
        LogUtil.i("HttpHelper", "object : " + t);
      }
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
    return t;
  }

  public T acquire(Context context, String url, T t)
  {
    // An empty URL returns null here, while the other entry points return t.
    if (TextUtil.isEmpty(url))
      return null;
    try
    {
      if (context == null)
        context = BaseApplication.getAppContext();
      HttpResponse response = HttpHelper.execute(context, url, true);
      int statusCode = response.getStatusLine().getStatusCode();
      switch (statusCode)
      {
      case 200:
        String result = EntityUtil.toString(response.getEntity());
        LogUtil.d("HttpHelper", "response : " + result);
        if (t != null)
        {
          t = parseObj(result, t);
          LogUtil.d("HttpHelper", "object : " + t);
        }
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
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return t;
  }

  public T acquire(Context context, String url, T t, long cacheValidTime)
  {
    return acquire(context, url, null, t, null, cacheValidTime);
  }

  public T acquire(Context context, String url, T t, String cacheKey, long cacheValidTime)
  {
    return acquire(context, url, null, t, cacheKey, cacheValidTime);
  }

  /**
   * A caller-supplied cacheKey is used as is, so different URLs or parameter sets can share one
   * entry. A null key falls back to the MD5 of the URL and parameters.
   */
  public T acquire(Context context, String url, HashMap<String, String> params, T t, String cacheKey, long cacheValidTime)
  {
    if ((t == null) || (TextUtil.isEmpty(url)))
      return t;
    if (cacheValidTime <= 0L)
      return get(context, url, params, t);
    if (cacheKey == null)
      cacheKey = createCacheKey(url, params);
    CacheEntry entry = new CacheEntry(t);
    try
    {
      t = (T)DataCache.getInstance(context).get(cacheKey, entry);
      LogUtil.d("DataJsonAcquirer", "load from cache key=" + cacheKey + ", t=" + t);
    }
    catch (CacheExpiredException e)
    {
      LogUtil.i("DataJsonAcquirer", "CacheExpiredException : " + url);
      t = (T)entry.getObject();
      // The stale object only supplies the class for Gson and carries any error code. Unlike
      // DataAcquirer, this method has no cache-only option.
      t = get(context, url, params, t);
      DataCache.getInstance(context).put(cacheKey, t, cacheValidTime);
      LogUtil.d("DataJsonAcquirer", "put cache, cacheKey=" + cacheKey + ", t=" + t);
      // 50000 is set after put and replaces any code from get, such as -900 when the network was
      // down.
      if (t != null)
        t.setErrorCode(50000);
    }
    catch (CacheUncachedException e)
    {
      LogUtil.i("DataJsonAcquirer", "CacheUncachedException : " + url);
      // DataCache.put stores only a cacheable (successful) result, so a failed lookup is tried again.
      t = get(context, url, params, t);
      DataCache.getInstance(context).put(cacheKey, t, cacheValidTime);
      LogUtil.d("DataJsonAcquirer", "put cache, cacheKey=" + cacheKey + ", t=" + t);
    }
    return t;
  }

  /**
   * A null t is returned as is. An exception during the request leaves t reset but unparsed, and t
   * is then returned.
   */
  public T get(Context context, String url, HashMap<String, String> params, T t)
  {
    if (t != null)
    {
      if (!NetworkUtil.isNetworkConnected(context))
      {
        t.setErrorCode(-900);
        return t;
      }
      t.resetState();
      LogUtil.i("DataJsonAcquirer", "http query: " + url);
      try
      {
        if (context == null)
          context = BaseApplication.getAppContext();
        HttpResponse response = HttpHelper.execute(context, HttpHelper.appendParams(url, params), true);
        t = read(response, t);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    return t;
  }

  /**
   * Follows the same flow as get, but params go in the request body through HttpHelper.post
   * instead of the query string.
   */
  public T post(Context context, String url, ArrayList<BasicNameValuePair> params, T t)
  {
    if (t != null)
    {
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
        t = read(response, t);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    return t;
  }
}
