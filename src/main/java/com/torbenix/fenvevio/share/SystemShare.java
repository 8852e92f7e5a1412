/*
 * Builds Android share intents from a JSON parameter object and reports the outcome to Lua through
 * LuaCall.onAsyncCallResponse under the caller's callback id. share goes through the system
 * chooser. It puts text and any image files into an ACTION_SEND or ACTION_SEND_MULTIPLE intent,
 * can pin that intent to the first matching installed activity, and adds per-package replacement
 * extras. shareToApp skips the chooser and starts the intent directly at a named package or
 * component. Both turn local file paths into FileProvider content URIs on API 24 and newer, and
 * into plain file URIs below that.
 */
package com.torbenix.fenvevio.share;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.torbenix.fenvevio.EjoyFileProvider;
import com.torbenix.fenvevio.FenveVio;
import com.torbenix.fenvevio.LuaCall;
import com.torbenix.fenvevio.utils.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SystemShare {
    /**
     * Keys read from the JSON parameter object; the KEY_MEDIA value is an array of objects, each
     * carrying a type and a data value.
     */
    private static final String KEY_TITLE = "title";
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_CONTENT_URL = "content_url";
    private static final String KEY_PACKAGE_NAME = "package_name";
    private static final String KEY_PACKAGE_ACTIVITY_NAME = "package_activity_name";
    private static final String KEY_MEDIA = "media";
    private static final String KEY_MEDIA_TYPE = "type";
    private static final String KEY_MEDIA_DATA = "data";
    /**
     * Only media entries whose type equals this value are shared; entries of any other type are
     * passed over without error.
     */
    private static final String MEDIA_TYPE_IMAGE_URL = "image_url";

    /**
     * Resolves the intent against installed activities and pins it to the first one whose package
     * name starts with pkgName, so "a.b" matches both "a.b" and "a.b.c". It must run after the
     * intent's action and type are final, because they decide which activities match. If nothing
     * matches, the intent is left unchanged.
     */
    private static void setPackage(String pkgName, Intent intent) {
        LogUtil.i("setPackage for: " + pkgName);

        PackageManager packageManager = FenveVio.getInstance().getCtx().getPackageManager();
        List<ResolveInfo> resls = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resls) {
            if (resolveInfo.activityInfo.packageName.startsWith(pkgName)) {
                LogUtil.i("intent set activityInfo.name: " + resolveInfo.activityInfo.name);

                // Setting both package and class name makes the intent explicit for that one
                // activity.
                intent.setClassName(resolveInfo.activityInfo.packageName,
                        resolveInfo.activityInfo.name);
                // Only the first match counts, in the order queryIntentActivities returned them.
                break;
            }
        }
    }

    // Replacement extras for the chooser: Facebook gets only the content url as its text.
    private static Bundle getSpecialBundle(Intent intent, String title, String message,
            String contentUrl) {
        LogUtil.i("putSpecial, contentUrl: " + contentUrl);
        Bundle b1 = new Bundle();
        b1.putString(Intent.EXTRA_TEXT, contentUrl);
        // The outer bundle is keyed by package name; its inner bundle replaces the shared intent's
        // extras for that one target, so there EXTRA_TEXT carries contentUrl instead of message.
        Bundle b2 = new Bundle();
        b2.putBundle("com.facebook.katana", b1);

        return b2;
    }

    /**
     * Sends {"succ": result, "message": message} to Lua for callbackId; put throws only for a null
     * key, which the constant keys rule out, so the catch just logs.
     */
    private static void onCallbackResult(int callbackId, boolean result, String message) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("succ", result);
            ret.put("message", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LuaCall.onAsyncCallResponse(callbackId, ret, null);
    }

    /**
     * Builds the intent in stages: text first, then images, which change the type and maybe the
     * action, then the optional package pin, and last the chooser. A media entry that fails to
     * parse is skipped. A failed cache copy aborts the whole share with a failure callback.
     */
    public static void share(int callbackId, JSONObject oparam, byte[] data) {
        LogUtil.i("System share params: " + oparam.toString());

        final Intent intent = new Intent(Intent.ACTION_SEND);
        // A missing title falls back to a fixed default; a missing message, url or package becomes
        // an empty string through optString.
        final String title = oparam.optString(KEY_TITLE, "分享");
        String message = oparam.optString(KEY_MESSAGE);
        String contentUrl = oparam.optString(KEY_CONTENT_URL);
        String pkgName = oparam.optString(KEY_PACKAGE_NAME);

        intent.setType("text/plain");
        // An empty message adds no EXTRA_TEXT at all.
        if (!TextUtils.isEmpty(message)) {
            intent.putExtra(Intent.EXTRA_TEXT, message);
        }

        JSONArray arr = oparam.optJSONArray(KEY_MEDIA);
        ArrayList<Uri> imageUris = new ArrayList<Uri>();
        if (arr != null) {
            Activity ctx = FenveVio.getInstance().getCtx();
            for (int i = 0; i < arr.length(); i++) {
                try {
                    JSONObject item = arr.getJSONObject(i);
                    String mediaType = item.getString(KEY_MEDIA_TYPE);
                    if (TextUtils.equals(mediaType, MEDIA_TYPE_IMAGE_URL)) {
                        String mediaData = item.getString(KEY_MEDIA_DATA);
                        Uri uriData;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            String authority = EjoyFileProvider.getFileProviderAuthorities(ctx);
                            File targetFile = EjoyFileProvider.copyToCacheDir(ctx, new File(mediaData));
                            // A null copy result ends the share at once with a failure callback;
                            // images gathered so far are dropped and no chooser is shown.
                            if (targetFile == null) {
                                onCallbackResult(callbackId, false, "copy to file provider fail");
                                return;
                            }
                            uriData = FileProvider.getUriForFile(ctx, authority, targetFile);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        } else {
                            // Below API 24 the raw path is wrapped as a file URI without copying.
                            uriData = Uri.fromFile(new File(mediaData));
                        }
                        imageUris.add(uriData);
                    }
                } catch (Exception e) {
                    // An error in one entry, such as a missing key or a wrong value type, skips
                    // only that entry and the loop goes on.
                    e.printStackTrace();
                }
            }
        }

        LogUtil.i("imageUris size: " + imageUris.size());
        // Zero images keep the text-only ACTION_SEND. One image goes in EXTRA_STREAM as a single
        // Uri. Two or more switch the action to ACTION_SEND_MULTIPLE with a list, so three valid
        // entries give a three-item list.
        if (imageUris.size() > 0) {
            intent.setType("image/*");
            if (imageUris.size() > 1) {
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
                intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            } else {
                intent.putExtra(Intent.EXTRA_STREAM, imageUris.get(0));
            }
        }
        // Resolved only now, once the intent's final action and type are set.
        if (!TextUtils.isEmpty(pkgName)) {
            setPackage(pkgName, intent);
        }

        Intent openInChooser = Intent.createChooser(intent, title);
        // EXTRA_REPLACEMENT_EXTRAS exists from API 21, so on older devices every target gets the
        // same extras.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Bundle shareNative = getSpecialBundle(intent, title, message, contentUrl);
            openInChooser.putExtra(Intent.EXTRA_REPLACEMENT_EXTRAS, shareNative);
        }
        FenveVio.getInstance().getCtx().startActivity(openInChooser);
        // Success is reported as soon as the chooser has been started, not after the user picks a
        // target.
        onCallbackResult(callbackId, true, "");
    }

    /**
     * Starts the intent directly, without a chooser. A package alone lets Android choose among
     * that package's matching activities, and an activity name fixes the exact component. Any
     * Throwable from image setup or startActivity is caught and reported as succ=false. A failed
     * cache copy still returns early with its own message.
     */
    public static void shareToApp(int callbackId, JSONObject oparam, byte[] data) {
        LogUtil.i("System shareToApp params: " + oparam.toString());

        final Intent intent = new Intent(Intent.ACTION_SEND);
        String pkgName = oparam.optString(KEY_PACKAGE_NAME);
        if (!TextUtils.isEmpty(pkgName)) {
            intent.setPackage(pkgName);
            String className = oparam.optString(KEY_PACKAGE_ACTIVITY_NAME);
            if (!TextUtils.isEmpty(className)) {
                intent.setComponent(new ComponentName(pkgName, className));
            }
        }

        String message = oparam.optString(KEY_MESSAGE);
        if (!TextUtils.isEmpty(message)) {
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, message);
        }

        Activity ctx = FenveVio.getInstance().getCtx();
        boolean succ = false;
        try {
            // The image path here comes from a top-level image_url key, not from a media array.
            String imageUrl = oparam.optString("image_url");
            if (!TextUtils.isEmpty(imageUrl)) {
                Uri imgUri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    String authority = EjoyFileProvider.getFileProviderAuthorities(ctx);
                    File targetFile = EjoyFileProvider.copyToCacheDir(ctx, new File(imageUrl));
                    if (targetFile == null) {
                        onCallbackResult(callbackId, false, "copy to file provider fail");
                        return;
                    }
                    imgUri = FileProvider.getUriForFile(ctx, authority, targetFile);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    imgUri = Uri.fromFile(new File(imageUrl));
                }
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, imgUri);
            }
            FenveVio.getInstance().getCtx().startActivity(intent);
            // Reached only when startActivity returns without throwing.
            succ = true;
        } catch (Throwable e) {
            e.printStackTrace();
        }

        onCallbackResult(callbackId, succ, "");
    }
}
