/*
 * Lazily applies the source's transformer to each element read from its sequence's iterator.
 */
package app.push.internal

class MappingIterator(val source: MappedSequence) : Iterator<Any?> {
    val iterator: Iterator<Any?> = source.sequence.iterator()
    override operator fun hasNext() = iterator.hasNext()
    override operator fun next() = source.transformer.invoke(iterator.next())
}
