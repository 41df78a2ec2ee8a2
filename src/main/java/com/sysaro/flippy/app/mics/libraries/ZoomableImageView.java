/*
 * Displays an image through its own matrix. fitImage scales the image to fit and centres it, a
 * pinch rescales about the fingers' focus, and a one-finger drag pans only while zoomed past the
 * fit. The scale field tracks zoom relative to the fit, from 1 to MAX_SCALE. Every change to the
 * matrix passes through keepInBounds before it is applied.
 */
package com.sysaro.flippy.app.mics.libraries;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * ImageView that fits its image to the view, then zooms it with a pinch (1x to 4x) and pans it
 * with one finger while zoomed. The image never leaves a gap at an edge it can cover.
 */
public class ZoomableImageView extends AppCompatImageView {
    private static final float MAX_SCALE = 4f;

    /**
     * The matrix the view draws with; gestures build it up with post-operations, and only fitImage
     * resets it.
     */
    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    /**
     * Last touch point, used to turn each move into a delta.
     */
    private final PointF last = new PointF();
    private float scale = 1f;
    private boolean dragging;

    public ZoomableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                // Example: at scale 3.5, a pinch factor of 1.5 gives 5.25, which is clamped to 4,
                // so the factor actually applied becomes 4 / 3.5 ≈ 1.14.
                float newScale = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
                factor = newScale / scale;
                scale = newScale;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                keepInBounds();
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    /**
     * Scales the image to fit the view and centres it, resetting any zoom.
     */
    private void fitImage() {
        Drawable drawable = getDrawable();
        int viewWidth = getWidth(), viewHeight = getHeight();
        // Before layout the size is 0, and drawables without an intrinsic size report -1, so
        // nothing is fitted; onSizeChanged tries again once the view is measured.
        if (drawable == null || viewWidth == 0 || viewHeight == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0)
            return;
        RectF src = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        RectF dst = new RectF(0, 0, viewWidth, viewHeight);
        // CENTER keeps the aspect ratio; for example, a 2000×1000 image in a 1000×1000 view is
        // halved to 1000×500 and placed 250 pixels from the top.
        matrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        scale = 1f;
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first, so a pinch updates the zoom alongside the switch
        // below.
        scaleDetector.onTouchEvent(event);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                last.set(event.getX(), event.getY());
                dragging = true;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger ends the drag, and it stays off until a fresh ACTION_DOWN, so
                // lifting one finger of a pinch does not start panning.
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging && !scaleDetector.isInProgress() && scale > 1f) {
                    matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
                    keepInBounds();
                    setImageMatrix(matrix);
                }
                // Updated on every move, even when not panning, so the next pan step does not
                // jump.
                last.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
            default:
                break;
        }
        // Consuming every event keeps the rest of each gesture coming to this view.
        return true;
    }

    /**
     * Centres the image on an axis where it is smaller than the view, and otherwise stops its
     * edges from moving inside the view.
     */
    private void keepInBounds() {
        Drawable drawable = getDrawable();
        if (drawable == null) return;
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        matrix.mapRect(rect);
        float dx = 0, dy = 0;
        int viewWidth = getWidth(), viewHeight = getHeight();

        // Example for a 1000-pixel-wide view: an 800-wide image at left 50 moves by 50 to sit
        // centred; a 2000-wide image at left 30 moves by -30; one at left -1200, right 800 moves
        // by 200.
        if (rect.width() <= viewWidth) dx = (viewWidth - rect.width()) / 2 - rect.left;
        else if (rect.left > 0) dx = -rect.left;
        else if (rect.right < viewWidth) dx = viewWidth - rect.right;

        if (rect.height() <= viewHeight) dy = (viewHeight - rect.height()) / 2 - rect.top;
        else if (rect.top > 0) dy = -rect.top;
        else if (rect.bottom < viewHeight) dy = viewHeight - rect.bottom;

        matrix.postTranslate(dx, dy);
    }
}
