// Stand-in for the Umeng share SDK's SocializeUtils (com.umeng.socialize.utils): puts an image
// file into the media store and returns its uri (null when it cannot).
package com.umeng.socialize.utils;

import android.app.Activity;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class SocializeUtils {
    public static Uri insertImage(Activity activity, String path) {
        try {
            String uri = MediaStore.Images.Media.insertImage(activity.getContentResolver(), path,
                    new File(path).getName(), null);
            return uri != null ? Uri.parse(uri) : null;
        } catch (Exception e) {
            return null;
        }
    }
}
