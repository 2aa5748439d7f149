/*
 * Draws everything on one horizontal line at mid height. An orange reached segment is proportional
 * to progress/max, the rounded percentage follows it in the same colour, and a grey segment runs
 * to the end of the free width. The text width and two gaps are taken off the available width
 * first, so the text slides right as progress grows without overlapping either segment.
 */
package com.belredor.deliverydriver.view.numberprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal bar: the reached part, then the percentage, then the rest.
 */
public class NumberProgressBar extends View {

    private float max = 100;
    private float progress;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public NumberProgressBar(Context context) {
        this(context, null);
    }

    public NumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Text size is 12 sp, scaled by the user's font setting.
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setMax(float max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Clamps the ratio to [0, 1]; a max of 0 or below shows 0%.
        float ratio = max > 0 ? Math.max(0, Math.min(1, progress / max)) : 0;
        // Rounded to whole percent: 2/3 shows 67%.
        String text = Math.round(ratio * 100) + "%";
        float textWidth = paint.measureText(text);
        float gap = 4 * getResources().getDisplayMetrics().density;
        // Width left for both segments after removing the text and a gap on each side of it.
        float width = getWidth() - getPaddingLeft() - getPaddingRight() - textWidth - 2 * gap;
        float left = getPaddingLeft();
        float y = getHeight() / 2f;
        // For example, a 200 px free width at 40% ends the reached part 80 px after the left
        // padding.
        float reached = left + width * ratio;
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        paint.setColor(0xFFFF8800);
        if (ratio > 0) {
            canvas.drawLine(left, y, reached, y, paint);
        }
        // Shifting the baseline by half of descent plus ascent centres the text vertically on the
        // line.
        canvas.drawText(text, reached + gap, y - (paint.descent() + paint.ascent()) / 2, paint);
        paint.setColor(0xFFCCCCCC);
        if (ratio < 1) {
            // The grey part starts after the text and its gaps and ends at the end of the free
            // width, shifted right by the same text allowance.
            canvas.drawLine(reached + textWidth + 2 * gap, y, left + width + textWidth + 2 * gap, y, paint);
        }
    }
}
