/*
 * Converts a FocusList into gallery items. Each FocusItem is wrapped in an anonymous
 * IComboGalleryItem whose getters read the FocusItem's fields on every call. An unavailable list
 * gives an empty result, never null.
 */
package com.baidu.music.pad.widget;

import com.baidu.music.common.model.BaseObject;
import com.baidu.music.common.model.FocusItem;
import com.baidu.music.common.model.FocusList;

import java.util.ArrayList;

public class ComboGalleryHelper {
	public static ArrayList<IComboGalleryItem> convert(FocusList list) {
		ArrayList<IComboGalleryItem> resultList = new ArrayList<IComboGalleryItem>();
		if (BaseObject.isAvailable(list)) {
			IComboGalleryItem item = null;
			FocusItem focusItem = null;
			// A null FocusItem still adds a null entry, so each result position matches the same
			// position in the source list.
			for (int i = 0; i < list.size(); i++) {
				focusItem = (FocusItem) list.getItems().get(i);
				item = createItem(focusItem);
				resultList.add(item);
			}
		}
		return resultList;
	}

	private static IComboGalleryItem createItem(final FocusItem focusItem) {
		if (focusItem == null) {
			return null;
		}

		return new IComboGalleryItem() {

			@Override
			public String getTitle() {
				return focusItem.mDescription;
			}

			@Override
			public String getThumbUri() {
				return focusItem.mThumbUrl;
			}

			// getId and getCode both return mCode, so redirect's data key and extra hold the same
			// value.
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

			@Override
			public String getCode() {
				return focusItem.mCode;
			}

		};
	}
}
