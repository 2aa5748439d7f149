/*
 * Keeps its own Matrix that every gesture edits, and reapplies it as the image matrix after each
 * change. On the first touch the view's current fitted matrix is copied in and the scale type
 * switched to MATRIX, so the first gesture starts from the picture as shown. The
 * ScaleGestureDetector scales about the focus point of two fingers. A single-finger move
 * translates by the distance travelled since the last recorded point.
 */
package com.belredor.deliverydriver.view.imageview;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Image view whose picture can be zoomed with two fingers and moved with one (through the image
 * matrix); it starts fitted to the view.
 */
public class MatrixImageView extends ImageView {

    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private float lastX, lastY;

    public MatrixImageView(Context context) {
        this(context, null);
    }

    public MatrixImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getScaleType() != ScaleType.MATRIX) {
            // Fitted picture becomes the starting matrix of the first gesture.
            matrix.set(getImageMatrix());
            setScaleType(ScaleType.MATRIX);
            setImageMatrix(matrix);
        }
        // Fed every event first so that isInProgress below reflects the current gesture.
        scaleDetector.onTouchEvent(event);
        // Panning is skipped while a scale is in progress, so two-finger moves only zoom.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
            matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
            setImageMatrix(matrix);
        }
        // When the first pointer lifts, the next reference point is read from pointer 1, the
        // finger that stays, so the following one-finger move does not jump.
        int index = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0 ? 1 : 0;
        lastX = event.getX(index);
        lastY = event.getY(index);
        return true;
    }
}
