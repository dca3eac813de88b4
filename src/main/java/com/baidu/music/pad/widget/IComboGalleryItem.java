/*
 * Marker type for gallery items that adds nothing to the flipper item contract it extends.
 */
package com.baidu.music.pad.widget;

public interface IComboGalleryItem extends ImageFlipper.IFlipperItem {
}
