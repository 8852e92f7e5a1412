/*
 * Reads the GPU's GL_RENDERER, GL_VENDOR and GL_VERSION strings, which need a live GL context, by
 * briefly adding a GLSurfaceView to the activity's window so its renderer's onSurfaceCreated can
 * query them. The first result is stored in the static mGpuInfo, and later getGpuInfo calls answer
 * from that cache at once without creating a view. getGpuInfoWithCbid is the Lua-facing entry that
 * forwards the result as {model, vendor, version} through LuaCall.onAsyncCallResponse.
 */
package com.torbenix.fenvevio.utils;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.torbenix.fenvevio.FenveVio;
import com.torbenix.fenvevio.LuaCall;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.json.JSONException;
import org.json.JSONObject;

public class GpuUtil {

    /**
     * The Lua reply is sent from the GL thread on a first query, or from the calling thread when
     * the info is already cached.
     */
    public static void getGpuInfoWithCbid(final int cbid, JSONObject msg, byte[] data) {
        Activity ctx = FenveVio.getInstance().getCtx();
        GpuUtil.getGpuInfo(ctx, new GpuUtil.GpuInfoCallback() {
            @Override
            public void onGetGpuInfoSuccess(GpuUtil.GpuInfo gpuInfo) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("model", gpuInfo.glRenderer);
                    jsonObject.put("vendor", gpuInfo.glVendor);
                    jsonObject.put("version", gpuInfo.glVersion);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                LuaCall.onAsyncCallResponse(cbid, jsonObject, null);
            }
        });
    }

    public interface GpuInfoCallback {

        void onGetGpuInfoSuccess(GpuInfo gpuInfo);
    }

    /**
     * Written by DemoRenderer on the GL thread after the first successful query and never cleared.
     */
    private static GpuInfo mGpuInfo = null;

    public static class GpuInfo {
        String glRenderer = "";
        String glVendor = "";
        String glVersion = "";
    }

    public static void getGpuInfo(Activity ctx, GpuUtil.GpuInfoCallback gpuInfoCallback) {
        if (GpuUtil.mGpuInfo != null) {
            if (gpuInfoCallback != null) {
                gpuInfoCallback.onGetGpuInfoSuccess(GpuUtil.mGpuInfo);
            }
            return;
        }
        WindowManager wm = ctx.getWindowManager();
        // Without a window manager the method returns without calling the callback, so a Lua
        // caller then gets no reply.
        if (wm == null) {
            return;
        }

        // A 1x1 GL surface is attached briefly so the renderer can query the GL strings
        final GLSurfaceView glSurfaceView = new DemoGLSurfaceView(ctx, gpuInfoCallback) {
            @Override
            public void surfaceRedrawNeededAsync(SurfaceHolder holder, Runnable rr) {
            }
        };
        // Attaching the view to the window is what creates its surface and starts the GL thread
        // that calls onSurfaceCreated.
        wm.addView(glSurfaceView, new WindowManager.LayoutParams(1, 1024));
        // post queues the removal on the view's UI message loop, so the view is detached after the
        // current work on that thread finishes.
        glSurfaceView.post(new Runnable() {

            public void run() {
                wm.removeView(glSurfaceView);

            }
        });
    }

    private static class DemoGLSurfaceView extends GLSurfaceView {

        private DemoRenderer mRenderer;

        public DemoGLSurfaceView(Context context, GpuUtil.GpuInfoCallback gpuInfoCallback) {
            super(context);
            // Requests an RGBA config with 8 bits per channel and no depth or stencil buffer,
            // which is enough for a string query.
            setEGLConfigChooser(8, 8, 8, 8, 0, 0);
            mRenderer = new DemoRenderer(gpuInfoCallback);
            setRenderer(mRenderer);
        }
    }

    public static class DemoRenderer implements GLSurfaceView.Renderer {

        /**
         * Cleared after the first delivery so that a recreated surface, which calls
         * onSurfaceCreated again, does not fire the callback twice.
         */
        private GpuUtil.GpuInfoCallback mGpuInfoCallback;

        public DemoRenderer(GpuUtil.GpuInfoCallback gpuInfoCallback) {
            mGpuInfoCallback = gpuInfoCallback;
        }

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            // Runs on the GL thread while its context is current, so glGetString can return the
            // strings.
            if (mGpuInfoCallback != null) {
                GpuUtil.GpuInfo info = new GpuUtil.GpuInfo();
                info.glRenderer = gl.glGetString(GL10.GL_RENDERER);
                info.glVendor = gl.glGetString(GL10.GL_VENDOR);
                info.glVersion = gl.glGetString(GL10.GL_VERSION);
                GpuUtil.mGpuInfo = info;
                LogUtil.i("SystemInfo", "GL_RENDERER = " + info.glRenderer);
                LogUtil.i("SystemInfo", "GL_VENDOR = " + info.glVendor);
                LogUtil.i("SystemInfo", "GL_VERSION = " + info.glVersion);
                mGpuInfoCallback.onGetGpuInfoSuccess(info);
                mGpuInfoCallback = null;
            }
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
        }

        @Override
        public void onDrawFrame(GL10 gl) {
        }
    }
}
