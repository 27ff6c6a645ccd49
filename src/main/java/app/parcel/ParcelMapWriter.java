/*
 * Writes keyed entries into a Parcel and scans them back by key, each entry laid out as a length
 * int, a key int, then its data. beginEntry records where each entry starts in offsets and patches
 * the length of the previously open entry when the next one opens. seekKey walks forward from
 * position toward endPosition, one header at a time. indented() gives a child over the same Parcel
 * and the same three caches, starting at the parcel's current data position, with two more spaces
 * of prefix.
 */
package app.parcel;

import android.os.Parcel;
import android.util.SparseIntArray;

import collection.KeyValueMap;

/**
 * Читает и пишет поля прямо в {@link Parcel}.
 * Каждое поле записано как {@code [целое-длина][целое-ключ][данные]}.
 */
public final class ParcelMapWriter extends ParcelBase {
    public final Parcel parcel;
    public final int startPosition;
    public final int endPosition;
    public int position;
    public final String prefix;
    public final SparseIntArray offsets = new SparseIntArray();
    public int openKey = -1;
    public int currentKey = -1;

    public ParcelMapWriter(Parcel parcel) {
        this(parcel, parcel.dataPosition(), parcel.dataSize(), "", new KeyValueMap(), new KeyValueMap(), new KeyValueMap());
    }

    public ParcelMapWriter(Parcel parcel, int position, int endPosition, String prefix, KeyValueMap readCache, KeyValueMap writeCache, KeyValueMap classCache) {
        super(readCache, writeCache, classCache);
        this.parcel = parcel;
        this.startPosition = position;
        this.endPosition = endPosition;
        this.position = position;
        this.prefix = prefix;
    }

    @Override
    public ParcelMapWriter indented() {
        Parcel parcel = this.parcel;
        int pos = parcel.dataPosition();
        // A writer that has not moved yet hands its own endPosition to the child; otherwise the
        // child ends at this writer's scan position.
        int end = (this.position == this.startPosition) ? this.endPosition : this.position;
        StringBuilder prefix = new StringBuilder();
        prefix.append(this.prefix);
        prefix.append("  ");
        return new ParcelMapWriter(parcel, pos, end, prefix.toString(), this.readCache, this.writeCache, this.classCache);
    }

    @Override
    public boolean seekKey(int key) {
        while(this.position < this.endPosition) {
            int current = this.currentKey;
            if (current == key) {
                return true;
            }

            String s1 = String.valueOf(current);
            String s2 = String.valueOf(key);
            // Keys compare as decimal strings in text order, so a current key of 3 stops a search
            // for 25, because "3" sorts after "25".
            if (s1.compareTo(s2) > 0) {
                return false;
            }

            int pos = this.position;
            Parcel parcel = this.parcel;
            parcel.setDataPosition(pos);
            int len = parcel.readInt();
            this.currentKey = parcel.readInt();
            // The stored length counts from the header start, so adding it to pos lands on the
            // next entry's header.
            this.position = pos + len;
        }

        return (this.currentKey == key);
    }

    @Override
    public void beginEntry(int key) {
        Parcel parcel = this.parcel;
        SparseIntArray offsets = this.offsets;
        int previousKey = this.openKey;
        if (previousKey >= 0) {
            int a = offsets.get(previousKey);
            int b = parcel.dataPosition();
            parcel.setDataPosition(a);
            // The length is measured from the previous entry's header start, so it includes both
            // header ints: an entry opened at 100 and closed at 132 stores 32.
            parcel.writeInt(b - a);
            parcel.setDataPosition(b);
        }

        this.openKey = key;
        offsets.put(key, parcel.dataPosition());
        // Zero is a placeholder length, overwritten when the next beginEntry call closes this
        // entry.
        parcel.writeInt(0);
        parcel.writeInt(key);
    }
}
