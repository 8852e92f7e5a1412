/*
 * Bridge-facing static helpers that turn JSON requests from Lua into Android calls and JSON
 * replies. Synchronous calls such as getKey, getMetaData and isSupportedAppReviews return a
 * JSONObject directly, while savePhotoToAlbum and appReviews reply later through
 * LuaCall.onAsyncCallResponse with the caller's cbid and a {code, msg} object. The JSON-facing key
 * methods unpack service, key and value and delegate to typed overloads, where the service string
 * names the SharedPreferences file and each write is committed synchronously. Errors are mostly
 * swallowed, so callers see a missing "value" or a failure code rather than an exception.
 */
package com.torbenix.fenvevio.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.torbenix.fenvevio.FenveVio;
import com.torbenix.fenvevio.LuaCall;
import com.torbenix.fenvevio.grant.GrantCallback;
import com.torbenix.fenvevio.grant.GrantManager;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

/**
 * Helpers called from the Lua bridge: key/value storage in SharedPreferences, manifest meta-data,
 * saving a photo and opening the store rating page. Every call gets its context from
 * FenveVio.getInstance().getCtx(), so the SDK context must be set before any of these run.
 */
public class EjoyUtils {


    /**
     * Replies {"value": stored string}, or an empty object when the key was never set, because the
     * null default marks absence; missing service or key fields become empty strings through
     * optString.
     */
    public static JSONObject getKey(JSONObject msg, byte[] data) {
        JSONObject realRet = new JSONObject();
        String service = msg.optString("service");
        String key = msg.optString("key");
        String value = getString(service, key, null);
        if (value != null) {
            try {
                realRet.put("value", value);
            } catch (JSONException e) {

            }
        }
        return realRet;
    }

    /**
     * Stores value as a string even when the Lua side sent a number or boolean, since optString
     * converts it; a missing value field is stored as an empty string.
     */
    public static void setKey(JSONObject msg, byte[] data) {
        String service = msg.optString("service");
        String key = msg.optString("key");
        String value = msg.optString("value");
        setKey(service, key, value);
    }

    public static void deleteKey(JSONObject msg, byte[] data) {
        deleteKey(msg.optString("service"), msg.optString("key"));
    }

    public static void clearData(JSONObject msg, byte[] data) {
        clearData(msg.optString("service"));
    }

    public static void deleteKey(String service, String key) {
        SharedPreferences sharedPreferences = FenveVio.getInstance().getCtx().
                getSharedPreferences(service, Context.MODE_PRIVATE);
        // commit() writes synchronously, so the removal is persisted by the time this returns.
        sharedPreferences.edit().remove(key).commit();
    }

    public static void clearData(String service) {
        SharedPreferences sharedPreferences = FenveVio.getInstance().getCtx().
                getSharedPreferences(service, Context.MODE_PRIVATE);
        // Removes every key in this service's preferences file, not just those written through
        // this class.
        sharedPreferences.edit().clear().commit();
    }

    /**
     * The String, long and int setKey overloads share one key space per service; reading a key
     * with a getter of a different type than it was stored with makes SharedPreferences throw
     * ClassCastException, so a key must keep one type.
     */
    public static void setKey(String service, String key, String value) {
        FenveVio.getInstance().getCtx()
                .getSharedPreferences(service, Context.MODE_PRIVATE)
                .edit().putString(key, value).commit();
    }

    /**
     * Returns default_value only when the key is absent; getKey passes null here to detect that.
     */
    public static String getString(String service, String key, String default_value) {
        return FenveVio.getInstance().getCtx()
                .getSharedPreferences(service, Context.MODE_PRIVATE)
                .getString(key, default_value);
    }

    public static void setKey(String service, String key, long value) {
        FenveVio.getInstance().getCtx()
                .getSharedPreferences(service, Context.MODE_PRIVATE)
                .edit().putLong(key, value).commit();
    }

    public static long getLong(String service, String key, long default_value) {
        return FenveVio.getInstance().getCtx()
                .getSharedPreferences(service, Context.MODE_PRIVATE)
                .getLong(key, default_value);
    }

    public static void setKey(String service, String key, int value) {
        FenveVio.getInstance().getCtx()
                .getSharedPreferences(service, Context.MODE_PRIVATE)
                .edit().putInt(key, value).commit();
    }

    public static int getInt(String service, String key, int default_value) {
        return FenveVio.getInstance().getCtx()
                .getSharedPreferences(service, Context.MODE_PRIVATE)
                .getInt(key, default_value);
    }

