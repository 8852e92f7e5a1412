/*
 * Handles two jobs: decoding a barcode from an image file and drawing a QR code bitmap with an
 * optional centred logo. analyzeBitmap hands two runnables to ThreadManager; the first samples and
 * decodes the file, and the second reports through the stored callback. The instance fields
 * mBitmap and mRawResult carry data from the first runnable to the second, and createImage also
 * writes mBitmap. For decoding, the bitmap's pixels are converted to an NV21-style byte buffer so
 * that ZXing's luminance source can read the brightness plane.
 */
package com.torbenix.fenvevio.scan.qrcode.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.lanvilor.qrcode.common.util.thread.ThreadManager;

import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Hashtable;
import java.util.Map;

public class QrCode {
    private Result mRawResult;
    private Bitmap mBitmap;
    private IAnalyzeCallback mIAnalyzeCallback;

    public interface IAnalyzeCallback {
        void onAnalyzeSuccess(String string);

        void onAnalyzeFailed();
    }

    public interface ICreateQRCode {
        void onCallbackBitmap(Bitmap bitmap);
    }

    // 扫描手机中的图片
    public void analyzeBitmap(final String path, IAnalyzeCallback poLAnalyzeCallback) {
        // The callback is stored in a field so that the reporting runnable can reach it. A null
        // path fails at once, on the calling thread, without posting any work.
        mIAnalyzeCallback = poLAnalyzeCallback;
        if (path == null) {
            if (mIAnalyzeCallback != null) {
                mIAnalyzeCallback.onAnalyzeFailed();
            }
            return;
        }
        // 先分析图片，再回调结果
        ThreadManager.post(0, new Runnable() {
                    @Override
                    public void run() {
                        // 首先对图片进行采样压缩
                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        // A bounds-only decode fills in outHeight without allocating pixels, which
                        // gives the sample ratio before the real decode.
                        opts.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(path, opts);

                        opts.inJustDecodeBounds = false; // 读取图片内容
                        // This aims at a height of about 400 px. For example, a 1600 px tall image
                        // gives a ratio of 4, while a 300 px image gives 0, which is raised to 1
                        // so that it is decoded at full size.
                        int ratio = (int) (opts.outHeight / 400f);
                        if (ratio <= 0) {
                            ratio = 1;
                        }
                        opts.inSampleSize = ratio;
                        mBitmap = BitmapFactory.decodeFile(path, opts);
                        // An unreadable file yields a null bitmap. mRawResult is then set to null,
                        // and the second runnable reports failure.
                        if (mBitmap != null)
                            mRawResult = decodeBitmatResult(mBitmap);
                        else
                            mRawResult = null;
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                        // The result is read from the field set by the first runnable, so this
                        // check depends on that runnable having finished.
                        if (mRawResult != null) {
                            if (mIAnalyzeCallback != null)
                                mIAnalyzeCallback.onAnalyzeSuccess(mRawResult
                                        .getText());
                        } else {
                            if (mIAnalyzeCallback != null)
                                mIAnalyzeCallback.onAnalyzeFailed();
                        }
                    }
                });
    }

