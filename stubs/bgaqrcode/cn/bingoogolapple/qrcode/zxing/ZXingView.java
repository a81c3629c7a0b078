// Stand-in for BGAQRCode's cn.bingoogolapple.qrcode.zxing.ZXingView (the library is not served on Maven Central):
// the scanner view, decoding pictures with ZXing core (served, com.google.zxing:core:3.3.3). The camera part is in
// QRCodeView (state only; no camera device).
package cn.bingoogolapple.qrcode.zxing;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import cn.bingoogolapple.qrcode.core.QRCodeView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

public class ZXingView extends QRCodeView {

    public ZXingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZXingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected String processBitmapData(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        LuminanceSource source = new RGBLuminanceSource(width, height, pixels);

        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        MultiFormatReader reader = new MultiFormatReader();
        reader.setHints(hints);
        // The hybrid binarizer suits photos; the global one is the fallback for flat, evenly lit pictures.
        Result result = decode(reader, new BinaryBitmap(new HybridBinarizer(source)));
        if (result == null) {
            result = decode(reader, new BinaryBitmap(new GlobalHistogramBinarizer(source)));
        }
        return result == null ? null : result.getText();
    }

    private static Result decode(MultiFormatReader reader, BinaryBitmap binaryBitmap) {
        try {
            return reader.decodeWithState(binaryBitmap);
        } catch (Exception e) {
            return null;
        } finally {
            reader.reset();
        }
    }
}
