/*
 * Loads bitmaps from URLs in the background through one shared instance, keeping decoded results
 * in an LRU memory cache keyed by URL hash and requested width. loadImage first checks the cache,
 * then registers the callback in pendingCallbacks; only the first request for a key starts a task,
 * and later requests for that key just join its callback set. The task downloads the image twice,
 * once to read its size and choose a sample rate and once to decode it, then caches any result and
 * notifies every waiting callback of success or failure.
 */
package cn.dallevan.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.thread.task.NGAsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 封装的图片异步加载逻辑，
 * 1.缓存
 *
 */
public class ImageLoader{
    private static final String LOG_TAG="image#";
    private LruCache<String, Bitmap> memoryCache;
    /**
     * A key's presence marks its download as running, so onPostExecute must remove it or later
     * requests would wait forever on a finished task.
     */
    private Map<String,Set<CallBack>> pendingCallbacks=new HashMap<>();//保存回调
    private static ImageLoader instance=new ImageLoader();
    private ImageLoader(){
        //初始化缓存
        initMemoryCache();
    }

    /**
     * 初始化缓存
     */
    private void initMemoryCache() {
        //缓存大小为当前虚拟机内存的八分之一（单位KB）
        int maxMemory = (int) (Runtime.getRuntime().totalMemory() / 1024);
        // Capacity and sizeOf are both in KB; a heap currently at 64 MB gives 65536 / 8 = 8192 KB
        // of cache, and totalMemory is the heap size at this moment rather than its ceiling.
        memoryCache = new LruCache<String, Bitmap>(maxMemory / 8) {

            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return calculateSize(key, bitmap);
            }

            protected int calculateSize(String key, Bitmap bitmap) {
                // Pixel bytes in KB, e.g. 4096 row bytes × 512 rows / 1024 = 2048 KB.
                return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
            };
        };
    }

    public static ImageLoader getInstance(){
        return instance;
    }

    /**
     * 异步加载图片，同一图片的并发请求共用一次下载
     * @param url 图片地址
     * @param minWidth 期望的图片宽度
     * @param callBack 加载结果回调
     */
    public void loadImage(String url,int minWidth,CallBack callBack){
        if(callBack==null){
            return;
        }
        // The width is part of the key, so the same URL requested at different widths is cached
        // and downloaded separately.
        String cacheKey=url.hashCode()+"_"+minWidth;
        Bitmap cache=memoryCache.get(cacheKey);
        if(cache!=null){
            LogHelper.d(LOG_TAG,"loadImage from cache:"+url);
            callBack.onSuccess(url,cache);
            return;
        }
        // The check and the insert share one lock with onPostExecute, so a callback can't be added
        // to a set the task has already removed and drained.
        synchronized (pendingCallbacks){
            //回调已经存在，说明加载进行中
            if(pendingCallbacks.containsKey(cacheKey)){
                Set<CallBack> callBacks=pendingCallbacks.get(cacheKey);
                callBacks.add(callBack);
                return;
            }
            Set<CallBack> callBackSet=new HashSet<>();
            callBackSet.add(callBack);
            pendingCallbacks.put(cacheKey,callBackSet);
        }
        new NGAsyncTask<Void, Void, Bitmap>() {

            @Override
            protected Bitmap doInBackground(Void... voids) {//下载图片
                // downloadBitmap returns null on network or decode failure, and that null drives
                // the onFailed path below.
                return downloadBitmap(url,minWidth);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {//返回图片
                if (bitmap != null) {
                    // Failed loads are not cached, so the next request for this key retries the
                    // download.
                    memoryCache.put(cacheKey, bitmap);
                }
                LogHelper.d(LOG_TAG,"loadImage result:" + url+", bitmap:"+bitmap);
                synchronized (pendingCallbacks) {
                    // Removing the set under the lock ends the in-flight state; requests arriving
                    // after this hit the cache or start a new download.
                    Set<CallBack> callBacks = pendingCallbacks.remove(cacheKey);
                    for (CallBack cb : callBacks) {
                        if (bitmap != null) {
                            cb.onSuccess(url, bitmap);
                        } else {
                            cb.onFailed(url);
                        }
                    }
                }
            }

        }.execute();
    }

    public void loadImage(String url,CallBack callBack){
        loadImage(url,-1,callBack);
    }

    public void clearMemoryCache(){
        memoryCache.evictAll();
    }


    private Bitmap downloadBitmap(String url,int minWidth){
        Bitmap bitmap=null;
        try {
            //第一次网络请求，主要用于获取bitmap的尺寸
            InputStream inputStream=openStream(url);
            if(inputStream!=null){
                // Reading the bounds consumes the stream, which is why it is closed and the URL
                // opened again for the full decode.
                BitmapFactory.Options options=decodeOptions(inputStream,minWidth);
                inputStream.close();
                //第二次网络请求，重新获取input用于解码图片
                inputStream=openStream(url);
                if(inputStream!=null){
                    bitmap=BitmapFactory.decodeStream(inputStream, null, options);
                    inputStream.close();
                }
            }
        }catch (IOException e){
            e.printStackTrace();
        }
        return bitmap;
    }


    /**
     * Returns null for a malformed URL or a failed connection, which downloadBitmap treats as no
     * image.
     */
    private InputStream openStream(String url) {
        URL mUrl;
        try {
            mUrl = new URL(url);
        } catch (MalformedURLException e) {
            return null;
        }

        InputStream in = null;
        try {
            HttpURLConnection conn = (HttpURLConnection) mUrl.openConnection();
            conn.setDoInput(true);
            conn.connect();
            in = conn.getInputStream();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return in;
    }


    private BitmapFactory.Options decodeOptions(InputStream inputStream, int minWidth) {
        if (inputStream == null)
            return null;

        BitmapFactory.Options options = new BitmapFactory.Options();
        try {
            //只读取图片尺寸
            options.inJustDecodeBounds = true;
            //获取图片尺寸
            BitmapFactory.decodeStream(inputStream, null, options);

            // Example: a 1000-pixel-wide image with minWidth 300 gives scale 3, which
            // BitmapFactory rounds down to a power of two, decoding at half size (500 wide);
            // images no wider than minWidth decode at full size.
            if (options.outWidth > minWidth) {
                int scale = options.outWidth / minWidth;
                options.inSampleSize = scale;// 设置采样率
                options.outWidth = minWidth;
                options.outHeight = options.outHeight / scale;
            }
            // 可以加载图片了
            options.inJustDecodeBounds = false;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return options;
    }

    //回调
    public interface CallBack{
        /**
         * Each waiting callback gets exactly one of onSuccess or onFailed once the shared download
         * finishes.
         */
        void onSuccess(String url,Bitmap bitmap);
        void onFailed(String url);
    }

}
