// Stand-in for com.umeng.socialize.media.UMImage of the Umeng share SDK (not served): the image
// of a share, held as a bitmap (null when the caller's file could not be decoded).
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {
    private final Bitmap bitmap;

    public UMImage(Context context, Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
