// Stand-in for com.stfalcon.imageviewer.loader.ImageLoader (library not available here).
package com.stfalcon.imageviewer.loader;

import android.widget.ImageView;

public interface ImageLoader<T> {
    void loadImage(ImageView imageView, T image);
}
