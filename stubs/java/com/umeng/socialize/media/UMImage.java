// Stand-in for the Umeng share SDK's UMImage (com.umeng.socialize.media): an image given as a
// bitmap, bytes, a file, a drawable resource or a URL. Images held in memory are written to the
// cache folder when a file is needed; a URL is handed on as it is (not fetched).
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class UMImage extends BaseMediaObject {
    private final Context mContext;
    private Bitmap mBitmap;
    private byte[] mBytes;
    private File mFile;
    private int mResId;
    private String mUrl;

    public UMImage(Context context, Bitmap bitmap) {
        mContext = context;
        mBitmap = bitmap;
    }

    public UMImage(Context context, byte[] bytes) {
        mContext = context;
        mBytes = bytes;
    }

    public UMImage(Context context, File file) {
        mContext = context;
        mFile = file;
    }

    public UMImage(Context context, int resId) {
        mContext = context;
        mResId = resId;
    }

    public UMImage(Context context, String url) {
        mContext = context;
        mUrl = url;
    }

    /** The image as a file, or null for a URL image or one that cannot be written. */
    public File asFileImage() {
        if (mFile != null || mUrl != null) {
            return mFile;
        }
        byte[] bytes = mBytes;
        if (bytes == null) {
            Bitmap bitmap = mBitmap != null ? mBitmap
                    : BitmapFactory.decodeResource(mContext.getResources(), mResId);
            if (bitmap == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            bytes = out.toByteArray();
        }
        try {
            File file = File.createTempFile("umeng_share", ".img", mContext.getCacheDir());
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(bytes);
            } finally {
                out.close();
            }
            mFile = file;
        } catch (IOException e) {
            return null;
        }
        return mFile;
    }

    /** Where the target app finds the image: its URL, or its file. */
    public Uri asUri() {
        if (mUrl != null) {
            return Uri.parse(mUrl);
        }
        File file = asFileImage();
        return file != null ? Uri.fromFile(file) : null;
    }
}
