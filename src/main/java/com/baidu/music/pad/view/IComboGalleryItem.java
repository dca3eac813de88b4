/*
 * Gallery items are flipper items; this interface adds no members.
 */
package com.baidu.music.pad.view;

public interface IComboGalleryItem extends ImageFlipper.IFlipperItem {
	
}
