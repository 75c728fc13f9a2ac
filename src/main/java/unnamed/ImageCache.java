package unnamed;

import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;

/**
 * The project's own memory cache for the image loader (not a library class): the most recently
 * used bitmaps, up to 4 MB.
 */
public class ImageCache extends LruMemoryCache {

    public ImageCache() {
        super(4 * 1024 * 1024);
    }
}
