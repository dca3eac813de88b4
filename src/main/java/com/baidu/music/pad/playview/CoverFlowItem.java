/*
 * A cover-flow entry: a RelativeLayout that inflates a cover layout holding one ImageView and
 * stores the playable, bitmap and transform values the cover flow gives it. The scale, pivot and
 * alpha setters record the value and also apply it to the image view, while the offsets are only
 * stored for callers to read back. On creation each item takes mIndex from a static counter shared
 * by all instances, which cycles 1, 2, 3, 0. getPlaylistPosition reports -1 until a playable is
 * set.
 */
package com.baidu.music.pad.playview;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.baidu.music.audio.model.Playable2;
import com.baidu.music.common.utils.WindowUtil;
import com.baidu.music.pad.R;

/**
 * 封面流中的条目
 */

public class CoverFlowItem extends RelativeLayout{

	Playable2 mPlayable;
	int mIndex;
	private float mScale;
	private int mOffsetX;
	private int mOffsetY;
	private float mPivotX;
	private float mPivotY;
	private float mAlpha;

	private ImageView mImageView;
	private View mContainer;
	/**
	 * Shared by every instance, so an item's mIndex depends on its creation order among all items
	 * in the process.
	 */
	private static int total = 0;
	/**
	 * The last bitmap passed to setImageView, kept so getBitmap returns exactly what is displayed.
	 */
	private Bitmap mBitmap;

	public CoverFlowItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public CoverFlowItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public CoverFlowItem(Context context) {
		super(context);
		initView();
	}

	private void initView(){

		createImageView();
	}

	public ImageView getImageView() {
		return mImageView;
	}

	public void setImageView(Bitmap bitmap) {
		mBitmap = bitmap;
		mImageView.setImageBitmap(bitmap);
	}

	public void setPlayable(Playable2 playable){
		mPlayable = playable;
	}

	public int getPlaylistPosition(){
		// Returns -1 when no playable has been set.
		return mPlayable != null ? mPlayable.position() : -1;
	}

	private void createImageView() {
		// The guard keeps inflation to once per item.
		if(mContainer ==null){
			mContainer = LayoutInflater.from(getContext()).inflate(R.layout.cover_flow_item_layout, null);
			WindowUtil.resizeRecursively(mContainer);
			mImageView = (ImageView) mContainer.findViewById(R.id.cover_flow_imageview);

			// Traced from 0: the first item gets 1, the second 2 and the third 3. The fourth
			// reaches 4 and resets to 0, and the fifth gets 1 again.
			total++;
			if(total >= 4 ){
				total = 0;
			}
			mIndex = total;

			addView(mContainer);
		}
	}

	/**
	 * The offsets are only stored; no view property changes here.
	 */
	public void setOffsetX(int offsetX) {
		this.mOffsetX = offsetX;
	}

	public void setOffsetY(int mOffsetY) {
		this.mOffsetY = mOffsetY;
	}

	public int getOffsetY(){
		return mOffsetY;
	}

	public int getOffsetX(){
		return mOffsetX;
	}

	/**
	 * Only the image is scaled, not the item or its container.
	 */
	public void setViewScale(float viewScale) {
		this.mScale = viewScale;
		if(mImageView != null){
			mImageView.setScaleX(viewScale);
			mImageView.setScaleY(viewScale);;
		}
	}

	public float getViewScale(){
		return mScale;
	}

	public void setViewPivotX(float pivotx) {
		this.mPivotX = pivotx;
		if(mImageView != null){
			mImageView.setPivotX(mPivotX);
		}
	}

	public float getViewPivotX(){
		return mPivotX;
	}

	public void setViewPivotY(float pivoty) {
		this.mPivotY = pivoty;
		if(mImageView != null){
			mImageView.setPivotY(pivoty);;
		}
	}

	public float getViewPivotY(){
		return mPivotY;
	}

	@Override
	public String toString() {
		// Reports the image view's alpha under the mImageView label. The image view is never null
		// here, because every constructor inflates it.
		return "CoverFlowItem [mIndex=" + mIndex + ", mPlayable=" + mPlayable + ", mImageView=" + mImageView.getAlpha() + ", mOffsetX="
				+ mOffsetX + ", mOffsetY=" + mOffsetY + ", mScale=" + mScale + ", mPivotX=" + mPivotX + ", mPivotY=" + mPivotY + "]";
	}

	public void setViewAlpha(float alpha) {
		this.mAlpha = alpha;
		// The alpha is applied to both the item and its image, and a parent's alpha multiplies
		// into its child's. For example, 0.5 makes the image draw at about 0.25.
		this.setAlpha(alpha);

		if(mImageView != null){
			mImageView.setAlpha(mAlpha);
		}
	}

	public float getViewAlpha(){
		return mAlpha;
	}

	public Bitmap getBitmap() {
		return mBitmap;
	}

	/**
	 * The tag holds a path string, which getViewTag returns; both calls do nothing while the image
	 * view is null.
	 */
	public void setViewTag(String path){
		if(mImageView != null){
			mImageView.setTag(path);
		}
	}

	public Object getViewTag(){
		return mImageView != null ? mImageView.getTag() : null;
	}
}
