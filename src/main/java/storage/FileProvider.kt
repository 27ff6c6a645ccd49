package storage

/** Produces the file a store keeps its data in. */
fun interface FileProvider {
    fun invoke(): Any
}
