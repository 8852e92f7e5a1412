/*
 * Models one share request: text fields, images, stat fields and a media-only flag. Most instances
 * are built through fromJSONObject from a JSON config plus an optional binary buffer holding image
 * bytes. It reads title, message and content_url, and turns each media entry into an Image via
 * parseShareMedia. It marks the request media-only when the title is empty or only_media is set.
 * Each instance takes a sequence number from a static counter at construction, which toString
 * prints so requests can be told apart in logs.
 */
package com.torbenix.unisdk.umeng.base;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.torbenix.fenvevio.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RtShareInfo {
    private static final String TAG = "umeng#RtShareInfo";
    /**
     * Shared by all instances; each constructor reads it and then increments it, so numbering
     * starts at 0 in creation order.
     */
    private static volatile int seqCounter = 0;

    private String title;
    private String summary;
    private String url;
    private List<Image> imageList = new ArrayList<>();
    private List<Media> mediaList = new ArrayList<>();

    private String statPage;
    private String statContent;

    /**
     * True when only the media should be shared; set by fromJSONObject from the title and the
     * only_media flag.
     */
    private boolean onlyMedia;

    private int seq;

    public int getSeq() {
        return seq;
    }

    /**
     * Package-private so code in this package can override the number assigned at construction.
     */
    void setSeq(int seq) {
        this.seq = seq;
    }

    public RtShareInfo() {
        seq = seqCounter++;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Returns the live list rather than a copy, so changes made through it alter this request.
     */
    public List<Image> getImageList() {return imageList;}

    public void addImage(Image image) {
        imageList.add(image);
    }

    public List<Media> getMediaList() {return mediaList;}

    public void addMedia(Media media) {
        mediaList.add(media);
    }

    public String getStatPage() {
        return statPage;
    }

    public RtShareInfo setStatPage(String statPage) {
        this.statPage = statPage;
        return this;
    }

    public String getStatContent() {
        return statContent;
    }

    public RtShareInfo setStatContent(String statContent) {
        this.statContent = statContent;
        return this;
    }

    public boolean isOnlyMedia() {
        return onlyMedia;
    }

    public void setOnlyMedia(boolean onlyMedia) {
        this.onlyMedia = onlyMedia;
    }

    /**
     * One image source. parseShareMedia sets imageUri for image_url entries or imageBytes for
     * image_chunk entries, and leaves every field null for any other type.
     */
    public static class Image {
        public Bitmap imageBitmap;
        public Uri imageUri;
        public byte[] imageBytes;

        public Bitmap getImageBitmap() {
            return imageBitmap;
        }

        public void setImageBitmap(Bitmap imageBitmap) {
            this.imageBitmap = imageBitmap;
        }

        public Uri getImageUri() {
            return imageUri;
        }

        public void setImageUri(Uri imageUri) {
            this.imageUri = imageUri;
        }

        public void setImageBytes(byte[] bytes) {this.imageBytes = bytes;}

        public byte[] getImageBytes() {return this.imageBytes;}
    }

    public static class Media {
        public String mediaMime;
        public Uri mediaUri;

        public String getMediaMime() {
            return mediaMime;
        }

        public void setMediaMime(String mediaMime) {
            this.mediaMime = mediaMime;
        }

        public Uri getMediaUri() {
            return mediaUri;
        }

        public void setMediaUri(Uri mediaUri) {
            this.mediaUri = mediaUri;
        }
    }

    @Override
    public String toString() {
        // Short form for logs; toDetailString adds summary, the stat fields and onlyMedia.
        return  "RtShareInfo{" +
                "seq=" + seq +
                ", title='" + title + '\'' +
                ", url='" + url + '\'' +
                '}';
    }

    public String toDetailString() {
        return  "RtShareInfo{" +
                "\n  seq: " + seq +
                "\n  title: " + title +
                "\n  summary: " + summary +
                "\n  url: " + url +
                "\n  stat: page: " + statPage + ", content: " + statContent +
                "\n  onlyMedia: " + onlyMedia +
                "\n}";
    }

    public static RtShareInfo fromJSONObject(JSONObject configs, byte[] binaryData) {
        // optString yields an empty string for a missing key, so title is null only when configs
        // itself is null.
        String title = configs != null ? configs.optString(ModuleShareDef.Key.KEY_TITLE) : null;
        String summary = configs != null ? configs.optString(ModuleShareDef.Key.KEY_MESSAGE) : null;
        String url = configs != null ? configs.optString(ModuleShareDef.Key.KEY_CONTENT_URL) : null;

        RtShareInfo shareInfo = new RtShareInfo();
        shareInfo.setTitle(title);
        shareInfo.setSummary(summary);
        shareInfo.setUrl(url);

        JSONArray medias = configs != null ? configs.optJSONArray(ModuleShareDef.Key.KEY_MEDIA) : null;
        int length = medias != null ? medias.length() : 0;
        // Each entry becomes one Image; an entry that is not an object makes parseShareMedia
        // return null, and that null is added to the list as well.
        for (int i=0; i < length; i++) {
            Image image = parseShareMedia(medias.optJSONObject(i), binaryData);
            shareInfo.addImage(image);
        }

        boolean onlyMedia = false;
        // With configs null, title is null and isEmpty short-circuits, so optBoolean is never
        // called on null. Example: {"title":"Hi"} gives false, while
        // {"title":"Hi","only_media":true} or {"message":"x"} gives true.
        if(TextUtils.isEmpty(title) || configs.optBoolean(ModuleShareDef.Key.ONLY_MEDIA)) {
            onlyMedia = true;
        }

        LogUtil.e(TAG, "parse shareInfo, isOnlyMedia:" + onlyMedia);

        shareInfo.setOnlyMedia(onlyMedia);

        return shareInfo;
    }

    private static Image parseShareMedia(JSONObject shareMedia, byte[] binaryData) {
        if(shareMedia == null) {
            return null;
        }
        Image imageMedia = new Image();
        String type = shareMedia.optString(ModuleShareDef.Key.KEY_MEDIA_TYPE);

        if(ModuleShareDef.Key.MEDIA_TYPE_IMAGE_URL.equals(type)) {
            imageMedia.setImageUri(Uri.parse(shareMedia.optString(ModuleShareDef.Key.KEY_MEDIA_DATA)));
        } else if(ModuleShareDef.Key.MEDIA_TYPE_IMAGE_CHUNK.equals(type)) {
            // the image is a slice of the binary payload
            JSONObject chunkData = shareMedia.optJSONObject(ModuleShareDef.Key.KEY_MEDIA_DATA);
            if (chunkData != null) {
                int index = chunkData.optInt(ModuleShareDef.Key.KEY_INDEX);
                int length = chunkData.optInt(ModuleShareDef.Key.KEY_LENGTH);
                // The check subtracts instead of adding, so index + length is never computed and
                // cannot overflow. Example: with a 100-byte buffer, index 80 and length 20 copy
                // bytes 80 to 99, while index 90 and length 20 fail because 90 > 80. A missing
                // index or length defaults to 0, which gives an empty byte array.
                if (binaryData != null && index >= 0 && length >= 0
                        && index <= binaryData.length - length) {
                    byte[] bytes = new byte[length];
                    System.arraycopy(binaryData, index, bytes, 0, length);
                    imageMedia.setImageBytes(bytes);
                } else {
                    // The Image is still returned after a bad range, with imageBytes left null.
                    LogUtil.e(TAG, "image chunk out of range, index:" + index + ", length:" + length);
                }
            }
        }

        return imageMedia;
    }
}