    private static Result decodeBitmatResult(Bitmap bitmap) {
        // A fresh reader is created per call, and its hints limit decoding to the union of the
        // format groups added below.
        MultiFormatReader multiFormatReader = new MultiFormatReader();

        // 解码的参数
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        // 可以解析的编码类型，这里全部支持
        Collection<BarcodeFormat> decodeFormats = EnumSet.noneOf(BarcodeFormat.class);
        decodeFormats.addAll(DecodeFormatManager.PRODUCT_FORMATS);
        decodeFormats.addAll(DecodeFormatManager.INDUSTRIAL_FORMATS);
        decodeFormats.addAll(DecodeFormatManager.QR_CODE_FORMATS);
        decodeFormats.addAll(DecodeFormatManager.DATA_MATRIX_FORMATS);
        decodeFormats.addAll(DecodeFormatManager.AZTEC_FORMATS);
        decodeFormats.addAll(DecodeFormatManager.PDF417_FORMATS);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        // 设置解析配置参数
        multiFormatReader.setHints(hints);

        Bitmap compressBitmap = bitmap;
        // 开始对图像资源解码
        int width = compressBitmap.getWidth();
        int height = compressBitmap.getHeight();
        int area = width * height;
        int[] pixels = new int[area];
        // Pixels are read in row-major order with a stride equal to the width, matching the flat
        // index used in encodeYUV420SP.
        compressBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // The buffer holds 2 bytes per pixel, which leaves room for the full-size Y plane followed
        // by the quarter-rate VU pairs. Bytes past those stay zero.
        byte[] yuv = new byte[area * 2];
        encodeYUV420SP(yuv, pixels, width, height);
        // The source reads only the first width*height bytes as brightness. The final true asks it
        // to mirror each row horizontally.
        PlanarYUVLuminanceSource planarYUVLuminanceSource = new PlanarYUVLuminanceSource(yuv, width,
                height, 0, 0, width, height, true);
        try {
            // Any decode failure, including no barcode being found, is caught and turned into a
            // null return.
            return multiFormatReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(planarYUVLuminanceSource)));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The bitmap passed in is recycled here in every case, so the caller's reference,
            // mBitmap in analyzeBitmap, must not be drawn afterwards.
            compressBitmap.recycle();
        }
        return null;
    }

    private static void encodeYUV420SP(byte[] yuv420sp, int[] argb, int width, int height) {
        // The Y bytes fill the buffer from 0, and the VU pairs fill it from frameSize. For
        // example, a 4x2 image writes Y into bytes 0 to 7, then V and U for pixels 0 and 2 of row
        // 0 into bytes 8 to 11, while row 1 writes none.
        final int frameSize = width * height;
        int yIndex = 0;
        int uvIndex = frameSize;
        int r, g, b, y, u, v;
        int index = 0;
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                r = (argb[index] & 0xff0000) >> 16;
                g = (argb[index] & 0xff00) >> 8;
                b = (argb[index] & 0xff) >> 0;
                // well known RGB to YUV algorithm
                y = ((66 * r + 129 * g + 25 * b + 128) >> 8) + 16;
                u = ((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128;
                v = ((112 * r - 94 * g - 18 * b + 128) >> 8) + 128;
                // NV21 has a plane of Y and interleaved planes of VU each sampled by a factor of 2
                // meaning for every 4 Y pixels there are 1 V and 1 U.  Note the sampling is every other
                // pixel AND every other scanline.
                if (yIndex < yuv420sp.length) {
                    // The clamp keeps each value in 0 to 255 before the narrowing cast, so it
                    // cannot wrap.
                    yuv420sp[yIndex++] = (byte) (y < 0 ? 0 : (y > 255 ? 255 : y));
                }
                // The parity test uses the running pixel index, not the column, so only pixels on
                // even rows at even flat positions add a VU pair.
                if (j % 2 == 0 && index % 2 == 0) {
                    if (uvIndex < yuv420sp.length) {
                        yuv420sp[uvIndex++] = (byte) (v < 0 ? 0 : (v > 255 ? 255 : v));
                    }
                    if (uvIndex < yuv420sp.length) {
                        yuv420sp[uvIndex++] = (byte) (u < 0 ? 0 : (u > 255 ? 255 : u));
                    }
                }
                index++;
            }
        }
    }

    // 生成二维码
    public void createImage(String string, int width, int height, Bitmap logo, ICreateQRCode callback) {
        // A null or empty string yields a null bitmap through the callback, and no encoding is
        // done.
        if (TextUtils.isEmpty(string)) {
            if (callback != null) {
                callback.onCallbackBitmap(null);
            }
            return;
        }
        try {
            Bitmap logoBitmap = null;
            if (logo != null) {
                logoBitmap = getScaleLogo(logo, width, height);
            }
            // Without a logo, logoWidth and logoHeight stay 0, so the logo-area test below never
            // matches and these offsets have no effect.
            int offsetX = width / 2;
            int offsetY = height / 2;
            int logoWidth = 0;
            int logoHeight = 0;
            if (logoBitmap != null) {
                logoWidth = logoBitmap.getWidth();
                logoHeight = logoBitmap.getHeight();
                offsetX = (width - logoWidth) / 2;
                offsetY = (height - logoHeight) / 2;
            }

            Hashtable<EncodeHintType, Object> hst = new Hashtable<EncodeHintType, Object>();
            hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // High error correction lets the code still decode with its centre covered by the
            // logo. A margin of 0 drops the quiet zone, so the modules reach the bitmap edges.
            hst.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            hst.put(EncodeHintType.MARGIN, 0);
            BitMatrix matrix = new QRCodeWriter().encode(string,
                    BarcodeFormat.QR_CODE, width, height, hst);
            int[] pixelValues = new int[width * height];// 所有像素值存储数组
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (x >= offsetX && x < offsetX + logoWidth && y >= offsetY
                            && y < offsetY + logoHeight) {
                        int pixel = logoBitmap.getPixel(x - offsetX, y - offsetY);
                        // Fully transparent logo pixels (value 0) show the QR module beneath
                        // instead of leaving a hole.
                        if (pixel == 0) {
                            if (matrix.get(x, y)) {
                                pixel = 0xff000000;
                            } else {
                                pixel = 0xffffffff;
                            }
                        }
                        pixelValues[y * width + x] = pixel;
                    } else {
                        if (matrix.get(x, y)) {
                            pixelValues[y * width + x] = 0xff000000;// 色块
                        } else {
                            pixelValues[y * width + x] = 0xffffffff;// 空白
                        }
                    }
                }
            }
            // The result is kept in mBitmap and passed to the callback. An encoding failure passes
            // null instead.
            mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            mBitmap.setPixels(pixelValues, 0, width, 0, 0, width, height);
        } catch (WriterException e) {
            e.printStackTrace();
            mBitmap = null;
        }
        if (callback != null) {
            callback.onCallbackBitmap(mBitmap);
        }
    }

    private static Bitmap getScaleLogo(Bitmap bitmap, int width, int height) {
        if (bitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();

        // Each factor fits the logo into a fifth of the matching side, and the smaller factor
        // keeps the aspect ratio. For example, with a 500x500 target and a 200x100 logo, sx =
        // 100/200 = 0.5 and sy = 100/100 = 1.0, so the logo is scaled by 0.5 to 100x50.
        float sx = (float) width * 1 / 5 / bitmap.getWidth();
        float sy = (float) height * 1 / 5 / bitmap.getHeight();
        matrix.postScale(Math.min(sx, sy), Math.min(sx, sy));
        Bitmap resizeBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, true);//创建缩放后的图片
        return resizeBitmap;
    }
}
