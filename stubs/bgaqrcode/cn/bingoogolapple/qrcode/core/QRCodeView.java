// Stand-in for BGAQRCode's cn.bingoogolapple.qrcode.core.QRCodeView (the library is not served on Maven Central).
// The camera is a device: startCamera/stopCamera/flashlight only keep their state and no preview frames arrive.
// Decoding a picture file is real (decodeQRCode, on a worker thread, result handed to the Delegate on the main
// thread); the subclass does the decoding. While spotting, the view draws its scan frame.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class QRCodeView extends RelativeLayout {

    public interface Delegate {
        /** Result of a scan or of decodeQRCode; null when nothing could be read. */
        void onScanQRCodeSuccess(String result);

        void onCameraAmbientBrightnessChanged(boolean isDark);

        void onScanQRCodeOpenCameraError();
    }

    /** Longest side a picture is scaled down to before decoding. */
    private static final int MAX_DECODE_SIDE = 1024;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mFrameRect = new RectF();
    protected Delegate mDelegate;
    private boolean mCameraOpened;
    private boolean mSpotting;
    private boolean mShowRect;
    private boolean mFlashlightOn;
    /** Bumped by onDestroy so that a decode still running delivers nothing afterwards. */
    private int mGeneration;

    public QRCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QRCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setColor(Color.WHITE);
        mFramePaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    public void startCamera() {
        if (!mCameraOpened) {
            mCameraOpened = true;
            BGAQRCodeUtil.d("camera started (no camera device here)");
        }
    }

    public void stopCamera() {
        stopSpotAndHiddenRect();
        if (mCameraOpened) {
            closeFlashlight();
            mCameraOpened = false;
            BGAQRCodeUtil.d("camera stopped");
        }
    }

    public void startSpotAndShowRect() {
        startCamera();
        mSpotting = true;
        mShowRect = true;
        invalidate();
    }

    public void stopSpotAndHiddenRect() {
        mSpotting = false;
        mShowRect = false;
        invalidate();
    }

    public void openFlashlight() {
        if (mCameraOpened) {
            mFlashlightOn = true;
        }
    }

    public void closeFlashlight() {
        mFlashlightOn = false;
    }

    public boolean isCameraOpened() {
        return mCameraOpened;
    }

    public boolean isSpotting() {
        return mSpotting;
    }

    public boolean isFlashlightOn() {
        return mFlashlightOn;
    }

    public void onDestroy() {
        stopCamera();
        mGeneration++;
        mMainHandler.removeCallbacksAndMessages(null);
        mDelegate = null;
    }

    /** Decodes the picture at picturePath and hands the text (or null) to the delegate on the main thread. */
    public void decodeQRCode(final String picturePath) {
        final int generation = mGeneration;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = null;
                Bitmap bitmap = loadBitmap(picturePath);
                if (bitmap != null) {
                    result = processBitmapData(bitmap);
                }
                deliver(generation, result);
            }
        }, "QRCodeView-decode").start();
    }

    /** Decodes one picture; null when it holds no readable code. */
    protected abstract String processBitmapData(Bitmap bitmap);

    private void deliver(final int generation, final String result) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (generation == mGeneration && mDelegate != null) {
                    mDelegate.onScanQRCodeSuccess(result);
                }
            }
        });
    }

    private static Bitmap loadBitmap(String path) {
        if (path == null) {
            return null;
        }
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            decodeStream(path, bounds);
            int sample = 1;
            while (bounds.outWidth / sample > MAX_DECODE_SIDE || bounds.outHeight / sample > MAX_DECODE_SIDE) {
                sample *= 2;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            return decodeStream(path, options);
        } catch (Exception e) {
            BGAQRCodeUtil.d("cannot read " + path + ": " + e);
            return null;
        }
    }

    private static Bitmap decodeStream(String path, BitmapFactory.Options options) throws IOException {
        try (InputStream in = new BufferedInputStream(new FileInputStream(path))) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!mShowRect) {
            return;
        }
        // A centred square frame with thick corners, two thirds of the shorter side.
        float side = Math.min(getWidth(), getHeight()) * 2f / 3f;
        float left = (getWidth() - side) / 2f;
        float top = (getHeight() - side) / 2f;
        mFrameRect.set(left, top, left + side, top + side);
        mFramePaint.setAlpha(120);
        canvas.drawRect(mFrameRect, mFramePaint);
        mFramePaint.setAlpha(255);
        float corner = side / 8f;
        float r = mFrameRect.right, b = mFrameRect.bottom;
        canvas.drawLine(left, top, left + corner, top, mFramePaint);
        canvas.drawLine(left, top, left, top + corner, mFramePaint);
        canvas.drawLine(r, top, r - corner, top, mFramePaint);
        canvas.drawLine(r, top, r, top + corner, mFramePaint);
        canvas.drawLine(left, b, left + corner, b, mFramePaint);
        canvas.drawLine(left, b, left, b - corner, mFramePaint);
        canvas.drawLine(r, b, r - corner, b, mFramePaint);
        canvas.drawLine(r, b, r, b - corner, mFramePaint);
    }
}
