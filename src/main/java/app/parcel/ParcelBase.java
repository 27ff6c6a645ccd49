package app.parcel;

import collection.KeyValueMap;

/**
 * A keyed reader/writer over a stream of entries. The three caches are shared with the readers
 * that {@link #indented()} makes.
 */
public abstract class ParcelBase {
    public final KeyValueMap readCache;
    public final KeyValueMap writeCache;
    public final KeyValueMap classCache;

    public ParcelBase(KeyValueMap readCache, KeyValueMap writeCache, KeyValueMap classCache) {
        this.readCache = readCache;
        this.writeCache = writeCache;
        this.classCache = classCache;
    }

    public abstract ParcelBase indented();

    public abstract boolean seekKey(int key);

    public abstract void beginEntry(int key);
}
