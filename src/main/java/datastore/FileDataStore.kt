package datastore

class FileDataStore(val produceFile: () -> Any) {
    companion object {
        /** Absolute paths of the files that a store has opened, guarded by activeFilesLock. */
        val activeFiles = mutableSetOf<String>()
        val activeFilesLock = Any()
    }
}
