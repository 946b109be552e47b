// Stand-in for the Umeng share/sign-in SDK (not served by any registry): an image to share, given by URL, with an optional thumbnail.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    private final String url;
    private UMImage thumb;

    public UMImage(Context context, String url) {
        this.url = url;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }

    @Override
    public String toString() {
        return "UMImage{" + url + (thumb != null ? ", thumb=" + thumb.url : "") + "}";
    }
}
