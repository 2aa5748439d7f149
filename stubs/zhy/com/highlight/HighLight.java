/*
 * Covers the activity's content view with a mask and cuts a circle around each registered view
 * that can be found, using a CLEAR paint on a software layer. Each found view also gets its tip
 * layout, placed by the left and bottom margins that the position callback fills in. show() adds
 * the mask only once, and place() measures the views against the content root. With enableNext
 * only the current item is shown, and next() moves on, removing the mask after the last one. A tap
 * runs the click callback and, if autoRemove is set, removes the mask.
 */
package zhy.com.highlight;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import zhy.com.highlight.interfaces.HighLightInterface;
import zhy.com.highlight.shape.CircleLightShape;

/**
 * Stand-in for the HighLight guide library (not served): a mask over the screen with a light
 * around each chosen view and its tip layout placed where the position callback says. With
 * enableNext the views are shown one at a time and next() moves on; after the last it closes.
 */
public class HighLight {

    public interface OnPosCallback {
        void getPos(float rightMargin, float bottomMargin, RectF rectF, MarginInfo marginInfo);
    }

    /** Where the tip goes, as distances from the screen's left and bottom edges. */
    public static class MarginInfo {
        public float leftMargin;
        public float bottomMargin;
    }

    private static class Item {
        int viewId;
        int tipLayoutId;
        OnPosCallback pos;
        CircleLightShape shape;
        RectF rect;
    }

    private final Activity activity;
    private final List<Item> items = new ArrayList<>();
    private int maskColor = 0xCC000000;
    private boolean autoRemove = true;
    private boolean oneByOne;
    private HighLightInterface.OnClickCallback clickCallback;
    private MaskView mask;
    private int current;

    public HighLight(Context context) {
        activity = (Activity) context;
    }

    public HighLight maskColor(int color) {
        maskColor = color;
        return this;
    }

    public HighLight addHighLight(int viewId, int tipLayoutId, OnPosCallback pos, CircleLightShape shape) {
        Item item = new Item();
        item.viewId = viewId;
        item.tipLayoutId = tipLayoutId;
        item.pos = pos;
        item.shape = shape;
        items.add(item);
        return this;
    }

    public HighLight autoRemove(boolean autoRemove) {
        this.autoRemove = autoRemove;
        return this;
    }

    public HighLight enableNext() {
        oneByOne = true;
        return this;
    }

    public HighLight setClickCallback(HighLightInterface.OnClickCallback callback) {
        clickCallback = callback;
        return this;
    }

    public boolean isShowing() {
        return mask != null;
    }

    public void show() {
        if (isShowing() || items.isEmpty()) {
            return;
        }
        ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
        mask = new MaskView(activity);
        root.addView(mask, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        current = 0;
        mask.place(root);
    }

    public void next() {
        if (!isShowing()) {
            return;
        }
        if (oneByOne && current + 1 < items.size()) {
            current++;
            mask.place((ViewGroup) mask.getParent());
        } else {
            remove();
        }
    }

    private void remove() {
        ((ViewGroup) mask.getParent()).removeView(mask);
        mask = null;
    }

    private List<Item> shown() {
        return oneByOne ? items.subList(current, current + 1) : items;
    }

    private class MaskView extends FrameLayout {

        private final Paint light = new Paint(Paint.ANTI_ALIAS_FLAG);

        MaskView(Context context) {
            super(context);
            setWillNotDraw(false);
            setLayerType(LAYER_TYPE_SOFTWARE, null);
            light.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickCallback != null) {
                        clickCallback.onClick();
                    }
                    if (autoRemove && isShowing()) {
                        remove();
                    }
                }
            });
        }

        /** Finds each shown view's place on the screen and lays its tip out beside it. */
        void place(ViewGroup root) {
            removeAllViews();
            int[] rootAt = new int[2];
            int[] at = new int[2];
            root.getLocationInWindow(rootAt);
            for (Item item : shown()) {
                View target = activity.findViewById(item.viewId);
                if (target == null) {
                    item.rect = null;
                    continue;
                }
                target.getLocationInWindow(at);
                float left = at[0] - rootAt[0], top = at[1] - rootAt[1];
                item.rect = new RectF(left, top, left + target.getWidth(), top + target.getHeight());
                MarginInfo info = new MarginInfo();
                item.pos.getPos(root.getWidth() - item.rect.right, root.getHeight() - item.rect.bottom, item.rect, info);
                View tip = LayoutInflater.from(activity).inflate(item.tipLayoutId, this, false);
                LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
                lp.setMargins((int) info.leftMargin, 0, 0, (int) info.bottomMargin);
                addView(tip, lp);
            }
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(maskColor);
            for (Item item : shown()) {
                if (item.rect != null) {
                    item.shape.draw(canvas, item.rect, light);
                }
            }
        }
    }
}
