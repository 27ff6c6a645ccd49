package app.push.internal

/**
 * A sequence that applies transformer to each element of sequence as it is iterated.
 */
class MappedSequence(val sequence: Sequence<Any?>, val transformer: (Any?) -> Any?) : Sequence<Any?> {
    override fun iterator(): Iterator<Any?> = MappingIterator(this)
}
