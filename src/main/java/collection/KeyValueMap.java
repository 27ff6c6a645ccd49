/*
 * A plain HashMap from any key to any value; ParcelBase keeps its read, write and class caches in
 * it.
 */
package collection;

import java.util.HashMap;

public class KeyValueMap extends HashMap<Object, Object> {
}
