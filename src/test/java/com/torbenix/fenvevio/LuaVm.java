package com.torbenix.fenvevio;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.Selberix.lxqw.AppHost;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;
import java.util.List;

/**
 * The Lua VM's part in tests: calls LuaCall as the VM does and reads what the VM stand-in printed
 * as reaching Lua ("[to Lua] <cb_type> <cbid> <msg>").
 */
final class LuaVm {
    private LuaVm() {
    }

    static JSONObject sync(String type, String json) throws JSONException {
        String ret = LuaCall.sync_call(type, json, null);
        return ret == null ? null : new JSONObject(ret);
    }

    static void async(String type, int cbid, String json) {
        LuaCall.async_call(type, cbid, json, null);
        AppHost.idle(0);
    }

    static void invoke(String type, String json) {
        LuaCall.invoke(type, json, null);
        AppHost.idle(0);
    }

    /** The text of the last message printed as "[to Lua] cbType cbid ", or null. */
    static String last(String cbType, int cbid) {
        String prefix = "[to Lua] " + cbType + " " + cbid + " ";
        List<String> lines = AppHost.printed(prefix);
        return lines.isEmpty() ? null : lines.get(lines.size() - 1).substring(prefix.length());
    }

    static int count(String cbType, int cbid) {
        return AppHost.printed("[to Lua] " + cbType + " " + cbid + " ").size();
    }

    /** Lets the app run until cbid's count-th answer of cbType arrives (at most 5 s); returns it. */
    static String await(String cbType, int cbid, int count) {
        for (int i = 0; i < 250 && count(cbType, cbid) < count; i++) {
            AppHost.idle(20);
        }
        if (count(cbType, cbid) < count) {
            throw new AssertionError("no answer " + count + " to " + cbType + " " + cbid);
        }
        return last(cbType, cbid);
    }

    /** The first answer to an async call, as JSON. */
    static JSONObject answer(int cbid) throws JSONException {
        String msg = await("ASYNC_CALL", cbid, 1);
        return new JSONObject(msg.replaceFirst(" \\(chunk \\d+ bytes\\)$", ""));
    }

    /**
     * The device's gallery as the app was written for: MediaStore takes an image entry by its file
     * path (_data), which Robolectric's own media provider refuses. Returns the rows it is given.
     */
    static List<ContentValues> gallery() {
        final List<ContentValues> rows = new ArrayList<ContentValues>();
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                rows.add(values);
                return ContentUris.withAppendedId(uri, rows.size());
            }

            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                return null;
            }

            @Override
            public String getType(Uri uri) {
                return null;
            }

            @Override
            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        });
        return rows;
    }
}
