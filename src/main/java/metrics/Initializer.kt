/*
 * A single initialize step, which kind 20 runs for an InitHolder's target.
 */
package metrics

interface Initializer {
    fun initialize()
}
