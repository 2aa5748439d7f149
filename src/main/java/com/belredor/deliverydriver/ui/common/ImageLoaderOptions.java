/*
 * Configures the shared Universal Image Loader and keeps one lazily built DisplayImageOptions that
 * caches in memory and on disk and draws images through CircleBitmapDisplayer. initImageLoader
 * sets up the global loader and then builds those shared options.
 */
package com.belredor.deliverydriver.ui.common;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.belredor.deliverydriver.view.CircleBitmapDisplayer;

/**
 * 图片加载类初初始化
 *
 */
public class ImageLoaderOptions {

    private static ImageLoaderOptions imageLoaderOptions;

    private static DisplayImageOptions options;

    public static ImageLoaderOptions getInstance() {
        if (imageLoaderOptions == null) {
            imageLoaderOptions = new ImageLoaderOptions();
        }
        return imageLoaderOptions;
    }


    public static void initImageLoader(Context context) {
        // Uses three loader threads below normal priority, and the newest request loads first
        // (LIFO). The disk cache holds up to 60 files named by MD5, and the memory cache is capped
        // at 2 MB.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPoolSize(3).
                threadPriority(Thread.NORM_PRIORITY - 2).
                denyCacheImageMultipleSizesInMemory().
                discCacheFileNameGenerator(new Md5FileNameGenerator()).
                discCacheFileCount(60).
                memoryCacheExtraOptions(200, 200).
                memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024)).
                tasksProcessingOrder(QueueProcessingType.LIFO).
                build();
        ImageLoader.getInstance().init(config);
        initOption();
    }

    /**
     * 图片加载类初始化
     */
    public static DisplayImageOptions initOption() {
        // Built on the first call and reused after that; the check is not synchronized.
        if (options == null) {
            options = new DisplayImageOptions.Builder().cacheInMemory(true).
                    cacheOnDisc(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).
                    displayer(new CircleBitmapDisplayer()).
                    build();
        }

        return options;
    }
}
