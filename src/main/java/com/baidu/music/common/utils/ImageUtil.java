/*
 * Bitmap helpers: scale fits a bitmap to a target box following ImageView scale types, and
 * setMashCover draws a bitmap through an alpha mask decoded from the app's resources. Both return
 * new bitmaps, except CENTER_INSIDE, which returns src itself when it already fits. A caller that
 * keeps the result must therefore not recycle src.
 */
package com.baidu.music.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.widget.ImageView;

import com.baidu.music.common.BaseApplication;

public class ImageUtil {

	/**
	 * Scales src to width x height the way an ImageView with scaleType would show it:
	 * FIT_XY stretches, CENTER_CROP fills and cuts the overflow, CENTER_INSIDE only shrinks,
	 * any other type fits inside keeping the aspect ratio. filter smooths the scaled pixels.
	 */
	public static Bitmap scale(Bitmap src, int width, int height, ImageView.ScaleType scaleType,
			boolean filter) {
		int srcWidth = src.getWidth();
		int srcHeight = src.getHeight();
		// Per-axis ratios of target size to source size. For example, a 200x100 source into
		// 100x100 gives ratioX 0.5 and ratioY 1.0.
		float ratioX = (float) width / srcWidth;
		float ratioY = (float) height / srcHeight;
		switch (scaleType) {
		case FIT_XY:
			return Bitmap.createScaledBitmap(src, width, height, filter);
		case CENTER_CROP: {
			// The larger ratio makes both sides cover the target. With 0.5 and 1.0, the 200x100
			// source stays 200x100 and is cropped to its middle 100x100, starting at x 50, y 0.
			float ratio = Math.max(ratioX, ratioY);
			Bitmap scaled = Bitmap.createScaledBitmap(src, Math.round(srcWidth * ratio),
					Math.round(srcHeight * ratio), filter);
			int x = (scaled.getWidth() - width) / 2;
			int y = (scaled.getHeight() - height) / 2;
			// The Math.min calls cover rounding that leaves the scaled bitmap a pixel smaller than
			// the target.
			return Bitmap.createBitmap(scaled, x, y, Math.min(width, scaled.getWidth()),
					Math.min(height, scaled.getHeight()));
		}
		case CENTER_INSIDE:
			if (srcWidth <= width && srcHeight <= height) {
				return src;
			}
			// falls through: shrink to fit
		default: {
			// The smaller ratio keeps the whole image inside: the 200x100 source into 100x100 uses
			// 0.5 and becomes 100x50. Math.max keeps each side at least one pixel for very thin
			// images.
			float ratio = Math.min(ratioX, ratioY);
			return Bitmap.createScaledBitmap(src, Math.max(1, Math.round(srcWidth * ratio)),
					Math.max(1, Math.round(srcHeight * ratio)), filter);
		}
		}
	}

	/**
	 * Cuts src to the shape of the mask drawable maskResId: src is stretched to the mask's size
	 * and only the pixels where the mask is opaque are kept. Returns null when the mask is not a
	 * bitmap resource.
	 */
	public static Bitmap setMashCover(Bitmap src, int maskResId) {
		Bitmap mask = BitmapFactory.decodeResource(BaseApplication.getAppContext().getResources(),
				maskResId);
		if (mask == null) {
			return null;
		}
		// The result takes the mask's size. ARGB_8888 gives it an alpha channel for the cut-out.
		Bitmap result = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		canvas.drawBitmap(src, null, new Rect(0, 0, mask.getWidth(), mask.getHeight()), paint);
		// DST_IN keeps the src pixels already drawn only where the mask is opaque, scaling their
		// alpha by the mask's alpha.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvas.drawBitmap(mask, 0, 0, paint);
		// The mask was decoded here and the result holds no reference to it, so it is freed at
		// once. src is left to the caller.
		mask.recycle();
		return result;
	}
}
