/*
 * Stacks a zoomable image view under a crop-frame view, both filling the layout, and leaves
 * cropping to the zoom view. The constructor only creates the two children; init must run next to
 * load the image, add both views and give them the same padding in pixels, and only then does clip
 * have an image to crop.
 */
package com.belredor.deliverydriver.ui.home.clipImage;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RelativeLayout;

import com.belredor.deliverydriver.view.photowall.ImageLoader;

public class ClipImageLayout extends RelativeLayout
{
	private ClipZoomImageView mZoomImageView;
	private ClipImageBorderView mClipImageView;

	/**
	 * 水平边距，单位为dp，init中转换为px
	 */
	private int mHorizontalPadding = 40;

	public ClipImageLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mZoomImageView = new ClipZoomImageView(context);
		
		mClipImageView = new ClipImageBorderView(context);

	}

	/**
	 * 加载图片并添加缩放视图与裁切边框
	 */
	public void init(boolean isScale,String path,String thumbnailPath)
	{
		mZoomImageView.setCanScale(isScale);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// When the path equals the thumbnail path, the image is loaded without using the cache.
		if (path.equals(thumbnailPath)) {
			ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImageNotFromCache(path, mZoomImageView);
		}else {
			ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(path, mZoomImageView);
		}
		this.addView(mZoomImageView,lp);
		this.addView(mClipImageView, lp);
		// 计算padding的px
		mHorizontalPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mHorizontalPadding, getResources().getDisplayMetrics());
		mZoomImageView.setHorizontalPadding(mHorizontalPadding);
		mClipImageView.setHorizontalPadding(mHorizontalPadding);
	}



	public void setHorizontalPadding(int mHorizontalPadding)
	{
		this.mHorizontalPadding = mHorizontalPadding;
	}

	/**
	 * 裁切图片
	 */
	public Bitmap clip()
	{

		// The crop itself is done by ClipZoomImageView.clip.
		return mZoomImageView.clip();
	}

	
}
