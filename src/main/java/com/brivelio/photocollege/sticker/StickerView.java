/*
 * Keeps the sticker's bounds in contentRect, in view coordinates. placeContent sets them once,
 * when both the bitmap and the view size are known; touches then move or resize them, and onDraw
 * scales the bitmap into them. ACTION_DOWN sorts each touch into delete, resize, drag or ignored,
 * and the resulting mode steers the moves that follow until up or cancel. The focus state decides
 * whether the handles are drawn and whether they respond. lastX and lastY hold the previous
 * event's point, which moves are measured from.
 */
package com.brivelio.photocollege.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * A sticker over the collage: draws its bitmap; one finger drags it, the handle at its bottom right corner
 * resizes it and the one at its top left corner deletes it. The handles and a border show while it is focused.
 */
public class StickerView extends View {

    private static final int NONE = 0, DRAG = 1, RESIZE = 2;

    private final RectF contentRect = new RectF();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float handleRadius;
    private Bitmap waterMark;
    /**
     * Starts true, so a new sticker shows its handles and responds to them until focus is turned
     * off.
     */
    private boolean showHandles = true;
    private StickerDeleteListener deleteListener;
    private int mode = NONE;
    private float lastX, lastY;

    public StickerView(Context context) {
        super(context);
        // The radius is 12 density units, which is 24 pixels on a display density of 2.
        handleRadius = 12 * context.getResources().getDisplayMetrics().density;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2);
        borderPaint.setColor(Color.WHITE);
    }

    public void setWaterMark(Bitmap bitmap) {
        waterMark = bitmap;
        placeContent();
        invalidate();
    }

    public void setOnStickerDeleteListener(StickerDeleteListener listener) {
        deleteListener = listener;
    }

    /** Shows (true) or hides the border and handles. */
    @Override
    public void setFocusable(boolean focusable) {
        super.setFocusable(focusable);
        showHandles = focusable;
        invalidate();
    }

    /** The sticker's bounds, in the coordinates of the layout that it fills. */
    public RectF getContentRect() {
        // Returns a copy, so a caller cannot move the sticker by changing the returned rect.
        return new RectF(contentRect);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        placeContent();
    }

    /** Centres the bitmap, at most half the view's smaller side, once both it and the view's size are known. */
    private void placeContent() {
        // Runs only once. A non-empty rect means the bitmap has already been placed, so later size
        // changes or a new bitmap keep the user's position and size.
        if (waterMark == null || getWidth() == 0 || !contentRect.isEmpty()) {
            return;
        }
        // Fits the bitmap's longer side to half the view's shorter side and never enlarges it. For
        // example, a 1600x800 bitmap in a 1080x1920 view gets a scale of 540/1600 = 0.3375, so it
        // becomes 540x270 and sits at (270, 825) to (810, 1095).
        float scale = Math.min(1f, Math.min(getWidth(), getHeight()) / 2f / Math.max(waterMark.getWidth(), waterMark.getHeight()));
        float width = waterMark.getWidth() * scale;
        float height = waterMark.getHeight() * scale;
        contentRect.set((getWidth() - width) / 2, (getHeight() - height) / 2, (getWidth() + width) / 2, (getHeight() + height) / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (waterMark == null) {
            return;
        }
        // The whole bitmap is scaled into contentRect, so resizing needs no new bitmap.
        canvas.drawBitmap(waterMark, null, contentRect, null);
        if (showHandles) {
            canvas.drawRect(contentRect, borderPaint);
            handlePaint.setColor(Color.RED);
            canvas.drawCircle(contentRect.left, contentRect.top, handleRadius, handlePaint);
            handlePaint.setColor(Color.BLUE);
            canvas.drawCircle(contentRect.right, contentRect.bottom, handleRadius, handlePaint);
        }
    }

    private boolean onHandle(float x, float y, float handleX, float handleY) {
        // Hidden handles never register a hit, so an unfocused sticker can only be dragged.
        return showHandles && Math.hypot(x - handleX, y - handleY) <= handleRadius;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The top-left handle deletes the sticker. It is removed from its parent, which
                // must be a ViewGroup, before the listener is told, and the touch is consumed.
                if (onHandle(x, y, contentRect.left, contentRect.top)) {
                    ((ViewGroup) getParent()).removeView(this);
                    if (deleteListener != null) {
                        deleteListener.onDelete(this);
                    }
                    return true;
                }
                if (onHandle(x, y, contentRect.right, contentRect.bottom)) {
                    mode = RESIZE;
                } else if (contentRect.contains(x, y)) {
                    mode = DRAG;
                } else {
                    // Returning false for a touch outside the sticker lets it reach the views
                    // beneath, and no further events of that gesture arrive here.
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    // Moves the sticker by the change since the previous event.
                    contentRect.offset(x - lastX, y - lastY);
                } else if (mode == RESIZE) {
                    // Scales about the top-left corner so the aspect ratio holds, and the larger
                    // of the horizontal and vertical ratios wins. For example, a 100x50 rect at
                    // (0, 0) with the finger at (150, 60) gives max(1.5, 1.2) = 1.5, so the rect
                    // becomes 150x75.
                    float scale = Math.max((x - contentRect.left) / contentRect.width(), (y - contentRect.top) / contentRect.height());
                    // Keeps the shorter side at least twice the handle radius so the rect never
                    // collapses. With a radius of 24, a 100x50 rect can shrink only to a scale of
                    // 48/50 = 0.96.
                    scale = Math.max(scale, 2 * handleRadius / Math.min(contentRect.width(), contentRect.height()));
                    contentRect.right = contentRect.left + contentRect.width() * scale;
                    contentRect.bottom = contentRect.top + contentRect.height() * scale;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mode = NONE;
                break;
        }
        // Set on every handled event, including ACTION_DOWN, so the first move is measured from
        // the touch-down point.
        lastX = x;
        lastY = y;
        return true;
    }

    /**
     * Called after the sticker has been removed from its parent.
     */
    public interface StickerDeleteListener {
        void onDelete(StickerView view);
    }
}
