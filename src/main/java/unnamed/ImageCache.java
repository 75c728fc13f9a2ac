package unnamed;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.memory.MemoryCache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The project's own memory cache for the image loader (not a library class): keeps the most
 * recently used bitmaps up to a size limit.
 */
public class ImageCache implements MemoryCache {

    private static final int MAX_SIZE = 4 * 1024 * 1024;

    private final LinkedHashMap<String, Bitmap> map = new LinkedHashMap<>(16, 0.75f, true);
    private int size;

    @Override
    public synchronized boolean put(String key, Bitmap value) {
        if (key == null || value == null) return false;
        Bitmap previous = map.put(key, value);
        size += sizeOf(value);
        if (previous != null) size -= sizeOf(previous);
        Iterator<Map.Entry<String, Bitmap>> iterator = map.entrySet().iterator();
        while (size > MAX_SIZE && iterator.hasNext()) {
            Map.Entry<String, Bitmap> eldest = iterator.next();
            size -= sizeOf(eldest.getValue());
            iterator.remove();
        }
        return true;
    }

    @Override
    public synchronized Bitmap get(String key) {
        return map.get(key);
    }

    @Override
    public synchronized Bitmap remove(String key) {
        Bitmap removed = map.remove(key);
        if (removed != null) size -= sizeOf(removed);
        return removed;
    }

    @Override
    public synchronized Collection<String> keys() {
        return new ArrayList<>(map.keySet());
    }

    @Override
    public synchronized void clear() {
        map.clear();
        size = 0;
    }

    private static int sizeOf(Bitmap bitmap) {
        return bitmap.getRowBytes() * bitmap.getHeight();
    }
}
