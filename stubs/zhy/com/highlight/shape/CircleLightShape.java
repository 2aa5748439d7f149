package zhy.com.highlight.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/** Stand-in for HighLight's round light: a circle around the highlighted view. */
public class CircleLightShape {

    public void draw(Canvas canvas, RectF rect, Paint paint) {
        canvas.drawCircle(rect.centerX(), rect.centerY(), Math.max(rect.width(), rect.height()) / 2, paint);
    }
}
