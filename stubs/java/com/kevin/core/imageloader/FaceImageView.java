// Stand-in for the maker's core library (com.kevin.core, not served): an image view that loads a local file, an http(s) url or a path on the app's server off the main thread, showing its placeholder meanwhile and on failure.
package com.kevin.core.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.kevin.core.http.net.RestClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FaceImageView extends AppCompatImageView {
    private static final int BLUR_NONE = 0;
    private static final int BLUR = 1;

    private static final int MAX_SIDE = 2048;
    private static final ExecutorService LOADER = Executors.newFixedThreadPool(3, r -> {
        Thread thread = new Thread(r, "face-image-loader");
        thread.setDaemon(true);
        return thread;
    });

    private Drawable placeholder = new ColorDrawable(Color.LTGRAY);
    private OnImageLoadedListener listener;
    private Bitmap loaded;
    private int blurMode = BLUR_NONE;
    private int generation;
    private boolean circle;
    private float[] radii;
    private Path clip;

    public FaceImageView(Context context) {
        super(context);
    }

    public FaceImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FaceImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setPlaceholder(int resId) {
        setPlaceholder(ContextCompat.getDrawable(getContext(), resId));
    }

    public void setPlaceholder(Drawable drawable) {
        boolean showing = getDrawable() == placeholder;
        placeholder = drawable;
        if (showing) {
            setImageDrawable(placeholder);
        }
    }

    public void setOnImageLoadedListener(OnImageLoadedListener listener) {
        this.listener = listener;
    }

    public void asCircle() {
        circle = true;
        clip = null;
        invalidate();
    }

    public void setCornerRadius(int radius) {
        setCornerRadius(radius, radius, radius, radius);
    }

    public void setCornerRadius(int topLeft, int topRight, int bottomRight, int bottomLeft) {
        radii = new float[]{topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft};
        clip = null;
        invalidate();
    }

    /** BLUR shows the loaded image blurred, BLUR_NONE as it is. */
    public void setBlurMode(int mode) {
        blurMode = mode;
        if (loaded != null) {
            setImageBitmap(render(loaded));
        }
    }

    /** Drops the shown image and any load under way, and shows the placeholder. */
    public void reset() {
        generation++;
        loaded = null;
        setImageDrawable(placeholder);
    }

    public void loadImageRes(int resId) {
        generation++;
        loaded = null;
        setImageResource(resId);
    }

    /**
     * Loads an http(s) url, a file:// uri, a file path, a path on the app's server ("/..." that is no file here) or a
     * res:/ uri of a drawable id; the placeholder shows until it arrives.
     */
    public void loadImage(String url) {
        int request = ++generation;
        loaded = null;
        setImageDrawable(placeholder);
        if (url == null || url.isEmpty()) {
            failed(new IllegalArgumentException("no image url"));
            return;
        }
        if (url.startsWith("res:")) {
            String id = Uri.parse(url).getLastPathSegment();
            if (id != null && id.matches("\\d+")) {
                setImageResource(Integer.parseInt(id));
            } else {
                failed(new IllegalArgumentException("no drawable id in " + url));
            }
            return;
        }
        Handler main = new Handler(Looper.getMainLooper());
        LOADER.execute(() -> {
            try {
                Bitmap bitmap = decode(url);
                main.post(() -> {
                    if (request == generation) {
                        loaded = bitmap;
                        setImageBitmap(render(bitmap));
                        if (listener != null) {
                            listener.onImageLoaded(bitmap.getWidth(), bitmap.getHeight());
                        }
                    }
                });
            } catch (Exception e) {
                main.post(() -> {
                    if (request == generation) {
                        failed(e);
                    }
                });
            }
        });
    }

    private void failed(Throwable error) {
        if (listener != null) {
            listener.onImageLoadFailed(error);
        }
    }

    private static Bitmap decode(String url) throws IOException {
        byte[] bytes;
        if (url.startsWith("http://") || url.startsWith("https://")) {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            try {
                if (connection.getResponseCode() >= 400) {
                    throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
                }
                bytes = readAll(connection.getInputStream());
            } finally {
                connection.disconnect();
            }
        } else if (url.startsWith("/") && !new File(url).exists()) {
            return decode(RestClient.baseUrl() + url); // a path on the app's server
        } else {
            String path = url.startsWith("file://") ? Uri.parse(url).getPath() : url;
            bytes = readAll(new FileInputStream(path));
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        int sample = 1;
        while (options.outWidth / sample > MAX_SIDE || options.outHeight / sample > MAX_SIDE) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        if (bitmap == null) {
            throw new IOException("not an image: " + url);
        }
        return bitmap;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    private Bitmap render(Bitmap bitmap) {
        if (blurMode != BLUR) {
            return bitmap;
        }
        int w = Math.max(1, bitmap.getWidth() / 16);
        int h = Math.max(1, bitmap.getHeight() / 16);
        Bitmap small = Bitmap.createScaledBitmap(bitmap, w, h, true);
        return Bitmap.createScaledBitmap(small, bitmap.getWidth(), bitmap.getHeight(), true);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        clip = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (circle || radii != null) {
            if (clip == null) {
                clip = new Path();
                if (circle) {
                    clip.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
                } else {
                    clip.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radii, Path.Direction.CW);
                }
            }
            canvas.save();
            canvas.clipPath(clip);
            super.onDraw(canvas);
            canvas.restore();
        } else {
            super.onDraw(canvas);
        }
    }
}
