/*
 * Wraps a Context so callers can load URLs into ImageViews through Glide; getInstance builds a new
 * wrapper on every call rather than sharing one.
 */
package com.belredor.deliverydriver.utils;

import android.content.Context;
import android.widget.ImageView;

import com.belredor.deliverydriver.R;
import com.bumptech.glide.Glide;

/**
 * 用 Glide 加载网络图片。
 */
public class GlideLoadImage {

    private final Context context;

    private GlideLoadImage(Context context) {
        this.context = context;
    }

    public static GlideLoadImage getInstance(Context context) {
        return new GlideLoadImage(context);
    }

    /**
     * 加载中和失败时显示占位图，图片居中裁剪。
     */
    public void getGlide(ImageView imageView, String url) {
        // The same drawable serves as the placeholder while loading and as the error image, so a
        // failed load looks the same as one still pending.
        Glide.with(context).load(url).centerCrop()
                .placeholder(R.drawable.message_noda_icon)
                .error(R.drawable.message_noda_icon)
                .into(imageView);
    }

    /**
     * 按 ImageView 自己的设置显示，不加占位图。
     */
    public void getGlideDefault(ImageView imageView, String url) {
        Glide.with(context).load(url).into(imageView);
    }
}
