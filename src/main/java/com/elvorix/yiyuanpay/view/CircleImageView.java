/*
 * Draws the bitmap through a BitmapShader whose local matrix scales and centres it, so filling a
 * circle with that paint clips the picture to the circle. The shader is rebuilt only when the
 * drawable's bitmap object changes. The matrix is recomputed on every draw from the current size
 * and padding. The ring is a separate stroke that lies just inside the outer radius.
 */
package com.elvorix.yiyuanpay.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.elvorix.yiyuanpay.R;

/**
 * ImageView that shows its picture centre-cropped into a circle, with an optional ring
 * (attrs border_width, border_color; border_overlay draws the ring over the picture instead of
 * around it). A drawable that is not a bitmap is drawn as a plain ImageView would.
 */
public class CircleImageView extends ImageView {
    private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix mMatrix = new Matrix();
    private final int mBorderWidth;
    private final boolean mBorderOverlay;
    /**
     * The bitmap the current shader was built from, compared by identity in onDraw.
     */
    private Bitmap mBitmap;

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView);
        mBorderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0);
        mBorderPaint.setColor(a.getColor(R.styleable.CircleImageView_border_color, Color.BLACK));
        mBorderOverlay = a.getBoolean(R.styleable.CircleImageView_border_overlay, false);
        a.recycle();
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(mBorderWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        // Drawables that are not BitmapDrawables, and a BitmapDrawable without a bitmap, fall back
        // to ImageView's own drawing, with no circle.
        if (!(drawable instanceof BitmapDrawable) || ((BitmapDrawable) drawable).getBitmap() == null) {
            super.onDraw(canvas);
            return;
        }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        if (bitmap != mBitmap) {
            mBitmap = bitmap;
            mBitmapPaint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        float cx = getPaddingLeft() + width / 2f, cy = getPaddingTop() + height / 2f;
        float outer = Math.min(width, height) / 2f;
        // Without overlay, the picture shrinks by the border width so the ring sits around it; for
        // example, a 100 px square with a 4 px border gives outer 50 and radius 46.
        float radius = mBorderOverlay ? outer : outer - mBorderWidth;
        // Scales the shorter bitmap side to the circle's diameter, a centre crop. A 200x300 bitmap
        // with radius 46 gives scale 0.46, so the longer side overflows and is clipped by the
        // circle.
        float scale = 2 * radius / Math.min(bitmap.getWidth(), bitmap.getHeight());
        mMatrix.setScale(scale, scale);
        // Moves the centre of the scaled bitmap onto the circle's centre.
        mMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2, cy - bitmap.getHeight() * scale / 2);
        mBitmapPaint.getShader().setLocalMatrix(mMatrix);
        canvas.drawCircle(cx, cy, radius, mBitmapPaint);
        if (mBorderWidth > 0) {
            // A stroke is centred on its path, so a radius of outer minus half the width puts the
            // ring exactly inside the outer edge.
            canvas.drawCircle(cx, cy, outer - mBorderWidth / 2f, mBorderPaint);
        }
    }
}
