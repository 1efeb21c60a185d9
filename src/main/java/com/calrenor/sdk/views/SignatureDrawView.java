package com.calrenor.sdk.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.calrenor.sdk.util.SdkUtils;

/**
 * The pad a signature or initials are drawn on with a finger. captureSignature saves the strokes
 * as the image "temp_sign", which the signer screens read back.
 */
public class SignatureDrawView extends View {

    /** Told of the first touch, so that the editor can allow confirming. */
    public interface OnSignViewTouchListener {
        void onTouched();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private boolean empty = true;
    private OnSignViewTouchListener touchListener;

    public SignatureDrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(6f);
    }

    public void setOnSignViewTouchListener(OnSignViewTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    public boolean isEmpty() {
        return empty;
    }

    public void clear() {
        path.reset();
        empty = true;
        invalidate();
    }

    /** Draws the strokes alone on a transparent bitmap of the view's size and saves it as "temp_sign". */
    public void captureSignature(View view) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawPath(path, paint);
        SdkUtils.saveBitmap(bitmap, getContext(), "temp_sign");
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                path.moveTo(x, y);
                if (empty && touchListener != null) {
                    touchListener.onTouched();
                }
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                path.lineTo(x, y);
                empty = false;
                break;
            default:
                return false;
        }
        invalidate();
        return true;
    }
}
