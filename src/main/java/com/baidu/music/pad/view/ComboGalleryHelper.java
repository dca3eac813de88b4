/*
 * Turns a FocusList into gallery items, one per entry. It returns an empty list when
 * BaseObject.isAvailable rejects the input.
 */
package com.baidu.music.pad.view;

import com.baidu.music.common.model.BaseObject;
import com.baidu.music.common.model.FocusItem;
import com.baidu.music.common.model.FocusList;

import java.util.ArrayList;

/**
 * 用于将推荐页的焦点图转化为切换图使用的数据；
 *
 */
public class ComboGalleryHelper {

	public static ArrayList<IComboGalleryItem> convert(FocusList list) {
		ArrayList<IComboGalleryItem> resultList = new ArrayList<IComboGalleryItem>();
		if (BaseObject.isAvailable(list)) {
			for(int i=0; i<list.size(); i++) {
				final FocusItem focusItem = (FocusItem) list.getItems().get(i);
				resultList.add(createItem(focusItem));
			}
		}
		return resultList;
	}
	
	/**
	 * A null FocusItem yields a null entry, which convert still adds to the list. The getters read
	 * the FocusItem's fields on each call rather than copying them: title from mDescription, id
	 * from mCode.
	 */
	private static IComboGalleryItem createItem(final FocusItem focusItem) {
		return focusItem == null ? null : new IComboGalleryItem() {
			
			@Override
			public String getTitle() {
				return focusItem.mDescription;
			}
			
			@Override
			public String getThumbUri() {
				return focusItem.mThumbUrl;
			}
			
			@Override
			public String getId() {
				return focusItem.mCode;
			}
			
			@Override
			public String getImageUri() {
				return focusItem.mImageUrl;
			}

			@Override
			public int getType() {
				return focusItem.mType;
			}
		};
	}
}
