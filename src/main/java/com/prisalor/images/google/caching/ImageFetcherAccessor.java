/*
 * Holds the one ImageFetcher that AppCore's accessor hands out.
 */
package com.prisalor.images.google.caching;

public class ImageFetcherAccessor {
    private final ImageFetcher mImageFetcher = new ImageFetcher();

    public ImageFetcher getImageFetcher() {
        return mImageFetcher;
    }
}
