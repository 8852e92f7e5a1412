/*
 * Shared helpers for the platform processors: converting the share info's images into SDK image
 * objects, and reporting whether a target app is installed as a code/message pair that subclasses
 * return from checkShareSupport.
 */
package com.torbenix.unisdk.umeng.base.processor;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.util.Pair;

import com.torbenix.fenvevio.utils.LogUtil;
import com.torbenix.unisdk.umeng.base.RtShareInfo;
import com.torbenix.unisdk.umeng.base.ShareInfoProcessor;
import com.umeng.socialize.media.UMImage;

import java.io.File;
import java.util.List;

/**
 * the base fill action processor.
 */
public abstract class FillActionProcessor implements ShareInfoProcessor {

    private static final String TAG = "umeng#FillActionProcessor";

    /**
     * Returns an array the same length and order as the image list; a null list gives an empty
     * array, and an entry stays null when its source offers nothing usable.
     */
    protected UMImage[] generateThumbnailMedia(Context context, RtShareInfo info) {
        List<RtShareInfo.Image> fromImages = info.getImageList();
        int fromSize = fromImages != null ? fromImages.size() : 0;
        final UMImage[] toImages = new UMImage[fromSize];
        for (int i = 0; i < fromSize; i++) {
            UMImage umImage = null;
            RtShareInfo.Image fromImage = fromImages.get(i);
            // Sources are tried in the order bitmap, bytes, URI, and the first non-null one wins.
            if (fromImage.getImageBitmap() != null) {
                umImage = new UMImage(context, fromImage.getImageBitmap());
            } else if (fromImage.getImageBytes() != null) {
                umImage = new UMImage(context, fromImage.getImageBytes());
            } else if (fromImage.getImageUri() != null) {
                Uri uri = fromImage.getImageUri();
                if ("file".equals(uri.getScheme())) {
                    umImage = new UMImage(context, new File(uri.getPath()));
                } else if ("drawable".equals(uri.getScheme())) {
                    try {
                        int resId = Integer.parseInt(uri.getPath());
                        umImage = new UMImage(context, resId);
                    } catch (NumberFormatException e) {
                        LogUtil.e(TAG, e.getMessage());
                    }
                } else {
                    umImage = new UMImage(context, uri.toString());
                }
            }
            if (umImage != null) {
                // Each image is set as its own thumbnail.
                umImage.setThumb(umImage);
            }
            toImages[i] = umImage;
        }
        return toImages;
    }

    protected Pair<Integer, String> checkInstalled(Context context, String pkgName) {
        int result = 0;
        String msg = "";
        // Returns (0, "") when installed, otherwise code 10005 with a fixed message.
        if (!hasPkgInstalled(context, pkgName)) {
            result = 10005;
            msg = "未安装此应用";
        }
        return new Pair<>(result, msg);
    }

    public static boolean hasPkgInstalled(Context context, String pkgName) {
        // getPackageInfo throws for an unknown package, so a missing app lands in the catch and
        // yields false.
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(pkgName, 0);
            if (info == null) {
                return false;
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "hasPkgInstalled exception:" + e.getMessage());
            return false;
        }
        return true;
    }
}
