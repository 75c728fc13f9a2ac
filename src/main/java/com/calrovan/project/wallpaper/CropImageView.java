package com.calrovan.project.wallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Shows an image (fit center) with a crop frame of the screen's aspect ratio, as large as the image
 * allows. The user drags the frame within the image; getCroppedImage returns the bitmap pixels
 * under it.
 */
public class CropImageView extends ImageView {

    private Bitmap bitmap;
    /**
     * The frame in view coordinates; empty until the image is laid out.
     */
    private final RectF frame = new RectF();
    private final Paint framePaint = new Paint();
    private final Paint shadePaint = new Paint();
    private float lastX, lastY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        framePaint.setColor(Color.WHITE);
        shadePaint.setColor(Color.parseColor("#99000000"));
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        bitmap = bm;
        frame.setEmpty();
        super.setImageBitmap(bm);
    }

    public Bitmap getCroppedImage() {
        if (bitmap == null) return null;
        initFrame();
        // View -> drawable coordinates through the inverse image matrix, then drawable -> bitmap
        // pixels (the drawable may be density-scaled).
        Matrix inverse = new Matrix();
        getImageMatrix().invert(inverse);
        RectF rect = new RectF(frame);
        rect.offset(-getPaddingLeft(), -getPaddingTop());
        inverse.mapRect(rect);
        float scaleX = (float) bitmap.getWidth() / getDrawable().getIntrinsicWidth();
        float scaleY = (float) bitmap.getHeight() / getDrawable().getIntrinsicHeight();
        int left = Math.max(0, Math.round(rect.left * scaleX));
        int top = Math.max(0, Math.round(rect.top * scaleY));
        int right = Math.min(bitmap.getWidth(), Math.round(rect.right * scaleX));
        int bottom = Math.min(bitmap.getHeight(), Math.round(rect.bottom * scaleY));
        return Bitmap.createBitmap(bitmap, left, top, right - left, bottom - top);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        frame.setEmpty();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) return;
        initFrame();
        canvas.save();
        canvas.clipRect(frame, Region.Op.DIFFERENCE);
        canvas.drawRect(getImageRect(), shadePaint);
        canvas.restore();
        canvas.drawRect(frame, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) return super.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                initFrame();
                RectF image = getImageRect();
                // The frame moves with the finger but never leaves the image.
                float dx = Math.max(image.left - frame.left, Math.min(image.right - frame.right, event.getX() - lastX));
                float dy = Math.max(image.top - frame.top, Math.min(image.bottom - frame.bottom, event.getY() - lastY));
                frame.offset(dx, dy);
                lastX = event.getX();
                lastY = event.getY();
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * Where the image is drawn, in view coordinates.
     */
    private RectF getImageRect() {
        RectF rect = new RectF(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
        getImageMatrix().mapRect(rect);
        rect.offset(getPaddingLeft(), getPaddingTop());
        return rect;
    }

    /**
     * Sets the largest centered frame of the screen's aspect ratio inside the image, if not set.
     */
    private void initFrame() {
        if (!frame.isEmpty()) return;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float aspect = (float) metrics.widthPixels / metrics.heightPixels;
        RectF image = getImageRect();
        float width = image.width();
        float height = width / aspect;
        if (height > image.height()) {
            height = image.height();
            width = height * aspect;
        }
        frame.set(image.centerX() - width / 2, image.centerY() - height / 2,
                image.centerX() + width / 2, image.centerY() + height / 2);
    }
}
