// Stand-in for the maker's core library (com.kevin.core, not served): told when a FaceImageView has shown its image or failed to.
package com.kevin.core.imageloader;

public interface OnImageLoadedListener {
    void onImageLoaded(int width, int height);

    void onImageLoadFailed(Throwable throwable);
}
