// Stand-in for Android-Image-Cropper's CropImageActivity: shows the image with a crop window
// (drag inside it to move it, near a corner to resize it; it starts 10% in from each edge), and on
// "Crop" writes that part of the image to the output Uri (default: a new file in the cache folder)
// in the requested format and returns it as the result. Back cancels. Needs a manifest entry.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {
    private CropView cropView;
    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri source = getIntent().getParcelableExtra(CropImage.EXTRA_SOURCE);
        try (InputStream in = getContentResolver().openInputStream(source)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            bitmap = null;
        }
        if (bitmap == null) {
            // A source that cannot be decoded ends with RESULT_CANCELED and no data, so
            // getActivityResult gives null. The library instead finishes with result code 204 and
            // a result that holds the error.
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        cropView = new CropView(this, bitmap);
        layout.addView(cropView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button crop = new Button(this);
        crop.setText("Crop");
        crop.setOnClickListener(v -> crop());
        layout.addView(crop);
        setContentView(layout);
    }

    private void crop() {
        RectF r = cropView.cropInBitmap();
        int x = Math.max(0, Math.round(r.left)), y = Math.max(0, Math.round(r.top));
        int w = Math.max(1, Math.min(bitmap.getWidth() - x, Math.round(r.width())));
        int h = Math.max(1, Math.min(bitmap.getHeight() - y, Math.round(r.height())));
        Bitmap.CompressFormat format = Bitmap.CompressFormat.valueOf(getIntent().getStringExtra(CropImage.EXTRA_FORMAT));
        Uri output = getIntent().getParcelableExtra(CropImage.EXTRA_OUTPUT);
        try {
            if (output == null) {
                String ext = format == Bitmap.CompressFormat.PNG ? ".png" : format == Bitmap.CompressFormat.JPEG ? ".jpg" : ".webp";
                output = Uri.fromFile(File.createTempFile("cropped", ext, getCacheDir()));
            }
            try (OutputStream out = "file".equals(output.getScheme()) ? new FileOutputStream(output.getPath())
                    : getContentResolver().openOutputStream(output)) {
                Bitmap.createBitmap(bitmap, x, y, w, h).compress(format, 90, out);
            }
            setResult(RESULT_OK, new Intent().putExtra(CropImage.EXTRA_RESULT, output));
        } catch (Exception e) {
            // A failed write also ends as RESULT_CANCELED with no data. The library returns result
            // code 204 with the exception in its result.
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /** The image fitted to the view, with a movable, resizable crop window. */
    static class CropView extends View {
        private final Bitmap bitmap;
        private final RectF image = new RectF();
        private final RectF window = new RectF();
        private final Paint shade = new Paint();
        private final Paint frame = new Paint();
        private int corner = -1;
        private float lastX, lastY;

        CropView(Context context, Bitmap bitmap) {
            super(context);
            this.bitmap = bitmap;
            shade.setColor(0x88000000);
            frame.setColor(Color.WHITE);
            frame.setStyle(Paint.Style.STROKE);
            frame.setStrokeWidth(4);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            float scale = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
            float iw = bitmap.getWidth() * scale, ih = bitmap.getHeight() * scale;
            image.set((w - iw) / 2, (h - ih) / 2, (w + iw) / 2, (h + ih) / 2);
            window.set(image);
            window.inset(iw * 0.1f, ih * 0.1f);
        }

        /** The crop window in bitmap pixels; the whole image before the view is laid out. */
        RectF cropInBitmap() {
            if (image.isEmpty()) return new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
            float s = bitmap.getWidth() / image.width();
            return new RectF((window.left - image.left) * s, (window.top - image.top) * s,
                    (window.right - image.left) * s, (window.bottom - image.top) * s);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawBitmap(bitmap, null, image, null);
            canvas.drawRect(image.left, image.top, image.right, window.top, shade);
            canvas.drawRect(image.left, window.bottom, image.right, image.bottom, shade);
            canvas.drawRect(image.left, window.top, window.left, window.bottom, shade);
            canvas.drawRect(window.right, window.top, image.right, window.bottom, shade);
            canvas.drawRect(window, frame);
        }

        @Override
        public boolean onTouchEvent(MotionEvent e) {
            float x = e.getX(), y = e.getY(), reach = 48 * getResources().getDisplayMetrics().density;
            if (e.getAction() == MotionEvent.ACTION_DOWN) {
                float[][] corners = {{window.left, window.top}, {window.right, window.top},
                        {window.left, window.bottom}, {window.right, window.bottom}};
                corner = window.contains(x, y) ? 4 : -1;
                for (int i = 0; i < 4; i++) {
                    if (Math.hypot(x - corners[i][0], y - corners[i][1]) < reach) corner = i;
                }
            } else if (e.getAction() == MotionEvent.ACTION_MOVE && corner >= 0) {
                float dx = x - lastX, dy = y - lastY, min = reach;
                if (corner == 4) {
                    dx = Math.max(image.left - window.left, Math.min(image.right - window.right, dx));
                    dy = Math.max(image.top - window.top, Math.min(image.bottom - window.bottom, dy));
                    window.offset(dx, dy);
                } else {
                    if (corner % 2 == 0) window.left = Math.max(image.left, Math.min(window.right - min, window.left + dx));
                    else window.right = Math.min(image.right, Math.max(window.left + min, window.right + dx));
                    if (corner < 2) window.top = Math.max(image.top, Math.min(window.bottom - min, window.top + dy));
                    else window.bottom = Math.min(image.bottom, Math.max(window.top + min, window.bottom + dy));
                }
                invalidate();
            }
            lastX = x;
            lastY = y;
            return true;
        }
    }
}
