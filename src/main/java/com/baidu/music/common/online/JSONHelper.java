/*
 * Turns a JSONArray of objects into a list of models, parsing each element into the template or a
 * clone of it.
 */
package com.baidu.music.common.online;

import com.baidu.music.common.model.BaseObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONHelper<T extends BaseObject>
{
  public ArrayList<T> parseJSONArray(JSONArray array, T t)
  {
    ArrayList<T> list = new ArrayList<>();
    if ((array == null) || (array.length() == 0))
      return list;
    int length = array.length();
    // Element 0 is parsed into t itself, so the caller's template changes and becomes the first
    // list item. Later clones are taken from t after that parse.
    T item = t;
    for (int index = 0; index < length; ++index)
    {
      JSONObject obj = array.optJSONObject(index);
      if (obj != null)
        item.parse(obj.toString());
      if (item != null)
        list.add(item);
      // each element gets its own copy of the template object
      item = (T)t.clone();
    }
    return list;
  }
}
