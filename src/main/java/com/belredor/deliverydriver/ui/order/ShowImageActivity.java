/*
 * Shows one receipt image in a zoomable image view, loading it through the shared ImageLoader from
 * the URL in the "imgUrl" extra. initData reads the URL and initView displays it, so they must run
 * in that order. Closing the screen posts four events on the default EventBus before the base
 * class finishes it.
 */
package com.belredor.deliverydriver.ui.order;

import android.os.Bundle;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.belredor.deliverydriver.R;
import com.belredor.deliverydriver.common.BaseActivity;
import com.belredor.deliverydriver.model.ClickEvent;
import com.belredor.deliverydriver.model.ClickHasOrderEvent;
import com.belredor.deliverydriver.model.FinishOrderEvent;
import com.belredor.deliverydriver.model.RefreshFragmentEvent;
import com.belredor.deliverydriver.utils.LogUtil;
import com.belredor.deliverydriver.view.imageview.MatrixImageView;

import org.greenrobot.eventbus.EventBus;

public class ShowImageActivity extends BaseActivity{

    private String TAG = "ShowImageActivity";
    private MatrixImageView showImage;
    private String imgUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.show_image_activity);
        initData();
        initView();
    }

    /**
     * @Description 初始化数据
     */
    private void initData() {
        imgUrl = getIntent().getStringExtra("imgUrl");
        LogUtil.d(TAG, imgUrl);
    }

    @Override
    protected void doFinish() {

        // These events are posted before super.doFinish() runs, and all four are sent whether or
        // not an image was shown.
        EventBus.getDefault().post(new RefreshFragmentEvent("finish"));

        EventBus.getDefault().post(new ClickHasOrderEvent());

        EventBus.getDefault().post(new FinishOrderEvent());

        EventBus.getDefault().post(new ClickEvent(1));


        super.doFinish();

    }

    /**
     * Builds a new options object on each call. An empty URI or a failed load shows the no-data
     * drawable, bitmaps are cached in memory and on disc, and decoding downsamples by powers of
     * two.
     */
    private DisplayImageOptions initScannerIconOption() {
        DisplayImageOptions sMessageIconOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.message_noda_icon)
                .showImageOnFail(R.drawable.message_noda_icon)
                .cacheInMemory(true).cacheOnDisc(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .displayer(new SimpleBitmapDisplayer()).build();
        return sMessageIconOptions;
    }

    private void initView() {
        tvTitle.setText("回单");
        showImage = (MatrixImageView) findViewById(R.id.showImage);
        // A null or empty URL skips the load entirely, so no request is made and the empty-URI
        // placeholder is not shown either.
        if (imgUrl != null && !"".equals(imgUrl))
            ImageLoader.getInstance().displayImage(imgUrl, showImage,initScannerIconOption());

    }

}
