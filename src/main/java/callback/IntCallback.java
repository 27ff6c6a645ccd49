/*
 * A callback that receives a single int through deliver.
 */
package callback;

public interface IntCallback {
    void deliver(int value);
}
