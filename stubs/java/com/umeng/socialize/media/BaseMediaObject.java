// Stand-in for the Umeng share SDK's BaseMediaObject (com.umeng.socialize.media): the title,
// description and thumbnail a shared medium carries.
package com.umeng.socialize.media;

public abstract class BaseMediaObject {
    private String mTitle;
    private String mDescription;
    private UMImage mThumb;

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setThumb(UMImage thumb) {
        mThumb = thumb;
    }

    public UMImage getThumbImage() {
        return mThumb;
    }
}
