// Stand-in for the host SDK's image loader. It does the loading for real, from a file path or a
// file: URL (no network here): the placeholder shows first, then the image, or the error image
// when the file can't be decoded.
package com.sigmob.sdk.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import stub.Creatives;

public class ImageManager {

    private String url;
    private int placeholderResId;
    private int errorResId;

    public static ImageManager with(Context context) {
        return new ImageManager();
    }

    public ImageManager load(String url) {
        this.url = url;
        return this;
    }

    public ImageManager placeholder(int resId) {
        this.placeholderResId = resId;
        return this;
    }

    public ImageManager error(int resId) {
        this.errorResId = resId;
        return this;
    }

    public void into(ImageView imageView) {
        if (placeholderResId != 0) {
            imageView.setImageResource(placeholderResId);
        }
        String path = url != null && url.startsWith("file:") ? Uri.parse(url).getPath() : url;
        Bitmap bitmap = Creatives.image(path);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else if (errorResId != 0) {
            imageView.setImageResource(errorResId);
        }
    }
}
