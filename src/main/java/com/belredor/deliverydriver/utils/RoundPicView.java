/*
 * Clips an ImageView's drawing to a rounded rectangle that covers the whole view, with 8dp
 * corners.
 */
package com.belredor.deliverydriver.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角图片（认证页的证件照片）。
 */
public class RoundPicView extends ImageView {

    private final Path path = new Path();
    private final RectF rect = new RectF();

    public RoundPicView(Context context) {
        super(context);
    }

    public RoundPicView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius is recomputed on each draw from the screen density, e.g. 8 × 3.0 = 24px.
        float radius = 8 * getResources().getDisplayMetrics().density;
        rect.set(0, 0, getWidth(), getHeight());
        path.reset();
        path.addRoundRect(rect, radius, radius, Path.Direction.CW);
        // save and restore limit the clip to the image drawing, so later drawing on the same
        // canvas is not clipped.
        canvas.save();
        canvas.clipPath(path);
        super.onDraw(canvas);
        canvas.restore();
    }
}