    /**
     * If the manifest has no such string, getMetaDataString returns null and org.json's put drops
     * the key, so the reply is an empty object rather than {"value": null}.
     */
    public static JSONObject getMetaDataString(JSONObject msg) {
        String thisValue = EjoyUtils.getMetaDataString(msg.optString("key"));
        JSONObject realRet = new JSONObject();
        try {
            realRet.put("value", thisValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return realRet;
    }

    /**
     * type picks the Bundle getter: "string", "int", "float" or "boolean"; any other type leaves
     * the reply empty. A missing type or key field, or a manifest with no meta-data block, throws
     * inside the try and also yields an empty object. Absent numeric or boolean keys come back as
     * the Bundle defaults (0, 0.0 or false) rather than being omitted.
     */
    public static JSONObject getMetaData(JSONObject msg) {
        JSONObject realRet = new JSONObject();
        try {
            String type = msg.getString("type");
            String key = msg.getString("key");
            Context context = FenveVio.getInstance().getCtx();
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            switch (type) {
                case "string":
                    realRet.put("value", appInfo.metaData.getString(key));
                    break;
                case "int":
                    realRet.put("value", appInfo.metaData.getInt(key));
                    break;
                case "float":
                    realRet.put("value", appInfo.metaData.getFloat(key));
                    break;
                case "boolean":
                    realRet.put("value", appInfo.metaData.getBoolean(key));
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return realRet;
    }

    public static String getMetaDataString(String key) {
        Context context = FenveVio.getInstance().getCtx();
        String name = null;
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Unlike getMetaData, a missing meta-data block is checked here and yields null
            // instead of throwing.
            name = appInfo.metaData == null ? null : appInfo.metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return name;
    }


    /**
     * Uses the passed ctx rather than the SDK context and replies {"path": absolute path of
     * getFilesDir()}.
     */
    public static JSONObject get_ext_stg_dir(Context ctx) {
        JSONObject jcb = new JSONObject();
        try {
            jcb.put("path", ctx.getFilesDir().getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jcb;
    }


    /**
     * Reports through cbid with codes 1 saved, -97 empty or missing img_path, -99 gallery save
     * returned no path, and -98 permission denied; need_delete defaults to true when absent and is
     * handed to PhotoUtil.
     */
    public static void savePhotoToAlbum(int cbid, JSONObject oper, byte[] data){
        // Called directly rather than through a Handler, so it runs on whichever thread
        // GrantManager delivers the permission result on.
        Handler.Callback callBack = new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Every branch below sets a String obj, so a reply is sent whenever one of the
                // permission callbacks runs.
                if(msg.obj instanceof String){
                    String result = (String) msg.obj;
                    int result_code = msg.arg1;
                    JSONObject ret = new JSONObject();
                    try {
                        ret.put("code", result_code);
                        ret.put("msg", result);
                    } catch (Exception e) {

                    }
                    LuaCall.onAsyncCallResponse(cbid, ret, null);
                }
                return true;
            }
        };
        final Activity activity = FenveVio.getInstance().getCtx();
        final String picPath = oper.optString("img_path", "");
        final boolean needDelete = oper.optBoolean("need_delete", true);
        // One Message serves as a plain holder for the result code (arg1) and text (obj) shared by
        // all three permission callbacks.
        final Message msg = Message.obtain();
        GrantManager.requestPermissions(activity, new String[]{WRITE_EXTERNAL_STORAGE}, new GrantCallback() {
            @Override
            public void onGranted(String permission) {
                File file = new File(picPath);
                // Both an empty img_path and a path with no file map to -97 before PhotoUtil is
                // called.
                if(TextUtils.isEmpty(picPath) || !file.exists()){
                    msg.obj = "保存失败,文件路径不存在";
                    msg.arg1 = -97;
                }else{
                    //保存图片到本地相册
                    String path = PhotoUtil.saveImageToDefaultGallery(activity, file, needDelete);
                    // PhotoUtil signals success by returning a non-empty path; an empty or null
                    // result becomes -99.
                    if(!TextUtils.isEmpty(path)){
                        msg.obj = "保存成功";
                        msg.arg1 = 1;
                    }else{
                        msg.obj = "保存失败";
                        msg.arg1 = -99;
                    }
                }
                callBack.handleMessage(msg);
            }
            @Override
            public void onDeny(String permission) {
                msg.obj = "保存失败, 没有相册权限";
                msg.arg1 = -98;
                callBack.handleMessage(msg);
            }

            @Override
            public void onDenyNeverAsk(String permission) {
                msg.obj = "截屏失败, 没有相册权限";
                msg.arg1 = -98;
                callBack.handleMessage(msg);
            }
        });
    }

    /**
     * JSON keys of the isSupportedAppReviews reply, also read back by appReviews.
     */
    private static final String APP_REVIEWS_SUPPORT        = "support";
    private static final String APP_REVIEWS_SUPPORT_SHOP   = "support-shop";

    /**
     * Shop names the ejoy_app_shop string resource may hold; only the Google Play value is matched
     * by the switches below.
     */
    private static final String APP_REVIEWS_SHOW_GOOGLE       = "GOOGLE_PLAY";
    private static final String APP_REVIEWS_SHOW_OPPO         = "OPPO";
    private static final String APP_REVIEWS_SHOW_HUAWEI       = "HUAWEI";
    private static final String APP_REVIEWS_SHOW_VIVO         = "VIVO";
    private static final String APP_REVIEWS_SHOW_XIAOMI       = "XIAOMI";

    /**
     * Looks up the ejoy_app_shop string resource by name at runtime, so apps without it get resId
     * 0 and support false. Example: resource "GOOGLE_PLAY" with com.android.vending installed
     * gives {"support": true, "support-shop": "GOOGLE_PLAY"}; with that package missing it gives
     * {"support": false}.
     */
    public static JSONObject isSupportedAppReviews(){
        final Context ctx = FenveVio.getInstance().getCtx();
        int resId = ctx.getResources().getIdentifier("ejoy_app_shop", "string", ctx.getPackageName());
        //support：是否支持评价
        //support-shop：如果支持评价，需要显示什么应用商店的评价
        JSONObject ret = new JSONObject();
        boolean support = false;
        try{
            if(resId > 0){
                String appReviewshop = ctx.getResources().getString(resId);
                if(!TextUtils.isEmpty(appReviewshop)){
                    String pkgName = "";
                    // Only GOOGLE_PLAY maps to a store package; any other shop name reaches the
                    // install check with an empty package name.
                    switch(appReviewshop){
                        case APP_REVIEWS_SHOW_GOOGLE:
                            pkgName = "com.android.vending";
                            break;
                    }
                    if(DeviceInfoUtil.hasPkgInstalled(ctx, pkgName)){
                        support = true;
                        ret.put(APP_REVIEWS_SUPPORT_SHOP, appReviewshop);
                    }
                }

            }
            // Written last so it reflects the final outcome; if a put throws, the reply may lack
            // "support", which optBoolean in appReviews reads as false.
            ret.put(APP_REVIEWS_SUPPORT, support);
        }catch (JSONException e){

        }
        return ret;
    }

    /**
     * Replies {code, msg}: -2 when reviews are unsupported, 1 when a store page was opened, and -1
     * when opening failed or the configured shop has no case below.
     */
    public static void appReviews(int cbid, JSONObject oper, byte[] data2){
        JSONObject supportRet = isSupportedAppReviews();
        boolean support = supportRet.optBoolean(APP_REVIEWS_SUPPORT);
        String msg = "评分失败";
        int code = -1;
        JSONObject ret = new JSONObject();
        if(!support){
            code = -2;
            msg = "不支持评分";
        }else{
            String appReviewshop = supportRet.optString(APP_REVIEWS_SUPPORT_SHOP, "");
            switch(appReviewshop){
                case APP_REVIEWS_SHOW_GOOGLE:
                    Context ctx = FenveVio.getInstance().getCtx();
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setPackage("com.android.vending");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        String pkg = ctx.getPackageName();
                        // Checks whether an activity in the Play Store package can take an
                        // ACTION_VIEW intent; the data URI is set only after this check.
                        boolean hasGmsShop = intent.resolveActivity(ctx.getPackageManager()) != null;
                        if(hasGmsShop){
                            intent.setData(Uri.parse("market://details?id=" + pkg));
                            ctx.startActivity(intent);
                        } else{
                            // Without a Play Store handler the same details page is opened by web
                            // URL in whatever app handles such links.
                            Uri uri = Uri.parse("http://play.google.com/store/apps/details?id=" + pkg);
                            ctx.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                        }
                        msg = "打开评分页成功";
                        code = 1;
                    } catch(Throwable e) {
                        msg = "打开评分页失败";
                    }
                    break;
            }
        }
        try {
            ret.put("code", code);
            ret.put("msg", msg);
        } catch (JSONException e) {

        }
        // The reply is sent on every path, synchronously on the calling thread.
        LuaCall.onAsyncCallResponse(cbid, ret, null);
    }

}
